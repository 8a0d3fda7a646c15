/*
 * Shows a promotion page in a WebView. It sets a default title, replaces it with the intent's
 * "title" extra, and loads the intent's "url" extra. initView wires the back button and calls
 * initWebView, so the WebView is fully configured before onCreate calls getData. getData shows a
 * progress dialog, which the chrome client closes when progress reaches 100, and its view client
 * keeps every link inside this WebView.
 */
package com.ixteren.front;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.ixteren.front.utils.CommonUtil;
import com.ixteren.front.utils.ComponentsManager;
import com.ixteren.front.utils.TextUtil;

/**
 * @function 广告详情
 * 
 */
@SuppressLint({ "InflateParams", "SetJavaScriptEnabled" })
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AdDetailActivity extends BaseActivity {

	private TextView mTvTitle;
	private Button mBtnLeft;
	private WebView mWebContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ad_detail);
		ComponentsManager.getComponentManager().pushComponent(this);
		initView();
		// Without an intent the screen keeps the default title set in initView and loads no page.
		if (getIntent() != null) {
			TextUtil.setText(mTvTitle,
					getIntent().getStringExtra("title"));

			getData(getIntent().getStringExtra("url"));
		}
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		// Default title, shown until onCreate overwrites it with the "title" extra.
		mTvTitle.setText("促销活动");
		mBtnLeft = (Button) findViewById(R.id.btn_title_left);
		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnLeft.setOnClickListener(this);
		initWebView();
	}

	private void initWebView() {
		mWebContent = (WebView) findViewById(R.id.tv_content);
		// Each opening starts without cached content, back history or saved form data from pages
		// shown earlier.
		mWebContent.clearCache(true);
		mWebContent.clearHistory();
		mWebContent.clearFormData();
		mWebContent.getSettings().setPluginState(WebSettings.PluginState.ON);
		mWebContent.getSettings().setJavaScriptEnabled(true);
		mWebContent.getSettings().setSupportZoom(true);
		mWebContent.getSettings().setUseWideViewPort(true);
		mWebContent.getSettings().setLoadWithOverviewMode(true);
		mWebContent.getSettings().setLoadsImagesAutomatically(true);
		mWebContent.getSettings().setSupportMultipleWindows(true);
		mWebContent.getSettings().setAppCacheEnabled(true);
		mWebContent.getSettings().setDatabaseEnabled(true);
		mWebContent.getSettings().setDomStorageEnabled(true);
		mWebContent.getSettings().setBlockNetworkImage(false);
		// App cache limit of 1024 * 1024 * 4 = 4,194,304 bytes, that is 4 MB.
		mWebContent.getSettings().setAppCacheMaxSize(1024 * 1024 * 4);
		mWebContent.getSettings().setJavaScriptCanOpenWindowsAutomatically(
				true);
		mWebContent.getSettings().setAllowFileAccess(false);
		mWebContent.getSettings().setBuiltInZoomControls(true);
		mWebContent.setVerticalScrollBarEnabled(true);
		mWebContent.setVerticalScrollbarOverlay(true);
		mWebContent.setHorizontalScrollBarEnabled(true);
		mWebContent.setHorizontalScrollbarOverlay(true);
		mWebContent.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		// This LOAD_NO_CACHE setting is replaced by the LOAD_CACHE_ELSE_NETWORK call further down,
		// and the last call is the one in effect.
		mWebContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebContent.getSettings().setDisplayZoomControls(false);
		// 如果内容里面带了图片，要让它自适应
		mWebContent.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		mWebContent.getSettings().supportMultipleWindows();
		// Final cache mode: a cached copy is used when one exists, otherwise the page comes from
		// the network.
		mWebContent.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		mWebContent.getSettings().setAllowFileAccess(false);
		mWebContent.getSettings().setNeedInitialFocus(true);
		mWebContent.getSettings().setJavaScriptCanOpenWindowsAutomatically(
				true);
		mWebContent.getSettings().setLoadWithOverviewMode(true);
		mWebContent.getSettings().setLoadsImagesAutomatically(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_left:
			// The screen closes only when CommonUtil.isFastDoubleClick reports that this tap was
			// not a fast repeat.
			if (!CommonUtil.isFastDoubleClick())
				finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 加载网页内容
	 * 
	 * @param url
	 */
    private void getData(String url) {
		
		mWebContent.loadUrl(url);
		Log.d("Index", url);
		// The dialog opened here is closed only when onProgressChanged reports 100.
		CommonUtil.showProgressDialog(this);
		mWebContent.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					CommonUtil.dismissProgressDialog();
				}
			}
		});
		mWebContent.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					String url) {
				// Returning false lets the WebView load every clicked link itself, so navigation
				// stays on this screen and does not open an external browser.
				return false;
			}
		});
	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		
		super.onResume();
	}
}
