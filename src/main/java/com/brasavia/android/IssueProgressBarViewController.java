/*
 * Mirrors every progress bar change made from page JavaScript to the main view as text. Each
 * bridge method posts its own message to myHandlerView for the bar, then posts
 * NEWSMEM_SET_ISSUE_PROGRESS to BrasaVia's mainViewThreadHandler carrying "hideBar" or a percent
 * string; bridge calls arrive off the UI thread, so both updates go through handlers.
 */
package com.brasavia.android;

import android.graphics.drawable.Drawable;
import android.os.Message;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.ProgressBar;

public class IssueProgressBarViewController extends ProgressBarViewController
{
	/**
	 * Starts at 0, so showBar before any setProgress reports "0%".
	 */
	public int myProgress = 0;

	public IssueProgressBarViewController(ProgressBar pb_view, Drawable pb_drawable)
	{
		super(pb_view, pb_drawable);
	} 

	@JavascriptInterface
	@Override
	public void hideBar ()
	{
		Message m = myHandlerView.obtainMessage();
		m.what = MessageHandlerID.PBVC_HIDE_BAR;
		myHandlerView.sendMessage(m);

		// A new Message is needed because the first one now belongs to the handler queue.
		m = Message.obtain();
		m.what = MessageHandlerID.NEWSMEM_SET_ISSUE_PROGRESS;
		m.obj = "hideBar";
		BrasaVia.getInstance().mainViewThreadHandler.sendMessage(m);
	}

	@JavascriptInterface
	@Override
	public void showBar ()
	{
		Message m = myHandlerView.obtainMessage();
		m.what = MessageHandlerID.PBVC_SHOW_BAR;
		myHandlerView.sendMessage(m);
		
		String progString = myProgress + "%";
		m = Message.obtain();
		m.what = MessageHandlerID.NEWSMEM_SET_ISSUE_PROGRESS;
		m.obj = progString;
		BrasaVia.getInstance().mainViewThreadHandler.sendMessage(m);
	}
	
	@JavascriptInterface
	@Override
	public void setProgress(int progress) {

		myProgress = progress;

		Message m = myHandlerView.obtainMessage();
		m.obj = progress;
		m.what = MessageHandlerID.PBVC_SET_PROGRESS;
		myHandlerView.sendMessage(m);

		String progressString = "";

		Log.d("D", "SET PROGRESS DEBUG WITH PROGRESS = " + progress);
		
		// Values above 100 still move the bar but send an empty string, e.g. 150 gives "".
		if (progress <= 100) {
			progressString = progress + "%";
		}

		m = Message.obtain();
		m.what = MessageHandlerID.NEWSMEM_SET_ISSUE_PROGRESS;
		m.obj = progressString;
		
		BrasaVia.getInstance().mainViewThreadHandler.sendMessage(m);
	}

}
