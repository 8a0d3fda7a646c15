/*
 * Shows one category's products in a paged three-column grid, with a popup for adding a tapped
 * product to the shopping cart. onCreateView builds the grid, the popup and the image options,
 * then fetches page 1. Pull-down fetches page 1 again and pull-up fetches mPageIndex; parseJson
 * merges each reply into mData and decides whether further pull-up stays enabled. A tapped grid
 * item reaches showLocation through the adapter callback, which fills the popup from the product,
 * the local cart database and any seckill window. Popup buttons write to the cart database, and
 * setPoint then recounts the cart into MainActivity's badge.
 */
package com.ixteren.front;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixteren.front.adapter.ProductGridAdapter;
import com.ixteren.front.callback.AdapterCallback;
import com.ixteren.front.db.DBAdapter;
import com.ixteren.front.db.DBUtils;
import com.ixteren.front.entity.Category;
import com.ixteren.front.entity.OperateTypeEntity;
import com.ixteren.front.entity.Product;
import com.ixteren.front.entity.ProductEntity;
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
import com.ixteren.front.view.PullToRefreshView;
import com.ixteren.front.view.PullToRefreshView.OnFooterRefreshListener;
import com.ixteren.front.view.PullToRefreshView.OnHeaderRefreshListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The no-argument constructor leaves mCategory null, so onCreateView skips the first fetch; the
 * refresh callbacks read mCategory.id and need a category passed through the four-argument
 * constructor.
 */
