/*
 * Supplies Dutch text for the shared Translator fields, all assigned in the constructor;
 * Translator.initInstance picks this class for the exact name "Dutch".
 */
package com.brasavia.android.translate;

public class Dutch extends Translator {
	
/**
 * Only the fields set here get values; the button labels, downloadAndInit, operationCompleted and
 * both NNB fields stay null on this instance.
 */
public Dutch() {
	// Buttons
	confirmCancel		= "Annuleren";
	confirmExit			= "Uitgang";
	confirmNo			= "Geen";
	confirmOK			= "OK";
	confirmRetry		= "Opnieuw proberen";
	confirmYes			= "Ja";
	
	exit				= "Afsluiten?";
	
	gcmDefaultText		= "Een nieuwe uitgave beschikbaar. Tik hier om te lezen!";
	
	gcmDisable			= "U kunt meldingen voor deze toepassing uit te schakelen op elk gewenst moment in het menu voor Android-instellingen.";
	
	gcmEnable			= "Wilt u meldingen ontvangen wanneer er nieuwe edities zijn beschikbaar?";
	
	// The notification text comes in two parts, with "De" in gcmMessageText and the rest of the
	// sentence in gcmMessageText2.
	gcmMessageText		= "De";
	gcmMessageText2		= "krant is nu beschikbaar. Tik hier om te lezen!";
	
	loading				= "aan het downloaden...";
	
	// Alerts
	offline				= "U bent momenteel offline. Internet-verbinding is vereist voor sommige functies van deze app.";
	offlineIssues		= "Selecteer een gedownloade versie te lezen.";
	offlineNoIssues		= "U bent momenteel offline, maar hebben geen gedownloade kranten. Maak verbinding met het internet om content te bekijken.";
	noServer			= "Kan geen verbinding maken met de applicatie server. Controleer uw internetverbinding en probeer het opnieuw.";
	
	pressPlusContinue	= "Druk op OK om door te gaan.";
	pressPlusError		= "Kan geen verbinding maken met server inloggen.";
	limitedConnectivity = "Limited Connectiviteit. Controleer of u een geldige verbinding.";
	
	deleteDb            = "Alle gegevens verwijderen?";
	
	// The four search-dialog labels keep English text.
	searchHint          = "Search";
	searchResults       = "results";
	searchPage          = "Page";
	searchTitle         = "Title";
	}
}
