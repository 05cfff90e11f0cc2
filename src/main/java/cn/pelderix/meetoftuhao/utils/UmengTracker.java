/*
 * Sends Umeng analytics events, and each send goes through the same path: isChannelMatch gates it,
 * and selectByState picks one of up to five event ids from application-wide state
 * (MyApplication.exitFlag, the current user's experience value and the gold check). A second,
 * fixed id is usually sent alongside. Some methods attach a one-entry map holding the caller's
 * string, and several write the chosen id to Logger before the gate, so that logging happens
 * whatever the channel. No state is kept here apart from channelTag; everything else is read from
 * MyApplication at call time, so results follow whatever that state holds when a method runs.
 */
package cn.pelderix.meetoftuhao.utils;

import android.text.TextUtils;

import cn.pelderix.meetoftuhao.StringDecoder;
import cn.pelderix.meetoftuhao.module.message.activity.ChatFragmentActivity;

import com.umeng.analytics.MobclickAgent;

import frame.util.Logger;
import frame.util.NetUtil;

import java.util.HashMap;
import java.util.Map;

public class UmengTracker {
	/**
	 * Public and non-final, so other code can reassign it; isChannelMatch reads the current value
	 * on each call rather than a copy taken at load time.
	 */
	public static String channelTag = StringDecoder.decode("");
	/**
	 * True when channelTag contains a fixed decoded marker, or else when MyApplication's stored
	 * value is non-empty and contains channelTag. Since && binds tighter than ||, the stored-value
	 * test runs only when the first test fails, and TextUtils.isEmpty covers a null stored value.
	 * Every MobclickAgent.onEvent call in this class sits behind this check.
	 */
	private static boolean isChannelMatch() {
		return channelTag.contains(StringDecoder.decode("")) || !TextUtils.isEmpty(MyApplication.getStoredValue()) && MyApplication.getStoredValue().contains(channelTag);
	}

	// Picks the event id matching the exit flag, the VIP state and the gold balance.
	private static String selectByState(String offV, String offNg, String offNv, String onV, String onNv) {
		// Starting with offV covers the one case no branch overwrites: flag off, experience 1 and
		// a positive gold count. The full table is: flag off with experience 1 and no gold gives
		// offNg, flag off with no user or another experience gives offNv, flag on with experience
		// 1 gives onV, and any other flag-on state gives onNv.
		String selected = offV;
		boolean isOn = MyApplication.exitFlag;
		if (!isOn) {
			if (MyApplication.currentUser != null && MyApplication.currentUser.getExperience().intValue() == 1) {
				// The gold count is consulted only on this path (flag off, experience 1); flag-on
				// states ignore it.
				if (!MyApplication.hasPositiveGoldCount()) {
					selected = offNg;
				}
			} else {
				selected = offNv;
			}
		} else if (MyApplication.currentUser != null && MyApplication.currentUser.getExperience().intValue() == 1) {
			selected = onV;
		} else {
			selected = onNv;
		}
		return selected;
	}
	/**
	 * Sends the state-selected id and then a fixed id, and sends neither when the channel check
	 * fails.
	 */
	public static void trackLaunch() {
		if (isChannelMatch()) {
			MobclickAgent.onEvent(MyApplication.getInstance2(), selectByState(StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode("")));
			MobclickAgent.onEvent(MyApplication.getInstance2(), StringDecoder.decode(""));
		}
	}

