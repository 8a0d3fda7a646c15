/*
 * Feeds a grid of categories, each cell showing a name and an icon, and reports taps back through
 * an AdapterCallback. getView reuses cells through a viewHolder tag. It shows a fixed local icon
 * at position 0 and loads a remote image at every other position, using the image loader and
 * options inherited from the base class. A click listener on the cell's layout passes the tapped
 * Category and its position to the callback, and changeData replaces the list and triggers a
 * redraw.
 */
package com.ixteren.front.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixteren.front.R;
import com.ixteren.front.callback.AdapterCallback;
import com.ixteren.front.entity.Category;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class CategaryGridAdapter extends SuperBaseAdapter
{
	private ArrayList<Category> mData;
	private AdapterCallback mAdapterCallback;
	private Activity mContext;
	/**
	 * Only a scratch holder for the cell being bound in the current getView call.
	 */
	private viewHolder mViewHolder;

	public CategaryGridAdapter(Activity c, ArrayList<Category> list,
			AdapterCallback adapterCallback)
	{
		super(c);
		this.mContext = c;
		this.mData = list;
		this.mAdapterCallback = adapterCallback;
	}

	@Override
	public int getCount()
	{
		return mData != null && !mData.isEmpty() ? mData.size() : 0;
	}

	public void changeData(ArrayList<Category> list)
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
	};

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		try
		{
			if (convertView == null)
			{
				this.mViewHolder = new viewHolder();
				convertView = LayoutInflater.from(this.mContext).inflate(
						R.layout.gridview_categary_item, null);
				this.mViewHolder.tv_0 = (TextView) convertView.findViewById(R.id.tv_0);
				this.mViewHolder.ll = (LinearLayout) convertView.findViewById(R.id.ll);
				this.mViewHolder.img_0 = (ImageView) convertView.findViewById(R.id.img_0);
				convertView.setTag(this.mViewHolder);
			}
			else
			{
				this.mViewHolder = (viewHolder) convertView.getTag();
			}
			Category item = this.mData.get(position);
			this.mViewHolder.tv_0.setText(item.name);
			// The first cell shows the bundled icon_cat drawable instead of loading its item's
			// image.
			if (position == 0)
			{
				this.mViewHolder.img_0.setImageResource(R.drawable.icon_cat);
			}
			else
			{
				// Appends "!w180" to the item's image URL, so an image URL u is requested as u
				// followed by "!w180".
				this.mImageLoader.displayImage(item.image + "!w180",
						this.mViewHolder.img_0, this.mOptions, new ImageLoadingListenerAdapter()
						{
							@Override
							public void onLoadingStarted(String imageUri, View view)
							{
								// Tags the image view with the URI followed by the position; URI u
								// at position 3 gives u followed by "3".
								view.setTag(imageUri + position);
							}

							@Override
							public void onLoadingComplete(String imageUri, View view,
									Bitmap loadedImage)
							{
								// The loaded bitmap becomes the view's background drawable.
								view.setBackgroundDrawable(new BitmapDrawable(loadedImage));
							}
						});
			}

			// A new listener is set on every bind and captures the current position, so a recycled
			// cell reports its new item rather than the one it was first built for.
			this.mViewHolder.ll.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The item is read from mData at click time, so after changeData the callback
					// receives the entry now at that position.
					CategaryGridAdapter.this.mAdapterCallback.request(
							CategaryGridAdapter.this.mData.get(position), position);
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return convertView;
	}

	final static class viewHolder
	{
		TextView tv_0;
		ImageView img_0;
		LinearLayout ll;
		TextView tv_1;
		TextView tv_2;
	}
}
