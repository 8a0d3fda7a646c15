/*
 * Lets the user pick a community from a server list, either the communities near the coordinates
 * held in SplashActivity's static fields or the results of a keyword search. onCreate shows a list
 * passed in the intent, or loads page 1 right away when coordinates are already known. Otherwise
 * it starts the location client and a polling timer: MyLocationListener stores a fix and sets
 * mIsLocated, and the timer then loads page 1 on the UI thread. Pull-down reloads page 1 and
 * pull-up appends the next page. Tapping a row saves its id and name to preferences and returns
 * them as the activity result.
 */
package com.ixteren.front;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ixteren.front.adapter.CommunityAdapter;
import com.ixteren.front.adapter.TextWatcherAdapter;
import com.ixteren.front.entity.Community;
import com.ixteren.front.entity.CommunityEntity;
import com.ixteren.front.entity.OperateTypeEntity;
import com.ixteren.front.utils.AbAppUtil;
import com.ixteren.front.utils.AnimUtil;
import com.ixteren.front.utils.CommonUtil;
import com.ixteren.front.utils.Constants;
import com.ixteren.front.utils.HttpClient;
import com.ixteren.front.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * @ClassName: CommunityActivity
 * @Description: 社区搜索类，在此类中可以看到所有社区单位，也可以支持搜索
 * 
 */
public class CommunityActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener{

	private Button mBtnLeft;
	private TextView mTvTitle;
	private ListView mListView;
	private EditText mSearchEdit;

	private View mClearView;
	private View mSearchView;
	
	private PullToRefreshView mPullToRefreshView;
	private CommunityAdapter mAdapter;
	
