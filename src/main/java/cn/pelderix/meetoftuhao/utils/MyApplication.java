/*
 * Holds app-wide state in static fields and starts up each process of the app. In the main
 * process, onCreate restores the saved user and config from CacheStore, records screen and device
 * data, sends broadcasts to Receiver and may start MyBackService. In the main process or one other
 * named process, it sets up RongIM push and the IM kit and, when a user was restored, calls
 * initRongListeners to connect and install the kit's listeners and providers. Static helpers read
 * and write NetUtil values, track open activities for exitApp, lazily load lookup maps from JSON
 * assets, and answer questions about currentUser. Helpers that call getInstance2 need onCreate to
 * have run first.
 */
package cn.pelderix.meetoftuhao.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.multidex.MultiDex;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import cn.pelderix.meetoftuhao.StringDecoder;
import cn.pelderix.meetoftuhao.api.RequestFactory;
import cn.pelderix.meetoftuhao.bean.ScreenInfo;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.bean.UserDataConfig;
import cn.pelderix.meetoftuhao.bean.UserSaveData;
import cn.pelderix.meetoftuhao.controller.ChatPageController;
import cn.pelderix.meetoftuhao.db.UserInfoDao;
import cn.pelderix.meetoftuhao.module.agoracall.signaling.CallHelper;
import cn.pelderix.meetoftuhao.module.base.activity.LoadingActivity;
import cn.pelderix.meetoftuhao.module.message.cleanup.ChatLimitHelper;
import cn.pelderix.meetoftuhao.module.message.cleanup.CommandMessageHandler;
import cn.pelderix.meetoftuhao.module.message.provider.ChatConversationProvider;
import cn.pelderix.meetoftuhao.module.message.provider.ChatExtensionModule;
import cn.pelderix.meetoftuhao.module.message.provider.InfoNotificationItemProvider;
import cn.pelderix.meetoftuhao.module.message.provider.RichContentItemProvider;
import cn.pelderix.meetoftuhao.module.message.provider.TextMessageSpanProvider;
import cn.pelderix.meetoftuhao.module.user.activity.OtherHomePageActivity;
import cn.pelderix.meetoftuhao.recevier.Receiver;

import com.umeng.analytics.MobclickAgent;

import frame.analytics.EventReporter;
import frame.analytics.service.MyBackService;
import frame.base.FrameApplication;
import frame.http.HttpRequester;
import frame.http2.Request;
import frame.image.BitmapUtils;
import frame.util.CacheStore;
import frame.util.FileUtils;
import frame.util.Logger;
import frame.util.NetUtil;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.CommandMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.push.RongPushClient;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description: 用户公共数据保存, 常用公共方法都写在这
 */
@SuppressLint("NewApi")
public class MyApplication extends FrameApplication {

	/**
	 * Passed to EventReporter.startBackService by exitApp; nothing in this class changes it.
	 */
	public static boolean exitFlag = false;
	public static String versionText;

	/**
	 * Set at the start of onCreate and returned by getInstance2; it stays null until then, so the
	 * asset loaders and the IM callbacks that use it depend on onCreate having run.
	 */
	private static MyApplication instance2;

	/**
	 * Filled by pushActivity and drained front to back by finishAllActivities; duplicates are
	 * kept, and removeActivity drops only the first matching entry.
	 */
	private static LinkedList<Activity> activityStack = new LinkedList<Activity>();
	private static LinkedList<Activity> unusedActivityList = new LinkedList<Activity>();

	public static Class returnPageClass = null;
	public static User currentUser;
	public static User targetUser;
	public static Boolean switchFlag = true;
	/**
	 * onCreate replaces this with the stored copy but swaps a null one for a fresh instance, so
	 * after start-up it is non-null; saveUserData writes it out together with currentUser.
	 */
	public static UserDataConfig userDataConfig = new UserDataConfig();
	/**
	 * Built once by initDeviceInfo, which runs only in the main process, so it stays null in any
	 * other process.
	 */
	public static ScreenInfo deviceInfo;
	/** id of the user whose chat page is open */
	public static String currentChatId;
	/** when set, the recall screen opens for a recall command even if the screen is unlocked */
	public static boolean recallEnabled;

	public static String imageDir;
	public static String externalDirD;
	public static String externalDirE;

