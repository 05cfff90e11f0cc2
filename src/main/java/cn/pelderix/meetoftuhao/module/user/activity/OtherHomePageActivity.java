/*
 * Shows another user's profile page and lets the viewer greet, chat with or call that user, or
 * move on to a suggested next user. onCreate reads the target id from the intent, builds the lists
 * and starts three requests through loadUserHome: the profile (id 111), the photos (112) and the
 * next suggestion (110). onSuccess routes each reply by its id into the fields and views. The
 * first profile reply is bound directly, while later ones are bound halfway through a 3D flip of
 * the top photo. The voice intro and the talk-history clips share one stop path, stopMedia, which
 * runs before any new playback and on leaving. The say-hello button's tag, set from the latest IM
 * messages, decides whether a tap opens a chat or sends a greeting.
 */
package cn.pelderix.meetoftuhao.module.user.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.StringDecoder;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.api.RequestFactory;
import cn.pelderix.meetoftuhao.bean.FavorableInfo;
import cn.pelderix.meetoftuhao.bean.Greet;
import cn.pelderix.meetoftuhao.bean.OtherPersonalHome;
import cn.pelderix.meetoftuhao.bean.Pic;
import cn.pelderix.meetoftuhao.bean.TalkHistory;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.db.UserInfoDao;
import cn.pelderix.meetoftuhao.json.ResponseParser;
import cn.pelderix.meetoftuhao.module.agoracall.signaling.CallHelper;
import cn.pelderix.meetoftuhao.module.message.activity.ChatSingleCallActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.NewMineFcoinActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.NewVipActivity;
import cn.pelderix.meetoftuhao.module.pay.view.FcoinVipPromptDialog;
import cn.pelderix.meetoftuhao.module.user.adapter.FavorableAdapter;
import cn.pelderix.meetoftuhao.module.user.adapter.PicAdapter;
import cn.pelderix.meetoftuhao.module.user.adapter.TalkHistoryAdapter;
import cn.pelderix.meetoftuhao.module.user.utils.AnimatedImageLoader;
import cn.pelderix.meetoftuhao.module.user.utils.VoicePlayer;
import cn.pelderix.meetoftuhao.net.NetworkUtils;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.MessageStateManager;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.RotateAnimation3d;
import cn.pelderix.meetoftuhao.utils.UmengTracker;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;

import frame.analytics.EventShortcuts;
import frame.http2.JsonResult;
import frame.listener.DelayClickListener;
import frame.util.NetUtil;
import frame.view.PressButton;
import frame.view.iirecycler.IIRecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import frame.view.irecycler.ISwipeRefreshLayout;
import frame.view.irecycler.swipe.SwipeLayout;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as click handler for its own buttons, as listener for the voice intro loader and the
 * talk-history player, and as pull-to-refresh listener; HTTP replies arrive through the overridden
 * onSuccess and onStatus callbacks.
 */
public class OtherHomePageActivity extends BaseActivity implements View.OnClickListener, AnimatedImageLoader.AnimationDrawableListener, VoicePlayer.VoicePlayListener, SwipeLayout.OnRefreshListener {
    /**
     * Broadcast action that the page registers for in onCreate and unregisters in onDestroy.
     */
    public static final String ACTION_REFRESH = StringDecoder.decode("");

    private TextView infoAgeTv;
    private TextView infoHeightTv;
    private TextView infoJobTv;
    private TextView infoWeightTv;
    private TextView infoHobbyTv;
    private TextView infoEducationTv;
    private TextView infoResidenceTv;
    private TextView praiseTv;
    private IIRecyclerView reviewListRv;
    private SimpleDraweeView bottomPortrait;
    private PressButton sayHelloBtn;
    private LinearLayout nextRightLayout;
    private LinearLayout talkLayout;
    private LinearLayout talkBtn;
    private TextView talkInfoTv;
    /**
     * Id of the profile being shown. It is read from the intent with -1 as the default and
     * replaced by the new user's id after each flip to a next user.
     */
    private Long userId;
    /**
     * Next user's id from the 110 reply. It stays 0 until that reply arrives, and onRefresh treats
     * 0 as nothing to load.
     */
    private long pendingUserId;
    private List<FavorableInfo> favorableList;
    private List<TalkHistory> talkHistoryList;
    /**
     * Full photo list from the 112 reply, replaced as a whole on each reply.
     */
    private List<Pic> photoList;
    /**
     * First six photos, shown while the grid is collapsed. loadUserHome clears it before each
     * photo request so a reply never appends to an older set.
     */
    private List<Pic> shownPhotoList;
    /**
     * Parsed profile. It is null until the first 111 reply, and onSuccess uses that null to tell
     * the first load from a flip to a next user.
     */
    private OtherPersonalHome homeData;
    private VoicePlayer voicePlayer;
    private AnimatedImageLoader animatedImageLoader;
    /**
     * Talk-history item whose voice was started last; messageHandler compares it by reference to
     * choose between toggling and switching.
     */
    private TalkHistory currentTalk;
    private FavorableAdapter favorableAdapter;
    private TalkHistoryAdapter talkHistoryAdapter;
    private PicAdapter photoAdapter;
    /**
     * Built once, on the first flip, because its pivot depends on the measured size of the top
     * photo.
     */
    private RotateAnimation3d flipAnimation;
    /**
     * Centre of the top photo, measured at the first flip and reused by both halves of every later
     * flip.
     */
    private int pivotX;
    private int pivotY;
    /**
     * The viewed user taken from homeData; the greeting and chat-check code read its id, gender,
     * level and chat permission.
     */
    private User user;
    /**
     * Message state map for the greeted user, read or built after a greeting is sent.
     */
    private ConcurrentHashMap<String, Object> greetCacheMap;
    private ISwipeRefreshLayout refreshLayout;
    private ScrollView scrollView;
    private SimpleDraweeView topPhotoBg;
    private RelativeLayout backBtn;
    private SimpleDraweeView smallPortrait;
    private TextView nicknameTv;
    private TextView womanAgeTv;
    private LinearLayout womanLayout;
    private TextView manAgeTv;
    private LinearLayout manLayout;
    private TextView temperamentTv;
    private RelativeLayout temperamentLayout;
    private TextView constellationTv;
    private RelativeLayout constellationLayout;
    private LinearLayout voiceIntroBtn;
    private SimpleDraweeView voiceIntroImg;
    private TextView voiceIntroTimeTv;
    private IIRecyclerView photoListRv;
    private PressButton photoMoreBtn;
    private IIRecyclerView callListRv;
    /**
     * True while the grid shows every photo rather than the first six; loadUserHome resets it to
     * false on each new load.
     */
    private boolean photoExpanded = false;
    /**
     * Camera depth passed to both RotateAnimation3d halves. The duration below applies to each
     * half, so a full flip takes 2 × 300 = 600 ms.
     */
    private int cameraDepth = 400;
    private int animationDuration = 300;

