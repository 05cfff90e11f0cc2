/* Stand-in for the RongCloud IM SDK (io.rong.*): one conversation, built in code: the stored messages as a
 * list drawn by the adapter from onResolveAdapter, and an input box with a send button that sends a text
 * message through RongIM (so through its send listener). The conversation comes from setUri with a
 * rong://<package>/conversation/<type>?targetId=<id> Uri. While resumed it follows the store and marks the
 * conversation read. A click on a row goes to the conversation behaviour listener, then to the template. */
package io.rong.imkit.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.List;
import java.util.Locale;

public class ConversationFragment extends Fragment {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };
    private final Runnable storeListener = new Runnable() {
        @Override
        public void run() {
            mainHandler.removeCallbacks(refreshTask);
            mainHandler.post(refreshTask);
        }
    };

    private Conversation.ConversationType conversationType;
    private String targetId;
    private MessageListAdapter messageAdapter;
    private ListView listView;
    private EditText inputText;

    public MessageListAdapter onResolveAdapter(Context context) {
        return new MessageListAdapter(context);
    }

    /** Null until the fragment's view is made. */
    public MessageListAdapter getMessageAdapter() {
        return messageAdapter;
    }

    public void setUri(Uri uri) {
        String type = uri == null ? null : uri.getLastPathSegment();
        conversationType = type == null ? null : Conversation.ConversationType.valueOf(type.toUpperCase(Locale.US));
        targetId = uri == null ? null : uri.getQueryParameter("targetId");
        if (listView != null) {
            refresh();
        }
    }

    /** Nothing of this fragment's own needs closing first, so the activity handles the back key. */
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Context context = getActivity();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        messageAdapter = onResolveAdapter(context);
        listView = new ListView(context);
        listView.setAdapter(messageAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SuppressWarnings("unchecked")
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                UIMessage data = messageAdapter.getItem(position);
                RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
                if (listener != null && listener.onMessageClick(row.getContext(), row, data.getMessage())) {
                    return;
                }
                if (row.getTag() instanceof IContainerItemProvider.MessageProvider) {
                    ((IContainerItemProvider.MessageProvider) row.getTag())
                            .onItemClick(((ViewGroup) row).getChildAt(0), position, data.getContent(), data);
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View row, int position, long id) {
                RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
                return listener != null
                        && listener.onMessageLongClick(row.getContext(), row, messageAdapter.getItem(position).getMessage());
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout inputBar = new LinearLayout(context);
        inputBar.setOrientation(LinearLayout.HORIZONTAL);
        inputText = new EditText(context);
        inputBar.addView(inputText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        Button sendButton = new Button(context);
        sendButton.setText("Send");
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = inputText.getText().toString();
                if (TextUtils.isEmpty(text.trim()) || conversationType == null || targetId == null) {
                    return;
                }
                inputText.setText("");
                RongIM.getInstance().sendMessage(conversationType, targetId, TextMessage.obtain(text), null, null,
                        null, null);
            }
        });
        inputBar.addView(sendButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(inputBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        RongIMClient.getInstance().addChangeListener(storeListener);
        refresh();
    }

    @Override
    public void onPause() {
        RongIMClient.getInstance().removeChangeListener(storeListener);
        mainHandler.removeCallbacks(refreshTask);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        listView = null;
        inputText = null;
        super.onDestroyView();
    }

    private void refresh() {
        if (messageAdapter == null) {
            return;
        }
        messageAdapter.clear();
        if (conversationType != null && targetId != null) {
            // Every stored message of the conversation is loaded in one call on each refresh,
            // whereas RongCloud's ConversationFragment loads the history in pages as the list is
            // scrolled back.
            List<Message> messages = RongIMClient.getInstance().getLatestMessages(conversationType, targetId,
                    Integer.MAX_VALUE);
            for (int i = messages.size() - 1; i >= 0; i--) {
                messageAdapter.add(new UIMessage(messages.get(i)));
            }
            if (isResumed()) {
                RongIMClient.getInstance().clearMessagesUnreadStatus(conversationType, targetId);
            }
        }
        messageAdapter.notifyDataSetChanged();
    }
}
