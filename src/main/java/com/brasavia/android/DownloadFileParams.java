/*
 * Bundles what DownloadFileTask needs for one download: the remote URL, the local destination file
 * and a zip flag string. The setters turn their strings into URL and File objects and return the
 * instance so calls can be chained.
 */
package com.brasavia.android;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * The parameters for the DownloadFileTask
 * @see DownloadFileTask
 */
public class DownloadFileParams {
	private URL mRemoteUrl;
	private File mLocalFile;
	private String mIsZipFile;

	/**
	 * If the URL is malformed, the remaining setters are skipped and the local file and zip flag
	 * stay null.
	 */
	public DownloadFileParams(String aRemoteUrlString, String aLocalFileString, String isZipFile){
		try {
			setRemoteUrl(aRemoteUrlString);
			setLocalFile(aLocalFileString);
			setIsZipFile(isZipFile);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}
	
	public DownloadFileParams setRemoteUrl(String aRemoteUrl) throws MalformedURLException {
		mRemoteUrl = new URL(aRemoteUrl);
		return this;
	}

	public URL getRemoteUrl() {
		return mRemoteUrl;
	}

	public File getLocalFile() {
		return mLocalFile;
	}

	public DownloadFileParams setLocalFile(String aLocalFile) {
		mLocalFile = new File(aLocalFile);
		// The parent directories are created as soon as the path is set.
		mLocalFile.getParentFile().mkdirs();
		return this;
	}

	public boolean isZipFile() {
		// Only the exact string "1" counts as a zip; null, "true" or "01" give false.
		return "1".equals(getIsZipFile());
	}

	public String getIsZipFile() {
		return mIsZipFile;
	}

	public void setIsZipFile(String isZipFile) {
		mIsZipFile = isZipFile;
	}
	
	
}
