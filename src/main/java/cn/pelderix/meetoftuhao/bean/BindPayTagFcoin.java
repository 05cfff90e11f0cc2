/*
 * Price entry holder in which most fields can be set. Only bindTagId, price, discount, sortOrder,
 * desc and reduction can be read back.
 */
package cn.pelderix.meetoftuhao.bean;

public class BindPayTagFcoin {

	private int id;
	private String name;
	private int count;
	private int bindTagId;
	private double price;
	private String title;
	private double discount;
	private String icon;
	private int sortOrder;
	/**
	 * desc has a getter but no setter here, so through this class's own methods it stays null.
	 */
	private String desc;
	/**
	 * No setter assigns reduction, so through this class's methods it keeps its default of 0.0.
	 */
	private double reduction;

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getBindTagId() {
		return bindTagId;
	}

	public void setBindTagId(int bindTagId) {
		this.bindTagId = bindTagId;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public double getDiscount() {
		return discount;
	}

	public void setDiscount(double discount) {
		this.discount = discount;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public String getDesc() {
		return desc;
	}

	public double getReduction() {
		return reduction;
	}
}