    // Closes the page when it was opened for the logged-in user.
    private void finishIfSelf() {
        if (userId.equals(MyApplication.getCurrentUserId())) {
            finish();
        }
    }

    /**
     * The order of steps matters. Views are bound before anything touches them. initData sets
     * userId and the players before finishIfSelf and bindListeners use them. The adapters exist
     * before the requests whose replies fill them.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.yh_other_user_homepage_layout);

        bindViews();
        initData();
        finishIfSelf();
        initRecyclers();
        bindListeners();
        loadUserHome(userId.longValue());
        updateTalkButtons();
        registerRefreshReceiver();
        EventShortcuts.onOtherHomePageOpen();
    }

    /**
     * Looks up every view once; all later methods use these fields and expect this to have run
     * first.
     */
    private void bindViews() {
        refreshLayout = (ISwipeRefreshLayout) findViewById(R.id.yh_other_user_homepage_swipeLayout);
        scrollView = (ScrollView) findViewById(R.id.yh_other_user_homepage_scroll);
        topPhotoBg = (SimpleDraweeView) findViewById(R.id.yh_other_user_homepage_top_photo_bg_iv);
        backBtn = (RelativeLayout) findViewById(R.id.yh_other_user_homepage_back_btn);
        smallPortrait = (SimpleDraweeView) findViewById(R.id.yh_other_user_homepage_small_portrait);
        nicknameTv = (TextView) findViewById(R.id.yh_other_user_homepage_nickname_tv);
        womanAgeTv = (TextView) findViewById(R.id.yh_other_user_homepage_user_woman_age_tv);
        womanLayout = (LinearLayout) findViewById(R.id.yh_other_user_homepage_user_woman_ly);
        manAgeTv = (TextView) findViewById(R.id.yh_other_user_homepage_user_man_age_tv);
        manLayout = (LinearLayout) findViewById(R.id.yh_other_user_homepage_user_man_ly);
        temperamentTv = (TextView) findViewById(R.id.yh_other_user_homepage_user_temperament_tv);
        temperamentLayout = (RelativeLayout) findViewById(R.id.yh_other_user_homepage_user_temperament_rl);
        constellationTv = (TextView) findViewById(R.id.yh_other_user_homepage_user_constellation_tv);
        constellationLayout = (RelativeLayout) findViewById(R.id.yh_other_user_homepage_user_constellation_rl);
        voiceIntroBtn = (LinearLayout) findViewById(R.id.yh_other_user_homepage_voice_intro_btn);
        voiceIntroImg = (SimpleDraweeView) findViewById(R.id.yh_other_user_homepage_voice_intro_img_iv);
        voiceIntroTimeTv = (TextView) findViewById(R.id.yh_other_user_homepage_voice_intro_time_tv);
        photoListRv = (IIRecyclerView) findViewById(R.id.yh_other_user_homepage_photo_list_rv);
        photoMoreBtn = (PressButton) findViewById(R.id.yh_other_user_homepage_photo_more_btn);
        callListRv = (IIRecyclerView) findViewById(R.id.yh_other_user_homepage_call_list_rv);
        infoAgeTv = (TextView) findViewById(R.id.yh_other_user_homepage_info_age_tv);
        infoHeightTv = (TextView) findViewById(R.id.yh_other_user_homepage_info_height_tv);
        infoJobTv = (TextView) findViewById(R.id.yh_other_user_homepage_info_job_tv);
        infoWeightTv = (TextView) findViewById(R.id.yh_other_user_homepage_info_weight_tv);
        infoHobbyTv = (TextView) findViewById(R.id.yh_other_user_homepage_info_hobby_tv);
        infoEducationTv = (TextView) findViewById(R.id.yh_other_user_homepage_info_education_tv);
        infoResidenceTv = (TextView) findViewById(R.id.yh_other_user_homepage_info_residence_tv);
        praiseTv = (TextView) findViewById(R.id.yh_other_user_homepage_praise_tv);
        reviewListRv = (IIRecyclerView) findViewById(R.id.yh_other_user_homepage_review_list_rv);
        bottomPortrait = (SimpleDraweeView) findViewById(R.id.yh_other_user_homepage_bottom_portrait);
        nextRightLayout = (LinearLayout) findViewById(R.id.yh_other_user_homepage_next_right_ll);
        sayHelloBtn = (PressButton) findViewById(R.id.yh_other_user_homepage_say_hello_btn);
        talkLayout = (LinearLayout) findViewById(R.id.yh_other_user_homepage_talk_ll);
        talkBtn = (LinearLayout) findViewById(R.id.yh_other_user_homepage_talk_btn);
        talkInfoTv = (TextView) findViewById(R.id.yh_other_user_homepage_talk_info_tv);
    }

    /**
     * Reads the target id, using -1 when the extra is absent. It then creates the two players and
     * the four empty lists that the adapters and replies use.
     */
    private void initData() {
        userId = getIntent().getLongExtra(StringDecoder.decode(""), -1L);
        voicePlayer = new VoicePlayer(this);
        animatedImageLoader = new AnimatedImageLoader(this);
        favorableList = new ArrayList<>();
        talkHistoryList = new ArrayList<>();
        photoList = new ArrayList<>();
        shownPhotoList = new ArrayList<>();
    }

