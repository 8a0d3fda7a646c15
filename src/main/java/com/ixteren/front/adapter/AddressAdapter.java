/*
 * Feeds a list view with address rows, each showing a receiver, a mobile number and a combined
 * address line. getView inflates item_address_manager only when no recycled row is given, keeps
 * its three text views in a ViewHolder stored as the row's tag, then fills them from the Address
 * at that position. changeData swaps the backing list and asks the list to redraw.
 */
package com.ixteren.front.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixteren.front.R;
import com.ixteren.front.entity.Address;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class AddressAdapter extends SuperBaseAdapter
{
	private ArrayList<Address> mData;
	private Activity mContext;
	/**
	 * Scratch reference reassigned on every getView call to the holder of the row being filled; it
	 * carries nothing from one row to the next.
	 */
	private ViewHolder mViewHolder = null;
	public AddressAdapter(Activity c, ArrayList<Address> list)
	{
		super(c);
		this.mContext = c;
		this.mData = list;
	}

	@Override
	public int getCount()
	{
		// A null list and an empty list both report zero rows, so the list shows nothing instead
		// of failing.
		return mData != null && !mData.isEmpty() ? mData.size() : 0;
	}

	public void changeData(ArrayList<Address> list)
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
						R.layout.item_address_manager, null);
				mViewHolder = new ViewHolder();
				mViewHolder.tv_0 = (TextView) convertView.findViewById(R.id.item_tv_name);
				mViewHolder.tv_1 = (TextView) convertView.findViewById(R.id.item_tv_mobile);
				mViewHolder.tv_2 = (TextView) convertView.findViewById(R.id.item_tv_address);
				convertView.setTag(mViewHolder);
			}
			else
			{
				// A recycled row already carries its holder as its tag, so the view lookups are
				// skipped.
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			Address item=this.mData.get(position);
			if(null!=item.receiver )
			{
				mViewHolder.tv_0.setText(item.receiver);
			}
			else
			{
				// Setting "" matters because a recycled row would otherwise keep the previous
				// item's receiver.
				mViewHolder.tv_0.setText("");
			}
			if(null!=item.address )
			{
				// Joins three fields with single spaces, so city "X", community "Y" and address
				// "Z" give "X Y Z"; only address is checked before joining.
				mViewHolder.tv_2.setText(item.city+" "+item.communityName+" "+item.address);
			}
			else
			{
				mViewHolder.tv_2.setText("");
			}
			if(null!=item.mobile )
			{
				mViewHolder.tv_1.setText(item.mobile);
			}
			else
			{
				mViewHolder.tv_1.setText("");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return convertView;
	}

	static class ViewHolder
	{
		public TextView tv_0;
		public TextView tv_1;
		public TextView tv_2;
	}
}
