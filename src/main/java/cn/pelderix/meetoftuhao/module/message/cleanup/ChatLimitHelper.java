/*
 * Enforces a private-chat quota for the current user: at most getMaxTargets distinct peers, and at
 * most getMaxPerTarget counted messages to each peer. isLimitEnabled decides whether the quota
 * applies at all. hasQuota only reads the counter map, while applyLimit reads it, increments it
 * and writes it back. The map is stored in CacheStore under LIMIT_KEY_PREFIX plus the user id, and
 * its entries are keyed by TARGET_KEY_PREFIX, user id and peer id, so every reader must build keys
 * the same way.
 */
package cn.pelderix.meetoftuhao.module.message.cleanup;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cn.pelderix.meetoftuhao.StringDecoder;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.module.base.view.LimitDialog;
import cn.pelderix.meetoftuhao.module.message.activity.ChatFragmentActivity;
import cn.pelderix.meetoftuhao.controller.ChatPageController;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.JsonUtils;
import cn.pelderix.meetoftuhao.utils.MessageStateManager;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.util.CacheStore;
import frame.util.NetUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * 私聊限额功能
 */
public class ChatLimitHelper {
    /**
     * Prefix of the CacheStore key that holds the counter map, followed by the current user id.
     */
    public static final String LIMIT_KEY_PREFIX = StringDecoder.decode("");
    /**
     * Prefix of each counter-map entry key, followed by the current user id and then the peer id.
     */
    public static final String TARGET_KEY_PREFIX = StringDecoder.decode("");