	/**
	 * Unlike the other trackers, the choice here ignores the exit flag and gold. Exactly one of
	 * six ids is sent, picked by the status value and by whether the user's experience is 1.
	 */
	public static void trackStatus() {
		if (isChannelMatch()) {
			// Values other than 1 or 2, including 0 or negatives, fall to the last branch.
			int status = NetUtil.getInt(StringDecoder.decode(""));

			if (status == 1) {
				if (MyApplication.currentUser != null && MyApplication.currentUser.getExperience().intValue() == 1) {
					MobclickAgent.onEvent(MyApplication.getInstance2(), StringDecoder.decode(""));
				} else {
					MobclickAgent.onEvent(MyApplication.getInstance2(), StringDecoder.decode(""));
				}
			} else if (status == 2) {
				if (MyApplication.currentUser != null && MyApplication.currentUser.getExperience().intValue() == 1) {
					MobclickAgent.onEvent(MyApplication.getInstance2(), StringDecoder.decode(""));
				} else {
					MobclickAgent.onEvent(MyApplication.getInstance2(), StringDecoder.decode(""));
				}
			} else {
				if (MyApplication.currentUser != null && MyApplication.currentUser.getExperience().intValue() == 1) {
					MobclickAgent.onEvent(MyApplication.getInstance2(), StringDecoder.decode(""));
				} else {
					MobclickAgent.onEvent(MyApplication.getInstance2(), StringDecoder.decode(""));
				}
			}
		}
	}

	public static void trackSession() {
		// The log line is written before the channel check, so it appears even when no event is
		// sent; selectByState is evaluated again for the event itself.
		Logger.log(StringDecoder.decode(""), StringDecoder.decode("") + selectByState(StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode("")));
		if (isChannelMatch()) {
			MobclickAgent.onEvent(MyApplication.getInstance2(), selectByState(StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode("")));
			MobclickAgent.onEvent(MyApplication.getInstance2(), StringDecoder.decode(""));
		}
	}

	/**
	 * Nulls fill the offV, offNv and onNv slots, so the selection is non-null only for an
	 * experience-1 user: the second argument with the flag off and no gold, the fourth with the
	 * flag on. All other states yield null.
	 */
	public static void trackScreenD() {
		Logger.log(StringDecoder.decode(""), StringDecoder.decode("") + selectByState(null, StringDecoder.decode(""), null, StringDecoder.decode(""), null));
		if (isChannelMatch()) {
			MobclickAgent.onEvent(MyApplication.getInstance2(), selectByState(null, StringDecoder.decode(""), null, StringDecoder.decode(""), null));
			// This gold check is separate from selectByState, so with the flag on, experience 1
			// and no gold, both the fourth-slot id and this extra id are sent.
			if (!MyApplication.hasPositiveGoldCount()) {
				MobclickAgent.onEvent(MyApplication.getInstance2(), StringDecoder.decode(""));
			}
		}
	}

	/**
	 * Same shape as trackScreenD: a log, a null-padded selection, and an extra id when the gold
	 * check fails.
	 */
	public static void trackScreenE() {
		Logger.log(StringDecoder.decode(""), StringDecoder.decode("") + selectByState(null, StringDecoder.decode(""), null, StringDecoder.decode(""), null));
		if (isChannelMatch()) {
			MobclickAgent.onEvent(MyApplication.getInstance2(), selectByState(null, StringDecoder.decode(""), null, StringDecoder.decode(""), null));
			if (!MyApplication.hasPositiveGoldCount()) {
				MobclickAgent.onEvent(MyApplication.getInstance2(), StringDecoder.decode(""));
			}

		}
	}

	/**
	 * Same shape as trackScreenD, with its own ids.
	 */
	public static void trackScreenF() {
		Logger.log(StringDecoder.decode(""), StringDecoder.decode("") + selectByState(null, StringDecoder.decode(""), null, StringDecoder.decode(""), null));
		if (isChannelMatch()) {
			MobclickAgent.onEvent(MyApplication.getInstance2(), selectByState(null, StringDecoder.decode(""), null, StringDecoder.decode(""), null));
			if (!MyApplication.hasPositiveGoldCount()) {
				MobclickAgent.onEvent(MyApplication.getInstance2(), StringDecoder.decode(""));
			}

		}
	}

