/*
 * Holds one gallery item read from a JSON object: its caption, thumbnail and image URLs, and local
 * file names derived from them. The full image is downloaded on demand the first time
 * imageFilePath finds it missing. Its position is the item's zero-based index kept as a string.
 */
package com.brasavia.android.extra;

import com.brasavia.android.util.HelperFileUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class GalleryMedia {
	private String _position;
	private String _thumbRemoteUrl;
	private String _imageRemoteUrl;
	private String _hd_summary;
	private String _thumbFileName;
	private String _imageFileName;
	private final String _localStoragePath;
	private String _imageWidth;
	private String _imageHeight;
	private String _thumbWidth;
	private String _thumbHeight;

	public GalleryMedia(JSONObject mediaJasonObject, String localStoragePath,
                        Integer Index, String galleryName) {
		_localStoragePath = localStoragePath;
		// Keys are read in the order hd_summary, thumb, image; a missing key throws, the error is
		// printed, and that field and all later ones stay null.
		try {
			_position = Index.toString();
			_hd_summary = mediaJasonObject.getString("hd_summary");
			_thumbRemoteUrl = mediaJasonObject.getString("thumb");
			// A name is the gallery name plus "_low_" or "_" plus the last URL segment; gallery
			// "Trip" with a thumb URL ending in "/pics/a.jpg" gives "Trip_low_a.jpg", and the
			// image gives "Trip_a.jpg".
			_thumbFileName = toFileNamePart(galleryName) + "_low_"
					+ parseFileName(_thumbRemoteUrl);
			_imageRemoteUrl = mediaJasonObject.getString("image");
			_imageFileName = toFileNamePart(galleryName) + "_"
					+ parseFileName(_imageRemoteUrl);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private static String parseFileName(String anImageRemoteUrl) {
		String[] splitted = anImageRemoteUrl.split("/");

		return toFileNamePart(splitted[splitted.length - 1]);
	}

	private static String toFileNamePart(String value) {
		if (value == null) {
			return null;
		}
		// Turns every slash and platform separator into '_' so the result holds no directory
		// separators; null passes through unchanged.
		return value.replace('/', '_').replace(File.separatorChar, '_');
	}

	public String thumbRemoteUrl() {
		return _thumbRemoteUrl;
	}

	public String imageRemoteUrl() {
		return _imageRemoteUrl;
	}

	public String thumbFileName() {
		return _thumbFileName;
	}

	public String imageFileName() {
		return _imageFileName;
	}

	/**
	 * Joins the storage path and the file name directly, with no separator added between them.
	 */
	public String thumbFilePath() {
		return _localStoragePath + _thumbFileName;
	}

	public String caption() {
		return _hd_summary;
	}

	public String imageFilePath() {
		String imageFilePath = _localStoragePath + _imageFileName;
		final File imageFile = new File(imageFilePath);
		if (!imageFile.exists()) {
			// The existence check uses the path without a separator, while the download goes to
			// storage path, separator, file name; a failed download makes the method return null.
			if (!HelperFileUtil.downloadFileTo(imageRemoteUrl(), _localStoragePath + File.separator + imageFileName())) {
				imageFilePath = null;//errors have occurred
			}
		}
		return imageFilePath;
	}

	public String imageNumber() {
		// Position is zero-based, so "0" gives "1".
		Integer pos = Integer.parseInt(_position) + 1;
		return pos.toString();
	}


	public String imageWidth() {
		return _imageWidth;
	}

	public String imageHeight() {
		return _imageHeight;
	}

	public String thumbWidth() {
		return _thumbWidth;
	}

	public String thumbHeight() {
		return _thumbHeight;
	}

    public String position() {
        return _position;
    }
}
