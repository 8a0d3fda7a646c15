/*
 * A search screen that hands a chosen keyword back to the activity that started it, instead of
 * running the search itself. Keywords come from three places: the text box (search icon or
 * keyboard search action), the saved search history in SharedPreferences, or the grid of hot
 * keywords fetched from the hot endpoint at startup. Each choice is first moved to the front of
 * the stored history string, then returned with setResult before the screen finishes. The history
 * list and its adapter are loaded once in initView. clearHistory empties the stored string and
 * both lists, and setTip hides the history header and clear link whenever the history is empty.
 */
package com.ixteren.front;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixteren.front.adapter.CommonAdapter;
import com.ixteren.front.adapter.TextWatcherAdapter;
import com.ixteren.front.utils.AbAppUtil;
import com.ixteren.front.utils.AnimUtil;
import com.ixteren.front.utils.CommonUtil;
import com.ixteren.front.utils.ComponentsManager;
import com.ixteren.front.utils.Constants;
import com.ixteren.front.utils.HttpClient;
import com.ixteren.front.utils.StringUtils;
import com.ixteren.front.view.XGridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 搜索
 * 
 */
public class SearchProductActivity extends BaseActivity {

	private EditText mSearchEdit;
	private ListView mListView;
	private View mClearView, mSearchView;
	private CommonAdapter mAdapter, mHotAdapter;

	/**
	 * mData holds the hot keywords shown in the grid and mDataHistory holds the saved searches;
	 * each entry maps "keyword" to the text shown.
	 */
	private ArrayList<HashMap<String, Object>> mData, mDataHistory;// 热搜数据

	private Button mBtnLeft;

	private XGridView mGridView;

	private TextView mTvClean;

