package com.ixteren.front.adapter;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 输入监听的空实现，按需覆盖
 */
public class TextWatcherAdapter implements TextWatcher {

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