	public static String stringA5 = null;
	public static boolean flagB3 = true;
	/**
	 * These three arrays are built when the class loads, before onCreate runs.
	 */
	public static String[] temperamentNames = new String[]{"",StringDecoder.decode(""),StringDecoder.decode(""),StringDecoder.decode(""),StringDecoder.decode(""),StringDecoder.decode(""),StringDecoder.decode(""),StringDecoder.decode(""),StringDecoder.decode(""),StringDecoder.decode(""),StringDecoder.decode(""),StringDecoder.decode(""),StringDecoder.decode("")};
	public static String[] regionProvinces = new String[]{StringDecoder.decode(""),StringDecoder.decode(""),StringDecoder.decode(""),StringDecoder.decode(""),StringDecoder.decode(""),StringDecoder.decode(""),StringDecoder.decode(""),StringDecoder.decode(""),StringDecoder.decode(""),StringDecoder.decode(""),StringDecoder.decode(""),StringDecoder.decode(""),StringDecoder.decode(""),StringDecoder.decode(""),StringDecoder.decode(""),StringDecoder.decode(""),StringDecoder.decode(""),StringDecoder.decode(""),StringDecoder.decode(""),StringDecoder.decode(""),StringDecoder.decode(""),StringDecoder.decode(""),StringDecoder.decode(""),StringDecoder.decode(""),StringDecoder.decode(""),StringDecoder.decode(""),StringDecoder.decode(""),StringDecoder.decode(""),StringDecoder.decode(""),StringDecoder.decode("")};
	public static String[] hometownProvinces = new String[]{StringDecoder.decode(""),StringDecoder.decode(""),StringDecoder.decode(""),StringDecoder.decode(""),StringDecoder.decode(""),StringDecoder.decode(""),StringDecoder.decode(""),StringDecoder.decode(""),StringDecoder.decode(""),StringDecoder.decode(""),StringDecoder.decode(""),StringDecoder.decode(""),StringDecoder.decode(""),StringDecoder.decode(""),StringDecoder.decode(""),StringDecoder.decode(""),StringDecoder.decode(""),StringDecoder.decode(""),StringDecoder.decode(""),StringDecoder.decode(""),StringDecoder.decode(""),StringDecoder.decode(""),StringDecoder.decode(""),StringDecoder.decode(""),StringDecoder.decode(""),StringDecoder.decode(""),StringDecoder.decode(""),StringDecoder.decode(""),StringDecoder.decode(""),StringDecoder.decode(""),StringDecoder.decode(""),StringDecoder.decode(""),StringDecoder.decode(""),StringDecoder.decode("")};
	/**
	 * Caches for getRegionCityMap, getHometownCityMap and getCityCodeMap; each stays null until
	 * its getter first runs, and then holds that result for the life of the process.
	 */
	public static HashMap<String, String[]> regionCityMap;
	public static HashMap<String, String[]> hometownCityMap;
	public static HashMap<String, String[]> cityCodeMap;

