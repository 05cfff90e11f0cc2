/*
 * Independent static helpers that share no state: regex checks and cleanup on text, number and
 * date formatting, JSON object validation, and device queries through Android system services.
 * They also cover IPv4 address lookup and dp-to-pixel conversion. Patterns, service names and
 * fallback strings are decoded by StringDecoder on every call, and each regex is compiled again
 * each time. The only internal call is getLocalIpAddress handing the Wi-Fi address integer to
 * intToIp.
 */
package cn.pelderix.meetoftuhao.utils;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.text.TextUtils;

import cn.pelderix.meetoftuhao.StringDecoder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtils {

	static long timestamp = 0L;

	/**
	 * matches() requires the whole text to fit the pattern, not just a part of it, and a null text
	 * throws from matcher.
	 */
	public static boolean isPhoneNumber(String text) {
		Pattern p = Pattern.compile(StringDecoder.decode(""));
		Matcher m = p.matcher(text);
		return m.matches();
	}

	public static boolean isValidPassword(String text) {
		Pattern p = Pattern.compile(StringDecoder.decode(""));
		Matcher m = p.matcher(text);
		return m.matches();
	}

	public static boolean checkExternalStorageState() {
		String state = Environment.getExternalStorageState();
		return state.equals(StringDecoder.decode(""));
	}

	// 先删除第一个模式匹配的部分, 再把第二个模式匹配的部分替换成空格
	public static String sanitizeText(String text) {
		Pattern pattern = Pattern.compile(StringDecoder.decode(""));
		Matcher matcher = pattern.matcher(text);
		// Matches of the first pattern are removed before the second replacement runs, so text
		// deleted here can no longer become a space; String.replaceAll on the next line also
		// treats its argument as a regex.
		text = matcher.replaceAll("");
		text = text.replaceAll(StringDecoder.decode(""), " ");
		return text;
	}
	
	
	// 格式化数字, 如果是整数, 则格式化成整数, 如果是小数, 格式化成两位小数.
	public static String formatNumber(double sourceNumber) {
		// NaN is mapped to 0 because NaN % 1 is not 0, and new BigDecimal(NaN) would throw
		// NumberFormatException.
		if (Double.isNaN(sourceNumber)) {
			sourceNumber = 0;
		}
		
		double delta = 1;

		// Whole values leave no remainder, so 3.0 is printed through the long cast as "3" rather
		// than "3.0".
		if (sourceNumber % delta == 0) {
			return String.valueOf((long) sourceNumber);
		}

		// new BigDecimal(double) keeps the exact binary value, so 2.675, stored just below itself,
		// rounds to 2.67, and 1.5 becomes 1.50 and then prints as "1.5" after doubleValue.
		return String.valueOf(new BigDecimal(sourceNumber).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
	}

	
	/**
	 * Null or empty text gets one decoded default, and text starting with either decoded prefix is
	 * returned as is. Any other text is dropped, and a different decoded value is returned in its
	 * place.
	 */
	public static String ensurePrefix(String text) {
		if (TextUtils.isEmpty(text)) {
			return StringDecoder.decode("");
		}
		if (text.startsWith(StringDecoder.decode("")) || text.startsWith(StringDecoder.decode(""))) {
			return text;
		}
		return StringDecoder.decode("");
	}
	
	
	// 获取当前正在运行可见的 Activity
	public static String getTopActivityName(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(StringDecoder.decode(""));
		// Asking for at most one task returns the most recent one, which is then read at index 0.
		List<ActivityManager.RunningTaskInfo> runningTaskInfoList = activityManager.getRunningTasks(1);
		ActivityManager.RunningTaskInfo topTaskInfo = runningTaskInfoList.get(0);
		return topTaskInfo.topActivity.getClassName();
	}

	
	// 判断屏幕是否锁定
	public static boolean isScreenLocked(Context context) {
		KeyguardManager mKeyguardManager = (KeyguardManager) context.getSystemService(StringDecoder.decode(""));
		return mKeyguardManager.inKeyguardRestrictedInputMode();
	}
	
	
	// 比较两个日期. 如果第一个日期大于第二个, 则返回1, 如果两个日期相等, 则返回0, 如果第一个日期小于于第二个, 则返回-1
	public static int compareDates(Date date1, Date date2) {
		Calendar calendar1 = Calendar.getInstance();
		calendar1.setTime(date1);

		Calendar calendar2 = Calendar.getInstance();
		calendar2.setTime(date2);

		// Calendar.compareTo compares millisecond instants and returns -1, 0 or 1, so the default
		// time zone of getInstance does not change the result.
		return calendar1.compareTo(calendar2);
	}

	// 判断字符串是不是合法的 JSON
	public static boolean isValidJson(String json) {
		boolean result = false;
		try {
			// Null is turned into "" so that it fails with a JSONException and gives false. Only
			// objects pass, so an array such as "[1]" also returns false.
			if (TextUtils.isEmpty(json)) {
				json = "";
			}
			new JSONObject(json);
			result = true;
		} catch (JSONException e) {
		}
		return result;
	}
	
	
	// 根据资源 id 读取对应的字符串, 这个字符串需要支持占位符
	public static String getFormattedString(Context context, Object[] args, int resourceID) {
		String raw = context.getResources().getString(resourceID);
		// The resource string supplies the format, and a placeholder with no matching entry in
		// args makes String.format throw.
		return String.format(raw, args);
	}
	
	
	private static Field cachedField = null;
	private static Method cachedMethod = null;

	/**
	 * Returns "" when there is no connected active network, for network types other than mobile
	 * and Wi-Fi, when no address qualifies, or on any exception.
	 */
	public static String getLocalIpAddress(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(StringDecoder.decode(""));
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		try {
			if (activeNetInfo != null && activeNetInfo.isConnected()) {
				if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					// On mobile data every interface is scanned in enumeration order, and the
					// first non-loopback IPv4 address found on any of them is returned.
					for (Enumeration<NetworkInterface> en = NetworkInterface
							.getNetworkInterfaces(); en.hasMoreElements();) {
						NetworkInterface networkInterface = en.nextElement();
						for (Enumeration<InetAddress> enumIpAddr = networkInterface
								.getInetAddresses(); enumIpAddr.hasMoreElements();) {
							InetAddress inetAddress = enumIpAddr.nextElement();
							if (!inetAddress.isLoopbackAddress()
									&& inetAddress instanceof Inet4Address) {
								return inetAddress.getHostAddress();
							}
						}
					}
				} else if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					WifiManager wifiManager = (WifiManager) context.getSystemService(StringDecoder.decode(""));
					// The address arrives packed in an int with the first octet in the lowest
					// byte, which intToIp unpacks.
					int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
					return intToIp(ipAddress);
				}
			}
		} catch (SocketException e) {

		} catch (Exception e) {

		}
		return "";
	}

	/**
	 * Reads bytes from lowest to highest, with & 0xFF keeping each one unsigned after the shift.
	 * For example 0x0100A8C0 yields 192, 168, 0, 1, joined by the decoded separators.
	 */
	private static String intToIp(int i) {
		StringBuilder ipAddress = new StringBuilder();
		ipAddress.append(i & 0xFF).append(StringDecoder.decode(""));
		ipAddress.append((i >> 8) & 0xFF).append(StringDecoder.decode(""));
		ipAddress.append((i >> 16) & 0xFF).append(StringDecoder.decode(""));
		ipAddress.append((i >> 24) & 0xFF);
		return ipAddress.toString();
	}
	

	
	public static int dipToPx(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds positive values to nearest, so 3dp at density 1.5
		// gives 4.5 + 0.5 = 5 instead of 4.
		return (int) (dpValue * scale + 0.5f);
	}

}
