/*
 * Keeps per-conversation chat state and reacts to the JSON extras carried by incoming RongIM
 * messages. Each state map is keyed by a decoded prefix plus the current user id plus the sender
 * id. It is loaded through stateStore, changed, and written back with CacheStore.save, so every
 * save method is a load, modify and save cycle on that key. handleMessage is the entry point for a
 * received message: it runs markRead, pulls the extra string with extractExtra, parses it and
 * routes it to dispatchExtra or applyUserInfo. tryHandleLink serves taps on message content and
 * starts activities for jump, pay or rich-content JSON, while fetchLatestMessages inspects the two
 * newest messages of a private conversation for tracking.
 */
package cn.pelderix.meetoftuhao.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import cn.pelderix.meetoftuhao.StringDecoder;
import cn.pelderix.meetoftuhao.bean.MessageExtra;
import cn.pelderix.meetoftuhao.bean.PayTag;
import cn.pelderix.meetoftuhao.controller.ChatPageController;
import cn.pelderix.meetoftuhao.module.base.activity.EmbedHtmlActivity;
import cn.pelderix.meetoftuhao.module.message.activity.ChatFragmentActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.PayActivity1;
import cn.pelderix.meetoftuhao.module.user.activity.PersonalDetailsEditorActivity;
import cn.pelderix.meetoftuhao.json.ResponseParser;

import frame.analytics.EventShortcuts;
import frame.util.CacheStore;
import frame.util.Logger;
import frame.util.NetUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All shown members are static, so the class is used only through its static methods and keeps its
 * state in the static fields below.
 */
public class MessageStateManager {
    /**
     * Reader used by every loading method; writes go through the static CacheStore.save and
     * removal through CacheStore.remove, built from the same prefix, user id and sender id string
     * form.
     */
    private static CacheStore<ConcurrentHashMap<String, Object>> stateStore = new CacheStore<ConcurrentHashMap<String, Object>>();
    /**
     * Shared by all methods and reassigned at the start of each state call, so between calls it
     * only holds the map of the last conversation touched.
     */
    private static ConcurrentHashMap<String, Object> stateMap;

    // 标记已经阅读消息状态
    public static synchronized void markRead(String senderUserId) {
        // setKey is read from NetUtil under a prefix, user id and sender id string; dispatchExtra
        // writes entries of this form with NetUtil.putString, storing the key of a cached extra,
        // and the chat page refresh below receives it.
        String setKey = NetUtil.getString(StringDecoder.decode("") + MyApplication.getCurrentUserId().longValue() + senderUserId);
        stateMap = stateStore.load(StringDecoder.decode("") + MyApplication.getCurrentUserId().longValue() + senderUserId);
        // A missing map or missing entry gives null and the method does nothing; only a stored
        // true value leads to the reset and refresh.
        Boolean flag = stateMap == null ? null : (Boolean) stateMap.get(StringDecoder.decode(""));
        if (null != flag) {
            if (flag) {
                // saveFlag reloads the map itself, puts false and saves it, so the change is
                // persisted before the page refresh runs.
                saveFlag(senderUserId, false);
                String topActivityName = CommonUtils.getTopActivityName(MyApplication.getInstance2());
                // The top activity is compared by canonical class name, so the refresh runs only
                // while ChatFragmentActivity is in front.
                if (TextUtils.equals(topActivityName, ChatFragmentActivity.class.getCanonicalName())) {
                    ChatPageController.getInstance().refresh(setKey);
                }
            }
        }
    }

