package com.ralvimex.messenger.activities;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.ralvimex.messenger.R;
import com.ralvimex.messenger.model.chatroom.ChatSearchDetail;
import com.ralvimex.messenger.utility.MySingleton;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * The minimised chat room: a small head with the room's picture (or its first letter) in an
 * overlay window that can be dragged around the screen. The room itself keeps running through the
 * state ChatRoomNewActivity left in MySingleton. A short tap reopens the room with that
 * ChatSearchDetail and stops the service; the room also stops it when it comes back on screen.
 */
public class FloatingWidgetService extends Service {

    FrameLayout floatingLayout;
    WindowManager windowManager;

    private int x_init_cord, y_init_cord, x_init_margin, y_init_margin;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        int LAYOUT_FLAG;
        // From Android O, windows over other apps must be TYPE_APPLICATION_OVERLAY.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_PHONE;
        }

        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, LAYOUT_FLAG, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        // x and y are pixel offsets from the top-left corner, which the drag code moves.
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.x = 0;
        params.y = 150;

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        floatingLayout = (FrameLayout) inflater.inflate(R.layout.floating_widget, null);
        windowManager = (WindowManager) this.getSystemService(WINDOW_SERVICE);
        windowManager.addView(floatingLayout, params);

        CircleImageView roomImage = floatingLayout.findViewById(R.id.floating_room_image);
        TextView roomLetter = floatingLayout.findViewById(R.id.floating_room_letter);

        // The room is put in MySingleton before this service is started.
        ChatSearchDetail chatSearchDetail = MySingleton.getInstance().getChatSearchDetail();
        String imagename = chatSearchDetail.getPhoto();
        if (CreateActivity.isNullOrEmpty(imagename)) {
            roomImage.setVisibility(View.GONE);
            roomLetter.setVisibility(View.VISIBLE);
            Drawable letterBackground = DrawableCompat.wrap(AppCompatResources.getDrawable(this, R.drawable.circle));
            DrawableCompat.setTint(letterBackground, getResources().getColor(R.color.colorPrimary));
            roomLetter.setBackground(letterBackground);
            roomLetter.setText(chatSearchDetail.getRoom_name().charAt(0) + "");
        } else {
            roomLetter.setVisibility(View.GONE);
            roomImage.setVisibility(View.VISIBLE);
            String url = "https://app-backend.example/uploads/userpic/thumb/" + imagename;
            Glide.with(getApplicationContext())
                    .load(url.trim())
                    .priority(Priority.IMMEDIATE)
                    .error(R.drawable.group_icon)
                    .into(roomImage);
        }

        implementTouchListenerToFloatingWidgetView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The overlay stays on screen until it is removed from the window manager.
        windowManager.removeViewImmediate(floatingLayout);
    }

    private void implementTouchListenerToFloatingWidgetView() {
        final View collapsedView = floatingLayout.findViewById(R.id.root_container);

        collapsedView.setOnTouchListener(new View.OnTouchListener() {
            long time_start = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) floatingLayout.getLayoutParams();

                // Raw coordinates are screen-relative, so they do not shift as the window moves.
                int x_cord = (int) event.getRawX();
                int y_cord = (int) event.getRawY();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        time_start = System.currentTimeMillis();
                        x_init_cord = x_cord;
                        y_init_cord = y_cord;
                        x_init_margin = layoutParams.x;
                        y_init_margin = layoutParams.y;
                        return true;
                    case MotionEvent.ACTION_UP:
                        int x_diff = x_cord - x_init_cord;
                        int y_diff = y_cord - y_init_cord;

                        // A short tap without movement reopens the room
                        if (Math.abs(x_diff) < 5 && Math.abs(y_diff) < 5
                                && (System.currentTimeMillis() - time_start) < 300) {
                            onFloatingWidgetClick();
                        }
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        layoutParams.x = x_init_margin + (x_cord - x_init_cord);
                        layoutParams.y = y_init_margin + (y_cord - y_init_cord);
                        windowManager.updateViewLayout(floatingLayout, layoutParams);
                        return true;
                }
                return false;
            }
        });
    }

    /**
     * Reopens the room from the ChatSearchDetail in MySingleton. NEW_TASK is needed because the
     * activity is started from a Service context.
     */
    private void onFloatingWidgetClick() {
        Intent intent = new Intent(FloatingWidgetService.this, ChatRoomNewActivity.class);
        intent.putExtra("ChatSearchDetail", MySingleton.getInstance().getChatSearchDetail());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        stopSelf();
    }
}
