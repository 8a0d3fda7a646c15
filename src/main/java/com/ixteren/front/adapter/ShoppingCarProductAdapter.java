/*
 * Renders each product in one shop's cart grid with its name, specification, price, image and a
 * buy count read from DBAdapter, plus minus and plus buttons. The buttons change the stored
 * quantity through DBAdapter.delect and DBAdapter.addShopProduct, then report -1 or 1 to the
 * PlusAndMinusCallback so the owner can recompute totals. Rows read mData by position both when
 * bound and when clicked.
 */
package com.ixteren.front.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixteren.front.R;
import com.ixteren.front.callback.PlusAndMinusCallback;
import com.ixteren.front.db.DBAdapter;
import com.ixteren.front.entity.Product;
import com.ixteren.front.urlimageviewhelper.UrlImageViewHelperLru;
import com.ixteren.front.utils.CommonUtil;
import com.ixteren.front.utils.ConstantCenter;
import com.ixteren.front.utils.DialogUtils;
import com.ixteren.front.utils.SharedPreferencesUtils;

import java.util.ArrayList;

public class ShoppingCarProductAdapter extends SuperBaseAdapter {
	private Activity mContext;
	private ViewHolder mViewholder;
	private ArrayList<Product> mData;
	private PlusAndMinusCallback mPlusAndMinusCallback;
	private SharedPreferencesUtils mPrefUtils;

	public ShoppingCarProductAdapter(Activity context,
			SharedPreferencesUtils mPrefUtils, ArrayList<Product> list,
			PlusAndMinusCallback plusAndMinusCallback) {
		super(context);
		mContext = context;
		this.mData = list;
		this.mPlusAndMinusCallback = plusAndMinusCallback;
		this.mPrefUtils = mPrefUtils;
	}

	@Override
	public int getCount() {
		if (mData != null && !mData.isEmpty()) {
			return mData.size();
		} else {
			return 0;
		}
	}

	public void changeData(ArrayList<Product> list) {
		mData = list;
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		if (mData != null && !mData.isEmpty()) {
			return mData.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Any failure, such as a stock value that is not an integer, leaves the row partly bound
		// and still returns the view.
		try {
			if (convertView == null) {
				mViewholder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_shopping_product_car, null);

				mViewholder.tv_0 = (TextView) convertView
						.findViewById(R.id.tv_0);
				mViewholder.tv_1 = (TextView) convertView
						.findViewById(R.id.tv_1);
				mViewholder.tv_2 = (TextView) convertView
						.findViewById(R.id.tv_2);
				mViewholder.minus_img = (ImageView) convertView
						.findViewById(R.id.minus_imageView);
				mViewholder.plus_img = (ImageView) convertView
						.findViewById(R.id.plus_imageView);
				mViewholder.img_0 = (ImageView) convertView
						.findViewById(R.id.img_0);
				mViewholder.buyCount_tv = (TextView) convertView
						.findViewById(R.id.buycount_textView);
				convertView.setTag(mViewholder);
			} else {
				mViewholder = (ViewHolder) convertView.getTag();
			}
			// the row's own holder, so click handlers act on this row
			final ViewHolder holder = mViewholder;
			final Product item = mData.get(position);
			if (item != null) {
				mViewholder.tv_0.setText(item.name);
				mViewholder.tv_1.setText(item.specification);
				mViewholder.tv_2.setText(item.price + "元");
				// Skips reloading when the image view's tag already equals the URL or the URL
				// followed by the position; the request adds "!w180" to the URL.
				if (!item.images.equals(mViewholder.img_0.getTag())
						&& !(item.images + position)
								.equals(mViewholder.img_0.getTag())) {
					UrlImageViewHelperLru.setUrlDrawable(mViewholder.img_0,
							item.images + "!w180", mContext.getResources()
									.getDrawable(R.drawable.item_defaut_img));
				}
				// The count shown comes from the stored cart row for this product id; with no
				// stored row it shows 1.
				final Product p = DBAdapter.getProduct(mContext, item.id);
				if (p == null || p.id == null) {
					mViewholder.buyCount_tv.setText("1");
				} else {
					mViewholder.buyCount_tv.setText(p.number);
				}

				final int count_stock = Integer.parseInt(item.stock);
				mViewholder.minus_img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The count is read from the stored row fetched at bind time, not from the
						// text shown.
						int bakcount = 1;
						if (p != null && p.id != null) {
							bakcount = Integer.parseInt(p.number);
						}
						// At a count of 1 the product is only removed after the user confirms in
						// the dialog, and the callback then reports -1.
						if (bakcount == 1) {
							DialogUtils.ShowDialog(mContext, "刷脸卡提示",
									"确定要删除这件商品吗",
									new DialogUtils.DialogCallBack() {
										@Override
										public void callBack() {
											boolean b = DBAdapter.delect(
													mContext, mData
															.get(position).id);
											mPlusAndMinusCallback.callBack(
													position, -1);
											Log.d("Index", "b" + b);
										}
									});

						}
						// Above 1 the shown count drops by one, plus is enabled again, and delect
						// is called once for the one unit removed.
						if (bakcount > 1) {
							bakcount -= 1;
							holder.buyCount_tv.setText(bakcount + "");
							holder.plus_img.setEnabled(true);
							DBAdapter
									.delect(mContext, mData.get(position).id);
							mPlusAndMinusCallback.callBack(position, -1);
						}

					}
				});
				// 加
				mViewholder.plus_img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Items flagged "true" for seckill cannot be increased at all.
						if (mData.get(position).seckill != null
								&& mData.get(position).seckill.equals("true")) {
							CommonUtil
									.showIconToast(mContext, "只能够购买一件秒杀商品",
											R.drawable.icon_tip);
						} else {
							// Plus reads the count from the text, so repeated taps build on the
							// value shown on screen.
							int bakcount = Integer
									.parseInt(holder.buyCount_tv.getText()
											.toString().trim());
							// It grows only while below both stock and product_limit_count;
							// reaching the limit disables plus.
							if (bakcount < count_stock) {
								if (bakcount < ConstantCenter.product_limit_count) {
									bakcount += 1;
									holder.buyCount_tv.setText(bakcount
											+ "");
									holder.minus_img.setEnabled(true);
									DBAdapter.addShopProduct(mContext,
											mData.get(position), null,
											mPrefUtils);
									mPlusAndMinusCallback.callBack(position, 1);
								} else {
									CommonUtil.showToast(mContext, "亲，超过购买限额");
									holder.plus_img.setEnabled(false);
								}
							}
							// Runs after the increment, so with stock 3 a tap at 2 shows 3 and
							// then the low-stock toast.
							if (bakcount == count_stock) {
								CommonUtil.showToast(mContext, "亲，库存只剩下"
										+ count_stock);
							}
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Holds the row's views, found once per inflated row and reused through the view tag.
	 */
	static final class ViewHolder {
		TextView tv_0, tv_1, tv_2, buyCount_tv;
		ImageView minus_img, plus_img, img_0;
	}

}
