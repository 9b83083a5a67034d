package com.brasavia.android;

import com.brasavia.android.extra.ExtraHandler;
import com.brasavia.android.util.DebugLog;

import java.net.URLDecoder;

/**
 * Runs script text carried in a URL inside the main web view.
 */
public class Addon extends ExtraHandler {

	@Override
	public void handle(String anUrl) {
		/*
		 * Runs the URL-decoded javascript passed in the url in the main web view.
		 */
		DebugLog.log("D", "Addon javascript: " + URLDecoder.decode(anUrl) + ";");
		// The one-argument decode uses the platform default charset.
		BrasaVia.getInstance().loadUrl("javascript: " + URLDecoder.decode(anUrl) + ";");
	}
}
