// Stand-in for vanniktech Emoji (0.7.0 API; emoji-ios has no AndroidX build): the emoji panel takes
// the soft keyboard's place, so showing it hides the keyboard and dismissing it brings the
// keyboard back for the text field. No panel is drawn.
package com.vanniktech.emoji;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public final class EmojiPopup {

    private final View rootView;
    private final EditText editText;
    private boolean showing;

    private EmojiPopup(View rootView, EditText editText) {
        this.rootView = rootView;
        this.editText = editText;
    }

    public void toggle() {
        if (showing) {
            dismiss();
        } else {
            showing = true;
            editText.requestFocus();
            inputMethodManager().hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    public void dismiss() {
        if (showing) {
            showing = false;
            inputMethodManager().showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public boolean isShowing() {
        return showing;
    }

    private InputMethodManager inputMethodManager() {
        return (InputMethodManager) rootView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static final class Builder {

        private final View rootView;

        private Builder(View rootView) {
            this.rootView = rootView;
        }

        public static Builder fromRootView(View rootView) {
            return new Builder(rootView);
        }

        public EmojiPopup build(EditText editText) {
            return new EmojiPopup(rootView, editText);
        }
    }
}
