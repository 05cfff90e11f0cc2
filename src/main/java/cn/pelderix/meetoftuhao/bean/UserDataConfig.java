/*
 * Holds the values of the server's config reply in one serializable object that other code fills
 * through setters and reads through getters. Setters and getters pair up by field, not by name:
 * setPromptText fills what getVipPrompt returns, setLimit fills getFreeChatLimit, setGiftCount and
 * setFansCount fill getMaxTargets and getMaxPerTarget, and setMaxSize, setStep, setThreshold and
 * setMinSize fill the call price, charge unit, minimum balance and duration. Because callEnabled,
 * callPrice, chargeUnit and callDuration are boxed types, their getters return null until their
 * setter has run.
 */
package cn.pelderix.meetoftuhao.bean;

import java.io.Serializable;

/**
 * The config reply's values. Where ResponseParser.applyUserData writes a value under one name and the screens
 * read it under another, both names reach one field: the call settings' price, billing step, minimum balance and
 * billing seconds, the free-chat block's daily limit and quota, the prompt text and the pay-hiding flag.
 */
public class UserDataConfig implements Serializable {

	/**
	 * Fixed at 1 so a copy saved with UserSaveData can be read back after this class is rebuilt.
	 * Changing the value makes copies saved under the old one fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String nameTemplate;
	private String serverUrl;
	private String imageUrl;
	private String audioUrl;
	private String videoUrl;
	private String shareUrl;
	private String helpUrl;
	private String policyUrl;
	private String keyword;
	private int retryCount;
	private int offset;
	private int pageNo;
	private int startIndex;
	private int volume;
	private int errorCount;
	private int fontSize;
	private int timeout;
	private int theme;
	private int followCount;
	private int visitCount;
	private int sortOrder;
	private int likeCount;
	private int version;
	private int coinCount;
	private int diamondCount;
	private double ratio;
	private boolean autoPlay;
	private boolean showTip;
	private boolean allowChat;
	private boolean vibrate;
	private boolean locked;
	private boolean enabled;
	private int pageSize;
	private int freeChatUsed;
	private int status;
	private int chargeType;
	private int userType;
	/**
	 * Written by setLimit and read by getFreeChatLimit.
	 */
	private int freeChatLimit;
	private int trialLimit;
	private int recordingChance;
	private int giftSwitch;
	/**
	 * Written by setGiftCount.
	 */
	private int maxTargets;
	/**
	 * Written by setFansCount.
	 */
	private int maxPerTarget;
	/**
	 * Boxed, so that "never set" stays null and can be told apart from false.
	 */
	private Boolean callEnabled;
	/**
	 * Boxed like callEnabled: null until setMaxSize runs.
	 */
	private Double callPrice;
	/**
	 * Null until setStep runs.
	 */
	private Double chargeUnit;
	/**
	 * Primitive, unlike its neighbours, so getCallMinBalance gives 0.0 rather than null before
	 * setThreshold runs.
	 */
	private double callMinBalance;
	/**
	 * Null until setMinSize runs.
	 */
	private Integer callDuration;
	/**
	 * Written by setPromptText.
	 */
	private String vipPrompt;
	/**
	 * Read by both isPayHidden and isPayDisabled, so those two always return the same value.
	 */
	private boolean payHidden;
	private boolean callDisabled;
	private boolean freeReplyEnabled;
	private boolean trialEnabled;
	private boolean commandHandlingDisabled;
	private boolean reviewMode;

	public void setPromptText(String promptText) {
		this.vipPrompt = promptText;
	}

	public void setNameTemplate(String nameTemplate) {
		this.nameTemplate = nameTemplate;
	}

	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public void setHelpUrl(String helpUrl) {
		this.helpUrl = helpUrl;
	}

