/*
 * Shows VIP packages and starts the payment screen from the package that is chosen. onCreate reads
 * launch extras into fields and into static MyApplication state, inflates the layout, then
 * requests packages with request code 123. For that reply, onSuccess parses it into vip, fills
 * packageList through a VipTagAdapter and, when phone-bill names exist, starts a two-second Timer
 * that cycles phoneList. Both adapters get the shared handler, whose message 123 carries an
 * Integer index into vip.getVipTags(); the handler builds a PayTag from that entry and opens
 * PayActivity1. MyApplication.hasPositiveGoldCount picks which header layout shows on load and on
 * each resume, and whether back finishes at once or first asks through PromptDialog.
 */
package cn.pelderix.meetoftuhao.module.pay.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.StringDecoder;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.api.RequestFactory;
import cn.pelderix.meetoftuhao.bean.PayTag;
import cn.pelderix.meetoftuhao.bean.Vip;
import cn.pelderix.meetoftuhao.bean.VipTag;
import cn.pelderix.meetoftuhao.json.ResponseParser;
import cn.pelderix.meetoftuhao.module.base.view.ConfirmDialog;
import cn.pelderix.meetoftuhao.module.pay.adapter.PhoneBillNameAdapter;
import cn.pelderix.meetoftuhao.module.pay.adapter.VipTagAdapter;
import cn.pelderix.meetoftuhao.module.pay.view.PromptDialog;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.UmengTracker;

import com.facebook.drawee.view.SimpleDraweeView;

