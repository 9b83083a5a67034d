/*
 * Runs in the background to make sure the zipped page archive described by a query-string URL is
 * on local storage, then reports to the page's JavaScript. It reads toLoad, localUrl, lun, type
 * and timestamp, builds a path under BrasaVia's dataStorage and stops at once if that path leaves
 * the folder. When haltJSConfirm is clear and the file's lastModified equals the server timestamp,
 * the file is kept; otherwise it is fetched with retries, removed if still unreadable and stamped
 * with the server time. Reports call xc_msg_process_finished and xc_ajax_process_finished with lun
 * and an error flag.
 */
package com.brasavia.android;

import com.brasavia.android.util.DebugLog;
import com.brasavia.android.util.HelperFileUtil;
import com.brasavia.android.util.BrasaViaUtil;
import com.brasavia.android.util.WebUtil;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Hashtable;

public class LoadZippedFullPageThread extends Thread{
	public String url;

	public LoadZippedFullPageThread(String inUrl) {
		url = inUrl;
	}

	/**
	 * Compares canonical paths, which resolve ".." and symbolic links, and adds a trailing
	 * separator so base "/d/a" does not accept "/d/ab"; an IOException counts as outside.
	 */
	private static boolean isInsideFolder(String base, String path) {
		try {
			String basePath = new File(base).getCanonicalPath();
			String targetPath = new File(path).getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return targetPath.equals(basePath) || targetPath.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public void run() {
		// Without a '?', indexOf gives -1 and the whole url is parsed as parameters.
		String stringParams = url.substring(url.indexOf("?") + 1);
		DebugLog.log("stringParams", stringParams);

		Hashtable<String, String> params = BrasaViaUtil.getParams(stringParams);
		String toLoad = params.get("toLoad");
		String localUrl = params.get("localUrl");
		String lun = params.get("lun");
		String type = params.get("type");
		// Converts seconds to milliseconds by appending digits: "12" becomes "12000"; a missing
		// parameter gives "null000", parsing fails and the timestamp stays 0.
		String timestamp = params.get("timestamp") + "000";
		long longTimestamp = 0;
		try {
			longTimestamp = Long.parseLong(timestamp);
		}
		catch (Exception e) {
		}
		DebugLog.log("D", "LoadZippedFullPageThread longTimestamp " + longTimestamp);

		// create full local path to file to zip contents
		String localZipFile = BrasaVia.getInstance().dataStorage + localUrl.substring(1) + type;
		DebugLog.log("D", "LoadZippedFullPageThread dataStorage: " + BrasaVia.getInstance().dataStorage + " localZipFile: " + localZipFile);
		boolean error = false; 

		// localZipFile drops the first character of localUrl and appends type, e.g.
		// "/x/archive.zip" with type "text" gives dataStorage + "x/archive.ziptext"; a path
		// escaping dataStorage is reported to the page as an error without any file access.
		if (!isInsideFolder(BrasaVia.getInstance().dataStorage, localZipFile)) {
			DebugLog.log("D", "LoadZippedFullPageThread localZipFile outside dataStorage " + localZipFile);
			if (BrasaVia.getInstance().haltJSConfirm == false) {
				String javascriptCall = String.format("xc_msg_process_finished('%s',false); xc_ajax_process_finished('%s',%s);", lun, lun, "true");
				BrasaVia.getInstance().executeJavascript(javascriptCall);
			}
			return;
		}
		
		File localZip = new File(localZipFile);
		
		// Downloads when JS confirmation is halted, the file is missing, or its lastModified
		// differs from the server timestamp; otherwise the stored archive counts as current.
		if(BrasaVia.getInstance().haltJSConfirm == true || !localZip.exists() || localZip.lastModified() != longTimestamp)
		{
			if(localZip.exists() && localZip.lastModified() != longTimestamp)
			{
				DebugLog.log("D", "LoadZippedFullPageThread localZipFile exists but have a different timestamp " + localZip.lastModified() + " " + longTimestamp);
			} else
			{
				DebugLog.log("D", "LoadZippedFullPageThread localZipFile dont exists"); 
			}
			// Decode URL's
			try {
				// localZipFile was already built from the undecoded localUrl, so only toLoad and
				// the zipPath below use decoded values.
				toLoad = URLDecoder.decode(toLoad, Charset.defaultCharset().displayName());
				localUrl = URLDecoder.decode(localUrl, Charset.defaultCharset().displayName());

			} catch (Exception e) {
				e.printStackTrace();
			}

			String logString = "handleLoadFullPage localUrl=" + localUrl + " toLoad=" + toLoad;
			DebugLog.log("LoadZippedFullPageThread", logString);


			String localPdfFile = "";
			boolean foundEntry = false;

			if (type.compareTo("text")==0) {
				// Only a path containing "archive.ziptext" maps to a PDF name; the zip check below
				// looks at the decoded path without the type suffix.
				localPdfFile = localZipFile.replace("archive.ziptext", "pagetext.pdf");
				DebugLog.log("D", "LoadZippedFullPageThread localPdfFile exist " + localPdfFile); 
				try {
					String dataStorage = BrasaVia.getInstance().dataStorage;
					String zipPath = dataStorage + localUrl.substring(1);
					if (isInsideFolder(dataStorage, zipPath)) {
						foundEntry = BrasaViaUtil.pagetextPdfIsInZip(zipPath);
					} else {
						foundEntry = false;
					}
				} catch (IOException e) {
					foundEntry = false;
					e.printStackTrace();
				}
				DebugLog.log("D", "LoadZippedFullPageThread entry exist " + foundEntry); 
			} 
			// For types other than text, localPdfFile is empty, this File does not exist and
			// foundEntry is false, so the download always runs.
			File file = new File(localPdfFile);

			if (!file.exists() && !foundEntry) // don't redownload if PDF exists
			{
				DebugLog.log("D", "LoadZippedFullPageThread file to save "+ localZipFile);
				// load remote url to cache
				int retry = 3;
				ArrayList<String> fileList2;
				do {
					try
					{
						WebUtil.saveUrl(localZipFile, toLoad, BrasaVia.getInstance().localTempFolder);
					} 
					catch (IOException e) {
						e.printStackTrace();
						DebugLog.log("D", "LoadZippedFullPageThread IOException ");
					}
				
					fileList2 = HelperFileUtil.getFileList(localZipFile);
					DebugLog.log("D", "retry: " + retry);
					if((fileList2 == null || fileList2.size() == 0)) {
						retry--;
					}else {
						retry = 0;
					}
				} while (retry > 0);
				// Check if the downloaded file is corrupted
				if((fileList2 == null || fileList2.size() == 0) && localZip.exists()){
					error = true;
					localZip.delete();
					DebugLog.log("D", "LoadZippedFullPageThread delete Zip because corrupted");
				}
			}
			// Set timestamp from server as lastModified timestamp
			if (localZip.exists() && longTimestamp > 0) {
				localZip.setLastModified(longTimestamp);
				DebugLog.log("D", "LoadZippedFullPageThread localZip lastModified: " + localZip.lastModified() + " longTimestamp: " + longTimestamp);
			}
		
				
			// Skip the JS callback while JS confirmation is halted
			if (BrasaVia.getInstance().haltJSConfirm == false) {

				String javascriptCall = String.format("xc_msg_process_finished('%s',false); xc_ajax_process_finished('%s',%s);", lun, lun, (error ? "true" : "false"));
				BrasaVia.getInstance().executeJavascript(javascriptCall);
				DebugLog.log("D", "LoadZippedFullPageThread " + javascriptCall); 
			}
		} else
		{
			// Reached only while haltJSConfirm is false, and error is still false here.
			String javascriptCall = String.format("xc_msg_process_finished('%s',false); xc_ajax_process_finished('%s',%s);", lun, lun, (error ? "true" : "false"));
			BrasaVia.getInstance().executeJavascript(javascriptCall);
			DebugLog.log( "D",  "LoadZippedFullPageThread localZipFile exist and have the same timestamp " + localZip.lastModified() + " " + longTimestamp); 
		}
	}
}