    public static synchronized void handleMessage(Message message) {
        // Runs before any check on the extra, so the read handling happens even when the message
        // has no usable extra and the method returns early.
        markRead(message.getSenderUserId());

        // extractExtra returns null for content types other than text, image, voice and rich
        // content, which the empty check then treats like a missing extra.
        String extraString = extractExtra(message);

        if (TextUtils.isEmpty(extraString)) {
            Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
            return;
        }

        // Only strings accepted by CommonUtils.isValidJson reach parseJson; rejected ones return
        // without logging.
        if (!CommonUtils.isValidJson(extraString)) {
            return;
        }

        JSONObject jsonObject = parseJson(extraString);

        // Routing happens only while the outer key is absent; inside, a present first key sends
        // the object to dispatchExtra with the sender id, otherwise a present second key sends it
        // to applyUserInfo, and if neither is present the extra is ignored.
        if (jsonObject.isNull(StringDecoder.decode(""))) {
            if (!jsonObject.isNull(StringDecoder.decode(""))) {
                Logger.log(StringDecoder.decode("") + message.getSenderUserId() + StringDecoder.decode(""), jsonObject.toString());
                dispatchExtra(jsonObject, message.getSenderUserId());
            } else if (!jsonObject.isNull(StringDecoder.decode(""))) {
                applyUserInfo(jsonObject);
            }
        }
    }

    /**
     * Maps the parsed extra's tag to a tag name, runs the side effects tied to that tag, caches
     * the extra under tag name plus user id plus sender id, records that key in NetUtil and
     * refreshes the open chat page. An unmatched tag returns before anything is cached or
     * refreshed.
     */
    private static synchronized void dispatchExtra(JSONObject jsonObject, String senderUserId) {
        MessageExtra extra = ResponseParser.parseMessageExtra(jsonObject);
        String tagName;
        // Branches compare the tag in order and the first match wins; two of them reset the count
        // and report reportEvent06 when the extra's count is exactly 2.
        if (TextUtils.equals(extra.getTag(), StringDecoder.decode(""))) {
            // saveCount stores 0 only when no count is stored yet, so an existing count survives
            // repeated messages of this tag.
            saveCount(senderUserId, 0);
            if (extra.getCount() == 2) {
                EventShortcuts.reportEvent06();
            }

            UmengTracker.trackScreenD();
            tagName = StringDecoder.decode("");
        } else if (TextUtils.equals(extra.getTag(), StringDecoder.decode(""))) {
            triggerNotify(senderUserId);
            tagName = StringDecoder.decode("");
        } else if (TextUtils.equals(extra.getTag(), StringDecoder.decode(""))) {
            tagName = StringDecoder.decode("");
            Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
        } else if (TextUtils.equals(extra.getTag(), StringDecoder.decode(""))) {
            tagName = StringDecoder.decode("");
        } else if (TextUtils.equals(extra.getTag(), StringDecoder.decode(""))) {
            // Passes tips and the question as null, the bubble flag as true and the other boolean
            // as false, so saveFullState writes only those two booleans before triggerNotify reads
            // the map.
            saveFlags(senderUserId, null, true, false, null);
            triggerNotify(senderUserId);
            tagName = StringDecoder.decode("");
        } else if (TextUtils.equals(extra.getTag(), StringDecoder.decode(""))) {
            tagName = StringDecoder.decode("");
        } else if (TextUtils.equals(extra.getTag(), StringDecoder.decode(""))) {
            saveCount(senderUserId, 0);
            if (extra.getCount() == 2) {
                EventShortcuts.reportEvent06();
            }
            tagName = StringDecoder.decode("");
        } else if (TextUtils.equals(extra.getTag(), StringDecoder.decode(""))) {
            tagName = StringDecoder.decode("");
        }else if (TextUtils.equals(extra.getTag(), StringDecoder.decode(""))){
            tagName = StringDecoder.decode("");
        } else {
            return;
        }

        // Uses MyApplication.currentUser directly, so it must be set here; parts are joined
        // without a separator, e.g. tag name T, user 42 and sender 7 give T427.
        String setKey = tagName + MyApplication.currentUser.getUserId().longValue() + senderUserId;

        CacheStore.save(setKey, extra);
        Logger.log(StringDecoder.decode(""), "" + CommonUtils.getTopActivityName(MyApplication.getInstance2()));
        // Records the cache key in NetUtil under a per-user, per-sender key, which is the kind of
        // entry markRead reads back as its refresh key.
        NetUtil.putString(StringDecoder.decode("") + MyApplication.currentUser.getUserId().longValue() + senderUserId, setKey);
        Logger.log(StringDecoder.decode("") + senderUserId + StringDecoder.decode(""), setKey);
        String topActivityName = CommonUtils.getTopActivityName(MyApplication.getInstance2());
        // Same top-activity check as markRead: the chat page is refreshed with the new key only
        // while ChatFragmentActivity is in front.
        if (TextUtils.equals(topActivityName, ChatFragmentActivity.class.getCanonicalName())) {
            ChatPageController.getInstance().refresh(setKey);
        }
        // Runs last, after caching and the refresh, and only for tags that matched a branch above.
        handleExtraType(extra, extra.getTag());
    }


