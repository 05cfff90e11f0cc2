/*
 * Displays rich content messages in one of two layouts chosen from the message's extra JSON: a
 * call-back bar whose button can call the sender back, or a standard title, content and image
 * bubble. All layouts sit in one inflated view, and bindRichContent switches their visibility on
 * every bind so recycled rows change mode correctly. The voice call layout is hidden in both
 * cases. The list summary is one fixed string resource, and tapping an item starts an activity by
 * a decoded action with the message URL.
 */
package cn.pelderix.meetoftuhao.module.message.provider;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.StringDecoder;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.controller.ChatPageController;
import cn.pelderix.meetoftuhao.json.ResponseParser;

import frame.view.PressButton;

import io.rong.imkit.RongContext;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;
import io.rong.message.RichContentMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义Rich content
 *
 */
@ProviderTag(messageContent = RichContentMessage.class, showReadState = false, showProgress = false, showWarning = false)
public class RichContentItemProvider extends IContainerItemProvider.MessageProvider<RichContentMessage> {

    /**
     * Caches every sub-view of the combined layout; newView stores it as the view tag and
     * bindRichContent reads it back.
     */
    private static class ViewHolder {
        TextView dialBackText;//回拨电话入口
        RelativeLayout voiceCallLayout;

        PressButton newTalkBackButton;//聊天回拨按钮;
        RelativeLayout newTalkLayout;

        TextView titleText;
        TextView contentText;
        AsyncImageView image;
        RelativeLayout richLayout;//富文本消息布局;

    }

    @Override
    public void bindView(View v, int position, RichContentMessage content, UIMessage message) {
        bindRichContent(v, position, content, message);
    }

    @Override
    public Spannable getContentSummary(RichContentMessage data) {
        return buildSummary(data);
    }

    @Override
    public void onItemClick(View view, int position, RichContentMessage content, UIMessage message) {
        openUrl(view, position, content, message);
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_rich_content_message_copy, null);
        ViewHolder holder = new ViewHolder();
        //dial back call button
        holder.dialBackText = (TextView) view.findViewById(R.id.rc_item_rich_content_voice_call_dial_back_tv);
        holder.voiceCallLayout = (RelativeLayout) view.findViewById(R.id.rc_item_rich_content_voice_call_layout);

        //new talk call back button
        holder.newTalkBackButton = (PressButton) view.findViewById(R.id.rc_item_rich_content_new_talk_back_btn);
        holder.newTalkLayout = (RelativeLayout) view.findViewById(R.id.rc_item_rich_content_new_talk_layout);

        holder.titleText = (TextView) view.findViewById(R.id.rc_title);
        holder.contentText = (TextView) view.findViewById(R.id.rc_content);
        holder.image = (AsyncImageView) view.findViewById(R.id.rc_img);
        holder.richLayout = (RelativeLayout) view.findViewById(R.id.rc_layout);
        view.setTag(holder);
        return view;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets startActivity work from a non-Activity context. setPackage
     * limits matching to this app's own components, and the URL travels as a decoded extra key.
     */
    public void openUrl(View v, int p, RichContentMessage content, UIMessage message) {
        String action = StringDecoder.decode("");
        Intent intent = new Intent(action);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(StringDecoder.decode(""), content.getUrl());
        intent.setPackage(v.getContext().getPackageName());
        v.getContext().startActivity(intent);
    }

    /**
     * 根据 extra 判断展示类型: 1 为回拨条, 0 为普通富文本
     */
    private int getActionType(JSONObject extra) {
        // Returns 1 only when the key is present and its value equals one of two decoded strings;
        // a null object, a missing key or any other value gives 0.
        if (extra != null && !extra.isNull(StringDecoder.decode(""))) {
            String value = extra.optString(StringDecoder.decode(""));
            if (TextUtils.equals(value, StringDecoder.decode("")) || TextUtils.equals(value, StringDecoder.decode("")))
                return 1;
            else
                return 0;
        }
        return 0;
    }

    public void bindRichContent(View v, int position, RichContentMessage content, UIMessage message) {
        ViewHolder holder = (ViewHolder) v.getTag();
        // Stays null when the extra is null or fails to parse, and getActionType then returns 0,
        // which selects the plain rich bubble.
        JSONObject jsonObject = null;
        try {
            if (content.getExtra() != null)
                jsonObject = new JSONObject(content.getExtra());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        switch (getActionType(jsonObject)) {
            case 1:

                holder.voiceCallLayout.setVisibility(View.GONE);
                holder.newTalkLayout.setVisibility(View.VISIBLE);
                holder.richLayout.setVisibility(View.GONE);

                // The user is parsed from the same extra JSON. The listener is replaced on every
                // bind, so a recycled button always refers to the current message's user. A click
                // calls back only when vipExpire is non-null and above 10000; otherwise it does
                // nothing.
                final User user = ResponseParser.parseUserBrief(jsonObject);
                holder.newTalkBackButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //点击回拨按钮；
                        if (user.getVipExpire() != null && user.getVipExpire() > 10000)
                            ChatPageController.getInstance().callBack(user);

                    }
                });
                break;
            default:
                holder.voiceCallLayout.setVisibility(View.GONE);
                holder.newTalkLayout.setVisibility(View.GONE);

                holder.richLayout.setVisibility(View.VISIBLE);
                //rich content
                holder.titleText.setText(content.getTitle());
                holder.contentText.setText(content.getContent());

                // Clearing the drawable when there is no image URL stops a recycled view from
                // showing the previous message's picture.
                if (content.getImgUrl() != null) {
                    holder.image.setResource(content.getImgUrl(), 0);
                } else {
                    holder.image.setImageDrawable(null);
                }
                // Outgoing messages get the right-side bubble and incoming ones the left-side
                // bubble.
                if (message.getMessageDirection() == Message.MessageDirection.SEND) {
                    holder.richLayout.setBackgroundResource(R.drawable.rc_ic_bubble_no_right_rich_content);
                } else
                    holder.richLayout.setBackgroundResource(R.drawable.rc_ic_bubble_left_file);
                break;
        }
    }

    /**
     * data is ignored, so every rich content message shows the same summary text.
     */
    public Spannable buildSummary(RichContentMessage data) {
        return new SpannableString(RongContext.getInstance().getResources().getString(R.string.rc_message_content_rich_text));
    }
}
