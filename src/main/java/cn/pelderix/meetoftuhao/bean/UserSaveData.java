/*
 * Pairs the signed-in user with the config so that both are serialized and restored as one object.
 */
package cn.pelderix.meetoftuhao.bean;

import java.io.Serializable;

/**
 * The signed-in user and the server settings, saved together between runs.
 */
public class UserSaveData implements Serializable {

	private static final long serialVersionUID = 1L;

	public User currentUser;
	public UserDataConfig userDataConfig;
}
