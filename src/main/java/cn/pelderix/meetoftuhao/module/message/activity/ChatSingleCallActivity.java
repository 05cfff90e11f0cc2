/*
 * Runs a one-to-one voice call screen whose path is chosen by the int call type in the starting
 * intent (1001 or 1002). Signaling callbacks, RtcEngine events, button clicks and timer ticks all
 * post numbered messages to uiHandler, and that handler makes every state change: ringing,
 * answering, hanging up, per-second clocks, the recording-based trial and closing. startTimer runs
 * one java.util.Timer whose kind decides which tick message it posts each second; stopTimers
 * cancels it and resets elapsedSeconds. The shared flags cancelled, joined, leftChannel, isClose
 * and endNoticeShown decide whether an ending goes through leaving the RTC channel or straight to
 * the delayed close, and keep the end toast and chat entry to one. Server calls go through
 * RequestFactory and their results return in onSuccess, keyed by request id; chat lines typed or
 * received during the call fill a small list backed by a SimpleAdapter.
 */
package cn.pelderix.meetoftuhao.module.message.activity;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.StringDecoder;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.api.RequestFactory;
import cn.pelderix.meetoftuhao.bean.Agora;
import cn.pelderix.meetoftuhao.bean.Present;
import cn.pelderix.meetoftuhao.bean.RecordingUrl;
import cn.pelderix.meetoftuhao.bean.TalkTopic;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.json.ResponseParser;
import cn.pelderix.meetoftuhao.module.agoracall.service.SignalingService;
import cn.pelderix.meetoftuhao.module.agoracall.signaling.CallHelper;
import cn.pelderix.meetoftuhao.module.agoracall.signaling.SignalingManager;
import cn.pelderix.meetoftuhao.module.agoracall.signing.RequestSigner;
import cn.pelderix.meetoftuhao.module.base.view.LimitDialog;
import cn.pelderix.meetoftuhao.module.message.adapter.PresentGridAdapter;
import cn.pelderix.meetoftuhao.module.pay.activity.NewVipActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.QuickPayTypeToTalkActivity;
import cn.pelderix.meetoftuhao.module.user.utils.AnimatedImageLoader;
import cn.pelderix.meetoftuhao.net.NetworkUtils;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.JsonUtils;
import cn.pelderix.meetoftuhao.utils.LoginGuard;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.NotificationHelper;

import com.facebook.drawee.view.SimpleDraweeView;

