/*
 * The setters setIdle, setIndeterminate and setFinish only record the state and call invalidate,
 * and onDraw then picks the icon from that state. Tapping never changes the state: the View click
 * listener installed in init reads the current state and forwards the tap to the registered
 * listeners, and callers must move the button on themselves. While the state stays indeterminate,
 * onDraw schedules its own next frame, so the ring keeps turning until another state is set.
 */
package com.ralvimex.messenger.utility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Round download button drawn over media bubbles. It has three states: idle (a download arrow),
 * indeterminate (a spinning ring with a cancel cross) and finished (a tick). A tap reports the
 * state it happened in to every registered OnClickListener.
 */
public class DownloadButtonProgress extends View {

    /**
     * onDraw and the click dispatch test only for IDLE and INDETERMINATE, so any other value is
     * treated as finished.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_INDETERMINATE = 1;
    private static final int STATE_FINISHED = 2;

    public interface OnClickListener {
        void onIdleButtonClick(View view);

        void onCancelButtonClick(View view);

        void onFinishButtonClick(View view);
    }

    /**
     * Kept in the order added; each tap goes to all of them in that order.
     */
    private final List<OnClickListener> clickListeners = new ArrayList<>();
    /**
     * Half-transparent black disk behind the icon (alpha 128 of 255).
     */
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private int state = STATE_IDLE;

    public DownloadButtonProgress(Context context) {
        super(context);
        init();
    }

    public DownloadButtonProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        backgroundPaint.setColor(Color.argb(128, 0, 0, 0));
        iconPaint.setColor(Color.WHITE);
        iconPaint.setStyle(Paint.Style.STROKE);
        // Stroke width is 2.5 dp in pixels, for example 7.5 px at density 3.
        iconPaint.setStrokeWidth(2.5f * density);
        iconPaint.setStrokeCap(Paint.Cap.ROUND);
        setClickable(true);
        // This is the ordinary View listener, set through super. A later call to
        // setOnClickListener on this view would replace it and cut off every OnClickListener added
        // here.
        super.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Iterates a copy, so a listener may add another listener during the callback
                // without a ConcurrentModificationException. The state is read again for each
                // listener, so if one listener changes it, the following listeners get the
                // callback for the new state.
                for (OnClickListener listener : new ArrayList<>(clickListeners)) {
                    if (state == STATE_IDLE) {
                        listener.onIdleButtonClick(v);
                    } else if (state == STATE_INDETERMINATE) {
                        listener.onCancelButtonClick(v);
                    } else {
                        listener.onFinishButtonClick(v);
                    }
                }
            }
        });
    }

    public void addOnClickListener(OnClickListener listener) {
        clickListeners.add(listener);
    }

    /**
     * Clicks never move the state on their own; the owner calls one of these three setters after
     * each tap or download event.
     */
    public void setIdle() {
        state = STATE_IDLE;
        invalidate();
    }

    public void setIndeterminate() {
        state = STATE_INDETERMINATE;
        invalidate();
    }

    public void setFinish() {
        state = STATE_FINISHED;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default is 48 dp, for example 96 px at density 2. resolveSize uses the exact size
        // when one is given, or the smaller of the default and an at-most limit.
        int defaultSize = (int) (48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(defaultSize, widthMeasureSpec), resolveSize(defaultSize, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius fits the shorter side, and the icon spans 40% of it. A 96 px square gives a
        // radius of 48 and an icon of 19.2 px.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float icon = radius * 0.4f;
        canvas.drawCircle(cx, cy, radius, backgroundPaint);

        if (state == STATE_IDLE) {
            // download arrow
            canvas.drawLine(cx, cy - icon, cx, cy + icon, iconPaint);
            canvas.drawLine(cx - icon * 0.6f, cy + icon * 0.4f, cx, cy + icon, iconPaint);
            canvas.drawLine(cx + icon * 0.6f, cy + icon * 0.4f, cx, cy + icon, iconPaint);
        } else if (state == STATE_INDETERMINATE) {
            // cancel cross inside a ring segment that turns once a second
            canvas.drawLine(cx - icon * 0.6f, cy - icon * 0.6f, cx + icon * 0.6f, cy + icon * 0.6f, iconPaint);
            canvas.drawLine(cx + icon * 0.6f, cy - icon * 0.6f, cx - icon * 0.6f, cy + icon * 0.6f, iconPaint);
            // The ring is pulled inside the disk edge by 1.5 stroke widths, so the round caps stay
            // on the disk; with a 7.5 px stroke the inset is 11.25 px.
            float inset = iconPaint.getStrokeWidth() * 1.5f;
            arcRect.set(cx - radius + inset, cy - radius + inset, cx + radius - inset, cy + radius - inset);
            // The start angle follows uptime modulo one second. At 250 ms the 90-degree arc starts
            // at 90 degrees (clockwise from three o'clock), so the arc makes one full turn per
            // second whatever the frame rate.
            float start = (SystemClock.uptimeMillis() % 1000) * 360f / 1000f;
            canvas.drawArc(arcRect, start, 90, false, iconPaint);
            // Requests the next frame. The other branches post nothing, so the animation stops at
            // the first draw after the state leaves indeterminate.
            postInvalidateOnAnimation();
        } else {
            // tick
            canvas.drawLine(cx - icon, cy, cx - icon * 0.3f, cy + icon * 0.7f, iconPaint);
            canvas.drawLine(cx - icon * 0.3f, cy + icon * 0.7f, cx + icon, cy - icon * 0.6f, iconPaint);
        }
    }
}
