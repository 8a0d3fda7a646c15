/*
 * A row of dot images that marks which page is shown. The two-argument constructor reads both
 * drawables from the commonIcon and selectIcon XML attributes. setTotal rebuilds the row with one
 * ImageView per page, all showing the common icon. setCurrentIndex then gives the child at the
 * index the select icon and every other child the common one. Dot spacing is scaled by the
 * Activity's screen density, and with the one-argument constructor the icons stay null, so both
 * methods do nothing.
 */
package com.ixteren.front.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixteren.front.R;

public class SwitchIndicator extends LinearLayout {

    // Icon of common state
    private Drawable mCommonIco;
    // Icon of select state
    private Drawable mSelectIco;

    private Context mContext;

    public SwitchIndicator(Context context) {
        super(context);
    }

    public SwitchIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Both drawables may be null when the attributes are not set; the TypedArray is recycled
        // right after reading.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwitchIndicator);
        mCommonIco = a.getDrawable(R.styleable.SwitchIndicator_commonIcon);
        mSelectIco = a.getDrawable(R.styleable.SwitchIndicator_selectIcon);

        a.recycle();
    }

    public void setTotal(int total) {
        addImageView(total);
    }
    /**
     * 设置指定ImageView的背景
     * @param index
     */
    public void setCurrentIndex(int index) {
        try {
            if (mCommonIco != null && mSelectIco != null) {
                ImageView imageView;
                // An index outside 0..childCount-1 leaves every dot with the common icon. A child
                // that is not an ImageView throws ClassCastException, which is caught and printed
                // and ends the loop.
                for (int i = 0; i < getChildCount(); i++) {
                    imageView = (ImageView) this.getChildAt(i);
                    if (index == i) {
                        imageView.setBackgroundDrawable(mSelectIco);
                    } else {
                        imageView.setBackgroundDrawable(mCommonIco);
                    }
                }
            }
        } catch (Exception e) {
        	System.out.println(e.getMessage());
        }
    }

    /**
     * 动态添加N个ImageView布局，作为分页指示器状态
     *
     * @param count
     */
    private void addImageView(int count) {
        try {
            if (mCommonIco == null) {
                return;
            }
            // Old dots are removed so a second setTotal replaces the row instead of appending; a
            // count of 0 or less leaves it empty.
            if (this.getChildCount() > 0) {
                this.removeAllViews();
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置位置（居中）
        params.gravity = Gravity.CENTER;
            // 动态添加ImageView控件，加入它的父控件LinearLayout当中
            for (int i = 0; i < count; i++) {
                ImageView image = new ImageView(mContext);
        // 设置边距
                params.setMargins(0, 0, getCalculateSize(10), 0);
                image.setBackgroundDrawable(mCommonIco);
                this.addView(image, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int getCalculateSize(int originSize) {
        int returnSize = originSize;
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // Multiplies before the integer division by 160, so 10 at 480 dpi gives 30 px and at
            // 240 dpi gives 15 px. If mContext is not an Activity, the cast throws, the empty
            // catch ignores it, and the unscaled value is returned.
            returnSize = returnSize * displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
        } catch (Exception ex) {

        }
        return returnSize;
    }
}
