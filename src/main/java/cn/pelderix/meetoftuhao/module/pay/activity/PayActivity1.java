/*
 * Runs a checkout screen for the item in the launching intent: it shows that item's name and price
 * in a list header and lists payment channels in an expandable list, and a tap on a channel posts
 * a message to a Handler. The Handler calls doPay, which throttles repeated taps, turns off the
 * adapter's select mode and sends an order request tagged with a request code. onSuccess routes
 * each response by that code to a web-pay, Kiwi, Alipay-helper or WeChat launch, or to result
 * handling. Payment outcomes arrive as broadcasts at payResultReceiver, which reports analytics
 * and requests user data before gotoNextPage leaves the screen.
 */
package cn.pelderix.meetoftuhao.module.pay.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dorlera.paysdk.KWPay;
import cn.dorlera.paysdk.KiwiPayCallback;
import cn.dorlera.sdk_core.KiwiSdk;
import cn.dorlera.sdk_core.KiwiSdkListener;
import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.StringDecoder;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.api.RequestFactory;
import cn.pelderix.meetoftuhao.bean.BankCard;
import cn.pelderix.meetoftuhao.bean.PayTag;
import cn.pelderix.meetoftuhao.bean.RechangeCard;
import cn.pelderix.meetoftuhao.json.ResponseParser;
import cn.pelderix.meetoftuhao.module.agoracall.download.PluginInstaller;
import cn.pelderix.meetoftuhao.module.base.activity.EmbedHtmlActivity;
import cn.pelderix.meetoftuhao.module.base.view.ConfirmDialog;
import cn.pelderix.meetoftuhao.module.pay.adapter.PayChannelAdapter;
import cn.pelderix.meetoftuhao.module.pay.constant.PayConstants;
import cn.pelderix.meetoftuhao.module.pay.model.PayChannelItem;
import cn.pelderix.meetoftuhao.module.pay.model.PayChannelTag;
import cn.pelderix.meetoftuhao.module.pay.view.AnimatedExpandableListView;
import cn.pelderix.meetoftuhao.module.pay.view.LimitMoneyPromptDialog;
import cn.pelderix.meetoftuhao.module.pay.view.PayTipsDialog;
import cn.pelderix.meetoftuhao.module.pay.view.PromptDialog;
import cn.pelderix.meetoftuhao.module.user.activity.PhoneBoundActivity;
import cn.pelderix.meetoftuhao.recevier.Receiver;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.UmengTracker;

import com.lorrotro.webpay.PayController;
import com.lorrotro.webpay.WebPayListener;
import com.lorrotro.webpay.manager.PayCallback;
import com.lorrotro.webpay.manager.PayLauncher;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import frame.analytics.EventReporter;
import frame.analytics.EventShortcuts;
import frame.analytics.service.MyBackService;
import frame.http2.JsonResult;
import frame.util.NetUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.message.InformationNotificationMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click and group-click listener, so the header, the footer and the
 * channel list all route back to onClick and onGroupClick.
 */
public class PayActivity1 extends BaseActivity implements View.OnClickListener, ExpandableListView.OnGroupClickListener {
	/**
	 * Both actions are added to the receiver's filter in registerPayReceiver. onSuccess broadcasts
	 * PAY_RESULT_ACTION when a status check matches and PAY_STATE_ACTION otherwise, with
	 * PAY_STATE_EXTRA carrying the state.
	 */
	public static final String PAY_RESULT_ACTION = StringDecoder.decode("");
	public static final String PAY_STATE_ACTION = StringDecoder.decode("");
	public static final String PAY_STATE_EXTRA = StringDecoder.decode("");

	/**
	 * A single request object is reused; the 112 response overwrites all of its fields before each
	 * wxApi.sendReq.
	 */
	private PayReq payReq;
	private PayTag payTag;
	/**
	 * Read from the intent with a default of 0. Only the values 1 and 2 select click and success
	 * analytics events; any other value fires none of them.
	 */
	private int payType;
	private String payUrl;
	private boolean isAutoPay;
	/**
	 * Set from the 111 and 112 order responses. The state branch of payResultReceiver sends a
	 * pay-result request only while this is non-empty.
	 */
	private String payOrderNo;
	private final IWXAPI wxApi = WXAPIFactory.createWXAPI(this, null);

