/*
 * Serializable type with no state or behaviour of its own beyond its serialVersionUID.
 */
package cn.pelderix.meetoftuhao.module.dynamic.bean;

import java.io.Serializable;

/**
 * 多图动态选择图片
 */
public class MultiPictureBean implements Serializable {
	private static final long serialVersionUID = 5827699756813117665L;
	
}
