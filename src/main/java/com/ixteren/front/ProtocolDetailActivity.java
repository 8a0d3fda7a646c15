/*
 * Shows one information page chosen by the "id" intent extra: the extra picks an endpoint and a
 * title, and a GET request fetches a JSON object. The reply is either a link, which the WebView
 * loads, or inline HTML, which the WebView renders. onCreate must run initView before getData,
 * because getData writes the title view and the reply handler writes the name, time and WebView
 * fields that initView fills. Both the request and a page load use the shared progress dialog from
 * CommonUtil. It is dismissed when the reply arrives or when the page reports full progress.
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
import com.ixteren.front.utils.Constants;
import com.ixteren.front.utils.DateTimeUtil;
import com.ixteren.front.utils.HttpClient;
import com.ixteren.front.utils.StringUtils;
import com.ixteren.front.utils.TextUtil;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("InflateParams")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ProtocolDetailActivity extends BaseActivity {

	private TextView mTvTitle, mTvName, mTvTime;

	private Button mBtnLeft;

	private WebView mWebContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_protocol_detail);
		ComponentsManager.getComponentManager().pushComponent(this);
		initView();

		getData();

		ComponentsManager.getComponentManager().pushComponent(this);
	}

	private void initView() {

		mTvTitle = (TextView) findViewById(R.id.tv_title);

		mBtnLeft = (Button) findViewById(R.id.btn_title_left);
		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnLeft.setOnClickListener(this);

		mTvName = (TextView) findViewById(R.id.tv_0);
		mTvTime = (TextView) findViewById(R.id.tv_1);
		
		initWebView();
		
		// Name and time stay hidden unless the reply carries inline content rather than a link;
		// setMap shows them in that case.
		mTvName.setVisibility(View.GONE);
		mTvTime.setVisibility(View.GONE);
		
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		mWebContent = (WebView)findViewById(R.id.tv_content);

		// Cache, history and form data are cleared on every open, and with LOAD_NO_CACHE below,
		// each page is fetched from the network rather than from a stored copy.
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
		mWebContent.getSettings().setAppCacheMaxSize(1024*1024*4); //最大空间置为4M
		mWebContent.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebContent.getSettings().setAllowFileAccess(false);
		//支持手势缩放
		mWebContent.getSettings().setBuiltInZoomControls(true);
		mWebContent.setVerticalScrollBarEnabled(true);
		mWebContent.setVerticalScrollbarOverlay(true);
		mWebContent.setHorizontalScrollBarEnabled(true);
		mWebContent.setHorizontalScrollbarOverlay(true);
 
		mWebContent.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		mWebContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebContent.getSettings().setDisplayZoomControls(false);
	}

	@Override
	public void onClick(View v) {
		// Only the back button in the title bar is handled; it closes the screen.
		switch (v.getId()) {
		case R.id.btn_title_left:
			finish();
			break;
		
		default:
			break;
		}
	}

	private void getData() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("method", "GET");
		String url = null;
		// Ids "0" to "4" each pick an endpoint and a title. Any other id, or a missing extra,
		// leaves url null and the title unset, and the request is still sent with that null url.
		if (null != getIntent() && null != getIntent().getStringExtra("id")) {
			String id = getIntent().getStringExtra("id").toString();
			if (id.equals("0")) {
				url = Constants.coupon;
				mTvTitle.setText("红包/兑换");
			} else if (id.equals("1")) {
				url = Constants.notice;
				mTvTitle.setText("系统消息");
			} else if (id.equals("2")) {
				url = Constants.share;
				mTvTitle.setText("近期活动");
			} else if (id.equals("3")) {
				url = Constants.aboutus;
				mTvTitle.setText("关于刷脸卡");
			} else if (id.equals("4")) {
				url = Constants.join;
				mTvTitle.setText("加入刷脸卡");
			}
		}
		param.put("url", url);
		Map<String, Object> extraParam = new HashMap<String, Object>();
		// The dialog opened here is closed as the first step of the reply callback, whatever the
		// reply contains.
		CommonUtil.showProgressDialog(this);
		new HttpClient(this, new HttpClient.JSONObjectCallback() {
			@Override
			public void setServerResult(String mdata) {
				Log.d("TAG", "data:"+mdata);
				CommonUtil.dismissProgressDialog();
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) StringUtils
						.parseJson(mdata);

				// A reply is accepted when it parses to a map whose status is missing or is
				// anything other than "n". For example, {"status":"y","url":"..."} goes to setMap,
				// while {"status":"n"} or unparsable text shows the network error toast.
				if (map != null
						&& (map.get("status") == null || (map.get("status") != null && !map
								.get("status").toString().equals("n")))) {
					setMap(map);
				} else {
					CommonUtil.showNetIconToast(ProtocolDetailActivity.this,
							getString(R.string.network_exception));
				}
			}

		}).execute(param, extraParam);

	}

	private void setMap(Map<String, Object> datamap) {
		if (datamap != null) {

			TextUtil.setText(mTvName, datamap.get("title"));
			// createdTime must be the decimal text of a long; Long.parseLong throws
			// NumberFormatException for anything else, such as "abc".
			if (null != datamap.get("createdTime")
					&& datamap.get("createdTime").toString().length() > 0) {
				TextUtil.setText(
						mTvTime,
						"发布时间："
								+ DateTimeUtil.convert(Long.parseLong(datamap
										.get("createdTime").toString())));
			}

			// A non-empty url in the reply takes priority: the page is loaded from it, any content
			// field is ignored, and name and time stay hidden.
			if (null != datamap.get("url")
					&& datamap.get("url").toString() != null
					&& datamap.get("url").toString().length() > 0) {
				getData(datamap.get("url").toString());
			} else {
				mTvName.setVisibility(View.VISIBLE);
				mTvTime.setVisibility(View.VISIBLE);
				// Content of 10 characters or fewer is not rendered, so the WebView stays blank.
				// Longer content gets a viewport meta tag in front, which fits the page to the
				// device width and allows zooming up to 2x.
				if (null != datamap.get("content")
						&& datamap.get("content").toString() != null
						&& datamap.get("content").toString().length() > 10) {
					
					String html = "<meta name=\"viewport\" content=\"width=device-width, minimum-scale=0.1, maximum-scale=2.0, user-scalable=yes\">";
					
					mWebContent.loadDataWithBaseURL("",html+datamap.get("content").toString(),
							"text/html", "utf-8", "");
				}
			}

		}
	}

	/**
	 * Loads a remote page into the WebView. The progress dialog stays open until onProgressChanged
	 * reports 100.
	 */
	private void getData(String url) {
		mWebContent.loadUrl(url);
		Log.d("TAG", url);
		CommonUtil.showProgressDialog(this);
		mWebContent.setWebChromeClient(new WebChromeClient(){    
			@Override    
			public void onProgressChanged(WebView view,     
					int newProgress) {     
				Log.d("TAG", "newProgress"+newProgress);
				if (newProgress==100) {     
					CommonUtil.dismissProgressDialog();     
					// 网页加载完成     
				}
			}    
		});
		// Returning false lets the WebView itself follow links inside the page instead of handing
		// them to another app.
		mWebContent.setWebViewClient(new WebViewClient(){    
			@Override    
			public boolean shouldOverrideUrlLoading(WebView view, String url) {    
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
