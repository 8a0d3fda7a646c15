/*
 * Binds a list of ReasonEntity.Reason items to rows that show a label and a check icon, and
 * highlights rows whose select field is the string "true". A tap on a row's check area does not
 * change any item here. It only passes the row position to the SelectCallback. A new selection
 * therefore appears only after the callback's owner updates the items' select values and refreshes
 * the list, for example through changeData, which swaps in the list and calls
 * notifyDataSetChanged.
 */
package com.ixteren.front.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixteren.front.R;
import com.ixteren.front.callback.SelectCallback;
import com.ixteren.front.entity.ReasonEntity;

import java.util.ArrayList;

public class ReasonAdapter extends BaseAdapter{
	
	private Activity mContext;
	
	private ArrayList<ReasonEntity.Reason> data;
	
	private ViewHolder mViewholder;
	
	private SelectCallback selectCallback;
	
	int index = -1;
	
	public ReasonAdapter(Activity c, ArrayList<ReasonEntity.Reason> list,SelectCallback selectCallback) {
		this.mContext = c;
		this.data = list;
		this.selectCallback = selectCallback;
	}
	
	@Override
	public int getCount() {
		// A null list and an empty list both give zero rows, so the list view never calls getView
		// on missing data.
		return data == null || data.isEmpty() ? 0 : data.size();
	}
	
	public void changeData(ArrayList<ReasonEntity.Reason> list){
		this.data = list;
		notifyDataSetChanged();
	}
	
	@Override
	public Object getItem(int position) {
		// Returns null for a null or empty list; on a non-empty list, a position out of range
		// throws from ArrayList.get.
		return data == null || data.isEmpty() ? null : data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			if (convertView == null) {
				mViewholder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_reason, null);
				mViewholder.itemName = (TextView) convertView.findViewById(R.id.tv_0);
				mViewholder.iv_check = (ImageView) convertView.findViewById(R.id.iv_check);
				mViewholder.ll_check = (LinearLayout) convertView.findViewById(R.id.ll_check);
				// The holder is stored as the view's tag, so a recycled row reuses its looked-up
				// children instead of calling findViewById again.
				convertView.setTag(mViewholder);
			} else {
				mViewholder = (ViewHolder) convertView.getTag();
			}
			ReasonEntity.Reason item = data.get(position);
			if (item != null) {
				
				mViewholder.itemName.setText(item.cnLabel);
				// Only the exact string "true" counts as selected; null, "TRUE" or any other value
				// gets the unselected icon and gray text.
				if(item.select != null && item.select.equals("true")){
					mViewholder.iv_check.setImageResource(R.drawable.check2_pres);
					mViewholder.itemName.setTextColor(mContext.getResources().getColor(R.color.red_dan));
				}else{
					mViewholder.iv_check.setImageResource(R.drawable.check2_nor);
					mViewholder.itemName.setTextColor(mContext.getResources().getColor(R.color.gray_dan));
				}
				// A fresh listener is set on every bind, so a recycled row reports the position it
				// now shows, not the one it was first created for.
				mViewholder.ll_check.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						selectCallback.select(position);
					}
				});
			}
		} catch (Exception e) {
			// Any binding error is only printed, and whatever convertView holds at that point is
			// returned.
			e.printStackTrace();
		}
		return convertView;
	}

	static final class ViewHolder {
		TextView itemName;
		ImageView iv_check;
		LinearLayout ll_check;
	}
}
