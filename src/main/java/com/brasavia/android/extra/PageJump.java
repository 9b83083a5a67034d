/*
 * Jumps to a page by making the shared BrasaVia instance load a javascript: URL that calls
 * art_getPageId with the page id as an escaped, single-quoted string argument.
 */
package com.brasavia.android.extra;

import com.brasavia.android.BrasaVia;
import com.brasavia.android.util.DebugLog;

public class PageJump extends ExtraHandler {

	 @Override
     public void handle(final String anUrl) {
		DebugLog.log("D","PageJump.handle: "+"javascript: art_getPageId('" + anUrl+ "');");
		BrasaVia.getInstance().loadUrl("javascript: art_getPageId('"
	            + escapeJsString(anUrl)+ "');");
    }

	// Keeps the page id inside the single-quoted JavaScript string literal
	private static String escapeJsString(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}
}
