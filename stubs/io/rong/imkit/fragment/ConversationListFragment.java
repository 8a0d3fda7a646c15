package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * Stand-in for RongCloud IMKit's conversation list: an empty list, as no chat service stands behind it.
 */
public class ConversationListFragment extends Fragment {
	private Uri uri;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new ListView(inflater.getContext());
	}

	public void setUri(Uri uri) {
		this.uri = uri;
	}
}
