/*
 * Lets the user confirm a cart order for one shop, passed in as the intent extra "object". The
 * user picks delivery or pickup, may schedule a delivery date and hour from a popup list, picks a
 * payment method, and sees a recalculated price breakdown. On submit, the choices and a cart JSON
 * built from the local database rows for that shop are posted to the server. parsejson then
 * handles the reply. The date/time popup is built once in initPop, and mFlag tells its item-click
 * handler whether the current list holds dates or times.
 */
package com.ixteren.front;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixteren.front.adapter.SelectTimeAdapter;
import com.ixteren.front.db.DBAdapter;
import com.ixteren.front.entity.Address;
import com.ixteren.front.entity.Product;
import com.ixteren.front.entity.UserEntity;
import com.ixteren.front.utils.CommonUtil;
import com.ixteren.front.utils.ComponentsManager;
import com.ixteren.front.utils.ConstantCenter;
import com.ixteren.front.utils.Constants;
import com.ixteren.front.utils.DateTimeUtil;
import com.ixteren.front.utils.DialogUtils;
import com.ixteren.front.utils.HttpClient;
import com.ixteren.front.utils.TextUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"ResourceAsColor", "InlinedApi", "InflateParams"})
public class ConfirmOrderActivity extends BaseActivity {
	// mFlag is 0 until a popup is opened, then 1 while the date list is shown and 2 while the time
	// list is shown. mData always refers to the list the popup adapter currently displays.
	private Button mBtnLeft, mBtnSend, mBtnGet, mBtnMoney, mBtnOnline, mBtnTime, mBtnDate;
	private TextView mTvTitle, mTvProdcutPrice, mTvPlusPrice, mTvMinusPrice, mTvOrderPrice;
	private LinearLayout mLlTime;
	private String mPayment, mShip, mShipTime, mShipDate;
	private List<HashMap<String, Object>> mTime, mDate;
	private List<HashMap<String, Object>> mData;
	private ListView mTimeListView;
	private SelectTimeAdapter mTimeAdapter;
	private int mFlag = 0;
	// When true, submitOrder posts to Constants.seckill instead of Constants.confirmorder.
	private boolean mSeckillFlag = false;
	public PopupWindow mPop = null;
	private View mView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.write_order);
		initView();
		ComponentsManager.getComponentManager().pushComponent(this);
		initPop();
		// mShipDate is set here, after initView, so it defaults to today's date key until the user
		// picks a date from the popup.
		mShipDate = DateTimeUtil.getDateTimeOfNow();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mTvTitle.setText("确定订单");
		mBtnLeft = (Button) findViewById(R.id.btn_title_left);
		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnLeft.setOnClickListener(this);
		mBtnSend = (Button) findViewById(R.id.btn_send);
		mBtnSend.setOnClickListener(this);
		mBtnGet = (Button) findViewById(R.id.btn_get);
		mBtnGet.setOnClickListener(this);
		mBtnTime = (Button) findViewById(R.id.btn_time);
		mBtnTime.setOnClickListener(this);
		mBtnDate = (Button) findViewById(R.id.btn_date);
		mBtnDate.setOnClickListener(this);
		mBtnOnline = (Button) findViewById(R.id.btn_online);
		mBtnOnline.setOnClickListener(this);
		mBtnMoney = (Button) findViewById(R.id.btn_money);
		mBtnMoney.setOnClickListener(this);
		mTvProdcutPrice = (TextView) findViewById(R.id.tv_prodcut_price);
		mTvPlusPrice = (TextView) findViewById(R.id.tv_plus_price);
		mTvMinusPrice = (TextView) findViewById(R.id.tv_minus_price);
		mTvOrderPrice = (TextView) findViewById(R.id.tv_order_price);
		findViewById(R.id.ll_now_send).setOnClickListener(this);
		findViewById(R.id.ll_time_send).setOnClickListener(this);
		findViewById(R.id.ll_coupon).setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
		mBtnDate.setVisibility(View.GONE);
		mBtnTime.setVisibility(View.GONE);
		mLlTime = (LinearLayout) findViewById(R.id.ll_time);
		mLlTime.setVisibility(View.GONE);
		// Preselects the next whole hour as the delivery time. Before 9 o'clock the key is
		// zero-padded, so hour 7 gives "08:00" and hour 8 gives "09:00". From 9 onward it is not
		// padded, so hour 14 gives "15:00". If the time map has no entry for the built key, the
		// time falls back to "09:00".
		Calendar c = Calendar.getInstance();
		int currentHour = c.get(Calendar.HOUR_OF_DAY);
		if (currentHour < 9) {
			if(ConstantCenter.getMapTime().get("0" + (currentHour + 1) + ":00")!=null){
				mBtnTime.setText(ConstantCenter.getMapTime().get("0" + (currentHour + 1) + ":00").toString());
				mShipTime = "0" + (currentHour + 1) + ":00";
			}else{
				mBtnTime.setText(ConstantCenter.getMapTime().get("09:00").toString());
				mShipTime = "09:00";
			}
		} else {
			if(ConstantCenter.getMapTime().get((currentHour + 1) + ":00")!=null){
				mBtnTime.setText(ConstantCenter.getMapTime().get((currentHour + 1) + ":00").toString());
				mShipTime = (currentHour + 1) + ":00";
			}else{
				mBtnTime.setText(ConstantCenter.getMapTime().get("09:00").toString());
				mShipTime = "09:00";
			}
		}
		// Prices are first shown here with mShip still null, so the delivery branch of setPrice
		// runs and the shipping charge is counted.
		setPrice();
	}
	// Rebuilds the four price labels from every database row for the shop in the intent extra. It
	// runs again whenever the user switches between delivery and pickup. Any row flagged seckill
	// "true" also sets mSeckillFlag, which later selects the submit URL.
	private void setPrice(){
		if(getIntent() != null && getIntent().getSerializableExtra("object") != null){
			Product shopProduct = (Product) getIntent().getSerializableExtra("object");
			Double priceTotalDouble = 0.00;                                                              // 合计字段
			Double priceProductDouble = 0.00, priceSendDouble = 0.00,priceMinusDouble = 0.00;            // 多字段
			mSeckillFlag = false;
			if(shopProduct.seckill!=null&&shopProduct.seckill.equals("true")){
				mSeckillFlag = true;
			}
			ArrayList<Product> productsList =  DBAdapter.getAllProduct(this, shopProduct.shopId);
			try {
				for(int j=0;j<productsList.size();j++){
					if(productsList.get(j).seckill!=null&&productsList.get(j).seckill.equals("true")){
						mSeckillFlag = true;
					}
					// Adds price times quantity for each row, using the TextUtil parse helpers.
					// Rows at 10.5 x 2 and 4 x 1 give a subtotal of 25.0.
					priceProductDouble = priceProductDouble + TextUtil.setParseDouble(productsList.get(j).price)*TextUtil.setParseInteger(productsList.get(j).number);
				}
				// 商品价格
				Double priceTotalProductDouble = priceTotalDouble + priceProductDouble;
				// "S" is pickup, so no shipping is charged and the total equals the subtotal. Any
				// other value, including null, counts as delivery. With shipFree "30" and
				// shipCharge "5", a subtotal of 25 shows +5, -0 and a total of 30. A subtotal of
				// 35 shows +5, -5 and a total of 35.
				if (mShip != null && mShip.equals("S")) {
					if(priceProductDouble >= TextUtil.setParseDouble(shopProduct.shipFree)){ // 超过免费额度
						priceMinusDouble+=0.00;
					}else{ // 不能免费
						priceProductDouble+=0.00; 
					}
					priceSendDouble+=0.00;
					priceTotalDouble+=priceProductDouble;
				} else {
					if(priceProductDouble >= TextUtil.setParseDouble(shopProduct.shipFree)){ // 超过免费额度
						priceMinusDouble+=TextUtil.setParseDouble(shopProduct.shipCharge);
					}else{ // 不能免费
						priceProductDouble+=TextUtil.setParseDouble(shopProduct.shipCharge); 
					}
					priceSendDouble+=TextUtil.setParseDouble(shopProduct.shipCharge); 
					priceTotalDouble+=priceProductDouble;
				}
				mTvProdcutPrice.setText("￥" + CommonUtil.changeDouble(priceTotalProductDouble));
				mTvOrderPrice.setText("￥" + CommonUtil.changeDouble(priceTotalDouble));
				mTvPlusPrice.setText("+￥" + CommonUtil.changeDouble(priceSendDouble));
				mTvMinusPrice.setText("-￥" + CommonUtil.changeDouble(priceMinusDouble));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_left:
			finish();
			break;
		// "D" is delivery. Only delivery shows the scheduling row, and only delivery sends
		// shipDate and shipTime.
		case R.id.btn_send:
			mShip = "D";
			mBtnSend.setBackgroundResource(R.drawable.order_btn_pres);
			mBtnGet.setBackgroundResource(R.drawable.btn_order);
			mLlTime.setVisibility(View.VISIBLE);
			setPrice();
			break;
		case R.id.btn_get:
			mShip = "S";
			mBtnGet.setBackgroundResource(R.drawable.order_btn_pres);
			mBtnSend.setBackgroundResource(R.drawable.btn_order);
			mLlTime.setVisibility(View.GONE);
			setPrice();
			break;
		// Choosing immediate delivery hides the date and time buttons. submitOrder checks that
		// visibility to decide whether to send shipTime.
		case R.id.ll_now_send:
			findViewById(R.id.img_now_send).setBackgroundResource(R.drawable.check2_pres);
			findViewById(R.id.img_time_send).setBackgroundResource(R.drawable.check2_nor);
			mBtnDate.setVisibility(View.GONE);
			mBtnTime.setVisibility(View.GONE);
			break;
		case R.id.ll_time_send:
			findViewById(R.id.img_time_send).setBackgroundResource(R.drawable.check2_pres);
			findViewById(R.id.img_now_send).setBackgroundResource(R.drawable.check2_nor);
			mBtnDate.setVisibility(View.VISIBLE);
			mBtnTime.setVisibility(View.VISIBLE);
			break;
		// Points the shared adapter at the date list and sets mFlag so the popup click handler
		// treats the chosen entry as a date.
		case R.id.btn_date:
			mData = mDate;
			mFlag = 1;
			mTimeAdapter.changeData(mData);
			showLocation();
			break;
		case R.id.btn_time:
			mData = mTime;
			mFlag = 2;
			mTimeAdapter.changeData(mData);
			showLocation();
			break;
		// Tapping online payment only shows a dialog and leaves mPayment unset. Only the cash
		// button sets it, to "C".
		case R.id.btn_online:
			DialogUtils.TipDialog(this);
			break;
		case R.id.btn_money:
			mPayment = "C";
			mBtnMoney.setBackgroundResource(R.drawable.order_btn_pres);
			mBtnOnline.setBackgroundResource(R.drawable.btn_order);
			break;
		// Checks delivery method, then date, then payment, in that order, and shows a toast for
		// the first one missing. mShipDate is set in onCreate, so the date check can only fail if
		// it was cleared later.
		case R.id.btn_submit:
			if (mShip == null || mShip.length() <= 0) {
				CommonUtil.showToast(this, "您未添加配送方式，请添加配送方式");
			} else if (mShipDate == null || mShipDate.length() <= 0) {
				CommonUtil.showToast(this, "您未添加送货时间，请添加送货时间");
			} else if (mPayment == null || mPayment.length() <= 0) {
				CommonUtil.showToast(this,"您未添加支付方式，请添加支付方式");
			} else {
				submitOrder();
			}
			break;

		default:
			break;
		}

	}
	// Passes HttpClient two maps: request settings (method, url, optional token) and the form
	// fields. The reply string goes to parsejson through the callback.
	private void submitOrder() {
		if (!CommonUtil.networkIsAvaiable(this)) {
			CommonUtil.showNetIconToast(this, getString(R.string.network_unavaiable));
		} else {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("method", "POST");
			String url;
			if(mSeckillFlag){
				url = Constants.seckill;
			}else{
				url = Constants.confirmorder;
			}
			param.put("url", url);
			// The token is added only when a non-empty one is stored in preferences.
			if(mPrefUtils.getData(R.string.pref_token, "").length()>0){
				param.put("token", mPrefUtils.getData(R.string.pref_token, ""));
			}
			Map<String, Object> param1 = new HashMap<String, Object>();
			param1.put("payment", mPayment);
			param1.put("ship", mShip);
			// shipTime is sent only for scheduled delivery, when the date button is visible.
			// shipDate is sent for every delivery order.
			if (mShip.equals("D")) {
				if(mBtnDate.getVisibility()!=View.GONE){
					param1.put("shipTime", mShipTime);
				}
				param1.put("shipDate", mShipDate);
			}
			Address item = CommonUtil.getAddress(this);
			param1.put("cartsJsonStr", getOrderList());
			// Integer.parseInt throws if the stored address id is not a decimal integer.
			param1.put("addressId", Integer.parseInt(item.id));
			param1.put("address", item.city + "  " + item.communityName + "  "
					+ item.address);
			// 弹出对话框
			CommonUtil.showProgressDialog(this);
			new HttpClient(this, new HttpClient.JSONObjectCallback() {

				@Override
				public void setServerResult(String result) {
					parsejson(result);
				}
			}).execute(param, param1);
		}
	}
	/**
	 * 解析提交订单的返回结果
	 * @param result 服务器返回的数据
	 */
	private void parsejson(String result) {
		// Treats a parsed reply with a null status, or with status "200", as success. Then it
		// deletes the shop's cart rows, clears the shop's saved remarks, flags the order list for
		// refresh, closes this screen and switches the main screen's tab. Status 403 sends the
		// user to login, and 406 shows the server's message. Anything else, including a reply that
		// cannot be parsed, shows a network error.
		Log.d("TAG", "data:" + result);
		// 关闭对话框
		CommonUtil.dismissProgressDialog();
		UserEntity user = UserEntity.constructFromJson(result);
		if (user != null && (user.status == null || (user.status != null && user.status.equals("200")))) {
			if(getIntent()!=null&&getIntent().getSerializableExtra("object")!=null){
				Product shopProduct = (Product) getIntent().getSerializableExtra("object");
				DBAdapter.delectByShopId(this, shopProduct.shopId);
				// Clears the same "key"+shopId preference that getOrderList reads the order
				// remarks from.
				mPrefUtils.saveData("key"+shopProduct.shopId, "");
			}
			CommonUtil.showIconToast(this, "订单提交成功", R.drawable.icon_order_success);
			OrderDetailActivity.mNeedRefresh = 1;
			finish();
			MainActivity.setThirdTab();
		} else if(user != null && user.status != null && user.status.equals("403")) {
			CommonUtil.showToast(this, "亲，您未登录，请登录！");
			CommonUtil.changeActivity(this, LoginActivity.class, "tag");
		}else if(user != null && user.status != null && user.status.equals("406")) {
			CommonUtil.showIconToast(this, user.message, R.drawable.icon_order_fail);
		}else {
			CommonUtil.showNetIconToast(this, getString(R.string.network_exception));
		}
	}
	// Builds a JSON array holding one object for the intent's shop, in the form
	// [{"id":shopId,"remarks":...,"carts":[{"id":...,"qty":2,"price":10.5}]}]. Returns "[]" when
	// the intent has no "object" extra. A JSONException on one item is printed and that item is
	// still appended.
	private String getOrderList() {
		JSONArray pArray = new JSONArray();
		if(getIntent()!=null&&getIntent().getSerializableExtra("object")!=null){
			Product shopProduct = (Product) getIntent().getSerializableExtra("object");
			ArrayList<Product> products = new ArrayList<Product>();
			products.add(shopProduct);
			for (int i = 0; i < products.size(); i++) {
				JSONObject parentJsonObject = new JSONObject();
				try {
					parentJsonObject.put("id",products.get(i).shopId);
					parentJsonObject.put("remarks", mPrefUtils.getData("key"+products.get(i).shopId, ""));
					ArrayList<Product> pros =  DBAdapter.getAllProduct(this, products.get(i).shopId);
					JSONArray childArray = new JSONArray();
					for (int j = 0; j < pros.size(); j++) {
						JSONObject jsonObject = new JSONObject();
						try {
							jsonObject.put("id", pros.get(j).id);
							jsonObject.put("qty", TextUtil.setParseInteger(pros.get(j).number));
							jsonObject.put("price", TextUtil.setParseDouble(pros.get(j).price));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						childArray.put(jsonObject);
					}
					parentJsonObject.put("carts", childArray);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				pArray.put(parentJsonObject);
			}
		}
		return pArray.toString();
	}
	/**
	 * 初始化选择日期和时间的弹出框
	 */
	private void initPop(){
		// The time list starts as today's remaining hours from getNowTime. The popup first shows
		// dates, since mData starts as mDate.
		mTime = ConstantCenter.getNowTime();
		mDate = ConstantCenter.getDate();
		LayoutInflater inflater = LayoutInflater.from(this);
		mView = inflater.inflate(R.layout.pop_time, null);
		// The popup view fills the screen, so tapping anywhere outside the list dismisses it.
		mView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mPop!=null){
					mPop.dismiss();
				}
			}
		});
		mPop = new PopupWindow(mView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mPop.setFocusable(true);
		mPop.setBackgroundDrawable(new BitmapDrawable());
		mTimeListView = (ListView) mView.findViewById(R.id.lv_address);
		mData = mDate;
		mTimeAdapter = new SelectTimeAdapter(this, mData);
		mTimeListView.setAdapter(mTimeAdapter);
		mTimeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				 // Each item is a map from a stored key, such as a date or "09:00", to its display
				 // text. Every entry with a non-null value is applied, so the button shows the
				 // value while mShipDate or mShipTime keeps the key.
				 HashMap<String,Object> item = mData.get(position);
				 mView.setBackgroundColor(getResources().getColor(R.color.bg_blue));
				 for (Map.Entry<String, Object> entry : item.entrySet()) {
					 if (entry.getValue()!=null) {
						if (mPop != null) {
							mPop.dismiss();
						}
						if(mFlag==1){
							mBtnDate.setText(entry.getValue().toString());
							mShipDate = entry.getKey(); // 存key值
							// Picking today reloads the remaining-hours list and recomputes the
							// next-hour default, as initView does. Any other date switches to the
							// full time list with "09:00" as the default. The new mTime reaches
							// the adapter only when the time button is next tapped.
							if(mShipDate.equals(DateTimeUtil.getDateTimeOfNow())){ // 选择今天
								mTime = ConstantCenter.getNowTime();
								Calendar c = Calendar.getInstance();
								int currentHour = c.get(Calendar.HOUR_OF_DAY);
								if (currentHour < 9) {
									if(ConstantCenter.getMapTime().get("0" + (currentHour + 1) + ":00")!=null){
										mBtnTime.setText(ConstantCenter.getMapTime().get("0" + (currentHour + 1) + ":00").toString());
										mShipTime = "0" + (currentHour + 1) + ":00";
									}else{
										mBtnTime.setText(ConstantCenter.getMapTime().get("09:00").toString());
										mShipTime = "09:00";
									}
								} else {
									if(ConstantCenter.getMapTime().get((currentHour + 1) + ":00")!=null){
										mBtnTime.setText(ConstantCenter.getMapTime().get((currentHour + 1) + ":00").toString());
										mShipTime = (currentHour + 1) + ":00";
									}else{
										mBtnTime.setText(ConstantCenter.getMapTime().get("09:00").toString());
										mShipTime = "09:00";
									}
								}
							}else{
								mTime = ConstantCenter.getTime();
								mBtnTime.setText(ConstantCenter.getMapTime().get("09:00").toString());
								mShipTime = "09:00";
							}
						}
						if(mFlag==2){
							mBtnTime.setText(entry.getValue().toString());
							mShipTime = entry.getKey(); // 存key值
						}
					}
				}
				
			}
		});
	}
	// Shows the full-screen popup centred on the layout_parent view, with whatever list was last
	// given to the adapter.
	public void showLocation()
	{
		mPop.showAtLocation((View) findViewById(R.id.layout_parent), Gravity.CENTER, 0, 0);
	}

}