import frame.analytics.EventShortcuts;
import frame.listener.DelayClickListener;
import frame.http2.JsonResult;
import frame.util.Logger;
import frame.util.NetUtil;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.rong.common.RLog;
import io.rong.imkit.IExtensionClickListener;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.emoticon.AndroidEmoji;
import io.rong.imkit.mention.RongMentionManager;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.MessageContent;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatSingleCallActivity extends BaseActivity implements View.OnClickListener, SignalingManager.SignalingListener {

	/**
	 * Asset path that handleIntent passes to playRing for the looping ring; playRing opens it with
	 * AssetManager.openFd.
	 */
	private static final String RING_ASSET_PATH = StringDecoder.decode("");

	/**
	 * Intent extra key read in handleIntent; a missing extra gives -1, which matches neither
	 * switch case, so the screen shows nothing call-specific.
	 */
	public static final String EXTRA_CALL_TYPE = StringDecoder.decode("");

	/**
	 * Action that registerHangupReceiver subscribes hangupReceiver to; it is public so other
	 * components can broadcast it.
	 */
	public static final String ACTION_CALL_CANCEL = StringDecoder.decode("");

	private EditText inputEditText;

	private LinearLayout buyVipLayout;

	private RelativeLayout callConnectedLayout;

	private LinearLayout callIncomingLayout;

	private ImageView sexImage;

	private LinearLayout topicLayout;

	private TextView topicText;

	private Drawable hangupGrayDrawable;

	private Drawable hangupDrawable;

	/**
	 * The other party; handleIntent parses it from a JSON extra for type 1001 and reads a
	 * Serializable extra for 1002. Its getVipExpire() value is used as the chat target id and as
	 * part of several preference keys.
	 */
	private User peerUser;

	/**
	 * Filled from the responses to requests 110 and 331; its channel and uid are the target of
	 * sendAgoraInvite.
	 */
	private Agora agora;

	/**
	 * Text taken from a refused call-request response (331); message 667 shows it in place of the
	 * default toast when it is not empty.
	 */
	private String noticeMessage;

	private MediaPlayer mp;

	/**
	 * The single tick timer; startTimer replaces it with a new one and stopTimers cancels it and
	 * sets it to null.
	 */
	private Timer ttimer;

	private TimerTask ttask;

	/**
	 * Set by startTimer; message 444 measures the ringing timeout from this instant.
	 */
	private long timerStartTime;

	private long tickTime;

	/**
	 * Non-null only while acquireWakeLock has disabled the keyguard; releaseWakeLock re-enables it
	 * and clears the field.
	 */
	private KeyguardManager.KeyguardLock kl;

	private Vibrator vibrator;

	private PowerManager.WakeLock wl;

	/**
	 * Seconds of talk time covered by the current getLongitude() value, computed in
	 * updateAffordableSeconds and onResume; message 555 compares elapsed time against it.
	 */
	private int affordableSeconds;

	private PopupWindow presentPopup;

	/**
	 * Gift chosen in message 115. It is kept until the gift request (502) answers: on success it
	 * feeds sendPresentMessage, on failure or exception it is cleared.
	 */
	private Present pendingPresent;

	/**
	 * Created in profile(); it plays the trial recording in message 447 and is stopped by
	 * stopRing.
	 */
	private AnimatedImageLoader anim;

	/**
	 * Filled by the response to request 701; when it is null or empty at the trial connect point,
	 * the trial ends with a toast instead of playing.
	 */
	private List<RecordingUrl> recordings;

	/**
	 * Signaling channel of the call: read from the intent for type 1001, taken from the 331
	 * response for 1002. endCall sends channelInviteEnd only when this and peerAccount are both
	 * non-empty.
	 */
	private String channelName;

	/**
	 * Remote signaling account, set alongside channelName; it is the target of invite accept,
	 * refuse and end.
	 */
	private String peerAccount;

	private int calltype;

	/**
	 * Created lazily by initRtcEngine just before joining; onDestroy destroys the engine and
	 * clears the field.
	 */
	private RtcEngine rtcEngine;

	LocalMessageReceiver messageReceiver;

	private TextView trialPayText;

	private SimpleDraweeView headerBgImage;

	private SimpleDraweeView headerImage;

	private TextView nickNameText;

	private TextView remindText;

	private TextView callTimeText;

	private TextView incomingTipsText;

	private ImageView typeButton;

	private ImageView giftButton;

	private ImageView muteButton;

	private ImageView speakerButton;

	private TextView answerButton;

	private TextView activeHangupButton;

	private TextView receivedHangupButton;

	private RelativeLayout hangupCloseButton;

	private RelativeLayout talkButtonLayout;

	private TextView typeListTop;

	private ListView messageList;

	private RongExtension inputExtension;

	/**
	 * Toggled by message 101 and applied again in onJoinChannelSuccess, so a choice made before
	 * the join still takes effect.
	 */
	private boolean isMute = false;

	private boolean isSpeaker = false;

	// set once the end-of-call toast and message have been shown
	private boolean endNoticeShown = false;

	/**
	 * Set by handleCallEnded. Once true, a join success or a peer acceptance that arrives later
	 * ends the call instead of talking, and several hang-up paths skip endCall.
	 */
	private boolean cancelled = false;

	/**
	 * Set on the UI thread when the RTC join succeeds. Before that, hang-ups refuse or end the
	 * invite; after it, endings go through leaving the channel.
	 */
	private boolean joined = false;

	/**
	 * Set when the RTC channel has been left; leaveRtcChannel and onError check it so the leave
	 * and its status report are not repeated.
	 */
	private boolean leftChannel = false;

	/**
	 * Marks a call that was closed without talking; the leave and error paths then report 0 talk
	 * seconds and skip the duration chat entry.
	 */
	private boolean isClose = false;

	/**
	 * Message 444 ends the ringing once the whole seconds since timerStartTime reach this value,
	 * i.e. after about 30 ticks.
	 */
	private int callTimeoutSeconds = 30;

	/**
	 * Read from a boolean extra for type 1002; it also sets callRole to 1 and sends hang-ups and
	 * answers down their own branches.
	 */
	private boolean outgoing = false;

	/**
	 * Call clock in seconds, shown and then incremented by messages 446 and 555; stopTimers resets
	 * it to 0.
	 */
	private int elapsedSeconds = 0;

	/**
	 * Extra ticks that message 555 counts down once affordable time is used up before it ends the
	 * call; onResume restores it to 60 when its preference flag is set.
	 */
	private int graceSeconds = 60;

	/**
	 * Copy of elapsedSeconds taken by message 555 after each increment; it survives the reset in
	 * stopTimers, so error reports and the gift check can still use the talk length.
	 */
	private int talkSeconds = 0;

	/**
	 * 1 when the outgoing extra is true, otherwise 0; it is sent with every status report and call
	 * request, and only role 0 reports a first call and gets the random recording check.
	 */
	private int callRole = 0;

	/**
	 * While this is true and hangupCountdown is positive, ticks 444 and 445 keep the hang-up
	 * button disabled and show the countdown.
	 */
	private boolean hangupCountdownActive = false;

	/**
	 * Count shown on the ringing screen. Message 444 shows it and then decrements it; 445
	 * decrements it first and also uses it as the trial's clock.
	 */
	private int hangupCountdown = 10;

	/**
	 * Trial playback count: message 446 decrements it before each check, so it shows 5 down to 1
	 * over five ticks and ends playback on the sixth.
	 */
	private int trialCountdown = 6;

	/**
	 * Field initialiser, so it reads MyApplication.userDataConfig when the activity object is
	 * created; the 501 response later sets it to 1 or 0, and it is sent inside the invite payload.
	 */
	private int vip = isGiftEnabled() ? 1 : 0;

	/**
	 * Chosen once per screen: Math.random() * 3.0 cut to int gives 0, 1 or 2. It moves the trial
	 * connect point and lengthens the delay of message 667, e.g. 2 gives (2 + 3) * 1000 = 5000 ms.
	 */
	private int randomDelaySeconds = (int) (Math.random() * 3.0);

	/**
	 * Request code of the pay page opened by message 222; onActivityResult matches it in its
	 * switch, which is why it is a compile-time constant.
	 */
	private final int presentRequestCode = 201;

	/**
	 * Request code of the pay page opened by message 223 after a trial; an OK result with the
	 * matching action restarts the call with message 221.
	 */
	private final int retryRequestCode = 202;

	/**
	 * Rows of the in-call chat list; each map has up to three keys that the adapter binds to the
	 * title, text and image views.
	 */
	private List<Map<String, String>> messages = new LinkedList<Map<String, String>>();

	/**
	 * Built with the application context because field initialisers run before onCreate; any
	 * change to messages must be followed by notifyDataSetChanged, as every producer here does.
	 */
	private SimpleAdapter adapter = new SimpleAdapter(MyApplication.getInstance2(), messages,
			R.layout.yh_chat_voip_chat_list_item, new String[] {
					StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode("")}, new int[] {
					R.id.yh_chat_voip_list_item_title,
					R.id.yh_chat_voip_list_item_text,
					R.id.yh_chat_voip_list_item_img}) {
		@Override
		public void setViewText(TextView v, String text) {
			if (!TextUtils.isEmpty(text)) {
				SpannableStringBuilder span = new SpannableStringBuilder(text);
				AndroidEmoji.ensure(span);
				v.setText(span);
			} else {
				v.setText(text);
			}
		}

		@Override
		public void setViewImage(ImageView v, String img) {
			SimpleDraweeView headImage = (SimpleDraweeView) v;
			if (!TextUtils.isEmpty(img)) {
				headImage.setImageURI(img);
			} else {
				headImage.setImageURI(Uri.parse(StringDecoder.decode("")));
			}
		}
	};

	/**
	 * RtcEngine calls these methods off the main thread, so every callback that touches views or
	 * fields posts a Runnable to the UI thread and returns early if the activity is already
	 * finishing.
	 */
	private final IRtcEngineEventHandler rtcEventHandler = new IRtcEngineEventHandler() {
		@Override
		public void onJoinChannelSuccess(final String channel, int uid, int elapsed) {

			Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (isFinishing()) {
						return;
					}
					// joined must be set before the cancelled check below, so that handleCallEnded
					// takes the leave-channel route instead of closing straight away.
					joined = true;

					SignalingService.agoraSignal.channelJoin(channel);

					rtcEngine.muteLocalAudioStream(isMute);
					// A hang-up can arrive between joinChannel and this callback; in that case the
					// fresh connection is ended at once rather than shown as a talk.
					if (cancelled) {
						isClose = true;
						handleCallEnded(StringDecoder.decode(""));
						return;
					}

					if (calltype == 1001) {
						EventShortcuts.trackIncomingCallConnected();
					} else if (calltype == 1002) {
						if (outgoing) {
							EventShortcuts.trackOutgoingCallConnected();
						} else {
							EventShortcuts.trackDialConnected();
						}
					}
					showTalkingState();
					// Drops ring ticks (444) still queued, then starts the kind-4 timer whose
					// message 555 drives the talk clock, and reports the connected status.
					uiHandler.removeMessages(444);
					startTimer(4);
					reportCallStatus(2, 2, System.currentTimeMillis(), 0, callRole);
				}
			});
		}

		@Override
		public void onRejoinChannelSuccess(String s, int i, int i1) {
		}

		@Override
		public void onError(final int err) {
			Logger.log(StringDecoder.decode(""), StringDecoder.decode("") + err);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (isFinishing()) {
						return;
					}
					// Reports the end only if onLeaveChannel has not already done so; a call
					// marked isClose reports 0 seconds instead of talkSeconds.
					if (!leftChannel) {
						reportCallStatus(2, 4, System.currentTimeMillis(), (!isClose ? talkSeconds : 0), callRole);
					}

					// The close button is re-enabled before closing; onChannelUserLeaved disables
					// it on its own path.
					hangupCloseButton.setEnabled(true);
					closeActivity();
				}
			});
		}

		@Override
		public void onLeaveChannel(final IRtcEngineEventHandler.RtcStats stats) {
			Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (isFinishing()) {
						return;
					}

					// Writes a boolean preference keyed by the current user id, only when the key
					// is not stored yet.
					if (!NetUtil.contains(StringDecoder.decode("") + MyApplication.currentUser.getUserId().longValue())) {
						NetUtil.putBoolean(StringDecoder.decode("") + MyApplication.currentUser.getUserId().longValue(), true);
					}

					// leftChannel is set here, after the RTC leave has finished, so a repeated
					// leaveRtcChannel call does nothing.
					SignalingService.agoraSignal.channelLeave(channelName);
					leftChannel = true;
					stopTimers();
					// For a real talk, RtcStats.totalDuration is both reported and written to
					// chat, e.g. 75 seconds is split by formatDuration into 1 minute and 15
					// seconds.
					if (!isClose) {
						reportCallStatus(2, 4, System.currentTimeMillis(), stats.totalDuration, callRole);

						insertCallMessage(StringDecoder.decode(""), TextMessage.obtain(StringDecoder.decode("") + formatDuration(stats.totalDuration, false)), true);

					} else {
						reportCallStatus(2, 4, System.currentTimeMillis(), 0, callRole);
					}
				}
			});
		}

		@Override
		public void onUserJoined(int uid, int elapsed) {
			Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
		}

		@Override
		public void onUserOffline(int uid, final int reason) {
			Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (isFinishing()) {
						return;
					}
					// Only reason 1 ends the invite; other offline reasons are ignored here.
					if (reason == 1) {
						endCall();
					}

				}
			});
		}

		@Override
		public void onUserMuteAudio(int uid, boolean muted) {
			Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (isFinishing()) {
						return;
					}
				}
			});
		}

		@Override
		public void onRtcStats(final IRtcEngineEventHandler.RtcStats stats) {
			Logger.log(StringDecoder.decode(""), StringDecoder.decode("") + stats);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (isFinishing()) {
						return;
					}
					// Every stats callback sends a status report with these fixed values.
					reportCallStatus(1, 2, System.currentTimeMillis(), 0, callRole);
				}
			});
		}

		@Override
		public void onAudioRouteChanged(int routing) {
			Logger.log(StringDecoder.decode(""), StringDecoder.decode("") + routing);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (isFinishing()) {
						return;
					}
				}
			});
		}

		@Override
		public void onConnectionInterrupted() {
			Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (isFinishing()) {
						return;
					}
					// An interruption ends the invite; a lost connection only leaves the RTC
					// channel and lets onLeaveChannel do the reporting.
					showToast(StringDecoder.decode(""));
					endCall();
				}
			});
		}

		@Override
		public void onConnectionLost() {
			Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (isFinishing()) {
						return;
					}
					leaveRtcChannel();
				}
			});
		}

	};

	/**
	 * Main-thread state machine: timers, clicks, callbacks and server results only post numbered
	 * messages, and the work happens here, so no field is changed on two threads at once through
	 * these paths.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
				case 101:
					if (rtcEngine != null) {
						// The flag flips only inside the engine check; with no engine yet the icon
						// is redrawn for the unchanged state.
						rtcEngine.muteLocalAudioStream(isMute = !isMute);
					}
					if (isMute) {
						muteButton.setImageResource(R.drawable.btn_mute_pressed);
					} else {
						muteButton.setImageResource(R.drawable.btn_mute_n);
					}
					break;
				case 102:
					if (rtcEngine != null) {
						rtcEngine.setEnableSpeakerphone(isSpeaker = !isSpeaker);
					}
					if (isSpeaker) {
						speakerButton.setImageResource(R.drawable.btn_receiver_pressed);
					} else {
						speakerButton.setImageResource(R.drawable.btn_receiver_n);
					}
					break;
				case 103:
					// Without a network a close is scheduled but the hang-up still runs, so the
					// peer is told if possible.
					if (!NetworkUtils.isNetworkAvailable(getActivity())) {
						showToast(StringDecoder.decode(""));
						sendEmptyMessageDelayed(666, 1000L);
					}
					// Three routes: the outgoing side ends the invite unless already cancelled;
					// type 1001 before joining refuses the invite and closes after one second;
					// anything else ends the invite, whose end callback finishes the screen.
					if (outgoing) {
						EventShortcuts.trackOutgoingCallHungUp();
						if (!cancelled) {
							endCall();
							insertCallMessage(StringDecoder.decode(""), TextMessage.obtain(StringDecoder.decode("")), false);
						}
						showToast(StringDecoder.decode(""));
					} else if (calltype == 1001 && !joined) {
						if (!TextUtils.isEmpty(channelName) && !TextUtils.isEmpty(peerAccount)) {
							SignalingService.agoraSignal.channelInviteRefuse(channelName, peerAccount, 0, "");
						}
						reportCallStatus(2, 3, System.currentTimeMillis(), 0, callRole);
						if (!endNoticeShown) {
							endNoticeShown = true;
							showToast(StringDecoder.decode(""));
							insertCallMessage(StringDecoder.decode(""), TextMessage.obtain(StringDecoder.decode("")), false);
						}
						sendEmptyMessageDelayed(666, 1000L);
					} else if (!cancelled) {
						endCall();
						if (!endNoticeShown) {
							endNoticeShown = true;
							insertCallMessage(StringDecoder.decode(""), TextMessage.obtain(StringDecoder.decode("")), false);
						}
					}
					// The button matching the call type is disabled so a second tap cannot post
					// another hang-up while the first is in progress.
					if (calltype == 1001) {
						receivedHangupButton.setEnabled(false);
					} else {
						activeHangupButton.setEnabled(false);
					}
					break;
				case 104:
					if (!NetworkUtils.isNetworkAvailable(getActivity())) {
						showToast(StringDecoder.decode(""));
						sendEmptyMessageDelayed(666, 1000L);
					}
					// The network check only schedules a close, but an unavailable call stops the
					// answer here.
					if (!CallHelper.isCallAvailable()) {
						showToast(StringDecoder.decode(""));
						sendEmptyMessageDelayed(666, 1000L);
						break;
					}
					// && binds tighter than ||, so this reads: available and getLongitude() at
					// least the call price, or available and trial enabled, or premium user.
					// Anyone else goes to the pay page (222).
					if (CallHelper.isCallAvailable()
							&& MyApplication.currentUser.getLongitude() >= MyApplication.userDataConfig.getCallPrice()
							|| CallHelper.isCallAvailable() && MyApplication.userDataConfig.isTrialEnabled()
							|| CallHelper.isPremiumUser()) {
						// On the outgoing side an answer restarts the dial flow through message
						// 221 after stopping ring, timer and vibration.
						if (outgoing) {
							EventShortcuts.trackOutgoingCallAnswered();
							stopAll();
							sendEmptyMessage(221);
							break;
						}
						// The stricter test drops the trial option: a trial-only user reaches the
						// pay page here instead of answering.
						if (CallHelper.isCallAvailable()
								&& MyApplication.currentUser.getLongitude() >= MyApplication.userDataConfig.getCallPrice()
								|| CallHelper.isPremiumUser()) {
							// Being joined already when answering means the call is in an odd
							// state, so it is refused and closed instead of joined twice.
							if (joined) {
								isClose = true;
								if (!TextUtils.isEmpty(channelName) && !TextUtils.isEmpty(peerAccount)) {
									SignalingService.agoraSignal.channelInviteRefuse(channelName, peerAccount, 0, "");
								}
								reportCallStatus(2, 3, System.currentTimeMillis(), 0, callRole);
								if (!endNoticeShown) {
									endNoticeShown = true;
									showToast(StringDecoder.decode(""));
									insertCallMessage(StringDecoder.decode(""), TextMessage.obtain(StringDecoder.decode("")), false);
								}
								sendEmptyMessageDelayed(666, 1000L);
								break;
							}
							Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
							stopAll();
							// The engine must exist before joinRtcChannel uses it, and the invite
							// is accepted only after the microphone probe has delivered audio; a
							// failed probe ends the invite.
							initRtcEngine();
							if (checkRecordPermission()) {
								joinRtcChannel(channelName);
								SignalingService.agoraSignal.channelInviteAccept(channelName, peerAccount, 0);
								break;
							}
							if (!cancelled) {
								endCall();
							}
							showToast(StringDecoder.decode(""));
							break;
						}
						sendEmptyMessage(222);
						break;
					}
					sendEmptyMessage(222);
					break;
				case 105:
					showInputBarDelayed();
					break;
				case 106:
					showPresentPopup();
					break;
				case 115:
					presentPopup.dismiss();
					// message.obj must be a Present, or the cast throws and the catch below clears
					// pendingPresent.
					pendingPresent = (Present) message.obj;
					try {
						if (peerUser != null) {
							// During a joined talk the spendable amount is getLongitude() −
							// ceil(talkSeconds / chargeUnit) × price. Example: 100 − ceil(130 /
							// 60) × 10 = 100 − 30 = 70, so a gift priced 80 is refused with a
							// toast.
							if (joined && MyApplication.currentUser.getLongitude()
									- Math.ceil(talkSeconds / MyApplication.userDataConfig.getChargeUnit().doubleValue())
									* MyApplication.userDataConfig.getCallPrice() < pendingPresent.getPrice()) {
								showToast(StringDecoder.decode(""));
								break;
							}
							sendPresentGift(peerUser.getVipExpire().longValue(), peerAccount, pendingPresent.getGiftId());
						}
					} catch (Exception e) {
						pendingPresent = null;
					}
					break;
				case 221:
					// Starts a dial: refreshes affordable seconds, reports a first call for role
					// 0, then picks a paid call, a trial or the pay page.
					updateAffordableSeconds();
					if (callRole == 0) {
						reportFirstCall();
					}
					// Paid route: outgoing layout with the hang-up locked by the countdown, ring,
					// ringing timer, then the server call request (331) whose answer carries the
					// channel.
					if (CallHelper.isCallAvailable()
							&& MyApplication.currentUser.getLongitude() >= MyApplication.userDataConfig.getCallPrice()
							|| CallHelper.isPremiumUser()) {
						showOutgoingCallState();
						hangupCountdownActive = true;
						playRing(StringDecoder.decode(""), true, null, null);
						stopTimers();
						removeMessages(444);
						startTimer(1);
						if (CallHelper.ensureCallPluginReady()) {
							if (peerUser != null) {
								EventShortcuts.trackCallRequested();
								requestCall(peerUser.getUserLevel(), callRole);
								break;
							}
							// With no peer user, the screen shows the end notice once and closes
							// after one second.
							if (!endNoticeShown) {
								endNoticeShown = true;
								showToast(StringDecoder.decode(""));
								insertCallMessage(StringDecoder.decode(""), TextMessage.obtain(StringDecoder.decode("")), false);
							}
							sendEmptyMessageDelayed(666, 1000L);
							break;
						}
						showToast(StringDecoder.decode(""));
						sendEmptyMessageDelayed(666, 1000L);
						break;
					}
					// free trial call that plays a recording
					if (CallHelper.isCallAvailable() && MyApplication.userDataConfig.isTrialEnabled()
							&& !NetUtil.getBoolean(StringDecoder.decode("") + MyApplication.currentUser.getUserId().longValue(), false)
							&& NetUtil.getInt(StringDecoder.decode("") + peerUser.getVipExpire()
									+ MyApplication.currentUser.getUserId().longValue()) < MyApplication.userDataConfig.getTrialLimit()
							&& !MyApplication.isCertifiedUser()) {
						showOutgoingCallState();
						hangupCountdownActive = true;
						stopRing();
						playRing(StringDecoder.decode(""), true, null, null);
						EventShortcuts.trackTrialStarted();
						stopTimers();
						removeMessages(445);
						// The kind-2 timer drives message 445, which both counts down and decides
						// when the trial connects; recordings load in parallel via request 701.
						startTimer(2);
						requestRecordings();
						break;
					}
					// Neither paid nor trial: the outgoing layout is shown with an active hang-up
					// and the pay page opens over it.
					showOutgoingCallState();
					activeHangupButton.setEnabled(true);
					activeHangupButton.setCompoundDrawables(null, hangupDrawable, null, null);
					stopRing();
					playRing(StringDecoder.decode(""), true, null, null);
					stopTimers();
					removeMessages(444);
					startTimer(1);
					sendEmptyMessage(222);
					break;
				case 222:
					EventShortcuts.trackPayPageOpened();
					// The pay page returns to onActivityResult with presentRequestCode; 223 adds
					// an extra Integer 60 and uses retryRequestCode.
					openPageWithThreeExtrasForResult(QuickPayTypeToTalkActivity.class, StringDecoder.decode(""), ChatSingleCallActivity.class,
							StringDecoder.decode(""), peerUser, StringDecoder.decode(""), StringDecoder.decode(""), presentRequestCode);
					break;
				case 223:
					EventShortcuts.trackPayPageOpened();
					openPageWithFourExtrasForResult(QuickPayTypeToTalkActivity.class, StringDecoder.decode(""), ChatSingleCallActivity.class,
							StringDecoder.decode(""), peerUser, StringDecoder.decode(""), StringDecoder.decode(""),
							StringDecoder.decode(""), Integer.valueOf(60), retryRequestCode);
					break;
				case 444:
					// Ringing tick. Post-decrement shows 10, 9, ... while the countdown is active,
					// keeping hang-up disabled; once it hits 0 or is switched off, hang-up is
					// enabled with the normal icon.
					tickTime = System.currentTimeMillis();
					if (hangupCountdownActive && hangupCountdown > 0) {
						remindText.setText(StringDecoder.decode("") + hangupCountdown-- + StringDecoder.decode(""));
						if (calltype == 1001) {
							receivedHangupButton.setEnabled(false);
							receivedHangupButton.setCompoundDrawables(null, hangupGrayDrawable, null, null);
						} else {
							activeHangupButton.setEnabled(false);
							activeHangupButton.setCompoundDrawables(null, hangupGrayDrawable, null, null);
						}
					} else {
						remindText.setText(calltype != 1001 && callRole != 1
								? StringDecoder.decode("")
								: StringDecoder.decode(""));
						if (calltype == 1001) {
							receivedHangupButton.setEnabled(true);
							receivedHangupButton.setCompoundDrawables(null, hangupDrawable, null, null);
						} else {
							activeHangupButton.setEnabled(true);
							activeHangupButton.setCompoundDrawables(null, hangupDrawable, null, null);
						}
					}
					// Integer seconds since the timer started: a tick at 30 400 ms gives 30, which
					// reaches callTimeoutSeconds and stops ringing.
					if ((tickTime - timerStartTime) / 1000L >= callTimeoutSeconds) {
						stopTimers();
						// Type 1002 with a channel ends the invite; type 1001 with a channel
						// refuses it and closes; with no channel yet, only the notice is shown and
						// the screen closes after one second.
						if (calltype == 1002 && !TextUtils.isEmpty(channelName) && !TextUtils.isEmpty(peerAccount)) {
							if (!cancelled) {
								endCall();
							}
							break;
						}
						if (calltype == 1001 && !TextUtils.isEmpty(channelName) && !TextUtils.isEmpty(peerAccount)) {
							SignalingService.agoraSignal.channelInviteRefuse(channelName, peerAccount, 0, "");
							reportCallStatus(2, 3, System.currentTimeMillis(), 0, callRole);
							if (!endNoticeShown) {
								endNoticeShown = true;
								showToast(StringDecoder.decode(""));
								insertCallMessage(StringDecoder.decode(""), TextMessage.obtain(StringDecoder.decode("")), false);
							}
							sendEmptyMessageDelayed(666, 1000L);
							break;
						}
						if (!endNoticeShown) {
							endNoticeShown = true;
							showToast(StringDecoder.decode(""));
							insertCallMessage(StringDecoder.decode(""), TextMessage.obtain(StringDecoder.decode("")), false);
						}
						sendEmptyMessageDelayed(666, 1000L);
					}
					break;
				case 445:
					// Trial tick: decrement first, then show. Starting from 10 the first tick
					// shows 9, because the timer's first run is immediate.
					hangupCountdown--;
					if (hangupCountdownActive && hangupCountdown > 0) {
						remindText.setText(StringDecoder.decode("") + hangupCountdown + StringDecoder.decode(""));
						if (calltype == 1001) {
							receivedHangupButton.setEnabled(false);
							receivedHangupButton.setCompoundDrawables(null, hangupGrayDrawable, null, null);
						} else {
							activeHangupButton.setEnabled(false);
							activeHangupButton.setCompoundDrawables(null, hangupGrayDrawable, null, null);
						}
					} else {
						remindText.setText(calltype != 1001 && callRole != 1
								? StringDecoder.decode("")
								: StringDecoder.decode(""));
						if (calltype == 1001) {
							receivedHangupButton.setEnabled(true);
							receivedHangupButton.setCompoundDrawables(null, hangupDrawable, null, null);
						} else {
							activeHangupButton.setEnabled(true);
							activeHangupButton.setCompoundDrawables(null, hangupDrawable, null, null);
						}
					}
					// after a short random wait the trial call "connects" and plays a recording
					if (hangupCountdown == randomDelaySeconds + 4) {
						hangupCountdownActive = false;
						if (calltype == 1001) {
							receivedHangupButton.setEnabled(true);
							receivedHangupButton.setCompoundDrawables(null, hangupDrawable, null, null);
						} else {
							activeHangupButton.setEnabled(true);
							activeHangupButton.setCompoundDrawables(null, hangupDrawable, null, null);
						}
						// The counter keyed by peer and user ids is both the recording index to
						// play and the number of trials already used.
						int recordIndex = NetUtil.getInt(StringDecoder.decode("") + peerUser.getVipExpire()
								+ MyApplication.currentUser.getUserId().longValue());
						if (callRole == 0) {
							// For role 0, after the first trial (counter non-zero) a roll of 0–99
							// at or above getRecordingChance() ends the trial; missing recordings
							// end it for any counter value.
							if (recordIndex != 0 && (int) (Math.random() * 100.0) >= MyApplication.userDataConfig.getRecordingChance()
									|| recordings == null
									|| recordings.isEmpty()) {
								showToast(StringDecoder.decode(""));
								insertCallMessage(StringDecoder.decode(""), TextMessage.obtain(StringDecoder.decode("")), false);
								sendEmptyMessageDelayed(666, 1000L);
								break;
							}
							// The cast covers the sum, so the delay is 3, 4 or 5 whole seconds
							// times 1000; the notice shows the counter plus one as the trial now
							// being used.
							sendEmptyMessageDelayed(447, (int) (3.0 + Math.random() * 3.0) * 1000);
							recordIndex++;
							insertRemainingNotice(recordIndex);
							break;
						}
						// Role 1 skips the random chance and only needs recordings to be present.
						if (recordings != null && !recordings.isEmpty()) {
							sendEmptyMessageDelayed(447, (int) (3.0 + Math.random() * 3.0) * 1000);
							recordIndex++;
							insertRemainingNotice(recordIndex);
							break;
						}
						showToast(StringDecoder.decode(""));
						insertCallMessage(StringDecoder.decode(""), TextMessage.obtain(StringDecoder.decode("")), false);
						sendEmptyMessageDelayed(666, 1000L);
					}
					break;
				case 446:
					trialCountdown--;
					// While playback lasts the call clock also runs, showing 0, 1, 2... from
					// elapsedSeconds.
					if (trialCountdown > 0) {
						trialPayText.setText(trialCountdown + StringDecoder.decode(""));
						callTimeText.setText("" + formatDuration(elapsedSeconds++, true));
						break;
					}
					trialPayText.setText(StringDecoder.decode(""));
					// At zero the timer stops and 448 closes the trial; removeMessages drops any
					// tick already queued so the count cannot go below zero from stale posts.
					if (trialCountdown == 0) {
						stopTimers();
						sendEmptyMessage(448);
					}
					removeMessages(446);
					break;
				case 447:
					// Switches to the talking layout, replaces the trial timer with the kind-3
					// playback timer (446) and plays the recording at the stored index; an index
					// past the list end plays nothing.
					showTalkingState();
					stopAll();
					removeMessages(445);
					startTimer(3);
					anim.stop();
					int playIndex = NetUtil.getInt(StringDecoder.decode("") + peerUser.getVipExpire()
							+ MyApplication.currentUser.getUserId().longValue());
					if (playIndex < recordings.size()) {
						anim.play(talkButtonLayout, Uri.parse(recordings.get(playIndex).getUrl()), null);
					}
					break;
				case 448:
					// Raises the counter by one, so the next trial plays the next recording and
					// the remaining count in the notice falls; the chat entry uses
					// formatDuration(5), then the retry pay page opens.
					stopAll();
					NetUtil.putInt(StringDecoder.decode("") + peerUser.getVipExpire()
									+ MyApplication.currentUser.getUserId().longValue(),
							NetUtil.getInt(StringDecoder.decode("") + peerUser.getVipExpire()
									+ MyApplication.currentUser.getUserId().longValue()) + 1);
					insertCallMessage(StringDecoder.decode(""), TextMessage.obtain(StringDecoder.decode("") + formatDuration(5L, false)), false);
					sendEmptyMessage(223);
					break;
				case 555:
					// Talk tick: shows the clock, then increments it; talkSeconds keeps the new
					// value.
					callTimeText.setText("" + formatDuration(elapsedSeconds++, true));
					talkSeconds = elapsedSeconds;
					// Integer math keeps only whole charge units left: affordable 120, unit 60,
					// elapsed 30 gives 90/60 = 1, times 60 = 60 > 1, so the talk continues; at
					// elapsed 61 it gives 0 and the grace count starts.
					if (CallHelper.isCallAvailable() && (affordableSeconds - elapsedSeconds)
							/ MyApplication.userDataConfig.getChargeUnit().intValue()
							* MyApplication.userDataConfig.getChargeUnit().intValue() > 1 || CallHelper.isPremiumUser()) {
						callTimeText.setVisibility(View.VISIBLE);
						incomingTipsText.setVisibility(View.GONE);
						if (presentPopup != null && presentPopup.isShowing()) {
							updatePresentBalance();
						}
						break;
					}
					// Grace ticks hide the clock and show a tip with the remaining count; when
					// they run out the invite ends.
					if (graceSeconds > 0) {
						callTimeText.setVisibility(View.GONE);
						incomingTipsText.setVisibility(View.VISIBLE);
						incomingTipsText.setText(Html.fromHtml(StringDecoder.decode("") + graceSeconds-- + StringDecoder.decode("")));
						topicLayout.setVisibility(View.GONE);
						break;
					}
					stopTimers();
					if (!cancelled) {
						endCall();
					}
					break;
				case 666:
					closeActivity();
					break;
				case 667:
					// Shows the stored server message if there is one, writes the chat entry once,
					// then closes without the one-second delay used by 666.
					if (!endNoticeShown) {
						endNoticeShown = true;
						if (!TextUtils.isEmpty(noticeMessage)) {
							showToast(noticeMessage);
						} else {
							showToast(StringDecoder.decode(""));
						}
						insertCallMessage(StringDecoder.decode(""), TextMessage.obtain(StringDecoder.decode("")), false);
					}
					closeActivity();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Before the RTC join the broadcast ends the invite; after joining it is ignored.
	 */
	private BroadcastReceiver hangupReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(StringDecoder.decode("")) && !joined) {
				endCall();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without a logged-in user the login flow is started and the screen finishes before any
		// view lookup; onDestroy relies on inputExtension being null in that case.
		if (MyApplication.currentUser == null) {
			LoginGuard.startActivityOrLogin(getActivity(), ChatSingleCallActivity.class);
			finish();
			return;
		}

		if (!NetworkUtils.isNetworkAvailable(this)) {
			showToast(StringDecoder.decode(""));
			finish();
			return;
		}

		setContentView(R.layout.yh_voip_call_video_voice);
		// Keeps the screen on for the whole call; onBackPressed clears the flag.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.vibrator = (Vibrator) getSystemService(StringDecoder.decode(""));
		// Views must be found before handleIntent, which already switches layouts and fills the
		// profile.
		init();

		// This activity receives signaling events from here on; onDestroy sets the listener back
		// to null.
		SignalingManager.getInstance().setListener(this);

		// Request 120 refreshes the values kept through MyApplication.saveCoordinates and then
		// recomputes affordableSeconds.
		RequestFactory.buildCoordinatesRequest().execute(getActivity(), 120, StringDecoder.decode(""));
		handleIntent(getIntent());
		registerLocalReceiver();
		registerHangupReceiver();
		sendBroadcast(new Intent(StringDecoder.decode("")));
		// Both calls come after handleIntent because showFreeCallTip reads peerUser.
		showFreeCallTip();
		loadCallTopic();
	}

	private void loadCallTopic() {
		RequestFactory.buildTalkTopicsRequest().execute(getActivity(), 700);
	}

	private void init() {
		trialPayText = (TextView) findViewById(R.id.yh_chat_video_voice_try_talk_pay_tv);
		headerBgImage = (SimpleDraweeView) findViewById(R.id.yh_chat_video_call_header_bg_img);
		headerImage = (SimpleDraweeView) findViewById(R.id.yh_chat_video_voice_call_header_img);
		nickNameText = (TextView) findViewById(R.id.yh_chat_video_voice_call_header_nick_name);
		sexImage = (ImageView) findViewById(R.id.yh_chat_video_voice_call_header_sex);
		remindText = (TextView) findViewById(R.id.yh_chat_video_voice_call_remind_info);
		callTimeText = (TextView) findViewById(R.id.yh_chat_video_voice_call_time);
		incomingTipsText = (TextView) findViewById(R.id.yh_chat_voip_bottom_call_incoming_tips);
		talkButtonLayout = (RelativeLayout) findViewById(R.id.yh_chat_voip_bottom_talk_btn_rl);
		typeButton = (ImageView) findViewById(R.id.yh_chat_voip_bottom_type_btn);
		muteButton = (ImageView) findViewById(R.id.yh_chat_voip_bottom_mute_btn);
		speakerButton = (ImageView) findViewById(R.id.yh_chat_voip_bottom_speaker_btn);
		giftButton = (ImageView) findViewById(R.id.yh_chat_voip_bottom_gift_btn);
		answerButton = (TextView) findViewById(R.id.yh_chat_voip_bottom_received_answer_btn);
		activeHangupButton = (TextView) findViewById(R.id.yh_chat_voip_bottom_active_hangup_btn);
		receivedHangupButton = (TextView) findViewById(R.id.yh_chat_voip_bottom_received_hangup_btn);
		hangupCloseButton = (RelativeLayout) findViewById(R.id.yh_chat_voip_bottom_hangup_close_btn);
		typeListTop = (TextView) findViewById(R.id.yh_chat_voip_bottom_type_list_top);
		messageList = (ListView) findViewById(R.id.yh_chat_voip_bottom_type_list);
		inputExtension = (RongExtension) findViewById(R.id.yh_chat_voip_bottom_input_frame);
		inputEditText = (EditText) inputExtension.findViewById(R.id.rc_edit_text);
		buyVipLayout = (LinearLayout) findViewById(R.id.yh_chat_voip_bottom_buy_vip_ll);
		callIncomingLayout = (LinearLayout) findViewById(R.id.yh_chat_voip_bottom_call_incoming);
		callConnectedLayout = (RelativeLayout) findViewById(R.id.yh_chat_voip_bottom_call_connected);
		topicLayout = (LinearLayout) findViewById(R.id.yh_chat_voip_bottom_call_topic_ll);
		topicText = (TextView) findViewById(R.id.yh_chat_voip_bottom_call_topic_tv);
		buyVipLayout.setOnClickListener(this);
		typeButton.setOnClickListener(this);
		giftButton.setOnClickListener(this);
		muteButton.setOnClickListener(new DelayClickListener(this, 1000));
		speakerButton.setOnClickListener(new DelayClickListener(this, 1000));
		answerButton.setOnClickListener(new DelayClickListener(this, 1000));
		activeHangupButton.setOnClickListener(new DelayClickListener(this, 1000));
		receivedHangupButton.setOnClickListener(new DelayClickListener(this, 1000));
		incomingTipsText.setOnClickListener(new DelayClickListener(this, 500));
		hangupCloseButton.setOnClickListener(new DelayClickListener(this, 1000));

		// setCompoundDrawables draws with each drawable's own bounds, so the bounds are set once
		// here from the minimum size; without this the icons would not show.
		hangupDrawable = getResources().getDrawable(R.drawable.voice_btn_hangup);
		hangupGrayDrawable = getResources().getDrawable(R.drawable.voice_btn_hangup_gray);
		hangupDrawable.setBounds(0, 0, hangupDrawable.getMinimumWidth(), hangupDrawable.getMinimumHeight());
		hangupGrayDrawable.setBounds(0, 0, hangupGrayDrawable.getMinimumWidth(), hangupGrayDrawable.getMinimumHeight());

		inputExtension.setExtensionClickListener(new IExtensionClickListener() {
			@Override
			public void onSendToggleClick(View view, String text) {
				// Every send collapses the input; blank or whitespace-only text is only logged.
				resetInputBar();
				if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(text.trim())) {
					TextMessage textMessage = TextMessage.obtain(text);
					MentionedInfo mentionedInfo = RongMentionManager.getInstance().onSendButtonClick();
					if (mentionedInfo != null) {
						textMessage.setMentionedInfo(mentionedInfo);
					}
					io.rong.imlib.model.Message message = io.rong.imlib.model.Message.obtain(peerUser.getVipExpire()
							.toString(), Conversation.ConversationType.PRIVATE, textMessage);
					RongIMClient.getInstance().sendMessage(message, null, null,
							new IRongCallback.ISendMessageCallback() {
								@Override
								public void onAttached(io.rong.imlib.model.Message attached) {
								}

								@Override
								public void onSuccess(io.rong.imlib.model.Message sent) {
									// After a successful send the stored message is deleted
									// locally by id and the text shown only in the call list.
									RongIM.getInstance().deleteMessages(new int[] { sent.getMessageId() }, null);
									MessageContent content = sent.getContent();
									if (content instanceof TextMessage) {
										TextMessage sentText = (TextMessage) content;
										Map<String, String> map = new HashMap<String, String>();
										map.put(StringDecoder.decode(""), StringDecoder.decode(""));
										map.put(StringDecoder.decode(""), sentText.getContent());
										messages.add(map);
										adapter.notifyDataSetChanged();
									}
								}

								@Override
								public void onError(io.rong.imlib.model.Message failed, RongIMClient.ErrorCode code) {
								}
							});
				} else {
					RLog.e(StringDecoder.decode(""), StringDecoder.decode(""));
				}
			}

			@Override
			public void onImageResult(List<Uri> list, boolean origin) {
			}

			@Override
			public void onLocationResult(double lat, double lng, String poi, Uri uri) {
			}

			@Override
			public void onSwitchToggleClick(View view, ViewGroup group) {
			}

			@Override
			public void onVoiceInputToggleTouch(View view, MotionEvent event) {
			}

			@Override
			public void onEmoticonToggleClick(View view, ViewGroup group) {
			}

			@Override
			public void onPluginToggleClick(View view, ViewGroup group) {
			}

			@Override
			public void onMenuClick(int root, int sub) {
			}

			@Override
			public void onEditTextClick(EditText text) {
			}

			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				return false;
			}

			@Override
			public void onExtensionCollapsed() {
			}

			@Override
			public void onExtensionExpanded(int height) {
			}

			@Override
			public void onPluginClicked(IPluginModule module, int index) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		headerBgImage.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the header closes the input bar; returning false lets the touch
				// continue to other handlers.
				resetInputBar();
				return false;
			}
		});
		messageList.setAdapter(adapter);
	}

	private void showConnectingState() {
		callConnectedLayout.setVisibility(View.VISIBLE);
		callIncomingLayout.setVisibility(View.GONE);
		hangupCloseButton.setVisibility(View.INVISIBLE);
		activeHangupButton.setVisibility(View.GONE);
		remindText.setVisibility(View.VISIBLE);
		callTimeText.setVisibility(View.GONE);
		incomingTipsText.setVisibility(View.GONE);
		remindText.setText(StringDecoder.decode(""));
	}

	private void showOutgoingCallState() {
		callConnectedLayout.setVisibility(View.VISIBLE);
		callIncomingLayout.setVisibility(View.GONE);
		answerButton.setVisibility(View.GONE);
		receivedHangupButton.setVisibility(View.GONE);
		activeHangupButton.setVisibility(View.VISIBLE);
		hangupCloseButton.setVisibility(View.INVISIBLE);
		remindText.setVisibility(View.VISIBLE);
		callTimeText.setVisibility(View.GONE);
		incomingTipsText.setVisibility(View.GONE);
		answerButton.setEnabled(false);
		receivedHangupButton.setEnabled(false);
		activeHangupButton.setEnabled(false);
		activeHangupButton.setCompoundDrawables(null, hangupGrayDrawable, null, null);
	}

	private void showTalkingState() {
		callIncomingLayout.setVisibility(View.VISIBLE);
		callConnectedLayout.setVisibility(View.GONE);
		muteButton.setVisibility(View.VISIBLE);
		speakerButton.setVisibility(View.VISIBLE);
		hangupCloseButton.setVisibility(View.VISIBLE);
		remindText.setVisibility(View.GONE);
		callTimeText.setVisibility(View.VISIBLE);
		incomingTipsText.setVisibility(View.GONE);
		muteButton.setEnabled(true);
		speakerButton.setEnabled(true);
	}

	private void profile(User u) {
		// anim is created only here, so anim exists only after a profile has been shown.
		anim = new AnimatedImageLoader(this);
		headerImage.setImageURI(Uri.parse(CommonUtils.ensurePrefix(u.getHobby())));
		nickNameText.setText(u.getSignature());

		typeListTop.setVisibility(!CallHelper.isPremiumUser() ? View.VISIBLE
				: View.INVISIBLE);
		trialPayText.setVisibility(MyApplication.isCertifiedUser() ? View.GONE
				: View.VISIBLE);
		typeButton.setVisibility(View.VISIBLE);
		giftButton.setVisibility(isGiftEnabled() ? View.VISIBLE : View.INVISIBLE);
		// The sex icon shows only when getGender() is 0.
		sexImage.setVisibility(u.getGender().intValue() != 0 ? View.GONE : View.VISIBLE);

		// Messages typed in the extension go to the private conversation whose id is the peer's
		// getVipExpire().
		inputExtension.setConversation(Conversation.ConversationType.PRIVATE, u.getVipExpire().toString());
	}

	private void handleIntent(Intent request) {
		// Type 1001 carries channel, account and peer JSON and starts ringing at once; type 1002
		// carries a serialized user and either rings (outgoing) or dials through message 221.
		calltype = request.getIntExtra(EXTRA_CALL_TYPE, -1);
		Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
		switch (calltype) {
			case 1001:

				playRing(RING_ASSET_PATH, true, null, null);

				stopTimers();
				uiHandler.removeMessages(444);
				startTimer(1);

				channelName = request.getStringExtra(StringDecoder.decode(""));
				peerAccount = request.getStringExtra(StringDecoder.decode(""));
				try {
					// A JSON error leaves peerUser null.
					peerUser = ResponseParser.parseUserBrief(new JSONObject(request.getStringExtra(StringDecoder.decode(""))));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				startVibrate();
				reportCallStatus(1, 2, System.currentTimeMillis(), 0, callRole);
				// Only peers with getUserLevel() 1 get the connecting layout and profile; other
				// levels keep the default layout while ringing continues.
				switch (peerUser.getUserLevel()) {
					case 1:
						EventShortcuts.trackIncomingCallShown();
						showConnectingState();
						profile(peerUser);
						break;
					default:
						break;
				}
				break;
			case 1002:
				peerUser = (User) request.getSerializableExtra(StringDecoder.decode(""));
				outgoing = request.getBooleanExtra(StringDecoder.decode(""), false);
				// callRole is fixed here for the rest of the call.
				callRole = outgoing ? 1 : 0;
				if (peerUser != null) {
					switch (peerUser.getUserLevel()) {
						case 1:
							profile(peerUser);
							if (outgoing) {
								EventShortcuts.trackOutgoingCallShown();
								startVibrate();
								playRing(RING_ASSET_PATH, true, null, null);

								stopTimers();
								uiHandler.removeMessages(444);
								startTimer(1);

								showConnectingState();

							} else {
								EventShortcuts.trackDialStarted();
								uiHandler.sendEmptyMessage(221);
							}
							break;
						default:
							break;
					}
				}
				break;
			default:
				break;
		}
	}

	private void joinRtcChannel(String channel) {
		if (TextUtils.isEmpty(channel)) {
			return;
		}

		// The token is signed with the current time in whole seconds and a random int; if signing
		// throws, the token stays empty and the invite is ended instead of joining.
		String token = "";
		int currentTs = (int) (System.currentTimeMillis() / 1000L);
		int rand = new Random().nextInt();
		try {
			token = RequestSigner.sign(StringDecoder.decode(""), StringDecoder.decode(""), channel,
					currentTs, rand, 0L, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (!TextUtils.isEmpty(token)) {
			// uid 0 is passed to joinChannel for this join.
			rtcEngine.joinChannel(token, channel, "", 0);
		} else {
			endCall();
		}
	}

	private void leaveRtcChannel() {
		// Leaving is only requested when joined and not yet left; onLeaveChannel then reports,
		// writes chat and sets leftChannel.
		if (rtcEngine != null && joined && !leftChannel) {
			rtcEngine.leaveChannel();
		}
	}

	private void endCall() {
		// Both halves need a non-empty channel and account and differ only in the call type, so
		// any 1001 or 1002 call with a known channel ends through channelInviteEnd and waits for
		// its end callback; otherwise the screen closes at once.
		if (calltype == 1002 && !TextUtils.isEmpty(channelName) && !TextUtils.isEmpty(peerAccount) || calltype == 1001 && !TextUtils.isEmpty(channelName) && !TextUtils.isEmpty(peerAccount)) {

			SignalingService.agoraSignal.channelInviteEnd(channelName, peerAccount, 0);
		} else {
			uiHandler.sendEmptyMessage(666);
		}
	}

	protected void updateAffordableSeconds() {
		// Whole price units times 60: getLongitude() 25 with price 10 gives 2.5, cast to 2, so 120
		// seconds; with calls unavailable the old value stays.
		if (CallHelper.isCallAvailable()) {
			affordableSeconds = (int) (MyApplication.currentUser.getLongitude() / MyApplication.userDataConfig.getCallPrice()) * 60;
		}
	}

	private void requestAgoraInvite() {
		if (agora != null) {
			RequestFactory.buildNoticeRequest(agora.getUid()).execute(getActivity(), 332, StringDecoder.decode(""));
		}
	}

	private void requestCall(int level, int role) {
		// The server request is sent only when the call plugin is ready and signaling reports
		// online == 1; otherwise nothing is sent and the ringing timeout in 444 ends the attempt.
		if (CallHelper.ensureCallPluginReady() && SignalingService.agoraSignal != null
				&& SignalingService.agoraSignal.isOnline() == 1) {
			RequestFactory.buildIdPairRequest(peerUser.getVipExpire().longValue(), level, role)
					.execute(getActivity(), 331, StringDecoder.decode(""));
		}
	}

	private static boolean isGiftEnabled() {
		// Gifts are on only when the config exists and getGiftSwitch() is 0.
		return MyApplication.userDataConfig != null && MyApplication.userDataConfig.getGiftSwitch() == 0;
	}

	private void registerHangupReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_CALL_CANCEL);
		registerReceiver(hangupReceiver, filter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled; their Intent must carry extras, since getExtras() is
		// read at once.
		if (resultCode == RESULT_OK) {
			String action = data.getExtras().getString(StringDecoder.decode(""));
			switch (requestCode) {
				// The pay page from a dial ends an unjoined invite, and a matching action
				// refreshes the stored values with request 120.
				case presentRequestCode:
					if (!joined) {
						endCall();
					}
					if (TextUtils.equals(action, StringDecoder.decode(""))) {
						RequestFactory.buildCoordinatesRequest().execute(getActivity(), 120, StringDecoder.decode(""));
					}
					break;
				case retryRequestCode:
					// After a trial, a matching action refreshes the values and restarts the dial;
					// another matching action ends the call if not joined.
					if (TextUtils.equals(action, StringDecoder.decode(""))) {
						RequestFactory.buildCoordinatesRequest().execute(getActivity(), 120, StringDecoder.decode(""));
						EventShortcuts.trackDialStarted();
						uiHandler.sendEmptyMessage(221);
						break;
					}
					if (TextUtils.equals(action, StringDecoder.decode("")) && !joined) {
						endCall();
					}
					break;
				default:
					break;
			}
		}
	}

	private void reportFirstCall() {
		// The first-call request goes out at most until response 601 sets the peer-and-user
		// preference, and never for premium users.
		if (!NetUtil.getBoolean(StringDecoder.decode("") + peerUser.getVipExpire() + MyApplication.currentUser.getUserId(), false)
				&& !CallHelper.isPremiumUser()) {
			RequestFactory.buildFirstCallRequest(peerUser.getVipExpire().longValue()).execute(getActivity(), 601);
		}
	}

	private void requestRecordings() {
		RequestFactory.buildRecordingUrlsRequest(peerUser.getVipExpire().longValue()).execute(getActivity(), 701);
	}

	private void requestPresents(int type, int requestId) {
		RequestFactory.buildIntSessionRequest(type).execute(getActivity(), requestId, StringDecoder.decode(""));
	}

	private void sendPresentGift(long userId, String account, int giftId) {
		// The loading dialog opened here is closed in the 502 response.
		showCustomDialog(StringDecoder.decode(""));

		RequestFactory.buildSendGiftRequest(userId, account, giftId).execute(getActivity(), 502, StringDecoder.decode(""));
	}

	private void initRtcEngine() {
		// The engine is created once and reused; the channel profile is set right after creation.
		if (rtcEngine == null) {
			try {
				rtcEngine = RtcEngine.create(getBaseContext(), StringDecoder.decode(""), rtcEventHandler);
			} catch (Exception e) {
				e.printStackTrace();
			}
			rtcEngine.setChannelProfile(0);
		}
	}

	private void inviteUser(String channel, String account, String extra) {
		SignalingService.agoraSignal.channelInviteUser2(channel, account, extra);
	}

	private void reportCallStatus(int mediaType, int callStatus, long dateline, int btime, int role) {
		// Only the (2, 4) status is logged with its talk seconds; every response comes back as
		// request 110 in onSuccess, and onStatus ends the invite for that id.
		if (mediaType == 2 && callStatus == 4) {
			Logger.log(StringDecoder.decode(""), StringDecoder.decode("") + btime);
		}

		RequestFactory.buildCallStatusRequest(mediaType, callStatus, dateline, btime, role)
				.execute(getActivity(), 110, StringDecoder.decode(""));
	}

	private void sendAgoraInvite(User u, Agora agora) {
		// The payload mixes peer fields with the current user's fields and the vip value, then
		// goes out as the extra of a signaling invite to the channel and uid from the server.
		String msg = JsonUtils.buildPayload(u.getUserLevel(), MyApplication.currentUser.getUserId().longValue(),
				MyApplication.currentUser.getHeadImg(), MyApplication.currentUser.getGender().intValue(),
				MyApplication.currentUser.getLevel().intValue(), MyApplication.currentUser.getCoverImg(),
				MyApplication.getStoredValueI(), u.getVipExpire().longValue(), u.getSignature(),
				u.getRelationType().intValue(), u.getOccupation().intValue(), u.getHobby(),
				MyApplication.getStoredValueI(), vip);

		inviteUser(agora.getChannel(), agora.getUid(), msg);
	}

	private void insertRemainingNotice(int followed) {
		if (peerUser == null) {
			return;
		}
		// Example: followed 1 with a trial limit of 3 puts 1 and 3 − 1 = 2 into the text.
		final String content = StringDecoder.decode("") + followed + StringDecoder.decode("")
				+ (MyApplication.userDataConfig.getTrialLimit() - followed) + StringDecoder.decode("");
		InformationNotificationMessage notisMessage = InformationNotificationMessage.obtain(content);
		String extra = null;
		try {
			extra = new JSONObject().put(StringDecoder.decode(""), followed).toString();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		notisMessage.setExtra(extra);

		// Inserted into the peer's conversation as sent by the current user; the list row is added
		// only when the insert succeeds.
		RongIM.getInstance().insertMessage(Conversation.ConversationType.PRIVATE, "" + peerUser.getVipExpire().longValue(),
				"" + MyApplication.currentUser.getUserId().longValue(), notisMessage, new RongIMClient.ResultCallback() {
			@Override
			public void onSuccess(Object arg0) {
				appendMessage((io.rong.imlib.model.Message) arg0);
			}

			public void appendMessage(io.rong.imlib.model.Message m) {
				Map<String, String> map = new HashMap<String, String>();
				map.put(StringDecoder.decode(""), StringDecoder.decode(""));
				map.put(StringDecoder.decode(""), content);
				messages.add(map);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onError(RongIMClient.ErrorCode arg0) {
			}
		});
	}

	private void insertCallMessage(String id, TextMessage message, boolean formatDateline) {
		String extra;
		try {
			// The id goes into the message extra as JSON; with no peer user nothing is inserted.
			extra = new JSONObject().put(StringDecoder.decode(""), id).toString();
		} catch (JSONException e1) {
			e1.printStackTrace();
			extra = null;
		}
		message.setExtra(extra);

		if (peerUser == null) {
			return;
		}

		// For type 1001 the entry appears as sent by the peer, for 1002 as sent by the current
		// user; other types insert nothing.
		if (calltype == 1001) {

			RongIM.getInstance().insertMessage(Conversation.ConversationType.PRIVATE, "" + peerUser.getVipExpire().longValue(),
					"" + peerUser.getVipExpire().longValue(), message, null);
		} else if (calltype == 1002) {

			RongIM.getInstance().insertMessage(Conversation.ConversationType.PRIVATE, "" + peerUser.getVipExpire().longValue(),
					"" + MyApplication.currentUser.getUserId().longValue(), message, null);
		}

	}

	private void sendPresentMessage(int giftId, String giftName, final String giftIcon, int count, int price) {
		// The gift travels as a TextMessage with empty text whose extra carries the gift JSON; the
		// list shows the gift icon once the send succeeds.
		TextMessage content = TextMessage.obtain("");
		io.rong.imlib.model.Message message = io.rong.imlib.model.Message.obtain("" + peerUser.getVipExpire().longValue(),
				Conversation.ConversationType.PRIVATE, content);

		try {
			JSONObject obj = new JSONObject();
			obj.put(StringDecoder.decode(""), StringDecoder.decode(""));
			obj.put(StringDecoder.decode(""), giftId);
			obj.put(StringDecoder.decode(""), giftName);
			obj.put(StringDecoder.decode(""), giftIcon);
			obj.put(StringDecoder.decode(""), count);
			obj.put(StringDecoder.decode(""), price);
			content.setExtra(obj.toString());
			message.setContent(content);

			RongIM.getInstance().sendMessage(message, null, null, new IRongCallback.ISendMessageCallback() {
				@Override
				public void onAttached(io.rong.imlib.model.Message attached) {
				}

				@Override
				public void onSuccess(io.rong.imlib.model.Message sent) {
					Map<String, String> map = new HashMap<String, String>();
					map.put(StringDecoder.decode(""), StringDecoder.decode(""));
					map.put(StringDecoder.decode(""), StringDecoder.decode(""));
					map.put(StringDecoder.decode(""), giftIcon);
					messages.add(map);
					adapter.notifyDataSetChanged();
				}

				@Override
				public void onError(io.rong.imlib.model.Message arg0, RongIMClient.ErrorCode arg1) {
				}
			});

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void showPresentPopup() {
		// The first tap only requests the gift list (501); its response builds the popup and calls
		// back here, and later taps refresh the balance and show it.
		if (presentPopup == null) {
			requestPresents(1, 501);
		} else {
			updatePresentBalance();
			if (!isFinishing()) {
				presentPopup.showAtLocation(giftButton, Gravity.BOTTOM, 0, 0);
			}
		}
	}

	private void buildPresentPopup(List<Present> d) {
		presentPopup = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		View v = LayoutInflater.from(this).inflate(
				R.layout.jm_conversation_presents, null);
		GridView grid = (GridView) v
				.findViewById(R.id.jm_conversation_presents_grid);
		TextView denarius = (TextView) v
				.findViewById(R.id.jm_conversation_presents_denarius);
		TextView recharge = (TextView) v
				.findViewById(R.id.jm_conversation_presents_recharge);
		grid.setAdapter(new PresentGridAdapter(this, uiHandler, d));

		denarius.setOnClickListener(this);
		recharge.setOnClickListener(this);
		// the balance view is kept as tag for later updates
		v.setTag(denarius);
		presentPopup.setContentView(v);
		presentPopup.setFocusable(true);
		presentPopup.setOutsideTouchable(true);
		// A PopupWindow needs a background drawable to dismiss on outside touches on older Android
		// versions.
		presentPopup.setBackgroundDrawable(new BitmapDrawable());
	}

	private void updatePresentBalance() {
		// Balance is getLongitude() − ceil(elapsedSeconds / 60) × price: 100 with 61 seconds at
		// price 10 gives 100 − 2 × 10 = 80.
		String balance = CommonUtils.formatNumber(MyApplication.currentUser
				.getLongitude().doubleValue()
				- Math.ceil(elapsedSeconds / 60.0) * MyApplication.userDataConfig.getCallPrice().doubleValue());
		((TextView) presentPopup.getContentView().getTag()).setText(balance);
	}

	@Override
	public void onClick(View v) {
		// Clicks only post handler messages, so they run in order with timer ticks and callbacks.
		switch (v.getId()) {
			case R.id.jm_conversation_presents_recharge:
				uiHandler.sendEmptyMessage(222);
				break;

			case R.id.yh_chat_voip_bottom_hangup_close_btn:
			case R.id.yh_chat_voip_bottom_received_hangup_btn:
			case R.id.yh_chat_voip_bottom_active_hangup_btn:
				uiHandler.sendEmptyMessage(103);
				break;
			case R.id.yh_chat_voip_bottom_call_incoming_tips:
				uiHandler.sendEmptyMessage(222);
				break;
			case R.id.yh_chat_voip_bottom_type_btn:
				uiHandler.sendEmptyMessage(105);
				break;
			case R.id.yh_chat_voip_bottom_mute_btn:
				uiHandler.sendEmptyMessage(101);
				break;
			case R.id.yh_chat_voip_bottom_speaker_btn:
				uiHandler.sendEmptyMessage(102);
				break;
			case R.id.yh_chat_voip_bottom_gift_btn:
				uiHandler.sendEmptyMessage(106);
				break;
			case R.id.yh_chat_voip_bottom_received_answer_btn:
				uiHandler.sendEmptyMessage(104);
				break;

			case R.id.yh_chat_voip_bottom_buy_vip_ll:

				// The VIP page opens only when it is not already the top activity.
				if (!TextUtils.equals(CommonUtils.getTopActivityName(MyApplication.getInstance2()), NewVipActivity.class.getCanonicalName())) {
					openPageWithExtra(NewVipActivity.class, StringDecoder.decode(""), StringDecoder.decode(""));
				}
				break;
			default:
				break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The wake lock is taken on every resume but is only created when none is held.
		acquireWakeLock();

		// When a preference flag is set and calls are available, affordable time and the grace
		// count are recomputed, then the flag is cleared.
		if (NetUtil.getBoolean(StringDecoder.decode(""), false) && CallHelper.isCallAvailable()) {
			affordableSeconds = (int) (MyApplication.currentUser.getLongitude() / MyApplication.userDataConfig.getCallPrice()) * 60;
			graceSeconds = 60;
			NetUtil.putBoolean(StringDecoder.decode(""), false);
		}
		resetInputBar();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A notification is shown whenever the call screen goes to the background; onDestroy
		// cancels it.
		NotificationHelper.showNotification(this, null, StringDecoder.decode(""), NotificationHelper.notificationId);
	}

	@Override
	public void finish() {
		// Locks are released and the popup dismissed on every finish route, including
		// closeActivity.
		releaseWakeLock();
		if (presentPopup != null) {
			presentPopup.dismiss();
		}
		super.finish();
	}

	private void acquireWakeLock() {
		if (wl == null) {
			// ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken; the keyguard is
			// disabled only if the device is currently locked.
			wl = ((PowerManager) getSystemService(StringDecoder.decode("")))
					.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
									| PowerManager.SCREEN_DIM_WAKE_LOCK,
							getClass().getCanonicalName());
			wl.acquire();
		}
		if (kl == null) {
			KeyguardManager km = (KeyguardManager) getSystemService(StringDecoder.decode(""));
			if (km.inKeyguardRestrictedInputMode()) {
				kl = km.newKeyguardLock(getClass().getCanonicalName());
				kl.disableKeyguard();
			}
		}
	}

	private void releaseWakeLock() {
		if (wl != null && wl.isHeld()) {
			wl.release();
			wl = null;
		}
		if (kl != null) {
			kl.reenableKeyguard();
			kl = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key returns true without reaching the superclass; all other keys get default
		// handling.
		boolean handled = true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				break;
			default:
				handled = super.onKeyDown(keyCode, event);
				break;
		}
		return handled;
	}

	@Override
	public void onBackPressed() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		finish();
	}

	@Override
	protected void onDestroy() {
		Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
		// The engine is destroyed through the static RtcEngine.destroy and the listener removed
		// before stopping ring, timers and vibration.
		RtcEngine.destroy();
		rtcEngine = null;
		uiHandler.removeCallbacksAndMessages(null);
		SignalingManager.getInstance().setListener(null);
		stopAll();
		// the views are found and the hang-up receiver registered only when onCreate got past its checks
		if (inputExtension != null) {
			resetInputBar();
		}
		NotificationHelper.cancelNotification(this, NotificationHelper.notificationId);
		unregisterLocalReceiver();
		if (inputExtension != null) {
			if (hangupReceiver != null) {
				unregisterReceiver(hangupReceiver);
			}
			inputExtension.onDestroy();
			inputExtension = null;
		}
		super.onDestroy();
	}

	@Override
	public void onStatus(int requestCode) {
		// Only a failed status report (110) ends the invite.
		if (requestCode == 110) {
			endCall();
		}
	}

	@Override
	public void onSuccess(JsonResult t, int requestCode) {
		JSONObject object = t.getJsonObject();
		switch (requestCode) {
			case 110:
				// A zero status means success; codes 3, 4 or 5 then end the call unless it is
				// already cancelled, and a non-null value is saved and affordable time recomputed.
				// Any other status ends the call.
				if (object.optInt(StringDecoder.decode("")) == 0) {

					agora = ResponseParser.parseAgoraWithCode(t.getJsonObject());
					int code = agora.getCode();
					if ((code == 3 || code == 4 || code == 5) && !cancelled) {
						endCall();
					}

					if (!object.isNull(StringDecoder.decode(""))) {
						MyApplication.saveCoordinates(null, Double.valueOf(object.optDouble(StringDecoder.decode(""))));
						updateAffordableSeconds();
					}
				} else {
					endCall();
				}
				break;
			case 120:
				if (object.optInt(StringDecoder.decode("")) == 0) {

					MyApplication.saveCoordinates(Double.valueOf(object.optDouble(StringDecoder.decode(""))),
							Double.valueOf(object.optDouble(StringDecoder.decode(""))));
					updateAffordableSeconds();
				}
				break;
			case 331:
				if (object.optInt(StringDecoder.decode("")) == 0) {
					// An accepted request stores channel and account, reports the status and
					// queries the peer's signaling state, whose result decides how the invite is
					// sent.
					if (object.optInt(StringDecoder.decode("")) == 1) {
						agora = ResponseParser.parseAgora(t.getJsonObject());
						// A token equal to the uid is treated as a failed request: toast and close
						// after one second.
						if (TextUtils.equals(agora.getToken(), agora.getUid())) {
							showToast(StringDecoder.decode(""));
							uiHandler.sendEmptyMessageDelayed(666, 1000L);
							break;
						}
						EventShortcuts.trackCallRequestAccepted();
						hangupCountdownActive = true;
						this.channelName = agora.getChannel();
						this.peerAccount = agora.getUid();
						reportCallStatus(2, 1, System.currentTimeMillis(), 0, callRole);
						SignalingService.agoraSignal.queryUserStatus(agora.getUid());

					} else {
						// A refusal stops the countdown, keeps the server message and shows it
						// through 667 after 3–5 seconds.
						EventShortcuts.trackCallRequestRejected();
						hangupCountdownActive = false;
						noticeMessage = t.getJsonObject().optString(StringDecoder.decode(""));
						uiHandler.sendEmptyMessageDelayed(667, (randomDelaySeconds + 3) * 1000);
					}
					if (!object.isNull(StringDecoder.decode(""))) {
						MyApplication.saveCoordinates(null, Double.valueOf(object.optDouble(StringDecoder.decode(""))));
						updateAffordableSeconds();
					}
				} else {
					// A failed request is reported and the screen closes after one second.
					reportCallStatus(2, 4, System.currentTimeMillis(), 0, callRole);
					uiHandler.sendEmptyMessageDelayed(666, 1000L);
				}
				break;
			case 332:
				if (object.optInt(StringDecoder.decode("")) == 0 && peerUser != null && agora != null) {
					sendAgoraInvite(peerUser, agora);
				}
				break;
			case 501:
				// A true flag turns the gift button on and builds the popup from a non-empty list;
				// a false flag hides the button for the rest of the screen.
				dismissLoading();
				if (object.optInt(StringDecoder.decode("")) == 0) {
					if (object.optBoolean(StringDecoder.decode(""))) {
						vip = 1;

						List<Present> d = ResponseParser.parsePresents(object);
						if (d != null && d.size() > 0) {
							buildPresentPopup(d);
							showPresentPopup();
						}
					} else {
						vip = 0;
						giftButton.setVisibility(View.INVISIBLE);
					}
				} else {
					showToast(t.getJsonObject().optString(StringDecoder.decode("")));
				}
				break;
			case 502:
				dismissLoading();
				if (object.optInt(StringDecoder.decode("")) == 0) {
					if (pendingPresent != null) {
						sendPresentMessage(pendingPresent.getGiftId(), pendingPresent.getGiftName(), pendingPresent.getGiftIcon(), pendingPresent.getCount(), pendingPresent.getPrice());
					}

					if (!object.isNull(StringDecoder.decode(""))) {
						MyApplication.saveCoordinates(null, Double.valueOf(object.optDouble(StringDecoder.decode(""))));
						updateAffordableSeconds();
					}
				} else {
					showToast(t.getJsonObject().optString(StringDecoder.decode("")));
					pendingPresent = null;
				}
				break;
			case 601:
				dismissLoading();

				if (object.optInt(StringDecoder.decode("")) == 0) {

					NetUtil.putBoolean(StringDecoder.decode("") + peerUser.getVipExpire().longValue() + MyApplication.currentUser.getUserId(), true);
				}
				break;
			case 700:
				dismissLoading();

				// The first topic returned is shown; an empty list or failure hides the topic bar.
				if (object.optInt(StringDecoder.decode("")) == 0) {
					List<TalkTopic> d = ResponseParser.parseTalkTopics(object);
					if (d != null && d.size() > 0) {

						topicLayout.setVisibility(View.VISIBLE);
						topicText.setText(d.get(0).getTopicName());
					} else {

						topicLayout.setVisibility(View.GONE);
					}
				} else {

					topicLayout.setVisibility(View.GONE);
				}
				break;
			case 701:

				dismissLoading();

				if (object.optInt(StringDecoder.decode("")) == 0) {

					// recordings stays null until this succeeds, which the trial checks handle.
					recordings = ResponseParser.parseRecordingUrls(object);
				}
				break;
			default:
				break;
		}
	}

	protected String formatDuration(long callTime, boolean small) {
		// Splits seconds into days, hours, minutes and seconds: 3725 gives 0 d, 1 h, 2 min, 5 s
		// and uses the hour pattern; 90061 gives 1 d, 1 h, 1 min, 1 s and adds the day prefix.
		long d = Math.round(callTime) / (24 * 60 * 60);
		long h = Math.round(callTime) / (60 * 60) - 24 * d;
		long min = Math.round(callTime) / (60) - 24 * 60 * d - 60 * h;
		long sec = Math.round(callTime) % (60);

		String str;
		String sub = "";

		// Both branches have the same shape and differ only in the patterns they format with.
		if (small) {
			if (d == 1) {
				sub = String.format(StringDecoder.decode(""), d);
			}
			if (d > 1) {
				sub = String.format(StringDecoder.decode(""), d);
			}
			if (h < 1) {
				str = String.format(StringDecoder.decode(""), min, sec);
			} else {
				str = String.format(StringDecoder.decode(""), h, min, sec);
			}
		} else {
			if (d == 1) {
				sub = String.format(StringDecoder.decode(""), d);
			}
			if (d > 1) {
				sub = String.format(StringDecoder.decode(""), d);
			}
			if (h < 1) {
				str = String.format(StringDecoder.decode(""), min, sec);
			} else {
				str = String.format(StringDecoder.decode(""), h, min, sec);
			}
		}

		return sub + str;
	}

	// probes the microphone by recording one short buffer
	private boolean checkRecordPermission() {
		// 8000 Hz mono 16-bit is 16 000 bytes per second, so the 640-byte read is 40 ms of audio.
		int minBuf = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		byte[] dummy = new byte[640];
		AudioRecord recorder = null;
		try {
			recorder = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, 8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBuf);
			recorder.startRecording();
		} catch (Exception e) {
			if (recorder != null) recorder.release();
			return false;
		}
		// true only when recording starts and the read returns data; every exit releases the
		// recorder.
		if (recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
			if (recorder != null) {
				recorder.stop();
				recorder.release();
			}
			return false;
		} else if (recorder.read(dummy, 0, 640) <= 0) {
			if (recorder != null) {
				recorder.stop();
				recorder.release();
			}
			return false;
		} else {
			if (recorder != null) {
				recorder.stop();
				recorder.release();
			}
			return true;
		}
	}

	private void playRing(String path, boolean loop, MediaPlayer.OnCompletionListener completion, MediaPlayer.OnErrorListener error) {
		// Any previous player is released first, so only one ring plays at a time.
		stopRing();
		mp = new MediaPlayer();
		try {
			// openFd needs the asset stored uncompressed; an IOException leaves the player created
			// but not started.
			AssetFileDescriptor descriptor = getAssets().openFd(path);
			mp.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
			descriptor.close();
			mp.setLooping(loop);
			mp.setOnCompletionListener(completion);
			mp.setOnErrorListener(error);
			mp.prepare();
			mp.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void stopRing() {
		if (mp != null) {
			mp.stop();
			mp.release();
			mp = null;
		}

		// The recording animation is stopped together with the ring.
		if (anim != null) {
			anim.stop();
		}
	}

	private void closeActivity() {

		stopTimers();
		cancelVibrator();
		finish();
	}

	private void startVibrate() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if (vibrator.hasVibrator()) {
				// Pattern {1000, 1000} with repeat index 0 waits one second, vibrates one second
				// and repeats until cancel.
				vibrator.vibrate(new long[] {1000, 1000}, 0);
			}
		} else {
			vibrator.vibrate(new long[] {1000, 1000}, 0);
		}
	}

	private void cancelVibrator() {
		if (vibrator != null) {
			// The vibrator field is null after a cancel.
			vibrator.cancel();
			vibrator = null;
		}
	}

	protected void startTimer(final int timerKind) {
		// The task only posts a message, so all work stays on the main thread; the first tick is
		// immediate and the rest follow every 1000 ms.
		timerStartTime = System.currentTimeMillis();
		ttimer = new Timer();
		ttask = new TimerTask() {
			@Override
			public void run() {
				switch (timerKind) {
					case 1:
						uiHandler.sendEmptyMessage(444);
						break;
					case 2:
						uiHandler.sendEmptyMessage(445);
						break;
					case 3:
						uiHandler.sendEmptyMessage(446);
						break;
					case 4:
						uiHandler.sendEmptyMessage(555);
						break;
					default:
						break;
				}
			}
		};
		ttimer.schedule(ttask, 0L, 1000L);
	}

	private void stopTimers() {
		if (ttask != null) {
			ttask.cancel();
			ttask = null;
		}

		if (ttimer != null) {
			ttimer.cancel();
			ttimer = null;
		}

		// Every stop resets the clock to 0, so the next timer counts from zero; talkSeconds keeps
		// the last talk value.
		this.elapsedSeconds = 0;
	}

	private void stopAll() {
		stopRing();
		stopTimers();
		cancelVibrator();
	}


	@Override
	public void onReconnecting(int nretry) {
		// Signaling reconnects, logouts and failed logins all leave the RTC channel on the UI
		// thread, and onLeaveChannel does the rest.
		Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				leaveRtcChannel();
			}
		});
	}

	@Override
	public void onReconnected(int fd) {
	}

	@Override
	public void onLoginSuccess(int uid, int fd) {

	}

	@Override
	public void onLogout(int ecode) {
		Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				leaveRtcChannel();
			}
		});
	}

	@Override
	public void onLoginFailed(int ecode) {
		Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				leaveRtcChannel();
			}
		});
	}

	@Override
	public void onChannelJoined(String channelID) {
		Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
	}

	@Override
	public void onChannelUserJoined(String account, int uid) {
		Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
	}

	@Override
	public void onChannelUserLeaved(String account, int uid) {
		// The peer leaving the signaling channel closes the screen directly, with the close button
		// disabled first.
		Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isFinishing()) {
					return;
				}
				hangupCloseButton.setEnabled(false);
				closeActivity();
			}
		});
	}

	@Override
	public void onChannelJoinFailed(String channelID, int ecode) {

		Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
	}

	@Override
	public void onMessageSendError(String messageID, int ecode) {

		Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
	}

	@Override
	public void onInviteReceived(String channelID, String account, int uid, String extra) {

		Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
	}

	@Override
	public void onInviteReceivedByPeer(String channelID, String account, int uid) {
		Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
		// Written from the signaling thread without posting; the next 444 or 445 tick reads it.
		hangupCountdownActive = true;
	}

	@Override
	public void onInviteAcceptedByPeer(final String channel, String account, int uid, String extra) {
		Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Follows the same steps as answering: a late acceptance after a cancel ends the
				// call, otherwise ring stops, the engine is created and the channel is joined only
				// if the microphone probe passes.
				if (isFinishing()) {
					return;
				}

				if (cancelled) {
					Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
					isClose = true;
					handleCallEnded(StringDecoder.decode(""));
				} else {
					stopAll();

					showToast(StringDecoder.decode(""));

					initRtcEngine();
					if (checkRecordPermission()) {
						joinRtcChannel(channel);
					} else {
						endCall();
						showToast(StringDecoder.decode(""));
					}
				}
			}
		});
	}

	@Override
	public void onInviteRefusedByPeer(String channelID, String account, int uid, String extra) {
		Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isFinishing()) {
					return;
				}
				// The refusal notice is shown once, the status reported, and the screen closes
				// after one second.
				if (!endNoticeShown) {
					endNoticeShown = true;

					showToast(StringDecoder.decode(""));

					insertCallMessage(StringDecoder.decode(""), TextMessage.obtain(StringDecoder.decode("")), false);
				}
				reportCallStatus(2, 3, System.currentTimeMillis(), 0, callRole);
				uiHandler.sendEmptyMessageDelayed(666, 1000L);
			}
		});
	}

	@Override
	public void onInviteFailed(String channelID, String account, int uid, int ecode, String extra) {
		Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isFinishing()) {
					return;
				}
				// A failed invite is reported and closed through 667 after 3–5 seconds.
				reportCallStatus(2, 4, System.currentTimeMillis(), 0, callRole);
				uiHandler.sendEmptyMessageDelayed(667, (randomDelaySeconds + 3) * 1000);
			}
		});
	}

	@Override
	public void onInviteEndByPeer(String channelID, String account, int uid, String extra) {
		Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isFinishing()) {
					return;
				}
				handleCallEnded(StringDecoder.decode(""));
			}
		});
	}

	@Override
	public void onInviteEndByMyself(String channelID, String account, int uid) {
		Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isFinishing()) {
					return;
				}
				handleCallEnded(StringDecoder.decode(""));
			}
		});
	}

	private void handleCallEnded(String tip) {
		// cancelled is set first so a join or acceptance already in flight ends the call instead
		// of starting a talk.
		cancelled = true;
		stopAll();
		if (!endNoticeShown) {
			endNoticeShown = true;
			showToast(tip);
			// Unjoined calls are reported and written to chat here; joined calls are reported by
			// onLeaveChannel.
			if (!joined) {
				reportCallStatus(2, 4, System.currentTimeMillis(), 0, callRole);
				insertCallMessage(StringDecoder.decode(""), TextMessage.obtain(StringDecoder.decode("")), false);
			}
		}
		// A joined call closes through the RTC leave; otherwise the screen closes after one
		// second.
		if (joined && !leftChannel) {
			leaveRtcChannel();
		} else {
			uiHandler.sendEmptyMessageDelayed(666, 1000L);
		}
	}

	@Override
	public void onInviteMsg(String channelID, String account, int uid, String msgID, String msgType, String extra) {
	}

	@Override
	public void onChannelLeaved(String channelID, int ecode) {

	}

	@Override
	public void onMessageSendSuccess(String messageID) {

	}

	@Override
	public void onMessageInstantReceive(String account, int uid, String msg) {

	}

	@Override
	public void onMessageChannelReceive(String channelID, String account, int uid, String msg) {

	}

	@Override
	public void onMessageAppReceived(String msg) {

	}

	@Override
	public void onQueryUserStatusResult(String account, final String status) {
		Logger.log(StringDecoder.decode(""), StringDecoder.decode("") + status);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isFinishing()) {
					return;
				}

				// A matching status invites the peer directly; any other status first asks the
				// server to notify them (332), whose success sends the same invite.
				if (TextUtils.equals(StringDecoder.decode(""), status)) {
					if (peerUser != null && agora != null) {
						sendAgoraInvite(peerUser, agora);
					}
				} else {
					requestAgoraInvite();
				}
			}
		});
	}

	@Override
	public void onChannelQueryUserNumResult(String channelID, int ecode, int num) {
		Logger.log(StringDecoder.decode(""), StringDecoder.decode("") + num);
	}

	private void registerLocalReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(StringDecoder.decode(""));
		messageReceiver = new LocalMessageReceiver();
		// Registered with LocalBroadcastManager, so only broadcasts from inside this app reach it.
		LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, filter);
	}

	private void unregisterLocalReceiver() {
		if (messageReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
		}
	}

	private void resetInputBar() {
		// Shows the talk controls again and collapses the input; it needs the views from init.
		talkButtonLayout.setVisibility(View.VISIBLE);
		inputExtension.setVisibility(View.GONE);
		buyVipLayout.setVisibility(View.GONE);
		inputExtension.collapseExtension();
	}

	private void showInputBarDelayed() {
		// The 200 ms delay lets a pending collapse finish before the input bar appears; the VIP
		// bar shows only for users with no gold and no premium.
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				talkButtonLayout.setVisibility(View.GONE);
				inputExtension.setVisibility(View.VISIBLE);
				buyVipLayout.setVisibility(
						MyApplication.hasPositiveGoldCount() || CallHelper.isPremiumUser()
								? View.GONE : View.VISIBLE);
			}
		}, 200L);
	}

	public void showFreeCallTip() {
		// The boolean defaults to true and is set to false when the dialog shows, so the tip
		// appears at most once per user.
		if (NetUtil.getBoolean(StringDecoder.decode("") + MyApplication.currentUser.getUserId(), true)) {
			if (!MyApplication.isCertifiedUser()) {
				if (MyApplication.userDataConfig.isTrialEnabled() && !MyApplication.isCertifiedUser()) {
					if (CallHelper.isCallAvailable() && NetUtil.getInt(StringDecoder.decode("") + peerUser.getVipExpire()
							+ MyApplication.currentUser.getUserId().longValue()) < MyApplication.userDataConfig.getTrialLimit()) {
						NetUtil.putBoolean(StringDecoder.decode("") + MyApplication.currentUser.getUserId(), false);
						LimitDialog dialog = new LimitDialog(this);
						dialog.setContent(StringDecoder.decode(""));
						dialog.show();
					}
				}
			}
		}
	}

	/**
	 * Shows only text messages from the current peer: each is deleted from the local store by id,
	 * then added to the call list under the peer's signature.
	 */
	private class LocalMessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			io.rong.imlib.model.Message message = (io.rong.imlib.model.Message) intent.getParcelableExtra(StringDecoder.decode(""));
			if (peerUser != null && message.getSenderUserId().equals(peerUser.getVipExpire().toString())) {
				MessageContent content = message.getContent();
				if (content instanceof TextMessage) {
					RongIM.getInstance().deleteMessages(new int[] { message.getMessageId() }, null);
					TextMessage messageContent = (TextMessage) content;
					Map<String, String> map = new HashMap<String, String>();
					map.put(StringDecoder.decode(""), peerUser.getSignature());
					map.put(StringDecoder.decode(""), messageContent.getContent());
					messages.add(map);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
