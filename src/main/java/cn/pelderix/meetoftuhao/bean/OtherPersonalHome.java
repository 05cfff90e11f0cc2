package cn.pelderix.meetoftuhao.bean;

import java.util.List;

public class OtherPersonalHome {

	private long visitCount;
	private long likeCount;
	private int weight;
	private String signature;
	private double score;
	private Dynamic latestDynamic;
	private DateTheme theme;
	private String[] photos;
	private List<Pic> pics;
	private User user;
	private int level;
	private AppointmentMessage appointment;
	private int height;
	private int age;
	private int fansCount;
	private int followCount;
	private List<TalkHistory> talkHistories;
	private int gender;
	private List<FavorableInfo> favorableInfos;
	private String hobby;
	private String hometown;
	private String bio;
	private String education;
	private String nickname;
	private String occupation;
	private String income;

	public void setVisitCount(long visitCount) {
		this.visitCount = visitCount;
	}

	public long getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(long likeCount) {
		this.likeCount = likeCount;
	}

	public int getWeight() {
		return weight;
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

	public User getUser() {
		return user;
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

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getAge() {
		return age;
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
