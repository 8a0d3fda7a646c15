/*
 * Shows the sub-conversation list screen by inflating its layout; the screen does nothing beyond
 * that.
 */
package com.ixteren.front.im;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ixteren.front.R;

public class SubConversationListActivtiy extends FragmentActivity 
{
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.im_subconversationlist);
    }
}
