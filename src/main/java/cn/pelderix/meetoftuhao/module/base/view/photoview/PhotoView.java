/*
 * An ImageView that hands its touch handling and image matrix to a PhotoViewAttacher created in
 * the constructor. Whenever the picture or the view size changes, the attacher refits the picture,
 * which drops any zoom and pan.
 */
package cn.pelderix.meetoftuhao.module.base.view.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView whose picture can be zoomed and panned; see {@link PhotoViewAttacher}. */
public class PhotoView extends ImageView {

    private PhotoViewAttacher attacher;

    /**
     * All constructors chain to the three-argument one, so every PhotoView gets its attacher.
     */
    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        attacher = new PhotoViewAttacher(this);
    }

    /**
     * Forwards to the attacher, which reports only taps that land inside the picture.
     */
    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
        attacher.setOnPhotoTapListener(listener);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // the super constructor may set an XML picture before the attacher exists
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Refits the picture to the new size, which also resets zoom and pan.
        attacher.update();
    }
}
