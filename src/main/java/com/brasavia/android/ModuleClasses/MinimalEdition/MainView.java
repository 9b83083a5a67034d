/*
 * Activity that loads every editorial of the current issue from the issue database and derives
 * section names from them. Those names are handed to a view pager adapter, and a sliding tab strip
 * is tied to the pager. All loading and wiring sits in one try block, so a failure stops at that
 * step and is logged and shown as a toast.
 */
package com.brasavia.android.ModuleClasses.MinimalEdition;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.brasavia.android.ModuleClasses.Database.DatabaseHandler;
import com.brasavia.android.ModuleClasses.Object.Editorial;
import com.telsavio.SharedVariables;
import com.telsavio.gridview.app.R;

import java.util.ArrayList;

public class MainView extends AppCompatActivity {

	@Bind(com.telsavio.gridview.app.R.id.minimalToolbar)
	Toolbar toolbar;
	@Bind(com.telsavio.gridview.app.R.id.minimalViewPager)
	ViewPager viewPager;
	SlidingTabLayout tabs;
	ViewPagerAdapter viewPagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.telsavio.gridview.app.R.layout.activity_main_view_minimal);
		// Binding must precede setSupportActionBar, which needs the toolbar field filled in.
		ButterKnife.bind(this);
		setSupportActionBar(toolbar);
		try {
			DatabaseHandler databaseHandler = new DatabaseHandler(
					SharedVariables.mCurrentIssuePagesDbPath);
			ArrayList<Editorial> editorials = databaseHandler
					.getEditorialsForSimpleEEdition();
			ArrayList<String> sections = new ArrayList<String>();
			// A section is added only when it differs from the one before it, so only adjacent
			// repeats collapse. Sections A, A, B, A give tabs A, B, A, and an empty list gives no
			// tabs.
			String lastSection = "";
			for (Editorial e : editorials) {
				if (!e.getSection().equals(lastSection)) {
					lastSection = e.getSection();
					sections.add(lastSection);
				}
			}
			viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), sections);
			viewPager.setAdapter(viewPagerAdapter);
			tabs = (SlidingTabLayout) findViewById(com.telsavio.gridview.app.R.id.minmalTabs);
			tabs.setDistributeEvenly(true);
			tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

				@Override
				public int getIndicatorColor(int position) {

					// Every tab gets the same indicator color, whatever its position.
					return getResources().getColor(com.telsavio.gridview.app.R.color.tabsScrollColor);
				}
			});
			tabs.setViewPager(viewPager);
		}
		catch (Exception e){
			Log.e("MainView", "Unable to load editorials", e);
			Toast.makeText(this, "Unable to load editorials", Toast.LENGTH_LONG).show();
		}
	}
}
