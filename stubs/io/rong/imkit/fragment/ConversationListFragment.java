/* Stand-in for the RongCloud IM SDK (io.rong.*): the list of stored conversations, built in code and drawn
 * by the adapter from onResolveAdapter; it follows the store while resumed. A click goes to the conversation
 * list behaviour listener, else opens the conversation; the adapter hands portrait taps back to it for that
 * listener. */
package io.rong.imkit.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

/**
 * Unlike the SDK's fragment, which fetches conversations through asynchronous callbacks and
 * inflates a layout resource, refresh here reads the whole list synchronously on the main thread
 * and rebuilds every row.
 */
public class ConversationListFragment extends Fragment implements ConversationListAdapter.OnPortraitItemClick {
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

    private ConversationListAdapter listAdapter;

    public ConversationListAdapter onResolveAdapter(Context context) {
        return new ConversationListAdapter(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        listAdapter = onResolveAdapter(context);
        listAdapter.setOnPortraitItemClick(this);
        ListView listView = new ListView(context);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UIConversation data = listAdapter.getItem(position);
                RongIM.ConversationListBehaviorListener listener = RongIM.getConversationListBehaviorListener();
                if (listener == null || !listener.onConversationClick(view.getContext(), view, data)) {
                    RongIM.getInstance().startConversation(view.getContext(), data.getConversationType(),
                            data.getConversationTargetId(), data.getUIConversationTitle());
                }
            }
        });
        // When no listener takes a long press, the SDK's fragment offers options such as pinning
        // or deleting the conversation, but this stub does nothing and returns false.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                RongIM.ConversationListBehaviorListener listener = RongIM.getConversationListBehaviorListener();
                return listener != null
                        && listener.onConversationLongClick(view.getContext(), view, listAdapter.getItem(position));
            }
        });
        return listView;
    }

    /** A tap on a row's portrait goes to the conversation list behaviour listener. */
    @Override
    public void onPortraitItemClick(View view, UIConversation data) {
        RongIM.ConversationListBehaviorListener listener = RongIM.getConversationListBehaviorListener();
        if (listener != null) {
            listener.onConversationPortraitClick(view.getContext(), data.getConversationType(),
                    data.getConversationTargetId());
        }
    }

    @Override
    public void onPortraitItemLongClick(View view, UIConversation data) {
        RongIM.ConversationListBehaviorListener listener = RongIM.getConversationListBehaviorListener();
        if (listener != null) {
            listener.onConversationPortraitLongClick(view.getContext(), data.getConversationType(),
                    data.getConversationTargetId());
        }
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

    private void refresh() {
        if (listAdapter == null) {
            return;
        }
        listAdapter.clear();
        for (Conversation conversation : RongIMClient.getInstance().getConversationList()) {
            listAdapter.add(new UIConversation(conversation, RongIM.getInstance().getUserInfo(conversation.getTargetId())));
        }
        listAdapter.notifyDataSetChanged();
    }
}
