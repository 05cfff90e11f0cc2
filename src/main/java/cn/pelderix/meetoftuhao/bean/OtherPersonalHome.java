/*
 * Profile of another user that extends PersonalHome with talk history, favourable infos and text
 * fields such as hobby, hometown, education, nickname and occupation. The inherited fields are set
 * and read through PersonalHome's own accessors.
 */
package cn.pelderix.meetoftuhao.bean;

import java.util.List;

public class OtherPersonalHome extends PersonalHome {

	/**
	 * Both lists are stored and returned as given, without copying, so changes by the caller show
	 * through.
	 */
	private List<TalkHistory> talkHistories;
	/**
	 * gender is a primitive int here, while User keeps gender as a boxed Integer.
	 */
	private int gender;
	private List<FavorableInfo> favorableInfos;
	private String hobby;
	private String hometown;
	/**
	 * bio can be set but has no getter here.
	 */
	private String bio;
	private String education;
	private String nickname;
	private String occupation;
	/**
	 * income is a String here, while User stores income as an Integer, and it can be set but not
	 * read back.
	 */
	private String income;

	public List<TalkHistory> getTalkHistories() {
		return talkHistories;
	}

	public void setTalkHistories(List<TalkHistory> talkHistories) {
		this.talkHistories = talkHistories;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public List<FavorableInfo> getFavorableInfos() {
		return favorableInfos;
	}

	public void setFavorableInfos(List<FavorableInfo> favorableInfos) {
		this.favorableInfos = favorableInfos;
	}

	public String getHobby() {
		return hobby;
	}

	public void setHobby(String hobby) {
		this.hobby = hobby;
	}

	public String getHometown() {
		return hometown;
	}

	public void setHometown(String hometown) {
		this.hometown = hometown;
	}

	public void setBio(String bio) {
		this.bio = bio;
	}

	public String getEducation() {
		return education;
	}

	public void setEducation(String education) {
		this.education = education;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getOccupation() {
		return occupation;
	}

	public void setOccupation(String occupation) {
		this.occupation = occupation;
	}

	public void setIncome(String income) {
		this.income = income;
	}
}
