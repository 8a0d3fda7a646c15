/*
 * Hosts two embedded activities as tabs, the order detail screen and the order status screen, and
 * passes each the "id" intent extra. The title shows the "shopName" extra. Two custom header
 * layouts switch tabs: changeType shows the selected tab's marker image, colours its label red,
 * resets the other tab to black with a hidden marker, and then selects the tab in the TabHost. The
 * first tab is selected when the screen is created.
 */
package com.ixteren.front;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixteren.front.utils.ComponentsManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class OrderDetailTabActivity extends TabActivity implements View.OnClickListener {
    // widgets
    public static TabHost mTabHost;// tab
    @ViewInject(R.id.btn_title_left)
    private Button mBtnLeft;
    @ViewInject(R.id.tv_title)
    private TextView mTvTitle;
    private Intent mIntent;
    /**
     * Marker images and labels are indexed by tab position (0 detail, 1 status), which must match
     * the order in which prepareIntent adds the tabs.
     */
    private ImageView[] mDropImages;
    private TextView[] mTabTexts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail_main);
        initLayout();
        ComponentsManager.getComponentManager().pushComponent(this);
    }

    void initLayout() {
        ViewUtils.inject(this);
        mDropImages = new ImageView[2];
        mDropImages[0] = (ImageView) findViewById(R.id.itemImage0);
        mDropImages[1] = (ImageView) findViewById(R.id.itemImage1);
        mTabTexts = new TextView[2];
        mTabTexts[0] = (TextView) findViewById(R.id.order_detail_textView);
        mTabTexts[1] = (TextView) findViewById(R.id.order_status_textView);
        findViewById(R.id.order_detail_layout).setOnClickListener(this);
        findViewById(R.id.order_status_layout).setOnClickListener(this);
        // mTabHost must be set before prepareIntent, since buildTabSpec calls newTabSpec on it.
        mTabHost = getTabHost();
        prepareIntent();
        changeType(0);
    }

    private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon, final Intent content) {
        // The tag names the tab, the label and icon come from resources, and the content is the
        // intent of the activity to embed.
        return mTabHost.newTabSpec(tag).setIndicator(getString(resLabel), getResources().getDrawable(resIcon)).setContent(content);
    }

    /**
     * mIntent is reused. Each intent is handed to addTab before the field is reassigned, so the
     * first tab keeps the detail intent and the second gets the status intent. The title is set
     * only when an id is present.
     */
    private void prepareIntent() {
        mIntent = new Intent(this, OrderDetailActivity.class);
        if (getIntent() != null && getIntent().getStringExtra("id") != null) {
            mIntent.putExtra("id", getIntent().getStringExtra("id"));
            mTvTitle.setText(getIntent().getStringExtra("shopName"));
        }
        mTabHost.addTab(buildTabSpec("0", R.string.app_name, R.drawable.ic_launcher, mIntent));
        mIntent = new Intent(this, OrderDetaiStatuslActivity.class);
        if (getIntent() != null && getIntent().getStringExtra("id") != null) {
            mIntent.putExtra("id", getIntent().getStringExtra("id"));
        }
        mTabHost.addTab(buildTabSpec("1", R.string.app_name, R.drawable.ic_launcher, mIntent));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @OnClick(R.id.btn_title_left)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.order_detail_layout:
                changeType(0);
                break;
            case R.id.order_status_layout:
                changeType(1);
                break;
            case R.id.btn_title_left:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * For index 1, the status marker becomes visible with a label of #FF3030, the detail marker
     * becomes INVISIBLE (keeping its space so the header does not shift) with a black label, and
     * tab 1 becomes current.
     */
    private void changeType(int index) {
        for (int i = 0; i < mDropImages.length; i++) {
            if (i == index) {
                mDropImages[i].setVisibility(View.VISIBLE);
                mTabTexts[i].setTextColor(Color.parseColor("#FF3030"));
            } else {
                mDropImages[i].setVisibility(View.INVISIBLE);
                mTabTexts[i].setTextColor(Color.parseColor("#000000"));
            }
        }
        mTabHost.setCurrentTab(index);
    }
}
