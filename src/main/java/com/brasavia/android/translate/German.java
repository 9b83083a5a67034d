/*
 * Supplies German text for the shared Translator fields, all assigned in the constructor;
 * Translator.initInstance picks it for the exact name "German".
 */
package com.brasavia.android.translate;

public class German extends Translator {
	
/**
 * Every Translator field gets a value here. German is the only language class that sets
 * confirmCancelNNB and offlineIssuesNNB.
 */
public German() {
	// Buttons
	confirmCancel		= "Stornieren";
    // confirmCancelNNB and offlineIssuesNNB hold second wordings of the cancel and select-edition
    // texts.
    confirmCancelNNB    = "Abbrechen";
	confirmExit			= "Verlassen";
	confirmNo			= "Nein";
	confirmOK			= "OK";
	confirmRetry		= "Wiederholen";
	confirmYes			= "Ja";
	
	exit				= "Verlassen?";
	
	gcmDefaultText		= "Eine neue Ausgabe verfügbar ist. Tippen Sie hier, um zu lesen!";
	
	gcmDisable			= "Sie können Benachrichtigungen für diese Anwendung zu jeder Zeit aus dem Menü Android-Einstellungen deaktivieren.";
	
	gcmEnable			= "Möchten Sie Benachrichtigungen erhalten, wenn neue Ausgaben gibt es?";
	
	// The noun "Zeitung" sits in the first part of the split notification text, so the second part
	// starts with the verb.
	gcmMessageText		= "Die Zeitung";
	gcmMessageText2		= "ist jetzt verfügbar. Tippen Sie hier, um zu lesen!";
	
	loading				= "Wird geladen...";
	
	// Alerts
	offline				= "Sie sind derzeit offline. Internet-Konnektivität ist für bestimmte Funktionen dieser App erforderlich.";
	offlineIssues		= "Wählen Sie einen heruntergeladenen Auflage zu lesen.";
    offlineIssuesNNB    = "Bitte wählen Sie eine der heruntergeladenen Ausgaben.";
	offlineNoIssues		= "Sie sind derzeit offline, aber haben keine heruntergeladenen Zeitungen. Bitte mit dem Internet verbinden, um Inhalte anzuzeigen.";
	noServer			= "Konnte nicht an den Anwendungsserver zu verbinden. Bitte stellen Sie sicher, dass Sie Internet-Anbindung haben und versuchen Sie es erneut.";
	
	pressPlusContinue	= "Drücken Sie OK, um fortzufahren.";
	pressPlusError		= "Fehler beim Verbinden mit Login-Server.";
	limitedConnectivity = "Eingeschränkte Konnektivität. Bitte überprüfen Sie, dass Sie eine gültige Verbindung.";

    deleteDb            ="Wollen Sie die gespeicherten Ausgaben wirklich löschen?";
		
    operationCompleted  ="Vorgang ausgeführt";

    downloadAndInit     ="Die Anwendung wird geladen und installiert";

    // Buttons
    help_button         ="Hilfe";
    ebook_button        ="Lesen";
    gbook_button        ="Blättern";
    phodir_button       ="Seiten";
    issues_button       ="Ausgaben";
    // The option and setting buttons share the label "Kiosk", and the store, live-news and fit
    // labels keep English text.
    option_button       ="Kiosk";
    setting_button      ="Kiosk";
    search_button       ="Suchen";
    store_button        ="Store";
    feed_button         ="Live News";
    offline_button      ="Offline";
    fitPageImg_button   ="Fit";

    // Unlike the other non-English classes, German translates the search-dialog labels.
    searchHint          = "Suchen";
    searchResults       = "ergebnisse";
    searchPage          = "Seite";
    searchTitle         = "Artikel";

	}
}
