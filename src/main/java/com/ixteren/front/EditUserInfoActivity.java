/*
 * Shows the stored mobile number and nickname of the logged-in user. The title-bar save button
 * posts a new nickname, and the submit button logs the user out after a confirmation dialog.
 * Logout clears the stored mobile, token and username, logs out of RongIM, drops
 * API.mRongYunToken, overwrites the saved address with an empty Address, calls DBAdapter.delectAll
 * and MainActivity.setPoint, and then closes the screen. A successful nickname update stores the
 * new name in preferences, so the next initView shows it.
 */
package com.ixteren.front;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixteren.front.db.DBAdapter;
import com.ixteren.front.entity.Address;
import com.ixteren.front.utils.API;
import com.ixteren.front.utils.AbAppUtil;
import com.ixteren.front.utils.CommonUtil;
import com.ixteren.front.utils.Constants;
import com.ixteren.front.utils.DialogUtils;
import com.ixteren.front.utils.HttpClient;
import com.ixteren.front.utils.StringUtils;

import io.rong.imkit.RongIM;

import java.util.HashMap;
import java.util.Map;

/**
 * 编辑用户信息类
 */
public class EditUserInfoActivity extends BaseActivity {
	/* 返回按钮 */
	private Button mBtnLeft;
	/* 右侧按钮 */
	private Button mBtnRight;
	/* 标题文字 */
	private TextView mTvTitle;

	private EditText mEtName;
	private TextView mTvMobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);

		initView();
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	private void initView() {
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mTvTitle.setText("用户中心");

		mBtnLeft = (Button) findViewById(R.id.btn_title_left);
		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnLeft.setOnClickListener(this);

		mBtnRight = (Button) findViewById(R.id.btn_title_right);
		mBtnRight.setOnClickListener(this);
		mBtnRight.setVisibility(View.VISIBLE);
		mBtnRight.setText("保存");

		mEtName = (EditText) findViewById(R.id.et_name);
		mTvMobile = (TextView) findViewById(R.id.tv_mobile);

		// A non-empty stored mobile is treated as being logged in. Without it, both fields stay as
		// the layout leaves them.
		if (mPrefUtils.getData(R.string.pref_mobile, "").length() > 0) {
			mTvMobile.setText(mPrefUtils.getData(R.string.pref_mobile, ""));
			mEtName.setText(mPrefUtils.getData(R.string.pref_username, ""));
		}

		findViewById(R.id.submit).setOnClickListener(this);
	}

	/**
	 * Posts the nickname to Constants.update, adding the token only when one is stored. The
	 * preference is written only after the server reply passes the status check.
	 */
	private void getData(final String name) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("method", "POST");
		String url = Constants.update;
		param.put("url", url);
		if (mPrefUtils.getData(R.string.pref_token, "").length() > 0) {
			param.put("token", mPrefUtils.getData(R.string.pref_token, ""));
		}
		Map<String, Object> param1 = new HashMap<String, Object>();
		param1.put("nickname", name);
		CommonUtil.showProgressDialog(this);
		new HttpClient(this, new HttpClient.JSONObjectCallback() {

			@Override
			public void setServerResult(String mdata) {
				Log.d("TAG", "data:" + mdata);
				CommonUtil.dismissProgressDialog();

				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) StringUtils
						.parseJson(mdata);

				// The update fails only when parsing returns null or when status is "n". Any other
				// reply counts as success.
				if (map == null
						|| map.get("status") != null
						&& map.get("status").toString().equals("n")) {
					CommonUtil.showNetIconToast(EditUserInfoActivity.this,
							getString(R.string.network_exception));
				} else {
					mPrefUtils.saveData(R.string.pref_username, name);
					CommonUtil.showIconToast(EditUserInfoActivity.this, "修改成功",
							R.drawable.icon_success);
					finish();
				}

			}
		}).execute(param, param1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The submit button here is logout, not save. Nothing is cleared until the user confirms
		// in the exit dialog.
		case R.id.submit:
			DialogUtils.CancelOrderDialog(this, R.layout.exit_dialog,new DialogUtils.DialogCallBack() {
				
				@Override
				public void callBack() {
					mPrefUtils.saveData(R.string.pref_mobile, "");
					mPrefUtils.saveData(R.string.pref_token, "");
					mPrefUtils.saveData(R.string.pref_username, "");
					
					if (RongIM.getInstance() != null) {
						RongIM.getInstance().logout();
					}

					API.mRongYunToken = null;

					// Saving an empty Address replaces the previous user's default delivery
					// address, so the next user does not see it.
					Address address = new Address();
					CommonUtil.saveAddress(EditUserInfoActivity.this, address);
					DBAdapter.delectAll(EditUserInfoActivity.this);
					MainActivity.setPoint();
					finish();
				} 
			});

			break;

		case R.id.btn_title_left:
			finish();
			break;
			
		case R.id.btn_title_right:
			AbAppUtil.closeSoftInput(this);
			String name = mEtName.getText().toString().trim();
			// An empty nickname, after trimming, shows a hint and sends no request.
			if (name.length() == 0) {
				CommonUtil.showToast(this, getString(R.string.login_nick_hint));
			} else {
				getData(name);
			}
			break;
			
		default:
			break;
		}
	}

}
