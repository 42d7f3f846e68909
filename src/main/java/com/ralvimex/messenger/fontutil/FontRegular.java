package com.ralvimex.messenger.fontutil;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView used for regular-weight text in the layouts. No font file is named anywhere, so it
 * keeps the default typeface.
 */
public class FontRegular extends AppCompatTextView {

    public FontRegular(Context context) {
        super(context);
    }

    public FontRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
