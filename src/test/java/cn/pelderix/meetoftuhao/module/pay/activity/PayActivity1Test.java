/*
 * Exercises the one-package pay page without a network. open() starts the page with a PayTag and
 * answers its channel request. reply() hands a JSON body and code to the page as if its request
 * had returned, and taps drive the channel list and dialogs. Each test signs in a non-VIP user
 * first. Tear-down clears the PayTask switch and all app state, so a paid result never carries
 * into the next test.
 */
package cn.pelderix.meetoftuhao.module.pay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.AppTestSupport;
import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.StringDecoder;
import cn.pelderix.meetoftuhao.api.RequestFactory;
import cn.pelderix.meetoftuhao.bean.BankCard;
import cn.pelderix.meetoftuhao.bean.PayTag;
import cn.pelderix.meetoftuhao.module.pay.view.AnimatedExpandableListView;
import cn.pelderix.meetoftuhao.module.pay.view.PayTipsDialog;
import cn.pelderix.meetoftuhao.module.pay.view.PromptDialog;
import cn.pelderix.meetoftuhao.module.user.activity.PhoneBoundActivity;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.alipay.sdk.app.PayTask;

import frame.http2.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The pay page for one package: the order, the channels, the card order, and the paid and unpaid
 * outcomes. The Alipay and WeChat rows carry hidden channel keys (""), which the page skips, so
 * those launches are tested on the in-call sheet (QuickPayTest). The server's URL is a hidden
 * string (""), so each test sends the page's own request (built with the app's RequestFactory
 * call) to a LoopbackServer and hands the reply to the page's onSuccess, as RequestTask does.
 */
@RunWith(RobolectricTestRunner.class)
public class PayActivity1Test {
    /**
     * Set by open() and used by reply() and channels(), so each test works on the page it opened
     * last.
     */
    private PayActivity1 activity;

    @Before
    public void signIn() {
        // the session the start-up's hidden-string branch would restore: a user who is not VIP
        AppTestSupport.signIn(7L, 0);
    }

    @After
    public void reset() {
        PayTask.setPaidForTest(false);
        AppTestSupport.resetAppState();
    }

    /** the package as the renewal and coin pages hand it over */
    private PayActivity1 open() {
        // The tag's name and icon become the count and price on the page, which the first test
        // reads back as "30" and "9.9".
        PayTag tag = new PayTag();
        tag.setId(5L);
        tag.setIcon("9.9");
        tag.setName("30");
        tag.setDescription(StringDecoder.decode(""));
        activity = Robolectric.buildActivity(PayActivity1.class, new Intent().putExtra("", tag)).setup().get();
        // After this empty channel reply, the first test counts three channel rows.
        reply(RequestFactory.buildPayChannelsRequest(), "{}", 87);
        return activity;
    }

    private void reply(Request request, String json, int code) {
        // Callers build each request with the same RequestFactory call the page uses, so the reply
        // answers that request.
        AppTestSupport.answer(activity, request, json, code);
    }

    private AnimatedExpandableListView channels() {
        return activity.findViewById(R.id.yh_pay_main_yypay_lv);
    }

    /** a tap on a channel row; the list's first row is the order header */
    private void tapChannel(int group) {
        // Row 0 of the list is the order header, so group g sits at list position g + 1; for
        // example, group 1, the bank card, is position 2.
        channels().performItemClick(null, group + 1, group);
        // Idling lets work posted by the tap finish before the test inspects the list.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void cardOrderIsSentOnceAndAcceptedOrderClosesPage() {
        open();
        assertEquals("30", ((TextView) activity.findViewById(R.id.yh_pay_main_pay_num_tx)).getText().toString());
        assertEquals("9.9", ((TextView) activity.findViewById(R.id.yh_pay_main_pay_price_tx)).getText().toString());
        AnimatedExpandableListView list = channels();
        // WeChat is not installed (its stand-in), so Alipay, bank card and recharge card are offered
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());

        tapChannel(1); // opens the bank-card form
        assertTrue(list.isGroupExpanded(1));
        // The form is built straight from the adapter for group 1, child 0, and is filled and
        // submitted through this view.
        View form = list.getExpandableListAdapter().getChildView(1, 0, true, null, list);
        ((EditText) form.findViewById(R.id.content_bank_card_num_et)).setText("6222");
        ((EditText) form.findViewById(R.id.content_bank_card_mobile_et)).setText("138");
        ((EditText) form.findViewById(R.id.content_bank_card_id_et)).setText("110");
        ((EditText) form.findViewById(R.id.content_bank_card_name_et)).setText("Li");
        form.findViewById(R.id.content_bank_card_data_commit_btn).performClick();
        // The second tap comes while the first order is still pending. The count below shows it
        // started no second service.
        form.findViewById(R.id.content_bank_card_data_commit_btn).performClick(); // order on its way: ignored
        ShadowLooper.idleMainLooper();
        assertEquals(1, AppTestSupport.startedBackServices(activity));

