/*
 * Lists QuestionOption entries by their content and reports taps to the given Handler. getView
 * reuses rows through an OptionViewHolder tag. It installs a new click listener on each bind, so
 * the tapped option always matches the row's current position. A tap sends message 10 with the
 * option as its obj, through a DelayClickListener set up with 1500.
 */
package cn.pelderix.meetoftuhao.module.message.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.QuestionOption;

import frame.listener.DelayClickListener;

import java.util.List;

public class QuestionOptionAdapter extends BaseAdapter {

    private List<QuestionOption> options;
    private Context context;
    private Handler handler;

    public QuestionOptionAdapter(Context context, Handler handler, List<QuestionOption> options) {
        this.options = options;
        this.context = context;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {

        // The row id comes from the option's own id, not from its position.
        return this.options.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OptionViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.jm_conversation_option_item, null);
            holder = new OptionViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.jm_conversation_option_item_tx);
            convertView.setTag(holder);
        } else {
            holder = (OptionViewHolder) convertView.getTag();
        }

        final QuestionOption option = this.options.get(position);

        holder.textView.setText(option.getContent());
        // A new listener replaces the old one on every bind, so a recycled row sends the option it
        // now shows.
        holder.textView.setOnClickListener(new DelayClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // what is 10 and obj is the QuestionOption, which the receiving handler has to
                // cast back.
                handler.obtainMessage(10, option).sendToTarget();
            }
        }, 1500));

        return convertView;
    }

    static class OptionViewHolder {
        TextView textView;
    }
}
