/* Stand-in for the RongCloud IM SDK (io.rong.*): an image view for portraits and pictures. It shows local
 * images (file:, content:, android.resource: Uris) and the default picture for anything else; it downloads
 * nothing. */
package io.rong.imkit.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AsyncImageView extends ImageView {

    public AsyncImageView(Context context) {
        super(context);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setResource(String url, int defaultResId) {
        show(url, defaultResId);
    }

    public void setAvatar(String url, int defaultResId) {
        show(url, defaultResId);
    }

    private void show(String url, int defaultResId) {
        Uri uri = url == null ? null : Uri.parse(url);
        String scheme = uri == null ? null : uri.getScheme();
        if ("file".equals(scheme) || "content".equals(scheme) || "android.resource".equals(scheme)) {
            setImageURI(uri);
        } else if (defaultResId != 0) {
            setImageResource(defaultResId);
        } else {
            setImageDrawable(null);
        }
    }
}
