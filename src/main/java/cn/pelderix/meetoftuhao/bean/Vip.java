/*
 * Groups three lists for the VIP offer: the tags, the privileges and the phone-bill names. Each
 * setter keeps the list it is given rather than a copy, so later changes to that list show through
 * here.
 */
package cn.pelderix.meetoftuhao.bean;

import java.util.List;

public class Vip {

	private List<VipTag> vipTags;
	private List<Privileges> privileges;
	private List<PhoneBillName> phoneBillNames;

	public List<VipTag> getVipTags() {
		return vipTags;
	}

	public void setVipTags(List<VipTag> vipTags) {
		this.vipTags = vipTags;
	}

	public void setPrivileges(List<Privileges> privileges) {
		this.privileges = privileges;
	}

	public List<PhoneBillName> getPhoneBillNames() {
		return phoneBillNames;
	}

	public void setPhoneBillNames(List<PhoneBillName> phoneBillNames) {
		this.phoneBillNames = phoneBillNames;
	}
}