    /**
     * Only two extraType values do anything, and both end in trackScreenF, and only while
     * MyApplication.isVipOrPaid() is false; a null extra does nothing.
     */
    private static void handleExtraType(MessageExtra extra, String extraType) {
        if (null != extra) {
            if (TextUtils.equals(extraType, StringDecoder.decode(""))) {
                // The first case fires only when the extra carries no options.
                if (null == extra.getOptions()) {
                    if (!MyApplication.isVipOrPaid()) {
                        UmengTracker.trackScreenF();
                    }
                }
            } else if (TextUtils.equals(extraType, StringDecoder.decode(""))) {
                // score starts as a decoded default and is replaced by the integer score as text
                // only when both answer and score exist, e.g. a score of 85 becomes "85"; the
                // tracker fires when the resulting text differs from the decoded comparison
                // string.
                String score = StringDecoder.decode("");
                if (null != extra.getAnswer() && extra.getScore() != null) {
                    score = extra.getScore().intValue() + "";
                }
                if (!MyApplication.isVipOrPaid() && !TextUtils.equals(score, StringDecoder.decode(""))) {
                    UmengTracker.trackScreenF();
                }
            }
        }
    }

    /**
     * Applies user data sent in an extra to MyApplication.currentUser and persists it with
     * saveUserData; the tips string selects which update runs, and any other value changes
     * nothing.
     */
    private static void applyUserInfo(JSONObject jsonObject) {
        String tips = jsonObject.optString(StringDecoder.decode(""));
        if (TextUtils.equals(tips, StringDecoder.decode(""))) {
            String custId = jsonObject.optString(StringDecoder.decode(""));
            // The state is set to 1 together with the id even when optString returned an empty
            // string for a missing field.
            MyApplication.currentUser.setCustIdState(1);
            MyApplication.currentUser.setCustId(custId);
            MyApplication.saveUserData();
        } else if (TextUtils.equals(tips, StringDecoder.decode(""))) {
            // optDouble returns NaN for a missing or non-numeric field, so the NaN checks keep
            // absent coordinates from overwriting stored ones, and 0 is skipped as well; each
            // coordinate is checked on its own, so one can update without the other.
            Double myLat = jsonObject.optDouble(StringDecoder.decode(""));
            Double myLng = jsonObject.optDouble(StringDecoder.decode(""));

            if (!Double.isNaN(myLat) && myLat != 0) {
                MyApplication.currentUser.setLatitude(myLat);
            }
            if (!Double.isNaN(myLng) && myLng != 0) {
                MyApplication.currentUser.setLongitude(myLng);
            }
            // Saved even when neither coordinate was changed.
            MyApplication.saveUserData();
        }
    }

    /**
     * Merges the given values into the sender's state map: empty strings and null booleans are
     * skipped, so passing null leaves a stored value untouched and no argument can remove an
     * entry. A new map is created when nothing is stored, and the map is saved at the end in every
     * case.
     */
    public static void saveFullState(String senderUserId, String tips, String flag, Boolean hasPlayYaoyiyao, String talkMsg, String questionMsg, Boolean hasPunch, Boolean bubbleFlag, String savedQuestionMsg) {
        stateMap = stateStore.load(StringDecoder.decode("") + MyApplication.getCurrentUserId().longValue() + senderUserId);
        if (null == stateMap) {
            stateMap = new ConcurrentHashMap<String, Object>();
        }
        if (!TextUtils.isEmpty(tips)) {
            stateMap.put(StringDecoder.decode(""), tips);
        }
        if (!TextUtils.isEmpty(flag)) {
            stateMap.put(StringDecoder.decode(""), flag);
        }
        if (null != hasPlayYaoyiyao) {
            stateMap.put(StringDecoder.decode(""), hasPlayYaoyiyao);
        }
        if (!TextUtils.isEmpty(talkMsg)) {
            stateMap.put(StringDecoder.decode(""), talkMsg);
        }
        if (!TextUtils.isEmpty(questionMsg)) {
            stateMap.put(StringDecoder.decode(""), questionMsg);
        }
        if (null != hasPunch) {
            stateMap.put(StringDecoder.decode(""), hasPunch);
        }
        if (null != bubbleFlag) {
            stateMap.put(StringDecoder.decode(""), bubbleFlag);
        }
        if (!TextUtils.isEmpty(savedQuestionMsg)) {
            stateMap.put(StringDecoder.decode(""), savedQuestionMsg);
        }

        CacheStore.save(StringDecoder.decode("") + MyApplication.getCurrentUserId().longValue() + senderUserId, stateMap);
    }

