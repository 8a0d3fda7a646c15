/*
 * Binds order line items to item_order_detail rows showing unit price, total price, name, quantity
 * and a product image. getView inflates a row or reuses one through the ViewHolder tag and fills
 * it from the map at that position. changeData swaps the list and rebinds.
 */
package com.ixteren.front.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ixteren.front.R;
import com.ixteren.front.utils.TextUtil;

import java.util.HashMap;
import java.util.List;

public class OrderDetailListAdapter extends BaseAdapter {

	private List<HashMap<String, Object>> data;
	private Activity context;

	public OrderDetailListAdapter(Activity c, List<HashMap<String, Object>> list) {
		this.context = c;
		this.data = list;
	}

	@Override
	public int getCount() {
		// A null or empty list reports 0 rows.
		return data == null || data.isEmpty() ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data == null || data.isEmpty() ? null : data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void changeData(List<HashMap<String, Object>> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Errors are printed and swallowed; if a map has no image, the Glide line throws after the
		// texts are already set, so only the image stays unloaded.
		try {
			ViewHolder viewholder;
			if (convertView == null) {
				viewholder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_order_detail, null);
				viewholder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
				viewholder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				viewholder.tvPrice = (TextView) convertView
						.findViewById(R.id.tv_price);
				viewholder.imgProduct = (ImageView) convertView.findViewById(R.id.img_0);
				viewholder.tv_total_price = (TextView) convertView.findViewById(R.id.tv_total_price);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}
			HashMap<String, Object> item = data.get(position);
			// Map values go to TextUtil.setText as they are, with no price formatting here.
			TextUtil.setText(viewholder.tvPrice, item.get("price"));
			TextUtil.setText(viewholder.tv_total_price, item.get("totalPrice"));
			TextUtil.setText(viewholder.tvName, item.get("name"));
			TextUtil.setText(viewholder.tv_num, item.get("quantity"));
			// "!w180" is appended to the image URL; the source image is cached on disk and
			// center-cropped into the row.
			Glide.with(context).load(item.get("image").toString()+"!w180").diskCacheStrategy(DiskCacheStrategy.SOURCE).centerCrop().into(viewholder.imgProduct);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Cached views for one row, stored as the row view's tag.
	 */
	class ViewHolder {
		TextView tvName, tvPrice, tv_num,tv_total_price;
		ImageView imgProduct;
	}

}
