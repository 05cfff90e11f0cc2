/*
 * Keeps the selection as currentItem plus offset. All movement goes through scrollItems: drags
 * from the GestureDetector, and fling and snap steps from the Scroller via computeScroll. When a
 * touch ends with no fling, or when the Scroller finishes, snap slides the nearest item to the
 * middle. Once offset is under one pixel, snap reports onChanged if the item differs from the one
 * at touch start. One 18sp text size sets the item height used for measuring, drawing and
 * scrolling.
 */
package cn.pelderix.meetoftuhao.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker: it shows a few items of its adapter with the selected one in the middle
 * between two lines. It is dragged or flung with the finger and always comes to rest on an item;
 * a cyclic wheel wraps from the last item to the first. When the selected item changes, the
 * changing listeners and the item listener are told.
 */
public class WheelView extends View {

    private static final int VISIBLE_ITEMS = 5;
    private static final int SNAP_DURATION = 300;

    private WheelAdapter adapter;
    private int currentItem;
    private boolean cyclic;
    /** How far the items are drawn below their resting place, in pixels. */
    private float offset;
    /**
     * -1 means no gesture is in progress. A touch that arrives during a snap keeps the first
     * value, so one notification covers the whole movement.
     */
    private int itemAtTouchStart = -1;

    private Scroller scroller;
    private int lastScrollY;
    private final GestureDetector gestureDetector;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final int itemHeight;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private OnItemClickListener itemListener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                context.getResources().getDisplayMetrics());
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(Math.max(1f, textSize / 16));
        // Item height follows the text size: at 36 px text, (int)(36 * 2.2) = 79 px.
        itemHeight = (int) (textSize * 2.2f);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true claims the gesture, so the detector goes on to report scrolls and
                // flings.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is the previous y minus the current y, so it is negated to move the
                // items with the finger.
                scrollItems(-distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                lastScrollY = 0;
                // Starts at 0 with practically no bounds. computeScroll turns each change in y
                // into a scrollItems step, which is why lastScrollY is reset here.
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                invalidate();
                return true;
            }
        });
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        int count = getCount();
        if (currentItem >= count) {
            // The selection is clamped into the new range without notifying listeners; an empty
            // adapter leaves it at 0.
            currentItem = Math.max(0, count - 1);
        }
        offset = 0;
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    /** Sets the interpolator of the snap onto an item at the end of a scroll. */
    public void setInterpolator(Interpolator interpolator) {
        scroller.forceFinished(true);
        scroller = new Scroller(getContext(), interpolator);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Selects an item; on a cyclic wheel an index out of range wraps round, otherwise it is ignored. */
    public void setCurrentItem(int index) {
        int count = getCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            // On a cyclic wheel of 5 items, 7 becomes 2 and -1 becomes 4.
            index = wrap(index, count);
        }
        // Any fling or snap is stopped and the offset cleared, so the wheel rests exactly on the
        // new item.
        scroller.forceFinished(true);
        offset = 0;
        if (index != currentItem) {
            currentItem = index;
            notifyChanged();
        }
        invalidate();
    }

    public String getCurrentItemValue() {
        return getCount() == 0 ? null : adapter.getItem(currentItem);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemListener = listener;
    }

    private int getCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private static int wrap(int index, int count) {
        // Adding count after the first modulo keeps negative indices in range: -1 with 5 gives
        // ((-1) + 5) % 5 = 4.
        return ((index % count) + count) % count;
    }

    /** Moves the items down by dy pixels (up when negative), passing from item to item. */
    private void scrollItems(float dy) {
        int count = getCount();
        if (count == 0) {
            return;
        }
        // position is the scroll in pixels from item 0. With itemHeight 50, currentItem 2, offset
        // 0 and dy -30, position is 130 and item is round(2.6) = 3. The offset becomes 150 - 130 =
        // 20, so item 3 becomes current and is drawn 20 px below the middle.
        float position = currentItem * itemHeight - offset - dy;
        if (!cyclic) {
            // A non-cyclic wheel stops at the first and last item; a cyclic one may go past them
            // and is wrapped below.
            position = Math.max(0, Math.min(position, (count - 1) * itemHeight));
        }
        int item = Math.round(position / itemHeight);
        offset = item * itemHeight - position;
        currentItem = wrap(item, count);
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanging(this);
        }
        invalidate();
    }

    private void notifyChanged() {
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this);
        }
        if (itemListener != null) {
            itemListener.onItemClick(getCurrentItemValue());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getCount() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                if (itemAtTouchStart < 0) {
                    itemAtTouchStart = currentItem;
                }
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        // The detector runs first, so a fling started by this up event is seen by the isFinished
        // check below.
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            // If a fling did start, computeScroll calls snap when the fling ends instead.
            snap();
        }
        return true;
    }

    /** Slides the nearest item into the middle, or ends the scroll if it is there already. */
    private void snap() {
        // Under one pixel counts as resting. Otherwise the wheel scrolls by -offset; for example,
        // offset 20 gives a 300 ms scroll of -20 px that brings position onto the item. When that
        // scroll finishes, computeScroll calls snap again, and this time it takes the other
        // branch.
        if (Math.abs(offset) >= 1) {
            lastScrollY = 0;
            scroller.startScroll(0, 0, 0, Math.round(-offset), SNAP_DURATION);
            invalidate();
        } else {
            offset = 0;
            invalidate();
            int startItem = itemAtTouchStart;
            itemAtTouchStart = -1;
            // Only a finished touch gesture notifies here, and only if it ended on a different
            // item than it started on; setCurrentItem reports its own changes.
            if (startItem >= 0 && startItem != currentItem) {
                notifyChanged();
            }
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.isFinished()) {
            return;
        }
        // Feeds only the change since the last frame, since both fling and snap start at y = 0.
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            scrollItems(y - lastScrollY);
            lastScrollY = y;
        }
        if (scroller.isFinished()) {
            snap();
        } else {
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(getSuggestedMinimumWidth() + getPaddingLeft() + getPaddingRight()
                + itemHeight * 2, widthMeasureSpec);
        // Five items tall plus padding, and two item heights wide plus padding and the minimum
        // width, each limited by its spec.
        int height = resolveSize(itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(),
                heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        float half = itemHeight / 2f;
        canvas.drawLine(getPaddingLeft(), centerY - half, getWidth() - getPaddingRight(), centerY - half, linePaint);
        canvas.drawLine(getPaddingLeft(), centerY + half, getWidth() - getPaddingRight(), centerY + half, linePaint);
        if (count == 0) {
            return;
        }
        // Subtracting half of ascent plus descent from y puts the text's vertical middle on y
        // rather than its baseline.
        float textOffset = (textPaint.descent() + textPaint.ascent()) / 2;
        // range is 3, so items -3 to 3 around the current one are drawn. That is one more on each
        // side than the five that fit, so items sliding in during a scroll appear at once.
        int range = VISIBLE_ITEMS / 2 + 1;
        for (int i = -range; i <= range; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = wrap(index, count);
            } else if (index < 0 || index >= count) {
                continue;
            }
            float y = centerY + i * itemHeight + offset;
            // Fades with distance from the middle: 0 at the centre gives alpha 255, and three item
            // heights or more gives (int)(255 * 0.3) = 76.
            float distance = Math.min(1f, Math.abs(y - centerY) / (itemHeight * (range)));
            // setColor also sets the alpha, so setAlpha has to come after it.
            textPaint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
            textPaint.setAlpha((int) (255 * (1f - distance * 0.7f)));
            String text = adapter.getItem(index);
            canvas.drawText(text == null ? "" : text, centerX, y - textOffset, textPaint);
        }
    }

    public interface OnItemClickListener {
        /** The wheel has come to rest on a new item. */
        void onItemClick(String item);
    }
}
