/*
 * Lets the user pick a residential community, either from a paged list near the location stored by
 * SplashActivity or from a keyword search. getData(OperateTypeEntity, int) requests one page, and
 * parseJson(String, OperateTypeEntity) appends to or replaces the list and turns load-more on only
 * after a full page. getData(String) and parseJson(String) run the unpaged keyword search. mData
 * is shared by both paths and by the item click, which stores the chosen community in
 * ConstantCenter.communitydata and closes the screen. Typing, the Enter key and the search icon
 * start a search, while the clear icon and a pull-down reload page one.
 */
package com.ixteren.front;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixteren.front.adapter.CommunityAdapter;
import com.ixteren.front.adapter.TextWatcherAdapter;
import com.ixteren.front.entity.Community;
import com.ixteren.front.entity.CommunityEntity;
import com.ixteren.front.entity.OperateTypeEntity;
import com.ixteren.front.utils.AbAppUtil;
import com.ixteren.front.utils.AnimUtil;
import com.ixteren.front.utils.CommonUtil;
import com.ixteren.front.utils.ConstantCenter;
import com.ixteren.front.utils.Constants;
import com.ixteren.front.utils.HttpClient;
import com.ixteren.front.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 小区搜索列表界面
 * 
 */
public class AddressCommunityActivity extends BaseActivity implements
		 PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	private EditText mSearchEdit;
	private ListView mListView;
	private View mClearView;
	private View mSearchView;
    private TextView mTvTitle;
	private Button mBtnLeft;
	// 检索小区列表
	private ArrayList<Community> mData;
	// 检索小区列表初始化
	private CommunityAdapter mAdapter;
	/**
	 * Coordinates copied from SplashActivity in onCreate and sent with every page request.
	 */
	private double mLongitude, mLatitude;
	private PullToRefreshView mPullToRefreshView;

	/**
	 * mCount is the page size sent to the server. mPageIndex is the next page a footer pull asks
	 * for, because INIT and PULL_DOWN always load page 1.
	 */
	private int mPageIndex = 2, mCount = 27;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_community);
		initView();

		// 获取首页用户定位位置
		mLongitude = SplashActivity.mLongitude;
		mLatitude = SplashActivity.mLatitude;

		getData(OperateTypeEntity.INIT, 1);
	}

	/**
	 * view初始化
	 */
	private void initView() {
		mBtnLeft = (Button) findViewById(R.id.btn_title_left);
		mBtnLeft.setOnClickListener(this);
		mBtnLeft.setVisibility(View.VISIBLE);
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mTvTitle.setText("成都");
		mSearchEdit = (EditText) findViewById(R.id.search_customer_editText);
		mListView = (ListView) findViewById(R.id.search_customer_listView);
		mClearView = findViewById(R.id.search_clear_imageView);
		mSearchView = findViewById(R.id.search_imageView);

		// 搜索编辑框内容改变时按关键字搜索，并切换清除按钮的显示
		mSearchEdit.addTextChangedListener(new TextWatcherAdapter() {

			@Override
			public void afterTextChanged(Editable s) {
				// Each text change sends a new search request. When the box is emptied only the
				// clear icon changes, and the list keeps the last results.
				if (s.toString().length() > 0) {
					String keyword = AddressCommunityActivity.this.mSearchEdit
							.getText().toString();
					getData(keyword);
					if (AddressCommunityActivity.this.mClearView
							.getVisibility() != View.VISIBLE)
						AnimUtil.disapperAnim(getApplicationContext(),
								AddressCommunityActivity.this.mClearView, true);
				} else if (AddressCommunityActivity.this.mClearView
						.getVisibility() == View.VISIBLE)
					AnimUtil.disapperAnim(getApplicationContext(),
							AddressCommunityActivity.this.mClearView, false);
			}

		});

		// 搜索小区列表项设置监听
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The chosen community is passed back through the static
				// ConstantCenter.communitydata rather than a result intent. position indexes
				// mData, so mData must be the same list the adapter shows.
				ConstantCenter.communitydata = mData.get(position);
				finish();
			}

		});
		// 小区数据初始化
		mData = new ArrayList<Community>();
		mAdapter = new CommunityAdapter(this, mData);
		mListView.setAdapter(mAdapter);

		mClearView.setOnClickListener(this);
		mSearchView.setOnClickListener(this);

		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.index_pullRefreshView);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		// Load-more starts off, and parseJson switches it on only after a full page arrives.
		mPullToRefreshView.setPullRefreshEnable(true);
		mPullToRefreshView.setPullLoadEnable(false);

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Enter is consumed on both its down and up events, so other views do not act on it. The
		// keyboard closes on either event, but only the down event starts a search.
		if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			AbAppUtil.closeSoftInput(AddressCommunityActivity.this);
			String keyword = mSearchEdit.getText().toString();
			if (event.getAction() == KeyEvent.ACTION_DOWN)
				getData(keyword);
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_imageView:
			AbAppUtil.closeSoftInput(AddressCommunityActivity.this);
			String keyword = mSearchEdit.getText().toString();
			// An empty box shows a toast and sends no request.
			if (keyword == null || keyword.length() <= 0)
				CommonUtil.showToast(AddressCommunityActivity.this,
						"亲，请输入内容");
			else
				getData(keyword);
			break;
		case R.id.search_clear_imageView:// 当点击清除符按钮时清空搜索编辑框
			mSearchEdit.setText("");
			AnimUtil.disapperAnim(getApplicationContext(), mClearView, false);
			// Clearing the search returns to the nearby list from page 1 and shows the progress
			// dialog.
			getData(OperateTypeEntity.INIT, 1);
			break;
		case R.id.btn_title_left:// 点击界面左上角返回按钮时调用 finish()方法销毁此页
			finish();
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

	/**
	 * 获取数据
	 * 
	 * @param oType
	 *            初始化的类型
	 * @param index
	 *            当前页码
	 */
	private void getData(final OperateTypeEntity oType, int index) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("method", "GET");
		String url = Constants.get_community(mLongitude, mLatitude, mCount,
				index);
		param.put("url", url);
		Map<String, Object> param1 = new HashMap<String, Object>();

		// When offline, a toast is shown and no request is made.
		if (!CommonUtil.networkIsAvaiable(this)) {
			CommonUtil.showNetIconToast(this,
					getString(R.string.network_unavaiable));
		} else {
			// Only the first load shows the blocking dialog. Pull refreshes rely on the refresh
			// header and footer instead.
			if (oType.equals(OperateTypeEntity.INIT))
				CommonUtil.showProgressDialog(this);

			HttpClient client = new HttpClient(this,
					new HttpClient.JSONObjectCallback() {

						@Override
						public void setServerResult(String data) {

							parseJson(data, oType);

						}
					});
			client.execute(param, param1);

		}
	}

	/**
	 * 解析json数据
	 * 
	 * @param mdata
	 *            json字符串
	 * @param oType
	 *            判断初始化类型
	 */
	private void parseJson(String mdata, OperateTypeEntity oType) {

		// The dialog and both refresh indicators are stopped before parsing, whatever the response
		// holds.
		CommonUtil.dismissProgressDialog();
		onLoad();

		CommunityEntity entity = CommunityEntity.constructFromJson(mdata);
		// Both a missing status and "200" count as success. Any other status, or a body that
		// yields no entity, shows the network error toast.
		if (entity != null
				&& (entity.status == null || (entity.status != null && entity.status
						.equals("200")))) {
			// A missing or empty item list leaves the current list and the load-more state
			// unchanged.
			if (entity.items != null && entity.items.size() > 0) {

				if (oType.equals(OperateTypeEntity.PULL_UP)) {

					// Paging example: after INIT mPageIndex is 2, so the first footer pull asks
					// for page 2 and its success raises the index to 3. An empty or failed pull
					// leaves it at 2.
					mPageIndex++;

					// A full page of 27 or more items enables load-more, while a page of 10 items
					// would disable it.
					if (entity.items.size() >= mCount)
						mPullToRefreshView.setPullLoadEnable(true);
					else
						mPullToRefreshView.setPullLoadEnable(false);

					mData.addAll(entity.items);

				} else

				if (oType.equals(OperateTypeEntity.INIT)) {
					// Page 1 was just loaded, so the next footer pull must ask for page 2, and the
					// new list replaces mData instead of being appended.
					mPageIndex = 2;
					mData = entity.items;

					if (mData.size() >= mCount)
						mPullToRefreshView.setPullLoadEnable(true);
					else
						mPullToRefreshView.setPullLoadEnable(false);
				} else if (oType.equals(OperateTypeEntity.PULL_DOWN)) {
					mPageIndex = 2;
					mData = entity.items;

					if (mData.size() >= mCount)
						mPullToRefreshView.setPullLoadEnable(true);
					else
						mPullToRefreshView.setPullLoadEnable(false);
				}
				// changeData gives the adapter the current mData, so the rows shown and the list
				// used by item clicks stay in step.
				mAdapter.changeData(mData);

			}
		} else {
			CommonUtil.showNetIconToast(this,
					getString(R.string.network_exception));
		}
	}

	/**
	 * 根据关键字进行小区搜索
	 * 
	 * @param keyword
	 *            小区搜索关键字
	 */
	private void getData(String keyword) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("method", "GET");
		String url = Constants.search_community(keyword);
		param.put("url", url);
		Map<String, Object> param1 = new HashMap<String, Object>();

		// When offline, only a toast is shown and the current list stays.
		if (!CommonUtil.networkIsAvaiable(this)) {
			CommonUtil.showToast(this, getString(R.string.network_unavaiable));
		} else {

			HttpClient client = new HttpClient(this,
					new HttpClient.JSONObjectCallback() {

						@Override
						public void setServerResult(String data) {

							parseJson(data);

						}
					});
			client.execute(param, param1);

		}
	}

	/**
	 * 解析数据
	 * 
	 * @param mdata
	 *            json字符串
	 */
	private void parseJson(String mdata) {

		CommunityEntity entity = CommunityEntity.constructFromJson(mdata);
		if (entity != null
				&& (entity.status == null || (entity.status != null && entity.status
						.equals("200")))) {
			// Search results are not paged, so load-more is switched off for any accepted
			// response.
			mPullToRefreshView.setPullLoadEnable(false);
			if (entity.items != null && entity.items.size() > 0) {
				mData = entity.items;
				mAdapter.changeData(mData);
			} else {
				// A result without items still replaces the list so older rows disappear, and a
				// toast says there are no matching results.
				mData = entity.items;
				mAdapter.changeData(mData);
				CommonUtil.showToast(AddressCommunityActivity.this, "暂时没有相关结果");
			}
		} else {
			CommonUtil.showToast(this, getString(R.string.network_exception));
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		
		// Asks for mPageIndex, which parseJson advances only after a non-empty page arrives.
		getData(OperateTypeEntity.PULL_UP, mPageIndex);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		
		// 下拉刷新
		getData(OperateTypeEntity.PULL_DOWN, 1);
	}

	/**
	 * 停止刷新
	 */
	@SuppressLint("SimpleDateFormat")
	private void onLoad() {
		// Both indicators are reset because parseJson does not know whether a header or a footer
		// pull started the request.
		mPullToRefreshView.onHeaderRefreshComplete();
		mPullToRefreshView.onFooterRefreshComplete();
	}
}
