package io.rong.imkit.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * Stand-in for RongCloud IMKit's conversation (chat) screen: an empty view, as no chat service stands behind it.
 */
public class ConversationFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// An empty list; IMKit's fragment shows the chat's messages.
		return new ListView(inflater.getContext());
	}
}
