package com.ralvimex.messenger.circledialog.view.listener;

import android.view.View;

/**
 * Click callback for a CircleDialog button. Returning true keeps the dialog open; returning false
 * lets the dialog close after the callback.
 */
public interface OnButtonClickListener {
    boolean onClick(View v);
}
