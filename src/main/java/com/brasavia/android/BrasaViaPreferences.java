/*
 * Collects the string keys under which app state is stored: launch and version flags, the last
 * option page URL, how the app was last closed, and registration and opt-in state for the GCM and
 * ADM key groups.
 */
package com.brasavia.android;

public class BrasaViaPreferences {
	public static final String LAST_ANDROID_VERSION = "lastAndroidVersion";
	public static final String TUTORIAL_SHOWN = "tutorialShown";
	public static final String NO_SPLASH_SCREEN = "noSplashScreen";
	
	public static final String LAST_OPTION_PAGE_URL = "lastOptionPageUrl";
	
	public static final String IAB_LAST_ISSUE = "iabLastIssue";

	public static final String CLOSED_FROM_HOME_BUTTON = "closedFromHomeButton";
	public static final String CLOSED_FROM_BACK_BUTTON = "closedFromBackButton";
	
	public static final String GCM_APP_VERSION = "appVersion";
	public static final String GCM_REG_ID = "registration_id";
	public static final String GCM_USER_ENABLED = "gcmUserEnabled";
	public static final String GCM_USER_DECLINED = "gcmUserDeclined";
	public static final String GCM_USER_LAST_REGISTRATION_DATE = "gsmUserLastRegDate";
	
	/**
	 * Same string as GCM_REG_ID, so both constants address one entry when used on the same
	 * preferences store.
	 */
	public static final String ADM_REG_ID = "registration_id";
	public static final String ADM_USR_REG_WITH_TA = "NOT REGISTERED";
	public static final String ADM_USER_ENABLED = "admUserEnabled";
	public static final String ADM_USER_DECLINED = "admUserDeclined";
	
}
