/*
 * Shows the system message list. When the "id" extra is "1", it fetches the notice endpoint, and
 * the JSON reply fills a ListView through WebViewAdapter. initView must run before getData,
 * because the reply handler passes data to the adapter created there. A reply that is a bare JSON
 * array is first wrapped under the key items, so it parses to a map just like an object reply.
 */
package com.ixteren.front;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixteren.front.adapter.WebViewAdapter;
import com.ixteren.front.utils.CommonUtil;
import com.ixteren.front.utils.ComponentsManager;
import com.ixteren.front.utils.Constants;
import com.ixteren.front.utils.HttpClient;
import com.ixteren.front.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 消息
 * 
 */

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ProtocolMesDetailActivity extends BaseActivity {

	private TextView mTvTitle;

	private Button mBtnLeft;

	private ListView mListView;

	private WebViewAdapter mAdapter;

	private List<HashMap<String, Object>> mDataMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_n_protocol_detail);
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

		// Starts empty, so the list shows no rows until the reply arrives; setMap later replaces
		// this reference with the parsed list.
		mDataMap = new ArrayList<HashMap<String, Object>>();

		mAdapter = new WebViewAdapter(ProtocolMesDetailActivity.this, mDataMap);

		mListView = (ListView) findViewById(R.id.list);
		mListView.setAdapter(mAdapter);

	}

	@Override
	public void onClick(View v) {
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
		if (null != getIntent() && null != getIntent().getStringExtra("id")) {
			String id = getIntent().getStringExtra("id").toString();
			// Only id "1" is handled; any other id sends the request with a null url and leaves
			// the title unset.
			if (id.equals("1")) {
				url = Constants.notice;
				mTvTitle.setText("系统消息");
			}
		}
		param.put("url", url);
		Map<String, Object> extraParam = new HashMap<String, Object>();
		CommonUtil.showProgressDialog(this);
		new HttpClient(this, new HttpClient.JSONObjectCallback() {
			@Override
			public void setServerResult(String mdata) {
				Log.d("TAG", "data:" + mdata);
				CommonUtil.dismissProgressDialog();
				// Example: a reply [{...},{...}] becomes {items:[{...},{...}]}, so setMap finds
				// both entries under items. A reply that starts with anything else is parsed as it
				// stands.
				if (mdata.startsWith("[")) {
					mdata = "{items:" + mdata + "}";

				}

				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) StringUtils
						.parseJson(mdata);
				// A status of "n" or a failed parse shows the network error toast, and the list
				// keeps its current rows.
				if (map != null
						&& (map.get("status") == null || (map.get("status") != null && !map
								.get("status").toString().equals("n")))) {
					setMap(map);
				} else {
					CommonUtil.showNetIconToast(
							ProtocolMesDetailActivity.this,
							getString(R.string.network_exception));
				}
			}

		}).execute(param, extraParam);
	}

	private void setMap(Map<String, Object> datamap) {
		// A map without items, such as an object reply, leaves the current list in place. The cast
		// assumes parseJson yields a list of HashMaps for items.
		if (null != datamap.get("items")) {
			mDataMap = (List<HashMap<String, Object>>) datamap.get("items");
			mAdapter.changeData(mDataMap);
		}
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