	/**
	 * Next page requested on pull-up. Page 1 comes from the initial or pull-down load, so this
	 * resets to 2 after those and grows after each non-empty pull-up result. For example, page 1
	 * loads, pull-up asks for 2, and the index becomes 3.
	 */
	private int mPageIndex = 2;
	/**
	 * Page size sent to the server. A result with at least 27 items enables pull-up loading; a
	 * shorter one is treated as the last page.
	 */
	private int mCount = 27;
	private TextView tv_location;
	private Timer mTimer;
	/**
	 * Same list object that every changeData call receives, so item clicks can index into it.
	 * Reloads and searches replace it, and pull-up appends to it.
	 */
	private ArrayList<Community> mData = null;
	private RelativeLayout rl_location;
	/**
	 * Set to true only in MyLocationListener and read by the timer task and onPause; no shown code
	 * sets it back to false.
	 */
	private boolean mIsLocated = false;
	/**
	 * Static, so each new instance of this activity overwrites it in onCreate.
	 */
	public static LocationClient mLocationClient = null;
	private BDLocationListener myListener = new MyLocationListener();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community);
		initView();
		
		// Created before onResume, which registers myListener on it.
		mLocationClient = new LocationClient(getApplicationContext());
		
		//增加空传值时的处理
		Intent intent = getIntent();
		// The "extra" bundle may carry a serialized CommunityEntity under "entity". When it does,
		// its items are shown with no network request.
		Bundle bundle = intent.getBundleExtra("extra");

		if(bundle!=null){

				if(bundle.getSerializable("entity")!=null){
					CommunityEntity entity = (CommunityEntity) bundle.getSerializable("entity");
					if(entity!=null){
						mData = entity.items;
						mAdapter.changeData(mData);
					}else{
						if(SplashActivity.mLatitude>0&&SplashActivity.mLongitude>0){
							getData(OperateTypeEntity.INIT,1);
						}
						try {
							mLocationClient.start();
							Log.i("TAG", mIsLocated+"=");
							if(!mIsLocated){
								requestLocation();
							}
							setTimer();
						} catch (Exception e) {
							e.printStackTrace();
						}
						}
				}else{
					// Coordinates count as known only when both are positive. Then page 1 loads at
					// once; otherwise locating starts and the timer loads once a fix arrives.
					if(SplashActivity.mLatitude>0&&SplashActivity.mLongitude>0){
					 getData(OperateTypeEntity.INIT,1);
					}else{
						try {
							mLocationClient.start();
							Log.i("TAG", mIsLocated+"=");
							if(!mIsLocated){
								requestLocation();
							}
							setTimer();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}
			
		}
	}

	/**
	 * Must run before anything touches mAdapter or mPullToRefreshView, because onCreate may call
	 * changeData right after it.
	 */
	private void initView() {
		mBtnLeft =  (Button)findViewById(R.id.btn_title_left);
		mBtnLeft.setOnClickListener(this);
		mBtnLeft.setVisibility(View.VISIBLE);
		mTvTitle = (TextView)findViewById(R.id.tv_title);
		tv_location = (TextView) findViewById(R.id.tv_location);
		rl_location = (RelativeLayout) findViewById(R.id.rl_location);
		rl_location.setOnClickListener(this);
		mTvTitle.setText("成都");
		
		findViewById(R.id.search_customer_back_imageView).setOnClickListener(this);
		mSearchEdit = (EditText)findViewById(R.id.search_customer_editText);
		mListView = (ListView)findViewById(R.id.search_customer_listView);

		// 清除输入按钮
		mClearView = findViewById(R.id.search_clear_imageView);
		// 搜索按钮
		mSearchView = findViewById(R.id.search_imageView);

		// 输入框监听
		mSearchEdit.addTextChangedListener(new TextWatcherAdapter(){
			@Override
			public void afterTextChanged(Editable s) {
				// Every non-empty text change sends a keyword search, so each keystroke sends one
				// request. The clear button is animated in only while hidden, so it is not
				// replayed on every keystroke.
				if (s.toString().length() > 0) {
					String keyword = mSearchEdit.getText().toString();
					getData(keyword);
					if (mClearView.getVisibility() != View.VISIBLE) {
						AnimUtil.disapperAnim(getApplicationContext(), mClearView, true);
					}
				} else {// 没有输入的时候隐藏清除按钮
					if (mClearView.getVisibility() == View.VISIBLE) {
						AnimUtil.disapperAnim(getApplicationContext(), mClearView, false);
					}
				}
			}
		});
	
		// 设置列表项目点击监听，根据选择项传回相关参数
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position indexes mData, which matches the adapter because every refresh passes
				// mData itself to changeData.
				Community item = mData.get(position);
				
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("id", item.id);
				bundle.putString("name", item.name);
				intent.putExtra("extra", bundle);
				Log.d("Index1", item.name+item.id);
				
				//保存当前选定社区
				mPrefUtils.saveData(R.string.pref_community_id, item.id);
				mPrefUtils.saveData(R.string.pref_community_name, item.name);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});

		
		mData = new ArrayList<Community>();
		mAdapter = new CommunityAdapter(this, mData);
		mListView.setAdapter(mAdapter);
		mClearView.setOnClickListener(this);
		mSearchView.setOnClickListener(this);

		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.index_pullRefreshView);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setPullRefreshEnable(true);
		// Pull-up stays off until a response fills a whole page.
		mPullToRefreshView.setPullLoadEnable(false);

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		/** * 规定：键盘点击事件由软键盘的“回车”产生 * 当点击“完成”的按钮，则关闭软键盘 * */
		boolean handled;
		// Enter is consumed for both down and up events. The search is sent only on ACTION_DOWN,
		// so one press sends one request, even with an empty keyword.
		if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			AbAppUtil.closeSoftInput(this);/**关闭软键盘**/
			String keyword = mSearchEdit.getText().toString();
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				getData(keyword);
			}
			handled = true;
		} else {
			handled = super.dispatchKeyEvent(event);
		}
		return handled;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_imageView:{
			AbAppUtil.closeSoftInput(this);/**关闭软键盘**/
			String keyword = mSearchEdit.getText().toString();
			// The search button refuses an empty keyword with a toast instead of sending a
			// request.
			if (keyword == null || keyword.length() <= 0) {
				CommonUtil.showToast(this, "亲，请输入内容");
			} else {
				getData(keyword);
			}
		}
			break;
		case R.id.search_clear_imageView:{
			mSearchEdit.setText("");
			AnimUtil.disapperAnim(getApplicationContext(), mClearView, false);
			// Clearing the text returns to page 1 of the nearby list, with a progress dialog.
			getData(OperateTypeEntity.INIT,1);
		}
			break;
		case R.id.rl_location:
			try {
				mLocationClient.start();
				Log.i("TAG", mIsLocated+"=");
				if(!mIsLocated){
					requestLocation();
				}
				setTimer();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.btn_title_left:
			// A fast second tap is ignored, so finish runs once.
			if (!CommonUtil.isFastDoubleClick()) {
				finish();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();		
		super.onBackPressed();
	}

/**1*********************************初始化位置获取周围区域信息*******************************************************************************/	
	private void getData(final OperateTypeEntity oType, int index) {
		// Builds a GET for page index near SplashActivity's coordinates with mCount per page, and
		// the response goes to parseJson with oType. Only INIT shows a progress dialog; the pull
		// gestures show their own indicators.
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("method", "GET");
		
		String url = Constants.get_community(SplashActivity.mLongitude,
				SplashActivity.mLatitude,
				mCount, index);
		param.put("url", url);
		
		final Map<String, Object> body = new HashMap<String, Object>();
		
		if (!CommonUtil.networkIsAvaiable(this)) {
			CommonUtil.showNetIconToast(this, getString(R.string.network_unavaiable));
			// The refresh indicators are reset even when no request is sent, so the header or
			// footer does not keep spinning.
			onLoad();
		} else {
			if(oType.equals(OperateTypeEntity.INIT)){
				CommonUtil.showProgressDialog(this);
			}
			
			new HttpClient(this, new HttpClient.JSONObjectCallback() {
				@Override
				public void setServerResult(String data) {
					parseJson(data,oType);
				}
				
				
			}).execute(param, body);
		}
	}

	/**
	 * 
	 * @Title: parseJson  
	 * @Description: 解析服务器返回的社区列表数据，并按操作类型刷新列表
	 * @param mdata
	 * @throws
	 */
	
	private void parseJson(String mdata,OperateTypeEntity oType) {
		Log.d("TAG", "data:" + mdata);
		// Called for every response, including pull loads that showed no dialog.
		CommonUtil.dismissProgressDialog();
		// 加载结束
		onLoad();
		
		// 解析成实体
		CommunityEntity entity = CommunityEntity.constructFromJson(mdata);
		
		// A null entity or a status other than "200" shows an error and leaves the list as it was.
		// A null status is accepted.
		if (entity == null || (entity.status != null && !entity.status.equals("200"))) {
			CommonUtil.showNetIconToast(this, getString(R.string.network_exception));
			return;
		}

		// A missing or empty item list leaves the current list shown, even on pull-down, so a
		// refresh that returns nothing keeps the old entries.
		if (entity != null && entity.items != null && entity.items.size()>0) {
			//json解析成功
			if(oType.equals(OperateTypeEntity.PULL_UP)){
				mPageIndex++;
				// For example, 27 items enable further pull-up and 15 items disable it.
				if (entity.items.size()>=mCount) {
					mPullToRefreshView.setPullLoadEnable(true);
				} else {
					mPullToRefreshView.setPullLoadEnable(false);
				}
				mData.addAll(entity.items);//上拉加载更多
				
			}else if(oType.equals(OperateTypeEntity.INIT)){
				mPageIndex = 2;
				// INIT and PULL_DOWN act the same: they replace the list and reset the next page
				// to 2.
				mData = entity.items;
				if (mData.size()>=mCount) {
					mPullToRefreshView.setPullLoadEnable(true);
				} else {
					mPullToRefreshView.setPullLoadEnable(false);
				}
			}else if(oType.equals(OperateTypeEntity.PULL_DOWN)){
				mPageIndex = 2;
				mData = entity.items;
				if (mData.size()>=mCount) {
					mPullToRefreshView.setPullLoadEnable(true);
				} else {
					mPullToRefreshView.setPullLoadEnable(false);
				}
			}
			mAdapter.changeData(mData);
		}
		
	}
	
/**2**********************************文字输入搜索返回所有信息******************************************************************************/
	private void getData(String keyword) {
		// The keyword search has no paging, progress dialog or onLoad reset.
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("method", "GET");
		
		String url = Constants.search_community(keyword);
		param.put("url", url);
		
		final Map<String, Object> body = new HashMap<String, Object>();
		
		if (!CommonUtil.networkIsAvaiable(this)) {
			CommonUtil.showNetIconToast(this, getString(R.string.network_unavaiable));
		} else {
			
			new HttpClient(this, new HttpClient.JSONObjectCallback() {
				@Override
				public void setServerResult(String data) {
					parseJson(data);
				}
				
				
			}).execute(param, body);
		}
	}
	private void parseJson(String mdata) {
		Log.d("TAG", "data:" + mdata);
		
		// 解析成实体
		CommunityEntity entity = CommunityEntity.constructFromJson(mdata);
		
		if (entity == null || (entity.status != null && !entity.status.equals("200"))) {
			CommonUtil.showNetIconToast(this, getString(R.string.network_exception));
			return;
		}

		// Unlike the paged load, the list is replaced even when items is empty or null. Pull-up is
		// turned off because search results are not paged.
		mData = entity.items;
		mPullToRefreshView.setPullLoadEnable(false);
		if (entity.items != null && entity.items.size() > 0) {
			//json解析成功
			mAdapter.changeData(mData);
		} else {
			mAdapter.changeData(mData);
			CommonUtil.showToast(this, "暂时没有相关结果");
		}
		
	}
	
/**3*************************************上拉刷新********************************************************************************/	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// mPageIndex moves forward only in parseJson, after a non-empty pull-up response arrives.
		getData(OperateTypeEntity.PULL_UP, mPageIndex);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		getData(OperateTypeEntity.PULL_DOWN, 1);
	}
	
	/**
	 * 
	 * @Title: onLoad
	 * @Description: 上拉刷新之后还原
	 * @throws
	 */
	@SuppressLint("SimpleDateFormat")
	private void onLoad() {
		// Both indicators are reset because one path serves INIT, pull-down and pull-up.
		mPullToRefreshView.onHeaderRefreshComplete();
		mPullToRefreshView.onFooterRefreshComplete();
	}
	
	// 每100ms检查一次是否已定位成功，成功后加载周边社区
	private void setTimer() {
		// Cancels an earlier timer, so repeated taps on the location row leave only one polling
		// task.
		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = new Timer();
		CommonUtil.showProgressDialog(CommunityActivity.this);
		tv_location.setText("正在定位中");
		// Polls every 100 ms after a 100 ms delay on the Timer's own thread, so the UI update and
		// the load are posted to the main thread. Because mIsLocated is never cleared, a later tap
		// on the location row finds it true on the first tick and reloads with the stored
		// coordinates.
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if(mIsLocated){
					CommunityActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							tv_location.setText("定位成功");
							CommonUtil.dismissProgressDialog();
							getData(OperateTypeEntity.INIT,1);
						}
					});
					mTimer.cancel();
				}		
			}
		}, 100, 100);

	}
	
