/*
 * Declares one no-argument hook, execBeforeExit, with no result.
 */
package com.ixteren.front.callback;

public interface ExitCallback {
	void execBeforeExit();
}
