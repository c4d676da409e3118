package com.dornezo.theclub.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A ViewHolder object is used to optimize an Adapter element.
 */

public class ViewHolder {
    public ImageView    image;
    public TextView     name;
    public TextView     header;
    public TextView     summary;
    public TextView     summary2;
    public TextView     startDate;
    public TextView     endDate;
    public ImageView    newPromo;
    public View         view;
}
