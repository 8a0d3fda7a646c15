/*
 * Feeds a list of communities, each row showing a name, a shop-count label, an address and a
 * formatted distance. getView recycles rows through a ViewHolder tag and fills each text view from
 * the Community at that position. A null field clears its text view, or hides the label in the
 * case of the shop count. changeData swaps the list and redraws.
 */
package com.ixteren.front.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixteren.front.R;
import com.ixteren.front.entity.Community;
import com.ixteren.front.utils.Utils;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class CommunityAdapter extends SuperBaseAdapter
{
	private ArrayList<Community> mData;
	private Activity mContext;
	/**
	 * Scratch holder for the row bound in the current getView call.
	 */
	private ViewHolder mViewHolder = null;
	public CommunityAdapter(Activity c, ArrayList<Community> list)
	{
		super(c);
		this.mContext = c;
		this.mData = list;
	}

	@Override
	public int getCount()
	{
		// A null list and an empty list both give zero rows.
		return mData != null && !mData.isEmpty() ? mData.size() : 0;
	}

	public void changeData(ArrayList<Community> list)
	{
		this.mData = list;
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position)
	{
		return mData != null && !mData.isEmpty() ? mData.get(position) : null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		try
		{
			if (convertView == null)
			{
				convertView = LayoutInflater.from(this.mContext).inflate(
						R.layout.list_item_community, null);
				mViewHolder = new ViewHolder();
				mViewHolder.tv_0 = (TextView) convertView.findViewById(R.id.tv_0);
				mViewHolder.tv_1 = (TextView) convertView.findViewById(R.id.tv_1);
				mViewHolder.tv_2 = (TextView) convertView.findViewById(R.id.tv_2);
				mViewHolder.tv_3 = (TextView) convertView.findViewById(R.id.tv_3);
				convertView.setTag(mViewHolder);
			}
			else
			{
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			Community item=this.mData.get(position);
			if(null!=item.name )
			{
				mViewHolder.tv_0.setText(item.name);
			}
			else
			{
				mViewHolder.tv_0.setText("");
			}
			if(null!=item.address )
			{
				mViewHolder.tv_2.setText(item.address);
			}
			else
			{
				mViewHolder.tv_2.setText("");
			}
			// Distance text comes from Utils.formatDistance; a null distance clears the view.
			if(null!=item.distance )
			{
				mViewHolder.tv_3.setText(Utils.formatDistance(item.distance));
			}
			else
			{
				mViewHolder.tv_3.setText("");
			}
			// shops is parsed from its string form; a non-numeric value throws
			// NumberFormatException, which is caught below, and the label update is skipped.
			if(null!=item.shops && Integer.parseInt(item.shops.toString())> 0 )
			{
				// A count of 5 puts 5 inside the surrounding label text and makes the label
				// visible.
				mViewHolder.tv_1.setText("(入驻"+item.shops+"家)");
				mViewHolder.tv_1.setVisibility(View.VISIBLE);
			} else
			{
				// A null, zero or negative count hides the label with GONE, so it takes no space
				// in the row.
				mViewHolder.tv_1.setVisibility(View.GONE);
			}
		}
		catch (Exception e)
		{
			// Errors are printed, and the partly filled row is still returned.
			e.printStackTrace();
		}
		return convertView;
	}

	static class ViewHolder
	{
		public TextView tv_0;
		public TextView tv_1;
		public TextView tv_2;
		public TextView tv_3;
	}
}
