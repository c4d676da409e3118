package com.dornezo.theclub.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dornezo.theclub.R;

/**
 * Functionality for creating the the custom action bar and nav buttons.
 */

public class StandardActivity extends Activity {

    /**
     * Common code to handle the beginnings of an onCreate().
     */
    public static void setContentView(Activity that, int layoutResId, String title) {
        // Feature needs to be requested before a call to setContentView()
        boolean hasCustomTitle = customTitleBarSupported(that);

        // The window feature must be requested before the content view is set, otherwise the
        // request throws.
        that.setContentView(layoutResId);

        if (hasCustomTitle) {
            // Choosing the layout depends on the exact title text; any other title gets the plain
            // title bar.
            if ("Home".equals(title)) {
                setCustomImageTitleBar(that, title);
            }
            else if ("Directory".equals(title)) {
                setCustomSortTitleBar(that, title);
            }
            else if ("Map".equals(title)) {
                setCustomImageButtonsTitleBar(that, title);    
            }            
            else {
                setCustomTitleBar(that, title);
            }
        }

    }

    /**
     * Returns true if has custom title bar support. See getRequestedFeatures
     * for other features.
     */
    public static boolean customTitleBarSupported(Activity that) {
        // Returns false when the window cannot take a custom title, and then no title bar layout
        // is set.
        return that.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
    }

    /**
     * Sets the custom title bar (image for Home page).
     */
    public static void setCustomImageTitleBar(Activity that, String title) {
        // The title text is unused; this layout shows no title view.
        that.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titleimagebar);
    };

    /**
     * Sets the custom title bar (arrows for selecting sort list).
     */
    public static void setCustomSortTitleBar(Activity that, String title) {
        that.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlesortbar);
    };

    /**
     * Sets the custom title bar (with map and list view bitmaps).
     */
    public static void setCustomImageButtonsTitleBar(Activity that, String title) {
        that.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_mapview);

        // Set title of titlebar.
        TextView titleView = (TextView) that.findViewById(R.id.titlebar_title);
        // This only works because titlebar_mapview contains the titlebar_title view.
        titleView.setText(title);
    };

    /**
     * Sets the custom title bar.
     */
    public static void setCustomTitleBar(Activity that, String title) {
        that.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);

        // Set title of titlebar.
        TextView titleView = (TextView) that.findViewById(R.id.titlebar_title);
        titleView.setText(title);
    };
    
    /**
     * Override the title bar for standard activities like Info. 
     */
    public static void setContentViewForSearchBar(Activity that, int layoutResId) {
        // Feature needs to be requested before a call to setContentView()
        boolean hasCustomTitle = customTitleBarSupported(that);

        that.setContentView(layoutResId);

        if (hasCustomTitle) {
            setCustomSearchTitleBar(that);
        }
    }

    /**
     * Sets the search field in the custom title bar.
     */
    public static void setCustomSearchTitleBar(Activity that) {
        that.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlesearchbar);
    }

    /**
     * Returns the title bar's left button.
     */
    public static Button getCustomTitleLeftButton(Activity that) {
        // The Button and ImageButton getters share one id; the cast must match the view type in
        // the current title layout, or it throws.
        return ((Button) that.findViewById(R.id.titlebar_left_button));
    }
    
    /**
     * Returns the title bar's left image button.
     */
    public static ImageButton getCustomTitleLeftImageButton(Activity that) {
        return ((ImageButton) that.findViewById(R.id.titlebar_left_button));
    }
    
    /**
     * Returns the title bar's right button.
     */
    public static Button getCustomTitleRightButton(Activity that) {
        return ((Button) that.findViewById(R.id.titlebar_right_button));
    }
    
    /**
     * Returns the title bar's right image button.
     */
    public static ImageButton getCustomTitleRightImageButton(Activity that) {
        return ((ImageButton) that.findViewById(R.id.titlebar_right_button));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    };
}
