/*
 * Gathers device, SIM, network and package facts through Android system services and the package
 * manager. Most getters catch their own failure and return a fallback, usually "", instead of
 * throwing. getDeviceInfoJson calls most of the getters, fills a DeviceInfo bean and hands it to
 * JsonUtil for serialisation. getOperatorName builds on getSubscriberId, and getCleanMetaData
 * reports what it reads through LogUtil. The class also holds shared static TrustManager and
 * HostnameVerifier instances.
 */
package com.lorrotro.webpay.json;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;

import com.lorrotro.webpay.entity.DeviceInfo;

import cn.pelderix.meetoftuhao.StringDecoder;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.TrustManager;

public class DeviceUtil {

	public static final String DEFAULT_TEXT = StringDecoder
			.decode("");

	//获取设备型号
	public static String getModel(){
		// Starting from "" means a failed read returns an empty string; the sibling getters below
		// follow the same pattern.
		String model = "";
		try{
			model = android.os.Build.MODEL;
		}catch(Exception e){
			e.printStackTrace();
		}
		return model;
	}
	
	public static String getManufacturer(){
		String manufacturer = "";
		try{
			manufacturer = android.os.Build.MANUFACTURER;
		}catch(Exception e){
			e.printStackTrace();
		}
		return manufacturer;
	}
	
	// 获取系统版本号
	public static String getOsVersion(){
		String osVersion = "";
		try{
			osVersion = android.os.Build.VERSION.RELEASE;
		}catch(Exception e){
			e.printStackTrace();
		}
		return osVersion;
	}
	
