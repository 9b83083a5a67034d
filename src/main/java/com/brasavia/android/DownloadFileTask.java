/*
 * Downloads one remote file on a background thread, optionally unzips it, and then reports the
 * outcome to registered callbacks. doInBackground takes the first DownloadFileParams and calls
 * downloadFile, which checks the HTTP status and streams the body to the local file. It then
 * unzips that file and any matching "_pages" archive, and any exception becomes a false result.
 * The static SharedVariables flags are shared with other code: they are raised during the
 * background step and cleared in onPostExecute, which uses them to decide whether callbacks run at
 * all.
 */
package com.brasavia.android;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.brasavia.android.callback.Callback;
import com.brasavia.android.callback.ErrorCallback;
import com.brasavia.android.util.DebugLog;
import com.brasavia.android.util.HelperFileUtil;
import com.telsavio.SharedVariables;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;

public class DownloadFileTask extends AsyncTask<DownloadFileParams, Integer, Boolean> {

    /**
     * These run in registration order, whatever the result, on each finish that passes the
     * newspaper-flag check.
     */
    private ArrayList<Callback> mCallbacks = new ArrayList<Callback>();
    /**
     * These run only when the result is false. Each one receives the stored error message and
     * response code before it executes.
     */
    private ArrayList<ErrorCallback> mErrorCallback = new ArrayList<ErrorCallback>();

    private DownloadFileParams mDownloadFileParam;

    private String mErrorMessage;
    /**
     * The value stays 200 unless the server answered with a non-OK status. Failures while
     * unzipping or writing therefore reach the error callbacks with code 200 and a null message.
     */
    private int mResponseCode = 200;

    private String loadingMessage;

    long startTime;
    long endTime;

    private ProgressDialog _progressDialog;

    public DownloadFileTask(String waitDialogMessage)
    {
        this.loadingMessage = waitDialogMessage;
    }

    @Override
    protected Boolean doInBackground(DownloadFileParams... params) {
        // Marks a download as running; onPostExecute sets this back to false.
        SharedVariables.downloadFileTask = true;
        Boolean status = true;

        // The worker thread is named after the stored "last_issue" preference, or
        // "defaultThreadName" if that preference is absent.
        Thread.currentThread().setName(BrasaVia.getInstance().prefs.getString("last_issue", "defaultThreadName"));

        // If the newspaper flag is already up when work starts, this task is recorded as started
        // since the flag was set. onPostExecute relies on that record to let the callbacks run.
        if(SharedVariables.setNewspaperFlag){
            SharedVariables.taskStartedSinceSetNewspaper = true;
            Log.d("D", "setNewspaperAndRead debug asynctask in do in background setting taskStartedSinceSetNewspaper = " + SharedVariables.taskStartedSinceSetNewspaper);
        }

        mDownloadFileParam = params[0];

        Log.d("D", "setNewspaperAndRead debug asynctask starting download file task downloadFileTask = " + SharedVariables.downloadFileTask);
        Log.d("D", "setNewspaperAndRead debug asynctask starting download file task setNewspaperFlag = " + SharedVariables.setNewspaperFlag);

        mDownloadFileParam = params[0];
        try {
			Log.d("D", "4 page DownloadFileTask 1 mDownloadFileParam  = " + mDownloadFileParam.toString());
            downloadFile(mDownloadFileParam);
            // The archive is extracted into its own directory and then deleted. After this,
            // getLocalFile names a file that no longer exists.
            if (mDownloadFileParam.isZipFile()) {
                HelperFileUtil.unzip(mDownloadFileParam.getLocalFile().getAbsolutePath(), mDownloadFileParam.getLocalFile().getParentFile());
                mDownloadFileParam.getLocalFile().delete();
            }
            String  localFile = mDownloadFileParam.getLocalFile().toString();
            // A matching "_pages" archive next to a "_pagesZip" download is unzipped as well
            if(localFile.contains("_pagesZip")){
                // Every occurrence of the substring is replaced, so "a_pagesZip.zip" becomes
                // "a_pages.zip". Nothing happens if that sibling file is absent.
                String localFileHolder = localFile.replace("_pagesZip", "_pages");
                File pagesZip = new File(localFileHolder);
				Log.d("D", "4 page DownloadFileTask 2 " + pagesZip.getAbsolutePath() + " name = " + pagesZip.getName());
                if(pagesZip.exists()){
					Log.d("D", "4 page DownloadFileTask 2 pages file exists unzip that file");
                    HelperFileUtil.unzip(pagesZip.getAbsolutePath(), pagesZip.getParentFile());
                    pagesZip.delete();
                }
            }
        } catch (ClientProtocolException e) {
            // Every failure ends here as a false result, with the exception discarded. This
            // includes the bare Exception thrown for a bad status and a NumberFormatException from
            // the length header.
            status = false;
        } catch (IOException e) {
            status = false;
        } catch (Exception e) {
            status = false;
        }

        return status;
    }

