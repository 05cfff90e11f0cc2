/* Stand-in for the RongCloud IM SDK (io.rong.*): the rows of the conversation list. A row is a portrait and
 * a ProviderContainerView showing the template registered for the conversation type; without one it shows
 * the title, the newest message's summary and the unread count as one line of text. A tap on the portrait
 * goes to the OnPortraitItemClick that the list sets. */
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.imkit.RongContext;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imkit.widget.ProviderContainerView;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the SDK's adapter, which inflates each row from a layout resource, rows here are built in
 * code, and a type without a template falls back to the plain text row.
 */
public class ConversationListAdapter extends BaseAdapter {

    public interface OnPortraitItemClick {
        void onPortraitItemClick(View view, UIConversation data);

        void onPortraitItemLongClick(View view, UIConversation data);
    }

    private static class RowHolder {
        AsyncImageView portrait;
        ProviderContainerView content;
    }

    /** Used for conversation types with no registered template. */
    private static final IContainerItemProvider.ConversationProvider<UIConversation> PLAIN_ROW =
            new IContainerItemProvider.ConversationProvider<UIConversation>() {
                @Override
                public View newView(Context context, ViewGroup group) {
                    return new TextView(context);
                }

                @Override
                public void bindView(View view, int position, UIConversation data) {
                    StringBuilder text = new StringBuilder(data.getUIConversationTitle());
                    CharSequence summary = summaryOf(data.getMessageContent());
                    if (summary != null) {
                        text.append(": ").append(summary);
                    }
                    if (data.getUnReadMessageCount() > 0) {
                        text.append(" (").append(data.getUnReadMessageCount()).append(')');
                    }
                    ((TextView) view).setText(text);
                }
            };

    private final Context context;
    private final List<UIConversation> items = new ArrayList<UIConversation>();
    private OnPortraitItemClick onPortraitItemClick;

    public ConversationListAdapter(Context context) {
        this.context = context;
    }

    /** The conversation list sets this; a tap on a row's portrait goes to it. */
    public void setOnPortraitItemClick(OnPortraitItemClick onPortraitItemClick) {
        this.onPortraitItemClick = onPortraitItemClick;
    }

    public void add(UIConversation data) {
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
    public UIConversation getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView : newView(context, position, parent);
        bindView(v, position, items.get(position));
        return v;
    }

    protected View newView(Context context, int position, ViewGroup group) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        RowHolder holder = new RowHolder();
        holder.portrait = new AsyncImageView(context);
        row.addView(holder.portrait, new LinearLayout.LayoutParams(size, size));
        holder.content = new ProviderContainerView(context);
        row.addView(holder.content, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        row.setTag(holder);
        return row;
    }

    @SuppressWarnings("unchecked")
    protected void bindView(View v, int position, final UIConversation data) {
        RowHolder holder = (RowHolder) v.getTag();
        // The SDK's adapter also gives pinned (isTop) rows their own background; this stub ignores
        // isTop.
        holder.portrait.setAvatar(data.getIconUrl() == null ? null : data.getIconUrl().toString(), 0);
        // Only taps are wired here; the SDK's adapter also passes a long press on the portrait to
        // onPortraitItemLongClick, which nothing in this adapter calls.
        holder.portrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onPortraitItemClick != null) {
                    onPortraitItemClick.onPortraitItemClick(view, data);
                }
            }
        });
        IContainerItemProvider.ConversationProvider provider = RongContext.getInstance() == null ? null
                : RongContext.getInstance().getConversationTemplate(data.getConversationType().getName());
        if (provider == null) {
            provider = PLAIN_ROW;
        }
        provider.bindView(holder.content.inflate(provider), position, data);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findViewById(View view, int id) {
        return (T) view.findViewById(id);
    }

    /** Summary of a message content by its template, or its type name when it has none. */
    @SuppressWarnings("unchecked")
    public static CharSequence summaryOf(MessageContent content) {
        if (content == null) {
            return null;
        }
        IContainerItemProvider.MessageProvider provider = RongContext.getInstance() == null ? null
                : RongContext.getInstance().getMessageTemplate(content.getClass());
        if (provider == null) {
            return "[" + content.getClass().getSimpleName() + "]";
        }
        Spannable summary = provider.getContentSummary(content);
        return summary;
    }
}