    /**
     * Chooses between the call button and the say-hello button. The call button needs a loaded
     * config outside review mode and CallHelper reporting calls as available; otherwise say-hello
     * is shown. bindHomeData later checks which button is visible to decide whether to query the
     * chat history.
     */
    private void updateTalkButtons() {
        if (MyApplication.userDataConfig != null
                && !MyApplication.userDataConfig.isReviewMode()
                && CallHelper.isCallAvailable()) {
            talkBtn.setVisibility(View.VISIBLE);
            sayHelloBtn.setVisibility(View.GONE);

            // Users who are not premium see a price text: decoded pieces around the call price
            // formatted by DecimalFormat and the duration text from buildCallPriceText. Premium
            // users see empty text.
            if (!CallHelper.isPremiumUser()) {
                talkInfoTv.setText(
                        StringDecoder.decode("")
                                + new DecimalFormat(StringDecoder.decode(""))
                                .format(MyApplication.userDataConfig.getCallPrice())
                                + StringDecoder.decode("")
                                + buildCallPriceText()
                                + StringDecoder.decode(""));
            } else {
                talkInfoTv.setText("");
            }
        } else {
            talkBtn.setVisibility(View.GONE);
            sayHelloBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the duration part of the price text from getCallDuration. With 180, 180 / 60 = 3 is
     * above 1, so the minute text is 3, and 180 % 60 = 0 returns it with a decoded suffix. With
     * 60, the quotient 1 is not above 1, so only the suffix is returned. With 90, the remainder 30
     * is not zero, and the raw 90 is returned with another suffix.
     */
    private String buildCallPriceText() {
        String minuteText = MyApplication.userDataConfig.getCallDuration().intValue() / 60 > 1
                ? "" + MyApplication.userDataConfig.getCallDuration().intValue() / 60
                : "";
        if (MyApplication.userDataConfig.getCallDuration().intValue() % 60 == 0) {
            return minuteText + StringDecoder.decode("");
        }
        return MyApplication.userDataConfig.getCallDuration() + StringDecoder.decode("");
    }

    /**
     * Fills every profile view from one parsed home. When home or its user is null the views are
     * left as they are, but the say-hello check at the end still runs.
     */
    private void bindHomeData(OtherPersonalHome home) {
        if (home != null && home.getUser() != null) {
            loadImage(smallPortrait, home.getUser().getHeadImg());
            nicknameTv.setText(home.getNickname());

            // The intro button is hidden when there is no voice URL. When there is one, any
            // running clip is stopped and the intro starts playing as soon as the profile is
            // bound.
            voiceIntroBtn.setVisibility(TextUtils.isEmpty(home.getUser().getVoiceIntroUrl()) ? View.GONE : View.VISIBLE);
            voiceIntroTimeTv.setText(home.getUser().getVoiceIntroDuration() + StringDecoder.decode(""));
            if (!TextUtils.isEmpty(home.getUser().getVoiceIntroUrl())) {
                stopMedia();
                animatedImageLoader.play(voiceIntroBtn, Uri.parse(home.getUser().getVoiceIntroUrl()), null);
            }

            // Gender 0 shows the woman badge and any other value the man badge; the age goes into
            // whichever badge is shown.
            if (home.getUser().getGender().intValue() == 0) {
                womanLayout.setVisibility(View.VISIBLE);
                manLayout.setVisibility(View.GONE);
                womanAgeTv.setText("" + home.getUser().getAge());
            } else {
                womanLayout.setVisibility(View.GONE);
                manLayout.setVisibility(View.VISIBLE);
                manAgeTv.setText("" + home.getUser().getAge());
            }

            // A null or zero getChildCount hides the badge. Any other value is used as an index
            // into MyApplication.temperamentNames, so it must stay within that array.
            if (home.getUser().getChildCount() == null || home.getUser().getChildCount().intValue() == 0) {
                temperamentLayout.setVisibility(View.GONE);
                temperamentTv.setText("");
            } else {
                temperamentLayout.setVisibility(View.VISIBLE);
                temperamentLayout.setBackgroundResource(R.drawable.yh_user_homepage_temperament_5bg);
                temperamentTv.setText(MyApplication.temperamentNames[home.getUser().getChildCount().intValue()]);
            }

            // An empty getMotto hides the badge. Otherwise the value is read as a date by
            // getZodiacName, which returns an empty string when the value does not parse.
            if (TextUtils.isEmpty(home.getUser().getMotto())) {
                constellationLayout.setVisibility(View.GONE);
                constellationTv.setText("");
            } else {
                constellationLayout.setVisibility(View.VISIBLE);
                constellationLayout.setBackgroundResource(R.drawable.yh_user_homepage_constellation_5bg);
                constellationTv.setText(getZodiacName(home.getUser().getMotto()));
            }

            // Adapters are cleared on empty data rather than left alone, so a next user without
            // histories or reviews does not show the previous user's items.
            if (home.getTalkHistories() != null && !home.getTalkHistories().isEmpty()) {
                talkHistoryAdapter.setData(home.getTalkHistories());
            } else {
                talkHistoryAdapter.clearData();
            }

            // setTextOrHide hides rows whose value is empty. Age, height and weight are first
            // joined to an empty string, and such a join never gives an empty result, so those
            // three rows always stay visible.
            setTextOrHide(infoAgeTv, "" + home.getAge());
            setTextOrHide(infoHeightTv, "" + home.getHeight());
            setTextOrHide(infoJobTv, home.getOccupation());
            setTextOrHide(infoWeightTv, "" + home.getWeight());
            setTextOrHide(infoHobbyTv, home.getHobby());
            setTextOrHide(infoEducationTv, home.getEducation());
            setTextOrHide(infoResidenceTv, home.getHometown());
            praiseTv.setText(home.getLikeCount() + StringDecoder.decode(""));

            if (home.getFavorableInfos() != null && !home.getFavorableInfos().isEmpty()) {
                favorableAdapter.setData(home.getFavorableInfos());
            } else {
                favorableAdapter.clearData();
            }
        }

        // Only the say-hello path needs the chat history, so the IM query is skipped while the
        // call button is shown.
        if (sayHelloBtn.getVisibility() == View.VISIBLE) {
            checkPrivateChat();
        }
    }

    /**
     * The first album photo is preferred as the header image. Without photos, the loaded profile's
     * cover image is used, and with neither the header keeps its current image.
     */
    private void loadTopPhoto() {
        ImageRequest request = null;
        if (photoList != null && !photoList.isEmpty()) {
            request = ImageRequest.fromUri(Uri.parse(CommonUtils.ensurePrefix(photoList.get(0).getUrl())));
        } else if (homeData != null && user != null) {
            request = ImageRequest.fromUri(Uri.parse(CommonUtils.ensurePrefix(homeData.getUser().getCoverImg())));
        }

        if (request != null) {
            // Passing the old controller lets Fresco reuse it for the view instead of starting
            // from nothing.
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request)
                    .setOldController(topPhotoBg.getController())
                    .build();
            topPhotoBg.setController(controller);
        }
    }

    // Decides whether the only message in the conversation is our own greeting.
    private void checkPrivateChat() {
        // Asks for two messages, so that a second message is enough to show the conversation holds
        // more than one.
        RongIM.getInstance().getLatestMessages(Conversation.ConversationType.PRIVATE, "" + user.getUserId().longValue(), 2,
                new RongIMClient.ResultCallback<List<io.rong.imlib.model.Message>>() {
                    @Override
                    public void onSuccess(List<io.rong.imlib.model.Message> messages) {
                        // greeted starts true. Only a single outgoing text whose JSON extra has
                        // the decoded field equal to the decoded value turns it false. A null
                        // extra or bad JSON is caught and leaves it true.
                        boolean greeted = true;
                        if (messages != null && messages.size() == 1) {
                            io.rong.imlib.model.Message message = messages.get(0);
                            if (message.getMessageDirection() == io.rong.imlib.model.Message.MessageDirection.SEND
                                    && message.getContent() instanceof TextMessage) {
                                String extra = ((TextMessage) message.getContent()).getExtra();
                                try {
                                    greeted = !TextUtils.equals(new JSONObject(extra).optString(StringDecoder.decode("")), StringDecoder.decode(""));
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                } catch (NullPointerException ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                        updateSayHelloButton(greeted);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        // A failed query falls back to greeted true, the same state as any
                        // conversation longer than one message.
                        updateSayHelloButton(true);
                    }
                });
    }

    /**
     * Shows or hides the whole parent row, not only the text, so the row's label goes away
     * together with an empty value. The cast expects the parent to be a View.
     */
    private void setTextOrHide(TextView view, String value) {
        if (TextUtils.isEmpty(value)) {
            ((View) view.getParent()).setVisibility(View.GONE);
        } else {
            ((View) view.getParent()).setVisibility(View.VISIBLE);
            view.setText(value);
        }
    }

    /**
     * Stores the next user's id and shows that user's portrait on the bottom button. optLong gives
     * 0 when the key is missing, which onRefresh then treats as no next user.
     */
    private void applyNextUserInfo(JSONObject jsonObject) {
        pendingUserId = jsonObject.optLong(StringDecoder.decode(""));
        loadImage(bottomPortrait, jsonObject.optString(StringDecoder.decode("")));
    }

    /**
     * Nested scrolling is turned off for all three lists so they scroll with the outer ScrollView,
     * and the photo grid uses three columns. The talk-history and photo adapters receive
     * messageHandler, which is already set because field initialisers run before onCreate. The
     * review adapter gets no handler.
     */
    private void initRecyclers() {
        favorableAdapter = new FavorableAdapter(this, null, favorableList);
        reviewListRv.setAdapter(favorableAdapter);
        reviewListRv.setLayoutManager(new LinearLayoutManager(this));
        reviewListRv.setItemAnimator(new DefaultItemAnimator());
        reviewListRv.addItemDecoration(new IIRecyclerView.SpaceItemDecoration(CommonUtils.dipToPx(this, 8.0F), 1));
        reviewListRv.setHasFixedSize(true);
        reviewListRv.setNestedScrollingEnabled(false);

        talkHistoryAdapter = new TalkHistoryAdapter(this, messageHandler, talkHistoryList);
        callListRv.setAdapter(talkHistoryAdapter);
        callListRv.setLayoutManager(new LinearLayoutManager(this));
        callListRv.setItemAnimator(new DefaultItemAnimator());
        callListRv.addItemDecoration(new IIRecyclerView.SpaceItemDecoration(CommonUtils.dipToPx(this, 5.0F), 1));
        callListRv.setHasFixedSize(true);
        callListRv.setNestedScrollingEnabled(false);

        photoAdapter = new PicAdapter(getActivity(), photoList, messageHandler);
        photoListRv.setAdapter(photoAdapter);
        photoListRv.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        photoListRv.setItemAnimator(new DefaultItemAnimator());
        photoListRv.setHasFixedSize(true);
        photoListRv.setNestedScrollingEnabled(false);
    }

    /**
     * The back and more-photos buttons react directly. The others are wrapped in
     * DelayClickListener, with 500 for the voice intro and 1000 for the rest. The player, the
     * loader and the refresh layout report back to this activity.
     */
    private void bindListeners() {
        backBtn.setOnClickListener(this);
        voiceIntroBtn.setOnClickListener(new DelayClickListener(this, 500));
        nextRightLayout.setOnClickListener(new DelayClickListener(this, 1000));
        sayHelloBtn.setOnClickListener(new DelayClickListener(this, 1000));
        talkBtn.setOnClickListener(new DelayClickListener(this, 1000));
        photoMoreBtn.setOnClickListener(this);

        voicePlayer.setListener(this);
        animatedImageLoader.setListener(this);
        refreshLayout.setOnRefreshListener(this);
    }

    /**
     * Starts the three requests for one user; the same method serves the first load and every
     * next-user load. The photo state is reset between the profile and photo requests, so a reply
     * for the new user starts collapsed with an empty shown list. The more button stays hidden
     * until a reply with more than six photos arrives.
     */
    private void loadUserHome(long targetUserId) {
        showCustomDialog(StringDecoder.decode(""));
        RequestFactory.buildOtherHomeRequest(Long.valueOf(targetUserId))
                .execute(getActivity(), 111, StringDecoder.decode(""));

        photoExpanded = false;
        shownPhotoList.clear();
        photoMoreBtn.setText(StringDecoder.decode(""));
        photoMoreBtn.setVisibility(View.GONE);

        showCustomDialog(StringDecoder.decode(""));
        RequestFactory.buildPicsRequest(Long.valueOf(targetUserId), 0)
                .execute(getActivity(), 112, StringDecoder.decode(""));

        refreshUser();
    }

    /**
     * Asks for the next suggested user. The next button is hidden from the request until the 110
     * reply, so it cannot be tapped while the request is pending. Without network, only a toast is
     * shown and the button keeps its state.
     */
    private void refreshUser() {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            showCustomDialog(null);
            nextRightLayout.setVisibility(View.GONE);
            RequestFactory.buildProfileRequest().execute(getActivity(), 110);
        } else {
            showToast(StringDecoder.decode(""));
        }
    }

    /**
     * Paired with the unregister call in onDestroy.
     */
    private void registerRefreshReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_REFRESH);
        registerReceiver(refreshReceiver, filter);
    }

    @Override
    public void onPlayStart() {
    }

    /**
     * Called when a talk-history clip ends. It marks the current item as stopped and redraws the
     * whole list, and it relies on currentTalk having been set by messageHandler when that clip
     * was started.
     */
    @Override
    public void onPlayComplete() {
        currentTalk.setPlayState(0);
        talkHistoryAdapter.refreshAll();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.yh_other_user_homepage_voice_intro_btn:
                stopMedia();
                // Starting the intro first stops any talk-history clip, so the two never play over
                // each other.
                animatedImageLoader.play(view, Uri.parse(homeData.getUser().getVoiceIntroUrl()), null);
                break;
            case R.id.yh_other_user_homepage_photo_more_btn:
                // Toggles between the first six photos and the full list; the button text switches
                // between two decoded labels.
                if (photoExpanded) {
                    photoExpanded = false;
                    if (shownPhotoList != null) {
                        photoAdapter.setData(shownPhotoList);
                    }
                    photoMoreBtn.setText(StringDecoder.decode(""));
                } else {
                    photoExpanded = true;
                    if (photoList != null) {
                        photoAdapter.setData(photoList);
                    }
                    photoMoreBtn.setText(StringDecoder.decode(""));
                }
                break;
            case R.id.yh_other_user_homepage_talk_btn:
                // The checks run in order: VIP or paid status, then call availability, then the
                // current user's getLongitude value against the configured call price, then a
                // loaded profile. Failing the first or third check opens a prompt of type 1 or 2,
                // but only outside review mode. Failing the second or fourth shows a toast.
                if (MyApplication.isVipOrPaid()) {
                    if (CallHelper.isCallAvailable()) {
                        if (MyApplication.currentUser.getLongitude() >= MyApplication.userDataConfig.getCallPrice()) {
                            EventShortcuts.onCallClick();
                            if (homeData != null && homeData.getUser() != null) {
                                stopMedia();
                                // The peer's id, nickname and portrait are saved to UserInfoDao
                                // before the private chat and the call screen are opened.
                                UserInfoDao.saveUserInfo(new UserInfo("" + homeData.getUser().getUserId().longValue(), homeData.getNickname(), Uri.parse(homeData.getUser().getHeadImg())));
                                RongIM.getInstance().startPrivateChat(getActivity(), "" + homeData.getUser().getUserId(), homeData.getNickname());

                                // The call screen gets a User filled through its setters as they
                                // are named here: setVipExpire takes the peer id, setSignature the
                                // nickname, setHobby the head image URL and setCity a stored
                                // value, with user level 1.
                                User user = new User();
                                user.setUserLevel(1);
                                user.setVipExpire(homeData.getUser().getUserId());
                                user.setSignature(homeData.getNickname());
                                user.setGender(homeData.getUser().getGender());
                                user.setAge(homeData.getUser().getAge());
                                user.setHobby(homeData.getUser().getHeadImg());
                                user.setCity(MyApplication.getStoredValueI());
                                // Three extras go along with it: this User, false and 1002, each
                                // under a decoded key.
                                openPageWithThreeExtras(ChatSingleCallActivity.class, StringDecoder.decode(""), user, StringDecoder.decode(""), Boolean.valueOf(false), StringDecoder.decode(""), Integer.valueOf(1002));
                                break;
                            } else {
                                showToast(StringDecoder.decode(""));
                                break;
                            }
                        } else if (MyApplication.userDataConfig != null && !MyApplication.userDataConfig.isReviewMode()) {
                            showRechargeDialog(2);
                            break;
                        } else {
                            break;
                        }
                    } else {
                        showToast(StringDecoder.decode(""));
                        break;
                    }
                } else if (MyApplication.userDataConfig != null && !MyApplication.userDataConfig.isReviewMode()) {
                    showRechargeDialog(1);
                    break;
                } else {
                    break;
                }
            case R.id.yh_other_user_homepage_say_hello_btn:
                // The tag set by updateSayHelloButton picks the action. One decoded tag opens the
                // private chat, another records the event and sends the greeting request, and any
                // other tag does nothing.
                if (homeData != null && homeData.getUser() != null) {
                    stopMedia();
                    UserInfoDao.saveUserInfo(new UserInfo("" + homeData.getUser().getUserId().longValue(), homeData.getNickname(), Uri.parse(homeData.getUser().getHeadImg())));
                    if (StringDecoder.decode("").equals(sayHelloBtn.getTag())) {
                        RongIM.getInstance().startPrivateChat(getActivity(), "" + homeData.getUser().getUserId(), homeData.getNickname());
                        break;
                    } else if (StringDecoder.decode("").equals(sayHelloBtn.getTag())) {
                        UmengTracker.trackSayHello();
                        requestSayHello();
                        break;
                    } else {
                        break;
                    }
                } else {
                    showToast(StringDecoder.decode(""));
                    break;
                }
            // Shares showNextUser with pull to refresh.
            case R.id.yh_other_user_homepage_next_right_ll:
                showNextUser();
                break;
            case R.id.yh_other_user_homepage_back_btn:
                stopMedia();
                finish();
                break;
            default:
                break;
        }
    }

