/*
 * Hosts the app's four bottom tabs in a TabActivity, starts on the home tab, and keeps a badge
 * showing the total quantity in the shopping-cart table. The TabHost, the tab buttons, the badge
 * and a context are held in static fields so other screens can call setCurrentTab, setThirdTab and
 * setPoint; those statics are usable only after onCreate has run initLayout. changetab resets all
 * four buttons to their grey idle icons before highlighting the chosen one. On creation the
 * activity also registers a message receiver, initialises JPush, posts an update check, and calls
 * API.getImData when a token is saved.
 */
package com.ixteren.front;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.ixteren.front.db.DBAdapter;
import com.ixteren.front.db.DBUtils;
import com.ixteren.front.entity.Product;
import com.ixteren.front.entity.Upgrade;
import com.ixteren.front.upgrade.UpdateCallback;
import com.ixteren.front.upgrade.UpdateManager;
import com.ixteren.front.utils.API;
import com.ixteren.front.utils.CommonUtil;
import com.ixteren.front.utils.ComponentsManager;
import com.ixteren.front.utils.ConstantCenter;
import com.ixteren.front.utils.Constants;
import com.ixteren.front.utils.DialogUtils;
import com.ixteren.front.utils.HttpClient;
import com.ixteren.front.utils.NetWorkUtil;
import com.ixteren.front.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends TabActivity implements View.OnClickListener {
	@SuppressWarnings("deprecation")
	public static TabHost mTabHost;
	public static Button mTab0;
	public static Button mTab1;
	public static Button mTab2;
	public static Button mTab3;
	public static TextView mPoint;
	private Intent mIntent;
	/**
	 * Total quantity across all cart rows, summed from each Product's number string; setNumPoint
	 * reads it to draw the badge.
	 */
	public static int mPointNumber = 0;
	/**
	 * Static context used by the static helpers, including changetab.
	 */
	private static Context mContext;

	private SharedPreferencesUtils mPrefUtils = null;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mPrefUtils = new SharedPreferencesUtils(this, R.string.pref_name);
		// Must be assigned before initLayout, because initLayout calls changetab, which reads
		// mContext.
		mContext = this;
		initLayout();
		registerMessageReceiver();

		init();
		
		update();
        new NetWorkUtil(this);
        
        // API.getImData runs only when a non-empty session token is saved.
        if ( mPrefUtils.getData(R.string.pref_token, "").length() > 0 ){
        	API.getImData(this,mPrefUtils,0);
        }
        
		ComponentsManager.getComponentManager().pushComponent(this);
	}

	void initLayout() {
		mTab0 = (Button) findViewById(R.id.tab0);
		mTab0.setOnClickListener(this);
		mTab1 = (Button) findViewById(R.id.tab1);
		mTab1.setOnClickListener(this);
		mTab2 = (Button) findViewById(R.id.tab2);
		mTab2.setOnClickListener(this);
		mTab3 = (Button) findViewById(R.id.tab3);
		mTab3.setOnClickListener(this);
		mPoint = (TextView) findViewById(R.id.point);
		// Sums each cart row's quantity string; Integer.parseInt throws on a non-numeric number,
		// and a null list gives a badge of 0.
		ArrayList<Product> items = DBUtils.selectAllSelectProduct(this, DBAdapter.ShoppingCar);
		int pNumber = 0;
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				pNumber+=Integer.parseInt(items.get(i).number);
			}
		} 
		mPointNumber = pNumber;
		setNumPoint();
		mTabHost = getTabHost();
		prepareIntent();
		int choice = 0;
		// The tab index and the highlighted button must agree; each branch pairs an index with
		// that tab's pressed icon.
		mTabHost.setCurrentTab(choice);
		if (choice == 0) {
			changetab(mTab0, R.drawable.home_icon_p);
		} else if (choice == 1) {
			changetab(mTab1, R.drawable.categary_icon_p);
		} else if (choice == 2) {
			changetab(mTab2, R.drawable.me_pres);
		} else if (choice == 3) {
			changetab(mTab3, R.drawable.set_icon_p);
		}
	}

	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			final Intent content) {
		return mTabHost
				.newTabSpec(tag)
				.setIndicator(getString(resLabel),
						getResources().getDrawable(resIcon))
				.setContent(content);
	}

	/**
	 * Tabs are added in order, so indexes 0 to 3 line up with tab0 to tab3: index, cart (with
	 * extra "tab"), order and me screens. Every indicator uses app_name and ic_launcher, and the
	 * selection is shown through the four tab Buttons.
	 */
	private void prepareIntent() {
		mIntent = new Intent(this, IndexActivity.class);
		mTabHost.addTab(buildTabSpec("IndexBak",
				R.string.app_name, R.drawable.ic_launcher, mIntent));

		mIntent = new Intent(this, ShopCardActivity.class);
		mIntent.putExtra("tab", "tab");
		mTabHost.addTab(buildTabSpec("Product",
				R.string.app_name, R.drawable.ic_launcher, mIntent));

		if ( mPrefUtils.getData(R.string.pref_token, "").length() > 0 ){
			mIntent = new Intent(this, OrderTabActivity.class);
		}else{
			mIntent = new Intent(this, OrderTabActivity.class);
		}
		
		mTabHost.addTab(buildTabSpec("UserCenter",
				R.string.app_name, R.drawable.ic_launcher, mIntent));

		mIntent = new Intent(this, MeActivity.class);
		mTabHost.addTab(buildTabSpec("Set", R.string.app_name,
				R.drawable.ic_launcher, mIntent));
	}

	@Override
	protected void onResume() {
		// Recounts the cart on resume but does not redraw the badge; the badge is updated on the
		// next tab click through setPoint.
		ArrayList<Product> items = DBUtils.selectAllSelectProduct(this, DBAdapter.ShoppingCar);
		int pNumber = 0;
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				pNumber+=Integer.parseInt(items.get(i).number);
			}
		} 
		mPointNumber = pNumber;
		// ConstantCenter.isForeground is true only between this activity's onResume and onPause.
		ConstantCenter.isForeground = true;
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		ConstantCenter.isForeground = false;
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerMessageReceiver in onCreate, so the receiver lives exactly as long as
		// this activity.
		unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}

	private MessageReceiver mMessageReceiver;
	public static final String MESSAGE_RECEIVED_ACTION = "com.ixteren.front.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	/**
	 * Listens only for MESSAGE_RECEIVED_ACTION and is registered at SYSTEM_HIGH_PRIORITY.
	 */
	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}
	
	public class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String message = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append(KEY_MESSAGE + " : " + message + "\n");
				if (extras != null) {
					showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
				}else{
					showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
				}
			}
		}
	}
	
	
	public void onClick(View v) {
		// Every tab click first recounts the cart and redraws the badge; tab1 then hides it, and
		// tab3 shows the raw count without changing the background.
		setPoint();
		switch (v.getId()) {
		case R.id.tab0:
			setCurrentTab();
			break;
		case R.id.tab1:
			mTabHost.setCurrentTab(1);
			changetab(mTab1, R.drawable.categary_icon_p);
			mPoint.setVisibility(View.GONE);
			break;
		case R.id.tab2:
			setThirdTab();
			break;
		case R.id.tab3:
			mTabHost.setCurrentTab(3);
			changetab(mTab3, R.drawable.set_icon_p);
			if (mPointNumber > 0) {
				mPoint.setText(""+mPointNumber);
				mPoint.setVisibility(View.VISIBLE);
			}else {
				mPoint.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Selects the third tab by index 2, then recounts the cart from the database and redraws the
	 * badge.
	 */
	public static void setThirdTab(){
		mTabHost.setCurrentTab(2);
		changetab(mTab2, R.drawable.me_pres);
		ArrayList<Product> items = DBUtils.selectAllSelectProduct(mContext, DBAdapter.ShoppingCar);
		int pNumber = 0;
			for (int i = 0; i < items.size(); i++) {
				pNumber+=Integer.parseInt(items.get(i).number);
			}
		mPointNumber = pNumber;
		setNumPoint();
	}
	
	public static void setCurrentTab(){
		mTabHost.setCurrentTab(0);
		changetab(mTab0, R.drawable.home_icon_p);
		setNumPoint();
	}
	
	/**
	 * The badge background depends on digit count: 5 uses product_point_hlight, 42 uses
	 * product_point_hlight2, 150 uses product_point_hlight3, and 0 or less hides the badge.
	 */
	private static void setNumPoint() {
		if (mPointNumber > 0) {
			if (mPointNumber<10) {
				mPoint.setBackgroundResource(R.drawable.product_point_hlight);
			}else if (mPointNumber<100) {
				mPoint.setBackgroundResource(R.drawable.product_point_hlight2);
			}else {
				mPoint.setBackgroundResource(R.drawable.product_point_hlight3);
			}
			mPoint.setText(""+mPointNumber);
			mPoint.setVisibility(View.VISIBLE);
		}else {
			mPoint.setVisibility(View.GONE);
		}
	}
	
	
	public static void setPoint() {
		ArrayList<Product> items = DBUtils.selectAllSelectProduct(mContext, DBAdapter.ShoppingCar);
		int pNumber = 0;
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				pNumber+=Integer.parseInt(items.get(i).number);
			}
		} 
		mPointNumber = pNumber;
		setNumPoint();
	}
	
	/**
	 * Resets all four tabs to their idle icons and grey text, then gives the chosen tab the
	 * pressed icon rid and red text. setBounds is required because setCompoundDrawables draws each
	 * drawable at the bounds it is given.
	 */
	public static void changetab(Button tab, int rid) {
		Drawable drawable1 = mContext.getResources().getDrawable(
				R.drawable.home_icon);
		drawable1.setBounds(0, 0, drawable1.getMinimumWidth(),
				drawable1.getMinimumHeight());
		Drawable drawable2 = mContext.getResources().getDrawable(
				R.drawable.categary_icon);
		drawable2.setBounds(0, 0, drawable2.getMinimumWidth(),
				drawable2.getMinimumHeight());
		Drawable drawable3 = mContext.getResources().getDrawable(
				R.drawable.me_icon);
		drawable3.setBounds(0, 0, drawable3.getMinimumWidth(),
				drawable3.getMinimumHeight());
		Drawable drawable4 = mContext.getResources().getDrawable(
				R.drawable.set_icon);
		drawable4.setBounds(0, 0, drawable4.getMinimumWidth(),
				drawable4.getMinimumHeight());

		mTab0.setCompoundDrawables(null, drawable1, null, null);
		mTab1.setCompoundDrawables(null, drawable2, null, null);
		mTab2.setCompoundDrawables(null, drawable3, null, null);
		mTab3.setCompoundDrawables(null, drawable4, null, null);
		mTab0.setTextColor(Color.parseColor("#a0a0a0"));
		mTab1.setTextColor(Color.parseColor("#a0a0a0"));
		mTab2.setTextColor(Color.parseColor("#a0a0a0"));
		mTab3.setTextColor(Color.parseColor("#a0a0a0"));

		Drawable drawable = mContext.getResources().getDrawable(rid);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		tab.setCompoundDrawables(null, drawable, null, null);
		tab.setTextColor(Color.parseColor("#FF2600"));
	}
	
	
	/**
	 * Every back key-down goes to DialogUtils.ExitByTwoClick and is consumed, and the menu key is
	 * always consumed; other keys go to the default dispatch, and if that throws the event still
	 * counts as handled.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			Log.d("TAG","KEYCODE_BACK");
			DialogUtils.ExitByTwoClick(getApplicationContext());
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			// menu key is swallowed
		} else {
			try {
				handled = super.dispatchKeyEvent(event);
			} catch (Exception e) {

			}
		}
		return handled;
	};
	
	private void init(){
		JPushInterface.init(getApplicationContext());
	}
	
	private String mUpgradeUrl;
	/**
	 * Posts an empty body to Constants.checkupdate; replies of 5 characters or fewer are ignored.
	 */
	private void update() {
		
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("method", "POST");
		String url = Constants.checkupdate;
		param.put("url", url);

		Map<String, Object> param1 = new HashMap<String, Object>();

		HttpClient client = new HttpClient(this,
				new HttpClient.JSONObjectCallback() {
					@Override
					public void setServerResult(String data) {
						if (data != null && data.length()>5) {
							parseUpdatejson(data);
						}
					}
		});
		client.execute(param, param1);
		
	}
	
	/**
	 * Acts only when the reply has android version and forceUpgrade fields and VersionComparison
	 * rates the server version above the installed one (result > 0). forceUpgrade "true" goes
	 * through checkUpdateInfo2; any other value uses checkUpdateInfo with a callback that does
	 * nothing.
	 */
	private void parseUpdatejson(String data){
		Log.d("TAG","dataindex:"+data+CommonUtil.getVersionName(this));
		CommonUtil.dismissProgressDialog();
		Upgrade entity = Upgrade.constructFromJson(data);
		if (entity != null && entity.android != null && entity.android.version != null && entity.android.forceUpgrade != null) {
			if(CommonUtil.VersionComparison(entity.android.version, CommonUtil.getVersionName(this)) > 0){
			if (entity.android.forceUpgrade.equals("true") ) {
				mUpgradeUrl = entity.android.url;
				setforceUpgrade(mUpgradeUrl,entity.android.content);
			}else {
				UpdateManager updateManager = new UpdateManager(MainActivity.this);
				updateManager.checkUpdateInfo(entity.android.url, entity.android.content, new UpdateCallback(){
					@Override
					public void notexecUpdate() {
					}
				});
				}
			}
		}
		
	}

	private void setforceUpgrade(String url,String content){
		UpdateManager updateManager = new UpdateManager(this);
		updateManager.checkUpdateInfo2(url,content);
	}
	
}
