/*
 * Shows a hall header with an animated call button, a call panel with a ten-second countdown, and
 * a rotating carousel of presents. All timing runs through the Handler given to the two-argument
 * constructor. The carousel task reposts itself every 5000 ms from attach until detach, and the
 * countdown task reposts itself every 1000 ms while a call panel is showing. A click on the call
 * button only sends message 115 to that handler. startCall is a separate public call, and
 * resetCall or the countdown reaching zero returns the header to its idle state. setPresents fills
 * the carousel and installs the factory that builds its pages.
 */
package cn.pelderix.meetoftuhao.module.hall.view;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.StringDecoder;
import cn.pelderix.meetoftuhao.bean.PresentSendInfo;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class HallHeaderView extends LinearLayout implements View.OnClickListener {

    /**
     * Only the Context/Handler constructor assigns this. Every timer, click and call path in this
     * view posts to or removes from it.
     */
    private Handler handler;

    private FrameLayout headerFrame;
    // present switcher
    private ViewSwitcher presentSwitcher;

    // 通话布局
    private RelativeLayout portraitLayout;
    private SimpleDraweeView callButton;
    private SimpleDraweeView portraitView;
    private SimpleDraweeView scanView; // 扫描动画
    private TextView timeView; // 通话倒计时
    private ImageView tipsView; // 通话提示
    private CallListener callListener; // 通话监听器

    /**
     * Owned by this view. setPresents replaces its contents, viewFactory reads item 0, and
     * switchTask reads it by index modulo its size.
     */
    private List<PresentSendInfo> presentList = new ArrayList<>();

    public HallHeaderView(Context context, Handler handler) {
        super(context);
        this.handler = handler;
        initViews();
    }

    public HallHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }
    public HallHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Inflates the layout into this LinearLayout and caches its children. It then starts the call
     * and scan images through Fresco controllers. setOldController lets Fresco reuse the
     * controller already on each view instead of building from scratch.
     */
    private void initViews() {
        inflate(getContext(), R.layout.yh_hall_header_item, this);
        headerFrame = (FrameLayout) findViewById(R.id.yh_hall_header_fl);
        portraitLayout = (RelativeLayout) findViewById(R.id.yh_hall_header_portrait_rl);
        callButton = (SimpleDraweeView) findViewById(R.id.yh_hall_header_call);
        portraitView = (SimpleDraweeView) findViewById(R.id.yh_hall_header_portrait);
        scanView = (SimpleDraweeView) findViewById(R.id.yh_hall_header_scan); // 扫描动画
        timeView = (TextView) findViewById(R.id.yh_hall_header_time); // 通话倒计时
        tipsView = (ImageView) findViewById(R.id.yh_hall_header_tips_iv); // 通话提示
        presentSwitcher = (ViewSwitcher) findViewById(R.id.yh_hall_header_present_switcher);

        Uri callUri = Uri.parse(StringDecoder.decode(""));
        // setAutoPlayAnimations(true) makes an animated image start playing as soon as it has
        // loaded, with no separate start call.
        AbstractDraweeController callController = Fresco.newDraweeControllerBuilder().setUri(callUri).setAutoPlayAnimations(true)
                .setOldController(callButton.getController()).build();
        callButton.setController(callController);

        Uri scanUri = Uri.parse(StringDecoder.decode(""));
        AbstractDraweeController scanController = Fresco.newDraweeControllerBuilder().setUri(scanUri).setAutoPlayAnimations(true)
                .setOldController(scanView.getController()).build();
        scanView.setController(scanController);

        // 动画布局
        presentSwitcher.setInAnimation(getContext(), R.anim.present_switcher_in);
        presentSwitcher.setOutAnimation(getContext(), R.anim.present_switcher_out);

        // 绑定事件监听器
        bindListeners();
    }

    private void bindListeners() {
        callButton.setOnClickListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each attach posts one carousel task. onDetachedFromWindow removes it, so the task stops
        // reposting once the view leaves the window.
        startAutoSwitch();
    }

    /**
     * Caches the child views of one switcher page. It is stored as the page's tag so bindPresent
     * can refill a page without looking views up again.
     */
    class PresentHolder {
        TextView contentView; // 礼物寄语
        SimpleDraweeView imageView; // 图片
        TextView countView;
    }

    /**
     * Only ever counts up, and switchTask maps it into the list with a modulo. With 3 presents the
     * ticks show items 1, 2, 0, 1 in turn. setPresents does not reset it.
     */
    private int presentIndex; // 切换礼物位置

    /**
     * ViewSwitcher calls makeView once for each of its two children when setFactory runs, so both
     * pages start out showing the first present.
     */
    ViewSwitcher.ViewFactory viewFactory = new ViewSwitcher.ViewFactory() {
        @Override
        public View makeView() {
            View convertView = LayoutInflater.from(getContext()).inflate(R.layout.yh_hall_header_present_item, null);
            // 礼物寄语
            TextView contentView = (TextView) convertView.findViewById(R.id.yh_hall_header_present_content);
            SimpleDraweeView imageView = (SimpleDraweeView) convertView.findViewById(R.id.yh_hall_header_present_img);
            TextView countView = (TextView) convertView.findViewById(R.id.yh_hall_header_present_count);

            // Needs a non-empty list. setPresents installs this factory only after copying in at
            // least one present.
            PresentSendInfo presentSendInfo = presentList.get(0);
            PresentHolder presentHolder = new PresentHolder();
            presentHolder.contentView = contentView;
            presentHolder.imageView = imageView;
            presentHolder.countView = countView;
            convertView.setTag(presentHolder);

            bindPresent(convertView, presentSendInfo);
            // The page is inflated with a null parent and so has no layout params. MATCH_PARENT
            // makes each page fill the switcher.
            convertView.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            ));
            return convertView;
        }
    };

    /* ========== auto switch ========== */

    /**
     * 设置走马灯
     * @param itemView
     * @param presentSendInfo
     */
    private void bindPresent(View itemView, PresentSendInfo presentSendInfo) {
        // The view must come from viewFactory, since the holder is read from its tag. The sender
        // name goes in as text, the sendMessage value is parsed as the image URI, and the count
        // text is a decoded prefix followed by the send status.
        PresentHolder holder = (PresentHolder) itemView.getTag();
        holder.contentView.setText(presentSendInfo.getSenderName());
        holder.imageView.setImageURI(Uri.parse(presentSendInfo.getSendMessage()));
        holder.countView.setText(StringDecoder.decode("") + presentSendInfo.getSendStatus());
    }

    /**
     * Each tick binds the next present into the hidden page and flips to it. The task reposts
     * every 5000 ms even when the list is empty, so it keeps running until the view is detached.
     */
    Runnable switchTask = new Runnable() {
        @Override
        public void run() {
            if (!presentList.isEmpty()) {
                PresentSendInfo presentSendInfo = presentList.get(++presentIndex % presentList.size());
                // The off-screen page is filled before showNext, so the incoming page already
                // shows the new present when its in-animation starts.
                bindPresent(presentSwitcher.getNextView(), presentSendInfo);
                presentSwitcher.showNext();
            }
            handler.postDelayed(this, 5000);
        }
    };

    /**
     * 开启转换
     */
    private void startAutoSwitch() {
        handler.postDelayed(switchTask, 5000);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(switchTask);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yh_hall_header_call:
                // The click is passed on as message 115 to the handler's owner. This view changes
                // nothing itself on click.
                handler.sendEmptyMessage(115);
                break;
        }
    }

    /**
     * Seconds still to show. It starts at 10 and is decremented by countdownTask after each
     * display.
     */
    int countdown = 10;

    // 开始通话
    public void startCall() {
        // Shows the current user's head image, passed through CommonUtils.ensurePrefix before
        // parsing. It then swaps the call button and tips for the portrait and timer, and posts
        // the countdown at once so that 10 appears without delay.
        portraitView.setImageURI(Uri.parse(CommonUtils.ensurePrefix(
                MyApplication.currentUser.getHeadImg())));
        portraitLayout.setVisibility(VISIBLE);
        callButton.setVisibility(GONE);
        tipsView.setVisibility(GONE);
        timeView.setVisibility(VISIBLE);
        // 开始倒计时
        handler.post(countdownTask);

        if (callListener != null) {
            callListener.onCallStarted();
        }
    }

    /**
     * Restores the idle views and rebuilds the call button's controller so its animation plays
     * again. It then drops any pending countdown tick and sets the count back to 10. onCallTimeout
     * is not fired from here.
     */
    public void resetCall() {
        timeView.setVisibility(GONE);
        tipsView.setVisibility(VISIBLE);
        portraitLayout.setVisibility(GONE);
        callButton.setVisibility(VISIBLE);
        Uri uri = Uri.parse(StringDecoder.decode(""));
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true)
                .setOldController(callButton.getController()).build();
        callButton.setController(controller);

        handler.removeCallbacks(countdownTask);
        countdown = 10; // 重置为十秒钟
    }

    /**
     * Trace: the first tick shows 10, and the ticks one second apart show 9 down to 1. The tick
     * after 1 finds countdown at 0, calls resetCall and reports the timeout, about 10 seconds
     * after startCall. That tick does not repost, so the loop ends.
     */
    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            if (countdown == 0) {
                countdown = 10; // 重置
                resetCall();
                if (callListener != null) {
                    callListener.onCallTimeout();
                }
            } else {
                if (countdown == 10) {
                    timeView.setText(StringDecoder.decode("") + countdown --);
                } else {
                    timeView.setText(StringDecoder.decode("") + countdown --);
                }
                // loop
                handler.postDelayed(this, 1000);
            }
        }
    };

    public CallListener getCallListener() {
        return callListener;
    }

    public void setCallListener(CallListener listener) {
        this.callListener = listener;
    }

    // 回调接口
    public interface CallListener {
        void onCallStarted();
        void onCallTimeout();
    }

    /**
     * Copies the presents into the owned list, and presents must not be null. Only a non-empty
     * list rebuilds the switcher pages from its first item. An empty list keeps the old pages but
     * hides the switcher.
     */
    public void setPresents(List<PresentSendInfo> presents) {
        presentList.clear();
        presentList.addAll(presents);
        if (!presents.isEmpty()) {
            presentSwitcher.removeAllViews(); // the factory adds both views again
            presentSwitcher.setFactory(viewFactory);
        }
        presentSwitcher.setVisibility(presents.isEmpty() ? GONE : VISIBLE);
    }

    public void setHeaderVisible(boolean visible) {
        headerFrame.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Sets visibility directly, independent of the visibility setPresents chose from the list
     * contents.
     */
    public void setPresentVisible(boolean visible) {
        presentSwitcher.setVisibility(visible ? VISIBLE : GONE);
    }

}
