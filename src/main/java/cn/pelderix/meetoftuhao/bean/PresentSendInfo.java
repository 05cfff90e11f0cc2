/*
 * Record of a gift being sent, holding the sender name, time, count, type, remark, message and
 * status.
 */
package cn.pelderix.meetoftuhao.bean;

public class PresentSendInfo {

	private String senderName;
	/**
	 * sendTime, sendCount, sendType and sendRemark can be set but not read back through this
	 * class.
	 */
	private long sendTime;
	private int sendCount;
	private int sendType;
	private String sendRemark;
	private String sendMessage;
	private int sendStatus;

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}

	public void setSendCount(int sendCount) {
		this.sendCount = sendCount;
	}

	public void setSendType(int sendType) {
		this.sendType = sendType;
	}

	public void setSendRemark(String sendRemark) {
		this.sendRemark = sendRemark;
	}

	public String getSendMessage() {
		return sendMessage;
	}

	public void setSendMessage(String sendMessage) {
		this.sendMessage = sendMessage;
	}

	public int getSendStatus() {
		return sendStatus;
	}

	public void setSendStatus(int sendStatus) {
		this.sendStatus = sendStatus;
	}
}
