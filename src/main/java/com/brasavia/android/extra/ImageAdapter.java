/*
 * Supplies image views for a Gallery from a GalleryMediaRepository, in either full-image or
 * thumbnail mode. Every lookup first maps its position through setOffCenterPosition. Each getView
 * call builds a new ImageView rather than reusing convertView.
 */
package com.brasavia.android.extra;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.brasavia.android.util.DebugLog;

public class ImageAdapter extends BaseAdapter {

	/**
	 * Only setAsThumbAdapter changes this, and only to true.
	 */
	private boolean _isThumbAdapter = false;
    private Context _context;
	private final GalleryMediaRepository _galleryMediaRepository;
	int mGalleryItemBackground;

	public ImageAdapter(Context context, GalleryMediaRepository galleryMediaRepository) {
		_context = context;
		_galleryMediaRepository = galleryMediaRepository;
	}

	public int getCount() {
		return _galleryMediaRepository.size();
	}

	public Object getItem(int position) {
		return _galleryMediaRepository.media(setOffCenterPosition(position));
	}

	public long getItemId(int position) {
		long itemId;
		try {
			itemId = Long.parseLong(_galleryMediaRepository
                                    .media(setOffCenterPosition(position)).position());
		} catch (NumberFormatException e) {
			itemId = 1;
			e.printStackTrace();
		}

		return itemId;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final GalleryMedia media = _galleryMediaRepository.media(setOffCenterPosition(position));
		ImageView imageView = new ImageView(_context);
		int thumbWidth = 200;
		int thumbHeight = 200;

		// Resolved in both modes, so building a thumbnail view can still download a missing full
		// image; null means no image is available.
		final String imageFilePath = media.imageFilePath();
		Log.d("D", " mediaDebug with imageFilePath = parsemedia.imageFilePath " + imageFilePath);
		Log.d("D", " parsemedia.imageFilePath " + (imageFilePath == null ? null : Uri.parse(imageFilePath)));

		if (_isThumbAdapter == true) {
			// Thumbnails are a fixed 200 by 200 pixels; full images fill the gallery, and both are
			// scaled to fit centred.
			imageView.setImageURI(Uri.parse(media.thumbFilePath()));
			imageView.setLayoutParams(new Gallery.LayoutParams(thumbWidth, thumbHeight));

		} else {
			imageView.setImageURI(imageFilePath == null ? null : Uri.parse(imageFilePath));
			imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		}
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

		return imageView;
	}

	public void setAsThumbAdapter() {
		_isThumbAdapter = true;
	}

	/**
	 * Positions at or past the repository size wrap by modulo, e.g. with 5 items position 7 maps
	 * to 2; smaller positions are returned unchanged.
	 */
	public int setOffCenterPosition(int position) {
		DebugLog.log("DEBUG", "initial position: " + position);
		int gallerySize = _galleryMediaRepository.size();

		if (position >= gallerySize) {
			position = position % gallerySize;
		}
		DebugLog.log("DEBUG", "end position: " + position);
		return position;
	}
}
