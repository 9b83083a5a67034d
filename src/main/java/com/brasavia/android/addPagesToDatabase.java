/*
 * Runs as a download callback once a batch of page folders sits under finalBaseLocalUrl4. execute
 * finds the matching pages.db in that directory and scans each listed page folder. It builds one
 * imageItem per file, with a type code and pixel size, and inserts them all into the images table
 * in one transaction. When the renderMidRes default parameter is "1", it also starts a background
 * merge thread per page. It then dismisses the download dialog and calls the JavaScript finish
 * handlers with lun.
 */
package com.brasavia.android;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import com.brasavia.android.callback.Callback;
import com.brasavia.android.util.BitmapUtil;
import com.telsavio.SharedVariables;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

/**
 * One instance serves one batch: it holds the constructor inputs and the database path that
 * execute finds.
 */
public class addPagesToDatabase implements Callback{
    String lun;
    /**
     * Stays empty unless a non-journal pages.db whose path contains SharedVariables.toLoad is
     * found; if several match, the last one listed wins.
     */
    String pagesDbLocation= "";
    String toLoad = "";
    String filenamesPlusPageId;
    String finalBaseLocalUrl4;

    /**
     * Page names are appended to finalBaseLocalUrl4 with no separator, so it must end with one;
     * lun is only echoed back to JavaScript at the end.
     */
    public addPagesToDatabase(String filenamesPlusPageId,String finalBaseLocalUrl4,String lun){
        this.filenamesPlusPageId = filenamesPlusPageId;
        this.finalBaseLocalUrl4 = finalBaseLocalUrl4;
        this.lun  = lun;
    }

