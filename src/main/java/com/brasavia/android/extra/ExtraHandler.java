/*
 * Base type for handlers that act on one URL-like string passed to handle.
 */
package com.brasavia.android.extra;

public abstract class ExtraHandler {
	public abstract void handle(final String anUrl);
}
