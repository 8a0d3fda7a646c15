/*
 * Drives the home screen: it picks a community, loads that community's or a shop's home data, and
 * shows it as a horizontal category tab strip, a dropdown grid of the same categories and a
 * fragment in index_ll. The community comes from preferences, or else the screen polls for a
 * location fix and offers nearby communities in a dialog. getData sends the request and
 * parseJsonIndex parses it, prepends a 全部 category, fills the strip and the grid, and swaps in a
 * fragment. Tab taps, grid taps and fragment callbacks all end in setFragment. The shop, community
 * and search pickers return through onActivityResult, which reloads with a type code that decides
 * whether a one-entry cache of the last community response is used.
 */
package com.ixteren.front;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixteren.front.adapter.CategaryGridAdapter;
import com.ixteren.front.callback.AdapterCallback;
import com.ixteren.front.entity.CategoriesEntity;
import com.ixteren.front.entity.Category;
import com.ixteren.front.entity.Community;
import com.ixteren.front.entity.CommunityEntity;
import com.ixteren.front.entity.ReasonEntity;
import com.ixteren.front.utils.CommonUtil;
import com.ixteren.front.utils.ComponentsManager;
import com.ixteren.front.utils.ConstantCenter;
import com.ixteren.front.utils.Constants;
import com.ixteren.front.utils.DialogUtils;
import com.ixteren.front.utils.HttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint({"NewApi","InflateParams","ClickableViewAccessibility"})
public class IndexActivity extends BaseActivity implements IndexAllFragment.IndexListener{
	
	// Set in onCreate to the current instance, after its views and popup exist.
	public static Activity mContext;
	private ImageView mImgPop,mImgDefault;
	private Button mBtnIndexLeft,mBtnLeft,mTvIndexTitle,mNetBtn;
	private RelativeLayout mLayoutPopCenter,mRvTop;
	// Paired with mUrlStack; pushView keeps both at most one entry long, holding the raw text of
	// the last community-level home response keyed by its url.
	private List<HashMap<String, Object>> mDataStack;
	private List<String> mUrlStack;
	
