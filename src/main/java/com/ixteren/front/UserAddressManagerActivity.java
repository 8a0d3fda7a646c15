/*
 * Lists the user's saved addresses fetched from the server and opens the edit screen for a tapped
 * address or for a new one. onResume calls getData on every visit, so changes made on the edit
 * screen appear on return. The HTTP callback passes the response to parseAddressJson. That method
 * swaps the list into AddressAdapter, sends the user to login on status 403, or shows a
 * network-error toast.
 */
package com.ixteren.front;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixteren.front.adapter.AddressAdapter;
import com.ixteren.front.entity.Address;
import com.ixteren.front.entity.AddressEntity;
import com.ixteren.front.utils.CommonUtil;
import com.ixteren.front.utils.ComponentsManager;
import com.ixteren.front.utils.Constants;
import com.ixteren.front.utils.HttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UserAddressManagerActivity extends BaseActivity {

	private Button mBtnBack;
    private TextView mTvTitle;
    
    private AddressAdapter mAdapter;
    /**
     * Static, so every instance of this activity shares it. initView resets it to an empty list,
     * parseAddressJson replaces it with the server's items, and the item click listener indexes
     * into it.
     */
    private static ArrayList<Address> mData;
    
    private ListView mLvAddress;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_address_manager);

		
		
		initView();

		ComponentsManager.getComponentManager().pushComponent(this);
	}
	


	/**
	 * 初始化界面
	 */
	private void initView() {
		mTvTitle = (TextView)findViewById(R.id.tv_title);
		mTvTitle.setText("地址管理");
		
		mBtnBack = (Button)findViewById(R.id.btn_title_left);
		mBtnBack.setVisibility(View.VISIBLE);
		mBtnBack.setOnClickListener(this);
		
		
		mLvAddress = (ListView)findViewById(R.id.lv_address);
		mData = new ArrayList<Address>();
		mAdapter = new AddressAdapter(this, mData);
		mLvAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions match mData because the same list was last handed to the adapter
				// through changeData.
				CommonUtil.changeAddressActivity(UserAddressManagerActivity.this, EditAddressActivity.class, mData.get(position));
			}
		});
		mLvAddress.setAdapter(mAdapter);
		findViewById(R.id.submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			// Opens the edit screen without passing an Address, unlike the item click.
			Intent it = new Intent(this,
					EditAddressActivity.class);
			startActivity(it);
			break;
		case R.id.btn_title_left:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		getData();
	}

    /**
     * 获取网络数据
     */
    private void getData() 
    {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("method", "GET");
        String url = Constants.addresslist;
        param.put("url", url);    
        // The token is sent only when a non-empty one is stored; otherwise the request carries
        // only method and url.
        if(mPrefUtils.getData(R.string.pref_token, "").length()>0){
        	param.put("token", mPrefUtils.getData(R.string.pref_token, ""));
        }
        CommonUtil.showProgressDialog(this);
        Map<String, Object> param1 = new HashMap<String, Object>();
        CommonUtil.showProgressDialog(this);
        new HttpClient(this, new HttpClient.JSONObjectCallback() {

			@Override
			public void setServerResult(String result) 
			{
			    parseAddressJson(result);
			}
		}).execute(param, param1);
    }
    
    private void parseAddressJson(String result) {
		// a bare JSON array is wrapped so it parses into the items field
		result = result.startsWith("[") ? "{items:" + result + "}" : result;
		CommonUtil.dismissProgressDialog();
		AddressEntity addressEntity = AddressEntity.constructFromJson(result);
		// A missing status counts as success, like "200". Status 403 sends the user to
		// LoginActivity with the "tag" extra. A null entity or any other status ends in the
		// network-error toast.
		if (addressEntity != null && (addressEntity.status == null || (addressEntity.status != null && addressEntity.status.equals("200")))) {
			mData = addressEntity.items;
			mAdapter.changeData(mData);
		} else if (addressEntity != null
				&& (addressEntity.status != null && addressEntity.status.equals("403"))) {
			CommonUtil.changeActivity(UserAddressManagerActivity.this,
					LoginActivity.class, "tag");
		} else {
			CommonUtil.showNetIconToast(UserAddressManagerActivity.this,
					getString(R.string.network_exception));
		}
	}
}
