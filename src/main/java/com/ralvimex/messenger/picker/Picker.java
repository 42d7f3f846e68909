/*
 * Shows the same full-screen camera, gallery or remove dialog for the user's own profile photo.
 * The current photo comes from SharedPreferenceManager, not from a parameter. Selections go to
 * PickerOptionListener, with the dialog closed first. Closing through the icon, back or an outside
 * touch calls nothing.
 */
package com.ralvimex.messenger.picker;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvimex.messenger.R;
import com.ralvimex.messenger.prefrences.SharedPreferenceManager;
import com.ralvimex.messenger.ui.setting.SettingFragment;

public class Picker {
    Context context;
    String photo = "";

    /**
     * The listener is captured by the click handlers and called at most once, because each handler
     * dismisses the dialog.
     */
    public static void alertChoose(Context context, final PickerOptionListener listener) {

        final Dialog dialog = new Dialog(context, R.style.Theme_Transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_choose);
        Window window = dialog.getWindow();
        // The stored user photo decides whether removal is offered. A null or empty value hides
        // the option.
        String userPhoto = SharedPreferenceManager.getUserPhoto(context);
        WindowManager.LayoutParams wlp = window.getAttributes();
        // Sets FLAG_NOT_TOUCH_MODAL and clears FLAG_WATCH_OUTSIDE_TOUCH, since setFlags changes
        // only the masked bits.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

        wlp.gravity = Gravity.CENTER;
        // Clears blur on the same attributes object the window returned, then applies it.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(wlp);
        // Stretches the transparent dialog to fill the screen, and the layout places its content
        // within that area.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        ImageView ivClose = dialog.findViewById(R.id.ivClose);
        LinearLayout llCamera = dialog.findViewById(R.id.llCamera);
        LinearLayout llGallery = dialog.findViewById(R.id.llGallery);
        LinearLayout llRemove = dialog.findViewById(R.id.llRemove);

        // INVISIBLE rather than GONE, so the layout keeps its spacing when there is nothing to
        // remove.
        if (SettingFragment.isNullOrEmpty(userPhoto)) {
            llRemove.setVisibility(View.INVISIBLE);
        } else {
            llRemove.setVisibility(View.VISIBLE);
        }

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        llCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onTakeCameraSelected();
            }
        });


        llGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onChooseGallerySelected();
            }
        });

        // Tapping remove only tells the listener. Deleting the stored photo is up to the caller.
        llRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onRemoveImage();
            }
        });

        // Dismisses without a callback, like cancelling with back or an outside touch.
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    public interface PickerOptionListener {
        void onTakeCameraSelected();

        void onChooseGallerySelected();

        void onRemoveImage();
    }
}
