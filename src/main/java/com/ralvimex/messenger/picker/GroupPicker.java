/*
 * Shows a full-screen, transparent, untitled dialog that offers camera, gallery or remove for a
 * room photo. Each choice goes to the caller's PickerOptionListener1. The caller passes in the
 * current photo, and its emptiness decides whether the remove option can be seen. Every option
 * closes the dialog before calling the listener. The close icon, the back button and an outside
 * touch close it with no callback.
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
import android.widget.TextView;

import com.ralvimex.messenger.R;
import com.ralvimex.messenger.prefrences.SharedPreferenceManager;
import com.ralvimex.messenger.ui.setting.SettingFragment;

public class GroupPicker {
    Context context;
    public static Object PickerOptionListener;
    String photo = "";

    /**
     * Requires the layout alert_choose to contain ivClose, tvAlert, llCamera, llGallery and
     * llRemove, otherwise findViewById returns null and setup fails.
     */
    public static void alertChoose(String photo, Context context, final PickerOptionListener1 listener) {

        final Dialog dialog = new Dialog(context, R.style.Theme_Transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_choose);
        Window window = dialog.getWindow();
        SharedPreferenceManager.getGroupPhoto(context);
        WindowManager.LayoutParams wlp = window.getAttributes();
        // setFlags writes only the bits in the mask. This turns FLAG_NOT_TOUCH_MODAL on and
        // FLAG_WATCH_OUTSIDE_TOUCH off, because that bit is in the mask but not in the value.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        wlp.gravity = Gravity.CENTER;
        // wlp is the window's own attributes object, so clearing blur here and calling
        // setAttributes keeps the flags set just above.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(wlp);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ImageView ivClose = dialog.findViewById(R.id.ivClose);
        TextView tvAlert = dialog.findViewById(R.id.tvAlert);
        // Replaces the layout's title text, so the shared dialog layout reads as a room photo
        // prompt.
        tvAlert.setText("Room Photo");
        LinearLayout llCamera = dialog.findViewById(R.id.llCamera);
        LinearLayout llGallery = dialog.findViewById(R.id.llGallery);
        LinearLayout llRemove = dialog.findViewById(R.id.llRemove);

        // INVISIBLE keeps the row's space in the layout, so the camera and gallery rows do not
        // shift when remove is hidden.
        if (SettingFragment.isNullOrEmpty(photo)) {
            llRemove.setVisibility(View.INVISIBLE);
        } else {
            llRemove.setVisibility(View.VISIBLE);
        }

        // Cancelling this way only dismisses the dialog, and the listener hears nothing.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        // Listeners are attached after show(). That still works, since clicks are handled later on
        // the UI thread.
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

        llRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onRemoveImage();
            }
        });

        // Only dismisses, so the caller gets no signal that the user backed out.
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * One method runs per chosen option, after the dialog has closed.
     */
    public interface PickerOptionListener1 {
        void onTakeCameraSelected();

        void onChooseGallerySelected();

        void onRemoveImage();
    }
}
