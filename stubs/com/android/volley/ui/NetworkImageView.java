// Stand-in for the VolleyPlus fork of Volley (not served): an ImageView the app declares as a
// view-holder field type; usable from XML.
package com.android.volley.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class NetworkImageView extends ImageView {

    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
