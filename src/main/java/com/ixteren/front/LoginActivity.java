/*
 * Phone-number login screen: the user enters an 11-digit mobile number, asks for an SMS code with
 * the verify button, then submits the number with a 4 to 6 digit code. Both requests go through
 * HttpClient with one map holding the method and URL and a second map of fields, and each reply
 * arrives on a callback that routes to one of the two parseJson overloads. A successful login
 * stores the session token, mobile, nickname and default address in preferences, sets
 * OrderDetailActivity's refresh flag and closes the screen. A successful code request starts a
 * 30-second countdown on the verify button, driven by handler and runnable.
 */
package com.ixteren.front;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.ixteren.front.entity.Address;
import com.ixteren.front.entity.UserEntity;
import com.ixteren.front.utils.API;
import com.ixteren.front.utils.CommonUtil;
import com.ixteren.front.utils.ComponentsManager;
import com.ixteren.front.utils.Constants;
import com.ixteren.front.utils.HttpClient;
import com.ixteren.front.utils.SharedPreferencesUtils;
import com.ixteren.front.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends Activity implements View.OnClickListener {
	private EditText mEtUserName = null;
	private EditText mEtUserPass = null;
	
	private Button mBtnLeft;
	private TextView mTvTitle;

	private Button mBtnVerify;

	private SharedPreferencesUtils mPrefUtils;
	/**
	 * Seconds left in the verify-button countdown; runnable decrements it once per tick and puts
	 * it back to 30 when it drops below zero.
	 */
	private int recLen = 30;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initComponent();
		mPrefUtils = new SharedPreferencesUtils(this, R.string.pref_name);
		// Registers this activity with the shared ComponentsManager so it is tracked with the
		// app's other screens.
		ComponentsManager.getComponentManager().pushComponent(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_left:
			// When the screen was opened with extra "id" equal to "order", closing also switches
			// the main tab bar back to the home tab before finishing.
			if (getIntent() != null && getIntent().getStringExtra("id") != null&& (getIntent().getStringExtra("id").equals("order"))) {
						mBtnLeft.setVisibility(View.VISIBLE);
						MainActivity.setCurrentTab();
			}
			finish();
			break;
		case R.id.btn_login:
			try {
				String userName = mEtUserName.getText().toString().trim();
				String userPass = mEtUserPass.getText().toString().trim();
				// trim() never returns null, so only the empty check can fire; the order of the
				// checks decides which toast the user sees first.
				if(null == userName || "".equals(userName)) {
					CommonUtil.showToast(this, getString(R.string.login_username_hint));
					return;
				}
				// Requires exactly 11 digits: any 11-digit string passes, while a 10-digit one or
				// one containing a letter shows the format error.
				if(!CommonUtil.validInput(userName, "^[0-9]{11,11}$")){
					CommonUtil.showToast(this, getString(R.string.login_username_format_error));
					return;
				}
				
				if(null == userPass || "".equals(userPass)){
					CommonUtil.showToast(this, getString(R.string.login_code_hint));
					return;
				}
				// The code must be 4 to 6 digits, so "1234" and "123456" pass and "12345a" or
				// "123" fail.
				if(!CommonUtil.validInput(userPass, "^[0-9]{4,6}$")){
					CommonUtil.showToast(this, getString(R.string.login_pwd_format_error2));
					return;
				}
				
				login(this, userName, userPass);
			} catch (Exception e) {
				e.getMessage();
			}
			break;
		case R.id.btn_verify:
			try {
				String userName = mEtUserName.getText().toString().trim();
				if(null == userName || "".equals(userName)){
					CommonUtil.showToast(this, getString(R.string.login_username_hint));
					return;
				}
				if(!CommonUtil.validInput(userName, "^[0-9]{11,11}$")){
					CommonUtil.showToast(this, getString(R.string.login_username_format_error));
					return;
				}
				
				verify(userName);
			} catch (Exception e) {
				e.getMessage();
			} 
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// In the order flow, back switches the main tab to home and consumes the key instead
			// of running the default back handling; every other case falls through to the
			// superclass.
			if (getIntent() != null && getIntent().getStringExtra("id") != null && (getIntent().getStringExtra("id").equals("order"))) 
				{
					MainActivity.setCurrentTab();
					return true;
				}else 
				{
					return super.onKeyDown(keyCode, event);
				}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initComponent() {
		mEtUserName = (EditText) findViewById(R.id.et_account);
		mEtUserPass = (EditText) findViewById(R.id.et_password);

		mBtnLeft = (Button) findViewById(R.id.btn_title_left);
		mBtnLeft.setOnClickListener(this);
		
		// The title-bar back button is shown whenever any "id" extra is present, not only "order".
		if (getIntent() != null && getIntent().getStringExtra("id") != null) {
			mBtnLeft.setVisibility(View.VISIBLE);
		}

		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mTvTitle.setText("登录");

		findViewById(R.id.btn_login).setOnClickListener(this);
		 
		mBtnVerify = (Button) findViewById(R.id.btn_verify);
		mBtnVerify.setOnClickListener(this);
	}

	/**
	 * The number and code go both into the GET query string and into param1, which also carries
	 * the saved community id (empty string when none is stored).
	 */
	private void login(Context context, final String userName, final String userPass) {
		if (!CommonUtil.networkIsAvaiable(this)) {
			CommonUtil.showNetIconToast(this, getString(R.string.network_unavaiable));
			return;
		}
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("method", "GET");
		String url = Constants.login + "?mobile=" + userName + "&vcode=" + userPass;
		param.put("url", url);
		
		Map<String, Object> param1 = new HashMap<String, Object>();
		param1.put("mobile", userName);
		param1.put("vcode", userPass);
		String communityid = mPrefUtils.getData(R.string.pref_community_id, "");
		param1.put("communityId", communityid);
		
		// The dialog shown here is dismissed at the start of parseJson, so the reply callback is
		// what closes it.
		CommonUtil.showProgressDialog(this);
		HttpClient client = new HttpClient(this, 
				new HttpClient.JSONObjectCallback() {
			@Override
			public void setServerResult(String data) {
				parseJson(userName, userPass, data);
			}
		});
		client.execute(param, param1);
		
	}
	
	/**
	 * Requests an SMS code for the number; when there is no network this path uses a plain toast,
	 * unlike login's icon toast.
	 */
	private void verify(final String phone) {
		if (!CommonUtil.networkIsAvaiable(this)) {
			CommonUtil.showToast(this, getString(R.string.network_unavaiable));
			return;
		}
		
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("method", "GET");
		String url = Constants.sendregsms + "?mobile=" + phone;
		param.put("url", url);
		
		Map<String, Object> param1 = new HashMap<String, Object>();
		param1.put("phone", phone);
		
		CommonUtil.showProgressDialog(this);
		HttpClient client = new HttpClient(this, 
				new HttpClient.JSONObjectCallback() {
			@Override
			public void setServerResult(String data) {
				parseJson(data);
			}
		});
		client.execute(param, param1);
	}

	/**
	 * Login succeeds only when the reply carries x-session-token and its status is absent or
	 * "200". A reply with no token whose status is absent or "406" means a wrong number or code;
	 * anything else, including a reply that does not parse (null map), is shown as a network
	 * error.
	 */
	private void parseJson(String userName, String userPass, String data){
		Log.d("TAG","data:"+data);
		CommonUtil.dismissProgressDialog();
		@SuppressWarnings("unchecked")
		 Map<String, Object> map = (Map<String, Object>) StringUtils.parseJson(data);
		if( map != null && map.get("x-session-token") != null && (map.get("status") == null || ( map.get("status") != null && map.get("status").toString().equals("200")))) {
			CommonUtil.setPush(this);
			mPrefUtils.saveData(R.string.pref_token, map.get("x-session-token").toString());
			mPrefUtils.saveData(R.string.pref_mobile, userName);
			// Resets the token cached in API so a value from an earlier login is not kept.
			API.mRongYunToken = null;
			if(map.get("nickname") != null){
				mPrefUtils.saveData(R.string.pref_username, map.get("nickname").toString());
			}
			
			try {
				// id, receiver, mobile, city and address are required: a missing one throws in
				// toString() and the catch clears the saved address instead of storing part of it;
				// community and communityName are optional.
				if(map.get("defaultAddress") != null){
					Map<String,Object> mapChild = (Map<String, Object>)map.get("defaultAddress");
					Address address = new Address();
					address.id = mapChild.get("id").toString();
					address.receiver = mapChild.get("receiver").toString();
					address.mobile = mapChild.get("mobile").toString();
					address.city = mapChild.get("city").toString();
					if(mapChild.get("community") != null){
						address.community = mapChild.get("community").toString();
					}
					if(mapChild.get("communityName") != null){
						address.communityName = mapChild.get("communityName").toString();
					}
					address.address = mapChild.get("address").toString();
					CommonUtil.saveAddress(this, address);
				}else{
					CommonUtil.clearAddress(this);
				}
			} catch (Exception e) {
				CommonUtil.clearAddress(this);
				e.printStackTrace();
			}
			
			// Sets OrderDetailActivity's refresh flag, since the logged-in user has changed.
			OrderDetailActivity.mNeedRefresh = 1;
			finish();
			
		}else if (map != null && (map.get("status") == null || (map.get("status") != null && map.get("status").toString().equals("406")))) {
			CommonUtil.showNetIconToast(this, "亲，您的手机号或验证码错误");
		} else {
					CommonUtil.showNetIconToast(this, getString(R.string.network_exception));
		}
	}
	
	
	private void parseJson(String data){
		Log.d("TAG","data:"+data);
		CommonUtil.dismissProgressDialog();
		UserEntity entity = UserEntity.constructFromJson(data);
		// A status that is absent or "200" counts as sent and starts the countdown; status "2"
		// only shows a toast and leaves the button enabled.
		if( entity != null && (entity.status == null || ( entity.status != null && entity.status.equals("200")))) {
			CommonUtil.showToast(this, "短信正在发送");
			// The first tick runs one second later and decrements recLen first, so the label goes
			// from "30" straight to "29".
			mBtnVerify.setText("倒计时30秒");
			mBtnVerify.setClickable(false);
			handler.postDelayed(runnable, 1000);
		}else if (entity != null && entity.status != null && entity.status.equals("2")) {
			CommonUtil.showToast(this, "验证码已发送！");
		} else {
					CommonUtil.showNetIconToast(this, getString(R.string.network_exception));
		}
	}
	
	@Override
	protected void onResume() {
		// JPush is told about resume and pause so it follows this activity's lifecycle.
		JPushInterface.onResume(this);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		JPushInterface.onPause(this);
		super.onPause();
	}

	Handler handler = new Handler();
	/**
	 * Each run decrements recLen and reposts itself after 1000 ms while recLen is still 0 or more.
	 * Starting from 30, the label counts down to 0 over 30 ticks; the next tick takes recLen to
	 * -1, which re-enables the button, relabels it and resets recLen to 30.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			recLen--;
			if (recLen >= 0) {
				mBtnVerify.setText("倒计时" + recLen + "秒");
				mBtnVerify.setClickable(false);
				handler.postDelayed(this, 1000);
			} else {
				mBtnVerify.setClickable(true);
				mBtnVerify.setText("重新发送");
				recLen = 30;
				handler.removeCallbacks(runnable);
			}

		}
	};
	@Override
	protected void onDestroy() {
		// Removes any pending tick so the runnable does not touch the button after the activity is
		// destroyed.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

}
