/*
 * Wraps a string array; a null array counts as no items.
 */
package cn.pelderix.meetoftuhao.view.wheel;

/** The items a {@link WheelView} shows. */
public class WheelAdapter {

    private final String[] items;

    public WheelAdapter(String[] items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items == null ? 0 : items.length;
    }

    public String getItem(int index) {
        // No bounds check; callers pass indices below getItemsCount.
        return items[index];
    }
}
