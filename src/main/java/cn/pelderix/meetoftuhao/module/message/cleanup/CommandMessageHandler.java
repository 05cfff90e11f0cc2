/*
 * Routes incoming RongIM command messages by name to one of five actions. Two actions store a
 * rich-content record in the sender's private conversation and then open a call screen. The others
 * open a video call screen, open a private chat, or insert a text message that may also open
 * RecallActivity. Every launch path checks BaseActivity.currentActivity: when it is set, that
 * activity starts the screens. Otherwise the application instance starts them with
 * FLAG_ACTIVITY_NEW_TASK, reaching the chat through a conversation URI built from the package
 * name. Call screens are suppressed, with only a log line, while any of fourteen listed payment,
 * VIP, web, terms, loading or call screens is on top.
 */
package cn.pelderix.meetoftuhao.module.message.cleanup;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.TextUtils;

import cn.pelderix.meetoftuhao.StringDecoder;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.db.UserInfoDao;
import cn.pelderix.meetoftuhao.json.ResponseParser;
import cn.pelderix.meetoftuhao.module.agoracall.signaling.CallHelper;
import cn.pelderix.meetoftuhao.module.base.activity.EmbedHtmlActivity;
import cn.pelderix.meetoftuhao.module.base.activity.LoadingActivity;
import cn.pelderix.meetoftuhao.module.hall.activity.HallActivity;
import cn.pelderix.meetoftuhao.module.message.activity.ChatFragmentActivity;
import cn.pelderix.meetoftuhao.module.message.activity.ChatSingleCallActivity;
import cn.pelderix.meetoftuhao.module.message.activity.RecallActivity;
import cn.pelderix.meetoftuhao.module.message.activity.VideoCallActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.EventDetailsActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.NewMineFcoinActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.NewVipActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.NewVipRenewActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.PayActivity1;
import cn.pelderix.meetoftuhao.module.pay.activity.QuickPayTypeToTalkActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.TermsServiceActivity;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.alipay.sdk.app.H5PayActivity;
import com.lorrotro.webpay.manager.LorrotroPayActivity;

import frame.analytics.EventShortcuts;
import frame.util.Logger;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.CommandMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * RongCloud CommandMessage 处理器。
 */
public class CommandMessageHandler {