	private LinearLayout mTitleBarIndex,mTitleBar,mLlCat,mLlNet;
	private TextView mTvTitle,mNetMes;
	private CategoriesEntity mCategoriesEntity;
	private HorizontalScrollView mHscroll;
	private DisplayMetrics mDisplayMetrics;
	private CategaryGridAdapter mCategaryAdapter;
    private GridView mCategaryGridView;
    private Timer mTimer;
    private CommunityEntity mCommunityEntity;
    private String mCommunityId,mShopId,mKeyword;
    // Passed as the count argument to Constants.get_community by the no-argument getData.
    private int mCount = 27;
    // Type code of the last home load, stored by setFragment(CategoriesEntity, ...); the picker
    // branches reset it to -1, and the 全部 tab hands it to IndexAllFragment.
    private int mKType;
    // Request codes that onActivityResult matches to tell the shop, community and search pickers
    // apart.
    private static int choose_shop_action = 1;
    private static int choose_community_action = 2;
    private static int choose_search_action = 3;
    // Built in initPop; onClick reads it without a null check, so initPop must run before any
    // click is handled.
    public PopupWindow mPop = null;
	private View mPopView = null;
	private LinearLayout mLlPop,mLlIndex;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index);
		// initPop must come before any getData call, because parseJsonIndex writes into
		// mCategaryAdapter, which initPop creates.
		initView();
		initPop();
		mContext = this;
		
		// A stored community id loads its home directly with type 0, which also caches the
		// response; with no stored id the screen waits for a location fix and then offers nearby
		// communities.
		String id = mPrefUtils.getData(R.string.pref_community_id, "");
		if(id != null && id.length() > 0){
			String name = mPrefUtils.getData(R.string.pref_community_name, "");
			mTvIndexTitle.setText(name);
			mCommunityId = id;
			getData(id,null,null,0);
		}else{
			setTimer();
		}
		
		// The reason list is fetched on every start, whatever the community state.
		getReasonData();
		// Only setSmoothScrollTo reads this, and only after a tab or grid tap.
		mDisplayMetrics = CommonUtil.getDisplayMetrics(this);
		
		ComponentsManager.getComponentManager().pushComponent(this);
	}
	
	// Two title bars share the top: title_bar_index holds the community title and the shop and
	// search buttons, and title_bar holds a plain title with a back button. onClick and
	// onActivityResult keep exactly one of them visible.
	private void initView() {
		mBtnIndexLeft = (Button) findViewById(R.id.btn_index_title_left);
		mTvIndexTitle = (Button) findViewById(R.id.tv_index_title);
		mBtnIndexLeft.setOnClickListener(this);
		mBtnIndexLeft.setVisibility(View.VISIBLE);
		mTvIndexTitle.setOnClickListener(this);
		Button mBtnIndexRight = (Button) findViewById(R.id.btn_index_title_right);
		mBtnIndexRight.setOnClickListener(this);
		
		mBtnLeft = (Button) findViewById(R.id.btn_title_left);
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		
		mBtnLeft.setOnClickListener(this);
		mBtnLeft.setVisibility(View.VISIBLE);
		
		mHscroll = (HorizontalScrollView) findViewById(R.id.hot_hs);
		
		mImgPop = (ImageView) findViewById(R.id.img_pop);
		mImgDefault = (ImageView) findViewById(R.id.img_default);
		mLlPop = (LinearLayout) findViewById(R.id.layout_0);
		mLlPop.setClickable(true);
		mLlPop.setOnClickListener(this);
		
		mRvTop = (RelativeLayout) findViewById(R.id.rv_top);
		mLlCat = (LinearLayout) findViewById(R.id.hot_ll);
		mLlNet = (LinearLayout) findViewById(R.id.net_ll);
		
		mNetBtn = (Button) findViewById(R.id.net_btn);
		mNetBtn.setOnClickListener(this);
		mNetMes = (TextView) findViewById(R.id.net_mes);
		// Returning true consumes every generic motion event, such as a mouse wheel scroll, sent
		// to the category row.
		mLlCat.setOnGenericMotionListener(new View.OnGenericMotionListener() {
			
			@Override
			public boolean onGenericMotion(View view, MotionEvent event) {
				return true;
			}
		});
		
		mUrlStack = new ArrayList<String>();
		mDataStack = new ArrayList<HashMap<String,Object>>();
		
		mTitleBar = (LinearLayout) findViewById(R.id.title_bar);
		mTitleBarIndex = (LinearLayout) findViewById(R.id.title_bar_index);
		mLlIndex = (LinearLayout) findViewById(R.id.index_ll);
	}
	// Sends a GET to Constants.codelist, adding the stored token only when it is non-empty.
	// parseReasonJson handles the reply. The second map passed to execute is empty.
	private void getReasonData() {
		mLlIndex.removeAllViews();
		Map<String, Object> param = new HashMap<String, Object>();
        param.put("method", "GET");
        String url = Constants.codelist;
        param.put("url", url);
        if(mPrefUtils.getData(R.string.pref_token, "").length() > 0){
        	param.put("token", mPrefUtils.getData(R.string.pref_token, ""));
        }
        Log.d("TAG", "url:" + url);
        CommonUtil.showProgressDialog(this);
        Map<String, Object> param1 = new HashMap<String, Object>();
        new HttpClient(this, new HttpClient.JSONObjectCallback() {
			
			@Override
			public void setServerResult(String data) {
				parseReasonJson(data);
			}
		}).execute(param,param1);
	}
	// Dismisses the progress dialog from getReasonData. ConstantCenter.reasons is replaced only
	// when the status is missing or "200" and the item list is non-empty; otherwise it keeps its
	// previous value.
	private void parseReasonJson(String mdata) {
		Log.d("TAG", "data:" + mdata);
		CommonUtil.dismissProgressDialog();
		// a bare JSON array is wrapped so it parses as an object with "items"
		if(mdata.startsWith("[")){
			mdata = "{items:"+mdata+"}";
		}
		ReasonEntity entity = ReasonEntity.constructFromJson(mdata);
		if(entity != null){
			if(entity.status == null || (entity.status != null && entity.status.equals("200"))){
				if(entity != null && entity.items != null && entity.items.size() > 0){
					ConstantCenter.reasons = entity.items;
				}
			}
		}
	}
	// The type code decides caching. Types 0 and 2 fetch and store the raw reply via pushView.
	// Type 1 first looks for the same url on top of mDataStack and reparses that text without a
	// request. Other types, 3 from search and 5 from change, always fetch and store nothing. With
	// no network only the network_unavaiable panel is shown and nothing is sent.
	private void getData(String communityId, final String shopId, final String name,final int type) {
		mLlIndex.removeAllViews();
		Map<String, Object> param = new HashMap<String, Object>();
        param.put("method", "GET");
        final String url = Constants.get_home(communityId, shopId,name);
        param.put("url", url);
        if(mPrefUtils.getData(R.string.pref_token, "").length() > 0){
        	param.put("token", mPrefUtils.getData(R.string.pref_token, ""));
        }
        Log.d("TAG", "url:" + url);
        
        if(!CommonUtil.networkIsAvaiable(IndexActivity.this)){
    		mLlIndex.setVisibility(View.GONE);
			mImgDefault.setVisibility(View.GONE);
			mRvTop.setVisibility(View.GONE);
			mNetMes.setText(R.string.network_unavaiable);
			mLlNet.setVisibility(View.VISIBLE);
    	}else{
    		CommonUtil.showProgressDialog(this);
    		Map<String, Object> param1 = new HashMap<String, Object>();
    		// type 1 reuses the cached response of the last pushed url
    		if(type == 1 && mDataStack.size() > 0 && mDataStack.get(mDataStack.size()-1).containsKey(url)){
    			parseJsonIndex(mDataStack.get(mDataStack.size()-1).get(url).toString(),type,shopId,name);
            }else{
                new HttpClient(this, new HttpClient.JSONObjectCallback() {
        			
        			@Override
        			public void setServerResult(String data) {
        				// Only these two types push, and pushView replaces the previous entry, so
        				// the cache always holds the latest community-level reply.
        				if((type == 0 || type == 2)){
        					pushView(url, data);
        				}
        				
        				parseJsonIndex(data,type,shopId,name);
        			}
        		}).execute(param,param1);
            }
    	}
	}
	// Has four outcomes: categories present, an empty category list, a status other than "200", or
	// an unparsable reply. The last two both show the network_exception panel. A missing status
	// counts as success.
	private void parseJsonIndex(String mdata,int type,String shopId,String keyname) {
		CommonUtil.dismissProgressDialog();
		mCategoriesEntity = CategoriesEntity.constructFromJson(mdata);
		if(mCategoriesEntity != null){
			if(mCategoriesEntity.status == null || (mCategoriesEntity.status != null && mCategoriesEntity.status.equals("200"))){
				if(mCategoriesEntity.categories != null && mCategoriesEntity.categories.size() > 0){
					mRvTop.setVisibility(View.VISIBLE);
					// The synthetic 全部 category, with id "0", goes first in both the strip and the
					// grid, so index i names the same category in both, and setFragment(Category)
					// recognises it by name. Cached replies are kept as raw text and parsed
					// afresh, so each parse adds it exactly once.
					Category allCategory = new Category();
					allCategory.name = "全部";
					allCategory.id = "0";
					mCategoriesEntity.categories.add(0, allCategory);
					mCategaryAdapter.changeData(mCategoriesEntity.categories);
					addTopViewToContainer(this,mCategoriesEntity);
					mImgDefault.setVisibility(View.GONE);
					mLlIndex.setVisibility(View.VISIBLE);
					mLlNet.setVisibility(View.GONE);
					
					setFragment(mCategoriesEntity,type,keyname);
				}else{
					// With no categories, the strip still gets a lone 全部 tab and a fragment is
					// still set, but the strip and container are hidden. The placeholder image is
					// no_shop when a shop id was given and no_community otherwise.
					Category allCategory = new Category();
					allCategory.name = "全部";
					allCategory.id = "0";
					if(mCategoriesEntity.categories == null){
						mCategoriesEntity.categories = new ArrayList<Category>();
					}
					mCategoriesEntity.categories.add(0, allCategory);
					mCategaryAdapter.changeData(mCategoriesEntity.categories);
					addTopViewToContainer(this,mCategoriesEntity);
					
					mLlIndex.setVisibility(View.GONE);
					mImgDefault.setVisibility(View.VISIBLE);
					mRvTop.setVisibility(View.GONE);
					mLlNet.setVisibility(View.GONE);
					if(shopId != null && shopId.length() > 0){
						mImgDefault.setImageResource(R.drawable.no_shop);
					}else{
						mImgDefault.setImageResource(R.drawable.no_community);
					}
					
					setFragment(mCategoriesEntity,type,keyname);
				}
			}else{
				mLlIndex.setVisibility(View.GONE);
				mImgDefault.setVisibility(View.GONE);
				mRvTop.setVisibility(View.GONE);
				mNetMes.setText(R.string.network_exception);
				mLlNet.setVisibility(View.VISIBLE);
			}
        }else{
        	mLlIndex.setVisibility(View.GONE);
			mImgDefault.setVisibility(View.GONE);
			mRvTop.setVisibility(View.GONE);
			mNetMes.setText(R.string.network_exception);
			mLlNet.setVisibility(View.VISIBLE);
        }
	}
	// Rebuilds only the strip from the given entity exactly as it is: no 全部 tab is prepended, the
	// grid is not updated and the placeholder image is left unchanged.
	public void changeTopViewToContainer(Activity context,CategoriesEntity entity) {
		if(entity.categories != null && entity.categories.size() > 0){
			mRvTop.setVisibility(View.VISIBLE);
			addTopViewToContainer(this,entity);
			mImgDefault.setVisibility(View.GONE);
			mLlIndex.setVisibility(View.VISIBLE);
			mLlNet.setVisibility(View.GONE);
		}else{
			addTopViewToContainer(this,entity);
			
			mLlIndex.setVisibility(View.GONE);
			mImgDefault.setVisibility(View.VISIBLE);
			mRvTop.setVisibility(View.GONE);
			mLlNet.setVisibility(View.GONE);
		}
}
	// The task runs on the Timer's background thread every 100 ms after a 100 ms delay, so all
	// view work is posted through runOnUiThread. Cancelling from inside the task stops further
	// runs, so the no-argument getData is posted once per timer. onDestroy cancels the timer if no
	// fix arrives first.
	private void setTimer(){
        mTimer = new Timer();
		CommonUtil.showProgressDialog(this);
		mTvIndexTitle.setText("定位中");
		// poll until the splash screen reports a location fix
		mTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				if (SplashActivity.mIsLocated) {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							mTvIndexTitle.setText("定位成功");
							CommonUtil.dismissProgressDialog();
							getData();
						}
					});
					mTimer.cancel();
				}
			}
		}, 100, 100);
	}
	
    // Asks for nearby communities at the location SplashActivity recorded, passing mCount (27) and
    // 1. parseJson handles the reply after the progress dialog is dismissed.
    private void getData() {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("method", "GET");
        String url = Constants.get_community(SplashActivity.mLongitude,SplashActivity.mLatitude,mCount, 1);
        param.put("url", url);
        try {
        	CommonUtil.showProgressDialog(this);
        	Map<String, Object> param1 = new HashMap<String, Object>();
        	if(!CommonUtil.networkIsAvaiable(IndexActivity.this)){
    			mLlIndex.setVisibility(View.GONE);
				mImgDefault.setVisibility(View.GONE);
				mRvTop.setVisibility(View.GONE);
				mNetMes.setText(R.string.network_unavaiable);
				mLlNet.setVisibility(View.VISIBLE);
        	}
        	new HttpClient(this, new HttpClient.JSONObjectCallback() {
    			
    			@Override
    			public void setServerResult(String data) {
    				CommonUtil.dismissProgressDialog();
    				parseJson(data);
    			}
    		}).execute(param,param1);
		} catch (Exception e) {
			// Only exceptions thrown while the request is built or started are printed here.
			e.printStackTrace();
		}
	}
	
	// A non-empty item list opens the area dialog. The chosen id and name are saved to
	// preferences, so the next onCreate skips locating, and that community then loads with type 0.
	// An empty or unparsable reply shows the network_unavaiable panel.
	private void parseJson(String mdata) {
    	Log.d("TAG", "data:" + mdata);
    	CommonUtil.dismissProgressDialog();
			mCommunityEntity = CommunityEntity.constructFromJson(mdata);
			if(mCommunityEntity != null && mCommunityEntity.items != null 
					&& mCommunityEntity.items.size() > 0){
				
				ArrayList<Community> items = new ArrayList<Community>();
				if(mCommunityEntity.items.size() > 5){
					items = mCommunityEntity.items;
				}else{
					items = mCommunityEntity.items;
				}
				
				DialogUtils.AreaDialog(IndexActivity.this, new DialogUtils.DialogAreaCallBack() {
	   				
	   				@Override
	   				public void callBack(String d_id, String d_name) {
	   					
	   					mPrefUtils.saveData(R.string.pref_community_id, d_id);
						mPrefUtils.saveData(R.string.pref_community_name, d_name);
						
	   					mTvIndexTitle.setText(d_name);
	   					mCommunityId = d_id;
	   					getData(mCommunityId,null,null,0);
	   				}
	   			}, items);
				
				
			}else{
				mLlIndex.setVisibility(View.GONE);
				mImgDefault.setVisibility(View.GONE);
				mRvTop.setVisibility(View.GONE);
				mNetMes.setText(R.string.network_unavaiable);
				mLlNet.setVisibility(View.VISIBLE);
			}
    }

	@SuppressLint({ "ResourceAsColor", "InflateParams" })
	private void addTopViewToContainer(Activity context,CategoriesEntity entity) {
		try {
			if (entity.categories != null && mHscroll != null) {
				if(mHscroll.getChildCount() > 0){
					mHscroll.removeAllViews();
				}
				
				LayoutInflater inflater = context.getLayoutInflater();
			    if (inflater != null) {
			    	LinearLayout parentView = new LinearLayout(context);
			    	
			    	for(int i=0;i<entity.categories.size();i++){
			    		
			    		// The item is inflated with no parent, so layout attributes on the
			    		// layout's root element are not applied.
			    		LinearLayout itemView = (LinearLayout) inflater.inflate(R.layout.index_topbar_item, null);
			    		
			    		TextView itemTextView = (TextView) itemView.findViewById(R.id.itemText);
				    	ImageView itemImageView = (ImageView) itemView.findViewById(R.id.itemImage);
				    	
				    	itemTextView.setText(entity.categories.get(i).name);
				    	
				    	if(i == 0){
				    		itemImageView.setBackgroundColor(Color.RED);
				    		itemTextView.setTextColor(Color.RED);
				    	}else{
				    		itemImageView.setBackgroundColor(Color.WHITE);
				    	}
				    	
				    	itemView.setOnClickListener(new setItemOnClickListener (entity,entity.categories.get(i), parentView,itemTextView,itemImageView));
				    	parentView.addView(itemView);
			    	}
			    	
			    	mHscroll.addView(parentView);
			    }
			}
			
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	// Holds one tab's category and its text and image views, so a tap can restyle that tab. The
	// entity argument is not kept.
	class setItemOnClickListener implements View.OnClickListener{

    	private Category source;
		private LinearLayout parentView;
		private TextView itemTextView;
		private ImageView itemImageView = null;
		
		public setItemOnClickListener(CategoriesEntity entity,Category source, 
				LinearLayout parentView,TextView itemTextView,ImageView iv) {
			this.source = source;
			this.parentView = parentView;
			this.itemTextView = itemTextView;
			this.itemImageView = iv;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public void onClick(View v) {
			try {
				if(mPop != null){
					mPop.dismiss();
					mImgPop.setImageResource(R.drawable.edit_down_nor);
				}
				
				if(source.id != null  && source.id.toString().length() > 0){
					for(int i=0; i<parentView.getChildCount();i++){
						parentView.getChildAt(i).setBackgroundResource(R.drawable.item_n_selector);
						LinearLayout child = (LinearLayout) parentView.getChildAt(i);
						for(int j=0; j<child.getChildCount();j++){
							if(child.getChildAt(j) instanceof TextView){
								((TextView) child.getChildAt(j)).setTextColor(getResources().getColor(R.color.black));
							}
							if(child.getChildAt(j) instanceof ImageView){
								((ImageView) child.getChildAt(j)).setBackgroundColor(Color.WHITE);
							}
						}
					}
					
					v.setBackgroundResource(R.drawable.item_n_selector);
					itemTextView.setTextColor(Color.RED);
					itemImageView.setBackgroundColor(Color.RED);
					
					setSmoothScrollTo(v,source);
					setFragment(source,null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }
	// Highlights the tab at the given position without scrolling or loading anything. The strip
	// must already be built, because parentView stays null when mHscroll has no child.
	protected void setCategoriesItemOnClick(int position) {
		LinearLayout parentView = null;
		if(mHscroll.getChildCount() > 0){
			parentView = (LinearLayout) mHscroll.getChildAt(0);
		}
		for(int i=0; i<parentView.getChildCount();i++){
			parentView.getChildAt(i).setBackgroundResource(R.drawable.item_n_selector);
			LinearLayout child = (LinearLayout) parentView.getChildAt(i);
			for(int j=0; j<child.getChildCount();j++){
				if(child.getChildAt(j) instanceof TextView){
					((TextView) child.getChildAt(j)).setTextColor(getResources().getColor(R.color.black));
				}
				if(child.getChildAt(j) instanceof ImageView){
					((ImageView) child.getChildAt(j)).setBackgroundColor(Color.WHITE);
				}
				if(i == position && child.getChildAt(j) instanceof TextView){
					((TextView) child.getChildAt(j)).setTextColor(Color.RED);
				}
				if(i == position && child.getChildAt(j) instanceof ImageView){
					((ImageView) child.getChildAt(j)).setBackgroundColor(Color.RED);
				}
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	// Cancelling the timer stops location polling from posting work to an activity that is being
	// destroyed.
	@Override
	protected void onDestroy() {
		if(mTimer != null){
			mTimer.cancel();
		}
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		Log.d("TAG", "pop" + mPop.isShowing());
		switch (v.getId()) {
		case R.id.layout_0:
			if (mPop.isShowing()) {
				mImgPop.setImageResource(R.drawable.edit_down_nor);
				mPop.dismiss();
			} else {
				mImgPop.setImageResource(R.drawable.edit_down_pres);
				showLocation();
			}
			break;
			
		case R.id.btn_index_title_left:
			if (mPop.isShowing()) {
				mImgPop.setImageResource(R.drawable.edit_down_nor);
				mPop.dismiss();
			}
			if(!CommonUtil.isFastDoubleClick()){
				mKType = -1;
				mKeyword = null;
				String id = mPrefUtils.getData(R.string.pref_community_id, "");
				if(SplashActivity.mIsLocated){
					// The shop picker opens only after a location fix. It gets the stored
					// community id as "coverage" plus the coordinates, all inside an "extra"
					// bundle.
					Intent intent = new Intent(IndexActivity.this, ShopActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("coverage", id);
					bundle.putDouble("latitude", SplashActivity.mLatitude);
					bundle.putDouble("longitude", SplashActivity.mLongitude);
					intent.putExtra("extra",bundle);
					startActivityForResult(intent,choose_shop_action);
				}else{
					Toast.makeText(IndexActivity.this, "还在定位周边店铺，请稍后再试", Toast.LENGTH_SHORT).show();
				}
			}
			break;
			
		case R.id.tv_index_title:
			if (mPop.isShowing()) {
				mImgPop.setImageResource(R.drawable.edit_down_nor);
				mPop.dismiss();
			}
			
			// Clears mShopId because a community change leaves shop mode, and passes the
			// nearby-community list from the dialog when one was loaded.
			mKType = -1;
			mKeyword = null;
			mShopId = "";
			Intent intent = new Intent(IndexActivity.this, CommunityActivity.class);
			Bundle bundle = new Bundle();
			bundle.putDouble("latitude", SplashActivity.mLatitude);
			bundle.putDouble("longitude", SplashActivity.mLongitude);
			if(mCommunityEntity != null){
				bundle.putSerializable("entity", mCommunityEntity);
			}
			intent.putExtra("extra",bundle);
			startActivityForResult(intent,choose_community_action);
			break;
			
		case R.id.btn_index_title_right:
			if (mPop.isShowing()) {
				mImgPop.setImageResource(R.drawable.edit_down_nor);
				mPop.dismiss();
			}
			if(!CommonUtil.isFastDoubleClick()){
				mKType = -1;
				mKeyword = null;
				String id = mPrefUtils.getData(R.string.pref_community_id, "");
				// Search needs a stored community id; without one only a toast is shown.
				if(id != null && id.length() > 0){
					Intent intent2 = new Intent(IndexActivity.this, SearchProductActivity.class);
					startActivityForResult(intent2, choose_search_action);
				}else{
					Toast.makeText(IndexActivity.this, "还在定位中，请稍后再试", Toast.LENGTH_SHORT).show();
				}
			}
			break;
			
		case R.id.btn_title_left:
			mKType = -1;
			mKeyword = null;
			if(!CommonUtil.isFastDoubleClick()){
				// Returns from the shop or search title bar to the index bar and reloads the
				// stored community with type 1, which can reuse the cached reply. Nothing loads
				// when no community is stored.
				mTitleBarIndex.setVisibility(View.VISIBLE);
				mTitleBar.setVisibility(View.GONE);
				mShopId = "";
				String id = mPrefUtils.getData(R.string.pref_community_id, "");
				if(id != null && id.length() > 0){
					getData(id,null,null,1);
				}
			}
			break;
			
		case R.id.net_btn:
			if (mPop.isShowing()) {
				mImgPop.setImageResource(R.drawable.edit_down_nor);
				mPop.dismiss();
			}
			
			// Retries with the stored community using type 0, which fetches again and refreshes
			// the cache.
			String id = mPrefUtils.getData(R.string.pref_community_id, "");
			if(id != null && id.length() > 0){
				String name = mPrefUtils.getData(R.string.pref_community_name, "");
				mTvIndexTitle.setText(name);
				getData(id,null,null,0);
			}
			
			break;

		default:
			break;
		}
		
	}
	// Builds the full-width category dropdown. A tap on its background, or an ACTION_OUTSIDE event
	// seen by the touch interceptor, closes it and resets the arrow image. The interceptor
	// consumes only ACTION_OUTSIDE and lets other events through.
	private void initPop() {
		mPopView = LayoutInflater.from(this).inflate(
				R.layout.pop_index_choose, null);
		mLayoutPopCenter = (RelativeLayout) mPopView.findViewById(R.id.layout_pop);
		mLayoutPopCenter.setOnClickListener(this);
		mPopView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (mPop != null) {
					mImgPop.setImageResource(R.drawable.edit_down_nor);
					mPop.dismiss();
				}
			}
		});
		
		mPop = new PopupWindow(mPopView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mPop.setAnimationStyle(R.style.mypopwindow_anim_style);
		mPop.setFocusable(false);
		mPop.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.d("TAG", "pop2" + mPop.isShowing());
				boolean flag = false;
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					mPop.dismiss();
					mImgPop.setImageResource(R.drawable.edit_down_nor);
					flag = true;
				}
				return flag;
			}
		});
			
		mPop.setBackgroundDrawable(new BitmapDrawable());
		
		
		mCategaryGridView = (GridView) mPopView.findViewById(R.id.grid);		
		
		// The adapter starts empty. parseJsonIndex later fills it with the same list the strip
		// uses, so a grid position equals a strip index, and taps go to getcategary.
		mCategaryAdapter= new CategaryGridAdapter(this,new ArrayList<Category>(), new AdapterCallback() {
			
			@Override
			public void request(Object product,int position) {
				Category source = (Category) product;
				getcategary(source,position);
				
			}
		});
		mCategaryGridView.setAdapter(mCategaryAdapter);
		mCategaryGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}
	private void showLocation() {
		// Drops the window down just below the hot_hs tab strip.
		mPop.showAsDropDown(findViewById(R.id.hot_hs));
	}
	
	@SuppressLint("ResourceAsColor")
	public void getcategary(Category source,int position) {
		if(mPop != null){
			mPop.dismiss();
			mImgPop.setImageResource(R.drawable.edit_down_nor);
		}

		if(mHscroll != null && mHscroll.getChildCount() > 0){
			LinearLayout parentView = (LinearLayout) mHscroll.getChildAt(0);
			for(int i=0; i<parentView.getChildCount();i++){
				parentView.getChildAt(i).setBackgroundResource(R.drawable.item_n_selector);
				LinearLayout child = (LinearLayout) parentView.getChildAt(i);
				for(int j=0; j<child.getChildCount();j++){
					if(child.getChildAt(j) instanceof TextView){
						((TextView) child.getChildAt(j)).setTextColor(getResources().getColor(R.color.black));
					}
					if(child.getChildAt(j) instanceof ImageView){
						((ImageView) child.getChildAt(j)).setBackgroundColor(Color.WHITE);
					}
				}
			}
			// The position must be below the row's child count; a larger one yields null here.
			LinearLayout child1 = (LinearLayout) parentView.getChildAt(position);
			for(int j=0; j<child1.getChildCount();j++){
				if(child1.getChildAt(j) instanceof TextView){
					((TextView) child1.getChildAt(j)).setTextColor(Color.RED);
				}
				if(child1.getChildAt(j) instanceof ImageView){
					((ImageView) child1.getChildAt(j)).setBackgroundColor(Color.RED);
				}
				
				setSmoothScrollTo(child1,source);
			}
		}
		
		if(source.id != null && source.id.toString().length() > 0){
			setFragment(source,null);
		}
	}
	private void setSmoothScrollTo(View child1,Category source){
		int[] start_location = new int[2] ;
        child1.getLocationOnScreen(start_location);
        
		// Scrolls so the tab sits about a third of the screen from the left edge. On a
		// 1080-pixel-wide screen, a tab at x=900 gives 900-360=540. A tab at x=200 gives -160,
		// which smoothScrollTo clamps to 0. The sign of x also picks right_in or left_in for the
		// first tab's image.
		int x = (int)child1.getX() - mDisplayMetrics.widthPixels/3;
		
		if(x > 0){
			Animation animation = AnimationUtils.loadAnimation(this,R.anim.right_in);
			if(mHscroll.getChildAt(0) != null){
				mHscroll.getChildAt(0).findViewById(R.id.itemImage).setAnimation(animation);
			}
		}else{
			Animation animation = AnimationUtils.loadAnimation(this,R.anim.left_in);
			if(mHscroll.getChildAt(0) != null){
				mHscroll.getChildAt(0).findViewById(R.id.itemImage).setAnimation(animation);
			}
		}
		
		mHscroll.smoothScrollTo(x, 0);
	}

	// The 全部 category gets an IndexAllFragment built from the full mCategoriesEntity lists and
	// mKType. Any other category gets an IndexCategaryFragment that receives the current keyword.
	// Both receive the activity's intent extras as arguments.
	private void setFragment(Category source,String keyname) {
		try {
			if(source.name.equals("全部")){
				IndexAllFragment fragment = new IndexAllFragment(mCategoriesEntity.categories,mCategoriesEntity.banners,mCommunityId,mShopId,mKType,keyname);
				if (fragment != null) {
			    	fragment.setArguments(getIntent().getExtras());
			        // commitAllowingStateLoss lets the swap happen even after the state has been
			        // saved, for example when a reply arrives in the background, instead of
			        // throwing. The change may then not be restored.
			        getSupportFragmentManager().beginTransaction().replace(R.id.index_ll, fragment).commitAllowingStateLoss();
			    }
			}else{
				IndexCategaryFragment fragment = new IndexCategaryFragment(source,mCommunityId,mShopId,mKeyword);
			    if (fragment != null) {
			    	fragment.setArguments(getIntent().getExtras());
			        getSupportFragmentManager().beginTransaction().replace(R.id.index_ll, fragment).commitAllowingStateLoss();
			    }
			}
			
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void setFragment(CategoriesEntity entity,int type,String keyname) {
		try {
			// Storing the type first lets a later tap on the 全部 tab rebuild IndexAllFragment with
			// the same type.
			mKType = type;
			IndexAllFragment fragment = new IndexAllFragment(entity.categories,entity.banners,mCommunityId,mShopId,type,keyname);
			fragment.setArguments(getIntent().getExtras());
		    getSupportFragmentManager().beginTransaction().replace(R.id.index_ll, fragment).commitAllowingStateLoss();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	// Pops first, so the lists never exceed one entry. After loading community A and then B, only
	// B's url and reply remain.
	public void pushView(String url, String data) {
		popView();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put(url, data);
		mDataStack.add(map);
		mUrlStack.add(url);
	}

	// Removes the last entry of each list; an empty stack is left as it is.
	public void popView() {
		if ((mUrlStack.size() - 1) >= 0) {
			mUrlStack.remove(mUrlStack.get(mUrlStack.size() - 1));
			mDataStack.remove(mDataStack.get(mDataStack.size() - 1));
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("TAG", "" + requestCode + resultCode + "RESULT_OK:-1");
		switch (resultCode) {
		case RESULT_OK:
			
			// The shop result switches to the plain title bar showing the shop name. The community
			// id is read from preferences, and type 1 reuses the cache only when the url matches;
			// otherwise the reply is fetched and not cached.
			if(requestCode == choose_shop_action){
				mKType = -1;
				mKeyword = null;
				if(data != null){
					Bundle bundle = data.getBundleExtra("extra");
					String name = bundle.getString("name");
					String id = bundle.getString("id");
					
					mTitleBarIndex.setVisibility(View.GONE);
					mTitleBar.setVisibility(View.VISIBLE);
					
					if(id != null){
						mCommunityId = mPrefUtils.getData(R.string.pref_community_id, "");
						mShopId = id;
						mTvTitle.setText(name);
						getData(mCommunityId,id,null,1);
					}
				}
			}else if(requestCode == choose_community_action){
				mKType = -1;
				mKeyword = null;
				if(data != null){
					Bundle bundle = data.getBundleExtra("extra");
					String id = bundle.getString("id");
					String name = bundle.getString("name");
					
					mTvIndexTitle.setText(name);
					Log.d("Index1", "" + requestCode + resultCode + "RESULT_OK4:" + name);
					if(id != null){
						mCommunityId = id;
						getData(mCommunityId,null,null,2);
					}
				}
			}else if(requestCode == choose_search_action){
				if(data != null){
					mTitleBarIndex.setVisibility(View.GONE);
					mTitleBar.setVisibility(View.VISIBLE);
					
					Bundle bundle = data.getBundleExtra("extra");
					mKeyword = bundle.getString("name");
					
					mTvTitle.setText(mKeyword);
					String community_id = mPrefUtils.getData(R.string.pref_community_id, "");
					Log.d("Index1", "" + requestCode + resultCode + "RESULT_OK4:" + mKeyword + community_id);
					if(mKeyword != null){
						getData(community_id,mShopId,mKeyword,3);
					}
				}
			}
			break;
			
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onIndexListener(Category source,int position) {
		
		setCategoriesItemOnClick(position+1);
		getcategary(source,position);
	}

	// Switches to a shop chosen elsewhere, using the caller's community id. Type 5 always fetches
	// and never caches. A null id only swaps the title bars.
	public void change(String id,String name,String communityId) {
		
		mTitleBarIndex.setVisibility(View.GONE);
		mTitleBar.setVisibility(View.VISIBLE);
		
		if(id != null){
			mShopId = id;
			mTvTitle.setText(name);
			getData(communityId,id,null,5);
		}
	}
}
