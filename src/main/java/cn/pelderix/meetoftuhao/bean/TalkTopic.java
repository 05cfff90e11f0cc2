/*
 * Topic with an id that can only be set and a name that can be read and written.
 */
package cn.pelderix.meetoftuhao.bean;

public class TalkTopic {

	private int topicId;
	private String topicName;

	public void setTopicId(int topicId) {
		this.topicId = topicId;
	}

	public String getTopicName() {
		return topicName;
	}

	public void setTopicName(String topicName) {
		this.topicName = topicName;
	}
}
