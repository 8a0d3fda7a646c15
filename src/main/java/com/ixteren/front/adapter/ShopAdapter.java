/*
 * Renders one row per Shop with the shop image, name, address, goods and sales counts, opening
 * hours as "from-to" and a formatted distance. Glide loads the image into the icon. The closed
 * flag decides whether the icon_tag overlay is shown, and every bind reapplies all text colors and
 * the time background. changeData swaps in a new list and refreshes. Any error while binding is
 * printed, and the view is returned as far as it was bound.
 */
package com.ixteren.front.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ixteren.front.R;
import com.ixteren.front.entity.Shop;
import com.ixteren.front.utils.TextUtil;
import com.ixteren.front.utils.Utils;

import java.util.List;

public class ShopAdapter extends SuperBaseAdapter{
	private Activity mContext;

	private List<Shop> mData;

	private ViewHolder mViewHolder = null;

	public ShopAdapter(Activity c, List<Shop> list) {
		super(c);
		this.mContext = c;
		this.mData = list;
	}

	@Override
	public int getCount() {
		// A null list and an empty list both give zero rows.
		return mData == null || mData.isEmpty() ? 0 : mData.size();
	}

	public void changeData(List<Shop>list) {
		this.mData = list;
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null or empty list; a position outside a non-empty list throws from
		// List.get.
		return mData == null || mData.isEmpty() ? null : mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_shop, null);
				mViewHolder = new ViewHolder();
				mViewHolder.title = (TextView) convertView.findViewById(R.id.title);
				mViewHolder.address = (TextView) convertView.findViewById(R.id.address);
				mViewHolder.total = (TextView) convertView.findViewById(R.id.total);
				mViewHolder.sell = (TextView) convertView.findViewById(R.id.sell);
				mViewHolder.time = (TextView) convertView.findViewById(R.id.time);
				mViewHolder.distance = (TextView) convertView.findViewById(R.id.distance);
				mViewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
				mViewHolder.icon_tag = (ImageView) convertView.findViewById(R.id.icon_tag);
				// The holder is kept as the view's tag so recycled rows skip the eight
				// findViewById lookups.
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			final Shop item = mData.get(position);
			
			// The suffix "!w180" is appended to the image URL, and item_defaut_img shows until the
			// image arrives. Glide keeps the source data in its disk cache and center-crops the
			// image into the icon. Passing the Activity to Glide.with ties the request to that
			// activity's lifecycle.
			Glide.with(mContext)
			.load(item.image + "!w180")
			.placeholder(R.drawable.item_defaut_img)
			.crossFade()
			.diskCacheStrategy(DiskCacheStrategy.SOURCE)
			.centerCrop()
			.into(mViewHolder.icon);

			mViewHolder.title.setText(item.name);
			
			// Only "Y" or "y" shows the tag; null or any other value hides it. The else branch
			// must reset it to GONE because a recycled row may still show another shop's tag.
			if (item.closed != null && item.closed.equalsIgnoreCase("Y")) {
				mViewHolder.icon_tag.setVisibility(View.VISIBLE);
				// Colors are set on every bind so a recycled row never keeps styling from the shop
				// it showed before.
				mViewHolder.time.setBackgroundColor(mContext.getResources().getColor(R.color.green_dan));
				mViewHolder.address.setTextColor(mContext.getResources().getColor(R.color.black));
				mViewHolder.distance.setTextColor(mContext.getResources().getColor(R.color.black));
				mViewHolder.title.setTextColor(mContext.getResources().getColor(R.color.black));
				mViewHolder.total.setTextColor(mContext.getResources().getColor(R.color.gray_dan));
				mViewHolder.sell.setTextColor(mContext.getResources().getColor(R.color.gray_dan));
			}else{
				mViewHolder.icon_tag.setVisibility(View.GONE);
				mViewHolder.time.setBackgroundColor(mContext.getResources().getColor(R.color.green_dan));
				mViewHolder.address.setTextColor(mContext.getResources().getColor(R.color.black));
				mViewHolder.distance.setTextColor(mContext.getResources().getColor(R.color.black));
				mViewHolder.title.setTextColor(mContext.getResources().getColor(R.color.black));
				mViewHolder.total.setTextColor(mContext.getResources().getColor(R.color.gray_dan));
				mViewHolder.sell.setTextColor(mContext.getResources().getColor(R.color.gray_dan));
			}
			
			TextUtil.setText(mViewHolder.address, item.address);
			// Each count gets a fixed label in front: one for goods, one for sales.
			mViewHolder.total.setText("商品:"+item.goods);
			mViewHolder.sell.setText("销量:"+item.sales);

			// For openFrom "09:00" and openTo "21:00" this gives "09:00-21:00"; a null field is
			// printed as "null" by String.format.
			String time = String.format("%s-%s", item.openFrom,item.openTo);
			mViewHolder.time.setText(time);

			mViewHolder.distance.setText(Utils.formatDistance(item.distance));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	static class ViewHolder {
		public TextView title,address,total,sell,time,distance;
		/**
		 * icon receives the Glide image, and icon_tag is the overlay shown only for closed shops.
		 */
		public ImageView icon,icon_tag;
	}
}
