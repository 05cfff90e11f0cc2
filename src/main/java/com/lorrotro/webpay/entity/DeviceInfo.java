/*
 * Mutable holder of twelve device properties, all kept as Strings and all null until set. Each
 * field has only a plain getter and setter, so no field is checked, trimmed or derived from
 * another. Whatever format the filling code uses, such as for density or screen size, is stored
 * unchanged. Adding a property means adding a field together with a matching getter and setter,
 * because the getters are what the JSON conversion reads.
 */
package com.lorrotro.webpay.entity;

/**
 * 设备基本信息：DeviceUtil 填写，JsonUtil 按字段的 getter 转为 JSON。
 */
public class DeviceInfo {
	private String systemSetting;
	private String manufacturer;
	private String deviceId;
	private String subscriberId;
	private String operatorName;
	private String macAddress;
	private String networkType;
	private String osVersion;
	private String packageName;
	/**
	 * Numeric-looking values such as density are Strings here like every other field, so their
	 * format depends entirely on what the setter was given.
	 */
	private String density;
	private String screenSize;
	private String model;

	public String getSystemSetting() {
		return systemSetting;
	}

	public void setSystemSetting(String systemSetting) {
		this.systemSetting = systemSetting;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getSubscriberId() {
		return subscriberId;
	}

	public void setSubscriberId(String subscriberId) {
		this.subscriberId = subscriberId;
	}

	public String getOperatorName() {
		return operatorName;
	}

	public void setOperatorName(String operatorName) {
		this.operatorName = operatorName;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public String getNetworkType() {
		return networkType;
	}

	public void setNetworkType(String networkType) {
		this.networkType = networkType;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getDensity() {
		return density;
	}

	public void setDensity(String density) {
		this.density = density;
	}

	public String getScreenSize() {
		return screenSize;
	}

	public void setScreenSize(String screenSize) {
		this.screenSize = screenSize;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}
}
