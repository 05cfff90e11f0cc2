/*
 * Opens EmbedHtmlActivity with a single extra and checks, through ShadowWebView, four things: the
 * loaded URL, the header sent with it, the title text and that JavaScript is on. It then checks
 * that back walks the page history before the back button closes the screen.
 */
package cn.pelderix.meetoftuhao.module.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.AppTestSupport;
import cn.pelderix.meetoftuhao.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/**
 * The embedded page. Its title, url and referer extras are read under hidden keys that all decode to "", so one
 * extra gives all three, and the referer goes out under the hidden header name "".
 */
@RunWith(RobolectricTestRunner.class)
public class EmbedHtmlActivityTest {

    /**
     * Port 9 on this machine. ShadowWebView records load calls and fetches nothing, so only the
     * recorded URL matters.
     */
    private static final String PAGE = "http://127.0.0.1:9/pay.html";

    @After
    public void reset() {
        AppTestSupport.resetAppState();
    }

    @Test
    public void embedHtmlJob() {
        // One value under the key "" serves as the title, the url and the referer, as the class
        // comment explains.
        Intent intent = new Intent().putExtra("", PAGE);
        EmbedHtmlActivity activity = Robolectric.buildActivity(EmbedHtmlActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals(PAGE, shadow.getLastLoadedUrl());
        // The header map holds the referer under the name "", with the page address as its value.
        assertEquals(PAGE, shadow.getLastAdditionalHttpHeaders().get(""));
        assertEquals(PAGE, ((TextView) activity.findViewById(R.id.yh_prompt_top_tx)).getText().toString());
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        // back walks the page history first, then leaves the screen
        shadow.pushEntryToHistory(PAGE);
        shadow.pushEntryToHistory(PAGE + "#step2");
        // With history behind the current page, back is consumed: onKeyDown returns true and calls
        // goBack exactly once.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        // The top bar's back control finishes the screen whatever the page history holds.
        activity.findViewById(R.id.setting_userhelp_back_ly).performClick();
        assertTrue(activity.isFinishing());
    }
}