    /**
     * Forwards to saveFullState with flag, talkMsg, questionMsg and hasPunch as null; its own
     * questionMsg parameter lands in the savedQuestionMsg slot.
     */
    public static void saveFlags(String senderUserId, String tips, Boolean bubbleFlag, Boolean hasPlayYaoyiyao, String questionMsg) {
        saveFullState(senderUserId, tips, null, hasPlayYaoyiyao, null, null, null, bubbleFlag, questionMsg);
    }

    /**
     * Same load, merge and save pattern as saveFullState, limited to three entries and with the
     * same skip rules for empty strings and null.
     */
    public static void saveTextFlags(String senderUserId, String questionMsg, String talkMsg, Boolean hasPunch) {
        stateMap = stateStore.load(StringDecoder.decode("") + MyApplication.getCurrentUserId().longValue() + senderUserId);
        if (null == stateMap) {
            stateMap = new ConcurrentHashMap<String, Object>();
        }
        if (!TextUtils.isEmpty(talkMsg)) {
            stateMap.put(StringDecoder.decode(""), talkMsg);
        }
        if (null != hasPunch) {
            stateMap.put(StringDecoder.decode(""), hasPunch);
        }
        if (!TextUtils.isEmpty(questionMsg)) {
            stateMap.put(StringDecoder.decode(""), questionMsg);
        }

        CacheStore.save(StringDecoder.decode("") + MyApplication.getCurrentUserId().longValue() + senderUserId, stateMap);
    }

    /**
     * Writes one boolean; a null bubbleFlag still saves the map, creating an empty one if none was
     * stored.
     */
    public static void saveFlag(String senderUserId, Boolean bubbleFlag) {
        stateMap = stateStore.load(StringDecoder.decode("") + MyApplication.getCurrentUserId().longValue() + senderUserId);

        if (null == stateMap) {
            stateMap = new ConcurrentHashMap<String, Object>();
        }
        if (null != bubbleFlag) {
            stateMap.put(StringDecoder.decode(""), bubbleFlag);
        }

        CacheStore.save(StringDecoder.decode("") + MyApplication.getCurrentUserId().longValue() + senderUserId, stateMap);
    }

    /**
     * Stores or clears a message for one of two tags: with a message it puts it, plus the count
     * for the first tag; with null it removes those entries. Any other tag changes nothing, but
     * the map is still saved.
     */
    public static void saveMessageState(String senderUserId, Message message, String tag, Integer count) {
        stateMap = stateStore.load(StringDecoder.decode("") + MyApplication.getCurrentUserId().longValue() + senderUserId);

        if (null == stateMap) {
            stateMap = new ConcurrentHashMap<String, Object>();
        }
        if (TextUtils.equals(tag, StringDecoder.decode(""))) {
            if (null != message) {
                stateMap.put(StringDecoder.decode(""), message);
                // ConcurrentHashMap rejects null values with NullPointerException, so a caller
                // passing a message for this tag must also pass a non-null count.
                stateMap.put(StringDecoder.decode(""), count);
            } else {
                stateMap.remove(StringDecoder.decode(""));
                stateMap.remove(StringDecoder.decode(""));
            }
        } else if (TextUtils.equals(tag, StringDecoder.decode(""))) {
            if (null != message) {
                stateMap.put(StringDecoder.decode(""), message);
            } else {
                stateMap.remove(StringDecoder.decode(""));
            }
        }
        CacheStore.save(StringDecoder.decode("") + MyApplication.getCurrentUserId().longValue() + senderUserId, stateMap);
    }

