/*
 * Lists Album entries for the activity's folder panel, creating or reusing an AlbumItem view per
 * row and binding it to the album at that position.
 */
package cn.pelderix.meetoftuhao.module.base.photoselector.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.pelderix.meetoftuhao.module.base.photoselector.model.Album;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import java.util.ArrayList;

public class AlbumAdapter extends BaseListAdapter<Album> {

    private int thumbSize;

    public AlbumAdapter(Context context, ArrayList<Album> data) {
        super(context, data);
        // thumbSize is 56 dp in pixels, and bind receives half of it: if dpToPx(56) gave 168, the
        // item would load an 84 by 84 cover.
        this.thumbSize = MyApplication.deviceInfo.dpToPx(56);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlbumItem albumItem;
        if (convertView == null) {
            convertView = new AlbumItem(context);
            albumItem = (AlbumItem) convertView;
        } else {
            // A recycled view is cast straight back to AlbumItem, which holds as long as every row
            // view comes from this method.
            albumItem = (AlbumItem) convertView;
        }
        albumItem.bind(items.get(position), thumbSize / 2);
        return convertView;
    }
}
