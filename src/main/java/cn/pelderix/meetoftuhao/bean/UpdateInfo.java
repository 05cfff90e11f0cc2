/*
 * Holder for an update's version text, download URL, description and force flag. force is a
 * primitive boolean, so a value that is never set reads as false.
 */
package cn.pelderix.meetoftuhao.bean;

public class UpdateInfo {

	private String version;
	private String url;
	private String description;
	private boolean force;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isForce() {
		return force;
	}

	public void setForce(boolean force) {
		this.force = force;
	}
}
