/*
 * Shows an incoming-call screen with the caller's avatar and nickname and a looping ringtone. For
 * call type 2 with a video path, it also schedules a background video to start five seconds later.
 * onCreate must run parseIntent before bindData and startCall, because both read the fields it
 * fills. A one-second Timer posts message 444 to timeoutHandler, which ends the call once
 * maxDuration seconds have passed and the video is not playing; the buttons and a broadcast can
 * also end it. Every ending goes through hangUp, which plays a one-shot sound, finishes the
 * activity when that sound completes, and inserts a local message into the caller's private
 * conversation.
 */
package cn.pelderix.meetoftuhao.module.message.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.StringDecoder;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.api.RequestFactory;
import cn.pelderix.meetoftuhao.module.message.view.CVideoView;
import cn.pelderix.meetoftuhao.module.pay.activity.NewVipActivity;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.facebook.drawee.view.SimpleDraweeView;

import frame.analytics.EventShortcuts;
import frame.listener.DelayClickListener;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频通话页面
 *
 */
public class VideoCallActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Asset file names for the ringtone and the hang-up sound; playAsset opens them through
     * getAssets().openFd.
     */
    private static final String ringingAsset = StringDecoder.decode("");
    private static final String hangupAsset = StringDecoder.decode("");
    private SimpleDraweeView headerImage;
    private SimpleDraweeView backgroundImage;
    private CVideoView backgroundVideo;
    private TextView titleView;
    private TextView tipsView;
    private TextView refuseView;//拒绝按钮View
    private TextView receiveView;
    private String targetId;
    private String nickname;
    private String avatarUrl;
    private String videoPath;
    /**
     * The ringtone and the hang-up sound share this one player, so starting either sound releases
     * the other first.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Timer and task exist only between startTimer and stopTimer, and both are null afterwards.
     */
    private Timer timer;//设置一个Time,用来管理通话时间的长短;
    private TimerTask timerTask;
    /**
     * Wall-clock milliseconds when startTimer ran; the timeout check measures elapsed time from
     * this value.
     */
    private long startTime;
    private long nowTime;
    /**
     * Seconds before an automatic hang-up; 45 when the Intent lacks the extra.
     */
    private int maxDuration;
    /**
     * Only the value 2, together with a non-empty videoPath, enables the delayed background video;
     * it defaults to 1.
     */
    private int callType;
    private String extraData;
    /**
     * Handler() binds to the Looper of the thread that creates the activity, so the Timer's
     * background thread routes work here to touch views. This handler also carries the delayed
     * video Runnable, so one removeCallbacksAndMessages(null) in hangUp cancels both.
     */
    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 444://每秒检查通话是否超时;
                    nowTime = System.currentTimeMillis();
                    // Integer division makes the check flip on whole seconds: with maxDuration 45,
                    // 44999 ms gives 44 and keeps ringing, while 45000 ms gives 45 and hangs up.
                    // While the video plays, the call never times out; the hang-up sends the
                    // request and inserts a hang-up message.
                    if ((nowTime - startTime) / 1000 >= maxDuration
                            && !backgroundVideo.isPlaying()) {
                        hangUp(false, true);
                    }

                    break;
            }
        }
    };

    /**
     * Registered in onCreate and unregistered in onDestroy; a matching broadcast ends the call as
     * a normal hang-up without sending the request.
     */
    private BroadcastReceiver hangupReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(StringDecoder.decode(""))) {
                hangUp(false, false);
            }
        }
    };
    /**
     * pausePosition and pauseTime are recorded in onPause only while the video is active; a
     * pausePosition above 0 makes onResume seek forward, and it is reset to 0 once that seek
     * completes.
     */
    private int pausePosition;
    private long pauseTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yh_conversation_video_call);
        //解析传进来的intent;
        parseIntent(getIntent());
        findViews();
        //绑定头像和昵称;
        bindData();
        //begin to call;
        startCall(callType, videoPath);
        //start timer;
        startTimer();
        //watch HangUp Receiver;
        registerHangupReceiver();
    }

    /**
     * 从Intent里获取数据；
     * @param intent
     */
    private void parseIntent(Intent intent) {
        avatarUrl = intent.getStringExtra(StringDecoder.decode(""));
        nickname = intent.getStringExtra(StringDecoder.decode(""));
        targetId = intent.getStringExtra(StringDecoder.decode(""));
        // 45 is the default timeout in seconds used when the extra is missing.
        maxDuration = intent.getIntExtra(StringDecoder.decode(""), 45);
        callType = intent.getIntExtra(StringDecoder.decode(""), 1);
        //传递过来的数据；
        extraData = intent.getStringExtra(StringDecoder.decode(""));
        videoPath = intent.getStringExtra(StringDecoder.decode(""));
    }

    /**
     * 找到对应的id;
     */
    private void findViews() {
        headerImage = (SimpleDraweeView) findViewById(R.id.yh_message_video_call_header_img);
        backgroundImage = (SimpleDraweeView) findViewById(R.id.yh_message_video_call_header_bg_img);
        backgroundVideo = (CVideoView) findViewById(R.id.yh_message_video_call_header_bg_video);
        titleView = (TextView) findViewById(R.id.yh_message_video_call_header_title);
        tipsView = (TextView) findViewById(R.id.yh_message_video_call_video_tips_tv);
        refuseView = (TextView) findViewById(R.id.yh_conversation_video_call_refuse_tv);
        receiveView = (TextView) findViewById(R.id.yh_conversation_video_call_receive_tv);
        refuseView.setOnClickListener(new DelayClickListener(this, 1500));
        receiveView.setOnClickListener(this);

    }

    /**
     *
     * 绑定数据
     */
    private void bindData() {
        // The same avatar URL fills both the foreground head image and the background image.
        headerImage.setImageURI(Uri.parse(CommonUtils.ensurePrefix(avatarUrl)));
        backgroundImage.setImageURI(Uri.parse(CommonUtils.ensurePrefix(avatarUrl)));
        titleView.setText(nickname);
    }

    /**
     * Also used as a fallback from the video error listener, which passes type 1 and a null path
     * so that only the ringtone restarts and no new video is scheduled.
     */
    private void startCall(int callType, String videoPath) {

        EventShortcuts.reportEvent11();
        tipsView.setVisibility(View.GONE);
        //循环播放铃声;
        playAsset(ringingAsset, true, null);
        // The same three-part test (type 2, non-empty path, API 14 or higher) is repeated in
        // onClick to decide whether to report the video-specific event.
        if (callType == 2 && !TextUtils.isEmpty(videoPath) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            EventShortcuts.reportEvent15();
            //delayed five second, broadcast video;
            timeoutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    backgroundVideo.setVisibility(View.VISIBLE);
                    tipsView.setVisibility(View.VISIBLE);
                    playVideo();
                }
            }, 5000);
        }
    }


    /**
     * 接通视频播放页面
     */
    private void playVideo() {
        // Stops the looping ringtone so its audio does not overlap the video's.
        releasePlayer();
        // On a playback error, the video is stopped and the call falls back to ringtone-only mode;
        // passing type 1 keeps this path from scheduling another video.
        backgroundVideo.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                stopVideo();
                startCall(1, null);
                return false;
            }
        });
        backgroundVideo.setVideoPath(videoPath);
        backgroundVideo.requestFocus();
        backgroundVideo.start();
    }

    private void stopVideo() {
        // The guard turns this into a no-op when the video never started, which lets hangUp call
        // it unconditionally.
        if (backgroundVideo.isPlaying() || backgroundVideo.canPause()) {
            backgroundVideo.stopPlayback();
            backgroundVideo.suspend();
        }
    }

    private void playAsset(String path, boolean loop, MediaPlayer.OnCompletionListener l) {
        //点击一次视频聊天请求后，保证当前只存在一个mediaplay;
        releasePlayer();
        mediaPlayer = new MediaPlayer();
        try {
            //get assets path;
            AssetFileDescriptor descriptor = getAssets().openFd(path);
            // MediaPlayer takes its own reference to the descriptor, so it can be closed right
            // after setDataSource returns.
            mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            descriptor.close();
            mediaPlayer.setLooping(loop);//是否循环播放
            mediaPlayer.setOnCompletionListener(l);
            // prepare() is synchronous and blocks the calling thread until the asset is ready to
            // play. On IOException the trace is printed, and the unstarted player stays in
            // mediaPlayer until the next releasePlayer.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void releasePlayer() {
        // Nulling the field makes repeated calls from playAsset, playVideo and onDestroy harmless.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    //开始计时
    private void startTimer() {
        startTime = System.currentTimeMillis();
        timer = new Timer();
        timerTask = new TimerTask() {

            @Override
            public void run() {
                timeoutHandler.sendEmptyMessage(444);
            }
        };
        // Starts immediately and repeats every 1000 ms on the Timer's own thread, which is why it
        // only sends a message to the handler.
        timer.schedule(timerTask, 0, 1000);
    }

    //停止计时.
    private void stopTimer() {
        // Called from both hangUp and onDestroy; the null checks make the second call do nothing.
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            /**
             * 拒绝接听
             */
            case R.id.yh_conversation_video_call_refuse_tv:
                // Refusal sends the request and inserts the refusal message; the events are
                // reported after hangUp has started the hang-up sound.
                hangUp(true, true);
                //视频聊天拒绝接听统计
                EventShortcuts.reportEvent12();
                if (callType == 2 && !TextUtils.isEmpty(videoPath) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    EventShortcuts.reportEvent16();
                }

                break;
            case R.id.yh_conversation_video_call_receive_tv:
                // With a positive gold count, accepting ends the call as a plain hang-up with no
                // request, and the break skips the reporting below. Otherwise the VIP page opens,
                // the events are reported, a toast is shown, and this screen keeps ringing.
                if (MyApplication.hasPositiveGoldCount()) {
                    hangUp(false, false);
                    break;
                }
                openPageWithExtra(NewVipActivity.class, StringDecoder.decode(""), StringDecoder.decode(""));
                //视频聊天接受聊天统计
                EventShortcuts.reportEvent13();
                if (callType == 2 && !TextUtils.isEmpty(videoPath) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    EventShortcuts.reportEvent17();
                }
                showToast(StringDecoder.decode(""));
                break;
        }
    }

    /**
     * hang up video-call
     * @param refuse: true: refuse receive call , false: normal hang up
     * @param isCall: whether to send the request for the call
     */
    private void hangUp(boolean refuse, boolean isCall) {
        // the video that a video call plays after five seconds is not started once the call is over
        timeoutHandler.removeCallbacksAndMessages(null);
        // Runs after the pending messages are dropped, so a queued 444 timeout check cannot start
        // a second hang-up afterwards.
        stopVideo();
        if (isCall) {
            RequestFactory.buildSessionTextRequest(targetId).execute(VideoCallActivity.this, 0, StringDecoder.decode(""));
        }
        // The screen stays until this non-looping sound ends; finish() then leads to onDestroy,
        // which releases the player and unregisters the receiver.
        playAsset(hangupAsset, false, new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                VideoCallActivity.this.finish();
            }
        });
        //stop timer;
        stopTimer();
        // The refuse flag chooses between two toast texts.
        showToast(refuse ? StringDecoder.decode("") : StringDecoder.decode(""));
        //插入通话消息. refuse =true 拒绝接听信息；= false则挂断信息;
        sendCallMessage(refuse);
    }

    /***
     * send callMessage
     */
    private void sendCallMessage(boolean refuse) {
        // A one-field JSON object attached as the extra of the inserted message; it stays null if
        // building it throws.
        String extra = null;
        try {
            extra = new JSONObject().put(StringDecoder.decode(""), StringDecoder.decode("")).toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both branches insert a message locally into the PRIVATE conversation with targetId as
        // both target and sender, so it appears as sent by the caller. They differ only in the
        // message text, and the null callback means the result is ignored.
        if (refuse) {//refuse receive call
            TextMessage textMessage = TextMessage.obtain(StringDecoder.decode(""));
            textMessage.setExtra(extra);
            RongIM.getInstance().insertMessage(Conversation.ConversationType.PRIVATE, targetId, targetId, textMessage, null);
        }else {//normal hang up
            TextMessage textMessage = TextMessage.obtain(StringDecoder.decode(""));
            textMessage.setExtra(extra);
            RongIM.getInstance().insertMessage(Conversation.ConversationType.PRIVATE, targetId, targetId, textMessage, null);
        }

    }

    private void registerHangupReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(StringDecoder.decode(""));
        registerReceiver(hangupReceiver, intentFilter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Consuming the back key leaves the buttons, the timeout and the broadcast as the only
            // ways to leave the call screen.
            case KeyEvent.KEYCODE_BACK:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The position is saved only if the video was playing or pausable, so ringtone-only calls
        // skip the resume seek.
        if (backgroundVideo.isPlaying() || backgroundVideo.canPause()) {
            pausePosition = backgroundVideo.getCurrentPosition();
            pauseTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pausePosition > 0) {
            // The video is treated as if it kept running in real time, plus one extra second.
            // Example: paused at 8000 ms and away for 3000 ms gives a seek to 8000 + 3000 + 1000 =
            // 12000 ms.
            backgroundVideo.seekTo(pausePosition + (int) (System.currentTimeMillis() - pauseTime) + 1000);
            // Playback restarts only after the player is prepared again and its seek has finished;
            // clearing pausePosition then stops the next onResume from seeking again.
            backgroundVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                        @Override
                        public void onSeekComplete(MediaPlayer mp) {
                            backgroundVideo.start();
                            pausePosition = 0;
                        }
                    });

                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers exits that never reach hangUp, releasing the player and stopping the timer if
        // they are still active.
        releasePlayer();
        stopTimer();
        if (hangupReceiver != null)
            unregisterReceiver(hangupReceiver);
    }
}
