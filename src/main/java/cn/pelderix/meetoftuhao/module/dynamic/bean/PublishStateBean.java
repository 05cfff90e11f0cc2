/*
 * Describes one locally published post. getState is its only accessor and is what
 * DynamicShowStateActivity reads when choosing its banner; toString gives a readable dump of the
 * other fields and the attached images.
 */
package cn.pelderix.meetoftuhao.module.dynamic.bean;

import cn.pelderix.meetoftuhao.StringDecoder;

import java.io.Serializable;
import java.util.List;

/**
 * 发布状态封装Bean
 */
public class PublishStateBean implements Serializable {

	private static final long serialVersionUID = 7419228452229210970L;
	
	private int id;

	/**
	 * A value of 0 makes DynamicShowStateActivity show its text-only banner.
	 */
	private int state;

	public int getState() {
		return state;
	}

	private String content;
	private Integer type;
	private int praiseCount;
	private String location;
	private Double distance;
	private String createTime;
	private String nickname;

	private List<PublishImgFileBean> imageFiles;

	@Override
	public String toString() {

		StringBuilder builder = new StringBuilder();

		builder.append(StringDecoder.decode("") + id);
		builder.append(StringDecoder.decode("") + content);
		builder.append(StringDecoder.decode("") + type);
		builder.append(StringDecoder.decode("") + praiseCount);
		builder.append(StringDecoder.decode("") + location);
		builder.append(StringDecoder.decode("") + distance);
		builder.append(StringDecoder.decode("") + createTime);
		builder.append(StringDecoder.decode("") + nickname);

		// The image section is added only for a non-empty list; each entry is prefixed with its
		// zero-based index and uses PublishImgFileBean.toString.
		if (imageFiles != null && !imageFiles.isEmpty()) {
			builder.append(StringDecoder.decode("") + imageFiles.size());
			for (int i = 0; i < imageFiles.size(); i++) {
				builder.append(i + StringDecoder.decode("") + imageFiles.get(i).toString());
			}
			builder.append(StringDecoder.decode(""));
		}

		return builder.toString();
	}
}
