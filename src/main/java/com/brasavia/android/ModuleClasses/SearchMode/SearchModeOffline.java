/*
 * Offline search screen for the issue last recorded in the "enter2" preferences. It searches the
 * editorials of that issue and lists them through searchModeAdapter. On creation it either shows
 * an error dialog when no issue is stored, or shows the issue date and then reruns the saved
 * "lastSearch" or focuses the search box with the keyboard raised. Pressing the keyboard's search
 * action clears the saved scroll position and calls searchForEditorials. That method opens the
 * pages database for the stored issue and edition, fills the list and saves the term. Scroll
 * position is shared with the adapter through the singleton activity's prefs key
 * "lastPositionOnSearch": the adapter writes it on a tap, and this fragment reads and removes it.
 */
package com.brasavia.android.ModuleClasses.SearchMode;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brasavia.android.ModuleClasses.Database.DatabaseHandler;
import com.brasavia.android.ModuleClasses.Object.Editorial;
import com.brasavia.android.ModuleClasses.SharedFunctions;
import com.brasavia.android.BrasaVia;
import com.brasavia.android.translate.Translator;
import com.telsavio.gridview.app.R;

import java.util.ArrayList;

public class SearchModeOffline extends Fragment {
	Context mContext;

	View inflated;
	EditText searchBox;
	ListView searchResults;

	LinearLayout searchHeader;
	TextView searchIssueDate;
	ImageButton searchCloseButton;

	/**
	 * Replaced with a new handler on every search, so it only ever points at the database chosen
	 * by the latest query.
	 */
	DatabaseHandler mDatabaseHandler; // used for getting the current paper
										// database and setting it for
										// offlineMode

	public static final SearchModeOffline newInstance(
			int currentPage) {
		// The arguments bundle is left empty; currentPage is not put into it.
		SearchModeOffline f = new SearchModeOffline();
		Bundle bdl = new Bundle();
		f.setArguments(bdl);
		return f;
	}

	/**
	 * Set once the column header is added to searchHeader, so repeated searches in the same
	 * fragment instance do not stack more header rows.
	 */
	Boolean headerAdded = false;

	SharedPreferences mPrefs;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mContext = getActivity();
		// Mode 0 is Context.MODE_PRIVATE; this file also holds "last_issue", "last_edition" and
		// "lastSearch", which the adapter reads too.
		mPrefs = mContext.getSharedPreferences("enter2", 0);
		
		// The last two arguments ensure LayoutParams are inflated
		// properly.
		inflated = inflater.inflate(R.layout.activity_seachmode, container, false);
		
		
		// Must run after inflation because every lookup goes through inflated; the close-button
		// listener below depends on it.
		getViews();
		
		searchCloseButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				closeSearchModeOffline();
			}
		});
		
			String issue = mPrefs.getString("last_issue", "");
			// An empty issue means nothing can be searched. The dialog cannot be cancelled, so the
			// only way out is "Okay", which calls browseButtonFunction. The search-box listener is
			// never attached on this path.
			if (issue.equals("")) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						BrasaVia.getInstance())
						.setTitle("Error: no paper detected")
						.setMessage(
								"There has been an error. Please try again later")
						.setCancelable(false)
						.setPositiveButton("Okay",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										BrasaVia.getInstance()
												.browseButtonFunction();
									}
								});
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			} else {
				searchIssueDate.setText(SharedFunctions.formatDateAndDisplay(
						issue, getResources().getString(R.string.language)));
				String lastSearch = mPrefs.getString("lastSearch", "");
				
				searchBox.setHint(Translator.getInstance().searchHint);
				// A stored term is replayed at once, so the previous results reappear when the
				// fragment is recreated.
				if (!lastSearch.equals("")) {
					searchBox.setText(lastSearch);
					searchForEditorials(lastSearch);
				}
				else{
					// Posting defers focus and the soft keyboard until the box has been attached
					// and laid out.
					searchBox.post(new Runnable(){
						public void run(){
							searchBox.requestFocus();
							InputMethodManager imgr = (InputMethodManager) getActivity()
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							imgr.showSoftInput(searchBox,
									InputMethodManager.SHOW_IMPLICIT);
						}
					});
				}
				this.searchBox
							.setOnEditorActionListener(new EditText.OnEditorActionListener() {
								@Override
								public boolean onEditorAction(TextView v,
										int actionId, KeyEvent event) {
									Log.d("D",
											"Alex Search Page Editor Action actionId = "
													+ actionId);
									// Only the search action is consumed; returning false for any
									// other action leaves it to the default handling.
									if (actionId == EditorInfo.IME_ACTION_SEARCH) {
										Log.d("D",
												"OK, search for term = "
														+ searchBox.getText());
										// Clearing the saved position makes a fresh search start
										// at the top instead of at the row saved by the last
										// article tap.
										BrasaVia
												.getInstance()
												.prefs
												.edit()
												.remove(
														"lastPositionOnSearch")
												.apply();
										
										searchForEditorials(searchBox.getText()
												.toString());
										InputMethodManager imm = (InputMethodManager) mContext
												.getSystemService(Context.INPUT_METHOD_SERVICE);
										imm.hideSoftInputFromWindow(
												searchBox.getWindowToken(), 0);
										return true;
									}
									return false;
								}
							});
			}
			return inflated;
	}

	private void searchForEditorials(String text) {
		// The handler's path is set to the pages database for the stored issue and edition before
		// querying; both default to "" when missing.
		mDatabaseHandler = new DatabaseHandler("");
		String currentPagesDbLocation = mDatabaseHandler
				.getCurrentPagesDb(mPrefs.getString("last_issue", ""),
						mPrefs.getString("last_edition", ""), false);
		Log.d("D", "Alex Thumbnails 2 = currentPagesDbLocation ="
				+ currentPagesDbLocation);
		mDatabaseHandler.setPath(currentPagesDbLocation);

		boolean error = false;
		// Starts as an empty list so the size log below still works when the query throws.
		ArrayList<Editorial> searchResultsList = new ArrayList<Editorial>(); 
		try{
			searchResultsList = mDatabaseHandler.getEditorialsForSearchTerm(text);
		}catch (Exception e){
			error = true;
		}
		Log.d("D",
				"Alex Search searchResults  = " + searchResultsList.size());

		// Outcomes are a toast on error, the list on results, or a dialog on zero results. In the
		// error and zero cases the old adapter stays and "lastSearch" is not overwritten.
		if (error){
			Toast.makeText(mContext, "An error has occurred", Toast.LENGTH_SHORT).show();
		} else if (searchResultsList.size() > 0) {
			searchModeAdapter searchAdapter = new searchModeAdapter(mContext,
					searchResults, searchResultsList);

			if (!headerAdded) {
				headerAdded = true;
				LayoutInflater mInflater = LayoutInflater.from(mContext);
				View header = mInflater.inflate(R.layout.searchresult_header,
						this.searchHeader, false);
				TextView page = (TextView) header
						.findViewById(R.id.searchResultHeaderArticlePageNumber);
				page.setText(Translator.getInstance().searchPage);
				TextView title = (TextView) header
						.findViewById(R.id.searchResultHeaderArticleTitle);
				title.setText(Translator.getInstance().searchTitle);
				searchHeader.addView(header);
			}
			searchResults.setAdapter(searchAdapter);
			// The posted runnable runs after the list has laid out the new adapter. It reapplies a
			// saved position greater than 0 and then removes the key. For example, if a tap saved
			// 7, the list jumps to row 7 once and later searches start at 0.
			searchResults.post(new Runnable(){
		        public void run(){
		        	if (BrasaVia.getInstance().prefs.getInt(
							"lastPositionOnSearch", 0) > 0) {
						try {
							searchResults.setSelection(BrasaVia
									.getInstance().prefs.getInt(
											"lastPositionOnSearch", 0));
				
							BrasaVia.getInstance().prefs.edit()
									.remove("lastPositionOnSearch").apply();
						} catch (Exception e) {
							
						}
					}
		        }
			});
			searchResults.setSelection(BrasaVia.getInstance().prefs
					.getInt("lastPositionOnSearch", 0));
			// searchResultsQueryTerm
			TextView searchResultsQueryTerm = (TextView) inflated
					.findViewById(R.id.searchResultsQueryTerm);
			// Builds the summary line. For example, the term "rain" with 3 hits gives "rain - 3 "
			// followed by the translated results word.
			searchResultsQueryTerm
					.setText(text
							.concat(" - ")
							.concat(String.valueOf(searchResultsList.size()))
							.concat(" ")
							.concat(Translator.getInstance().searchResults));
			
			// The term is saved only after a non-empty result; commit writes synchronously.
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString("lastSearch", text);
			editor.commit();
		} else {
			new AlertDialog.Builder(mContext)
					.setTitle("0 Search Results")
					.setMessage(
							"No match for search " + text)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// OK, do nothing
								}
							}).show();
		}
	}
	
	/**
	 * Looks up every view this fragment uses from inflated, so it needs onCreateView to have
	 * inflated the layout first.
	 */
	public void getViews(){

		// views
		searchHeader = (LinearLayout) inflated
				.findViewById(R.id.searchHeader);
		searchIssueDate = (TextView) inflated
				.findViewById(R.id.searchIssueDate);
		searchBox = (EditText) inflated.findViewById(R.id.searchBox);
		searchCloseButton = (ImageButton) inflated
				.findViewById(R.id.searchCloseButton);

		searchResults = (ListView) inflated.findViewById(R.id.searchResults);
		
	}

	public void closeSearchModeOffline() {
		// Runs on the UI thread of the singleton activity. It hides the keyboard for whichever
		// view has focus and ignores any failure there. It then sends message 40 with a 500 delay
		// through the activity.
		BrasaVia.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					View view = BrasaVia.getInstance()
							.getCurrentFocus();
					if (view != null) {
						InputMethodManager imm = (InputMethodManager) BrasaVia
								.getInstance().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
					}
				} catch (Exception e) {
				}
				BrasaVia.getInstance().sendMainThreadMessageDelayed(40, 500,
						null);
			}
		});
	}
}
