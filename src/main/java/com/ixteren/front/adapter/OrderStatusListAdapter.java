/*
 * Renders an order's status history as a vertical timeline of item_order_status rows. getView
 * reuses rows through the ViewHolder tag and fills each with a title, two time strings built from
 * createdTime and a colored description. The first entry is marked as the current step with a
 * black title and the status_pres icon. Only the last entry hides the connecting line.
 */
package com.ixteren.front.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixteren.front.R;
import com.ixteren.front.utils.DateTimeUtil;
import com.ixteren.front.utils.TextUtil;
import com.lidroid.xutils.ViewUtils;

import java.util.HashMap;
import java.util.List;

public class OrderStatusListAdapter extends SuperBaseAdapter {

	/**
	 * Status entries in display order; position 0 is styled as the current step.
	 */
	private List<HashMap<String, Object>> data;
	private Activity context;

	public OrderStatusListAdapter(Activity c, List<HashMap<String, Object>> list) {
		super(c);
		this.context = c;
		this.data = list;
	}

	@Override
	public int getCount() {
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
		// Binding errors are printed and swallowed, leaving the row filled as far as it got.
		try {
			ViewHolder viewholder;
			if (convertView == null) {
				viewholder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_order_status, null);
				ViewUtils.inject(context);
				viewholder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				viewholder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				viewholder.tv_time2 = (TextView) convertView
						.findViewById(R.id.tv_time2);
				viewholder.tv_des = (TextView) convertView
						.findViewById(R.id.tv_des);
				viewholder.img_status = (ImageView) convertView
						.findViewById(R.id.img_status);
				viewholder.img_line = (ImageView) convertView
						.findViewById(R.id.img_line);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}
			HashMap<String, Object> item = data.get(position);
			TextUtil.setText(viewholder.tv_name, item.get("title"));
			// createdTime is parsed once for each of two DateTimeUtil formats, shown in tv_time
			// and tv_time2; a non-numeric value throws into the outer catch.
			if (item.get("createdTime") != null) {
				TextUtil.setText(viewholder.tv_time, DateTimeUtil
						.convert2(Long.parseLong(item.get("createdTime")
								.toString())));
			}
			if (item.get("createdTime") != null) {
				TextUtil.setText(viewholder.tv_time2, DateTimeUtil
						.convert3(Long.parseLong(item.get("createdTime")
								.toString())));
			}
			TextUtil.setText(viewholder.tv_des, item.get("detail"));
			// Builds the description in grey, followed by the phone number in red when tel is
			// present; this styled text replaces the plain text set just above, and a missing
			// detail throws here.
			String html = "<font color='#999999'>"
					+ item.get("detail").toString() + "</font>";
			if (item.get("tel") != null) {
				html += "<font color='#FF312d'>"
						+ item.get("tel").toString() + "</font>";
			}
			Spanned spannedText = Html.fromHtml(html);
			viewholder.tv_des.setText(spannedText);
			// The first entry gets a black title and status_pres, and every other entry gets gray
			// and status_nor, so a recycled row is always restyled.
			if (position == 0) {
				viewholder.tv_name.setTextColor(context.getResources().getColor(
						R.color.black));
				viewholder.img_status
						.setBackgroundResource(R.drawable.status_pres);
				viewholder.img_line.setVisibility(View.GONE);
			} else {
				viewholder.tv_name.setTextColor(context.getResources().getColor(
						R.color.gray_dan));
				viewholder.img_status
						.setBackgroundResource(R.drawable.status_nor);
				viewholder.img_line.setVisibility(View.VISIBLE);
			}
			// Runs after the first-row check and decides img_line's final visibility: with three
			// entries, rows 0 and 1 show the line and row 2 hides it.
			if (position == data.size() - 1) {
				viewholder.img_line.setVisibility(View.GONE);
			} else {
				viewholder.img_line.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	class ViewHolder {
		private TextView tv_name, tv_time, tv_time2, tv_des;
		private ImageView img_status, img_line;
	}

}
