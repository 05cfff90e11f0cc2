/*
 * Binds TalkHistory items to list rows that show a formatted time, a relative "time ago" label and
 * a play or pause icon taken from the item's play state. Tapping a row sends the item and its
 * position to the supplied Handler as a message with what set to 1. The icon follows getPlayState
 * only at bind time, so a change in play state shows only after the row is rebound.
 */
package cn.pelderix.meetoftuhao.module.user.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.StringDecoder;
import cn.pelderix.meetoftuhao.bean.TalkHistory;
import cn.pelderix.meetoftuhao.utils.TimeFormatUtils;

import frame.view.iirecycler.BaseRecyclerAdapter;
import android.support.v7.widget.RecyclerView;

import java.util.List;

public class TalkHistoryAdapter extends BaseRecyclerAdapter<TalkHistory> {

    private Handler handler;
    private Context context;

    public TalkHistoryAdapter(Context context,Handler handler, List<TalkHistory> items) {
        super(items);
        this.context = context;
        this.handler = handler;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated without a parent, so any layout_ attributes on the item layout's
        // root are not applied.
        View itemView = View.inflate(context, R.layout.yh_other_user_homepage_call_list_item, null);
        return new TalkHistoryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int pos) {
        TalkHistoryViewHolder talkHistoryHolder = (TalkHistoryViewHolder) holder;
        final TalkHistory talkHistory = getItem(pos);
        // The last time is formatted with a decoded pattern string. The line below shows the
        // item's time relative to now.
        talkHistoryHolder.timeText.setText(TimeFormatUtils.formatTime(talkHistory.getLastTime(), StringDecoder.decode("")));//时间
        talkHistoryHolder.uploadTimeText.setText(TimeFormatUtils.timeAgo(talkHistory.getTime(),context));//上传时间
        Drawable drawable;
        // A play state of 0 shows the play icon, and any other value shows the pause icon.
        if (talkHistory.getPlayState() == 0) {
            drawable = context.getResources().getDrawable(R.drawable.tap_icon_play);
        } else {
            drawable = context.getResources().getDrawable(R.drawable.tap_icon_pause);
        }
        // setCompoundDrawables draws a drawable only within its bounds, so the bounds are set to
        // the icon's intrinsic size first. Without them the icon would not appear.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        talkHistoryHolder.eavesdropText.setCompoundDrawables(drawable, null, null, null);

        talkHistoryHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (handler != null) {
                    // The item goes in obj and the position in arg1. This differs from PicAdapter,
                    // which boxes the position into obj. If the handler is null, the tap is
                    // ignored.
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    msg.obj = talkHistory;
                    msg.arg1 = pos;
                    msg.sendToTarget();
                }
            }
        });
    }

    class TalkHistoryViewHolder extends RecyclerView.ViewHolder {
        TextView timeText;
        TextView uploadTimeText;
        TextView eavesdropText;

        public TalkHistoryViewHolder(View itemView) {
            super(itemView);
            timeText = (TextView) itemView.findViewById(R.id.yh_other_user_homepage_call_list_item_time_tv);
            uploadTimeText = (TextView) itemView.findViewById(R.id.yh_other_user_homepage_call_list_item_upload_time_tv);
            eavesdropText = (TextView) itemView.findViewById(R.id
                    .yh_other_user_homepage_call_list_item_eavesdrop_tv);
        }
    }
}
