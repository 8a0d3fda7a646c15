/*
 * Shopping cart screen that lists products loaded from the local database, with a header row
 * showing the delivery address. fillData and fillLocalData both refresh the header from the login
 * token and the saved address, reload all products through DBAdapter and pass them to
 * ShoppingCarAdapter. The adapter's SelectCallback either deletes a shop's products after a
 * confirmation dialog or asks for a local refresh. Clicks lead to address management, login or
 * order confirmation, depending on the token, the saved address and whether the cart holds
 * products.
 */
package com.ixteren.front;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixteren.front.adapter.ShoppingCarAdapter;
import com.ixteren.front.callback.SelectCallback;
import com.ixteren.front.db.DBAdapter;
import com.ixteren.front.entity.Address;
import com.ixteren.front.entity.Product;
import com.ixteren.front.utils.CommonUtil;
import com.ixteren.front.utils.ComponentsManager;
import com.ixteren.front.utils.DialogUtils;

import java.util.ArrayList;

public class ShopCardActivity extends BaseCardActivity {

	private Button mBtnLeft;
	private TextView mTvTitle;

    private ListView mLvShoppingCar;
    private ShoppingCarAdapter mAdapter;
    private LinearLayout mLayoutPerson;//收货人信息栏
    private LinearLayout mLlAddress;//收货人地址信息栏
    private TextView mTvName;//收货人姓名
    private TextView mTvNoAddressName;
    private TextView mTvMobile;//收货人手机
    private TextView mTvAddress;//收货人地址
    private ImageView mImgDefault;
	/** 装数据 */
	public ArrayList<Product> mData = null;
	
