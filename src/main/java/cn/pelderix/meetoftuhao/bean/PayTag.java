/*
 * Serializable product record in which every field is boxed or an object. Any field, including
 * enabled, can therefore be null, and a caller that unboxes getEnabled or getType on a missing
 * value gets a NullPointerException.
 */
package cn.pelderix.meetoftuhao.bean;

import java.io.Serializable;

/**
 * A product to pay for; icon holds its price.
 */
public class PayTag implements Serializable {

	/**
	 * A fixed serial version lets serialized copies still be read after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private Long id;
	private Integer type;
	private String icon;
	private String name;
	private String description;
	private String url;
	private Boolean enabled;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(Boolean enabled) {
		this.enabled = enabled;
	}
}
