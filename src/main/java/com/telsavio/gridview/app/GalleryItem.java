/*
 * Holds one gallery entry's title, description, caption and media URL. The pager reads these to
 * render a page, and the activity reads the URL to download it.
 */
package com.telsavio.gridview.app;

public class GalleryItem {
	
	private String Title;
	private String Desc;
	private String Caption;
	private String URL;
	
    /**
     * Uses empty strings rather than nulls, so equals calls on the fields do not throw.
     */
    public GalleryItem() {
    	this("","","","");
    }
    
    public GalleryItem(String Title, String Desc, String Caption, String URL) {
    	
    	this.Title = Title;
    	this.Desc = Desc;
    	this.Caption   = Caption;
    	this.URL = URL;
    }
    
	public String getTitle() {
		return Title;
	}
	
	public String getDesc() {
		return Desc;
	}
	
	public String getCaption() {
		return Caption;
	}
	
	public String getURL() {
		return URL;
	}
	
	public void setTitle(String ti) {
		Title = ti;
	}
	
	public void setDesc(String de) {
		 Desc = de;
	}
	
	public void setCaption(String ca) {
		Caption = ca;
	}
	
	public void setURL(String ur) {
		URL = ur;
	}
}
