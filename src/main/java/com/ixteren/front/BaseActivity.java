/*
 * Common base for the app's FragmentActivity screens. onCreate creates the preferences helper and
 * the image display options before registering the screen with ComponentsManager, so subclasses
 * can use mPrefUtils and mOptions as soon as their super.onCreate returns. Each onResume reloads
 * base data through API.getBasedata and reports to the Umeng analytics agent, paired with the call
 * in onPause. The menu key is swallowed, and onClick does nothing unless a subclass overrides it.
 */
package com.ixteren.front;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;

import com.ixteren.front.utils.API;
import com.ixteren.front.utils.ComponentsManager;
import com.ixteren.front.utils.SharedPreferencesUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

/**
 * 上级Activity
 * 
 * 
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Opened on the preference file named by R.string.pref_name. Subclasses read values such as
     * the login token from it.
     */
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
        // 初始化UiLoader
        mOptions = new DisplayImageOptions.Builder()

                .showImageForEmptyUri(R.drawable.item_defaut_img)
                .showImageOnFail(R.drawable.item_defaut_img)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)

                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(100))

                .build();
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 屏蔽菜单键
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            // Returning true marks the menu key as handled, so no options menu opens.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onResume() {
        
        super.onResume();
        // Runs on every resume, not only the first, and uses the shared preferences helper.
        API.getBasedata(BaseActivity.this, mPrefUtils);
        // MobclickAgent.onResume and onPause are called as a pair on each screen so that Umeng can
        // time sessions.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
