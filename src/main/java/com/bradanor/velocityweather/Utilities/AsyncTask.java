package com.bradanor.velocityweather.Utilities;

/**
 * The SDK's task type. It has the API of android.os.AsyncTask (doInBackground, onPostExecute,
 * onCancelled, execute, executeOnExecutor, THREAD_POOL_EXECUTOR, cancel), and results are
 * delivered on the main thread.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
