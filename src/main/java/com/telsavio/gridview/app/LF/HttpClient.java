package com.telsavio.gridview.app.LF;

import com.loopj.android.http.AsyncHttpClient;

/*
 * HttpClient Class
 * 		- static AsyncHttpClient for asynchronous http requests
 */
public class HttpClient {
	/**
	 * One client instance is shared by every caller in the process.
	 */
	public static AsyncHttpClient client = new AsyncHttpClient();
}
