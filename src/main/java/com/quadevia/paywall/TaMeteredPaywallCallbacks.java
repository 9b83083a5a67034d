package com.quadevia.paywall;

/**
 * Receives the results of TaMeteredPaywall's init, validation and logout requests and its popup
 * events. ta_paywallCallbackActivityName names the package that holds the app's
 * TaMeteredPaywallPopups activity.
 */
public interface TaMeteredPaywallCallbacks {

	/**
	 * The value names the package that holds the app's TaMeteredPaywallPopups activity.
	 */
	String ta_paywallCallbackActivityName();

	void ta_onInitPaywallSuccess(String app_id, String[] callbackParams);

	/**
	 * Each request has a success and an error callback; errors carry a response code and a
	 * description.
	 */
	void ta_onInitPaywallError(int response_code, String error_description, String[] callbackParams);

	void ta_onValidationSuccess(String input, String ACI, String[] callbackParams);

	void ta_onValidationFail(String input, String ACI, String[] callbackParams);

	void ta_onValidationError(int response_code, String error_description, String ACI, String[] callbackParams);

	void ta_onLogoutSuccess(String app_id, String[] callbackParams);

	void ta_onLogoutError(int response_code, String error_description, String[] callbackParams);

	void ta_onClosePaywall();

	void ta_killAppFromPaywall();
}
