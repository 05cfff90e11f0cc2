/*
 * Holds only the form type that a pay-channel group lists under itself.
 */
package cn.pelderix.meetoftuhao.module.pay.model;

/**
 * A form under a pay-channel group: type 1 is the bank-card form, type 2 the recharge-card form.
 */
public class PayChannelTag {

	public int type;

	public PayChannelTag(int type) {
		this.type = type;
	}
}
