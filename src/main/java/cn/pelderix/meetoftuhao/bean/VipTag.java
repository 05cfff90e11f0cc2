/*
 * Holds one VIP tag as a plain bean. It keeps the tag's identity and type, its pricing, its
 * display texts and images, a level range, a sort position and a linked BindPayTagFcoin object.
 * Every value is stored exactly as set. A number that was never set reads as 0, and a text or
 * object reference that was never set reads as null.
 */
package cn.pelderix.meetoftuhao.bean;

public class VipTag {

	/**
	 * Long rather than int, so ids above Integer.MAX_VALUE are kept whole.
	 */
	private long vipId;
	private int tagType;
	private double price;
	private double discount;
	private String badge;
	private int duration;
	private String tagName;
	private String iconUrl;
	private String color;
	private String remark;
	private String title;
	private String subtitle;
	private int minLevel;
	private int maxLevel;
	/**
	 * Only a stored number. Nothing in this class sorts by it; a list of tags must be ordered by
	 * the code that reads it.
	 */
	private int sortOrder;
	/**
	 * Null until setFcoin runs.
	 */
	private BindPayTagFcoin fcoin;

	public long getVipId() {
		return vipId;
	}

	public void setVipId(long vipId) {
		this.vipId = vipId;
	}

	public int getTagType() {
		return tagType;
	}

	public void setTagType(int tagType) {
		this.tagType = tagType;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getDiscount() {
		return discount;
	}

	public void setDiscount(double discount) {
		this.discount = discount;
	}

	public void setBadge(String badge) {
		this.badge = badge;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setMinLevel(int minLevel) {
		this.minLevel = minLevel;
	}

	public void setMaxLevel(int maxLevel) {
		this.maxLevel = maxLevel;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	/**
	 * Returns the very object passed to setFcoin, not a copy, so changes made through it also
	 * change what this tag holds.
	 */
	public BindPayTagFcoin getFcoin() {
		return fcoin;
	}

	public void setFcoin(BindPayTagFcoin fcoin) {
		this.fcoin = fcoin;
	}
}
