/*
 * Gift record with an id, name, count, icon and price, each of which can be read and written.
 */
package cn.pelderix.meetoftuhao.bean;

public class Present {

	private int giftId;
	private String giftName;
	private int count;
	private String giftIcon;
	/**
	 * price is an int, unlike the double prices of the pay records, so it cannot hold fractional
	 * amounts.
	 */
	private int price;

	public int getGiftId() {
		return giftId;
	}

	public void setGiftId(int giftId) {
		this.giftId = giftId;
	}

	public String getGiftName() {
		return giftName;
	}

	public void setGiftName(String giftName) {
		this.giftName = giftName;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getGiftIcon() {
		return giftIcon;
	}

	public void setGiftIcon(String giftIcon) {
		this.giftIcon = giftIcon;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}
}
