/*
 * Declares the app's custom JPush message permission string as a constant.
 */
package com.ixteren.front;

public final class Manifest {

	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.ixteren.front.permission.JPUSH_MESSAGE";

	}
}
