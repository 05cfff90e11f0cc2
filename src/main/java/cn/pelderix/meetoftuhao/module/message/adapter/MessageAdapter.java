/*
 * Filters messages before RongIM's MessageListAdapter adds them, and can rewrite text before a
 * message is drawn. Every add goes through addMessage, which pulls the message extra out with
 * MessageStateManager and drops the message when shouldHide matches. bindView replaces the content
 * of certain text messages from one sender when the current user has no positive gold count, then
 * lets the superclass draw the row.
 */
package cn.pelderix.meetoftuhao.module.message.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import cn.pelderix.meetoftuhao.StringDecoder;
import cn.pelderix.meetoftuhao.utils.MessageStateManager;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageAdapter extends MessageListAdapter {

    public MessageAdapter(Context context) {
        super(context);
    }

    @Override
    public void add(UIMessage data) {
        // Calls to add go through the same filter as addMessage.
        addMessage(data);
    }

    public void addMessage(UIMessage data) {
        String extra = MessageStateManager.extractExtra(data.getMessage());
        if (!shouldHide(extra)) {
            super.add(data);
        }
    }

    /**
     * 是否需要隐藏这条消息
     * @param extra
     * @return true以后 不显示，false显示
     */
    private boolean shouldHide(String extra) {
        // Returns true only when the extra is non-empty JSON with a non-null field whose string
        // equals one of two values. Malformed JSON is logged, and the message is shown.
        boolean rst = false;
        if (!TextUtils.isEmpty(extra)) {
            try {
                JSONObject jsonObject = new JSONObject(extra);
                if (!jsonObject.isNull(StringDecoder.decode(""))) {
                    String di = jsonObject.optString(StringDecoder.decode(""));
                    if (TextUtils.equals(di, StringDecoder.decode(""))
                            || TextUtils.equals(di, StringDecoder.decode(""))) {
                        rst = true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return rst;
    }

    @Override
    protected void bindView(View v, int position, UIMessage data) {
        // This applies only to messages from one sender, and only while MyApplication reports no
        // positive gold count.
        if (TextUtils.equals(data.getSenderUserId(), StringDecoder.decode("")) && !MyApplication.hasPositiveGoldCount()) {

            MessageContent content = data.getContent();
            if (content instanceof TextMessage) {
                TextMessage textMessage = (TextMessage) content;
                String text = textMessage.getContent();
                if (!TextUtils.isEmpty(text) && text.contains(StringDecoder.decode(""))) {
                    // setContent changes the TextMessage object itself, so the replacement stays
                    // on that message and is not limited to this row.
                    textMessage.setContent(StringDecoder.decode(""));
                }

            }
        }
        super.bindView(v, position, data);
    }
}
