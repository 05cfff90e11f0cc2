/*
 * Shows who sent the latest private message and, when it is text, what it says, then either opens
 * the private chat with that sender or just closes. The sender's id and a flag for showing over
 * the lock screen arrive as intent extras. The name and portrait come from the local UserInfoDao
 * table. The message text comes from the IM kit's history and is loaded asynchronously after the
 * layout is set.
 */
package cn.pelderix.meetoftuhao.module.message.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.StringDecoder;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.db.UserInfoDao;

import com.facebook.drawee.view.SimpleDraweeView;

import frame.util.Logger;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.util.List;

/**
 * Calls the user back to a chat: started by CommandMessageHandler when a gift text arrives
 * (over the lock screen when the screen is locked). Shows the sender and the latest message,
 * and opens the chat with the sender.
 */
public class RecallActivity extends BaseActivity implements View.OnClickListener {
    private String senderId;
    private String senderName;
    private TextView contentText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        senderId = getIntent().getStringExtra(StringDecoder.decode(""));
        // The flag defaults to false, so the window shows over the lock screen and turns the
        // screen on only when the starter asks for it.
        if (getIntent().getBooleanExtra(StringDecoder.decode(""), false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
        setContentView(R.layout.activity_recall);
        contentText = (TextView) findViewById(R.id.recall_content_tv);
        findViewById(R.id.recall_reply_btn).setOnClickListener(this);
        findViewById(R.id.recall_close_btn).setOnClickListener(this);

        // A sender missing from the local table leaves the name and portrait as laid out and
        // senderName null, and that null is what startPrivateChat later receives.
        UserInfo sender = UserInfoDao.queryUserInfo(senderId);
        if (sender != null) {
            senderName = sender.getName();
            ((TextView) findViewById(R.id.recall_name_tv)).setText(senderName);
            ((SimpleDraweeView) findViewById(R.id.recall_head_img)).setImageURI(sender.getPortraitUri());
        }
        // Asks for one message only, the newest in the private conversation. An empty history, or
        // newest content that is not text, leaves the content line as laid out.
        RongIM.getInstance().getLatestMessages(Conversation.ConversationType.PRIVATE, senderId, 1,
                new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messages) {
                        if (messages != null && !messages.isEmpty()
                                && messages.get(0).getContent() instanceof TextMessage) {
                            contentText.setText(((TextMessage) messages.get(0).getContent()).getContent());
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        Logger.log(RecallActivity.class.getSimpleName(), String.valueOf(errorCode));
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.recall_reply_btn) {
            RongIM.getInstance().startPrivateChat(this, senderId, senderName);
        }
        // Both buttons close this screen; the reply button opens the chat first.
        finish();
    }
}
