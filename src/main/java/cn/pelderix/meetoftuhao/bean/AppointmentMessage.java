/*
 * Holder for an appointment's location, note, count, type, content and flag. The class defines
 * setters only, so none of these values can be read back through its own methods.
 */
package cn.pelderix.meetoftuhao.bean;

public class AppointmentMessage {

	private String location;
	private String note;
	private int count;
	private String type;
	private String content;
	private int flag;

	public void setLocation(String location) {
		this.location = location;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}
}
