/*
 * Base profile-page record that OtherPersonalHome extends. It nests a User, the latest Dynamic, a
 * DateTheme, an AppointmentMessage, photo URLs and a Pic list. Only likeCount, weight, user,
 * height and age can be read back through getters.
 */
package cn.pelderix.meetoftuhao.bean;

import java.util.List;

public class PersonalHome {

	/**
	 * The visit and like counts are longs, while the fan and follow counts are ints.
	 */
	private long visitCount;
	private long likeCount;
	private int weight;
	private String signature;
	private double score;
	private Dynamic latestDynamic;
	private DateTheme theme;
	/**
	 * The photo array and the pics list are stored as given, without copying.
	 */
	private String[] photos;
	private List<Pic> pics;
	/**
	 * getUser returns null until setUser has been called.
	 */
	private User user;
	private int level;
	private AppointmentMessage appointment;
	private int height;
	private int age;
	private int fansCount;
	private int followCount;

	public long getLikeCount() {
		return likeCount;
	}

	public int getWeight() {
		return weight;
	}

	public User getUser() {
		return user;
	}

	public int getHeight() {
		return height;
	}

	public int getAge() {
		return age;
	}

	public void setVisitCount(long visitCount) {
		this.visitCount = visitCount;
	}

	public void setLikeCount(long likeCount) {
		this.likeCount = likeCount;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setScore(double score) {
		this.score = score;
	}

	public void setLatestDynamic(Dynamic latestDynamic) {
		this.latestDynamic = latestDynamic;
	}

	public void setTheme(DateTheme theme) {
		this.theme = theme;
	}

	public void setPhotos(String[] photos) {
		this.photos = photos;
	}

	public void setPics(List<Pic> pics) {
		this.pics = pics;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setAppointment(AppointmentMessage appointment) {
		this.appointment = appointment;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public void setFansCount(int fansCount) {
		this.fansCount = fansCount;
	}

	public void setFollowCount(int followCount) {
		this.followCount = followCount;
	}
}
