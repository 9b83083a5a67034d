/*
 * Signs and sends GET requests to a rotating set of API hosts and passes their text or bytes to
 * callbacks. Credentials come straight from the caller, or from a key exchange that posts an app
 * key and an open shared secret and caches the returned pair in SharedPreferences. Each request
 * path becomes a signed URL in makeMetaURL, which takes the next host in rotation. performRequest
 * then runs that URL on the shared client and hands back the body only for HTTP 200. Asynchronous
 * tasks are recorded in asyncTasks, so onDestroy or cancelAsyncTask can cancel them while they are
 * pending.
 */
package com.bradanor.velocityweather.Core;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.Pair;

import com.bradanor.velocityweather.Utilities.AsyncTask;
import com.bradanor.velocityweather.Utilities.PausableThreadPoolExecutor;
import com.bradanor.velocityweather.Utilities.Signature;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Holds the subscription credentials, one shared HTTP client and a pausable executor, so requests
 * queued before credentials are known wait until init() resumes the executor (or the key exchange fails).
 */
public class Session {
    
    public static final int MAX_TOTAL_CONNECTIONS = 200;
    public static final int MAX_CONNECTIONS_PER_ROUTE = 200;
    /**
     * Both timeouts are in milliseconds, as HttpConnectionParams expects, so 30000 gives 30
     * seconds for connecting and 30 seconds of socket inactivity.
     */
    public static final int TIMEOUT_CONNECT = 30000;
    public static final int TIMEOUT_READ = 30000;

    private static final String TAG = "Session";
    private static final String PREFERENCES_FILE = "VELOCITYWEATHER_PREFERENCES";

    /**
     * These indices are static, so every Session instance advances the same two counters even
     * though each instance has its own host lists.
     */
    private static int apiHostIndex = 0;
    private static int mapHostIndex = 0;

    /**
     * Stays null until init runs; every init call builds a new client and overwrites this one.
     */
    private DefaultHttpClient httpClient;
    private String subscriptionKey;
    private String subscriptionSecret;
    /**
     * The anonymous subclass's instance initializer fills the defaults. Entries carry no scheme
     * and end in a slash, because makeMetaURL prepends the scheme and appends the key with no
     * separator.
     */
    private final List<String> apiHosts = new ArrayList<String>() {{
        add("api.velocityweather.com/v1/");
        add("api1.velocityweather.com/v1/");
        add("api2.velocityweather.com/v1/");
        add("api3.velocityweather.com/v1/");
        add("api4.velocityweather.com/v1/");
        add("api5.velocityweather.com/v1/");
    }};
    private final List<String> mapHosts = new ArrayList<String>() {{
        add("maps.velocityweather.com/v1/");
        add("a.maps.velocityweather.com/v1/");
        add("b.maps.velocityweather.com/v1/");
        add("c.maps.velocityweather.com/v1/");
        add("d.maps.velocityweather.com/v1/");
    }};

    /**
     * Tasks remove themselves from this list when they finish or are cancelled. A copy-on-write
     * list lets onDestroy iterate over a snapshot while those removals happen, without a
     * ConcurrentModificationException.
     */
    private List<AsyncTask> asyncTasks = new CopyOnWriteArrayList<>();
    /**
     * Every asynchronous request is queued here. In the key-exchange constructor it stays paused
     * until the exchange ends.
     */
    private PausableThreadPoolExecutor pausableThreadPoolExecutor;

    public Session(String key, String secret) {
        pausableThreadPoolExecutor = new PausableThreadPoolExecutor();
        init(key, secret);
    }

