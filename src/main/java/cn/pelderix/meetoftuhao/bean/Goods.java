/*
 * Serializable item record with setters for every field and a getter only for quantity.
 */
package cn.pelderix.meetoftuhao.bean;

import java.io.Serializable;

public class Goods implements Serializable {

	/**
	 * A fixed serial version lets serialized copies still be read after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private long id;
	private long shopId;
	private String name;
	private String imageUrl;
	private int stock;
	private int sales;
	private int sortOrder;
	private int status;
	/**
	 * quantity is the only field that can be read back through this class.
	 */
	private int quantity;
	private int type;
	/**
	 * rating is a boxed Double, unlike the primitive price fields, so it stays null when never
	 * set, and unboxing it then throws.
	 */
	private Double rating;
	private int count;
	/**
	 * price and originalPrice are primitive doubles, so an unset value reads as 0.0 rather than
	 * null.
	 */
	private double price;
	private double originalPrice;

	public void setId(long id) {
		this.id = id;
	}

	public void setShopId(long shopId) {
		this.shopId = shopId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setStock(int stock) {
		this.stock = stock;
	}

	public void setSales(int sales) {
		this.sales = sales;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setRating(Double rating) {
		this.rating = rating;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setOriginalPrice(double originalPrice) {
		this.originalPrice = originalPrice;
	}
}
