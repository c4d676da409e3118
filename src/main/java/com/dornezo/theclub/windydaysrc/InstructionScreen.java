/*
 * Shows an instruction page: a background banner centred on the screen with buttons drawn over it.
 * The constructor adds one button centred 80 pixels above the bottom edge. Subclasses can instead
 * load the background and buttons from resource IDs through the keeper's resource manager. Touches
 * are forwarded to every button, and once any button reports a click, isEnd becomes true and
 * nothing here resets it. tick does nothing, so the screen changes only through onTouch.
 */
package com.dornezo.theclub.windydaysrc;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.dornezo.theclub.stsapi.Banner;
import com.dornezo.theclub.stsapi.GameKeeper;
import com.dornezo.theclub.stsapi.IDrawable;
import com.dornezo.theclub.stsapi.ITickable;
import com.dornezo.theclub.stsapi.MyButton;

import java.util.ArrayList;

public class InstructionScreen implements IDrawable, ITickable {
    private Banner banner;
    private ArrayList<MyButton> btn = new ArrayList<MyButton>();
    public boolean isEnd = false;
    private String name = "";
    protected boolean isVisible = true;
    protected GameKeeper gk;

    public InstructionScreen(GameKeeper gk, Bitmap background, Bitmap button0, Bitmap button1) {
        this.gk = gk;
        setBackground(background);
        addButton(button0, button1, gk.screenWidth / 2, gk.screenHeight - 80, 368, 73);
    }

    protected void setBackground(Bitmap background) {
        banner = new Banner(background, gk.screenWidth / 2.0f, gk.screenHeight / 2.0f, 1.0f, true, gk);
    }

    protected void addButton(Bitmap button0, Bitmap button1, int xPos, int yPos, int width, int height) {
        // The order is swapped on purpose: index 0 takes button1 and index 1 takes button0,
        // matching the resource-ID overload.
        Bitmap[] bStartBMP = new Bitmap[2];
        bStartBMP[0] = button1;
        bStartBMP[1] = button0;
        btn.add(new MyButton(bStartBMP, xPos, yPos, width, height));

    }

    protected void setBackground(int bgID) {
        // Uses a fixed key, so every instruction screen registers its background under the same
        // name.
        gk.resourceManager.addBitmap("instructionBG", bgID);
        Bitmap bg = gk.resourceManager.getBitmap("instructionBG");
        banner = new Banner(bg, gk.screenWidth / 2.0f, gk.screenHeight / 2.0f, 1.0f, true, gk);
    }

    protected void addButton(int btID0, int btID1, int xPos, int yPos, int width, int height) {
        Bitmap[] bStartBMP = new Bitmap[2];
        gk.resourceManager.addBitmap("startButton0", btID0);
        gk.resourceManager.addBitmap("startButton1", btID1);
        bStartBMP[0] = gk.resourceManager.getBitmap("startButton1");
        bStartBMP[1] = gk.resourceManager.getBitmap("startButton0");
        btn.add(new MyButton(bStartBMP, xPos, yPos, width, height));

    }

    public void draw(Canvas cvs) {
        banner.draw(cvs);
        int btnNum = btn.size();
        for (int i = 0; i < btnNum; ++i) {
            btn.get(i).draw(cvs);
        }
    }

    public void tick(float deltaTime) { }

    public boolean getVisible() {
        return this.isVisible;
    }

    public void setVisible(boolean b)
    {
        this.isVisible = b;
    }

    public boolean onTouch(View v, MotionEvent event) {
        int btnNum = btn.size();
        for (int i = 0; i < btnNum; ++i) {
            btn.get(i).onTouch(v, event);
            // Checked after each button handles the event, so one click on any button is enough to
            // end the screen.
            if (btn.get(i).clickTimes != 0) this.isEnd = true;
        }

        // Always reports the touch as handled, whether or not a button was hit.
        return true;
    }

    public boolean getIsEnd() { return this.isEnd; }
    public String getName() { return this.name; }

    public void setName(String s) { this.name = s; }


}
