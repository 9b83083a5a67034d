/*
 * Ordered list of GalleryMedia built from a JSON array of item objects, one per index, all sharing
 * one storage path and gallery name. Construction does file work eagerly: for each item it
 * resolves the image path, which downloads a missing full image, and downloads a missing
 * thumbnail. Building a repository can therefore involve many network downloads.
 */
package com.brasavia.android.extra;

import android.util.Log;

import com.brasavia.android.util.HelperFileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;

public class GalleryMediaRepository implements
		Iterable<GalleryMedia> {

	private ArrayList<GalleryMedia> _galleryMediaList = new ArrayList<GalleryMedia>();
	private final String _localStoragePath;
	private String _galleryName;

	public GalleryMediaRepository(JSONArray mediaList, String localStoragePath, String name) {
		_localStoragePath = localStoragePath;
		_galleryName = name;
		initGallery(mediaList, localStoragePath);
	}

	private void initGallery(JSONArray mediaList, String localStoragePath) {
		for (int i = 0; i < mediaList.length(); i++) {
			GalleryMedia galleryMedia = createGalleryMedia(mediaList, i);

			// Besides logging, this call resolves the image path and so downloads the full image
			// if it is not yet stored.
			Log.d("D", "mediaDebug in initGallery with galleryMedia.imageFilePath " + galleryMedia.imageFilePath());
			Log.d("D", "mediaDebug in initGallery with localStoragePath "+ localStoragePath);

			downloadThumb(localStoragePath, galleryMedia);

			_galleryMediaList.add(galleryMedia);
		}
	}

	private GalleryMedia createGalleryMedia(JSONArray mediaList, int i) {
		GalleryMedia galleryMedia = null ;
		try {
			galleryMedia = new GalleryMedia(mediaList.getJSONObject(i),
            _localStoragePath, i, _galleryName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return galleryMedia;
	}

    private static void downloadThumb(String localStoragePath, GalleryMedia galleryMedia) {
        // Thumbnails go to storage path, separator, file name and are fetched only when that file
        // is absent; the download result is ignored.
        File localFile = new File(localStoragePath + File.separator + galleryMedia.thumbFileName());

        if (!localFile.exists()) {
            HelperFileUtil.downloadFileTo(galleryMedia.thumbRemoteUrl(),
                                          localFile.getAbsolutePath());
        }
    }

	/**
	 * Indices are zero-based in input order; an index out of range throws from the ArrayList.
	 */
	public GalleryMedia media(int aMediaIndex) {
		return _galleryMediaList.get(aMediaIndex);
	}

	public int size() {
		return _galleryMediaList.size();
	}

	public void add(GalleryMedia aGalleryMedia) {
		_galleryMediaList.add(aGalleryMedia);
	}

	public Iterator<GalleryMedia> iterator() {
		return _galleryMediaList.iterator();
	}

}
