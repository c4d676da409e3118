package com.torraro.mobile.eprizemobilesdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;

/**
 * Button that draws a single bitmap inset by the given padding, dimmed when disabled and
 * highlighted while pressed.
 */
@SuppressLint("DefaultLocale")
public class EPZWebViewToolbarButton extends Button {
	private final Bitmap image;
	private final int imageResId; 
	private int horizontalPadding = 12;
	private int verticalPadding = 12;
	private int buttonWidth;
	private int buttonHeight;
	/**
	 * 40% opaque black; 255 * 40 / 100 is 102 in integer math.
	 */
	private int backgroundHighlight = Color.argb(255 * 40 / 100, 0, 0, 0);
	/**
	 * Enabled state is kept here instead of in the superclass, so the platform's own enabled
	 * handling does not see changes made through setEnabled.
	 */
	private boolean enabled = true;
	
	private Paint iconPaint = new Paint();
	
	private AlphaAnimation alphaDown = new AlphaAnimation(1f, 0.3f);
	private AlphaAnimation alphaUp = new AlphaAnimation(0.3f, 1f);
	
	@SuppressLint("DefaultLocale") 
	public EPZWebViewToolbarButton(Context context, int resImage, int hPadding, int vPadding) {
		
		super(context);
		
		// The alpha animations are set up but not applied anywhere in this class.
		alphaDown.setDuration(0);
		alphaUp.setDuration(0);
		alphaDown.setFillAfter(true);
		alphaUp.setFillAfter(true);
		
		iconPaint.setAlpha(255);
		imageResId = resImage;
		image = BitmapFactory.decodeResource(context.getResources(), imageResId);
		horizontalPadding = hPadding;
		verticalPadding = vPadding;
		
		// Make the background transparent by default
		setBackgroundColor(Color.TRANSPARENT);
		
		// Check to see if this is the default loading icon placeholder, if so, 
		// we are going to make its icon invisible so only its size affects the layout.
		// The loading animation is shown as this button's background instead.
		if (resImage == EPZPromoLibrary.getInstance().getDefaultLoadingIconPlaceholder()) {
			iconPaint.setAlpha(0);
			this.setClickable(false);
		} else {
			this.setClickable(true);
			this.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Filter touched if disabled
					if (event.getAction() == MotionEvent.ACTION_DOWN && EPZWebViewToolbarButton.this.isEnabled()) {
						onTouchDown();
					} else if (event.getAction() != MotionEvent.ACTION_MOVE) {
						// A move while held keeps the highlight; up or cancel clears it
						onTouchUp();
					}
					// Returning false lets the normal click handling still run.
					return false;
				}
			});
		}
	}
	
	private void onTouchDown() {
		setBackgroundColor(backgroundHighlight);
	}
	
	private void onTouchUp() {
		setBackgroundColor(Color.TRANSPARENT);
	}
	
	@Override
	public void setEnabled(boolean isEnabled) {
		enabled = isEnabled;
		// 102 of 255 is about 40% opacity for the disabled icon.
		iconPaint.setAlpha(enabled ? 255 : 102);
		invalidate();
	}
	
	@Override
	public boolean isEnabled() {
		return enabled;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {		
		// Draw the image on the canvas with the current alpha
		canvas.drawBitmap(image, horizontalPadding, verticalPadding, iconPaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
		// Cached after measuring but not read elsewhere in this class.
		buttonWidth = getMeasuredWidth();
		buttonHeight = getMeasuredHeight();
	}
	
	/**
	 * Calculate how wide the view should be.
	 * 
	 * @param measureSpec
	 *         A measureSpec packed into an int
	 * @return The width of the view, honoring constraints from measureSpec
	 */
	private int measureWidth(int measureSpec)
	{
	   // E.g. a 24-pixel image with 12 padding wants 48 pixels.
	   int preferred = image.getWidth() + horizontalPadding * 2;
	    return getMeasurement(measureSpec, preferred);
	}
	
	/**
	 * Calculate how tall the view should be.
	 * 
	 * @param measureSpec
	 *         A measureSpec packed into an int
	 * @return The height of the view, honoring constraints from measureSpec
	 */
	private int measureHeight(int measureSpec)
	{
		int preferred = image.getHeight() + verticalPadding * 2; 
	    return getMeasurement(measureSpec, preferred);
	}
	
	/**
	 * Determines one dimension of this view
	 * 
	 * @param measureSpec
	 *         A measureSpec packed into an int
	 * @param preferred
	 *        The preferred size of the child
	 * @return The size of the view should be.
	 */
	private int getMeasurement(int measureSpec, int preferred)
	{
	   int specSize = MeasureSpec.getSize(measureSpec);
	   int measurement = 0;
	
	   switch(MeasureSpec.getMode(measureSpec))
	   {
	      case MeasureSpec.EXACTLY:
	         // This means the size of this view has been given.
	         measurement = specSize;
	         break;
	
	     case MeasureSpec.AT_MOST:
	         // Take the minimum of the preferred size and what
	         // we were told to be.
	         measurement = Math.min(preferred, specSize);
	         break;
	
	     // UNSPECIFIED: the preferred size is used.
	     default:
	         measurement = preferred;
	         break;
	   }
	
	   return measurement;
	}
}