    private void downloadFile(DownloadFileParams params) throws Exception {
        HttpURLConnection urlConnection =
                (HttpURLConnection) params.getRemoteUrl().openConnection();

        // Any status other than 200, including other 2xx codes, counts as a failure. The
        // "Ta-Validation-Error" header value is kept for the error callbacks.
        if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            setErrorMessage(urlConnection.getHeaderField("Ta-Validation-Error"));
            DebugLog.log("D", "DownloadDebug downloadFile exiting with bad response code from adfile " + urlConnection.getResponseCode());
            setResponseCode(urlConnection.getResponseCode());
            // This exception carries no message; doInBackground turns it into a false result.
            throw new Exception();
        }

        Log.d("D", "PROGRESS DEBUG multiZippedImagesDownloadQueue download downloadFile 1");
        startTime = new Date().getTime();

        Log.d("D", "PROGRESS DEBUG  multiZippedImagesDownloadQueue download downloadFile 1.1 with remote url = " + params.getRemoteUrl());

        DebugLog.log("D","PROGRESS DEBUG multiZippedImagesDownloadQueue 2498 Initial Time " + startTime);
        DebugLog.log("D","PROGRESS DEBUG  multiZippedImagesDownloadQueue 4 page 2498 Initial Time " + startTime);

        Map<String, List<String>> headerFields = urlConnection.getHeaderFields();
        for(Map.Entry<String, List<String>> entry : headerFields.entrySet()) {
            Log.d("D", "PROGRESS DEBUG HEADER DEBUG PRINTING HEADER KEY : " +  entry.getKey() + " ,Value : " + entry.getValue() );
        }
        // Prefer the length header sent with chunked responses over Content-Length
        String length = "Length-If-Chunked";
        // Both headers may be missing, which leaves length null and selects the unsized copy
        // below.
        if (urlConnection.getHeaderField(length) != null)
        {
            length = urlConnection.getHeaderField(length);
        }
        else
        {
            length = urlConnection.getHeaderField("Content-Length");
        }

        Log.d("D", "PROGRESS DEBUG multiZippedImagesDownloadQueue download downloadFile 1.2 with content-length = " + length);

        BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());

        Log.d("D", "PROGRESS DEBUG multiZippedImagesDownloadQueue download downloadFile 1.3.1 downloadFileParam.getLocalFile() = " + params.getLocalFile());
        File downloadFile = new File(params.getLocalFile().toString());

        // The first creation attempt swallows its error. The second check below retries and lets
        // an IOException propagate, which fails the task.
        if ( !downloadFile.exists() && !isCancelled())
        {
            Log.d("D", "PROGRESS DEBUG multiZippedImagesDownloadQueue download downloadFile 1.3.2.1 download File Does Not exist");

            try
            {
                downloadFile.createNewFile();
            }
            catch (Exception e)
            {
                Log.d("D", "PROGRESS DEBUG multiZippedImagesDownloadQueue download downloadFile 1.3.2.2 error = " + e);
            }

            Log.d("D", "PROGRESS DEBUG multiZippedImagesDownloadQueue download downloadFile 1.3.2.3 download File Does Not exist");
        }

        if ( !downloadFile.exists() && !isCancelled())
        {
            Log.d("D", "PROGRESS DEBUG multiZippedImagesDownloadQueue download downloadFile 1.3.3 download File Does Not exist");
            downloadFile.createNewFile();
        }
        else
        {
            Log.d("D", "PROGRESS DEBUG multiZippedImagesDownloadQueue download downloadFile 1.3.3 download File DOES exist");
        }

        FileOutputStream fos = null;

        try
        {
            // If the task is cancelled, no stream is opened and fos stays null. Otherwise an
            // existing file is truncated and overwritten.
            if ( !isCancelled() )
                fos = new FileOutputStream(params.getLocalFile());
        }
        catch (Exception e)
        {
            Log.d("D", "multiZippedImagesDownloadQueue download downloadFile 1.3.3 error e = " + e);
        }

        Log.d("D", "PROGRESS DEBUG multiZippedImagesDownloadQueue download downloadFile 1.4");
        Log.d("D", "PROGRESS DEBUG multiZippedImagesDownloadQueue download downloadFile 1.4 fos = " + fos.toString());
        if (!isCancelled())
        {
            // Without a length header, the body is copied until the stream ends.
            if (length == null) {
                Log.d("D", "PROGRESS DEBUG multiZippedImagesDownloadQueue download downloadFile 2");
                urlConnection.setReadTimeout(10000);
                HelperFileUtil.writeFile(in, fos);
            }
            else {
                Log.d("D", "PROGRESS DEBUG multiZippedImagesDownloadQueue download downloadFile 3");
                // Non-digits are stripped before parsing, so "1 024 bytes" gives 1024. A value
                // with no digits, or one above Integer.MAX_VALUE, throws NumberFormatException and
                // fails the task.
                expectedSize = Integer.parseInt(length.replaceAll("[^0-9]", ""));
                setExpectedSize(expectedSize);
                DebugLog.log("D","PROGRESS DEBUG multiZippedImagesDownloadQueue 2498 Expected Size is: " + expectedSize);
                DebugLog.log("D","PROGRESS DEBUG multiZippedImagesDownloadQueue 4 page 2498 Expected Size is: " + expectedSize);
                HelperFileUtil.writeFile(in, fos, expectedSize);
            }
        }
        // Closes the input, then the output, then the connection, ignoring errors from each. These
        // steps run only when the copy returned normally.
        if(in != null) {
            try {
                in.close();
            } catch (IOException ie) {
            }
        }

        if(fos != null) {
            try {
                fos.close();
            } catch (IOException ie) {
            }
        }

        if(urlConnection != null) {
            try {
                urlConnection.disconnect();
            } catch (Exception ie) {
            }
        }

        endTime = new Date().getTime();

        Log.d("D", "PROGRESS DEBUG  multiZippedImagesDownloadQueue download downloadFile 4");

        // Without a length header, expectedSize keeps its earlier value (0 on a new task), so the
        // logged speed is 0.
        DebugLog.log("D","PROGRESS DEBUG  multiZippedImagesDownloadQueue 2189 Expected Size is: " + expectedSize);
        DebugLog.log("D","PROGRESS DEBUG  multiZippedImagesDownloadQueue 4 page 2189 Expected Size is: " + expectedSize);
        // Converts bytes to kilobytes and milliseconds to seconds. For example, 500000 bytes over
        // 2000 ms gives 500 / 2 = 250 KB per second, logged as kbps.
        double CalculateSize = expectedSize/1000.0 ;
        DebugLog.log("D","PROGRESS DEBUG  multiZippedImagesDownloadQueue 2189 Calculate Size 1 is: " + CalculateSize);
        double timeDIf = endTime-startTime ;
        DebugLog.log("D","PROGRESS DEBUG  multiZippedImagesDownloadQueue 2189 timeDIf 1 is: " + timeDIf);
        timeDIf = timeDIf/1000.0;
        DebugLog.log("D","PROGRESS DEBUG  multiZippedImagesDownloadQueue 2189 timeDIf 2 is: " + timeDIf);
        double KBPS = CalculateSize / timeDIf ;
        DebugLog.log("D", "2189 Speed is " + KBPS + "kbps");

        Log.d("D", "PROGRESS DEBUG  multiZippedImagesDownloadQueue download downloadFile 5 KBPS = " + KBPS);
    }

    int expectedSize ;

    private void setExpectedSize(int expectedSize2) {
        expectedSize = expectedSize2;
    }

    private void setErrorMessage(String headerField) {
        mErrorMessage = headerField;
    }

    private void setResponseCode(int code) {
        mResponseCode = code;
    }

    /**
     * Requires registerProgressBar to have stored a dialog; the task never shows or dismisses the
     * dialog by itself.
     */
    public void dismissDialog()
    {
        _progressDialog.dismiss();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        SharedVariables.downloadFileTask = false;

        Log.d("D", "setNewspaperAndRead debug asynctask in post execute downloadFileTask = " + SharedVariables.downloadFileTask);
        Log.d("D", "setNewspaperAndRead debug asynctask in post execute setNewspaperFlag = " + SharedVariables.setNewspaperFlag);
        Log.d("D", "setNewspaperAndRead debug asynctask in post execute taskStartedSinceSetNewspaper = " + SharedVariables.taskStartedSinceSetNewspaper);

        // If the flag is up but no task has started since it was raised, this finish only lowers
        // the flag and skips every callback and the page-number refresh. For example, flag true
        // and started false take this early path, while flag true and started true clear both and
        // continue.
        if(SharedVariables.setNewspaperFlag && !SharedVariables.taskStartedSinceSetNewspaper) {
            SharedVariables.setNewspaperFlag = false;
        }
        else {
            if(SharedVariables.taskStartedSinceSetNewspaper) {
                SharedVariables.taskStartedSinceSetNewspaper = false;
                SharedVariables.setNewspaperFlag = false;
            }

            endTime = new Date().getTime();
            DebugLog.log("D", "2498 Endtime: " + endTime + " Total Time = " + (endTime - startTime));

            if ( !result ) {
                for (ErrorCallback callback : mErrorCallback) {
                    callback.setErrorMessage(mErrorMessage);
                    callback.setResponseCode(mResponseCode);
                    callback.execute(result);
                }
            }

            for(Callback callback : mCallbacks) {
                //Used to execute the registered callback and pass an optional parameter
                callback.execute(result);
            }

            // Runs after the callbacks on every finish that reaches this branch, whether it
            // succeeded or failed.
            BrasaVia.getPageNumbersInDb();

        }
    }


    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    /**
     * Returns this so registrations can be chained. Callbacks added after onPostExecute has run
     * are never called.
     */
    public DownloadFileTask registerCallback(Callback callback){
        mCallbacks.add(callback);
        return this;
    }

    public DownloadFileTask registerErrorCallback(ErrorCallback callback) {
        mErrorCallback.add(callback);
        return this;
    }

    /**
     * A null dialog, or one passed while the activity is finishing, is ignored and any earlier
     * dialog stays in place. The dialog is configured here but not shown.
     */
    public void registerProgressBar(ProgressDialog progDailog) {
        if (progDailog != null && !BrasaVia.getInstance().isFinishing()) {
            _progressDialog = progDailog;
            _progressDialog.setIndeterminate(true);
            _progressDialog.setMessage(loadingMessage);
        }
    }
}
