/*
 * onChanging fires on each scroll step; onChanged fires once the wheel settles on another item.
 */
package cn.pelderix.meetoftuhao.view.wheel;

/** Follows a {@link WheelView}: while it scrolls, and when its selected item changes. */
public interface OnWheelChangedListener {

    void onChanging(WheelView wheel);

    void onChanged(WheelView wheel);
}
