/*
 * Drives an ImageView's image matrix from touch gestures. The picture's transform is baseMatrix,
 * which fits the drawable into the view, followed by suppMatrix, which holds the user's zoom and
 * pan. applyMatrix corrects suppMatrix through checkBounds and then combines the two into
 * drawMatrix. onTouch feeds each event to a ScaleGestureDetector for pinches, a
 * DragGestureDetector for single-finger drags and flings, and a GestureDetector for taps. update
 * must run again whenever the drawable or the view size changes.
 */
package cn.pelderix.meetoftuhao.module.base.view.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.OverScroller;

import cn.pelderix.meetoftuhao.module.base.view.photoview.gestures.DragGestureDetector;
import cn.pelderix.meetoftuhao.module.base.view.photoview.gestures.GestureDetectorInterface;
import cn.pelderix.meetoftuhao.module.base.view.photoview.gestures.GestureListener;

/**
 * Makes an ImageView zoomable: the picture is fitted into the view, then pinch zooms it
 * (1x to 3x), a double tap toggles 2x zoom, a drag pans it and a fling keeps it moving. While the
 * picture can still pan in the drag's direction the parent (a ViewPager) may not take the touch.
 * A single tap on the picture is reported with its position relative to the picture.
 */
public class PhotoViewAttacher implements View.OnTouchListener, GestureListener,
        ScaleGestureDetector.OnScaleGestureListener {

    /**
     * Scales are relative to the fitted picture, as stored in suppMatrix: 1 is the fit and 3 is
     * three times it.
     */
    private static final float MIN_SCALE = 1f;
    private static final float MID_SCALE = 2f;
    private static final float MAX_SCALE = 3f;

    private final ImageView imageView;
    /**
     * Fit-centre transform from drawable to view, rebuilt only by update.
     */
    private final Matrix baseMatrix = new Matrix();
    /**
     * The user's zoom and pan, applied after baseMatrix.
     */
    private final Matrix suppMatrix = new Matrix();
    /**
     * Scratch matrix that applyMatrix and getDisplayRect rebuild from the other two before each
     * use.
     */
    private final Matrix drawMatrix = new Matrix();
    /**
     * Reused by getDisplayRect, so the rect it returns is overwritten on the next call.
     */
    private final RectF displayRect = new RectF();
    private final float[] matrixValues = new float[9];

    private final GestureDetectorInterface dragDetector;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector tapDetector;
    private FlingRunnable flingRunnable;
    private OnPhotoTapListener photoTapListener;

    public PhotoViewAttacher(ImageView view) {
        imageView = view;
        // The MATRIX scale type makes the ImageView draw with the matrix set in applyMatrix; the
        // next line routes every touch on the view here.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        dragDetector = new DragGestureDetector(view.getContext());
        dragDetector.setListener(this);
        scaleDetector = new ScaleGestureDetector(view.getContext(), this);
        tapDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // rect is in view coordinates. The tap's offset from the rect's top left is
                // divided by the rect's size, so a tap 250px into a 1000px-wide picture gives x =
                // 0.25. Taps outside, such as on the empty band beside a narrow picture, are not
                // reported.
                RectF rect = getDisplayRect();
                if (photoTapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
                    photoTapListener.onPhotoTap(imageView, (e.getX() - rect.left) / rect.width(),
                            (e.getY() - rect.top) / rect.height());
                    return true;
                }
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Below 2x the picture zooms to 2x; otherwise it returns to 1x. At scale 1 the
                // factor is 2, and at 2.5 it is 1 / 2.5 = 0.4. The tap point stays fixed until
                // checkBounds pulls the picture back into view.
                float target = getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE;
                float factor = target / getScale();
                suppMatrix.postScale(factor, factor, e.getX(), e.getY());
                applyMatrix();
                return true;
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    /** Fits the current drawable into the view again and drops any zoom. */
    public void update() {
        Drawable drawable = imageView.getDrawable();
        int viewWidth = viewWidth();
        int viewHeight = viewHeight();
        // Both matrices are reset on every call, so a refit always drops zoom and pan.
        suppMatrix.reset();
        baseMatrix.reset();
        // Without a drawable, a laid-out view or a positive intrinsic size, baseMatrix stays the
        // identity.
        if (drawable != null && viewWidth > 0 && viewHeight > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            RectF source = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            RectF target = new RectF(0, 0, viewWidth, viewHeight);
            // CENTER keeps the aspect ratio. A 2000x1000 picture in a 1000x1000 view is scaled by
            // 0.5 to 1000x500 and sits 250px from the top.
            baseMatrix.setRectToRect(source, target, Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    public float getScale() {
        // Reads only the x scale; every scale here is applied equally to both axes, so the y scale
        // always matches it.
        suppMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // With no picture the touch is not consumed, so other handlers can take it.
        if (imageView.getDrawable() == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // At touch start the parent is barred from intercepting, so a pager cannot take the
            // gesture until onDrag allows it again. A running fling stops when a finger comes
            // down.
            allowParentIntercept(false);
            cancelFling();
        }
        scaleDetector.onTouchEvent(event);
        // The drag detector sees an event only when no pinch is running and one finger is down, so
        // a pinch does not also pan the picture.
        if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
            dragDetector.onTouchEvent(event);
        }
        tapDetector.onTouchEvent(event);
        // Always consuming the event keeps the rest of the gesture coming to this listener.
        return true;
    }

    @Override
    public void onDrag(float dx, float dy) {
        // The translation is applied first and checkBounds may undo part of it, so the edge test
        // below sees the corrected position.
        suppMatrix.postTranslate(dx, dy);
        applyMatrix();
        // Hand the touch back to the parent (page swipe) once the picture can pan no further that way
        RectF rect = getDisplayRect();
        if (rect != null) {
            // After the bounds check, left >= 0 means the picture's left edge is in view, so a
            // rightward drag cannot pan it further. At fit scale the picture is never wider than
            // the view, so any sideways drag hands control over.
            boolean atLeftEdge = rect.left >= 0 && dx > 0;
            boolean atRightEdge = rect.right <= viewWidth() && dx < 0;
            if (atLeftEdge || atRightEdge) {
                allowParentIntercept(true);
            }
        }
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        // A new fling replaces any running one, so two runnables never move the picture at once.
        cancelFling();
        flingRunnable = new FlingRunnable();
        // The runnable is posted only if start finds room to scroll.
        if (flingRunnable.start((int) velocityX, (int) velocityY)) {
            imageView.postOnAnimation(flingRunnable);
        }
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float scale = getScale();
        float factor = detector.getScaleFactor();
        // Clamps the factor so the result lands exactly on the limit. At scale 2.8, a factor of
        // 1.2 would give 3.36, so the factor becomes 3 / 2.8, about 1.07.
        if (scale * factor > MAX_SCALE) {
            factor = MAX_SCALE / scale;
        } else if (scale * factor < MIN_SCALE) {
            factor = MIN_SCALE / scale;
        }
        suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
        applyMatrix();
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning true lets the detector go on to send onScale for this pinch.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    private void allowParentIntercept(boolean allow) {
        ViewParent parent = imageView.getParent();
        if (parent != null) {
            // requestDisallowInterceptTouchEvent takes the opposite sense to allow, hence the
            // negation.
            parent.requestDisallowInterceptTouchEvent(!allow);
        }
    }

    private void cancelFling() {
        if (flingRunnable != null) {
            // forceFinished makes the runnable's next run return without re-posting itself.
            flingRunnable.cancel();
            flingRunnable = null;
        }
    }

    /** Keeps the picture on screen: centred on an axis where it is smaller than the view, else edge to edge. */
    private void checkBounds() {
        RectF rect = getDisplayRect();
        if (rect == null) {
            return;
        }
        float dx = 0;
        float dy = 0;
        int viewWidth = viewWidth();
        int viewHeight = viewHeight();
        // A picture narrower than the view is centred: at width 600 and left 100 in a 1000px view,
        // dx = 200 - 100 = 100. For a wider picture, an edge that has moved inside the view is
        // pulled back to it, so left 50 gives dx = -50.
        if (rect.width() <= viewWidth) {
            dx = (viewWidth - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < viewWidth) {
            dx = viewWidth - rect.right;
        }
        if (rect.height() <= viewHeight) {
            dy = (viewHeight - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < viewHeight) {
            dy = viewHeight - rect.bottom;
        }
        // Only suppMatrix is corrected; drawMatrix must be rebuilt afterwards, as applyMatrix
        // does.
        suppMatrix.postTranslate(dx, dy);
    }

    private void applyMatrix() {
        // Bounds are checked first so the correction is included in the matrix handed to the view.
        checkBounds();
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        imageView.setImageMatrix(drawMatrix);
    }

    private RectF getDisplayRect() {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return null;
        }
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        displayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // Maps the drawable's own bounds to where they are drawn under the current base and user
        // transforms.
        drawMatrix.mapRect(displayRect);
        return displayRect;
    }

    private int viewWidth() {
        // The content width without padding. It is 0 or less before layout, which update checks
        // for.
        return imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
    }

    private int viewHeight() {
        return imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
    }

    /** Moves a zoomed picture on after a fling, frame by frame, until it stops or reaches an edge. */
    private class FlingRunnable implements Runnable {

        private final OverScroller scroller = new OverScroller(imageView.getContext());
        private int lastX;
        private int lastY;

        /** The velocities point the way the content scrolls (against the finger). */
        boolean start(int velocityX, int velocityY) {
            RectF rect = getDisplayRect();
            if (rect == null) {
                return false;
            }
            // Scroller coordinates count how far the picture has moved past the view's left and
            // top edges. With left -200, width 1500 and a 1000px view, startX is 200 and maxX is
            // 500.
            int startX = Math.round(-rect.left);
            int startY = Math.round(-rect.top);
            int maxX = Math.max(0, Math.round(rect.width() - viewWidth()));
            int maxY = Math.max(0, Math.round(rect.height() - viewHeight()));
            // With nothing to scroll on either axis, no fling is started.
            if (maxX == 0 && maxY == 0) {
                return false;
            }
            lastX = startX;
            lastY = startY;
            // The minimum and maximum limit the fling to the picture's overflow, so it stops at an
            // edge.
            scroller.fling(startX, startY, velocityX, velocityY, 0, maxX, 0, maxY);
            return true;
        }

        void cancel() {
            scroller.forceFinished(true);
        }

        @Override
        public void run() {
            // computeScrollOffset advances the scroller to the current time. Once the scroller is
            // finished, run returns without re-posting, which ends the loop.
            if (scroller.isFinished() || !scroller.computeScrollOffset()) {
                return;
            }
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();
            // Scroll position and picture position move in opposite directions: going from 200 to
            // 230 shifts the picture 30px to the left.
            suppMatrix.postTranslate(lastX - x, lastY - y);
            applyMatrix();
            lastX = x;
            lastY = y;
            // The runnable is re-posted every animation frame until the scroller finishes or is
            // cancelled.
            imageView.postOnAnimation(this);
        }
    }

    public interface OnPhotoTapListener {
        /** x and y are the tap's position on the picture, from 0 to 1. */
        void onPhotoTap(View view, float x, float y);
    }
}