	/**
	 * The command name is compared with five decoded names in order, and the first match wins;
	 * unmatched names do nothing. Every branch parses getData() as JSON, and a JSONException only
	 * prints its stack trace, so a malformed payload never reaches the launch helpers.
	 */
	public static void handleCommand(Message message, CommandMessage commandMessage) {
		String commandName = commandMessage.getName();

		// A null config does not block handling; only a config whose flag is set stops every
		// branch here.
		if (MyApplication.userDataConfig != null
				&& MyApplication.userDataConfig.isCommandHandlingDisabled()) {
			return;
		}

		if (TextUtils.equals(commandName, StringDecoder.decode(""))) {
			// The event is reported before the plugin check, so it is counted whichever of the two
			// paths below runs, including when the call is later suppressed.
			EventShortcuts.reportEvent10();

			// Both the plugin check and the user's call setting must return true; otherwise the
			// same payload is sent to launchVideoCall instead of being stored as a rich message.
			if (CallHelper.ensureCallPluginReady()
					&& MyApplication.userDataConfig.getCallEnabled()) {

				try {
					JSONObject callInfo = new JSONObject(commandMessage.getData());
					// These puts enrich the payload before it becomes the stored message extra:
					// the constants 1, 0 and 22, values copied from other keys of the same
					// payload, and the stored value from MyApplication. optLong and optString give
					// 0 and "" when a source key is absent, so the copies never throw.
					callInfo.put(StringDecoder.decode(""), 1);
					callInfo.put(StringDecoder.decode(""), callInfo.optLong(StringDecoder.decode("")));
					callInfo.put(StringDecoder.decode(""), callInfo.optString(StringDecoder.decode("")));
					callInfo.put(StringDecoder.decode(""), 0);
					callInfo.put(StringDecoder.decode(""), 22);
					callInfo.put(StringDecoder.decode(""), callInfo.optString(StringDecoder.decode("")));
					callInfo.put(StringDecoder.decode(""), MyApplication.getStoredValueI());


					// The sender's user id becomes the conversation target for the stored record
					// and the chat that is opened.
					handleRichContentMessage(callInfo,
							message.getSenderUserId());
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				try {
					JSONObject videoInfo = new JSONObject(commandMessage.getData());
					launchVideoCall(videoInfo);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		} else if (TextUtils.equals(commandName, StringDecoder.decode(""))) {
			// Only the plugin check gates this branch, and when it fails the command is dropped
			// without a log line.
			if (CallHelper.ensureCallPluginReady()) {
				try {
					JSONObject inviteInfo = new JSONObject(commandMessage.getData());

					handleRichContentMessage(inviteInfo,
							message.getSenderUserId());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		} else if (TextUtils.equals(commandName, StringDecoder.decode(""))) {

			// Same gate as the branch above, but the payload goes to handleIncomingCall unchanged,
			// with no fields added.
			if (CallHelper.ensureCallPluginReady()) {
				try {
					JSONObject callInfo = new JSONObject(commandMessage.getData());

					handleIncomingCall(callInfo, message.getSenderUserId());
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		} else if (TextUtils.equals(commandName, StringDecoder.decode(""))) {

			try {
				JSONObject chatInfo = new JSONObject(commandMessage.getData());

				openPrivateChat(chatInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else if (TextUtils.equals(commandName, StringDecoder.decode(""))) {

			// Empty data is logged. Non-empty data that fails the JSON validity check is dropped
			// silently. Only valid JSON reaches insertTextMessage.
			if (!TextUtils.isEmpty(commandMessage.getData())) {
				if (CommonUtils.isValidJson(commandMessage.getData())) {
					try {
						JSONObject gift_info = new JSONObject(commandMessage.getData());

						insertTextMessage(message, gift_info);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			} else {
				Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
			}

		}

	}

	/**
	 * Static synchronized, so it shares the class lock with openPrivateChat,
	 * handleRichContentMessage and handleIncomingCall, and commands arriving together are handled
	 * one at a time. The download thread started below runs outside that lock.
	 */
	private synchronized static void launchVideoCall(final JSONObject videoInfo) {
		final String topActivity = CommonUtils.getTopActivityName(MyApplication
				.getInstance2());

		// The call is shown only when the top activity matches none of these fourteen names. One
		// of them is the package name plus a decoded suffix. handleRichContentMessage and
		// handleIncomingCall test the same fourteen names, so a screen added here has to be added
		// there too.
		if (!TextUtils.equals(topActivity,
				H5PayActivity.class.getCanonicalName())
				&& !TextUtils.equals(topActivity, MyApplication.getInstance2()
						.getPackageName() + StringDecoder.decode(""))
				&& !TextUtils.equals(topActivity,
						LorrotroPayActivity.class.getCanonicalName())
				&& !TextUtils.equals(topActivity,
						NewVipActivity.class.getCanonicalName())
				&& !TextUtils.equals(topActivity,
						NewVipRenewActivity.class.getCanonicalName())
				&& !TextUtils.equals(topActivity,
						NewMineFcoinActivity.class.getCanonicalName())
				&& !TextUtils.equals(topActivity,
						PayActivity1.class.getCanonicalName())
				&& !TextUtils.equals(topActivity,
						EmbedHtmlActivity.class.getCanonicalName())
				&& !TextUtils.equals(topActivity,
						EventDetailsActivity.class.getCanonicalName())
				&& !TextUtils.equals(topActivity,
						TermsServiceActivity.class.getCanonicalName())
				&& !TextUtils.equals(topActivity,
						VideoCallActivity.class.getCanonicalName())
				&& !TextUtils.equals(topActivity,
						ChatSingleCallActivity.class.getCanonicalName())
				&& !TextUtils.equals(topActivity,
						QuickPayTypeToTalkActivity.class.getCanonicalName())
				&& !TextUtils.equals(topActivity,
						LoadingActivity.class.getCanonicalName())) {

			// optInt returns 0 for a missing key, so only an explicit 2 takes the media path. For
			// example, 0 or 1 opens the call at once with a null local path.
			if (videoInfo.optInt(StringDecoder.decode("")) != 2) {
				startVideoCallActivity(topActivity, videoInfo, null);

			} else {
				EventShortcuts.reportEvent14();

				final String mediaUrl = videoInfo.optString(StringDecoder
						.decode(""));


				// A missing or empty URL skips the cache and opens the call without a local file.
				if (TextUtils.isEmpty(mediaUrl)) {
					startVideoCallActivity(topActivity, videoInfo, null);
				} else {

					final ImageFileCache cache = new ImageFileCache();
					// On a cache hit the cached path is passed immediately, on the calling thread.
					if (cache.isCached(mediaUrl)) {
						startVideoCallActivity(topActivity, videoInfo,
								cache.cachePathFor(mediaUrl));
					} else {
						// 未缓存时在后台线程下载后再启动
						new Thread(new Runnable() {
							@Override
							public void run() {
								// The path returned by the download is passed on, and the activity
								// is then started from this worker thread rather than from the
								// caller's thread.
								String localPath = cache.downloadFile(mediaUrl);
								startVideoCallActivity(topActivity, videoInfo, localPath);
							}
						}).start();
					}
				}
			}

		} else {
			// The suppressing top activity name is appended to the log, so blocked calls can be
			// traced.
			Logger.log(StringDecoder.decode(""),
					StringDecoder.decode("")
							+ topActivity);
		}
	}

	/**
	 * Copies three string fields and three int fields from the payload into extras, plus
	 * localPath, which is null on the non-media paths. Absent keys become "" or 0 through
	 * optString and optInt.
	 */
	private static void startVideoCallActivity(String topActivity,
			JSONObject videoInfo, String localPath) {

		Intent callIntent = new Intent()
				.putExtra(StringDecoder.decode(""),
						videoInfo.optString(StringDecoder.decode("")))
				.putExtra(StringDecoder.decode(""),
						videoInfo.optString(StringDecoder.decode("")))
				.putExtra(StringDecoder.decode(""),
						videoInfo.optString(StringDecoder.decode("")))
				.putExtra(StringDecoder.decode(""),
						videoInfo.optInt(StringDecoder.decode("")))
				.putExtra(StringDecoder.decode(""),
						videoInfo.optInt(StringDecoder.decode("")))
				.putExtra(StringDecoder.decode(""),
						videoInfo.optInt(StringDecoder.decode("")))
				.putExtra(StringDecoder.decode(""), localPath);

		// With a live activity, the screen is woken without vibration, the private chat with the
		// payload's user is opened, and VideoCallActivity is started last so that it sits above
		// the chat.
		if (BaseActivity.currentActivity != null) {
			wakeUpDevice(BaseActivity.currentActivity, false);

			RongIM.getInstance().startPrivateChat(BaseActivity.currentActivity,
					videoInfo.optString(StringDecoder.decode("")),
					videoInfo.optString(StringDecoder.decode("")));
			callIntent.setClass(BaseActivity.currentActivity,
					VideoCallActivity.class);
			BaseActivity.currentActivity.startActivity(callIntent);
		} else {
			// Starting from the application context requires FLAG_ACTIVITY_NEW_TASK. The chat is
			// reached by a URI made of a decoded prefix and the package name, a decoded path
			// segment, the lowercase PRIVATE type name, and two query parameters taken from the
			// payload. If the application instance is null, nothing is started.
			if (MyApplication.getInstance2() != null) {
				wakeUpDevice(MyApplication.getInstance2(), false);
				MyApplication.getInstance2().startActivity(
						new Intent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
								.setData(
										Uri.parse(
												StringDecoder.decode("")
														+ MyApplication
																.getInstance2()
																.getPackageName())
												.buildUpon()
												.appendPath(StringDecoder.decode(""))
												.appendPath(
														Conversation.ConversationType.PRIVATE
																.getName()
																.toLowerCase())
												.appendQueryParameter(
														StringDecoder
																.decode(""),
														videoInfo.optString(StringDecoder
																.decode("")))
												.appendQueryParameter(
														StringDecoder
																.decode(""),
														videoInfo.optString(StringDecoder
																.decode("")))
												.build()));
				// setFlags replaces the flags on callIntent, which had none, so this intent
				// carries only NEW_TASK.
				callIntent.setClass(MyApplication.getInstance2(),
						VideoCallActivity.class).setFlags(
						Intent.FLAG_ACTIVITY_NEW_TASK);
				MyApplication.getInstance2().startActivity(callIntent);
			}
		}
	}

	/**
	 * The screen is always woken with vibration. Opening the chat is skipped whenever
	 * ChatFragmentActivity is on top, whichever conversation it shows.
	 */
	private synchronized static void openPrivateChat(JSONObject chatInfo) {
		final String topActivity = CommonUtils.getTopActivityName(MyApplication
				.getInstance2());
		if (BaseActivity.currentActivity != null) {
			wakeUpDevice(BaseActivity.currentActivity, true);

			if (!TextUtils.equals(topActivity,
					ChatFragmentActivity.class.getCanonicalName())) {
				RongIM.getInstance().startPrivateChat(
						BaseActivity.currentActivity,
						chatInfo.optString(StringDecoder.decode("")),
						chatInfo.optString(StringDecoder.decode("")));
			}
		} else {
			// The fallback uses the same conversation URI as startVideoCallActivity, built from
			// this payload's two fields.
			if (MyApplication.getInstance2() != null) {
				wakeUpDevice(MyApplication.getInstance2(), true);

				if (!TextUtils.equals(topActivity,
						ChatFragmentActivity.class.getCanonicalName())) {
					MyApplication
							.getInstance2()
							.startActivity(
									new Intent()
											.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
											.setData(
													Uri.parse(
															StringDecoder
																	.decode("")
																	+ MyApplication
																			.getInstance2()
																			.getPackageName())
															.buildUpon()
															.appendPath(
																	StringDecoder
																			.decode(""))
															.appendPath(
																	Conversation.ConversationType.PRIVATE
																			.getName()
																			.toLowerCase())
															.appendQueryParameter(
																	StringDecoder
																			.decode(""),
																	chatInfo.optString(StringDecoder
																			.decode("")))
															.appendQueryParameter(
																	StringDecoder
																			.decode(""),
																	chatInfo.optString(StringDecoder
																			.decode("")))
															.build()));
				}
			}
		}

	}

	// 唤醒设备
	@SuppressWarnings("deprecation")
	private static void wakeUpDevice(Context context, boolean isWithVibrator) {
		// Gets the PowerManager and builds a wake lock whose ACQUIRE_CAUSES_WAKEUP flag turns the
		// screen on when the lock is acquired. isScreenOn is deprecated, hence the annotation on
		// this method.
		PowerManager pm = (PowerManager) context
				.getSystemService(StringDecoder.decode(""));
		PowerManager.WakeLock wl = pm.newWakeLock(
				PowerManager.ACQUIRE_CAUSES_WAKEUP
						| PowerManager.SCREEN_DIM_WAKE_LOCK,
				StringDecoder.decode(""));
		boolean screenOn = pm.isScreenOn();
		// The lock is used only when the screen is off, and it is released right after acquiring.
		// This lights the screen without holding it on, and afterwards the normal screen timeout
		// applies.
		if (!screenOn) {
			// 点亮亮屏
			wl.acquire();
			wl.release();
		}
		// 振动
		if (isWithVibrator) {
			Vibrator vib = (Vibrator) context
					.getSystemService(StringDecoder.decode(""));
			// hasVibrator exists only from API 11, so older devices vibrate for 200 ms without the
			// check.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				if (vib.hasVibrator()) {
					vib.vibrate(200);
				}
			} else {
				vib.vibrate(200);
			}
		}
	}

	/**
	 * The target is treated as being in view only when ChatFragmentActivity is on top and
	 * MyApplication.currentChatId equals the target. In that case the text is inserted as a plain
	 * message. Otherwise it is inserted as an incoming message with ReceivedStatus(0). Both paths
	 * read the same decoded key and reuse the original message's sent time, with the target id as
	 * both conversation and sender.
	 */
	private static void insertTextMessage(final Message message,
			JSONObject gift_info) {

		boolean isChattingWithTarget = TextUtils.equals(CommonUtils
				.getTopActivityName(MyApplication.getInstance2()),
				ChatFragmentActivity.class.getCanonicalName())
				&& TextUtils.equals(message.getTargetId(),
						MyApplication.currentChatId);

		if (isChattingWithTarget) {
			TextMessage contentMessage = TextMessage.obtain(gift_info
					.optString(StringDecoder.decode("")));

			// No callback is passed here, so the result of this insert is not observed.
			RongIM.getInstance().insertMessage(Conversation.ConversationType.PRIVATE,
					message.getTargetId(), message.getTargetId(),
					contentMessage, message.getSentTime(), null);
		} else {

			TextMessage contentMessage = TextMessage.obtain(gift_info
					.optString(StringDecoder.decode("")));

			RongIM.getInstance().insertIncomingMessage(
					Conversation.ConversationType.PRIVATE, message.getTargetId(),
					message.getTargetId(), new Message.ReceivedStatus(0),
					contentMessage, message.getSentTime(),
					new RongIMClient.ResultCallback() {

						@Override
						public void onSuccess(Object t) {
							// The callback is raw, so the inserted Message arrives as Object and
							// is cast.
							markReceived((Message) t);
						}

						public void markReceived(Message message) {

							// The inserted message's sent status is set to RECEIVED, using the id
							// assigned by the insert.
							RongIM.getInstance().setMessageSentStatus(
									message.getMessageId(),
									Message.SentStatus.RECEIVED, null);
						}

						// Insert failures are ignored, and no status change or retry follows.
						@Override
						public void onError(RongIMClient.ErrorCode e) {

						}

					});
		}

		// 判断是否需要解锁召回
		startRecallActivity(gift_info.optString(StringDecoder.decode("")),
				gift_info.optString(StringDecoder.decode("")));

	}

	/**
	 * RecallActivity opens when the id is non-empty and either recall is enabled or the screen is
	 * locked. For example, with recall disabled, a locked screen and id "42", the second branch
	 * opens it with the locked extra set to true. An empty id opens nothing.
	 */
	public static void startRecallActivity(String uidAndStoreInt,
			String messageId) {
		// 判断是否需要解锁召回
		boolean locked = CommonUtils.isScreenLocked(MyApplication
				.getInstance2());

		if (MyApplication.recallEnabled && !TextUtils.isEmpty(uidAndStoreInt)) {
			if (BaseActivity.currentActivity != null) {
				// Started from the current activity without NEW_TASK. The fallback below adds
				// NEW_TASK because it starts from the application context.
				BaseActivity.currentActivity.startActivity(new Intent(
						BaseActivity.currentActivity, RecallActivity.class)
						.putExtra(StringDecoder.decode(""), uidAndStoreInt)
						.putExtra(StringDecoder.decode(""), messageId)
						.putExtra(StringDecoder.decode(""), locked));
			} else {
				if (MyApplication.getInstance2() != null) {
					MyApplication
							.getInstance2()
							.startActivity(
									new Intent(MyApplication.getInstance2(),
											RecallActivity.class)
											.putExtra(
													StringDecoder.decode(""),
													uidAndStoreInt)
											.putExtra(
													StringDecoder.decode(""),
													messageId)
											.putExtra(
													StringDecoder
															.decode(""),
													locked).setFlags(
													Intent.FLAG_ACTIVITY_NEW_TASK));
				}
			}
		} else if (!TextUtils.isEmpty(uidAndStoreInt) && locked) {
			// This branch builds the same intents as the first one; only the entry condition
			// differs.
			if (BaseActivity.currentActivity != null) {
				BaseActivity.currentActivity.startActivity(new Intent(
						BaseActivity.currentActivity, RecallActivity.class)
						.putExtra(StringDecoder.decode(""), uidAndStoreInt)
						.putExtra(StringDecoder.decode(""), messageId)
						.putExtra(StringDecoder.decode(""), locked));
			} else {
				if (MyApplication.getInstance2() != null) {
					MyApplication
							.getInstance2()
							.startActivity(
									new Intent(MyApplication.getInstance2(),
											RecallActivity.class)
											.putExtra(
													StringDecoder.decode(""),
													uidAndStoreInt)
											.putExtra(
													StringDecoder.decode(""),
													messageId)
											.putExtra(
													StringDecoder
															.decode(""),
													locked).setFlags(
													Intent.FLAG_ACTIVITY_NEW_TASK));
				}
			}
		}
	}

	/**
	 * Stores the payload in the target's private conversation as the extra of a RichContentMessage
	 * with decoded title and content, after adding one decoded marker field. A JSONException skips
	 * only the store, and the launch steps below still run.
	 */
	private synchronized static void handleRichContentMessage(
			final JSONObject callData, final String targetUserId) {

		// 插入消息
		try {
			callData.put(StringDecoder.decode(""),
					StringDecoder.decode(""));

			RichContentMessage richContentMessage = RichContentMessage
					.obtain(StringDecoder.decode(""),
							StringDecoder.decode(""),
							null);
			richContentMessage.setExtra(callData.toString());
			RongIM.getInstance().insertMessage(Conversation.ConversationType.PRIVATE,
					targetUserId, targetUserId, richContentMessage, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The top activity is read after the insert, so the message is stored even when the call
		// screen is suppressed below.
		final String topActivity = CommonUtils.getTopActivityName(MyApplication
				.getInstance2());

		if (!TextUtils.equals(topActivity,
				H5PayActivity.class.getCanonicalName())
				&& !TextUtils.equals(topActivity, MyApplication.getInstance2()
						.getPackageName() + StringDecoder.decode(""))
				&& !TextUtils.equals(topActivity,
						LorrotroPayActivity.class.getCanonicalName())
				&& !TextUtils.equals(topActivity,
						NewVipActivity.class.getCanonicalName())
				&& !TextUtils.equals(topActivity,
						NewVipRenewActivity.class.getCanonicalName())
				&& !TextUtils.equals(topActivity,
						NewMineFcoinActivity.class.getCanonicalName())
				&& !TextUtils.equals(topActivity,
						PayActivity1.class.getCanonicalName())
				&& !TextUtils.equals(topActivity,
						EmbedHtmlActivity.class.getCanonicalName())
				&& !TextUtils.equals(topActivity,
						EventDetailsActivity.class.getCanonicalName())
				&& !TextUtils.equals(topActivity,
						TermsServiceActivity.class.getCanonicalName())
				&& !TextUtils.equals(topActivity,
						VideoCallActivity.class.getCanonicalName())
				&& !TextUtils.equals(topActivity,
						ChatSingleCallActivity.class.getCanonicalName())
				&& !TextUtils.equals(topActivity,
						QuickPayTypeToTalkActivity.class.getCanonicalName())
				&& !TextUtils.equals(topActivity,
						LoadingActivity.class.getCanonicalName())) {

			// The payload's id, name and portrait URI are saved before any screen opens, so the
			// chat and call screens can look up this user.
			UserInfoDao.saveUserInfo(new UserInfo(callData.optString(StringDecoder
					.decode("")), callData.optString(StringDecoder
					.decode("")), Uri.parse(callData.optString(StringDecoder
					.decode("")))));

			if (BaseActivity.currentActivity != null) {

				// When the app process is not in the foreground, HallActivity is brought to the
				// front first. The chat and call screens started next then stack on top of it.
				if (!isAppInForeground(BaseActivity.currentActivity)) {
					BaseActivity.currentActivity
							.startActivity(new Intent().setClass(
									BaseActivity.currentActivity,
									HallActivity.class).addFlags(
									Intent.FLAG_ACTIVITY_NEW_TASK
											| Intent.FLAG_ACTIVITY_SINGLE_TOP
											| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
				}

				RongIM.getInstance().startPrivateChat(
						BaseActivity.currentActivity,
						callData.optString(StringDecoder.decode("")),
						callData.optString(StringDecoder.decode("")));

				// Started last so it is on top. It carries the user brief parsed from the payload,
				// a true flag and the code 1002.
				BaseActivity.currentActivity.startActivity(new Intent(
						BaseActivity.currentActivity,
						ChatSingleCallActivity.class)
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
						.putExtra(StringDecoder.decode(""),
								ResponseParser.parseUserBrief(callData))
						.putExtra(StringDecoder.decode(""), true)
						.putExtra(StringDecoder.decode(""), 1002));
			} else {
				// Without a live activity, the chat URI and the call screen are both started with
				// NEW_TASK and CLEAR_TOP, so any activities above an existing instance of the
				// target are cleared.
				if (MyApplication.getInstance2() != null) {
					if (!isAppInForeground(MyApplication.getInstance2())) {
						MyApplication
								.getInstance2()
								.startActivity(
										new Intent()
												.setClass(
														MyApplication
																.getInstance2(),
														HallActivity.class)
												.addFlags(
														Intent.FLAG_ACTIVITY_NEW_TASK
																| Intent.FLAG_ACTIVITY_SINGLE_TOP
																| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
					}

					MyApplication
							.getInstance2()
							.startActivity(
									new Intent()
											.addFlags(
													Intent.FLAG_ACTIVITY_NEW_TASK
															| Intent.FLAG_ACTIVITY_CLEAR_TOP)
											.setData(
													Uri.parse(
															StringDecoder
																	.decode("")
																	+ MyApplication
																			.getInstance2()
																			.getPackageName())
															.buildUpon()
															.appendPath(
																	StringDecoder
																			.decode(""))
															.appendPath(
																	Conversation.ConversationType.PRIVATE
																			.getName()
																			.toLowerCase())
															.appendQueryParameter(
																	StringDecoder
																			.decode(""),
																	callData.optString(StringDecoder
																			.decode("")))
															.appendQueryParameter(
																	StringDecoder
																			.decode(""),
																	callData.optString(StringDecoder
																			.decode("")))
															.build()));

					MyApplication
							.getInstance2()
							.startActivity(
									new Intent(MyApplication.getInstance2(),
											ChatSingleCallActivity.class)
											.addFlags(
													Intent.FLAG_ACTIVITY_NEW_TASK
															| Intent.FLAG_ACTIVITY_CLEAR_TOP)
											.putExtra(
													StringDecoder.decode(""),
													ResponseParser
															.parseUserBrief(callData))
											.putExtra(
													StringDecoder.decode(""),
													true)
											.putExtra(
													StringDecoder.decode(""),
													1002));
				}
			}
		} else {
			Logger.log(StringDecoder.decode(""),
					StringDecoder.decode("")
							+ topActivity);
		}
	}

	/**
	 * Follows the same steps as handleRichContentMessage: mark and store the payload, test the
	 * fourteen-name list in a different order, save the user, then bring up the hall, chat and
	 * call screens. It also shares the class lock.
	 */
	private synchronized static void handleIncomingCall(final JSONObject callData,
													   final String targetUserId) {

		// 插入消息
		try {
			callData.put(StringDecoder.decode(""), StringDecoder.decode(""));

			RichContentMessage richContentMessage = RichContentMessage.obtain(StringDecoder.decode(""),
					StringDecoder.decode(""),
					null);

			richContentMessage.setExtra(callData.toString());
			RongIM.getInstance().insertMessage(Conversation.ConversationType.PRIVATE,
					targetUserId, targetUserId, richContentMessage, null);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		final String topActivity = CommonUtils.getTopActivityName(MyApplication.getInstance2());

		// These are the same fourteen names as in launchVideoCall, listed in a different order.
		if (!TextUtils.equals(topActivity, H5PayActivity.class.getCanonicalName()) &&
				!TextUtils.equals(topActivity, MyApplication.getInstance2().getPackageName() + StringDecoder.decode("")) &&
				!TextUtils.equals(topActivity, LorrotroPayActivity.class.getCanonicalName())
				&& !TextUtils.equals(topActivity, NewVipActivity.class.getCanonicalName())
				&& !TextUtils.equals(topActivity, NewVipRenewActivity.class.getCanonicalName())
				&& !TextUtils.equals(topActivity, PayActivity1.class.getCanonicalName())
				&& !TextUtils.equals(topActivity,
						EventDetailsActivity.class.getCanonicalName())
				&& !TextUtils.equals(topActivity,
						NewMineFcoinActivity.class.getCanonicalName())
				&& !TextUtils.equals(topActivity, EmbedHtmlActivity.class.getCanonicalName()) &&
				!TextUtils.equals(topActivity,
						TermsServiceActivity.class.getCanonicalName()) &&
				!TextUtils.equals(topActivity, VideoCallActivity.class.getCanonicalName()) &&
				!TextUtils.equals(topActivity, ChatSingleCallActivity.class.getCanonicalName()) &&
				!TextUtils.equals(topActivity, QuickPayTypeToTalkActivity.class.getCanonicalName())
				&& !TextUtils.equals(topActivity, LoadingActivity.class.getCanonicalName())) {

			UserInfoDao.saveUserInfo(new UserInfo(callData.optString(StringDecoder.decode("")),
					callData.optString(StringDecoder.decode("")), Uri.parse(callData.optString(StringDecoder.decode("")))));


			if (BaseActivity.currentActivity != null) {


				if (!isAppInForeground(BaseActivity.currentActivity)) {
					BaseActivity.currentActivity.startActivity(
							new Intent().setClass(BaseActivity.currentActivity, HallActivity.class)
									.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
											| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
				}

				RongIM.getInstance().startPrivateChat(BaseActivity.currentActivity,
						callData.optString(StringDecoder.decode("")),
						callData.optString(StringDecoder.decode("")));

				BaseActivity.currentActivity.startActivity(
						new Intent(BaseActivity.currentActivity, ChatSingleCallActivity.class)
								.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
								.putExtra(StringDecoder.decode(""), ResponseParser.parseUserBrief(callData))
								.putExtra(StringDecoder.decode(""), true)
								.putExtra(StringDecoder.decode(""), 1002));

			} else {
				if (MyApplication.getInstance2() != null) {

					if (!isAppInForeground(MyApplication.getInstance2())) {
						MyApplication.getInstance2().startActivity(
								new Intent().setClass(MyApplication.getInstance2(), HallActivity.class)
										.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
												| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
					}

					MyApplication.getInstance2().startActivity(
							new Intent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
									.setData(Uri.parse(StringDecoder.decode("") + MyApplication.getInstance2().getPackageName())
											.buildUpon()
											.appendPath(StringDecoder.decode(""))
											.appendPath(Conversation.ConversationType.PRIVATE.getName().toLowerCase())
											.appendQueryParameter(StringDecoder.decode(""),
													callData.optString(StringDecoder.decode("")))
											.appendQueryParameter(StringDecoder.decode(""),
													callData.optString(StringDecoder.decode("")))
											.build())
					);

					MyApplication.getInstance2().startActivity(
							new Intent(MyApplication.getInstance2(), ChatSingleCallActivity.class)
									.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
									.putExtra(StringDecoder.decode(""), ResponseParser.parseUserBrief(callData))
									.putExtra(StringDecoder.decode(""), true)
									.putExtra(StringDecoder.decode(""), 1002)
					);
				}
			}
		} else {

			Logger.log(StringDecoder.decode(""),StringDecoder.decode("") + topActivity);
		}

	}


	/**
	 * Looks for a running process whose name equals the package name and whose importance is
	 * FOREGROUND. Processes with any other name, such as a suffixed service process, are not
	 * counted.
	 */
	private static boolean isAppInForeground(Context context) {
		ActivityManager activityManager = (ActivityManager) context
				.getApplicationContext().getSystemService(
						StringDecoder.decode(""));
		String packageName = context.getApplicationContext().getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		// A null process list is treated as not being in the foreground.
		if (appProcesses == null) {
			return false;

		}
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {

				return true;
			}
		}
		return false;
	}

}
