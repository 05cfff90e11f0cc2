/*
 * Holder for a list of item texts, a description and a title, with setters only.
 */
package cn.pelderix.meetoftuhao.bean;

import java.util.List;

public class Privileges {

	private List<String> items;
	private String description;
	private String title;

	public void setItems(List<String> items) {
		this.items = items;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
