/*
 * Holder for a post's content, image URL, creation time as text and location, with setters only.
 */
package cn.pelderix.meetoftuhao.bean;

public class Dynamic {

	private String content;
	private String imageUrl;
	private String createTime;
	private String location;

	public void setContent(String content) {
		this.content = content;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setLocation(String location) {
		this.location = location;
	}
}
