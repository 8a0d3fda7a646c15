/*
 * Shows a list of articles, one row per map, with a title, an optional publish time and a WebView
 * body, read by the keys "title", "createdTime", "url" and "content". Rows reuse their views
 * through ViewHolder, so initWebView runs once per inflated row, not on every bind. changeData
 * swaps the whole list and triggers a redraw.
 */
package com.ixteren.front.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixteren.front.R;
import com.ixteren.front.utils.DateTimeUtil;
import com.ixteren.front.utils.TextUtil;

import java.util.HashMap;
import java.util.List;

@TargetApi(Build.VERSION_CODES.FROYO)
public class WebViewAdapter extends SuperBaseAdapter {
	/**
	 * Backing rows; getCount and getItem treat a null list the same as an empty one.
	 */
	private List<HashMap<String, Object>> mData;
	private Context mContext;

	@SuppressWarnings("unchecked")
	public WebViewAdapter(Activity context, List<HashMap<String, Object>> data) {
		super(context);
		this.mContext = context;
		this.mData = data;
	}

	@Override
	public int getCount() {
		if (mData != null && !mData.isEmpty()) {
			return mData.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null or empty list; otherwise an out-of-range position throws from
		// List.get.
		if (mData != null && !mData.isEmpty()) {
			return mData.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	public void changeData(List<HashMap<String, Object>> data) {
		// Only the reference is stored. The notify call makes the list rebind its visible rows.
		this.mData = data;
		this.notifyDataSetChanged();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			ViewHolder viewholder;
			// A row is inflated only when no recycled view is given. Its WebView is configured
			// once here, and the holder is kept as the tag for later reuse.
			if (convertView == null) {
				viewholder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_web, null);
				viewholder.tv_name = (TextView) convertView.findViewById(R.id.tv_0);
				viewholder.tv_time = (TextView) convertView.findViewById(R.id.tv_1);
				viewholder.tv_content = (WebView) convertView.findViewById(R.id.tv_content);
				initWebView(viewholder.tv_content);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}
			HashMap<String, Object> map = mData.get(position);
			TextUtil.setText(viewholder.tv_name, map.get("title"));
			// createdTime must be a decimal long: "12345" parses to 12345L, while "abc" throws,
			// and the catch below returns the row filled only up to this point.
			if (map.get("createdTime") != null && map.get("createdTime").toString().length() > 0) {
				TextUtil.setText(viewholder.tv_time, "发布时间："+DateTimeUtil.convert(Long.parseLong(map.get("createdTime").toString())));
			}
			// A url takes precedence over content, and the row then loads that page.
			if (map.get("url") != null) {
				getdata(map.get("url").toString(), viewholder.tv_content);
			} else {
				// Inline HTML is rendered only when its text is longer than 10 characters; shorter
				// content leaves the WebView unchanged.
				if (map.get("content") != null && map.get("content").toString() != null && map.get("content").toString().length() > 10) {
					viewholder.tv_time.setVisibility(View.VISIBLE);
					viewholder.tv_name.setVisibility(View.VISIBLE);
					// The viewport tag is prepended so the page fits the device width while still
					// allowing zoom from 0.1x to 2x.
					String viewport = "<meta name=\"viewport\" content=\"width=device-width, minimum-scale=0.1, maximum-scale=2.0, user-scalable=yes\">";
					viewholder.tv_content.loadDataWithBaseURL("", viewport + map.get("content").toString(), "text/html", "utf-8", "");
				}
			}
			return convertView;
		} catch (Exception e) {
			e.printStackTrace();
			return convertView;
		}
	}

	class ViewHolder {
		TextView tv_name;
		TextView tv_time;
		WebView tv_content;
	}

	private void getdata(String url, WebView tv_content) {
		// Starts the load, then attaches a chrome client whose progress callback does nothing.
		tv_content.loadUrl(url);
		tv_content.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
			}
		});
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void initWebView(WebView tv_content) {
		// Clears cache, history and form data before the settings are applied.
		tv_content.clearCache(true);
		tv_content.clearHistory();
		tv_content.clearFormData();
		tv_content.getSettings().setPluginState(WebSettings.PluginState.ON);
		tv_content.getSettings().setJavaScriptEnabled(true);
		// 支持缩放
		tv_content.getSettings().setSupportZoom(true);
		// 调整到适合webview大小
		tv_content.getSettings().setUseWideViewPort(true);
		// 自适应屏幕
		tv_content.getSettings().setLoadWithOverviewMode(true);
		tv_content.getSettings().setLoadsImagesAutomatically(true);
		tv_content.getSettings().setSupportMultipleWindows(true);
		tv_content.getSettings().setAppCacheEnabled(true);
		tv_content.getSettings().setDatabaseEnabled(true);
		tv_content.getSettings().setDomStorageEnabled(true);
		tv_content.getSettings().setBlockNetworkImage(false);
		tv_content.getSettings().setAppCacheMaxSize(1024 * 1024 * 4);
		tv_content.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		tv_content.getSettings().setAllowFileAccess(true);
		tv_content.getSettings().setBuiltInZoomControls(true);
		tv_content.setVerticalScrollBarEnabled(true);
		tv_content.setVerticalScrollbarOverlay(true);
		tv_content.setHorizontalScrollBarEnabled(true);
		tv_content.setHorizontalScrollbarOverlay(true);
		tv_content.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Requests skip the cache and always go to the network.
		tv_content.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Zoom stays available through the built-in controls while their on-screen buttons are
		// hidden.
		tv_content.getSettings().setDisplayZoomControls(false);
	}
}
