/*
 * Serializable extra data carried with a message. It mixes question fields (answer, score and
 * options) with a count, a level, a Goods item, a remark, an enabled flag and several long
 * timestamps.
 */
package cn.pelderix.meetoftuhao.bean;

import java.io.Serializable;
import java.util.List;

public class MessageExtra implements Serializable {

	/**
	 * A fixed serial version lets serialized copies still be read after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private String tag;
	private String answer;
	private String title;
	/**
	 * score is boxed, so it is null when absent instead of 0.
	 */
	private Integer score;
	/**
	 * The list is stored and returned as given, without copying, so a caller's later changes show
	 * through. QuestionOption must stay Serializable for a message holding options to serialize.
	 */
	private List<QuestionOption> options;
	private int count;
	private int level;
	/**
	 * Goods is Serializable, which this field needs for the whole object to serialize.
	 */
	private Goods goods;
	private String remark;
	/**
	 * The timestamps from startTime to expireTime can be set but have no getters here.
	 */
	private long startTime;
	private long endTime;
	private long createTime;
	private long updateTime;
	private long expireTime;
	private boolean enabled;
	/**
	 * content has a getter but no setter here, so through this class's own methods it reads null.
	 */
	private String content;

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Integer getScore() {
		return score;
	}

	public void setScore(Integer score) {
		this.score = score;
	}

	public List<QuestionOption> getOptions() {
		return options;
	}

	public void setOptions(List<QuestionOption> options) {
		this.options = options;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setGoods(Goods goods) {
		this.goods = goods;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getContent() {
		return content;
	}
}
