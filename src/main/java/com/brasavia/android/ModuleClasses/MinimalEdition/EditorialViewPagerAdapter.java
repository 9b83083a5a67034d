/*
 * Serves pages to a pager. The pager asks getCount for the list size and getItem for each page.
 * getItem copies four fields of the editorial at that index into the bundle keys that
 * EditorialView reads, and getPageTitle returns that editorial's section. The list is kept by
 * reference and read again on each call.
 */
package com.brasavia.android.ModuleClasses.MinimalEdition;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import com.brasavia.android.ModuleClasses.Object.Editorial;

import java.util.ArrayList;

/**
 * Adapter for the Editorials
 * One fragment for each Editorial and it passes the editorial's HTML to an instance of the EditorialView Class
 */
public class EditorialViewPagerAdapter extends FragmentStatePagerAdapter {

	ArrayList<Editorial> editorials;

	public EditorialViewPagerAdapter(FragmentManager fm,
			ArrayList<Editorial> editorials) {
		super(fm);
		this.editorials = editorials;
	}

	@Override
	public Fragment getItem(int position) {
		// Uses the no-argument constructor with hand-built arguments, so these keys must stay in
		// step with those EditorialView.onCreateView reads; the edition is stored under paper.
		Fragment fragment = new EditorialView();
		Bundle bundle = new Bundle();
		bundle.putString("html", editorials.get(position).getHtml());
		bundle.putString("paper", editorials.get(position).getEdition());
		bundle.putString("issue", editorials.get(position).getIssue());
		Log.d("D", "pdfViewPageDebug in getItem putting filename = " + editorials.get(position).getFilename());
		bundle.putString("filename", editorials.get(position).getFilename());
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return editorials.get(position).getSection();
	}

	@Override
	public int getCount() {
		return editorials.size();
	}


}
