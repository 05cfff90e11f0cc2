/*
 * A ViewPager for pages holding zoomable photos that changes only how touch interception fails.
 * When the pager's own intercept check throws IllegalArgumentException, the error is logged and
 * the event counts as not intercepted, so it keeps going to the page.
 */
package cn.pelderix.meetoftuhao.module.base.view.photoview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import cn.pelderix.meetoftuhao.module.base.view.photoview.log.Logger;

/**
 * A ViewPager for zoomable photos. A pinch inside a page can leave the pager with a pointer
 * index it no longer knows, which makes ViewPager throw; such an event is dropped instead.
 */
public class HackyViewPager extends ViewPager {

    private static final String TAG = HackyViewPager.class.getSimpleName();

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
            Logger.getLogger().log(TAG, e.toString());
            return false;
        }
    }
}