	private TextView tv_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_product);
		initView();
		getData();
		ComponentsManager.getComponentManager().pushComponent(SearchProductActivity.this);
	}

	private void initView() {

		mBtnLeft = (Button) findViewById(R.id.btn_title_left);
		mBtnLeft.setOnClickListener(this);
		mBtnLeft.setVisibility(View.VISIBLE);

		mSearchEdit = (EditText) findViewById(R.id.search_customer_editText);
		mListView = (ListView) findViewById(R.id.lv_record);
		mClearView = findViewById(R.id.search_clear_imageView);
		mSearchView = findViewById(R.id.search_imageView);

		mTvClean = (TextView) findViewById(R.id.item_tv_clean);
		
		tv_name = (TextView) findViewById(R.id.tv_name);

		mTvClean.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clearHistory();
			}
		});
		mSearchEdit.addTextChangedListener(new TextWatcherAdapter() {
			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon animates in on the first character and out when the box empties.
				// The visibility checks stop the animation from replaying on every keystroke.
				if (s.toString().length() > 0) {
					if (mClearView.getVisibility() != View.VISIBLE) {
						AnimUtil.disapperAnim(getApplicationContext(),
								mClearView, true);
					}
				} else {
					if (mClearView.getVisibility() == View.VISIBLE) {
						AnimUtil.disapperAnim(getApplicationContext(),
								mClearView, false);
					}
				}
			}
		});
		mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Handles the keyboard search action and unspecified actions. An empty box only
				// shows a toast; a non-empty one is saved and returned to the caller.
				if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED
						|| actionId == EditorInfo.IME_ACTION_SEARCH) {
					String keyword = mSearchEdit.getText().toString();
					if (keyword != null && keyword.length() > 0) {
						saveSearchHistory(keyword);
						getData(keyword);
					} else {
						CommonUtil.showToast(SearchProductActivity.this,
								"亲，请输入内容");
					}
				}
				return false;
			}
		});
		mClearView.setOnClickListener(this);
		mSearchView.setOnClickListener(this);
		mGridView = (XGridView) findViewById(R.id.hot_grid);
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		mData = new ArrayList<HashMap<String, Object>>();
		// mDataHistory and the history adapter's list are read separately from the same preference
		// string, so a row's position points to the same keyword in both.
		mDataHistory = getSearchHistory();

		mAdapter = new CommonAdapter(SearchProductActivity.this,
				getSearchHistory(), R.layout.item_history,
				new String[] { "keyword" }, new int[] { R.id.item_textView },
				new String[] { "" });
		mHotAdapter = new CommonAdapter(SearchProductActivity.this, mData,
				R.layout.item_hot, new String[] { "keyword" },
				new int[] { R.id.item_textView }, new String[] { "" });

		mListView.setAdapter(mAdapter);
		mGridView.setAdapter(mHotAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HashMap<String, Object> map = mDataHistory
						.get(position);
				saveSearchHistory(map.get("keyword").toString());
				getData(map.get("keyword").toString());
			}
		});
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				view.findViewById(R.id.item_textView).setBackgroundResource(
						R.drawable.bg2);
				HashMap<String, Object> map = mData
						.get(position);
				saveSearchHistory(map.get("keyword").toString());
				getData(map.get("keyword").toString());
			}
		});

		setTip();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Enter key events stop here: they only close the soft keyboard and never reach
		// super.dispatchKeyEvent.
		if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			AbAppUtil.closeSoftInput(this);
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_imageView:
			AbAppUtil.closeSoftInput(this);
			String keyword = mSearchEdit.getText().toString();
			// Here the keyword is saved before the empty check, but saveSearchHistory returns at
			// once for an empty keyword, so nothing is stored.
			saveSearchHistory(keyword);
			if (keyword != null && keyword.length() > 0) {
				getData(keyword);
			} else {
				CommonUtil.showToast(this, "亲，请输入内容");
			}
			break;
		case R.id.search_clear_imageView:
			mSearchEdit.setText("");
			AnimUtil.disapperAnim(getApplicationContext(), mClearView, false);
			break;
		case R.id.btn_title_left:
			// The screen finishes only when CommonUtil.isFastDoubleClick reports false.
			if (!CommonUtil.isFastDoubleClick()) {
				finish();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sends no request: it returns the keyword to the caller in a Bundle stored under the extra
	 * "extra" with key "name", sets RESULT_OK and closes the screen.
	 */
	private void getData(String keyword) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("name", keyword);
				intent.putExtra("extra", bundle);
				Log.d("Index1", ""+keyword);
				this.setResult(RESULT_OK, intent);
				finish();
	}
	
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	private void getData() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("method", "GET");
		String url = Constants.hot;
		param.put("url", url);
		Map<String, Object> extraParam = new HashMap<String, Object>();
		// With no network, only a toast appears and the hot grid stays empty.
		if (!CommonUtil.networkIsAvaiable(this)) {
			CommonUtil.showNetIconToast(SearchProductActivity.this,
					SearchProductActivity.this
							.getString(R.string.network_unavaiable));
		} else {

			new HttpClient(this, new HttpClient.JSONObjectCallback() {

				@Override
				public void setServerResult(String data) {
					CommonUtil.dismissProgressDialog();

					parsejson(data);
				}

			}).execute(param, extraParam);
		}

	}

	private void parsejson(String mdata) {

		// The hot endpoint's reply is wrapped as {items:<reply>}, so an array reply lands under
		// items in the parsed map.
		mdata = "{items:" + mdata + "}";

		@SuppressWarnings("unchecked")
		Map<String, Object> map = (Map<String, Object>) StringUtils
				.parseJson(mdata);
		// Unlike the other checks in this screen, status must be missing or exactly "200". Any
		// other value, or a failed parse, shows the network error toast.
		if (map != null
				&& (map.get("status") == null || (map.get("status") != null && map
						.get("status").toString().equals("200")))) {
			try {
				if (map.get("items") != null) {// 有结果
					// The cast to ArrayList throws ClassCastException if items is not a list, and
					// the catch below turns that into the network error toast.
					mData = (ArrayList) map.get("items");
					mHotAdapter.changeData(mData);
				} else {// 没有相关结果
					// With no items, mData becomes null and the adapter receives null, which
					// empties the grid before the "no results" toast.
					mData = (ArrayList) map.get("items");
					mHotAdapter.changeData(mData);
					CommonUtil.showToast(SearchProductActivity.this, "暂时没有相关结果");
				}
			} catch (Exception e) {
				e.printStackTrace();
				CommonUtil
						.showNetIconToast(this, getString(R.string.network_exception));
			}

		} else {
			CommonUtil.showNetIconToast(this, getString(R.string.network_exception));
		}
	}

	public static final String SEARCH_HISTORY = "search_history";

	public ArrayList<HashMap<String, Object>> getSearchHistory() {
		// Splits the stored comma-joined string into one map per keyword and skips empty pieces.
		// For "b,a," it returns [{keyword=b},{keyword=a}]. It returns null only when the split
		// yields no elements.
		ArrayList<HashMap<String, Object>> mOriginalValues = new ArrayList<HashMap<String, Object>>();
		SharedPreferences sp = SearchProductActivity.this
				.getSharedPreferences(SEARCH_HISTORY, MODE_PRIVATE);
		String[] hisArrays = sp.getString(SEARCH_HISTORY, "").split(",");
		if (hisArrays.length < 1) {
			mOriginalValues = null;
		} else {
			for (int i = 0; i < hisArrays.length; i++) {
				HashMap m = new HashMap<String, Object>();
				if (hisArrays[i] != null && hisArrays[i].toString().length() > 0) {
					m.put("keyword", hisArrays[i]);
					mOriginalValues.add(m);
				}
			}
		}
		return mOriginalValues;
	}

	/**
	 * 保存搜索历史记录
	 * 
	 * @param key
	 */
	private void saveSearchHistory(String key) {
		// Moves key to the front of the stored list without duplicating it. Example: stored "a,b,"
		// with key "b" splits to [a,b]; b is removed and reinserted at index 0, and "b,a," is
		// written back. No length limit is applied, and a key that contains a comma is read back
		// as separate keywords.
		if (key.length() < 1)
			return;
		SharedPreferences sp = SearchProductActivity.this
				.getSharedPreferences(SEARCH_HISTORY, MODE_PRIVATE);
		String[] tmpHistory = sp.getString(SEARCH_HISTORY, "").split(",");
		ArrayList<String> history = new ArrayList<String>(Arrays.asList(tmpHistory));
		if (history.size() > 0) {
			for (int i = 0; i < history.size(); i++) {
				if (key.equals(history.get(i))) {
					history.remove(i);
					break;
				}
			}
			history.add(0, key);
		}
		if (history.size() > 0) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < history.size(); i++) {
				sb.append(history.get(i) + ",");
			}
			// commit writes synchronously, so the history is stored before the caller's getData
			// finishes the activity.
			sp.edit().putString(SEARCH_HISTORY, sb.toString()).commit();
		} else {
			sp.edit().putString(SEARCH_HISTORY, key + ",").commit();
		}
	}

	/**
	 * 清除搜索历史
	 */
	private void clearHistory() {
		SharedPreferences sp = SearchProductActivity.this
				.getSharedPreferences(SEARCH_HISTORY, MODE_PRIVATE);
		sp.edit().putString(SEARCH_HISTORY, "").commit();
		// The in-memory copy is cleared too, so setTip sees an empty list and hides the header and
		// clear link.
		mDataHistory.clear();
		mAdapter.changeData(null);
		setTip();
	}

	private void setTip() {
		// The null check covers getSearchHistory returning null.
		if (null == mDataHistory || mDataHistory.size() == 0) {
			mTvClean.setVisibility(View.GONE);
			tv_name.setVisibility(View.GONE);
		} else {
			mTvClean.setVisibility(View.VISIBLE);
			tv_name.setVisibility(View.VISIBLE);
		}
	}
}
