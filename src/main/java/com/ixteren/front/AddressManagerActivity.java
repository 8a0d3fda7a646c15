/*
 * Lists the user's saved addresses and lets them choose, edit or add one. onResume calls getData
 * each time the screen becomes visible, so the list reloads after the user returns from
 * EditAddressActivity. parseUpdateJson replaces mData, refreshes the adapter and sizes the
 * ListView to fit every row. A tap saves the address through CommonUtil.saveAddress and closes the
 * screen, a long press opens the address for editing, and the submit button opens an empty editor.
 */
package com.ixteren.front;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * 地址管理
 */
public class AddressManagerActivity extends BaseActivity {

    private Button mBtnBack;
    private TextView mTvTitle;
    private ListView mLvAddress;
    private AddressAdapter mAdapter;
    /**
     * Static, so the list is held by the class. The click listeners read whichever list
     * parseUpdateJson stored last.
     */
    private static ArrayList<Address> mData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_manager);
        initView();
        ComponentsManager.getComponentManager().pushComponent(this);
    }

    
    /**
     * 初始化View
     */
    private void initView() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvTitle.setText("地址管理");
        mBtnBack = (Button) findViewById(R.id.btn_title_left);
        mBtnBack.setVisibility(View.VISIBLE);
        mBtnBack.setOnClickListener(this);
        mLvAddress = (ListView) findViewById(R.id.lv_address);
        // Starts empty, so the adapter and the click handlers have a list before the first
        // response arrives.
        mData = new ArrayList<Address>();
        mAdapter = new AddressAdapter(this, mData);
        mLvAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {

                CommonUtil.saveAddress(AddressManagerActivity.this, mData.get(position));
                finish();
            }
        });

        mLvAddress.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {

                CommonUtil.changeAddressActivity(AddressManagerActivity.this,
                        EditAddressActivity.class, mData.get(position));
                // Returning true consumes the long press, so the plain item click does not also
                // fire.
                return true;
            }
        });
        mLvAddress.setAdapter(mAdapter);
        findViewById(R.id.submit).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_title_left:
                finish();
                break;
            case R.id.submit:
                Intent intent = new Intent(this, EditAddressActivity.class);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        
        super.onResume();
        // Loading here rather than in onCreate refreshes the list every time the user comes back,
        // for example after saving an address.
        getData();
    }

    /**
     * 请求网络数据
     */
    private void getData() {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("method", "GET");
        String url = Constants.addresslist;
        param.put("url", url);
        // The token is added only when a non-empty one is stored, so a request made while logged
        // out goes without it.
        if (mPrefUtils.getData(R.string.pref_token, "").length() > 0) {
            param.put("token", mPrefUtils.getData(R.string.pref_token, ""));
        }

        CommonUtil.showProgressDialog(this);
        Map<String, Object> extraParam = new HashMap<String, Object>();

        CommonUtil.showProgressDialog(this);
        HttpClient client = new HttpClient(AddressManagerActivity.this,
                new HttpClient.JSONObjectCallback() {

                    @Override
                    public void setServerResult(String data) {
                        parseUpdateJson(data);
                    }
                });
        client.execute(param, extraParam);
    }

    private void parseUpdateJson(String json) {
        Log.d("Index", "data:" + json);

        String jsonText = json;
        // A bare JSON array is wrapped in an object so that AddressEntity can read it as items.
        // For example, [{...}] becomes {items:[{...}]}.
        if (json.startsWith("[")) {
            jsonText = "{items:" + json + "}";
        }

        CommonUtil.dismissProgressDialog();

        AddressEntity entity = AddressEntity.constructFromJson(jsonText);
        // Both a missing status and "200" count as success.
        if (entity != null && (entity.status == null
                || (entity.status != null && entity.status.equals("200")))) {
            mData = entity.items;
            mAdapter.changeData(mData);
            setListViewHeightBasedOnChildren(mLvAddress, 0);
        } else if (entity != null && entity.status != null && entity.status.equals("403")) {
            CommonUtil.changeActivity(AddressManagerActivity.this, LoginActivity.class, "tag");
        } else {
            CommonUtil.showNetIconToast(this, getString(R.string.network_exception));
        }
    }

    /**
     * 根据listview内容确定listview高度
     * 
     * @param listView
     * @param attHeight
     *            额外增加的高度
     */
    private void setListViewHeightBasedOnChildren(ListView listView, int attHeight) {
        // Adds up the measured height of every row, one divider between each pair of rows, and the
        // extra height. For example, 3 rows of 100 px with 2 px dividers and attHeight 0 give 300
        // + 2 * 2 = 304.
        int totalHeight = 0;
        if (mAdapter != null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                // Each row is built fresh with no recycled view. Measure specs of 0 mean
                // UNSPECIFIED, so each row reports its natural height.
                View listItem = mAdapter.getView(i, null, listView);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight + (listView.getDividerHeight() * (mAdapter.getCount() - 1))
                    + attHeight;
            listView.setLayoutParams(params);
        }

    }
}
