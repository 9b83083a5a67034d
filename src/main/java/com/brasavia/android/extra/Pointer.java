/*
 * Handler whose handle accepts a URL and takes no action.
 */
package com.brasavia.android.extra;

public class Pointer extends ExtraHandler {

	@Override
    public void handle(final String anUrl) {
    }
}
