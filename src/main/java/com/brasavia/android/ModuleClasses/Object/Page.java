/*
 * Stores one page of an edition as a Sugar ORM SugarRecord, so it can be saved and queried as a
 * database table row. Each private field is stored as a column and read or written only through
 * its plain getter and setter.
 */
package com.brasavia.android.ModuleClasses.Object;

import com.orm.SugarRecord;

public class Page extends SugarRecord {
	/**
	 * shownPage is declared apart from the other fields but is stored the same way. Renaming any
	 * field changes the column name that Sugar ORM derives from it.
	 */
	private String shownPage;

	public String getShownPage() {
		return shownPage;
	}
	public void setShownPage(String shownPage) {
		this.shownPage = shownPage;
	}

	private String pageString;
	private String section;
	private String filename;
	private String edition;		
	private int pageId;
	private int pageDisplayed;
	/**
	 * doubleTruck is an int here, while PageThumbnail keeps it as a boolean, so code copying
	 * between the two must convert it. This class does not define which int values mean what.
	 */
	private int doubleTruck;
	public String getPageString() {
		return pageString;
	}
	public void setPageString(String pageString) {
		this.pageString = pageString;
	}
	public String getSection() {
		return section;
	}
	public void setSection(String section) {
		this.section = section;
	}
	public String getFilename() {
		return filename;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}
	public String getEdition() {
		return edition;
	}
	public void setEdition(String edition) {
		this.edition = edition;
	}
	public int getPageId() {
		return pageId;
	}
	public void setPageId(int pageId) {
		this.pageId = pageId;
	}
	public int getPageDisplayed() {
		return pageDisplayed;
	}
	public void setPageDisplayed(int pageDisplayed) {
		this.pageDisplayed = pageDisplayed;
	}
	public int getDoubleTruck() {
		return doubleTruck;
	}
	public void setDoubleTruck(int doubleTruck) {
		this.doubleTruck = doubleTruck;
	}
	
	
}
