/*
 * Fragment that inflates its layout, opens a private preferences store and looks up a frame
 * container in the inflated view; it does nothing further with either.
 */
package com.brasavia.android.ModuleClasses.BrowseMode;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.telsavio.gridview.app.R;

public class BrowseMode extends Fragment {

	View inflated;
	Context mContext;
	SharedPreferences mPrefs;

	public static final BrowseMode newInstance(int currentPage) {
		BrowseMode fragment = new BrowseMode();
		Bundle bundle = new Bundle();
		fragment.setArguments(bundle);
		return fragment;
	}

	private FrameLayout mBrowseModeContainer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		mPrefs = mContext.getSharedPreferences("enter2", Context.MODE_PRIVATE);
		inflated = inflater.inflate(R.layout.fragment_browse_mode, container, false);
		// getViews reads the inflated field, so it must follow the inflate call; if called
		// earlier, the lookup would run on null.
		getViews();

		return inflated;

	}

	public void getViews(){
		mBrowseModeContainer = (FrameLayout) inflated.findViewById(R.id.browseModeContainer);
	}

}
