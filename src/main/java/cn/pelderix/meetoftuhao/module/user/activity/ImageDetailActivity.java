package cn.pelderix.meetoftuhao.module.user.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.StringDecoder;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.module.base.view.photoview.PhotoView;
import cn.pelderix.meetoftuhao.module.base.view.photoview.PhotoViewAttacher;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.c;
import com.facebook.imagepipeline.e.f;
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
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 100:
                    Bitmap obj = (Bitmap) message.obj;
                    if (obj != null) {
                        photoView.setImageBitmap(obj);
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
        getWindow().setLayout(-1, -1);
        getWindow().setWindowAnimations(R.style.photo_detail_dialog_style);
        imageUri = (Uri) getIntent().getParcelableExtra(StringDecoder.decode(""));
        thumbnailUri = (Uri) getIntent().getParcelableExtra(StringDecoder.decode(""));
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
            public void onPhotoTap(View view, float f, float f1) {
                finish();
            }
        });
    }

    private void loadImage() {
        loadingAnimation = (AnimationDrawable) loadingView.getDrawable();
        loadingAnimation.start();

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
        ImageRequest imagerequest = ImageRequestBuilder.a(imageUri).a(new c(MyApplication.deviceInfo.screenWidth / 2, MyApplication.deviceInfo.screenHeight / 2)).a(new ScaleBitmapProcessor()).l();
        com.facebook.drawee.a.a controller = ((PipelineDraweeControllerBuilder) ((PipelineDraweeControllerBuilder) ((PipelineDraweeControllerBuilder) ((PipelineDraweeControllerBuilder) Fresco.a()
                .a(new ImageLoadListener())).c(ImageRequest.a(thumbnailUri))).b(imagerequest)).a(draweeView.getController())).j();
        draweeView.setController(controller);
    }

    private void loadImageFromUri(Uri uri) {
        ImageRequest imagerequest = ImageRequestBuilder.a(uri).a(new c(MyApplication.deviceInfo.screenWidth / 2, MyApplication.deviceInfo.screenHeight / 2)).a(new ScaleBitmapProcessor()).l();
        com.facebook.drawee.a.a controller = ((PipelineDraweeControllerBuilder) ((PipelineDraweeControllerBuilder) Fresco.a()
                .b(imagerequest)).a(draweeView.getController())).j();
        draweeView.setController(controller);
    }

    class ScaleBitmapProcessor extends com.facebook.imagepipeline.request.a {
        @Override
        public String a() {
            return StringDecoder.decode("");
        }

        @Override
        public void a(Bitmap bitmap) {
            Bitmap bitmap1 = BitmapUtils.scale(bitmap, MyApplication.deviceInfo.screenWidth / 3 * 2, MyApplication.deviceInfo.screenHeight / 3 * 2);
            handler.obtainMessage(100, bitmap1).sendToTarget();
        }
    }

    class ImageLoadListener extends com.facebook.drawee.a.c<f> {
        @Override
        public void a(String s, f info, Animatable animatable) {
            loadingAnimation.stop();
            loadingView.setVisibility(View.GONE);
        }

        @Override
        public void a(String s, Throwable throwable) {
            loadingAnimation.stop();
            loadingView.setVisibility(View.GONE);
            loadImageFromUri(thumbnailUri);
        }
    }

}
