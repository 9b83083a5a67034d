/*
 * Plain data holder for one entry of the issue index, filled through setters and read back through
 * getters, with no logic of its own.
 */
package com.brasavia.android.ModuleClasses.Object;

/**
 * One row of the issue index: an article with its page and section, or (isHeader) a page
 * header whose title is the page label.
 */
public class IndexItem {
	private String page;
	private String section;
	private String filename;
	private String title;
	private String issue;
	private String type;
	/**
	 * Number fields default to 0 until set, while the string fields stay null.
	 */
	private int pageId;
	private int xmlId;
	/**
	 * Callers tell a header from an article only through this flag, since a header stores its page
	 * label in title.
	 */
	private boolean isHeader;

	public String getPage() {
		return page;
	}
	public void setPage(String page) {
		this.page = page;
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
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getIssue() {
		return issue;
	}
	public void setIssue(String issue) {
		this.issue = issue;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public int getPageId() {
		return pageId;
	}
	public void setPageId(int pageId) {
		this.pageId = pageId;
	}
	public int getXmlId() {
		return xmlId;
	}
	public void setXmlId(int xmlId) {
		this.xmlId = xmlId;
	}
	public boolean isHeader() {
		return isHeader;
	}
	public void setIsHeader(boolean isHeader) {
		this.isHeader = isHeader;
	}
}
