/*
 * Lets an adapter pass an object and an int type back.
 */
package com.ixteren.front.callback;

public interface AdapterCallback {
	void request(Object obj,int type);
}