	/**
	 * Maps a user id string to the UserInfo the IM provider built for it, from the database or the
	 * network. Entries are never removed here, and logoutUser leaves the map as it is.
	 */
	public static ConcurrentHashMap<String, UserInfo> userInfoCache = new ConcurrentHashMap<String, UserInfo>();
	/**
	 * Filled by getChannelName on the first lookup that returns non-null.
	 */
	private static String channelName;
	/**
	 * Runs once in every process of the app, which is why the process name gates the user restore,
	 * the broadcasts and the IM setup.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before any other step so that code reached later in this method can already use
		// getInstance2.
		instance2 = this;
		// Each directory is the app's external files path with its own suffix added.
		externalDirE = getExternalFilesDir(null) + StringDecoder.decode("");
		imageDir = getExternalFilesDir(null) + StringDecoder.decode("");
		externalDirD = getExternalFilesDir(null) + StringDecoder.decode("");
		String curProcessName = getProcessName(getApplicationContext());
		// 只在主进程中初始化用户数据
		if(getApplicationInfo().packageName.equals(curProcessName)){
			long startTime = System.currentTimeMillis();
			NetUtil.putString(StringDecoder.decode(""),""+startTime);
			// When nothing was saved, read returns null and currentUser stays null, so no
			// user-dependent work below runs.
			CacheStore<UserSaveData> cacheUtil = new CacheStore<UserSaveData>();
			UserSaveData data = cacheUtil.read(StringDecoder.decode(""));
			if(data!=null){
				currentUser = data.currentUser;
				userDataConfig = data.userDataConfig;
				// A stored record can carry a null config, and replacing it here keeps
				// userDataConfig non-null for the rest of the app.
				if(userDataConfig==null){
					userDataConfig = new UserDataConfig();
				}
			}
			initDeviceInfo();
			long timeSpend = System.currentTimeMillis()-startTime;
			Logger.log(StringDecoder.decode(""), ""+timeSpend);
			if(currentUser!=null){
				Intent intent = new Intent(this,Receiver.class);
				intent.setAction(StringDecoder.decode(""));// 指定action标识
				sendBroadcast(intent);
				Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
			}
			// A flag that was never stored counts as true, so this broadcast goes out on a first
			// launch.
			if(NetUtil.getBoolean(StringDecoder.decode(""), true)){
				Intent intent = new Intent(this,Receiver.class);
				intent.setAction(StringDecoder.decode(""));// 指定action标识
				sendBroadcast(intent);
				Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
			}
			// The service starts unless this flag has been stored as true; a missing flag counts
			// as false.
			if(!NetUtil.getBoolean(StringDecoder.decode(""), false)){
				Intent service = new Intent(this,MyBackService.class);
				service.setAction(StringDecoder.decode(""));
				service.putExtra(StringDecoder.decode(""), StringDecoder.decode(""));
				startService(service);
			}
		}
		Logger.log(StringDecoder.decode(""), StringDecoder.decode("")+curProcessName);
		// The IM setup runs in the main process and in exactly one other named process.
		if(getApplicationInfo().packageName.equals(curProcessName) || StringDecoder.decode("").equals(curProcessName)){
			// 注册推送并初始化融云
			RongPushClient.registerMiPush(this, StringDecoder.decode(""), StringDecoder.decode(""));
			RongPushClient.registerHWPush(this);
			RongIM.init(this);

			// The kit's default extension module is swapped for ChatExtensionModule; when the
			// module list is null or has no default module, nothing is removed or added.
			List<IExtensionModule> modules = RongExtensionManager.getInstance().getExtensionModules();
			IExtensionModule defaultModule = null;
			if(modules != null){
				for(IExtensionModule module : modules){
					if(module instanceof DefaultExtensionModule){
						defaultModule = module;
						break;
					}
				}
				if(defaultModule != null){
					RongExtensionManager.getInstance().unregisterExtensionModule(defaultModule);
					RongExtensionManager.getInstance().registerExtensionModule(new ChatExtensionModule());
				}
			}

			// Without a restored user no listeners are installed here, and initRongListeners has
			// to be called later for the IM setup to finish.
			if(currentUser!=null){
				Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
				initRongListeners();
			}
		}

	}

	@Override
	public void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex is installed here, before onCreate, so that classes held in secondary dex files
		// can be loaded by onCreate.
		MultiDex.install(MyApplication.this);
	}

	/**
	 * Finds the running process whose pid matches this one and returns its name; it returns null
	 * when the ActivityManager is missing or no entry matches.
	 */
	public static String getProcessName(Context context){
		int pid = android.os.Process.myPid();
		ActivityManager am = (ActivityManager)context.getSystemService(StringDecoder.decode(""));
		if(am != null){
			List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();// 获取运行的app进程列表
			for(ActivityManager.RunningAppProcessInfo procInfo : runningApps){
				if(procInfo.pid == pid){
					return procInfo.processName;
				}
			}
		}

		return null;
	}


	/**
	 * Parses the asset on the first call only. loadAssetMap returns an empty map on failure, so a
	 * failed load is cached too and is not retried while the process lives.
	 */
	public static HashMap<String, String[]> getHometownCityMap(){
		if(hometownCityMap != null){
			return hometownCityMap;
		}
		hometownCityMap = loadAssetMap(StringDecoder.decode(""));
		return hometownCityMap;
	}

	/**
	 * Caches the first result in the same way as getHometownCityMap, including an empty map from a
	 * failed load.
	 */
	public static HashMap<String, String[]> getCityCodeMap(){
		if(cityCodeMap != null){
			return cityCodeMap;
		}
		cityCodeMap = loadAssetMapCopy(StringDecoder.decode(""));
		return cityCodeMap;
	}

