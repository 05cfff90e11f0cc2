/*
 * Runs the chat screen for one private conversation. It reads the peer id and the message source
 * from the launching Uri, hosts CustomConversationFragment for the message list, and switches the
 * bottom bar between free input, a VIP-purchase prompt, a free-reply countdown, a quick-reply
 * card, a question-option group, a blank cover and a temporary prompt. Decisions arrive on two
 * paths: messageHandler (what 3, 10, 11, 115) and onSuccess, keyed by request codes 100–700. Both
 * paths read and write per-peer state through MessageStateManager and NetUtil strings keyed by the
 * current user id plus userId. In onCreate, bindViews and initIntentData must run before any state
 * switch, because switchState reads userId and the bound layouts.
 */
package cn.pelderix.meetoftuhao.module.message.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.StringDecoder;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.api.RequestFactory;
import cn.pelderix.meetoftuhao.bean.Greet;
import cn.pelderix.meetoftuhao.bean.MessageExtra;
import cn.pelderix.meetoftuhao.bean.Present;
import cn.pelderix.meetoftuhao.bean.QuestionOption;
import cn.pelderix.meetoftuhao.bean.TalkTopic;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.controller.ChatPageController;
import cn.pelderix.meetoftuhao.db.UserInfoDao;
import cn.pelderix.meetoftuhao.json.ResponseParser;
import cn.pelderix.meetoftuhao.listener.ChatActionListener;
import cn.pelderix.meetoftuhao.module.agoracall.signaling.CallHelper;
import cn.pelderix.meetoftuhao.module.message.adapter.PresentGridAdapter;
import cn.pelderix.meetoftuhao.module.message.adapter.QuestionOptionAdapter;
import cn.pelderix.meetoftuhao.module.message.adapter.TalkTopicAdapter;
import cn.pelderix.meetoftuhao.module.message.cleanup.ChatLimitHelper;
import cn.pelderix.meetoftuhao.module.message.cleanup.MessageRecallHelper;
import cn.pelderix.meetoftuhao.module.message.fragment.CustomConversationFragment;
import cn.pelderix.meetoftuhao.module.pay.activity.NewMineFcoinActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.NewVipActivity;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.ConversationClickListener;
import cn.pelderix.meetoftuhao.utils.MessageStateManager;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.UmengTracker;
import cn.pelderix.meetoftuhao.view.LinearLayoutForListView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import frame.analytics.EventShortcuts;
import frame.listener.DelayClickListener;
import frame.http2.JsonResult;
import frame.util.CacheStore;
import frame.util.Logger;
import frame.util.NetUtil;
import frame.view.PressButton;

import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for its own bottom layouts, the inflate listener for the
 * option-group ViewStub, and a ChatActionListener that ChatPageController calls only between
 * onResume and onPause.
 */
