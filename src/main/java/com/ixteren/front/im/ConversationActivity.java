/*
 * Hosts the chat screen layout and sets its title text from the "title" query parameter of the Uri
 * that launched it. The title-bar left button closes the screen.
 */
package com.ixteren.front.im;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.ixteren.front.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class ConversationActivity extends FragmentActivity 
{
	@ViewInject(R.id.tv_title)
	private TextView mTvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_conversation);
        
        // Must run after setContentView so xUtils can find tv_title in the inflated layout and
        // fill mTvTitle; the next line relies on it.
        ViewUtils.inject(this);
        
    	// getData() is the launching Intent's Uri, so the screen expects to be opened with a Uri
    	// that carries a title parameter.
    	mTvTitle.setText(getIntent().getData().getQueryParameter("title"));
    }

	@OnClick(R.id.btn_title_left)
	public void onClick(View v) 
	{
		finish();
	}
}
