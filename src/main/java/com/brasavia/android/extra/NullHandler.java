/*
 * Handler whose handle ignores the URL and does nothing.
 */
package com.brasavia.android.extra;

public class NullHandler extends ExtraHandler {
	 @Override
     public void handle(final String anUrl) {
	}
}