@SuppressLint({ "ValidFragment", "InflateParams", "InlinedApi" })
public class IndexCategaryFragment extends Fragment implements
		OnHeaderRefreshListener, OnFooterRefreshListener, OnClickListener {
	private Category mCategory;
	private PullToRefreshView mPullToRefreshView;
	protected SharedPreferencesUtils mPrefUtils = null;
	// Next page number for pull-up. The initial and pull-down loads always request page 1, so it
	// is reset to 2 after them and incremented after each pull-up reply that carries items.
	private int mPageIndex = 2;
	// Page size sent to the server; a reply with fewer items than this marks the last page.
	private int mCount = 27;
	private String mType;
	private GridView mProductGridView;
	private ProductGridAdapter mProductAdapter;
	// Backing list shared with the grid adapter; INIT and PULL_DOWN replace it with the reply's
	// list, and placeholders are appended to fill the last row.
	public ArrayList<Product> mData = null;
	private String mCommunityId = "";
	private String mShopId = "";
	private String mKeyword;
	public DisplayImageOptions mOptions;
	public PopupWindow mPop = null;

	private ImageView mPopProductImageView;
	private ImageView mPopImgClose;

	private TextView mPopTvTitle;
	private TextView mPopTvName;
	private TextView mPopTvPrice;
	private TextView mPopTvShopName;
	private TextView mPopTvSpecifications;
	private TextView mPopTvSeckill;
	private TextView mPopTvBuyCount;
	private TextView mPopTvTime;
	private ImageView mPopImgMinus;
	private ImageView mPopImgPlus;
	private LinearLayout mPopLlSubmit;
	private LinearLayout mPopLlCount;
	private LinearLayout mPopLlTime;
	private Button mPopSubmit;
	// Product currently shown in the popup; the click handlers and the countdown runnable read it.
	private Product mProduct;
	private ImageView buyImg;

	private View mPopView = null;
	private RelativeLayout mLayoutPopCenter;

	public IndexCategaryFragment() {
	}

	public IndexCategaryFragment(Category category, String communityId,
			String shopId, String keyword) {
		super();
		this.mCategory = category;
		this.mShopId = shopId;
		this.mCommunityId = communityId;
		this.mKeyword = keyword;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mPrefUtils = new SharedPreferencesUtils(getActivity(),
				R.string.pref_name);
		// initView must run before any getData call, because both onLoad and parseJson use
		// mPullToRefreshView; initPop must run before any item tap, because showLocation fills the
		// popup views.
		View root = inflater.inflate(R.layout.fragment_index_categary, container, false);
		initView(root);
		initPop();
		setOptions();
		if (mCategory != null) {
			getData(OperateTypeEntity.INIT, 1, mCategory.id, mCommunityId, mShopId,
					mKeyword);
		}
		return root;
	}

	private void initView(View v) {
		mProductGridView = (GridView) v.findViewById(R.id.grid);
		mData = new ArrayList<Product>();
		mProductAdapter = new ProductGridAdapter(getActivity(), mData,
				new AdapterCallback() {

					@Override
					public void request(Object obj, int position) {
						// The adapter passes the tapped grid item as a plain Object, so it is cast
						// back to Product.
						Product p = (Product) obj;
						showLocation(p);
					}
				});
		mProductGridView.setAdapter(mProductAdapter);
		mProductGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		mPullToRefreshView = (PullToRefreshView) v
				.findViewById(R.id.index_pullRefreshView);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setPullRefreshEnable(true);
		// Load-more stays off until a reply shows a full page with items still outstanding.
		mPullToRefreshView.setPullLoadEnable(false);
		onLoad();
	}

	// index is a 1-based page number; the URL comes from Constants and the request is a GET, with
	// param1 passed as an empty second map.
	private void getData(final OperateTypeEntity oType, int index, String id,
			String communityId, String shopId, String keyword) {

		Map<String, Object> param = new HashMap<String, Object>();
		param.put("method", "GET");
		String url = Constants.get_categary_product(id, mCount, index,
				communityId, shopId, keyword);
		param.put("url", url);
		Map<String, Object> param1 = new HashMap<String, Object>();
		// 没有网络时提示
		if (!CommonUtil.networkIsAvaiable(getActivity())) {
			// When offline the refresh indicators are closed and nothing is fetched, so mData and
			// the grid keep their current contents.
			CommonUtil.showNetIconToast(getActivity(), getActivity().getString(
					R.string.network_unavaiable));
			onLoad();
			return;
		} else {
			// Only the initial load shows the blocking progress dialog; pull gestures already show
			// the view's own indicator.
			if (oType.equals(OperateTypeEntity.INIT)) {
				CommonUtil.showProgressDialog(getActivity());
			}
			new HttpClient(getActivity(), new JSONObjectCallback() {

				@Override
				public void setServerResult(String data) {
					parseJson(data, oType);
				}

			}).execute(param, param1);
		}
	}

	// The indicators and dialog are closed first so every exit path, including failures, clears
	// them. A status other than "200" shows the server message, while a null status passes the
	// check. An empty or missing item list changes nothing, so a pull-up past the end only stops
	// the spinner.
	private void parseJson(final String mdata, final OperateTypeEntity oType) {
		onLoad();
		CommonUtil.dismissProgressDialog();
		ProductEntity entity = ProductEntity.constructFromJson(mdata);
		if (entity == null
				|| (entity != null && entity.status != null && !entity.status
						.equals("200"))) {
			CommonUtil.showNetIconToast(getActivity(), entity == null ? getString(R.string.network_exception) : entity.message);
			return;
		}
		if (entity != null && entity.items != null && entity.items.size() > 0) {
			// 解析秒杀数据放在items中
			for (int j = 0; j < entity.items.size(); j++) {
				// Every item receives the same seckill list from the reply, which showLocation
				// later reads per product.
				entity.items.get(j).seckills = entity.seckills;
			}
			// Pull-up appends, and load-more stays on only when the page was full and total is not
			// yet reached. Example: total 60 with pages of 27, 27 and 6; after page 2 mData holds
			// 54, which is not 60, so it stays on; page 3 has 6 items, fewer than 27, so it turns
			// off. Since 27 is a multiple of three, full pages add no placeholders, so the total
			// comparison counts real items only.
			if (oType.equals(OperateTypeEntity.PULL_UP)) {
				mPageIndex++;
				mData.addAll(entity.items);
				if (entity.items.size() >= mCount) {// 上拉时，要么全部显示完，要么还有新东西加入
					if (entity.total == mData.size()) {
						mPullToRefreshView.setPullLoadEnable(false);
					} else {
						mPullToRefreshView.setPullLoadEnable(true);
					}
				} else {
					mPullToRefreshView.setPullLoadEnable(false);
				}
			} else if (oType.equals(OperateTypeEntity.INIT)) {
				// INIT and PULL_DOWN both replace the list with the reply's list and restart
				// paging at page 2.
				mPageIndex = 2;
				mData = entity.items;
				if (mData.size() >= mCount) {
					if (entity.total == mData.size()) {
						mPullToRefreshView.setPullLoadEnable(false);
					} else {
						mPullToRefreshView.setPullLoadEnable(true);
					}
				} else {
					mPullToRefreshView.setPullLoadEnable(false);
				}
			} else if (oType.equals(OperateTypeEntity.PULL_DOWN)) {
				mPageIndex = 2;
				mData = entity.items;
				if (mData.size() >= mCount) {
					if (entity.total == mData.size()) {
						mPullToRefreshView.setPullLoadEnable(false);
					} else {
						mPullToRefreshView.setPullLoadEnable(true);
					}
				} else {
					mPullToRefreshView.setPullLoadEnable(false);
				}
			}
			// 补齐占位项，使每行满三个
			if (mData.size() >= 0) {
				// Pads the list to a multiple of three with items named ConstantCenter.indexnull.
				// Example: 28 items leave remainder 1, so two placeholders make 30; 29 items leave
				// remainder 2, so one is added. In the remainder-1 case the same Product instance
				// is added twice.
				int x = mData.size() % 3;
				if (x == 1) {
					Product p = new Product();
					p.name = ConstantCenter.indexnull;
					mData.add(p);
					mData.add(p);
				} else if (x == 2) {
					Product p = new Product();
					p.name = ConstantCenter.indexnull;
					mData.add(p);
				}
			}
			// The adapter is handed the list again because mData may now be a different object
			// from the one it was built with.
			mProductAdapter.changeData(mData);
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Requests the page that follows the last loaded one, using the filters fixed at
		// construction.
		getData(OperateTypeEntity.PULL_UP, mPageIndex, mCategory.id,
				mCommunityId, mShopId, mKeyword);
		Log.d("bundle", mType + "");
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Reloads from page 1; parseJson then replaces the list and resets mPageIndex.
		getData(OperateTypeEntity.PULL_DOWN, 1, mCategory.id, mCommunityId,
				mShopId, mKeyword);
	}

	@SuppressLint("SimpleDateFormat")
	private void onLoad() {
		mPullToRefreshView.onHeaderRefreshComplete();
		mPullToRefreshView.onFooterRefreshComplete();
	}

	@Override
	public void onDestroy() {
		ImageLoader.getInstance().clearMemoryCache();
		// Drops any pending countdown tick so the runnable does not post again after the fragment
		// is destroyed.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	private void initPop() {
		// The view is inflated without a parent and shown full screen. A tap on the outer view
		// dismisses the popup. The centre layout gets its own listener, which consumes its taps,
		// so they fall into onClick's default case instead of dismissing.
		mPopView = LayoutInflater.from(getActivity()).inflate(
				R.layout.pop_add_shopcard, null);
		mLayoutPopCenter = (RelativeLayout) mPopView
				.findViewById(R.id.layout_pop_center);
		mLayoutPopCenter.setOnClickListener(this);
		mPopView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPop != null) {
					mPop.dismiss();
				}
			}
		});
		mPopImgClose = (ImageView) mPopView.findViewById(R.id.img_0);
		mPopProductImageView = (ImageView) mPopView
				.findViewById(R.id.product_imageView);
		mPopImgClose.setOnClickListener(this);

		// Built once and reused for every product tap, so showLocation must reset all per-product
		// state.
		mPop = new PopupWindow(mPopView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		mPop.setFocusable(true);
		mPop.setBackgroundDrawable(new BitmapDrawable());
		mPopTvName = (TextView) mPopView.findViewById(R.id.tv_0);
		mPopTvPrice = (TextView) mPopView.findViewById(R.id.tv_1);
		mPopTvShopName = (TextView) mPopView.findViewById(R.id.tv_2);
		mPopTvSpecifications = (TextView) mPopView.findViewById(R.id.tv_3);
		mPopTvTitle = (TextView) mPopView.findViewById(R.id.tv_4);
		mPopTvSeckill = (TextView) mPopView.findViewById(R.id.tv_seckill);
		mPopImgMinus = (ImageView) mPopView.findViewById(R.id.minus_imageView);
		mPopImgPlus = (ImageView) mPopView.findViewById(R.id.plus_imageView);
		mPopTvBuyCount = (TextView) mPopView
				.findViewById(R.id.buycount_textView);
		mPopLlSubmit = (LinearLayout) mPopView.findViewById(R.id.ll_submit);
		mPopLlCount = (LinearLayout) mPopView.findViewById(R.id.ll_count);
		mPopSubmit = (Button) mPopView.findViewById(R.id.submit);
		mPopImgMinus.setOnClickListener(this);
		mPopImgPlus.setOnClickListener(this);
		mPopSubmit.setOnClickListener(this);
		mPopTvTime = (TextView) mPopView.findViewById(R.id.tv_time);
		mPopLlTime = (LinearLayout) mPopView.findViewById(R.id.ll_time);

	}

	public void showLocation(final Product product) {
		mProduct = product;
		mPopTvName.setText(product.name);
		mPopTvPrice.setText("￥" + product.price);
		mPopTvShopName.setText(product.shopName);
		mPopTvSpecifications.setText(product.specification);
		// The shop counts as open only when closed equals "N"; a missing shop or any other value
		// disables the submit button.
		if (product.shop != null && product.shop.closed != null
				&& product.shop.closed.equals("N")) {
			mPopSubmit.setBackgroundResource(R.drawable.btn_red_color);
			mPopSubmit.setClickable(true);
			mPopSubmit.setText("加入购物车");
		} else {
			mPopSubmit.setBackgroundResource(R.drawable.btn_gray);
			mPopSubmit.setClickable(false);
			mPopSubmit.setText("已打烊");
		}
		mPopTvSeckill.setVisibility(View.GONE);// 默认不显示秒杀
		// Both tags are cleared on every call so a previous seckill product's marks do not carry
		// over to this one.
		mPopSubmit.setTag(R.string.pref_product, null);
		mPopLlTime.setVisibility(View.GONE);
		mPopImgPlus.setTag(R.string.pref_product, null);
		// Only the first seckill window is checked, and its from and to values are parsed as epoch
		// milliseconds and compared with the current time. Tagging the plus button marks the
		// product as a seckill item for onClick.
		if (product.seckills != null && product.seckills.size() > 0) {
			int num = TextUtil.setParseInteger(product.stock);
			if (num > 0) {
				Long to = Long.parseLong(product.seckills.get(0).to);
				Long from = Long.parseLong(product.seckills.get(0).from);
				Long now = System.currentTimeMillis();
				mPopImgPlus.setTag(R.string.pref_product, product);
				// Inside the window the submit button is enabled and tagged with the product that
				// onClick will add.
				if (now >= from && now <= to) {
					mPopSubmit.setBackgroundResource(R.drawable.btn_red_color);
					mPopSubmit.setClickable(true);
					mPopSubmit.setText("立即秒杀");
					mPopSubmit.setTag(R.string.pref_product, product);

				} else if (now < from) {
					mPopSubmit.setText("未开始");
					mPopLlTime.setVisibility(View.VISIBLE);
					// Example: with 5000 ms left the label shows that span, the runnable then
					// ticks through 4000 down to 0, and on the tick that would reach -1000 it
					// enables buying.
					long time = from - now;
					mPopTvTime.setText(DateTimeUtil.converTime(time));
					recLen = time;
					// Pending ticks are removed before posting so reopening the popup never runs
					// two countdowns at once.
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

		// When the local cart already holds this product, the quantity row shows its stored number
		// instead of the submit row.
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
		// A stock of 1 or less disables minus; any seckill product disables both buttons, since
		// its quantity cannot change here.
		if (TextUtil.setParseInteger(product.stock) > 1) {
			mPopImgMinus.setEnabled(true);
			mPopImgPlus.setEnabled(true);
		} else {
			mPopImgMinus.setEnabled(false);
			mPopImgPlus.setEnabled(true);
		}
		if (product.seckills != null && product.seckills.size() > 0) {
			mPopImgMinus.setEnabled(false);
			mPopImgPlus.setEnabled(false);
		}
		UrlImageViewHelperLru.setUrlDrawable(mPopProductImageView, product.images+"!w300",
				getActivity().getResources().getDrawable(
						R.drawable.item_defaut_img));
		// The popup is centred over the fragment's layout_parent view, so this needs the
		// fragment's view to exist.
		mPop.showAtLocation((View) getView().findViewById(R.id.layout_parent),
				Gravity.CENTER, 0, 0);

	}

	// Milliseconds left until the seckill starts; showLocation sets it and the runnable counts it
	// down.
	private long recLen = 0;
	Handler handler = new Handler();
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Each tick subtracts one second and reschedules while the remainder is non-negative.
			// On expiry it enables buying and tags the submit button with mProduct as it stands at
			// that moment.
			recLen = recLen - 1000;
			if (recLen >= 0) {
				mPopTvTime.setText(DateTimeUtil.converTime(recLen));
				handler.postDelayed(this, 1000);
			} else {
				mPopSubmit.setText("立即秒杀");
				mPopSubmit.setBackgroundResource(R.drawable.btn_red_color);
				mPopSubmit.setClickable(true);
				mPopSubmit.setTag(R.string.pref_product, mProduct);
				mPopLlTime.setVisibility(View.GONE);
				recLen = 0;
				handler.removeCallbacks(runnable);

			}
		}
	};

	private void setOptions() {
		// RGB_565 uses two bytes per pixel instead of four, trading colour depth for memory.
		mOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.item_defaut_img)
				.showImageOnFail(R.drawable.item_defaut_img)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(100))
				.build();
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.submit:
			// Guarded against rapid double taps. A submit button tagged with an in-window seckill
			// product adds that product; otherwise mProduct is added. Either way the quantity row
			// replaces the submit row and the badge is recounted.
			if (!CommonUtil.isFastDoubleClick()) {
				mPopLlSubmit.setVisibility(View.GONE);
				mPopLlCount.setVisibility(View.VISIBLE);
				if (mPopSubmit.getTag(R.string.pref_product) != null) {
					Product p = (Product) mPopSubmit
							.getTag(R.string.pref_product);
					DBAdapter.addShopProduct(getActivity(), p, null,
							mPrefUtils);
					setPoint();
				} else {

					DBAdapter.addShopProduct(getActivity(), mProduct, null,
							mPrefUtils);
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
			// The count shown in the popup is the source of truth. It goes down only while above
			// 1, with DBAdapter.delect called for the product id, and minus is disabled once it
			// reaches 1.
			int count = Integer.parseInt(mPopTvBuyCount.getText().toString()
					.trim());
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
			// The count goes up only while it is below both the stock and
			// ConstantCenter.product_limit_count. A tagged seckill product never increments and
			// shows a one-item toast instead. Example: with stock 3 and a shown count of 2, a tap
			// makes it 3 and the stock-left toast appears.
			int count_bak = Integer.parseInt(mPopTvBuyCount.getText()
					.toString().trim());
			if (mProduct.stock != null && count_bak < Long.parseLong(mProduct.stock)) {
				if (count_bak < ConstantCenter.product_limit_count) {
					if (mPopImgPlus.getTag(R.string.pref_product) != null) {
						// 判断该商品是否是秒杀商品
						mPopImgMinus.setEnabled(true);
						CommonUtil.showIconToast(getActivity(), "只能购买一件秒杀商品",
								R.drawable.icon_tip);
					} else {
						count_bak++;
						mPopTvBuyCount.setText(count_bak + "");
						mPopImgMinus.setEnabled(true);
						DBAdapter.addShopProduct(getActivity(), mProduct, null,
								mPrefUtils);
						setPoint();
					}
				} else {
					CommonUtil.showToast(getActivity(), "亲，超过购买限额");
					mPopImgPlus.setEnabled(false);
				}
			}
			if (mProduct.stock != null && count_bak == Long.parseLong(mProduct.stock)) {
				CommonUtil.showToast(getActivity(), "亲，库存只剩下"
						+ mProduct.stock);
			}
			break;
		default:
			break;
		}
	}

	// Sums the number field of every row in the ShoppingCar table and writes it to MainActivity's
	// static badge. The background is picked by digit count: 1 to 9, 10 to 99, or 100 and up; for
	// example, 12 uses product_point_hlight2. A total of 0 hides the badge.
	private void setPoint() {
		int pnum = 0;
		ArrayList<Product> products = DBUtils.selectAllSelectProduct(
				getActivity(), DBAdapter.ShoppingCar);
		for (int i = 0; i < products.size(); i++) {
			pnum += Integer.parseInt(products.get(i).number);

		}
		MainActivity.mPointNumber = pnum;
		if (pnum > 0) {
			if (pnum < 10) {
				MainActivity.mPoint
						.setBackgroundResource(R.drawable.product_point_hlight);
			} else if (pnum < 100) {
				MainActivity.mPoint
						.setBackgroundResource(R.drawable.product_point_hlight2);
			} else {
				MainActivity.mPoint
						.setBackgroundResource(R.drawable.product_point_hlight3);
			}
			MainActivity.mPoint.setText(pnum + "");
			MainActivity.mPoint.setVisibility(View.VISIBLE);
		} else {
			MainActivity.mPoint.setVisibility(View.GONE);

		}
	}

	// Copies the popup image into a 260 by 260 view and flies it from the image's window position.
	// If the copy runs out of memory the view stays empty and the animation still plays.
	private void setAnimLayout() {
		int[] start_location = new int[2];
		mPopProductImageView.getLocationInWindow(start_location);
		buyImg = new ImageView(getActivity());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(260, 260);
		buyImg.setLayoutParams(lp);
		try {
			mPopProductImageView.setDrawingCacheEnabled(true);
			buyImg.setImageBitmap(BitmapCacheTool.getInstance().getImage(
					mProduct.images, mPopProductImageView));
			mPopProductImageView.setDrawingCacheEnabled(false);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
		}
		setAnim(buyImg, start_location);
	}

	private ViewGroup anim_mask_layout;// 动画层

	private ViewGroup createAnimLayout() {
		// Each call adds a new full layer to the window's decor view; the layer gets the id
		// Integer.MAX_VALUE.
		ViewGroup rootView = (ViewGroup) getActivity().getWindow()
				.getDecorView();
		LinearLayout animLayout = new LinearLayout(getActivity());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				-101, -101);
		lp.gravity = Gravity.CENTER_HORIZONTAL;

		animLayout.setLayoutParams(lp);
		animLayout.setId(Integer.MAX_VALUE);

		rootView.addView(animLayout);
		return animLayout;
	}

	/**
	 * @Description: 这里主要是为上面 的动画层里面 添加一个 view
	 * @param view
	 * @param location
	 * @return View
	 */
	private View addViewToAnimLayout(final View view, int[] location) {

		int x = location[0];
		int y = location[1];

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		// Example: a start location of (100, 800) gives a left margin of 100 and a top margin of
		// 800 * 9 / 16 = 450.
		lp.leftMargin = x;
		lp.topMargin = y * 9 / 16;
		view.setLayoutParams(lp);

		return view;
	}

	private void setAnim(final View v, int[] start_location) {
		anim_mask_layout = null;
		anim_mask_layout = createAnimLayout();
		if (anim_mask_layout != null) {
			TextView tv = new TextView(getActivity());
			// A blank TextView is added ahead of the flying view inside the layer.
			tv.setText("        ");
			anim_mask_layout.addView(tv);
			anim_mask_layout.addView(v);// 把动画小球添加到动画层
		}
		final View view = addViewToAnimLayout(v, start_location);
		int[] end_location = new int[2];// 这是用来存储动画结束位置的X、Y坐标
		end_location[0] = -20;
		end_location[1] = CommonUtil.getDisplayMetrics(getActivity()).heightPixels;

		// The image shrinks from 1.5x to 0.1x, pivoting on its horizontal centre and near its top
		// edge.
		ScaleAnimation mScaleAnimation = new ScaleAnimation(1.5f, 0.1f, 1.5f,
				0.1f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.1f);
		mScaleAnimation.setDuration(300);
		mScaleAnimation.setFillAfter(true);
		// 计算位移
		int endX = -(end_location[0] - start_location[0]) * 2;
		int endY = (end_location[1] - start_location[1]) / 2;
		Log.d("location", "start_location" + endY + "location:" + endX
				+ "start_location[0]" + start_location[0] + "--"
				+ start_location[1]);
		TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX, 0, 0);
		translateAnimationX.setInterpolator(new LinearInterpolator());
		translateAnimationX.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationX.setFillAfter(true);

		// The vertical move starts offset by endY and accelerates back to the view's laid-out
		// position.
		TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, endY, 0);
		translateAnimationY.setInterpolator(new AccelerateInterpolator());
		translateAnimationY.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationX.setFillAfter(true);

		AnimationSet set = new AnimationSet(false);
		set.addAnimation(mScaleAnimation);
		set.setFillAfter(false);
		set.addAnimation(translateAnimationY);
		set.addAnimation(translateAnimationX);
		// The set's 300 ms duration is applied to all three child animations.
		set.setDuration(300);// 动画的执行时间
		view.startAnimation(set);
		// 动画监听事件
		set.setAnimationListener(new AnimationListener() {
			// 动画的开始
			@Override
			public void onAnimationStart(Animation animation) {
				v.setVisibility(View.VISIBLE);
			}

			// 动画的结束
			@Override
			public void onAnimationEnd(Animation animation) {
				// The view is hidden when the flight ends, because the set does not keep its final
				// state.
				v.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});

	}
}
