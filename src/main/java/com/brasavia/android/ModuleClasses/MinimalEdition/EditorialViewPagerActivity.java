package com.brasavia.android.ModuleClasses.MinimalEdition;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.telsavio.SharedVariables;
import com.telsavio.gridview.app.R;

/**
 * Swipes through all editorials of the simple e-edition (SharedVariables
 * .allEditorialsSimpleEEdition), starting at the one whose index came as the int extra
 * "position".
 */
public class EditorialViewPagerActivity extends AppCompatActivity {

	ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editorial_view_pager_minimal);
		viewPager = (ViewPager) findViewById(R.id.minimalEditorialViewPager);
		// The adapter gets the shared list as it is now, so it must be filled before this activity
		// starts.
		viewPager.setAdapter(new EditorialViewPagerAdapter(getSupportFragmentManager(),
				SharedVariables.allEditorialsSimpleEEdition));
		// Without the extra, the first editorial is shown.
		viewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
	}
}
