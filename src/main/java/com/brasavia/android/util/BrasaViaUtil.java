/*
 * Static helpers shared by the app: moving stored files onto external storage, unpacking zip
 * archives next to themselves, parsing "&"-separated parameter strings, resetting PDF page
 * rotation, and reading device facts such as orientation, screen diagonal, heap headroom and an
 * MD5-hashed device ID. Several helpers read state from the BrasaVia singleton (settings, storage
 * path, screen size, shown page), so they need it to be set up first. moveToSd drives the storage
 * move: it creates the directory tree through StorageUtils, mirrors the files through
 * copyFilesToSd, and only after a full success switches dataStorage and the saved setting.
 */
package com.brasavia.android.util;

import android.content.res.Configuration;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;

import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfNumber;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.brasavia.android.BrasaVia;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class BrasaViaUtil {

	static final int BUFFER = 1024;

	/**
	 * Creates the destination's parent directories first so the FileOutputStream can open, then
	 * streams the bytes through HelperFileUtil.writeFile and closes both streams; dst must have a
	 * parent path, since dst.getParent() feeds new File(...).
	 */
	public static void copy(File src, File dst) throws IOException {
		new File(dst.getParent()).mkdirs();
		FileInputStream in = new FileInputStream(src);
		FileOutputStream out = new FileOutputStream(dst);
		HelperFileUtil.writeFile(in, out);
		in.close();
		out.close();
	}

	/**
	 * Mirrors the tree into externalStoragePath, recursing into directories; ".db" files are
	 * skipped, and nothing happens once the "datastorage" setting is already "SD". Returns false
	 * when a file could not be copied.
	 */
	private synchronized static boolean copyFilesToSd(String externalStoragePath,
			File[] filelist) {
		// copied starts true and is ANDed with each recursive result and cleared by any caught
		// failure, so one bad file anywhere in the tree makes the whole call return false.
		boolean copied = true;
		if (!BrasaVia.getInstance().userSettings.readSetting(
				"datastorage").equalsIgnoreCase("SD")) {
			if (filelist != null) {
				for (int i = 0; i < filelist.length; i++) {
					FileInputStream in = null;
					FileOutputStream out = null;
					try {
						if (filelist[i].isDirectory()) {
							// Recurses with the child directory's last path segment appended, e.g.
							// .../newsmemvol/issue1 maps to externalStoragePath + "/issue1"; only
							// files are opened here, so the target folders must already exist,
							// which moveToSd ensures through createDirectoryStructureOnSd.
							File[] directoryFilelist = StorageUtils
									.returnFileList(filelist[i].toString());
							String[] fileName = filelist[i].toString().split(
									"/");
							copied &= copyFilesToSd(externalStoragePath + "/"
									+ fileName[fileName.length - 1],
									directoryFilelist);
						} else {
							File file = filelist[i];
							if (!file.toString().endsWith(".db")) {
								// The target keeps only the name after the last "/" and is placed
								// directly under externalStoragePath.
								String[] fileName = filelist[i].toString()
										.split("/");
								File outputFile = new File(externalStoragePath
										+ "/"
										+ fileName[fileName.length - 1]);
								File inputFile = new File(filelist[i]
										.toString());
								DebugLog.log("D", "copyFiles: " + file);
								in = new FileInputStream(file);
								out = new FileOutputStream(outputFile);
								HelperFileUtil.writeFile(in, out);
								// Streams are closed before the source is linked or deleted so the
								// copy is complete first; the finally block closes them again,
								// which has no effect on already-closed file streams.
								if (in != null) {
									in.close();
								}
								if (out != null) {
									out.close();
								}
								// low resolution images are linked, everything else is moved
								if (file.toString().endsWith("low.jpg")) {
									HelperFileUtil.makeSymLink(file.toString(),outputFile.toString());
								} else {
									inputFile.delete();
								}
							}
						}
					} catch (Exception e) {
						// A failure on one entry is logged and marks the result false, but the
						// loop goes on with the remaining entries.
						DebugLog.logError("tag", e.getMessage());
						copied = false;
					} finally {
						if (in != null) {
							try {
								in.close();
							} catch (IOException e) {
							}
						}
						if (out != null) {
							try {
								out.close();
							} catch (IOException e) {
							}
						}
					}
				}
			}
		}
		return copied;
	}

	/**
	 * Scans archive for an entry named exactly pagetext.pdf and writes it into the archive's
	 * folder (everything up to and including the last "/"), e.g. /x/y/archive.zip yields
	 * /x/y/pagetext.pdf; write errors and zip-open errors are logged separately and not rethrown.
	 */
	@SuppressWarnings("unused")
	static void extractPdfFromZip(String archive) {
		try {
			ZipFile zipfile = new ZipFile(archive);

			Enumeration<?> e = zipfile.entries();
			while (e.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) e.nextElement();
				DebugLog.log("D", "readImage examinating " + entry.getName()
						+ " entry ");
				if (entry.getName().compareTo("pagetext.pdf") == 0) {
					DebugLog.log("D", "readImage found " + entry.getName()
							+ " entry ");
					String folder = archive.substring(0,
							archive.lastIndexOf("/") + 1);
					DebugLog.log("D", "readImage found " + entry.getName()
							+ " entry ");

					DebugLog.log("D", "getFileList Saving: " + folder
							+ entry.getName());
					try {

						HelperFileUtil.writeFile(new BufferedInputStream(
								zipfile.getInputStream(entry)),
								new BufferedOutputStream(new FileOutputStream(
										folder + entry.getName()), 2048));

					} catch (Exception ex) {
						DebugLog.log("readImage", "error opening archive.zip 1 "
								+ archive);
						ex.printStackTrace();
					}
				}
			}

		} catch (IOException e) {

			DebugLog.log("readImage", "error opening archive.zip 2 " + archive);
			e.printStackTrace();
		}
	}

	/**
	 * Parses everything after the first "?" with getParams; with no "?" indexOf gives -1, so the
	 * whole string is parsed, e.g. "page?x=1&y=2" gives {x=1, y=2}.
	 */
	public static Hashtable<String, String> fetchParams(String url) {
		String stringParams = url.substring(url.indexOf("?") + 1);
		Hashtable<String, String> params = getParams(stringParams);
		return params;

	}

	/**
	 * Extracts every entry of the zip at path into the zip's own folder, returns the names
	 * written, then deletes the zip. When dataStorage differs from localStorage, each file also
	 * gets a symlink at the path with dataStorage replaced by localStorage. A missing zip gives an
	 * empty list; any exception gives null, so callers must check for null.
	 */
	public static ArrayList<String> getFileListAndExtractAll(String path,
			String dataStorage, String localStorage) {

		ArrayList<String> toRet = new ArrayList<String>();
		File f = new File(path);
		try {
			if (f.exists()) {
				DebugLog.log("D", "getFileListAndExtractAll: new ZipFile(" + path
						+ ");");

				ZipFile zipfile = new ZipFile(path);
				Enumeration<?> e = zipfile.entries();

				while (e.hasMoreElements()) {
					ZipEntry entry = (ZipEntry) e.nextElement();
					DebugLog.log("D", "getFileListAndExtractAll getFileList Extracting: "
							+ entry.getName());

						String folder = path.substring(0,
								path.lastIndexOf("/") + 1);
						String fileName = folder + entry.getName();

						// Entries whose resolved path falls outside the archive's folder, such as
						// a name starting with "../", are skipped and not listed.
						if (!isInsideFolder(folder, fileName)) {
							DebugLog.log("D",
									"getFileListAndExtractAll skipping entry outside folder: "
											+ entry.getName());
							continue;
						}
					toRet.add(entry.getName());

						DebugLog.log(
								"D",
								"getFileListAndExtractAll getFileList Saving: "
										+ fileName);

						BufferedOutputStream bos = new BufferedOutputStream(
								new FileOutputStream(fileName));

						HelperFileUtil.writeFile(new BufferedInputStream(
								zipfile.getInputStream(entry)), bos);
						if (bos != null) {
							try {
								bos.close();
							} catch (IOException ioe) {
							}
						}
						// e.g. dataStorage "/sdcard/app/" and localStorage "/data/app/" turn
						// /sdcard/app/p1/a.jpg into the link name /data/app/p1/a.jpg.
						if (!dataStorage.equals(localStorage)) {
							String linkName = fileName.replace(dataStorage,
									localStorage);
							DebugLog.log("D", "getFileListAndExtractAll "
									+ linkName + " " + fileName);
							HelperFileUtil.makeSymLink(fileName, linkName);
						} else {
							DebugLog.log("D", "getFileListAndExtractAll "
									+ dataStorage + " equals " + localStorage);
						}
				}
				// The zip is closed before it is deleted, and both run only when every entry was
				// handled without an exception.
				zipfile.close();
				f.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
			toRet = null;
		}

		DebugLog.log("D", "getFileListAndExtractAll" + toRet);
		return toRet;

	}

	/**
	 * Both paths are resolved canonically, so ".", ".." and symlinks are gone before comparing;
	 * the trailing separator keeps a sibling like /a/bc from passing for base /a/b. An empty
	 * folder stands for the current directory.
	 */
	private static boolean isInsideFolder(String folder, String fileName)
			throws IOException {
		String base = new File(folder.length() == 0 ? "." : folder)
				.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return new File(fileName).getCanonicalPath().startsWith(base);
	}

	public static String getLun(String url) {
		// The value after "lun=" up to the next "&"; without "lun=" indexOf gives -1, so the
		// url from its fourth character comes back.
		String lun = url.substring(url.indexOf("lun=") + 4);
		return lun.contains("&") ? lun.substring(0, lun.indexOf("&")) : lun;
	}

	/**
	 * Hashes the platform ANDROID_ID with md5, so a null or empty ID yields an empty string.
	 */
	public static String getMachineId() {
		return md5(Settings.Secure.getString(BrasaVia.getInstance()
				.getContentResolver(), Settings.Secure.ANDROID_ID));
	}

	/**
	 * Returns 90 for landscape and 0 for any other configuration value, portrait or undefined;
	 * isPortrait relies on that 0.
	 */
	public static int getOrientation() {
		int orientation = 0;
		if (BrasaVia.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			orientation = 90;
		}
		return orientation;
	}

	public static boolean isPortrait() {
		return getOrientation() == 0;
	}

	/**
	 * Splits on "&" then "="; parts without a value are dropped and only the text between the
	 * first and second "=" is kept, e.g. "a=1&b&c=x=y" gives {a=1, c=x}. A repeated key keeps its
	 * last value.
	 */
	public static Hashtable<String, String> getParams(String stringParams) {

		String[] parts = stringParams.split("&");
		Hashtable<String, String> params = new Hashtable<String, String>();

		for (int x = 0; x < parts.length; x++) {
			String[] vars = parts[x].split("=");
			if (vars.length > 1)
				params.put(vars[0], vars[1]);
		}
		return params;
	}

	/**
	 * Unlike getParams, each part is split only at its first "=", so values may contain "=" and
	 * empty values are kept, but keys need at least two characters, e.g. "to=a=b&cc=&x=1" gives
	 * {to=a=b, cc=}.
	 */
	public static Hashtable<String, String> getParamsForEmail(String stringParams) {

		String[] parts = stringParams.split("&");
		Hashtable<String, String> params = new Hashtable<String, String>();

		try {
			for (String s : parts) {
				int index = s.indexOf("=");
				if (index != -1) {
					if (s.substring(0, index).length() > 1) {
						params.put(s.substring(0, index),
								s.substring(index + 1, s.length()));
					}
				}
			}
		} catch (Exception e) {
		}

		return params;
	}

	/**
	 * Writes a copy of src with its last four characters replaced by "_rotated.pdf" (page.pdf
	 * becomes page_rotated.pdf), sets /Rotate to 0 on every page, and returns the new path; PDF
	 * pages are numbered from 1, hence the loop bounds. src must end in a four-character
	 * extension.
	 */
	public static String manipulatePdf(String src) throws IOException,
			DocumentException {
		String pathToUse = src.substring(0, src.length() - 4);
		pathToUse = pathToUse + "_rotated.pdf";
		PdfReader reader = new PdfReader(src);
		int n = reader.getNumberOfPages();
		PdfDictionary pageDict;
		for (int i = 1; i <= n; i++) {
			pageDict = reader.getPageN(i);
			pageDict.put(PdfName.ROTATE, new PdfNumber(0));
		}
		PdfStamper stamper = new PdfStamper(reader, new FileOutputStream(
				pathToUse));
		stamper.close();
		reader.close();
		return pathToUse;
	}

	/**
	 * Maps an image name to its pagetext.pdf sibling; if that PDF opens and page 1 has a non-zero
	 * rotation, a de-rotated copy is made and its path returned. If the PDF can't be opened or the
	 * copy fails, the unmodified path comes back.
	 */
	public static String getPdfFileName(String fileName) {
		String s = fileName.replaceAll("text.gif", "pagetext.pdf");

		PdfReader reader = null;
		try {
			reader = new PdfReader(s);
		} catch (Exception e) {
			;
		}
		
		if (reader != null && reader.getPageRotation(1) != 0) {
			try {
				DebugLog.log("D", "6432 An upsidedown PDF (pagetext.pdf) has been detected. Trying to flip it.");
				s = manipulatePdf(s);
			} catch (Exception e) {
				DebugLog.log("D", "6432 A PDF was detected to be 180 degrees and flipping it failed, sorry!");
			}
		}
		return s;
	}

	public static String getPngFileName(String fileName) {
		return fileName.replaceAll("text.gif", "text.png");
	}

	/**
	 * matches needs the whole name to fit the pattern, so only an eight-character name like
	 * "text.gif" (the "." matching any one character) returns true, not a longer path ending in
	 * it.
	 */
	public static boolean isMidResText(String imageName) {
		return imageName.matches("text.gif");
	}

	/**
	 * Check if there is available heap big enough to perform an allocation
	 * 
	 * @param neededBytes
	 *            that are needed bytes that should be available
	 * @return true if are available or false otherwise
	 */
	public static boolean haveAvailableHeap(int neededBytes) {

		Runtime rt = Runtime.getRuntime();

		long maxMemory = rt.maxMemory();

		long freeHeap = rt.freeMemory();

		long currentHeapSize = rt.totalMemory();

		// Heap still obtainable is the growth room left (max minus current size) plus the free
		// part of the current heap, e.g. max 64 MB, total 40 MB, free 10 MB gives 34 MB.
		long maxHeapAvailable = maxMemory - currentHeapSize + freeHeap;
		return maxHeapAvailable > neededBytes;

	}

	/**
	 * Diagonal in inches from the singleton's pixel size divided by the per-axis dpi, e.g.
	 * 1280x800 at 160 dpi gives 8 by 5 inches, about 9.4 inches diagonal, which counts as a tablet
	 * at 6.5 or more.
	 */
	public static boolean isTablet() {
		DisplayMetrics dm = BrasaVia.getInstance().getResources()
				.getDisplayMetrics();
		float x_inches = BrasaVia.getInstance().screenWidth / dm.xdpi;
		float y_inches = BrasaVia.getInstance().screenHeight / dm.ydpi;
		float diag_inches = (float) Math.sqrt((x_inches * x_inches)
				+ (y_inches * y_inches));
		return diag_inches >= 6.5f;
	}

	/**
	 * Same diagonal as isTablet with an 8.5-inch threshold, so the 9.4-inch example qualifies
	 * while a 7-inch screen does not.
	 */
	public static boolean isTenInchTablet() {
		DisplayMetrics dm = BrasaVia.getInstance().getResources()
				.getDisplayMetrics();
		float x_inches = BrasaVia.getInstance().screenWidth / dm.xdpi;
		float y_inches = BrasaVia.getInstance().screenHeight / dm.ydpi;
		float diag_inches = (float) Math.sqrt((x_inches * x_inches)
				+ (y_inches * y_inches));
		Log.d("D", "IS 10 INCH TABLET DEBUG WITH DIAG_INCH = " + diag_inches);
		return diag_inches >= 8.5f;
	}

	/**
	 * Hashes the bytes of s in the platform default charset and returns 32 lowercase hex
	 * characters, padding each byte to two digits (0x0a gives "0a"); null, empty input or any
	 * exception yields an empty string.
	 */
	public static final String md5(final String s) {
		try {
			// Create MD5 Hash
			if (s == null || s.length() == 0) {
				return "";
			}
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				String h = Integer.toHexString(0xFF & messageDigest[i]);
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";

	}

	/**
	 * Order matters: folders are created first because copyFilesToSd only opens files. The
	 * progress dialog is hidden on the web view's thread whether or not the copy succeeded.
	 */
	public static void moveToSd() {

		final String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator
				+ BrasaVia.getInstance().applicationId + File.separator
				+ "newsmemvol/";

		File[] filelist = StorageUtils
				.returnFileList(BrasaVia.getInstance().dataStorage
						+ "/newsmemvol/");

		StorageUtils.createDirectoryStructureOnSd(externalStoragePath, filelist);
		// storage moves to the card only once every file is there; a failed move can be tried again
		if (copyFilesToSd(externalStoragePath, filelist)) {
			// The new dataStorage is the app folder on external storage with a trailing separator,
			// one level above the newsmemvol folder that was filled.
			BrasaVia.getInstance().dataStorage = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
					+ File.separator
					+ BrasaVia.getInstance().applicationId + File.separator).getAbsolutePath()+File.separator;
			HelperFileUtil.saveNoMediaFile(externalStoragePath);
			BrasaVia.getInstance().userSettings.saveSetting(
					"datastorage", "SD");
		}
		BrasaVia.myWebView.post(new Runnable() {
			@Override
			public void run() {
				BrasaVia.getInstance()._progressDialog.hide();
			}
		});
	}

	/**
	 * Looks for archive.zip in fileName's folder and reports whether it has an entry named
	 * pagetext.pdf; no archive gives false, while a zip that fails to open throws to the caller.
	 */
	public static boolean pagetextPdfIsInZip(String fileName) throws IOException {
		String archive = fileName.substring(0, fileName.lastIndexOf("/") + 1)
				+ "archive.zip";
		DebugLog.log("D", "pagetextPdfIsInZip zipfile archive: " + archive);
		ZipEntry entry = null;
		if (new File(archive).exists()) {
			ZipFile zipfile = new ZipFile(archive);
			DebugLog.log("D", "pagetextPdfIsInZip zipfile archive: " + archive);

			entry = zipfile.getEntry("pagetext.pdf");

			zipfile.close();
		}
		DebugLog.log("D", "pagetextPdfIsInZip pdfentry: " + entry);
		return (entry != null);
	}

	/**
	 * Fetches the url's body through WebUtil.readUrl and parses it as "&"-separated pairs with
	 * getParams.
	 */
	public static Hashtable<String, String> readUrlAndgetParams(String url) {
		return getParams(WebUtil.readUrl(url));
	}

}
