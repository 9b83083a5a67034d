package com.bradanor.velocityweather.Core;

import com.bradanor.velocityweather.Utilities.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A signed text (JSON) request to the weather API for one path and its parameters. It runs
 * through the engine's active session, and its callbacks arrive on the main thread. A request
 * that is cancelled delivers nothing more.
 */
public class RequestTextProduct {

    private final String path;
    private final RequestParams params;
    /**
     * volatile, so a cancel from another thread is seen by the callback on the main thread.
     */
    private volatile boolean canceled = false;
    /**
     * Holds only the latest network task. In a batch each page replaces it, so cancel() stops the
     * page in flight.
     */
    private AsyncTask task;

    public RequestTextProduct(String path, RequestParams params) {
        this.path = path;
        this.params = params;
    }

    /**
     * Requests the path once; the callback gets the body, or null and an error.
     */
    public void requestProduct(final RequestTextProductCallback callback) {
        // If cancel() came first, the request still runs but its callback is dropped.
        task = Engine.getInstance().activeSession().performTextRequest(new Request(Request.RequestMethod.GET, path, params), new Session.RequestTextCallback() {
            @Override
            public void onResponse(String text, Throwable error) {
                if (!canceled && callback != null) {
                    callback.onResponse(text, error);
                }
            }
        });
    }

    /**
     * Requests every page of a paged report: page 1 first, then pages 2..n one after another,
     * where n is the "pages" value of the "meta" object inside the body's root object. The callback
     * gets all bodies in page order, or null and the error of the first page that failed.
     */
    public void requestBatchProduct(final BatchRequestTextProductCallback callback) {
        requestPage(1, new ArrayList<String>(), callback);
    }

    private void requestPage(final int page, final List<String> bodies, final BatchRequestTextProductCallback callback) {
        // Page 1 uses the caller's params as they are, null included. Later pages work on a copy,
        // so the caller's object never gets "page", and "page" replaces any value the copy had.
        RequestParams pageParams = params;
        if (page > 1) {
            pageParams = params != null ? params.copy() : new RequestParams();
            pageParams.put("page", Integer.toString(page));
        }
        task = Engine.getInstance().activeSession().performTextRequest(new Request(Request.RequestMethod.GET, path, pageParams), new Session.RequestTextCallback() {
            @Override
            public void onResponse(String text, Throwable error) {
                if (canceled || callback == null) {
                    return;
                }
                // A null body with no error reaches the callback as (null, null). On failure the
                // bodies gathered so far are dropped.
                if (text == null || error != null) {
                    callback.onResponse(null, error);
                    return;
                }
                bodies.add(text);
                // The next page is requested from inside this callback, so pages run one at a
                // time. E.g. pages 3 fetches 1, 2 and 3. A count at or below the current page
                // stops the batch.
                if (page < getPageCount(text)) {
                    requestPage(page + 1, bodies, callback);
                } else {
                    callback.onResponse(bodies, null);
                }
            }
        });
    }

    /**
     * Reads root.meta.pages, e.g. {"tafs":{"meta":{"page":1,"pages":3},"data":[...]}} gives 3.
     * A body without it counts as a single page.
     */
    private static int getPageCount(String body) {
        try {
            JSONObject json = new JSONObject(body);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                JSONObject root = json.optJSONObject(keys.next());
                if (root != null) {
                    JSONObject meta = root.optJSONObject("meta");
                    // The first root-level object carrying meta.pages decides. A value optInt
                    // cannot read as a number counts as 1, and a body that is not JSON counts as
                    // one page.
                    if (meta != null && meta.has("pages")) {
                        return meta.optInt("pages", 1);
                    }
                }
            }
        } catch (JSONException ignored) {
        }
        return 1;
    }

    /**
     * Stops the request; the running network task is cancelled and no callback follows.
     */
    public void cancel() {
        canceled = true;
        if (task != null) {
            Engine.getInstance().activeSession().cancelAsyncTask(task);
        }
    }

    public boolean isCanceled() {
        return canceled;
    }

    public interface RequestTextProductCallback {
        void onResponse(String response, Throwable error);
    }

    public interface BatchRequestTextProductCallback {
        void onResponse(List<String> response, Throwable error);
    }
}