    // Type 1 leads to the VIP page, type 2 to the coin recharge page.
    private void showRechargeDialog(final int type) {
        FcoinVipPromptDialog dialog = new FcoinVipPromptDialog(getActivity(), type);
        dialog.setListener(new FcoinVipPromptDialog.FcoinVipClickListener() {
            @Override
            public void onExit() {
            }

            @Override
            public void onStay() {
                // Only the stay choice acts, since onExit is empty. Each type records its own
                // analytics event before opening its page, and any other type opens nothing.
                switch (type) {
                    case 1:
                        EventShortcuts.onVipPromptConfirm();
                        openPageWithExtra(NewVipActivity.class, StringDecoder.decode(""), StringDecoder.decode(""));
                        break;
                    case 2:
                        EventShortcuts.onCoinPromptConfirm();
                        openPage(NewMineFcoinActivity.class);
                        break;
                    default:
                        break;
                }
            }
        });
        dialog.show();
    }

    /**
     * Sends the viewed user's id and gender as strings, plus their chat permission; the reply
     * comes back as request 118 in onSuccess. It needs homeData with a user, which the say-hello
     * click checks first.
     */
    private void requestSayHello() {
        showCustomDialog(null);
        RequestFactory.buildTypedRequest("" + homeData.getUser().getUserId().longValue(), "" + homeData.getUser().getGender().intValue(), homeData.getUser().getChatPermission().intValue())
                .execute(getActivity(), 118, StringDecoder.decode(""));
    }

