package com.brasavia.android.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Key-value settings kept in a properties file in the app files directory, loaded once on
 * construction and rewritten whole on every save.
 */
public class UserSettings {
	
	Properties userSettings = new Properties();
	String userSettingsFileName = null;
	
	/**
	 * Uses the default settings file in the app files directory
	 * 
	 * @param context	Android context it was called from
	 */
	public UserSettings(Context context) {
		
		// Fixed file name, so every instance made with this constructor shares the same settings.
		this.userSettingsFileName = context.getFilesDir() + "/userconfig.properties";
		DebugLog.log("D", "UserSettings userSettingsFileName " + context.getFilesDir());
		readUserSettings();
	}
	/**
	 * Uses the given settings file in the app files directory
	 * 
	 * @param context	Android context it was called from
	 * @param fileName	Name of the file where settings are located
	 */
	public UserSettings(Context context, String fileName) {
		// No separator is added, so fileName must start with "/" to land inside the files
		// directory.
		this.userSettingsFileName = context.getFilesDir().getAbsolutePath() + fileName;
		readUserSettings();
	}
	
	/**
	 * Saves the setting in the local app settings
	 * 
	 * @param settingName	Setting name
	 * @param settingValue	Setting value
	 */
	public void saveSetting(String settingName, String settingValue) {
		// Each call rewrites the whole file, so saving several settings costs one write per
		// setting.
		userSettings.setProperty(settingName, settingValue);
		saveUserSettings();
	}
	
	/**
	 * Read the specified setting from the local app settings
	 * 
	 * @param settingName	Setting name
	 * @return				Setting value
	 */
	public String readSetting(String settingName) {
		
		// A missing key gives "" rather than null, so a stored empty value and an absent one look
		// the same to callers.
		String toRet = (String)userSettings.getProperty(settingName);
		if (toRet == null)
			toRet = "";
		
		return toRet;
	}
	
	/**
	 * Read user settings local file and map its keys-values in the userSettings object
	 */
	private void readUserSettings() {
        
		File userFile = new File(this.userSettingsFileName);
        // An empty file is created first so that the load below finds a file on first run.
        if (!userFile.exists())
			try {
				userFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
        try {
			userSettings.load(new FileInputStream(this.userSettingsFileName));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Save userSettings in the user-settings local file
	 */
	private void saveUserSettings() {
        try {
			userSettings.store(new FileOutputStream(this.userSettingsFileName), null);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
