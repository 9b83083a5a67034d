/*
 * Static file helpers for the app: listing and extracting zip archives, reading text files,
 * copying streams, downloading files and URL text, and running chmod and ln -s as external
 * commands. Extraction passes each entry through resolveEntryFile, which keeps output paths inside
 * the target directory, and through the two-argument writeFile, which copies and closes both
 * streams. The three-argument writeFile also drives the app-wide edition progress bar, using the
 * static lastProgress that is reset at the start of each call. unzip and unzipBoolean publish the
 * names they extracted to SharedVariables.fourPageZipHolder.
 */
package com.brasavia.android.util;

import android.util.Log;

import com.brasavia.android.DownloadFileParams;
import com.brasavia.android.DownloadFileTask;
import com.brasavia.android.BrasaVia;
import com.brasavia.android.translate.Translator;
import com.telsavio.SharedVariables;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class HelperFileUtil {

    /**
     * Used as a char count in readFile and as a byte count in both writeFile overloads; each read
     * moves at most this many units.
     */
    private final static int BUFFER_SIZE = 8192;



    /**
     * Returns an empty list when the file does not exist and null when it cannot be read as a zip,
     * so callers must handle both cases.
     */
    public static ArrayList<String> getFileList(String file) {
        ArrayList<String> toRet = new ArrayList<String>();
        try {
            File theFile = new File(file);
            if (theFile.exists()){
                ZipFile zipfile = new ZipFile(file);
                for (@SuppressWarnings("unchecked")
                Enumeration<ZipEntry> e = (Enumeration<ZipEntry>) zipfile.entries(); e
                        .hasMoreElements();) {
                    ZipEntry entry = (ZipEntry) e.nextElement();
                    // Names are added in archive order and include directory entries, whose names
                    // end with a slash.
                    toRet.add(entry.getName());
                }
                zipfile.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            toRet = null;
        }
        return toRet;
    }

    public static final String readFile(String fileName)
    {
        final char[] buffer = new char[BUFFER_SIZE];
        final StringBuilder contents = new StringBuilder();

        try 
        {
        	final BufferedReader br = new BufferedReader(new FileReader(fileName));
            int count;
            // Reads up to 8192 chars at a time in FileReader's platform default charset and
            // appends only the count actually read.
            while ((count = br.read(buffer, 0, BUFFER_SIZE)) != -1)
            {
                contents.append(buffer, 0, count);
            }
            br.close();
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        	// An empty string comes back both for a read failure and for an empty file, so callers
        	// cannot tell them apart.
        	return "";
        }
        return contents.toString();
    }





    /**
     * Writes the contents of in to out, closes in, flushes and closes out.
     * @param in
     * @param out
     * @return number of bytes written
     */
    public static final int writeFile(final InputStream in, final OutputStream out) 
    {
        final byte[] buffer = new byte[BUFFER_SIZE];
        int len;
        int totalSize = 0;
        try 
        {
            // Stops when read returns -1 at end of stream; with a non-empty buffer, read blocks
            // until it has at least one byte, so it does not return 0 here.
            while((len = in.read(buffer)) > 0)
            {
                out.write(buffer, 0, len);
                totalSize += len;
            }
            in.close();
            out.flush();
            out.close();
        } 
        catch (Exception e) 
        {
            // Exceptions are only printed; the return value is the byte count copied before the
            // failure, and the close calls above are reached only when the copy finishes.
            e.printStackTrace();
        }
        return totalSize;
    }

    /**
     * Highest percentage already pushed to the progress bar by the three-argument writeFile;
     * static, so it is shared by all calls.
     */
    private static int lastProgress = 0;

    /**
     * Copies expectedSize bytes from in to out, updating the edition progress bar,
     * then closes in, flushes and closes out.
     * @return number of bytes written
     */
    public static final int writeFile(final InputStream in, final OutputStream out, int expectedSize) throws Exception, IOException
    {
        final byte[] buffer = new byte[BUFFER_SIZE];
        int len;
        int totalSize = 0;
        try 
        {
            lastProgress = 0;
        	// Thrown inside the try, so the catch below absorbs it: the streams are still closed
        	// and the method returns 0. It also keeps the progress division below away from zero.
        	if (expectedSize < 1) throw new Exception("HelperFileUtil.writeFile: expectedSize must be > 0, was " + expectedSize);
            // Each read can return up to 8192 bytes, so totalSize may pass expectedSize when the
            // stream holds more data than announced.
            while (totalSize < expectedSize) {

                try {
            	    Log.d("D", "FILE DOWNLOAD DEBUG WITH currentlyDownloadingPagesDb = " + BrasaVia.getInstance().currentlyDownloadingPagesDb);
                	// Progress is shown only while the app instance flags a pages database
                	// download.
                	if (BrasaVia.getInstance().currentlyDownloadingPagesDb) {
    	        		Log.d("D", "FILE DOWNLOAD DEBUG WITH SIZES = " + totalSize + " " + expectedSize);
    	        		// Truncated percentage copied so far: 4096 of 16384 gives 25, and 100 of
    	        		// 16384 gives 0. It is computed before each read, so the last chunk is not
    	        		// reflected and the loop ends without reporting 100.
    	        		int totalProgress = (int)(((float)totalSize/(float)expectedSize)*100);
    	        		// Updating only when the percent grows limits the bar to at most one call
    	        		// per whole percent.
    	        		if (totalProgress > lastProgress){
    		        		lastProgress = totalProgress ;
    	        			Log.d("D", "FILE DOWNLOAD DEBUG WITH PROGRESS = " + totalProgress);
    		            	BrasaVia.getInstance().editionProgressBar.setProgress(totalProgress);
    	        		}
                	}
                } catch (Exception e) {
                	// Any failure in the progress update is logged, and the copy goes on.
                	Log.d("D", "CATCH DEBUG SPLASH 7 WITH E =  " + e.getMessage());
                }
                



                // The exception raised at end of stream is absorbed by the catch below, so the
                // caller sees only a returned count smaller than expectedSize.
                if ((len = in.read(buffer)) == -1) {
                	// got EOF before expectedSize bytes were read
            		throw new Exception("HelperFileUtil.writeFile: got EOF before file finished");
                }
                out.write(buffer, 0, len);
                totalSize += len;
            }
        } 
        catch (Exception e) 
        {
        	DebugLog.log("D", "HelperFileUtil.writeFile: got Exception " + e);
        }
        // Closing comes after the catch, so both streams are closed on success, on short input and
        // on a bad expectedSize; only these close and flush calls can make the method throw.
        in.close();
        out.flush();
        out.close();
        return totalSize;
    }
    
    
    /**
     * Builds baseDir/entryName and compares canonical paths, which resolve . and .. segments and
     * symbolic links, so the result must equal baseDir or lie below it. Example: base /data/ed
     * with entry ../x resolves to /data/x and is rejected. Appending the separator stops a sibling
     * such as /data/ed2 from passing the prefix test.
     */
    private static File resolveEntryFile(File baseDir, String entryName) throws IOException {
        File target = new File(baseDir.getAbsolutePath() + "/" + entryName);
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
            throw new IOException("Zip entry is outside of the target directory: " + entryName);
        }
        return target;
    }

    /**
     * Extracts every file entry into directoryToExtractTo and records its name in the order met. A
     * failing entry is printed and skipped; only an IOException outside the per-entry handler
     * (opening the zip, closing an output stream or the zip) ends the method, and then
     * fourPageZipHolder is left unchanged.
     */
    public static void unzip(String zipFileName, final File directoryToExtractTo) {
        try {
        	List<String> fourPageZip = new ArrayList<String>();
        	
        	Log.d("D", "4 Page HelperFileUtil unzip 1 0");

            Log.d("D", "multiZippedImagesDownloadQueue download addPagesToDatabase IN UNZIP zipFileName = " + zipFileName);
            ZipFile zipFile = new ZipFile(zipFileName);

            if (!directoryToExtractTo.exists()) {
                directoryToExtractTo.mkdirs();
            }

            for (Enumeration<?> zipEnum = zipFile.entries(); zipEnum.hasMoreElements();) {
                
                BufferedOutputStream bos = null;
                try {
                    ZipEntry zipEntry = (ZipEntry) zipEnum.nextElement();
                    
                    Log.d("D", "4 Page HelperFileUtil unzip 1.1 entriesEnum = " + zipEnum);

                    // Directory entries write nothing; their folders are created below from the
                    // paths of file entries.
                    if (zipEntry.isDirectory()) {
                    	Log.d("D", "4 Page HelperFileUtil unzip 1.1 entry is a directory");

                    } else {
                    	
                    	Log.d("D", "4 Page HelperFileUtil unzip 1.1 1");
                        String unZippedFileName = zipEntry.getName();
                        
                        Log.d("D", "4 Page HelperFileUtil unzip 1.1 2.1 name = " + unZippedFileName);

                        // Resolved before anything is written, so an entry pointing outside the
                        // target directory throws here, goes to the per-entry catch and is not
                        // listed.
                        File outputFile = resolveEntryFile(directoryToExtractTo, unZippedFileName);

                        // Listed before writing, so an entry whose write later fails still appears
                        // in the list.
                        fourPageZip.add(unZippedFileName);
                        
                        Log.d("D", "4 Page HelperFileUtil unzip 1.1 2.1 fourPageZip size = " + fourPageZip.size());
                        
                        // For a/b/c.jpg this is 3 and folderName becomes a/b; a top-level c.jpg
                        // gives -1 and /c.jpg gives 0, and neither makes a folder.
                        int lastSlashIndex = zipEntry.getName().lastIndexOf("/");
                        
                        Log.d("D", "4 Page HelperFileUtil unzip 1.1 2.2 index = " + lastSlashIndex);

                        if (lastSlashIndex > 0 && lastSlashIndex != unZippedFileName.length()) {
                            String folderName = zipEntry.getName().substring(0,lastSlashIndex);

                            Log.d("D", "4 Page HelperFileUtil unzip 1.1 2.3 folder = " + folderName);
                            
                            Log.d("D", "4 Page HelperFileUtil unzip 1.1 2.4 directoryToExtractTo.getAbsolutePath() + folder = " + directoryToExtractTo.getAbsolutePath() + "/" +  folderName);

                            // The folder passes the same containment check before mkdirs creates
                            // it with any missing parents.
                            File fileFolder = resolveEntryFile(directoryToExtractTo, folderName);

                            if (fileFolder.exists()){
                            	Log.d("D", "4 Page HelperFileUtil unzip 1.1 2.5 folder exists!");
                            } else {
                            	Log.d("D", "4 Page HelperFileUtil unzip 1.1 2.6 folder does not exist");
                                // mkdirs also creates any missing parent levels.
                                fileFolder.mkdirs();
                            }
                            
                        }
                        
                    	Log.d("D", "4 Page HelperFileUtil unzip 1.1 2.7 name = " + unZippedFileName);

                    	Log.d("D", "4 Page HelperFileUtil unzip 1.1 3 directoryToExtractTo.getAbsolutePath() + \"/\" + name = " + directoryToExtractTo.getAbsolutePath() + "/" +  unZippedFileName);

                        // FileOutputStream creates the file or truncates an existing one.
                        bos = new BufferedOutputStream (new FileOutputStream (outputFile));

                        Log.d("D", "4 Page HelperFileUtil unzip 1.1 4");

                        // writeFile closes the entry stream and bos and only prints its own copy
                        // errors, so a partly written file does not reach the catch below and
                        // stays listed.
                        HelperFileUtil.writeFile (zipFile.getInputStream (zipEntry), bos);

                        Log.d("D", "4 Page HelperFileUtil unzip 1.1 6");
                    }
                }
                catch(Exception e) {
                	Log.d("D", "4 Page HelperFileUtil unzip 1.1 error e = " + e);
                    e.printStackTrace();
                }
                finally {
                    // An IOException from this close escapes the per-entry handler and reaches the
                    // outer catch, ending the extraction.
                    if(bos != null) {
                        bos.close();
                    }
                }


            }
            
            Log.d("D", "4 Page HelperFileUtil unzip 2");
            // Replaces the shared holder with this call's names, only after every entry has been
            // processed.
            SharedVariables.fourPageZipHolder = fourPageZip;
            zipFile.close();
        }
        catch (IOException ioe) {
            DebugLog.logError("ERROR","IOException: "+ioe.getMessage());
            
            Log.d("D", "4 Page HelperFileUtil unzip error = " + ioe);
            ioe.printStackTrace();
        }
    }
    
    
    /**
     * Same extraction and holder update as unzip, but it reports the outcome: true once the loop
     * completes, even if single entries failed, and false only when an IOException reaches the
     * outer handler.
     */
    public static boolean unzipBoolean(String zipFileName, final File directoryToExtractTo) {
        try {
        	List<String> fourPageZip = new ArrayList<String>();
        	
        	Log.d("D", "4 Page HelperFileUtil unzip 1 0");

            Log.d("D", "multiZippedImagesDownloadQueue download addPagesToDatabase IN UNZIP zipFileName = " + zipFileName);
            ZipFile zipFile = new ZipFile(zipFileName);

            if (!directoryToExtractTo.exists()) {
                directoryToExtractTo.mkdirs();
            }

            for (Enumeration<?> zipEnum = zipFile.entries(); zipEnum.hasMoreElements();) {
                
                BufferedOutputStream bos = null;
                try {
                    ZipEntry zipEntry = (ZipEntry) zipEnum.nextElement();
                    
                    Log.d("D", "4 Page HelperFileUtil unzip 1.1 entriesEnum = " + zipEnum);

                    if (zipEntry.isDirectory()) {
                    	Log.d("D", "4 Page HelperFileUtil unzip 1.1 entry is a directory");

                    } else {
                    	
                    	Log.d("D", "4 Page HelperFileUtil unzip 1.1 1");
                        String unZippedFileName = zipEntry.getName();
                        
                        Log.d("D", "4 Page HelperFileUtil unzip 1.1 2.1 name = " + unZippedFileName);

                        // Same containment check as in unzip; a rejected entry is skipped and not
                        // listed.
                        File outputFile = resolveEntryFile(directoryToExtractTo, unZippedFileName);

                        fourPageZip.add(unZippedFileName);
                        
                        Log.d("D", "4 Page HelperFileUtil unzip 1.1 2.1 fourPageZip size = " + fourPageZip.size());
                        
                        int lastSlashIndex = zipEntry.getName().lastIndexOf("/");
                        
                        Log.d("D", "4 Page HelperFileUtil unzip 1.1 2.2 index = " + lastSlashIndex);

                        if (lastSlashIndex > 0 && lastSlashIndex != unZippedFileName.length()) {
                            String folderName = zipEntry.getName().substring(0,lastSlashIndex);

                            Log.d("D", "4 Page HelperFileUtil unzip 1.1 2.3 folder = " + folderName);
                            
                            Log.d("D", "4 Page HelperFileUtil unzip 1.1 2.4 directoryToExtractTo.getAbsolutePath() + folder = " + directoryToExtractTo.getAbsolutePath() + "/" +  folderName);

                            File fileFolder = resolveEntryFile(directoryToExtractTo, folderName);

                            if (fileFolder.exists()){
                            	Log.d("D", "4 Page HelperFileUtil unzip 1.1 2.5 folder exists!");
                            } else {
                            	Log.d("D", "4 Page HelperFileUtil unzip 1.1 2.6 folder does not exist");
                                fileFolder.mkdirs();
                            }
                            
                        }
                        
                    	Log.d("D", "4 Page HelperFileUtil unzip 1.1 2.7 name = " + unZippedFileName);

                    	Log.d("D", "4 Page HelperFileUtil unzip 1.1 3 directoryToExtractTo.getAbsolutePath() + \"/\" + name = " + directoryToExtractTo.getAbsolutePath() + "/" +  unZippedFileName);

                        bos = new BufferedOutputStream (new FileOutputStream (outputFile));

                        Log.d("D", "4 Page HelperFileUtil unzip 1.1 4");

                        HelperFileUtil.writeFile (zipFile.getInputStream (zipEntry), bos);

                        Log.d("D", "4 Page HelperFileUtil unzip 1.1 6");
                    }
                }
                catch(Exception e) {
                	Log.d("D", "4 Page HelperFileUtil unzip 1.1 error e = " + e);
                    e.printStackTrace();
                }
                finally {
                    if(bos != null) {
                        bos.close();
                    }
                }


            }
            
            Log.d("D", "4 Page HelperFileUtil unzip 2");
            // Set only on the path that returns true; when false is returned, the previous holder
            // value stays.
            SharedVariables.fourPageZipHolder = fourPageZip;
            zipFile.close();
            return true;
        }
        catch (IOException ioe) {
            DebugLog.logError("ERROR","IOException: "+ioe.getMessage());
            
            Log.d("D", "4 Page HelperFileUtil unzip error = " + ioe);
            ioe.printStackTrace();
            return false;
        }
    }

    
    /**
     * Starts a DownloadFileTask for the URL and local path, then blocks on get() until the task
     * yields its Boolean.
     */
    public static boolean downloadFileTo(String aFileURL, String aLocalFilePath) {
    	
        Boolean downloaded = false;
        
        DownloadFileParams mDownloadFileParams = new DownloadFileParams(aFileURL, aLocalFilePath,"0");
        DownloadFileTask downloadFile = 
                new DownloadFileTask(Translator.getInstance().loading);
        downloadFile.execute(mDownloadFileParams);
        // Added after execute, so the task is already running when it joins the app's
        // multizipTasks list.
        BrasaVia.getInstance().multizipTasks.add(downloadFile);
        try {
        	downloaded = downloadFile.get();
        } catch (InterruptedException e) {
            DebugLog.logError("ERROR","InterruptedException downloading: "+ aLocalFilePath);
        } catch (ExecutionException e) {
            DebugLog.logError("ERROR","ExecutionException downloading: "+ aLocalFilePath);
        }
        
        // False is returned when the wait is interrupted or the task ends with an exception.
        return downloaded;
    }
    
    
    public static void changePermissionOn(String aFileAbsolutePath, String aPermissionCode) {
    	try {
			// Builds one command string such as chmod 755 /path/file; Runtime.exec splits it on
			// whitespace, so a path containing spaces becomes several arguments.
			StringBuffer command = new StringBuffer("chmod ");
	    	command.append(aPermissionCode);
	    	command.append(" ");
	    	command.append(aFileAbsolutePath);
			Runtime runtime = Runtime.getRuntime();
			// The started process is not waited for, so the change may not be done when this
			// method returns.
			runtime.exec(command.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
    
    public static void makeSymLink(String realFile, String linkFile) {
    	try {
			StringBuffer command = new StringBuffer("ln -s ");
	    	// Collapses doubled slashes, so /data//ed/p.jpg becomes /data/ed/p.jpg.
	    	command.append(realFile.replace("//", "/"));
	    	command.append(" ");
	    	command.append(linkFile.replace("//", "/"));
			Runtime runtime = Runtime.getRuntime();
			// The link's parent folders are created first, because ln -s does not create missing
			// directories.
			File dirsToMake = new File((new File(linkFile)).getParent());
			dirsToMake.mkdirs();
			runtime.exec(command.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
    public static String downloadStreamFromURLWithCharset(String anUrl, String aCharset) {
		StringBuffer data = new StringBuffer();
		BufferedReader in = null;
		try {
			URL url = new URL(anUrl);
			in = new BufferedReader(new InputStreamReader(url.openStream(),aCharset));
			String line;
            // readLine drops line terminators, so lines are joined with no separator: a, newline,
            // b becomes ab.
            while ((line = in.readLine()) != null)
                data.append(line);
		} catch (MalformedURLException e) {
		    // On a bad URL or a read error, the text gathered so far is returned, possibly empty,
		    // and the error is logged only when DebugLog is enabled.
		    DebugLog.log("ERROR","downloadStreamFromWithCharset error: "+e.getMessage());
		} catch (IOException e) {
		    DebugLog.log("ERROR","downloadStreamFromWithCharset error: "+e.getMessage());
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				    // ignored
				}
			}
		}
		return data.toString();
	}
    
    public static void saveNoMediaFile(String aDir) {
		String nomediastring = ".nomedia";
		// A file named .nomedia makes the Android media scanner skip this directory; its content
		// does not matter.
		File noMediaFile = new File(aDir, nomediastring);
		byte[] data = new String("data to write to file").getBytes();
		try {
			// writeFile closes both streams; an exception from opening the file, such as a missing
			// directory, is printed, and nothing is written.
			writeFile(new ByteArrayInputStream(data), new FileOutputStream(noMediaFile));
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    }

}