	/**
	 * Same shape as trackScreenD, with its own ids.
	 */
	public static void trackScreenG() {
		Logger.log(StringDecoder.decode(""), StringDecoder.decode("") + selectByState(null, StringDecoder.decode(""), null, StringDecoder.decode(""), null));
		if (isChannelMatch()) {
			MobclickAgent.onEvent(MyApplication.getInstance2(), selectByState(null, StringDecoder.decode(""), null, StringDecoder.decode(""), null));
			if (!MyApplication.hasPositiveGoldCount()) {
				MobclickAgent.onEvent(MyApplication.getInstance2(), StringDecoder.decode(""));
			}

		}
	}

	/**
	 * Same null-padded selection and gold-gated extra event as the screen trackers.
	 */
	public static void trackVipAutoPay() {
		Logger.log(StringDecoder.decode(""), StringDecoder.decode("") + selectByState(null, StringDecoder.decode(""), null, StringDecoder.decode(""), null));
		if (isChannelMatch()) {
			MobclickAgent.onEvent(MyApplication.getInstance2(), selectByState(null, StringDecoder.decode(""), null, StringDecoder.decode(""), null));
			if (!MyApplication.hasPositiveGoldCount()) {
				MobclickAgent.onEvent(MyApplication.getInstance2(), StringDecoder.decode(""));
			}

		}
	}

	/**
	 * The label is logged and then carried in the payload of both events rather than in the id.
	 */
	public static void trackLabel(String label) {
		Logger.log(StringDecoder.decode(""), StringDecoder.decode("") + selectByState(null, StringDecoder.decode(""), null, StringDecoder.decode(""), null) + StringDecoder.decode("") + label);
		if (isChannelMatch()) {
			// One map instance is built and handed to both onEvent calls, so each event carries
			// the same single key; HashMap also accepts a null label.
			Map<String, String> map = new HashMap();
			map.put(StringDecoder.decode(""), label);
			MobclickAgent.onEvent(MyApplication.getInstance2(), selectByState(null, StringDecoder.decode(""), null, StringDecoder.decode(""), null), map);
			if (!MyApplication.hasPositiveGoldCount()) {
				MobclickAgent.onEvent(MyApplication.getInstance2(), StringDecoder.decode(""), map);
			}

		}
	}

	/**
	 * Mirrors trackLabel, carrying value instead of label under its own key.
	 */
	public static void trackValue(String value) {
		Logger.log(StringDecoder.decode(""), StringDecoder.decode("") + selectByState(null, StringDecoder.decode(""), null, StringDecoder.decode(""), null) + StringDecoder.decode("") + value);
		if (isChannelMatch()) {
			Map<String, String> map = new HashMap();
			map.put(StringDecoder.decode(""), value);
			MobclickAgent.onEvent(MyApplication.getInstance2(), selectByState(null, StringDecoder.decode(""), null, StringDecoder.decode(""), null), map);
			if (!MyApplication.hasPositiveGoldCount()) {
				MobclickAgent.onEvent(MyApplication.getInstance2(), StringDecoder.decode(""), map);
			}

		}
	}

	/**
	 * Logs twice and sends up to four events: a plain selection, and a second selection whose ids
	 * have payWay appended. With payWay 3 the text "3" is concatenated onto the decoded prefix,
	 * and -1 appends "-1".
	 */
	public static void trackIndexedLabel(String label, int payWay) {
		Logger.log(StringDecoder.decode(""), StringDecoder.decode("") + selectByState(null, StringDecoder.decode(""), null, StringDecoder.decode(""), null) + StringDecoder.decode("") + label);
		// The payWay suffix is applied only to the two experience-1 slots; the null slots stay
		// null.
		Logger.log(StringDecoder.decode(""), StringDecoder.decode("") + selectByState(null, StringDecoder.decode("") + payWay, null, StringDecoder.decode("") + payWay, null) + StringDecoder.decode("") + label);
		if (isChannelMatch()) {
			Map map = new HashMap();
			map.put(StringDecoder.decode(""), label);
			MobclickAgent.onEvent(MyApplication.getInstance2(), selectByState(null, StringDecoder.decode(""), null, StringDecoder.decode(""), null), map);
			MobclickAgent.onEvent(MyApplication.getInstance2(), selectByState(null, StringDecoder.decode("") + payWay, null, StringDecoder.decode("") + payWay, null), map);
			// Both gold-gated events reuse the same map, and the second one also carries the
			// payWay suffix.
			if (!MyApplication.hasPositiveGoldCount()) {
				MobclickAgent.onEvent(MyApplication.getInstance2(), StringDecoder.decode(""), map);
				MobclickAgent.onEvent(MyApplication.getInstance2(), StringDecoder.decode("") + payWay, map);
			}

		}
	}

