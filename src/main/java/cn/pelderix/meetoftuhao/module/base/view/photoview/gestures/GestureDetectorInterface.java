/*
 * A caller registers one GestureListener with setListener and then passes touch events to
 * onTouchEvent.
 */
package cn.pelderix.meetoftuhao.module.base.view.photoview.gestures;

import android.view.MotionEvent;

/** Turns touch events into drag and fling callbacks on a {@link GestureListener}. */
public interface GestureDetectorInterface {

    boolean onTouchEvent(MotionEvent event);

    boolean isScaling();

    boolean isDragging();

    void setListener(GestureListener listener);
}
