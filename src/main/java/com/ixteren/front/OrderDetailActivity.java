/*
 * Shows one takeaway order, fetched by the id passed in the launching intent, and lets the user
 * act on it according to its status letter. getData requests the order, fills the text views,
 * prices and item list, and stores the status in mOrderStatus. onClick then uses the single cancel
 * button to cancel, confirm receipt or review, depending on that letter. Each action sends its own
 * request through HttpClient behind a progress dialog. On success it sets the static mNeedRefresh
 * flag and calls getData again, so the views and buttons follow the new status. The shop phone
 * number and shop id used by the call and chat buttons also come from the last getData response.
 */
package com.ixteren.front;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixteren.front.adapter.OrderDetailListAdapter;
import com.ixteren.front.utils.API;
import com.ixteren.front.utils.CommonUtil;
import com.ixteren.front.utils.ComponentsManager;
import com.ixteren.front.utils.ConstantCenter;
import com.ixteren.front.utils.Constants;
import com.ixteren.front.utils.DateTimeUtil;
import com.ixteren.front.utils.DialogUtils;
import com.ixteren.front.utils.HttpClient;
import com.ixteren.front.utils.StringUtils;
import com.ixteren.front.utils.TextUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import io.rong.imkit.RongIM;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 外卖订单详情页，状态：N 待发货，D 已发货，R 已收货，C 已完成，X 已取消
 */
public class OrderDetailActivity extends BaseActivity {
	/**
	 * Static, so it outlives any one instance. Each onCreate resets it to -1, and it becomes 1
	 * after a successful cancel, receipt or review.
	 */
	public static int mNeedRefresh = -1;
	private ListView mLvDetail;
	private TextView mTvCode, mTvOrder, mTvProdcutPrice, mTvPlusprice,
			mTvMinusPrice, mTvOrderPrice;
	private TextView mTvShop, mTvPay, mTvAddress, mTvName, mTvType,
			mTvTime, mTvMobile, mTvPayTime, mTvMes, mTvReason;
	private Button mBtnCancel, mBtnDelivery;
	private OrderDetailListAdapter mAdapter;
	/**
	 * Starts as an empty list given to the adapter. getData later replaces it with the response's
	 * "items" list after rewriting each row's price and quantity for display.
	 */
	private ArrayList<HashMap<String, Object>> mData;
	/**
	 * Starts empty rather than null so the equals checks in onClick are safe before the first
	 * response arrives; with "" none of the N, D or R branches fires.
	 */
	private String mOrderStatus = "";
	private LinearLayout mLlTime, mLlReason;
	private Button btn_contact, btn_ok;
	/**
	 * Filled only from the "shopId" field of a getData response and passed to API.getMember when
	 * the chat button is used.
	 */
	private String shopId;

