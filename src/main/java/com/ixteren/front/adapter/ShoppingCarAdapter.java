/*
 * Builds one shopping-cart row per shop, showing the shop name and notice, a nested grid of that
 * shop's products run by ShoppingCarProductAdapter, a note field stored per shop, a selection
 * check and a submit button. getView reloads the shop's products from DBAdapter to sum the price
 * and item count, then hands that count to setProduct and setPoint to bind the rest of the row.
 * Both helpers write through the shared mViewHolder field, so they work only after getView has
 * assigned it for the current row. Selection and quantity changes are passed out through
 * SelectCallback.
 */
package com.ixteren.front.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixteren.front.ConfirmOrderActivity;
import com.ixteren.front.IndexActivity;
import com.ixteren.front.MainActivity;
import com.ixteren.front.R;
import com.ixteren.front.callback.PlusAndMinusCallback;
import com.ixteren.front.callback.SelectCallback;
import com.ixteren.front.db.DBAdapter;
import com.ixteren.front.entity.Product;
import com.ixteren.front.utils.CommonUtil;
import com.ixteren.front.utils.SharedPreferencesUtils;
import com.ixteren.front.utils.TextUtil;
import com.ixteren.front.view.XGridView;

import java.util.ArrayList;

public class ShoppingCarAdapter extends BaseAdapter {

