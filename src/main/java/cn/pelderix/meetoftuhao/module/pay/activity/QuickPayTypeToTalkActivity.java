/*
 * Runs a dialog-style payment window where the user buys either a VIP package or an fcoin package,
 * choosing the mode from MyApplication.isVipOrPaid() and showing the matching list as the only
 * page of a ViewPager. onCreate builds the views, asks which pay channels to show (request 87) and
 * loads the package list (109 or 110). onItemClick and the adapters' listeners keep selectedVipTag
 * or selectedFcoinTag and the price text in step. A pay button posts 111 or 112 to handler,
 * requestPay creates an order, and onSuccess passes the order data to AlipayHelper, the WeChat
 * SDK, an embedded page, the web pay launcher or KWPay. Results return through payResultReceiver,
 * onResume and order-status queries, and most end paths set RESULT_OK and finish.
 */
package cn.pelderix.meetoftuhao.module.pay.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dorlera.paysdk.KWPay;
import cn.dorlera.paysdk.KiwiPayCallback;
import cn.dorlera.sdk_core.KiwiSdk;
import cn.dorlera.sdk_core.KiwiSdkListener;
import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.StringDecoder;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.api.RequestFactory;
import cn.pelderix.meetoftuhao.bean.PayTagFcoin;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.bean.Vip;
import cn.pelderix.meetoftuhao.bean.VipTag;
import cn.pelderix.meetoftuhao.json.ResponseParser;
import cn.pelderix.meetoftuhao.module.agoracall.download.PluginInstaller;
import cn.pelderix.meetoftuhao.module.base.activity.EmbedHtmlActivity;
import cn.pelderix.meetoftuhao.module.pay.adapter.CardPagerAdapter;
import cn.pelderix.meetoftuhao.module.pay.adapter.PayTagAdapter;
import cn.pelderix.meetoftuhao.module.pay.adapter.VipTagAdapter2;
import cn.pelderix.meetoftuhao.module.pay.constant.PayConstants;
import cn.pelderix.meetoftuhao.module.pay.view.PromptDialog;
import cn.pelderix.meetoftuhao.module.user.activity.PhoneBoundActivity;
import cn.pelderix.meetoftuhao.recevier.Receiver;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.DateUtils;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorrotro.webpay.manager.PayCallback;
import com.lorrotro.webpay.manager.PayLauncher;
import com.lorrotro.webpay.PayController;
import com.lorrotro.webpay.WebPayListener;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import frame.analytics.EventReporter;
import frame.analytics.EventShortcuts;
import frame.analytics.service.MyBackService;
import frame.http2.JsonResult;
import frame.util.NetUtil;
import frame.view.PressButton;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.message.InformationNotificationMessage;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements both click interfaces itself: onClick serves the back layout and the two pay buttons,
 * while onItemClick serves both package ListViews, which share this listener and are told apart
 * only by payMode.
 */
public class QuickPayTypeToTalkActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * Values stored in payMode; onItemClick and requestPay compare against them, so payMode must
     * hold one of these before a list row or pay button is used.
     */
    private static final String MODE_VIP = StringDecoder.decode("");
    private static final String MODE_FCOIN = StringDecoder.decode("");

    /**
     * bindViews compares sourceType with TYPE_TALK; any other non-empty source type takes the else
     * branch there.
     */
    public static final String TYPE_TALK = StringDecoder.decode("");
    public static final String TYPE_CALL = StringDecoder.decode("");

    private TextView moneyText;
    private TextView moneyMinusText;
    private PressButton wechatPayButton;
    private PressButton alipayButton;
    private PayTagAdapter payTagAdapter;
    private VipTagAdapter2 vipTagAdapter;
    private User user;
    private String sourceType;
    /**
     * Seconds left, read from the intent extra (0 when absent) and decremented on the main thread
     * by handler message 333.
     */
    private int countdownSeconds;
    // 倒计时相关
    private java.util.Timer countdownTimer;
    /**
     * Null until startCountdown runs and null again after stopCountdown, so onDestroy can call
     * stopCountdown without knowing whether a countdown started.
     */
    private java.util.TimerTask countdownTask;

    /**
     * Order number from the latest 111 or 112 response; onResume, the web pay error path and the
     * receiver's second action use it, and that receiver path sends nothing while it is empty.
     */
    private String orderNo;
    // VIP还是fcoin
    private String payMode;
    /**
     * Filled from responses 109 and 110; only the list for the current payMode is requested, so
     * the other one stays null.
     */
    private List<VipTag> vipTags;
    private List<PayTagFcoin> fcoinTags;
    private ViewPager viewPager;
    /**
     * Holds one ListView, chosen in initLists, which is the sole page given to CardPagerAdapter.
     */
    private List<View> pages;
    private ListView fcoinList;
    private ListView vipList;
    private RelativeLayout backLayout;
    private SimpleDraweeView headImage;
    private TextView nameText;
    private TextView stateText;
    private TextView countTimeText;
    private TextView topInfoText;
    /**
     * Created in the field initialiser with this activity as context; registerApp is called with
     * the app id from each 112 response just before sendReq.
     */
    private final IWXAPI wxApi = WXAPIFactory.createWXAPI(this, null);
    /**
     * Set once PayController or KiwiSdk reports ready, so later payments skip initialisation; a
     * failed init leaves the flag false and the next payment tries again.
     */
    private boolean webPayReady = false;
    private boolean kiwiReady = false;
    /**
     * Set after a 112 response hands the payment to the WeChat app or an embedded page; onResume
     * then sends one order query (212) and clears it, and payResultReceiver clears it when a
     * result broadcast arrives first.
     */
    private boolean waitingPayResult = false;
    /**
     * Both are set from element 0 when their list loads; requestPay, the price refreshers and the
     * receiver read them without null checks, which is why the pay buttons stay disabled until a
     * list has loaded.
     */
    private VipTag selectedVipTag = null;
    private PayTagFcoin selectedFcoinTag = null;

    /**
     * Order matters: initViews must precede initFromIntent, whose list loaders disable the pay
     * buttons, and initLists must precede the list responses that set adapters on fcoinList or
     * vipList. bindViews needs the user and sourceType that initFromIntent reads. The window is
     * sized to full width and content height before request 87 asks which pay channels to show.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yh_quick_pay_type_talk_layout);
        initViews();
        initLists();
        initPager();
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setWindowAnimations(R.style.photo_detail_dialog_style);
        initFromIntent();
        bindViews();
        registerReceivers();
        RequestFactory.buildPayChannelsRequest().execute(QuickPayTypeToTalkActivity.this.getActivity(), 87);
    }

    /**
     * Reads the return page class, the user, the source type and the countdown length from the
     * extras, then picks payMode and starts loading the matching list. A null class extra leaves
     * MyApplication.returnPageClass as it was. The isVipOrPaid test is the same one initLists
     * uses, so the list that loads is the one on the pager page.
     */
    private void initFromIntent() {
        Class<?> classRef = (Class<?>) getIntent().getSerializableExtra(StringDecoder.decode(""));
        user = (User) getIntent().getSerializableExtra(StringDecoder.decode(""));
        sourceType = getIntent().getStringExtra(StringDecoder.decode(""));
        countdownSeconds = getIntent().getIntExtra(StringDecoder.decode(""), 0);
        if (classRef != null) {
            MyApplication.returnPageClass = classRef;
        }
        if (MyApplication.isVipOrPaid()) {
            payMode = MODE_FCOIN;
            loadFcoinPayList();
            EventShortcuts.reportEvent29();
        } else {
            payMode = MODE_VIP;
            loadVipPayList();
            EventShortcuts.reportEvent27();
        }
        // Reported in both modes, after the mode-specific event.
        EventShortcuts.reportEvent28();
    }

    /**
     * Fills the header from user, using the hobby value through CommonUtils.ensurePrefix as image
     * URI and the signature as name. A positive countdown takes precedence over the source type;
     * TYPE_TALK shows a count text that depends on VIP state, and any other type hides
     * countTimeText. An empty sourceType leaves both texts as laid out.
     */
    private void bindViews() {
        if (user != null) {
            headImage.setImageURI(Uri.parse(CommonUtils.ensurePrefix(user.getHobby())));
            nameText.setText(user.getSignature());
        }
        if (!TextUtils.isEmpty(sourceType)) {
            if (countdownSeconds > 0) {
                // 触发倒计时模式
                startCountdown();
            } else if (TextUtils.equals(sourceType, TYPE_TALK)) {
                stateText.setText(StringDecoder.decode(""));
                countTimeText.setText(
                        MyApplication.isVipOrPaid() ? StringDecoder.decode("") : StringDecoder.decode(""));
            } else {
                stateText.setText(
                        MyApplication.isVipOrPaid() ? StringDecoder.decode("") : StringDecoder.decode("")
                );
                countTimeText.setVisibility(View.GONE);
            }
        }
        // VIP or paid users get the call price formatted with a DecimalFormat pattern followed by
        // buildTimeText(); everyone else gets one fixed text.
        topInfoText.setText(MyApplication.isVipOrPaid()
                ? StringDecoder.decode("")
                + new DecimalFormat(StringDecoder.decode("")).format(MyApplication.userDataConfig.getCallPrice()) + StringDecoder.decode(
                "") + buildTimeText() : StringDecoder.decode(""));
    }

    /**
     * Divides the configured call duration by 60 to build a label. For 120, 120 / 60 = 2 is above
     * 1 and 120 % 60 = 0, so "2" plus a suffix is returned. For 60, 60 / 60 = 1 is not above 1, so
     * minute stays empty and only the suffix is returned. For 90, 90 % 60 = 30, so the raw 90 is
     * printed with the other suffix.
     */
    private String buildTimeText() {
        String minute = "";
        if (MyApplication.userDataConfig.getCallDuration() / 60 > 1) {
            minute = MyApplication.userDataConfig.getCallDuration() / 60 + "";
        }
        return MyApplication.userDataConfig.getCallDuration() % 60 == 0
                ? minute + StringDecoder.decode("")
                : MyApplication.userDataConfig.getCallDuration() + StringDecoder.decode("");
    }

    /**
     * Ticks on a java.util.Timer thread every 1000 ms, starting immediately; the task only posts
     * message 333, so every view change happens on the main thread in handler. With
     * countdownSeconds 3, the ticks show 2 at 0 s and 1 at 1 s, and at 2 s the count reaches 0 and
     * the timer stops.
     */
    private void startCountdown() {
        countdownTimer = new java.util.Timer();
        countdownTask = new java.util.TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(333);
            }
        };
        countdownTimer.schedule(countdownTask, 0, 1000);
    }

    /**
     * Cancels and clears the task and the timer independently, so it does nothing when no
     * countdown ran and can be called more than once, as the 333 handler and onDestroy both do.
     */
    private void stopCountdown() {
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    /**
     * setIntent makes getIntent() inside initFromIntent read the new extras. Only the extras,
     * payMode and the package list are refreshed here; the header texts and any countdown keep
     * what bindViews set in onCreate.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent != null) {
            initFromIntent();

        }
    }

    /**
     * When a 112 payment left the app, coming back sends one order-status query (212) for orderNo,
     * answered in onSuccess. queryKiwiPay runs on every resume so that a KWPay payment finished
     * while the app was away is picked up.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (waitingPayResult) {
            showCustomDialog(null);
            RequestFactory.buildPairSessionRequest(StringDecoder.decode(""), orderNo).execute(getActivity(), 212);
            waitingPayResult = false;
        }
        queryKiwiPay();
    }

    /**
     * All three clickable views report to onClick in this activity.
     */
    private void initViews() {
        backLayout = (RelativeLayout) findViewById(R.id.yh_quick_pay_talk_be_vip_type_back_rl);
        headImage = (SimpleDraweeView) findViewById(R.id.yh_quick_pay_talk_be_vip_type_head_iv);
        nameText = (TextView) findViewById(R.id.yh_quick_pay_talk_be_vip_type_name_tv);
        stateText = (TextView) findViewById(R.id.yh_quick_pay_talk_be_vip_type_state_tv);
        countTimeText = (TextView) findViewById(R.id.yh_quick_pay_talk_be_vip_type_count_time_tv);
        topInfoText = (TextView) findViewById(R.id.yh_quick_pay_talk_be_type_viewpager_top_info_tv);
        viewPager = (ViewPager) findViewById(R.id.yh_quick_pay_talk_be_type_viewpager);
        moneyText = (TextView) findViewById(R.id.yh_quick_pay_talk_be_type_money_tv);
        moneyMinusText = (TextView) findViewById(R.id.yh_quick_pay_talk_be_type_money_minus_tv);
        wechatPayButton = (PressButton) findViewById(R.id.yh_quick_pay_talk_be_type_wechatpay_btn);
        alipayButton = (PressButton) findViewById(R.id.yh_quick_pay_talk_be_type_alipay_btn);
        backLayout.setOnClickListener(this);
        wechatPayButton.setOnClickListener(this);
        alipayButton.setOnClickListener(this);
    }

    /**
     * Shows the loading dialog and disables the pay buttons until response 110 or its failure;
     * onSuccess re-enables them only when a non-empty list arrives.
     */
    private void loadVipPayList() {
        showCustomDialog(null);
        RequestFactory.buildVipPackagesRequest(0).execute(getActivity(), 110);
        setPayButtonsEnabled(false);
    }

    /**
     * Same pattern as loadVipPayList, answered by response 109.
     */
    private void loadFcoinPayList() {
        showCustomDialog(null);
        RequestFactory.buildFcoinPackagesRequest().execute(getActivity(), 109);
        setPayButtonsEnabled(false);
    }

    private void setPayButtonsEnabled(boolean enabled) {
        wechatPayButton.setEnabled(enabled);
        alipayButton.setEnabled(enabled);
    }

    /**
     * Inflates the shared list layout twice so each mode has its own ListView, and gives both the
     * item listener. Only the ListView for the current mode becomes a page, matching the list
     * initFromIntent requests.
     */
    private void initLists() {
        LayoutInflater inflater = getLayoutInflater();
        pages = new ArrayList<View>();

        fcoinList = (ListView) inflater.inflate(R.layout.yh_quick_pay_talk_list, null)
                .findViewById(R.id.yh_quick_pay_talk_lv);
        vipList = (ListView) inflater.inflate(R.layout.yh_quick_pay_talk_list, null)
                .findViewById(R.id.yh_quick_pay_talk_lv);

        fcoinList.setOnItemClickListener(this);
        vipList.setOnItemClickListener(this);

        if (MyApplication.isVipOrPaid()) {
            pages.add(fcoinList);
        } else {
            pages.add(vipList);
        }
    }

    /**
     * The pager has a single page, so item 0 is the only one that can be shown.
     */
    private void initPager() {
        viewPager.setAdapter(new CardPagerAdapter(getActivity(), pages));
        viewPager.setCurrentItem(0);
    }

    /**
     * The WeChat button checks that the WeChat app is installed before posting 112; the Alipay
     * button posts 111 with no check. handleMessage then chooses the pay-way code and calls
     * requestPay.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yh_quick_pay_talk_be_vip_type_back_rl:
                showExitDialog();
                break;
            case R.id.yh_quick_pay_talk_be_type_wechatpay_btn:
                if (wxApi.isWXAppInstalled()) {
                    handler.obtainMessage(112).sendToTarget();
                } else {
                    showToast(StringDecoder.decode(""));
                }
                break;
            case R.id.yh_quick_pay_talk_be_type_alipay_btn:
                handler.obtainMessage(111).sendToTarget();
                break;

            default:
                break;

        }
    }

    /**
     * position indexes the list of the current mode; setData hands it to the adapter as the
     * selected row before the price line is recomputed.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (TextUtils.equals(payMode, MODE_FCOIN)) {
            selectedFcoinTag = fcoinTags.get(position);
            payTagAdapter.setData(fcoinTags, position);
            refreshPayPrice();
        } else if (TextUtils.equals(payMode, MODE_VIP)) {
            selectedVipTag = vipTags.get(position);
            vipTagAdapter.setData(vipTags, position);
            refreshVipPrice();
        }
    }

    /**
     * Creates an order for the selected package: payWay is the channel code chosen in handler and
     * what (111 or 112) tags the response for onSuccess. MyBackService is started first with the
     * selected package's discount. A VIP package uses buildCardDetailRequest when it carries an
     * fcoin add-on that the adapter has checked, otherwise buildCardRequestWithTag; an fcoin
     * package uses buildCardRequest with its id. The buttons stay disabled until the response or
     * its failure.
     */
    private void requestPay(int payWay, int what) {
        String discount = "";
        if (TextUtils.equals(MODE_VIP, payMode)) {
            discount = selectedVipTag.getDiscount() + "";
        } else if (TextUtils.equals(MODE_FCOIN, payMode)) {
            discount = selectedFcoinTag.getDiscount() + "";
        }
        startService(new Intent(this, MyBackService.class).setAction(StringDecoder.decode("")).putExtra(
                StringDecoder.decode(""), StringDecoder.decode(""))
                .putExtra(StringDecoder.decode(""), discount));
        if (TextUtils.equals(MODE_VIP, payMode)) {
            if (selectedVipTag.getTagType() == 0) {
                showCustomDialog(null);

                // The add-on request is chosen under the same condition that makes refreshVipPrice
                // include the add-on in the shown price.
                if (selectedVipTag.getFcoin() != null && vipTagAdapter.hasCheckedPosition()) {
                    RequestFactory.buildCardDetailRequest(selectedVipTag.getVipId(), 1,
                            payWay, null, -1,
                            "").execute(getActivity(), what);
                } else {
                    RequestFactory.buildCardRequestWithTag(selectedVipTag.getVipId(), payWay, null, -1,
                            "").execute(getActivity(), what);
                }
                setPayButtonsEnabled(false);
            } else {
                if (!TextUtils.isEmpty("") && !CommonUtils.isPhoneNumber("")) {
                    showToast(StringDecoder.decode(""));
                } else {
                    showCustomDialog(null);

                    if (selectedVipTag.getFcoin() != null && vipTagAdapter.hasCheckedPosition()) {
                        RequestFactory.buildCardDetailRequest(selectedVipTag.getVipId(), 1,
                                payWay, null, -1,
                                "").execute(getActivity(), what);
                    } else {
                        RequestFactory.buildCardRequestWithTag(selectedVipTag.getVipId(), payWay, null, -1,
                                "").execute(getActivity(), what);
                    }
                    setPayButtonsEnabled(false);
                    if (!TextUtils.isEmpty("")) {
                        NetUtil.putString(
                                StringDecoder.decode("") + MyApplication.currentUser.getUserId(),
                                "");
                    }
                }
            }
        } else if (TextUtils.equals(MODE_FCOIN, payMode)) {
            // Reported for each fcoin order attempt, before the request goes out.
            EventShortcuts.reportEvent48();
            showCustomDialog(null);
            RequestFactory.buildCardRequest(selectedFcoinTag.getId(), payWay, null, -1).execute(getActivity(),
                    what);
            setPayButtonsEnabled(false);
        }
    }

    /**
     * A failed order request (111, 112) only re-enables the buttons so the user can retry. A
     * failed package load (109, 110) or flag request (666) closes the window with RESULT_OK and an
     * extra, the same shape as the empty-list paths in onSuccess.
     */
    @Override
    public void onRequestFailed(int what) {
        super.onRequestFailed(what);
        if (what == 111 || what == 112) {
            setPayButtonsEnabled(true);
        } else if (what == 666 || what == 109 || what == 110) {
            Intent intent = new Intent();
            intent.putExtra(StringDecoder.decode(""),
                    StringDecoder.decode(""));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Dispatches on the request code. code is read from the same field for every response, with 0
     * treated as success. dismissLoading runs before the switch, for every code.
     */
    @Override
    public void onSuccess(JsonResult result, int what) {
        dismissLoading();
        JSONObject jsonObject = result.getJsonObject();
        int code = jsonObject.optInt(StringDecoder.decode(""));
        switch (what) {
            // A channel key that is present with a false value hides its button; an absent key
            // leaves the button visible.
            case 87:
                if (code == 0) {
                    if (jsonObject.has(StringDecoder.decode(""))) {
                        if (!jsonObject.optBoolean(
                                StringDecoder.decode(""))) {
                            wechatPayButton.setVisibility(View.GONE);
                        }
                    }
                    if (jsonObject.has(StringDecoder.decode(""))) {
                        if (!jsonObject.optBoolean(
                                StringDecoder.decode(""))) {
                            alipayButton.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            // The fcoin list is filtered before the adapter is built, the first remaining tag is
            // preselected, and the buttons are enabled. An empty or unparsable list, or a non-zero
            // code, shows a toast and closes the window.
            case 109:
                if (code == 0) {
                    fcoinTags = ResponseParser.parsePayTagFcoins(jsonObject);
                    if (fcoinTags != null && !fcoinTags.isEmpty()) {
                        filterFcoinTags();
                        payTagAdapter = new PayTagAdapter(this, fcoinTags);
                        fcoinList.setAdapter(payTagAdapter);
                        selectedFcoinTag = fcoinTags.get(0);
                        refreshPayPrice();


                        // When the selected tag expires in the adapter, the selection falls back
                        // to element 0 and the price is recomputed; an expired tag that is not
                        // selected changes nothing here.
                        payTagAdapter.setExpireListener(new PayTagAdapter.OnTagExpireListener() {
                            @Override
                            public void onTagExpired(int position, PayTagFcoin tag) {
                                if (selectedFcoinTag == tag) {
                                    selectedFcoinTag = fcoinTags.get(0);
                                    payTagAdapter.setData(fcoinTags, 0);
                                    refreshPayPrice();
                                }
                            }
                        });
                        setPayButtonsEnabled(true);
                    } else {
                        showToast(StringDecoder.decode(""));
                        Intent intent = new Intent();
                        intent.putExtra(StringDecoder.decode(""),
                                StringDecoder.decode(""));
                        setResult(RESULT_OK, intent);
                        super.finish();
                    }
                } else {
                    showToast(jsonObject.optString(StringDecoder.decode("")));
                    Intent intent = new Intent();
                    intent.putExtra(StringDecoder.decode(""),
                            StringDecoder.decode(""));
                    setResult(RESULT_OK, intent);
                    super.finish();
                }
                break;
            // filterVipTags removes add-ons before the adapter is built. Row 0 is both marked in
            // the adapter and stored as selectedVipTag. Both listeners only recompute the price
            // because the adapter tracks which row and add-on are checked.
            case 110:
                if (code == 0) {
                    Vip vip = ResponseParser.parseVip(jsonObject);
                    if (vip != null && (vipTags = vip.getVipTags()) != null && !vipTags.isEmpty()) {
                        filterVipTags();
                        vipTagAdapter = new VipTagAdapter2(this, vipTags);
                        vipList.setAdapter(vipTagAdapter);
                        vipTagAdapter.setData(vipTags, 0);
                        selectedVipTag = vipTags.get(0);
                        refreshVipPrice();

                        vipTagAdapter.setCheckedListener(new VipTagAdapter2.OnVipTagCheckedListener() {
                            @Override
                            public void onVipTagChecked(VipTag tag) {
                                refreshVipPrice();
                            }
                        });


                        vipTagAdapter.setSelectionListener(new VipTagAdapter2.OnVipTagSelectedListener() {
                            @Override
                            public void onVipTagSelected(int position, VipTag tag) {
                                refreshVipPrice();
                            }
                        });
                        setPayButtonsEnabled(true);
                    } else {
                        showToast(StringDecoder.decode(""));
                        Intent intent = new Intent();
                        intent.putExtra(StringDecoder.decode(""),
                                StringDecoder.decode(""));
                        setResult(RESULT_OK, intent);
                        super.finish();
                    }
                } else {
                    showToast(jsonObject.optString(StringDecoder.decode("")));
                    Intent intent = new Intent();
                    intent.putExtra(StringDecoder.decode(""),
                            StringDecoder.decode(""));
                    setResult(RESULT_OK, intent);
                    super.finish();
                }
                break;
            // A payType of 1 sends the order to the web pay launcher; any other value passes the
            // params string from data to AlipayHelper. The buttons are re-enabled whatever the
            // outcome so that another attempt is possible.
            case 111: {
                if (code == 0) {
                    JSONObject data = jsonObject
                            .optJSONObject(
                                    StringDecoder.decode(""));
                    String params = data.optString(
                            StringDecoder.decode(""));
                    orderNo = jsonObject
                            .optString(StringDecoder.decode(""));
                    int payType = jsonObject.optInt(StringDecoder.decode(
                            ""));
                    if (payType == 1) {
                        startWebPay(orderNo, data, StringDecoder.decode(
                                ""));
                    } else {
                        new AlipayHelper(QuickPayTypeToTalkActivity.this).pay(params);
                    }
                } else {
                    showToast(jsonObject.optString(StringDecoder.decode(
                            "")));
                }
                setPayButtonsEnabled(true);
                break;
            }
            // A payType of 1 goes to web pay and 3 goes to KWPay. Otherwise data either names an
            // embedded page, which opens in EmbedHtmlActivity, or carries the PayReq fields sent
            // through wxApi. In both of those last cases waitingPayResult makes onResume check the
            // order when the user returns.
            case 112: {
                if (code == 0) {
                    JSONObject data = jsonObject
                            .optJSONObject(
                                    StringDecoder.decode(""));
                    orderNo = jsonObject
                            .optString(StringDecoder.decode(""));
                    int payType = jsonObject.optInt(StringDecoder.decode(
                            ""));
                    if (payType == 1) {
                        startWebPay(orderNo, data, StringDecoder.decode(
                                ""));
                    } else if (payType == 3) { // KiwiPay WX H5
                        startKiwiPay(orderNo, data, KWPay.PAY_METHOD.WX_H5);
                    } else {
                        // Without a data object only a toast is shown and waitingPayResult stays
                        // as it was.
                        if (data != null) {
                            if (TextUtils.equals(data.optString(StringDecoder.decode(
                                    "")), StringDecoder.decode(
                                    ""))) {
                                openPageWithThreeExtras(EmbedHtmlActivity.class, StringDecoder.decode(
                                        ""),
                                        data.optString(StringDecoder.decode(
                                                "")),
                                        StringDecoder.decode(
                                                ""),
                                        data.optString(StringDecoder.decode(
                                                "")),
                                        StringDecoder.decode(
                                                ""),
                                        StringDecoder.decode(
                                                ""));
                            } else {
                                PayReq req = new PayReq();
                                req.appId = data.optString(StringDecoder.decode(
                                        ""));
                                req.partnerId = data.optString(StringDecoder.decode(
                                        ""));
                                req.prepayId = data.optString(StringDecoder.decode(
                                        ""));
                                req.packageValue = data.optString(StringDecoder.decode(
                                        ""));
                                req.nonceStr = data.optString(StringDecoder.decode(
                                        ""));
                                req.timeStamp = data.optString(StringDecoder.decode(
                                        ""));
                                req.sign = data.optString(StringDecoder.decode(
                                        ""));
                                // registerApp uses the app id from this same response immediately
                                // before sendReq, so the request goes out under that id.
                                wxApi.registerApp(data.optString(StringDecoder.decode(
                                        "")));
                                wxApi.sendReq(req);
                            }
                            waitingPayResult = true;
                        } else {
                            showToast(StringDecoder.decode(
                                    ""));
                        }
                    }
                } else {
                    showToast(jsonObject.optString(StringDecoder.decode(
                            "")));
                }
                setPayButtonsEnabled(true);
                break;
            }
            // Coordinates are saved only when code is 0, but the window closes with RESULT_OK
            // either way.
            case 120: {
                if (code == 0) {
                    MyApplication.saveCoordinates(jsonObject.optDouble(StringDecoder.decode(
                            "")), jsonObject.optDouble(
                            StringDecoder.decode("")));
                }

                Intent intent = new Intent();
                intent.putExtra(StringDecoder.decode(
                        ""), StringDecoder.decode(
                        ""));
                setResult(RESULT_OK, intent);
                super.finish();
                break;
            }
            // 311 and 312 come from a web pay error and 212 from onResume. When the status does
            // not match the fixed value, the broadcast's int extra is 1 for 311 and 2 for the
            // others, and its boolean extra is true for 311 and 312 and false for 212.
            case 311:
            case 312:
            case 212: {
                if (code == 0) {
                    String status = jsonObject.optString(StringDecoder.decode(
                            ""));
                    if (!TextUtils.isEmpty(status) && status.equalsIgnoreCase(StringDecoder.decode(
                            ""))) {
                        showToast(StringDecoder.decode(
                                ""));
                        sendBroadcast(new Intent(StringDecoder.decode(
                                "")));
                    } else {
                        showToast(StringDecoder.decode(
                                ""));
                        sendBroadcast(new Intent(StringDecoder.decode(
                                "")).putExtra(
                                StringDecoder.decode(
                                        ""),
                                what == 311 ? 1 : 2)
                                .putExtra(StringDecoder.decode(
                                        ""),
                                        StringDecoder.decode(
                                                ""))
                                .putExtra(StringDecoder.decode(
                                        ""),
                                        StringDecoder.decode(
                                                ""))
                                .putExtra(StringDecoder.decode(
                                        ""), what != 212));
                    }
                } else {
                    showToast(jsonObject.optString(StringDecoder.decode(
                            "")));
                }
                break;
            }
            // On success the user data is applied, and if experience is null or 0 it becomes 1 and
            // is saved. A broadcast to Receiver is then posted through a new Handler to run 5000
            // ms later, after this window has already finished.
            case 666: {
                if (code == 0) {
                    ResponseParser.applyUserData(jsonObject, false);
                    if (MyApplication.currentUser.getExperience() == null
                            || MyApplication.currentUser.getExperience() == 0) {
                        MyApplication.currentUser.setExperience(1);
                        MyApplication.saveUserData();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(QuickPayTypeToTalkActivity.this,
                                        Receiver.class);
                                intent.setAction(StringDecoder.decode(
                                        ""));
                                sendBroadcast(intent);
                            }
                        }, 5000);
                    }
                } else {
                    showToast(jsonObject.optString(StringDecoder.decode(
                            "")));
                }
                // Whatever the code, an empty stored value leads to a toast and PhoneBoundActivity
                // before this window closes.
                if (TextUtils.isEmpty(NetUtil.getString(StringDecoder.decode(
                        "")))) {
                    showToast(StringDecoder.decode(
                            ""));
                    openPage(PhoneBoundActivity.class);
                }
                Intent intent = new Intent();
                intent.putExtra(StringDecoder.decode(
                        ""), StringDecoder.decode(
                        ""));
                setResult(RESULT_OK, intent);
                super.finish();
                break;
            }
        }
    }

    // 过滤fcoin list
    private void filterFcoinTags() {
        // VIP or paid users lose tags whose count is 0 and tags with sortOrder 3; other users lose
        // tags whose count is 1. A sortOrder 3 tag is also dropped when DateUtils.isExpired
        // reports the stored value past 1 * 60 * 60 * 1000 = 3,600,000 ms.
        Iterator<PayTagFcoin> iterator = fcoinTags.iterator();
        while (iterator.hasNext()) {
            PayTagFcoin payTagFcoin = iterator.next();
            if (MyApplication.isVipOrPaid()) {
                if (payTagFcoin.getCount() == 0 || (payTagFcoin.getSortOrder() == 3)) {
                    iterator.remove();
                }
            } else {
                if (payTagFcoin.getCount() == 1) {
                    iterator.remove();
                }
            }
            // The contains check prevents a second removal of a tag the first branch already
            // removed, because a second Iterator.remove after one next() throws
            // IllegalStateException.
            if ((payTagFcoin.getSortOrder() == 3) && DateUtils
                    .isExpired(NetUtil.getString(StringDecoder.decode(
                            "")),
                            1 * 60 * 60 * 1000) && fcoinTags.contains(payTagFcoin)) {
                iterator.remove();
            }
        }
    }

    // 过滤vip list
    private void filterVipTags() {
        // Keeps every tag but may set its fcoin add-on to null: for VIP or paid users every add-on
        // goes, and for others an add-on bound to tag id 3 goes once the stored value is past the
        // same 3,600,000 ms window. Changing elements instead of removing them keeps this for-each
        // loop free of ConcurrentModificationException.
        for (VipTag vipTag : vipTags) {
            if (MyApplication.isVipOrPaid() && vipTag.getFcoin() != null) {
                vipTag.setFcoin(null);
            }
            if (vipTag.getFcoin() != null && vipTag.getFcoin().getBindTagId() == 3 && DateUtils
                    .isExpired(NetUtil.getString(StringDecoder.decode(
                            "")),
                            1 * 60 * 60 * 1000)) {
                vipTag.setFcoin(null);
            }
        }
    }

    /**
     * Unregisters the receiver registered in onCreate, clears the return page class that
     * initFromIntent may have set, and stops the countdown so the timer thread no longer posts 333
     * to a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (payResultReceiver != null) {
            unregisterReceiver(payResultReceiver);
        }
        MyApplication.returnPageClass = null;
        stopCountdown();
    }

    /**
     * The first call shows loading and runs doWebPay from the init success callback; once
     * webPayReady is set, later calls go straight to doWebPay. A failed init only shows a toast,
     * so the order is not launched from here.
     */
    private void startWebPay(final String orderNo, final JSONObject data, final String channel) {
        if (webPayReady) {
            doWebPay(orderNo, data, channel);
        } else {
            showLoading(StringDecoder.decode(""));
            PayController.getInstance(this).initialize(new WebPayListener() {
                @Override
                public void onSuccess() {
                    dismissLoading();
                    webPayReady = true;
                    doWebPay(orderNo, data, channel);
                }

                @Override
                public void onFailure() {
                    dismissLoading();
                    showToast(StringDecoder.decode(""));
                }
            });
        }
    }

    /**
     * Passes orderNo, eight fields from data and channel to PayLauncher.startPay. Success
     * broadcasts the result action with an int extra of 2. An error starts an order query instead,
     * as 312 when channel matches one fixed constant and 311 otherwise, which lets onSuccess tell
     * the two paths apart.
     */
    private void doWebPay(final String orderNo, JSONObject data, final String channel) {
        PayLauncher.startPay(QuickPayTypeToTalkActivity.this, orderNo,
                data.optString(StringDecoder.decode("")),
                data.optString(StringDecoder.decode("")),
                data.optString(StringDecoder.decode("")),
                data.optString(StringDecoder.decode("")),
                data.optString(
                        StringDecoder.decode("")),
                data.optString(StringDecoder.decode("")), data
                        .optString(
                                StringDecoder.decode(
                                        "")), data
                        .optString(
                                StringDecoder.decode(
                                        "")), new PayCallback() {
                    @Override
                    public void onSuccess() {
                        showToast(StringDecoder.decode(
                                ""));
                        sendBroadcast(new Intent(StringDecoder.decode(
                                "")).putExtra(
                                StringDecoder.decode(
                                        ""), 2));
                    }

                    @Override
                    public void onError(String e) {
                        showCustomDialog(null);
                        if (TextUtils.equals(channel,
                                StringDecoder.decode(
                                        ""))) {
                            RequestFactory.buildPairSessionRequest(StringDecoder.decode(
                                    ""), orderNo).execute(
                                    getActivity(), 312);
                        } else {
                            RequestFactory.buildPairSessionRequest(StringDecoder.decode(
                                    ""), orderNo).execute(
                                    getActivity(), 311);
                        }
                    }
                },
                channel);
    }

    /**
     * Uses the same lazy-init pattern as startWebPay. KiwiSdk.init gets its app id from
     * PayConstants.KIWI_APP_IDS, keyed by this package name, and its error message is shown as a
     * toast.
     */
    private void startKiwiPay(final String orderNo, final JSONObject data, final KWPay.PAY_METHOD method) {
        if (kiwiReady) {
            doKiwiPay(orderNo, data, method);
        } else {
            showLoading(StringDecoder.decode(""));
            KiwiSdk.init(this, StringDecoder.decode(""), PayConstants.KIWI_APP_IDS.get(getPackageName()),
                    new KiwiSdkListener() {
                        @Override
                        public void onReady() {
                            dismissLoading();
                            kiwiReady = true;
                            doKiwiPay(orderNo, data, method);
                        }

                        @Override
                        public void onError(String msg) {
                            dismissLoading();
                            showToast(msg);
                        }
                    });
        }
    }

    /**
     * The amount goes to KWPay as an int of the data value times 100, so 12.5 becomes 1250. A
     * missing key makes optDouble return NaN, which the int cast turns into 0. Success sends the
     * same broadcast as web pay success.
     */
    private void doKiwiPay(String orderNo, JSONObject data, KWPay.PAY_METHOD method) {
        KWPay.pay(this, orderNo,
                (int) (data.optDouble(StringDecoder.decode("")) * 100),
                data.optString(StringDecoder.decode("")), method,
                new KiwiPayCallback() {
                    @Override
                    public void onSuccess(String orderNo) {
                        showToast(StringDecoder.decode(""));
                        sendBroadcast(new Intent(StringDecoder.decode(""))
                                .putExtra(StringDecoder.decode(""), 2));
                    }

                    @Override
                    public void onError(String orderNo, String msg) {
                        showToast(msg);
                    }
                });
    }

    /**
     * Asks KWPay for a payment still pending from an earlier attempt. Success sends the same
     * result broadcast as doKiwiPay, and an error shows its message.
     */
    private void queryKiwiPay() {
        KWPay.checkPendingPayment(this, new KiwiPayCallback() {
            @Override
            public void onSuccess(String orderNo) {
                showToast(StringDecoder.decode(""));
                sendBroadcast(new Intent(StringDecoder.decode(""))
                        .putExtra(StringDecoder.decode(""), 2));
            }

            @Override
            public void onError(String orderNo, String msg) {
                showToast(msg);
            }
        });
    }

    /**
     * Called once from onCreate and matched by the single unregister in onDestroy.
     */
    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(StringDecoder.decode(""));
        filter.addAction(StringDecoder.decode(""));
        registerReceiver(payResultReceiver, filter);
    }

    /**
     * On the first action, MyBackService is started again with the selected discount and the back
     * service is started. For VIP the user flag is requested (666), two flags are stored, a plugin
     * install may begin, and a notice is inserted at the top of a customer-service conversation.
     * For fcoin a flag is stored, the amount is reported, coordinates are requested (120) and
     * Receiver is notified. Responses 666 and 120 then close the window.
     */
    private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(StringDecoder.decode(""))) {
                String discount = "";
                if (TextUtils.equals(StringDecoder.decode(""), payMode)) {
                    discount = selectedVipTag.getDiscount() + "";
                } else if (TextUtils.equals(StringDecoder.decode(""), payMode)) {
                    discount = selectedFcoinTag.getDiscount() + "";
                }
                startService(new Intent(QuickPayTypeToTalkActivity.this, MyBackService.class).setAction(StringDecoder.decode("")).putExtra(
                        StringDecoder.decode(""), StringDecoder.decode(""))
                        .putExtra(StringDecoder.decode(""), discount));
                EventReporter.startBackService(MyApplication.currentUser, MyApplication.exitFlag);
                if (TextUtils.equals(StringDecoder.decode(""), payMode)) {//vip
                    showCustomDialog(null);
                    RequestFactory.buildFlagRequest(selectedVipTag.getTagType(), 0).execute(getActivity(),
                            666, StringDecoder.decode(""));
                    NetUtil.putBoolean(
                            StringDecoder.decode(""), true);
                    NetUtil.putBoolean(StringDecoder.decode(
                            ""), true);
                    // The install starts only while PluginInstaller's installState is 0.
                    if (PluginInstaller.getInstance().installState == 0) {
                        PluginInstaller.getInstance().installPlugin(
                                StringDecoder.decode(""),
                                StringDecoder.decode(""));
                    }
                    InformationNotificationMessage informationNotificationMessage = InformationNotificationMessage.obtain(StringDecoder.decode(
                            ""));
                    RongIM.getInstance()
                            .insertMessage(Conversation.ConversationType.CUSTOMER_SERVICE,
                                    StringDecoder.decode(
                                            ""),
                                    StringDecoder.decode(
                                            ""),
                                    informationNotificationMessage, null);
                    RongIM.getInstance()
                            .setConversationToTop(Conversation.ConversationType.CUSTOMER_SERVICE,
                                    StringDecoder.decode(
                                            ""), true,
                                    null);
                } else if (TextUtils.equals(StringDecoder.decode(""), payMode)) {//fcoin
                    NetUtil.putBoolean(
                            StringDecoder.decode(""), true);
                    EventShortcuts.reportEvent49();
                    // The cast to int drops any fraction of the discount before it is reported.
                    EventShortcuts.reportEventValue(((int) selectedFcoinTag.getDiscount()) + "");
                    showCustomDialog(null);
                    RequestFactory.buildCoordinatesRequest().execute(getActivity(), 120, StringDecoder.decode(""));
                    Intent intent1 = new Intent(QuickPayTypeToTalkActivity.this, Receiver.class);
                    intent1.setAction(StringDecoder.decode(""));
                    sendBroadcast(intent1);
                }
                // Clearing the flag here stops onResume from sending a second order query after
                // this result.
                waitingPayResult = false;
            } else if (action.equals(StringDecoder.decode(""))) {
                // Reads status (default -1), source, content and a check flag from the extras and
                // forwards them with orderNo; while orderNo is empty, for example before any order
                // exists, no report is sent.
                int status = intent.getIntExtra(StringDecoder.decode(
                        ""), -1);
                String source = intent.getStringExtra(StringDecoder.decode(
                        ""));
                String content = intent.getStringExtra(StringDecoder.decode(
                        ""));
                boolean check = intent.getBooleanExtra(StringDecoder.decode(
                        ""), false);
                if (!StringDecoder.decode("").equals(StringDecoder.decode("")) && !TextUtils
                        .isEmpty(orderNo)) {
                    RequestFactory
                            .buildPayResultRequest(status, orderNo, source, content, check)
                            .execute(getActivity(), 0, StringDecoder.decode(
                                    ""));
                }
                waitingPayResult = false;
            }
        }
    };

    /**
     * onStay does nothing, so the dialog only closes; onExit returns RESULT_OK with an extra and
     * finishes, the same result shape as the other exit paths.
     */
    private void showExitDialog() {
        PromptDialog dialog = new PromptDialog(this, 1);
        dialog.setListener(new PromptDialog.PromptClickListener() {
            @Override
            public void onStay() {

            }

            @Override
            public void onExit() {
                Intent intent = new Intent();
                intent.putExtra(StringDecoder.decode(""), StringDecoder.decode(""));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Any key event that reaches this method opens the exit dialog before the base handling runs,
     * and the base class's return value is passed on.
     */
    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        showExitDialog();
        return super.handleKeyDown(keyCode, event);
    }

    /**
     * With a checked add-on, the price is discount + add-on price - reduction (30 + 10 - 5 = 35),
     * and the second line shows the reduction of 5. Otherwise only the discount is shown and the
     * second line is cleared.
     */
    private void refreshVipPrice() {
        if (selectedVipTag.getFcoin() != null && vipTagAdapter.hasCheckedPosition()) {
            moneyText.setText(CommonUtils.formatNumber(
                    selectedVipTag.getDiscount()
                            + selectedVipTag.getFcoin().getPrice()
                            - selectedVipTag.getFcoin().getReduction())
                    + StringDecoder.decode(""));
            moneyMinusText.setText(StringDecoder.decode("")
                    + selectedVipTag.getFcoin().getReduction()
                    + StringDecoder.decode(""));
        } else {
            moneyText.setText(CommonUtils.formatNumber(selectedVipTag.getDiscount())
                    + StringDecoder.decode(""));
            moneyMinusText.setText("");
        }
    }

    /**
     * fcoin packages have no add-on, so only the discount is shown and the reduction line is
     * cleared.
     */
    private void refreshPayPrice() {
        moneyText.setText(CommonUtils.formatNumber(selectedFcoinTag.getDiscount())
                + StringDecoder.decode(""));
        moneyMinusText.setText("");
    }

    /**
     * Created with the activity, on the main thread, so it can update views for the 333 ticks
     * posted from the Timer thread. For 111 and 112 it tests fixed constant pairs in order; the
     * first matching pair chooses the pay-way code, and the final else uses the same code as the
     * first branch.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 111: // 支付宝
                    if (StringDecoder.decode("").equals(StringDecoder.decode(""))) {
                        requestPay(2110100, 111);
                    } else if (StringDecoder.decode("").equals(StringDecoder.decode(""))) {
                        requestPay(2110200, 111);
                    } else if (StringDecoder.decode("").equals(StringDecoder.decode(""))) {
                        requestPay(2110300, 111);
                    } else if (StringDecoder.decode("").equals(StringDecoder.decode(""))) {
                        requestPay(2120100, 111);
                    } else if (StringDecoder.decode("").equals(StringDecoder.decode(""))) {
                        requestPay(2130100, 111);
                    } else if (StringDecoder.decode("").equals(StringDecoder.decode(""))) {
                        requestPay(2150100, 111);
                    } else {
                        requestPay(2110100, 111);
                    }
                    break;
                case 112: // 微信
                    if (StringDecoder.decode("").equals(StringDecoder.decode(""))) {
                        requestPay(2210100, 112);
                    } else if (StringDecoder.decode("").equals(StringDecoder.decode(""))) {
                        requestPay(2210200, 112);
                    } else if (StringDecoder.decode("").equals(StringDecoder.decode(""))) {
                        requestPay(2210300, 112);
                    } else if (StringDecoder.decode("").equals(StringDecoder.decode(""))) {
                        requestPay(2220100, 112);
                    } else if (StringDecoder.decode("").equals(StringDecoder.decode(""))) {
                        requestPay(2230100, 112);
                    } else if (StringDecoder.decode("").equals(StringDecoder.decode(""))) {
                        requestPay(2250100, 112);
                    } else {
                        requestPay(2210100, 112);
                    }
                    break;
                // The count is decremented first, so the tick at 0 ms already shows one less than
                // the extra. At 0 the timer stops, the final texts are set and the end broadcast
                // goes out. removeMessages drops any 333 still queued, which would otherwise take
                // the count below 0 and send the broadcast again.
                case 333:
                    countdownSeconds--;
                    if (countdownSeconds > 0) {
                        stateText.setText(StringDecoder.decode(""));
                        countTimeText.setText(countdownSeconds + StringDecoder.decode(""));
                    } else {
                        stopCountdown();
                        stateText.setText(StringDecoder.decode(""));
                        countTimeText.setText(
                                MyApplication.isVipOrPaid() ? StringDecoder.decode("") : StringDecoder.decode("")
                        );
                        // 倒计时结束
                        sendBroadcast(new Intent(StringDecoder.decode("")));
                        removeMessages(333);
                    }
                    break;
                default:
                    break;
            }
        }
    };

}
