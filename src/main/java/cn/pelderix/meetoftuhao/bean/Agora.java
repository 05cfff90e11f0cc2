/*
 * Plain holder for a token, a channel, a user id and a code, filled through setters and read back
 * through getters without any checks.
 */
package cn.pelderix.meetoftuhao.bean;

public class Agora {

	private String token;
	private String channel;
	private String uid;
	private int code;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}
}
