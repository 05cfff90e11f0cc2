/*
 * Fills a grid with gifts, one cell per Present, and turns a tap on a cell into a Handler message
 * carrying that gift. Cells are recycled through a ViewHolder kept in the view's tag, and the
 * holder also remembers which gift the cell currently shows.
 */
package cn.pelderix.meetoftuhao.module.message.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.Present;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * The gift grid of the chat's gift popup: icon, name and price of each gift. A tap sends
 * message 115 with the Present to the chat screen's handler.
 */
public class PresentGridAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final Handler handler;
    private final List<Present> presents;

    public PresentGridAdapter(Context context, Handler handler, List<Present> presents) {
        this.inflater = LayoutInflater.from(context);
        this.handler = handler;
        // A null list is taken as no gifts, so getCount and getItem never work on null.
        this.presents = presents == null ? new ArrayList<Present>() : presents;
    }

    @Override
    public int getCount() {
        return presents.size();
    }

    @Override
    public Present getItem(int position) {
        return presents.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_present_grid, parent, false);
            holder = new ViewHolder();
            holder.iconImage = (SimpleDraweeView) convertView.findViewById(R.id.present_grid_icon_img);
            holder.nameText = (TextView) convertView.findViewById(R.id.present_grid_name_tv);
            holder.priceText = (TextView) convertView.findViewById(R.id.present_grid_price_tv);
            convertView.setTag(holder);
            // The listener is set once per inflated cell and reads the gift from the holder at tap
            // time. A recycled cell therefore always sends the gift it shows now, not the one it
            // was first made for.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.obtainMessage(115, ((ViewHolder) v.getTag()).present).sendToTarget();
                }
            });
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Present present = presents.get(position);
        // Must be updated on every bind, recycled or new, because the click listener above depends
        // on it.
        holder.present = present;
        // Uri.parse is only reached with a non-null icon address; otherwise the image view is left
        // untouched.
        if (present.getGiftIcon() != null) {
            holder.iconImage.setImageURI(Uri.parse(present.getGiftIcon()));
        }
        holder.nameText.setText(present.getGiftName());
        holder.priceText.setText(String.valueOf(present.getPrice()));
        return convertView;
    }

    private static class ViewHolder {
        SimpleDraweeView iconImage;
        TextView nameText;
        TextView priceText;
        Present present;
    }
}
