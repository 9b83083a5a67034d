/*
 * Summarises one section for a thumbnail listing: its name, page count, a page-id string and a
 * count of multi-page views, each with its own accessors.
 */
package com.brasavia.android.ModuleClasses.Object;

public class ThumbnailSections {
	String mSectionName, mPageId;
	/**
	 * The constructor never sets numberMulitPageViewsPerSection, so it stays 0 until its setter is
	 * called.
	 */
	int numberMulitPageViewsPerSection, mNumberOfPages;
	
	public ThumbnailSections(String sectionName, int numberOfPages) {
		this.mSectionName = sectionName;
		this.mNumberOfPages = numberOfPages;
		// mPageId starts as an empty string, not null, so callers can read it before setmPageId
		// has been called.
		mPageId = "";
	}

	public String getmSectionName() {
		return mSectionName;
	}

	public void setmSectionName(String mSectionName) {
		this.mSectionName = mSectionName;
	}

	public String getmPageId() {
		return mPageId;
	}

	public void setmPageId(String mPageId) {
		this.mPageId = mPageId;
	}

	public int getmNumberOfPages() {
		return mNumberOfPages;
	}

	public void setmNumberOfPages(int mNumberOfPages) {
		this.mNumberOfPages = mNumberOfPages;
	}

	/**
	 * getSectionName and getNumberOfPages read the same fields as getmSectionName and
	 * getmNumberOfPages. A value set through either setter therefore shows up in both getters.
	 */
	public String getSectionName() {
		return mSectionName;
	}
	
	public int getNumberOfPages() {
		return mNumberOfPages;
	}
	
	public int getNumberMulitPageViewsPerSection() {
		return numberMulitPageViewsPerSection;
	}
	
	public void setNumberMulitPageViewsPerSection(int numberMulitPageViewsPerSection) {
		this.numberMulitPageViewsPerSection = numberMulitPageViewsPerSection;
	}
}
