/*
 * Fresco helpers: build makes the pipeline config used when Fresco starts, and buildController
 * makes a controller for a SimpleDraweeView whose request can carry a decode size.
 */
package frame.image;

import android.content.Context;
import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * Fresco set-up and resized controllers.
 */
public class FrescoLoader {

    /** Pipeline config with downsampling on, so that ResizeOptions apply to every image format. */
    public static ImagePipelineConfig build(Context context) {
        return ImagePipelineConfig.newBuilder(context).setDownsampleEnabled(true).build();
    }

    /** A controller that loads uri into view, decoded at about width x height (when both are positive). */
    public static DraweeController buildController(SimpleDraweeView view, Uri uri, int width, int height) {
        ImageRequestBuilder request = ImageRequestBuilder.newBuilderWithSource(uri);
        // A zero or negative side leaves the request without ResizeOptions, so the image is
        // decoded at full size.
        if (width > 0 && height > 0) {
            request.setResizeOptions(new ResizeOptions(width, height));
        }
        // Passing the view's current controller lets Fresco reuse it rather than build a fresh one
        // each time the view is rebound.
        return Fresco.newDraweeControllerBuilder()
                .setOldController(view.getController())
                .setImageRequest(request.build())
                .build();
    }
}
