/*
 * One pay-channel group: its display data plus the forms listed beneath it.
 */
package cn.pelderix.meetoftuhao.module.pay.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A group in the pay-channel list: type 1 pays at once, type 2 opens the forms in its children.
 */
public class PayChannelItem {

	public int type;
	public String title;
	public int iconRes;
	public String tips;
	public String channelKey;
	public List<PayChannelTag> children = new ArrayList<PayChannelTag>();

	public PayChannelItem(int type, String title, int iconRes, String channelKey) {
		this.type = type;
		this.title = title;
		this.iconRes = iconRes;
		this.channelKey = channelKey;
	}

	/**
	 * Returns this so several tags can be chained onto one group as it is built.
	 */
	public PayChannelItem withTag(PayChannelTag tag) {
		children.add(tag);
		return this;
	}
}
