/*
 * Turns touch events into drag and fling callbacks on a GestureListener. A gesture becomes a drag
 * once the finger is at least the touch slop away from where it went down. After that, each move
 * reports the change since the last reported point. A VelocityTracker lives from ACTION_DOWN until
 * ACTION_UP or ACTION_CANCEL and decides on release whether a fling is reported. setListener must
 * be called before any drag begins, because the listener is used without a null check.
 */
package cn.pelderix.meetoftuhao.module.base.view.photoview.gestures;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import cn.pelderix.meetoftuhao.StringDecoder;
import cn.pelderix.meetoftuhao.module.base.view.photoview.log.Logger;

public class DragGestureDetector implements GestureDetectorInterface {

	protected GestureListener listener;

	@Override
	public void setListener(GestureListener listener) {
		this.listener = listener;
	}

	private static final String TAG = StringDecoder.decode("");

	/**
	 * Last reported point; until dragging starts it stays at the down point, so the slop test
	 * measures total travel from there.
	 */
	float lastX;
	float lastY;
	private VelocityTracker velocityTracker;
	private boolean dragging;
	/**
	 * Both thresholds come from ViewConfiguration, already scaled to the screen density.
	 */
	final float touchSlop;
	final float minFlingVelocity;

	public DragGestureDetector(Context context)
	{
		ViewConfiguration configuration = ViewConfiguration.get(context);
		this.minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		this.touchSlop = configuration.getScaledTouchSlop();
	}

	/**
	 * Coordinate hooks that subclasses can override; here they read the event's first pointer.
	 */
	float getEventX(MotionEvent event)
	{
		return event.getX();
	}

	float getEventY(MotionEvent event)
	{
		return event.getY();
	}

	@Override
	public boolean isScaling()
	{
		return (false);
	}
	
	/**
	 * 是否正在拖动
	 */
	@Override
	public boolean isDragging()
	{
		return dragging;
	}
	
	/**
	 * 手势触发
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// The raw action is compared, so pointer actions that carry an index match no case and are
		// ignored, yet every event is still reported as consumed.
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			velocityTracker = VelocityTracker.obtain();
			if (velocityTracker != null)
				velocityTracker.addMovement(event);
			else
				Logger.getLogger().log(TAG, StringDecoder.decode(""));

			lastX = getEventX(event);
			lastY = getEventY(event);
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float x = getEventX(event);
			float y = getEventY(event);
			
			float dx = x - lastX;
			float dy = y - lastY;

			// Dragging starts once the finger has moved at least the touch slop
			if (!dragging)
				dragging = (Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop);

			// Example with slop 8: down at (0,0), then a move to (3,4) is 5 away and nothing
			// happens; a move to (6,8) is 10 away, so onDrag(6, 8) fires and later moves report
			// deltas such as (1, 0).
			if (dragging)
			{
				listener.onDrag(dx, dy);
				lastX = x;
				lastY = y;
				if (velocityTracker != null)
					velocityTracker.addMovement(event);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (velocityTracker != null)
			{
				velocityTracker.recycle();
				velocityTracker = null;
			}
			break;
		case MotionEvent.ACTION_UP:
			if ((dragging) && (velocityTracker != null))
			{
				lastX = getEventX(event);
				lastY = getEventY(event);

				velocityTracker.addMovement(event);
				// Velocity is in pixels per second; a fling needs either axis to reach
				// minFlingVelocity and is reported at the release point with both components
				// negated.
				velocityTracker.computeCurrentVelocity(1000);

				float vX = velocityTracker.getXVelocity();
				float vY = velocityTracker.getYVelocity();

				if (Math.max(Math.abs(vX), Math.abs(vY)) >= this.minFlingVelocity){
					listener.onFling(lastX, lastY, -vX, -vY);
				}
			}
			if (velocityTracker != null)
			{
				velocityTracker.recycle();
				velocityTracker = null;
			}
			break;
		}
		return (true);
	}
}
