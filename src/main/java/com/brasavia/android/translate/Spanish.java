/*
 * Supplies Spanish text for the shared Translator fields, all assigned in the constructor;
 * Translator.initInstance picks it for the exact name "Spanish".
 */
package com.brasavia.android.translate;

public class Spanish extends Translator {
	
/**
 * The button labels, downloadAndInit, operationCompleted and both NNB fields are not set here and
 * stay null on this instance.
 */
public Spanish() {
	// Buttons
	confirmCancel		= "Cancelar";
	confirmExit			= "Salida";
	confirmNo			= "No";
	// confirmOK reads "Aceptar" rather than "OK", and pressPlusContinue refers to that same word.
	confirmOK			= "Aceptar";
	confirmRetry		= "Reintentar";
	confirmYes			= "Sí";
	
	exit				= "Salir?";
	
	gcmDefaultText		= "Una nueva edición está disponible. Pulse aquí para leer!";
	
	gcmDisable			= "Puede desactivar las notificaciones para esta aplicación en cualquier momento desde el menú Ajustes de Android.";
	
	gcmEnable			= "¿Quieres recibir notificaciones cuando nuevas ediciones están disponibles?";
	
	// The noun "periódico" sits in the first part of the split notification text, so the second
	// part starts with the verb.
	gcmMessageText		= "El periódico";
	gcmMessageText2		= "está disponible. Pulse aquí para leer!";
	
	loading				= "Cargando...";
	
	// Alerts
	offline				= "En este momento está fuera de línea. Se requiere conexión a Internet para algunas funciones de esta aplicación.";
	offlineIssues		= "Elija a leer una edición descargado.";
	offlineNoIssues		= "Usted está fuera de línea, pero no tienen periódicos descargados. Por favor, conectarse a Internet para ver el contenido.";
	noServer			= "No se pudo conectar con el servidor de aplicaciones. Por favor, asegúrese de que tiene conexión a Internet y vuelva a intentarlo.";
	
	pressPlusContinue	= "Pulse Aceptar para continuar";
	pressPlusError		= "Error contactar con el servidor de inicio de sesión.";
	limitedConnectivity = "Conectividad limitada. Por favor, compruebe que dispone de una conexión válida.";

	deleteDb            = "¿Delete database Data?";

    searchHint          = "Search";
    searchResults       = "results";
    searchPage          = "Page";
    searchTitle         = "Title";
	}
}
