/*
 * Reveals a hidden bitmap wherever the user scratches, and reports when the rectangles set up with
 * addTouchRegion have each been touched. Touch events add circles to one Path, and drawPath
 * redraws that path onto an off-screen bitmap the size of the hidden image, then paints the image
 * only where the path has pixels. onDraw copies that bitmap onto the view. setHiddenImage and
 * setDensity only set a flag, and the scratch bitmap is rebuilt on the next draw.
 */
package com.dornezo.theclub.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

// TODO: Need to clean-up this code by breaking-out the bitmap stuff so it can be in a separate util method.
// TODO: Add ability to pass color and mask type information so more variations of scratch canvases can be shown (i.e.: for Beacon screen).
public class ScratchView extends View {

    /**
     * Both callbacks run on the thread that delivers touch events, from inside
     * checkAllRegionsTouched.
     */
    public interface ScratchViewDelegate {
        public void allRegionsTouched(ScratchView view);
        public void newRegionTouched(int totalRegionsTouched);
    }

    private float           mX;
    private float           mY;
    private Path            mPath;
    private Paint           mPaint;

    private Canvas          mScratchCanvas;
    private Paint           mScratchPaint;

    private Bitmap          mScratchBitmap;

    private Bitmap          mHiddenImage;

    private static final float TOUCH_TOLERANCE = 4;

    /**
     * A value of -1 means not yet computed; the first touch sets it from the density.
     */
    private float           mTouchRadius = -1;

    private float           mDensity;

    /**
     * Each Rect maps to whether it has been touched yet; a Rect equal to one already added
     * replaces that entry rather than adding a second.
     */
    private Map<Rect, Boolean>  mRegionTouches;
    private boolean         mAllRegionsTouched;

    private ScratchViewDelegate mDelegate;

    private boolean         mNeedsSetupScratchBitmap = false;

    private int             mTotalRegionsTouchedCount = 0;

    public ScratchView(Context context) {
        super(context);
        setup(context);
    }

    public ScratchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public ScratchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context);
    }

    private void setup(Context context) {
        mScratchBitmap = null;
        mPath = new Path();
        // Starting as true makes checkAllRegionsTouched do nothing while no region exists, so the
        // null map is never read.
        mAllRegionsTouched = true;
        mDelegate = null;
    }

    public void addTouchRegion(Rect areaRect) {
        if (mRegionTouches == null) {
            mRegionTouches = new HashMap<Rect, Boolean>();
            mAllRegionsTouched = false;
        }

        mRegionTouches.put(areaRect, false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            touch_start(x, y);
            invalidate();
            break;
        case MotionEvent.ACTION_MOVE:
            touch_move(x, y);
            invalidate();
            break;
        case MotionEvent.ACTION_UP:
            touch_up();
            invalidate();
            break;
        }

        // Returning true consumes every event, so this view keeps receiving the move and up events
        // of each gesture.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        if (mNeedsSetupScratchBitmap) {
            setupScratchBitmap(canvas);
        }

        if (mScratchBitmap != null) {
            canvas.drawBitmap(mScratchBitmap, 0, 0, mPaint);
        }
    }

    private void setupScratchBitmap(Canvas canvas) {

        // If no image is set, the flag stays on, so setup is tried again on each draw until an
        // image arrives.
        if ((mHiddenImage != null) && mNeedsSetupScratchBitmap) {
            mNeedsSetupScratchBitmap = false;

            if (mScratchBitmap != null) {
                mScratchBitmap.recycle();
                mScratchBitmap = null;
            }

            // Create bitmap
            mScratchBitmap = Bitmap.createBitmap(mHiddenImage.getWidth(), mHiddenImage.getHeight(), Bitmap.Config.ARGB_8888);

            // Create canvas and link to bitmap
            mScratchCanvas = new Canvas(mScratchBitmap);

            // Create paint
            mScratchPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

            // Replays every scratch made so far onto the new bitmap, so earlier scratches survive
            // a new image or density.
            drawPath();

            mPaint = new Paint();
        }
        else if (mScratchBitmap != null) {
            mScratchBitmap.recycle();
            mScratchBitmap = null;
            mScratchCanvas = null;
        }
    }

    private void drawPath() {
        // Before the first setup, mScratchPaint is null and nothing is drawn, but the path keeps
        // growing for the later replay.
        if ((mPath != null) && (mScratchPaint != null)) {
            // Create path
            mScratchPaint.setXfermode(null);
            mScratchCanvas.drawPath(mPath, mScratchPaint);

            // Draw
            mScratchPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            // SRC_IN keeps image pixels only where the path was just painted, and the path marks
            // the scratched area.
            mScratchCanvas.drawBitmap(mHiddenImage, 0, 0, mScratchPaint);

            invalidate();
        }
    }

    private void touch_start(float x, float y) {
        mPath.moveTo(x, y);
        mX = x;
        mY = y;

        // With a density of 2.0 the radius becomes 40 pixels; if setDensity was never called it
        // stays 0.
        if (mTouchRadius == -1) {
            mTouchRadius = 20.0f * mDensity;
        }

        checkAllRegionsTouched(mX, mY);
    }

    private void touch_move(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        // Moves under 4 pixels on both axes are ignored, so the circle is stamped at the old point
        // only after a larger step.
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            mPath.addCircle(mX, mY, mTouchRadius, Path.Direction.CW);
            mX = x;
            mY = y;

            drawPath();
            checkAllRegionsTouched(mX, mY);
        }
    }

    private void touch_up() {
        // Stamps the final point, which a short move may have skipped.
        mPath.addCircle(mX, mY, mTouchRadius, Path.Direction.CW);

        drawPath();
        checkAllRegionsTouched(mX, mY);
    }

    private void checkAllRegionsTouched(float x, float y) {
        if (!mAllRegionsTouched) {
            boolean allRegionsTouched = true;

            // With two regions and a touch inside the first, the first becomes true and the count
            // becomes 1, but the untouched second keeps the result false; a later touch inside the
            // second completes the set.
            for (Map.Entry<Rect, Boolean> entry : mRegionTouches.entrySet()) {
                if (!entry.getValue()) {
                    if (entry.getKey().contains((int) x, (int) y)) {
                        entry.setValue(true);
                        mTotalRegionsTouchedCount++;

                        if (mDelegate != null) {
                            mDelegate.newRegionTouched(mTotalRegionsTouchedCount);
                        }
                    }
                    else {
                        allRegionsTouched = false;
                    }
                }
            }

            // Once this is true, later touches skip the check, so allRegionsTouched fires a single
            // time.
            if (allRegionsTouched) {
                mAllRegionsTouched = true;
                if (mDelegate != null) {
                    mDelegate.allRegionsTouched(this);
                }
            }
        }
    }

    public void setHiddenImage(Bitmap image) {
        mHiddenImage = image;
        mNeedsSetupScratchBitmap = true;
    }

    public void setDensity(float density) {
        mDensity = density;
        mNeedsSetupScratchBitmap = true;
    }

    public void setDelegate(ScratchViewDelegate delegate) {
        mDelegate = delegate;
    }
}
