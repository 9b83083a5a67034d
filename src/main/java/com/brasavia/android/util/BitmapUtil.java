/*
 * Turns PDF pages and packaged image files into Android Bitmaps, and writes some of them out as
 * PNG files. Page rendering flows from getImageFromPdf, getImageFromPdfEARLY or getBoxFromPdf into
 * renderBitmap. renderBitmap either renders the whole tile at once or hands large tiles to
 * renderBitmapInSlices, which draws them strip by strip onto one canvas. Image reading tries a
 * loose file first, then an entry in a zip archive beside it; for mid-res text it falls back to
 * rendering the page PDF into a PNG and decoding that. Scale and double-page decisions read shared
 * state from the BrasaVia singleton, and every render passes through the class-synchronized
 * renderBitmap, so only one runs at a time.
 */
package com.brasavia.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.Log;

import com.brasavia.android.ModuleClasses.Database.DatabaseHandler;
import com.brasavia.android.BrasaVia;
import com.brasavia.android.PageView;

import cx.hell.android.lib.pagesview.RenderingException;
import cx.hell.android.lib.pagesview.Tile;
import cx.hell.android.pdfview.PDF;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Holds only static methods and constants; the mutable state it reads, such as screen size, scale
 * and double-truck flags, lives in the BrasaVia singleton.
 */
public class BitmapUtil {

    /**
     * Pixel-count threshold for slicing: renderBitmap divides width times height by this and adds
     * one, so a 400 by 400 tile (160000 pixels) already gives two slices while 300 by 300 gives
     * one.
     */
    static final int RES_TO_SPLIT = 160000;
    /**
     * Density stamped on every bitmap rendered from a PDF, whether whole or a single slice.
     */
    static final int MID_RES_DENSITY = 150;
    /**
     * Bytes per ARGB_8888 pixel, used to estimate the heap a render needs before asking
     * BrasaViaUtil.haveAvailableHeap.
     */
    static final int BYTES_PER_PIXEL = 4;
    /**
     * High-resolution renders are halved only while the BrasaVia actualScale is at or below this
     * value.
     */
    private static final float SCALE_LIMIT_TO_REDRAW = 3f;

    /**
     * Returns true only when the enableDownScaleHR default parameter is exactly "1" and
     * actualScale is at most SCALE_LIMIT_TO_REDRAW. A failed lookup leaves the empty string and a
     * missing key gives null, and both give false. With the flag on, a scale of 2.5 yields true
     * and 3.5 yields false.
     */
    private static boolean downscaleBitmap() {
        String enableDownScaleHR = "";
        boolean downScaleBitmap = false;
        try {
            enableDownScaleHR = BrasaVia.getInstance().defaultParams.get("enableDownScaleHR");
        }
        catch (Exception e)
        {}
        if (enableDownScaleHR != null && enableDownScaleHR.equals("1")) {
            if (BrasaVia.getInstance().actualScale <= SCALE_LIMIT_TO_REDRAW)
                downScaleBitmap = true;
            else
                downScaleBitmap = false;
        }
        return downScaleBitmap;
    }

    /**
     * Builds fresh decode options on each call, so a caller can change them without affecting
     * others. They ask for full ARGB_8888 pixels, no dithering and no density-based scaling, so
     * the decoded bitmap keeps the file's pixel size. readImageFromZip uses these for archives
     * whose names do not end in .zip.
     */
    public static BitmapFactory.Options getHighResConfig()
    {
        BitmapFactory.Options localOptions = new BitmapFactory.Options();
        localOptions.inScaled = false;
        localOptions.inDither = false;
        localOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return localOptions;
    }

