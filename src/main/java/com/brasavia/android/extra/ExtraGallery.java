/*
 * Full-screen image gallery activity fed by a JSON string extra and a local storage path extra.
 * onCreate turns the JSON into a GalleryMediaRepository, then connects two CustomGallery views to
 * it, each with its own ImageAdapter: a thumbnail strip and a large image gallery. Selecting in
 * either view refreshes the caption and the "n/total" counter from the shared repository. A
 * thumbnail click also moves the large gallery. The thumbnail strip is shown or hidden by
 * reassigning linear layout weights.
 */
package com.brasavia.android.extra;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasavia.android.BrasaVia;
import com.telsavio.SharedVariables;
import com.telsavio.gridview.app.R;

import org.json.JSONArray;
import org.json.JSONException;

public class ExtraGallery extends Activity {

	/**
	 * Set once in onCreate; every listener and update method reads media from it, so it must exist
	 * before initThumbGallery and initGallery run.
	 */
	private GalleryMediaRepository _galleryMediaRepository;

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery);
		String json = this.getIntent().getStringExtra("json");

		Log.d("D", "mediaDebug with json = " + json);
		String localStoragePath = this.getIntent().getStringExtra(
				"localStoragePath");

		// Without a json extra the layout stays empty. Any failure while parsing, reading item 0
		// or wiring the views is printed and leaves the screen partly set up.
		if (json != null) {
			try {
				_galleryMediaRepository = GalleryMediaRepositoryFactory.createOn(
						new JSONArray(json), localStoragePath);
				GalleryMedia galleryMedia = _galleryMediaRepository.media(0);

				initThumbGallery();
				initGallery();
				updateImage(galleryMedia);
				updateCaption(galleryMedia);
				updateImageNumber(galleryMedia);

				// The button is hidden first, but onCloseThumbLayout ignores its null view
				// argument and makes the open button visible again, so the screen starts with the
				// strip collapsed and the open button shown.
				invisibleOpenThumbLayout();
				onCloseThumbLayout(null);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Raises a flag in the shared SharedVariables when the gallery is destroyed, for other
		// code to read.
		SharedVariables.shouldSetTriggerFlag = true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Repeats the margin calculation from initThumbGallery so the thumbnail strip keeps its
		// offset of minus half the display width after a configuration change.
		CustomGallery thumbGallery = (CustomGallery) findViewById(R.id.thumb_gallery_view);

		DisplayMetrics metrics = new DisplayMetrics();
		// Display size comes from the shared BrasaVia instance's window manager, not from this
		// activity.
		BrasaVia.getInstance().getWindowManager().getDefaultDisplay().getMetrics(metrics);

		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) thumbGallery.getLayoutParams();
		mlp.setMargins(-(metrics.widthPixels / 2), mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
	}

	private void initThumbGallery() {
		final CustomGallery thumbGallery = (CustomGallery) findViewById(R.id.thumb_gallery_view);
		DisplayMetrics metrics = new DisplayMetrics();

		BrasaVia.getInstance().getWindowManager().getDefaultDisplay().getMetrics(metrics);

		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) thumbGallery.getLayoutParams();
		// Left margin is minus half the display width, e.g. a 1080-pixel-wide display shifts the
		// strip 540 pixels left; the other margins are kept.
		mlp.setMargins(-(metrics.widthPixels / 2), mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);

		final ImageAdapter thumbImageAdapter = new ImageAdapter(this, _galleryMediaRepository);
		// Thumbnail mode makes the adapter load the small files at a fixed 200 by 200 size.
		thumbImageAdapter.setAsThumbAdapter();

		thumbGallery.setAdapter(thumbImageAdapter);
		thumbGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> gallery, View aView,
					int position, long id) {

				// Unlike a selection in the large gallery, a thumbnail click also calls
				// updateImage to move the large gallery to the clicked item.
				GalleryMedia galleryMedia = _galleryMediaRepository
						.media(position);

				updateImage(galleryMedia);
				updateCaption(galleryMedia);
				updateImageNumber(galleryMedia);
			}
		});
	}

	private void initGallery() {
		CustomGallery imageGallery = (CustomGallery) findViewById(R.id.image_gallery_view);

		ImageAdapter imageAdapter = new ImageAdapter(this, _galleryMediaRepository);

		imageGallery.setAdapter(imageAdapter);

		imageGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onNothingSelected(AdapterView<?> gallery) {
				// With nothing selected the display falls back to the first item.
				GalleryMedia galleryMedia = _galleryMediaRepository.media(0);

				updateImage(galleryMedia);
				updateCaption(galleryMedia);
				updateImageNumber(galleryMedia);

			}

			@Override
			public void onItemSelected(AdapterView<?> gallery, View aView,
					int position, long id) {
				// The large gallery already shows the selected image, so only the caption and
				// counter are refreshed here.
				GalleryMedia galleryMedia = _galleryMediaRepository
						.media(position);

				updateCaption(galleryMedia);
				updateImageNumber(galleryMedia);
			}
		});
	}

	private void updateImage(GalleryMedia galleryMedia) {
		Gallery imageGallery = (Gallery) findViewById(R.id.image_gallery_view);
		int selection;
		try {
			// The stored position is the item's index as a decimal string; if it does not parse,
			// the selection falls back to index 1, the second item.
			selection = Integer.valueOf(galleryMedia.position());
		} catch (NumberFormatException e) {
			selection = 1;
			e.printStackTrace();
		}
		imageGallery.setSelection(selection);
	}

	private void updateCaption(GalleryMedia galleryMedia) {
		TextView captionText = (TextView) findViewById(R.id.caption_text);

		// Captions are rendered as HTML markup.
		captionText.setText(Html.fromHtml(galleryMedia.caption()));
	}

	private void updateImageNumber(GalleryMedia galleryMedia) {
		TextView imageNumberView = (TextView) findViewById(R.id.image_number_text);
		StringBuffer imageNumber = new StringBuffer();

		// Built from the one-based number and the repository size, e.g. index 2 in a gallery of 5
		// items shows "3/5".
		imageNumber.append(galleryMedia.imageNumber());
		imageNumber.append("/");
		imageNumber.append(_galleryMediaRepository.size());

		imageNumberView.setText(imageNumber.toString());
	}

	/**
	 * Collapsed layout: thumbnail weight 0, image 9, caption 1, so with zero base heights the
	 * image gets 9 parts and the caption 1 part of the weighted space. The view argument is
	 * unused, which lets onCreate pass null.
	 */
	public void onCloseThumbLayout(View aView) {
		LinearLayout.LayoutParams thumbLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 0);
		RelativeLayout thumbRelativeLayout = (RelativeLayout) findViewById(R.id.thumb_relative_layout);
		thumbLayoutParams.weight = 0;
		thumbRelativeLayout.setLayoutParams(thumbLayoutParams);

		LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 0);
		RelativeLayout imageRelativeLayout = (RelativeLayout) findViewById(R.id.image_relative_layout);
		imageLayoutParams.weight = 9;
		imageRelativeLayout.setLayoutParams(imageLayoutParams);

		LinearLayout.LayoutParams captionLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 0);
		RelativeLayout captionRelativeLayout = (RelativeLayout) findViewById(R.id.caption_layout);
		captionLayoutParams.weight = 1;
		captionRelativeLayout.setLayoutParams(captionLayoutParams);

		ImageButton thumbOpenButton = (ImageButton) findViewById(R.id.thumb_open);
		thumbOpenButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Expanded layout: thumbnails 2, caption 1 and image 7 weight parts, then the open button is
	 * hidden while the strip shows.
	 */
	public void onOpenThumbLayout(View aView) {
		LinearLayout.LayoutParams thumbLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 0);
		RelativeLayout thumbRelativeLayout = (RelativeLayout) findViewById(R.id.thumb_relative_layout);
		thumbLayoutParams.weight = 2;
		thumbRelativeLayout.setLayoutParams(thumbLayoutParams);

		LinearLayout.LayoutParams captionLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 0);
		RelativeLayout captionRelativeLayout = (RelativeLayout) findViewById(R.id.caption_layout);
		captionLayoutParams.weight = 1;
		captionRelativeLayout.setLayoutParams(captionLayoutParams);

		LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 0);
		RelativeLayout imageRelativeLayout = (RelativeLayout) findViewById(R.id.image_relative_layout);
		imageLayoutParams.weight = 7;
		imageRelativeLayout.setLayoutParams(imageLayoutParams);

		invisibleOpenThumbLayout();
	}

	private void invisibleOpenThumbLayout() {
		ImageButton thumbOpenButton = (ImageButton) findViewById(R.id.thumb_open);
		thumbOpenButton.setVisibility(View.INVISIBLE);
	}

	/**
	 * Closing behaves exactly like pressing back.
	 */
	public void onClose(View aView) {
		super.onBackPressed();
	}

}
