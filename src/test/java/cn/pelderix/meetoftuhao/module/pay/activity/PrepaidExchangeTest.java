/*
 * Robolectric tests for the prepaid phone-bill page, the bill-exchange page, the terms page and
 * the event-details page. Each test builds the activity with setup() and feeds it a server reply
 * through AppTestSupport.answer, using the request the page itself would send and a request code.
 * It then checks toasts, dialogs, started activities and whether the page is finishing. signIn
 * gives every test a current user with a longitude of 50, which the exchange test later sees
 * replaced by the returned balance.
 */
package cn.pelderix.meetoftuhao.module.pay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.AppTestSupport;
import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.api.RequestFactory;
import cn.pelderix.meetoftuhao.module.pay.view.BillTipsDialog;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.http2.Request;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The phone-bill pages (nothing in the app starts PrepaidActivity or ExchangeBillActivity, so the
 * tests open them), the terms page and the event details. The server's URL is a hidden string
 * (""), so each test sends the page's own request (the app's RequestFactory call) to a
 * LoopbackServer and hands the reply to onSuccess, as RequestTask does.
 */
@RunWith(RobolectricTestRunner.class)
public class PrepaidExchangeTest {

    @Before
    public void signIn() {
        // the session the start-up's hidden-string branch would restore
        AppTestSupport.signIn(7L, 0).setLongitude(50.0);
    }

    @After
    public void signOut() {
        // Must run after each test: currentUser is static, so without the reset the VIP experience
        // set in one test would carry into the next.
        AppTestSupport.resetAppState();
    }

    @Test
    public void prepaidPageLeadsToCoinsDetailsAndVipPagesByVipState() {
        PrepaidActivity page = Robolectric.buildActivity(PrepaidActivity.class).setup().get();
        // The reply is a refusal, so the page only shows the message as a toast and stays open for
        // the clicks below.
        AppTestSupport.answer(page, RequestFactory.buildStatusRequest(), "{\"\":\"5\"}", 111);
        assertEquals("5", ShadowToast.getTextOfLatestToast()); // the server's refusal

        // Each footer control opens a different page; only the VIP button also finishes the
        // prepaid page, as isFinishing shows.
        page.findViewById(R.id.prepaid_below_ll).performClick();
        assertEquals(NewMineFcoinActivity.class.getName(), AppTestSupport.startedClass(page));
        page.findViewById(R.id.prepaid_details_tx).performClick();
        assertEquals(EventDetailsActivity.class.getName(), AppTestSupport.startedClass(page));
        page.findViewById(R.id.prepaid_vip_btn).performClick();
        assertEquals(NewVipActivity.class.getName(), AppTestSupport.startedClass(page)); // not VIP: the VIP offer
        assertTrue(page.isFinishing());

        // A new page is built after the change so that its VIP button is checked against a VIP
        // user.
        MyApplication.currentUser.setExperience(1);
        PrepaidActivity vipPage = Robolectric.buildActivity(PrepaidActivity.class).setup().get();
        vipPage.findViewById(R.id.prepaid_vip_btn).performClick();
        assertEquals(NewVipRenewActivity.class.getName(), AppTestSupport.startedClass(vipPage)); // VIP: renewal
    }

    @Test
    public void exchangeShowsTipsWhenRefusedAndSavesBalanceWhenDone() {
        ExchangeBillActivity page = Robolectric.buildActivity(ExchangeBillActivity.class).setup().get();
        Request exchange = RequestFactory.buildExchangeBillRequest("13800000000");
        // A refused exchange shows BillTipsDialog instead of closing the page.
        AppTestSupport.answer(page, exchange, "{\"\":4}", 100); // not enough coins
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips instanceof BillTipsDialog);
        assertTrue(tips.isShowing());
        // Advancing the main looper five seconds runs the dialog's delayed dismissal; without it
        // the dialog would still be showing.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertFalse(tips.isShowing()); // it closes itself
        assertFalse(page.isFinishing());

        // The same request object is reused for the success reply, which replaces the 50 set in
        // signIn with 0 and finishes the page.
        AppTestSupport.answer(page, exchange, "{\"\":0}", 100); // done: the reply carries the new balance
        assertEquals(0.0, MyApplication.currentUser.getLongitude(), 0.0);
        assertTrue(page.isFinishing());
    }

    @Test
    public void termsPageShowsGivenTextAndBackCloses() {
        // The terms text arrives as an intent extra and is shown exactly as given.
        TermsServiceActivity page = Robolectric.buildActivity(TermsServiceActivity.class,
                new Intent().putExtra("", "T")).setup().get();
        assertEquals("T", ((TextView) page.findViewById(R.id.terms_service_content_tv)).getText().toString());
        page.findViewById(R.id.terms_service_back_ly).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void eventDetailsShowTheRulesFromTheReply() {
        EventDetailsActivity page = Robolectric.buildActivity(EventDetailsActivity.class).setup().get();
        // The rules arrive as a JSON array and the page joins the items with newlines, so a and b
        // become a, newline, b.
        AppTestSupport.answer(page, RequestFactory.buildPlainStringRequest(""), "{\"\":[\"a\",\"b\"]}", 111);
        assertEquals("a\nb", ((TextView) page.findViewById(R.id.event_details_content_tv)).getText().toString());
    }
}
