/*
 * Shows a floating overlay window, drawn over other apps, that renders the remote video of an
 * ongoing call and can be dragged around the screen. onCreate adds the inflated layout to the
 * WindowManager, takes the shared RtcEngine and remote uid from MySingleton, and attaches one
 * renderer view for that uid. The touch listener moves the overlay and keeps its vertical position
 * inside the screen. A short tap reopens VideoChatViewActivity with the stored CallModel and stops
 * the service, and onDestroy then removes the overlay. The display size in szWindow is read in
 * onCreate and again after each configuration change, and the drag logic uses it.
 */
package com.ralvimex.messenger.activities;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ralvimex.messenger.R;
import com.ralvimex.messenger.chatmodule.activity.VideoChatViewActivity;
import com.ralvimex.messenger.model.CallModel;
import com.ralvimex.messenger.prefrences.SharedPreferenceManager;
import com.ralvimex.messenger.utility.MySingleton;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

public class CallMinimiseService extends Service {

    FrameLayout floatingLayout;
    WindowManager windowManager;
    int uid = 0;
    private SurfaceView mRemoteView;  //Contains the stream from remote user mobile
    private String mUserId = "";
    private RelativeLayout mRemoteContainer;
    private RtcEngine mRtcEngine;
    /**
     * Display size in pixels, filled by getWindowManagerDefaultDisplay; clamping, side detection
     * and the remove-zone bounds all read it.
     */
    private Point szWindow = new Point();
    /**
     * Set by resetPosition to whether the last finger x lay in the left half of the screen.
     */
    private boolean isLeft = true;


