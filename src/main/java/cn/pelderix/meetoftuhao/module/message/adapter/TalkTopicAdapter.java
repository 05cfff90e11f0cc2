/*
 * Lists TalkTopic entries by name in reused rows, using a TopicViewHolder tag. getItem and getView
 * both read through getTopic. The list is kept as the caller's own reference, so edits to it show
 * up after notifyDataSetChanged.
 */
package cn.pelderix.meetoftuhao.module.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.TalkTopic;

import java.util.List;

public class TalkTopicAdapter extends BaseAdapter {

    private Context context;
    private List<TalkTopic> topics;

    @Override
    public Object getItem(int position) {
        return getTopic(position);
    }

    public TalkTopicAdapter(Context context, List<TalkTopic> topics) {
        this.context = context;
        this.topics = topics;
    }

    @Override
    public int getCount() {
        return topics.size();
    }

    public TalkTopic getTopic(int position) {
        return topics.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Every row reports id 0, whatever its position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TopicViewHolder holder;
        if (convertView == null) {
            holder = new TopicViewHolder();
            // Inflated with the parent's context rather than the stored context, and with no
            // parent. The holder is attached as the tag so later binds can skip findViewById.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.yh_chat_conversation_top_topic_item, null);
            holder.topicView = (TextView) convertView.findViewById(R.id.yh_chat_conversation_top_topic_tv);
            convertView.setTag(holder);
        }else {
            holder = (TopicViewHolder) convertView.getTag();
        }
        TalkTopic topic = getTopic(position);
        holder.topicView.setText(topic.getTopicName());
        return convertView;
    }

    class TopicViewHolder{
        TextView topicView;//话题
    }
}