    /**
     * Renders a rectangle of page 0 of an already open PDF, with box holding x, y, width and
     * height in that order, at a zoom taken from entries 1 and 3 of highResMatrix. Returns null on
     * any failure, including a second OutOfMemoryError, because every exception is caught and
     * dropped.
     */
    public  static Bitmap getBoxFromPdf(int[] box, PDF pdf, int[] highResMatrix){
        Bitmap image = null;
        try {
            PDF.Size size = new PDF.Size();
            pdf.getPageSize(0, size);
            float zoomX = 0;
            float zoomY = 0;

            float rapp;

            Tile tileToDecode;


            // zoomX and zoomY only feed the log line; a zero entry skips the division and logs the
            // raw page dimension instead.
            if(highResMatrix[1]!=0)
                zoomX = (float)size.width/(float)highResMatrix[1];
            else
                zoomX = size.width;

            if(highResMatrix[3]!=0)
                zoomY = (float)size.height/(float) highResMatrix[3];
            else
                zoomY = size.height;

            // rapp is the smaller of the two ratios, so the box is scaled to fit both. Example:
            // entries 2000 and 3000 against a 1000 by 1200 page give min(2.0, 2.5) = 2.0, which is
            // passed on as a zoom of 2000. A zero entry makes rapp zero.
            rapp = Math.min(
                    (float)highResMatrix[1] /size.width,
                    (float)highResMatrix[3] /size.height
            );


            DebugLog.log("D", "getBoxFromPdf: zoom= " + zoomX + " zoomY= " + zoomY + " rapp = " + rapp);

            try{
                int x = box[0];
                int y = box[1];
                int w = box[2];
                int h = box[3];
                try {
                    // The zoom is rapp times 1000, truncated to int. renderBitmap is asked for a
                    // high-resolution result, so it may be halved when downscaleBitmap allows.
                    tileToDecode = new Tile(0, (int)(1000f*rapp), x, y, 0, w, h);
                    image = renderBitmap(pdf, tileToDecode, true);
                } catch (OutOfMemoryError e) {
                    DebugLog.log("D", "Out of Memory in getBoxFromPdf");
                    System.gc();
                    e.printStackTrace();
                    try {
                        tileToDecode = new Tile(0, (int)(1000f *rapp), x, y, 0, w, h);
                        image = renderBitmap(pdf, tileToDecode, true);
                    } catch (OutOfMemoryError e2){
                        DebugLog.log("D", "Out of Memory 2 in getBoxFromPdf");
                        e2.printStackTrace();
                    }
                }


            } catch (RenderingException e) {
                // A render failure reported as RenderingException is logged and leaves image null.
                DebugLog.log("readImage", "getBoxFromPdf: " + e.getMessage());
                e.printStackTrace();
            }

        }
        catch (Exception e)
        {}

        return image;
    }

    /**
     * Decode options for ordinary images, built fresh on each call with the same settings as
     * getHighResConfig: ARGB_8888, no dithering and no density scaling.
     */
    public static BitmapFactory.Options getImageConfig()
    {
        BitmapFactory.Options localOptions = new BitmapFactory.Options();
        localOptions.inScaled = false;
        localOptions.inDither = false;
        localOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return localOptions;
    }

