/*
 * Supplies French text for the shared Translator fields, all assigned in the constructor;
 * Translator.initInstance picks it for the exact name "French".
 */
package com.brasavia.android.translate;

public class French extends Translator {
	
/**
 * operationCompleted and both NNB fields are not set here and stay null on this instance.
 */
public French() {
	// Buttons
	confirmCancel		= "Annuler";
	confirmExit			= "Quitter";
	confirmNo			= "Non";
	confirmOK			= "OK";
	confirmRetry		= "Réessayez";
	confirmYes			= "Oui";
	
	exit				= "Quitter?";
	
	gcmDefaultText		= "Un nouveau numéro est disponible. Appuyez ici pour lire!";
	
	gcmDisable			= "Vous pouvez désactiver les notifications pour cette application à tout moment depuis le menu Paramètres Android.";
	
	gcmEnable			= "Voulez-vous recevoir des notifications lorsque de nouvelles éditions sont disponibles?";
	
	// Unlike English, the noun "journal" sits in the first part of the split notification text, so
	// the second part begins with the verb.
	gcmMessageText		= "Le journal";
	gcmMessageText2		= "est maintenant disponible. Appuyez ici pour lire!";
	
	loading				= "Chargement...";
	
	// Alerts
	offline				= "Vous êtes actuellement déconnecté. Une connexion Internet est nécessaire pour certaines fonctions de cette application.";
	offlineIssues		= "Sélectionnez une édition téléchargée à lire.";
	offlineNoIssues		= "Vous êtes actuellement déconnecté, mais n'ont pas de journaux téléchargés. S'il vous plaît se connecter à Internet pour visualiser le contenu.";
	noServer			= "Impossible de se connecter au serveur d'application. Veuillez vous assurer que vous disposez d'une connexion Internet et réessayez.";
	
	pressPlusContinue	= "Appuyez sur OK pour continuer.";
	pressPlusError		= "Erreur contactant serveur.";
	limitedConnectivity = "Connectivité limitée. S'il vous plaît vérifiez que vous avez une connexion valide.";
	
	deleteDb            = "Effacer la banque de données?";

    downloadAndInit     ="Chargement et installation de l'application";

    help_button         ="Aide";
    ebook_button        ="Articles";
    gbook_button        ="Parcourir";
    phodir_button       ="Pages";
    issues_button       ="Editions";
    // The issues and option buttons share the label "Editions".
    option_button       ="Editions";
    setting_button      ="Parametres";
    search_button       ="Recherche";
    store_button        ="Magazin";
    feed_button         ="Actualité";
    // The download button reads "Offline" here, where English uses "Download".
    offline_button      ="Offline";
    fitPageImg_button   ="Fit";

    // The search-dialog labels keep English text.
    searchHint          = "Search";
    searchResults       = "results";
    searchPage          = "Page";
    searchTitle         = "Title";
	}
}