    // Stops both the voice intro and the talk history playback.
    private void stopMedia() {
        // Called before every new playback and on every way out of the page, so the intro and talk
        // clips never overlap or keep playing.
        if (animatedImageLoader != null) {
            animatedImageLoader.stop();
        }
        if (voicePlayer != null) {
            voicePlayer.stop();
        }
    }

    @Override
    public void onVoiceStart(View view, AnimationDrawable animationDrawable) {
    }

    /**
     * Stop and completion both put the intro image back to the same autoplaying animation from a
     * decoded URI, so the icon ends up the same whichever way playback ended.
     */
    @Override
    public void onVoiceStop(View view, AnimationDrawable animationDrawable) {
        Uri uri = Uri.parse(StringDecoder.decode(""));
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(true)
                .setOldController(voiceIntroImg.getController())
                .build();
        voiceIntroImg.setController(controller);
    }

    @Override
    public void onVoiceComplete(View view, AnimationDrawable animationDrawable) {
        Uri uri = Uri.parse(StringDecoder.decode(""));
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(true)
                .setOldController(voiceIntroImg.getController())
                .build();
        voiceIntroImg.setController(controller);
    }

    /**
     * Loads a URL into a view, reusing its old controller; used for the small portrait and the
     * bottom next-user portrait.
     */
    private void loadImage(SimpleDraweeView imageView, String imageUrl) {
        imageView.setController(Fresco.newDraweeControllerBuilder()
                .setUri(imageUrl)
                .setOldController(imageView.getController())
                .build());
    }

