package com.brasavia.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brasavia.android.BrasaVia;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.json.JSONObject;

public class WebUtil {
	static final String newline = System.getProperty("line.separator");
	static final int BUFFER = 1024;
	static int unzipProgress = 0;

	/**
	 * Opens a Http connection and parses JSON data returned by the URL
	 * 
	 * @param url URL to be opened
	 * @return JSONObject parsed JSON data returned by the URL
	 */
	public static JSONObject getJSONFromUrl(String url)
	{
		// Any failure (network, read or JSON parse) ends in a null return, not an exception.
		JSONObject jObj;
		String json;
		BasicHttpContext localContext = new BasicHttpContext();
        // Making HTTP request
        try {
			// defaultHttpClient
			HttpGet httpGet = new HttpGet(url);
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpGet, localContext);
			InputStream is = httpResponse.getEntity().getContent();

            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    is), 16384);
            StringBuilder sb = new StringBuilder();
            String line = null;
            // Lines are joined with no separator, which JSON parsing does not need.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            is.close();
            is = null;
            httpResponse.getEntity().consumeContent();
            httpResponse = null;

			json = sb.toString();
			sb = null;
			jObj = new JSONObject(json);
			json = null;
        } catch (Exception e) {
           e.printStackTrace();
           jObj = null;
       }

       return jObj;
	}

	/**
	 * Calls saveStreamContent with the read stream
	 * 
	 * @param fileNameToSave 	Full path of the place where the file should be saved
	 * @param urlString			Url to be read
	 * @param localStorage		directory to be used as storage if disk space maxed
	 * @return					true if the content was saved
	 * @throws MalformedURLException
	 * @throws IOException
	 */
	public static boolean saveUrl(String fileNameToSave, String urlString, File localStorage) throws MalformedURLException, IOException {

		DebugLog.log("D", "saveUrl" + "(fileName:" + fileNameToSave + ", urlString:" + urlString);
		InputStream stream = null;
		// The opened stream is handed on and read in place of opening the URL again.
		stream = new URL(urlString).openStream();
        boolean toRet = saveStreamContent(fileNameToSave, urlString, localStorage, stream);
        if (stream != null) {
        	stream.close();
        }
        return toRet;
	}

	/**
	 * Read content from stream and saves in the given file || urlString
	 * 
	 * @param fileNameToSave 	Full path of the place where the file should be saved
	 * @param urlString			URL to be read
	 * @param localStorage		directory to be used as storage if disk space maxed
	 * @param stream			Stream to be read
	 * @return					true if the last attempt succeeded
	 * @throws IOException		I/O Exception
	 */
	private static boolean saveStreamContent(String fileNameToSave, String urlString, File localStorage, InputStream stream) throws IOException {
        URL url;
        HttpURLConnection con = null;
        File localFile = null;
        FileOutputStream fileOutputStream = null;

        // Up to three attempts; the loop stops at the first one that raises nothing.
        int retry = 3;
        boolean toRet = false;
        do {
        	// Reset on every pass so only the last attempt decides the result.
        	toRet = true;
        	try {
		        url = new URL(urlString);
		        con = (HttpURLConnection) url.openConnection();
		        con.connect();
		        int responseCode= con.getResponseCode();
		        if (responseCode != HttpURLConnection.HTTP_OK) {
		        	throw new HttpException("Http responseCode: " + responseCode);
		        }

		        // The download goes to a temp file in localStorage first, so a failed attempt
		        // never leaves a partial file at the target path.
		        localFile = File.createTempFile("application", null, localStorage);
		        long initialTime = System.currentTimeMillis();

		        int downloadedSize = 0;
		        String lengthString =  con.getHeaderField("Content-Length");
		        fileOutputStream = new FileOutputStream(localFile);

		        // Without Content-Length there is no expected size, so a 2000 ms read timeout is
		        // set.
		        if (lengthString == null) {
		        	con.setReadTimeout(2000);
		        	// A stream passed in by the caller is used when present; otherwise the URL is
		        	// opened again.
		        	downloadedSize = HelperFileUtil.writeFile(new BufferedInputStream(stream != null ? stream : url.openStream()), fileOutputStream);
		        } else {
		        	// Non-digits are stripped before parsing, so "1,024" is read as 1024.
		        	final int fileSize = Integer.parseInt(lengthString.replaceAll("[^0-9]", ""));
		        	downloadedSize = HelperFileUtil.writeFile(new BufferedInputStream(stream != null ? stream : url.openStream()), fileOutputStream, fileSize);
	        	}
		        if (fileOutputStream != null) {
		        	fileOutputStream.close();
		        }
		        // Reports the byte count to the page's JavaScript as a transfer counter.
		        BrasaVia.executeJavascript(String.format("javascript: incrementBytesTransfered('%d'); ", downloadedSize));
		        DebugLog.log("D", "saveStreamContent Save " + downloadedSize + " bytes from " + urlString);
		        DebugLog.log("D", "saveStreamContent to " + fileNameToSave + " - " + "time:" + ((System.currentTimeMillis() - initialTime) / 1000) + "s");
        	} catch (Exception e) {
	    		DebugLog.log("D", "saveStreamContent exception: " + e);
	    		e.printStackTrace();
	    		toRet = false;
	    		stream = null;

	    		// A partial temp file is removed so the copy step below does not publish it.
	    		if (localFile != null && localFile.exists()) {
	        		localFile.delete();
	        	}
        	} finally {
    			if (con != null) {
    				con.disconnect();
    			}
    			if (fileOutputStream != null) {
		        	fileOutputStream.close();
		        }
    		}
        } while(--retry > 0 && !toRet);

        // Copied only when the temp file still exists, meaning the last attempt did not delete it;
        // missing parent directories are created first.
        if (localFile != null && localFile.exists()) {
        	File dir = new File(new File(fileNameToSave).getParent());
        	dir.mkdirs();
        	DebugLog.log("D", "saveStreamContent making dirs");
        	BrasaViaUtil.copy(localFile, new File(fileNameToSave));
        	localFile.delete();
        }
        return toRet;
	}

	/**
	 * Reads an URL and returns its content
	 * @param urlString URL to be read
	 * @return Contents of the URL
	 */
	public static String readUrl(String urlString) {
		DebugLog.log("D", "readUrl: " + urlString);
		BufferedReader in = null;
		StringBuffer output = new StringBuffer();
		// Up to three attempts; output is cleared at the start of each attempt.
		int retry = 3;
		boolean exceptionOccured = false;
		do {
			exceptionOccured = false;
			output.setLength(0);
			try {
				in = new BufferedReader(new InputStreamReader(new URL(
						urlString).openStream()));
				String str;
				while ((str = in.readLine()) != null) {
					// Each line gets the platform line separator, so the result ends with one.
					output.append(str).append(newline);
				}
				in.close();
				in = null;
			} catch (IOException e) {
				e.printStackTrace();
				exceptionOccured = true;
				// Error loading html, retry a few times and stop
			} finally {
				try {
					if (in != null) {
						in.close();
						in = null;
					}
				} catch (IOException e) {}
			}
		} while (--retry > 0 && exceptionOccured);

		String toRet = output.toString();
		output = null;
		if (toRet == null) {
			toRet = "";
		}
		return toRet;
	}

	/**
	 * Downloads the image in the specified URL and saves it in the specified local file
	 * @param imageUrl			URL to be read
	 * @param imageFileName		Local file where to save the image
	 * @param localStorage		Directory to be used as storage if disk space maxed
	 * @return 					true/false Depending if the image was downloaded or not
	 */
	public static boolean saveImage(String imageUrl, String imageFileName, File localStorage) {
		DebugLog.log("D", "saveImage: " + "imageUrl: " + imageUrl + " " + "imageFileName: " + imageFileName);
		// Up to three attempts; the loop ends early once a PDF is detected or the saved file
		// decodes to a bitmap with positive size.
		int retry = 3;
		Bitmap image = null;
		boolean toRet = false;
		boolean isPdf = false;
		InputStream in = null;
		HttpURLConnection ucon = null;
		String localFileName;
		do {
			try {
			    URL url = new URL(imageUrl);
			    ucon = (HttpURLConnection) url.openConnection();
			    ucon.setInstanceFollowRedirects(true);
			    String mimetype = ucon.getHeaderField("Content-type");
			    DebugLog.log("D", "mimetype:" + mimetype);
			    localFileName = imageFileName;
			    // Check if pp gave us pdf instead of image
			    if (mimetype != null && mimetype.contains("pdf")) {
			    	// A PDF reply is saved under a different name, so the decode check below,
			    	// which uses imageFileName, is skipped for it.
			    	localFileName = localFileName.replace("text.gif", "pagetext.pdf");
			    	DebugLog.log("D", "mimetype pdf detected" + " " + localFileName);
			    	isPdf = true;
			    }
			    in = ucon.getInputStream();
			    saveStreamContent(localFileName, imageUrl, localStorage, in);
			} catch (MalformedURLException e) {
			    e.printStackTrace();
			} catch (IOException e) {
			    e.printStackTrace();
			} finally {
				try {
					if (in != null) {
						in.close();
						in = null;
					}
				} catch (IOException e) {}
				try {
					if (ucon != null) {
						ucon.disconnect();
						ucon = null;
					}
				} catch (Exception e) {}
		}
		// If saved file is not a pdf, check the image to see if we were able to read it successfully.
		if (!isPdf && new File(imageFileName).exists()) {
			// Decoding the saved file is how a download is judged to be a usable image.
			image = BitmapFactory.decodeFile(imageFileName, BitmapUtil.getHighResConfig());
		}
		DebugLog.log("D", "saveImage retry=" + retry + " image=" + image);
		} while (--retry > 0 && !isPdf && (image == null || image.getHeight() <= 0 || image.getWidth() <= 0));

		// A PDF counts as success without checks; a failed image leaves no file behind.
		if (isPdf) {
			toRet = true;
		} else if (image != null && image.getHeight() > 0 && image.getWidth() > 0) {
			toRet = true;
		} else if (new File(imageFileName).exists()) {
			new File(imageFileName).delete();
		}
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {}
		}
		return toRet;
	}
}
