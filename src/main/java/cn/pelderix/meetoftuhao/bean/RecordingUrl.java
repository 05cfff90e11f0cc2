/*
 * Holder for a recording id, which can only be set, and a URL, which can be read and written.
 */
package cn.pelderix.meetoftuhao.bean;

public class RecordingUrl {

	private int recordingId;
	private String url;

	public void setRecordingId(int recordingId) {
		this.recordingId = recordingId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
