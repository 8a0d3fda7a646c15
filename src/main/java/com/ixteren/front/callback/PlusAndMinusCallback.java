/*
 * Reports a type code together with the current count to a listener.
 */
package com.ixteren.front.callback;

public interface PlusAndMinusCallback {
	public void callBack(int type, int currentNum);
}
