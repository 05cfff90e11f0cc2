/*
 * Shows a user's photos full screen in a swipeable pager, with an optional talk button that opens
 * a private chat. onCreate reads the user, the starting index and a read-only flag from the
 * intent, then builds the views and an empty pager, and requests the photo list under request code
 * 0x6f. When that request succeeds, onSuccess fills pics, inflates one page view per photo and
 * refreshes the adapter and title. Each page first loads through Fresco into a SimpleDraweeView. A
 * postprocessor then posts a rescaled bitmap to a main-thread Handler, which moves it into the
 * page's PhotoView and hides the drawee view.
 */
package cn.pelderix.meetoftuhao.module.user.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.StringDecoder;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.api.RequestFactory;
import cn.pelderix.meetoftuhao.bean.Pic;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.db.UserInfoDao;
import cn.pelderix.meetoftuhao.json.ResponseParser;
import cn.pelderix.meetoftuhao.module.agoracall.signaling.CallHelper;
import cn.pelderix.meetoftuhao.module.base.view.photoview.HackyViewPager;
import cn.pelderix.meetoftuhao.module.base.view.photoview.PhotoView;
import cn.pelderix.meetoftuhao.module.message.activity.ChatSingleCallActivity;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import frame.analytics.EventShortcuts;
import frame.listener.DelayClickListener;
import frame.image.BitmapUtils;
import frame.http2.JsonResult;

