/*
 * Splash screen that opens MainActivity after about three seconds and meanwhile starts a location
 * lookup. The coordinates and the located flag are static, so they outlive this activity. The
 * listener stores them and stops the client once a result with an address string arrives. onResume
 * requests a location only until one has been obtained, and onPause stops the client only after
 * that.
 */
package com.ixteren.front;

import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ixteren.front.utils.CommonUtil;
import com.ixteren.front.utils.ComponentsManager;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The Class SplashActivity载入界面
 * 
 */

public class SplashActivity extends BaseActivity {

	public static final String TAG = "MainActivity";

	/** 百度 */
	public static LocationClient mLocationClient = null;
	/**
	 * An instance of an inner class, so the listener holds a reference to this activity.
	 */
	private BDLocationListener myListener = new MyLocationListener();

	/**
	 * Static and never reset in this class, so once it is true, later splash screens skip
	 * requestLocation.
	 */
	public static boolean mIsLocated = false;
	public static double mLatitude = 0;
	public static double mLongitude = 0;
	
	private Timer mTimer;
	
	/**
	 * Counts ticks of mTimer. The first tick comes after 1000 ms and then one comes every 1000 ms.
	 */
	private int mTimes=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashscreen);
		ComponentsManager.getComponentManager().pushComponent(this);

		mLocationClient = new LocationClient(getApplicationContext());
		mTimer = new Timer();
		// 约三秒后进入主界面
		mTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				mTimes++;
				// Ticks arrive at about 1 s, 2 s and 3 s. mTimes reaches 3 on the third tick, so
				// the switch happens then. The task runs on the Timer's own thread, not the main
				// thread.
				if(mTimes>2){
					CommonUtil.changeActivity(SplashActivity.this, MainActivity.class);
					SplashActivity.this.finish();
					mTimer.cancel();
				}
			}
		}, 1000, 1000);
		
	}
	/**
	 * 百度定位请求
	 */
	public void requestLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		option.setScanSpan(5000);// 设置发起定位请求的间隔时间
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		option.setNeedDeviceDirect(true);// 返回的定位结果包含手机机头的方向
		mLocationClient.setLocOption(option);
		mLocationClient.requestLocation();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 统计时长
		MobclickAgent.onResume(this);
		// 百度
		try {
			mLocationClient.registerLocationListener(myListener);// 注册监听函数
			mLocationClient.start();
			Log.i(TAG, mIsLocated + "=");
			if (!mIsLocated) {
				requestLocation();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		//极光推送
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Before a location is found, pausing leaves the listener registered and the client
		// running.
		if (mIsLocated) {
			mLocationClient.unRegisterLocationListener(myListener); // 注销掉监听
			mLocationClient.stop(); // 关闭定位服务
		}
		JPushInterface.onPause(this);
	}
	

	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {

			String locationDescribe = location.getAddrStr(); // 获取当前位置描述信息

			// A result without an address string is ignored, and the client is left running with
			// the 5000 ms scan span set in requestLocation.
			if (locationDescribe != null) {
				mLatitude = location.getLatitude(); // 获取纬度
				mLongitude = location.getLongitude();
				mLocationClient.stop();
				mIsLocated = true;
			}
		}

	}

}
