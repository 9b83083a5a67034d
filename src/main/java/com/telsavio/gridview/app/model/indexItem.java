/*
 * Holds one menu or index entry as plain strings, and decides in the constructor whether the entry
 * keeps the populateHome value it was given.
 */
package com.telsavio.gridview.app.model;

public class indexItem 
{
	private String Name;
	private String Type;
	private String Action;
	private String Params;
	private String Alignment;
	private String FeedUrl;
	private String PopulateHome;
	
	/**
	 * All fields start as null; PopulateHome also stays null because no clearing rule matches a
	 * null argument.
	 */
	public indexItem() 
	{
		this(null,null,null,null,null,null, null);
	}
	
	/**
	 * populateHome comes before feedUrl in the arguments. PopulateHome is set to "" when
	 * populateHome is "blank" and action is exactly "" (a null action does not match), when params
	 * is "Favorites", or when action is one of the six names checked below. For example, action
	 * "openURL" with populateHome "yes" stores "". Each equals call is made on a literal, so null
	 * arguments are allowed. setPopulateHome later skips these rules.
	 */
	public indexItem(String name, String type, String action, String params, String alignment, String populateHome, String feedUrl)
	{
		this.Name = name;
		this.Type = type;
		this.Action = action;
		this.Params = params;
		this.Alignment = alignment;
		this.FeedUrl = feedUrl;
		if("blank".equals(populateHome) && "".equals(action))
			this.PopulateHome = "";
		else
			this.PopulateHome = populateHome;
		if("Favorites".equals(params) || "openSettings".equals(action) || "uploadImage".equals(action) || "openArchiveSearch".equals(action) || "openURL".equals(action) || "openEpaper".equals(action) || "openInAppPurchasePage".equals(action))
			this.PopulateHome = "";
	}
        
    public String getFeedUrl()
    {
    	return this.FeedUrl;
    }
    
    public void setFeedUrl(String newFeedUrl) 
    {
    	this.FeedUrl = newFeedUrl;
    }
    
    public String getPopulateHome()
    {
    	return this.PopulateHome;
    }
    
    public void setPopulateHome(String newPopulateHome) 
    {
    	this.PopulateHome = newPopulateHome;
    }
    
    public String getName() {
    	return this.Name;
    }
     
    public String getType() {
    	return this.Type;
    }
    public String getAction() {
    	return this.Action;
    }
    public String getParams() {
    	return this.Params;
    }
    
    public void setName(String newName) {
    	this.Name = newName;
    }
    public void setType(String newType) {
    	this.Type = newType;
    }
    public void setAction(String newAction) {
    	this.Action = newAction;
    }
    public void setParams(String newParams) {
    	this.Params = newParams;
    }
    public String getAlignment() {
		return Alignment;
	}
	public void setAlignment(String alignment) {
		this.Alignment = alignment;
	}
}
