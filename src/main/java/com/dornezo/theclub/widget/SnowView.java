package com.dornezo.theclub.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.dornezo.theclub.R;
import com.dornezo.theclub.TheClubApplication;
import com.dornezo.theclub.util.CancelableThread;
import com.dornezo.theclub.util.NumberUtilities;

import java.util.ArrayList;
import java.util.List;

public class SnowView extends View {    
    // To customize the look and feel, you can tweak the following values:
    private static final int    NUMBER_SNOW_FLAKES      = 100;  // How many individual snowflakes will be displayed.
    /**
     * A flake is dropped after its sixth finished pass, since the check runs after the count is
     * incremented.
     */
    private static final int    MAX_REPEAT_COUNT        = 5;    // How many times to repeat an 'animation' before removing it.
     
    /**
     * Set by the animation thread once mFlakes is filled, and read by onDraw on the UI thread.
     */
    private volatile boolean    mFlakesSet              = false;
    private volatile boolean    mAnimating              = false;
    private volatile List<SnowFlake> mFlakes;
    private int                 mWidth;
    private int                 mHeight;
    private SnowFlakesThread    mSnowFlakesThread;
    private List<Bitmap>        mSnowflakeImages        = null;
    private int                 mSnowflakeImagesCount   = 0;


    /**
     * Used to create SnowFlake objects (that have display characteristics) and support animation.
     */
    private class SnowFlake
    {
        protected PointF        mStartPoint;
        protected PointF        mDiffPoint;
        protected PointF        mCurrentPoint;
        protected Long          mStartTime;
        protected float         mProgress;
        protected int           mDuration;
        protected int           mBitmapIndex;
        protected boolean       mValid = true;      // Indicates whether snow flake is still available to use.
        protected int           mRepeatCount;
    }
     
    
    public SnowView(Context context) {
        super(context);
        setupView(context);
    }