	/**
	 * A null channel is not cached, so the lookup runs again on the next call.
	 */
	public static String getChannelName(){
		if(channelName != null){
			return channelName;
		}
		channelName = com.umeng.analytics.AnalyticsConfig.getChannel(getInstance2());
		return channelName;
	}

	public static Long getCurrentUserId() {
		if(MyApplication.currentUser == null)
			return null;
		return MyApplication.currentUser.getUserId();
	}

	/**
	 * This getter and the five after it each return the NetUtil string stored under its own key.
	 */
	public static String getStoredValueF(){
		return NetUtil.getString(StringDecoder.decode(""));
	}

	public static String getStoredValueG(){
		return NetUtil.getString(StringDecoder.decode(""));
	}

	public static String getStoredValueH(){
		return NetUtil.getString(StringDecoder.decode(""));
	}

	public static String getStoredValueI(){
		return NetUtil.getString(StringDecoder.decode(""));
	}

	public static String getStoredValueJ(){
		return NetUtil.getString(StringDecoder.decode(""));
	}

	public static String getStoredValueK(){
		return NetUtil.getString(StringDecoder.decode(""));
	}

	/**
	 * The value is unboxed, so uid must not be null.
	 */
	public static void saveUserId(Long uid) {
		NetUtil.putLong(StringDecoder.decode(""), uid.longValue());
	}

	public static void saveStoredValue(String str){
		NetUtil.putString(StringDecoder.decode(""), str);
	}

	// reads what saveStoredValue wrote
	public static String getStoredValue(){
		return NetUtil.getString(StringDecoder.decode(""));
	}

	// reads what saveUserId wrote; null when none was saved
	public static String getSavedUserId() {
		// Zero is the default returned for a missing value and maps to null; a stored 42 returns
		// "42".
		long uid = NetUtil.getLong(StringDecoder.decode(""), 0L);
		return uid == 0L ? null : String.valueOf(uid);
	}

	/**
	 * At LoadingActivity this ends the whole process through exitApp. Anywhere else it stores a
	 * flag and restarts LoadingActivity with an extra; CLEAR_TOP together with SINGLE_TOP finishes
	 * any activities above an existing LoadingActivity and reuses that instance, and then the
	 * caller finishes.
	 */
	public static void restartFromActivity(Activity activity) {
		if(activity instanceof LoadingActivity){
			activity.finish();
			exitApp(activity);
		} else {
			NetUtil.putBoolean(StringDecoder.decode(""), true);
			Intent intent = new Intent(activity, LoadingActivity.class);
			intent.putExtra(StringDecoder.decode(""), true);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			activity.startActivity(intent);
			activity.finish();
		}
	}

	public static String getCurrentUserPhone() {
		if(MyApplication.currentUser == null)
			return null;
		return MyApplication.currentUser.getPhone();
	}