import io.rong.imkit.RongIM;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class PhotoDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener{
	private HackyViewPager viewPager;
	private LinearLayout cancelLayout;
	private TextView titleText;
	private View progressView;
	private RelativeLayout progressLayout;
	private LinearLayout talkLayout, talkButton;
	private TextView infoText;
	
	private PhotoPagerAdapter adapter;
	/**
	 * One inflated page per photo; the adapter holds this same list object, so refilling it in
	 * createPageViews and calling notifyDataSetChanged changes the page count without a new
	 * adapter.
	 */
	private List<View> pageViews = new ArrayList<View>();
	/**
	 * Empty until the photo request succeeds; each entry supplies the low-res URL through getUrl
	 * and the full image URL through getDescription.
	 */
	private List<Pic> pics = new ArrayList<Pic>();
	/**
	 * Starting page from the intent (default 0), kept in step with the pager by onPageSelected and
	 * reused after the photos arrive.
	 */
	private int currentIndex;
	private User user;
	/**
	 * When true, the talk area is hidden and a separate analytics event is reported.
	 */
	private boolean readOnly;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yh_user_room_photo_detail);
		
		// Width fills the screen while height wraps the content, so the activity is laid out like
		// a dialog with its own enter and exit animations.
		Window win = getWindow();
		win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		win.setWindowAnimations(R.style.photo_detail_dialog_style);
		
		user = (User)getIntent().getSerializableExtra(StringDecoder.decode(""));
		currentIndex = getIntent().getIntExtra(StringDecoder.decode(""), 0);
		// loadPhotos reads user.getVipExpire(), so the intent must carry a user for onCreate to
		// finish.
		readOnly = getIntent().getBooleanExtra(StringDecoder.decode(""), false);
		
		initViews();
		// The pager is set up before any photo exists, so its first setCurrentItem has no pages to
		// select; onSuccess selects currentIndex again once pages exist.
		setupViewPager();
		loadPhotos();
		
		if(readOnly) {
			EventShortcuts.reportReadOnlyPhotoDetail();
		}else {
			EventShortcuts.reportPhotoDetail();
		}
	}

	private void initViews() {
		viewPager = (HackyViewPager)findViewById(R.id.yh_user_room_photo_detail_viewpager);
		cancelLayout = (LinearLayout)findViewById(R.id.yh_user_room_photo_detail_cancel);
		titleText = (TextView)findViewById(R.id.yh_user_room_photo_detail_top_tx);
		progressLayout = (RelativeLayout)findViewById(R.id.yh_user_room_photo_detail_progress_rl);
		progressView = findViewById(R.id.yh_user_room_photo_detail_progress);
		talkLayout = (LinearLayout)findViewById(R.id.yh_user_room_photo_detail_talk_ll);
		talkButton = (LinearLayout)findViewById(R.id.yh_user_room_photo_detail_talk_btn);
		infoText = (TextView)findViewById(R.id.yh_user_room_photo_detail_info_tv);
		viewPager.setOnPageChangeListener(this);
		
		cancelLayout.setOnClickListener(this);
		// Talk-button clicks go through DelayClickListener, built with this activity and 1000,
		// before they reach onClick.
		talkButton.setOnClickListener(new DelayClickListener(this, 1000));
		
		updateTalkViews();
	}

	private void updateTalkViews() {
		// The whole talk area is hidden in read-only mode, whatever the call checks below decide.
		talkLayout.setVisibility(readOnly?View.GONE:View.VISIBLE);
		
		// The button shows only when CallHelper reports calls available and the user config
		// enables calls. Non-premium users also see the formatted price and duration, and everyone
		// else gets empty info text.
		if(CallHelper.isCallAvailable()&&MyApplication.userDataConfig.getCallEnabled()) {
			talkButton.setVisibility(View.VISIBLE);
			if(!CallHelper.isPremiumUser()) {
				infoText.setText(new DecimalFormat(StringDecoder.decode("")).format(MyApplication.userDataConfig.getCallPrice())+StringDecoder.decode("")+formatDuration());
			}else {
				infoText.setText("");
			}
		}else {
			talkButton.setVisibility(View.GONE);
			infoText.setText("");
		}
	}
	
	//格式化通话时长
	private String formatDuration() {
		String durMinute = "";
		if(MyApplication.userDataConfig.getCallDuration()/60>1) {
			durMinute += MyApplication.userDataConfig.getCallDuration()/60;
		}
		if(MyApplication.userDataConfig.getCallDuration()%60==0) {
			return durMinute + StringDecoder.decode("");
		}
		
		return MyApplication.userDataConfig.getCallDuration()+StringDecoder.decode("");
	}

	private void createPageViews() {
		// Clearing first keeps exactly one page view per entry in pics each time this runs.
		pageViews.clear();
		LayoutInflater inflater = getLayoutInflater();
        for (int i = 0; i < pics.size(); i++) {
        	View view = inflater.inflate(R.layout.yh_user_photo_detail_page_item, null);
            pageViews.add(view);
		}
	}
	
	private void updateTitle() {
		// Shows a one-based position before the total, so index 2 of 5 photos reads as 3, then the
		// separator, then 5.
		titleText.setText((currentIndex+1)+StringDecoder.decode("")+pics.size());
	}
	
	private void setupViewPager() {
		// Keeps one page on each side alive, so at most three page views are attached to the pager
		// at a time.
		viewPager.setOffscreenPageLimit(1);
		viewPager.setPageMargin(1);
		adapter = new PhotoPagerAdapter(pageViews);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(currentIndex);
	}

	private void loadPhotos() {
		// The response returns to onSuccess and onStatus under code 0x6f, and both hide the
		// progress bar.
		RequestFactory.buildPicsRequest(user.getVipExpire(), 0).execute(this, 0x6f, StringDecoder.decode(""));
		progressView.startAnimation(createLoadingAnimation());
	}
	
	private Animation createLoadingAnimation() {
		AnimationSet animSet = new AnimationSet(true);
		// Moves the bar from its own start to one parent width along x while it scales its width
		// from 0 to full. AnimationSet(true) applies the shared accelerate interpolator and the
		// 2000 ms duration to both children.
		TranslateAnimation trans = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0, 
				Animation.RELATIVE_TO_PARENT, 1, 
				Animation.RELATIVE_TO_PARENT, 0, 
				Animation.RELATIVE_TO_PARENT, 0);
		// Each child repeats without end, so the bar keeps sweeping until clearAnimation is called
		// for the 0x6f request.
		trans.setRepeatCount(Animation.INFINITE);
		ScaleAnimation scale = new ScaleAnimation(0, 1, 1, 1);
		scale.setRepeatCount(Animation.INFINITE);
		animSet.addAnimation(trans);
		animSet.addAnimation(scale);
		animSet.setInterpolator(new AccelerateInterpolator());
		animSet.setDuration(2000);
		return animSet;
	}
	
	class PhotoPagerAdapter extends PagerAdapter {

		private List<View> views;
		
		public PhotoPagerAdapter(List<View> views) {
			this.views = views!=null?views:new ArrayList<View>();
		}
		
		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so identity comparison is
			// enough.
			return view==object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Page views stay in pageViews and are added again later, so each one must leave the
			// container first; otherwise adding it again fails because the view still has a
			// parent.
			container.removeView((View)object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			System.out.println(StringDecoder.decode("") + position);
			// Reads from pageViews, which is the same list the adapter was built with.
			View view = pageViews.get(position);
			
			final ImageView loadingView = (ImageView) view.findViewById(R.id.yh_user_photo_detail_item_loading);
			final PhotoView photoView = (PhotoView)view.findViewById(R.id.yh_user_photo_detail_item_img);
			final SimpleDraweeView draweeView = (SimpleDraweeView)view.findViewById(R.id.yh_user_photo_detail_item_sdvimg);
			// The drawee view is made visible again because the Handler hides it once a previous
			// load of this page has reached the PhotoView.
			draweeView.setVisibility(View.VISIBLE);
			Uri lowResUri = Uri.parse(CommonUtils.ensurePrefix(pics.get(position).getUrl()));
			Uri imageUri = Uri.parse(CommonUtils.ensurePrefix(pics.get(position).getDescription()));
			// Decoding is capped at half the screen in each direction, e.g. 540 x 960 on a 1080 x
			// 1920 screen. The postprocessor is attached only to this full-image request, not to
			// the low-res one.
			ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(imageUri).setResizeOptions(new ResizeOptions(MyApplication.deviceInfo.screenWidth/2, MyApplication.deviceInfo.screenHeight/2)).setPostprocessor(new ScalePostprocessor(photoView, draweeView, loadingView)).build();
			DraweeAutoScaleEnlargeControllerListener listener = new DraweeAutoScaleEnlargeControllerListener(loadingView, draweeView, lowResUri, photoView);
			// Fresco shows the low-res picture first and replaces it with the full image. Passing
			// the old controller lets the view reuse it when the page is recreated.
			draweeView.setController(Fresco.newDraweeControllerBuilder().setControllerListener(listener).setLowResImageRequest(ImageRequest.fromUri(lowResUri)).setImageRequest(imageRequest).setOldController(draweeView.getController()).build());
			container.addView(view);
			return view;
		}
		
		/**
		 * Drives the page's frame-animation spinner and falls back to the low-res URL when the
		 * full image fails.
		 */
		class DraweeAutoScaleEnlargeControllerListener extends
				BaseControllerListener<ImageInfo> {

			private AnimationDrawable loadingAnimation;
			private ImageView loadingView;
			private SimpleDraweeView draweeView;
			private Uri lowResUri;
			private PhotoView photoView;
			
			public DraweeAutoScaleEnlargeControllerListener(ImageView loadingView, SimpleDraweeView draweeView, Uri lowResUri, PhotoView photoView) {
				this.loadingView = loadingView;
				this.draweeView = draweeView;
				this.lowResUri = lowResUri;
				this.photoView = photoView;
				// The loading ImageView's drawable must be an AnimationDrawable, or this cast
				// throws.
				loadingAnimation = (AnimationDrawable)loadingView.getDrawable();
				if(loadingView.getVisibility()==View.VISIBLE) {
					loadingAnimation.start();
				}
			}
			
			@Override
			public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
				loadingAnimation.stop();
				loadingView.setVisibility(View.GONE);
			}
			
			@Override
			public void onFailure(String id, Throwable throwable) {
				loadingAnimation.stop();
				loadingView.setVisibility(View.GONE);
				// Retries with the low-res URL as the main request, through the same postprocessor
				// so the PhotoView handoff still happens. No listener is attached, so a second
				// failure has no further fallback.
				ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(lowResUri).setResizeOptions(new ResizeOptions(MyApplication.deviceInfo.screenWidth/2, MyApplication.deviceInfo.screenHeight/2)).setPostprocessor(new ScalePostprocessor(photoView, draweeView, loadingView)).build();
				DraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest).setOldController(draweeView.getController()).build();
				draweeView.setController(controller);
			}
		}
		
		/**
		 * Created while the adapter is constructed in onCreate, so it runs on the main thread.
		 * This lets process, which Fresco runs off the UI thread, hand bitmaps to views through
		 * it.
		 */
		private Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what) {
				// Matches the what value posted by ScalePostprocessor.process; the map keys read
				// here must match the keys written there.
				case 0x64:
					@SuppressWarnings("unchecked")
					ConcurrentHashMap<String, Object> map = (ConcurrentHashMap<String, Object>)msg.obj;
					if(map==null) {
						break;
					}
					PhotoView photoView = (PhotoView)map.get(StringDecoder.decode(""));
					Bitmap bitmap = (Bitmap)map.get(StringDecoder.decode(""));
					if(photoView!=null&&bitmap!=null) {
						// The scaled bitmap goes into the PhotoView, and the drawee view is
						// cleared and hidden so only the PhotoView remains on the page.
						photoView.setImageBitmap(bitmap);
						SimpleDraweeView draweeView = (SimpleDraweeView)map.get(StringDecoder.decode(""));
						if(draweeView!=null) {
							draweeView.setImageBitmap(null);
							draweeView.setVisibility(View.GONE);
						}
					}
					ImageView loadingView = (ImageView)map.get(StringDecoder.decode(""));
					if(loadingView!=null) {
						AnimationDrawable loadingAnimation = (AnimationDrawable)loadingView.getDrawable();
						loadingAnimation.stop();
						loadingView.setVisibility(View.GONE);
					}
					break;
				}
			}
		};
		
		/**
		 * Makes a screen-sized copy of each decoded full image for the PhotoView instead of
		 * changing the bitmap Fresco displays.
		 */
		class ScalePostprocessor extends BasePostprocessor{

			private PhotoView photoView;
			private SimpleDraweeView draweeView;
			private ImageView loadingView;
			
			public ScalePostprocessor(PhotoView photoView, SimpleDraweeView draweeView, ImageView loadingView) {
				this.photoView = photoView;
				this.draweeView = draweeView;
				this.loadingView = loadingView;
			}
			
			@Override
			public String getName() {
				return StringDecoder.decode("");
			}

			@Override
			public void process(Bitmap source) {
				// Target is two thirds of the screen with integer division, e.g. 1080 / 3 * 2 =
				// 720 wide and 1920 / 3 * 2 = 1280 high.
				int w = MyApplication.deviceInfo.screenWidth/3*2;
				int h = MyApplication.deviceInfo.screenHeight/3*2;
				// When either source side exceeds maxBitmapSize, the larger dimension's target
				// becomes maxBitmapSize. For example, a 5000 x 3000 source with a limit of 4096
				// gets w = 4096 while h stays 1280.
				if((source.getWidth()>MyApplication.deviceInfo.maxBitmapSize||source.getHeight()>MyApplication.deviceInfo.maxBitmapSize)) {
					if(source.getWidth()>source.getHeight()) {
						w = MyApplication.deviceInfo.maxBitmapSize;
					}else {
						h = MyApplication.deviceInfo.maxBitmapSize;
					}
				}
				Bitmap bitmap = BitmapUtils.scale(source, w, h);
				// ConcurrentHashMap rejects null values, so all four views and the scaled bitmap
				// must be non-null here.
				ConcurrentHashMap<String, Object> map = new ConcurrentHashMap<String, Object>();
				map.put(StringDecoder.decode(""), photoView);
				map.put(StringDecoder.decode(""), bitmap);
				map.put(StringDecoder.decode(""), draweeView);
				map.put(StringDecoder.decode(""), loadingView);
				handler.obtainMessage(0x64, map).sendToTarget();
			}
			
		}
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.yh_user_room_photo_detail_cancel:
			finish();
			break;
		case R.id.yh_user_room_photo_detail_talk_btn:
			if(user!=null) {
				// The chat id is the user's getVipExpire() value turned into a string, and the
				// same id is passed to startPrivateChat. The display name and portrait come from
				// getSignature and getHobby.
				io.rong.imlib.model.UserInfo userInfo = new io.rong.imlib.model.UserInfo(+user.getVipExpire()+"", user.getSignature(), Uri.parse(user.getHobby()));
				UserInfoDao.saveUserInfo(userInfo);
				RongIM.getInstance().startPrivateChat(getActivity(), +user.getVipExpire()+"", user.getSignature());
				//跳到单聊界面
				user.setUserLevel(1);
				// The user object is changed with setUserLevel(1) before it is passed as an extra;
				// the chat screen is opened with request code 0x3ea.
				openPageWithThreeExtras(ChatSingleCallActivity.class, StringDecoder.decode(""), user, StringDecoder.decode(""), Boolean.valueOf(false), StringDecoder.decode(""), 0x3ea);
			}else {
				showToast(StringDecoder.decode(""));
			}
			break;
		}
	}
	
	@Override
	public void onStatus(int requestCode) {
		super.onStatus(requestCode);
		switch(requestCode) {
		case 0x6f:
			// Stops the loading bar for the photo request whenever the base class reports a status
			// for it, so the bar is cleared even when onSuccess is not reached.
			progressView.clearAnimation();
			progressLayout.setVisibility(View.GONE);
			break;
		}
	}
	
	@Override
	public void onSuccess(JsonResult response, int requestCode) {
		super.onSuccess(response, requestCode);
		JSONObject json = response.getJsonObject();
		switch(requestCode) {
		case 0x6f:
			progressView.clearAnimation();
			progressLayout.setVisibility(View.GONE);
			// Pages are rebuilt only when the status field is 0 and the parsed list is non-empty;
			// otherwise the pager stays empty.
			if(json.optInt(StringDecoder.decode("")) == 0) {
				List<Pic> tmpPics = ResponseParser.parsePics(json);
				if(!tmpPics.isEmpty()) {
					// New photos are appended to pics, and createPageViews then rebuilds the pages
					// for the whole list.
					pics.addAll(tmpPics);
					createPageViews();
					adapter.notifyDataSetChanged();
					updateTitle();
					// Now that pages exist, this applies the starting index from the intent.
					viewPager.setCurrentItem(currentIndex);
				}
			}
			break;
		}
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if(viewPager!=null) {
			// Forces the pager to redraw on every scroll frame.
			viewPager.invalidate();
		}
	}
	
	@Override
	public void onPageSelected(int position) {
		// Tracks the shown page so the title and any later setCurrentItem use it.
		currentIndex = position;
		updateTitle();
	}
}