    /**
     * The executor is paused before anything else, so requests submitted right after construction
     * wait for credentials. The cached pair is stored under preference names equal to the appKey
     * and openSharedSecret values themselves, so a later construction with the same two values
     * skips the network exchange.
     */
    public Session(Context context, String appKey, final String openSharedSecret, RequestKeyAndSecretCallback callback) {
        pausableThreadPoolExecutor = new PausableThreadPoolExecutor();
        pausableThreadPoolExecutor.pause();

        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        final String sharedAccessKey = sharedPreferences.getString(appKey, null);
        final String sharedAccessKeySecret = sharedPreferences.getString(openSharedSecret, null);

        if (sharedAccessKey == null || sharedAccessKeySecret == null) {
            AsyncTask<Object, Void, Pair<String, String>> asyncTask = new AsyncTask<Object, Void, Pair<String, String>>() {

                @Override
                protected Pair<String, String> doInBackground(Object... params) {
                    try {
                        // Posts to the shared-key endpoint, with the app key as a path segment.
                        URL url = new URL(String.format("https://secure.velocityweather.com/v1/%s/sharedkey", appKey));
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        InputStream is = null;

                        try {
                            conn.setRequestMethod("POST");
                            conn.setDoInput(true);

                            // Content-Length is the byte count from getBytes(), which uses the
                            // platform default charset. The same array is written as the body, so
                            // the two always agree.
                            String bodyParams = String.format("{\"open_shared_key_secret\":\"%s\"}", openSharedSecret);
                            byte[] postDataBytes = bodyParams.getBytes();
                            conn.setRequestProperty("Content-Type", "application/json"); // setting content-type
                            conn.setRequestProperty("Content-Length", String.valueOf(postDataBytes.length)); // setting content-length
                            conn.setDoOutput(true);

                            OutputStream outputStream = conn.getOutputStream();
                            outputStream.write(postDataBytes);
                            conn.connect();

                            int response = conn.getResponseCode();
                            // Any status other than 200 falls through and returns null, so the
                            // session gets no key.
                            if (response == 200) { //HttpURLConnection.HTTP_OK
                                is = conn.getInputStream();

                                // Copies the body in 16 KB chunks until read returns -1, so a
                                // response of any length is gathered whole before parsing.
                                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                                byte[] data = new byte[16384];

                                int nRead;
                                while ((nRead = is.read(data, 0, data.length)) != -1) {
                                    buffer.write(data, 0, nRead);
                                }
                                buffer.flush();
                                byte[] byteArray = buffer.toByteArray();

                                JSONObject jsonObject = new JSONObject(new String(byteArray));
                                // getString throws a JSONException when a field is absent. The
                                // generic catch below turns that into a null result.
                                String key = jsonObject.getString("key");
                                String secret = jsonObject.getString("secret");

                                if ((key != null) && (secret != null)) {
                                    return new Pair<>(key, secret);
                                } else {
                                    Log.e("ApiClient auth", "Invalid key and secret");
                                }
                            } else {
                                Log.e("ApiClient auth", String.format("Connection error. Response code - %d", conn.getResponseCode()));
                            }
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                            Log.e("ApiClient auth", "OutOfMemoryError: " + e.toString() + " url - " + url);
                        } catch (Error | Exception e) {
                            e.printStackTrace();
                            Log.e("ApiClient auth", "Exception: " + e.toString() + " url - " + url);
                        } finally {
                            // The stream is closed and the connection released on every path. An
                            // IOException from close lands in the outer catch, and the task still
                            // returns null.
                            if (is != null) {
                                is.close();
                            }
                            if (conn != null) {
                                conn.disconnect();
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Pair<String, String> result) {
                    super.onPostExecute(result);
                    // Without a key the executor is still resumed, so queued requests run and
                    // report their failure to their callbacks; the callback is not called.
                    if (result != null) {
                        // apply() updates the in-memory preferences at once and writes to disk in
                        // the background. The next construction in this process therefore finds
                        // the pair even if the write has not finished.
                        editor.putString(appKey, result.first);
                        editor.putString(openSharedSecret, result.second);
                        editor.apply();

                        // init runs before the callback, so requests the callback issues find the
                        // credentials and client in place and the executor resumed.
                        init(result.first, result.second);
                        if (callback != null) {
                            callback.onResponse(result);
                        }
                    } else {
                        pausableThreadPoolExecutor.resume();
                    }
                }

                @Override
                protected void onCancelled() {
                    super.onCancelled();
                    asyncTasks.remove(this);
                }

            };
            // Runs on the shared pool, not the paused executor, because that executor only resumes
            // once this task ends.
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // With a cached pair, init runs synchronously and the callback fires on the
            // constructing thread before the constructor returns.
            init(sharedAccessKey, sharedAccessKeySecret);
            if (callback != null) {
                callback.onResponse(new Pair<>(sharedAccessKey, sharedAccessKeySecret));
            }
        }
    }

    /**
     * Replaces any earlier client and resumes the executor; paused requests are released here, or
     * without a client when the key exchange fails.
     */
    private void init(String key, String secret) {
        this.subscriptionKey = key;
        this.subscriptionSecret = secret;

        // Plain sockets serve http on port 80 and the default SSL socket factory serves https on
        // port 443. These are the only schemes the client can reach.
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        HttpParams params = new BasicHttpParams();
        ConnManagerParams.setMaxTotalConnections(params, MAX_TOTAL_CONNECTIONS);
        ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(MAX_CONNECTIONS_PER_ROUTE));
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_CONNECT);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT_READ);
        HttpConnectionParams.setTcpNoDelay(params, true);
        // The thread-safe connection manager lets tasks running in parallel on the executor share
        // this one client. It allows up to 200 pooled connections in total and 200 to a single
        // host.
        ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);

