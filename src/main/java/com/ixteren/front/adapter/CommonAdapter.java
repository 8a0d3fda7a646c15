/*
 * Binds a list of key-value maps to any row layout: mFrom[i] names the map key whose value goes
 * into the view with id mTo[i]. getView inflates a fresh row on every call and hands each target
 * view to bindView. bindView sets text on text views, optionally through a "%s" format, and loads
 * an image URL into image views. changeData swaps the list and redraws.
 */
package com.ixteren.front.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

@SuppressLint("ViewHolder")
public class CommonAdapter extends SuperBaseAdapter
{
	private List<HashMap<String, Object>> mData;
	private int mResource;
	private String[] mFrom;
	/**
	 * Optional per-target format strings, used only when this array is exactly as long as mTo.
	 */
	private String[] mFormat;
	private int[] mTo;
	private LayoutInflater mInflater;

	public CommonAdapter(Context context, List<HashMap<String, Object>> list,
			int resource, String from[], int to[],String[] format)
	{
		super(context);
		mInflater=LayoutInflater.from(context);
		mData = list;
		mResource = resource;
		mFrom = from;
		mTo = to;
		mFormat=format;
	}

	@Override
	public int getCount()
	{
		
		return mData!=null?mData.size():0;	}

	@Override
	public Object getItem(int position)
	{
		
		return mData.get(position);
	}
	/**
	 * Returns the value under key in that row's map as a string; a stored value of 42 yields "42".
	 */
	public String get(int position,Object key){
		HashMap<String, Object> map=(HashMap<String, Object>)getItem(position);
		return   map.get(key).toString();
	}

	@Override
	public long getItemId(int position)
	{
		
		return position;
	}
	public void changeData(List<HashMap<String,Object>> data)
	{
		this.mData=data;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// No recycling: convertView is replaced by a new inflation on every call.
		convertView=mInflater.inflate(mResource, null);
		// mFrom must hold at least mTo.length keys, since mFrom[i] is read here outside any try.
		for (int i = 0; i < mTo.length; i++) {
			View v = convertView.findViewById(mTo[i]);
			if (mFormat!=null && mFormat.length==mTo.length) {
				bindView(v, mData.get(position), mFrom[i], mFormat[i]);
			}else{
				// An empty format makes bindView fall back to plain toString.
				bindView(v, mData.get(position), mFrom[i],"");
				
			}

		}
		// The row's tag is its position, not a holder.
		convertView.setTag(position);

		return convertView;
	}
	
	
	//数据与绑定的图片、文本绑定
	private void bindView(View v,HashMap<String, Object> item,
			String from,String format ){
		try {
			//获取data
			Object data= item.get(from);
			//如果是文本框
			if (v instanceof TextView) {
				// A format is applied only if it contains "%s"; format "Total %s" with data 7
				// displays "Total 7".
				Log.d(this.getClass().getSimpleName(),"data:"+data);
				//格式化
				if (format!=null && format.length()>0 && format.contains("%s")) {
					((TextView) v).setText(String.format(format, data.toString()));
				}else{
					((TextView) v).setText(data.toString());
				}
				return ;
			}
			//如果是图片
			if (v instanceof ImageView) {
				ImageView imageView=(ImageView)v;
				try {
					// The value is used as an image URL with "!w180" appended.
					ImageLoader.getInstance().displayImage(data.toString()+"!w180", imageView,mOptions);
				}catch (Exception e)
				{
					e.printStackTrace();
				} catch (OutOfMemoryError e)
				{
					// When memory runs out, the loader's memory cache is emptied and this image is
					// left unloaded.
					ImageLoader.getInstance().clearMemoryCache();
				}
			}
		} catch (Exception e) {
			// A missing key gives null data, whose toString throws; the exception is only logged
			// and the view stays as inflated.
			Log.d(this.getClass().getSimpleName(),":"+e.getMessage());
		}
	}
}
