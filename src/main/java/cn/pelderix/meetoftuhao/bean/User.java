/*
 * Serializable user record covering identity, profile, contact, location, timing, account and VIP
 * fields. Most fields come in getter and setter pairs, but many can only be set and a few can only
 * be read. Boxed fields are null until assigned, while primitive fields default to 0. toSummary
 * joins four editable fields so that two copies can be compared as text.
 */
package cn.pelderix.meetoftuhao.bean;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A user record. Where the parsers and the profile request name a value differently from the screens, both
 * names reach one field: tag is the nickname, remark the province, address the city (the profile editor's
 * save request and reply), and custIdState the certification state that the chat quota and trial calls read.
 */
public class User implements Serializable {

	/**
	 * A fixed serial version lets serialized copies still be read after compatible changes. Every
	 * field type, including the Goods values in the goods map, must stay Serializable for a user
	 * to serialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * userId is a boxed Long, so it is null until set. Comparing two ids with == compares
	 * references rather than values.
	 */
	private Long userId;
	private String nickname;
	private String headImg;
	private String coverImg;
	private Integer gender;
	private Integer age;
	private Integer level;
	/**
	 * userLevel is a primitive int kept separately from the boxed level, and no code here links
	 * the two.
	 */
	private int userLevel;
	private String intro;
	private String motto;
	/**
	 * birthday can be set but has no getter here.
	 */
	private long birthday;
	private Integer marital;
	private Integer childCount;
	private Integer experience;
	private Integer income;
	private int education;
	private int height;
	private int weight;
	private double balance;
	private double coin;
	private String wechat;
	private String qq;
	private String email;
	private String phone;
	/**
	 * setRemark also writes province, so a later call to either setter replaces the other's value.
	 */
	private String province;
	/**
	 * setAddress also writes city, so the last write through setCity or setAddress wins.
	 */
	private String city;
	private String location;
	/**
	 * location, extra and bio can be set but not read back through this class.
	 */
	private String extra;
	private String bio;
	/**
	 * latitude and accuracy can only be set, while longitude has both a getter and a setter.
	 */
	private Double latitude;
	private Double longitude;
	private Double accuracy;
	/**
	 * The times from regTime to lastUpdate, and the ints from car to popularity, can be set but
	 * have no getters here.
	 */
	private long regTime;
	private long loginTime;
	private long onlineTime;
	private long chatTime;
	private long visitTime;
	private long lastActive;
	private long lastUpdate;
	private int car;
	private int rank;
	private int score;
	private int msgCount;
	private int distance;
	private int house;
	private int marriage;
	private int popularity;
	private Long vipExpire;
	private String signature;
	private String hobby;
	private String school;
	private Integer relationType;
	private Integer occupation;
	private String custId;
	/**
	 * The map is stored as given, without copying. A ConcurrentHashMap rejects null keys and
	 * values.
	 */
	private ConcurrentHashMap<Integer, Goods> goods;
	private Integer addressId;
	private Integer hometownCode;
	private Integer photoCount;
	private Integer greetState;
	private String rongToken;
	/**
	 * vipState, chatPermission, the voice intro fields and vipEndTime have getters but no setters
	 * in this class, so through its own methods they keep their defaults.
	 */
	private Integer vipState;
	/**
	 * No setter of its own writes certifyState; it is assigned only through setCustIdState.
	 */
	private int certifyState;
	private Integer chatPermission;
	private String voiceIntroUrl;
	private int voiceIntroDuration;
	private String vipEndTime;


	/**
	 * The profile fields the editor changes, joined, to tell an edited copy from the saved user.
	 */
	public String toSummary() {
		// String concatenation turns a null field into the text null. Example: nickname A, gender
		// 1, a null motto and intro hi give A|1|null|hi.
		return nickname + "|" + gender + "|" + motto + "|" + intro;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getCoverImg() {
		return coverImg;
	}

	public void setCoverImg(String coverImg) {
		this.coverImg = coverImg;
	}

	public Integer getGender() {
		return gender;
	}

	public void setGender(Integer gender) {
		this.gender = gender;
	}

	public Integer getAge() {
		return age;
	}

	public void setAge(Integer age) {
		this.age = age;
	}

	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}

	public int getUserLevel() {
		return userLevel;
	}

