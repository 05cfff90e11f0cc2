/*
 * Extends SwipeRefreshLayout with a pull-up gesture that it detects in dispatchTouchEvent. A pull
 * down fires the wrapped onRefresh, which notifies both kinds of listener. A pull up of 48 dp,
 * made while the content cannot scroll further, sets downRefreshing and notifies both listeners.
 * It also draws a turning arc near the bottom edge until finishRefresh or setDownRefreshing(false)
 * clears it. Either listener may be null, and each is called only when set.
 */
package frame.view.irecycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import frame.view.irecycler.swipe.SwipeLayout;
import frame.view.irecycler.swipe.SwipeRefresh;

/**
 * Pull to refresh in both directions around one scrolling child. Pulling down at the top shows
 * the refresh circle and asks for the first page ({@link SwipeRefresh.OnRefreshListener#loadFirstPage},
 * {@link SwipeLayout.OnRefreshListener#onRefresh}); pulling up at the bottom shows a spinner under
 * the content and asks for more ({@code loadNextPage}, {@code onLoadMore}). The owner calls
 * {@link #finishRefresh()} when its request is over.
 */
public class ISwipeRefreshLayout extends SwipeRefreshLayout {

    private SwipeRefresh.OnRefreshListener pageListener;
    private SwipeLayout.OnRefreshListener refreshListener;
    private boolean downRefreshing;
    /**
     * Set on every ACTION_DOWN and cleared once a pull-up fires, so a single gesture loads at most
     * one page.
     */
    private boolean pullUpArmed;
    /**
     * Y of the last ACTION_DOWN in this view's coordinates. The upward pull is downY minus the
     * current Y.
     */
    private float downY;
    private final float pullUpDistance;
    private final float spinnerRadius;
    private final Paint spinnerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF spinnerBounds = new RectF();

    public ISwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public ISwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // Sizes are in dp scaled by density. At density 2 the pull threshold is 96 px and the
        // spinner radius 20 px.
        pullUpDistance = 48 * density;
        spinnerRadius = 10 * density;
        spinnerPaint.setStyle(Paint.Style.STROKE);
        spinnerPaint.setStrokeWidth(3 * density);
        spinnerPaint.setColor(Color.GRAY);
        // The superclass's single listener slot is filled here with a bridge that notifies both
        // listener kinds. The two overloads below only store a listener.
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (pageListener != null) {
                    pageListener.loadFirstPage();
                }
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }
        });
    }

    public void setOnRefreshListener(SwipeRefresh.OnRefreshListener listener) {
        pageListener = listener;
    }

    public void setOnRefreshListener(SwipeLayout.OnRefreshListener listener) {
        refreshListener = listener;
    }

    /** Shows or hides the "loading more" spinner under the content. */
    public void setDownRefreshing(boolean refreshing) {
        downRefreshing = refreshing;
        // invalidate leads to dispatchDraw, which starts or stops drawing the spinner.
        invalidate();
    }

    /** Ends both the pull-down refresh and the pull-up loading. */
    public void finishRefresh() {
        setRefreshing(false);
        setDownRefreshing(false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pullUpArmed = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Every condition must hold: an upward drag longer than pullUpDistance, the layout
                // enabled, no refresh of either kind running, and the content already at its end.
                if (pullUpArmed && downY - event.getY() > pullUpDistance && isEnabled() && !isRefreshing()
                        && !downRefreshing && !canContentScrollDown()) {
                    // Disarming before the callbacks stops later moves in the same gesture from
                    // firing again.
                    pullUpArmed = false;
                    setDownRefreshing(true);
                    if (pageListener != null) {
                        pageListener.loadNextPage();
                    }
                    if (refreshListener != null) {
                        refreshListener.onLoadMore();
                    }
                }
                break;
            default:
                break;
        }
        // The event is always passed on, so the content still scrolls and the superclass still
        // sees the pull-down gesture.
        return super.dispatchTouchEvent(event);
    }

    private boolean canContentScrollDown() {
        // the refresh circle is the layout's own ImageView; the content is the other child
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child instanceof ImageView)) {
                // Only the first child that is not an ImageView is asked. With no such child, the
                // content counts as unable to scroll further.
                return child.canScrollVertically(1);
            }
        }
        return false;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The spinner is drawn after the children so that it sits on top of the content.
        super.dispatchDraw(canvas);
        if (downRefreshing) {
            float cx = getWidth() / 2f;
            // The centre sits three radii above the bottom edge, which leaves two radii of space
            // below the arc.
            float cy = getHeight() - spinnerRadius * 3;
            spinnerBounds.set(cx - spinnerRadius, cy - spinnerRadius, cx + spinnerRadius, cy + spinnerRadius);
            // The start angle follows the clock at one full turn per second. At 250 ms into a
            // second the arc starts at 90 degrees and sweeps 270.
            float start = (SystemClock.uptimeMillis() % 1000) * 360f / 1000f;
            canvas.drawArc(spinnerBounds, start, 270, false, spinnerPaint);
            // Asking for the next frame keeps the arc turning while downRefreshing stays true, and
            // drawing stops once it is false.
            postInvalidateOnAnimation();
        }
    }
}
