/*
 * Callback for when the user declines an offered update.
 */
package com.ixteren.front.upgrade;

public interface UpdateCallback {

	void notexecUpdate();
}
