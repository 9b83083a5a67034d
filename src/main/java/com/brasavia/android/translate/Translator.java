/*
 * Holds every user-facing string as a public field and keeps one shared instance of a language
 * subclass, whose constructor fills those fields. initInstance replaces that instance by language
 * name. getInstance creates English on first use if the instance is still null.
 */
package com.brasavia.android.translate;

/**
 * A field that a subclass does not assign stays null, so callers see null rather than English for
 * it.
 */
public class Translator {
	
	// Confirmation Button Strings
	public String confirmCancel, confirmExit, confirmNo, confirmOK, confirmRetry, confirmYes, 
	/* Labels */				  exit,
	/* Google Cloud Messages */   gcmDefaultText, gcmDisable, gcmEnable, gcmMessageText, gcmMessageText2,  
	/* Strings */                 loading,
	/* Alerts */                  offline,  offlineIssues, offlineNoIssues, noServer,limitedConnectivity,	
	/* Misc */                    pressPlusContinue, pressPlusError, deleteDb,
					confirmCancelNNB, offlineIssuesNNB, downloadAndInit, operationCompleted,  
	/* Buttons */	help_button,ebook_button,gbook_button,phodir_button,issues_button,option_button,setting_button,search_button,store_button,feed_button,offline_button,fitPageImg_button ;
	
	// Search dialog
	public String searchHint, searchResults, searchPage, searchTitle;
	
	// Defaults to English
	public static Translator instance = null;
	
	public static Translator getInstance() {
		if (instance == null) {
			instance = new English();
		}
		
		return instance;
	}

	/**
	 * Names match exactly and case-sensitively, so "german" gets English. A null name throws
	 * NullPointerException from equals.
	 */
	public static void initInstance(String alanguage) {
		if (alanguage.equals("Dutch")) {
			instance = new Dutch();
		} else if (alanguage.equals("French")) {
			instance = new French();
		} else if (alanguage.equals("German")) {
			instance = new German();
		} else if (alanguage.equals("Italian")) {
			instance = new Italian();
		} else if (alanguage.equals("Spanish")) {
			instance = new Spanish();
		} else { // if no match defaults to English
			instance = new English();
		}
 	}
	
}