    /**
     * 对方ID为特定值或不大于10000时返回true
     */
    public static boolean isUnderThreshold(String peerId) {
        // A peer id equal to the decoded value counts as under the threshold without being parsed.
        if (!TextUtils.equals(peerId, StringDecoder.decode(""))) {

            // Stays 0 when parsing fails, including for a null id, which Long.parseLong rejects
            // with NumberFormatException. For example "10001" gives false, while "10000" and "abc"
            // both give true.
            long peerIdNum = 0;
            try {
                peerIdNum = Long.parseLong(peerId);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            if (peerIdNum > 10000) {
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    /**
     * 是否有私聊限额
     */
    public static boolean isLimitEnabled(String peerId) {
        // Any one of these turns the quota off: a non-positive target cap or per-target cap, a
        // certify state other than 1, a positive gold count, or a peer for which isUnderThreshold
        // is true.
        if (MyApplication.userDataConfig.getMaxTargets() <= 0 || MyApplication.userDataConfig.getMaxPerTarget() <= 0 || MyApplication.currentUser.getCertifyState() != 1 || MyApplication.hasPositiveGoldCount() || isUnderThreshold(peerId)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns false both when the quota is off and when it is used up, so false alone does not
     * mean exhausted. With caps of 3 targets and 5 per target, a peer at count 4 gives true and a
     * peer at 5 gives false. A new peer while 3 peers are already tracked gives 3 - 3 = 0, so
     * false.
     */
    public static boolean hasQuota(String peerId) {
        if (!isLimitEnabled(peerId)) return false;

        CacheStore cacheStore = new CacheStore();
        Map<String, Integer> counter = (Map<String, Integer>) cacheStore.get(LIMIT_KEY_PREFIX + MyApplication.getCurrentUserId());

        if (counter == null) {
            counter = new HashMap<String, Integer>();
        }

        String peerIdKey = TARGET_KEY_PREFIX + MyApplication.getCurrentUserId() + peerId;
        if ((counter.containsKey(peerIdKey) && counter.get(peerIdKey) < MyApplication.userDataConfig.getMaxPerTarget()) || (!counter.containsKey(peerIdKey) && MyApplication.userDataConfig.getMaxTargets() - counter.size() > 0)) {
            return true;
        } else {
            return false;
        }
    }

    /** The message to send (tagged when the quota counts it), or null when the quota is used up. */
    public static Message applyLimit(Message message) {

        // Only messages whose extra is empty and whose target has the quota enabled are counted;
        // anything else is returned untouched.
        if (TextUtils.isEmpty(MessageStateManager.extractExtra(message))
                &&
                isLimitEnabled(message.getTargetId())) {

            MessageContent content = message.getContent();
            CacheStore cacheStore = new CacheStore();
            Map<String, Integer> counter = (Map<String, Integer>) cacheStore.get(LIMIT_KEY_PREFIX + MyApplication.getCurrentUserId());

            if (counter == null) {
                counter = new HashMap<String, Integer>();
            }

            String peerIdKey = TARGET_KEY_PREFIX + MyApplication.getCurrentUserId() + message.getTargetId();

            // An existing peer below the cap is incremented and a new peer takes a free slot
            // starting at 1. Otherwise null tells the caller not to send.
            if (counter.containsKey(peerIdKey) && counter.get(peerIdKey) < MyApplication.userDataConfig.getMaxPerTarget()) {
                counter.put(peerIdKey, counter.get(peerIdKey).intValue() + 1);
            } else if ((!counter.containsKey(peerIdKey) && MyApplication.userDataConfig.getMaxTargets() - counter.size() > 0)) {
                counter.put(peerIdKey, 1);
            } else {
                return null;
            }

            // The counter is written back before the cap check below, so that check sees a count
            // that includes this message.
            CacheStore.put(LIMIT_KEY_PREFIX + MyApplication.getCurrentUserId(), counter);

            String payFlag = NetUtil.buildKey(StringDecoder.decode("") + MyApplication.getCurrentUserId().longValue() + message.getTargetId());

            if (new CacheStore().get(payFlag) != null) {
                CacheStore.remove(payFlag);
            }

            // True when this send brought the peer to the cap (cap 5, previous count 4), and only
            // while the chat screen is on top or current.
            if (counter.get(peerIdKey) >= MyApplication.userDataConfig.getMaxPerTarget() &&
                    (TextUtils.equals(CommonUtils.getTopActivityName(MyApplication.getInstance2()), ChatFragmentActivity.class.getCanonicalName()) ||
                            BaseActivity.currentActivity instanceof ChatFragmentActivity)) {

                // Text sends also hide the keyboard. Image sends instead finish the chat screen
                // and reopen the private chat with the same target.
                if (content instanceof TextMessage) {
                    hideKeyboard(ChatFragmentActivity.currentActivity);
                    ChatPageController.getInstance().cancel(payFlag);
                } else if (content instanceof VoiceMessage) {
                    ChatPageController.getInstance().cancel(payFlag);
                } else if (content instanceof ImageMessage) {
                    ((ChatFragmentActivity) BaseActivity.currentActivity).finish();
                    RongIM.getInstance().startPrivateChat(BaseActivity.currentActivity, message.getTargetId() + "", NetUtil.buildKey(StringDecoder.decode("")));
                }
            }

            // The same JSON extra is set on text, voice and image content; other content types are
            // still counted but left untagged.
            String extra = JsonUtils.toJson(StringDecoder.decode(""));

            if (content instanceof TextMessage) {
                ((TextMessage) content).setExtra(extra);
            } else if (content instanceof VoiceMessage) {
                ((VoiceMessage) content).setExtra(extra);
            } else if (content instanceof ImageMessage) {
                ((ImageMessage) content).setExtra(extra);
            }

            message.setContent(content);
            return message;
        } else {
            return message;
        }
    }

    public static void hideKeyboard(Activity activity) {
        // peekDecorView returns null before the window's decor exists, in which case nothing is
        // hidden.
        View view = activity.getWindow().peekDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(StringDecoder.decode(""));
        if (view != null && imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showLimitDialog(Activity activity) {
        String limitDialogShowFlag = StringDecoder.decode("") + MyApplication.getCurrentUserId();
        // The flag defaults to true and is cleared before the size check, so the dialog is offered
        // at most once per user, even when caps of 100 or more keep it from showing.
        if (NetUtil.getFlag(limitDialogShowFlag, true)) {
            NetUtil.setFlag(limitDialogShowFlag, false);

            if (MyApplication.userDataConfig.getMaxTargets() < 100 && MyApplication.userDataConfig.getMaxPerTarget() < 100) {

                LimitDialog limitDialog = new LimitDialog(activity);
                limitDialog.init(MyApplication.userDataConfig.getMaxTargets(), MyApplication.userDataConfig.getMaxPerTarget());
                limitDialog.show();
            }
        }
    }
}
