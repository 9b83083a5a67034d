/*
 * Holds process-wide SDK settings in a lazily created singleton: the consumer key and secret, the
 * measurement system, the SSL flag and one shared Session. Keys arrive through setKeyAndSecret or
 * through the callback of a session built by setAppKeyAndSharedSecret, and the key getters throw
 * until they are set. clearCache separately deletes app storage directories that have grown past a
 * size limit.
 */
package com.bradanor.velocityweather.Core;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import java.io.File;

public class Engine {
	
	/**
	 * Threshold for clearCache in bytes: 5 * 1024 * 1024 = 5,242,880.
	 */
	private static final long MAX_SIZE = 5 * 1024 * 1024;
	
	// Engine settings
	private String consumerKey;

	private String consumerSecret;

	public enum MeasurementSystem {
		METRIC(0), IMPERIAL(1);

		public int getCode() {
			return code;
		}

		private int code;

		MeasurementSystem(int code) {
			this.code = code;
		}

	};

    public void setKeyAndSecret(String consumerKey, String consumerSecret) {
	    this.consumerKey = consumerKey;
	    this.consumerSecret = consumerSecret;

        // Forwards the new values to a session that already exists; otherwise only the engine
        // fields change.
        if (activeSession != null) {
            activeSession.setKeyAndSecret(consumerKey, consumerSecret);
        }
    }

    public void setAppKeyAndSharedSecret(Context context, String appKey, String openSharedSecret) {
        // A session is built only when none exists, so a call after activeSession() or after an
        // earlier call changes nothing.
        if (activeSession == null){
	        activeSession = new Session(context, appKey, openSharedSecret, new Session.RequestKeyAndSecretCallback() {
		        @Override
		        public void onResponse(Pair<String, String> key_and_secret) {
					// Stores the pair the session hands back, with first as the key and second as
					// the secret.
					consumerKey = key_and_secret.first;
					consumerSecret = key_and_secret.second;
		        }
		    });
		}
    }

	public String getConsumerKey() throws ApiClientException {
		if(consumerKey == null){
			throw new ApiClientException("Api key is null. Try Engine.getInstance().setKeyAndSecret(baron_key, baron_secret); before using SDK.");
		} else {
			return consumerKey;
		}
	}

	public String getConsumerSecret() throws ApiClientException {
		if(consumerSecret == null){
			throw new ApiClientException("Api secret is null. Try Engine.getInstance().setKeyAndSecret(baron_key, baron_secret); before using SDK.");
		} else {
			return consumerSecret;
		}
	}

	public Session activeSession() {
		if(activeSession == null){
			// Built from the key and secret stored at this moment, which may still be null.
			activeSession = new Session(consumerKey, consumerSecret);
		}
		return activeSession;
	}

    /**
     * Returns the single true engine.
     * @return the engine
     */
    public static Engine getInstance() {

        if (instance == null){
            synchronized (Engine.class) {
                // The second check under the lock keeps two threads that both saw null from each
                // building an engine, and volatile makes the finished object visible to other
                // threads.
                if (instance == null){
                    instance = new Engine();
                }
            }
        }
        return instance;
    }
	
	public class ApiClientException extends Exception {
		public ApiClientException(String message) {
			super(message);
		}
	}

	private MeasurementSystem measurementSystem = MeasurementSystem.IMPERIAL;
	private boolean useSSL = true;
	public static boolean fixParallelLines = false;
	// Bases of the unsigned absolute URLs: station pins and NEXRAD sites, and legends
	public String mapsSiteUrl = "http://maps.tiles.example", legendsUrl = "http://static.legends.example";
	
	private static volatile Engine instance = null;

	private Session activeSession;

	/**
	 * @param measurementSystem the measurementSystem to set
	 */
	public void setMeasurementSystem(MeasurementSystem measurementSystem) {
		this.measurementSystem = measurementSystem;
	}

	/**
	 * @return the measurementSystem
	 */
	public MeasurementSystem getMeasurementSystem() {
		return measurementSystem;
	}

	/**
	 * @param useSSL the useSSL to set
	 */
	public void setUseSSL(boolean useSSL) {
		this.useSSL = useSSL;
	}

	/**
	 * @return the useSSL
	 */
	public boolean isUseSSL() {
		return useSSL;
	}
	
	public static void clearCache(Context context){
		// Each directory is handled in its own try block, so an exception for one, such as a null
		// directory reaching getDirSize, does not stop the rest.
		try{
			File dir = context.getCacheDir();
			if (getDirSize(dir) > MAX_SIZE && dir != null && dir.isDirectory()) {
				deleteDir(dir);
				Log.e("Engine", "context.getCacheDir() cleared");
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		try{
			File dir = context.getCacheDir();
			// The databases directory is found as a sibling of the cache directory, under the
			// cache directory's parent.
			File appDir = new File(dir.getParent());
			File dataDir = new File(appDir, "databases");
			if (getDirSize(dataDir) > MAX_SIZE && dataDir != null && dataDir.isDirectory()) {
				deleteDir(dataDir);
				Log.e("Engine", "databasesDir cleared");
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

		try{
			File dir = context.getExternalCacheDir();
			if (getDirSize(dir) > MAX_SIZE && dir != null && dir.isDirectory()) {
				deleteDir(dir);
				Log.e("Engine", "context.getExternalCacheDir() cleared");
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

		try{
			File dir = context.getFilesDir();
			if (getDirSize(dir) > MAX_SIZE && dir != null && dir.isDirectory()) {
				deleteDir(dir);
				Log.e("Engine", "context.getFilesDir() cleared");
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	private static boolean deleteDir(File dir) {
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			// Recurses depth first and stops at the first child that cannot be deleted, returning
			// false and leaving the directory in place.
			for (String child : children) {
				boolean success = deleteDir(new File(dir, child));
				if (!success) {
					return false;
				}
			}
		}

		// The directory is now empty so delete it
		return dir.delete();
	}

	private static long getDirSize(File dir) {
		long size = 0;
		File[] files = dir.listFiles();
		if (files != null) {
			// Counts only files directly inside dir; files in subdirectories add nothing to the
			// total.
			for (File file : files) {
				if (file.isFile()) {
					size += file.length();
				}
			}
		}
		return size;
	}

}
