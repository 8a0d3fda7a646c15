/*
 * Lets the user add a new delivery address or edit one passed in as the "object" extra, with city
 * and community picked on other screens and read back from ConstantCenter in onResume. On submit
 * the inputs are checked in a fixed order: name, phone, city, community, then the detail address.
 * The first failure shows a toast and stops. Valid input goes to updateAddress, which posts to the
 * add or update endpoint, and parseJson shows the result, saves the address locally when it is
 * marked default, and closes the screen. The delete button asks for confirmation first, then sends
 * a GET with the address id through getData.
 */
package com.ixteren.front;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixteren.front.entity.Address;
import com.ixteren.front.entity.UserEntity;
import com.ixteren.front.utils.AbAppUtil;
import com.ixteren.front.utils.CommonUtil;
import com.ixteren.front.utils.ConstantCenter;
import com.ixteren.front.utils.Constants;
import com.ixteren.front.utils.DialogUtils;
import com.ixteren.front.utils.HttpClient;
import com.ixteren.front.utils.StringUtils;
import com.ixteren.front.utils.TextUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class EditAddressActivity extends BaseActivity {
	private EditText mEtName, mEtAddress, mEtPhone;
	private TextView mEtArea, mEtCity;
	private Address mAddressEntity;
	/**
	 * Holds "Y" or "N" and is switched by the ll_default row. It starts as "Y", so an address
	 * becomes the default unless the user unticks it. Only "Y" is sent to the server and triggers
	 * the local save.
	 */
	private String mFavorite = "Y";

	/* 返回按钮 */
	private Button mBtnLeft;
	/* 右侧按钮 */
	private Button mBtnRight;
	/* 标题文字 */
	private TextView mTvTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_address);
		initView();
	}

	@Override
	protected void onResume() {
		// onResume also runs right after onCreate, so a city or community already held in
		// ConstantCenter replaces the values that initView copied from the edited address.
		if (ConstantCenter.city != null) {
			mEtCity.setText(ConstantCenter.city);
		}

		if (ConstantCenter.communitydata != null) {
			mEtArea.setText(ConstantCenter.communitydata.name);
		}
		super.onResume();
	}

	private void initView() {
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mTvTitle.setText("编辑配送地址");

		mBtnLeft = (Button) findViewById(R.id.btn_title_left);
		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnLeft.setOnClickListener(this);

		mBtnRight = (Button) findViewById(R.id.btn_title_right);
		mBtnRight.setOnClickListener(this);
		mBtnRight.setVisibility(View.GONE);

		mEtArea = (TextView) findViewById(R.id.et_area);
		mEtCity = (TextView) findViewById(R.id.et_city);

		mEtCity.setOnClickListener(this);
		mEtArea.setOnClickListener(this);

		mEtName = (EditText) findViewById(R.id.et_name);
		mEtAddress = (EditText) findViewById(R.id.et_address);
		mEtPhone = (EditText) findViewById(R.id.et_phone);

		findViewById(R.id.submit).setOnClickListener(this);
		findViewById(R.id.delect).setOnClickListener(this);
		findViewById(R.id.ll_default).setOnClickListener(this);

		// The presence of this extra marks edit mode. updateAddress and the delete branch of
		// onClick repeat the same check.
		if (getIntent() != null && getIntent().getSerializableExtra("object") != null) {
			mAddressEntity = (Address) getIntent().getSerializableExtra("object");
			findViewById(R.id.delect).setVisibility(View.VISIBLE);
			TextUtil.setText(mEtName, mAddressEntity.receiver);
			TextUtil.setText(mEtAddress, mAddressEntity.address);
			TextUtil.setText(mEtPhone, mAddressEntity.mobile);
			TextUtil.setText(mEtArea, mAddressEntity.communityName);
			TextUtil.setText(mEtCity, mAddressEntity.city);
		} else {
			findViewById(R.id.delect).setVisibility(View.GONE);
		}

		// Only for a new address, the phone field is prefilled with the stored login mobile when
		// one exists.
		if (mAddressEntity == null && mPrefUtils.getData(R.string.pref_mobile, "").length() > 0) {
			TextUtil.setText(mEtPhone, mPrefUtils.getData(R.string.pref_mobile, ""));
		}
	}

	/**
	 * Despite its name, this deletes the address. It sends a GET to Constants.delete with the id
	 * as a query parameter, and the body map stays empty.
	 */
	private void getData(String id) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("method", "GET");
		String url = Constants.delete + "?id=" + id;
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
				Map<String, Object> map = (Map<String, Object>) StringUtils.parseJson(mdata);

				// Because && binds tighter than ||, the request fails only when parsing returns
				// null or when status is "n". A response with no status field counts as success.
				if (map == null || map.get("status") != null && map.get("status").toString().equals("n")) {
					CommonUtil.showNetIconToast(EditAddressActivity.this, getString(R.string.network_exception));
				} else {
					CommonUtil.showToast(EditAddressActivity.this, "删除成功");
					finish();

				}

			}
		}).execute(param, param1);
	}

	private void updateAddress(final String name, final String city, final String area, final String address,
			final String phone) {
		// When the network is unavailable, no request is sent and no progress dialog is shown.
		if (!CommonUtil.networkIsAvaiable(this)) {
			CommonUtil.showNetIconToast(this, getString(R.string.network_unavaiable));
		} else {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("method", "POST");
			if (mPrefUtils.getData(R.string.pref_token, "").length() > 0) {
				param.put("token", mPrefUtils.getData(R.string.pref_token, ""));
			}
			Map<String, Object> param1 = new HashMap<String, Object>();
			param1.put("receiver", name);
			param1.put("address", address);
			param1.put("mobile", phone);
			param1.put("city", city);
			// When the flag is "N", the favorite key is left out of the body entirely rather than
			// sent as "N".
			if (mFavorite.equals("Y")) {
				param1.put("favorite", mFavorite);
			}
			String url = "";
			if (getIntent() != null && getIntent().getSerializableExtra("object") != null) {
				url = Constants.address_update;
				param1.put("id", mAddressEntity.id);
				// In edit mode the address's stored community id is sent first. The check below
				// replaces it with the newly picked community whenever ConstantCenter holds one.
				// Here area always comes from trimmed text, so it is never null.
				if (area != null) {
					param1.put("community", mAddressEntity.community);
				}
			} else {
				url = Constants.address;
			}
			param.put("url", url);
			if (area != null) {
				if (ConstantCenter.communitydata != null) {
					param1.put("community", ConstantCenter.communitydata.id);
				}
			}
			CommonUtil.showProgressDialog(this);
			// This final copy lets the callback, and then parseJson, tell an add from an update by
			// comparing it with Constants.address.
			final String apiUrl = url;
			new HttpClient(this, new HttpClient.JSONObjectCallback() {
				@Override
				public void setServerResult(String data) {
					parseJson(data, name, address, phone, apiUrl, city, area);
				}
			}).execute(param, param1);
		}
	}

	private void parseJson(String data, String name, String address, String phone, String url, String city, String area) {
		Log.d("TAG", "data:" + data);
		CommonUtil.dismissProgressDialog();

		UserEntity entity = UserEntity.constructFromJson(data);
		// Success requires a parsed entity whose status is null or "200". Any other status, for
		// example "500", shows the network error and keeps the screen open.
		if (entity == null || entity.status != null && !entity.status.equals("200")) {
			CommonUtil.showNetIconToast(this, getString(R.string.network_exception));
		} else {
			if (url.equals(Constants.address)) {
				CommonUtil.showIconToast(this, "添加地址成功", R.drawable.icon_success);
			} else {
				CommonUtil.showIconToast(this, "编辑地址成功", R.drawable.icon_success);
			}
			// The locally saved default address takes its id from the server response and stores
			// the community display text as communityName. Its community id is not set.
			if (mFavorite.equals("Y")) {
				Address defaultAddress = new Address();
				defaultAddress.id = entity.id;
				defaultAddress.receiver = name;
				defaultAddress.mobile = phone;
				defaultAddress.city = city;
				defaultAddress.communityName = area;
				defaultAddress.address = address;
				CommonUtil.saveAddress(this, defaultAddress);
			}
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit: {
			AbAppUtil.closeSoftInput(this);
			String name = mEtName.getText().toString().trim();
			String phone = mEtPhone.getText().toString().trim();
			String address = mEtAddress.getText().toString().trim();
			String area = mEtArea.getText().toString().trim();
			String city = mEtCity.getText().toString().trim();
			boolean flag = false;
			// Matches a single character in the CJK range U+4E00–U+9FA5. The loop tests each
			// character of the name on its own, so one letter or digit, as in "张3", sets flag and
			// rejects the name.
			String regEx = "[\u4e00-\u9fa5]";// 中文正则

			if (name.length() == 0) {
				CommonUtil.showToast(this, getString(R.string.address_name_hint));
			} else if (name.length() < 2) {
				CommonUtil.showToast(this, "收货人姓名应该是2-10个汉字");
			} else {
				for (int i = 0; i < name.length(); i++) {
					if (!Pattern.matches(regEx, name.substring(i, i + 1))) {
						flag = true;
					}
				}

				if (flag) {
					CommonUtil.showToast(this, "收货人姓名应该是2-10个汉字");
				} else if (phone.length() == 0) {
					CommonUtil.showToast(this, getString(R.string.address_phone_hint));
				} else if (!CommonUtil.validInput(phone,
						"^((13[0-9])|(14[0-9])|(15[^4,\\D])|(18[0,1-9])|(17[0-9]))\\d{8}$")) {
					CommonUtil.showToast(this, getString(R.string.login_username_format_error));
				} else if (city.length() <= 0) {
					CommonUtil.showToast(this, getString(R.string.address_city_hint));
				} else if (area.length() <= 0) {
					CommonUtil.showToast(this, getString(R.string.address_area_hint));
				} else if (address.length() == 0) {
					CommonUtil.showToast(this, getString(R.string.address_detail_hint));
				} else if (address.length() < 5) {
					CommonUtil.showToast(this, "详细地址为5-50个字符");
				} else {

					// At this point the address has at least 5 characters. A letters-only address
					// such as "abcde" is rejected here, and a digits-only one such as "12345" is
					// caught by the next pattern.
					Pattern patt = Pattern.compile("^[A-Za-z]+$");
					if (patt.matcher(address).matches()) {
						CommonUtil.showToast(this, "详细地址不能为纯数字或纯字母");
					} else {

						Pattern pat = Pattern.compile("[0-9]*");
						if (pat.matcher(address).matches()) {
							CommonUtil.showToast(this, "详细地址不能为纯数字或纯字母");
						} else {

							updateAddress(name, city, area, address, phone);
						}
					}
				}
			}

			break;
		}
		case R.id.et_city:
			CommonUtil.changeActivity(this,  AddressCityActivity.class);
			break;
		case R.id.et_area:
			CommonUtil.changeActivity(this,  AddressCommunityActivity.class);
			break;
		// Swaps the checkbox image and the flag together, so the picture always matches what will
		// be sent.
		case R.id.ll_default:
			if (mFavorite.equals("Y")) {
				findViewById(R.id.img_default).setBackgroundResource(R.drawable.check2_nor);
				mFavorite = "N";
			} else {
				findViewById(R.id.img_default).setBackgroundResource(R.drawable.check2_pres);
				mFavorite = "Y";
			}
			break;
		case R.id.delect:
			// The delete request runs only from the dialog's confirm callback, using the id of the
			// address passed in.
			if (getIntent() != null && getIntent().getSerializableExtra("object") != null) {
				final Address address = (Address) getIntent().getSerializableExtra("object");
				
				DialogUtils.CancelOrderDialog(this, R.layout.cancel_address_dialog, new DialogUtils.DialogCallBack() {
					
					@Override
					public void callBack() {
						getData(address.id);
					}
				});

			}
			break;

		case R.id.btn_title_left:
			finish();
			break;
		default:
			break;
		}

	}

}
