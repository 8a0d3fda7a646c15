/*
 * Gives screens built on the plain Activity class the same setup as BaseActivity. The preferences
 * helper is created before the screen registers with ComponentsManager. Base data is reloaded
 * through API.getBasedata on every resume, and Umeng analytics is told of each resume and pause.
 * Only mPrefUtils is prepared here, and no menu-key handling is added.
 */
package com.ixteren.front;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.ixteren.front.utils.API;
import com.ixteren.front.utils.ComponentsManager;
import com.ixteren.front.utils.SharedPreferencesUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

/**
 * 上级Activity
 * 
 * 
 */
public class BaseCardActivity extends Activity implements View.OnClickListener {

    protected SharedPreferencesUtils mPrefUtils = null;
    public DisplayImageOptions mOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.initComponents();
        ComponentsManager.getComponentManager().pushComponent(this);
    }

    @Override
    protected void onDestroy() {
        
        super.onDestroy();
    }

    /**
     * 初始化系统配置组件
     */
    private void initComponents() {

        // 初始化首选项
        mPrefUtils = new SharedPreferencesUtils(this, R.string.pref_name);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onResume() {
        
        super.onResume();
        API.getBasedata(BaseCardActivity.this, mPrefUtils);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
