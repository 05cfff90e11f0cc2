/*
 * Plain holder with public mutable fields that any caller can assign, plus a dp to pixel
 * conversion based on density.
 */
package cn.pelderix.meetoftuhao.bean;

/**
 * Screen size, density and device ids, read once at start-up.
 */
public class ScreenInfo {

	public float density;
	public int screenWidth;
	public int screenHeight;
	public int statusBarHeight;
	public int contentHeight;
	public String deviceId;
	public String subscriberId;
	public int maxBitmapSize;

	public int dpToPx(int dp) {
		// Adding 0.5 before the int cast rounds positive results to the nearest pixel. Example:
		// density 1.5 and 3 dp give (int) 5.0, which is 5 px.
		return (int) (dp * density + 0.5f);
	}
}
