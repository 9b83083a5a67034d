package com.brasavia.android.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.brasavia.android.BrasaVia;
import com.brasavia.android.callback.Callback;
import com.brasavia.android.callback.ConfirmToJavascriptCallback;
import com.telsavio.SharedVariables;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ConfirmJsAfterDbIntegrity implements Callback{
	
	private String localFile;
	private ConfirmToJavascriptCallback confirmToJavascriptCallback;

	 public ConfirmJsAfterDbIntegrity (String localFile, ConfirmToJavascriptCallback confirmToJavascriptCallback) {
		this.localFile = localFile;
		this.confirmToJavascriptCallback = confirmToJavascriptCallback; 
	}
	
	@Override
	public void execute(Boolean totalstatus) {
		Log.d ("D","setNewspaperAndRead debug asynctask in callback confirmjs and downloadFileTask = " + SharedVariables.downloadFileTask);
		Log.d ("D","setNewspaperAndRead debug asynctask in callback confirmjs and setNewspaperFlag = " + SharedVariables.setNewspaperFlag);
		// When this test fails, execute returns without clearing currentlyDownloadingPagesDb or
		// calling the confirm callback, so the page gets no answer from this call.
		if (!SharedVariables.setNewspaperFlag || SharedVariables.taskStartedSinceSetNewspaper)
		{
			SQLiteDatabase db = null; 
			// Stays false on any exception or a first row other than ok, so a missing or
			// unreadable file reaches the page as a cancel.
			Boolean integrityOk = false;
			
			try{
				Log.d("D", "4 page zip download debug 1, localFile = " + localFile);
				Log.d("D", "4 page zip download debug 1, localFile = " + localFile.replace("/data/data/com.telsavio.gridview.app/files/", "."));
		        // These File objects and replaced paths only feed the debug logs below; they don't
		        // change which database is opened.
		        File localFile2 = new File(localFile);
		        File localFile3 = new File(localFile.replace("/data/data/com.telsavio.gridview.app/files", "."));
		       
		        String newfolderortext = localFile.replace("/data/data/com.telsavio.gridview.app/files/", ".");
		        File localFile4 = new File(newfolderortext);
		        
		        if (localFile4.exists()) Log.d("D", "4 page zip download localfile4 info " + localFile4.length());
		        if(localFile2.exists())
		        {
		        	Log.d("D", "4 page zip download localFile2 info " + localFile2.length());
		        	Log.d("D", "4 page zip download localFile2 absolute " + localFile2.getAbsolutePath());
		        	Log.d("D", "4 page zip download localFile2 can " + localFile2.getCanonicalPath());
		        	Log.d("D", "4 page zip download localFile2 parent " + localFile2.getParent());
		        	Log.d("D", "4 page zip download localFile2 name " + localFile2.getName());

		        }
				// Pages archives drop the Zip suffix: a file ending in _pagesZip.zip opens
				// _pages.db, while any other x.zip opens x.db in the same folder.
				if (localFile.contains("_pagesZip"))
				{
					// Without CREATE_IF_NECESSARY a missing .db throws here and falls into the
					// catch instead of creating an empty file.
					db = SQLiteDatabase.openDatabase(localFile.replace("Zip.zip", ".db"), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				}
				else
				{
					db = SQLiteDatabase.openDatabase(localFile.replace(".zip", ".db"), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);					
				}
						String sql = "pragma integrity_check";
						Cursor cPtr = db.rawQuery(sql, null);
						//Make sure there aren't any problems
		                   if (cPtr.moveToFirst())
		                   {
		                       String _status = cPtr.getString(0);
		                       if(_status.equals("ok"))
		                       {
		                    	   integrityOk = true;
		                       }
		                   }
						// Reached only when opening and querying succeeded, whatever the integrity
						// result.
						BrasaVia.getPageNumbersInDb();
			}
					catch (Exception e)
					{
						Log.d("D", "4 page db error " + e);
						e.printStackTrace();
					}
					finally
					{
						// Runs on success and failure alike, so the handle is released before the
						// result is passed on.
						if (db != null) db.close();
					}
			
			// Cleared here and again inside the confirm callback's execute.
			BrasaVia.getInstance().currentlyDownloadingPagesDb = false;
			confirmToJavascriptCallback.execute(integrityOk);
		}
	}
	
	/**
	 * Copies each entry to path followed directly by the entry name, in 1024-byte chunks;
	 * directory entries are created with mkdirs and skipped.
	 */
	private boolean unpackZip(String path, String zipname)
    {
            	Log.d("D", "4 page zip unpackZip 1");
                String _location = path;
                FileInputStream fin = null;
				try {
					fin = new FileInputStream(path + "/" + zipname);
				} catch (FileNotFoundException e) {
	            	Log.d("D", "4 page zip unpackZip 2 e = " + e);
					e.printStackTrace();
				}
                ZipInputStream zin = new ZipInputStream(fin);
                ZipEntry ze = null;
                try {
                	Log.d("D", "4 page zip unpackZip 3");
                    while ((ze = zin.getNextEntry()) != null) 
                    {
                        System.out.println("unzipping " + ze.getName());
                        System.out.println("to: " + _location + ze.getName());
                        if(ze.isDirectory()) 
                        {
                        	File f = new File(_location + ze.getName());
                            f.mkdirs();
                            continue;
                        }
                        else
                        {
	                        byte[] buffer = new byte[1024];
	                        FileOutputStream fout = new FileOutputStream(_location + ze.getName());
	
	                        for (int c = zin.read(buffer); c > 0; c = zin.read(buffer)) 
	                        {
	                            fout.write(buffer, 0, c);
	                        }
	
	                        zin.closeEntry();
	                        fout.close();
                        }
                    }
                } 
                catch (IOException e) 
                {
                	Log.d("D", "4 page zip unpackZip 4 e = " + e);
                    e.printStackTrace();
                }
                try {
					zin.close();
				} catch (IOException e) {
                	Log.d("D", "4 page zip unpackZip  5 e = " + e);
					e.printStackTrace();
				}

            return true;
    }
}
