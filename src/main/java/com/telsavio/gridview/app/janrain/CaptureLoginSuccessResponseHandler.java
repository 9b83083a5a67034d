/*
 * Observes the login event and keeps the access token it carries. update casts the notified data
 * to a JSONArray, reads the accessToken string of its first object, and stores it so
 * getAccessToken can return it later.
 */
package com.telsavio.gridview.app.janrain;

import android.util.Log;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;

public class CaptureLoginSuccessResponseHandler implements Observer {


	private String mAccessToken;
	@Override
	public void update(Observable observable, Object data) {
		setAccessToken(((JSONArray)data).optJSONObject(0).optString("accessToken"));
		Log.d("D" ,"1008 Access Token received");
	}

	/**
	 * @return the mAccessToken
	 */
	public String getAccessToken() {
		return mAccessToken;
	}
	/**
	 * @param mAccessToken the mAccessToken to set
	 */
	public void setAccessToken(String mAccessToken) {
		this.mAccessToken = mAccessToken;
	}
}
