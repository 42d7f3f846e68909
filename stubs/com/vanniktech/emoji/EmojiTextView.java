// Stand-in for vanniktech Emoji (0.7.0 API; emoji-ios has no AndroidX build): a TextView that shows
// emoji in the system font.
package com.vanniktech.emoji;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class EmojiTextView extends AppCompatTextView {

    public EmojiTextView(Context context) {
        this(context, null);
    }

    public EmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            EmojiManager.verifyInstalled();
        }
    }
}