    @Override
    public void execute(Boolean result) {

        Boolean keepMoving = false;
        Log.d("D","multiZippedImagesDownloadQueue download addPagesToDatabase 1 "+filenamesPlusPageId+" has been successfully downloaded! Now Insert them");
        Log.d("D","multiZippedImagesDownloadQueue download addPagesToDatabase 1  finalBaseLocalUrl4 = "+finalBaseLocalUrl4);



        ArrayList<String> statementsForSql = new ArrayList<String>();
        LinkedList<imageItem> imageItems = new LinkedList<imageItem>();



            File finalBaseLocalUrl4ForDB = new File(finalBaseLocalUrl4);

            // listFiles returns null when the path is not a readable directory, and Arrays.asList
            // then throws before any row is built.
            ArrayList<File> filesForDB = new ArrayList<File>(Arrays.asList(finalBaseLocalUrl4ForDB.listFiles()));
            Object[] listOfFiles = filesForDB.toArray();



            // locate the pages.db (not its journal) belonging to the edition being loaded
            for(Object fileFindDb: listOfFiles){
                if(fileFindDb.toString().contains("pages.db")){
                    if(!fileFindDb.toString().endsWith("journal")){
                        Log.d("D","multiZippedImagesDownloadQueue download addPagesToDatabase 1 fileFindDb.toString() = "+fileFindDb.toString());
                        Log.d("D","multiZippedImagesDownloadQueue download addPagesToDatabase 1 to Load = "+SharedVariables.toLoad);

                        // A null SharedVariables.toLoad makes contains throw, which is logged here
                        // so the scan simply skips that file instead of aborting.
                        try{
                            toLoad = SharedVariables.toLoad;
                            if(fileFindDb.toString().contains(toLoad)){
                                Log.d("D","multiZippedImagesDownloadQueue download addPagesToDatabase 1 to Load this is the file we want HERE "+fileFindDb.toString());
                                pagesDbLocation = fileFindDb.toString();
                            }else{
                                Log.d("D","multiZippedImagesDownloadQueue download addPagesToDatabase 1 to Load this is NOT the file we want "+fileFindDb.toString());
                            }
                        }catch (Exception e){
                            Log.d("D","multiZippedImagesDownloadQueue download addPagesToDatabase 1 to Load is probably Null "+e);
                        }
                    }

                }
            }

        // entries are comma separated, each one is "<pageName>pageID<pageId>"
        String[] pagesPlusId = filenamesPlusPageId.split(",");
        Log.d("D","multiZippedImagesDownloadQueue right before for loop with pagesplusid.length = "+pagesPlusId.length);
        for(int i =0; i< pagesPlusId.length; i++){

            // Example: "p12pageID345" gives pageName "p12" and pageId "345"; an entry without
            // "pageID" has no second element, and the next line throws.
            String[] pageSplit = pagesPlusId[i].split("pageID");
            String pageName = pageSplit[0];
            String pageId = pageSplit[1];

            Log.d("D","multiZippedImagesDownloadQueue download addPagesToDatabase 2 pageName = "+pageName + " id = "+pageId);

            File pageFolder = new File(finalBaseLocalUrl4.concat(pageName));

            if(pageFolder.exists() && pageFolder.isDirectory()){
                Log.d("D","multiZippedImagesDownloadQueue download addPagesToDatabase 3 1 pageid "+pageId+" folder exists!");

                ArrayList<File> innerFiles = new ArrayList<File>(Arrays.asList(pageFolder.listFiles()));

                // Every file in the folder becomes a row, including ones matching none of the
                // suffixes below, which keep an empty type.
                for(File innerFile : innerFiles){
                    Log.d("D","multiZippedImagesDownloadQueue download addPagesToDatabase 3 1 2 pageid "+pageId+" iinerfile name = "+innerFile.getName());

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;

                    // Parsed once per file, so a non-numeric id throws NumberFormatException
                    // before anything is inserted.
                    int pageIdForInset = Integer.parseInt(pageId);


                    String width;
                    String height;

                    // PDF page text gets a fixed 100x100 size. Other files are decoded only to
                    // read their dimensions, and a file BitmapFactory cannot decode is recorded as
                    // 0x0.
                    if(innerFile.getName().endsWith("pagetext.pdf")){
                        width = "100";
                        height = "100";
                    }else{
                        Bitmap bmap = BitmapFactory.decodeFile(innerFile.getAbsolutePath());
                        if(bmap!=null){
                            width = String.valueOf(bmap.getWidth());
                            height = String.valueOf(bmap.getHeight());
                        }else{
                            width = "0";
                            height = "0";
                        }
                    }

                    imageItem itemToInsert;
                    String imageType = "";

                    // Suffixes are tested in order: pagetext.pdf or text.gif give LT, graph.jpg
                    // gives LG, low.jpg gives LL.
                    if(innerFile.getName().endsWith("pagetext.pdf")||innerFile.getName().endsWith("text.gif")){
                        imageType = "LT";
                    }else if(innerFile.getName().endsWith("graph.jpg")){
                        imageType = "LG";
                    }else if(innerFile.getName().endsWith("low.jpg")) {
                        imageType = "LL";
                    }

                    // stored as a path relative to the app's files directory
                    String base64Image =  innerFile.getAbsolutePath().replace(BrasaVia.getInstance().getFilesDir().toString(),".");

                    Log.d("D","multiZippedImagesDownloadQueue download addPagesToDatabase 3 1 3 base64Image = "+base64Image);
                    String statement =  String.format("INSERT INTO images (pageId, type, base64image, sizeX, sizeY) VALUES ('%s', '%s', '%s', '%s', '%s')",pageIdForInset,imageType,base64Image,width,height);
                    // Width and height round-trip from int to string and back, so they always
                    // parse here.
                    itemToInsert = new imageItem(pageIdForInset,imageType,base64Image,Integer.parseInt(width),Integer.parseInt(height));

                    imageItems.add(itemToInsert);

                    Log.d("D","multiZippedImagesDownloadQueue download addPagesToDatabase 3 1 4 query = "+statement);
                    statementsForSql.add(statement);

                }
            }else{
                Log.d("D","multiZippedImagesDownloadQueue download addPagesToDatabase 3 2 pageid "+pageId+" folder DOES NOT exist");
                Log.d("D","multiZippedImagesDownloadQueue download addPagesToDatabase 3 2 pageName "+pageName+" folder DOES NOT exist");
            }

            // Checked for every listed page, even when its folder is missing, so a merge thread
            // can start for a folder that does not exist.
            if(BrasaVia.getInstance().defaultParams.get("renderMidRes")!=null&&BrasaVia.getInstance().defaultParams.get("renderMidRes").equals("1")){
                Log.d("D","handleMidResMerge call in addPagesToDatabase");
                // Copied into finals so the anonymous Thread can capture them. The threads are
                // never joined, so merges may still run after execute returns.
                final File finalPageFolder = pageFolder;
                final String finalPageId = pageId;
                Thread thread = new Thread(){
                    @Override
                    public void run() {
                        BitmapUtil.handleMidResMerge(finalPageFolder, Integer.parseInt(finalPageId));
                    }
                };
                thread.start();
            }
        }



        Log.d("D","multiZippedImagesDownloadQueue download addPagesToDatabase 4 INSERT Happening imageItems = "+imageItems.size());
        Log.d("D","multiZippedImagesDownloadQueue download addPagesToDatabase IN UNZIP zipFileName imageItems Size = " + imageItems.size());

        SQLiteDatabase pagesDb;
            // Both branches open the file read-write. The isNook branch creates the file if it is
            // absent; the other opens an existing file without localized collators.
            if(isNook()){
                pagesDb = SQLiteDatabase.openDatabase(pagesDbLocation,null,SQLiteDatabase.CREATE_IF_NECESSARY);

            }else{
                pagesDb = SQLiteDatabase.openDatabase(pagesDbLocation,null,SQLiteDatabase.NO_LOCALIZED_COLLATORS);

            }


        try {
            // All inserts share one transaction. An exception stops the loop and skips
            // setTransactionSuccessful, so endTransaction in finally rolls every row back. insert
            // itself returns -1 for a failed row instead of throwing, so such a row is dropped and
            // the rest commit.
            pagesDb.beginTransaction();
            for(int i =0; i< imageItems.size(); i++){
                imageItem qr = imageItems.get(i);

                ContentValues newValues = new ContentValues();
                // The getters hand out strings, so SQLite column affinity decides how these values
                // are stored.
                newValues.put("pageId", qr.getPageIdForInsert());
                newValues.put("type", qr.getImageType());
                newValues.put("base64image", qr.getBase64Image());
                newValues.put("sizeX", qr.getWidth());
                newValues.put("sizeY",  qr.getHeight());

                pagesDb.insert("images",null,newValues);

            }
            Log.d("D","multiZippedImagesDownloadQueue download addPagesToDatabase 4 INSERT Happening Before setTransactionsuccessful");
            pagesDb.setTransactionSuccessful();
            Log.d("D","multiZippedImagesDownloadQueue download addPagesToDatabase 4 INSERT Happening after setTransactionsuccessful");
        }
        catch (Exception e) {
            Log.d("D","multiZippedImagesDownloadQueue download addPagesToDatabase 4 INSERT e = " + e);
        }finally {
            Log.d("D","multiZippedImagesDownloadQueue download addPagesToDatabase 4 INSERT Happening end transaction");
            pagesDb.endTransaction();
        }

        // Reached after both commit and rollback; an exception from openDatabase above would
        // escape execute before this point.
        pagesDb.close();


        try{
            Log.d("D","multiZippedImagesDownloadQueue download addPagesToDatabase PROGRESS DIALOG DISSMISS DEBUG DISMISSING NOW");
            // A failure here, such as a null downloadFile, is only logged so that the JavaScript
            // notification below still runs.
            BrasaVia.getInstance().downloadFile.dismissDialog();
        }catch (Exception e){
            Log.d("D","Dismiss Null "+e);
        }

        try{
            Log.d("D","multiZippedImagesDownloadQueue download addPagesToDatabase DISMISSING EDITION PROGRESS DEBUG");
            Log.d("D","multiZippedImagesDownloadQueue download addPagesToDatabase DISMISSING EDITION PROGRESS DEBUG AFTER");

        }catch (Exception e){
            Log.d("D","CATCH DEBUG SPLASH 1 WITH E =  " + e.getMessage());
        }

        // Example: lun "42" runs xc_msg_process_finished('42',true);
        // xc_ajax_process_finished('42',true).
        BrasaVia.executeJavascript(String.format("xc_msg_process_finished('%s',true); xc_ajax_process_finished('%s',true);",lun,lun));

    }

    /**
     * Returns true only when the trimmed manufacturer and product strings both contain fixed
     * substrings; the result only selects the open flags above.
     */
    public boolean isNook(){
        String thisManufacturer = Build.MANUFACTURER;
        Log.d("D","CHECKING NOOK STATUS UTIL MANUFACTURER: " + thisManufacturer);
        String thisProduct = Build.PRODUCT;
        Log.d("D","CHECKING NOOK STATUS UTIL PRODUCT: " + thisProduct);
        if (thisManufacturer.trim().contains("BN LLC")  && thisProduct.trim().contains("HD") ){
            Log.d("D","CHECKING NOOK STATUS : DETERMINED THIS DEVICE IS A NOOK");
            return true;
        }else{
            Log.d("D","CHECKING NOOK STATUS : DETERMINED THIS DEVICE IS NOT A NOOK");
            return false;
        }
    }
}
