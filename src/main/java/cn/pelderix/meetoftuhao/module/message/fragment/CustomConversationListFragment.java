/*
 * Conversation list screen that plugs ConversationAdapter into the library's
 * ConversationListFragment through onResolveAdapter, keeping the created adapter in a field.
 */
package cn.pelderix.meetoftuhao.module.message.fragment;

import android.content.Context;

import cn.pelderix.meetoftuhao.module.message.adapter.ConversationAdapter;

import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imkit.widget.adapter.ConversationListAdapter;

/**
 * 聊天列表页Fragment
 *
 */
public class CustomConversationListFragment extends ConversationListFragment {

    private static final String TAG = CustomConversationListFragment.class.getSimpleName();
    /**
     * Holds the adapter from the latest onResolveAdapter call; it is null until the library calls
     * that method.
     */
    private ConversationListAdapter adapter;

    @Override
    public ConversationListAdapter onResolveAdapter(Context context) {
        adapter = new ConversationAdapter(context);
        return adapter;
    }
}