    // what 1: play or pause a talk history voice, what 2: open the photo detail page.
    private android.os.Handler messageHandler = new android.os.Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 1:
                    // arg1 carries the item's adapter position, used to redraw only that row.
                    TalkHistory talkHistory = (TalkHistory) message.obj;
                    int position = message.arg1;
                    // playState 1 means playing and 0 means not. If nothing was started yet, the
                    // item starts. Tapping the current item pauses it while playing, or plays it
                    // again when not. Tapping another item stops the old one, starts the new one
                    // and redraws the whole list, since two rows change. Example: tap A sets A to
                    // 1; tap A again sets it to 0; tap B sets A to 0, B to 1, and currentTalk to
                    // B.
                    if (talkHistory != null && !TextUtils.isEmpty(talkHistory.getContent())) {
                        if (currentTalk == null) {
                            if (!TextUtils.isEmpty(talkHistory.getContent())) {
                                stopMedia();
                                voicePlayer.play(Uri.parse(talkHistory.getContent()));
                                talkHistory.setPlayState(1);
                                currentTalk = talkHistory;
                                talkHistoryAdapter.refreshItem(position);
                            }
                        } else if (currentTalk == talkHistory) {
                            if (talkHistory.getPlayState() == 0) {
                                stopMedia();
                                voicePlayer.play(Uri.parse(talkHistory.getContent()));
                                talkHistory.setPlayState(1);
                                talkHistoryAdapter.refreshItem(position);
                            } else {
                                voicePlayer.pause();
                                talkHistory.setPlayState(0);
                                talkHistoryAdapter.refreshItem(position);
                            }
                        } else {
                            stopMedia();
                            voicePlayer.play(Uri.parse(talkHistory.getContent()));
                            currentTalk.setPlayState(0);
                            talkHistory.setPlayState(1);
                            currentTalk = talkHistory;
                            talkHistoryAdapter.refreshAll();
                        }
                    } else {
                        // An item without content gets a toast instead of playback.
                        showToast(StringDecoder.decode(""));
                    }
                    break;
                case 2:
                    // obj carries the tapped photo's index, which goes to the detail page as an
                    // extra; before a profile is loaded the tap is ignored.
                    int photoIndex = ((Integer) message.obj).intValue();
                    if (homeData != null && homeData.getUser() != null) {
                        // The User is filled as for the call screen, but with the peer's own city
                        // and photo count.
                        User user = new User();
                        user.setUserLevel(1);
                        user.setVipExpire(homeData.getUser().getUserId());
                        user.setSignature(homeData.getNickname());
                        user.setHobby(homeData.getUser().getHeadImg());
                        user.setAge(homeData.getUser().getAge());
                        user.setCity(homeData.getUser().getCity());
                        user.setGender(homeData.getUser().getGender());
                        user.setPhotoCount(homeData.getUser().getPhotoCount());
                        openPageWithThreeExtras(PhotoDetailActivity.class, StringDecoder.decode(""), user, StringDecoder.decode(""), Integer.valueOf(photoIndex), StringDecoder.decode(""), Boolean.valueOf(false));
                        break;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    // Maps a birthday to its constellation name using the day boundary of each month.
    public static String getZodiacName(String dateString) {
        // Three formats parse the date and split it into month and day numbers.
        SimpleDateFormat monthFormat = new SimpleDateFormat(StringDecoder.decode(""));
        SimpleDateFormat dayFormat = new SimpleDateFormat(StringDecoder.decode(""));
        SimpleDateFormat dateFormat = new SimpleDateFormat(StringDecoder.decode(""));
        String zodiacName = "";
        try {
            Date date = dateFormat.parse(dateString);
            String monthString = monthFormat.format(date);
            int month = Integer.valueOf(monthString);
            String dayString = dayFormat.format(date);
            int day = Integer.valueOf(dayString);
            // Each month has a boundary day. A day before it keeps the name at index month - 1,
            // and a day on or after it moves to index month. For 25 January, 25 >= 20 gives index
            // 1. For 10 March, 10 < 21 gives index 2. For 25 December, 25 >= 22 gives index 12.
            if (day < ZODIAC_BOUNDARIES[month - 1]) {
                zodiacName = ZODIAC_NAMES[month - 1];
            } else {
                zodiacName = ZODIAC_NAMES[month];
            }
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        return zodiacName;
    }

    /**
     * One boundary day per month, January first.
     */
    private static final int[] ZODIAC_BOUNDARIES = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
    /**
     * Thirteen names, one more than the boundaries, so a day past the December boundary has its
     * own index 12.
     */
    private static final String[] ZODIAC_NAMES = {StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode("")};

    /**
     * Every reply first dismisses the loading dialog and reads a result code under a decoded key.
     * 0 means success; anything else shows the server's message under another decoded key. Ids
     * 110, 111 and 112 come from loadUserHome and refreshUser, and 118 comes from requestSayHello.
     */
    @Override
    public void onSuccess(JsonResult jsonResult, int requestId) {
        super.onSuccess(jsonResult, requestId);
        dismissLoading();
        int result = jsonResult.getJsonObject().optInt(StringDecoder.decode(""));
        switch (requestId) {
            case 110:
                // The next button is shown again whatever the result, undoing the hide in
                // refreshUser.
                nextRightLayout.setVisibility(View.VISIBLE);
                if (result == 0) {
                    applyNextUserInfo(jsonResult.getJsonObject());
                } else {
                    showToast(jsonResult.getJsonObject().optString(StringDecoder.decode("")));
                }
                break;
            case 111:
                if (result == 0) {
                    final JSONObject json = jsonResult.getJsonObject();

                    // A null homeData means this is the page's first profile, bound with no
                    // animation; userId keeps its intent value in this branch.
                    if (homeData == null) {
                        homeData = ResponseParser.parseOtherPersonalHome(json);
                        user = homeData.getUser();

                        // When the current user and the viewed user both have gender 1, the page
                        // shows a toast and closes instead of binding.
                        if (MyApplication.currentUser.getGender().intValue() == 1 && user.getGender().intValue() == 1) {
                            showToast(StringDecoder.decode(""));
                            finish();
                        } else {
                            UserInfoDao.saveUserInfo(new UserInfo("" + userId, homeData.getNickname(), Uri.parse("" + user.getHeadImg())));
                            bindHomeData(homeData);
                        }
                    } else {
                        // Later replies come from next-user loads. The pivot is measured here,
                        // after layout has given the top photo a size.
                        if (flipAnimation == null) {
                            pivotX = topPhotoBg.getWidth() / 2;
                            pivotY = topPhotoBg.getHeight() / 2;
                            createFlipAnimation();
                        }

                        // The new user's data is bound once the first half of the flip has finished.
                        startFlip(topPhotoBg, new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Parsing and binding wait for the end of the first half, when the
                                // photo stands at 90 degrees; the second half then turns it back
                                // to face front. userId takes the new user's id here.
                                homeData = ResponseParser.parseOtherPersonalHome(json);
                                userId = homeData.getUser().getUserId();
                                user = homeData.getUser();

                                if (MyApplication.currentUser.getGender().intValue() == 1 && user.getGender().intValue() == 1) {
                                    showToast(StringDecoder.decode(""));
                                    finish();
                                } else {
                                    UserInfoDao.saveUserInfo(new UserInfo("" + String.valueOf(userId), homeData.getNickname(), Uri.parse("" + user.getHeadImg())));
                                    bindHomeData(homeData);
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                    }
                } else {
                    showToast(jsonResult.getJsonObject().optString(StringDecoder.decode("")));
                }
                // Ends the pull-to-refresh spinner after a profile reply of any result; in the
                // flip case this runs before the new data is bound.
                refreshLayout.finishRefresh();
                break;
            case 112:
                if (result == 0) {
                    // photoList takes the new list before loadTopPhoto, so the header uses this
                    // user's first photo. Above six photos, the first six go into shownPhotoList
                    // and the more button appears; six or fewer are shown directly and the button
                    // stays hidden. Example: 9 photos show indexes 0 to 5 plus the button, and 4
                    // photos show all four.
                    List<Pic> photos = ResponseParser.parsePics(jsonResult.getJsonObject());
                    photoList = photos;
                    loadTopPhoto();
                    if (photos == null || photos.isEmpty()) {
                        photoAdapter.clearData();
                    } else if (photos.size() > 6) {
                        for (int i = 0; i < 6; i++) {
                            shownPhotoList.add(photos.get(i));
                        }
                        photoAdapter.setData(shownPhotoList);
                        photoMoreBtn.setVisibility(View.VISIBLE);
                    } else {
                        photoAdapter.setData(photos);
                    }
                } else {
                    showToast(jsonResult.getJsonObject().optString(StringDecoder.decode("")));
                }
                break;
            case 118:
                if (result == 0) {
                    showToast(StringDecoder.decode(""));
                    // On success the user is marked with greet state 0 and the parsed greeting is
                    // sent as an IM message.
                    user.setGreetState(Integer.valueOf(0));
                    sendGreetMessage(ResponseParser.parseGreet(jsonResult.getJsonObject()));
                    EventShortcuts.onGreetSuccess();
                } else {
                    showToast(jsonResult.getJsonObject().optString(StringDecoder.decode("")));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Ends the refresh spinner whenever the base class reports a request status.
     */
    @Override
    public void onStatus(int status) {
        super.onStatus(status);
        refreshLayout.finishRefresh();
    }

    /**
     * Sends the greeting text with its remark as the message extra, the same extra that
     * checkPrivateChat later reads as JSON. After a successful send it sets a flag, records the
     * greeting in MessageStateManager, saves a count of 1 and checks the conversation again.
     */
    protected void sendGreetMessage(Greet greet) {
        final Integer greetType = greet.getType();
        TextMessage content = TextMessage.obtain(greet.getContent());
        content.setExtra(greet.getRemark());

        RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, "" + user.getUserId().longValue(), content, null, null, new RongIMClient.SendMessageCallback() {
            @Override
            public void onSuccess(Integer messageId) {
                NetUtil.putBoolean(StringDecoder.decode(""), true);
                greetCacheMap = MessageStateManager.getState("" + user.getUserId().longValue());

                // A new map gets five decoded entries: level, a fixed value, greet type, true and
                // gender, each with a decoded fallback when null. An existing state is passed to
                // saveFullState with the same values and null for the other arguments.
                if (greetCacheMap == null) {
                    greetCacheMap = new ConcurrentHashMap<>();
                    greetCacheMap.put(StringDecoder.decode(""), user.getLevel() == null ? StringDecoder.decode("") : ("" + user.getLevel().intValue()));
                    greetCacheMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
                    greetCacheMap.put(StringDecoder.decode(""), greetType == null ? StringDecoder.decode("") : ("" + greetType.intValue()));
                    greetCacheMap.put(StringDecoder.decode(""), true);
                    greetCacheMap.put(StringDecoder.decode(""), user.getGender() == null ? StringDecoder.decode("") : ("" + user.getGender().intValue()));
                    MessageStateManager.saveStateMap("" + user.getUserId().longValue(), greetCacheMap);
                } else {
                    MessageStateManager.saveFullState("" + user.getUserId().longValue(), null,
                            greetType == null ? StringDecoder.decode("") : ("" + greetType.intValue()),
                            true,
                            user.getLevel() == null ? StringDecoder.decode("") : ("" + user.getLevel().intValue()),
                            user.getGender() == null ? StringDecoder.decode("") : ("" + user.getGender().intValue()),
                            null, null, null);
                }

                MessageStateManager.saveCount("" + user.getUserId().longValue(), Integer.valueOf(1));
                // A conversation holding only the greeting is removed again from the list.
                RongIM.getInstance().getLatestMessages(Conversation.ConversationType.PRIVATE, "" + user.getUserId().longValue(), 2,
                        new RongIMClient.ResultCallback<List<io.rong.imlib.model.Message>>() {
                            @Override
                            public void onSuccess(List<io.rong.imlib.model.Message> messages) {
                                boolean greeted = true;
                                // When the conversation holds one message or none, greeted becomes
                                // false for the button and the removal is posted to the UI thread.
                                if (messages == null || messages.size() <= 1) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            RongIM.getInstance().removeConversation(Conversation.ConversationType.PRIVATE, "" + user.getUserId().longValue(), null);
                                        }
                                    });
                                    greeted = false;
                                }
                                updateSayHelloButton(greeted);
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {
                                updateSayHelloButton(true);
                            }
                        });
            }

            @Override
            public void onError(Integer messageId, RongIMClient.ErrorCode errorCode) {
                // A failed send only shows a toast; the greet state set in the 118 reply stays as
                // it is.
                showToast(StringDecoder.decode(""));
            }
        }, null);
    }

    /**
     * Sets text, background and tag together, and onClick reads the tag back. With chat permission
     * 0, the greeted flag picks between two states. With any other permission, or none, one fixed
     * state is used whatever greeted is.
     */
    private void updateSayHelloButton(boolean greeted) {
        if (user != null && user.getChatPermission() != null && user.getChatPermission().intValue() == 0) {
            if (greeted) {
                sayHelloBtn.setText(StringDecoder.decode(""));
                sayHelloBtn.setBackgroundResource(R.drawable.personal_homepage_btn_private_chat);
                sayHelloBtn.setTag(StringDecoder.decode(""));
            } else {
                sayHelloBtn.setText(StringDecoder.decode(""));
                sayHelloBtn.setBackgroundResource(R.drawable.personal_homepage_btn_private_chat_normal);
                sayHelloBtn.setTag(StringDecoder.decode(""));
            }
        } else {
            sayHelloBtn.setText(StringDecoder.decode(""));
            sayHelloBtn.setBackgroundResource(R.drawable.personal_homepage_btn_private_chat);
            sayHelloBtn.setTag(StringDecoder.decode(""));
        }
    }

    /**
     * First half: 0 to 90 degrees about the photo centre, accelerating. Fill-after keeps the view
     * at 90 degrees until the second half starts.
     */
    private void createFlipAnimation() {
        flipAnimation = new RotateAnimation3d(0.0f, 90.0f, pivotX, pivotY, cameraDepth, true);
        flipAnimation.setDuration(animationDuration);
        flipAnimation.setFillAfter(true);
        flipAnimation.setInterpolator(new AccelerateInterpolator());
    }

    // Rotates the view to 90 degrees, then runs the second half from 270 to 360 degrees.
    private void startFlip(final View view, final Animation.AnimationListener listener) {
        // The listener is set again on each flip, because the one animation object is reused and
        // must carry the callbacks of the latest call.
        flipAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (listener != null) {
                    listener.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if (listener != null) {
                    listener.onAnimationRepeat(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
                // The caller's end callback runs before the second half starts, so the new data is
                // already bound when the view turns back from 270 to 360 degrees. This half
                // decelerates and passes false as the last constructor argument.
                RotateAnimation3d reverseFlip = new RotateAnimation3d(270.0f, 360.0f, pivotX, pivotY, cameraDepth, false);
                reverseFlip.setDuration(animationDuration);
                reverseFlip.setFillAfter(true);
                reverseFlip.setInterpolator(new DecelerateInterpolator());
                view.startAnimation(reverseFlip);
            }
        });
        view.startAnimation(flipAnimation);
    }

    /**
     * Empty; the page only reloads by pulling down.
     */
    @Override
    public void onLoadMore() {
    }

    /**
     * Pull to refresh moves on to the next user when one is known; with pendingUserId 0 it only
     * stops the spinner.
     */
    @Override
    public void onRefresh() {
        if (pendingUserId != 0L) {
            showNextUser();
        } else {
            refreshLayout.finishRefresh();
        }
    }

    /**
     * Stops playback and scrolls to the top before loading, so the next profile starts at its
     * header.
     */
    private void showNextUser() {
        stopMedia();
        scrollView.scrollTo(0, 0);
        loadUserHome(pendingUserId);
    }

    /**
     * Stops playback and unregisters the receiver registered in onCreate before the base class
     * tears down.
     */
    @Override
    protected void onDestroy() {
        stopMedia();
        if (refreshReceiver != null) {
            unregisterReceiver(refreshReceiver);
        }
        super.onDestroy();
    }

    /**
     * Stops playback before leaving by the back key, as the on-screen back button does.
     */
    @Override
    public void onBackPressed() {
        stopMedia();
        super.onBackPressed();
    }

    /**
     * Stops all playback when a broadcast's action equals a decoded action string; other actions
     * are ignored.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(StringDecoder.decode(""))) {
                stopMedia();
            }
        }
    };
}
