/*
 * Binds conversation rows for RongIM's ConversationListAdapter using its own row layout. newView
 * inflates a row and caches its children in a ConversationViewHolder tag. bindView reads that tag
 * and lets the provider registered for the conversation type fill the content area. It then sets
 * the pinned or normal background, the portrait with a type-based default, the unread badge and a
 * relative time. Portrait taps go to the listener captured in setOnPortraitItemClick, which is
 * also passed to the superclass.
 */
package cn.pelderix.meetoftuhao.module.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.StringDecoder;
import cn.pelderix.meetoftuhao.utils.TimeFormatUtils;

import io.rong.common.RLog;
import io.rong.imkit.RongContext;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imkit.widget.ProviderContainerView;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Conversation;

public class ConversationAdapter extends ConversationListAdapter {

    /**
     * Used to look up drawables and strings while binding.
     */
    Context context;
    LayoutInflater inflater;

    public ConversationAdapter(Context context) {
        super(context);
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup group) {
        // Inflated with no parent. The holder is attached as the tag, and bindView casts the tag
        // back.
        View v = inflater.inflate(R.layout.rc_item_conversation, null);
        ConversationViewHolder holder = new ConversationViewHolder();
        holder.itemView = findViewById(v, R.id.rc_item_conversation);
        holder.leftPortrait = (AsyncImageView) findViewById(v, R.id.rc_left);
        holder.contentContainer = (ProviderContainerView) findViewById(v, R.id.rc_content);
        holder.rightLayout = (LinearLayout) findViewById(v, R.id.rc_right);
        holder.unreadContainer = (FrameLayout) findViewById(v, R.id.rc_unread_view_right);
        holder.unreadView = (TextView) findViewById(v, R.id.rc_unread_message);
        holder.unreadIcon = (ImageView) findViewById(v, R.id.rc_unread_message_icon);
        holder.timeView = (TextView) findViewById(v, R.id.rc_conversation_time);
        v.setTag(holder);
        return v;
    }

    private static final String logTag = StringDecoder.decode("");

    @Override
    protected void bindView(View v, int position, final UIConversation data) {
        final ConversationViewHolder holder = (ConversationViewHolder) v.getTag();

        // A null conversation leaves the row showing whatever it last displayed.
        if (data == null) {
            return;
        }

        IContainerItemProvider.ConversationProvider fromConversationProvider;

        // Providers are looked up by the name of the conversation type. When none is registered,
        // only an error is logged and nothing in the row is updated.
        fromConversationProvider = RongContext.getInstance().getConversationTemplate(data.getConversationType().getName());

        if (fromConversationProvider == null) {
            RLog.e(StringDecoder.decode(""), StringDecoder.decode(""));
        } else {
            // The container returns the content view for this provider, and the provider then
            // binds this conversation into it.
            View view = holder.contentContainer.inflate(fromConversationProvider);
            fromConversationProvider.bindView(view, position, data);

            // Both branches set a background, so a recycled row never keeps the selector of a
            // pinned conversation it showed before.
            if (data.isTop()) {
                holder.itemView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rc_item_top_list_selector));
            } else {
                holder.itemView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rc_item_list_selector));
            }

            RongContext.getInstance().getConversationProviderTag(data.getConversationType().getName());

            int defaultId;

            // Group and discussion conversations get their own placeholder portrait. Every other
            // type falls back to the default portrait.
            if (data.getConversationType().equals(Conversation.ConversationType.GROUP)) {
                defaultId = R.drawable.rc_default_group_portrait;
            } else if (data.getConversationType().equals(Conversation.ConversationType.DISCUSSION)) {
                defaultId = R.drawable.rc_default_discussion_portrait;
            } else {
                defaultId = R.drawable.rc_default_portrait;
            }

            // The listeners are set again on every bind and capture this row's data, so a recycled
            // row reports the conversation it currently shows.
            holder.leftPortrait.setVisibility(View.VISIBLE);
            holder.leftPortrait.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (portraitClickListener != null) {
                        portraitClickListener.onPortraitItemClick(v, data);
                    }
                }
            });

            holder.leftPortrait.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    if (portraitClickListener != null) {
                        portraitClickListener.onPortraitItemLongClick(v, data);
                    }

                    // Returning true consumes the long press, so no click is performed when the
                    // finger lifts.
                    return true;
                }
            });

            // A gathered conversation always shows the default portrait, and so does one without
            // an icon URL.
            if (data.getConversationGatherState()) {

                holder.leftPortrait.setAvatar(null, defaultId);
            } else if (data.getIconUrl() != null) {
                holder.leftPortrait.setAvatar(data.getIconUrl().toString(), defaultId);
            } else {
                holder.leftPortrait.setAvatar(null, defaultId);
            }

            if (data.getUnReadMessageCount() > 0) {

                holder.unreadIcon.setVisibility(View.VISIBLE);
                // In counting mode the badge shows the number, for example "42". Above 99 it shows
                // the rc_message_unread_count string instead. Other remind types show only the
                // badge icon.
                if (data.getUnReadType().equals(UIConversation.UnreadRemindType.REMIND_WITH_COUNTING)) {

                    if (data.getUnReadMessageCount() > 99) {
                        holder.unreadView.setText(context.getResources().getString(R.string.rc_message_unread_count));
                    } else {
                        holder.unreadView.setText(Integer.toString(data.getUnReadMessageCount()));
                    }

                    holder.unreadView.setVisibility(View.VISIBLE);

                    holder.unreadIcon.setImageResource(R.drawable.unread_count_bg);
                } else {
                    holder.unreadView.setVisibility(View.GONE);

                    holder.unreadIcon.setImageResource(R.drawable.unread_count_bg);
                }
            } else {
                holder.unreadIcon.setVisibility(View.GONE);
                holder.unreadView.setVisibility(View.GONE);
            }

            // The time is formatted relative to now by TimeFormatUtils, using the content view's
            // context.
            holder.timeView.setText(TimeFormatUtils.timeAgo(data.getUIConversationTime(), view.getContext()));
        }
    }

    /**
     * Kept here because the portrait listeners set in bindView read it.
     */
    private ConversationListAdapter.OnPortraitItemClick portraitClickListener;

    @Override
    public void setOnPortraitItemClick(ConversationListAdapter.OnPortraitItemClick listener) {
        super.setOnPortraitItemClick(listener);
        portraitClickListener = listener;
    }

    class ConversationViewHolder {
        View itemView;                    //整个条目
        AsyncImageView leftPortrait;      //左边头像
        ProviderContainerView contentContainer;  //PrividerContent容器
        LinearLayout rightLayout;         //右面的含有未读数和时间控件，的容器
        FrameLayout unreadContainer;      //未读消息的容器
        TextView unreadView;              //未读消息数量
        ImageView unreadIcon;             //未读消息icon
        TextView timeView;                //时间
    }


}
