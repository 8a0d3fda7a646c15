/*
 * Shows the conversation list screen with a title bar and a numeric badge. onCreate sets the
 * layout, injects the annotated views and sets the title. It then points the embedded conversation
 * list fragment at its data Uri and draws the badge from the static counter mPnum. The back button
 * closes the screen, and the system-messages row opens ProtocolMesDetailActivity.
 */
package com.ixteren.front.im;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixteren.front.ProtocolMesDetailActivity;
import com.ixteren.front.R;
import com.ixteren.front.utils.CommonUtil;
import com.ixteren.front.utils.SharedPreferencesUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.model.Conversation;

public class ConversationListActivity extends FragmentActivity 
{
	@ViewInject(R.id.btn_title_left)
	private Button mBtnLeft;

	@ViewInject(R.id.tv_title)
	private TextView mTvTitle;

	@ViewInject(R.id.rl_my_data1)
	private RelativeLayout rl_my_data1;

	/**
	 * mPoint and mPnum are static, shared by every instance of this screen.
	 */
	@ViewInject(R.id.point)
	public static TextView mPoint;
		
	public static int mPnum = 0;
	
	protected SharedPreferencesUtils mPrefUtils = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_conversation_list);
        
        // Injection must follow setContentView, because the annotated views are looked up in that
        // layout, and must come before any use of them.
        ViewUtils.inject(this);
        
    	mTvTitle.setText("我的消息");
    	
        enterFragment();  
        mPrefUtils = new SharedPreferencesUtils(ConversationListActivity.this, R.string.pref_name);
        setNumPoint();
    }
    

    /**
     * 加载 会话列表 ConversationListFragment
     */
    private void enterFragment() 
    {
        // The fragment is not added here, so this lookup depends on setContentView having run.
        ConversationListFragment fragment = (ConversationListFragment) getSupportFragmentManager().findFragmentById(R.id.conversationlist);
        
        // Each query flag tells the list whether to group that conversation type.
        Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon().appendPath("conversationlist")
                .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false") //设置私聊会话非聚合显示
                .appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "true")//设置群组会话聚合显示
                .appendQueryParameter(Conversation.ConversationType.DISCUSSION.getName(), "false")//设置讨论组会话非聚合显示
                .appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "false")//设置系统会话非聚合显示
                .build();         
        fragment.setUri(uri);
    }
    /**
     * 提示点
     */
	private static void setNumPoint() {
		// For example, 7 gets the small background and 42 the middle one. 1500 is cut to 999 in
		// mPnum itself and gets the wide one, and 0 or less hides the badge.
		if (mPnum > 0) {
			if (mPnum < 10) {
				mPoint.setBackgroundResource(R.drawable.product_point_hlight);
			} else if (mPnum < 100) {
				mPoint.setBackgroundResource(R.drawable.product_point_hlight2);
			} else {
				if (mPnum >= 1000) {
					mPnum = 999;
				}
				mPoint.setBackgroundResource(R.drawable.product_point_hlight3);
			}
			mPoint.setText("" + mPnum);
			mPoint.setVisibility(View.VISIBLE);
		} else {
			mPoint.setVisibility(View.GONE);
		}

	}

	@OnClick({ R.id.btn_title_left, R.id.rl_my_data1 })
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		// 跳转到系统消息界面
		case R.id.rl_my_data1:
			CommonUtil.changeActivity(this, ProtocolMesDetailActivity.class, "1");
			break;
		case R.id.btn_title_left:
			finish();
			break;
		}	
	}

	
}