    /**
     * Raw finger position and overlay position captured at ACTION_DOWN; later events add the
     * finger's displacement to these so the view follows the finger.
     */
    private int x_init_cord, y_init_cord, x_init_margin, y_init_margin;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service only runs when started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The overlay window added in onCreate is removed synchronously here; without this it
        // would stay on screen after the service stops.
        windowManager.removeViewImmediate(floatingLayout);
    }

    @Override
    public void onCreate() {
        super.onCreate();


        int LAYOUT_FLAG;
        // From API 26 an overlay window must use TYPE_APPLICATION_OVERLAY; TYPE_PHONE is used on
        // older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_PHONE;
        }

        // The window wraps its content and does not take focus, so key input still goes to the app
        // beneath it.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, LAYOUT_FLAG, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        // With LEFT|TOP gravity, x and y are pixel offsets from the top-left corner, so the
        // overlay starts at the left edge, 150 px down.
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.x = 0;
        params.y = 150;


        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        floatingLayout = (FrameLayout) inflater.inflate(R.layout.video_call_minimise, null);
        windowManager = (WindowManager) this.getSystemService(WINDOW_SERVICE);
        windowManager.addView(floatingLayout, params);
        // The screen size must be known before any touch handling runs.
        getWindowManagerDefaultDisplay();
        mUserId = SharedPreferenceManager.getId(this);
        mRemoteContainer = (RelativeLayout) floatingLayout.findViewById(R.id.remote_video_view_container);
        // The engine is shared through MySingleton and may be null, so each engine call is
        // guarded.
        mRtcEngine = MySingleton.getInstance().getVideoRtcEngine();
        if (mRtcEngine != null)
            mRtcEngine.enableVideo();
        // Emptying the container means the tag search in setupRemoteVideo starts from nothing, so
        // exactly one renderer is created.
        mRemoteContainer.removeAllViews();
        setupRemoteVideo(MySingleton.getInstance().getVideoUID());

        implementTouchListenerToFloatingWidgetView();
    }

    @SuppressWarnings("deprecation")
    private void getWindowManagerDefaultDisplay() {
        // Display.getSize exists from API 13; older releases fall back to the separate width and
        // height getters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            windowManager.getDefaultDisplay().getSize(szWindow);
        } else {
            int w = windowManager.getDefaultDisplay().getWidth();
            int h = windowManager.getDefaultDisplay().getHeight();
            szWindow.set(w, h);
        }
    }

    /**
     * After a rotation the size is re-read. If the view's x lies beyond the new portrait width,
     * the side is recomputed from the width itself, which always counts as right. For example,
     * with width 1080 and x 1500, resetPosition(1080) sets isLeft to false.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Get new device dimensions after rotation
        getWindowManagerDefaultDisplay();

        // Get new layout params for the floating window.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) floatingLayout.getLayoutParams();

        // In portrait mode, if the floating window lies beyond the screen width,
        // recompute which side of the screen it belongs to.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && params.x > szWindow.x) {
            resetPosition(szWindow.x);
        }

    }

    /**
     * The midpoint itself counts as left: with width 1080, x 540 gives left and x 541 gives right.
     */
    private void resetPosition(int x_cord_now) {
        if (x_cord_now <= szWindow.x / 2) {
            isLeft = true;

        } else {
            isLeft = false;
        }

    }

    /**
     * Returns early when a child already carries this uid as its tag, so repeated calls never
     * stack renderers. Otherwise it creates a renderer, adds it, and binds the engine to it in
     * hidden mode, which fills the view and crops to keep the aspect ratio.
     */
    private void setupRemoteVideo(int uid) {
        int count = mRemoteContainer.getChildCount();
        View view = null;
        for (int i = 0; i < count; i++) {
            View v = mRemoteContainer.getChildAt(i);
            // getTag returns Object, so the instanceof test skips untagged or non-Integer children
            // before unboxing.
            if (v.getTag() instanceof Integer && ((int) v.getTag()) == uid) {
                view = v;
            }
        }

        if (view != null) {
            return;
        }

        mRemoteView = RtcEngine.CreateRendererView(getBaseContext());
        mRemoteContainer.addView(mRemoteView);
        if (mRtcEngine != null)
            mRtcEngine.setupRemoteVideo(new VideoCanvas(mRemoteView, VideoCanvas.RENDER_MODE_HIDDEN, uid));

        // The tag is what the search above matches on a later call with the same uid.
        mRemoteView.setTag(uid);

    }

    private void implementTouchListenerToFloatingWidgetView() {
        //Drag and move floating view using user's touch action.
        final View collapsedView = floatingLayout.findViewById(R.id.root_container);

        collapsedView.setOnTouchListener(new View.OnTouchListener() {
            // These fields belong to the listener instance, so their values carry over from one
            // event of a gesture to the next.
            long time_start = 0, time_end = 0;
            boolean isLongClick = false, inBounded = false;
            int remove_img_width = 0, remove_img_height = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) floatingLayout.getLayoutParams();

                int x_cord = (int) event.getRawX();
                int y_cord = (int) event.getRawY();
                int y_cord_Destination;

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        time_start = System.currentTimeMillis();

                        x_init_cord = x_cord;
                        y_init_cord = y_cord;

                        //remember the initial position.
                        x_init_margin = layoutParams.x;
                        y_init_margin = layoutParams.y;

                        // Consuming ACTION_DOWN is required for the view to receive the following
                        // MOVE and UP events.
                        return true;
                    case MotionEvent.ACTION_UP:
                        isLongClick = false;

                        // A release over the remove area stops the service, and onDestroy then
                        // removes the overlay.
                        if (inBounded) {
                            stopSelf();
                            inBounded = false;
                            break;
                        }


                        int x_diff = x_cord - x_init_cord;
                        int y_diff = y_cord - y_init_cord;

                        // A short tap without movement opens the call screen
                        if (Math.abs(x_diff) < 5 && Math.abs(y_diff) < 5) {
                            time_end = System.currentTimeMillis();
                            if ((time_end - time_start) < 300) {
                                onFloatingWidgetClick();
                            }
                        }

                        // Only y is committed on release, clamped between 0 and the screen height
                        // minus the view height and the status bar. For example, a screen height
                        // of 1920, a view height of 300 and a 75 px bar give a maximum of 1545, so
                        // 1700 becomes 1545.
                        y_cord_Destination = y_init_margin + y_diff;

                        // Keep the view vertically inside the screen
                        if (y_cord_Destination < 0) {
                            y_cord_Destination = 0;
                        } else if (y_cord_Destination + (floatingLayout.getHeight() + getStatusBarHeight()) > szWindow.y) {
                            y_cord_Destination = szWindow.y - (floatingLayout.getHeight() + getStatusBarHeight());
                        }

                        layoutParams.y = y_cord_Destination;
                        windowManager.updateViewLayout(floatingLayout, layoutParams);

                        //reset position if user drags the floating view
                        resetPosition(x_cord);
                        inBounded = false;
                        return true;
                    case MotionEvent.ACTION_MOVE:

                        int x_diff_move = x_cord - x_init_cord;
                        int y_diff_move = y_cord - y_init_cord;

                        // For example, down at raw x 400 with params.x 100, then moving to 460,
                        // gives x_new 160.
                        int x_new = x_init_margin + x_diff_move;
                        int y_new = y_init_margin + y_diff_move;

                        // On a long click, check whether the view is dragged over the remove area
                        if (isLongClick) {

                            //Calculate left, right and top bounds of the remove area
                            int removeImgLeftBound = szWindow.x / 2 - (int) (1.5 * remove_img_width);
                            int removeImgRightBound = szWindow.x / 2 + (int) (1.5 * remove_img_width);
                            int removeImgTopBound = szWindow.y - (int) (1.5 * remove_img_height);

                            if (x_cord >= removeImgLeftBound && x_cord <= removeImgRightBound && y_cord >= removeImgTopBound) {

                                // Marks the drop so that the next ACTION_UP stops the service
                                // instead of repositioning the view.
                                inBounded = true;

                                int x_cord_remove = (int) ((szWindow.x - (1.5 * remove_img_height)) / 2);
                                int y_cord_remove = (int) (szWindow.y - ((1.5 * remove_img_height) + getStatusBarHeight()));


                                windowManager.updateViewLayout(floatingLayout, layoutParams);
                                break;
                            } else {
                                inBounded = false;
                                onFloatingWidgetClick();
                            }
                        }


                        layoutParams.x = x_new;
                        layoutParams.y = y_new;

                        //Update the layout with new X & Y coordinate
                        windowManager.updateViewLayout(floatingLayout, layoutParams);
                        return true;
                }
                // Other actions, such as ACTION_CANCEL, are not consumed.
                return false;
            }

        });
    }

    private void moveToLeft(final int current_x_cord) {
        final int x = szWindow.x;

        // Runs for 500 ms with a tick every 5 ms, updating the window each tick.
        new CountDownTimer(500, 5) {
            // params of the floating view.
            WindowManager.LayoutParams mParams = (WindowManager.LayoutParams) floatingLayout.getLayoutParams();

            public void onTick(long t) {
                long step = (500 - t) / 5;

                mParams.x = 0 - (int) (current_x_cord * current_x_cord * step);
                // If you want bounce effect just adjust above formula.

                //Update the floating view position
                windowManager.updateViewLayout(floatingLayout, mParams);
            }

            public void onFinish() {
                // When the timer ends the view is pinned flush to the left edge.
                mParams.x = 0;
                windowManager.updateViewLayout(floatingLayout, mParams);
            }
        }.start();
    }

    private void moveToRight(final int current_x_cord) {

        new CountDownTimer(500, 5) {
            // params of the floating view.
            WindowManager.LayoutParams mParams = (WindowManager.LayoutParams) floatingLayout.getLayoutParams();

            public void onTick(long t) {
                long step = (500 - t) / 5;
                mParams.x = (int) (szWindow.x + current_x_cord * current_x_cord * step - floatingLayout.getWidth());

                // If you want bounce effect just adjust above formula.

                //Update the floating view position
                windowManager.updateViewLayout(floatingLayout, mParams);

            }

            public void onFinish() {
                // Flush right means screen width minus view width, for example 1080 − 300 = 780.
                mParams.x = szWindow.x - floatingLayout.getWidth();
                windowManager.updateViewLayout(floatingLayout, mParams);
            }
        }.start();
    }

    /**
     * Approximate status bar height (25dp) in pixels
     */
    private int getStatusBarHeight() {

        // 25 dp converted to pixels and rounded up, for example density 2.75 gives 68.75, which
        // becomes 69.
        return (int) Math.ceil(25 * getApplicationContext().getResources().getDisplayMetrics().density);
    }

    /**
     * Copies the stored call details into extras for the video call screen, then stops the service
     * so the overlay goes away. A CallModel must be present in MySingleton, because it is
     * dereferenced without a check.
     */
    private void onFloatingWidgetClick() {
        CallModel callModel = MySingleton.getInstance().getCallModel();
        MySingleton.getInstance().setSearchDetails(callModel.getS_detail());
        Intent intent = new Intent(CallMinimiseService.this, VideoChatViewActivity.class);
        intent.putExtra("chatMode", callModel.isPeerMode());
        intent.putExtra("targetName", callModel.getTargetName());
        intent.putExtra("userId", callModel.getUserId());
        intent.putExtra("imagePath", callModel.getImagePath());
        intent.putExtra("SearchDetails", callModel.getS_detail());
        intent.putExtra("callId", callModel.getCallId());
        intent.putExtra("type", callModel.getType());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A new task is required when starting an activity from a Service context; setFlags
        // replaces the flags, leaving only FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        stopSelf();
    }
}