	public Address mAddress = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopcard);
		initView();

		ComponentsManager.getComponentManager().pushComponent(this);
	}

	/**
	 * 初始化界面
	 */
	@SuppressLint("InflateParams")
	private void initView() {
		mBtnLeft = (Button)findViewById(R.id.btn_title_left);
		mBtnLeft.setOnClickListener(this);
		// The back button is hidden here, although onClick still handles its id.
		mBtnLeft.setVisibility(View.GONE);
        mTvTitle = (TextView)findViewById(R.id.tv_title);
        mTvTitle.setText("购物车");
        mLvShoppingCar = (ListView)findViewById(R.id.lv_shopping_car);
        // Each refresh replaces mData with the list read from the database, which may be null. The
        // adapter callbacks index into whatever list mData holds at the moment they run.
        mData = new ArrayList<Product>();
        mImgDefault = (ImageView)findViewById(R.id.img_default);
        mAdapter = new ShoppingCarAdapter(this, mData, mPrefUtils,new SelectCallback() {
			
			@Override
			public void select(final int position) {
				// A product without a shopId is ignored. Otherwise, after the user confirms,
				// DBAdapter deletes by that shopId and fillData reloads the screen.
				if(mData.get(position).shopId!=null){
				DialogUtils.ShowDialog(ShopCardActivity.this, "刷脸卡提示", "确定要删除所选店铺商品吗",
						new DialogUtils.DialogCallBack() {

							@Override
							public void callBack() {
								DBAdapter.delectByShopId(ShopCardActivity.this, mData.get(position).shopId);
								fillData();
							}
						});
				}
			}

			@Override
			public void selectBack() {
				fillLocalData();
			}
        	
        });
        View headView = LayoutInflater.from(this).inflate(R.layout.item_shopcard, null);

        // Added before setAdapter, which older platform versions require for header views.
        // mAddress is still null at this point, so the header's data object is null, and true
        // makes the header selectable.
        mLvShoppingCar.addHeaderView(headView, mAddress, true);
        mLvShoppingCar.setAdapter(mAdapter);
        mTvName = (TextView)headView.findViewById(R.id.tv_name);
        mTvNoAddressName = (TextView)headView.findViewById(R.id.tv_noaddress_name);
        mTvMobile = (TextView)headView.findViewById(R.id.tv_mobile);
        mTvAddress = (TextView)headView.findViewById(R.id.tv_address);
        mLayoutPerson = (LinearLayout)headView.findViewById(R.id.layout_person);
        mLlAddress = (LinearLayout)headView.findViewById(R.id.ll_address);
        mLayoutPerson.setClickable(true);
        mLayoutPerson.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		// fillData runs before super.onResume, so the header and the list are rebuilt every time
		// the screen comes back to the front.
		fillData();
		super.onResume();
	}

	private void fillLocalData() {
		// The address block is shown only when a token is stored and CommonUtil returns a saved
		// address; otherwise the no-address prompt takes its place. A field whose value is null
		// keeps its previous text.
		if (mPrefUtils.getData(R.string.pref_token, "").length() > 0&&CommonUtil.getAddress(ShopCardActivity.this)!=null) {
			mAddress = CommonUtil.getAddress(ShopCardActivity.this);
			mTvNoAddressName.setVisibility(View.GONE);
			mLlAddress.setVisibility(View.VISIBLE);
			if (mAddress.receiver != null) {
				mTvName.setText(mAddress.receiver);
			}
			if (mAddress.address != null) {
				mTvAddress.setText(mAddress.city + " " + mAddress.communityName
						+ " " + mAddress.address);
			}
			if (mAddress.mobile != null) {
				mTvMobile.setText(mAddress.mobile);
			}
		}else{
			mTvNoAddressName.setVisibility(View.VISIBLE);
			mLlAddress.setVisibility(View.GONE);
		}
		mData = DBAdapter.getAllProduct(ShopCardActivity.this);
		if (mData != null && mData.size() > 0) {
			mImgDefault.setVisibility(View.GONE);
		} else {
			mImgDefault.setVisibility(View.VISIBLE);
		}
		
		// With exactly one product, a new adapter with the same callbacks is created and set on
		// the list instead of calling changeData. Any other count, including an empty or null
		// list, goes to changeData on the current adapter.
		if(mData!=null&&mData.size()>0&&mData.size()==1){
			mAdapter = new ShoppingCarAdapter(ShopCardActivity.this, mData, mPrefUtils,new SelectCallback() {
				
				@Override
				public void select(final int position) {
					if(mData.get(position).shopId!=null){
					DialogUtils.ShowDialog(ShopCardActivity.this, "刷脸卡提示", "确定要删除所选店铺商品吗",
							new DialogUtils.DialogCallBack() {

								@Override
								public void callBack() {
									DBAdapter.delectByShopId(ShopCardActivity.this, mData.get(position).shopId);
									fillData();
								}
							});
					}
				}

				@Override
				public void selectBack() {
					fillLocalData();
				}
	        	
	        });
	        mLvShoppingCar.setAdapter(mAdapter);
			return;
		}
		
		mAdapter.changeData(mData);
	}

	
	/**
	 * Does the same header and product refresh as fillLocalData, but updates the current adapter
	 * through changeData for every count.
	 */
	private void fillData() {
		if (mPrefUtils.getData(R.string.pref_token, "").length() > 0&&CommonUtil.getAddress(ShopCardActivity.this)!=null) {
			mAddress = CommonUtil.getAddress(ShopCardActivity.this);
			mTvNoAddressName.setVisibility(View.GONE);
			mLlAddress.setVisibility(View.VISIBLE);
			if (mAddress.receiver != null) {
				mTvName.setText(mAddress.receiver);
			}
			if (mAddress.address != null) {
				mTvAddress.setText(mAddress.city + " " + mAddress.communityName
						+ " " + mAddress.address);
			}
			if (mAddress.mobile != null) {
				mTvMobile.setText(mAddress.mobile);
			}
		}else{
			mTvNoAddressName.setVisibility(View.VISIBLE);
			mLlAddress.setVisibility(View.GONE);
		}
		mData = DBAdapter.getAllProduct(ShopCardActivity.this);
		if (mData != null && mData.size() > 0) {
			mImgDefault.setVisibility(View.GONE);
		} else {
			mImgDefault.setVisibility(View.VISIBLE);
		}
		mAdapter.changeData(mData);
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_person:			
			if (mPrefUtils.getData(R.string.pref_token, "").length() > 0) {
				CommonUtil.changeActivity(this, AddressManagerActivity.class);
			} else {
				CommonUtil.changeActivity(this, LoginActivity.class, "tag");
			}
			break;
		case R.id.btn_title_left:
			finish();
			break;
		case R.id.btn_go_submit:
        	// Submitting needs a login token, a saved address and at least one product in the
        	// database. A missing token or address shows the add-address toast, and an empty cart
        	// shows the choose-products toast.
        	if (mPrefUtils.getData(R.string.pref_token, "").length() > 0 && CommonUtil.getAddress(ShopCardActivity.this)!=null) {
        		if(DBAdapter.getAllProduct(ShopCardActivity.this)!=null&&DBAdapter.getAllProduct(ShopCardActivity.this).size()>0){
        			CommonUtil.changeActivity(this, ConfirmOrderActivity.class);
        		}else{
        			CommonUtil.showToast(this, "亲，请去首页选择商品");
        		}
        	}else{
        		CommonUtil.showToast(this, "亲,请添加收货人地址");
        	}
			break;
		default:
			break;
		}
	}


}
