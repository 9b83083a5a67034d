/*
 * Helpers for external storage: checking free space and mount state, mirroring a folder tree
 * there, listing and recursively deleting folders, and comparing total memory read through
 * MemoryInfo.
 */
package com.brasavia.android.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;

public class StorageUtils {

	public static boolean checkSdAvailableSpace() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
				.getPath());
		// Block size times the blocks available to the app is the free space; 1048576 bytes is
		// one megabyte.
		long bytesAvailable = (long) stat.getBlockSize()
				* (long) stat.getAvailableBlocks();
		long megAvailable = bytesAvailable / 1048576;
		DebugLog.log("D", "Megs :" + megAvailable);
		// True only above 150 megabytes, e.g. 4096-byte blocks times 40000 available blocks is
		// 163840000 bytes, 156 MB, which passes.
		return megAvailable > 150;
	}

	/**
	 * Creates externalStoragePath and, recursively, a same-named folder under it for each
	 * subdirectory in filelist; files are ignored, and a null filelist creates only the top
	 * folder.
	 */
	public static void createDirectoryStructureOnSd(
			String externalStoragePath, File[] filelist) {
		File directory = new File(externalStoragePath);
		directory.mkdirs();
		if (filelist != null) {
			for (int i = 0; i < filelist.length; i++) {
				if (filelist[i].isDirectory()) {
					File[] directoryFilelist = returnFileList(filelist[i]
							.toString());
					String[] fileName = filelist[i].toString().split("/");
					createDirectoryStructureOnSd(externalStoragePath + "/"
							+ fileName[fileName.length - 1], directoryFilelist);
				}
			}
		}
	}

	/**
	 * Deletes children depth-first and stops at the first failure, returning false and leaving the
	 * rest in place; a plain file is just deleted.
	 */
	public static boolean deleteFolder(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteFolder(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}

		return dir.delete();
	}

	/**
	 * Logs each folder's existence before and after deleting it; the delete result is not passed
	 * back.
	 */
	public static void deleteFolders(ArrayList<String> someFolders) {
		for (String each : someFolders) {
			if (new File(each).exists()) {
				DebugLog.log("D", "before " + each + " exists");
			} else {
				DebugLog.log("D", "before " + each + " not exists");
			}
			deleteFolder(new File(each));
			if (new File(each).exists()) {
				DebugLog.log("D", "after " + each + " exists");
			} else {
				DebugLog.log("D", "after " + each + " not exists");
			}
		}
	}

	/**
	 * Each call also writes the no-media marker into the app folder through HelperFileUtil; the
	 * returned path ends in a separator.
	 */
	public static String getExternalStoragePath(String appId) {
		String externalStoragePath = "";
		DebugLog.log("D",
				"STORAGE Total Memory: " + MemoryInfo.getValue("MemTotal"));
		DebugLog.log("D",
				"STORAGE SD Mounted " + Environment.getExternalStorageState());

		externalStoragePath = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ File.separator
				+ appId
				+ File.separator;
		HelperFileUtil.saveNoMediaFile(externalStoragePath);

        DebugLog.log("D", "STORAGE SD externalStoragePath " + externalStoragePath);

		return externalStoragePath;
	}

	/**
	 * True only when MemTotal is strictly below the threshold; equal values give false.
	 */
	public static boolean internalMemoryLessThan(BigInteger aMemoryThreshold) {
		return MemoryInfo.getBigIntegerValue("MemTotal").compareTo(
				aMemoryThreshold) == -1;
	}

	/**
	 * listFiles gives null when the path is not a readable directory, and both recursive walkers
	 * in this package check for that.
	 */
	public static File[] returnFileList(String dataStorage) {
		File dir = new File(dataStorage);
		File[] filelist = dir.listFiles();
		return filelist;

	}

	/**
	 * "mounted" is the value of Environment.MEDIA_MOUNTED.
	 */
	public static boolean SDCardMounted() {
		return Environment.getExternalStorageState().equals("mounted");
	}
}
