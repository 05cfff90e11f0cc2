/*
 * Shows a web page inside a WebView, taking its title, address and an optional referer from the
 * launching intent. onCreate calls readExtras first, then initViews and initWebView, because both
 * of those read the fields the extras fill. Links that start with a decoded prefix are passed to
 * another activity through an intent, and the finishOnResume flag then closes this screen once the
 * user returns. The back key steps through the page history before leaving. onDestroy hides the
 * WebView and destroys it only after the zoom controls timeout has passed.
 */
package cn.pelderix.meetoftuhao.module.base.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.StringDecoder;
import cn.pelderix.meetoftuhao.activity.BaseActivity;

import frame.util.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Description: 内嵌浏览器 Activity，通过给定 URL 链接内嵌在 WebView 中显示
 */
public class EmbedHtmlActivity extends BaseActivity {

	private LinearLayout backLayout;
	private TextView titleView;
	private WebView webView;
	private String title = null;
	private String url = null;
	private String referer = null;
	/**
	 * Set only when shouldOverrideUrlLoading hands a link to another activity; onResume reads it
	 * and clears it.
	 */
	private boolean finishOnResume = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yh_setting_userhelp);
		readExtras();
		initViews();
		initWebView();
	}

	private void readExtras() {
		
		// Any of these extras may be absent, which leaves the matching field null.
		title = getIntent().getStringExtra(StringDecoder.decode(""));
		url = getIntent().getStringExtra(StringDecoder.decode(""));
		referer = getIntent().getStringExtra(StringDecoder.decode(""));
	}

	private void initViews() {
		backLayout = (LinearLayout)findViewById(R.id.setting_userhelp_back_ly);
		titleView = (TextView)findViewById(R.id.yh_prompt_top_tx);
		webView = (WebView)findViewById(R.id.webview);
		titleView.setText(title);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initWebView() {
		WebSettings webSettings = webView.getSettings();
		webSettings.setBuiltInZoomControls(false);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);

		webSettings.setJavaScriptEnabled(true);
		webSettings.setAppCacheEnabled(true);

		// On API 19 and above, images load together with the page. Below 19, image loading starts
		// off and onPageFinished turns it on, so the page text can render before its images.
		if (Build.VERSION.SDK_INT >= 19) {
			webSettings.setLoadsImagesAutomatically(true);
		} else {
			webSettings.setLoadsImagesAutomatically(false);
		}

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				Logger.print("" + newProgress);
				// The loading indicator is dismissed only when progress reaches exactly 100.
				if(newProgress == 100){
					dismissLoading();
				}
			}
		});

		webView.setWebViewClient(new EmbedWebViewClient());

		// The header map is passed only to this first load; with no referer, the plain load is
		// used.
		if (! TextUtils.isEmpty(referer)) {
			Map<String, String> extraHeaders = new HashMap<String, String>();
			extraHeaders.put(StringDecoder.decode(""), referer);
			webView.loadUrl(url, extraHeaders);
		} else {
			webView.loadUrl(url);
		}
	}

	private class EmbedWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true tells the WebView not to load a handed-off link itself; any other
			// link keeps the default WebViewClient decision.
			boolean result = true;
			if (url.startsWith(StringDecoder.decode(""))) {
				Intent intent = new Intent();
				intent.setAction(StringDecoder.decode(""));
				intent.setData(Uri.parse(url));
				startActivity(intent);

				finishOnResume = true;
			} else {
				result = super.shouldOverrideUrlLoading(view, url);
			}
			return result;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Pairs with the pre-19 branch in initWebView; on 19 and above the setting is already
			// on, so nothing changes here.
			if (!view.getSettings().getLoadsImagesAutomatically()) {
				view.getSettings().setLoadsImagesAutomatically(true);
			}
			super.onPageFinished(view, url);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// While the page has history, Back goes one page back and is consumed; otherwise the base
		// class handles the key.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (finishOnResume) {
			// The flag is cleared after finish so a later resume does not act on it again.
			finish();
			finishOnResume = false;
		}
	}

	@Override
	public void onDestroy() {
		if (webView != null) {
			WebSettings webSettings = webView.getSettings();
			webSettings.setBuiltInZoomControls(true);
			webView.setVisibility(View.GONE);
			long delay = ViewConfiguration.getZoomControlsTimeout();
			Logger.print(StringDecoder.decode("") + delay);
			// destroy the webview only after the zoom controls have timed out
			
			final Timer timer = new Timer();
			// The TimerTask runs on the Timer's own thread, so destroy is posted back to the UI
			// thread, where WebView calls must be made.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					timer.cancel(); // ends the timer's thread after this one run
					EmbedHtmlActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							webView.destroy();
						}
					});
				}
			}, delay);
		}
		super.onDestroy();
	}

}