    /**
     * Renders page 0 of the PDF file at pdfFileName scaled to fit about 80 percent of the screen.
     * Returns null if the file is missing, empty, unreadable or fails to render. pageId only
     * decides whether the page counts as one or two pages wide.
     */
    public static synchronized  Bitmap getImageFromPdf(String pdfFileName, int pageId, boolean hRes) {
        File f = new File(pdfFileName);
        Bitmap image = null;

        if (!f.exists()) {
            DebugLog.log("D", "readImage warning getImageFromPdf " + pdfFileName
                    + " not exists");

        } else {

            DebugLog.log("D", "readImage getImageFromPdf " + pdfFileName
                    + " exists");
            // An empty file is skipped, leaving image null.
            if (f.length() != 0) {

                FileInputStream fis = null;

                try {
                    fis = new FileInputStream(pdfFileName);
                    FileDescriptor fd = fis.getFD();
                     PDF pdf = new PDF(fd,2);
                    PDF.Size size = new PDF.Size();
                    pdf.getPageSize(0, size);

                    int numPages = 0;
                    final int doubletruck = 2;
                    final int notdoubletruck = 1;

                    //check if page in doubleTruck array
                    DebugLog.log("D", "DoubleTruckDebug getImageFromPdf pdfFileName="+pdfFileName + "pageId=" + pageId + " BrasaVia.doubleTrucks.length=" + BrasaVia.getInstance().doubleTrucks.length);

                    // Double-page detection: with this BrasaVia flag set, a page 1600 units wide
                    // or more counts as two pages. Otherwise pageId indexes the doubleTrucks
                    // array, and an index past its end counts as a single page.
                    if(BrasaVia.getInstance().wegenerMediaApp)
                    {
                        if(size.width>=1600)
                            numPages = doubletruck;
                        else
                            numPages = notdoubletruck;

                    }
                    else
                    {
                        if (pageId < BrasaVia.getInstance().doubleTrucks.length &&
                                BrasaVia.getInstance().doubleTrucks[pageId] == true) {

                            numPages = doubletruck;       //page is a DoubleTruck
                        } else {
                            numPages = 1;  //page is not in doubleTruck array
                        }
                    }

                    // The longer and shorter screen sides are used whatever the device
                    // orientation, so the page is always fitted as if the screen were in portrait.
                    float maxSize = Math.max(
                            BrasaVia.getInstance().screenHeight,
                            BrasaVia.getInstance().screenWidth);
                    float minSize = Math.min(
                            BrasaVia.getInstance().screenHeight,
                            BrasaVia.getInstance().screenWidth);

                    // The page width is fitted to the short side times numPages and the height to
                    // the long side; the smaller ratio wins, then 20 percent is taken off.
                    // Example: a 1080 by 1920 screen and a 600 by 800 single page give min(1.8,
                    // 2.4) times 0.8 = 1.44. As a double truck the same page gives min(3.6, 2.4)
                    // times 0.8 = 1.92.
                    final float rapp = Math.min(
                            (minSize / size.width * numPages),
                            maxSize / size.height) * 0.8f;

                    DebugLog.log(
                            "readImage",
                            "getImageFromPdf_size pageId=" + pageId
                                    + " isDoubleTruck?"
                                    + (pageId < BrasaVia.getInstance().doubleTrucks.length ? BrasaVia.getInstance().doubleTrucks[pageId] : "Invalid page ID")
                                    + " pageWidth="
                                    + BrasaVia.getInstance().pageWidth
                                    + " pageHeight="
                                    + BrasaVia.getInstance().pageHeight);

                    DebugLog.log("readImage", "getImageFromPdf_size rapp=" + rapp + " width=" + (size.width * rapp * numPages)
                            + " height=" + (size.height * rapp));

                    // The compound assignment truncates back into the size's integer fields: 600
                    // by 800 at 1.44 becomes 864 by 1152, which is the pixel size of the rendered
                    // bitmap.
                    size.width *= rapp;
                    size.height *= rapp;

                    DebugLog.log("readImage", "getImageFromPdf_size size.width=" + size.width + " size.height=" + size.height
                            + " (int)(rapp*1000)=" + (int) (rapp * 1000f));


                    try {

                        final Tile tileToDecode;
                        DebugLog.log("readImage", "getImageFromPdf pageId=" + pageId + " BrasaVia=" + BrasaVia.getInstance() + " pdf=" + pdf + " size.width=" + size.width + " size.height" + size.height);
                        // The whole scaled page is requested from origin 0,0, with zoom rapp times
                        // 1000 truncated (1440 in the example above).
                        tileToDecode = new Tile(0, (int) (rapp * 1000f), 0, 0, 0, size.width, size.height);
                        image = renderBitmap(pdf, tileToDecode, false);
                        // renderBitmap can return null without throwing, for example when heap is
                        // short, so the size is only logged for a non-null image.
                        if (image != null)
                            DebugLog.log("readImage", "getImageFromPdf " + image + " image.width=" + image.getWidth() + " image.height=" + image.getHeight() + " image.density=" + image.getDensity());

                    } catch (RenderingException e) {
                        DebugLog.log("readImage",
                                "getImageFromPdf: " + e.getMessage());
                        e.printStackTrace();
                    }

                } catch (IOException e) {
                    // Opening the stream or reading its descriptor failed; the error is printed
                    // and null is returned.
                    e.printStackTrace();
                } finally {
                    // The stream is closed on every path, so the file descriptor handed to PDF is
                    // released once rendering ends.
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return image;
    }

    /**
     * Same fitting and rendering as getImageFromPdf, with less logging. The one difference:
     * outside the flagged case, the double-page decision comes from
     * DatabaseHandler.getCurrentPageDoubleTruck for pageId rather than from the in-memory
     * doubleTrucks array.
     */
    public static synchronized  Bitmap getImageFromPdfEARLY(String pdfFileName, int pageId, boolean hRes) {
        File f = new File(pdfFileName);
        Bitmap image = null;

        if (!f.exists()) {
            DebugLog.log("D", "getImageFromPdfEARLY warning getImageFromPdf " + pdfFileName
                    + " not exists");

        } else {

            if (f.length() != 0) {

                FileInputStream fis = null;

                try {
                    fis = new FileInputStream(pdfFileName);
                    FileDescriptor fd = fis.getFD();
                    PDF pdf = new PDF(fd,2);
                    PDF.Size size = new PDF.Size();
                    pdf.getPageSize(0, size);

                    int numPages = 0;
                    final int doubletruck = 2;
                    final int notdoubletruck = 1;

                    if(BrasaVia.getInstance().wegenerMediaApp)
                    {
                        if(size.width>=1600)
                            numPages = doubletruck;
                        else
                            numPages = notdoubletruck;

                    }
                    else{
                        // Because this is a database lookup, pageId need not fall within the
                        // doubleTrucks array.
                        boolean isDoubleTruck = DatabaseHandler.getCurrentPageDoubleTruck(pageId);
                        if (isDoubleTruck == true) {

                            numPages = doubletruck;       //page is a DoubleTruck
                        } else {
                            numPages = 1;  //page is not a DoubleTruck
                        }


                    }

                    float maxSize = Math.max(
                            BrasaVia.getInstance().screenHeight,
                            BrasaVia.getInstance().screenWidth);
                    float minSize = Math.min(
                            BrasaVia.getInstance().screenHeight,
                            BrasaVia.getInstance().screenWidth);

                    // Same 80 percent screen fit as getImageFromPdf, for example 1.44 for a 600 by
                    // 800 page on a 1080 by 1920 screen.
                    final float rapp = Math.min(
                            (minSize / size.width * numPages),
                            maxSize / size.height) * 0.8f;

                    size.width *= rapp;
                    size.height *= rapp;

                    try {

                        final Tile tileToDecode;
                        tileToDecode = new Tile(0, (int) (rapp * 1000f), 0, 0, 0, size.width, size.height);
                        image = renderBitmap(pdf, tileToDecode, false);

                    } catch (RenderingException e) {
                        DebugLog.log("D",
                                "getImageFromPdfEARLY getImageFromPdf: " + e.getMessage());
                        e.printStackTrace();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return image;
    }

    /**
     * Renders the page through getImageFromPdf and writes it to pngFileName as PNG; the PNG
     * encoder is lossless and ignores the quality argument 90. The bitmap is returned even if
     * writing fails. It is null only when rendering failed, and in that case no output file is
     * opened.
     */
    public static Bitmap extractPngFromPdf(int pageId, String pngFileName,
                                           String pdfFileName) {
        Bitmap bmp = getImageFromPdf(pdfFileName, pageId, false);
        FileOutputStream out = null;
        DebugLog.log("D", "extractPngFromPdf");
        if (bmp != null) {
            try {
                out = new FileOutputStream(pngFileName);
                DebugLog.log("D", "extractPngFromPdf save png " + pngFileName + " out=" + out);
                bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing in finally keeps the file handle from leaking when compress throws; a
                // failure to close is dropped.
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                }
            }
        }
        else
        {
            DebugLog.log("D", "extractPngFromPdf bmp == null " + pdfFileName);
        }
        return bmp;
    }

    /**
     * Like extractPngFromPdf, but renders through getImageFromPdfEARLY and treats pngFileName as a
     * bare name. The output path is pdfFileName with "pagetext.pdf" replaced by that name, so
     * "/p/pagetext.pdf" with "text.png" writes "/p/text.png".
     */
    public static Bitmap extractPngFromPdfEARLY(int pageId, String pngFileName,
                                                String pdfFileName) {
        Bitmap bmp = getImageFromPdfEARLY(pdfFileName, pageId, false);
        FileOutputStream out = null;
        DebugLog.log("D", "extractPngFromPdfEARLY pageId = " + pageId + " pngFileName = " + pdfFileName.replace("pagetext.pdf",pngFileName) + " pdfFileName = " + pdfFileName);
        if (bmp != null) {
            try {
                out = new FileOutputStream(pdfFileName.replace("pagetext.pdf",pngFileName));
                DebugLog.log("D", "extractPngFromPdfEARLY save png " + pngFileName + " out=" + out);
                bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            } catch (Exception e) {
                DebugLog.log("D", "extractPngFromPdfEARLY error 1 = " + e);
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    DebugLog.log("D", "extractPngFromPdfEARLY error 2 = " + e);
                }
            }
        }
        else
        {
            DebugLog.log("D", "extractPngFromPdfEARLY bmp == null " + pdfFileName);
        }
        return bmp;
    }


    /**
     * Reads a high-resolution image from fileName, or failing that from an archive in the same
     * folder. The archive is named archive.zip plus "graph", or plus "text" for .gif files, so
     * "/p/7.gif" is looked up in "/p/archive.ziptext". Returns null when neither exists, decoding
     * fails or any exception occurs.
     */
    public static Bitmap readHRImage(String fileName) {
        Bitmap image = null;
        try {
                DebugLog.log("D", "handleLoadZippedImages readResource read zip " + fileName);
                String type = "graph";
                if(fileName.endsWith(".gif"))
                    type = "text";
                final String archive = fileName.substring(0, fileName
                       .lastIndexOf("/")+1) + "archive.zip" + type;


                // A loose file that fails to decode is deleted, so a later call reads the entry
                // from the archive instead.
                if (new File(fileName).exists()) {
                    DebugLog.log("D", "readHRImage read from " + fileName);
                    image = BitmapFactory.decodeFile(fileName, getHighResConfig());
                    if(image == null) {
                        DebugLog.log("D", "image: " + fileName + " is null");
                        new File(fileName).delete();
                    }
                    else
                        DebugLog.log("D", "image: " + fileName + " is ok " + image.getWidth() + " " + image.getWidth());
                }
                else if (new File(archive).exists()) {
                    DebugLog.log("D", "readHRImage read from " + archive);
                    final String imageName = fileName.substring(fileName
                            .lastIndexOf("/") + 1);

                    // This archive name never ends in .zip, so readImageFromZip decodes the entry
                    // with getHighResConfig.
                    image = readImageFromZip(archive,imageName);

                    if(image == null)
                        DebugLog.log("D", "image from zip: " + imageName + " is null");
                    else
                        DebugLog.log("D", "image from zip: " + imageName + " is ok " + image.getWidth() + " " + image.getWidth());
                }
                else
                    DebugLog.log("D", "readHRImage error: " + fileName + " and " + archive + " not exists");

        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.log("handleLoadZippedImages", "readResource error");
        }

        return image;
    }

    /**
     * Renders the page PDF through getImageFromPdf, returning null on the same failures, and logs
     * the resulting size. The hrText.png name appears only in log messages. replaceAll treats
     * "pagetext.pdf" as a regular expression, so its dot matches any character.
     */
    public static Bitmap readHRText(String pdfFileName, int pageId, int w, int h) {
        String pngFileName = pdfFileName.replaceAll(
                "pagetext.pdf", "hrText.png");

        Bitmap image = null;

        DebugLog.log("readHRText", "decodeFile " + pngFileName + " image=" + image);

        image = getImageFromPdf(pdfFileName, pageId, true);

        if (image != null) {
            DebugLog.log("readHRText", "decodeFile " + pngFileName + ": w="
                    + image.getWidth() + " h=" + image.getHeight() + " density=" + image.getDensity());
        }

        return image;
    }

    /**
     * Reads fileName directly if it exists; otherwise it looks up the base name in archive.zip in
     * the same folder. For mid-res text names still not found, it falls back to searchPngImage,
     * which renders the page PDF to a PNG. Any other exception yields null.
     */
    public static Bitmap readImage(String fileName, int pageId) {
        Bitmap image = null;
        try {
            if (new File(fileName).exists()==false) {
                DebugLog.log("D", "readImage readResource read zip " + fileName);
                // Example: "/p/3/text.jpg" gives archive "/p/3/archive.zip" and entry "text.jpg";
                // since that archive name ends in .zip, readImageFromZip uses getImageConfig.
                final String archive = fileName.substring(0, fileName
                        .lastIndexOf("/") + 1) + "archive.zip";
                final String imageName = fileName.substring(fileName
                        .lastIndexOf("/") + 1);

                image = readImageFromZip(archive,imageName);

                if (image==null && BrasaViaUtil.isMidResText(imageName)) {
                    // Try to read pdf from zip
                    try {
                        image = searchPngImage(fileName,pageId,archive);
                    }
                    catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        System.gc();
                        try {
                            image = searchPngImage(fileName,pageId,archive);
                        }
                        catch (OutOfMemoryError e2)
                        {}
                    }
                }
            } else {
                DebugLog.log("handleLoadZippedImages", "readResource read image " + fileName);
                    try {
                        image = BitmapFactory.decodeFile(fileName, getImageConfig());

                    } catch (OutOfMemoryError e1) {
                        e1.printStackTrace();
                        System.gc();
                        try {
                            image = BitmapFactory.decodeFile(fileName, getImageConfig());
                        } catch (OutOfMemoryError e2) {
                            e2.printStackTrace();
                        }
                    }

            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.log("handleLoadZippedImages", "readResource error: "
                    + e.getMessage());
        }

        return image;
    }

    /**
     * Decodes the entry named fileName from the zip at archive, using getImageConfig when the
     * archive path ends in .zip and getHighResConfig otherwise. Returns null when the archive or
     * entry is missing, decoding fails or any exception occurs.
     */
    public static Bitmap readImageFromZip(String archive, String fileName) {
        Bitmap image = null;
        try {
            DebugLog.log("handleLoadZippedImages",
                    "readResourceFromZip zipFile: " + archive);

            if (new File(archive).exists()) {
                ZipEntry entry;
                ZipFile zipfile;
                zipfile = new ZipFile(archive);
                // The try begins right after opening, so the ZipFile is closed even when reading
                // or decoding the entry throws.
                try {

                entry = zipfile.getEntry(fileName);

                if (entry != null) {
                    DebugLog.log("D",
                            "handleLoadZippedImages readResourceFromZip Extracting: "
                                    + entry.getName());
                    final BufferedInputStream bis = new BufferedInputStream(
                            zipfile.getInputStream(entry));

                    // The two branches differ only in decode options; each gives out-of-memory one
                    // retry after System.gc and settles on null if that fails too.
                    if (archive.endsWith(".zip")) {
                        try {
                            image = BitmapFactory.decodeStream(bis, null, getImageConfig());
                        } catch (OutOfMemoryError e1) {
                            e1.printStackTrace();
                            System.gc();
                            try {
                                image = BitmapFactory.decodeStream(bis, null, getImageConfig());
                            } catch (OutOfMemoryError e2) {
                                e2.printStackTrace();
                                image = null;
                            }
                        }
                    } else {
                        try {
                            image = BitmapFactory.decodeStream(bis, null, getHighResConfig());
                        } catch (OutOfMemoryError e1) {
                            e1.printStackTrace();
                            System.gc();
                            try {
                                image = BitmapFactory.decodeStream(bis, null, getHighResConfig());
                            } catch (OutOfMemoryError e2) {
                                e2.printStackTrace();
                                image = null;
                            }
                        }
                    }

                }
                } finally {
                    zipfile.close();
                }
            } else {
                DebugLog.log("D", "archive " + archive + " not exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.log("handleLoadZippedImages",
                    "readResourceFromZip error: " + e.getMessage());
        }
        return image;
    }




    /**
     * Renders a tile to an ARGB_8888 bitmap stamped with MID_RES_DENSITY. Tiles whose pixel count
     * stays below the slicing threshold are rendered in one call, and larger ones go to
     * renderBitmapInSlices. In the single-call path, a failed heap check returns null, and an
     * empty render raises RenderingException, which the catch below turns into null.
     */
    private static synchronized Bitmap renderBitmap(PDF pdf, Tile tile, boolean isHighResolution) throws RenderingException {
        final PDF.Size size = new PDF.Size(tile.getPrefXSize(), tile.getPrefYSize());
        Bitmap bitmap = null;
        // Integer division plus one: 800 by 600 is 480000 pixels, and 480000/160000 + 1 = 4
        // slices, while 300 by 300 gives 0 + 1 = 1. A product that overflows int can come out
        // negative, and the guard below resets that case to one slice.
        int numSlices = (size.height * size.width / RES_TO_SPLIT) + 1;

        if (numSlices <= 0) {
            numSlices = 1;
        }

        if (numSlices < 2)  {
            try {
                // When the estimated 4 bytes per pixel do not fit the heap, nothing is rendered
                // and null is returned without an error.
                if (BrasaViaUtil.haveAvailableHeap(BYTES_PER_PIXEL * size.width * size.height)) {

                    int[] pagebytes = null;
                    // Negative offsets or an empty size leave pagebytes null, which becomes a
                    // RenderingException and then null from the catch below.
                    if (tile.getX() >= 0 && tile.getY() >= 0 && size.height > 0 && size.width > 0) {
                        pagebytes = pdf.renderPage(tile.getPage(), tile.getZoom(), tile.getX(), tile.getY(), tile.getRotation(), false, false, size);
                    }

                    if (pagebytes == null) {
                        throw new RenderingException("Couldn't render page " + tile.getPage());
                    }

                    // pagebytes supplies one int per pixel, row by row, so it must hold at least
                    // width times height entries; an undersized array throws and the catch returns
                    // null.
                    bitmap = Bitmap.createBitmap(pagebytes, size.width, size.height, Bitmap.Config.ARGB_8888);
                    bitmap.setDensity(BitmapUtil.MID_RES_DENSITY);

                    // High-resolution callers may get half the width and height when
                    // downscaleBitmap allows, for example 1600 by 1200 becoming 800 by 600.
                    if (isHighResolution && downscaleBitmap()) {
                        bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
                    }
                }
            }
            catch (Exception e) {
                DebugLog.log("D", "WebTools.renderBitmap exception when rendering bitmap, returning null.");
                e.printStackTrace();
                bitmap = null;
            }
        }
        else {
            bitmap = renderBitmapInSlices(pdf, tile, isHighResolution, numSlices);
        }

        return bitmap;
    }

    /**
     * Allocates the full-size bitmap, then renders the tile in horizontal strips of
     * height/numSlices and draws each strip at its offset. Each strip is freed right away, so
     * strip bitmaps do not pile up. A strip that fails the heap check is skipped and left
     * unpainted. Any exception, including the one thrown for an empty render, makes the result
     * null.
     */
    private static synchronized Bitmap renderBitmapInSlices(PDF pdf, Tile tile, boolean isHighResolution, int numSlices) throws RenderingException {

        if (numSlices <= 0) {
            // Guards direct misuse; renderBitmap calls this only with two or more slices.
            throw new RenderingException("Illegal number of slices passed to renderBitmapInSlices: " + numSlices + " passed, must be >= 1");
        }
        PDF.Size size = new PDF.Size(tile.getPrefXSize(), tile.getPrefYSize());
        PDF.Size sliceSize = new PDF.Size(tile.getPrefXSize(), tile.getPrefYSize());
        Bitmap b;
        int[] pagebytes = null;

        // convert to slice total height to per slice height instead
        sliceSize.height = size.height / numSlices;

        try {
            // create a bitmap of requested size, then draw the slices on top of it, starting at top

            b = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
            Canvas comboImage = new Canvas(b);
            // A canvas density of 0 means no density, so strips stamped with MID_RES_DENSITY are
            // drawn pixel for pixel rather than rescaled.
            comboImage.setDensity(0);
            for (int i = 0; i < numSlices; ++i) {
                // check if this is last slice, if so then adjust height to make up for dropped remainder due to int-based division
                if (i == (numSlices - 1)) {
                    sliceSize.height += size.height % numSlices;
                }
                // The heap check covers one strip's pixels only; the full-size bitmap was already
                // allocated above.
                if (BrasaViaUtil.haveAvailableHeap(BYTES_PER_PIXEL * sliceSize.width * sliceSize.height)) {
                    if (tile.getX() >= 0 && tile.getY() >= 0 && sliceSize.height > 0 && sliceSize.width > 0) {
                        // Each strip starts (height/numSlices)*i below the tile's y, matching
                        // where it is drawn. With height 1000 and 3 slices the strips start at 0,
                        // 333 and 666, and the last is 334 tall after the remainder is added.
                        pagebytes = pdf.renderPage(tile.getPage(), tile.getZoom(), tile.getX(), tile.getY() + (size.height / numSlices) * i, tile.getRotation(), false, false, sliceSize);
                    }

                    if (pagebytes == null) {
                        throw new RenderingException("Couldn't render page " + tile.getPage());
                    }
                    Bitmap slice = Bitmap.createBitmap(pagebytes, sliceSize.width, sliceSize.height, Bitmap.Config.ARGB_8888);
                    slice.setDensity(BitmapUtil.MID_RES_DENSITY);
                    if (slice != null) {
                        comboImage.drawBitmap(slice, 0f, (float)((size.height / numSlices) * i), null);
                        // Recycling each strip after drawing frees its pixels before the next
                        // strip is rendered.
                        slice.recycle();
                        System.gc();
                    }
                }
                else {
                    DebugLog.log("D", "WebTools.renderBitmapInSlices: don't have enough heap to render slice " + i);
                }
            }
        }
        catch (Exception e) {
            DebugLog.log("D", "WebTools.renderBitmapInSlices exception when rendering bitmap, returning null.");
            e.printStackTrace();
            b = null;
        }

        if (b == null) {
            DebugLog.log("D", "WebTools.renderBitmapInSlices: returning null Bitmap");
        }
        else {
            // The halving happens after assembly, so a downscaled high-resolution result is half
            // the assembled size in each direction.
            if (isHighResolution && downscaleBitmap()) {
                DebugLog.log("D", "bitmapDebug renderBitmapInSlices isHighResolution true, rendering slice as scaled bitmap.");
                b = Bitmap.createScaledBitmap(b, b.getWidth() / 2, b.getHeight() / 2, true);
            }
            DebugLog.log("D", "WebTools.renderBitmapInSlices: returning non-null Bitmap " + b.getWidth() + "x" + b.getHeight());
        }

        return b;
    }


    /**
     * Makes sure a PNG for fileName exists, then decodes it. A missing PNG is rendered from the
     * page PDF, and a missing PDF is first extracted from archive. If none of these can be
     * produced, decoding the absent PNG gives null.
     */
    private static Bitmap searchPngImage(String fileName,int pageId, String archive) {

        DebugLog.log("D",
                "readImage reading image from pdf: "
                        + fileName);
        final String pngFileName = BrasaViaUtil
                .getPngFileName(fileName);
        if (!new File(pngFileName).exists()) {
            DebugLog.log("D", "readImage " + pngFileName
                    + " not exists ");

            String pdfFileName = BrasaViaUtil
                    .getPdfFileName(fileName);
            if (!new File(pdfFileName).exists()) {
                DebugLog.log("D", "readImage " + pdfFileName
                        + " not exists ");

                if (!new File(archive).exists()) {
                    DebugLog.log("D", "readImage " + archive
                            + " not exists ");
                } else {
                    DebugLog.log("D", "readImage " + archive
                            + " exists ");
                    // The render below runs whether or not this extraction produced pdfFileName;
                    // getImageFromPdf returns null for a missing file.
                    BrasaViaUtil.extractPdfFromZip(archive);
                }
            } else {

                DebugLog.log("readImage", "readImage " + pdfFileName
                        + " exists ");
            }

            // Writing the PNG means later calls find it on disk and decode it without rendering
            // again.
            extractPngFromPdf(pageId, pngFileName, pdfFileName);
        }

        DebugLog.log("D", "readImage " + pngFileName
                + " already exists! ");
        Bitmap image = BitmapFactory.decodeFile(pngFileName, getImageConfig());
        DebugLog.log("readImage", "decodeFile " + pngFileName + " image=" + image);
        if (image != null) {

            DebugLog.log(
                    "readImage",
                    "decodeFile " + pngFileName + ": w="
                            + image.getWidth() + " h="
                            + image.getHeight() + " density=" + image.getDensity());
        }

        return image;
    }
    /**
     * Builds a merged mid-res page image in pageFolder. It finds a file whose name contains
     * "graph.jpg" and one containing ".pdf", decodes the graph, and renders the PDF through
     * extractPngFromPdfEARLY using pageId. It then merges the two with PageView.mergeBitmap and
     * writes the result as midresmerge.png. When several files match a pattern, the last one
     * listed wins.
     */
    public static void handleMidResMerge(File pageFolder, int pageId) {

        //get mid res text
        //get mid res graph
        //merge them
        Log.d("D","handleMidResMerge 1");
        final ArrayList<File> pageFiles = new ArrayList<File>(Arrays.asList(pageFolder.listFiles()));
        String graphLoc ="";
        String pageTextLoc ="";
        for(File innerFile:pageFiles)
        {
            if(innerFile.getName().contains("graph.jpg")) {
                try {
                    graphLoc = innerFile.getCanonicalPath();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            else if(innerFile.getName().contains(".pdf")) {
                try {
                    pageTextLoc = innerFile.getCanonicalPath();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        File graph = new File(graphLoc);
        File pageText = new File(pageTextLoc);

        Bitmap bmapGraph = BitmapFactory.decodeFile(graphLoc, getImageConfig());


        // The bare name text.png replaces "pagetext.pdf" in pageTextLoc, so the text layer is also
        // written beside the PDF as text.png.
        Bitmap bmapText = extractPngFromPdfEARLY(pageId,"text.png", pageTextLoc);

        Bitmap imageFinal = PageView.mergeBitmap(bmapGraph,bmapText);
        FileOutputStream out = null;
        // Nothing is written when the merge returns null.
        if(imageFinal!=null) {
            try {
                // The output sits beside the graph file: ".../12/graph.jpg" becomes
                // ".../12/midresmerge.png".
                out = new FileOutputStream(graphLoc.replace("graph.jpg", "midresmerge.png"));
                imageFinal.compress(Bitmap.CompressFormat.PNG, 90, out);
            } catch (Exception e) {

                e.printStackTrace();
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                }
                try {
                    Log.d("D", "handleMidResMerge purge midGraph and midText off");
                }
                catch (Exception e)
                {}
            }
        }
        else {
            Log.d("D", "handleMidResMerge Error");
        }


    }

}
