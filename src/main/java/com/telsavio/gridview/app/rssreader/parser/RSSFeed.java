package com.telsavio.gridview.app.rssreader.parser;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The items of an RSS feed; Serializable so it can travel in an Intent's extras ("feed").
 */
public class RSSFeed implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Filled in place by whoever builds the feed; only the list's contents change, never the
	 * reference.
	 */
	public final ArrayList<RSSItem> items = new ArrayList<RSSItem>();
}
