/*
 * Groups the thumbnails for one view: two single-page thumbnails, a double-truck thumbnail, a flag
 * for whether the double truck applies, and the section name, all set once in the constructor.
 */
package com.brasavia.android.ModuleClasses.Object;

public class MultiPageViews {
	/**
	 * The fields have package access and no setters, so after construction only code in this
	 * package can change them. The constructor does not check any of them for null.
	 */
	PageThumbnail thumbnail1;
	PageThumbnail thumbnail2;
	PageThumbnail thumbnailDoubleTruck;
	boolean doubleTruck;
	String sectionName;
	
	public MultiPageViews(PageThumbnail thumbnail1, PageThumbnail thumbnail2, PageThumbnail thumbnailDoubleTruck, boolean doubleTruck, String sectionName) {
		this.thumbnail1 = thumbnail1;
		this.thumbnail2 = thumbnail2;
		this.thumbnailDoubleTruck = thumbnailDoubleTruck;
		this.doubleTruck = doubleTruck;
		this.sectionName = sectionName;
	}
	
	public PageThumbnail getThumbnail1() {
		return thumbnail1;
	}
	
	public PageThumbnail getThumbnail2() {
		return thumbnail2;
	}
	
	public PageThumbnail getThumbnailDoubleTruck() {
		return thumbnailDoubleTruck;
	}
	
	public boolean getDoubleTruck() {
		return doubleTruck;
	}
	
	public String getSectionName() {
		return sectionName;
	}
}