	@ViewInject(R.id.tv_line)
	private TextView tv_line;
	@ViewInject(R.id.tv_line_pres)
	private TextView tv_line_pres;
	@ViewInject(R.id.tv_line_nor)
	private TextView tv_line_nor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_order);
		ComponentsManager.getComponentManager().pushComponent(this);
		initView();
		// Runs after initView and fills the three @ViewInject line views, which setBtnColor needs
		// when the first response arrives.
		ViewUtils.inject(this); // 注入view和事件
		mNeedRefresh = -1;
		// Without an "id" extra nothing is requested, so the screen keeps its empty views and
		// mOrderStatus stays "".
		if (getIntent() != null && getIntent().getStringExtra("id") != null) {
			getData(getIntent().getStringExtra("id"));
		}
		ComponentsManager.getComponentManager().pushComponent(this);
	}

	private void initView() {
		findViewById(R.id.btn_ok).setOnClickListener(this);
		mBtnCancel = (Button) findViewById(R.id.btn_cancel);
		mBtnCancel.setOnClickListener(this);
		findViewById(R.id.btn_contact).setOnClickListener(this);
		mTvPay = (TextView) findViewById(R.id.tv_pay);
		mTvType = (TextView) findViewById(R.id.tv_type);
		mTvMes = (TextView) findViewById(R.id.tv_mes);
		mTvOrder = (TextView) findViewById(R.id.tv_order);
		mTvCode = (TextView) findViewById(R.id.tv_code);
		mTvShop = (TextView) findViewById(R.id.tv_shop);
		btn_contact = (Button) findViewById(R.id.btn_contact);
		btn_ok = (Button) findViewById(R.id.btn_ok);

		mTvProdcutPrice = (TextView) findViewById(R.id.tv_prodcut_price);
		mTvPlusprice = (TextView) findViewById(R.id.tv_plus_price);
		mTvOrderPrice = (TextView) findViewById(R.id.tv_order_price);
		mTvMinusPrice = (TextView) findViewById(R.id.tv_minus_price);
		mTvName = (TextView) findViewById(R.id.tv_name);
		mTvMobile = (TextView) findViewById(R.id.tv_mobile);
		mTvAddress = (TextView) findViewById(R.id.tv_address);
		mTvTime = (TextView) findViewById(R.id.tv_time);
		mTvPayTime = (TextView) findViewById(R.id.tv_pay_time);
		mTvReason = (TextView) findViewById(R.id.tv_reason);
		mLvDetail = (ListView) findViewById(R.id.lv_detail);
		mLlTime = (LinearLayout) findViewById(R.id.ll_time);
		mLlReason = (LinearLayout) findViewById(R.id.ll_reason);
		// The reason row and the reminder button start hidden. Only getData shows them, for
		// cancelled orders and for pending home-delivery orders.
		mLlReason.setVisibility(View.GONE);
		mBtnDelivery = (Button) findViewById(R.id.btn_delivery);
		mBtnDelivery.setOnClickListener(this);
		mBtnDelivery.setVisibility(View.GONE);
		mData = new ArrayList<HashMap<String, Object>>();
		mAdapter = new OrderDetailListAdapter(OrderDetailActivity.this, mData);
		mLvDetail.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The same button means different things per status: N opens the cancel-reason dialog, D
		// asks to confirm receipt, R opens the rating dialog. X, C and any other value do nothing.
		case R.id.btn_cancel:
			if (!CommonUtil.isFastDoubleClick()) {
				String sta = mOrderStatus;
				if (sta.equals("N")) {
					DialogUtils.CancelOrderReasonDialog(
							OrderDetailActivity.this, R.layout.cancel_order_dialog,
							new DialogUtils.DialogAreaCallBack() {
								@Override
								public void callBack(String code, String label) {
									// The dialog hands back the chosen reason as a code and label,
									// and both go in the cancel request body.
									cancleOrder(
											getIntent()
													.getStringExtra(
															"id"),
											code, label);
								}
							}, null);
				} else if (sta.equals("D")) {
					DialogUtils.receiptOrderDialog(this, new DialogUtils.DialogCallBack() {
						@Override
						public void callBack() {
							receiptOrder(getIntent().getStringExtra("id"));
						}
					});
				} else if (sta.equals("R")) {
					DialogUtils.CommentDialog(this,
							new DialogUtils.DialogCommentCallBack() {

								@Override
								public void callBack(int starSpeed,
										int starQuality, String remarks) {
									commentOrder(getIntent().getStringExtra(
											"id"), starSpeed, starQuality,
											remarks);

								}
							});

				}
			}
			break;
		case R.id.btn_ok:// 拨打电话
			// The tag is the shop phone number stored by getData, so a tap before any response has
			// loaded is ignored.
			if (!CommonUtil.isFastDoubleClick() && v.getTag() != null) {
				String mobile = v.getTag().toString();
				CommonUtil.skipToCall(this, mobile, false);
			}
			break;
		case R.id.btn_contact:
			if (!CommonUtil.isFastDoubleClick() && RongIM.getInstance() != null) {
				// With no chat token cached, only the IM data is requested first; otherwise the
				// shop's member record is looked up by shopId.
				if (API.mRongYunToken == null) {
					// 去获取融云token
					API.getImData(OrderDetailActivity.this, mPrefUtils, 1);
				} else {
					API.getMember(shopId, OrderDetailActivity.this, 0);
				}
			}
			break;
		case R.id.btn_delivery:
			// Also guarded by the fast-double-click check, so a quick second tap does not send a
			// second reminder.
			if (!CommonUtil.isFastDoubleClick()
					&& getIntent().getStringExtra("id") != null) {
				deliveryOrder(getIntent().getStringExtra("id"));
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads only when the flag read from OrderDetaiStatuslActivity equals 1; this class's
		// own flag is not consulted here.
		if (OrderDetaiStatuslActivity.mNeedRefresh == 1
				&& getIntent() != null
				&& getIntent().getStringExtra("id") != null) {
			getData(getIntent().getStringExtra("id"));
		}

	}

	/**
	 * 评价订单
	 */
	private void commentOrder(String id, int starSpeed, int starQuality,
			String remarks) {
		// param carries the method, URL and optional token for HttpClient; param1 carries body
		// fields and stays empty for this GET.
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("method", "GET");
		String url = Constants.commentorder + "?orderId=" + id + "&starSpeed="
				+ starSpeed + "&starQuality=" + starQuality + "&remarks="
				+ Uri.encode(remarks);
		param.put("url", url);
		// The token is attached only when a non-empty one is stored.
		if (mPrefUtils.getData(R.string.pref_token, "").length() > 0) {
			param.put("token", mPrefUtils.getData(R.string.pref_token, ""));
		}
		Map<String, Object> param1 = new HashMap<String, Object>();
		CommonUtil.showProgressDialog(this);
		new HttpClient(this, new HttpClient.JSONObjectCallback() {

			@Override
			public void setServerResult(String data) {
				Log.d("TAG", "data:" + data);
				CommonUtil.dismissProgressDialog();
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) StringUtils
						.parseJson(data);
				if (map != null) {
					// Success means the response has no "status" field or its status is "200"; any
					// other value, or an unparsable response, shows the network error toast.
					if (map.get("status") == null
							|| (map.get("status") != null && map.get("status")
									.toString().equals("200"))) {
						CommonUtil.showToast(OrderDetailActivity.this, "评价成功");
						mNeedRefresh = 1;
						// Reloading makes the page show the new status, which hides or relabels
						// the action button.
						getData(getIntent().getStringExtra("id"));
					} else {
						CommonUtil.showToast(OrderDetailActivity.this,
								getString(R.string.network_exception));
					}
				} else {
					CommonUtil.showToast(OrderDetailActivity.this,
							getString(R.string.network_exception));
				}

			}
		}).execute(param, param1);

	}

	/**
	 * 催单
	 */
	private void deliveryOrder(String id) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("method", "GET");
		// Unlike the other actions, a successful reminder does not reload the order, because the
		// status it depends on does not change.
		String url = Constants.delivery + "?id=" + id;
		param.put("url", url);
		if (mPrefUtils.getData(R.string.pref_token, "").length() > 0) {
			param.put("token", mPrefUtils.getData(R.string.pref_token, ""));
		}
		Map<String, Object> param1 = new HashMap<String, Object>();
		CommonUtil.showProgressDialog(this);
		new HttpClient(this, new HttpClient.JSONObjectCallback() {

			@Override
			public void setServerResult(String data) {
				Log.d("TAG", "data:" + data);
				CommonUtil.dismissProgressDialog();
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) StringUtils
						.parseJson(data);
				if (map != null) {
					if (map.get("status") == null
							|| (map.get("status") != null && map.get("status")
									.toString().equals("200"))) {
						CommonUtil.showToast(OrderDetailActivity.this, "催单成功");
					} else {
						CommonUtil.showToast(OrderDetailActivity.this,
								getString(R.string.network_exception));
					}
				} else {
					CommonUtil.showToast(OrderDetailActivity.this,
							getString(R.string.network_exception));
				}

			}
		}).execute(param, param1);

	}

	/**
	 * Loads the order and redraws the whole page. Action methods call it again after a success, so
	 * it must handle being run on an already-filled screen.
	 */
	private void getData(String id) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("method", "GET");
		String url = Constants.orderdetail + "?id=" + id;
		param.put("url", url);
		if (mPrefUtils.getData(R.string.pref_token, "").length() > 0) {
			param.put("token", mPrefUtils.getData(R.string.pref_token, ""));
		}
		Map<String, Object> param1 = new HashMap<String, Object>();
		CommonUtil.showProgressDialog(this);
		new HttpClient(this, new HttpClient.JSONObjectCallback() {

			@Override
			public void setServerResult(String mdata) {
				Log.d("TAG", "data:" + mdata);
				CommonUtil.dismissProgressDialog();
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) StringUtils
						.parseJson(mdata);
				if (map != null) {
					// Here "status" doubles as the order state, so only a lowercase "n" counts as
					// failure. Uppercase "N" for a pending order passes and is read again below.
					if (map.get("status") == null
							|| (map.get("status") != null && !map.get("status")
									.toString().equals("n"))) {
						TextUtil.setText(mTvAddress, map.get("address"));
						TextUtil.setText(mTvMobile, map.get("mobile"));
						// The shop phone number is stored as the call button's tag and read back
						// in onClick.
						findViewById(R.id.btn_ok).setTag(
								map.get("shopMobile"));
						TextUtil.setText(mTvName, map.get("receiver"));
						TextUtil.setText(mTvCode, map.get("ticket"));
						TextUtil.setText(mTvOrder, map.get("id"));
						TextUtil.setText(mTvMes, map.get("remarks"));
						try {
							// The delivery row is shown only when shipTime is present. shipTime is
							// a key into ConstantCenter's time map, and its label is appended to
							// the formatted shipDate.
							if (map.get("shipTime") != null
									&& map.get("shipTime").toString().length() > 0) {
								String shipDate = DateTimeUtil
										.getDateTime(Long.parseLong(map.get(
												"shipDate").toString()));
								HashMap<String, Object> time = ConstantCenter
										.getMapTime();
								String shipTime = map.get("shipTime").toString();
								mLlTime.setVisibility(View.VISIBLE);
								TextUtil.setText(mTvTime, shipDate + " "
										+ time.get(shipTime).toString());
							} else {
								mLlTime.setVisibility(View.GONE);
							}
							// Any parse or lookup error in this block is caught and printed,
							// leaving the pay-time view as it was.
							TextUtil.setText(
									mTvPayTime,
									DateTimeUtil.convert(Long.parseLong(map.get(
											"createdTime").toString())));
						} catch (Exception e) {
							e.printStackTrace();
						}

						// Ship "D" means home delivery; every other value shows in-store pickup.
						// Payment "O" means online; anything else shows cash on delivery.
						if (map.get("ship") != null) {
							if (map.get("ship").toString().equals("D")) {
								mTvType.setText("送货上门");
							} else {
								mTvType.setText("门店自提");
							}
						}
						if (map.get("payment") != null) {
							if (map.get("payment").toString().equals("O")) {
								mTvPay.setText("在线支付");
							} else {
								mTvPay.setText("货到付款");
							}

						}
						if (map.get("status") != null) {
							mOrderStatus = map.get("status").toString();
							// Each known status sets the cancel button label and visibility, the
							// contact button style and a suffix on the order id. An unknown status
							// leaves the buttons as they were.
							if (mOrderStatus.equals("X")) {
								mBtnCancel.setVisibility(View.GONE);
								mBtnDelivery.setVisibility(View.GONE);
								mLlReason.setVisibility(View.VISIBLE);
								TextUtil.setText(
										mTvReason,
										map.get("cancelLabel"));
								setBtnColor(0);
								TextUtil.setText(mTvOrder, map.get("id")
										+ "(已取消)");
							} else if (mOrderStatus.equals("D")) {
								mBtnCancel.setText("确认收货");
								mBtnCancel.setVisibility(View.VISIBLE);
								setBtnColor(1);
								mBtnDelivery.setVisibility(View.GONE);
								TextUtil.setText(mTvOrder, map.get("id")
										+ "(已发货)");
							} else if (mOrderStatus.equals("N")) {
								mBtnCancel.setText("取消订单");
								setBtnColor(1);
								TextUtil.setText(mTvOrder, map.get("id")
										+ "(待发货)");
								mBtnCancel.setVisibility(View.VISIBLE);
								// The reminder button is shown only for pending orders delivered
								// to the door. It is not hidden again in this branch, so it keeps
								// whatever visibility it already had.
								if (map.get("ship") != null
										&& map.get("ship").toString()
												.equals("D")) {
									mBtnDelivery.setVisibility(View.VISIBLE);
								}
							} else if (mOrderStatus.equals("R")) {
								TextUtil.setText(mTvOrder, map.get("id")
										+ "(已收货)");
								setBtnColor(1);
								mBtnCancel.setText("评价订单");
								mBtnCancel.setVisibility(View.VISIBLE);
								mBtnDelivery.setVisibility(View.GONE);
							} else if (mOrderStatus.equals("C")) {
								setBtnColor(0);
								TextUtil.setText(mTvOrder, map.get("id")
										+ "(已完成)");
								mBtnCancel.setVisibility(View.GONE);
								mBtnDelivery.setVisibility(View.GONE);
							}
						}
						// The product total is shown as received, without parsing.
						mTvProdcutPrice.setText("￥" + map.get("totalPrice"));
						// The price block runs only when both totalPrice and shipFree are present
						// and non-empty, so the order price and surcharge lines keep old values
						// otherwise.
						if (map.get("shipFree") != null
								&& map.get("totalPrice") != null
								&& map.get("totalPrice").toString().length() > 0
								&& map.get("shipFree").toString().length() > 0) {

							// When the total reaches the free-shipping threshold, the paid price
							// is the total alone. For delivery the charge is shown added and then
							// subtracted, e.g. total 50, threshold 30, charge 5 gives "+￥5", "-￥5"
							// and "￥50.0".
							if (TextUtil.setParseDouble(map.get("totalPrice")) >= TextUtil
									.setParseDouble(map.get("shipFree"))) {
								// 超过了免费价格，最终价格等于总价格
								mTvOrderPrice.setText("￥"
										+ TextUtil.setParseDouble((map
												.get("totalPrice"))));
								if (map.get("shipCharge") != null
										&& map.get("ship") != null
										&& map.get("ship").toString()
												.equals("D")) {
									mTvPlusprice.setText("+￥"
											+ map.get("shipCharge"));
									mTvMinusPrice.setText("-￥"
											+ map.get("shipCharge"));
								}

							} else {
								// 没有超过免费价格，送货上门时最终价格等于总价格+运费
								if (map.get("ship") != null
										&& (map.get("ship").toString()
												.equals("D"))) {
									// Below the threshold, a delivery order pays total plus
									// charge, e.g. total 20 and charge 5 shows "￥25.0". The minus
									// line is left untouched.
									if (map.get("shipCharge") != null) {
										mTvOrderPrice
												.setText("￥"
														+ (TextUtil
																.setParseDouble(map
																		.get("totalPrice"))
																+ TextUtil
																		.setParseDouble(map
																				.get("shipCharge"))));
										mTvPlusprice.setText("+￥"
												+ map.get("shipCharge"));
									}
								} else {
									// Pickup below the threshold pays only the total. The charge
									// is not shown, but the total is still written only when
									// shipCharge is present.
									if (map.get("shipCharge") != null) {
										mTvOrderPrice
												.setText("￥"
														+ TextUtil
																.setParseDouble(map
																		.get("totalPrice")));
									}
								}
							}
						}
						TextUtil.setText(mTvShop, map.get("shopName"));
						if (map.get("shopId") != null) {
							shopId = map.get("shopId").toString();
						}
						try {
							// The rows are rewritten in place: quantity 3 at price 2.5 becomes
							// price "￥7.5" (one decimal) and quantity "x3". An error in any row
							// stops the loop and is printed, leaving later rows unconverted.
							mData = (ArrayList<HashMap<String, Object>>) map
									.get("items");
							DecimalFormat decimalFormat = new DecimalFormat(
									"0.0");
							for (int i = 0; i < mData.size(); i++) {
								int num = Integer.parseInt(mData.get(i)
										.get("quantity").toString());
								double price = TextUtil
										.setParseDouble(mData.get(i).get(
												"price"));
								mData.get(i).put(
										"price",
										"￥"
												+ decimalFormat.format(num
														* price));
								mData.get(i).put(
										"quantity",
										"x"
												+ mData.get(i).get("quantity")
														.toString());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The adapter gets the new list before the height pass, so the measurement
						// below sees the current rows.
						mAdapter.changeData(mData);
						// The ListView is given a fixed height so every row shows without its own
						// scrolling; an extra height of 0 is added.
						setListViewHeightBasedOnChildren(mLvDetail, 0);
					} else {
						CommonUtil.showNetIconToast(OrderDetailActivity.this,
								getString(R.string.network_exception));
					}
				} else {
					CommonUtil.showNetIconToast(OrderDetailActivity.this,
							getString(R.string.network_exception));
				}
			}
		}).execute(param, param1);

	}

	/**
	 * Type 0 gives red text on white with the "_pres" icons and shows tv_line and tv_line_pres.
	 * Any other value gives white text on red with the plain icons and shows only tv_line_nor.
	 * Cancelled and completed orders pass 0; the other known statuses pass 1.
	 */
	private void setBtnColor(int type) {
		if (type == 0) {
			Drawable phoneIcon = getResources().getDrawable(
					R.drawable.icon_mobile_pres);
			// setCompoundDrawables draws a drawable only within its bounds, so each icon's bounds
			// are set to its minimum size first.
			phoneIcon.setBounds(0, 0, phoneIcon.getMinimumWidth(),
					phoneIcon.getMinimumHeight());
			Drawable messageIcon = getResources().getDrawable(
					R.drawable.icon_mes_pres);
			messageIcon.setBounds(0, 0, messageIcon.getMinimumWidth(),
					messageIcon.getMinimumHeight());
			btn_contact.setTextColor(Color.parseColor("#ff0000"));
			btn_ok.setTextColor(Color.parseColor("#ff0000"));
			btn_contact.setBackgroundColor(getResources().getColor(
					R.color.white));
			btn_ok.setBackgroundColor(getResources().getColor(R.color.white));
			btn_contact.setCompoundDrawables(null, messageIcon, null, null);
			btn_ok.setCompoundDrawables(null, phoneIcon, null, null);
			tv_line.setVisibility(View.VISIBLE);
			tv_line_pres.setVisibility(View.VISIBLE);
			tv_line_nor.setVisibility(View.GONE);
		} else {
			Drawable phoneIcon = getResources().getDrawable(
					R.drawable.icon_phone);
			phoneIcon.setBounds(0, 0, phoneIcon.getMinimumWidth(),
					phoneIcon.getMinimumHeight());
			Drawable messageIcon = getResources().getDrawable(
					R.drawable.icon_message);
			messageIcon.setBounds(0, 0, messageIcon.getMinimumWidth(),
					messageIcon.getMinimumHeight());
			btn_contact.setBackgroundColor(Color.parseColor("#ff0000"));
			btn_ok.setBackgroundColor(Color.parseColor("#ff0000"));
			btn_contact.setTextColor(getResources().getColor(R.color.white));
			btn_ok.setTextColor(getResources().getColor(R.color.white));
			btn_contact.setCompoundDrawables(null, messageIcon, null, null);
			btn_ok.setCompoundDrawables(null, phoneIcon, null, null);
			tv_line.setVisibility(View.GONE);
			tv_line_pres.setVisibility(View.GONE);
			tv_line_nor.setVisibility(View.VISIBLE);
		}
	}

	// 取消订单

	private void cancleOrder(String id, String code, String label) {
		Map<String, Object> param = new HashMap<String, Object>();
		// Cancel is the only action sent as POST, and the only one with body fields.
		param.put("method", "POST");
		String url = Constants.cancleorder + "?id=" + id;
		param.put("url", url);
		if (mPrefUtils.getData(R.string.pref_token, "").length() > 0) {
			param.put("token", mPrefUtils.getData(R.string.pref_token, ""));
		}
		Map<String, Object> param1 = new HashMap<String, Object>();
		// The reason code and label from the dialog go in the body map rather than in the URL.
		param1.put("cancelCode", code);
		param1.put("cancelLabel", label);
		CommonUtil.showProgressDialog(this);
		new HttpClient(this, new HttpClient.JSONObjectCallback() {

			@Override
			public void setServerResult(String data) {
				Log.d("TAG", "data:" + data);
				CommonUtil.dismissProgressDialog();
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) StringUtils
						.parseJson(data);
				if (map != null) {
					if (map.get("status") == null
							|| (map.get("status") != null && map.get("status")
									.toString().equals("200"))) {
						CommonUtil.showToast(OrderDetailActivity.this, "订单取消成功");
						mNeedRefresh = 1;
						// A success reloads the order, which then shows the cancel reason row and
						// hides both action buttons.
						getData(getIntent().getStringExtra("id"));
					} else {
						CommonUtil.showNetIconToast(OrderDetailActivity.this,
								getString(R.string.network_exception));
					}
				} else {
					CommonUtil.showNetIconToast(OrderDetailActivity.this,
							getString(R.string.network_exception));
				}
			}
		}).execute(param, param1);

	}

	/**
	 * 确认收货
	 */
	private void receiptOrder(String id) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("method", "GET");
		// Confirming receipt hits the finish endpoint. After the reload, status R relabels the
		// button as the review action.
		String url = Constants.finishorder + "?id=" + id;
		param.put("url", url);
		if (mPrefUtils.getData(R.string.pref_token, "").length() > 0) {
			param.put("token", mPrefUtils.getData(R.string.pref_token, ""));
		}
		Map<String, Object> param1 = new HashMap<String, Object>();
		CommonUtil.showProgressDialog(this);
		new HttpClient(this, new HttpClient.JSONObjectCallback() {

			@Override
			public void setServerResult(String data) {
				Log.d("TAG", "data:" + data);
				CommonUtil.dismissProgressDialog();
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) StringUtils
						.parseJson(data);
				if (map != null) {
					if (map.get("status") == null
							|| (map.get("status") != null && map.get("status")
									.toString().equals("200"))) {
						CommonUtil.showToast(OrderDetailActivity.this, "收货成功");
						mNeedRefresh = 1;
						getData(getIntent().getStringExtra("id"));
					} else {
						CommonUtil.showNetIconToast(OrderDetailActivity.this,
								getString(R.string.network_exception));
					}
				} else {
					CommonUtil.showNetIconToast(OrderDetailActivity.this,
							getString(R.string.network_exception));
				}
			}
		}).execute(param, param1);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the disconnect popup that CommonUtil may still be showing when the screen goes
		// away.
		CommonUtil.disMissDisconnectPop();
	}

	/**
	 * Measures rows from mAdapter rather than from the passed ListView's adapter, and applies the
	 * result to the passed ListView.
	 */
	private void setListViewHeightBasedOnChildren(ListView listView,
			int attHeight) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = mAdapter;
		if (listAdapter != null) {
			int totalHeight = 0;
			for (int i = 0; i < listAdapter.getCount(); i++) {
				View listItem = listAdapter.getView(i, null, listView);
				// Zero for both arguments is an UNSPECIFIED measure spec, so each row reports its
				// natural height.
				listItem.measure(0, 0); // 计算子项View 的宽高
				totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			// Total height is the rows' sum plus one divider between each pair plus attHeight,
			// e.g. three rows of 60px with 1px dividers give 60*3 + 1*2 + 0 = 182.
			params.height = totalHeight + (listView.getDividerHeight())
					* (listAdapter.getCount() - 1) + attHeight;
			listView.setLayoutParams(params);
		}
	}

}