    /**
     * Works as put-if-absent: the first stored count stays and later calls only save the map
     * again. A null count with no stored value throws NullPointerException from
     * ConcurrentHashMap.put.
     */
    public static void saveCount(String senderUserId, Integer count) {
        stateMap = stateStore.load(StringDecoder.decode("") + MyApplication.getCurrentUserId().longValue() + senderUserId);
        if (null == stateMap) {
            stateMap = new ConcurrentHashMap<String, Object>();
        }
        if (null == stateMap.get(StringDecoder.decode(""))) {
            stateMap.put(StringDecoder.decode(""), count);
        }
        CacheStore.save(StringDecoder.decode("") + MyApplication.getCurrentUserId().longValue() + senderUserId, stateMap);
    }

    /**
     * Needs an existing map; when its trigger entry is missing or false and a count is stored, it
     * reports reportEvent18 for count 0 or reportEvent19 for count 1, then sets the entry to true
     * and saves. Any other count sets the entry without reporting, and with no count nothing is
     * written.
     */
    public static void triggerNotify(String senderUserId) {
        stateMap = stateStore.load(StringDecoder.decode("") + MyApplication.getCurrentUserId().longValue() + senderUserId);
        if (null != stateMap) {
            Boolean hasTrigger = stateMap == null ? null : (Boolean) stateMap.get(StringDecoder.decode(""));

            if (null == hasTrigger || !hasTrigger) {
                Integer count = (Integer) stateMap.get(StringDecoder.decode(""));
                if (null != count) {
                    if (count == 0) {
                        EventShortcuts.reportEvent18();
                    } else if (count == 1) {
                        EventShortcuts.reportEvent19();
                    }

                    stateMap.put(StringDecoder.decode(""), true);
                    CacheStore.save(StringDecoder.decode("") + MyApplication.getCurrentUserId().longValue() + senderUserId, stateMap);
                }
            }
        }
    }


    /**
     * Like triggerNotify without the count: with an existing map and a missing or false trigger
     * entry it reports reportEvent02, sets the entry to true and saves; with no stored map it does
     * nothing and creates none.
     */
    public static void triggerOnce(String senderUserId) {
        stateMap = stateStore.load(StringDecoder.decode("") + MyApplication.getCurrentUserId().longValue() + senderUserId);
        if (null != stateMap) {
            Boolean hasTrigger = stateMap == null ? null : (Boolean) stateMap.get(StringDecoder.decode(""));
            if (null == hasTrigger || !hasTrigger) {
                EventShortcuts.reportEvent02();
                stateMap.put(StringDecoder.decode(""), true);
                CacheStore.save(StringDecoder.decode("") + MyApplication.getCurrentUserId().longValue() + senderUserId, stateMap);
            }
        }
    }

    /**
     * Returns the stored map, or null when none is stored, and also replaces the shared stateMap
     * field with it.
     */
    public static ConcurrentHashMap<String, Object> getState(String senderUserId) {
        stateMap = stateStore.load(StringDecoder.decode("") + MyApplication.getCurrentUserId().longValue() + senderUserId);
        return stateMap;
    }

    /**
     * Saves the given map as it is, without merging it with the stored map.
     */
    public static void saveStateMap(String senderUserId, ConcurrentHashMap<String, Object> map) {
        CacheStore.save(StringDecoder.decode("") + MyApplication.getCurrentUserId().longValue() + senderUserId, map);
    }

    /**
     * Removes the sender's state entry; the save methods start from a new map whenever their load
     * finds nothing.
     */
    public static void clearState(String senderUserId) {
        CacheStore.remove(StringDecoder.decode("") + MyApplication.getCurrentUserId().longValue() + senderUserId);
    }