	/**
	 * Same flow as trackIndexedLabel, with index as the numeric suffix and value as the map entry.
	 */
	public static void trackIndexedValue(String value, int index) {
		Logger.log(StringDecoder.decode(""), StringDecoder.decode("") + selectByState(null, StringDecoder.decode(""), null, StringDecoder.decode(""), null) + StringDecoder.decode("") + value);
		Logger.log(StringDecoder.decode(""), StringDecoder.decode("") + selectByState(null, StringDecoder.decode("") + index, null, StringDecoder.decode("") + index, null) + StringDecoder.decode("") + value);
		if (isChannelMatch()) {
			Map map = new HashMap();
			map.put(StringDecoder.decode(""), value);
			MobclickAgent.onEvent(MyApplication.getInstance2(), selectByState(null, StringDecoder.decode(""), null, StringDecoder.decode(""), null), map);
			MobclickAgent.onEvent(MyApplication.getInstance2(), selectByState(null, StringDecoder.decode("") + index, null, StringDecoder.decode("") + index, null), map);
			if (!MyApplication.hasPositiveGoldCount()) {
				MobclickAgent.onEvent(MyApplication.getInstance2(), StringDecoder.decode(""), map);
				MobclickAgent.onEvent(MyApplication.getInstance2(), StringDecoder.decode("") + index, map);
			}
		}
	}

	/**
	 * Private; within this class it is reached only through trackChatEvent, which adds a page
	 * check before this channel check.
	 */
	private static void trackKeyed(String price) {
		if (isChannelMatch()) {
			Map<String, String> map = new HashMap();
			map.put(StringDecoder.decode(""), price);
			MobclickAgent.onEvent(MyApplication.getInstance2(), selectByState(StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode("")), map);
			MobclickAgent.onEvent(MyApplication.getInstance2(), StringDecoder.decode(""), map);
		}
	}

	/**
	 * Action trackers from here on share one pattern: when the channel matches, send the five-way
	 * state selection and then a fixed id, with no payload.
	 */
	public static void trackActionI() {
		if (isChannelMatch()) {
			MobclickAgent.onEvent(MyApplication.getInstance2(), selectByState(StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode("")));
			MobclickAgent.onEvent(MyApplication.getInstance2(), StringDecoder.decode(""));
		}
	}

	/**
	 * Same pattern as trackActionI, with its own ids.
	 */
	public static void trackActionJ() {
		if (isChannelMatch()) {
			MobclickAgent.onEvent(MyApplication.getInstance2(), selectByState(StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode("")));
			MobclickAgent.onEvent(MyApplication.getInstance2(), StringDecoder.decode(""));
		}
	}

	public static void trackActionK() {
		if (isChannelMatch()) {
			MobclickAgent.onEvent(MyApplication.getInstance2(), selectByState(StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode("")));
			MobclickAgent.onEvent(MyApplication.getInstance2(), StringDecoder.decode(""));
		}
	}

	/**
	 * Same two-event pattern; the fixed id is sent whatever the user state.
	 */
	public static void trackChatPageOpen() {
		if (isChannelMatch()) {
			MobclickAgent.onEvent(MyApplication.getInstance2(), selectByState(StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode("")));
			MobclickAgent.onEvent(MyApplication.getInstance2(), StringDecoder.decode(""));
		}
	}