        // The card takes number, id, name and mobile in that order, unlike the form's field order;
        // its values match those the form sent.
        BankCard card = new BankCard("6222", "110", "Li", "138");
        reply(RequestFactory.buildCardRequest(5L, 4, card, 3), "{}", 114);
        // An accepted order closes the page, but the user has no coins until a payment is
        // confirmed.
        assertTrue(activity.isFinishing());
        assertFalse(MyApplication.hasPositiveGoldCount());
    }

    /**
     * A cancelled Alipay answer (AlipayHelper over the PayTask stand-in, as an order reply starts
     * it). Under the hidden strings every broadcast carries the action "", so it reaches the page's
     * result branch, which asks the server: a refusal must leave the user as they were.
     */
    @Test
    public void cancelledPaymentGrantsNothingWhenServerRefuses() {
        open();
        // Runs the Alipay helper and waits for its result broadcast to reach the page, which then
        // shows the tips dialog.
        AppTestSupport.payAndAwaitAlipayBroadcast(() -> new AlipayHelper(activity).pay("order"));
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips instanceof PayTipsDialog);
        tips.findViewById(R.id.pay_tips_bound_btn).performClick();
        // After the server's refusal, the user lands on the phone-binding page, the pay page
        // closes, and no coins are granted.
        reply(RequestFactory.buildFlagRequest(null, 0), "{\"\":\"2\"}", 777);

        assertFalse(MyApplication.hasPositiveGoldCount());
        assertEquals(PhoneBoundActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /**
     * A paid answer, by the test's own switch on the PayTask stand-in. (Under the hidden strings
     * AlipayHelper reads both answers alike, so here too the server's confirmation grants VIP.)
     */
    @Test
    public void paidPaymentConfirmedByServerMakesUserVip() {
        // Makes the next Alipay call report a paid result.
        PayTask.setPaidForTest(true);
        // The page returns to this class after a confirmed payment and then clears the field, as
        // the last assertion checks.
        MyApplication.returnPageClass = NewVipActivity.class;
        open();
        AppTestSupport.payAndAwaitAlipayBroadcast(() -> new AlipayHelper(activity).pay("order"));
        ShadowDialog.getLatestDialog().findViewById(R.id.pay_tips_dismiss_btn).performClick();
        reply(RequestFactory.buildFlagRequest(null, 0), "{}", 666);

        assertTrue(MyApplication.hasPositiveGoldCount());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewVipActivity.class.getName(), next.getComponent().getClassName());
        // CLEAR_TOP returns to an existing instance of the return page instead of stacking a new
        // one.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertNull(MyApplication.returnPageClass);
    }

    @Test
    public void termsAndEventLinksOpenTheirPagesAndBackAsksBeforeLeaving() {
        open();
        activity.findViewById(R.id.yh_pay_main_terms_tx).performClick();
        assertEquals(TermsServiceActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.yh_pay_main_prepaid_tx).performClick();
        assertEquals(EventDetailsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Back does not leave at once: it shows a prompt, and only the prompt's exit button
        // finishes the page.
        activity.findViewById(R.id.yh_pay_main_back_ly).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof PromptDialog);
        assertFalse(activity.isFinishing());
        prompt.findViewById(R.id.yh_pay_prompt_dialog_exit_btn).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * PayResult's parsing of Alipay's answer string. Its separators and tags are hidden (""), so the answer splits
     * into characters and each field reads the last one; the paid status is hidden too: a cancelled answer must
     * never read as it, and an empty answer gives no status.
     */
    @Test
    public void payResultNeverReadsACancelledAnswerAsPaid() {
        // A cancelled answer in key={value}; form. The test checks only that a status is parsed
        // and that it is not the paid status.
        PayResult cancelled = new PayResult("resultStatus={6001};memo={user cancelled};result={}");
        assertNotNull(cancelled.getResultStatus());
        assertFalse(TextUtils.equals(StringDecoder.decode(""), cancelled.getResultStatus()));
        // An empty answer has no fields, so the status stays null.
        assertNull(new PayResult("").getResultStatus());
    }
}
