/*
 * Settings screen that reads and writes the "enter2" preferences file and reports some changes
 * back to MainActivity through its static flags. onCreate picks an action-bar layout by device
 * type and template style, then sets up the "powered by" button from default_params.txt, the
 * segmented choices for animation speed, layout and startup mode, favorites and cache clearing,
 * database deletion and the tutorial. The three update…Bar methods re-read the stored value after
 * every tap so the checked button always mirrors preferences. Every touch goes first to a
 * GestureDetector, where a fling that starts at the left edge closes the screen.
 * SharedVariables.triggerCheck is false from onCreate until onDestroy.
 */
package com.telsavio.gridview.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasavia.android.util.HelperFileUtil;
import com.brasavia.android.util.BrasaViaUtil;
import com.telsavio.SharedVariables;
import com.telsavio.gridview.app.Database.Favorites;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Hashtable;

public class SettingsActivity extends ActionBarActivity {

	/**
	 * Set to this activity in onCreate; the dialog callbacks use it to look up button and message
	 * strings.
	 */
	Context c;
	private GestureDetector myGesture;
	/**
	 * Compared with MotionEvent.getX(), so the value is in raw pixels, not density-independent
	 * units.
	 */
	final int LEFT_EDGE_DETECTION_THRESHOLD = 30;
	/**
	 * Set on each press by onDown and read later by onFling in the same gesture.
	 */
	boolean edgeSwipeDetector = false;
	SharedPreferences prefs;
	/**
	 * The startupLayoutOverride value captured in onCreate, kept so onPause can tell whether the
	 * user changed it.
	 */
	String startupPrefOnStart = "grid";