	public void setUserLevel(int userLevel) {
		this.userLevel = userLevel;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getMotto() {
		return motto;
	}

	public void setMotto(String motto) {
		this.motto = motto;
	}

	public void setBirthday(long birthday) {
		this.birthday = birthday;
	}

	public String getTag() {
		// Returns nickname, so it always agrees with getNickname.
		return nickname;
	}

	public void setTag(String tag) {
		// Overwrites nickname, so whichever of setTag and setNickname runs last decides the value.
		this.nickname = tag;
	}

	public Integer getMarital() {
		return marital;
	}

	public void setMarital(Integer marital) {
		this.marital = marital;
	}

	public Integer getChildCount() {
		return childCount;
	}

	public void setChildCount(Integer childCount) {
		this.childCount = childCount;
	}

	public Integer getExperience() {
		return experience;
	}

	public void setExperience(Integer experience) {
		this.experience = experience;
	}

	public Integer getIncome() {
		return income;
	}

	public void setIncome(Integer income) {
		this.income = income;
	}

	public void setEducation(int education) {
		this.education = education;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public double getBalance() {
		return balance;
	}

	public void setBalance(double balance) {
		this.balance = balance;
	}

	public double getCoin() {
		return coin;
	}

	public void setCoin(double coin) {
		this.coin = coin;
	}

	public String getRemark() {
		// Reads province, the same field that getProvince returns.
		return province;
	}

	public void setRemark(String remark) {
		this.province = remark;
	}

	public String getWechat() {
		return wechat;
	}

	public void setWechat(String wechat) {
		this.wechat = wechat;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAddress() {
		// Reads city, the same field that getCity returns.
		return city;
	}

	public void setAddress(String address) {
		this.city = address;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public void setBio(String bio) {
		this.bio = bio;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public void setAccuracy(Double accuracy) {
		this.accuracy = accuracy;
	}

	public void setRegTime(long regTime) {
		this.regTime = regTime;
	}

	public void setLoginTime(long loginTime) {
		this.loginTime = loginTime;
	}

	public void setOnlineTime(long onlineTime) {
		this.onlineTime = onlineTime;
	}

	public void setChatTime(long chatTime) {
		this.chatTime = chatTime;
	}

	public void setVisitTime(long visitTime) {
		this.visitTime = visitTime;
	}

	public void setLastActive(long lastActive) {
		this.lastActive = lastActive;
	}

	public void setLastUpdate(long lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public void setCar(int car) {
		this.car = car;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public void setMsgCount(int msgCount) {
		this.msgCount = msgCount;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public void setHouse(int house) {
		this.house = house;
	}

	public void setMarriage(int marriage) {
		this.marriage = marriage;
	}

	public void setPopularity(int popularity) {
		this.popularity = popularity;
	}

	public Long getVipExpire() {
		return vipExpire;
	}

	/**
	 * vipExpire is boxed, so it stays null when no expiry was set, and unboxing it then throws.
	 */
	public void setVipExpire(Long vipExpire) {
		this.vipExpire = vipExpire;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getHobby() {
		return hobby;
	}

	public void setHobby(String hobby) {
		this.hobby = hobby;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public Integer getRelationType() {
		return relationType;
	}

	public void setRelationType(Integer relationType) {
		this.relationType = relationType;
	}

	public Integer getOccupation() {
		return occupation;
	}

	public void setOccupation(Integer occupation) {
		this.occupation = occupation;
	}

	public void setCustId(String custId) {
		this.custId = custId;
	}

	public void setCustIdState(int custIdState) {
		// The only writer of certifyState, which getCertifyState reads. The value is stored
		// exactly as given.
		this.certifyState = custIdState;
	}

	/**
	 * goods can be set but not read back through this class.
	 */
	public void setGoods(ConcurrentHashMap<Integer, Goods> goods) {
		this.goods = goods;
	}

	public Integer getAddressId() {
		return addressId;
	}

	public void setAddressId(Integer addressId) {
		this.addressId = addressId;
	}

	public Integer getHometownCode() {
		return hometownCode;
	}

	public void setHometownCode(Integer hometownCode) {
		this.hometownCode = hometownCode;
	}

	public Integer getPhotoCount() {
		return photoCount;
	}

	public void setPhotoCount(Integer photoCount) {
		this.photoCount = photoCount;
	}

	public void setGreetState(Integer greetState) {
		this.greetState = greetState;
	}

	public String getRongToken() {
		return rongToken;
	}

	public void setRongToken(String rongToken) {
		this.rongToken = rongToken;
	}

	public Integer getVipState() {
		return vipState;
	}

	public int getCertifyState() {
		// Returns 0 until setCustIdState has been called.
		return certifyState;
	}

	public Integer getChatPermission() {
		return chatPermission;
	}

	public String getVoiceIntroUrl() {
		return voiceIntroUrl;
	}

	public int getVoiceIntroDuration() {
		return voiceIntroDuration;
	}

	public String getVipEndTime() {
		return vipEndTime;
	}
}
