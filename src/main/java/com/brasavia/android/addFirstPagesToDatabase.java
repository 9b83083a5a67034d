/*
 * A callback run after a download that records the first page images of an issue in its pages
 * database and then updates the screen. It runs only when setNewspaperFlag is false or a task has
 * started since it was set. It lists the folder holding the downloaded zip and picks the pages
 * database whose path contains SharedVariables.toLoad. It then gives each page folder a number and
 * inserts rows for the files listed in fourPageZipHolder into that database's images table.
 * Afterwards it dismisses progress, schedules message 39 once, reads editorials and the database
 * status, and clears the keep-screen-on flag. It reads and writes shared state in SharedVariables
 * and on the shared instance.
 */
package com.brasavia.android;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.WindowManager;

import com.brasavia.android.ModuleClasses.Database.DatabaseHandler;
import com.brasavia.android.ModuleClasses.Object.Editorial;
import com.brasavia.android.callback.Callback;
import com.brasavia.android.util.BitmapUtil;
import com.telsavio.SharedVariables;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class addFirstPagesToDatabase implements Callback {
	String pagesDbLocation = "";
	String filenamesPlusPageId;
	String finalBaseLocalUrl4;
	String lun;

	/**
	 * finalBaseLocalUrl4 is the downloaded zip path whose parent folder is scanned; the other two
	 * values are used only in log output here.
	 */
	public addFirstPagesToDatabase(String filenamesPlusPageIdPrincipal, String finalBaseLocalUrl4Principal, String lunPrincipal) {
		this.filenamesPlusPageId = filenamesPlusPageIdPrincipal;
		this.finalBaseLocalUrl4 = finalBaseLocalUrl4Principal;
		this.lun = lunPrincipal;
	}

	@Override
	public void execute(Boolean success) {
		Log.d("D","setNewspaperAndRead debug asynctask in callback addpages and downloadFileTask = " + SharedVariables.downloadFileTask);
		Log.d("D","setNewspaperAndRead debug asynctask in callback addpages and setNewspaperFlag = " + SharedVariables.setNewspaperFlag);
		Log.d("D","crashDebug with fineBaseLocalUrl4 = " + finalBaseLocalUrl4);

		// If this test fails, the callback does nothing at all, including the screen updates at
		// the end.
		if ( false == SharedVariables.setNewspaperFlag || SharedVariables.taskStartedSinceSetNewspaper) {
			Boolean addPages = false;
			Log.d("D","addFirstPagesToDatabase call 1");
			Log.d("D","addFirstPagesToDatabase call 2 finalBaseLocalUrl4 = " + finalBaseLocalUrl4 + " filenamesPlusPageId = " + filenamesPlusPageId +
					" lun = " + lun);

			File zipFile = new File(finalBaseLocalUrl4);
			Log.d("D","crashDebug with zipFile.getParent() = " + zipFile.getParent());

			// the pages are unzipped next to the downloaded zip file
			File pagesDirectory = new File(zipFile.getParent());
			ArrayList<File> filesForDB=(new ArrayList<File>(Arrays.asList(pagesDirectory.listFiles())));
			// listFiles gives no order: the page folders are taken in name order
			Collections.sort(filesForDB);
			Log.d("D","crashDebug with filesForDB.size = " + filesForDB.size());
			List<File> listOfPageFiles = (new ArrayList<File>());

			Object[] listOfFiles = filesForDB.toArray();
			ArrayList<String> statementsForSql = new ArrayList<String>();
			String imageTypeQuery = "";
			int widthQuery = 0;
			int heightQuery = 0;
			LinkedList<imageItem> imageItems = new LinkedList<imageItem>();

			for (int i=0; i < listOfFiles.length; i++)
			{
				Log.d("D","addFirstPagesToDatabase call 3 listOfFiles[" + i + "] = " + listOfFiles[i]);
			}

			// pick the pages database of the issue currently being loaded
			for (Object fileFindDb:listOfFiles) {
				if (fileFindDb.toString().contains("pages.db") && ! fileFindDb.toString().endsWith("journal")) {
					Log.d("D","addFirstPagesToDatabase call 4 fileFindDb.toString() = " + fileFindDb.toString());
					Log.d("D", "multiZippedImagesDownloadQueue download addFirstPagesToDatabase 1 to Load = " + SharedVariables.toLoad);
					try {
						String toLoad = SharedVariables.toLoad;
						if (fileFindDb.toString().contains(toLoad)) {
							Log.d("D","multiZippedImagesDownloadQueue download addFirstPagesToDatabase 1 to Load this is the file we want IN ADDFIRSTPAGES" + fileFindDb.toString());
							pagesDbLocation = fileFindDb.toString();
						} else {
							Log.d("D", "multiZippedImagesDownloadQueue download addFirstPagesToDatabase 1 to Load this is NOT the file we want " + fileFindDb.toString());
						}
					}
					catch (Exception e) {
						Log.d("D", "multiZippedImagesDownloadQueue download addFirstPagesToDatabase to Load is probably Null " + e);
					}
				}
			}

			Log.d("D","multiZippedImagesDownloadQueue pagesDbLocation = " + pagesDbLocation);
			File pagesDbLoc = new File( pagesDbLocation);
			// The path is published before anyone checks that it exists.
			SharedVariables.mCurrentIssuePagesDbPath = pagesDbLocation;

			Log.d("D", "multiZippedImagesDownloadQueue pagesDbLocation  exists= " + pagesDbLoc.exists());
			if (pagesDbLoc.exists()) {
				Log.d("D","addFirstPagesToDatabase call 5 pagesDb exists");
				int tempPageId=0;

				// Example: sorted entries "a", "b" and "pages.db" give folder a the id 1 and
				// folder b the id 2. Database files and plain files do not advance the count.
				for (int k = 0; k < filesForDB.size(); k++) {
					File fileN = new File(filesForDB.get(k).toString());
					// Each directory that is not a database counts as one page. Its id is its
					// 1-based position among such directories in name order.
					if (false == fileN.toString().contains(".db") && fileN.exists() && fileN.isDirectory()) {
						tempPageId++;
						// loop through each page folder
						ArrayList<File> pageFiles =  (new ArrayList<File>(Arrays.asList(fileN.listFiles())));

						for (int l = 0; l < pageFiles.size(); l++)
						{
							Log.d("D","addFirstPagesToDatabase call 6 for folder " + fileN.getName() + " temp id = " + tempPageId + " pageFiles i = " + pageFiles.get(l).getName());
						}

						Log.d("D", "Eric Mid Graph Merge 0 reset midGraph and midText");

						for (File innerFile:pageFiles) {
							Log.d("D", "Eric Mid Graph Merge 1 innerFile.getName() " + innerFile.getName());
							// Every file in the folder is decoded, even ones that are not
							// recorded.
							Bitmap bmap = BitmapFactory
									.decodeFile(innerFile.getAbsolutePath());

							if (!innerFile.getName().endsWith("pagetext.pdf") && !innerFile.getName().endsWith("text.gif")
									&& innerFile.getName().endsWith("graph.jpg")) {
							}

							// Only files listed in fourPageZipHolder become rows; the list is
							// matched by File equality, that is, by path.
							if ((SharedVariables.fourPageZipHolder.contains(innerFile))) {
								BitmapFactory.Options options = new BitmapFactory.Options();
								imageTypeQuery = "";

								// PDFs are not decoded as bitmaps, so they are given a fixed
								// 100x100 size.
								if (innerFile.getName().endsWith("pagetext.pdf") == false) {
									widthQuery = bmap.getWidth();
									heightQuery = bmap.getHeight();
								} else {
									widthQuery = 100;
									heightQuery = 100;
								}
								// pagetext.pdf and text.gif map to "LT", graph.jpg to "LG", and
								// low.jpg to "LL"; any other name keeps an empty type.
								if (innerFile.getName().endsWith("pagetext.pdf") == false && innerFile.getName().endsWith("text.gif") == false) {
									if (innerFile.getName().endsWith("graph.jpg")) {
										imageTypeQuery = "LG";
									} else if (innerFile.getName().endsWith("low.jpg")) {
										imageTypeQuery = "LL";
									}
								}
								else {
									imageTypeQuery = "LT";
								}

								// stored as a path relative to the app's files directory
								String base64Image = innerFile.getAbsolutePath().replace(BrasaVia.getInstance().getFilesDir().toString(), "." );

								// This formatted statement is only logged and kept; the rows are
								// actually written from imageItem values through ContentValues.
								String query = String.format("INSERT INTO images (pageId, type, base64image, sizeX, sizeY) VALUES ('%s', '%s', '%s', '%s', '%s')",
										tempPageId, imageTypeQuery, base64Image, widthQuery, heightQuery);

								imageItem itemToInsert = new imageItem(tempPageId, imageTypeQuery, base64Image, widthQuery, heightQuery);

								imageItems.add(itemToInsert);
								Log.d("D","addFirstPagesToDatabase call 7 query = " + query);
								statementsForSql.add(query);
								continue;
							}
							Log.d("D","DOES NOT CONTAIN INNER FILE Don't Add to DB");
						}

						// The null check keeps equals from running on a missing parameter. The
						// merge runs once per page folder, after that folder's files are queued.
						if (BrasaVia.getInstance().defaultParams.get("renderMidRes") != null
								&& BrasaVia.getInstance().defaultParams.get("renderMidRes").equals("1")) {
							Log.d("D", "handleMidResMerge call in addFirstPagesToDatabase");
							BitmapUtil.handleMidResMerge(fileN, tempPageId);
						}
					}

					// The database is opened only when items are pending, and the pending items
					// are cleared once they have been written.
					if (imageItems.isEmpty()) {
						continue;
					}
					// Opened for each page folder that queued rows, so each folder commits in its
					// own transaction.
					SQLiteDatabase pagesDb = SQLiteDatabase.openDatabase(pagesDbLocation, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);

					try
					{
						pagesDb.beginTransaction();

						for (int qr = 0; qr < imageItems.size(); qr++)
						{
							imageItem queryObjectChosenToInsert = imageItems.get(qr);
							ContentValues values = new ContentValues();
							values.put("pageId", queryObjectChosenToInsert.getPageIdForInsert());
							values.put("type", queryObjectChosenToInsert.getImageType());
							values.put("base64image", queryObjectChosenToInsert.getBase64Image());
							values.put("sizeX", queryObjectChosenToInsert.getWidth());
							values.put("sizeY", queryObjectChosenToInsert.getHeight());

							// insert query values as ContentValues into the images table
							pagesDb.insert("images", null, values);
						}
						Log.d("D","addFirstPagesToDatabase call 8 INSERT Happening Before setTransactionsuccessful");
						// Reached only if the loop finishes; otherwise endTransaction rolls back
						// this folder's rows.
						pagesDb.setTransactionSuccessful();
						Log.d("D","addFirstPagesToDatabase call 8 INSERT Happening after setTransactionsuccessful");
					}
					catch(Exception e)
					{
						Log.d("D", "addFirstPagesToDatabase call 8 INSERT e = " + e );
					}
					finally {
						Log.d("D","addFirstPagesToDatabase call 8 INSERT Happening end transaction");
						pagesDb.endTransaction();
					}

					pagesDb.close();
					// Cleared even after a rollback, so failed rows are not retried.
					imageItems.clear();
					Log.d("D","addFirstPagesToDatabase call 9 INSERT Happening end transaction ALL OK?");
				}
			}
			else {
				Log.d("D","addFirstPagesToDatabase call 5 pagesDb does not exist");
			}

			// This and the steps below run whether or not the pages database was found.
			try {
				Log.d("D","multiZippedImagesDownloadQueue download addPagesToDatabase DISMISSING EDITION PROGRESS DEBUG");
				BrasaVia.getInstance().changeVisibility();
				Log.d("D","multiZippedImagesDownloadQueue download addPagesToDatabase DISMISSING EDITION PROGRESS DEBUG AFTER");
			}
			catch(Exception e) {
				Log.d("D", "CATCH DEBUG SPLASH 1 WITH E =  " +  e.getMessage() );
			}
			// Message 39 is posted after 15000 ms at most once; the flag is then set whether or
			// not this call scheduled it.
			if (false == BrasaVia.getInstance().dismissAlreadyScheduled) {
				BrasaVia.getInstance().sendMainThreadMessageDelayed(39, 15000, null);
			}
			BrasaVia.getInstance().dismissAlreadyScheduled = true;

			try {
				Log.d("D", "TRY CATCH DEBUG OF GET EDITORIALS IN TRY 1");
				SharedVariables.mCurrentIssuePagesDbPath = pagesDbLocation;
				Log.d("D", "LAST DOWNLOAD GET CURRENT PAGES DB DEBUG WITH DB = " + pagesDbLocation);
				DatabaseHandler mDatabaseHandler = new DatabaseHandler(pagesDbLocation);
				Log.d("D", "PATH DEBUG SETTING PATH HERE 3 = " + pagesDbLocation);
				ArrayList<Editorial> editorials = mDatabaseHandler.getEditorials();
				Log.d("D", "LAST DOWNLOAD GET CURRENT PAGES DB DEBUG WITH EDITORIALS SIZE = " + editorials.size());
				BrasaVia.getInstance().containsCustomIndex();
				int dbStatus = 0;
				Log.d("D", "dbStatus debug joer in addFirstPagesToDatabase going to check dbStatus = " + dbStatus);
				// The status is looked up for the issue and edition saved in prefs, with empty
				// strings when they are missing. The download button is shown for any status other
				// than 5 or 13.
				dbStatus = mDatabaseHandler.getCurrentDatabaseStatus(BrasaVia.getInstance().prefs.getString("last_issue", ""),
						BrasaVia.getInstance().prefs.getString("last_edition", ""));
				Log.d("D", "dbStatus debug joer in addFirstPagesToDatabase with db_status = " + dbStatus);
				if (dbStatus != 5 && dbStatus != 13 && BrasaVia.getInstance().downloadButtonLayout != null) {
					BrasaVia.getInstance().downloadButtonLayout.setVisibility(android.view.View.VISIBLE);
				}
			}
			catch (Exception e) {
				// Any failure while reading editorials or the status is swallowed, and the
				// download button keeps its current visibility.
				Log.d("D", "TRY CATCH DEBUG OF GET EDITORIALS IN CATCH 1");
			}

			// Always reached once the guard passes, so the screen may sleep again and the pages
			// database download is marked finished.
			BrasaVia.getInstance().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			BrasaVia.getInstance().currentlyDownloadingPagesDb = false;
		}
	}
}