	/**
	 * Same two-event pattern, with its own ids.
	 */
	public static void trackFreeChatLimitReached() {
		if (isChannelMatch()) {
			MobclickAgent.onEvent(MyApplication.getInstance2(), selectByState(StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode("")));
			MobclickAgent.onEvent(MyApplication.getInstance2(), StringDecoder.decode(""));
		}
	}

	/**
	 * Same two-event pattern, with its own ids.
	 */
	public static void trackActionN() {
		if (isChannelMatch()) {
			MobclickAgent.onEvent(MyApplication.getInstance2(), selectByState(StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode("")));
			MobclickAgent.onEvent(MyApplication.getInstance2(), StringDecoder.decode(""));
		}
	}

	public static void trackActionO() {
		if (isChannelMatch()) {
			MobclickAgent.onEvent(MyApplication.getInstance2(), selectByState(StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode("")));
			MobclickAgent.onEvent(MyApplication.getInstance2(), StringDecoder.decode(""));
		}
	}

	/**
	 * Like trackKeyed: msg goes into a one-entry map, and the state-selected and fixed events
	 * carry that same map.
	 */
	public static void trackKeyedC(String msg) {
		if (isChannelMatch()) {
			Map<String, String> map = new HashMap();
			map.put(StringDecoder.decode(""), msg);
			MobclickAgent.onEvent(MyApplication.getInstance2(), selectByState(StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode("")), map);
			MobclickAgent.onEvent(MyApplication.getInstance2(), StringDecoder.decode(""), map);
		}
	}

	/**
	 * Uses the null-padded selection like the screen trackers, but the fixed id here is sent
	 * without any gold check.
	 */
	public static void trackVipPageOpen() {
		if (isChannelMatch()) {
			MobclickAgent.onEvent(MyApplication.getInstance2(), selectByState(null, StringDecoder.decode(""), null, StringDecoder.decode(""), null));
			MobclickAgent.onEvent(MyApplication.getInstance2(), StringDecoder.decode(""));
		}
	}

	/**
	 * Same as trackVipPageOpen, with its own ids.
	 */
	public static void trackEventQ() {
		if (isChannelMatch()) {
			MobclickAgent.onEvent(MyApplication.getInstance2(), selectByState(null, StringDecoder.decode(""), null, StringDecoder.decode(""), null));
			MobclickAgent.onEvent(MyApplication.getInstance2(), StringDecoder.decode(""));
		}
	}

	/**
	 * Null-padded selection plus a fixed id, both carrying msg in a one-entry map.
	 */
	public static void trackKeyedD(String msg) {
		if (isChannelMatch()) {
			Map<String, String> map = new HashMap();
			map.put(StringDecoder.decode(""), msg);
			MobclickAgent.onEvent(MyApplication.getInstance2(), selectByState(null, StringDecoder.decode(""), null, StringDecoder.decode(""), null), map);
			MobclickAgent.onEvent(MyApplication.getInstance2(), StringDecoder.decode(""), map);
		}
	}

	/**
	 * Full five-way selection plus a fixed id, with no payload.
	 */
	public static void trackEventR() {
		if (isChannelMatch()) {
			MobclickAgent.onEvent(MyApplication.getInstance2(), selectByState(StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode("")));
			MobclickAgent.onEvent(MyApplication.getInstance2(), StringDecoder.decode(""));
		}
	}

	/**
	 * Five-way selection plus a fixed id, both carrying msg in a shared map.
	 */
	public static void trackKeyedE(String msg) {
		if (isChannelMatch()) {
			Map<String, String> map = new HashMap();
			map.put(StringDecoder.decode(""), msg);
			MobclickAgent.onEvent(MyApplication.getInstance2(), selectByState(StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode("")), map);
			MobclickAgent.onEvent(MyApplication.getInstance2(), StringDecoder.decode(""), map);
		}
	}

	public static void checkActivity() {
		if (MyApplication.returnPageClass == null) return;
	}