	/**
	 * Needs a non-null currentUser with a Rong token. The catch only sees exceptions thrown by the
	 * connect call itself; connection failures arrive in onTokenIncorrect or onError and are only
	 * logged.
	 */
	public static void connectRongIm(){
		try {
			RongIM.connect(currentUser.getRongToken(), new RongIMClient.ConnectCallback() {
				@Override
				public void onTokenIncorrect() {
					Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
				}

				@Override
				public void onSuccess(String s) {
					// Each successful connection runs onConnectSuccess, which installs the
					// receive, status and unread listeners again.
					onConnectSuccess(s);
				}

				public void onConnectSuccess(String s) {
					Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));

					RongIM.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
						@Override
						public boolean onReceived(Message message, int i) {
							// Messages with one particular object name are handled as commands and
							// are not broadcast; every other message is broadcast locally below.
							if (TextUtils.equals(message.getObjectName(), StringDecoder.decode(""))) {
								CommandMessage cmdMsg = (CommandMessage)message.getContent();
								CommandMessageHandler.handleCommand(message, cmdMsg);
							} else {
								// Only messages from other users go to MessageStateManager, while
								// the local broadcast below also carries the user's own messages.
								if (!TextUtils.equals(message.getSenderUserId(), "" +
										MyApplication.currentUser.getUserId().longValue())) {
									Logger.log(StringDecoder.decode(""), StringDecoder.decode("") + message.getSenderUserId());
									MessageStateManager.handleMessage(message);
								}
								Intent rs = new Intent();
								rs.setAction(StringDecoder.decode(""));
								rs.putExtra(StringDecoder.decode(""),message);
								LocalBroadcastManager.getInstance(getInstance2()).sendBroadcast(rs);
							}
							// 返回false, 继续走默认的通知流程
							return false;
						}
					});

					RongIM.setConnectionStatusListener(new RongIMClient.ConnectionStatusListener() {
						@Override
						public void onChanged(ConnectionStatus connectionStatus) {
							// Only the CONNECTED status reaches ChatPageController; every other
							// status is ignored.
							if (connectionStatus == ConnectionStatus.CONNECTED) {
								ChatPageController.getInstance().onConnected();
							}
						}
					});

					RongIM.getInstance().addUnReadMessageCountChangedObserver(new IUnReadMessageObserver() {
						@Override
						public void onCountChanged(int i) {
							// The count is stored first so that a receiver of this app-wide
							// broadcast can read it back from NetUtil.
							NetUtil.putInt(StringDecoder.decode(""), i);
							Intent intent = new Intent(StringDecoder.decode(""));
							getInstance2().sendBroadcast(intent);
						}
					}, Conversation.ConversationType.PRIVATE);
					// 按保存的状态向客服会话插入提示消息
					String serviceNoticeKey = StringDecoder.decode("");
					if (NetUtil.contains(serviceNoticeKey))
					{
						// State 1 inserts a notice, state 2 inserts a notice and pins the
						// conversation to the top, and any other value inserts nothing. The key is
						// removed in every case, so each stored state leads to at most one insert.
						int state = NetUtil.getInt(serviceNoticeKey);
						if(state==1){
							InformationNotificationMessage informationNotificationMessage = InformationNotificationMessage.obtain(StringDecoder.decode(""));
							RongIM.getInstance().insertMessage(Conversation.ConversationType.CUSTOMER_SERVICE, StringDecoder.decode(""), StringDecoder.decode(""), informationNotificationMessage, null);
						}else if(state==2){
							InformationNotificationMessage informationNotificationMessage = InformationNotificationMessage.obtain(StringDecoder.decode(""));
							RongIM.getInstance().insertMessage(Conversation.ConversationType.CUSTOMER_SERVICE, StringDecoder.decode(""), StringDecoder.decode(""), informationNotificationMessage, null);
							RongIM.getInstance().setConversationToTop(Conversation.ConversationType.CUSTOMER_SERVICE, StringDecoder.decode(""), true, null);
						}
						NetUtil.remove(serviceNoticeKey);
					}
				}

