package com.ixteren.front.urlimageviewhelper;

import java.lang.ref.SoftReference;

public class SoftStack<K> {

	public int mSize = 3;

	public SoftReference<K>[] mSofts;

	public String[] mString;

	public int mCurPosition;

	@SuppressWarnings("unchecked")
	public SoftStack(int size) {
		mSize = size;
		mString = new String[size];
		mSofts = new SoftReference[size];
		mCurPosition = 0;
	}

	public void push(String s, K k) {
		mString[mCurPosition] = s;
		mSofts[mCurPosition] = new SoftReference<K>(k);
		mCurPosition++;
		if (mCurPosition >= mSize) {
			mCurPosition = 0;
		}
	}

	// Moves the entry for the given key to the most recently pushed slot
	public void top(String s) {
		int temp = -1;
		for (int i = 0; i < mSize; i++) {
			if (s.equals(mString[i])) {
				temp = i;
				break;
			}
		}
		if (temp < 0) {
			return;
		}
		String ts = s;
		SoftReference<K> tsoft = mSofts[temp];

		for (int i = 1; i <= (mCurPosition - 1 - temp + mSize) % mSize; i++) {
			int mm1 = (i + temp + mSize - 1) % mSize;
			int mm2 = (i + temp + mSize) % mSize;
			mString[mm1] = mString[mm2];
			mSofts[mm1] = mSofts[mm2];
		}

		int mm1 = (mCurPosition + mSize - 1) % mSize;
		mSofts[mm1] = tsoft;
		mString[mm1] = ts;
	}
	
	public K get(String s) {
		K k = null;
		for (int i = 0; i < mSize; i++) {
			if (s.equals(mString[i])) {
				k = (K) mSofts[i].get();
			}
		}
		return k;
	}

	public void clean() {
		for (int i = 0; i < mSize; i++) {
			mString[i] = null;
			mSofts[i] = null;
		}
	}
}
