/*
 * A single callback with no arguments and no result, for implementers.
 */
package com.ixteren.front.callback;

public interface RequestCallback {
	void callback();
}
