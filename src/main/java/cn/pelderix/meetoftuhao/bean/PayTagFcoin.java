/*
 * Price option holding an id, price, discount, name, description, count and sort order, each with
 * a getter and a setter. icon has only a setter.
 */
package cn.pelderix.meetoftuhao.bean;

public class PayTagFcoin {

	/**
	 * All number fields are primitives, so values that are never set read as 0 or 0.0 rather than
	 * null.
	 */
	private long id;
	private double price;
	private double discount;
	private String name;
	private String desc;
	private int count;
	private String icon;
	private int sortOrder;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public double getPrice() {
		return price;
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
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
}
