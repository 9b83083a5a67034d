/*
 * Holds one page thumbnail: its remote and local image locations, section and page labels, id, and
 * whether it is selected or part of a double truck.
 */
package com.brasavia.android.ModuleClasses.Object;

public class PageThumbnail {
	String remoteURL;
	String localURL;
	String sectionName;
	String pageString;
	int pageId;
	boolean selected;
	boolean doubleTruck;
	String shownPage;
	
	public PageThumbnail(String remoteURL, String localURL, String sectionName,
			String pageString, int pageId, boolean selected, boolean doubleTruck) {
		this.remoteURL = remoteURL;
		this.localURL = localURL;
		this.sectionName = sectionName;
		this.pageString = pageString;
		this.pageId = pageId;
		this.selected = selected;
		this.doubleTruck = doubleTruck;
		// shownPage starts as an empty string rather than null. It is the only field with a
		// setter, so it is the only value public callers can change after construction.
		shownPage = "";
	}
	
	public String getShownPage() {
		return shownPage;
	}

	public void setShownPage(String shownPage) {
		this.shownPage = shownPage;
	}

	public String getRemoteURL() {
		return remoteURL;
	}
	
	/**
	 * The getter name is spelled with a lowercase l, so callers must use exactly getlocalURL.
	 */
	public String getlocalURL() {
		return localURL;
	}
	
	public String getSectionName() {
		return sectionName;
	}
	
	public String getPageString() {
		return pageString;
	}
	
	public int getPageId() {
		return pageId;
	}
	
	public boolean getSelected() {
		return selected;
	}
	
	public boolean getDoubleTruck() {
		return doubleTruck;
	}
}
