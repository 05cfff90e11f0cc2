/*
 * Holder for a type, status, remark and content. type and status are boxed Integers, so they are
 * null rather than 0 when unset, and a caller that unboxes them must check for null first.
 */
package cn.pelderix.meetoftuhao.bean;

public class Greet {

	private Integer type;
	private Integer status;
	private String remark;
	private String content;

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
