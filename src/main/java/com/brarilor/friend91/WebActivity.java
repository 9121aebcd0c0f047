/*
 * Shows a web page named by the wv_content_url extra, with the stored user id, hash code and
 * location appended to its query string. initCtrls clears cached web state, enables JavaScript,
 * keeps all navigation inside the WebView and loads the built URL. The chrome client moves the
 * progress bar and copies each page title into the header. The Back key always closes the page
 * with RESULT_OK.
 */
package com.brarilor.friend91;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.brarilor.friend91.ui.view.MainTitle;
import com.brarilor.friend91.utils.BBLocation;
import com.brarilor.friend91.utils.ResUtil;
import com.brarilor.friend91.utils.StringHelper;
import com.brarilor.friend91.utils.data.SPHelper;

public class WebActivity extends Activity {
	private MainTitle mainTitle;
	private WebView webView;
	private Handler handler=new Handler();
	private Boolean isFinished = false;
	private ProgressBar pbLoading;
	/**
	 * The highest progress reported so far; it only grows, so a later, lower report never moves
	 * the bar backwards.
	 */
	private int maxProgress = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.disc_wv_content);
		initCtrls();
	}
	
	@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
	private void initCtrls() {
		Intent intent = getIntent();
		// The page needs a non-empty wv_content_url extra; without one it reports RESULT_CANCELED.
		if(intent == null || StringHelper.isNullOrEmpty(intent.getStringExtra("wv_content_url"))) {
			setResult(RESULT_CANCELED);
			finish();
		}
		
		mainTitle = (MainTitle)findViewById(R.id.mainTitle);
		webView = (WebView)findViewById(R.id.webView);
		pbLoading = (ProgressBar) findViewById(R.id.pbLoading);

		// History and form data are cleared, and the cache is cleared here and disabled below, so
		// every visit fetches the page fresh.
		webView.clearCache(true);
		webView.clearHistory();
		webView.clearFormData();
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		WebSettings webSettings = webView.getSettings();

		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 缓存参数
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setBlockNetworkImage(false);

		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link opens inside this WebView instead of an external browser.
				view.loadUrl(url);
				return true;
			}
		});


		webView.setWebChromeClient(new WebChromeClient() {  
			//更新加载进度条
			public void onProgressChanged(WebView view, final int progress) {
				// Updates are posted to the handler created with the activity, so the progress bar
				// is only changed on the UI thread.
				handler.post(new Runnable(){
					public void run() {
						if(progress > maxProgress) {
							maxProgress = progress;
						}

						if (!isFinished) {
							pbLoading.setVisibility(View.VISIBLE);
						}
						pbLoading.setProgress(maxProgress);

						if (maxProgress >= 100) {
							isFinished = true;

							// The bar stays full for 430 ms before it is hidden.
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									pbLoading.setVisibility(View.GONE);
								}
							}, 430);

						}else{
							isFinished = false;
						}
					}
				});
			}

			public void onReceivedTitle(WebView view, String title) {
				if(!StringHelper.isNullOrEmpty(title)) {
					mainTitle.setTitleText(title);
				}
			}
		});

		webView.addJavascriptInterface(new Object() {  

			@SuppressWarnings("unused")
			public void loaded() {
			};
		}, "f91.js");


		String url = intent.getStringExtra("wv_content_url");
		String title = intent.getStringExtra("wv_content_title");

		if (!StringHelper.isNullOrEmpty(url)) {
			String[] keys = new String[6];
			keys[0] = "uid";
			keys[1] = "hashcode";
			keys[2] = "latitude";
			keys[3] = "longitude";
			keys[4] = "loc_detail_items";
			keys[5] = "location";
			String[] vals = SPHelper.GetValueByKey(this, keys);
			String[] locItems;
			// loc_detail_items is comma-separated and split into at most three parts, so "A,B,C,D"
			// gives A, B and "C,D"; only the first part is sent, as city.
			if(StringHelper.isNullOrEmpty(vals[4])) {
				locItems = new String[3];
			} else {
				locItems = vals[4].split(",",3);
			}

			BBLocation location = BBLocation.fromString(vals[5]);

			// The separator depends on the existing query: "page?id=1" gets "&uid=..." and "page"
			// gets "?uid=...". The address and city are URL-encoded; uid, lat, lng and hashcode go
			// in as stored.
			url += String.format(
					"%suid=%s&lat=%s&lng=%s&addr=%s&city=%s&hashcode=%s&p=android",
					(url.indexOf("?") != -1 ? "&" : "?"), vals[0],
					vals[2],
					vals[3],
					location != null ? ResUtil.UrlEncode(location.getLoc()) : "",
							ResUtil.UrlEncode(locItems[0]), vals[1]
					);
			webView.loadUrl(url);
		}
		
		mainTitle.setTitleText(title);
		mainTitle.hideOther();
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean retVal = true;

		// Back never steps through the WebView history; it always closes the page and reports
		// success.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK);
			finish();
			retVal = true;
		} else {
			retVal = super.onKeyDown(keyCode, event);
		}
		return retVal;
	}

}
