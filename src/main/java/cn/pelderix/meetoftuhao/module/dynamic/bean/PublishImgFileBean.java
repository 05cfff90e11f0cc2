/*
 * Holds one image queued for publishing: its file path, coordinates, address fields and a remark.
 * The fields are read only by toString, which concatenates them in declaration order, with each
 * field after the path preceded by a decoded prefix; null strings print as "null".
 */
package cn.pelderix.meetoftuhao.module.dynamic.bean;

import cn.pelderix.meetoftuhao.StringDecoder;

import java.io.Serializable;

/**
 * 待发送的图片.
 */
public class PublishImgFileBean implements Serializable {

	private static final long serialVersionUID = -5326026218814308475L;
	
	private String filePath;
	private double latitude;
	private double longitude;
	private String addressName;
	private String addressDetail;
	private String remark;
	@Override
	public String toString() {
		String info = StringDecoder.decode("");
				info += filePath;
				info += StringDecoder.decode("") + latitude;
				info += StringDecoder.decode("") + longitude;
				info += StringDecoder.decode("") + addressName;
				info += StringDecoder.decode("") + addressDetail;
				info += StringDecoder.decode("") + remark;
			return info;
	}
}
