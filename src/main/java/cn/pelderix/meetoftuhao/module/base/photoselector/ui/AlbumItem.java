/*
 * Renders one album row: a cover thumbnail, the album name and its photo count, with a highlighted
 * background for the selected album. bind is the entry point the adapter calls. It sends the cover
 * path to loadImage, which shows either a Fresco drawee or a plain ImageView filled by Universal
 * Image Loader, hiding the other, depending on isValidPhoto. The constructor caps the name width
 * at 0.618 of the screen width.
 */
package cn.pelderix.meetoftuhao.module.base.photoselector.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.StringDecoder;
import cn.pelderix.meetoftuhao.module.base.photoselector.model.Album;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.nostra13.universalimageloader.core.ImageLoader;

import frame.image.FrescoLoader;
import frame.image.BitmapUtils;

public class AlbumItem extends LinearLayout {

    private LinearLayout itemLayout;

    private ImageView photoView;

    private TextView nameText;

    private TextView countText;

    private SimpleDraweeView thumbView;

    public AlbumItem(Context context) {
        this(context, null);
    }

    public AlbumItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with attachToRoot true makes this LinearLayout the parent of the layout, so
        // the findViewById calls below search inside it.
        LayoutInflater.from(context).inflate(R.layout.yh_base_choice_photo_album, this, true);

        itemLayout = (LinearLayout) findViewById(R.id.photo_album_item_ly);
        thumbView = (SimpleDraweeView) findViewById(R.id.photo_album_item_sdview);
        photoView = (ImageView) findViewById(R.id.photo_album_item_img);
        nameText = (TextView) findViewById(R.id.photo_album_item_name);
        countText = (TextView) findViewById(R.id.photo_album_item_num);

        // For a screen 1080 pixels wide the cap is 1080 * 0.618 = 667.44, truncated to 667.
        nameText.setMaxWidth((int) (MyApplication.deviceInfo.screenWidth * 0.618));
    }

    public AlbumItem(Context context, AttributeSet attrs, int defStyle) {
        // Delegates to the two-argument constructor, which does all the inflation and view lookup.
        this(context, attrs);
    }

    public void loadImage(String path, int width) {

        // Concatenating with an empty string turns a null path into the text "null", so
        // isValidPhoto never calls toLowerCase on null.
        if (isValidPhoto("" + path)) {
            photoView.setVisibility(GONE);
            thumbView.setVisibility(VISIBLE);
            // The same width is passed for both dimensions, so the Fresco request is square.
            DraweeController controller = FrescoLoader.buildController(thumbView, Uri.parse(StringDecoder.decode("") + path), width, width);
            thumbView.setController(controller);
        } else {
            thumbView.setVisibility(GONE);
            photoView.setVisibility(VISIBLE);
            // Paths that fail the check go to the ImageLoader singleton, which the activity's
            // initImageLoader sets up.
            ImageLoader.getInstance().displayImage(StringDecoder.decode("") + path, photoView);
        }
    }

    // True when the path has one of the two matched extensions and its bounds are unknown or within the maximum bitmap size
    private boolean isValidPhoto(String path) {
        boolean valid = false;
        String lowerPath = path.toLowerCase();
        if (lowerPath.endsWith(StringDecoder.decode("")) || lowerPath.endsWith(StringDecoder.decode(""))) {
            // The extension test runs first, so only files with a matching extension are opened to
            // read their bounds.
            BitmapFactory.Options options = BitmapUtils.decodeBounds(path);
            // A null result from decodeBounds still counts as valid. Otherwise both sides must be
            // at most maxBitmapSize: with a limit of 4096, a 4000 by 5000 image fails on its
            // height.
            if (options == null || options.outWidth <= MyApplication.deviceInfo.maxBitmapSize && options.outHeight <= MyApplication.deviceInfo.maxBitmapSize) {
                valid = true;
            }
        }

        return valid;
    }

    /**
     * imageSize is the edge length in pixels for the cover request.
     */
    public void bind(Album album, int imageSize) {
        loadImage(album.getCoverPath(), imageSize);
        setName(album.getName());
        setCount(album.getCount());
        setHighlighted(album.isSelected());
    }

    public void setName(CharSequence text) {
        nameText.setText(text);
    }

    public void setCount(int num) {
        // The count is shown between a decoded prefix and a decoded suffix.
        countText.setText(StringDecoder.decode("") + num + StringDecoder.decode(""));
    }

    public void setHighlighted(boolean highlight) {
        if (highlight) {
            // Only the selected album gets the listview_selector color; every other row is reset
            // to white, which matters because rows are recycled.
            itemLayout.setBackgroundColor(getContext().getResources().getColor(R.color.listview_selector));
        } else {
            itemLayout.setBackgroundColor(Color.WHITE);
        }
    }

}
