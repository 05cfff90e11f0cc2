/*
 * Builds each grid cell in code, keeps it in the view's tag for reuse, and binds it to a photo
 * whenever the grid asks for a position. The cell is its own click listener, so a tap always acts
 * on the photo that was last bound to it. Selection is one-sided. Choosing a photo only asks the
 * screen through the handler, which may refuse it. Unchoosing is applied at once and then
 * reported.
 */
package cn.pelderix.meetoftuhao.module.base.photoselector.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.pelderix.meetoftuhao.StringDecoder;
import cn.pelderix.meetoftuhao.module.base.photoselector.model.PhotoModel;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;

/**
 * The photo grid: square cells of the given width, each a picture with a check mark over it
 * when it is chosen. Tapping an unchosen photo sends message 333 (the photo in the data bundle,
 * the check mark as obj) for the screen to decide; tapping a chosen one unchecks it and sends
 * message 444 with its path.
 */
public class PhotoGridAdapter extends BaseListAdapter<PhotoModel> {

    /**
     * ARGB colour: black with alpha 0x80, about half transparent, laid over a chosen photo.
     */
    private static final int MARK_COLOR = 0x80000000;

    private final Handler handler;
    private final int itemWidth;

    public PhotoGridAdapter(Context context, ArrayList<PhotoModel> items, Handler handler, int itemWidth) {
        super(context, items);
        this.handler = handler;
        this.itemWidth = itemWidth;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Cell cell;
        // A null convertView means there is no cell to reuse, so a new one is built and stored in
        // the frame's tag. Otherwise the tag set by build returns the existing cell.
        if (convertView == null) {
            cell = new Cell();
            convertView = cell.build();
        } else {
            cell = (Cell) convertView.getTag();
        }
        // Binding always runs, even on a reused cell, so the previous photo and its mark state are
        // replaced.
        cell.bind(getItem(position));
        return convertView;
    }

    private class Cell implements View.OnClickListener {

        private ImageView photoView;
        private LinearLayout markLayout;
        private PhotoModel photo;

        View build() {
            FrameLayout frame = new FrameLayout(context);
            // AbsListView params because the frame is a direct child of the grid. Width and height
            // are both itemWidth, which makes each cell square.
            frame.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemWidth));
            photoView = new ImageView(context);
            photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            frame.addView(photoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            markLayout = new LinearLayout(context);
            markLayout.setGravity(Gravity.CENTER);
            markLayout.setBackgroundColor(MARK_COLOR);
            ImageView check = new ImageView(context);
            check.setImageResource(android.R.drawable.checkbox_on_background);
            markLayout.addView(check);
            frame.addView(markLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            frame.setOnClickListener(this);
            frame.setTag(this);
            return frame;
        }

        void bind(PhotoModel model) {
            photo = model;
            markLayout.setVisibility(model.isSelected() ? View.VISIBLE : View.GONE);
            // Wraps the local path in the file scheme so the image loader reads the picture from
            // disk.
            ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(model.getPath()), photoView);
        }

        @Override
        public void onClick(View v) {
            if (!photo.isSelected()) {
                // The check mark travels as obj so the screen can show it if it accepts the pick.
                // The photo's selected flag stays false here, and setting it is left to the
                // screen.
                Message msg = handler.obtainMessage(333, markLayout);
                Bundle data = new Bundle();
                // The receiving screen must read the photo back under this same key.
                data.putSerializable(StringDecoder.decode(""), photo);
                msg.setData(data);
                msg.sendToTarget();
            } else {
                // Model and view are both updated here before the handler is told, so the screen
                // learns of the change only after it has happened.
                photo.setSelected(false);
                markLayout.setVisibility(View.GONE);
                handler.obtainMessage(444, photo.getPath()).sendToTarget();
            }
        }
    }
}
