/*
 * Builds the Me tab: seven rows share one click handler, and the header shows the stored user name
 * and mobile number. Being logged in just means a token is saved in preferences. This is checked
 * again on every resume and every click, so the header and the routing follow a login or logout
 * made on another screen.
 */
package com.ixteren.front;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixteren.front.utils.API;
import com.ixteren.front.utils.CommonUtil;
import com.ixteren.front.utils.ComponentsManager;

/**
 * 我的（主界面第四个标签）：用户中心、地址、消息、红包、活动、关于、加入
 */
public class MeActivity extends BaseActivity {
	private TextView mTvName, mTvMobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me);
		((TextView) findViewById(R.id.tv_title)).setText("我的");
		mTvName = (TextView) findViewById(R.id.me_name);
		mTvMobile = (TextView) findViewById(R.id.me_mobile);
		// All seven rows route through onClick below, which switches on the view id.
		int[] ids = { R.id.me_user, R.id.me_address, R.id.me_message, R.id.me_coupon,
				R.id.me_share, R.id.me_about, R.id.me_join };
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
		ComponentsManager.getComponentManager().pushComponent(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshed on every resume, not once in onCreate, so coming back from the login screen
		// shows the new name.
		if (isLogin()) {
			mTvName.setText(mPrefUtils.getData(R.string.pref_username, ""));
			mTvMobile.setText(mPrefUtils.getData(R.string.pref_mobile, ""));
		} else {
			mTvName.setText("登录/注册");
			mTvMobile.setText("");
		}
	}

	private boolean isLogin() {
		return mPrefUtils.getData(R.string.pref_token, "").length() > 0;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.me_user:
			if (isLogin()) {
				CommonUtil.changeActivity(this, EditUserInfoActivity.class);
			} else {
				// The "tag" string travels as the "id" extra through CommonUtil.changeActivity.
				CommonUtil.changeActivity(this, LoginActivity.class, "tag");
			}
			break;
		case R.id.me_address:
			CommonUtil.changeActivity(this, UserAddressManagerActivity.class);
			break;
		case R.id.me_message:
			if (isLogin()) {
				// Messages need a token. API.getImListData is given the preferences and the value
				// 1.
				API.getImListData(this, mPrefUtils, 1);
			} else {
				CommonUtil.changeActivity(this, LoginActivity.class, "tag");
			}
			break;
		case R.id.me_coupon:
			// The last four rows all open ProtocolDetailActivity and differ only in the "id"
			// extra: 0, 2, 3 or 4.
			CommonUtil.changeActivity(this, ProtocolDetailActivity.class, "0");
			break;
		case R.id.me_share:
			CommonUtil.changeActivity(this, ProtocolDetailActivity.class, "2");
			break;
		case R.id.me_about:
			CommonUtil.changeActivity(this, ProtocolDetailActivity.class, "3");
			break;
		case R.id.me_join:
			CommonUtil.changeActivity(this, ProtocolDetailActivity.class, "4");
			break;
		default:
			break;
		}
	}
}
