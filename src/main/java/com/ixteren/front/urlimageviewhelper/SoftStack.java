/*
 * Keeps a fixed-size ring of string keys paired with soft references. push overwrites the slot at
 * mCurPosition, the next slot to write, so the slot before it holds the newest entry. get scans
 * every slot and returns the referent of the last match, or null when the key is absent or
 * cleared.
 */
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
		int index = -1;
		for (int i = 0; i < mSize; i++) {
			if (s.equals(mString[i])) {
				index = i;
				break;
			}
		}
		if (index < 0) {
			return;
		}
		SoftReference<K> soft = mSofts[index];

		// Shifts each entry after index back one slot, e.g. size 3, mCurPosition 0, index 0:
		// (0-1-0+3)%3 = 2 moves, 1 to 0 and 2 to 1, then slot 2 takes the key.
		for (int i = 1; i <= (mCurPosition - 1 - index + mSize) % mSize; i++) {
			int to = (i + index + mSize - 1) % mSize;
			int from = (i + index + mSize) % mSize;
			mString[to] = mString[from];
			mSofts[to] = mSofts[from];
		}

		int newest = (mCurPosition + mSize - 1) % mSize;
		mSofts[newest] = soft;
		mString[newest] = s;
	}
	
	public K get(String s) {
		K k = null;
		for (int i = 0; i < mSize; i++) {
			if (s.equals(mString[i])) {
				k = mSofts[i].get();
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
