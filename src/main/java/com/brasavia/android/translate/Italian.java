/*
 * Supplies Italian text for the shared Translator fields, all assigned in the constructor;
 * Translator.initInstance picks it for the exact name "Italian".
 */
package com.brasavia.android.translate;

public class Italian extends Translator {
	
/**
 * downloadAndInit, operationCompleted and both NNB fields are not set here and stay null on this
 * instance.
 */
public Italian() {
	// Buttons
	confirmCancel		= "Cancellare";
	confirmExit			= "Uscire";
	confirmNo			= "No";
	confirmOK			= "OK";
	confirmRetry		= "Riprova";
	confirmYes			= "Sì";
	
	exit				= "Uscire?";
	
	gcmDefaultText		= "Una nuova edizione è disponibile. Toccare qui per leggere!";
	
	gcmDisable			= "È possibile disattivare le notifiche per questa applicazione in qualsiasi momento dal menu Impostazioni Android.";
	
	gcmEnable			= "Vuoi ricevere notifiche quando nuove edizioni sono disponibili?";
	
	// The noun "giornale" sits in the first part of the split notification text, so the second
	// part starts with the verb.
	gcmMessageText		= "Il giornale";
	gcmMessageText2		= "è ora disponibile. Toccare qui per leggere!";
	
	loading				= "Caricamento in corso...";
	
	// Alerts
	offline				= "State attualmente offline. È necessaria una connessione Internet per alcune funzioni di questa applicazione.";
	offlineIssues		= "Selezionare un edizione scaricato da leggere.";
	offlineNoIssues		= "Attualmente sei offline, ma non hanno i giornali scaricati. Si prega di collegarsi a Internet per visualizzare il contenuto.";
	noServer			= "Impossibile connettersi al server delle applicazioni. Si prega di assicurarsi che si dispone di connettività Internet e riprova.";
	
	pressPlusContinue	= "Premere OK per continuare.";
	pressPlusError		= "Impossibile connettersi al server di login.";
	limitedConnectivity = "Connettività Limited. Si prega di verificare che si dispone di una connessione valida.";
	
	deleteDb            = "Cancellare il database locale?";

    // All button and search-dialog labels below keep the English text, matching the English class
    // word for word.
    help_button         ="Help";
    ebook_button        ="Index";
    gbook_button        ="Browse";
    phodir_button       ="Pages";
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
