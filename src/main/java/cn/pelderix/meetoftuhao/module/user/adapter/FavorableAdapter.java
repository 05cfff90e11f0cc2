/*
 * Binds FavorableInfo items to RecyclerView rows that show a portrait, a nickname and a content
 * line. The portrait URI comes from getDescription, the nickname from getTitle and the content
 * from getIconUrl. getType picks the content text colour. Each row's three views are looked up
 * once in FavorableViewHolder and reused whenever the row is recycled.
 */
package cn.pelderix.meetoftuhao.module.user.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.FavorableInfo;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;

import frame.view.iirecycler.BaseRecyclerAdapter;
import android.support.v7.widget.RecyclerView;

import java.util.List;

public class FavorableAdapter extends BaseRecyclerAdapter<FavorableInfo> {

    private Handler handler;
    private Context context;

    public FavorableAdapter(Context context,Handler handler, List<FavorableInfo> items) {
        super(items);
        this.context = context;
        this.handler = handler;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated without a parent, so any layout_ attributes on the item layout's
        // root are not applied.
        View itemView = View.inflate(context, R.layout.yh_other_user_homepage_review_list_item, null);
        return new FavorableViewHolder(itemView);
    }

    //评论(点赞)列表数据
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int pos) {
        FavorableViewHolder favorableHolder = (FavorableViewHolder) holder;
        final FavorableInfo favorable = getItem(pos);
        //头像
        ImageRequest request = ImageRequest.fromUri(favorable.getDescription());
        // Passing the recycled row's current controller lets Fresco reuse it when the row shows a
        // new image, instead of starting from nothing.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(request).setOldController(favorableHolder.portraitView.getController()).build();
        favorableHolder.portraitView.setController(controller);
        // A colon is added only when a title exists. For example, the title "abc" shows "abc:",
        // while a null or empty title shows nothing.
        favorableHolder.nicknameView.setText(TextUtils.isEmpty(favorable.getTitle()) ? "" : favorable.getTitle() + ":");
        //评论内容
        favorableHolder.contentView.setText(TextUtils.isEmpty(favorable.getIconUrl()) ? "" : favorable.getIconUrl());
        //评论(点赞)
        if (favorable.getType() == 1) {
            favorableHolder.contentView.setTextColor(Color.parseColor(""));
        } else {
            favorableHolder.contentView.setTextColor(context.getResources().getColor(R.color.font_white_color));
        }

    }

    class FavorableViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView portraitView;
        TextView nicknameView;
        TextView contentView;

        public FavorableViewHolder(View itemView) {
            super(itemView);
            portraitView = (SimpleDraweeView) itemView.findViewById(R.id.yh_other_user_homepage_review_list_item_portrait);
            nicknameView = (TextView) itemView.findViewById(R.id.yh_other_user_homepage_review_list_item_nickName);
            contentView = (TextView) itemView.findViewById(R.id.yh_other_user_homepage_review_list_item_content);
        }
    }
}
