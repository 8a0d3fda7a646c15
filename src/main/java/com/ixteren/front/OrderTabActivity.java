/*
 * Lists the user's orders and lets each row cancel an order, confirm its receipt, or review it,
 * depending on its status. Every server call goes through request, which attaches the saved token
 * and shows the shared progress dialog that the callbacks dismiss. getData loads the list, and
 * operate sends one action and then calls getData again to refresh. onResume chooses between
 * sending the user to login, reloading, or keeping the current list, using mLoaded and the
 * mNeedRefresh flags of the two order detail screens.
 */
package com.ixteren.front;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixteren.front.adapter.OrderAdapter;
import com.ixteren.front.utils.CommonUtil;
import com.ixteren.front.utils.ComponentsManager;
import com.ixteren.front.utils.Constants;
import com.ixteren.front.utils.DialogUtils;
import com.ixteren.front.utils.HttpClient;
import com.ixteren.front.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订单页（主界面第三个标签），状态：N 待发货，D 已发货，R 已收货，C 已完成，X 已取消
 */
public class OrderTabActivity extends BaseActivity {
	private ListView mLvOrder;
	private OrderAdapter mAdapter;
	/**
	 * Replaced whole by each successful load. The item click listener reads this same list, so
	 * positions match what the adapter shows.
	 */
	private List<HashMap<String, Object>> mData;
	/**
	 * Becomes true only after a load returns items. A failed load leaves it false, so the next
	 * resume tries again.
	 */
	private boolean mLoaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_tab);
		initView();
		ComponentsManager.getComponentManager().pushComponent(this);
	}

	private void initView() {
		((TextView) findViewById(R.id.tv_title)).setText("我的订单");
		mLvOrder = (ListView) findViewById(R.id.lv_order);
		mData = new ArrayList<HashMap<String, Object>>();
		// The activity is passed as the click listener, so the row buttons end up in onClick here.
		mAdapter = new OrderAdapter(this, mData, this);
		mLvOrder.setAdapter(mAdapter);
		mLvOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HashMap<String, Object> item = mData.get(position);
				Intent intent = new Intent(OrderTabActivity.this, OrderDetailTabActivity.class);
				// Row maps come from parsed JSON, so id and shopName are converted with toString
				// before they go into the Intent.
				intent.putExtra("id", item.get("id").toString());
				intent.putExtra("shopName", item.get("shopName").toString());
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// With no token, mLoaded is cleared so the list is fetched again after the user logs in
		// and comes back.
		if (mPrefUtils.getData(R.string.pref_token, "").length() <= 0) {
			mLoaded = false;
			CommonUtil.changeActivity(this, LoginActivity.class, "order");
		} else if (!mLoaded || OrderDetailActivity.mNeedRefresh == 1
				|| OrderDetaiStatuslActivity.mNeedRefresh == 1) {
			// The flags are reset to -1 before loading, so one change made on a detail screen
			// triggers a single reload.
			OrderDetailActivity.mNeedRefresh = -1;
			OrderDetaiStatuslActivity.mNeedRefresh = -1;
			getData();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_operate_btn1:
			// The button carries two tags: the order id under R.id.order_layout, and the status
			// code as its plain tag.
			final String id = v.getTag(R.id.order_layout).toString();
			String sta = v.getTag().toString();
			// Only N, D and R have an action; any other status does nothing.
			if (sta.equals("N")) {
				DialogUtils.CancelOrderReasonDialog(this, R.layout.cancel_order_dialog,
						new DialogUtils.DialogAreaCallBack() {
							@Override
							public void callBack(String code, String label) {
								Map<String, Object> param1 = new HashMap<String, Object>();
								param1.put("cancelCode", code);
								param1.put("cancelLabel", label);
								// The chosen reason's code and label go as form parameters, while
								// the id rides in the query string.
								operate("POST", Constants.cancleorder + "?id=" + id, param1, "订单取消成功");
							}
						}, null);
			} else if (sta.equals("D")) {
				DialogUtils.receiptOrderDialog(this, new DialogUtils.DialogCallBack() {
					@Override
					public void callBack() {
						operate("GET", Constants.finishorder + "?id=" + id, null, "收货成功");
					}
				});
			} else if (sta.equals("R")) {
				DialogUtils.CommentDialog(this, new DialogUtils.DialogCommentCallBack() {
					@Override
					public void callBack(int starSpeed, int starQuality, String remarks) {
						// Remarks are free text, so they are URI-encoded. The star counts are ints
						// taken from the rating bars.
						operate("GET", Constants.commentorder + "?orderId=" + id + "&starSpeed=" + starSpeed
								+ "&starQuality=" + starQuality + "&remarks=" + Uri.encode(remarks), null, "评价成功");
					}
				});
			}
			break;
		case R.id.order_call:
			// Here the tag is the whole order map. String.valueOf turns a missing shopMobile or
			// shopId into the text "null".
			HashMap<String, Object> item = (HashMap<String, Object>) v.getTag();
			Intent intent = new Intent(this, SelectContactPopup.class);
			intent.putExtra("mobile", String.valueOf(item.get("shopMobile")));
			intent.putExtra("id", String.valueOf(item.get("shopId")));
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取订单列表
	 */
	private void getData() {
		request("GET", Constants.userorder, null, new HttpClient.JSONObjectCallback() {

			@SuppressWarnings("unchecked")
			@Override
			public void setServerResult(String result) {
				CommonUtil.dismissProgressDialog();
				// a bare JSON array is wrapped so it parses into the items field
				result = result.startsWith("[") ? "{items:" + result + "}" : result;
				Map<String, Object> map = (Map<String, Object>) StringUtils.parseJson(result);
				// There are three outcomes. If items are present, the list is filled. A status of
				// 403 means the token was rejected and sends the user to login. Anything else,
				// including text that does not parse, shows the network error toast.
				if (map != null && map.get("items") != null) {
					mLoaded = true;
					mData = (List<HashMap<String, Object>>) map.get("items");
					mAdapter.changeData(mData);
				} else if (map != null && map.get("status") != null
						&& map.get("status").toString().equals("403")) {
					CommonUtil.changeActivity(OrderTabActivity.this, LoginActivity.class, "order");
				} else {
					CommonUtil.showNetIconToast(OrderTabActivity.this, getString(R.string.network_exception));
				}
			}
		});
	}

	/**
	 * 取消、确认收货、评价订单，成功后刷新列表
	 */
	private void operate(String method, String url, Map<String, Object> param1, final String success) {
		request(method, url, param1, new HttpClient.JSONObjectCallback() {

			@SuppressWarnings("unchecked")
			@Override
			public void setServerResult(String data) {
				CommonUtil.dismissProgressDialog();
				Map<String, Object> map = (Map<String, Object>) StringUtils.parseJson(data);
				// Success is any parsed object whose status is missing or "200". The list is then
				// reloaded, which opens a new progress dialog.
				if (map != null && (map.get("status") == null || map.get("status").toString().equals("200"))) {
					CommonUtil.showToast(OrderTabActivity.this, success);
					getData();
				} else {
					CommonUtil.showNetIconToast(OrderTabActivity.this, getString(R.string.network_exception));
				}
			}
		});
	}

	/**
	 * 带登录令牌的请求
	 */
	private void request(String method, String url, Map<String, Object> param1, HttpClient.JSONObjectCallback callback) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("method", method);
		param.put("url", url);
		// Every request carries the current token; an empty string is sent when the user is logged
		// out.
		param.put("token", mPrefUtils.getData(R.string.pref_token, ""));
		CommonUtil.showProgressDialog(this);
		// HttpClient receives the request description and the form parameters as two maps; a
		// missing param1 becomes an empty map.
		new HttpClient(this, callback).execute(param, param1 != null ? param1 : new HashMap<String, Object>());
	}
}