/*------------------------------------百度定位经纬度获取-------------------------------------------------------------------------*/
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation bdLocation) {
			// Only a fix that includes an address string counts. It updates the shared
			// coordinates, stops the client and raises the flag that the timer waits for.
			String loc = bdLocation.getAddrStr();
			if(loc!=null){
				//设置全局的经纬度
				SplashActivity.mLatitude = bdLocation.getLatitude();
				SplashActivity.mLongitude = bdLocation.getLongitude();
				mLocationClient.stop();
				mIsLocated = true;
			}			
		}
		
	}
	
	public void requestLocation() {
		LocationClientOption option = new LocationClientOption();
		// The bd09ll coordinates end up in the SplashActivity fields used to build the community
		// URL. The 5000 ms scan span keeps requesting until the listener stops the client.
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
		option.setCoorType("bd09ll");//返回的定位结果是百度经纬度,默认值gcj02
		option.setScanSpan(5000);//设置发起定位请求的间隔时间为5000ms
		option.setIsNeedAddress(true);//返回的定位结果包含地址信息
		option.setNeedDeviceDirect(true);//返回的定位结果包含手机机头的方向
		mLocationClient.setLocOption(option);
		mLocationClient.requestLocation();//调用此方法开始定位
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// The listener is registered only while the activity is resumed, so a fix that arrives
		// while paused is not seen, even though the timer keeps polling.
		mLocationClient.registerLocationListener(myListener);//注册监听函数
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mLocationClient.unRegisterLocationListener(myListener);//注销监听函数
		// The client is stopped on pause only after a fix; before one it keeps running.
		if(mIsLocated){
			mLocationClient.stop();
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the polling task so it does not post work to a destroyed activity, and dismisses
		// any dialog left by setTimer or an INIT load.
		if (mTimer != null) {
			mTimer.cancel();
		}
		CommonUtil.dismissProgressDialog();
		super.onDestroy();
	}
}
