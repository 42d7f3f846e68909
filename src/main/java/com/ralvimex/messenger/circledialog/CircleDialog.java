package com.ralvimex.messenger.circledialog;

import android.content.DialogInterface;

import androidx.annotation.LayoutRes;
import androidx.fragment.app.FragmentManager;

import com.ralvimex.messenger.circledialog.view.listener.OnButtonClickListener;

/**
 * Entry point of the small dialog library: a Builder collects title, text, an optional body
 * layout and up to two buttons, and show() puts them up as a BaseCircleDialog fragment.
 */
public final class CircleDialog {

    private CircleDialog() {
    }

    public static class Builder {
        String title;
        String text;
        int textColor;
        boolean hasTextColor;
        @LayoutRes
        int bodyLayout;
        boolean cancelable = true;
        boolean canceledOnTouchOutside = true;
        String neutralText;
        OnButtonClickListener neutralListener;
        String negativeText;
        OnButtonClickListener negativeListener;
        DialogInterface.OnCancelListener onCancelListener;

        private BaseCircleDialog dialogFragment;

        public Builder() {
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setTextColor(int color) {
            this.textColor = color;
            this.hasTextColor = true;
            return this;
        }

        /**
         * A layout shown above the text, e.g. an illustration for a permission request.
         */
        public Builder setBodyView(@LayoutRes int bodyLayout) {
            this.bodyLayout = bodyLayout;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setNeutral(String text, OnButtonClickListener listener) {
            this.neutralText = text;
            this.neutralListener = listener;
            return this;
        }

        public Builder setNegative(String text, OnButtonClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            this.onCancelListener = listener;
            return this;
        }

        /**
         * Shows the dialog through the given fragment manager and returns the fragment.
         */
        public BaseCircleDialog show(FragmentManager manager) {
            dialogFragment = BaseCircleDialog.newInstance(this);
            dialogFragment.show(manager, "CircleDialog");
            return dialogFragment;
        }

        /**
         * Closes the dialog last shown by this builder. Does nothing if it was never shown.
         */
        public void dismiss() {
            if (dialogFragment != null) {
                dialogFragment.dismissAllowingStateLoss();
            }
        }
    }
}
