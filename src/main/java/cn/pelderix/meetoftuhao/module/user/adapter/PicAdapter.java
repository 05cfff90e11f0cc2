/*
 * Shows Pic items as images in a RecyclerView. A tap on a row is reported to the supplied Handler
 * as a message with what set to 2 and the row position in obj. If there is no Handler, taps are
 * ignored.
 */
package cn.pelderix.meetoftuhao.module.user.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.Pic;
import cn.pelderix.meetoftuhao.utils.CommonUtils;

import com.facebook.drawee.view.SimpleDraweeView;

import frame.view.iirecycler.BaseRecyclerAdapter;
import android.support.v7.widget.RecyclerView;

import java.util.List;

public class PicAdapter extends BaseRecyclerAdapter<Pic> {

    private Context context;
    private Handler handler;

    public PicAdapter(Context context, List<Pic> items,Handler handler) {
        super(items);
        this.context = context;
        this.handler = handler;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int pos) {
        PicViewHolder picHolder = (PicViewHolder) holder;
        Pic pic = getItem(pos);
        // The URL is passed through CommonUtils.ensurePrefix before it is parsed into the Uri that
        // the image view loads.
        picHolder.photoView.setImageURI(Uri.parse(CommonUtils.ensurePrefix(pic.getUrl())));
        // A new listener is set on every bind. It holds the position as it was at bind time.
        picHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(handler!=null) {
                    // This overload puts the position into obj as a boxed Integer, not into arg1,
                    // so the receiver has to read msg.obj.
                    handler.obtainMessage(2, pos).sendToTarget();
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated against the parent but not attached to it, so its layout params
        // apply and RecyclerView adds the view itself.
        return new PicViewHolder(LayoutInflater.from(context).inflate(R.layout.yh_other_user_homepage_photo_item,parent,false));
    }

    class PicViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView photoView;
        public PicViewHolder(View itemView) {
            super(itemView);
            photoView = (SimpleDraweeView) itemView.findViewById(R.id.yh_other_user_homepage_photo_item_iv);
        }
    }
}