	public void setPolicyUrl(String policyUrl) {
		this.policyUrl = policyUrl;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setMinSize(int minSize) {
		// The int is autoboxed into callDuration, so after this call getCallDuration no longer
		// returns null.
		this.callDuration = minSize;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	public void setVolume(int volume) {
		this.volume = volume;
	}

	public void setErrorCount(int errorCount) {
		this.errorCount = errorCount;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void setTheme(int theme) {
		this.theme = theme;
	}

	public void setFollowCount(int followCount) {
		this.followCount = followCount;
	}

	public void setVisitCount(int visitCount) {
		this.visitCount = visitCount;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public void setLimit(int limit) {
		// Feeds getFreeChatLimit; nothing here checks the value against freeChatUsed.
		this.freeChatLimit = limit;
	}

	public void setGiftCount(int giftCount) {
		this.maxTargets = giftCount;
	}

	public void setFansCount(int fansCount) {
		this.maxPerTarget = fansCount;
	}

	public void setCoinCount(int coinCount) {
		this.coinCount = coinCount;
	}

	public void setDiamondCount(int diamondCount) {
		this.diamondCount = diamondCount;
	}

	public void setMaxSize(double maxSize) {
		// Autoboxed into callPrice, which getCallPrice returns.
		this.callPrice = maxSize;
	}

	public void setStep(double step) {
		// Stored as chargeUnit, which getChargeUnit returns.
		this.chargeUnit = step;
	}

	public void setThreshold(double threshold) {
		// Stored as callMinBalance, which getCallMinBalance returns.
		this.callMinBalance = threshold;
	}

	public void setRatio(double ratio) {
		this.ratio = ratio;
	}

	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	public void setShowTip(boolean showTip) {
		this.showTip = showTip;
	}

	public void setAllowChat(boolean allowChat) {
		this.allowChat = allowChat;
	}

	public void setCallEnabled(Boolean callEnabled) {
		// Passing null puts the flag back into its unset state.
		this.callEnabled = callEnabled;
	}

	public void setPayHidden(boolean payHidden) {
		this.payHidden = payHidden;
	}

	public void setVibrate(boolean vibrate) {
		this.vibrate = vibrate;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getFreeChatUsed() {
		return freeChatUsed;
	}

	public void setFreeChatUsed(int freeChatUsed) {
		this.freeChatUsed = freeChatUsed;
	}

	public int getStatus() {
		return status;
	}

	public int getChargeType() {
		return chargeType;
	}

	public int getUserType() {
		return userType;
	}

	public int getFreeChatLimit() {
		return freeChatLimit;
	}

	public int getTrialLimit() {
		return trialLimit;
	}

	public int getRecordingChance() {
		return recordingChance;
	}

	public int getGiftSwitch() {
		return giftSwitch;
	}

	public int getMaxTargets() {
		return maxTargets;
	}

	public int getMaxPerTarget() {
		return maxPerTarget;
	}

	/**
	 * May return null. Assigning the result to a boolean then throws NullPointerException, so a
	 * caller must check for null first.
	 */
	public Boolean getCallEnabled() {
		return callEnabled;
	}

	/**
	 * Null until setMaxSize runs. Unboxing it into a double before then throws
	 * NullPointerException.
	 */
	public Double getCallPrice() {
		return callPrice;
	}

	public Double getChargeUnit() {
		return chargeUnit;
	}

	public double getCallMinBalance() {
		return callMinBalance;
	}

	/**
	 * Null until setMinSize runs.
	 */
	public Integer getCallDuration() {
		return callDuration;
	}

	public String getVipPrompt() {
		return vipPrompt;
	}

	public boolean isPayHidden() {
		return payHidden;
	}

	public boolean isCallDisabled() {
		return callDisabled;
	}

	public boolean isFreeReplyEnabled() {
		return freeReplyEnabled;
	}

	public boolean isTrialEnabled() {
		return trialEnabled;
	}

	public boolean isCommandHandlingDisabled() {
		return commandHandlingDisabled;
	}

	/**
	 * Reads the same field as isPayHidden and is changed only through setPayHidden.
	 */
	public boolean isPayDisabled() {
		return payHidden;
	}

	public boolean isReviewMode() {
		return reviewMode;
	}
}
