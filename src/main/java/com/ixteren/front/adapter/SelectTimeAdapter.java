/*
 * Shows a list of maps as single-text rows in the item_city layout, one row per map, and takes
 * each row's text from the map's non-null values. changeData replaces the list and refreshes the
 * view.
 */
package com.ixteren.front.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixteren.front.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectTimeAdapter extends SuperBaseAdapter{

	private Activity mContext;

	private List<HashMap<String,Object>> mData;

	private ViewHolder mViewHolder = null;

	public SelectTimeAdapter(Activity c, List<HashMap<String,Object>> list) {
		super(c);
		this.mContext = c;
		this.mData = list;
	}

	@Override
	public int getCount() {
		// Null and empty lists both count as zero rows.
		return mData == null || mData.isEmpty() ? 0 : mData.size();
	}

	public void changeData(List<HashMap<String,Object>> list) {
		this.mData = list;
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null or empty list; otherwise the List's own bounds checking applies.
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
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_city, null);
				mViewHolder = new ViewHolder();
				mViewHolder.tv_0 = (TextView) convertView.findViewById(R.id.item_textView);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			HashMap<String,Object> item = mData.get(position);

			// Each non-null value overwrites the text, so with one non-null value that value
			// shows. With several, the visible one depends on HashMap iteration order. If every
			// value is null, a recycled row keeps its previous text.
			for(Map.Entry<String, Object> entry  : item.entrySet()){
				if(entry.getValue() != null){
					mViewHolder.tv_0.setText(entry.getValue().toString());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	static class ViewHolder {
		/**
		 * Only tv_0 is assigned in getView; tv_1 and tv_2 stay null.
		 */
		public TextView tv_0, tv_1, tv_2;
	}
}
