/*
 * Holder with getters and setters for a title, an icon URL, a description and a type, with no
 * validation.
 */
package cn.pelderix.meetoftuhao.bean;

public class FavorableInfo {

	private String title;
	private String iconUrl;
	private String description;
	/**
	 * type is a primitive int, so a value that is never set reads as 0.
	 */
	private int type;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
