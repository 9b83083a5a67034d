/*
 * Supplies the English text for the shared Translator fields, all assigned in the constructor.
 * Translator uses it as the default, both when getInstance finds no instance and when initInstance
 * gets a name it does not match.
 */
package com.brasavia.android.translate;

public class English extends Translator {
	
	/**
	 * Every field is set except confirmCancelNNB and offlineIssuesNNB, which stay null on this
	 * instance.
	 */
	public English() {
		// Buttons
		confirmCancel		= "Cancel";
		confirmExit			= "Exit";
		confirmNo			= "No";
		confirmOK			= "OK";
		confirmRetry		= "Retry";
		confirmYes			= "Yes";
		
		exit				= "Exit?";
		
		gcmDefaultText		= "A new issue is available.  Tap here to read!";
		
		gcmDisable			= "You can disable notifications for this application at any time from the Android Settings menu.";
		
		gcmEnable			= "Would you like to receive notifications when new editions are available?";
		
		// The notification text is split in two: "The" goes in the first part, and the rest,
		// starting with "newspaper", goes in the second.
		gcmMessageText		= "The";
		gcmMessageText2		= "newspaper is now available.  Tap here to read!";
		
		loading				= "Loading...";
		
		// Alerts
		offline				= "You are currently offline.  Internet connectivity is required for some functions of this app.";
		offlineIssues		= "Select a downloaded edition to read.";
		offlineNoIssues		= "You are currently offline, but have no downloaded editions.  Please connect to the internet to view content.";
		noServer			= "Could not connect to the application server.  Please ensure that you have internet connectivity and try again.";
		
		pressPlusContinue	= "Press OK to continue.";
		pressPlusError		= "Error contacting login server.";
		limitedConnectivity = "Limited Connectivity. Please check that you have a valid connection.";
		
		deleteDb            = "Delete database data?";
		
		// operationCompleted and downloadAndInit are set here but not in Dutch, Italian or
		// Spanish.
		operationCompleted  ="Operation completed";	
		
        downloadAndInit     ="Downloading and initializing application";

        // Buttons
        help_button         ="Help";
        ebook_button        ="Index";
        gbook_button        ="Browse";
        phodir_button       ="Pages";
        // The issues and option buttons share the label "Editions".
        issues_button       ="Editions";
        option_button       ="Editions";
        setting_button      ="Settings";
        search_button       ="Search";
        store_button        ="Store";
        feed_button         ="Live News";
        offline_button      ="Download";
        fitPageImg_button   ="Fit";

        searchHint          = "Search";
        searchResults       = "results";
        searchPage          = "Page";
        searchTitle         = "Title";
	}
}
