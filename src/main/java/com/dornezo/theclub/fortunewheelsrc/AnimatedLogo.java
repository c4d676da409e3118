/*
 * Makes a logo blink by swapping an ImageView between two bitmaps each time about 0.2 seconds of
 * tick time have built up. The constructor shows the first bitmap, and flag records which bitmap
 * is shown.
 */
package com.dornezo.theclub.fortunewheelsrc;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.dornezo.theclub.stsapi.ITickable;

public class AnimatedLogo implements ITickable {	
	//INSTANCE VARIABLES----------------------------------------------------------------------------
	
	private Bitmap logoBmp0;
	private Bitmap logoBmp1;
	private ImageView logo;
	private float timer;
	private int flag; ///< flag for switching the logo image
	
	//CONSTRUCTOR & FACTORY METHODS-----------------------------------------------------------------
	
	public AnimatedLogo(ImageView logo, Bitmap bmp0, Bitmap bmp1)
	{
		this.logo = logo;
		this.logoBmp0 = bmp0;
		this.logoBmp1 = bmp1;
		timer = 0.0f;
		flag = 0;
		logo.setImageBitmap(bmp0);
	}
	
	//OVERRIDDEN METHODS----------------------------------------------------------------------------
	
	@Override
	public void tick(float deltaTime) {
		// At a steady delta of about 0.0167 s, twelve ticks bring the timer past 0.2 and the
		// thirteenth tick swaps, so each swap also takes one tick whose delta is not added.
		if (timer < 0.2f)
		{
			timer += deltaTime;
		}
		else
		{
			if (flag == 0)
			{
				logo.setImageBitmap(logoBmp1);
				flag = 1;
			}
			else
			{
				logo.setImageBitmap(logoBmp0);
				flag = 0;
			}
			// Resetting to zero throws away any time past 0.2, so the blink rate depends a little
			// on frame length.
			timer = 0f;
		}
	}

}