        httpClient = new DefaultHttpClient(cm, params);

        // Resuming comes last, so tasks released from the queue already see the new client and
        // credentials.
        pausableThreadPoolExecutor.resume();
    }

    /**
     * Cancels all pending asynchronous requests.
     */
    public void onDestroy() {
        // cancel(true) requests interruption. Each task's onCancelled also removes it from the
        // list, and the snapshot iteration tolerates that.
        for (AsyncTask task : asyncTasks) {
            task.cancel(true);
        }
        asyncTasks.clear();
    }

    /**
     * Removes the task from tracking even if cancel reports false, for example when the task has
     * already completed. The return value is whatever cancel reports.
     */
    public boolean cancelAsyncTask(AsyncTask asyncTask) {
        asyncTasks.remove(asyncTask);
        return asyncTask.cancel(true);
    }

    public String getKey() {
        return subscriptionKey;
    }

    /**
     * Set key and secret keys
     *
     * @param key    Key
     * @param secret Secret key
     */
    public void setKeyAndSecret(String key, String secret) {
        // Only the credentials change here. The client is not rebuilt and the executor is not
        // resumed, so a session still paused stays paused.
        this.subscriptionKey = key;
        this.subscriptionSecret = secret;
    }

    public synchronized String makeMetaURL(String url) {
        String uri = null;
        if ((subscriptionKey != null) && (subscriptionSecret != null)) {
            try {
                // Every call advances the host rotation, so consecutive signed URLs go to
                // different hosts.
                String base = String.format("%s%s%s/%s", (Engine.getInstance().isUseSSL() ? "https://" : "http://"), getApiHost(), subscriptionKey, url);
                uri = Signature.signRequest(base, subscriptionKey, subscriptionSecret);
            } catch (SignatureException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "Api key or secret is null. Try Engine.getInstance().setKeyAndSecret(baron_key, baron_secret); before using SDK.");
        }
        return uri;
    }

    /**
     * The index is advanced before it is read. Starting from 0 with the six default hosts, calls
     * return entries 1, 2, 3, 4, 5, 0, 1 and so on. The >= test also recovers after hosts are
     * removed: an index of 5 with three hosts left becomes 6, then wraps to 0.
     */
    public synchronized String getApiHost() {
        if (apiHosts.size() <= 0) {
            throw new RuntimeException("Api hosts list is empty");
        }

        apiHostIndex++;
        if (apiHostIndex >= apiHosts.size()) {
            apiHostIndex = 0;
        }

        return apiHosts.get(apiHostIndex);
    }

    /**
     * Uses the same pre-increment rotation as getApiHost. From index 0 with the five default map
     * hosts, calls return entries 1, 2, 3, 4, 0 in turn. An emptied list throws.
     */
    public synchronized String getMapHost() {
        if (mapHosts.size() <= 0) {
            throw new RuntimeException("Map hosts list is empty");
        }

        mapHostIndex++;
        if (mapHostIndex >= mapHosts.size()) {
            mapHostIndex = 0;
        }

        return mapHosts.get(mapHostIndex);
    }

    /**
     * Duplicates are kept, so a host added twice gets two turns per cycle. Adding and removing
     * share the getters' monitor, so a rotation step never sees a list that is half changed.
     */
    public synchronized boolean addApiHost(String apiHost) {
        return apiHosts.add(apiHost);
    }

    public synchronized boolean addMapHost(String mapHost) {
        return mapHosts.add(mapHost);
    }

    /**
     * Removes only the first equal entry and returns false if the host is absent. The index is
     * left alone; the next rotation step wraps it if it is now out of range.
     */
    public synchronized boolean removeApiHost(String apiHost) {
        return apiHosts.remove(apiHost);
    }

    public synchronized boolean removeMapHost(String mapHost) {
        return mapHosts.remove(mapHost);
    }

    /**
     * After this, getApiHost throws until a host is added again. makeMetaURL does not catch that
     * exception.
     */
    public synchronized void clearApiHosts() {
        apiHosts.clear();
    }

    public synchronized void clearMapHosts() {
        mapHosts.clear();
    }

    /**
     * Performs the supplied request asynchronously on a background thread,
     * without blocking the main thread.
     *
     * @param request             the request to perform
     * @param requestTextCallback the callback to notify when the response is ready
     */
    public AsyncTask performTextRequest(final Request request, final RequestTextCallback requestTextCallback) {
        AsyncTask<Object, Void, String> asyncTask = new AsyncTask<Object, Void, String>() {

            @Override
            protected String doInBackground(Object... params) {
                try {
                    HttpEntity entity = performRequest(request);
                    if (entity != null) {
                        return EntityUtils.toString(entity);
                    }
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    Log.e(TAG, "OutOfMemoryError: " + e.toString() + " url - " + request.path);
                } catch (Error | Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "Exception: " + e.toString() + " url - " + request.path);
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                asyncTasks.remove(this);
                if (requestTextCallback != null) {
                    if (result != null) {
                        requestTextCallback.onResponse(result, null);
                    } else {
                        requestTextCallback.onResponse(null, new Throwable("Response = null"));
                    }
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                asyncTasks.remove(this);
            }

        };
        // While the executor is paused, the task waits in its queue. It is tracked right after
        // submission, so onDestroy can cancel it before it runs.
        asyncTask.executeOnExecutor(pausableThreadPoolExecutor);
        asyncTasks.add(asyncTask);
        return asyncTask;
    }

    /**
     * Works like performTextRequest but reads the body as raw bytes with EntityUtils.toByteArray.
     * Every failure, whether an empty, non-200 or exception path, reaches the callback as a null
     * array with an error.
     */
    public AsyncTask performAsyncRequest(final Request request, final RequestBinaryCallback requestBinaryCallback) {
        AsyncTask<Object, Void, byte[]> asyncTask = new AsyncTask<Object, Void, byte[]>() {

            @Override
            protected byte[] doInBackground(Object... params) {
                try {
                    HttpEntity entity = performRequest(request);
                    if (entity != null) {
                        return EntityUtils.toByteArray(entity);
                    }
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    Log.e(TAG, "OutOfMemoryError: " + e.toString() + " url - " + request.path);
                } catch (Error | Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "Exception: " + e.toString() + " url - " + request.path);
                }
                return null;
            }

            @Override
            protected void onPostExecute(byte[] result) {
                super.onPostExecute(result);
                asyncTasks.remove(this);
                if (requestBinaryCallback != null) {
                    if (result != null) {
                        requestBinaryCallback.onResponse(result, null);
                    } else {
                        requestBinaryCallback.onResponse(null, new Throwable("ERROR - performAsyncRequest"));
                    }
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                asyncTasks.remove(this);
            }

        };
        asyncTask.executeOnExecutor(pausableThreadPoolExecutor);
        asyncTasks.add(asyncTask);
        return asyncTask;
    }

    /**
     * Runs on the calling thread and bypasses the pausable executor, so it does not wait for init.
     * It can block for up to the two 30-second timeouts, and it is not tracked or cancellable.
     */
    public byte[] performSyncRequest(Request request) {
        try {
            HttpEntity entity = performRequest(request);
            if (entity != null) {
                return EntityUtils.toByteArray(entity);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            Log.e(TAG, "OutOfMemoryError: " + e.toString() + " url - " + request.path);
        } catch (Error | Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Exception: " + e.toString() + " url - " + request.path);
        }
        return null;
    }

    /**
     * Returns the entity unread; each caller consumes it through EntityUtils. Null stands for
     * every failure: a non-200 status, an exception, or an interrupted transfer.
     */
    private HttpEntity performRequest(Request request) {
        HttpEntity resEntity = null;
        String metaurl = makeMetaURL(request.path);
        if (request.parameters != null) {
            String stringParameters = request.parameters.toString();
            // Adds a single "&" before the parameter text unless the signed URL already ends in
            // one. Example: a signed URL "U" with parameters "a=1" becomes "U&a=1".
            if (!metaurl.endsWith("&")) {
                metaurl += "&";
            }
            metaurl += stringParameters;
        }
        HttpGet httpGet = new HttpGet(metaurl);

        // These per-request parameters set the same 30-second connect and socket timeouts as the
        // client defaults.
        int timeoutConnection = 30000;
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        int timeoutSocket = 30000;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
        httpGet.setParams(httpParameters);

        try {
            HttpResponse response = httpClient.execute(httpGet);
            StatusLine sl = response.getStatusLine();
            // Only status 200 yields a body. For any other status the content is consumed, which
            // releases the pooled connection for reuse, and null is returned.
            if (sl.getStatusCode() == HttpStatus.SC_OK) {
                resEntity = response.getEntity();
            } else if (response.getEntity() != null) {
                response.getEntity().consumeContent();
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            Log.e(TAG, "OutOfMemoryError: " + e.toString() + " url - " + metaurl);
        } catch (InterruptedIOException ignored) {
            // interrupted requests are dropped silently
        } catch (Error | Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Exception: " + e.toString() + " url - " + metaurl);
        }
        return resEntity;
    }

    /**
     * Requests the given URL unchanged: no signing, no host rotation and no parameters are added.
     * It still uses the shared client and waits on the pausable executor like the signed requests.
     */
    public AsyncTask performRequestByUrl(final String url, final RequestTextCallback requestTextCallback) {
        AsyncTask<Object, Void, String> asyncTask = new AsyncTask<Object, Void, String>() {

            @Override
            protected String doInBackground(Object... params) {
                HttpGet httpGet = new HttpGet(url);
                int timeoutConnection = 30000;
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                int timeoutSocket = 30000;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                httpGet.setParams(httpParameters);

                try {
                    HttpResponse response = httpClient.execute(httpGet);
                    StatusLine sl = response.getStatusLine();
                    if (sl.getStatusCode() == HttpStatus.SC_OK) {
                        HttpEntity resEntity = response.getEntity();
                        return EntityUtils.toString(resEntity);
                    } else {
                        Log.e(TAG, "Failed to download file");
                        if (response.getEntity() != null) {
                            response.getEntity().consumeContent();
                        }
                    }
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    Log.e(TAG, "OutOfMemoryError: " + e.toString() + " url - " + url);
                } catch (Error | Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "Exception: " + e.toString() + " url - " + url);
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                asyncTasks.remove(this);
                if (requestTextCallback != null) {
                    if (result != null) {
                        requestTextCallback.onResponse(result, null);
                    } else {
                        requestTextCallback.onResponse(null, new Throwable("ERROR - performRequestByUrl"));
                    }
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                asyncTasks.remove(this);
            }

        };
        asyncTask.executeOnExecutor(pausableThreadPoolExecutor);
        asyncTasks.add(asyncTask);
        return asyncTask;
    }

    /**
     * The pair holds the key first and the secret second. It is delivered only when credentials
     * were obtained, from the cache or from the exchange.
     */
    public interface RequestKeyAndSecretCallback {
        void onResponse(Pair<String, String> pair);
    }

    /**
     * Each call from this class sets exactly one argument: the body text with a null error, or a
     * null text with a Throwable describing the failure.
     */
    public interface RequestTextCallback {
        void onResponse(String text, Throwable error);
    }

    public interface RequestBinaryCallback {
        void onResponse(byte[] bytes, Throwable error);
    }

}
