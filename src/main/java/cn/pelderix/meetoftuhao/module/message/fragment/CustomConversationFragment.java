/*
 * Conversation screen that reuses the library's ConversationFragment but supplies MessageAdapter
 * as its message list adapter through onResolveAdapter.
 */
package cn.pelderix.meetoftuhao.module.message.fragment;

import android.content.Context;

import cn.pelderix.meetoftuhao.module.message.adapter.MessageAdapter;

import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.widget.adapter.MessageListAdapter;

/**
 * 会话页面Fragment
 *
 */

public class CustomConversationFragment extends ConversationFragment {
    @Override
    public MessageListAdapter onResolveAdapter(Context context) {
        return new MessageAdapter(context);
    }
}
