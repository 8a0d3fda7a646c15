/*
 * Shows shops near a location passed in by the caller and returns the one the user taps. onCreate
 * reads coverage and coordinates from the "extra" bundle, binds the list to mShops through
 * ShopAdapter and calls getData. The HTTP callback hands the response to parsejson, which replaces
 * mShops and the adapter data and switches between the list and the net_ll layout. A tap sends the
 * shop's id and name back through setResult and closes the screen.
 */
package com.ixteren.front;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixteren.front.adapter.ShopAdapter;
import com.ixteren.front.entity.Shop;
import com.ixteren.front.entity.ShopEntity;
import com.ixteren.front.utils.CommonUtil;
import com.ixteren.front.utils.ComponentsManager;
import com.ixteren.front.utils.Constants;
import com.ixteren.front.utils.HttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public class ShopActivity extends BaseActivity {
	private ShopAdapter mAdapter;
	private Button mBtnLeft;
	private ListView mListView;
	private LinearLayout mLlNet;
	/**
	 * Filled only from the caller's bundle. Without that bundle both coordinates stay 0.0 and
	 * mCoverage stays null, and these values still go into the request URL.
	 */
	private double mLatitude;
	private double mLongitude;
	/**
	 * The item click listener reads this list, so parsejson reassigns it whenever new items
	 * arrive. Tapped positions then match what the adapter shows after changeData.
	 */
	private List<Shop> mShops = new ArrayList<Shop>();
	private String mCoverage;
	private TextView mTvTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop);
		ComponentsManager.getComponentManager().pushComponent(this);
		Bundle bundle = getIntent().getBundleExtra("extra");
		if (bundle != null) {
			mCoverage = bundle.getString("coverage");
			mLongitude = bundle.getDouble("longitude");
			mLatitude = bundle.getDouble("latitude");

		}
		mAdapter = new ShopAdapter(this, mShops);
		mBtnLeft = (Button) findViewById(R.id.btn_title_left);
		mBtnLeft.setOnClickListener(this);
		mBtnLeft.setVisibility(View.VISIBLE);
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mTvTitle.setText("周边店铺");
		mListView = (ListView) findViewById(R.id.list);
		mLlNet = (LinearLayout) findViewById(R.id.net_ll);
        mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Shop shop = mShops.get(position);
				Intent it = new Intent();
				Bundle data = new Bundle();
				data.putString("id", shop.id);
				data.putString("name", shop.name);
				// The caller reads the result from the "extra" bundle under the keys "id" and
				// "name". It reaches the caller's onActivityResult only if this screen was started
				// for a result.
				it.putExtra("extra", data);
				setResult(RESULT_OK, it);
				finish();
			}
		});
		getData();
	}

	private void getData() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("method", "GET");
		String url = Constants.get_near_shop(mLongitude, mLatitude, mCoverage);
		param.put("url", url);
		CommonUtil.showProgressDialog(this);
		// An empty second map is passed to execute alongside the map that describes the request.
		Map<String, Object> param1 = new HashMap<String, Object>();
		new HttpClient(this, new HttpClient.JSONObjectCallback() {

			@Override
			public void setServerResult(String result) {
				parsejson(result);

			}
		}).execute(param, param1);
	}

	private void parsejson(String result) {
		CommonUtil.dismissProgressDialog();
		// a bare JSON array is wrapped so it parses into the items field
		result = result.startsWith("[") ? "{items:" + result + "}" : result;
		ShopEntity shopEntity = ShopEntity.constructFromJson(result);
		// A missing status counts as success, just like "200". A null entity or any other status
		// falls through to the network-error toast.
		if (shopEntity != null
				&& (shopEntity.status == null || (shopEntity.status != null && shopEntity.status
						.equals("200")))) {
			// When the status means success but items is null, neither the list nor the view
			// visibility changes.
			if (shopEntity.items != null) {
				mShops = shopEntity.items;
				mAdapter.changeData(mShops);
				if (shopEntity.items.size() > 0) {
					mLlNet.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
				} else {
					mLlNet.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				}
			}

		} else {
			CommonUtil.showNetIconToast(ShopActivity.this, getString(R.string.network_exception));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_left:
			// Finishing without setResult leaves the caller with RESULT_CANCELED and no data.
			finish();
			break;

		default:
			break;
		}

	}
}
