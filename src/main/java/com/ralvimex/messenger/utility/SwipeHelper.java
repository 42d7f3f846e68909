/*
 * ItemTouchHelper drives two callbacks. onChildDraw runs on every frame of a left swipe: it
 * shrinks the row's travel to the width of its buttons and paints the buttons in the space
 * uncovered. onSwiped runs once the swipe completes and records that row's position and buttons.
 * From then on, the item touch listener sends touches inside that row to the gesture detector,
 * which hands a tap to the button under it. restoreSwipedRow clears the shared swipedPosition and
 * buttons. Subclasses only supply the buttons through instantiateMyButton, which may be called for
 * a row on every frame.
 */
package com.ralvimex.messenger.utility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvimex.messenger.callbacks.MyButtonClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Swipe-to-reveal for a RecyclerView: swiping a row to the left uncovers the buttons that
 * instantiateMyButton() supplies for it, each buttonWidth pixels wide, drawn behind the row. A tap
 * on an uncovered button is passed to its listener with the row's position; a tap anywhere else
 * puts the row back. The helper attaches itself to the RecyclerView in the constructor.
 */
public abstract class SwipeHelper extends ItemTouchHelper.SimpleCallback {

    private final RecyclerView recyclerView;
    private final int buttonWidth;
    private final GestureDetector gestureDetector;
    /**
     * Buttons of the swiped row only. The list is always replaced rather than cleared, so a button
     * from an earlier row can no longer be hit.
     */
    private List<MyButton> buttons = new ArrayList<>();
    /**
     * Adapter position of the row left open, or -1 when no row is swiped; the touch listener stays
     * idle while it is negative.
     */
    private int swipedPosition = -1;

