/*
 * Builds a GalleryMediaRepository from gallery JSON whose first element holds an optional title
 * and a media array. A missing title becomes an empty gallery name. A missing first element or
 * media array is logged and yields null. The parsed media array is also kept in a static field
 * that each call replaces.
 */
package com.brasavia.android.extra;

import android.util.Log;

import com.brasavia.android.util.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryMediaRepositoryFactory {

	private static JSONArray mediaList;

    public static GalleryMediaRepository createOn(JSONArray galleryJson, String localStoragePath) {
		GalleryMediaRepository instance = null;
		try {
            String galleryTitle;
            JSONObject galleryInfo = galleryJson.getJSONObject(0);
            try {
		        galleryTitle = galleryInfo.getString("title");
            } catch (JSONException e) {
                e.printStackTrace();
                galleryTitle = "";
            }
			mediaList = galleryInfo.getJSONArray("media");

			Log.d("D", "mediaDebug in GalleryMediaRepo with mediaList.toString = " + mediaList.toString());

			instance = new GalleryMediaRepository(mediaList, localStoragePath, galleryTitle);
		} catch (JSONException e) {
			DebugLog.log("ERROR", GalleryMediaRepository.class.getSimpleName() + " : " + e.getMessage());
		}
		return instance;
	}
}
