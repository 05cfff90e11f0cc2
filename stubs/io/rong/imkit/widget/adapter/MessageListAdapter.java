/* Stand-in for the RongCloud IM SDK (io.rong.*): the rows of the conversation view. Each row is a frame
 * holding the view of the template registered for the message's content (its tag is that template); sent
 * messages lean right, received ones left, and templates tagged centerInHorizontal are centred. A content
 * with no template is shown as its type name. Beside other rows is the sender's portrait (unless the template's
 * tag hides it); a tap on it goes to the conversation behaviour listener. */
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * This stub binds only each message's content and the sender's portrait; the RongCloud adapter's
 * rows also show the sent time, the sender's name and a sending or failed marker.
 */
public class MessageListAdapter extends BaseAdapter {
    private static final Object NO_TEMPLATE = new Object();

    private final Context context;
    private final List<UIMessage> items = new ArrayList<UIMessage>();

    public MessageListAdapter(Context context) {
        this.context = context;
    }

    public void add(UIMessage data) {
        items.add(data);
    }

    public void clear() {
        items.clear();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public UIMessage getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getMessage().getMessageId();
    }

    /** The template drawing this message, or null. */
    public static IContainerItemProvider.MessageProvider templateOf(UIMessage data) {
        RongContext rong = RongContext.getInstance();
        if (rong == null || data.getContent() == null) {
            return null;
        }
        return rong.getMessageTemplate(data.getContent().getClass());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UIMessage data = items.get(position);
        IContainerItemProvider.MessageProvider provider = templateOf(data);
        Object tag = provider != null ? provider : NO_TEMPLATE;
        View row = convertView;
        if (row == null || row.getTag() != tag) {
            FrameLayout frame = new FrameLayout(context);
            View child = provider != null ? provider.newView(context, frame) : new TextView(context);
            frame.addView(child, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            int size = portraitSize();
            frame.addView(new AsyncImageView(context), new FrameLayout.LayoutParams(size, size));
            frame.setTag(tag);
            row = frame;
        }
        bindView(row, position, data);
        return row;
    }

    private int portraitSize() {
        return (int) (40 * context.getResources().getDisplayMetrics().density);
    }

    @SuppressWarnings("unchecked")
    protected void bindView(View v, int position, UIMessage data) {
        View child = ((ViewGroup) v).getChildAt(0);
        Object tag = v.getTag();
        int gravity = data.getMessageDirection() == Message.MessageDirection.SEND ? Gravity.END : Gravity.START;
        boolean showPortrait = true;
        if (tag instanceof IContainerItemProvider.MessageProvider) {
            IContainerItemProvider.MessageProvider provider = (IContainerItemProvider.MessageProvider) tag;
            ProviderTag providerTag = provider.getClass().getAnnotation(ProviderTag.class);
            if (providerTag != null && providerTag.centerInHorizontal()) {
                gravity = Gravity.CENTER_HORIZONTAL;
            }
            showPortrait = (providerTag == null || providerTag.showPortrait()) && gravity != Gravity.CENTER_HORIZONTAL;
            provider.bindView(child, position, data.getContent(), data);
        } else {
            ((TextView) child).setText("[" + data.getMessage().getObjectName() + "]");
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) child.getLayoutParams();
        params.gravity = gravity;
        int margin = showPortrait ? portraitSize() : 0;
        params.setMarginStart(gravity == Gravity.START ? margin : 0);
        params.setMarginEnd(gravity == Gravity.END ? margin : 0);
        child.setLayoutParams(params);
        bindPortrait((AsyncImageView) ((ViewGroup) v).getChildAt(1), data, showPortrait, gravity);
    }

    /** The sender's portrait beside the bubble; a tap on it goes to the conversation behaviour listener. */
    private void bindPortrait(AsyncImageView portrait, UIMessage data, boolean show, int gravity) {
        portrait.setVisibility(show ? View.VISIBLE : View.GONE);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) portrait.getLayoutParams();
        params.gravity = gravity;
        portrait.setLayoutParams(params);
        final Message message = data.getMessage();
        UserInfo known = RongIM.getInstance().getUserInfo(message.getSenderUserId());
        portrait.setAvatar(known == null || known.getPortraitUri() == null ? null : known.getPortraitUri().toString(), 0);
        portrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
                if (listener != null) {
                    listener.onUserPortraitClick(view.getContext(), message.getConversationType(), senderOf(message));
                }
            }
        });
        portrait.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
                return listener != null
                        && listener.onUserPortraitLongClick(view.getContext(), message.getConversationType(), senderOf(message));
            }
        });
    }

    /** The sender's user info as known, else one holding only the sender id. */
    private static UserInfo senderOf(Message message) {
        UserInfo info = RongIM.getInstance().getUserInfo(message.getSenderUserId());
        return info != null ? info : new UserInfo(message.getSenderUserId(), null, null);
    }
}
