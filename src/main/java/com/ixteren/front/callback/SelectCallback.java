/*
 * Two hooks: select receives a position, and selectBack takes no arguments.
 */
package com.ixteren.front.callback;

public interface SelectCallback {
	void select(int pos);
	void selectBack();

}