	/**
	 * Listener for myGesture; dispatchTouchEvent feeds it every touch before the views see it.
	 */
	private GestureDetector.OnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {

		// Returning true here makes dispatchTouchEvent consume the down event, so a press within
		// 30 px of the left edge is not passed to the views underneath.
		@Override
		public boolean onDown(MotionEvent e) {
			boolean edgeGesture = false;
			Log.d("D", "123654789 IN DOWN e.x = " + e.getX() + " e.edge = "
					+ e.getEdgeFlags());
			edgeSwipeDetector = false;
			if (e.getX() <= LEFT_EDGE_DETECTION_THRESHOLD) {
				Log.d("D", "123654789 IN DOWN WITH EDGE LEFT");
				// The flag is reset on every press, so only a fling that began at the edge
				// can close the screen.
				edgeSwipeDetector = true;
				edgeGesture = true;
			}
			return edgeGesture;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Despite the name this is the absolute x where the fling ended, not a distance.
			float deltaX = e2.getX();

			Log.d("D", "123654789 FLING " + e1.getX() + " " + e2.getX());

			// Example: press at x=12 sets the flag, fling ends at x=240, which is over 30, so
			// MainActivity is told to open its drawer and this screen finishes; since the start
			// was at most 30, this only happens for a fling that ended further right.
			if (edgeSwipeDetector) {
				if (deltaX > LEFT_EDGE_DETECTION_THRESHOLD) {
					MainActivity.openDrawerOnResume = true;
					finish();
				}
			}

			// Returning false lets the up event go on to normal dispatch.
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {

			// Returning false keeps scroll moves flowing to the views, so lists still scroll
			// during an edge press.
			return false;
		}

	};

	/**
	 * Runs each time the screen leaves the foreground, so the check below also covers leaving
	 * without finishing.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		Log.d("D","123546879 on pause of settings and "
				+ prefs.getString("startupLayoutOverride", "null") + " "
				+ startupPrefOnStart);
		// Example: started as "grid", user taps List, so the stored "list" differs and
		// MainActivity.startupPrefChanged becomes true; tapping List then Grid again leaves the
		// flag untouched. The flag is only ever set here, never cleared.
		if (!prefs.getString("startupLayoutOverride", "grid").equals(
				startupPrefOnStart))
			MainActivity.startupPrefChanged = true;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);

		// Stays false for the screen's whole life; onDestroy sets it back to true.
		SharedVariables.triggerCheck = false;

		c = this;

		prefs = getApplicationContext().getSharedPreferences("enter2",
				Context.MODE_PRIVATE);
		// Read before any button can change it, so it is the baseline that onPause compares
		// against.
		startupPrefOnStart = prefs.getString("startupLayoutOverride", "grid");

		final SharedPreferences.Editor editor = prefs.edit();

		ActionBar actionBar = getSupportActionBar();
		// Hides the default home icon and title so only the custom view set below shows in the
		// bar.
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);

		myGesture = new GestureDetector(this, mOnGesture);

		// A template counts as new when SharedVariables.useNewAdapter is set or app_template_style
		// is "2.0_consenda" or "2.0"; a missing key reads as "null" and so counts as old.
		if (MainActivity.isTablet == true) {
			if (SharedVariables.useNewAdapter
					|| prefs.getString("app_template_style", "null")
							.equals("2.0_consenda")
					|| prefs.getString("app_template_style", "null").equals(
							"2.0"))
				actionBar.setCustomView(R.layout.actionbar_custom_view_settings_new);
			else
				actionBar.setCustomView(R.layout.actionbar_custom_view_settings);
			if (SharedVariables.useNewAdapter
					|| prefs.getString("app_template_style", "null")
							.equals("2.0_consenda")
					|| prefs.getString("app_template_style", "null").equals(
							"2.0")) {
				// Looked up after setCustomView so the inflated custom view is already in the
				// hierarchy.
				TextView actionBarTitle = (TextView) findViewById(R.id.actionBarLogo);
				actionBarTitle.setText(getString(R.string.settings));
			}
		} else {
			if (SharedVariables.useNewAdapter
					|| prefs.getString("app_template_style", "null")
							.equals("2.0_consenda")
					|| prefs.getString("app_template_style", "null").equals(
							"2.0")) {
				actionBar.setCustomView(R.layout.actionbar_custom_view_settings_phone_new);
				TextView actionBarTitle = (TextView) findViewById(R.id.actionBarLogo);
				actionBarTitle.setText(getString(R.string.settings));
			} else
				actionBar.setCustomView(R.layout.actionbar_custom_view_settings_phone);
		}

		// Tint the back button for the newer templates
		if (SharedVariables.useNewAdapter
				|| prefs.getString("app_template_style", "null").equals(
						"2.0_consenda")
				|| prefs.getString("app_template_style", "null").equals("2.0")) {

			RelativeLayout buttonContainer = (RelativeLayout) findViewById(R.id.backButtonActionbarContainer);
			// The cast needs the container's background to be a shape drawable, otherwise it
			// throws ClassCastException.
			GradientDrawable backgroundBtn = (GradientDrawable) buttonContainer
					.getBackground();

			backgroundBtn.setColor(Color.parseColor("#dddddd"));
			// Multiplying RGB by zero and adding ArticleTopColor turns every pixel that color
			// while keeping its alpha; with "#3366CC" the arrow becomes solid #3366CC over a
			// transparent background. Color.parseColor throws on a string it cannot parse.
			ColorFilter myFilterBtn = new LightingColorFilter(
					0xFF000000,
					Color.parseColor(prefs.getString("ArticleTopColor",
							"#000000")));
			Drawable btnDraw = getResources().getDrawable(
					R.drawable.backsmall_transp);
			btnDraw.setColorFilter(myFilterBtn);
			ImageButton back = (ImageButton) this.findViewById(R.id.backButton);
			// setBackground exists from API 16; older devices need the deprecated
			// setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				back.setBackground(btnDraw);
			} else {
				back.setBackgroundDrawable(btnDraw);
			}
		}

		// This template also hides the cache controls further down.
		if (prefs.getString("app_template_style", "null").equals("2.0_consenda")) {
			findViewById(R.id.deleteDatabaseContainer).setVisibility(View.GONE);
		}

		ImageButton Back = (ImageButton) findViewById(R.id.backButton);
		Back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView settingsVersionNumber = (TextView) findViewById(R.id.settingsVersionNumber);
		// The shown version is this fixed literal, not read from the installed package.
		String versionName = "2.5.96";
		settingsVersionNumber.setText("Version " + versionName);
		final File defaultParamsFile = new File(getFilesDir()
				+ "/default_params.txt");
		if (defaultParamsFile.exists()) {
			Log.d("D", "14589 defaultParamsFile Exists");
			Hashtable<String, String> defaultParams = new Hashtable<String, String>();
			// The file holds key/value parameters; only poweredBy and poweredByurl are used here.
			defaultParams = BrasaViaUtil.getParams(HelperFileUtil
					.readFile(getFilesDir() + "/default_params.txt"));
			String poweredText = defaultParams.get("poweredBy");
			final String poweredByUrl = defaultParams.get("poweredByurl");
			Log.d("D", "14589 defaultParamsFile Exists poweredText = "
					+ poweredText + " poweredByUrl = " + poweredByUrl);
			// If either key is missing, the else branch below uses the fixed fallback text and
			// link.
			if (poweredText != null && poweredByUrl != null) {
				// When both keys exist but one is empty, neither branch runs: the button keeps its
				// layout text and gets no click handler.
				if (!poweredText.equals("") && !poweredByUrl.equals("")) {
					Log.d("D", "14589 setting powered by Strings");
					Button poweredBy = (Button) findViewById(R.id.poweredBy);
					try {
						// URL decoding turns "+" into a space and %XX into bytes read as UTF-8,
						// e.g. "Powered%20by+News" becomes "Powered by News". Java requires UTF-8
						// support, so the catch is not expected to run.
						final String poweredTextDecoded = URLDecoder.decode(
								poweredText, "utf-8");
						Log.d("D",
								"14589 setting powered by Strings decoded = "
										+ poweredTextDecoded);
						poweredBy.setText(poweredTextDecoded);
					} catch (UnsupportedEncodingException e3) {
						e3.printStackTrace();
					}
					poweredBy.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								// The link is decoded only when tapped and handed to WebActivity
								// under the URLTOLOAD extra.
								final String poweredByUrlDecoded = URLDecoder
										.decode(poweredByUrl, "utf-8");
								Log.d("D", "15487 opening URL "
										+ poweredByUrlDecoded);
								Intent myIntent = new Intent(
										getApplicationContext(), WebActivity.class);
								myIntent.putExtra("URLTOLOAD",
										poweredByUrlDecoded);
								startActivity(myIntent);
							} catch (UnsupportedEncodingException e2) {
								e2.printStackTrace();
							}
						}

					});
				}

			} else {
				Button poweredBy = (Button) findViewById(R.id.poweredBy);
				poweredBy.setText("Powered by SAMPLEMEDIA");
				poweredBy.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent myIntent = new Intent(getApplicationContext(),
								WebActivity.class);
						myIntent.putExtra("URLTOLOAD",
								"http://www.samplemedia.example");
						startActivity(myIntent);
					}

				});
			}
		} else {
			// Same fallback as above, for when default_params.txt does not exist at all.
			Button poweredBy = (Button) findViewById(R.id.poweredBy);
			poweredBy.setText("Powered by SAMPLEMEDIA");
			poweredBy.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent myIntent = new Intent(getApplicationContext(),
							WebActivity.class);
					myIntent.putExtra("URLTOLOAD", "http://www.samplemedia.example");
					startActivity(myIntent);
				}

			});
		}

		String colorrr = prefs.getString("ArticleTopColor", "#000000");

		Log.d("D", "1004 prefs " + colorrr);

		String animSpeed = prefs.getString("animSpeed", "Normal");

		// Alias of the editor made above from the same prefs, used by the click handlers below.
		final android.content.SharedPreferences.Editor finalEditor = editor;
		SegmentedControlButton noSpeed = (SegmentedControlButton) findViewById(R.id.nospeed);
		noSpeed.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finalEditor.putString("animSpeed", "None");
				// apply() updates the in-memory preferences at once, so updateAnimationSpeedBar
				// reads the new value right away although the disk write is asynchronous.
				finalEditor.apply();
				updateAnimationSpeedBar();
			}
		});
		SegmentedControlButton normalSpeed = (SegmentedControlButton) findViewById(R.id.normalspeed);
		normalSpeed.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finalEditor.putString("animSpeed", "Normal");
				finalEditor.apply();
				updateAnimationSpeedBar();

			}
		});
		SegmentedControlButton fastSpeed = (SegmentedControlButton) findViewById(R.id.fastspeed);
		fastSpeed.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finalEditor.putString("animSpeed", "Fast");
				finalEditor.apply();
				updateAnimationSpeedBar();

			}
		});

		// Marks the stored speed before any tap; the layout and startup bars below do the same.
		updateAnimationSpeedBar();

		SegmentedControlButton layoutTypeGrid = (SegmentedControlButton) findViewById(R.id.layoutTypeGrid);
		layoutTypeGrid.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finalEditor.putString("startupLayoutOverride", "grid");
				// Writes the same key through a second editor on the same file; both apply() calls
				// store "grid", so the result is the same whichever runs last.
				getSharedPreferences("enter2", Context.MODE_PRIVATE).edit()
						.putString("startupLayoutOverride", "grid").apply();

				finalEditor.apply();
				updateLayoutTypeBar();

			}
		});
		SegmentedControlButton layoutTypeList = (SegmentedControlButton) findViewById(R.id.layoutTypeList);
		layoutTypeList.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finalEditor.putString("startupLayoutOverride", "list");
				getSharedPreferences("enter2", Context.MODE_PRIVATE).edit()
						.putString("startupLayoutOverride", "list").apply();

				finalEditor.apply();
				updateLayoutTypeBar();

			}
		});
		updateLayoutTypeBar();

		SegmentedControlButton startupRssReader = (SegmentedControlButton) findViewById(R.id.startupRssReader);
		startupRssReader.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finalEditor.putString("startupMode", "rssreader");
				getSharedPreferences("enter2", Context.MODE_PRIVATE).edit()
						.putString("startupMode", "rssreader").apply();
				// Either startup button marks the choice as user-made; nothing on this screen sets
				// it back to false.
				finalEditor.putBoolean("startupModeUserDefined", true);
				getSharedPreferences("enter2", Context.MODE_PRIVATE).edit()
						.putBoolean("startupModeUserDefined", true).apply();
				finalEditor.apply();
				updateStartupModeBar();

			}
		});
		SegmentedControlButton startupBrasaVia = (SegmentedControlButton) findViewById(R.id.startupBrasaVia);
		startupBrasaVia.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finalEditor.putString("startupMode", "brasavia");
				getSharedPreferences("enter2", Context.MODE_PRIVATE).edit()
						.putString("startupMode", "brasavia").apply();
				finalEditor.putBoolean("startupModeUserDefined", true);
				getSharedPreferences("enter2", Context.MODE_PRIVATE).edit()
						.putBoolean("startupModeUserDefined", true).apply();
				finalEditor.apply();
				updateStartupModeBar();

			}
		});
		updateStartupModeBar();

		final TextView clearFavoritesText = (TextView) findViewById(R.id.clearFavoritesText);
		// The count is read once when the screen opens; it is not refreshed unless the user clears
		// favorites.
		clearFavoritesText.setText(Favorites.getFavoritesCount() + " "
				+ getResources().getString(R.string.numberFavs));

		Button clearFavorites = (Button) findViewById(R.id.clearFavorites);
		clearFavorites.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder1 = new AlertDialog.Builder(
						SettingsActivity.this);
				builder1.setMessage(c.getString(R.string.deleteFavorites));
				builder1.setCancelable(true);

				builder1.setPositiveButton(c.getString(R.string.okay),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								Favorites.deleteAllFavorites();
								// Set to 0 straight away instead of asking Favorites for a new
								// count.
								clearFavoritesText.setText("0 "
										+ getResources().getString(
												R.string.numberFavs));
								dialog.cancel();
							}
						});

				builder1.setNegativeButton(c.getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

				AlertDialog alert11 = builder1.create();
				alert11.show();
			}
		});

		final TextView cacheInfo = (TextView) findViewById(R.id.clearCacheText);
		Button clearCache = (Button) findViewById(R.id.clearCache);
		// Sums File.length() of the direct children of the cache directory only; the contents of
		// subdirectories are not added.
		long size = 0;
		File[] files = getCacheDir().listFiles();
		for (File f : files)
			size += f.length();

		if (prefs.getString("app_template_style", "null").equals(
				"2.0_consenda")) {
			cacheInfo.setVisibility(View.GONE);
			clearCache.setVisibility(View.GONE);
		} else {
			Log.d("D", "1004 cache size = " + size);
			// Integer division by 1000: 2,499 bytes shows "2KB", and anything under 1,000 bytes
			// shows "0KB".
			cacheInfo.setText(getString(R.string.cacheSize) + ": " + size / 1000
					+ "KB");
			clearCache.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					File[] files;
					// Only direct children are deleted, and File.delete() leaves any non-empty
					// directory in place; the label is then set to 0 KB without measuring again.
					files = getCacheDir().listFiles();
					for (File f : files)
						f.delete();
					cacheInfo.setText(getString(R.string.cacheSize) + ": 0 KB");
				}
			});
		}
		Button deleteDatabase = (Button) findViewById(R.id.deleteDatabase);
		deleteDatabase.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder1 = new AlertDialog.Builder(
						SettingsActivity.this);
				builder1.setMessage("Delete Database?");
				builder1.setCancelable(true);

				builder1.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								// Both feed.db and feed.zip are removed before reloadDb, so the
								// reload does not find the old files.
								File DBfile = new File(getFilesDir()
										+ "/feed.db");
								File DBfilezip = new File(getFilesDir()
										+ "/feed.zip");
								if (DBfile.exists())
									DBfile.delete();
								if (DBfilezip.exists())
									DBfilezip.delete();
								// Relies on MainActivity.getInstance() returning a live instance
								// while this screen is open.
								MainActivity.getInstance().reloadDb();

								dialog.cancel();
							}
						});

				builder1.setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

				AlertDialog alert11 = builder1.create();
				alert11.show();
			}
		});

		Button showTutorial = (Button) findViewById(R.id.showTutorial);
		showTutorial.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("D", "TutorialDebug SettingsMenu showTutorial clicked");
				Intent i = new Intent(SettingsActivity.this,
						TutorialActivity.class);
				// Passed as false so that leaving the tutorial opened from here does not start the
				// paywall flow that the extra names.
				i.putExtra("initPaywallOnDeath", false);
				startActivity(i);
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Re-enables the check that onCreate turned off for as long as this screen exists.
		SharedVariables.triggerCheck = true;

	}

	/**
	 * Re-reads animSpeed and checks exactly one of the three buttons; a stored value other than
	 * "None", "Normal" or "Fast" leaves the buttons as they were.
	 */
	public void updateAnimationSpeedBar() {
		// read the stored preference
		String animationSpeed = "Normal";
		SharedPreferences prefs = this.getApplicationContext()
				.getSharedPreferences("enter2", Context.MODE_PRIVATE);
		// Reads from the application context, which returns the same "enter2" preferences the
		// click handlers write to.
		animationSpeed = prefs.getString("animSpeed", "Normal");

		SegmentedControlButton noSpeed = (SegmentedControlButton) findViewById(R.id.nospeed);
		SegmentedControlButton fastSpeed = (SegmentedControlButton) findViewById(R.id.fastspeed);
		SegmentedControlButton normalSpeed = (SegmentedControlButton) findViewById(R.id.normalspeed);

		// check the matching button
		switch (animationSpeed) {

		case "None":
			noSpeed.setChecked(true);
			normalSpeed.setChecked(false);
			fastSpeed.setChecked(false);

			break;
		case "Normal":
			normalSpeed.setChecked(true);
			fastSpeed.setChecked(false);
			noSpeed.setChecked(false);

			break;
		case "Fast":
			fastSpeed.setChecked(true);
			normalSpeed.setChecked(false);
			noSpeed.setChecked(false);

			break;
		}

	}

	/**
	 * The local is named animationSpeed but holds the startup mode; values other than "rssreader"
	 * and "brasavia" change nothing.
	 */
	public void updateStartupModeBar() {
		// read the stored preference
		String animationSpeed = "rssreader";
		SharedPreferences prefs = this.getApplicationContext()
				.getSharedPreferences("enter2", Context.MODE_PRIVATE);
		animationSpeed = prefs.getString("startupMode", "rssreader");

		SegmentedControlButton startupRssReader = (SegmentedControlButton) findViewById(R.id.startupRssReader);
		SegmentedControlButton startupBrasaVia = (SegmentedControlButton) findViewById(R.id.startupBrasaVia);

		// check the matching button
		switch (animationSpeed) {

		case "rssreader":
			startupRssReader.setChecked(true);
			startupBrasaVia.setChecked(false);

			break;
		case "brasavia":
			startupRssReader.setChecked(false);
			startupBrasaVia.setChecked(true);

			break;
		}

	}

	/**
	 * Same pattern for startupLayoutOverride, the value onPause compares with startupPrefOnStart;
	 * only "grid" and "list" change the buttons, and the local name does not match what it holds.
	 */
	public void updateLayoutTypeBar() {
		// read the stored preference
		String animationSpeed = "grid";
		SharedPreferences prefs = this.getApplicationContext()
				.getSharedPreferences("enter2", Context.MODE_PRIVATE);
		animationSpeed = prefs.getString("startupLayoutOverride", "grid");

		SegmentedControlButton layoutTypeGrid = (SegmentedControlButton) findViewById(R.id.layoutTypeGrid);
		SegmentedControlButton layoutTypeList = (SegmentedControlButton) findViewById(R.id.layoutTypeList);

		// check the matching button
		switch (animationSpeed) {

		case "grid":
			layoutTypeGrid.setChecked(true);
			layoutTypeList.setChecked(false);

			break;
		case "list":
			layoutTypeGrid.setChecked(false);
			layoutTypeList.setChecked(true);

			break;
		}

	}

	/**
	 * Gives myGesture the first look at every touch for the whole window, including touches on
	 * buttons, so an edge fling works anywhere.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean parentWantsEvents = myGesture.onTouchEvent(event);
		// Normal dispatch to views happens only when the detector did not claim the event, which
		// in practice means a down press inside the left-edge strip is withheld.
		if (!parentWantsEvents)
			parentWantsEvents = super.dispatchTouchEvent(event);
		return parentWantsEvents;
	}

}