	/**
	 * The comparison is reference equality on the class, so only ChatFragmentActivity itself
	 * matches and a subclass set as returnPageClass does not. The channel check then happens
	 * inside trackKeyed.
	 */
	public static void trackChatEvent(String msg) {
		if ((MyApplication.returnPageClass != null) && (MyApplication.returnPageClass == ChatFragmentActivity.class))
			trackKeyed(msg);
	}

	/**
	 * Full five-way selection followed by a fixed id; nothing is sent off-channel.
	 */
	public static void trackPayEvent() {
		if (isChannelMatch()) {
			MobclickAgent.onEvent(MyApplication.getInstance2(), selectByState(StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode("")));
			MobclickAgent.onEvent(MyApplication.getInstance2(), StringDecoder.decode(""));
		}
	}

	/**
	 * Same two-event pattern, with its own ids.
	 */
	public static void trackPayRequest() {
		if (isChannelMatch()) {
			MobclickAgent.onEvent(MyApplication.getInstance2(), selectByState(StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode("")));
			MobclickAgent.onEvent(MyApplication.getInstance2(), StringDecoder.decode(""));
		}
	}

	/**
	 * Same two-event pattern, with its own ids.
	 */
	public static void trackPrepaidPayRequest() {
		if (isChannelMatch()) {
			MobclickAgent.onEvent(MyApplication.getInstance2(), selectByState(StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode("")));
			MobclickAgent.onEvent(MyApplication.getInstance2(), StringDecoder.decode(""));
		}
	}

	/**
	 * Same two-event pattern, with its own ids.
	 */
	public static void trackSayHello() {
		if (isChannelMatch()) {
			MobclickAgent.onEvent(MyApplication.getInstance2(), selectByState(StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode("")));
			MobclickAgent.onEvent(MyApplication.getInstance2(), StringDecoder.decode(""));
		}
	}

	/**
	 * Payload trackers from here to the end put the caller's value into a one-entry map under a
	 * decoded key and send it with both the five-way selection and a fixed id.
	 */
	public static void trackAutoPay(String value) {
		if (isChannelMatch()) {
			Map<String, String> map = new HashMap();
			map.put(StringDecoder.decode(""), value);
			MobclickAgent.onEvent(MyApplication.getInstance2(), selectByState(StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode("")), map);
			MobclickAgent.onEvent(MyApplication.getInstance2(), StringDecoder.decode(""), map);
		}
	}

	/**
	 * Same payload pattern; value is stored unchanged.
	 */
	public static void trackPayItemName(String value) {
		if (isChannelMatch()) {
			Map<String, String> map = new HashMap();
			map.put(StringDecoder.decode(""), value);
			MobclickAgent.onEvent(MyApplication.getInstance2(), selectByState(StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode("")), map);
			MobclickAgent.onEvent(MyApplication.getInstance2(), StringDecoder.decode(""), map);
		}
	}

	/**
	 * Same payload pattern, with its own key and ids.
	 */
	public static void trackPrepaidPaySuccess(String value) {
		if (isChannelMatch()) {
			Map<String, String> map = new HashMap();
			map.put(StringDecoder.decode(""), value);
			MobclickAgent.onEvent(MyApplication.getInstance2(), selectByState(StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode("")), map);
			MobclickAgent.onEvent(MyApplication.getInstance2(), StringDecoder.decode(""), map);
		}
	}

	/**
	 * Same payload pattern; the map is rebuilt on each call, so no entries carry over between
	 * calls.
	 */
	public static void trackPrepaidPayPrice(String value) {
		if (isChannelMatch()) {
			Map<String, String> map = new HashMap();
			map.put(StringDecoder.decode(""), value);
			MobclickAgent.onEvent(MyApplication.getInstance2(), selectByState(StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode("")), map);
			MobclickAgent.onEvent(MyApplication.getInstance2(), StringDecoder.decode(""), map);
		}
	}
}
