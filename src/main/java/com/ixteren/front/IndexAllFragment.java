/*
 * Shows a storefront home page: a banner gallery above a stack of category sections, each with a
 * product grid, inside a pull-to-refresh scroll view, plus a full-screen popup for adding one
 * product to the cart. Constructor data is rendered first in onCreateView; a pull refresh calls
 * getData, whose HTTP callback feeds parseJsonIndex, which rebuilds the same banner and grid
 * views. Tapping a grid item opens the popup through showLocation, which records the product in
 * mProduct and in view tags. onClick reads that state to change the cart through DBAdapter and to
 * refresh the MainActivity badge through setPoint. A Handler-driven countdown updates the popup
 * while a timed sale has not started and is cancelled in onDestroy.
 */
package com.ixteren.front;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.ixteren.front.adapter.OnPageChangeListenerAdapter;
import com.ixteren.front.adapter.ProductGridAdapter;
import com.ixteren.front.adapter.RecommendSwitchGalleryAdapter;
import com.ixteren.front.callback.AdapterCallback;
import com.ixteren.front.db.DBAdapter;
import com.ixteren.front.db.DBUtils;
import com.ixteren.front.entity.CategoriesEntity;
import com.ixteren.front.entity.Category;
import com.ixteren.front.entity.Product;
import com.ixteren.front.urlimageviewhelper.BitmapCacheTool;
import com.ixteren.front.urlimageviewhelper.UrlImageViewHelperLru;
import com.ixteren.front.utils.CommonUtil;
import com.ixteren.front.utils.ConstantCenter;
import com.ixteren.front.utils.Constants;
import com.ixteren.front.utils.DateTimeUtil;
import com.ixteren.front.utils.HttpClient;
import com.ixteren.front.utils.HttpClient.JSONObjectCallback;
import com.ixteren.front.utils.SharedPreferencesUtils;
import com.ixteren.front.utils.TextUtil;
import com.ixteren.front.view.ImageSwitchGallery;
import com.ixteren.front.view.SwitchIndicator;
import com.ixteren.front.view.XGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

@SuppressLint({ "ValidFragment", "InlinedApi", "InflateParams" })
public class IndexAllFragment extends Fragment implements OnClickListener {

	// Created in onCreateView and passed to DBAdapter.addShopProduct on every cart change, so cart
	// clicks depend on the view having been created.
	protected SharedPreferencesUtils mPrefUtils = null;
	// Community and shop ids are passed unchanged to Constants.get_home on each refresh; the
	// no-argument constructor leaves both empty.
	private String mCommunityId = "";
	private String mShopId = "";

	private LinearLayout mLlIndex;
	private PullToRefreshScrollView mPullRefreshScrollView;
	private ImageSwitchGallery mRecommendGallery;
	private SwitchIndicator mRecommendIndicator;
	// Categories from the constructor; setCategaryGrid may insert into and pad this same list.
	private ArrayList<Category> mSources;
	private XGridView mProductGridView;
	private TextView mProductName;
	private LinearLayout mLlMore;
	private ProductGridAdapter mProductAdapter;
	// Set in onAttach from the host activity; stays null when the host does not implement
	// IndexListener.
	private IndexListener mListener;
	// A non-empty value is sent as the name filter on refresh; null or empty sends null.
	private String mKeyName;
	private RelativeLayout mRlGallery;
	// A value of 3 hides the banner gallery in fillRecomData.
	private int mKType;

	public IndexAllFragment() {
	}

	private ArrayList<Product> mBanners;
	// Stores the banners and categories that initView renders before any network request; the
	// lists are kept by reference, so later padding changes the caller's lists.
	public IndexAllFragment(ArrayList<Category> sources,ArrayList<Product> banners, String communityId, String shopId,
			int kType,String keyname) {
		super();
		mSources = sources;
		mBanners = banners;
		mShopId = shopId;
		mCommunityId = communityId;
		mKType = kType;
		mKeyName = keyname;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Preferences must exist before any popup click, since onClick passes them to DBAdapter.
		mPrefUtils = new SharedPreferencesUtils(getActivity(), R.string.pref_name);
		// fragment_index_all.xml
		View rootView = inflater.inflate(R.layout.fragment_index_all, container, false);

		Calendar c = Calendar.getInstance();
		int seconds = c.get(Calendar.SECOND);
		Log.d("TAG", "seconds2:"+seconds);
		// UI
		initView(rootView);
		// Popup views are built here so showLocation, reached only from a later grid click, can
		// fill them.
		initPop();
		setOptions();
		return rootView;
	}