    public SwipeHelper(Context context, RecyclerView recyclerView, int buttonWidth) {
        // Drag directions 0 disable dragging; only a swipe to the left starts the helper.
        super(0, ItemTouchHelper.LEFT);
        this.recyclerView = recyclerView;
        this.buttonWidth = buttonWidth;
        this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // The first button whose click region holds the tap wins. A tap that misses every
                // button puts the row back.
                for (MyButton button : buttons) {
                    if (button.onClick(e.getX(), e.getY())) {
                        return true;
                    }
                }
                restoreSwipedRow();
                return true;
            }
        });
        // Sees every touch before the rows do, so taps on the uncovered buttons are caught even
        // when the row itself is clickable.
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent event) {
                // Nothing is open, so the listener does not interfere with any touch.
                if (swipedPosition < 0) {
                    return false;
                }
                RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(swipedPosition);
                // The swiped row has scrolled away or been removed, so the stale position is
                // dropped.
                if (holder == null) {
                    restoreSwipedRow();
                    return false;
                }
                View row = holder.itemView;
                // Events inside the open row's vertical band all go to the detector, which needs
                // both DOWN and UP to recognise a tap. Outside it, only a DOWN closes the row.
                if (event.getY() >= row.getTop() && event.getY() <= row.getBottom()) {
                    gestureDetector.onTouchEvent(event);
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    restoreSwipedRow();
                }
                // Always false, so the RecyclerView never takes the gesture and the rows and the
                // ItemTouchHelper still receive every event.
                return false;
            }
        });
        // Attached last, once every field the callbacks use has been set.
        new ItemTouchHelper(this).attachToRecyclerView(recyclerView);
    }

    /**
     * Fills buffer with the buttons to uncover behind the given row.
     */
    public abstract void instantiateMyButton(RecyclerView.ViewHolder viewHolder, List<MyButton> buffer);

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        // Dragging is off, so no move is ever accepted.
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getAdapterPosition();
        // Swiping a second row while another is open restores the first. Swiping the same row
        // again keeps its position and only rebuilds its buttons.
        if (swipedPosition != position) {
            restoreSwipedRow();
        }
        swipedPosition = position;
        buttons = new ArrayList<>();
        instantiateMyButton(viewHolder, buttons);
        View itemView = viewHolder.itemView;
        float right = itemView.getRight();
        // Regions are laid out from the right edge leftwards, in list order. With right 1080 and
        // buttonWidth 200, the first button spans 880 to 1080 and the second 680 to 880. draw
        // later replaces these regions with the rectangles it paints.
        for (MyButton button : buttons) {
            button.position = position;
            button.clickRegion = new RectF(right - buttonWidth, itemView.getTop(), right, itemView.getBottom());
            right -= buttonWidth;
        }
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        float translationX = dX;
        // Only leftward swipes are rescaled. For example, dX -540 on a 1080 px row with 2 buttons
        // of 200 px gives a translation of -200; a full swipe of -1080 gives -400. A row with no
        // buttons does not move.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX < 0) {
            View itemView = viewHolder.itemView;
            List<MyButton> rowButtons;
            // The open row reuses its stored buttons, so the rectangles drawn this frame become
            // their click regions. Any other row gets a throwaway list, built again on each frame.
            if (viewHolder.getAdapterPosition() == swipedPosition) {
                rowButtons = buttons;
            } else {
                rowButtons = new ArrayList<>();
                instantiateMyButton(viewHolder, rowButtons);
            }
            // A full swipe moves the row only as far as its buttons are wide.
            translationX = dX * rowButtons.size() * buttonWidth / itemView.getWidth();
            drawButtons(c, itemView, rowButtons, translationX);
        }
        // The scaled value, not dX, goes to the default drawing, which moves the row. Other
        // actions and non-negative dX pass through unchanged.
        super.onChildDraw(c, recyclerView, viewHolder, translationX, dY, actionState, isCurrentlyActive);
    }

    private void drawButtons(Canvas c, View itemView, List<MyButton> rowButtons, float translationX) {
        if (rowButtons.isEmpty()) {
            return;
        }
        float right = itemView.getRight();
        // The uncovered width is shared equally. A translation of -200 over 2 buttons gives 100 px
        // each, so buttons reach buttonWidth only at a full swipe.
        float width = -translationX / rowButtons.size();
        for (MyButton button : rowButtons) {
            float left = right - width;
            // Drawing also sets the button's click region to this rectangle, so taps follow the
            // last frame painted.
            button.draw(c, new RectF(left, itemView.getTop(), right, itemView.getBottom()));
            right = left;
        }
    }

    private void restoreSwipedRow() {
        if (swipedPosition >= 0 && recyclerView.getAdapter() != null) {
            // Asks the adapter to rebind the open row, which brings it back to its place.
            recyclerView.getAdapter().notifyItemChanged(swipedPosition);
        }
        swipedPosition = -1;
        // Fresh empty list, so taps on the old regions no longer match any button.
        buttons = new ArrayList<>();
    }

    /**
     * One button behind a swiped row: an icon on a coloured background. A tap reports the row
     * position to the listener as a report click.
     */
    public class MyButton {
        private final Context context;
        private final int imageResId;
        /**
         * A colour resource id, resolved through the context on every draw.
         */
        private final int color;
        private final MyButtonClickListener listener;
        private int position;
        private RectF clickRegion;

        public MyButton(Context context, @DrawableRes int imageResId, @ColorRes int color, MyButtonClickListener listener) {
            this.context = context;
            this.imageResId = imageResId;
            this.color = color;
            this.listener = listener;
        }

        boolean onClick(float x, float y) {
            if (clickRegion != null && clickRegion.contains(x, y)) {
                // The row is restored before the listener runs, so the listener sees no open row.
                // It receives the adapter position recorded at swipe time.
                int clicked = position;
                restoreSwipedRow();
                listener.onReportClick(clicked);
                return true;
            }
            return false;
        }

        void draw(Canvas c, RectF rect) {
            // A new Paint and a drawable lookup on every call, which happens on each frame while a
            // row is being swiped.
            Paint paint = new Paint();
            paint.setColor(ContextCompat.getColor(context, color));
            c.drawRect(rect, paint);

            Drawable icon = ContextCompat.getDrawable(context, imageResId);
            if (icon != null) {
                int w = icon.getIntrinsicWidth();
                int h = icon.getIntrinsicHeight();
                // The icon is centred at its intrinsic size and never scaled. Early in a swipe it
                // can be wider than a narrow rectangle; a 48 px icon in a 100 px wide rectangle
                // starts 24 px left of the centre.
                int left = (int) (rect.centerX() - w / 2f);
                int top = (int) (rect.centerY() - h / 2f);
                icon.setBounds(left, top, left + w, top + h);
                icon.draw(c);
            }
            clickRegion = rect;
        }
    }
}