import frame.analytics.EventShortcuts;
import frame.http2.JsonResult;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class NewVipActivity extends BaseActivity {

    private SimpleDraweeView headImage;
    private TextView nameText, endTimeText;
    private LinearLayout noVipLayout, phoneLayout, privilegesLayout, backLayout, phoneBillLayout;
    private RelativeLayout vipLayout;
    private ImageView renewImage;
    private ListView packageList, phoneList, privilegesList;
    private VipTagAdapter packageAdapter;
    private PhoneBillNameAdapter phoneAdapter;
    /**
     * The index from the last handler message 123; a null index is ignored.
     */
    private Integer selectedIndex;
    private PayTag payTag;
    private VipTag vipTag;
    private Vip vip;
    /**
     * Created only when the package reply has phone-bill names; cancelled and cleared in
     * onDestroy.
     */
    Timer scrollTimer;
    /**
     * Incremented before each scroll, so the first tick targets position 5, or wraps to 0 when the
     * list has five rows or fewer. Example: with 3 rows, 4 + 1 = 5 is at least 3, so the list
     * scrolls to 0.
     */
    int scrollPosition = 4;
    /**
     * Follows the chosen VipTag's sort order, false for 0 and true otherwise, and is copied into
     * PayTag.setEnabled.
     */
    private Boolean vipFlag = false;
    /**
     * Overwritten by the source extra only when that extra is non-empty; initViews compares it to
     * decide whether phoneBillLayout is shown.
     */
    private String billSource = StringDecoder.decode("");
    /**
     * Read from the intent with a default of false; it is forwarded to PayActivity1 and gates the
     * extra tracking calls.
     */
    private boolean autoPay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UmengTracker.trackVipPageOpen();
        // Must run before initViews, because initViews reads billSource, which is set here.
        initFromIntent();
        setContentView(R.layout.yh_pay_new_vip_main);
        initViews();
        showCustomDialog("");
        // The package request uses argument 1 here, where NewVipRenewActivity uses 0; the reply
        // comes back to onSuccess as what 123.
        RequestFactory.buildVipPackagesRequest(1).execute(this.getActivity(), 123);
        EventShortcuts.reportEvent27();
    }

    private void initFromIntent() {
        Class classRef = (Class) this.getIntent().getSerializableExtra(StringDecoder.decode(""));
        String versionText = this.getIntent().getStringExtra(StringDecoder.decode(""));
        String source = this.getIntent().getStringExtra(StringDecoder.decode(""));
        autoPay = this.getIntent().getBooleanExtra(StringDecoder.decode(""), false);
        // Only non-empty or non-null extras overwrite existing values, so the static
        // MyApplication.versionText and returnPageClass keep earlier values when this launch
        // leaves them out.
        if (!TextUtils.isEmpty(source)) {
            billSource = source;
        }
        if (!TextUtils.isEmpty(versionText)) {
            MyApplication.versionText = versionText;
        }
        if (classRef != null) {
            MyApplication.returnPageClass = classRef;
        }

        if (autoPay) {
            UmengTracker.trackVipAutoPay();
        }

    }

    /**
     * setIntent makes later getIntent calls see the new extras, but initFromIntent does not run
     * again, so billSource and autoPay keep their onCreate values.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshUserInfo();
    }

    /**
     * Parses time with the decoded pattern and returns whole days from now, cut toward zero by
     * long division. Example: 36 hours ahead is 129600000 ms, and 129600000 / 86400000 = 1. Past
     * dates give 0 or a negative number. A null or unparsable string throws inside the try and
     * gives 0.
     */
    private long daysUntil(String time) {
        SimpleDateFormat fmt = new SimpleDateFormat(StringDecoder.decode(""));
        Date now = new Date(System.currentTimeMillis());
        try {
            Date date = fmt.parse(time);
            long millisLeft = date.getTime() - now.getTime();
            return millisLeft / (1000 * 60 * 60 * 24);
        } catch (Exception e) {
            // unparsable date: fall back to 0 days
        }
        return 0;
    }

    @Override
    public void onSuccess(JsonResult jsonResult, int what) {
        dismissLoading();
        JSONObject jsonObject = jsonResult.getJsonObject();
        // what is the request code given to execute. Each case acts only when the reply's integer
        // code is 0; otherwise it toasts a string read from jsonResult.
        switch (what) {
            // Reads a string from a nested object, parses it as a Uri and starts an activity with
            // a decoded action. A missing nested object makes optJSONObject return null, and the
            // NullPointerException that follows is caught and ends in a toast, as does a failure
            // in startActivity.
            case 114:
                if (jsonObject.optInt(StringDecoder.decode("")) == 0) {
                    try {
                        JSONObject jsonw = jsonObject.optJSONObject(StringDecoder.decode(""));
                        String string = jsonw.optString(StringDecoder.decode(""));
                        Uri uri = Uri.parse(string);
                        Intent intent = new Intent(StringDecoder.decode(""), uri);
                        startActivity(intent);
                    } catch (Exception e) {
                        showToast(StringDecoder.decode(""));
                    }

                } else {
                    String tip = jsonResult.getString(StringDecoder.decode(""));
                    showToast(tip);
                }
                break;
            // Shows the server string plus a suffix in a ConfirmDialog, hiding its title and
            // replacing its button text through the dialog's public fields.
            case 115:
                if (jsonObject.optInt(StringDecoder.decode("")) == 0) {
                    ConfirmDialog confirmDialog = new ConfirmDialog(this, R.style.Dialog);
                    String tip = jsonResult.getString(StringDecoder.decode(""));
                    confirmDialog.setMessage(tip + StringDecoder.decode(""));
                    confirmDialog.titleText.setVisibility(View.GONE);
                    confirmDialog.confirmButton.setText(StringDecoder.decode(""));
                    confirmDialog.show();
                } else {
                    String tip = jsonResult.getString(StringDecoder.decode(""));
                    showToast(tip);
                }
                break;
            case 116:
                if (jsonObject.optInt(StringDecoder.decode("")) == 0) {
                    showToast(StringDecoder.decode(""));
                } else {
                    String tip = jsonResult.getString(StringDecoder.decode(""));
                    showToast(tip);
                }
                break;
            // Handled the same way as case 114: a Uri from the nested object opens an activity,
            // and any exception becomes a toast.
            case 117:
                if (jsonObject.optInt(StringDecoder.decode("")) == 0) {
                    try {
                        JSONObject jsonw = jsonObject.optJSONObject(StringDecoder.decode(""));
                        String string = jsonw.optString(StringDecoder.decode(""));
                        Uri uri = Uri.parse(string);
                        Intent intent = new Intent(StringDecoder.decode(""), uri);
                        startActivity(intent);
                    } catch (Exception e) {
                        showToast(StringDecoder.decode(""));
                    }

                } else {
                    String tip = jsonResult.getString(StringDecoder.decode(""));
                    showToast(tip);
                }
                break;
            case 123:
                if (jsonObject.optInt(StringDecoder.decode("")) == 0) {
                    vip = ResponseParser.parseVip(jsonObject);
                    packageAdapter = new VipTagAdapter(getActivity(), vip.getVipTags(), handler);
                    packageList.setAdapter(packageAdapter);
                    // Sets packageList's height to fit every row, using setListViewHeight.
                    setListViewHeight(packageList);
                    privilegesList.setVisibility(View.GONE);
                    // A null list and an empty list both skip the adapter and the timer.
                    if (vip.getPhoneBillNames() != null && vip.getPhoneBillNames().size() > 0) {
                        phoneAdapter = new PhoneBillNameAdapter(getActivity(), vip.getPhoneBillNames(), handler);
                        phoneList.setAdapter(phoneAdapter);
                        // The task runs at once and then every 2000 ms on the Timer's own thread.
                        // runOnUiThread moves the scroll to the main thread, because views must be
                        // touched there.
                        scrollTimer = new Timer();
                        scrollTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        scrollPosition += 1;
                                        // Wraps once the position reaches the row count, so the
                                        // targets cycle through 0 to count - 1.
                                        if (scrollPosition >= phoneList.getCount()) {
                                            scrollPosition = 0;
                                        }
                                        phoneList.smoothScrollToPosition(scrollPosition);
                                    }
                                });
                            }
                        }, 0, 2000);
                    }
                    // Same branching as refreshUserInfo, but this also toggles phoneLayout and
                    // privilegesLayout, which refreshUserInfo leaves alone.
                    if (MyApplication.hasPositiveGoldCount()) {
                        vipLayout.setVisibility(View.VISIBLE);
                        noVipLayout.setVisibility(View.GONE);
                        phoneLayout.setVisibility(View.GONE);
                        nameText.setText(MyApplication.currentUser.getNickname());
                        headImage.setImageURI(Uri.parse(CommonUtils.ensurePrefix(MyApplication.currentUser.getHeadImg())));
                        endTimeText.setText(StringDecoder.decode("") + daysUntil(MyApplication.currentUser.getVipEndTime()) + StringDecoder.decode(""));
                    } else {
                        phoneLayout.setVisibility(View.VISIBLE);
                        vipLayout.setVisibility(View.GONE);
                        noVipLayout.setVisibility(View.VISIBLE);
                        privilegesLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    // On failure privilegesLayout is hidden and the tip is toasted; packageList
                    // keeps any adapter it already had.
                    privilegesLayout.setVisibility(View.GONE);
                    String tip = jsonResult.getString(StringDecoder.decode(""));
                    showToast(tip);
                }
                break;
        }

    }

    /**
     * Measures every row with unspecified size specs and sets the list height to the sum of the
     * row heights plus one divider between each pair of rows, so every row is laid out at once.
     * Example: 3 rows of 100 px with 2 px dividers give 300 + 2 * 2 = 304. Returns unchanged when
     * there is no adapter. It is public and static so NewVipRenewActivity can reuse it.
     */
    public static void setListViewHeight(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    /**
     * Bound to the Looper of the thread that constructs the activity. Message 123 needs obj to be
     * an Integer index into vip.getVipTags(), so vip must already have been set by a successful
     * package reply.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 123:
                    selectedIndex = (Integer) msg.obj;
                    if (selectedIndex != null) {
                        vipTag = vip.getVipTags().get(selectedIndex);
                        payTag = new PayTag();
                        // VipTag fields map onto PayTag setters as written here: the discount goes
                        // into icon and the title into url. PayActivity1 receives the object as a
                        // Serializable extra.
                        payTag.setId(vipTag.getVipId());
                        payTag.setType(vipTag.getTagType());
                        payTag.setIcon("" + vipTag.getDiscount());
                        payTag.setName(vipTag.getTagName());
                        payTag.setDescription(StringDecoder.decode(""));
                        payTag.setUrl(vipTag.getTitle());
                        if (vipTag.getSortOrder() == 0) {
                            vipFlag = false;
                        } else {
                            vipFlag = true;
                        }
                        payTag.setEnabled(vipFlag);

                        UmengTracker.trackActionN();

                        Intent intent = new Intent();
                        intent.setClass(NewVipActivity.this, PayActivity1.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable(StringDecoder.decode(""), payTag);
                        bundle.putBoolean(StringDecoder.decode(""), autoPay);
                        intent.putExtras(bundle);
                        startActivity(intent);

                        // With autoPay set, the discount string stored in icon is passed to
                        // UmengTracker.trackLabel.
                        if (autoPay) {
                            UmengTracker.trackLabel(payTag.getIcon());
                        }
                    }
                    break;
            }
        }

    };

    private void initViews() {
        phoneBillLayout = (LinearLayout) findViewById(R.id.yh_pay_new_vip_phone_bill_ll);
        phoneLayout = (LinearLayout) findViewById(R.id.yh_pay_new_vip_phone_ll);
        vipLayout = (RelativeLayout) findViewById(R.id.yh_pay_new_vip_isvip_rl);
        noVipLayout = (LinearLayout) findViewById(R.id.yh_pay_new_vip_novip_ll);
        packageList = (ListView) findViewById(R.id.yh_pay_new_vip_package_lv);
        phoneList = (ListView) findViewById(R.id.yh_pay_new_vip_phone_lv);
        privilegesList = (ListView) findViewById(R.id.yh_pay_new_vip_privileges_lv);
        privilegesLayout = (LinearLayout) findViewById(R.id.yh_pay_new_vip_privileges_ll);
        headImage = (SimpleDraweeView) findViewById(R.id.yh_pay_new_vip_head_img);
        nameText = (TextView) findViewById(R.id.yh_pay_new_vip_name_tx);
        renewImage = (ImageView) findViewById(R.id.yh_pay_new_vip_renew_img);
        renewImage.setOnClickListener(clickListener);
        endTimeText = (TextView) findViewById(R.id.yh_pay_new_vip_endtime_tx);
        backLayout = (LinearLayout) findViewById(R.id.yh_pay_new_vip_back_ly);
        backLayout.setOnClickListener(clickListener);
        // billSource must already be set by initFromIntent. When it matches, the phone-bill
        // section is hidden.
        if (TextUtils.equals(billSource, StringDecoder.decode(""))) {
            phoneBillLayout.setVisibility(View.GONE);
        } else {
            phoneBillLayout.setVisibility(View.VISIBLE);
        }
        privilegesList.setVisibility(View.GONE);
    }

    /**
     * Runs on every resume, so the header follows MyApplication.currentUser each time the screen
     * returns. When hasPositiveGoldCount is true, it shows vipLayout with the nickname, the head
     * image and the days left from daysUntil.
     */
    private void refreshUserInfo() {
        if (MyApplication.hasPositiveGoldCount()) {
            vipLayout.setVisibility(View.VISIBLE);
            noVipLayout.setVisibility(View.GONE);
            nameText.setText(MyApplication.currentUser.getNickname());
            headImage.setImageURI(Uri.parse(CommonUtils.ensurePrefix(MyApplication.currentUser.getHeadImg())));
            endTimeText.setText(StringDecoder.decode("") + daysUntil(MyApplication.currentUser.getVipEndTime()) + StringDecoder.decode(""));
        } else {
            vipLayout.setVisibility(View.GONE);
            noVipLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Back asks for confirmation through showExitDialog unless hasPositiveGoldCount is true; the
     * renew image opens NewVipRenewActivity.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.yh_pay_new_vip_back_ly:
                    if (!MyApplication.hasPositiveGoldCount()) {
                        showExitDialog();
                    } else {
                        finish();
                    }
                    break;
                case R.id.yh_pay_new_vip_renew_img:
                    openPage(NewVipRenewActivity.class);
                    break;

                default:
                    break;
            }

        }
    };

    /**
     * Cancelling stops the two-second scroll task, so it no longer posts scrolls to this screen's
     * list after the screen is destroyed.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (scrollTimer != null) {
            scrollTimer.cancel();
            scrollTimer = null;
        }
    }

    /**
     * onStay leaves the activity open; only onExit finishes it.
     */
    private void showExitDialog() {
        final PromptDialog promptDialog = new PromptDialog(NewVipActivity.this, 1);
        promptDialog.setListener(new PromptDialog.PromptClickListener() {
            @Override
            public void onStay() {
            }

            @Override
            public void onExit() {
                NewVipActivity.this.finish();
            }
        });
        promptDialog.show();
    }

    /**
     * While hasPositiveGoldCount is false, every key routed here opens the exit dialog and is
     * consumed by returning true, since keyCode is not checked. Otherwise the base class handles
     * the key.
     */
    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        if (!MyApplication.hasPositiveGoldCount()) {
            showExitDialog();
        } else {
            return super.handleKeyDown(keyCode, event);
        }
        return true;
    }

}
