/*
 * Immutable holder for a card number and a password, both set only by the constructor and read
 * through getters.
 */
package cn.pelderix.meetoftuhao.bean;

/**
 * A prepaid recharge card entered in the pay form.
 */
public class RechangeCard {

	private String cardNumber;
	private String password;

	public RechangeCard(String cardNumber, String password) {
		this.cardNumber = cardNumber;
		this.password = password;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public String getPassword() {
		return password;
	}
}
