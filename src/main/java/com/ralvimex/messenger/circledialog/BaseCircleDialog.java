/*
 * Builds and runs a dialog fragment from the settings of a CircleDialog.Builder. newInstance must
 * hand over the builder before the fragment is shown. Then onCreate applies cancelability,
 * onCreateDialog turns the builder's fields into an AlertDialog, and a show listener installs
 * button handlers that consult OnButtonClickListener. The builder is the only state: it is shared
 * by reference with the caller and never saved, and onCreateDialog and onCancel read it.
 */
package com.ralvimex.messenger.circledialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.ralvimex.messenger.circledialog.view.listener.OnButtonClickListener;

/**
 * The dialog fragment CircleDialog.Builder shows: an AlertDialog holding the optional body layout
 * above the text, with the neutral and negative buttons wired to OnButtonClickListener.
 */
public class BaseCircleDialog extends DialogFragment {

    /**
     * Kept only in memory, not in the fragment arguments, which is why a recreated instance sees
     * null here.
     */
    private CircleDialog.Builder builder;

    /**
     * The only place the builder is set; it is the caller's object, not a copy.
     */
    static BaseCircleDialog newInstance(CircleDialog.Builder builder) {
        BaseCircleDialog dialog = new BaseCircleDialog();
        dialog.builder = builder;
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system, the fragment has no builder: its listeners went with the old
        // screen, which asks again. The restored dialog closes.
        if (builder == null) {
            // With showsDialog off, DialogFragment does not call onCreateDialog, which would read
            // the null builder.
            setShowsDialog(false);
            dismissAllowingStateLoss();
            return;
        }
        setCancelable(builder.cancelable);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = requireContext();
        // Converts 20 dp to pixels, truncating: at density 1.5 it gives 30 px, at 2.0 it gives 40
        // px.
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);

        LinearLayout body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setPadding(padding, padding, padding, 0);
        // Zero is the field's default, meaning no layout was set.
        if (builder.bodyLayout != 0) {
            // Inflated against body without attaching, so the LinearLayout supplies its layout
            // params and addView adds it once.
            body.addView(LayoutInflater.from(context).inflate(builder.bodyLayout, body, false));
        }
        if (builder.text != null) {
            TextView textView = new TextView(context);
            textView.setText(builder.text);
            textView.setGravity(Gravity.CENTER);
            // Needed because 0 is a valid color int and cannot mean "unset".
            if (builder.hasTextColor) {
                textView.setTextColor(builder.textColor);
            }
            body.addView(textView);
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(context).setView(body);
        if (builder.title != null) {
            alert.setTitle(builder.title);
        }
        // The buttons get their real listeners once shown, so that the dialog closes only when
        // the OnButtonClickListener returns false.
        if (builder.neutralText != null) {
            alert.setNeutralButton(builder.neutralText, null);
        }
        if (builder.negativeText != null) {
            alert.setNegativeButton(builder.negativeText, null);
        }
        // The real buttons exist only after the dialog is shown, hence the show listener below.
        final AlertDialog dialog = alert.create();
        dialog.setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                // A null listener leaves AlertDialog's own click handling on that button.
                bindButton(dialog.getButton(DialogInterface.BUTTON_NEUTRAL), builder.neutralListener);
                bindButton(dialog.getButton(DialogInterface.BUTTON_NEGATIVE), builder.negativeListener);
            }
        });
        return dialog;
    }

    /**
     * Replacing the button's click listener bypasses AlertDialog's automatic dismiss; on false,
     * the fragment is dismissed so the fragment goes too, and state loss is allowed in case this
     * runs after state was saved.
     */
    private void bindButton(Button button, final OnButtonClickListener listener) {
        if (button == null || listener == null) {
            return;
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!listener.onClick(v)) {
                    dismissAllowingStateLoss();
                }
            }
        });
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // Runs for back press or outside touch, not for button dismissals.
        super.onCancel(dialog);
        if (builder.onCancelListener != null) {
            builder.onCancelListener.onCancel(dialog);
        }
    }

    /**
     * Closes the dialog window itself, in addition to dismiss() on the fragment.
     */
    public void dialogDismiss() {
        // Null before onCreateDialog or after the fragment is destroyed.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
