/*
 * Media record with a thumbnail, URL, description, file size, dimensions, duration and sort order.
 * Only url and description have getters.
 */
package cn.pelderix.meetoftuhao.bean;

public class Pic {

	private String thumbnail;
	private int picId;
	private long updateTime;
	private String url;
	private String description;
	/**
	 * fileSize is a long, while width, height and duration are ints.
	 */
	private long fileSize;
	private int width;
	private int height;
	private int duration;
	private int sortOrder;

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public void setPicId(int picId) {
		this.picId = picId;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}
}
