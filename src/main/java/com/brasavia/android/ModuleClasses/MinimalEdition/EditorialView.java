/*
 * Fragment that shows one editorial's HTML in a web view and opens the PDF page viewer from a
 * floating button. Its four string arguments (html, paper, issue, filename) arrive in a bundle,
 * set either by newInstance or by the pager adapter using the same keys. onCreateView reads them
 * and loads the HTML with a head prepended. The button forwards paper, issue and filename to
 * PDFView as intent extras.
 */
package com.brasavia.android.ModuleClasses.MinimalEdition;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.clans.fab.FloatingActionButton;
import com.brasavia.android.ModuleClasses.Object.ArticleModeFunctions;
import com.telsavio.gridview.app.R;

public class EditorialView extends Fragment {

	@Bind(R.id.minimalEditorialView)
	WebView webView;
	String html, fileName, paper, issue;
	@Bind(R.id.viewPDFPageButton)
	FloatingActionButton floatingActionButton;

	public static final EditorialView newInstance(String html, String paper, String issue, String filename) {
		EditorialView fragment = new EditorialView();
		Bundle bundle = new Bundle();
		bundle.putString("html", html);
		bundle.putString("paper", paper);
		bundle.putString("issue", issue);
		bundle.putString("filename", filename);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.activity_editorial_view_minimal, container, false);
		// Binding must come before webView and floatingActionButton are used below, since both
		// fields are null until then.
		ButterKnife.bind(this, v);
		html = getArguments().getString("html");
		fileName = getArguments().getString("filename");
		paper = getArguments().getString("paper");
		issue = getArguments().getString("issue");
		// The editorial body is appended after the head, so its markup follows the jQuery script
		// tag and the default article CSS.
		webView.loadDataWithBaseURL(null, "<head><script src=\"https://ajax.googleapis.com/ajax/libs/jquery/1.11.3/jquery.min.js\"></script><style>" + ArticleModeFunctions.getDefaultArticleCSS() + "</style></head>" + html, "text/html", "UTF-8",	null);
		floatingActionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getContext(), PDFView.class);
				i.putExtra("filename", fileName);
				i.putExtra("paper", paper);
				i.putExtra("issue", issue);
				// CLEAR_TOP reuses a PDFView already in the task, closing the activities above it
				// instead of stacking another copy.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		});
		return v;
	}


}
