package cn.pelderix.meetoftuhao.module.base.view.photoview.gestures;

/** Receives the gestures found by a {@link GestureDetectorInterface}. */
public interface GestureListener {

    /** The finger moved by (dx, dy) pixels while dragging. */
    void onDrag(float dx, float dy);

    /** The drag ended at (startX, startY) with the given velocity, in pixels per second. */
    void onFling(float startX, float startY, float velocityX, float velocityY);
}
