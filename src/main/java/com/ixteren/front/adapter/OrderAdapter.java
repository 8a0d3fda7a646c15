/*
 * Binds a list of order maps to list_order rows. Each row shows the shop name, the status, the
 * order date, up to two line items, an item count and a total that adds shipping. getView inflates
 * a row or reuses one through the ViewHolder tag, then fills it from the map at that position;
 * fillFirstItem and fillSecondItem fill the two item slots and load their images with Glide. The
 * action button and the call button share the listener given to the constructor, which tells rows
 * apart by the tags set here. changeData swaps the list and makes the list view rebind.
 */
package com.ixteren.front.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ixteren.front.R;
import com.ixteren.front.utils.DateTimeUtil;
import com.ixteren.front.utils.TextUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderAdapter extends SuperBaseAdapter {

	/**
	 * Order maps keyed by field names such as status, items, createdTime and shopName; a null or
	 * empty list makes getCount report 0.
	 */
	private List<HashMap<String, Object>> mData;

	private Context mContext;

	/**
	 * Shared by btn_oprate1 and order_call in every row; the handler learns which order was tapped
	 * only from the tags that getView sets on those buttons.
	 */
	private OnClickListener mListener;

	public OrderAdapter(Context c, List<HashMap<String, Object>> list,
			OnClickListener listener) {
		super(c);
		this.mContext = c;
		this.mData = list;
		this.mListener = listener;
	}

	@Override
	public int getCount() {
		return mData == null || mData.isEmpty() ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData == null || mData.isEmpty() ? null : mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Stores the given list reference as it is, then triggers a full rebind of the visible rows.
	 */
	public void changeData(List<HashMap<String, Object>> data) {
		this.mData = data;
		notifyDataSetChanged();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Any exception while binding is printed and swallowed, so a malformed order leaves its
		// row partly filled instead of crashing the list.
		try {
			ViewHolder viewholder;
			// A new row is inflated and its views are looked up once; a recycled row reuses the
			// holder stored in its tag.
			if (convertView == null) {
				viewholder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.list_order, null);
				viewholder.tv_statu = (TextView) convertView
						.findViewById(R.id.tv_statu);
				viewholder.tv_1 = (TextView) convertView.findViewById(R.id.tv_1);
				viewholder.tv_2 = (TextView) convertView.findViewById(R.id.tv_2);
				viewholder.img_0 = (ImageView) convertView
						.findViewById(R.id.img_0);
				viewholder.tv_price = (TextView) convertView
						.findViewById(R.id.coupons_price_num_tv);
				viewholder.tv_count = (TextView) convertView
						.findViewById(R.id.coupons_inventory_tv);
				viewholder.order_name = (TextView) convertView
						.findViewById(R.id.order_name);
				viewholder.tv_12 = (TextView) convertView
						.findViewById(R.id.tv_12);
				viewholder.img_02 = (ImageView) convertView
						.findViewById(R.id.img_02);
				viewholder.img_line = (ImageView) convertView
						.findViewById(R.id.img_line);
				viewholder.tv_price2 = (TextView) convertView
						.findViewById(R.id.coupons_price_num_tv2);
				viewholder.tv_count2 = (TextView) convertView
						.findViewById(R.id.coupons_inventory_tv2);
				viewholder.img_next = (ImageView) convertView
						.findViewById(R.id.img_next);
				viewholder.tv_total = (TextView) convertView
						.findViewById(R.id.all_tv);
				viewholder.tv_total_num = (TextView) convertView
						.findViewById(R.id.total_num_tv);
				viewholder.operate_layout = (LinearLayout) convertView
						.findViewById(R.id.order_layout);
				viewholder.btn_oprate1 = (Button) convertView
						.findViewById(R.id.order_operate_btn1);
				viewholder.order_call = (Button) convertView
						.findViewById(R.id.order_call);
				viewholder.item_1 = (LinearLayout) convertView
						.findViewById(R.id.item_1);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}
			HashMap<String, Object> item = mData.get(position);
			// Reset to visible first because a recycled row may have been hidden by a completed or
			// cancelled order; a status outside the five handled codes keeps it visible.
			viewholder.operate_layout.setVisibility(View.VISIBLE);
			// A keyed tag holds the order id, separate from the plain tag that holds the status
			// code, so the click handler can read both from the same button.
			viewholder.btn_oprate1.setTag(R.id.order_layout, item.get("id"));
			if (item.get("status") != null
					&& String.valueOf(item.get("status").toString()) != null) {
				String sta = item.get("status").toString();
				// N待发货 D已发货 R已收货 C已完成 X已取消
				if (sta.equals("N")) {
					TextUtil.setText(viewholder.tv_statu, "待发货");
					viewholder.operate_layout.setVisibility(View.VISIBLE);
					viewholder.btn_oprate1.setText("取消订单");
					viewholder.btn_oprate1.setTag(sta);
				} else if (sta.equals("D")) {
					TextUtil.setText(viewholder.tv_statu, "已发货");
					viewholder.operate_layout.setVisibility(View.VISIBLE);
					viewholder.btn_oprate1.setText("确认收货");
					viewholder.btn_oprate1.setTag(sta);
				} else if (sta.equals("R")) {
					TextUtil.setText(viewholder.tv_statu, "已收货");
					viewholder.operate_layout.setVisibility(View.VISIBLE);
					viewholder.btn_oprate1.setText("评价");
					viewholder.btn_oprate1.setTag(sta);
				} else if (sta.equals("C")) {
					TextUtil.setText(viewholder.tv_statu, "已完成");
					viewholder.operate_layout.setVisibility(View.GONE);
				} else if (sta.equals("X")) {
					TextUtil.setText(viewholder.tv_statu, "已取消");
					viewholder.operate_layout.setVisibility(View.GONE);
				}
				// The action listener is attached only when a status is present.
				viewholder.btn_oprate1.setOnClickListener(mListener);
			}
			// The call button carries the whole order map as its tag rather than just the id.
			viewholder.order_call.setOnClickListener(mListener);
			viewholder.order_call.setTag(item);

			TextUtil.setText(viewholder.order_name, item.get("shopName"));

			// createdTime is parsed as a long for DateTimeUtil.convert; a non-numeric value
			// throws, and the outer catch leaves the rest of the row unbound.
			if (item.get("createdTime") != null
					&& item.get("createdTime").toString().length() > 0) {
				TextUtil.setText(viewholder.tv_2, "下单日期："
						+ DateTimeUtil.convert(Long.parseLong(item.get(
								"createdTime").toString())));
			}
			if (item.get("items") != null) {
				@SuppressWarnings("unchecked")
				List<Map<String, Object>> list = (List<Map<String, Object>>) item
						.get("items");
				if (list != null && list.size() > 0) {
					// One item hides the second slot and its divider, and two or more items show
					// them; more than two also shows img_next, because only two items are drawn.
					// For example, with three items both slots, the divider and img_next are
					// visible.
					if (list.size() == 1) {
						viewholder.item_1.setVisibility(View.GONE);
						viewholder.img_line.setVisibility(View.GONE);
					} else {
						viewholder.item_1.setVisibility(View.VISIBLE);
						viewholder.img_line.setVisibility(View.VISIBLE);
					}
					if (list.size() > 2) {
						viewholder.img_next.setVisibility(View.VISIBLE);
					} else {
						viewholder.img_next.setVisibility(View.GONE);
					}
					// totalnum sums the quantity of every item, so quantities 2 and 1 give 3 in
					// tv_total_num.
					int totalnum = 0;
					double totalprice = 0;
					for (int i = 0; i < list.size(); i++) {
						Map<String, Object> map = list.get(i);
						int num = TextUtil.setParseInteger(map.get("quantity"));
						double price = TextUtil.setParseDouble(map.get("price"));
						totalprice += num * price;
						totalnum += num;
					}
					// Keeps one decimal place, so 12.34 is shown as 12.3.
					DecimalFormat format = new DecimalFormat("0.0");
					// The shown total is the order's totalPrice plus shipRealCharge, so 17.0 + 5
					// shows ￥22.0; tv_total is only set when totalPrice exists.
					if (item.get("totalPrice") != null) {
						Double totalPrice = TextUtil.setParseDouble(item
								.get("totalPrice"))
								+ TextUtil.setParseDouble(item
										.get("shipRealCharge"));
						TextUtil.setText(viewholder.tv_total, "合计：￥"
								+ format.format(totalPrice));
					}
					TextUtil.setText(viewholder.tv_total_num, totalnum);
					Map<String, Object> firstItem = list.get(0);
					if (firstItem != null) {
						fillFirstItem(firstItem, viewholder.tv_1,
								viewholder.tv_count, viewholder.tv_price,
								viewholder.img_0, format, position);
					}
					if (list.size() >= 2) {
						Map<String, Object> secondItem = list.get(1);
						if (secondItem != null) {
							fillSecondItem(secondItem, viewholder.tv_12,
									viewholder.tv_count2,
									viewholder.tv_price2, viewholder.img_02,
									format, position);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Fills the second item slot with the name, the quantity as "x" followed by the raw value, and
	 * a line price of quantity times unit price, so 2 × 3.5 gives ￥7.0. "!w180" is appended to the
	 * image URL, and Glide caches the source on disk and center-crops it.
	 */
	private void fillSecondItem(Map<String, Object> secondItem, TextView tv_12,
			TextView tv_count2, TextView tv_price2, ImageView img_02,
			DecimalFormat format, int position) {
		TextUtil.setText(tv_12, secondItem.get("name"));
		int num = TextUtil.setParseInteger(secondItem.get("quantity"));
		double price = TextUtil.setParseDouble(secondItem.get("price"));
		TextUtil.setText(tv_price2, "￥" + format.format(num * price));
		TextUtil.setText(tv_count2, "x" + secondItem.get("quantity"));
		try {
			if (secondItem.get("image") != null) {
				Glide.with(mContext)
						.load(secondItem.get("image").toString() + "!w180")
						.diskCacheStrategy(DiskCacheStrategy.SOURCE)
						.centerCrop().into(img_02);
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			ImageLoader.getInstance().clearMemoryCache();
		}
	}

	/**
	 * Works like fillSecondItem but for the first slot.
	 */
	private void fillFirstItem(Map<String, Object> firstItem, TextView tv_1,
			TextView tv_count, TextView tv_price, ImageView img_0,
			DecimalFormat format, int position) {
		TextUtil.setText(tv_1, firstItem.get("name"));
		TextUtil.setText(tv_count, "x" + firstItem.get("quantity"));
		int num = TextUtil.setParseInteger(firstItem.get("quantity"));
		double price = TextUtil.setParseDouble(firstItem.get("price"));
		TextUtil.setText(tv_price, "￥" + format.format(num * price));
		try {
			if (firstItem.get("image") != null) {

				Glide.with(mContext)
						.load(firstItem.get("image").toString() + "!w180")
						.diskCacheStrategy(DiskCacheStrategy.SOURCE)
						.centerCrop().into(img_0);
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cached views for one list_order row, stored as the row view's tag.
	 */
	class ViewHolder {
		LinearLayout item_0, item_1;
		TextView order_name, tv_statu, tv_price, tv_count, tv_price2, tv_total,
				tv_count2, tv_1, tv_12, tv_2, tv_total_num;
		LinearLayout operate_layout;
		Button btn_oprate1, order_call;
		ImageView img_next, img_02, img_0, img_line;
	}

}
