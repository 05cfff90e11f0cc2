/*
 * Immutable holder for the four values of a card form, set once in the constructor and exposed
 * through getters.
 */
package cn.pelderix.meetoftuhao.bean;

/**
 * A bank card entered in the pay form.
 */
public class BankCard {

	private String cardNumber;
	private String idNumber;
	private String holderName;
	private String mobile;

	/**
	 * No value is checked here, so null or empty entries pass through exactly as given.
	 */
	public BankCard(String cardNumber, String idNumber, String holderName, String mobile) {
		this.cardNumber = cardNumber;
		this.idNumber = idNumber;
		this.holderName = holderName;
		this.mobile = mobile;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public String getIdNumber() {
		return idNumber;
	}

	public String getHolderName() {
		return holderName;
	}

	public String getMobile() {
		return mobile;
	}
}