    public SnowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }

    public SnowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupView(context);
    }

    /**
     * Loads the snow flake images (e.g.: if provided, different size images).
     * 
     * @param context main UI context.
     */
    private void setupView(Context context) {
        mWidth = 0;
        mHeight = 0;
        if (mSnowflakeImages == null) {
            // Five sizes, so image indexes run from 0 to 4.
            mSnowflakeImages = new ArrayList<Bitmap>(5); 
            mSnowflakeImages.add(BitmapFactory.decodeResource(TheClubApplication.getContext().getResources(),  R.drawable.small_snowflake));
            mSnowflakeImages.add(BitmapFactory.decodeResource(TheClubApplication.getContext().getResources(),  R.drawable.medium_small_snowflake));
            mSnowflakeImages.add(BitmapFactory.decodeResource(TheClubApplication.getContext().getResources(),  R.drawable.medium_snowflake));
            mSnowflakeImages.add(BitmapFactory.decodeResource(TheClubApplication.getContext().getResources(),  R.drawable.medium_large_snowflake));
            mSnowflakeImages.add(BitmapFactory.decodeResource(TheClubApplication.getContext().getResources(),  R.drawable.large_snowflake));
            mSnowflakeImagesCount = mSnowflakeImages.size();
        }
    }
    
    /**
     * Set-up the current width and height when view is attached.
     *  
     * @see android.view.View#onSizeChanged(int, int, int, int)
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
    }

    /**
     * Draws on the canvas (e.g.: maps individual SnowFlake object information to images).
     *  
     * @see android.view.View#onDraw(android.graphics.Canvas)
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // TODO: use drawBitmap(Bitmap, Rect, Rect, Paint): Supports drawing subset of a bitmap and specifying a location for the subset
        // TODO: use decodeStream(InputStream): Decode a stream representation of an image into a Bitmap object
        
        if (mFlakesSet) {
            int count = mFlakes.size();
            for (int i = 0; i < count; i++) {
                SnowFlake flake = mFlakes.get(i);
                // Progress is negative until a flake's random start delay passes, so delayed
                // flakes stay hidden.
                if (flake.mValid && flake.mProgress > 0) {
                    Bitmap bitmap = getSnowFlake(flake.mBitmapIndex);
                    // Positions are fractions of the view, so 0.5 on a 400 px wide view draws at x
                    // = 200.
                    int x = (int) (flake.mCurrentPoint.x * mWidth);
                    int y = (int) (flake.mCurrentPoint.y * mHeight);
                    canvas.drawBitmap(bitmap, x, y, null);
                }
            }
        }
                
        if (mAnimating) {
            // Requests another frame for as long as the thread is animating.
            invalidate();
        }  
    }
    
    /**
     * Called after inflating XML.
     * 
     * @see android.view.View#onFinishInflate()
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }
   
    /**
     * Return a bitmap based on the SnowFlake object's mBitmapIndex value.
     * 
     * @param index corresponds to the location in the array.
     * @return Bitmap object containing the image.
     */
    private Bitmap getSnowFlake(int index) {
        return mSnowflakeImages.get(index);
    }
    
    /**
     * Returns a random snowflake image index.
     * 
     * @return a random index
     */
    private int getSnowFlakeIndex() {
        return NumberUtilities.randomInt(mSnowflakeImagesCount);
    }
    
    /**
     * Start the animation thread and invalidate the current view.
     */
    public void startAnimation() {        
        mAnimating = true;
        // A new thread is started when none is running, so a finished or cancelled animation
        // can be started again.
        if (mSnowFlakesThread == null || !mSnowFlakesThread.isAlive()) {
            mSnowFlakesThread = new SnowFlakesThread();
            mSnowFlakesThread.start();
        }
        
        invalidate();
    }
    
    /**
     * Cancel the animation thread.
     */
    public void cancelAnimation() {
        // Throws if called before startAnimation, because the thread is created there.
        mSnowFlakesThread.requestCancel();
    }
    
    /**
     * Thread used to draw individual snow flake images (e.g.: animate them).
     */
    private class SnowFlakesThread extends CancelableThread {    
        public SnowFlakesThread() {            
        }
        
        /**
         * Tells the thread that it should wrap up.
         */
        protected void onRequestCancel() {
            synchronized(this){
                mAnimating = false;
                // Clearing mAnimating makes the run loop stop updating flakes and exit.
                notify();
            }
        }
        
        
        /**
         * Creates an entry in the mFlakes list for each snow flake and then
         * loops through the list continuously, updating the elapsed time. After
         * too many repeats the flake is marked as not valid and is skipped.
         * 
         * @see java.lang.Thread#run()
         */
        public void run() {   
            android.os.Process.setThreadPriority(1);
            final int count = NUMBER_SNOW_FLAKES;
         
            // Sets up the initial list based on the count of snow flakes; onDraw sees it once filled
            List<SnowFlake> flakes = new ArrayList<SnowFlake>(NUMBER_SNOW_FLAKES);
            long startTime = SystemClock.elapsedRealtime();

            for (int i = 0; i < count; i++) {
                SnowFlake flake = new SnowFlake();
                flake.mStartPoint = getRandomStartPoint();                                                                                      // Will come from a hardcoded list - getRandomStartPoint
                // Random end offset in steps of 0.01, from 0 to 0.99 × 0.665 ≈ 0.658.
                float last = (NumberUtilities.randomInt(100) / 100.0f) * 0.665f;                                                     // Last point can be random from 0 to .665
                // The end x is 0.13 plus that offset, so flakes land between about 0.13 and 0.79
                // of the width, at 85% of the height.
                flake.mDiffPoint = new PointF(0.13f + last - flake.mStartPoint.x, 0.85f - flake.mStartPoint.y);                                 // .85 is not quite to the bottom
                flake.mCurrentPoint = new PointF(flake.mStartPoint.x, flake.mStartPoint.y);
                flake.mBitmapIndex = getSnowFlakeIndex();
                // Starts are staggered by up to 3 seconds so the flakes do not all appear at once.
                flake.mStartTime = (startTime + NumberUtilities.randomInt(3000));
                // Each pass lasts from 1 to 6 seconds.
                flake.mDuration = (NumberUtilities.randomInt(5000)+1000);
                flakes.add(flake);                
            }
            mFlakes = flakes;
            mFlakesSet = true;
         
            // Now animate them
            int changed;  
            int activeChangeCount = mFlakes.size(); 
            do {
                changed = 0;
                // This loop never sleeps and recomputes all flakes as fast as it can.
                for (int i = 0; i < activeChangeCount; i++) {
                    SnowFlake flake = mFlakes.get(i);
                    if (flake.mValid && mAnimating) {
                        changed++;
                        long elapsed = SystemClock.elapsedRealtime() - flake.mStartTime;                        
                        flake.mProgress = (float) elapsed / (float) flake.mDuration;
                        
                        flake.mCurrentPoint.x = flake.mStartPoint.x + (flake.mDiffPoint.x * flake.mProgress);
                        flake.mCurrentPoint.y = flake.mStartPoint.y + (flake.mDiffPoint.y * flake.mProgress);
                        
                        // Restarting resets progress, so a flake jumps back to its start point for
                        // the next pass.
                        if (flake.mProgress > 1.0f) {                            
                            flake.mRepeatCount++;
                            flake.mStartTime = SystemClock.elapsedRealtime();               // Re-start it for another pass
                            flake.mProgress = 0.0f;
                            if (flake.mRepeatCount > MAX_REPEAT_COUNT) {
                                flake.mValid = false;
                            }
                        }
                    }
                }
                if (changed == 0) {
                    // When every flake has used up its passes, the animation and redraws stop by
                    // themselves.
                    mAnimating = false;
                }
            } while (mAnimating);
        }
    }  
    
    /**
     * Determines a random starting point for each individual flake.
     * 
     * @return  PointF object containing the x,y points
     */
    private PointF getRandomStartPoint() {
        // Start near the top and work our way down. Randomly pick a point in each area.
        PointF newPoint;
        
        int point = NumberUtilities.randomInt(9);
        // Adds a jitter of 0.00 to 0.04 to the height.
        float randomY = NumberUtilities.randomInt(5) / 100.0f;

        newPoint = new PointF();

        // Nine fixed spots fan out from the top centre, lower toward the sides: for example 0.5 at
        // 0.02 and 0.86 at 0.34.
        switch(point){
            case 0:
                newPoint.x = 0.5f;
                newPoint.y = 0.02f + randomY;
                break;
            case 1:
                newPoint.x = 0.4f;
                newPoint.y = 0.05f + randomY;
                break;
            case 2:
                newPoint.x = 0.6f;
                newPoint.y = 0.05f + randomY;
                break;
            case 3:
                newPoint.x = 0.3f;
                newPoint.y = 0.085f + randomY;
                break;
            case 4:
                newPoint.x = 0.7f;
                newPoint.y = 0.085f + randomY;
                break;
            case 5:
                newPoint.x = 0.2f;
                newPoint.y = 0.15f + randomY;
                break;
            case 6:
                newPoint.x = 0.8f;
                newPoint.y = 0.17f + randomY;
                break;
            case 7:
                newPoint.x = 0.1f;
                newPoint.y = 0.29f + randomY;
                break;
            case 8:
                newPoint.x = 0.86f;
                newPoint.y = 0.34f + randomY;
                break;
        }  
        
        return newPoint;
    }
}
