/*
 * Gives each kind of message passed to Android Handlers its own int for Message.what, numbered 0
 * to 40 without gaps or repeats and grouped by sender as the inline comments mark.
 */
package com.brasavia.android;

public class MessageHandlerID
{
	public static final int MESSAGE_ID_DEFAULT = 0;	
	public static final int NEWSMEM_CHECK_FULL_PAGE = 1;
	public static final int NEWSMEM_PERFORM_ZOOM_TO_SCALE = 2;
	public static final int NEWSMEM_ADJUST_VIEWS_AFTER_ZOOM = 3;
	/**
	 * Sent by IssueProgressBarViewController to BrasaVia's mainViewThreadHandler with a String
	 * obj: a percent such as "40%", an empty string for values above 100, or "hideBar".
	 */
	public static final int NEWSMEM_SET_ISSUE_PROGRESS = 4;
	public static final int NEWSMEM_SHOW_ADDON = 5;
	public static final int NEWSMEM_XC_SHOW_ADDON = 6;
	public static final int NEWSMEM_PAGEBTNS_VISIBLE = 7;
	public static final int NEWSMEM_CLEAR_PAGEVIEWS_LOW_MEM = 8;
	public static final int NEWSMEM_RELAUNCH_SUBSCRIBE_PAGE = 9;
	public static final int NEWSMEM_CLOSED_OPTION_PAGE = 10;
	public static final int NEWSMEM_SHOW_LOADING = 11;
	
	// ID's for messages that come in from page view
	public static final int PAGEVIEW_ADD_FULL_PAGE_IMAGE = 12;
	public static final int PAGEVIEW_DELETE_FULL_IMAGE = 13;
	public static final int PAGEVIEW_REMOVE_FULL_PAGE = 14;
	
	// ID's for messages that come in from ProgressBarViewController
	public static final int PBVC_SHOW_BAR = 15;
	public static final int PBVC_HIDE_BAR = 16;
	public static final int PBVC_SET_PROGRESS = 17;
	public static final int PBVC_SET_BOTTOM_MARGIN = 18;
	
	public static final int SBVC_SHOW_BAR = 19;
	public static final int SBVC_HIDE_BAR = 20;
	public static final int SBVC_SET_PROGRESS = 21;
	public static final int SBVC_SET_BOTTOM_MARGIN = 22;
	public static final int SBVC_SET_SECTION = 23;
	public static final int SBVC_SET_PAGE_LABEL = 24;

	// ID's for messages that come in from JavaScript extensions
	public static final int PRESSPLUS_DISMISS_ALERT = 25;
	public static final int PRESSPLUS_RETRY_TICK = 26;
	public static final int PRESSPLUS_SHOW_ERROR = 27;

	public static final int OPTIONPAGE_LOAD_ARTICLE_FROM_SEARCH = 28;
	public static final int OPTIONPAGE_KILL_MAIN_ACTIVITY = 29;
	
	public static final int GCM_SHOW_ENABLE_DIALOG = 30;
	public static final int NEWSMEM_LOAD_EXTRA_POINTER = 31;

	public static final int NEWSMEM_RESTART_DELAY = 32;
	public static final int NEWSMEM_START_DEATH_AFTER_DELAY = 33;
	public static final int INVALIDATE_SEARCH_POPUP = 34;

	public static final int XCCONFIGCHANGED = 35;
	public static final int TRACK_NETMETRIX_START = 36;
	public static final int TRACK_GA_START = 37;
	
	public static final int REDRAW_PAGES = 38;
	public static final int SET_TIMEOUT_DISMISS = 39;
	/**
	 * A new id needs a number not used above, such as 41, so a handler can tell it apart by
	 * Message.what.
	 */
	public static final int SEARCH_PAGE_CLOSED = 40;	
}
