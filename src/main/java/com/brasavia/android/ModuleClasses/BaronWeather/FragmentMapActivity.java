/*
 * Inflates a layout that hosts a map fragment. Extending the support FragmentActivity lets
 * support-library fragments declared in that layout attach.
 */
package com.brasavia.android.ModuleClasses.BaronWeather;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.telsavio.gridview.app.R;

/**
 * This activity contains a map fragment.
 */
public class FragmentMapActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.baron_activity_fragment_map);
	}

}