	// UI
	private void initView(View view) {
		mLlIndex = (LinearLayout) view.findViewById(R.id.index_ll);
		mPullRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.pull_refresh_scrollview);
		// Each pull reloads the home data with type 1, which makes setCategaryGrid prepend an
		// "all" category.
		mPullRefreshScrollView.setOnRefreshListener(new OnRefreshListener<ScrollView>() {
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				if (mKeyName != null && mKeyName.length() > 0) {
					getData(mCommunityId, mShopId, mKeyName, 1);
				} else {
					getData(mCommunityId, mShopId, null, 1);
				}
			}
		});
		mRecommendGallery = (ImageSwitchGallery) view.findViewById(R.id.recommend_switchgallery);
		mRecommendIndicator = (SwitchIndicator) view.findViewById(R.id.recommend_switchIndicator);
		mRlGallery = (RelativeLayout) view.findViewById(R.id.gallery_rl);
		DisplayMetrics dm = CommonUtil.getDisplayMetrics(getActivity());
		// Keeps the banner at a 282:642 height-to-width ratio; for example a 1080 px wide screen
		// gives 1080*282/642 = 474 px after integer division.
		mRlGallery.getLayoutParams().height = dm.widthPixels * 282 / 642;
		// Ends any refresh indicator before the first render.
		onLoad();
		fillData();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void fillData() {
		long startTime = System.currentTimeMillis();
		long time = System.currentTimeMillis();

		Log.d("TAGT","time" + time);
		// Renders the constructor data with type 0, so no "all" category is prepended.
		fillRecomData(mBanners);

		setCategaryGrid(mSources, 0);

		time = System.currentTimeMillis() - startTime;
		Log.d("TAGT","time-"+time);
	}
	
	// Bound to the thread that constructs the fragment; GridThread objects are posted here as
	// plain Runnables, so their run() executes on that handler's thread and is never started as a
	// separate thread.
	Handler gridHandler = new Handler();
	
	// Rebuilds every category section in mLlIndex. Index 0 of the list is never rendered: with
	// type 1 the prepended "all" entry takes that slot, so every received category is shown; with
	// type 0 the first given category is skipped. A null list throws at size() and is absorbed by
	// the catch, leaving the container empty.
	private void setCategaryGrid(ArrayList<Category> categories,int type) {

			try {

				// Clears old sections so a refresh replaces them instead of appending.
				mLlIndex.removeAllViews();

				// This single LayoutParams instance is shared by every section added in this pass.
				LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

				if (type == 1) {
					if (categories != null && categories.size() > 0) {
						Category allCategory = new Category();
						allCategory.name = "全部";
						allCategory.id = "0";
						categories.add(0, allCategory);
					}
				}
				for (int i = 1; i < categories.size(); i++) {
					
					// Each section is built in its own queued message, so sections are added one
					// per message after this method returns, in index order.
					gridHandler.postDelayed(new GridThread(getActivity(), categories, i, lp),0);

				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}

	}
	// Builds one category section: a titled header, a more link and a product grid. The category
	// at index i decides the title, the items and the sale data.
	class GridThread extends Thread {
		Activity activity;
		ArrayList<Category> categories;
		int i;
		LayoutParams lp;
		
		public GridThread(Activity activity, ArrayList<Category> categories, int i ,LayoutParams lp) {
			super();
			this.categories = categories;
			this.activity = activity;
			this.i = i;
			this.lp = lp;
		}


		public void run() {
			// Captured for the more-link listener, which reports this category and its index to
			// mListener.
			final int position = i;
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.activity_index_item, null);
			mProductName = (TextView) view.findViewById(R.id.product_name);
			mProductName.setText("product_name");
			mProductGridView = (XGridView) view.findViewById(R.id.product_grid);
			mProductName = (TextView) view.findViewById(R.id.product_name);
			mLlMore = (LinearLayout) view.findViewById(R.id.ll_more);
			mLlMore.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					mListener.onIndexListener(categories.get(position), position);
				}
			});

			// The title is the index, then F, then the name; for example index 2 named "Fruit"
			// gives "2F Fruit".
			mProductName
					.setText(i + "F " + categories.get(i).name);
			// pad the item list to a multiple of three with placeholder products
			if (categories.get(i).items != null) {
				// Remainder 1 adds the same placeholder object twice and remainder 2 adds it once,
				// so 7 items become 9 and 8 become 9. The category's own list is changed in place,
				// and since the result is a multiple of three, a second pass over the same list
				// adds nothing.
				int x = categories
						.get(i).items.size() % 3;
				if (x == 1) {

					Product p = new Product();
					p.name = ConstantCenter.indexnull;
					categories
							.get(i)
							.items.add(p);
					categories
							.get(i)
							.items.add(p);

				} else if (x == 2) {

					Product p = new Product();
					p.name = ConstantCenter.indexnull;
					categories
							.get(i)
							.items.add(p);

				}

				// Copies the category's sale list onto every item, placeholders included, so
				// showLocation can read the sale data from the tapped product alone.
				for (int j = 0; j < categories
						.get(i).items.size(); j++) {
					categories
							.get(i).items.get(j).seckills = categories
							.get(i).seckills;
				}
			}

			// A tapped product comes back through the callback and opens the popup.
			mProductAdapter = new ProductGridAdapter(activity, categories
					.get(i).items, new AdapterCallback() {
				public void request(Object obj, int position) {
					Product result = (Product) obj;
					showLocation(result);

				}
			});
			mProductGridView.setAdapter(mProductAdapter);
			mProductGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			// mProductName, mProductGridView, mLlMore and mProductAdapter are overwritten by each
			// section, so after all sections run they refer to the last one built.
			mLlIndex.addView(view, lp);


		}
	}
	// The product currently shown in the popup; onClick uses it for cart updates and stock checks.
	private Product mProduct;
	@SuppressLint("InlinedApi")
		@SuppressWarnings("deprecation")
		public PopupWindow mPop = null;
		private View mPopView = null;
		private RelativeLayout mLayoutPopCenter;
		private ImageView mPopImgClose;
		private TextView mPopTvName;
		private TextView mPopTvPrice;
		private TextView mPopTvShopName;
		private TextView mPopTvSpecifications;
		private TextView mPopTvTitle;
		private TextView mPopTvTime;
		private TextView mPopTvSeckill;
		private ImageView mPopProductImageView;
		private ImageView mPopImgMinus;
		private ImageView mPopImgPlus;
		private TextView mPopTvBuyCount;
		private LinearLayout mPopLlSubmit;
		private LinearLayout mPopLlCount;
		private Button mPopSubmit;
		private LinearLayout mPopLlTime;


		// Inflates the add-to-cart popup once and wires its buttons to this fragment's onClick. A
		// tap on the outer popup view dismisses it, while the center panel is made clickable so
		// taps inside it are consumed there.
		private void initPop() {
			mPopView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_add_shopcard, null);

			mLayoutPopCenter = (RelativeLayout) mPopView.findViewById(R.id.layout_pop_center);
			mLayoutPopCenter.setOnClickListener(this);

			mPopView.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					if (mPop != null) {
						mPop.dismiss();
					}
				}
			});
			mPopImgClose = (ImageView) mPopView.findViewById(R.id.img_0);
			mPopProductImageView = (ImageView) mPopView.findViewById(R.id.product_imageView);
			mPopImgClose.setOnClickListener(this);
			// A focusable popup with a background drawable lets back presses and outside touches
			// dismiss it.
			mPop = new PopupWindow(mPopView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			mPop.setFocusable(true);
			mPop.setBackgroundDrawable(new BitmapDrawable());

			mPopTvName = (TextView) mPopView.findViewById(R.id.tv_0);
			mPopTvPrice = (TextView) mPopView.findViewById(R.id.tv_1);
			mPopTvShopName = (TextView) mPopView.findViewById(R.id.tv_2);
			mPopTvSpecifications = (TextView) mPopView.findViewById(R.id.tv_3);
			mPopTvTitle = (TextView) mPopView.findViewById(R.id.tv_4);
			mPopTvTime = (TextView) mPopView.findViewById(R.id.tv_time);
			mPopLlTime = (LinearLayout) mPopView.findViewById(R.id.ll_time);
			mPopTvSeckill =(TextView) mPopView.findViewById(R.id.tv_seckill);

			mPopImgMinus = (ImageView) mPopView.findViewById(R.id.minus_imageView);
			mPopImgPlus = (ImageView) mPopView.findViewById(R.id.plus_imageView);
			mPopTvBuyCount = (TextView) mPopView.findViewById(R.id.buycount_textView);
			mPopLlSubmit = (LinearLayout) mPopView.findViewById(R.id.ll_submit);
			mPopLlCount = (LinearLayout) mPopView.findViewById(R.id.ll_count);
			mPopSubmit = (Button) mPopView.findViewById(R.id.submit);
			mPopImgMinus.setOnClickListener(this);
			mPopImgPlus.setOnClickListener(this);
			mPopSubmit.setOnClickListener(this);
		}
		
		// Fills the popup for one product and shows it centered on layout_parent. The shop's open
		// or closed state sets the button first; for products with sale entries, stock and the
		// sale window then override it. The submit and plus tags are cleared first and set only
		// for sale products, which is how onClick tells a sale product from a normal one.
		public void showLocation(Product product) {

			mProduct = product;
			mPopTvName.setText(product.name);
			mPopTvPrice.setText("￥" + product.price);
			mPopTvShopName.setText(product.shopName);
			mPopTvSpecifications.setText(product.specification);
			// Only an explicit "N" closed flag counts as open; a null shop or null flag shows the
			// closed state.
			if (product.shop != null &&  product.shop.closed !=null && product.shop.closed.equals("N")) {
				mPopSubmit.setBackgroundResource(R.drawable.btn_red_color);
				mPopSubmit.setClickable(true);
				mPopSubmit.setText("加入购物车");
			} else {
				mPopSubmit.setBackgroundResource(R.drawable.btn_gray);
				mPopSubmit.setClickable(false);
				mPopSubmit.setText("已打烊");
			}

			// 定义控件 显示时 隐藏
			mPopTvSeckill.setVisibility(View.GONE);
			mPopSubmit.setTag(R.string.pref_product, null);
			mPopImgPlus.setTag(R.string.pref_product, null);
			mPopLlTime.setVisibility(View.GONE);
			// Only the first sale entry is checked; its from and to values are compared with the
			// current time in milliseconds.
			if (product.seckills != null && product.seckills.size() > 0) {
				// 无库存
				int num = TextUtil.setParseInteger(product.stock);
				if (num > 0) {
					Long to = TextUtil.setParseLong(product.seckills.get(0).to);
					Long from = TextUtil
							.setParseLong(product.seckills.get(0).from);
					Long now = System.currentTimeMillis();
					// Marking the plus button makes a later plus click show the one-item limit
					// instead of adding.
					mPopImgPlus.setTag(R.string.pref_product, product);

					if (now >= from && now <= to) {
						mPopSubmit.setBackgroundResource(R.drawable.btn_red_color);
						mPopSubmit.setClickable(true);
						mPopSubmit.setText("立即秒杀");
						// Only in the active window does submit carry the product; otherwise
						// onClick falls back to mProduct.
						mPopSubmit.setTag(R.string.pref_product, product);
					} else if (now < from) {
						mPopSubmit.setText("未开始");
						mPopLlTime.setVisibility(View.VISIBLE);
						// Counts down from the time left; for example 2500 ms shows 2500, then
						// 1500, then 500, and the next tick goes below zero and enables the
						// button.
						long time = from - now;
						mPopTvTime.setText(DateTimeUtil.converTime(time));
						recLen = time;
						// Removing first keeps a single countdown running when the popup is
						// reopened for another product.
						handler.removeCallbacks(runnable);
						handler.postDelayed(runnable, 1000);
						mPopSubmit.setBackgroundResource(R.drawable.btn_gray);
						mPopSubmit.setClickable(false);
					} else {
						mPopSubmit.setText("已结束");
						mPopSubmit.setBackgroundResource(R.drawable.btn_gray);
						mPopSubmit.setClickable(false);
					}

				} else {
					mPopSubmit.setBackgroundResource(R.drawable.btn_gray);
					mPopSubmit.setClickable(false);
					mPopSubmit.setText("已抢光");
				}

			}

			if (product.title != null && product.title.length() > 0) {
				mPopTvTitle.setText(product.title);
			}

			// A product already in the local cart shows the count row with its stored number; any
			// other product shows the submit row with a count of 1.
			Product p = DBAdapter.getProduct(getActivity(), product.id);
			if (p != null && p.id != null) {
				mPopLlSubmit.setVisibility(View.GONE);
				mPopLlCount.setVisibility(View.VISIBLE);
				mPopTvBuyCount.setText(p.number);
			} else {
				mPopLlSubmit.setVisibility(View.VISIBLE);
				mPopLlCount.setVisibility(View.GONE);
				mPopTvBuyCount.setText("1");
			}

			// Minus is enabled only when stock parses above 1; sale products always start with
			// minus disabled.
			if (TextUtil.setParseInteger(product.stock) > 1) {
				mPopImgMinus.setEnabled(true);
				mPopImgPlus.setEnabled(true);
			} else {
				mPopImgMinus.setEnabled(false);
				mPopImgPlus.setEnabled(true);
			}
			
			if (product.seckills != null && product.seckills.size() > 0) {
				mPopImgMinus.setEnabled(false);
			}
			
			// 获取图片
			UrlImageViewHelperLru.setUrlDrawable(mPopProductImageView, 
					product.images +"!w300" 	, getActivity().getResources().getDrawable(R.drawable.item_defaut_img));
			// Needs the fragment's view to exist, since layout_parent is looked up under
			// getView().
			mPop.showAtLocation((View) getView().findViewById(R.id.layout_parent), Gravity.CENTER, 0, 0);

		}


		
		public DisplayImageOptions 	mOptions;
		// Universal Image Loader options: a default image for empty or failed URIs, memory and
		// disk caching, RGB_565 bitmaps and a 100 ms fade-in.
		private void setOptions(){
			mOptions =new DisplayImageOptions.Builder()
	        .showImageForEmptyUri(R.drawable.item_defaut_img)
	        .showImageOnFail(R.drawable.item_defaut_img)
	        .cacheInMemory(true)
	        .cacheOnDisk(true)
	        .considerExifParams(true)
	        .bitmapConfig(Bitmap.Config.RGB_565)
	        .displayer(new FadeInBitmapDisplayer(100))
	        .build();
		}

		// Shows the banner gallery unless mKType is 3 or the list is null or empty; with a single
		// banner the page indicator is hidden.
		private void fillRecomData(final ArrayList<Product> list) {

			
			if (mKType == 3) {
				mRlGallery.setVisibility(View.GONE);
			} else {
				mRlGallery.setVisibility(View.VISIBLE);
				if(list != null && list.size()>0){
						mRlGallery.setVisibility(View.VISIBLE);
						RecommendSwitchGalleryAdapter adapter = new RecommendSwitchGalleryAdapter(getActivity(), list);
						mRecommendGallery.setAdapter(adapter);
						if(list !=null && list.size()==1){
							mRecommendIndicator.setVisibility(View.GONE);
						}
						mRecommendIndicator.setTotal(list.size());
						mRecommendIndicator.setCurrentIndex(0);
						mRecommendGallery.setOnPageChangeListener(new OnPageChangeListenerAdapter() {
							public void onPageSelected(int position) {
								// The modulo maps any page position into the banner count; with 3
								// banners, position 7 selects dot 1.
								mRecommendIndicator.setCurrentIndex(position % list.size());
							}
						});
				}else{
					mRlGallery.setVisibility(View.GONE);
				}
			}

		}
	// Requests the home data for the given community, shop and optional name filter. The request
	// map carries method and url, and the parameter map is sent empty. When offline it only shows
	// a toast and stops the refresh indicator; otherwise the response goes to parseJsonIndex with
	// the same type, and any exception there is printed and dropped.
	private void getData(final String communityId, final String shopId, final String name, final int type) {
		Map<String, Object> current = new HashMap<String, Object>();
		current.put("method", "GET");
		String url = Constants.get_home(communityId, shopId, name);
		current.put("url", url);

		Map<String, Object> param1 = new HashMap<String, Object>();
		if (!CommonUtil.networkIsAvaiable(getActivity())) {
			CommonUtil.showNetIconToast(getActivity(), getActivity().getString(R.string.network_unavaiable));
			onLoad();
		} else {
			HttpClient httpClient = new HttpClient(getActivity(), new JSONObjectCallback() {
				public void setServerResult(String result) {
					try {
						parseJsonIndex(result, type);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
			httpClient.execute(current, param1);
		}
	}

	// onLoad runs first, so the refresh indicator stops on success and failure alike. A parsed
	// entity is accepted when its status is null or "200"; the banners and categories are then
	// re-rendered, and the host, cast to IndexActivity, receives the entity for its top view, with
	// a failed cast caught. Otherwise the toast shows the server message, or a network error
	// string when parsing returned null.
	private void parseJsonIndex(String result , int type) {
		Log.d("TAG", "data:"+result);
		onLoad();
		CategoriesEntity mCategoriesEntity = CategoriesEntity.constructFromJson(result);
		if (mCategoriesEntity != null && (mCategoriesEntity.status == null || (mCategoriesEntity.status != null && mCategoriesEntity.status.equals("200")))) {
			fillRecomData(mCategoriesEntity.banners);
			setCategaryGrid(mCategoriesEntity.categories,type);
			try{
				IndexActivity parentActivity = (IndexActivity) getActivity();
				parentActivity
				.changeTopViewToContainer(getActivity(), mCategoriesEntity);
			}catch(Exception e){
				e.printStackTrace();
			}
		} else {
			CommonUtil.showNetIconToast(getActivity(), mCategoriesEntity == null ? getString(R.string.network_exception) : mCategoriesEntity.message);
		}
	}
	@SuppressLint("SimpleDateFormat")
	private void onLoad() {
		mPullRefreshScrollView.onRefreshComplete();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement IndexListener is tolerated here, leaving mListener
			// null.
			mListener = (IndexListener) activity;
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		ImageLoader.getInstance().clearMemoryCache();
		// Stops the sale countdown so it does not keep posting after the fragment is destroyed.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	public interface IndexListener {
		void onIndexListener(Category categories , int position);
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.submit:
				
				// A rapid second tap is ignored. Otherwise the popup switches to the count row and
				// one unit is added to the cart: the sale product carried by the submit tag if
				// set, else mProduct. setPoint then refreshes the badge.
				if (!CommonUtil.isFastDoubleClick()) {
					mPopLlSubmit.setVisibility(View.GONE);
					mPopLlCount.setVisibility(View.VISIBLE);
					if (mPopSubmit.getTag(R.string.pref_product) != null) {
						Product p = (Product) mPopSubmit.getTag(R.string.pref_product);
						DBAdapter.addShopProduct(getActivity(), p, null, mPrefUtils);
						setPoint();
					} else {
						DBAdapter.addShopProduct(getActivity(), mProduct, null, mPrefUtils);
						setPoint();
					}
				}
				
				break;
			case R.id.img_0:
				if (mPop != null) {
					mPop.dismiss();
				}
				break;
			case R.id.minus_imageView:
				// Each step down removes through DBAdapter.delect and refreshes the badge;
				// reaching 1 disables minus, so 3 goes to 2 with minus on, and 2 goes to 1 with
				// minus off.
				int count = Integer.parseInt(mPopTvBuyCount.getText().toString().trim());
				if (count > 1) {
					count--;
					mPopTvBuyCount.setText(count + "");
					mPopImgPlus.setEnabled(true);
					DBAdapter.delect(getActivity(), mProduct.id);
					setPoint();
				}

				if (count == 1) {
					mPopImgMinus.setEnabled(false);
				}
				break;
			case R.id.plus_imageView:
				// Adds one unit only while the count is below both the stock and
				// ConstantCenter.product_limit_count and the product is not a tagged sale item; a
				// tagged item only shows the one-item toast. Reaching the purchase limit shows a
				// toast and disables plus.
				int count_bak = Integer.parseInt(mPopTvBuyCount.getText().toString().trim());
				if (mProduct.stock != null && count_bak < Long.parseLong(mProduct.stock)) {
					if (count_bak < ConstantCenter.product_limit_count) {
						if (mPopImgPlus.getTag(R.string.pref_product) != null) {
							mPopImgMinus.setEnabled(true);
							CommonUtil.showIconToast(getActivity(),"只能够购买一件秒杀商品" , R.drawable.icon_tip);
						} else {
							count_bak++;
							mPopTvBuyCount.setText(count_bak + "");
							mPopImgMinus.setEnabled(true);
							DBAdapter.addShopProduct(getActivity(), mProduct, null, mPrefUtils);
							setPoint();
						}
					} else {
						CommonUtil.showToast(getActivity(), "亲，超过购买限额");
						mPopImgPlus.setEnabled(false);
					}
				}
				// Compares the count after any increment, so going from 4 to 5 with stock "5"
				// shows the remaining-stock toast, as does a click when the count already equals
				// the stock.
				if(mProduct.stock != null && count_bak == Long.parseLong(mProduct.stock) ){
					CommonUtil.showToast(getActivity(), "亲，库存只剩下"+mProduct.stock);
				}
				break;
		}
	}

	// Recomputes the cart badge from the database: it sums number over all selected shopping-car
	// products, stores the total in MainActivity.mPointNumber and picks the badge background by
	// digit count (1-9, 10-99, 100 and above). For example 12 items pick the second background,
	// and a total of 0 hides the badge.
	private void setPoint(){
		int pnum = 0;
		ArrayList<Product> products = DBUtils.selectAllSelectProduct(getActivity(), DBAdapter.ShoppingCar);
		for (int i = 0; i < products.size(); i++) {
			pnum += Integer.parseInt(products.get(i).number);
		}
		MainActivity.mPointNumber = pnum;
		if(pnum>0){
			if(pnum<10){
				MainActivity.mPoint.setBackgroundResource(R.drawable.product_point_hlight);
			}else if(pnum < 100){
				MainActivity.mPoint.setBackgroundResource(R.drawable.product_point_hlight2);
			}else{
				MainActivity.mPoint.setBackgroundResource(R.drawable.product_point_hlight3);
			}
			MainActivity.mPoint.setText(pnum+"");
			MainActivity.mPoint.setVisibility(View.VISIBLE);
		}else{
			MainActivity.mPoint.setVisibility(View.GONE);
		}
	}
	private ViewGroup anim_mask_layout;// 动画层
	private ImageView buyImg;// 动画图片
	// Copies the popup image into a new 260x260 ImageView placed at the popup image's window
	// position and animates it. An OutOfMemoryError while fetching the bitmap is caught and the
	// animation still starts, with no image set.
	private void setAnimLayout() {
		int[] start_location = new int[2];
		mPopProductImageView.getLocationInWindow(start_location);
		buyImg = new ImageView(getActivity());
		LayoutParams lp = new LayoutParams(260,260);
		buyImg.setLayoutParams(lp);
		try {
			// The drawing cache is enabled only around the fetch, which receives the popup image
			// view.
			mPopProductImageView.setDrawingCacheEnabled(true);
			buyImg.setImageBitmap(BitmapCacheTool.getInstance().getImage(mProduct.images, mPopProductImageView));
			mPopProductImageView.setDrawingCacheEnabled(false);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
		}
		setAnim(buyImg, start_location);
	}
	/**
	 * 创建动画层
	 * 
	 * @return
	 */
	private ViewGroup createAnimLayout() {
		// The layer goes on the activity's decor view, outside the fragment's own view tree.
		ViewGroup rootView = (ViewGroup) getActivity().getWindow().getDecorView();
		LinearLayout animLayout = new LinearLayout(getActivity());
		LayoutParams lp = new LayoutParams(-101, -101);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		animLayout.setLayoutParams(lp);
		animLayout.setId(Integer.MAX_VALUE);
		rootView.addView(animLayout);
		return animLayout;
	}
	// Positions the view by margins: x is kept and y is scaled by 9/16, so a start y of 800 gives
	// a top margin of 450.
	private View addViewToAnimLayout(final View view, int[] location) {
		int x = location[0];
		int y = location[1];

		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x;
		lp.topMargin = y*9/16;
		
		view.setLayoutParams(lp);
		
		return view;
	}
	// A spacer TextView is added before the image inside the new layer. endX and endY are the
	// distances from the popup image to MainActivity.mTab1; for example start (100, 800) and end
	// (500, 1700) give 400 and 900. Horizontal motion is linear while vertical motion accelerates,
	// giving a curved drop. AnimationSet(false) keeps each child's own interpolator, and the 300
	// ms duration set on the set applies to both children.
	private void setAnim(final View v, int[] start_location) {
		anim_mask_layout = null;
		anim_mask_layout = createAnimLayout();
		if (anim_mask_layout != null) {
			TextView tv = new TextView(getActivity());
			tv.setText("        ");
			anim_mask_layout.addView(tv);
			anim_mask_layout.addView(v);
		}
		final View view = addViewToAnimLayout(v, start_location);
		int[] end_location = new int[2];// 存储动画结束位置的X、Y坐标
		MainActivity.mTab1.getLocationInWindow(end_location);// 动画的目的地
		
		// 计算位移
		int endX = end_location[0] - start_location[0];
		int endY = end_location[1] - start_location[1];
		Log.d("location",
				"start_location" + endY + "location:" + endX + "start_location[0]" + start_location[0] + "--" + start_location[1]);

		TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX, 0, 0);
		translateAnimationX.setInterpolator(new LinearInterpolator());
		translateAnimationX.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationX.setFillAfter(true);

		TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0, endY);
		translateAnimationY.setInterpolator(new AccelerateInterpolator());
		translateAnimationY.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationX.setFillAfter(true);

		AnimationSet set = new AnimationSet(false);
		set.setFillAfter(false);

		set.addAnimation(translateAnimationY);
		set.addAnimation(translateAnimationX);
		set.setDuration(300);// 动画的执行时间
		view.startAnimation(set);
		// 动画监听事件
		set.setAnimationListener(new AnimationListener() {
			// 动画的开始
			public void onAnimationStart(Animation animation) {
				v.setVisibility(View.VISIBLE);
			}

			// 动画的结束
			public void onAnimationEnd(Animation animation) {
				// Hiding the view at the end, with fillAfter off on the set, leaves nothing at the
				// target position.
				v.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
	}

	// Milliseconds left before the sale opens; set by showLocation and decreased by runnable.
	private long recLen = 0;
	Handler handler = new Handler();
	// Ticks once a second: while the remaining time is zero or more, it shows that time and
	// reschedules itself. Once the time goes negative, it enables the submit button in the
	// sale-now state, hides the time row and stops.
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			recLen -= 1000;
			if (recLen >= 0) {
				mPopTvTime.setText(DateTimeUtil.converTime(recLen));
				handler.postDelayed(this, 1000);
			} else {
				mPopSubmit.setText("立即秒杀");
				mPopSubmit.setBackgroundResource(R.drawable.btn_red_color);
				mPopSubmit.setClickable(true);
				mPopLlTime.setVisibility(View.GONE);
				recLen = 0;
				handler.removeCallbacks(runnable);
			}
		}
	};
}
