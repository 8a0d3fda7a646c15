/*
 * Binds Product objects to gridview_item cells showing the name, price, specification, an optional
 * struck-through market price, a product image and a label image. Entries whose name equals
 * ConstantCenter.indexnull are blank filler cells: their texts are cleared, a plain drawable is
 * shown and taps on them are ignored. Tapping ll on any other cell passes the Product and its
 * position to the AdapterCallback given to the constructor. changeData swaps the list and rebinds.
 */
package com.ixteren.front.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ixteren.front.R;
import com.ixteren.front.callback.AdapterCallback;
import com.ixteren.front.entity.Product;
import com.ixteren.front.utils.ConstantCenter;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class ProductGridAdapter extends BaseAdapter {

    /**
     * Receives taps on real cells together with their Product and position.
     */
    private AdapterCallback mAdapterCallback;
    private Activity mContext;
    private ArrayList<Product> mData;
    /**
     * Holder of the row bound most recently; every getView call overwrites it, so it only means
     * something inside that call.
     */
    private ViewHolder mViewholder;

    public ProductGridAdapter(Activity c, ArrayList<Product> list,
            AdapterCallback adapterCallback) {
        this.mContext = c;
        this.mData = list;
        mAdapterCallback = adapterCallback;
    }

    @Override
    public int getCount() {
        // A null or empty list reports 0 cells.
        return mData == null || mData.isEmpty() ? 0 : mData.size();
    }

    public void changeData(ArrayList<Product> list) {
        this.mData = list;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return mData == null || mData.isEmpty() ? null : mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static final class ViewHolder {
        LinearLayout ll;
        TextView tv_0, tv_1, tv_2, tv_3;
        ImageView img_0, img_1;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Exceptions while binding, such as a null name or showMarketPrice, are printed and
        // swallowed, and the cell is returned as far as it was filled.
        try {
            if (convertView == null) {
                mViewholder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.gridview_item,
                        null);
                mViewholder.tv_0 = (TextView) convertView.findViewById(R.id.tv_0);
                mViewholder.ll = (LinearLayout) convertView.findViewById(R.id.ll);
                mViewholder.tv_2 = (TextView) convertView.findViewById(R.id.tv_2);
                mViewholder.tv_1 = (TextView) convertView.findViewById(R.id.tv_1);
                mViewholder.tv_3 = (TextView) convertView.findViewById(R.id.tv_3);
                mViewholder.img_0 = (ImageView) convertView.findViewById(R.id.img_0);
                mViewholder.img_1 = (ImageView) convertView.findViewById(R.id.img_1);
                convertView.setTag(mViewholder);
            } else {
                mViewholder = (ViewHolder) convertView.getTag();
            }
            Product item = mData.get(position);
            // Filler cell: all four texts are cleared and only the btn_white2 drawable is loaded,
            // into img_0; img_1 is left untouched.
            if (item.name.equals(ConstantCenter.indexnull)) {
                mViewholder.tv_0.setText("");
                mViewholder.tv_1.setText("");
                mViewholder.tv_2.setText("");
                mViewholder.tv_3.setText("");
                Glide.with(mContext)
                        .load(R.drawable.btn_white2)
                        .into(mViewholder.img_0);
            } else {
                // Marks the market-price text as struck through on every real cell.
                mViewholder.tv_3.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                mViewholder.tv_0.setText(item.name);
                // The market price is shown only when showMarketPrice is exactly the string
                // "true"; any other value, including "TRUE", clears it.
                if (item.showMarketPrice.equals("true")) {
                    mViewholder.tv_3.setText("￥" + item.marketPrice);
                } else {
                    mViewholder.tv_3.setText("");
                }
                mViewholder.tv_1.setText("￥" + item.price);
                mViewholder.tv_2.setText(item.specification);
                // Loads the product image with "!w180" appended, showing item_defaut_img while
                // loading, cross-fading when it arrives, caching the source on disk and
                // center-cropping.
                Glide.with(mContext)
                .load(item.images + "!w180")
                .placeholder(R.drawable.item_defaut_img)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .centerCrop()
                        .into(mViewholder.img_0);
                // Each pass loads the first label's image into img_1, and an empty label list
                // loads nothing; an OutOfMemoryError here is only logged.
                try {
                    for (int i = 0; i < item.labels.size(); i++) {
                        Glide.with(mContext)
                                .load(item.labels.get(0).image)
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .centerCrop()
                                .into(mViewholder.img_1);
                    }
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
            // A new listener is set on every bind so a recycled cell reports its current position;
            // the filler check is repeated at tap time against the list held then.
            mViewholder.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mData.get(position).name.equals(ConstantCenter.indexnull)) {
                        mAdapterCallback.request(mData.get(position), position);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

}