public class ChatFragmentActivity extends BaseActivity implements
		View.OnClickListener, ViewStub.OnInflateListener, ChatActionListener {

	/**
	 * Created once by setupConversationFragment and reused on every new intent; only its Uri and
	 * adapter contents are replaced.
	 */
	private CustomConversationFragment messageFragment = null;

	/**
	 * Peer id, set only when the intent carries a data Uri; an intent without data keeps the
	 * previous value. Most NetUtil keys in this class are built from the current user id followed
	 * by this value.
	 */
	public String userId;
	/**
	 * Cache key taken from msg.obj of handler message 11; handleSent later saves the trimmed
	 * MessageExtra back under it or removes it.
	 */
	private String messageExtraKey;
	/**
	 * Result of isFlagged on the peer's stored access string; recomputed on message 11 and on
	 * responses 100, 200 and 300. When true, message 11 goes straight to the free state.
	 */
	private boolean hasAccess;
	/**
	 * Message source from the Uri, persisted in NetUtil so a later intent without data reuses the
	 * last value; passed on in the fragment Uri.
	 */
	private String source;

	private RelativeLayout commonBottomLayout;
	private RelativeLayout sayHelloBottomLayout;
	private TextView buyVipPromptView;
	private TextView freeChatPromptView;
	private LinearLayout buyVipPromptLayout;
	private TextView helloContentView;
	private LinearLayoutForListView optionListView;
	private RelativeLayout optionGroupLayout;
	private RelativeLayout quickReplyLayout;
	private TextView quickReplyContentView;
	private ViewStub optionGroupStub;
	private RelativeLayout backButtonLayout;
	private RelativeLayout bottomCoverLayout;
	private LinearLayout freeChatLayout;

	private RelativeLayout topTopicLayout;   //顶部题目布局
	private ListView topTopicList;      //顶部题目列表
	private TalkTopicAdapter talkTopicAdapter;  //顶部题目适配器
	private List<TalkTopic> talkTopics;          //顶部题目集合
	//视频（语音）按钮
	private PressButton talkButton;
	//礼物按钮
	private PressButton giftButton;

	/**
	 * Bottom-bar state codes. switchState sends 2, 4 and 5 to the say-hello layout and every other
	 * code to the common layout; codes 2 and 6 are handled by number only.
	 */
	private int stateBlank = 0, stateFree = 1, stateNeedVip = 3,stateQuickReply = 4, stateOptionGroup = 5, stateCountdown = 7, stateTempPrompt=10;
	/**
	 * Set by onInflate. Once true, state 5 only shows the inflated stub instead of calling
	 * setupOptions, because a ViewStub can be inflated only once.
	 */
	private boolean optionGroupInflated = false;
	/**
	 * 1 after the gift-list response allows gifts, 0 after it refuses them (the gift button is
	 * then hidden).
	 */
	private int presentState = 0;      //礼物按钮状态
	/**
	 * Held from the gift pick (message 115) until the 502 response, which sends the gift message
	 * on success and clears this on an error status.
	 */
	private Present pendingPresent;                             //待发送的礼物
	private TextView girlNameView;                              //对方昵称
	private SimpleDraweeView girlHeaderImage;                   //对方头像

	private TextView boyNameView;       //自己昵称
	private SimpleDraweeView boyHeaderImage;       //自己头像

	/**
	 * Set by a tap on the free-chat strip and consumed by the next successful 200/300 response,
	 * which adds one to the used free-reply count.
	 */
	private boolean freeChatRequested = false;
	/**
	 * Created lazily by message 11 and used only to look up the MessageExtra for messageExtraKey.
	 */
	private CacheStore<MessageExtra> messageExtraCache;
	/**
	 * Current cached extra for this peer. It is null when the cache has no entry, and its tag
	 * selects the greeting or answer branch of message 11.
	 */
	private MessageExtra messageExtra;
	private TextView tempPromptView;
	private LinearLayout tempPromptLayout;
	/**
	 * Parsed from the 101 response; its remark fills the quick-reply card and its status is stored
	 * in peer state.
	 */
	private Greet greet;
	private User chatUser;      //聊天对象

	/**
	 * needsRefresh is false while the session request started by onCreate/onNewIntent is pending,
	 * so onResume does not also post message 11; onPause sets it back to true. waitingForRequest
	 * marks that message 3 started a session request whose 200 response must fall back to the VIP
	 * prompt.
	 */
	private boolean needsRefresh = true, waitingForRequest;
	private PopupWindow presentPopup;
	/**
	 * Last per-peer state map read from MessageStateManager; several methods reassign it before
	 * reading flags.
	 */
	private ConcurrentHashMap<String, Object> userInfoMap;

	//头像点击，单次视频/语音
	@Override
	public void onUserSelected(User user) {
		// Avatar-tap entry to a one-to-one call. The gates run in order: call feature disabled →
		// ignore; no positive gold → VIP page; call service unavailable → toast; getLongitude
		// value below getCallMinBalance → report event 47 and open the top-up page; otherwise open
		// ChatSingleCallActivity with request code 1002.
		this.chatUser = user;
		// Returns silently when the call feature is disabled in config; a null config skips this
		// gate.
		if (MyApplication.userDataConfig != null && MyApplication.userDataConfig.isCallDisabled())   //单次视频被关闭
			return;
		if(MyApplication.hasPositiveGoldCount()){
			if (CallHelper.isCallAvailable()) {
				// The same getLongitude value is what updatePresentBalance shows as the balance in
				// the gift popup.
				if (MyApplication.currentUser.getLongitude() >= MyApplication.userDataConfig.getCallMinBalance()) {
					// loadUserInfo fills chatUser at once only when the peer is in the memory
					// cache or the DAO. Otherwise it only fires request 601, chatUser stays null
					// here, and the toast branch runs until a later tap.
					if (chatUser == null) {
						loadUserInfo();
					}
					if (this.chatUser != null) {
						//开启视频通话页面
						openPageWithThreeExtras(ChatSingleCallActivity.class, StringDecoder.decode(""), chatUser, StringDecoder.decode(""), false, StringDecoder.decode(""), 1002);
					} else {
						showToast(StringDecoder.decode(""));
					}
				} else {
					EventShortcuts.reportEvent47();
					openPage(NewMineFcoinActivity.class);
				}
			} else {
				showToast(StringDecoder.decode(""));
			}
			// Every positive-gold path returns here, so only users without positive gold reach the
			// VIP page below.
			return;
		}
		//弹出vip购买
		openPageWithExtra(NewVipActivity.class, StringDecoder.decode(""), StringDecoder.decode(""));
	}

	/**
	 * Handler created with the activity, so it runs on the main thread and can touch views
	 * directly. Message 3 re-checks peer access, 10 sends a chosen option, 11 picks the bottom
	 * state from cached data, and 115 handles a gift picked in the popup.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Refreshes the peer map and stores the current extra's content as a text flag
				// before deciding.
				case 3: {
					waitingForRequest = false;
					userInfoMap = MessageStateManager.getState(userId);
					String mesexpirStr = (String) userInfoMap.get(StringDecoder.decode(""));
					MessageStateManager.saveTextFlags(userId, null, "" + messageExtra.getContent(), true);
					// When the stored access string fails these decoded-value checks, the code
					// resets it and starts request 200 with waitingForRequest set, so onSuccess
					// chooses the state. Otherwise the state is chosen below.
					if (!TextUtils.equals(mesexpirStr, StringDecoder.decode("")) || !TextUtils.equals(mesexpirStr, StringDecoder.decode(""))) {
						MessageStateManager.saveTextFlags(userId, StringDecoder.decode(""), null, null);
						waitingForRequest = true;
						requestChatSession(1, 200, null, true);
					}
					// The state is decided locally only when no request is pending. Because &&
					// binds tighter than ||, free applies when (VIP and first match) or the second
					// match.
					if (!waitingForRequest) {
						if (MyApplication.isVipOrPaid() && TextUtils.equals(mesexpirStr, StringDecoder.decode(""))
								|| TextUtils.equals(mesexpirStr, StringDecoder.decode(""))) {
							switchState(stateFree, null);
							break;
						}
						switchState(stateNeedVip, MyApplication.userDataConfig.getVipPrompt());
					}
					break;
				}
				// An option was tapped in the option group. Its content is sent with the extra's
				// answer as the message extra, using type 1, whose send callback advances the
				// bottom bar. For a first-count extra, request 102 also reports the option title
				// and level; its response is only logged or toasted.
				case 10: {
					QuestionOption option = (QuestionOption) msg.obj;
					sendTextWithCallback(option.getContent(), messageExtra.getAnswer(), 1);     //发送消息
					MessageStateManager.triggerOnce(userId);
					if (messageExtra.getCount() == 1) {
						RequestFactory.buildTypedRequest(userId, option.getTitle(), messageExtra.getLevel())
								.execute(ChatFragmentActivity.this.getActivity(), 102, StringDecoder.decode(""));
						EventShortcuts.reportEvent04();
					}
					break;
				}
				// Main decision path, posted by onChatInfoLoaded with the cache key as obj. The
				// flags read here are the access string, a peer flag, the question state and the
				// greeting state. When hasAccess is true or the peer is under the ChatLimitHelper
				// threshold, the code drops to the free state at the end.
				case 11: {
					Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
					Logger.log(StringDecoder.decode(""), StringDecoder.decode("") + userId);

					//拿到一条缓存
					messageExtraKey = (String) msg.obj;
					Logger.log(StringDecoder.decode("") + userId + StringDecoder.decode(""), "" + messageExtraKey);

					//获取对应Id用户的缓存
					userInfoMap = MessageStateManager.getState(userId);
					// A fresh empty map makes every lookup below return null instead of failing;
					// it is not stored back in MessageStateManager.
					if (userInfoMap == null)
						userInfoMap = new ConcurrentHashMap<String, Object>();

					String mesexpirStr = (String) userInfoMap.get(StringDecoder.decode(""));
					Boolean isHaveGirl = (Boolean) userInfoMap.get(StringDecoder.decode(""));
					String questionState = (String) userInfoMap.get(StringDecoder.decode(""));
					String sendGreetState = (String) userInfoMap.get(StringDecoder.decode(""));
					Logger.log(StringDecoder.decode(""), StringDecoder.decode("") + mesexpirStr + StringDecoder.decode("") + isHaveGirl + StringDecoder.decode("") + questionState + StringDecoder.decode("") + sendGreetState);

					hasAccess = isFlagged(mesexpirStr);
					if (messageExtraCache == null) {
						messageExtraCache = new CacheStore<MessageExtra>();
					}
					Logger.log(StringDecoder.decode(""), StringDecoder.decode("") + messageExtraKey);
					// Null when the key is empty or has no cached entry; the first branch below
					// then decides from the stored flags alone.
					messageExtra = messageExtraCache.get(messageExtraKey);
					String tag = null;
					if (messageExtra != null) {
						tag = messageExtra.getTag();
					}

					// Restricted path: the peer is not at access level and is not under the
					// threshold.
					if (!hasAccess && !ChatLimitHelper.isUnderThreshold(userId)) {
						if (messageExtra == null) {
							Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
							// A missing peer flag (null Boolean) is treated as false.
							if (isHaveGirl != null && isHaveGirl) {
								// With this access value only the question state decides. If the
								// question state does not match, nothing is switched and the
								// current bottom state stays.
								if (TextUtils.equals(mesexpirStr, StringDecoder.decode(""))) {
									if (TextUtils.equals(questionState, StringDecoder.decode(""))) {
										if (MyApplication.isVipOrPaid()) {
											switchState(stateFree, null);
											break;
										}
										switchState(stateNeedVip, MyApplication.userDataConfig.getVipPrompt());
									}
									break;
								}
								// A greeting has already been sent, so the bottom state is left as
								// it is.
								if (!TextUtils.isEmpty(sendGreetState) && TextUtils.equals(sendGreetState, StringDecoder.decode(""))) {
									Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
									break;
								}
								Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
								if (!MyApplication.isVipOrPaid() && !TextUtils.equals(mesexpirStr, StringDecoder.decode(""))) {
									switchState(stateNeedVip, MyApplication.userDataConfig.getVipPrompt());
									break;
								}
								switchState(stateFree, null);
								break;
							}
							// Prompts for VIP unless the access string matches the first decoded
							// value, or the user is VIP and it matches the second.
							if (!TextUtils.equals(mesexpirStr, StringDecoder.decode(""))
									&& (!MyApplication.isVipOrPaid() || !TextUtils.equals(mesexpirStr, StringDecoder.decode("")))) {
								switchState(stateNeedVip, MyApplication.userDataConfig.getVipPrompt());
								break;
							}
							switchState(stateFree, null);
							break;
						}
						// Greeting extra: the answer JSON supplies a text. A parse failure leaves
						// jsonObject null, and a decoded default is used. The text is saved to
						// peer state before the layout is chosen.
						if (messageExtra != null && TextUtils.equals(tag, StringDecoder.decode(""))) {//打招呼

							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(messageExtra.getAnswer());
							} catch (JSONException e) {
								e.printStackTrace();
								jsonObject = null;
							}
							String text = jsonObject != null
									&& !TextUtils.isEmpty(jsonObject.optString(StringDecoder.decode("")))
									? jsonObject.optString(StringDecoder.decode("")) : StringDecoder.decode("");
							MessageStateManager.saveFullState(userId, null, text, false, null, null, null, null, null);

							// Options present → option group (state 5), which inflates the stub
							// the first time. Without options, a non-VIP user gets the blank cover
							// if a stored clicked flag is true, or the VIP prompt otherwise.
							if (messageExtra.getOptions() != null) {
								Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
								//底部问题推荐界面
								switchState(stateOptionGroup, null);
							} else if (MyApplication.isVipOrPaid()) {
								switchState(stateFree, null);
							} else {
								Boolean isClicked = (Boolean) userInfoMap.get(StringDecoder.decode(""));
								if (isClicked != null && isClicked) {
									switchState(stateBlank, null);
								} else {
									switchState(stateNeedVip, MyApplication.userDataConfig.getVipPrompt());
								}
							}
						} else if (messageExtra != null && TextUtils.equals(tag, StringDecoder.decode(""))) {   //回答问题

							Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
							Logger.log(StringDecoder.decode(""), StringDecoder.decode("") + messageExtra.getAnswer());
							// Answer extra: the score becomes text through intValue. For example,
							// a score whose intValue is 80 gives "80". A missing answer or score
							// gives a decoded default.
							String tmpText;
							if (messageExtra.getAnswer() != null && messageExtra.getScore() != null) {
								tmpText = "" + messageExtra.getScore().intValue();
							} else {
								tmpText = StringDecoder.decode("");
							}

							// VIP users store the score as state and chat freely; others either
							// request an option send or store the score, request a session and see
							// the VIP prompt.
							if (MyApplication.isVipOrPaid()) {
								MessageStateManager.saveFullState(userId, StringDecoder.decode(""), tmpText, true, null, null, null, null, null);
								switchState(stateFree, null);
							} else if (TextUtils.equals(tmpText, StringDecoder.decode(""))) {
								Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
								// The matched text is parsed as the request type for request 101;
								// that response then sets a quick reply or a state.
								requestOptionSend(Integer.parseInt(tmpText));
							} else {
								MessageStateManager.saveFullState(userId, StringDecoder.decode(""), tmpText, true, null, null, null, null, null);
								requestChatSession(1, 200, null, true);
								switchState(stateNeedVip, MyApplication.userDataConfig.getVipPrompt());
							}
						}
						Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
						break;
					}
					// Reached when hasAccess is true or the peer is under the threshold.
					switchState(stateFree, null);
					break;
				}
				// The popup closes first, so a slow 502 request never leaves it open. The picked
				// Present is kept for the response.
				case 115: {   //礼物列表中点击了一个礼物
					//关闭礼物列表
					presentPopup.dismiss();
					pendingPresent = (Present) msg.obj;
					try {
						// An empty userId sends nothing and leaves pendingPresent set. A
						// non-numeric id throws in parseLong, and the catch clears pendingPresent.
						if (!TextUtils.isEmpty(userId))
							sendPresentGift(Long.parseLong(userId), null, pendingPresent.getGiftId());   //请求礼物
					} catch (Exception e) {
						pendingPresent = null;
					}
					break;
				}
				default:
					break;
			}
		}
	};

	/**
	 * Order: views, then intent data (userId), then a provisional state. If the day's refresh is
	 * due, a loading dialog and request 100 (type -1) follow, and its response posts message 11.
	 * After that come the fragment, the message-click handling, the greeting check, the
	 * first-message request and the pinned topics.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UmengTracker.trackChatPageOpen();
		setContentView(R.layout.activity_test2_fragment);

		bindViews();
		initIntentData();
		startInitialChat();

		//判断是否更新聊天页面
		if (shouldRefreshConversation()) {
			// Cleared so that the onResume about to run does not post message 11 before response
			// 100 arrives.
			needsRefresh = false;
			showCustomDialog(null);
			requestChatSession(-1, 100, null, false);
		}
		//初始化消息界面
		setupConversationFragment();
		//点击消息监听
		setConversationListener();
		checkPendingGreeting();
		requestFirstMessage();
		//加载置顶话题
		loadTalkTopics();
	}

	/**
	 * Looks up the peer profile in three steps: memory cache, then UserInfoDao, then network
	 * request 601, whose response builds the same User. From a local hit it builds a User with
	 * level 1, gender 0, age 22 and vipExpire from the numeric userId (Long.valueOf needs digits).
	 * It copies name and portrait from the profile and school from a stored app value, then shows
	 * the avatar and name.
	 */
	private void loadUserInfo() {
		UserInfo info = MyApplication.userInfoCache.get(userId);
		if (info == null) {
			info = UserInfoDao.queryUserInfo(userId);
		}
		if (info == null) {
			RequestFactory.buildRongUserInfoRequest(userId).execute(this.getActivity(), 601);
		} else if (info != null) {
			chatUser = new User();
			chatUser.setUserLevel(1);
			chatUser.setVipExpire(Long.valueOf(userId));
			chatUser.setSignature(info.getName());
			chatUser.setGender(0);
			chatUser.setAge(22);
			chatUser.setHobby(info.getPortraitUri().toString());
			chatUser.setSchool(MyApplication.getStoredValueI());
			girlHeaderImage.setImageURI(Uri.parse(CommonUtils.ensurePrefix(chatUser.getHobby())));
			girlNameView.setText(chatUser.getSignature());
		}
	}

	//检查缓存的打招呼记录，未处理时重置状态并上报
	private void checkPendingGreeting() {
		// Reports event 01 for peers at or over the threshold, then checks a cached greeting extra
		// found through a NetUtil-stored key.
		if (!ChatLimitHelper.isUnderThreshold(userId)) {
			EventShortcuts.reportEvent01();
		}
		String key = NetUtil.getString(StringDecoder.decode("") + MyApplication.getCurrentUserId().longValue() + userId);
		CacheStore<MessageExtra> cache = new CacheStore<MessageExtra>();
		MessageExtra tmpState = cache.get(key);
		// A disabled greeting extra resets the peer's state once. Counts 1 and 2 report different
		// events, and the extra is then saved as enabled so the same cached record does not
		// trigger this again.
		if (tmpState != null && !tmpState.isEnabled() && TextUtils.equals(tmpState.getTag(), StringDecoder.decode(""))) {
			MessageStateManager.clearState(userId);
			if (TextUtils.equals(tmpState.getTag(), StringDecoder.decode(""))) {
				if (tmpState.getCount() == 1) {
					EventShortcuts.reportEvent03();
				} else if (tmpState.getCount() == 2) {
					EventShortcuts.reportEvent07();
				}
			}
			tmpState.setEnabled(true);
			CacheStore.save(key, tmpState);
		}
	}

	/**
	 * Must run before initIntentData, which sets visibility and images on the views found here.
	 */
	private void bindViews() {
		tempPromptLayout = (LinearLayout) findViewById(R.id.yh_chat_temp_prompt_ll);
		tempPromptView = (TextView) findViewById(R.id.yh_chat_temp_prompt_tx);
		commonBottomLayout = (RelativeLayout) findViewById(R.id.conversation_common_buttom_rl);
		sayHelloBottomLayout = (RelativeLayout) findViewById(R.id.conversation_sayhello_buttom_rl);
		freeChatPromptView = (TextView) findViewById(R.id.yh_chat_free_chat_promt_tx);
		freeChatLayout = (LinearLayout) findViewById(R.id.yh_chat_free_chat_ll);
		//开通VIP布局
		buyVipPromptLayout = (LinearLayout) findViewById(R.id.yh_chat_buyvip_prompt_ll);
		buyVipPromptView = (TextView) findViewById(R.id.yh_chat_buyvip_prompt_tx);

		optionGroupStub = (ViewStub) findViewById(R.id.yh_chat_option_group_viewstub);

		quickReplyLayout = (RelativeLayout) findViewById(R.id.yh_chat_quick_reply_rl);
		quickReplyContentView = (TextView) findViewById(R.id.yh_chat_quick_reply_content_tx);

		backButtonLayout = (RelativeLayout) findViewById(R.id.yh_conversation_back_btn_rl);
		backButtonLayout.setOnClickListener(this);

		bottomCoverLayout = (RelativeLayout) findViewById(R.id.yh_chat_buttom_cover_rl);
		bottomCoverLayout.setOnClickListener(this);

		quickReplyLayout.setOnClickListener(this);
		optionGroupStub.setOnInflateListener(this);
		buyVipPromptLayout.setOnClickListener(this);
		freeChatLayout.setOnClickListener(this);
		tempPromptLayout.setOnClickListener(this);
		//语音按钮
		talkButton = (PressButton) findViewById(R.id.yh_chat_conversation_bottom_talk_btn);
		//礼物按钮
		giftButton = (PressButton) findViewById(R.id.yh_chat_conversation_bottom_gift_btn);

		talkButton.setOnClickListener(this);
		giftButton.setOnClickListener(this);

		//头像
		girlHeaderImage = (SimpleDraweeView) findViewById(R.id.yh_chat_conversation_header_girl_iv);
		boyHeaderImage = (SimpleDraweeView) findViewById(R.id.yh_chat_conversation_header_boy_iv);

		//昵称
		girlNameView = (TextView) findViewById(R.id.yh_chat_conversation_header_girl_name_tv);
		boyNameView = (TextView) findViewById(R.id.yh_chat_conversation_header_boy_name_tv);

		topTopicLayout = (RelativeLayout) findViewById(R.id.yh_chat_conversation_top_topic_rl);
		topTopicList = (ListView) findViewById(R.id.yh_chat_conversation_top_topic_list);
		// The adapter wraps this same list; response 700 replaces its contents in place and
		// notifies, so the list is never swapped.
		talkTopics = new ArrayList<TalkTopic>();
		talkTopicAdapter = new TalkTopicAdapter(this,talkTopics);
		topTopicList.setAdapter(talkTopicAdapter);
	}

	/**
	 * A data Uri supplies source and userId and records userId as the current chat. Without one,
	 * the last persisted source is reused (empty if none) and userId is unchanged.
	 */
	private void initIntentData() {//展示头像、昵称

		source = "";
		if (getIntent().getData() != null) {
			source = getIntent().getData().getQueryParameter(StringDecoder.decode(""));    //消息来自哪里
			userId = getIntent().getData().getQueryParameter(StringDecoder.decode("")); //聊天对象id
			MyApplication.currentChatId = userId;
			NetUtil.putString(StringDecoder.decode(""), source);

		} else {
			source = NetUtil.getString(StringDecoder.decode(""));
			if (source == null) {
				source = "";
			}
		}
		loadUserInfo();
		boyHeaderImage.setImageURI(Uri.parse(CommonUtils.ensurePrefix(MyApplication.currentUser.getHeadImg())));
		boyNameView.setText(StringDecoder.decode(""));

		// The call button shows only when config exists, calls are enabled, the call service is
		// available and the peer is not under the threshold.
		boolean singleTalkEnable = MyApplication.userDataConfig != null
				&& !MyApplication.userDataConfig.isCallDisabled()
				&& CallHelper.isCallAvailable()
				&& !ChatLimitHelper.isUnderThreshold(userId);
		talkButton.setVisibility(singleTalkEnable ? View.VISIBLE : View.GONE);      //显示聊天按钮

		// The ternary has the lowest precedence, so the whole OR chain picks GONE. For example, a
		// user with no positive gold never sees the gift button.
		giftButton.setVisibility(MyApplication.userDataConfig == null || MyApplication.userDataConfig.isCallDisabled()   //显示礼物按钮
				|| !MyApplication.hasPositiveGoldCount() || !MyApplication.isConfigDefault()
				|| ChatLimitHelper.isUnderThreshold(userId) ? View.GONE : View.VISIBLE);
	}

	/**
	 * Provisional state shown at once; response 100 or the message 11 posted from onResume can
	 * replace it.
	 */
	private void startInitialChat() {
		if (ChatLimitHelper.isUnderThreshold(userId) || MyApplication.isVipOrPaid()) {
			switchState(stateFree, null);
		} else {
			switchState(stateNeedVip,MyApplication.userDataConfig.getVipPrompt());
		}
	}

	/**
	 * Compares against one decoded constant; it turns the access string from peer state or a
	 * response into hasAccess.
	 */
	private boolean isFlagged(String value) {
		return TextUtils.equals(value, StringDecoder.decode(""));
	}

	/**
	 * setIntent comes first so that initIntentData and setupConversationFragment read the new Uri.
	 * Views, listeners and the greeting check from onCreate are not repeated.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		initIntentData();
		if (shouldRefreshConversation()) {
			needsRefresh = false;
			showCustomDialog(null);
			requestChatSession(-1, 100, null, false);
		}
		setupConversationFragment();
		requestFirstMessage();
		loadTalkTopics();
	}

	/**
	 * Decides whether to fetch the session state again. A stored per-peer timestamp is compared by
	 * date with a stored current time; a first visit stores it and counts as changed. When the
	 * stored date is earlier (result < 0), the time is updated and the check counts as changed; an
	 * equal or later date counts as unchanged.
	 */
	private boolean shouldRefreshConversation() {
		String timeKey = NetUtil.getString(StringDecoder.decode("") + MyApplication.getCurrentUserId().longValue() + userId);
		String nowTimeStr = NetUtil.getString(StringDecoder.decode(""));
		boolean dateChanged;
		if (TextUtils.isEmpty(timeKey)) {
			NetUtil.putString(StringDecoder.decode("") + MyApplication.getCurrentUserId().longValue() + userId, nowTimeStr);
			dateChanged = true;
		} else {
			int result = CommonUtils.compareDates(new Date(Long.parseLong(timeKey)), new Date(Long.parseLong(nowTimeStr)));
			if (result == 0) {
				dateChanged = false;
			} else if (result < 0) {
				NetUtil.putString(StringDecoder.decode("") + MyApplication.getCurrentUserId().longValue() + userId, nowTimeStr);
				dateChanged = true;
			} else {
				dateChanged = false;
			}
		}
		// The date result counts only when the peer map holds the decoded value under the decoded
		// key. A missing map or any other value always forces a refresh.
		ConcurrentHashMap<String, Object> userInfoMap = MessageStateManager.getState(userId);
		return userInfoMap != null && TextUtils.equals(StringDecoder.decode(""), (String) userInfoMap.get(StringDecoder.decode("")))
				? dateChanged : true;
	}

	/**
	 * The single entry point for bottom-bar states. It may recurse: state 3 reaches
	 * checkFreeChatQuota and state 2 reaches refreshLockState, and both call back in with a new
	 * state.
	 */
	private void switchState(int state, String msg){
		//每日最大免费回复次数超过，切换状态
		if ((state == stateBlank || state == stateNeedVip) && ChatLimitHelper.hasQuota(userId)) {
			// When ChatLimitHelper.hasQuota holds, a blank or VIP-prompt request becomes free
			// after a limit dialog, so every caller's blank/VIP choice can be overridden here.
			ChatLimitHelper.showLimitDialog(this);
			state = stateFree;
		}
		// Prompt text is set before visibility changes, so a newly shown layout never shows stale
		// text.
		updatePromptText(state, msg);
		if (state != 2 && state != 4 && state != 5) {
			sayHelloBottomLayout.setVisibility(View.GONE);
			commonBottomLayout.setVisibility(View.VISIBLE);
			onViewVisibilitySwitched(state);
		} else {
			commonBottomLayout.setVisibility(View.GONE);
			sayHelloBottomLayout.setVisibility(View.VISIBLE);
			onViewPositionalSwitched(state);
		}
	}

	/**
	 * Only the VIP and temporary prompts take text; a null or empty msg keeps the previous text
	 * (for example, a null VIP prompt from config).
	 */
	private void updatePromptText(int state, String msg) {
		if (!TextUtils.isEmpty(msg)) {
			if (state == stateNeedVip) {
				buyVipPromptView.setText(msg);
			} else if (state == stateTempPrompt) {
				tempPromptView.setText(msg);
			}
		}
	}

	/**
	 * Handles common-layout states. 0 covers the input with a blank overlay, and 1 hides every
	 * overlay so the fragment input is usable. 3 leaves the VIP and countdown layouts to
	 * checkFreeChatQuota, 7 shows the countdown, and 10 shows the temporary prompt.
	 */
	private void onViewVisibilitySwitched(int state) {
		switch (state){
			case 0:{
				quickReplyLayout.setVisibility(View.GONE);
				optionGroupStub.setVisibility(View.GONE);
				buyVipPromptLayout.setVisibility(View.GONE);
				freeChatLayout.setVisibility(View.GONE);
				tempPromptLayout.setVisibility(View.GONE);
				bottomCoverLayout.setVisibility(View.VISIBLE);
				break;
			}
			case 1:{
				bottomCoverLayout.setVisibility(View.GONE);
				quickReplyLayout.setVisibility(View.GONE);
				optionGroupStub.setVisibility(View.GONE);
				buyVipPromptLayout.setVisibility(View.GONE);
				freeChatLayout.setVisibility(View.GONE);
				tempPromptLayout.setVisibility(View.GONE);
				break;
			}
			case 3:{
				bottomCoverLayout.setVisibility(View.GONE);
				quickReplyLayout.setVisibility(View.GONE);
				optionGroupStub.setVisibility(View.GONE);
				tempPromptLayout.setVisibility(View.GONE);
				checkFreeChatQuota();
				break;
			}
			case 7:{
				bottomCoverLayout.setVisibility(View.GONE);
				buyVipPromptLayout.setVisibility(View.GONE);
				quickReplyLayout.setVisibility(View.GONE);
				freeChatLayout.setVisibility(View.VISIBLE);
				// Remaining replies are limit minus used; for example, limit 5 with 2 used shows
				// 3.
				tempPromptLayout.setVisibility(View.GONE);
				//刷新剩余免费次数
				freeChatPromptView.setText(StringDecoder.decode("") + (MyApplication.userDataConfig.getFreeChatLimit() - MyApplication.userDataConfig.getFreeChatUsed()) + StringDecoder.decode(""));
				break;
			}
			case 10:{
				quickReplyLayout.setVisibility(View.GONE);
				optionGroupStub.setVisibility(View.GONE);
				buyVipPromptLayout.setVisibility(View.GONE);
				freeChatLayout.setVisibility(View.GONE);
				bottomCoverLayout.setVisibility(View.GONE);
				tempPromptLayout.setVisibility(View.VISIBLE);
				break;
			}
			default:
				break;
		}
	}


	/**
	 * Handles say-hello-layout states. 2 hides everything and defers to refreshLockState, and 4
	 * shows the quick-reply card. 5 shows the option group, inflating it on first use, and 6 hides
	 * it.
	 */
	private void onViewPositionalSwitched(int state) {
		switch (state){
			case 2:{
				bottomCoverLayout.setVisibility(View.GONE);
				quickReplyLayout.setVisibility(View.GONE);
				optionGroupStub.setVisibility(View.GONE);
				buyVipPromptLayout.setVisibility(View.GONE);
				freeChatLayout.setVisibility(View.GONE);
				refreshLockState();
				break;
			}
			case 4:{
				bottomCoverLayout.setVisibility(View.GONE);
				optionGroupStub.setVisibility(View.GONE);
				buyVipPromptLayout.setVisibility(View.GONE);
				freeChatLayout.setVisibility(View.GONE);
				quickReplyLayout.setVisibility(View.VISIBLE);
				break;
			}
			case 5:{
				bottomCoverLayout.setVisibility(View.GONE);
				buyVipPromptLayout.setVisibility(View.GONE);
				freeChatLayout.setVisibility(View.GONE);
				quickReplyLayout.setVisibility(View.GONE);
				// After inflation, ViewStub.setVisibility applies to the inflated layout, so the
				// GONE calls in other states hide the option group too.
				if(optionGroupInflated){
					optionGroupStub.setVisibility(View.VISIBLE);
					break;
				}
				setupOptions(messageExtra);
				break;
			}
			case 6:{
				bottomCoverLayout.setVisibility(View.GONE);
				buyVipPromptLayout.setVisibility(View.GONE);
				freeChatLayout.setVisibility(View.GONE);
				quickReplyLayout.setVisibility(View.GONE);
				if(optionGroupInflated){
					optionGroupStub.setVisibility(View.GONE);
				}
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Does nothing when the peer has no stored state. Otherwise it chooses free for (VIP and first
	 * match), for the second match, or for positive gold, and the VIP prompt otherwise.
	 */
	private void refreshLockState() {
		userInfoMap = MessageStateManager.getState(userId);
		if (userInfoMap != null) {
			String mesexpirStr = (String) userInfoMap.get(StringDecoder.decode(""));
			if(MyApplication.isVipOrPaid()&&TextUtils.equals(mesexpirStr,StringDecoder.decode(""))||TextUtils.equals(mesexpirStr,StringDecoder.decode(""))||MyApplication.hasPositiveGoldCount()){
				switchState(stateFree, null);
			}else{
				switchState(stateNeedVip,MyApplication.userDataConfig.getVipPrompt());
			}
		}
	}

	/**
	 * Only the option-group stub sets optionGroupInflated; this listener fires during the inflate
	 * call in setupOptions.
	 */
	@Override
	public void onInflate(ViewStub stub, View viewObj) {
		switch (stub.getId()) {
			case R.id.yh_chat_option_group_viewstub: {
				Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
				optionGroupInflated = true;
				break;
			}
			default:
				break;
		}
	}

	/**
	 * A limit of -1 means unlimited, and the state becomes free.
	 */
	private void checkFreeChatQuota() {
		if (MyApplication.userDataConfig.getFreeChatLimit() == -1) {
			switchState(stateFree, null);
		} else {
			// Used ≥ limit shows the VIP prompt; for example, limit 3 with 3 used blocks, while 1
			// used switches to the countdown showing 2.
			if (MyApplication.userDataConfig.getFreeChatUsed() >= MyApplication.userDataConfig.getFreeChatLimit()) {    //超出每日免费回复次数
				UmengTracker.trackFreeChatLimitReached();
				buyVipPromptLayout.setVisibility(View.VISIBLE);
				freeChatLayout.setVisibility(View.GONE);
			} else {   //还有免费次数
				switchState(stateCountdown, null);
			}
		}
	}

	/**
	 * Shows loading and sends request 101 with the peer's stored state string, using a decoded
	 * default when it is empty and null when there is no map.
	 */
	private void requestOptionSend(int type) {
		String stateValue = null;
		showCustomDialog(null);
		userInfoMap = MessageStateManager.getState(userId);
		if (userInfoMap != null) {
			stateValue = (String) userInfoMap.get(StringDecoder.decode(""));
			if (TextUtils.isEmpty(stateValue))
				stateValue = StringDecoder.decode("");
		}
		RequestFactory.buildTypedRequest(userId, stateValue, type).execute(this.getActivity(), 101, StringDecoder.decode(""));
	}

	/**
	 * Conversation type is the Uri's last path segment upper-cased with Locale.US, avoiding
	 * locale-specific casing; an unknown name makes valueOf throw. Without a data Uri the type is
	 * PRIVATE.
	 */
	private void setupConversationFragment() {    //初始化会话fragment
		if (messageFragment == null) {
			messageFragment = new CustomConversationFragment();
		}
		Conversation.ConversationType conversationType = getIntent().getData() != null
				? Conversation.ConversationType.valueOf(getIntent().getData().getLastPathSegment().toUpperCase(Locale.US))
				: Conversation.ConversationType.PRIVATE;    //获取聊天类型

		// Clears the reused fragment's messages so a new peer never shows the previous peer's
		// list.
		if (messageFragment.getMessageAdapter() != null) {
			messageFragment.getMessageAdapter().clear();
			messageFragment.getMessageAdapter().notifyDataSetChanged();
		}
		//设置聊天的对方id
		Uri uri = Uri.parse(StringDecoder.decode("") + getApplicationInfo().packageName).buildUpon()
				.appendPath(StringDecoder.decode(""))
				.appendPath(conversationType.getName().toLowerCase())
				.appendQueryParameter(StringDecoder.decode(""), userId)
				.appendQueryParameter(StringDecoder.decode(""), source.toString())
				.build();
		// The fragment receives a Uri naming the type, the target userId and the source.
		messageFragment.setUri(uri);

		// replace keeps a single fragment in the container across repeated new intents.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.yh_chat_conversation_layout, messageFragment);
		transaction.commit();
	}

	/**
	 * Registers for ChatPageController callbacks until onPause. If no session request was started
	 * in this pass, it posts message 11 with the stored tag.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		ChatPageController.getInstance().setListener(this);
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, StringDecoder.decode(""));
		Logger.log(StringDecoder.decode(""), StringDecoder.decode("") + userId);
		if (needsRefresh) {
			onChatInfoLoaded(NetUtil.getString(StringDecoder.decode("") + MyApplication.getCurrentUserId().longValue() + userId));
		}

		// A visible VIP prompt for a user who is now VIP, for example after returning from
		// purchase, refreshes the session and switches to free.
		if (buyVipPromptLayout.getVisibility() == View.VISIBLE && MyApplication.isVipOrPaid()) {
			requestChatSession(1, 200, null, true);
			MessageStateManager.saveFullState(userId, StringDecoder.decode(""), null,null, null, null, null, null, null);
			switchState(stateFree, null);
		}
		// Failed sends and requests are replayed on every resume, including the first.
		sendCachedMessages();
		MessageRecallHelper.handlePendingMessages(userId);
	}

	/**
	 * Replays two stored records: a failed text message (content, extra, type and local message id
	 * joined by a decoded separator) and a failed session request (type and content).
	 */
	@Override
	public void sendCachedMessages() {
		//重发失败的消息
		String key = NetUtil.getString(StringDecoder.decode("") + MyApplication.currentUser.getUserId().longValue() + userId);
		if (!TextUtils.isEmpty(key)) {
			// The record comes from onError in sendTextMessage or sendTextWithCallback. Java
			// string concatenation writes a null extra as the text "null".
			String[] array = key.split(StringDecoder.decode(""));
			sendTextMessage(array[0], array[1], array[2], array[3]);
		}
		//重发失败的请求
		key = NetUtil.getString(StringDecoder.decode("") + MyApplication.currentUser.getUserId().longValue() + userId);
		if (!TextUtils.isEmpty(key)) {
			String[] array = key.split(StringDecoder.decode(""));
			requestChatOption(array[0], array[1], 300);
		}
	}

	private void sendTextMessage(final String chatMsg, final String answer,
								 final String msgType, String msgId) {
		// A non-numeric id skips deleting the old failed local message, and the text is still
		// resent.
		try {
			int id = Integer.parseInt(msgId);
			RongIM.getInstance().deleteMessages(new int[]{id}, null);
		} catch (NumberFormatException e) {
		}

		TextMessage textMsg = TextMessage.obtain(chatMsg);
		if (!TextUtils.isEmpty(answer)) {
			textMsg.setExtra(answer);
		}
		RongIM.getInstance().
				sendMessage(Conversation.ConversationType.PRIVATE, "" + userId,
						textMsg, null, null, new RongIMClient.SendMessageCallback() {
					@Override
					public void onSuccess(Integer arg0) {
						Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
						// Success clears the stored failure record; an error overwrites it with
						// the new message id, so the record tracks the latest attempt.
						NetUtil.putString(StringDecoder.decode("") + MyApplication.currentUser.getUserId().longValue() + userId, null);
					}

					@Override
					public void onError(Integer arg0, RongIMClient.ErrorCode arg1) {
						Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
						NetUtil.putString(StringDecoder.decode("") + MyApplication.currentUser.getUserId().longValue() + userId, chatMsg + StringDecoder.decode("") + answer + StringDecoder.decode("") + msgType + StringDecoder.decode("") + arg0);
					}
				}, null);
	}

	/**
	 * A non-numeric first field sends nothing. The field is used as the search type, the same slot
	 * requestChatSession fills.
	 */
	private void requestChatOption(String messageId, String answer, int requestType) {
		try {
			int id = Integer.parseInt(messageId);
			RequestFactory.buildSearchRequest(userId, id, answer).execute(this, requestType);
		} catch (NumberFormatException e) {
		}
	}

	/**
	 * Every status except 300 goes to the base handler; 300 is also the request code used for
	 * replayed session requests.
	 */
	@Override
	public void onStatus(int status) {
		if (status != 300) {
			super.onStatus(status);
		}
	}

	/**
	 * Shows loading and sends a search request. With cacheRequest and code 200, the type and
	 * content are stored so sendCachedMessages can replay them. The 200/300 response clears this
	 * record whatever its status.
	 */
	private void requestChatSession(int type, int requestCode, String content, boolean cacheRequest) {
		Logger.log(StringDecoder.decode(""), StringDecoder.decode("") + userId);
		showCustomDialog(null);
		RequestFactory.buildSearchRequest(userId, type, content).execute(this, requestCode);
		if (cacheRequest && requestCode == 200) {
			NetUtil.putString(StringDecoder.decode("") + MyApplication.currentUser.getUserId().longValue() + userId,
					type + StringDecoder.decode("") + content);
		}
	}

	/**
	 * Each case reads the shared status field; 0 means success, and other statuses usually toast
	 * the response's message field.
	 */
	@Override
	public void onSuccess(JsonResult json, int reqId) {
		JSONObject jsonObject = json.getJsonObject();
		int status = jsonObject.optInt(StringDecoder.decode(""));
		switch (reqId) {
			// Saves the access text and message id, recomputes hasAccess, then runs
			// onChatInfoLoaded, which posts message 11 to pick the bottom state.
			case 100:
				//隐藏加载中动画
				dismissLoading();
				if (status == 0) {
					int messageId = jsonObject.optInt(StringDecoder.decode(""));
					String text = jsonObject.optString(StringDecoder.decode(""));
					MessageStateManager.saveFullState(userId, text, null,null, String.valueOf(messageId), null, null, null, null);
					hasAccess = isFlagged(text);
					onChatInfoLoaded(NetUtil.getString(StringDecoder.decode("") + MyApplication.getCurrentUserId().longValue() + userId));
					break;
				}
				showToast(json.getJsonObject().optString(StringDecoder.decode("")));
				break;
			// A non-empty greet remark becomes the quick-reply card (state 4); otherwise VIP users
			// get free and others the VIP prompt. A cached session request and the greet status (a
			// decoded default when missing) follow.
			case 101:
				dismissLoading();
				if (status == 0) {
					greet = ResponseParser.parseGreet(json.getJsonObject());
					if (!TextUtils.isEmpty(greet.getRemark())) {
						quickReplyContentView.setText(greet.getRemark());
						switchState(stateQuickReply, null);
					} else if (MyApplication.isVipOrPaid()) {
						switchState(stateFree, null);
					} else {
						switchState(stateNeedVip,MyApplication.userDataConfig.getVipPrompt());
						UmengTracker.trackScreenF();
					}
					requestChatSession(1, 200, null, true);
					MessageStateManager.saveFullState(userId, StringDecoder.decode(""), greet != null && greet.getStatus() != null ? "" + greet.getStatus().intValue() : StringDecoder.decode(""), true, null, null, null, null, null);
					break;
				}
				showToast(json.getJsonObject().optString(StringDecoder.decode("")));
				break;
			case 102:
				if (status == 0) {
					Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
					break;
				}
				showToast(json.getJsonObject().optString(StringDecoder.decode("")));
				break;
			// Responses to fresh (200) and replayed (300) session requests. The replay record is
			// cleared before the status is checked.
			case 200:
			case 300:
				dismissLoading();
				NetUtil.putString(StringDecoder.decode("") + MyApplication.currentUser.getUserId().longValue() + userId, null);
				if (status == 0) {
					int messageId = jsonObject.optInt(StringDecoder.decode(""));
					String text = jsonObject.optString(StringDecoder.decode(""));
					hasAccess = isFlagged(text);
					// Free applies for (VIP and first match) or the second match. Otherwise the
					// VIP prompt shows only if message 3 was waiting, and any other failed match
					// leaves the state unchanged.
					if (MyApplication.isVipOrPaid() && TextUtils.equals(text, StringDecoder.decode("")) || TextUtils.equals(text, StringDecoder.decode(""))) {
						switchState(stateFree, null);
					} else if (waitingForRequest) {
						waitingForRequest = false;
						switchState(stateNeedVip,MyApplication.userDataConfig.getVipPrompt());
					}
					MessageStateManager.saveFullState(userId, text, null, null, String.valueOf(messageId), null, null, null, null);
					// Counts one used free reply; for example, 2 becomes 3, and with limit 3 the
					// next checkFreeChatQuota shows the VIP prompt.
					if (freeChatRequested) {
						freeChatRequested = false;
						//已用免费次数加一
						MyApplication.userDataConfig.setFreeChatUsed(MyApplication.userDataConfig.getFreeChatUsed() + 1);
					}
					break;
				}
				showToast(json.getJsonObject().optString(StringDecoder.decode("")));
				break;
			// Gift list. An allowing flag with a non-empty list builds and shows the popup; an
			// empty list leaves presentPopup null, so the next tap requests again. A refusing flag
			// hides the gift button.
			case 501:
				dismissLoading();
				if (status == 0) {
					if (jsonObject.optBoolean(StringDecoder.decode(""))) {
						presentState = 1;
						List<Present> presents = ResponseParser.parsePresents(jsonObject);
						if (presents != null && presents.size() > 0) {     //有礼物选择
							buildPresentPopup(presents);
							showPresentPopup();
						}
						break;
					}
					presentState = 0;
					giftButton.setVisibility(View.GONE);
					break;
				}
				showToast(json.getJsonObject().optString(StringDecoder.decode("")));
				break;
			// On success the gift chat message is sent for pendingPresent, and a returned double
			// goes to MyApplication.saveCoordinates.
			case 502:
				dismissLoading();
				if (status == 0) {
					if (pendingPresent != null) {
						sendPresentMessage(pendingPresent.getGiftId(), pendingPresent.getGiftName(), pendingPresent.getGiftIcon(), pendingPresent.getCount(), pendingPresent.getPrice());
					}
					MyApplication.saveCoordinates(null, jsonObject.optDouble(StringDecoder.decode("")));
					break;
				}
				showToast(json.getJsonObject().optString(StringDecoder.decode("")));
				pendingPresent = null;
				break;
			// Marks the first-message request as done for this peer and user, so
			// requestFirstMessage skips it later.
			case 600:
				dismissLoading();
				if (status == 0) {
					NetUtil.putBoolean(StringDecoder.decode("") + userId + MyApplication.currentUser.getUserId(), true);
				}
				break;
			// Stores the fetched profile in UserInfoDao so the next loadUserInfo finds it locally,
			// then builds the same User as loadUserInfo.
			case 601://陌生人信息
				dismissLoading();
				if (status == 0) {
					UserInfo userInfo = ResponseParser.parseRongUserInfo(jsonObject);
					UserInfoDao.saveUserInfo(userInfo);
					chatUser = new User();
					chatUser.setUserLevel(1);
					chatUser.setVipExpire(Long.valueOf(userId));
					chatUser.setSignature(userInfo.getName());
					chatUser.setGender(0);
					chatUser.setAge(22);
					chatUser.setHobby(userInfo.getPortraitUri().toString());
					chatUser.setSchool(MyApplication.getStoredValueI());
					Logger.log(StringDecoder.decode(""), chatUser.getHobby());
					girlHeaderImage.setImageURI(Uri.parse(CommonUtils.ensurePrefix(chatUser.getHobby())));
					girlNameView.setText(chatUser.getSignature());
				}
				break;
			// A non-empty topic list replaces the shared list in place and shows the pinned area;
			// an empty list or an error status hides it.
			case 700:
				dismissLoading();
				if (status == 0) {
					List<TalkTopic> topics = ResponseParser.parseTalkTopics(jsonObject);
					if(topics != null && topics.size() > 0){
						topTopicLayout.setVisibility(View.VISIBLE);
						talkTopics.clear();
						talkTopics.addAll(topics);
						talkTopicAdapter.notifyDataSetChanged();
						break;
					}
					topTopicLayout.setVisibility(View.GONE);
					break;
				}
				topTopicLayout.setVisibility(View.GONE);
				break;
			default:
				break;
		}
	}

	/**
	 * Runs on every onCreate and onNewIntent; the 700 response fills or hides the pinned topics.
	 */
	private void loadTalkTopics(){
		RequestFactory.buildTalkTopicsRequest().execute(this.getActivity(), 700);
	}
	//请求礼物列表
	private void requestPresents(int type, int requestType) {
		// Called only from showPresentPopup with type 1 and code 501.
		showCustomDialog(StringDecoder.decode(""));
		RequestFactory.buildIntSessionRequest(type).execute(this.getActivity(),
				requestType, StringDecoder.decode(""));
	}
	//送礼物
	private void sendPresentGift(long targetUserId, String account, int giftId) {
		// Code 502, with no account; the response sends the gift message for pendingPresent.
		showCustomDialog(StringDecoder.decode(""));
		RequestFactory.buildSendGiftRequest(targetUserId, account, giftId).execute(this.getActivity(),
				502, StringDecoder.decode(""));
	}

	// 发送带礼物信息的文本消息
	private void sendPresentMessage(int giftId, String giftName, String giftIcon, int count, int price) {
		// Sends an empty-text TextMessage whose extra JSON carries a type marker, gift id, name,
		// icon, count and price. The callbacks are empty, so a failed gift message is not stored
		// for resend as text messages are.
		TextMessage myMessage = TextMessage.obtain("");
		io.rong.imlib.model.Message myMessageType = io.rong.imlib.model.Message.obtain(userId,
				Conversation.ConversationType.PRIVATE, myMessage);

		try {
			JSONObject extraObject = new JSONObject();
			extraObject.put(StringDecoder.decode(""), StringDecoder.decode(""));
			extraObject.put(StringDecoder.decode(""), giftId);
			extraObject.put(StringDecoder.decode(""), giftName);
			extraObject.put(StringDecoder.decode(""), giftIcon);
			extraObject.put(StringDecoder.decode(""), count);
			extraObject.put(StringDecoder.decode(""), price);
			myMessage.setExtra(extraObject.toString());
			myMessageType.setContent(myMessage);

			RongIM.getInstance().sendMessage(myMessageType, null, null, new IRongCallback.ISendMessageCallback() {
				@Override
				public void onAttached(io.rong.imlib.model.Message message) {
				}

				@Override
				public void onSuccess(io.rong.imlib.model.Message message) {
				}

				@Override
				public void onError(io.rong.imlib.model.Message message, RongIMClient.ErrorCode errorCode) {
				}
			});
		} catch (JSONException e) {
			// JSON put failures are only logged, and the gift message is not sent.
			e.printStackTrace();
		}
	}

	/**
	 * Sends text to the peer. Type 1 is an option reply from message 10, and type 2 is also
	 * handled.
	 */
	protected void sendTextWithCallback(final String content, final String extra, final int type) {
		TextMessage textMsg = TextMessage.obtain(content);
		if (!TextUtils.isEmpty(extra)) {
			textMsg.setExtra(extra);
		}
		RongIM.getInstance().
				sendMessage(Conversation.ConversationType.PRIVATE, "" + userId,
						textMsg, null, null, new RongIMClient.SendMessageCallback() {
					@Override
					public void onSuccess(Integer arg0) {
						// Success and error both run handleSent, so the bottom bar advances even
						// when the send fails.
						handleSent();
						Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
						if (type == 1) {
							UmengTracker.trackScreenE();
						}
					}

					@Override
					public void onError(Integer arg0, RongIMClient.ErrorCode arg1) {
						// Stores content, extra, type and message id so sendCachedMessages resends
						// it on the next resume.
						handleSent();
						Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
						NetUtil.putString(StringDecoder.decode("") + MyApplication.currentUser.getUserId().longValue() + userId,
								content + StringDecoder.decode("") + extra + StringDecoder.decode("") + type + StringDecoder.decode("") + arg0);
					}

					//无论发送成功与否都切换底部状态
					private void handleSent() {
						// Type 1 stores state, caches a session request, and picks free for VIP
						// users. Otherwise it picks the blank cover with a saved flag when free
						// replies are enabled, or the VIP prompt; switchState may still turn blank
						// into free.
						switch (type) {
							case 1:
								MessageStateManager.saveFullState(userId, StringDecoder.decode(""), null, false, null, null, null, null, null);
								requestChatSession(1, 200, null, true);
								if (MyApplication.isVipOrPaid()) {
									switchState(stateFree, null);       //VIP免费聊天
								} else {
									if (MyApplication.userDataConfig.isFreeReplyEnabled()) {
										MessageStateManager.saveFlag(userId, true);
										switchState(stateBlank, null);
									} else {
										switchState(stateNeedVip, MyApplication.userDataConfig.getVipPrompt());
									}
									UmengTracker.trackScreenF();
								}
								// Dropping the options and saving keeps message 11 from showing
								// the option group again for this extra.
								messageExtra.setOptions(null);
								CacheStore.save(messageExtraKey, messageExtra);
								break;
							case 2:
								if (MyApplication.isVipOrPaid()) {
									switchState(stateFree, null);
								} else {
									switchState(stateNeedVip, MyApplication.userDataConfig.getVipPrompt());
									UmengTracker.trackScreenF();
								}
								// Type 2 removes the cached extra entirely instead of trimming it.
								CacheStore.remove(messageExtraKey);
								break;
							default:
								break;
						}
					}
				}, null);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Restores needsRefresh so the next onResume posts message 11 again.
		if (needsRefresh == false) {
			needsRefresh = true;
		}
		// Unregistered so ChatPageController does not call back into a paused screen.
		ChatPageController.getInstance().setListener(null);
		MobclickAgent.onPause(this);
	}

	@Override
	public void onBackPressed() {
		if (messageFragment == null) {
			super.onBackPressed();
		} else {
			// The fragment gets the first chance to consume Back; if it does not, the activity
			// finishes.
			if (!messageFragment.onBackPressed()) {
				finish();
			}
		}
	}
	//底部布局点击事件
	@Override
	public void onClick(View v) {
		// Handles clicks from the bottom layouts, the call and gift buttons, and the gift popup's
		// recharge text.
		switch (v.getId()) {
			case R.id.yh_chat_conversation_bottom_gift_btn: {
				showPresentPopup();
				break;
			}
			//单次视频聊天
			case R.id.yh_chat_conversation_bottom_talk_btn: {
				//单次视频被关闭
				if (MyApplication.userDataConfig != null && MyApplication.userDataConfig.isCallDisabled()) {
					// The call button repeats the gate chain of onUserSelected.
					return;
				}
				if (MyApplication.hasPositiveGoldCount()) {
					if (CallHelper.isCallAvailable()) {
						if (MyApplication.currentUser.getLongitude() >= MyApplication.userDataConfig.getCallMinBalance()) {
							if (chatUser == null) {
								loadUserInfo();
							}
							if (chatUser != null) {
								openPageWithThreeExtras(ChatSingleCallActivity.class, StringDecoder.decode(""), chatUser, StringDecoder.decode(""), false, StringDecoder.decode(""), 1002);
							} else {
								showToast(StringDecoder.decode(""));
							}
						} else {
							EventShortcuts.reportEvent47();
							//跳转充值页面
							openPage(NewMineFcoinActivity.class);
						}
					} else {
						showToast(StringDecoder.decode(""));
					}
				} else {
					openPageWithExtra(NewVipActivity.class, StringDecoder.decode(""), StringDecoder.decode(""));
				}
				break;
			}
			case R.id.yh_conversation_back_btn_rl:
				finish();
				break;
			// Reports events by the extra's tag and count before opening the VIP page. The extras
			// name this activity and userId as the return target.
			case R.id.yh_chat_buyvip_prompt_ll: {
				//vip购买
				EventShortcuts.reportEvent09();
				Intent intent = new Intent(this, NewVipActivity.class);
				if (messageExtra != null) {
					String tag = messageExtra.getTag();
					if (TextUtils.equals(tag, StringDecoder.decode(""))) {
						if (messageExtra.getCount() == 1) {
							EventShortcuts.reportEvent05();
						} else if (messageExtra.getCount() == 2) {
							EventShortcuts.reportEvent08();
						}
					}
					if (TextUtils.equals(tag, StringDecoder.decode("")) || TextUtils.equals(tag, StringDecoder.decode(""))) {
						UmengTracker.trackScreenG();
						intent.putExtra(StringDecoder.decode(""), true);
					}
				}
				intent.putExtra(StringDecoder.decode(""), StringDecoder.decode(""));
				intent.putExtra(StringDecoder.decode(""), ChatFragmentActivity.class);
				intent.putExtra(StringDecoder.decode(""), userId);
				startActivity(intent);
				break;
			}
			case R.id.yh_chat_free_chat_ll:
				freeChatRequested = true;
				// Type 2 with cacheRequest false, so a failed free-chat request is not replayed on
				// resume.
				requestChatSession(2, 200, StringDecoder.decode(""), false);
				break;
			case R.id.jm_conversation_presents_recharge:
				openPage(NewMineFcoinActivity.class);
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 送礼物弹窗
	 */
	private void buildPresentPopup(List<Present> presents) {
		// Full-width popup. Its balance view is stored as the content view's tag so
		// updatePresentBalance can find it later.
		presentPopup = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View popupWindow = layoutInflater.inflate(R.layout.jm_conversation_presents, null);

		GridView presentGridView = (GridView) popupWindow.findViewById(R.id.jm_conversation_presents_grid);
		TextView presentDenariusView = (TextView) popupWindow.findViewById(R.id.jm_conversation_presents_denarius);
		TextView presentRechargeView = (TextView) popupWindow.findViewById(R.id.jm_conversation_presents_recharge);

		// The grid adapter receives messageHandler; a gift picked in the grid is handled by
		// message 115.
		presentGridView.setAdapter(new PresentGridAdapter(this, messageHandler, presents));
		presentDenariusView.setOnClickListener(this);
		presentRechargeView.setOnClickListener(this);

		//余额控件存入tag，便于刷新
		popupWindow.setTag(presentDenariusView);

		// Focusable, dismissed by outside touches, with a non-null background, which older
		// platform versions need for outside-touch dismissal.
		presentPopup.setContentView(popupWindow);
		// 设置可触
		presentPopup.setFocusable(true);
		// 设置可点击外边隐藏
		presentPopup.setOutsideTouchable(true);
		// 设置背景
		presentPopup.setBackgroundDrawable(new BitmapDrawable());
	}

	/**
	 * Requires presentPopup to be built; it shows the formatted getLongitude value as the balance.
	 */
	private void updatePresentBalance() {
		String text = CommonUtils.formatNumber(MyApplication.currentUser.getLongitude().doubleValue());
		((TextView) presentPopup.getContentView().getTag()).setText(text);
	}

	/**
	 * Lazy: the first call only requests the list (501), and that response builds and shows the
	 * popup. Later calls refresh the balance and show it at the bottom.
	 */
	private void showPresentPopup() {
		if (presentPopup == null) {
			requestPresents(1, 501);
		} else {
			updatePresentBalance();
			presentPopup.showAtLocation(giftButton, Gravity.BOTTOM, 0, 0);
		}
	}

	/**
	 * Sent only when the per-peer flag is unset, the user is not CallHelper.isPremiumUser, and
	 * userId is non-empty; response 600 sets the flag.
	 */
	private void requestFirstMessage() {//首次进入聊天界面
		if (!NetUtil.getBoolean(StringDecoder.decode("") + userId + MyApplication.currentUser.getUserId(), false) && !CallHelper.isPremiumUser() && !TextUtils.isEmpty(userId)) {
			RequestFactory.buildFirstMessageRequest(Long.parseLong(userId)).execute(this.getActivity(), 600);
		}
	}

	@Override
	public void onChatInfoLoaded(String tag) {
		Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
		// Accepts an empty tag or one ending with userId; for example, userId "123" accepts a key
		// ending in "123" and ignores other peers' keys.
		if (TextUtils.isEmpty(tag) || tag.endsWith(userId)) {
			// Posting moves the decision onto the main thread after the current callback returns.
			messageHandler.obtainMessage(11, tag).sendToTarget();
			Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
		}
	}
	@Override
	public void onUiRefresh(String payFlag) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

			}
		});
	}

	/**
	 * Must run only once, since inflate removes the stub; state 5 guards this with
	 * optionGroupInflated.
	 */
	private void setupOptions(MessageExtra extra) {
		final List<QuestionOption> options = extra.getOptions();
		optionGroupStub.inflate();
		optionGroupLayout = (RelativeLayout) findViewById(R.id.jm_conversation_option_group_rl);
		optionGroupLayout.setOnClickListener(this);

		optionListView = (LinearLayoutForListView) findViewById(R.id.jm_conversation_option_llforlv);
		helloContentView = (TextView) findViewById(R.id.jm_conversation_option_hello_content_tx);

		// With one option the hello text fills the group as a single button; DelayClickListener
		// wraps the tap before message 10 is posted.
		if (options.size() == 1) {
			//只有一个选项时，整块作为按钮
			helloContentView.setText(options.get(0).getContent());
			helloContentView.setTextColor(Color.parseColor(StringDecoder.decode("")));
			helloContentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			helloContentView.setGravity(Gravity.CENTER);
			helloContentView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			helloContentView.setBackgroundColor(Color.parseColor(StringDecoder.decode("")));
			helloContentView.setOnClickListener(new DelayClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					messageHandler.obtainMessage(10, options.get(0)).sendToTarget();
				}
			}));

			optionListView.setVisibility(View.GONE);
		} else {
			// With several options the title is shown, or the text is hidden when the title is
			// empty. The adapter posts picks through messageHandler.
			if (TextUtils.isEmpty(messageExtra.getTitle())) {
				helloContentView.setVisibility(View.GONE);
			}else{
				helloContentView.setText(messageExtra.getTitle());
			}
			QuestionOptionAdapter adapter = new QuestionOptionAdapter(this, messageHandler, options);
			optionListView.setAdapter(adapter);
		}
	}

	/**
	 * 处理消息点击
	 */
	private void setConversationListener(){
		// Registered globally with RongIM, and it reads this activity's chatUser. Only clicks on
		// messages whose extra is valid JSON are considered; everything else falls back to the
		// default handling.
		RongIM.setConversationBehaviorListener(new ConversationClickListener() {
			@Override
			public boolean onMessageClick(Context context, View view, io.rong.imlib.model.Message message) {
				try{
					MessageContent content = message.getContent();
					if(content instanceof TextMessage){
						String extra = ((TextMessage) content).getExtra();
						if(!CommonUtils.isValidJson(extra)) return false;
						JSONObject object = new JSONObject(extra);
						// A text message carrying either call key opens the same call gate chain
						// as the call button and consumes the click.
						if (!object.isNull(StringDecoder.decode(""))
								|| !object.isNull(StringDecoder.decode(""))) {
							if (MyApplication.hasPositiveGoldCount()) {
								if (CallHelper.isCallAvailable()) {
									if (MyApplication.currentUser.getLongitude() >= MyApplication.userDataConfig.getCallMinBalance()) {
										if (chatUser == null) {
											loadUserInfo();
										}
										if (chatUser != null) {
											openPageWithThreeExtras(ChatSingleCallActivity.class, StringDecoder.decode(""), chatUser, StringDecoder.decode(""), false, StringDecoder.decode(""), 1002);
										} else {
											showToast(StringDecoder.decode(""));
										}
									} else {
										EventShortcuts.reportEvent47();
										openPage(NewMineFcoinActivity.class);
									}
								} else {
									showToast(StringDecoder.decode(""));
								}
							} else {
								openPageWithExtra(NewVipActivity.class, StringDecoder.decode(""), StringDecoder.decode(""));
							}
							return true;   //已处理不外传
						}
					}else if(content instanceof InformationNotificationMessage){
						String extra = ((InformationNotificationMessage)content).getExtra();
						// A notification with the matching key opens the top-up page.
						if(!CommonUtils.isValidJson(extra)) return false;
						JSONObject object = new JSONObject(extra);
						if(!object.isNull(StringDecoder.decode(""))){
							openPage(NewMineFcoinActivity.class);
							return true;
						}
					}else if(content instanceof RichContentMessage){
						String extra = ((RichContentMessage)content).getExtra();
						if(!CommonUtils.isValidJson(extra)) return false;
						JSONObject object = new JSONObject(extra);
						// A rich message with either event value is consumed without action.
						String eventKey = object.optString(StringDecoder.decode(""));
						if(TextUtils.equals(eventKey, StringDecoder.decode("")) || TextUtils.equals(eventKey, StringDecoder.decode(""))){
							return true;
						}
					}
				}catch (Exception e){
					// Any parsing or call failure is logged, and the default handler takes the
					// click.
					Logger.log(StringDecoder.decode(""), e.toString());
				}
				return super.onMessageClick(context, view, message);
			}
		});
	}
}
