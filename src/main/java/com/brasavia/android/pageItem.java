package com.brasavia.android;

/**
 * One page of a multi-zip download: its page id and the name of its folder in the zip.
 */
public class pageItem {
	public int id;
	public String filename;

	/**
	 * Both values are stored as given, without checks.
	 */
	public pageItem(int id, String filename) {
		this.id = id;
		this.filename = filename;
	}
}
