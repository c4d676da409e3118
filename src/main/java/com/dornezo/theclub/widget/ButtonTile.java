package com.dornezo.theclub.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornezo.theclub.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Shows a Button TIle.
 */
public class ButtonTile extends RelativeLayout {
    private ImageButton mTileImageButton;
    private ImageView   mTileItemsIndicator;
    private TextView    mTileTextView;
    private String      title;
    private Target      mTarget;

    /**
     * Creates a new instance of the ButtonTile class.
     *
     * @param context The Application Context.
     */
    public ButtonTile(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated straight into this view, so the three lookups below only find
        // their children after this call.
        inflater.inflate(R.layout.venue_overview_tile, this, true);

        mTileItemsIndicator = (ImageView) findViewById(R.id.tile_item_indicator);
        mTileImageButton = (ImageButton) findViewById(R.id.tile_image_button);
        mTileTextView = (TextView) findViewById(R.id.tile_button_text);
    }
    
    /**
     * Set the button title, image, url and new items indicator status.
     * 
     * @param title the title of the button.
     * @param imageResourceId assigned image resource ID if local to the Android app.
     * @param url if not a local image, then this provides the url for the Picasso plug-in.
     * @param showNewItemsFlag should be set to true if indicator of newItems should show.
     */
    public void updateButton(String title, int imageResourceId, final String url, boolean showNewItemsFlag) {

        mTileTextView.setText(title);
        // Kept alongside the text view so the title stays available after the text is changed.
        this.title = title;
        // A local resource is used only when no url is given at all; an empty url with a nonzero
        // resource id falls through to the log branch instead.
        if (imageResourceId != 0 && url == null) {
            mTileImageButton.setImageResource(imageResourceId);
        } else if (url != null && url.length() > 0) {
            // Picasso holds its Target weakly, so the tile keeps it; a failed load leaves whatever
            // image the button already had.
            Picasso.with(getContext()).load(url).into(mTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap b, Picasso.LoadedFrom from) {                                    
                    // Runs when Picasso delivers the bitmap, possibly after a later updateButton
                    // call, so a slow earlier load can overwrite a newer image.
                    mTileImageButton.setImageBitmap(b);
                }

                @Override public void onBitmapFailed(Drawable errorDrawable) { }

                @Override public void onPrepareLoad(Drawable placeHolderDrawable) { }
            });
        } else {
            // Should never get here!
            Log.d("ButtonTile: ", "Unable to set button tile image. Parameters are incorrect");
        }
        
        if (showNewItemsFlag) {
            mTileItemsIndicator.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the indicator's space, so the tile layout does not
            // shift when it toggles.
            mTileItemsIndicator.setVisibility(View.INVISIBLE);    
        }
    }
    
    /**
     * Returns the contained ImagaeButton object so that additional event handlers can be applied.
     * 
     * @return  the contained button object.
     */
    public ImageButton getButton() {
        // Callers attach click handlers here, since the tile itself is not the clickable element.
        return mTileImageButton;
    }
    
    /**
     * Set to true (visible) or false (invisible) to show if new content available (or not...)
     * 
     * @param newItemsFlag true=visible, false=invisible
     */
    public void setNewItemsIndicator(boolean newItemsFlag) {
        if (newItemsFlag) {
            mTileItemsIndicator.setVisibility(View.VISIBLE);
        } else {
            mTileItemsIndicator.setVisibility(View.INVISIBLE);    
        }
    }

}
