/*
 * Shows a single image full-screen, loading it through Fresco and handing a rescaled copy to a
 * zoomable PhotoView. Two URIs come from the intent. With both, the full image loads with the
 * other as a low-resolution placeholder and falls back to it on failure; with one, that one is
 * loaded; with neither, a toast is shown and the page closes. The Fresco postprocessor scales each
 * decoded bitmap and posts it to the handler, which swaps the PhotoView in for the drawee view and
 * stops the loading animation. Tapping the photo closes the page.
 */
package cn.pelderix.meetoftuhao.module.user.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.StringDecoder;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.module.base.view.photoview.PhotoView;
import cn.pelderix.meetoftuhao.module.base.view.photoview.PhotoViewAttacher;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import frame.image.BitmapUtils;

public class ImageDetailActivity extends BaseActivity {
    private PhotoView photoView;
    private ImageView loadingView;
    private AnimationDrawable loadingAnimation;
    private SimpleDraweeView draweeView;
    private Uri imageUri;
    private Uri thumbnailUri;
    /**
     * Receives message 100 from the postprocessor, which runs off the main thread, so views are
     * touched only here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 100:
                    Bitmap bitmap = (Bitmap) message.obj;
                    // A null bitmap leaves the drawee view showing; the loading indicator is
                    // stopped either way.
                    if (bitmap != null) {
                        photoView.setImageBitmap(bitmap);
                        draweeView.setImageBitmap(null);
                        draweeView.setVisibility(View.GONE);
                    }
                    loadingAnimation.stop();
                    loadingView.setVisibility(View.GONE);
                    break;
            }
        }
    };

    public ImageDetailActivity() {
    }

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.image_detail);
        // Makes the window fill the screen in both directions before any view setup.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setWindowAnimations(R.style.photo_detail_dialog_style);
        imageUri = getIntent().getParcelableExtra(StringDecoder.decode(""));
        thumbnailUri = getIntent().getParcelableExtra(StringDecoder.decode(""));
        initViews();
        loadImage();
    }

    private void initViews() {
        loadingView = findViewById(R.id.image_detail_loading);
        photoView = findViewById(R.id.image_detail_img);
        draweeView = findViewById(R.id.image_detail_sdvimg);
        draweeView.setVisibility(View.VISIBLE);
        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                finish();
            }
        });
    }

    private void loadImage() {
        // The loading view's drawable must be an AnimationDrawable or this cast fails; the
        // animation runs until the handler or ImageLoadListener stops it.
        loadingAnimation = (AnimationDrawable) loadingView.getDrawable();
        loadingAnimation.start();

        // Precedence: when both URIs are present the progressive path is used; otherwise whichever
        // single URI exists is loaded on its own.
        if (imageUri != null && thumbnailUri != null) {
            loadImageWithProcessor();
        } else if (imageUri != null) {
            loadImageFromUri(imageUri);
        } else if (thumbnailUri != null) {
            loadImageFromUri(thumbnailUri);
        } else {
            showToast(StringDecoder.decode(""));
            finish();
        }
    }

    private void loadImageWithProcessor() {
        // Decoding is capped at half the screen size, e.g. 540 by 960 on a 1080 by 1920 screen,
        // before the postprocessor scales the result again.
        ImageRequest imagerequest = ImageRequestBuilder.newBuilderWithSource(imageUri).setResizeOptions(new ResizeOptions(MyApplication.deviceInfo.screenWidth / 2, MyApplication.deviceInfo.screenHeight / 2)).setPostprocessor(new ScaleBitmapProcessor()).build();
        // The thumbnail is the low-resolution request shown until the full image arrives, and
        // passing the current controller as the old one lets Fresco reuse it.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setControllerListener(new ImageLoadListener()).setLowResImageRequest(ImageRequest.fromUri(thumbnailUri)).setImageRequest(imagerequest).setOldController(draweeView.getController()).build();
        draweeView.setController(controller);
    }

    private void loadImageFromUri(Uri uri) {
        ImageRequest imagerequest = ImageRequestBuilder.newBuilderWithSource(uri).setResizeOptions(new ResizeOptions(MyApplication.deviceInfo.screenWidth / 2, MyApplication.deviceInfo.screenHeight / 2)).setPostprocessor(new ScaleBitmapProcessor()).build();
        // No controller listener is attached on this path, so a failure here triggers no further
        // fallback.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(imagerequest).setOldController(draweeView.getController()).build();
        draweeView.setController(controller);
    }

    /**
     * Scales each decoded bitmap and sends the result to the main-thread handler as message 100.
     */
    class ScaleBitmapProcessor extends BasePostprocessor {
        @Override
        public String getName() {
            return StringDecoder.decode("");
        }

        @Override
        public void process(Bitmap bitmap) {
            // The target is two thirds of the screen in integer math: a 1080 by 1920 screen gives
            // 1080 / 3 * 2 = 720 and 1920 / 3 * 2 = 1280.
            Bitmap scaled = BitmapUtils.scale(bitmap, MyApplication.deviceInfo.screenWidth / 3 * 2, MyApplication.deviceInfo.screenHeight / 3 * 2);
            handler.obtainMessage(100, scaled).sendToTarget();
        }
    }

    class ImageLoadListener extends BaseControllerListener<ImageInfo> {
        @Override
        public void onFinalImageSet(String s, ImageInfo info, Animatable animatable) {
            loadingAnimation.stop();
            loadingView.setVisibility(View.GONE);
        }

        @Override
        public void onFailure(String s, Throwable throwable) {
            loadingAnimation.stop();
            loadingView.setVisibility(View.GONE);
            // Reached only from the two-URI path, where thumbnailUri is non-null; the thumbnail is
            // then loaded alone through loadImageFromUri.
            loadImageFromUri(thumbnailUri);
        }
    }

}