 	private Activity mContext;
	/**
	 * Holder of the row being bound right now; getView reassigns it on every call, and setProduct
	 * and setPoint depend on that.
	 */
	private viewHolder mViewHolder;
	int index = -1;
    private ArrayList<Product> mData;
    private SharedPreferencesUtils mPrefUtils;
    private SelectCallback mSelectCallback;
    public  ShoppingCarAdapter(Activity context,ArrayList<Product> list,SharedPreferencesUtils mPrefUtils ,SelectCallback selectCallback) {
        mContext = context;
        this.mData = list;
        mSelectCallback=selectCallback;
        this.mPrefUtils=mPrefUtils;
    }
    @Override
    public int getCount() {
    	if(mData != null&&!mData.isEmpty()) {
    		return mData.size();
    	}else {
    		return 0;
    	}
    }
    /**
     * Swaps the list as a whole and redraws; the adapter keeps the list it is given rather than a
     * copy of it.
     */
    public void changeData(ArrayList<Product> list){
    	mData=list;
    	notifyDataSetChanged();
    }
    @Override
    public Object getItem(int position) {
		if(mData != null&&!mData.isEmpty()) {
			return mData.get(position);
		}
		return null;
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
					 mViewHolder=new viewHolder();
	                 convertView=LayoutInflater.from(mContext).inflate(R.layout.item_shopping_car,null);
	                 mViewHolder.itemPriceMin=(TextView) convertView.findViewById(R.id.item_tv_price_min);
	                 mViewHolder.itemPriceMax=(TextView) convertView.findViewById(R.id.item_tv_pricex_max);
	                 mViewHolder.itemPriceMinSend=(TextView) convertView.findViewById(R.id.item_tv_price_min_send);
	                 mViewHolder.itemShopName = (TextView) convertView.findViewById(R.id.tv_0);
	                 mViewHolder.itemNotice = (TextView) convertView.findViewById(R.id.tv_1);
	                 mViewHolder.gridView = (XGridView) convertView.findViewById(R.id.grid);
	                 mViewHolder.editText = (EditText) convertView.findViewById(R.id.editText);
	                 mViewHolder.iv_check= (ImageView)convertView.findViewById(R.id.iv_check);
	                 mViewHolder.ll_shop= (LinearLayout)convertView.findViewById(R.id.ll_shop);
	                 mViewHolder.item_ship_price=(LinearLayout)convertView.findViewById(R.id.item_ship_price);
	                 mViewHolder.gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
	                 mViewHolder.tvTotalPrice = (TextView) convertView.findViewById(R.id.tv_total_price);
	                 mViewHolder.tv_select_count = (TextView) convertView.findViewById(R.id.point_index);
					 mViewHolder.btnSubmit = (Button) convertView.findViewById(R.id.btn_go_submit);
					 mViewHolder.ll_0= (RelativeLayout) convertView.findViewById(R.id.ll_0);
					 convertView.setTag(mViewHolder);
				}else {
					mViewHolder = (viewHolder) convertView.getTag();
				}
			   // Entries in mData describe shops; their products are looked up again by shopId
			   // below.
			   final  Product item= mData.get(position);
			 if(item!=null){
				 // A notice of one character or less is replaced by the default welcome text.
				 if(item.shopNotice!=null&&item.shopNotice.length()>1){
					 mViewHolder.itemNotice.setText(item.shopNotice);
				 }else{
					 mViewHolder.itemNotice.setText("欢迎光临!");
				 }
				 mViewHolder.itemShopName.setText(item.shopName);
				 // The total comes from the stored cart rows, not from mData, so it reflects
				 // quantities changed in the nested grid once the list is redrawn.
				 ArrayList<Product> products=DBAdapter.getAllProduct(mContext, item.shopId);
				 Double priceDouble=0d;
				 int productNum=0;
				 if(products!=null){
					 for(int i = 0; i < products.size(); i++) {
						 // Each line adds price times quantity, both parsed through TextUtil; for
						 // example prices 2.5 and 4 with counts 3 and 1 give 11.5 in total and
						 // productNum 4.
						 priceDouble=priceDouble+(TextUtil.setParseDouble(products.get(i).price)*TextUtil.setParseInteger(products.get(i).number));
						 productNum=productNum+TextUtil.setParseInteger(products.get(i).number);
					 }
				 }
					 try {
						 // Binds the grid, note, check and click handlers before the price
						 // branches below, which then only set text, colors and visibility.
						 setProduct(productNum,item,position);
						 // Below the minimum order the button turns gray and is not clickable;
						 // with shipStart 20 and a total of 15 the text reads the total plus a
						 // shortfall of 5.
						 if(item.shipStart!=null&&TextUtil.setParseDouble(item.shipStart)>priceDouble){
							 mViewHolder.btnSubmit.setBackgroundColor(mContext.getResources().getColor(R.color.gray_dan2));
							 mViewHolder.tvTotalPrice.setText("总计￥"+CommonUtil.changeDouble(priceDouble)+
									 "(还差￥"+CommonUtil.changeDouble(Double.parseDouble(item.shipStart)-priceDouble)
									 + "起送)");
							 mViewHolder.btnSubmit.setClickable(false);
							 if(item.shipFree!=null){
								 mViewHolder.itemPriceMax.setText("￥"+CommonUtil.changeIntDouble(Double.valueOf(item.shipFree)));
							 }
							 if(item.shipStart!=null){
								 mViewHolder.itemPriceMinSend.setText("(满￥"+CommonUtil.changeIntDouble(Double.valueOf(item.shipStart))+"起送)");
							 }
							 mViewHolder.ll_0.setVisibility(View.VISIBLE);
							 mViewHolder.itemPriceMinSend.setVisibility(View.VISIBLE);
						 }else if(item.shipFree!=null&&item.shipCharge!=null&&TextUtil.setParseDouble(item.shipFree)>priceDouble){
							 mViewHolder.btnSubmit.setClickable(true);
							 if(item.shipFree!=null){
								 mViewHolder.itemPriceMax.setText("￥"+CommonUtil.changeIntDouble(Double.valueOf(item.shipFree)));
							 }
							 mViewHolder.itemPriceMinSend.setVisibility(View.GONE);
							 mViewHolder.btnSubmit.setBackgroundColor(mContext.getResources().getColor(R.color.red_dan));
							 mViewHolder.tvTotalPrice.setText("总计￥"+CommonUtil.changeDouble(priceDouble)+"(另需配送费"+item.shipCharge+"元)");
							 mViewHolder.ll_0.setVisibility(View.VISIBLE);
						 }else{
							 mViewHolder.tvTotalPrice.setText("总计￥"+CommonUtil.changeDouble(priceDouble)+"(免配送费)");
							 if(item.shipFree!=null){
								 mViewHolder.itemPriceMax.setText("￥"+CommonUtil.changeIntDouble(Double.valueOf(item.shipFree)));
							 }
							 mViewHolder.itemPriceMinSend.setVisibility(View.GONE);
							 mViewHolder.btnSubmit.setBackgroundColor(mContext.getResources().getColor(R.color.red_dan));
							 mViewHolder.btnSubmit.setClickable(true);
							 mViewHolder.ll_0.setVisibility(View.VISIBLE);
						 }
					 } catch (Exception e) {
						 e.printStackTrace();
					 }
			 }
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
    }
	/**
	 * Binds a fresh ShoppingCarProductAdapter for the shop, restores and watches the shop's note,
	 * sets the check image, and attaches handlers that capture this call's item and position.
	 */
	private void setProduct( int productNum,final Product item,final int  position) {
		setPoint(productNum);
	 	// The nested adapter gets its own fresh product list; its plus and minus callback ignores
	 	// the position and delta and only tells the owner through selectBack.
	 	final ShoppingCarProductAdapter  productAdapter=new ShoppingCarProductAdapter(mContext,mPrefUtils,DBAdapter.getAllProduct(mContext, item.shopId),new PlusAndMinusCallback() {
			@Override
			public void callBack(int position, int num) {
				mSelectCallback.selectBack();
			}
		});
		mViewHolder.gridView.setAdapter(productAdapter);
		// The old watcher has to be removed first, or restoring the text on a recycled view would
		// save this shop's note under the previous shop's key.
		mViewHolder.editText.removeTextChangedListener(mViewHolder.noteWatcher);
		// Notes are stored under "key" followed by the shop id.
		mViewHolder.editText.setText( mPrefUtils.getData("key"+item.shopId, ""));
		mViewHolder.editText.addTextChangedListener(mViewHolder.noteWatcher = new TextWatcherAdapter(){
			@Override
			public void beforeTextChanged( CharSequence s, int start,  int count, int after) {
				super.beforeTextChanged(s, start, count, after);
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Only non-empty text is saved, so clearing the field leaves the last stored note
				// in place.
				if(s.toString().length()>0){
					mPrefUtils.saveData("key"+item.shopId, s.toString());
				}
			}
		});
		// select is a string flag; only the exact value "true" shows the checked image.
		if(item.select!=null&&item.select.equals("true")){
			mViewHolder.iv_check.setImageResource(R.drawable.check2_pres);
		}else{
			mViewHolder.iv_check.setImageResource(R.drawable.check2_nor);
		}
		mViewHolder.iv_check.setClickable(true);
		mViewHolder.iv_check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mSelectCallback.select(position);
			}
		});
		mViewHolder.ll_shop.setClickable(true);
		mViewHolder.ll_shop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Relies on IndexActivity.mContext holding an IndexActivity; it switches to this
				// shop, then MainActivity.setCurrentTab runs.
				IndexActivity  indexActivity=(IndexActivity)IndexActivity.mContext;
				indexActivity.change(item.shopId,item.shopName,item.communityId);
				MainActivity.setCurrentTab();
			}
		});
		mViewHolder.btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Both a non-empty token and a non-null address are needed; if either one is
				// missing the address toast is shown.
				if(mPrefUtils.getData(R.string.pref_token, "").length()>0&&CommonUtil.getAddress(mContext)!=null){
					// Checks the cart as a whole, not just this shop, before opening
					// ConfirmOrderActivity with this shop's item.
					if(DBAdapter.getAllProduct(mContext)!=null && DBAdapter.getAllProduct(mContext).size()>0 ){
						CommonUtil.changeProductActivity(mContext, ConfirmOrderActivity.class,item);
					}else{
						CommonUtil.showToast(mContext, "亲，请去首页选择商品");
					}
				}else{
					CommonUtil.showToast(mContext, "亲,请添加收货人地址");
				}
			}
		});
	}
	  /**
	   * Picks a badge background by digit count: 1 to 9, 10 to 99, and 100 or more; zero or below
	   * hides the badge.
	   */
	  private void setPoint(int pnum) {
			if(pnum>0){
				if(pnum<10){
					mViewHolder.tv_select_count.setBackgroundResource(R.drawable.product_point_hlight);
				}else if (pnum<100){
					mViewHolder.tv_select_count.setBackgroundResource(R.drawable.product_point_hlight2);
				}else {
					mViewHolder.tv_select_count.setBackgroundResource(R.drawable.product_point_hlight3);
				}
				mViewHolder.tv_select_count.setVisibility(View.VISIBLE);
				mViewHolder.tv_select_count.setText(""+pnum);
			}
			else {
				mViewHolder.tv_select_count.setVisibility(View.GONE);
			}

		}

    /**
     * Views found once per inflated row and reused through the view tag.
     */
    final static class viewHolder {
		Button btnSubmit;
        TextView itemPriceMin,itemPriceMax,itemPriceMinSend,itemShopName,itemNotice,tvTotalPrice,tv_select_count;
        XGridView gridView;
        EditText editText;
        /**
         * Kept so the next bind of this view can detach the watcher before setting new text.
         */
        TextWatcherAdapter noteWatcher;
        ImageView iv_check;
        LinearLayout ll_shop,item_ship_price;
        RelativeLayout ll_0;
    }
}
