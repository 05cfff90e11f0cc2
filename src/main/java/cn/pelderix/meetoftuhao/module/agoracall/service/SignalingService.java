/*
 * Keeps one process-wide signaling client logged in and relays every event it reports to the
 * SignalingManager singleton. The service is started with an intent carrying a command code and a
 * user account: code 1000 creates the client, logs in if it is not online and installs the
 * callback set, while code 1001 only logs in again. Login builds a time-limited token by hashing
 * the account, app ID, certificate and expiry, then hex-encoding the digest. Incoming call invites
 * are the one event handled locally: depending on the activity on top, they are ignored, refused
 * or turned into a launch of the call screen before being forwarded.
 */
package cn.pelderix.meetoftuhao.module.agoracall.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import cn.pelderix.meetoftuhao.StringDecoder;
import cn.pelderix.meetoftuhao.module.agoracall.signaling.SignalingManager;
import cn.pelderix.meetoftuhao.module.base.activity.EmbedHtmlActivity;
import cn.pelderix.meetoftuhao.module.base.activity.LoadingActivity;
import cn.pelderix.meetoftuhao.module.hall.activity.HallActivity;
import cn.pelderix.meetoftuhao.module.message.activity.ChatSingleCallActivity;
import cn.pelderix.meetoftuhao.module.message.activity.VideoCallActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.EventDetailsActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.NewMineFcoinActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.NewVipActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.NewVipRenewActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.PayActivity1;
import cn.pelderix.meetoftuhao.module.pay.activity.QuickPayTypeToTalkActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.TermsServiceActivity;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.CommonUtils;

import com.alipay.sdk.app.H5PayActivity;
import com.lorrotro.webpay.manager.LorrotroPayActivity;

import frame.util.Logger;

import io.agora.AgoraAPIOnlySignal;
import io.agora.NativeAgoraAPI;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * A started-only service, since onBind throws; all work happens in onStartCommand and in the
 * callbacks it installs, and the client it creates lives in a static field so it outlasts any
 * single start.
 */