	private LinearLayout backLayout;
	private LinearLayout prepaidLayout;
	private EditText prepaidEdit;
	private TextView prepaidText;
	private TextView payTitleText;
	private TextView payNumText;
	private TextView payPriceText;
	private LinearLayout activityDescLayout;
	private TextView activityDetailText;
	private TextView termsText;
	private AnimatedExpandableListView payListView;
	private PayChannelAdapter payAdapter;
	private PayTipsDialog payTipsDialog;
	private ConfirmDialog orderCheckDialog;
	/**
	 * 212 serves both as the Handler code that shows the order-check dialog and as the request
	 * code of the pairing request sent from it, so its response lands in the same status branch of
	 * onSuccess as 311 and 312.
	 */
	private final int checkMessageWhat = 212;
	/**
	 * 1500 ms is both the minimum gap between accepted doPay calls and the delay before the
	 * order-check dialog appears.
	 */
	private final int messageDelayMs = 1500;
	/**
	 * Starts at 0, so the first tap always passes the doPay throttle.
	 */
	private long lastClickTime = 0L;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yh_pay_main);
		UmengTracker.trackPayEvent();
		initFromIntent();
		initViews();
		// The list is first filled as if both pairings succeeded, so channels show at once; the
		// response to request 87 then rebuilds it with the server's flags.
		refreshPayView();
		loadPayChannels(true, true);
		registerPayReceiver();
		EventShortcuts.reportPayPageOpen();
		// The response arrives in onSuccess under code 87, where a result code of 0 calls
		// loadPayChannels again.
		RequestFactory.buildPayChannelsRequest().execute(getActivity(), 87);
	}

	/**
	 * Later code dereferences payTag without a null check, so the launching intent has to carry
	 * it.
	 */
	private void initFromIntent() {
		payTag = (PayTag) getIntent().getSerializableExtra(StringDecoder.decode(""));
		payType = getIntent().getIntExtra(StringDecoder.decode(""), 0);
		payReq = new PayReq();
		// Registers with a fixed id here; the WeChat path in onSuccess registers again with the id
		// taken from the server response just before sending.
		wxApi.registerApp(StringDecoder.decode(""));
		isAutoPay = getIntent().getBooleanExtra(StringDecoder.decode(""), false);
		if (isAutoPay) {
			UmengTracker.trackAutoPay(payTag.getIcon());
		}
	}

	/**
	 * Finds the list, then inflates a header and a footer with no parent and pulls their child
	 * views out for later updates.
	 */
	private void initViews() {
		backLayout = (LinearLayout) findViewById(R.id.yh_pay_main_back_ly);
		payListView = (AnimatedExpandableListView) findViewById(R.id.yh_pay_main_yypay_lv);
		View headerView = this.getLayoutInflater().inflate(R.layout.yh_pay_main_header, null);
		prepaidLayout = (LinearLayout) headerView.findViewById(R.id.yh_pay_main_prepaid_ly);
		prepaidEdit = (EditText) headerView.findViewById(R.id.yh_pay_main_prepaid_edt);
		prepaidText = (TextView) headerView.findViewById(R.id.yh_pay_main_prepaid_tx);
		activityDescLayout = (LinearLayout) headerView.findViewById(R.id.yh_pay_main_activity_desc_ly);
		activityDetailText = (TextView) headerView.findViewById(R.id.yh_pay_main_activity_detail_desc_tx);
		payTitleText = (TextView) headerView.findViewById(R.id.yh_pay_main_pay_title_tx);
		payNumText = (TextView) headerView.findViewById(R.id.yh_pay_main_pay_num_tx);
		payPriceText = (TextView) headerView.findViewById(R.id.yh_pay_main_pay_price_tx);
		View footerView = this.getLayoutInflater().inflate(R.layout.yh_pay_main_footer, null);
		termsText = (TextView) footerView.findViewById(R.id.yh_pay_main_terms_tx);
		// These calls run before loadPayChannels sets the adapter; on older Android releases
		// ListView rejects addHeaderView after setAdapter.
		payListView.addHeaderView(headerView);
		payListView.addFooterView(footerView);
		backLayout.setOnClickListener(this);
		prepaidText.setOnClickListener(this);
		termsText.setOnClickListener(this);
	}

	/**
	 * getEnabled returns a Boolean, and null counts as false in both tests below. The prepaid
	 * block and the activity description are therefore never both visible: the description needs a
	 * non-empty URL and enabled not true.
	 */
	private void refreshPayView() {
		if (payTag.getEnabled() != null && payTag.getEnabled()) {
			prepaidLayout.setVisibility(View.VISIBLE);
			// The key ends with the user id, so each user gets back the input that doPay stored
			// for them.
			String prepaidMail = NetUtil.getString(StringDecoder.decode("") + MyApplication.currentUser.getUserId());
			if (!TextUtils.isEmpty(prepaidMail)) {
				prepaidEdit.setText(prepaidMail);
			}
		} else {
			prepaidLayout.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(payTag.getUrl()) && (payTag.getEnabled() == null || !payTag.getEnabled())) {
			activityDescLayout.setVisibility(View.VISIBLE);
			activityDetailText.setText(payTag.getUrl());
		} else {
			activityDescLayout.setVisibility(View.GONE);
		}
		// The description check only chooses which title string to show; both branches set decoded
		// text.
		if (payTag.getDescription().equals(StringDecoder.decode(""))) {
			payTitleText.setText(StringDecoder.decode(""));
		} else {
			payTitleText.setText(StringDecoder.decode(""));
		}
		payNumText.setText(payTag.getName());
		// A decoded prefix is joined to getIcon(), which is the same value formatAmount and the
		// analytics calls treat as the price.
		payPriceText.setText(StringDecoder.decode("") + payTag.getIcon());
	}

	/**
	 * Rebuilds the shared payItems list in place. The adapter holds that same list, so after the
	 * first call notifyDataSetChanged is enough to show the new entries.
	 */
	private void loadPayChannels(boolean wxPairSuccess, boolean aliPairSuccess) {
		payItems.clear();
		// The WeChat entry needs both the server flag and an installed WeChat app; the second
		// entry needs only its flag.
		if (wxPairSuccess && wxApi.isWXAppInstalled()) {
			payItems.add(new PayChannelItem(1, 
					StringDecoder.decode(""), R.drawable.pay_icon_weixin, StringDecoder.decode("")));
		}
		if (aliPairSuccess) {
			payItems.add(new PayChannelItem(1, 
					StringDecoder.decode(""), R.drawable.pay_icon_zhifubao, StringDecoder.decode("")));
		}
		if (StringDecoder.decode("").equals(StringDecoder.decode(""))) {
			payItems.add(new PayChannelItem(2, 
					StringDecoder.decode(""), R.drawable.pay_icon_card, null).withTag(new PayChannelTag(1)));
			payItems.add(new PayChannelItem(2, 
					StringDecoder.decode(""), R.drawable.pay_icon_rechange_card, null).withTag(new PayChannelTag(2)));
		}
		// The adapter is given the activity's handler, so its views post messages to the same
		// switch that onGroupClick uses. Select mode starts true, and doPay needs it to accept a
		// tap.
		if (payAdapter == null) {
			payAdapter = new PayChannelAdapter(getActivity(), payItems, handler);
			payListView.setAdapter(payAdapter);
			payListView.setOnGroupClickListener(this);
			payAdapter.setSelectMode(true);
		} else {
			payAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		if (payAdapter.getGroupType(groupPosition) == 0) {
			String channelKey = ((PayChannelItem)payAdapter.getGroup(groupPosition)).channelKey;
			if (!TextUtils.isEmpty(channelKey)) {
				if (channelKey.equals(StringDecoder.decode(""))) {
					handler.obtainMessage(111).sendToTarget();
				} else if (channelKey.equals(StringDecoder.decode(""))) {
					handler.obtainMessage(112).sendToTarget();
				}
				if (isAutoPay) {
					if (channelKey.equals(StringDecoder.decode(""))) {
						UmengTracker.trackIndexedLabel(payTag.getIcon(), 2);
					} else if (channelKey.equals(StringDecoder.decode(""))) {
						UmengTracker.trackIndexedLabel(payTag.getIcon(), 3);
					}
				}
			}
		} else {
			if (payListView.isGroupExpanded(groupPosition)) {
				payListView.animateCollapse(groupPosition);
			} else {
				payListView.animateExpand(groupPosition);
			}
		}
		return true;
	}
	
	/**
	 * Initialized when the instance is built, before onCreate, so loadPayChannels can clear it on
	 * the first call.
	 */
	private List<PayChannelItem> payItems = new ArrayList<PayChannelItem>();
	/**
	 * Turns channel and card choices into doPay calls and shows the dialogs. The message code
	 * becomes the request code, so the response comes back to onSuccess under the same number.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 111: 
				// A chain of decoded-constant comparisons picks the pay-way code for this channel,
				// falling back to 2110100; case 112 does the same with a fallback of 2210100.
				if (StringDecoder.decode("").equals(StringDecoder.decode(""))) {
					doPay(2110100, null, -1, 111);
				} else if (StringDecoder.decode("").equals(StringDecoder.decode(""))) {
					doPay(2110200, null, -1, 111);
				} else if (StringDecoder.decode("").equals(StringDecoder.decode(""))) {
					doPay(2110300, null, -1, 111);
				} else if (StringDecoder.decode("").equals(StringDecoder.decode(""))) {
					doPay(2120100, null, -1, 111);
				} else if (StringDecoder.decode("").equals(StringDecoder.decode(""))) {
					doPay(2130100, null, -1, 111);
				} else if (StringDecoder.decode("").equals(StringDecoder.decode(""))) {
					doPay(2150100, null, -1, 111);
				} else {
					doPay(2110100, null, -1, 111);
				}
				break;
			case 112: 
				if (StringDecoder.decode("").equals(StringDecoder.decode(""))) {
					doPay(2210100, null, -1, 112);
				} else if (StringDecoder.decode("").equals(StringDecoder.decode(""))) {
					doPay(2210200, null, -1, 112);
				} else if (StringDecoder.decode("").equals(StringDecoder.decode(""))) {
					doPay(2210300, null, -1, 112);
				} else if (StringDecoder.decode("").equals(StringDecoder.decode(""))) {
					doPay(2220100, null, -1, 112);
				} else if (StringDecoder.decode("").equals(StringDecoder.decode(""))) {
					doPay(2230100, null, -1, 112);
				} else if (StringDecoder.decode("").equals(StringDecoder.decode(""))) {
					doPay(2250100, null, -1, 112);
				} else {
					doPay(2210100, null, -1, 112);
				}
				break;
			case 114: 
				// msg.obj has to be a BankCard here and a RechangeCard under 115. Both use pay way
				// 4, with object type 3 or 4 respectively.
				BankCard bankCard = (BankCard) msg.obj;
				doPay(4, bankCard, 3, 114);
				break;
			case 115: 
				RechangeCard rechangeCard = (RechangeCard) msg.obj;
				doPay(4, rechangeCard, 4, 115);
				break;
			case 444: 
				String errorMessage = (String)msg.obj;
				if (!TextUtils.isEmpty(errorMessage)) {
					PayActivity1.this.showToast(errorMessage);
				}
				break;
			case checkMessageWhat: 
				StringDecoder.decode("");
				final String orderNo = (String) msg.obj;
				// The dialog is built once and kept non-cancelable. Its listener is replaced on
				// every message, so Confirm always sends the pairing request for the latest
				// msg.obj, tagged 212.
				if (orderCheckDialog == null) {
					orderCheckDialog = new ConfirmDialog(PayActivity1.this, R.style.Dialog);
					orderCheckDialog.setCancelable(false);
					orderCheckDialog.setTitle(StringDecoder.decode(""));
					orderCheckDialog.titleText.setText(StringDecoder.decode(""));
					orderCheckDialog.confirmButton.setText(StringDecoder.decode(""));
					orderCheckDialog.confirmButton.setTag(StringDecoder.decode(""));
				}
				orderCheckDialog.setListener(new ConfirmDialog.ConfirmListener() {
					@Override
					public void onConfirm() {
						PayActivity1.this.showCustomDialog(null);
						RequestFactory.buildPairSessionRequest(StringDecoder.decode(""), orderNo).execute(getActivity(), 212);
					}
				});
				orderCheckDialog.show();
				break;
			case 888: 
				// Built once. Dismissing it and binding from it both request user flags, under 666
				// and 777 respectively, and onSuccess handles those codes differently.
				if (payTipsDialog == null) {
					payTipsDialog = new PayTipsDialog(PayActivity1.this, R.style.Dialog);
					payTipsDialog.setListener(new PayTipsDialog.PayTipsClickListener() {
						@Override
						public void onDismiss() {
							PayActivity1.this.showCustomDialog(null);
							RequestFactory.buildFlagRequest(
									payTag.getType(), 0).execute(getActivity(), 666, StringDecoder.decode(""));
						}
						@Override
						public void onBound() {
							PayActivity1.this.showCustomDialog(null);
							RequestFactory.buildFlagRequest(
									payTag.getType(), 0).execute(getActivity(), 777, StringDecoder.decode(""));
						}
					});
				}
				payTipsDialog.show();
				break;
			}
		}
	};

	/**
	 * The first action handles a completed payment; the second reports a payment state to the
	 * server. Both end by closing any open order-check dialog, since that check is no longer
	 * pending.
	 */
	private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(StringDecoder.decode(""))) {
				// A pay-way extra of 1 or 2 picks the analytics index; with any other value,
				// including the -1 default, no event is tracked.
				int payWay = intent.getIntExtra(StringDecoder.decode(""), -1);
				switch (payWay) {
				case 1:
					UmengTracker.trackIndexedValue(payTag.getIcon(), 2);
					break;
				case 2:
					UmengTracker.trackIndexedValue(payTag.getIcon(), 3);
					break;
				}
				PayActivity1.this.startService(new Intent(PayActivity1.this, MyBackService.class)
							.setAction(StringDecoder.decode(""))
							.putExtra(StringDecoder.decode(""), StringDecoder.decode(""))
							.putExtra(StringDecoder.decode(""), payTag.getIcon()));
				EventReporter.startBackService(MyApplication.currentUser, MyApplication.exitFlag);
				// With no stored value, the tips dialog (888) asks the user first; otherwise user
				// data is requested straight away under 666, whose response calls gotoNextPage.
				if (TextUtils.isEmpty(NetUtil.getString(StringDecoder.decode("")))) {
					handler.sendEmptyMessage(888);
				} else {
					PayActivity1.this.showCustomDialog(null);
					RequestFactory.buildFlagRequest(
							payTag.getType(), 0).execute(getActivity(), 666, StringDecoder.decode(""));
				}
				// The description decides between the regular-purchase branch and the prepaid
				// branch. The prepaid branch sets two stored flags, starts the plugin install only
				// when installState is 0, and inserts and pins a notice in the customer-service
				// conversation.
				if (payTag.getDescription().equals(StringDecoder.decode(""))) {
					UmengTracker.trackChatEvent(payTag.getIcon());
					UmengTracker.trackPayItemName(payTag.getName());
					String price = "";
					if (payTag.getIcon() != null) {
						// Checked for null first because Double.parseDouble throws
						// NullPointerException, not NumberFormatException, which formatAmount
						// would not catch.
						price = formatAmount(payTag.getIcon());
					}
					if (payType == 1) {
						NetUtil.putBoolean(StringDecoder.decode(""), true);
						EventShortcuts.reportType1PaySuccess();
						EventShortcuts.reportEventValue(price);
					} else if (payType == 2) {
						EventShortcuts.reportType2PaySuccess();
						EventShortcuts.reportEventDetail(price);
					}
				} else {
					UmengTracker.trackPrepaidPaySuccess(payTag.getIcon());
					UmengTracker.trackPrepaidPayPrice(payTag.getIcon());
					NetUtil.putBoolean(StringDecoder.decode(""), true);
					NetUtil.putBoolean(StringDecoder.decode(""), true);
					if (PluginInstaller.getInstance().installState == 0) {
						PluginInstaller.getInstance().installPlugin(
								StringDecoder.decode(""), StringDecoder.decode(""));
					}
					InformationNotificationMessage contentMessage = InformationNotificationMessage.obtain(StringDecoder.decode(""));
					RongIM.getInstance().insertMessage(Conversation.ConversationType.CUSTOMER_SERVICE, StringDecoder.decode(""), StringDecoder.decode(""), contentMessage, null);
					RongIM.getInstance().setConversationToTop(Conversation.ConversationType.CUSTOMER_SERVICE, 
							StringDecoder.decode(""), true, null);
				}
				dismissOrderCheckDialog();
			} else if (action.equals(StringDecoder.decode(""))) {
				// Request code 0 is used so that onSuccess shows no error toast for this request
				// (its last branch tests what != 0).
				int payState = intent.getIntExtra(StringDecoder.decode(""), -1);
				String payTitle = intent.getStringExtra(StringDecoder.decode(""));
				String packageId = intent.getStringExtra(StringDecoder.decode(""));
				boolean autoPay = intent.getBooleanExtra(StringDecoder.decode(""), false);
				if (!StringDecoder.decode("").equals(StringDecoder.decode("")) && !TextUtils.isEmpty(payOrderNo)) {
					RequestFactory.buildPayResultRequest(
							payState, payOrderNo, payTitle, packageId, autoPay)
						.execute(getActivity(), 0, StringDecoder.decode(""));
				}
				dismissOrderCheckDialog();
			}
		}
	};

	/**
	 * Truncates toward zero and drops the fraction: "19.99" gives "19" and "-0.5" gives "0".
	 * Unparsable text leaves the empty string.
	 */
	private String formatAmount(String price) {
		String amount = "";
		try {
			amount = String.valueOf((int)Double.parseDouble(price));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return amount;
	}

	private void dismissOrderCheckDialog() {
		if (orderCheckDialog != null && orderCheckDialog.isShowing()) {
			orderCheckDialog.dismiss();
		}
	}

	/**
	 * From API 33 the not-exported flag is passed, so only broadcasts from this app reach the
	 * receiver.
	 */
	private void registerPayReceiver() {
		IntentFilter payFilter = new IntentFilter();
		payFilter.addAction(PAY_RESULT_ACTION);
		payFilter.addAction(PAY_STATE_ACTION);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(payResultReceiver, payFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(payResultReceiver, payFilter);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yh_pay_main_back_ly: 
			// A stored flag is set before the exit prompt, whether or not the user then leaves.
			NetUtil.putBoolean(StringDecoder.decode(""), true);
			this.showExitDialog();
			break;
		case R.id.yh_pay_main_terms_tx: 
			this.openPage(TermsServiceActivity.class);
			break;
		case R.id.yh_pay_main_prepaid_tx: 
			this.openPage(EventDetailsActivity.class);
			break;
		}
	}

	/**
	 * A tap is accepted only while select mode is on and at least 1500 ms have passed since the
	 * last accepted tap; Math.abs also lets a clock that moved backwards through. Example: taps at
	 * 10,000 ms and 11,000 ms differ by 1000 ms, so the second is ignored; a tap at 11,600 ms is
	 * accepted. Select mode goes off once a request is sent and comes back on through
	 * resetPayButtons.
	 */
	private void doPay(int payWay, Object payObj, int payObjType, int what) {
		long currentTs = System.currentTimeMillis();
		if (payAdapter.isSelectMode() && Math.abs(currentTs - lastClickTime) >= messageDelayMs) {
			lastClickTime = currentTs;
			PayActivity1.this.startService(new Intent(PayActivity1.this, MyBackService.class)
				.setAction(StringDecoder.decode(""))
				.putExtra(StringDecoder.decode(""), StringDecoder.decode(""))
				.putExtra(StringDecoder.decode(""), payTag.getIcon()));
			UmengTracker.trackPayEvent();
			if (payTag.getDescription().equals(StringDecoder.decode(""))) {
				UmengTracker.checkActivity();
				UmengTracker.trackPayRequest();
				if (payType == 1) {
					EventShortcuts.reportType1PayClick();
				} else if (payType == 2) {
					EventShortcuts.reportType2PayClick();
				}
				this.showCustomDialog(null);
				RequestFactory.buildCardRequest(payTag.getId(), 
						payWay, payObj, payObjType).execute(getActivity(), what);
				payAdapter.setSelectMode(false);
			} else {
				UmengTracker.trackPrepaidPayRequest();
				// An empty input is allowed, but a non-empty one must be a phone number. A
				// rejected input sends nothing and leaves select mode on, yet lastClickTime has
				// already moved, so a retry has to wait 1500 ms.
				String inputValue = readText(prepaidEdit);
				if (!TextUtils.isEmpty(inputValue) && !CommonUtils.isPhoneNumber(inputValue)) {
					this.showToast(StringDecoder.decode(""));
				} else {
					this.showCustomDialog(null);
					RequestFactory.buildCardRequestWithTag(payTag.getId(), 
							payWay, payObj, payObjType, inputValue).execute(getActivity(), what);
					payAdapter.setSelectMode(false);
					if (!TextUtils.isEmpty(inputValue)) {
						// Stored under a per-user key, which refreshPayView reads back to prefill
						// the field.
						NetUtil.putString(StringDecoder.decode("") + MyApplication.currentUser.getUserId(), inputValue);
					}
				}
			}
		}
	}

	/**
	 * With a return page set, that page is brought forward with CLEAR_TOP and SINGLE_TOP, which
	 * closes the activities above it, and the static is cleared so it is used only once; otherwise
	 * this screen just finishes.
	 */
	private void gotoNextPage() {
		if (MyApplication.returnPageClass != null) {
			Intent intent = new Intent(getActivity(), MyApplication.returnPageClass);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			getActivity().startActivity(intent);
			MyApplication.returnPageClass = null;
		} else {
			finish();
		}
	}

	/**
	 * Routes each response by its request code. Codes 87 and 777 are handled outside the default
	 * branch, so they skip resetPayButtons. Every other code, successful or not, ends in
	 * resetPayButtons.
	 */
	@Override
	public void onSuccess(JsonResult data, int what) {
		dismissLoading();
		JSONObject jsonObject = data.getJsonObject();
		int resultCode = jsonObject.optInt(StringDecoder.decode(""));
		switch (what) {
		case 87: 
			if (resultCode == 0) {
				boolean wxPairSuccess = jsonObject.has(StringDecoder.decode("")) ? jsonObject.optBoolean(StringDecoder.decode("")) : true;
				boolean aliPairSuccess = jsonObject.has(StringDecoder.decode("")) ? jsonObject.optBoolean(StringDecoder.decode("")) : true;
				loadPayChannels(wxPairSuccess, aliPairSuccess);
			}
			break;
		case 777: 
			// Whatever the result code, the phone-binding page opens afterwards and this screen
			// finishes.
			if (resultCode == 0) {
				ResponseParser.applyUserData(jsonObject, false);
				// A missing or zero experience value is set to 1, and a delayed broadcast goes to
				// Receiver; here it waits 1 s, and under 666 it waits 5 s.
				if (MyApplication.currentUser.getExperience() == null || MyApplication.currentUser.getExperience().intValue() == 0) {
					MyApplication.currentUser.setExperience(1);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent(PayActivity1.this, Receiver.class);
							intent.setAction(StringDecoder.decode(""));
							PayActivity1.this.sendBroadcast(intent);
						}
					}, 1000);
				}
			}
			if (MyApplication.returnPageClass == null) {
				this.openPage(PhoneBoundActivity.class);
			} else {
				this.openPageWithExtra(PhoneBoundActivity.class, StringDecoder.decode(""), true);
			}
			this.finish();
			break;
		default: 
			if (resultCode == 0) {
				JSONObject jsonDetail;
				switch (what) {
				case 111: 
					// When channel type 1 takes the web-pay path, the break leaves the inner
					// switch and AlipayHelper is skipped. In every other case the URL goes to
					// AlipayHelper.
					if (StringDecoder.decode("").equals(StringDecoder.decode(""))) {
						payUrl = jsonObject.optString(StringDecoder.decode(""));
					} else {
						jsonDetail = jsonObject.optJSONObject(StringDecoder.decode(""));
						payUrl = jsonDetail.optString(StringDecoder.decode(""));
						payOrderNo = jsonObject.optString(StringDecoder.decode(""));
						int responseChannelType = jsonObject.optInt(StringDecoder.decode(""));
						if (responseChannelType == 1) {
							payByWebPay(payOrderNo, jsonDetail, StringDecoder.decode(""));
							break;
						}
					}
					AlipayHelper alipayHelper = new AlipayHelper(this);
					alipayHelper.pay(payUrl);
					break;
				case 112: 
					jsonDetail = null;
					// The detail is either parsed from a string field, only after
					// CommonUtils.isValidJson accepts it, with a parse failure leaving it null, or
					// read as an object along with the order number. Channel type 1 goes to web
					// pay and type 3 to Kiwi WX_H5; both leave the switch early.
					if (StringDecoder.decode("").equals(StringDecoder.decode(""))) {
						String content = jsonObject.optString(StringDecoder.decode(""));
						if (CommonUtils.isValidJson(content)) {
							try {
								jsonDetail = new JSONObject(content);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					} else {
						jsonDetail = jsonObject.optJSONObject(StringDecoder.decode(""));
						payOrderNo = jsonObject.optString(StringDecoder.decode(""));
						int channelType = jsonObject.optInt(StringDecoder.decode(""));
						if (channelType == 1) {
							payByWebPay(payOrderNo, jsonDetail, StringDecoder.decode(""));
							break;
						} else if (channelType == 3) {
							payByKiwi(payOrderNo, jsonDetail, KWPay.PAY_METHOD.WX_H5);
							break;
						}
					}
					// With no detail, nothing is launched and no order check is scheduled.
					if (jsonDetail != null) {
						// A matching value in the detail opens the embedded HTML page; otherwise
						// the detail's fields fill the WeChat PayReq and it is sent through the
						// SDK.
						if (TextUtils.equals(jsonDetail.optString(StringDecoder.decode("")), StringDecoder.decode(""))) {
							openPageWithThreeExtras(EmbedHtmlActivity.class, StringDecoder.decode(""), 
									jsonDetail.optString(StringDecoder.decode("")), StringDecoder.decode(""), jsonDetail.optString(StringDecoder.decode("")), StringDecoder.decode(""), StringDecoder.decode(""));
						} else {
							payReq.appId = jsonDetail.optString(StringDecoder.decode(""));
							payReq.partnerId = jsonDetail.optString(StringDecoder.decode(""));
							payReq.prepayId = jsonDetail.optString(StringDecoder.decode(""));
							payReq.packageValue = jsonDetail.optString(StringDecoder.decode(""));
							payReq.nonceStr = jsonDetail.optString(StringDecoder.decode(""));
							payReq.timeStamp = jsonDetail.optString(StringDecoder.decode(""));
							payReq.sign = jsonDetail.optString(StringDecoder.decode(""));
							wxApi.registerApp(jsonDetail.optString(StringDecoder.decode("")));
							wxApi.sendReq(payReq);
						}
						String tip = jsonObject.optString(StringDecoder.decode(""));
						if (!TextUtils.isEmpty(tip)) {
							// The tip string becomes msg.obj, and after the 1500 ms delay the
							// checkMessageWhat case sends that value to the pairing request as the
							// order number.
							android.os.Message msg = handler.obtainMessage();
							msg.obj = tip;
							msg.what = checkMessageWhat;
							handler.sendMessageDelayed(msg, messageDelayMs);
						}
					}
					break;
				case 114: 
				case 115: 
					this.showToast(StringDecoder.decode(""));
					gotoNextPage();
					break;
				case checkMessageWhat: 
				case 311: 
				case 312: 
					// Status responses: a case-insensitive match broadcasts a success. Any other
					// value broadcasts a state, 1 for 311 and 2 for 312 or 212, with the last
					// extra false only for 212.
					String status = jsonObject.optString(StringDecoder.decode(""));
					if (!TextUtils.isEmpty(status) && status.equalsIgnoreCase(StringDecoder.decode(""))) {
						this.showToast(StringDecoder.decode(""));
						sendBroadcast(new Intent(PAY_RESULT_ACTION));
					} else {
						this.showToast(StringDecoder.decode(""));
						sendBroadcast(new Intent(PAY_STATE_ACTION)
								.putExtra(PAY_STATE_EXTRA, what == 311 ? 1 : 2)
								.putExtra(StringDecoder.decode(""), StringDecoder.decode(""))
								.putExtra(StringDecoder.decode(""), StringDecoder.decode(""))
								.putExtra(StringDecoder.decode(""), what == checkMessageWhat ? false : true));
					}
					break;
				case 666: 
					ResponseParser.applyUserData(jsonObject, false);
					if (MyApplication.currentUser.getExperience() == null || MyApplication.currentUser.getExperience().intValue() == 0) {
						MyApplication.currentUser.setExperience(1);
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								Intent intent = new Intent(PayActivity1.this, Receiver.class);
								intent.setAction(StringDecoder.decode(""));
								PayActivity1.this.sendBroadcast(intent);
							}
						}, 5000);
					}
					gotoNextPage();
					break;
				}
			} else if (resultCode == -1 
					&& (what == 111 || what == 112)) {
				if (!TextUtils.isEmpty(jsonObject.optString(StringDecoder.decode("")))) {
					this.showMessageDialog(jsonObject.optString(StringDecoder.decode("")));
				}
			} else if (what != 0) {
				this.showToast("" + jsonObject.optString(StringDecoder.decode("")));
			}
			resetPayButtons(what);
			break;
		}
	}

	private void showMessageDialog(String content) {
		LimitMoneyPromptDialog promptDialog = new LimitMoneyPromptDialog(getActivity());
		promptDialog.setContent(content);
		promptDialog.show();
		promptDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Only the four order codes turn selection back on; status checks, flags and channel loads
	 * leave it as it is.
	 */
	private void resetPayButtons(int what) {
		if (what == 111 || what == 112
				|| what == 114 || what == 115) {
			payAdapter.setSelectMode(true);
		}
	}
	
	/**
	 * A request that ends here instead of in onSuccess still turns selection back on, so the list
	 * is not left locked.
	 */
	@Override
	public void onStatus(int what) {
		super.onStatus(what);
		resetPayButtons(what);
	}

	@Override
	protected void onDestroy() {
		if (payResultReceiver != null) {
			unregisterReceiver(payResultReceiver);
		}
		// Removes any pending order-check message, so the dialog cannot be shown after the
		// activity is gone.
		handler.removeMessages(checkMessageWhat);
		super.onDestroy();
	}

	/**
	 * Becomes true only after a successful initialize. A failure leaves it false, so the next
	 * payment tries to initialize again.
	 */
	private boolean webPayInited = false;

	/**
	 * Runs PayController initialization once, with a loading indicator, and then launches. The
	 * order and detail are captured so the launch can happen inside the success callback.
	 */
	private void payByWebPay(final String orderNo, final JSONObject jsonDetail,
			final String channel) {
		if (webPayInited) {
			launchWebPay(orderNo, jsonDetail, channel);
		} else {
			showLoading(StringDecoder.decode(""));
			PayController.getInstance(this).initialize(new WebPayListener() {
				@Override
				public void onSuccess() {
					dismissLoading();
					webPayInited = true;
					launchWebPay(orderNo, jsonDetail, channel);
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
	 * Passes eight detail fields and the channel to PayLauncher. On success it shows a toast and
	 * broadcasts with extra value 2. On error it asks the server for the order's status, tagged
	 * 312 when the channel matches a decoded constant and 311 otherwise, so onSuccess reports
	 * state 2 or 1.
	 */
	private void launchWebPay(final String orderNo, JSONObject jsonDetail,
			final String channel) {
		PayLauncher.startPay(this, orderNo,
				jsonDetail.optString(StringDecoder.decode("")), jsonDetail.optString(StringDecoder.decode("")), 
				jsonDetail.optString(StringDecoder.decode("")), jsonDetail.optString(StringDecoder.decode("")), 
				jsonDetail.optString(StringDecoder.decode("")), jsonDetail.optString(StringDecoder.decode("")), 
				jsonDetail.optString(StringDecoder.decode("")), jsonDetail.optString(StringDecoder.decode("")), new PayCallback() {
					@Override
					public void onSuccess() {
						showToast(StringDecoder.decode(""));
						sendBroadcast(new Intent(StringDecoder.decode(""))
								.putExtra(StringDecoder.decode(""), 2));
					}

					@Override
					public void onError(String e) {
						PayActivity1.this.showCustomDialog(null);
						if (TextUtils.equals(channel, StringDecoder.decode(""))) {
							RequestFactory.buildPairSessionRequest(StringDecoder.decode(""), orderNo).execute(getActivity(), 
									312);
						} else {
							RequestFactory.buildPairSessionRequest(StringDecoder.decode(""), orderNo).execute(getActivity(), 
									311);
						}
					}
				}, channel);
	}

	/**
	 * Works like webPayInited: set only in onReady, so a failed init is retried on the next
	 * payment.
	 */
	private boolean kiwiPayInited = false;

	private void payByKiwi(final String orderNo, final JSONObject detail, final KWPay.PAY_METHOD payMethod) {
		if (kiwiPayInited) {
			launchKiwiPay(orderNo, detail, payMethod);
		} else {
			showLoading(StringDecoder.decode(""));
			// The Kiwi app id is looked up in PayConstants.KIWI_APP_IDS by this app's package
			// name.
			KiwiSdk.init(this, StringDecoder.decode(""), PayConstants.KIWI_APP_IDS.get(getPackageName()), new KiwiSdkListener() {
				@Override
				public void onReady() {
					dismissLoading();
					kiwiPayInited = true;
					launchKiwiPay(orderNo, detail, payMethod);
				}

				@Override
				public void onError(String errorMsg) {
					dismissLoading();
					showToast(errorMsg);
				}
			});
		}
	}

	private void launchKiwiPay(String orderNo, JSONObject detail, KWPay.PAY_METHOD payMethod) {
		// The amount is multiplied by 100 and truncated: 12.345 gives 1234. A missing field makes
		// optDouble return NaN, and casting NaN to int gives 0.
		double amount = detail.optDouble(StringDecoder.decode(""));
		KWPay.pay(this, orderNo, (int) (amount * 100), detail.optString(StringDecoder.decode("")),
				payMethod, new KiwiPayCallback() {
					@Override
					public void onSuccess(String outTradeNo) {
						showToast(StringDecoder.decode(""));
						sendBroadcast(new Intent(StringDecoder.decode(""))
								.putExtra(StringDecoder.decode(""), 2));
					}

					@Override
					public void onError(String errorCode, String errorMsg) {
						showToast(errorMsg);
					}
				});
	}

	/**
	 * Registered again on every onResume, with the same toast and broadcast as the per-payment
	 * callback in launchKiwiPay.
	 */
	private void registerKiwiCallback() {
		KWPay.registerCallback(this, new KiwiPayCallback() {
			@Override
			public void onSuccess(String outTradeNo) {
				showToast(StringDecoder.decode(""));
				sendBroadcast(new Intent(StringDecoder.decode(""))
						.putExtra(StringDecoder.decode(""), 2));
			}

			@Override
			public void onError(String errorCode, String errorMsg) {
				showToast(errorMsg);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerKiwiCallback();
	}

	/**
	 * Exit finishes the screen; Stay does nothing and leaves the dialog to close itself.
	 */
	private void showExitDialog() {
		PromptDialog promptDialog = new PromptDialog(this, 2);
		promptDialog.setListener(new PromptDialog.PromptClickListener() {
			@Override
			public void onExit() {
				PayActivity1.this.finish();
			}
			@Override
			public void onStay() {

			}
		});
		promptDialog.show();
	}

	/**
	 * Any key event handed to this hook opens the exit prompt, and returning true consumes it.
	 */
	@Override
	public boolean handleKeyDown(int keyCode, KeyEvent event) {
		showExitDialog();
		return true;
	}
}
