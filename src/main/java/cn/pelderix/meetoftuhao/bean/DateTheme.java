/*
 * Holder for a theme's timestamp, title, content and image URL, with setters but no getters.
 */
package cn.pelderix.meetoftuhao.bean;

public class DateTheme {

	private long timestamp;
	private String title;
	private String content;
	private String imageUrl;

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