    /**
     * 判断内容是否是跳转
     *
     * @param content
     */
    public static boolean tryHandleLink(Context context, String content, Message message) {
        // Returns true only when a handler returns true; empty content, JSON that fails to parse
        // and any exception thrown while handling, including from startActivity, give false with
        // the stack trace printed.
        boolean flag = false;

        JSONObject jsonObject;
        if (TextUtils.isEmpty(content)) {
            return false;
        }

        try {
            jsonObject = new JSONObject(content);
            if (null == jsonObject) {
                return false;
            }

            // A present first key selects handleJumpAction; otherwise a present second key selects
            // handlePayOrRich, which also needs the message for rich content.
            if (!jsonObject.isNull(StringDecoder.decode(""))) {
                flag = handleJumpAction(context, jsonObject);
            } else if (!jsonObject.isNull(StringDecoder.decode(""))) {
                flag = handlePayOrRich(context, jsonObject, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return flag;
    }

    /**
     * Returns false only when the link key is absent; otherwise it returns true whether it opened
     * PersonalDetailsEditorActivity, showed a long toast, or did nothing because the link name
     * equaled the excluded value.
     */
    private static boolean handleJumpAction(Context context, JSONObject jsonObject) {
        if (null == jsonObject || jsonObject.isNull(StringDecoder.decode("")))
            return false;

        Intent intent = new Intent();
        String linkName = jsonObject.optString(StringDecoder.decode(""));
        jsonObject.optLong(StringDecoder.decode(""));
        if (!TextUtils.equals(linkName, StringDecoder.decode(""))) {
            if (TextUtils.equals(linkName, StringDecoder.decode(""))) {
                intent.setClass(context, PersonalDetailsEditorActivity.class);
                context.startActivity(intent);
            } else {
                Toast.makeText(context, StringDecoder.decode(""),
                        Toast.LENGTH_LONG).show();
            }
        }


        return true;
    }

    /**
     * Depending on the product type it builds a PayTag and opens PayActivity1, opens a rich
     * message URL through an intent action, or opens EmbedHtmlActivity with the URL and one more
     * string from the JSON. Once the key check passes it returns true for every type, including
     * unmatched ones and content that is not a RichContentMessage.
     */
    private static boolean handlePayOrRich(Context context, JSONObject jsonObject, Message message) {
        if (null == jsonObject || jsonObject.isNull(StringDecoder.decode("")))
            return false;

        String prodType = jsonObject.optString(StringDecoder.decode(""));
        if (TextUtils.equals(prodType, StringDecoder.decode(""))) {
            PayTag payTag = new PayTag();
            // Missing numeric fields become 0 through optLong and optInt, while optDouble gives
            // NaN, so a missing icon field is stored as the text "NaN"; a present value such as 12
            // becomes "12.0".
            payTag.setId(jsonObject.optLong(StringDecoder.decode("")));
            payTag.setType(Integer.valueOf(jsonObject.optInt(StringDecoder.decode(""))));
            payTag.setIcon(jsonObject.optDouble(StringDecoder.decode("")) + "");
            payTag.setName(jsonObject.optString(StringDecoder.decode("")) + "");
            payTag.setDescription(StringDecoder.decode(""));

            // 友盟统计
            UmengTracker.trackActionN();
            Intent intent = new Intent(context, PayActivity1.class);
            Bundle bundle = new Bundle();
            // The PayTag travels as a Serializable extra under a decoded key inside a Bundle
            // attached to the intent.
            bundle.putSerializable(StringDecoder.decode(""), payTag);
            intent.putExtras(bundle);
            context.startActivity(intent);
        } else if (TextUtils.equals(prodType, StringDecoder.decode(""))) {
            // message must be non-null here, else the NullPointerException is caught in
            // tryHandleLink; only RichContentMessage content supplies a URL, and other content
            // reaches the final return true without starting anything.
            if (message.getContent() instanceof RichContentMessage) {
                Intent intent = new Intent();
                intent.setAction(StringDecoder.decode(""));
                intent.setData(Uri.parse(((RichContentMessage) message.getContent()).getUrl()));
                context.startActivity(intent);
                return true;
            }
        } else if (TextUtils.equals(prodType, StringDecoder.decode(""))) {
            if (message.getContent() instanceof RichContentMessage) {
                Intent intent = new Intent(context, EmbedHtmlActivity.class);
                intent.putExtra(StringDecoder.decode(""), ((RichContentMessage) message.getContent()).getUrl());
                intent.putExtra(StringDecoder.decode(""), jsonObject.optString(StringDecoder.decode("")));
                context.startActivity(intent);
            }
        }

        return true;
    }

    /**
     * Asks RongIM for up to two messages of the private conversation with the message's target id
     * and inspects them in the callback, which runs later; errors are ignored.
     */
    public static void fetchLatestMessages(Message message) {
        //获取最新两条消息
        Logger.log(StringDecoder.decode(""), StringDecoder.decode("") + message.getTargetId());
        RongIM.getInstance().getLatestMessages(Conversation.ConversationType.PRIVATE, message.getTargetId(), 2, new RongIMClient.ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                // The raw result is cast to List<Message> without a check.
                handleLatestMessages((List<Message>) o);
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {

            }


            // Every tracking check excludes the case where the first message was sent by the
            // current user, comparing its sender id with the user id as a decimal string, e.g.
            // user 42 against "42". trackActionK needs a second message with no extra.
            public void handleLatestMessages(List<Message> messages) {

                Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
                if (messages != null && messages.size() > 0) {
                    String extra0 = extractExtra(messages.get(0));
                    if (messages.size() > 1) {
                        String extra1 = extractExtra(messages.get(1));
                        if (TextUtils.isEmpty(extra1) && !TextUtils.equals(messages.get(0).getSenderUserId(), MyApplication.currentUser.getUserId().longValue() + "")) {
                            UmengTracker.trackActionK();
                            Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
                        }
                    }

                    // parseJson returns null for an empty or unparsable extra, which skips both
                    // checks; the string is parsed a second time for use.
                    if (MessageStateManager.parseJson(extra0) != null) {
                        JSONObject jsonObject = MessageStateManager.parseJson(extra0);
                        // trackActionI needs the matching field and an absent second key, while
                        // trackActionJ below needs only its own field match; the two checks are
                        // independent of each other.
                        if (jsonObject != null && TextUtils.equals(jsonObject.optString(StringDecoder.decode("")), StringDecoder.decode(""))
                                && jsonObject.isNull(StringDecoder.decode(""))
                                && !TextUtils.equals(messages.get(0).getSenderUserId(), MyApplication.currentUser.getUserId().longValue() + "")) {
                            UmengTracker.trackActionI();
                            Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
                        }

                        if (jsonObject != null && TextUtils.equals(jsonObject.optString(StringDecoder.decode("")), StringDecoder.decode(""))
                                && !TextUtils.equals(messages.get(0).getSenderUserId(), MyApplication.currentUser.getUserId().longValue() + "")) {
                            UmengTracker.trackActionJ();
                            Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
                        }
                    }
                } else {
                    // A null or empty result is only logged.
                    Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
                }
            }
        });
    }

    /**
     * Returns null for null, empty or malformed input, printing the stack trace in the last case,
     * so callers must check the result.
     */
    protected static JSONObject parseJson(String extra) {
        JSONObject jsonObject = null;

        if (!TextUtils.isEmpty(extra)) {
            try {
                jsonObject = new JSONObject(extra);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    /**
     * Reads the extra field from the four content types that carry one; any other content,
     * including null content, gives null. Text messages also log their body with the sender id.
     */
    public static String extractExtra(Message message) {
        String extraString = null;
        MessageContent content = message.getContent();
        if (content instanceof TextMessage) {
            TextMessage instance = (TextMessage) content;
            extraString = instance.getExtra();
            Logger.log(StringDecoder.decode(""), StringDecoder.decode("") + instance.getContent());
            Logger.log(StringDecoder.decode("") + message.getSenderUserId(), StringDecoder.decode("") + instance.getContent() + StringDecoder.decode("") + extraString);
        } else if (content instanceof ImageMessage) {
            ImageMessage instance = (ImageMessage) content;
            extraString = instance.getExtra();
            Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
        } else if (content instanceof VoiceMessage) {
            VoiceMessage instance = (VoiceMessage) content;
            extraString = instance.getExtra();
        } else if (content instanceof RichContentMessage) {
            RichContentMessage instance = (RichContentMessage) content;
            extraString = instance.getExtra();
            Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
        }
        return extraString;
    }


}
