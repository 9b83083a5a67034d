/*
 * Immutable record of one feed entry: four strings fixed by the constructor and read back through
 * getters, with nothing parsed or checked; being Serializable lets it travel inside RSSFeed's item
 * list.
 */
package com.telsavio.gridview.app.rssreader.parser;

import java.io.Serializable;

/**
 * One item of an RSS feed.
 */
public class RSSItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String title;
	private final String description;
	private final String date;
	private final String image;

	public RSSItem(String title, String description, String date, String image) {
		this.title = title;
		this.description = description;
		this.date = date;
		this.image = image;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getDate() {
		return date;
	}

	public String getImage() {
		return image;
	}
}