	// 获取设备IMEI
	public static String getDeviceId(Context context) {
		String deviceId = "";
		try{
			// A missing service or a SecurityException from the phone-state permission lands in
			// the catch and leaves ""; a null from getDeviceId() itself is passed through
			// unchanged.
			TelephonyManager tm = (TelephonyManager) context.getSystemService(StringDecoder.decode(""));
			deviceId = tm.getDeviceId();
		}catch(Exception e){
			e.printStackTrace();
		}
		return deviceId;
	}
	
	
	// 获取设备IMSI
	public static String getSubscriberId(Context context) {
		String subscriberId = "";
		try{
			TelephonyManager tm = (TelephonyManager) context.getSystemService(StringDecoder.decode(""));
			subscriberId = tm.getSubscriberId();
		}catch(Exception e){
			e.printStackTrace();
		}
		return subscriberId;
	}
	
	
	// 获取屏幕宽度
	public static String getScreenWidth(Context context) {
		String screenWidth = "";
		try{
			WindowManager winMgr = (WindowManager) context.getSystemService(StringDecoder.decode(""));
			// String concatenation turns the pixel width into decimal text, e.g. 1080 becomes
			// "1080"; getScreenHeight does the same for the height.
			screenWidth = winMgr.getDefaultDisplay().getWidth() + "";
		}catch(Exception e){
			e.printStackTrace();
		}
		return screenWidth;
	}
	// 获取屏幕高度
	public static String getScreenHeight(Context context) {
		String screenHeight = "";
		try{
			WindowManager winMgr = (WindowManager) context.getSystemService(StringDecoder.decode(""));
			screenHeight = winMgr.getDefaultDisplay().getHeight() + "";
		}catch(Exception e){
			e.printStackTrace();
		}
		return screenHeight;
	}
	// 根据IMSI前缀获取运营商名称
	public static String getOperatorName(Context context) {
		String providerName = StringDecoder
				.decode("");
		try{
			// Reuses getSubscriberId, so a failure there already yields "" and takes the empty
			// branch below.
			String subscriberId = getSubscriberId(context);
			if(TextUtils.isEmpty(subscriberId)){
				return StringDecoder
						.decode("");
			}
			// Chooses the operator by IMSI prefix: the first test accepts either of two prefixes,
			// and an IMSI that matches none keeps the initial default name.
			if (subscriberId.startsWith(StringDecoder
					.decode("")) || subscriberId.startsWith(StringDecoder
							.decode(""))) {
				providerName = StringDecoder
						.decode("");
			} else if (subscriberId.startsWith(StringDecoder
					.decode(""))) {
				providerName = StringDecoder
						.decode("");
			} else if (subscriberId.startsWith(StringDecoder
					.decode(""))) {
				providerName = StringDecoder
						.decode("");
			}
		}catch(Exception e){
			e.printStackTrace();
			return "";
		}
		return providerName;
	}
	// 获取网络类型
	public static String getNetworkType(Context context) {
		String netType = StringDecoder
				.decode("");
		try{
			ConnectivityManager connManager = (ConnectivityManager) context
					.getSystemService(StringDecoder.decode(""));
			NetworkInfo info = connManager.getActiveNetworkInfo();
			// With no active network, or one that is not connected, the method returns a fixed
			// label early, before any type checks.
			if (info == null || !info.isConnected())
				return StringDecoder
						.decode("");
			String typeName = info.getTypeName();
			// The first type name maps straight to one label, the second goes through the proxy
			// and speed checks below, and any other type keeps the initial default.
			if (typeName.equalsIgnoreCase(StringDecoder
					.decode(""))) {
				netType = StringDecoder
						.decode("");
			} else if (typeName
					.equalsIgnoreCase(StringDecoder
							.decode(""))) {
				// An empty default proxy host chooses the label by radio speed; a set proxy host
				// picks a separate label instead.
				if(TextUtils.isEmpty(android.net.Proxy.getDefaultHost())){
					TelephonyManager telManager = (TelephonyManager) context
							.getSystemService(StringDecoder.decode(""));
					boolean isFastNetwork;
	                // Only the six listed radio types count as fast; every other value, LTE
	                // included, falls to default.
	                switch (telManager.getNetworkType()){
	                // UMTS、EVDO及HSPA系列视为较快的移动网络
	                case TelephonyManager.NETWORK_TYPE_UMTS:
	                case TelephonyManager.NETWORK_TYPE_EVDO_0:
	                case TelephonyManager.NETWORK_TYPE_EVDO_A:
	                case TelephonyManager.NETWORK_TYPE_HSDPA:
	                case TelephonyManager.NETWORK_TYPE_HSUPA:
	                case TelephonyManager.NETWORK_TYPE_HSPA:
	                    isFastNetwork = true;
	                    break;
	                default:
	                    isFastNetwork = false;
	                    break;
	                }
					if (isFastNetwork) {
						netType = StringDecoder
								.decode("");
					} else {
						netType = StringDecoder
								.decode("");
					}
				}else{
					netType = StringDecoder
							.decode("");
				}
				// After that choice, one of two labels is rewritten to another value; any other
				// label passes through unchanged.
				if (netType.equals(StringDecoder
						.decode(""))) {
					netType = StringDecoder
							.decode("");
				} else if (netType
						.equals(StringDecoder
								.decode(""))) {
					netType = StringDecoder
							.decode("");
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			// A failure returns "", not the initial default label.
			return "";
		}
		return netType;
	}
	
	// 读取meta-data中的值并去掉指定字符，为空时返回默认值
	public static String getCleanMetaData(Context context){
		// The default is returned when the metadata bundle is absent, the key is missing, or the
		// value is empty once the decoded substring has been removed.
		String defaultValue = StringDecoder
				.decode("");
		String value = "";
		try {
			ApplicationInfo appInfo = context.getPackageManager()
				.getApplicationInfo(context.getPackageName(),
						PackageManager.GET_META_DATA);
			if (appInfo != null) {
				if(appInfo.metaData!=null){
					value = appInfo.metaData.getString(StringDecoder
							.decode(""));
					if (value != null) {
						// replace removes every occurrence of the substring, not only a leading
						// one.
						value = value.replace(StringDecoder
								.decode(""), "");
					}
					// This logs even a null value, which concatenation prints as "null".
					LogUtil.logError(StringDecoder
							.decode("") + value);
				}
			}
		}catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} 
		return  TextUtils.isEmpty(value) ? defaultValue : value;
	}
	
	public static String getMetaData(Context context){
		String metaData = "";
		try {
			ApplicationInfo appInfo = context.getPackageManager()
				.getApplicationInfo(context.getPackageName(),
						PackageManager.GET_META_DATA);
			if (appInfo != null) {
				if(appInfo.metaData!=null){
					// Bundle.getString returns null for a missing key, so this method can return
					// null, whereas getCleanMetaData substitutes a default.
					metaData = appInfo.metaData.getString(StringDecoder
							.decode(""));
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return metaData;
	}
	
	// 获取包名
	public static String getPackageName(Context context) {
		String packageName = "";
		try{
			packageName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packageName;
	}
	
	// 获取版本名称
	public static String getVersionName(Context context){
		String versionName = "";
		try{
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
	// 获取设备基本信息，并转换为Json
	public static String getDeviceInfoJson(Context context) {
		// Each setter receives a getter's fallback when that getter fails, so one unreadable value
		// does not stop the rest from being filled.
		DeviceInfo deviceInfo = new DeviceInfo();
		deviceInfo.setSystemSetting(getSystemSetting(context));
		deviceInfo.setManufacturer(getManufacturer());
		deviceInfo.setDeviceId(getDeviceId(context));
		deviceInfo.setSubscriberId(getSubscriberId(context));
		deviceInfo.setOperatorName(getOperatorName(context));
		deviceInfo.setMacAddress(getMacAddress(context));
		deviceInfo.setNetworkType(getNetworkType(context));
		deviceInfo.setOsVersion(getOsVersion());
		deviceInfo.setPackageName(getPackageName(context));
		// Density is the raw float as text, e.g. 3.0 gives "3.0"; this read has no try/catch
		// around it.
		deviceInfo.setDensity(String.valueOf(context.getResources().getDisplayMetrics().density));
		// Width and height are joined by a decoded separator, e.g. 1080 and 1920 give "1080" +
		// separator + "1920".
		deviceInfo.setScreenSize(getScreenWidth(context) + StringDecoder.decode("") + getScreenHeight(context));
		deviceInfo.setModel(getModel());
		// toJson already returns a String, so toString() yields the same text.
		return JsonUtil.toJson(deviceInfo).toString();
	}
	
	// 读取系统设置中的值
	public static String getSystemSetting(Context context) {
		String value = "";
		try{
			// Settings.System.getString returns null when the setting is absent, and that null is
			// passed through.
			value = android.provider.Settings.System.getString(
					context.getContentResolver(), StringDecoder
							.decode(""));
		}catch(Exception e){
			e.printStackTrace();
		}
		return value;
	}
	
	public static boolean isNetworkAvailable(Context mContext) {
		NetworkInfo info = null;
		try{
			ConnectivityManager cm = (ConnectivityManager) mContext
					.getSystemService(StringDecoder.decode(""));
			info = cm.getActiveNetworkInfo();
		}catch(Exception e){
			e.printStackTrace();
		}
		// Returns true only for a non-null NetworkInfo that reports isAvailable(); any exception
		// leaves info null, so the result is false. This checks availability, while getNetworkType
		// checks the connection.
		return !(info == null || !info.isAvailable());
	}
	
	public static String getMacAddress(Context ctx){
		// Returns null when there is no connection info, the reported address otherwise, and a
		// decoded constant only if an exception is thrown.
		String mac = null;
		try{
			WifiManager wifiManager = (WifiManager) ctx
							.getSystemService(StringDecoder.decode(""));
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo != null) {
				mac = wifiInfo.getMacAddress();
			}
		}catch(Exception e){
			mac = StringDecoder.decode("");
		}
		return mac;
	}
	
	/**
	 * Both instances are created once at class load and shared; the fields are public and
	 * non-final, so an assignment anywhere replaces them for every user.
	 */
	public static TrustManager[] trustManagers = new SslTrustManager[] { new SslTrustManager() };

	public static HostnameVerifier hostnameVerifier = new SslHostnameVerifier();
}
