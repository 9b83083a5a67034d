package com.quadevia.paywall;

/**
 * Base for an app's paywall callbacks; the app implements every callback.
 */
public abstract class TaMeteredPaywallBaseCallbacks implements TaMeteredPaywallCallbacks {
}
