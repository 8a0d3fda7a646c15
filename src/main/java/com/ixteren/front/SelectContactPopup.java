/*
 * A full-screen chooser for contacting a seller. One button dials the "mobile" intent extra, one
 * opens a chat for the "id" extra through the helpers in API, and one cancels. Every button closes
 * the screen after it acts. While API.mRongYunToken is null, IM data is requested when the screen
 * opens, and again when the chat button is tapped, instead of opening the chat.
 */
package com.ixteren.front;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;

import com.ixteren.front.utils.API;
import com.ixteren.front.utils.CommonUtil;
import com.ixteren.front.utils.SharedPreferencesUtils;

import io.rong.imkit.RongIM;

/***
 * 联系卖家
 *
 */
@SuppressLint("NewApi")
public class SelectContactPopup extends Activity implements View.OnClickListener {
	
	/** 
	* @Fields mBtnCall : 打电话
	*/ 
	private Button mBtnCall;
	
	/** 
	* @Fields mBtnChat : 在线联系
	*/ 
	private Button mBtnChat;
	
	/** 
	* @Fields mBtnCancel : 取消
	*/ 
	private Button mBtnCancel;
	
	/** 
	* @Fields mPrefUtils : SharedPreferencesUtils
	*/ 
	private SharedPreferencesUtils mPrefUtils;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_contaxt_dialog);
		getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		mBtnCall = (Button) this.findViewById(R.id.btn_take_photo);
		mBtnChat = (Button) this.findViewById(R.id.btn_pick_photo);
		mBtnCancel = (Button) this.findViewById(R.id.btn_cancel);
		// Touches outside the content do not close the screen; only the buttons finish it.
		setFinishOnTouchOutside(false);
		mBtnCancel.setOnClickListener(this);
		mBtnChat.setOnClickListener(this);
		mBtnCall.setOnClickListener(this);
		mPrefUtils = new SharedPreferencesUtils(SelectContactPopup.this, R.string.pref_name);
		// When no token is held yet, IM data is requested as soon as the screen opens.
		if(API.mRongYunToken==null){
			API.getImData(SelectContactPopup.this, mPrefUtils, 1);
		}
	}

	@SuppressLint("SdCardPath")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			finish();
			break;
		case R.id.btn_take_photo:
			// Without a mobile extra nothing is dialled, but the screen still closes.
			if(null!=getIntent()&&null!=getIntent().getStringExtra("mobile")){
				CommonUtil.skipToCall(this, getIntent().getStringExtra("mobile"), false);
			}
			finish();
			break;
		case R.id.btn_pick_photo:
			Log.d("API", "API.id"+getIntent().getStringExtra("id"));
			// The chat needs an id extra and a RongIM instance. With a null token the tap requests
			// IM data instead of calling getMember, and the screen closes either way.
			if(null!=getIntent()&&null!=getIntent().getStringExtra("id")&&null!=RongIM.getInstance()){
				if(API.mRongYunToken==null){
					API.getImData(SelectContactPopup.this, mPrefUtils, 1);
					
				}else{
					API.getMember(getIntent().getStringExtra("id"), SelectContactPopup.this, 0);
				}
			}
			finish();
			break;
		default:
			break;
		}
	}
}
