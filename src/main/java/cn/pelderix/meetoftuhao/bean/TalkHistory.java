/*
 * Chat history entry with ids, a time, content, a play state and a last time. The ids can only be
 * set, and lastTime can only be read.
 */
package cn.pelderix.meetoftuhao.bean;

public class TalkHistory {

	private long id;
	private long fromId;
	private long time;
	private String content;
	private int playState;
	/**
	 * No setter assigns lastTime, so through this class's own methods it stays 0.
	 */
	private long lastTime;

	public void setId(long id) {
		this.id = id;
	}

	public void setFromId(long fromId) {
		this.fromId = fromId;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getPlayState() {
		return playState;
	}

	public void setPlayState(int playState) {
		this.playState = playState;
	}

	public long getLastTime() {
		return lastTime;
	}
}