				@Override
				public void onError(RongIMClient.ErrorCode errorCode) {
					Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
				}
			});

		} catch (Exception e) {
			Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
			e.printStackTrace();
		}
	}

	/**
	 * Without a user and a non-empty token it neither connects nor installs anything. With one, it
	 * starts the connection and then registers the click, user-info and send listeners and the
	 * message and conversation templates.
	 */
	public static void initRongListeners() {
		if(currentUser != null && currentUser.getRongToken() != null && currentUser.getRongToken().length() > 0){
			connectRongIm();

			RongIM.setConversationBehaviorListener(new ConversationClickListener());

			RongIM.setConversationListBehaviorListener(new RongIM.ConversationListBehaviorListener() {
				/**
				 * 当点击会话列表中的头像时，会触发此回调函数。
				 *
				 * @param context 上下文。
				 * @param conversationType     会话类型。
				 * @param targetId    会话目标用户 ID。
				 * @return 如果用户自己处理了点击事件，返回 true；否则返回 false。，
				 */
				@Override
				public boolean onConversationPortraitClick(Context context, Conversation.ConversationType conversationType, String targetId) {
					try{
						// Ids of 10000 or less, or ids that are not numbers, return false and
						// leave the click to the kit; "10001" opens that user's profile unless it
						// is the user's own id.
						if (Long.parseLong(targetId) <= 10000) {
							return false;
						}
					}catch (Exception e){
						return false;
					}

					Intent intent = new Intent();
					// one's own portrait opens nothing
					if (Long.parseLong(targetId) != currentUser.getUserId().longValue()) {
						intent.setClass(context, OtherHomePageActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
						intent.putExtra(StringDecoder.decode(""), Long.parseLong(targetId));
						context.startActivity(intent);
					}
					// Returns true for the user's own id as well, so the kit does nothing on that
					// click.
					return true;
				}

				/**
				 * 当长按点击会话列表中的头像时，会触发此回调函数。
				 *
				 * @param context 上下文。
				 * @param conversationType     会话类型。
				 * @param targetId    会话目标用户 ID。
				 * @return 如果用户自己处理了点击事件，返回 true；否则返回 false。，
				 */
				@Override
				public boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType conversationType, String targetId) {
					return false;
				}

				/**
				 * 当长按点击会话列表中的列表项时，会触发此回调函数。
				 *
				 * @param context      上下文。
				 * @param view         触发点击的 View。
				 * @param uiConversation 长按时的会话条目。
				 * @return 如果用户自己处理了长按事件，则返回 true；否则返回 false。
				 */
				@Override
				public boolean onConversationLongClick(Context context, View view, UIConversation uiConversation) {
					return false;
				}

				// Returning false here and in the two long-click callbacks above leaves these
				// events to the kit's default handling.
				@Override
				public boolean onConversationClick(Context context, View view, UIConversation uiConversation) {
					return false;
				}
			});

			// Looks a user up in this order: the current user, the memory cache, the database,
			// then a blocking network request. Database and network results go into userInfoCache;
			// the current user's info is rebuilt from currentUser on every call. The true argument
			// asks the kit to cache what the provider returns.
			RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
				@Override
				public UserInfo getUserInfo(String s) {
					UserInfo result = null;
					if(getCurrentUserId() != null && (getCurrentUserId() + "").equals(s)){
						result = new UserInfo(currentUser.getUserId() + "", currentUser.getNickname(),
								Uri.parse(currentUser.getHeadImg()));
					} else {
						if(userInfoCache.containsKey(s)){
							result = userInfoCache.get(s);
						} else {
							result = UserInfoDao.queryUserInfo(s);// 先从DB 中取，返回null则从网络取
							if(result != null){
								userInfoCache.put(s, result);
							} else {
								// When the response is missing or lacks the user object, the
								// method returns null and caches nothing, so the next lookup for
								// that id tries the network again.
								HttpRequester requester = new HttpRequester();
								Request request = RequestFactory.buildRongUserInfoRequest(s);
								JSONObject obj = requester.get(request.getUrl(), request.getHeaders()).getJsonObject();
								if(obj != null && !obj.isNull(StringDecoder.decode(""))){
									JSONObject user = obj.optJSONObject(StringDecoder.decode(""));
									String avatar = user.optString(StringDecoder.decode(""));
									String name = user.optString(StringDecoder.decode(""));
									result = new UserInfo(s, name, Uri.parse(avatar));
									UserInfoDao.saveUserInfo(result);// 存入DB
									userInfoCache.put(s, result);
								}
							}
						}
					}
					return result;
				}
			}, true);

			RongIM.getInstance().setSendMessageListener(new RongIM.OnSendMessageListener(){
				@Override
				public Message onSend(Message message) {
					// null when the free-chat quota is used up: the message is not sent
					return ChatLimitHelper.applyLimit(message);
				}

				@Override
				public boolean onSent(Message message, RongIM.SentMessageErrorCode sentMessageErrorCode) {
					Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
					// Runs after every send, whatever the error code says.
					MessageStateManager.fetchLatestMessages(message);
					return true;
				}
			});

			RongIM.getInstance().registerMessageTemplate(new InfoNotificationItemProvider());
			RongIM.getInstance().registerMessageTemplate(new RichContentItemProvider());
			RongIM.getInstance().registerMessageTemplate(new TextMessageSpanProvider());
			RongIM.getInstance().registerConversationTemplate(new ChatConversationProvider());
		}
	}

	/**
	 * Writes currentUser and userDataConfig together under the key that onCreate reads, so call it
	 * after changing either one if the change must outlast the process.
	 */
	public static void saveUserData(){
		UserSaveData data = new UserSaveData();
		data.currentUser = currentUser;
		data.userDataConfig = userDataConfig;
		CacheStore.save(StringDecoder.decode(""), data);
	}

	/**
	 * Overwrites the stored record with an empty one, so the next start restores no user;
	 * userDataConfig in memory is left as it is.
	 */
	public static void logoutUser(){
		currentUser = null;
		CacheStore.save(StringDecoder.decode(""), new UserSaveData());
		// 退出融云
		try {
			// An exception from logout skips stopSignalingService and is only logged.
			RongIM.getInstance().logout();
			CallHelper.stopSignalingService();
		} catch (Exception e){
			Logger.log(StringDecoder.decode(""), StringDecoder.decode("")+e.getMessage());
		}
	}

	public static MyApplication getInstance2() {
		return instance2;
	}

	// 添加Activity
	public static void pushActivity(Activity activity) {
		activityStack.add(activity);
	}

	// 移除Activity
	public static void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	// 关闭所有Activity
	public static void finishAllActivities() {
		// poll removes the head on each pass, so the list is empty afterwards; activities that are
		// already finishing are skipped.
		while (activityStack.size() != 0) {
			Activity e = activityStack.poll();
			if (!e.isFinishing()) {
				e.finish();
			}
		}
	}

	/*
	 * 退出应用程序
	 */
	public static void exitApp(Context context) {
		// Reports with the current user, stores a flag as false, finishes every tracked activity,
		// disconnects from the IM server, tells the analytics agent the process is ending, and
		// kills the process last, since nothing after killProcess runs.
		if(currentUser!=null){
			EventReporter.startBackService(currentUser,exitFlag);
		}
		NetUtil.putBoolean(StringDecoder.decode(""), false);
		finishAllActivities();
		Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
		RongIM.getInstance().disconnect();
		MobclickAgent.onKillProcess(context);
		android.os.Process.killProcess(android.os.Process.myPid());// 结束当前进程
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// 内存不够时调用此方法，垃圾回收
		System.gc();
	}

	// 记录屏幕尺寸、密度及设备信息
	private void initDeviceInfo() {
		// Width takes the shorter side and height the longer, whatever the orientation: 1080x1920
		// and 1920x1080 both give a width of 1080 and a height of 1920. With a 72-pixel status
		// bar, contentHeight is 1920 - 72 = 1848.
		ScreenInfo info = new ScreenInfo();
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		info.density = displayMetrics.density;

		WindowManager wm = (WindowManager) getSystemService(StringDecoder.decode(""));
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();

		int identifier = getApplicationContext().getResources().getIdentifier(StringDecoder.decode(""),
				StringDecoder.decode(""), StringDecoder.decode(""));
		// An identifier of 0 means the resource was not found, and the status bar height is then
		// taken as 0.
		info.statusBarHeight = identifier > 0 ? getApplicationContext().getResources().getDimensionPixelSize(identifier)
				: 0;

		// 宽度取较小值, 高度取较大值
		if (width < height) {
			info.screenWidth = width;
			info.screenHeight = height;
		} else {
			info.screenWidth = height;
			info.screenHeight = width;
		}
		info.contentHeight = info.screenHeight - info.statusBarHeight;

		Logger.log("", StringDecoder.decode("") + width + StringDecoder.decode("") +
				height + "  " + displayMetrics.density);
		// 获取手机deviceId, subscriberId
		TelephonyManager telManager = (TelephonyManager) getSystemService(StringDecoder.decode(""));
		// 手机唯一标识deviceId
		info.deviceId = telManager.getDeviceId();
		// 手机卡唯一标识subscriberId
		info.subscriberId = telManager.getSubscriberId();

		info.maxBitmapSize = BitmapUtils.getBitmapInfo();

		deviceInfo = info;
	}

	/**
	 * Reads a JSON asset holding an array of objects, each with a name and an array of strings,
	 * and maps each name to its strings. Any exception, including a missing array, throws away the
	 * partly built map, logs, and caches an empty map that is not reloaded.
	 */
	public static HashMap<String, String[]> getRegionCityMap(){
		if (regionCityMap != null) {
			return regionCityMap;
		}
		try {
			String content = FileUtils.readStream(MyApplication.getInstance2().getAssets().open(StringDecoder.decode("")));
			JSONObject jsonObject = new JSONObject(content);
			HashMap<String, String[]> map = new HashMap<String, String[]>();
			JSONArray array = jsonObject.optJSONArray(StringDecoder.decode(""));
			for(int i = 0; i < array.length(); i++){
				JSONObject obj = array.optJSONObject(i);
				JSONArray subArray = obj.optJSONArray(StringDecoder.decode(""));
				String[] sc = new String[subArray.length()];
				for(int j = 0; j < subArray.length(); j++){
					sc[j] = subArray.optString(j);
				}
				map.put(obj.optString(StringDecoder.decode("")), sc);
			}
			regionCityMap = map;
		} catch (Exception e){
			Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
			regionCityMap = new HashMap<String, String[]>();
		}
		return regionCityMap;
	}

	/**
	 * Parses the same layout as getRegionCityMap but neither caches nor logs; any failure returns
	 * an empty map.
	 */
	public static HashMap<String, String[]> loadAssetMap(String assetName){
		HashMap<String, String[]> map = null;
		try {
			String content = FileUtils.readStream(MyApplication.getInstance2().getAssets().open(assetName));
			JSONObject jsonObject = new JSONObject(content);
			map = new HashMap<String, String[]>();
			JSONArray array = jsonObject.optJSONArray(StringDecoder.decode(""));
			for(int i = 0; i < array.length(); i++){
				JSONObject obj = array.optJSONObject(i);
				JSONArray subArray = obj.optJSONArray(StringDecoder.decode(""));
				String[] sc = new String[subArray.length()];
				for(int j = 0; j < subArray.length(); j++){
					sc[j] = subArray.optString(j);
				}
				map.put(obj.optString(StringDecoder.decode("")), sc);
			}
			return map;
		} catch (Exception e){
			return new HashMap<String, String[]>();
		}
	}

	/**
	 * Follows the same steps as loadAssetMap and also returns an empty map on any failure.
	 */
	public static HashMap<String, String[]> loadAssetMapCopy(String assetName) {
		HashMap<String, String[]> map = null;
		try {
			String content = FileUtils.readStream(MyApplication.getInstance2().getAssets().open(assetName));
			JSONObject jsonObject = new JSONObject(content);
			map = new HashMap<String, String[]>();
			JSONArray array = jsonObject.optJSONArray(StringDecoder.decode(""));
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.optJSONObject(i);
				JSONArray subArray = obj.optJSONArray(StringDecoder.decode(""));
				String[] sc = new String[subArray.length()];
				for (int j = 0; j < subArray.length(); j++) {
					sc[j] = subArray.optString(j);
				}
				map.put(obj.optString(StringDecoder.decode("")), sc);
			}
			return map;
		}catch(Exception e) {
			return new HashMap<String, String[]>();
		}
	}

	/**
	 * 获取软件版本号
	 *
	 * @return 当前应用的版本号
	 */
	public int getVersionCode() {
		// Falls back to 100 when the package lookup fails.
		int version = 100;
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = pi.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return version;
	}

	public String getVersionName() {
		// Falls back to an empty string when the package lookup fails.
		String version = "";
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return version;
	}


	/**
	 * Needs a non-null currentUser. True when the VIP state is 0 or the experience is above 0: a
	 * VIP state of 1 with experience 5 gives true, and a null VIP state with experience 0 gives
	 * false.
	 */
	public static boolean isVipOrPaid() {
		return (currentUser.getVipState() != null && currentUser.getVipState() == 0) ||
				(currentUser.getExperience() != null && currentUser.getExperience() > 0);
	}

	public static boolean hasPositiveGoldCount(){
		// Applies the same experience test as isVipOrPaid, but returns false instead of failing
		// when there is no user.
		return currentUser != null && currentUser.getExperience() != null && currentUser.getExperience() > 0;
	}

	public static boolean isCertifiedUser(){
		return currentUser != null && currentUser.getCertifyState() == 1;
	}

	public static boolean isConfigDefault(){
		// True only when a config exists and its charge type is 0.
		return userDataConfig != null && userDataConfig.getChargeType() == 0;
	}

	/**
	 * Needs a non-null currentUser. A null or NaN coordinate leaves the stored one unchanged, and
	 * the user data is saved on every call even when nothing changed.
	 */
	public static void saveCoordinates(Double lat, Double lon){
		if(lat != null && !Double.isNaN(lat)){
			MyApplication.currentUser.setLatitude(lat);
		}
		if(lon != null && !Double.isNaN(lon)){
			MyApplication.currentUser.setLongitude(lon);
		}
		saveUserData();
	}
}
