/*
 * Fragment that lists the editorials of one section, named by its sectionName argument.
 * onCreateView binds the views, opens the issue database and starts a background task. The task
 * fills the editorials field off the main thread. Its completion step, back on the UI thread,
 * builds the StoryListAdapter and attaches it with a vertical linear layout manager.
 */
package com.brasavia.android.ModuleClasses.MinimalEdition;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.brasavia.android.ModuleClasses.Database.DatabaseHandler;
import com.brasavia.android.ModuleClasses.Object.Editorial;
import com.telsavio.SharedVariables;
import com.telsavio.gridview.app.R;

import java.util.ArrayList;

public class StoryListFragment extends Fragment {

	@Bind(com.telsavio.gridview.app.R.id.minimalEditorialsList)
	RecyclerView editorialsList;
	StoryListAdapter storyListAdapter;
	String sectionName;
	DatabaseHandler databaseHandler;

	public static final StoryListFragment newInstance(String section) {
		StoryListFragment fragment = new StoryListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("sectionName", section);
		fragment.setArguments(bundle);
		return fragment;
	}

	ArrayList<Editorial> editorials;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(com.telsavio.gridview.app.R.layout.story_list_fragment_minimal, container, false);
		ButterKnife.bind(this, v);
		// The handler and the section name must be set before the task starts, since
		// doInBackground reads both through getData.
		databaseHandler = new DatabaseHandler(SharedVariables.mCurrentIssuePagesDbPath);
		sectionName = getArguments().getString("sectionName");
		new GetDataOffMainThread().execute();
		return v;
	}


	/**
	 * Runs on the worker thread and replaces the editorials field, which onPostExecute reads only
	 * after this returns.
	 */
	public void getData(){
		editorials = databaseHandler.getEditorialsForSimpleEEditionSpecificCategory(sectionName);
	}

	private class GetDataOffMainThread extends AsyncTask<String, Void, String> {

		// can use UI thread here
		protected void onPreExecute() {

		}

		// automatically done on worker thread (separate from UI thread)
		protected String doInBackground(final String... args) {
			getData();
			return null;
		}

		// can use UI thread here
		protected void onProgressUpdate(final Void... values) {
		}

		// can use UI thread here
		protected void onPostExecute(final String result) {
			storyListAdapter = new StoryListAdapter(getContext(), editorials);
			// setHasFixedSize tells the list that its own size does not change with adapter
			// content, which lets it skip some layout passes.
			editorialsList.setHasFixedSize(true);
			LinearLayoutManager llm = new LinearLayoutManager(getContext());
			editorialsList.setLayoutManager(llm);
			editorialsList.setAdapter(storyListAdapter);

		}
	}
}