public class SignalingService extends Service {
    private final static String logTag = StringDecoder.decode("");
    /**
     * Overwritten on every start command, even when the command code is unknown, so it always
     * holds the account from the most recent intent.
     */
    private String userAccount;
    /**
     * Key of the int extra that selects the command; callers must put 1000 or 1001 under it, any
     * other value or a missing extra (read as -1) does nothing.
     */
    public final static String EXTRA_COMMAND = StringDecoder.decode("");
    /**
     * Public and static so other code can reach the same client; it is created at most once,
     * because setupSignaling only calls getInstance while it is null.
     */
    public static AgoraAPIOnlySignal agoraSignal;

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.log(logTag, StringDecoder.decode(""));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is read directly, so this relies on being started with an intent;
        // START_REDELIVER_INTENT below makes the system pass the last intent again after a
        // restart.
        int command = intent.getIntExtra(EXTRA_COMMAND, -1);
        userAccount = intent.getStringExtra(StringDecoder.decode(""));
        // Code 1000 does the full setup and also logs in when offline; code 1001 skips client
        // creation and callback installation and assumes setup already ran, otherwise
        // loginSignaling finds agoraSignal null and does nothing.
        switch (command) {
            case 1000:
                setupSignaling(userAccount);
                break;

            case 1001:
                loginSignaling(userAccount);
                break;

            default:
                break;
        }
        // If the process is killed, the system recreates the service and redelivers the last
        // intent, so the same command and account run again without the caller starting it.
        return START_REDELIVER_INTENT;
    }

    /**
     * Each call replaces the client's callback object with a fresh one, so running command 1000
     * twice leaves only the latest set of handlers active.
     */
    private void setupSignaling(final String userAccount) {
        if (agoraSignal == null) {
            agoraSignal = AgoraAPIOnlySignal.getInstance(this,
                    StringDecoder.decode(""));
        }
        // isOnline() returning anything but 1 is treated as offline and triggers a login; a client
        // that is already online is left as it is and only gets new callbacks.
        if (agoraSignal != null && agoraSignal.isOnline() != 1) {
            loginSignaling(userAccount);
        }
        // Every handler below follows the same shape: call the default implementation, write a log
        // line, then forward the same arguments unchanged to SignalingManager.getInstance(), so
        // any real reaction to these events lives in that manager.
        agoraSignal.callbackSet(new NativeAgoraAPI.CallBack() {

            @Override
            public void onChannelLeaved(String channelID, int ecode) {
                super.onChannelLeaved(channelID, ecode);
                Logger.log(StringDecoder.decode(""),
                        StringDecoder.decode("") + channelID);
                SignalingManager.getInstance().onChannelLeaved(channelID, ecode);
            }

            @Override
            public void onChannelUserJoined(String account, int uid) {
                super.onChannelUserJoined(account, uid);
                Logger.log(StringDecoder.decode(""),
                        StringDecoder.decode("") + account + StringDecoder.decode(""));
                SignalingManager.getInstance().onChannelUserJoined(account, uid);
            }

            @Override
            public void onChannelUserLeaved(String account, int uid) {
                super.onChannelUserLeaved(account, uid);
                Logger.log(StringDecoder.decode(""),
                        StringDecoder.decode("") + account + StringDecoder.decode(""));
                SignalingManager.getInstance().onChannelUserLeaved(account, uid);
            }

            @Override
            public void onChannelUserList(String[] accounts, int[] uids) {
                super.onChannelUserList(accounts, uids);
                Logger.log(StringDecoder.decode(""),
                        StringDecoder.decode("") + Arrays.toString(accounts));
                SignalingManager.getInstance().onChannelUserList(accounts, uids);
            }

            @Override
            public void onChannelQueryUserNumResult(String channelID, int ecode, int num) {
                super.onChannelQueryUserNumResult(channelID, ecode, num);
                Logger.log(StringDecoder.decode(""),
                        StringDecoder.decode("") + channelID + StringDecoder.decode("") + num);
                SignalingManager.getInstance().onChannelQueryUserNumResult(channelID, ecode, num);
            }

            @Override
            public void onQueryUserStatusResult(String account, String status) {
                super.onQueryUserStatusResult(account, status);
                Logger.log(StringDecoder.decode(""),
                        StringDecoder.decode("") + account + StringDecoder.decode("") + status);
                SignalingManager.getInstance().onQueryUserStatusResult(account, status);
            }

            @Override
            public void onChannelAttrUpdated(String channelID, String name, String value, String type) {
                super.onChannelAttrUpdated(channelID, name, value, type);
                Logger.log(StringDecoder.decode(""),
                        StringDecoder.decode("") + channelID + StringDecoder.decode("") + name + StringDecoder.decode("") + value + StringDecoder.decode("") + type);
                SignalingManager.getInstance().onChannelAttrUpdated(channelID, name, value, type);
            }

            // The only handler that acts on its own; it looks at which activity is on top to
            // decide whether an incoming call may interrupt the user.
            @Override
            public void onInviteReceived(final String channelID, String account, int uid, String extra) {
                super.onInviteReceived(channelID, account, uid, extra);
                Logger.log(StringDecoder.decode(""),
                        StringDecoder.decode("") + channelID + StringDecoder.decode("") + account + StringDecoder.decode("") + extra);
                // The name of the top activity is compared by fully qualified class name against
                // each screen in the list below.
                String currentActivity = CommonUtils.getTopActivityName(MyApplication.getInstance2());
                // If the top screen is any of these listed activities (the payment, VIP, coin, web
                // page, terms, loading and video call screens, plus one name built from the
                // package name), the invite falls into the else branch and is only logged: it is
                // neither refused nor passed to SignalingManager, so the caller gets no answer
                // from this side.
                if (!TextUtils.equals(currentActivity, H5PayActivity.class.getCanonicalName()) &&
                        !TextUtils.equals(currentActivity, MyApplication.getInstance2().getPackageName() + StringDecoder.decode("")) &&
                        !TextUtils.equals(currentActivity, LorrotroPayActivity.class.getCanonicalName()) &&
                        !TextUtils.equals(currentActivity, NewVipActivity.class.getCanonicalName()) &&
                        !TextUtils.equals(currentActivity, NewVipRenewActivity.class.getCanonicalName()) &&
                        !TextUtils.equals(currentActivity, NewMineFcoinActivity.class.getCanonicalName()) &&
                        !TextUtils.equals(currentActivity, EmbedHtmlActivity.class.getCanonicalName()) &&
                        !TextUtils.equals(currentActivity, PayActivity1.class.getCanonicalName()) &&
                        !TextUtils.equals(currentActivity, EventDetailsActivity.class.getCanonicalName()) &&
                        !TextUtils.equals(currentActivity, TermsServiceActivity.class.getCanonicalName()) &&
                        !TextUtils.equals(currentActivity, VideoCallActivity.class.getCanonicalName()) &&
                        !TextUtils.equals(currentActivity, QuickPayTypeToTalkActivity.class.getCanonicalName()) &&
                        !TextUtils.equals(currentActivity, LoadingActivity.class.getCanonicalName())) {
                    // Already on the single-call screen means a call is shown or in progress, so a
                    // second invite is refused at once instead of opening another call screen.
                    if (TextUtils.equals(currentActivity, ChatSingleCallActivity.class.getCanonicalName())) {
                        Logger.log(StringDecoder.decode(""),
                                StringDecoder.decode("") + currentActivity);
                        agoraSignal.channelInviteRefuse(channelID, account, 0, "");
                    } else {
                        // When the app is in the background, the hall screen is brought up first
                        // so that the call screen opened next sits on top of the app's main screen
                        // rather than alone in a new task.
                        boolean appForeground = isAppInForeground(SignalingService.this);
                        Intent intent = new Intent();
                        if (!appForeground) {
                            // FLAG_ACTIVITY_NEW_TASK is required because startActivity is called
                            // from a service context, which has no task of its own.
                            intent.setClass(SignalingService.this, HallActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            SignalingService.this.startActivity(intent);
                        }
                        // The same variable is reused for a second, separate intent; the hall
                        // intent has already been handed to startActivity at this point.
                        intent = new Intent(SignalingService.this, ChatSingleCallActivity.class);
                        // CLEAR_TOP removes any activities above an existing call screen in its
                        // task so it comes to the front.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // The call screen receives 1001 as its mode code together with the
                        // channel, caller account, uid and extra payload under the extras keys set
                        // here; that activity must read the same keys.
                        intent.putExtra(StringDecoder.decode(""), 1001);
                        intent.putExtra(StringDecoder.decode(""), channelID);
                        intent.putExtra(StringDecoder.decode(""), account);
                        intent.putExtra(StringDecoder.decode(""), uid);
                        intent.putExtra(StringDecoder.decode(""), extra);
                        Logger.log(StringDecoder.decode(""), StringDecoder.decode("") + extra);
                        SignalingService.this.startActivity(intent);
                        // Forwarded only after the call screen has been started, so the manager's
                        // listeners see the invite once the screen launch is already requested.
                        SignalingManager.getInstance().onInviteReceived(channelID, account, uid, extra);
                    }
                } else {
                    // Logs the top activity that caused the invite to be skipped.
                    Logger.log(StringDecoder.decode(""), StringDecoder.decode("") + currentActivity);
                }

            }

            @Override
            public void onInviteReceivedByPeer(String channelID, String account, int uid) {
                super.onInviteReceivedByPeer(channelID, account, uid);
                Logger.log(StringDecoder.decode(""),
                        StringDecoder.decode("") + channelID + StringDecoder.decode("") + account);
                SignalingManager.getInstance().onInviteReceivedByPeer(channelID, account, uid);
            }

            @Override
            public void onInviteAcceptedByPeer(String channelID, String account, int uid, String extra) {
                super.onInviteAcceptedByPeer(channelID, account, uid, extra);
                Logger.log(StringDecoder.decode(""),
                        StringDecoder.decode("") + channelID + StringDecoder.decode("") + account + StringDecoder.decode("") + extra);
                SignalingManager.getInstance().onInviteAcceptedByPeer(channelID, account, uid, extra);
            }

            @Override
            public void onInviteRefusedByPeer(String channelID, String account, int uid, String extra) {
                super.onInviteRefusedByPeer(channelID, account, uid, extra);
                Logger.log(StringDecoder.decode(""),
                        StringDecoder.decode("") + channelID + StringDecoder.decode("") + account + StringDecoder.decode("") + extra);
                SignalingManager.getInstance().onInviteRefusedByPeer(channelID, account, uid, extra);
            }

            @Override //建立channel呼叫失败
            public void onInviteFailed(String channelID, String account, int uid, int ecode, String extra) {
                super.onInviteFailed(channelID, account, uid, ecode, extra);
                Logger.log(StringDecoder.decode(""),
                        StringDecoder.decode("") + channelID + StringDecoder.decode("") + account + StringDecoder.decode("") + extra);
                SignalingManager.getInstance().onInviteFailed(channelID, account, uid, ecode, extra);

            }

            @Override
            public void onInviteEndByPeer(String channelID, String account, int uid, String extra) {
                super.onInviteEndByPeer(channelID, account, uid, extra);
                Logger.log(StringDecoder.decode(""),
                        StringDecoder.decode("") + channelID + StringDecoder.decode("") + account + StringDecoder.decode("") + extra);
                SignalingManager.getInstance().onInviteEndByPeer(channelID, account, uid, extra);


            }

            @Override
            public void onInviteEndByMyself(String channelID, String account, int uid) {
                super.onInviteEndByMyself(channelID, account, uid);
                Logger.log(StringDecoder.decode(""),
                        StringDecoder.decode("") + channelID + StringDecoder.decode("") + account);
                SignalingManager.getInstance().onInviteEndByMyself(channelID, account, uid);
            }

            //接受一个账号有消息
            @Override
            public void onInviteMsg(String channelID, String account, int uid, String msgID, String msgType, String extra) {
                super.onInviteMsg(channelID, account, uid, msgID, msgType, extra);
                Logger.log(StringDecoder.decode(""),
                        StringDecoder.decode("") + channelID + StringDecoder.decode("") + account + StringDecoder.decode("") + extra + StringDecoder.decode("") + msgType);
                SignalingManager.getInstance().onInviteMsg(channelID, account, uid, msgID, msgType, extra);

            }

            @Override
            public void onMessageSendError(String messageID, int ecode) {
                super.onMessageSendError(messageID, ecode);
                Logger.log(StringDecoder.decode(""),
                        StringDecoder.decode("") + messageID);
                SignalingManager.getInstance().onMessageSendError(messageID, ecode);
            }

            @Override
            public void onMessageSendSuccess(String messageID) {
                super.onMessageSendSuccess(messageID);
                Logger.log(StringDecoder.decode(""),
                        StringDecoder.decode("") + messageID);
                SignalingManager.getInstance().onMessageSendSuccess(messageID);
            }

            @Override
            public void onMessageAppReceived(final String msg) {
                super.onMessageAppReceived(msg);
                Logger.log(StringDecoder.decode(""),
                        StringDecoder.decode("") + msg);
                SignalingManager.getInstance().onMessageAppReceived(msg);

            }

            @Override
            public void onMessageInstantReceive(String account, int uid, String msg) {
                super.onMessageInstantReceive(account, uid, msg);
                Logger.log(StringDecoder.decode(""),
                        StringDecoder.decode("") + msg + StringDecoder.decode("") + account);
                SignalingManager.getInstance().onMessageInstantReceive(account, uid, msg);
            }

            @Override
            public void onMessageChannelReceive(String channelID, String account, int uid, String msg) {
                super.onMessageChannelReceive(channelID, account, uid, msg);
                Logger.log(StringDecoder.decode(""),
                        StringDecoder.decode("") + channelID + StringDecoder.decode("") + account + StringDecoder.decode("") + msg);
                SignalingManager.getInstance().onMessageChannelReceive(channelID, account, uid, msg);
            }

            @Override
            public void onReconnecting(int nretry) {
                super.onReconnecting(nretry);
                Logger.log(StringDecoder.decode(""),
                        StringDecoder.decode("") + nretry);
                SignalingManager.getInstance().onReconnecting(nretry);
            }

            @Override
            public void onReconnected(int fd) {
                super.onReconnected(fd);
                Logger.log(StringDecoder.decode(""),
                        StringDecoder.decode(""));
                SignalingManager.getInstance().onReconnected(fd);

            }

            // Login success and failure both reach SignalingManager; this service itself keeps no
            // login state beyond what the client reports through isOnline().
            @Override
            public void onLoginSuccess(int uid, int fd) {
                super.onLoginSuccess(uid, fd);
                Logger.log(StringDecoder.decode(""),
                        StringDecoder.decode("") + uid);
                SignalingManager.getInstance().onLoginSuccess(uid, fd);

            }

            @Override
            public void onLogout(int ecode) {
                super.onLogout(ecode);
                Logger.log(StringDecoder.decode(""),
                        StringDecoder.decode("") + ecode);
                SignalingManager.getInstance().onLogout(ecode);

            }

            @Override
            public void onLoginFailed(int ecode) {
                super.onLoginFailed(ecode);
                Logger.log(StringDecoder.decode(""),
                        StringDecoder.decode("") + ecode);
                SignalingManager.getInstance().onLoginFailed(ecode);

            }

            @Override //channel join 成功
            public void onChannelJoined(String channelID) {
                super.onChannelJoined(channelID);
                Logger.log(StringDecoder.decode(""),
                        StringDecoder.decode("") + channelID);
                SignalingManager.getInstance().onChannelJoined(channelID);
            }

            @Override
            public void onChannelJoinFailed(String channelID, int ecode) {
                super.onChannelJoinFailed(channelID, ecode);
                Logger.log(StringDecoder.decode(""),
                        StringDecoder.decode("") + channelID);
                SignalingManager.getInstance().onChannelJoinFailed(channelID, ecode);
            }
        });
    }

    /**
     * Builds a fresh token on every call, so each login, including one after a redelivered start
     * intent, gets a new one-hour expiry.
     */
    private void loginSignaling(String userAccount) {
        // The expiry is in Unix seconds, one hour ahead: at 5,000,000 ms since the epoch this
        // gives 5,000,000 / 1000 + 3600 = 8,600.
        long expireTime = System.currentTimeMillis() / 1000 + 3600;
        String signalingKey = buildLoginToken(
                StringDecoder.decode(""),
                StringDecoder.decode(""),
                userAccount,
                expireTime);
        Logger.log(StringDecoder.decode(""),
                StringDecoder.decode(""));
        // Guards the case where command 1001 arrives before any setup created the client; the
        // login is then skipped without an error.
        if (agoraSignal != null) {
            // Passes the app ID, the account, the token and fixed remaining arguments; the token
            // must be built from the same app ID and account for the server to accept it.
            agoraSignal.login2(
                    StringDecoder.decode(""),
                    userAccount,
                    signalingKey,
                    0,
                    "",
                    30,
                    5);
        }
    }

    /**
     * The token is the app ID and expiry in clear text plus a digest over account, app ID,
     * certificate and expiry, so the certificate itself is never included in the result, only its
     * effect on the hash.
     */
    public String buildLoginToken(final String appID, final String appCertificate, final String account,
                                  final long expiredTime) {
        // The fields are joined in the order account, app ID, certificate, expiry with no
        // separators, and getBytes uses the platform default charset; changing the order or
        // charset changes the hash.
        String hash = hashBytes((account + appID + appCertificate + expiredTime).getBytes());
        // The expiry is appended as its decimal text, the same text that went into the hash input,
        // so the receiver can recompute the digest from the visible parts.
        return StringDecoder.decode("") + appID + StringDecoder.decode("") +
                expiredTime + StringDecoder.decode("") + hash;
    }

    /**
     * Returns the lowercase hex form of the digest of data using the algorithm named in the
     * getInstance call.
     */
    private String hashBytes(byte[] data) {
        String dataHash = "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(StringDecoder.decode(""));
            messageDigest.update(data);
            byte[] digest = messageDigest.digest();
            dataHash = toHexString(digest);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return dataHash;
    }


    /**
     * Turns each byte into two lowercase hex characters, high nibble first.
     */
    private String toHexString(byte[] data) {
        final char DIGITS_LOWER[] = {'0', '1', '2', '3', '4', '5',
                '6', '7', '8', '9', 'a', 'b',
                'c', 'd', 'e', 'f'};
        final char DIGITS_UPPER[] = {'0', '1', '2', '3', '4', '5',
                '6', '7', '8', '9', 'A', 'B',
                'C', 'D', 'E', 'F'};
        char toDigits[] = DIGITS_LOWER;
        int l = data.length;
        // Output length is twice the input length: a 3-byte array yields 6 characters, an empty
        // array an empty string.
        char[] out = new char[l << 1];
        // two characters form the hex value.
        for (int i = 0, j = 0; i < l; i++) {
            // Masking before the unsigned shift keeps negative bytes in range: byte 0xA7 (-89)
            // widens to 0xFFFFFFA7, & 0xF0 gives 0xA0, >>> 4 gives 10, which maps to 'a'.
            out[j++] = toDigits[(0xF0 & data[i]) >>> 4];
            // The low nibble of the same byte, 0xA7 & 0x0F = 7, maps to '7', giving "a7" for that
            // byte.
            out[j++] = toDigits[0x0F & data[i]];
        }
        return String.valueOf(out);
    }

    /*
        * 判断app处于前台还是后台
        */
    private boolean isAppInForeground(Context context) {

        // The result is cast to ActivityManager, so the name passed must be the one for the
        // activity manager service.
        ActivityManager am = (ActivityManager) context.getApplicationContext().getSystemService(StringDecoder.decode(""));
        String packageName = context.getApplicationContext().getPackageName();
        // This list can be null, in which case the loop is skipped and the app is reported as not
        // in the foreground.
        List<ActivityManager.RunningAppProcessInfo> listInfos = am.getRunningAppProcesses();
        if (listInfos != null) {
            for (ActivityManager.RunningAppProcessInfo info : listInfos) {
                // Only the process named exactly like the package counts; other processes of the
                // app with suffixed names are ignored, and any importance other than
                // IMPORTANCE_FOREGROUND, such as visible or service, counts as background.
                if (info.processName.equals(packageName) && info.importance ==
                        ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Binding is not supported: any bindService call that reaches this method gets an
     * UnsupportedOperationException.
     */
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException(StringDecoder.decode(""));
    }

    /**
     * Nothing is released here; the static client and its callbacks stay in place after the
     * service is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log(logTag, StringDecoder.decode(""));
    }
}
