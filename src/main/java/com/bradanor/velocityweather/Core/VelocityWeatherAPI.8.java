package com.bradanor.velocityweather.Core;
import android.os.Handler;
import android.util.Log;
import com.google.android.gms.maps.model.LatLng;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VelocityWeatherAPI
{
    /**
     * Callback to get the response of the different storm vectors request methods
     */
    public interface RequestStormVectorsCallback
    {
        /**
         * Called when a response from a storm vectors request is received
         * @param stormVectors List of the received storm vectors, null if an error occurred
         * @param error Optional field containing the error. This is null if no error occurred
         */
        void onResponse(List<StormVector> stormVectors, Throwable error);
    }

    /**
     * Request the Baron storm vectors from a range of coordinates
     * @param nw : LatLng that define the north west corner of the region
     * @param se : LatLng that define the south east corner of the region
     * @param callback The callback to be called when the request is finished / or error occur
     * @return RequestTextProduct object associated with the Baron storm vectors request. Null if the callback or a coordinate is null
     */
    public RequestTextProduct requestBaronStormVectors(final LatLng nw, LatLng se,
                                                       final RequestStormVectorsCallback callback)
    {
        // The callback is checked first because every later failure is reported through it. A null
        // callback can only be logged, and nothing is requested.
        if (callback == null)
        {
            Log.e("VelocityWeatherAPI", "requestBaronStormVectors : Callback can't be null");
            return null;
        }

        if (nw == null)
        {
            final String msg = "requestBaronStormVectors : North-West coordinate can't be null";

            Log.e("VelocityWeatherAPI", msg);
            // The error reaches the caller synchronously, before this method returns null. The
            // callback therefore runs on the calling thread in this case.
            callback.onResponse(null, new Throwable(msg));

            return null;
        }

        if (se == null)
        {
            final String msg = "requestBaronStormVectors : South-East coordinate can't be null";

            Log.e("VelocityWeatherAPI", msg);
            callback.onResponse(null, new Throwable(msg));

            return null;
        }

        // Only these copies are adjusted. nw and se keep their original longitudes, and the
        // latitudes are sent unchanged.
        double se_longitude = se.longitude, nw_longitude = nw.longitude;
        //A region crossing the 180/-180 meridian is cut down to its larger side.
        if (nw.longitude > se.longitude)
        {
            double nw_var =Math.abs(-180 - se.longitude);
            double se_var =Math.abs(nw.longitude - 180);

            if (nw_var > se_var)
            {
                // The value -179.999 sits just inside -180 rather than on it, so the west edge
                // never lies on the meridian itself.
                nw_longitude = -179.999;
            }
            else
            {
                se_longitude = 179.999;
            }
        }

        RequestParams params = new RequestParams();

        // The parameters sent are the possibly adjusted longitudes, not the raw corner values.
        params.put("w_lon", Double.toString(nw_longitude));
        params.put("e_lon", Double.toString(se_longitude));
        params.put("n_lat", Double.toString(nw.latitude));
        params.put("s_lat", Double.toString(se.latitude));
        params.put("extended", "1");

        // The returned product is the caller's handle for cancellation. The delivery step below
        // checks isCanceled() on it.
        final RequestTextProduct product = new RequestTextProduct("reports/stormvector/baron/region", params);

        product.requestBatchProduct(new RequestTextProduct.BatchRequestTextProductCallback()
        {
            @Override
            public void onResponse(final List<String> response, final Throwable error)
            {
                // A non-null error takes precedence, even when a response list is also present. In
                // that case the caller gets null plus that error.
                if (response != null && error == null)
                {
                    // The Handler is created on the thread that runs this response callback, so it
                    // binds to that thread's Looper. The parsed result is posted back to that
                    // thread, not to the parsing thread.
                    final Handler handler = new Handler();

                    // JSON parsing runs on a new thread for each response. This keeps the
                    // callback's thread free while the strings are parsed.
                    new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // response.size() is only a capacity hint. Each string may add any
                            // number of vectors, including none.
                            final List<StormVector> stormVectors = new ArrayList<>(response.size());

                            for (String data : response)
                            {
                                try
                                {
                                    // Each response string must hold a "stormvectors" object with
                                    // a "data" array. If either is missing, the JSONException
                                    // causes that string to be skipped.
                                    JSONArray jsonData = new JSONObject(data).getJSONObject("stormvectors").getJSONArray("data");

                                    // Vectors from all the response strings are merged into one
                                    // list, in response order.
                                    stormVectors.addAll(VelocityWeatherAPI.this.parseStormVectors(jsonData));
                                }
                                catch (JSONException e)
                                {
                                    // A response that can't be parsed is skipped
                                }
                            }

                            // Delivery is posted even when every string failed to parse. In that
                            // case the caller receives an empty list and a null error, not an
                            // error.
                            handler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // Cancellation is checked at delivery time, after parsing. A
                                    // cancel made while parsing is in progress still replaces the
                                    // results with an error.
                                    if (product == null || product.isCanceled())
                                    {
                                        callback.onResponse(null, new Throwable("The request was canceled"));
                                        return;
                                    }

                                    callback.onResponse(stormVectors, null);
                                }
                            });
                        }
                    }).start();
                }
                else
                {
                    // This passes the upstream error through unchanged. It may be null if the
                    // response was null without an error.
                    callback.onResponse(null, error);
                }
            }
        });

        // The product is returned before any response arrives. Callbacks for a valid request are
        // always asynchronous.
        return product;
    }

    /**
     * Request the Baron storm vectors from a stationName
     * @param stationName Station name used to request the storm vectors
     * @param callback The callback that will be called when the request is finished / or error occur
     * @return RequestTextProduct object associated with the Baron storm vectors request. Null if the callback is null or the station name is null or empty
     */
    public RequestTextProduct requestBaronStormVectors(String stationName, final RequestStormVectorsCallback callback)
    {
        // The callback is checked first here as well, because the station-name error below is
        // delivered through it.
        if (callback == null)
        {
            Log.e("VelocityWeatherAPI", "requestBaronStormVectors : Callback can't be null");
            return null;
        }

        // An empty name is rejected along with null, because the name forms a path segment in the
        // request URL.
        if (stationName == null || stationName.isEmpty())
        {
            final String msg = "requestBaronStormVectors : stationName == null || stationName.isEmpty()";

            Log.e("VelocityWeatherAPI", msg);
            callback.onResponse(null, new Throwable(msg));

            return null;
        }

        RequestParams params = new RequestParams();

        params.put("extended", "1");

        // The station name is inserted into the path as is, with the ".json" suffix added.
        final RequestTextProduct product = new RequestTextProduct(String.format("reports/stormvector/baron/station/%s.json", stationName), params);

        product.requestBatchProduct(new RequestTextProduct.BatchRequestTextProductCallback()
        {
            @Override
            public void onResponse(final List<String> response, final Throwable error)
            {
                if (response != null && error == null)
                {
                    // This Handler binds to the Looper of the thread delivering the batch
                    // response. The results are posted back there.
                    final Handler handler = new Handler();

                    new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            final List<StormVector> stormVectors = new ArrayList<>(response.size());

                            for (String data : response)
                            {
                                try
                                {
                                    // Each string must contain stormvectors.data. If it does not,
                                    // that string adds nothing and no error is reported.
                                    JSONArray jsonData = new JSONObject(data).getJSONObject("stormvectors").getJSONArray("data");

                                    stormVectors.addAll(VelocityWeatherAPI.this.parseStormVectors(jsonData));
                                }
                                catch (JSONException e)
                                {
                                    // A response that can't be parsed is skipped
                                }
                            }

                            // Even an all-unparseable batch arrives as an empty list with a null
                            // error.
                            handler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // The check for cancellation runs on the handler thread after
                                    // parsing finishes.
                                    if (product == null || product.isCanceled())
                                    {
                                        callback.onResponse(null, new Throwable("The request was canceled"));
                                        return;
                                    }

                                    callback.onResponse(stormVectors, null);
                                }
                            });
                        }
                    }).start();
                }
                else
                {
                    // An upstream failure is forwarded as received.
                    callback.onResponse(null, error);
                }
            }
        });

        return product;
    }

    /**
     * Request the NWS storm vectors
     * @return RequestTextProduct object associated with the NWS storm vectors request. Null if the callback is null
     */
    public RequestTextProduct requestNWSStormVectors(final RequestStormVectorsCallback callback)
    {
        // This request has no other inputs, so the callback is the only precondition.
        if (callback == null)
        {
            Log.e("VelocityWeatherAPI", "requestNWSStormVectors : Callback can't be null");
            return null;
        }

        RequestParams params = new RequestParams();

        params.put("extended", "1");

        // The NWS "all" request sends only the extended flag. It has no geographic filter.
        final RequestTextProduct product = new RequestTextProduct("reports/stormvector/nws/all.json", params);

        product.requestBatchProduct(new RequestTextProduct.BatchRequestTextProductCallback()
        {
            @Override
            public void onResponse(final List<String> response, final Throwable error)
            {
                if (response != null && error == null)
                {
                    // Results are delivered on the thread whose Looper this Handler captures, not
                    // on the parsing thread.
                    final Handler handler = new Handler();

                    new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            final List<StormVector> stormVectors = new ArrayList<>(response.size());

                            for (String data : response)
                            {
                                try
                                {
                                    JSONArray jsonData = new JSONObject(data).getJSONObject("stormvectors").getJSONArray("data");

                                    stormVectors.addAll(VelocityWeatherAPI.this.parseStormVectors(jsonData));
                                }
                                catch (JSONException e)
                                {
                                    // A response that can't be parsed is skipped
                                }
                            }

                            handler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // Cancelling before this point discards the parsed list and
                                    // reports a cancellation error instead.
                                    if (product == null || product.isCanceled())
                                    {
                                        callback.onResponse(null, new Throwable("The request was canceled"));
                                        return;
                                    }

                                    callback.onResponse(stormVectors, null);
                                }
                            });
                        }
                    }).start();
                }
                else
                {
                    callback.onResponse(null, error);
                }
            }
        });

        return product;
    }

    /**
     * Request the NWS storm vectors around coordinate with radius
     * @param coordinate Request are centered around this parameter
     * @param radius Radius around the coordinate
     * @param callback The callback that will be called when the request is finished / or error occur
     * @return RequestTextProduct object associated with the NWS storm vectors request. Null if the callback or coordinate is null or the radius is below 1
     */
    public RequestTextProduct requestNWSStormVectors(LatLng coordinate, int radius, final RequestStormVectorsCallback callback)
    {
        if (callback == null)
        {
            Log.e("VelocityWeatherAPI", "requestNWSStormVectors : Callback can't be null");
            return null;
        }

        // The radius is validated before the coordinate. When both are invalid, the caller
        // receives the radius error.
        if (radius < 1)
        {
            final String msg = "requestNWSStormVectors : radius can't be < 1";

            Log.e("VelocityWeatherAPI", msg);
            callback.onResponse(null, new Throwable(msg));

            return null;
        }

        if (coordinate == null)
        {
            final String msg = "requestNWSStormVectors : Coordinate can't be null";

            Log.e("VelocityWeatherAPI", msg);
            callback.onResponse(null, new Throwable(msg));

            return null;
        }

        RequestParams params = new RequestParams();

        // Latitude and longitude are sent as decimal strings from Double.toString, with no
        // wrap-around handling for the radius.
        params.put("lat", Double.toString(coordinate.latitude));
        params.put("lon", Double.toString(coordinate.longitude));
        // The radius is sent as an integer of at least 1. Its unit is decided by the server.
        params.put("radius", Integer.toString(radius));
        params.put("extended", "1");

        // This path has no "reports/" prefix, unlike the region and station requests.
        final RequestTextProduct product = new RequestTextProduct("stormvector/nws/radius", params);

        product.requestBatchProduct(new RequestTextProduct.BatchRequestTextProductCallback()
        {
            @Override
            public void onResponse(final List<String> response, final Throwable error)
            {
                if (response != null && error == null)
                {
                    // This Handler binds to the Looper of the callback thread. Parsing happens on
                    // a separate thread.
                    final Handler handler = new Handler();

                    new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            final List<StormVector> stormVectors = new ArrayList<>(response.size());

                            for (String data : response)
                            {
                                try
                                {
                                    JSONArray jsonData = new JSONObject(data).getJSONObject("stormvectors").getJSONArray("data");

                                    stormVectors.addAll(VelocityWeatherAPI.this.parseStormVectors(jsonData));
                                }
                                catch (JSONException e)
                                {
                                    // A response that can't be parsed is skipped
                                }
                            }

                            handler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // Cancellation is checked only when the results are delivered,
                                    // after parsing.
                                    if (product == null || product.isCanceled())
                                    {
                                        callback.onResponse(null, new Throwable("The request was canceled"));
                                        return;
                                    }

                                    callback.onResponse(stormVectors, null);
                                }
                            });
                        }
                    }).start();
                }
                else
                {
                    callback.onResponse(null, error);
                }
            }
        });

        return product;
    }

    /**
     * Request the NWS storm vectors around a range of coordinates
     * @param nw : LatLng that define the north west corner of the region
     * @param se : LatLng that define the south east corner of the region
     * @param callback The callback to be called when the request is finished / or error occur
     * @return RequestTextProduct object associated with the NWS storm vectors request. Null if the callback or a coordinate is null
     */
    public RequestTextProduct requestNWSStormVectors(final LatLng nw, LatLng se, final RequestStormVectorsCallback callback)
    {
        // The callback is checked first, so the coordinate errors below have somewhere to go.
        if (callback == null)
        {
            Log.e("VelocityWeatherAPI", "requestNWSStormVectors : Callback can't be null");
            return null;
        }

        if (nw == null)
        {
            final String msg = "requestNWSStormVectors : North-West coordinate can't be null";

            Log.e("VelocityWeatherAPI", msg);
            callback.onResponse(null, new Throwable(msg));

            return null;
        }

        if (se == null)
        {
            final String msg = "requestNWSStormVectors : South-East coordinate can't be null";

            Log.e("VelocityWeatherAPI", msg);
            callback.onResponse(null, new Throwable(msg));

            return null;
        }

        // Crossing the antimeridian is detected only by nw.longitude exceeding se.longitude.
        // Latitudes are never reordered or checked.
        double se_longitude = se.longitude, nw_longitude = nw.longitude;
        //A region crossing the 180/-180 meridian is cut down to its larger side.
        if (nw.longitude > se.longitude)
        {
            // Worked example: nw 160 and se -170 give nw_var = 10 and se_var = 20. The east edge
            // becomes 179.999, which keeps 160 to 179.999.
            double nw_var =Math.abs(-180 - se.longitude);
            double se_var =Math.abs(nw.longitude - 180);

            if (nw_var > se_var)
            {
                nw_longitude = -179.999;
            }
            else
            {
                se_longitude = 179.999;
            }
        }

        RequestParams params = new RequestParams();

        params.put("w_lon", Double.toString(nw_longitude));
        params.put("e_lon", Double.toString(se_longitude));
        params.put("n_lat", Double.toString(nw.latitude));
        params.put("s_lat", Double.toString(se.latitude));
        params.put("extended", "1");

        final RequestTextProduct product = new RequestTextProduct("reports/stormvector/nws/region", params);

        product.requestBatchProduct(new RequestTextProduct.BatchRequestTextProductCallback()
        {
            @Override
            public void onResponse(final List<String> response, final Throwable error)
            {
                if (response != null && error == null)
                {
                    // This Handler ties delivery to the thread that receives the batch response.
                    final Handler handler = new Handler();

                    new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            final List<StormVector> stormVectors = new ArrayList<>(response.size());

                            for (String data : response)
                            {
                                try
                                {
                                    JSONArray jsonData = new JSONObject(data).getJSONObject("stormvectors").getJSONArray("data");

                                    stormVectors.addAll(VelocityWeatherAPI.this.parseStormVectors(jsonData));
                                }
                                catch (JSONException e)
                                {
                                    // A response that can't be parsed is skipped
                                }
                            }

                            handler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // Cancelling during parsing still yields a cancellation error
                                    // in place of the list.
                                    if (product == null || product.isCanceled())
                                    {
                                        callback.onResponse(null, new Throwable("The request was canceled"));
                                        return;
                                    }

                                    callback.onResponse(stormVectors, null);
                                }
                            });
                        }
                    }).start();
                }
                else
                {
                    callback.onResponse(null, error);
                }
            }
        });

        return product;
    }

    /**
     * Request the NWS storm vectors from a station name
     * @param stationName Station name used to request the storm vectors
     * @param callback The callback that will be called when the request is finished / or error occur
     * @return RequestTextProduct object associated with the NWS storm vectors request. Null if the callback is null or the station name is null or empty
     */
    public RequestTextProduct requestNWSStormVectors(String stationName, final RequestStormVectorsCallback callback)
    {

        if (callback == null)
        {
            Log.e("VelocityWeatherAPI", "requestNWSStormVectors : Callback can't be null");
            return null;
        }

        // A null or empty name is rejected before it can form the station path.
        if (stationName == null || stationName.isEmpty())
        {
            final String msg = "requestNWSStormVectors : stationName == null || stationName.isEmpty()";

            Log.e("VelocityWeatherAPI", msg);
            callback.onResponse(null, new Throwable(msg));

            return null;
        }

        RequestParams params = new RequestParams();

        params.put("extended", "1");

        // The station name becomes part of the request path, with ".json" added.
        final RequestTextProduct product = new RequestTextProduct(String.format("reports/stormvector/nws/station/%s.json", stationName), params);

        product.requestBatchProduct(new RequestTextProduct.BatchRequestTextProductCallback()
        {
            @Override
            public void onResponse(final List<String> response, final Throwable error)
            {
                if (response != null && error == null)
                {
                    // Parsed results are posted back through this Handler to the callback's
                    // thread.
                    final Handler handler = new Handler();

                    new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            final List<StormVector> stormVectors = new ArrayList<>(response.size());

                            for (String data : response)
                            {
                                try
                                {
                                    JSONArray jsonData = new JSONObject(data).getJSONObject("stormvectors").getJSONArray("data");

                                    stormVectors.addAll(VelocityWeatherAPI.this.parseStormVectors(jsonData));
                                }
                                catch (JSONException e)
                                {
                                    // A response that can't be parsed is skipped
                                }
                            }

                            handler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // This is the final point at which cancellation takes effect.
                                    if (product == null || product.isCanceled())
                                    {
                                        callback.onResponse(null, new Throwable("The request was canceled"));
                                        return;
                                    }

                                    callback.onResponse(stormVectors, null);
                                }
                            });
                        }
                    }).start();
                }
                else
                {
                    callback.onResponse(null, error);
                }
            }
        });

        return product;
    }

    /**
     * Request all the storm vectors
     * @return RequestTextProduct object associated with the storm vectors request. Null if the callback is null
     */
    public RequestTextProduct requestStormVectors(final RequestStormVectorsCallback callback)
    {

        // The callback is the only precondition for requesting all storm vectors.
        if (callback == null)
        {
            Log.e("VelocityWeatherAPI", "requestStormVectors : Callback can't be null");
            return null;
        }

        RequestParams params = new RequestParams();

        params.put("extended", "1");

        // This request covers every storm vector. It applies no region, radius or station filter.
        final RequestTextProduct product = new RequestTextProduct("reports/stormvector/all", params);

        product.requestBatchProduct(new RequestTextProduct.BatchRequestTextProductCallback()
        {
            @Override
            public void onResponse(final List<String> response, final Throwable error)
            {
                if (response != null && error == null)
                {
                    // This Handler captures the Looper of the response thread. The callback runs
                    // there.
                    final Handler handler = new Handler();

                    new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            final List<StormVector> stormVectors = new ArrayList<>(response.size());

                            for (String data : response)
                            {
                                try
                                {
                                    JSONArray jsonData = new JSONObject(data).getJSONObject("stormvectors").getJSONArray("data");

                                    stormVectors.addAll(VelocityWeatherAPI.this.parseStormVectors(jsonData));
                                }
                                catch (JSONException e)
                                {
                                    // A response that can't be parsed is skipped
                                }
                            }

                            handler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // Cancellation is honoured at delivery, after the parsing work
                                    // is already done.
                                    if (product == null || product.isCanceled())
                                    {
                                        callback.onResponse(null, new Throwable("The request was canceled"));
                                        return;
                                    }

                                    callback.onResponse(stormVectors, null);
                                }
                            });
                        }
                    }).start();
                }
                else
                {
                    callback.onResponse(null, error);
                }
            }
        });

        return product;
    }

    /**
     * Request the storm vectors around coordinate with radius
     * @param coordinate Request are centered around this parameter
     * @param radius Radius around the coordinate
     * @param callback The callback that will be called when the request is finished / or error occur
     * @return RequestTextProduct object associated with the storm vectors request. Null if the callback or coordinate is null or the radius is below 1
     */
    public RequestTextProduct requestStormVectors(LatLng coordinate, int radius, final RequestStormVectorsCallback callback)
    {
        if (callback == null)
        {
            Log.e("VelocityWeatherAPI", "requestStormVectors : Callback can't be null");
            return null;
        }

        // As in the NWS variant, the radius error is reported before the coordinate error.
        if (radius < 1)
        {
            final String msg = "requestStormVectors : radius can't be < 1";

            Log.e("VelocityWeatherAPI", msg);
            callback.onResponse(null, new Throwable(msg));

            return null;
        }

        if (coordinate == null)
        {
            final String msg = "requestStormVectors : Coordinate can't be null";

            Log.e("VelocityWeatherAPI", msg);
            callback.onResponse(null, new Throwable(msg));

            return null;
        }

        RequestParams params = new RequestParams();

        params.put("lat", Double.toString(coordinate.latitude));
        params.put("lon", Double.toString(coordinate.longitude));
        params.put("radius", Integer.toString(radius));
        params.put("extended", "1");

        // Like the NWS radius request, this path has no "reports/" prefix.
        final RequestTextProduct product = new RequestTextProduct("stormvector/radius", params);

        product.requestBatchProduct(new RequestTextProduct.BatchRequestTextProductCallback()
        {
            @Override
            public void onResponse(final List<String> response, final Throwable error)
            {
                if (response != null && error == null)
                {
                    // This Handler binds to the thread that delivered the batch. Parsing runs on a
                    // new thread.
                    final Handler handler = new Handler();

                    new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            final List<StormVector> stormVectors = new ArrayList<>(response.size());

                            for (String data : response)
                            {
                                try
                                {
                                    JSONArray jsonData = new JSONObject(data).getJSONObject("stormvectors").getJSONArray("data");

                                    stormVectors.addAll(VelocityWeatherAPI.this.parseStormVectors(jsonData));
                                }
                                catch (JSONException e)
                                {
                                    // A response that can't be parsed is skipped
                                }
                            }

                            handler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // Results parsed before a cancel are discarded here.
                                    if (product == null || product.isCanceled())
                                    {
                                        callback.onResponse(null, new Throwable("The request was canceled"));
                                        return;
                                    }

                                    callback.onResponse(stormVectors, null);
                                }
                            });
                        }
                    }).start();
                }
                else
                {
                    callback.onResponse(null, error);
                }
            }
        });

        return product;
    }

    /**
     * Request the storm vectors around a range of coordinates
     * @param nw : LatLng that define the north west corner of the region
     * @param se : LatLng that define the south east corner of the region
     * @param callback The callback to be called when the request is finished / or error occur
     * @return RequestTextProduct object associated with the storm vectors request. Null if the callback or a coordinate is null
     */
    public RequestTextProduct requestStormVectors(final LatLng nw, LatLng se, final RequestStormVectorsCallback callback)
    {
        if (callback == null)
        {
            Log.e("VelocityWeatherAPI", "requestStormVectors : Callback can't be null");
            return null;
        }

        if (nw == null)
        {
            final String msg = "requestStormVectors : North-West coordinate can't be null";

            Log.e("VelocityWeatherAPI", msg);
            callback.onResponse(null, new Throwable(msg));

            return null;
        }

        if (se == null)
        {
            final String msg = "requestStormVectors : South-East coordinate can't be null";

            Log.e("VelocityWeatherAPI", msg);
            callback.onResponse(null, new Throwable(msg));

            return null;
        }

        // Only these local copies change. The original corners keep their values.
        double se_longitude = se.longitude, nw_longitude = nw.longitude;
        //A region crossing the 180/-180 meridian is cut down to its larger side.
        if (nw.longitude > se.longitude)
        {
            // Worked example: nw 179 and se -179 give nw_var = 1 and se_var = 1. On this tie the
            // east edge becomes 179.999.
            double nw_var =Math.abs(-180 - se.longitude);
            double se_var =Math.abs(nw.longitude - 180);

            if (nw_var > se_var)
            {
                nw_longitude = -179.999;
            }
            else
            {
                se_longitude = 179.999;
            }
        }

        RequestParams params = new RequestParams();

        params.put("w_lon", Double.toString(nw_longitude));
        params.put("e_lon", Double.toString(se_longitude));
        params.put("n_lat", Double.toString(nw.latitude));
        params.put("s_lat", Double.toString(se.latitude));
        params.put("extended", "1");

        final RequestTextProduct product = new RequestTextProduct("reports/stormvector/region", params);

        product.requestBatchProduct(new RequestTextProduct.BatchRequestTextProductCallback()
        {
            @Override
            public void onResponse(final List<String> response, final Throwable error)
            {
                if (response != null && error == null)
                {
                    // This Handler routes delivery back to the callback thread's Looper.
                    final Handler handler = new Handler();

                    new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            final List<StormVector> stormVectors = new ArrayList<>(response.size());

                            for (String data : response)
                            {
                                try
                                {
                                    JSONArray jsonData = new JSONObject(data).getJSONObject("stormvectors").getJSONArray("data");

                                    stormVectors.addAll(VelocityWeatherAPI.this.parseStormVectors(jsonData));
                                }
                                catch (JSONException e)
                                {
                                    // A response that can't be parsed is skipped
                                }
                            }

                            handler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // A request cancelled while parsing still reports a
                                    // cancellation error, not the list.
                                    if (product == null || product.isCanceled())
                                    {
                                        callback.onResponse(null, new Throwable("The request was canceled"));
                                        return;
                                    }

                                    callback.onResponse(stormVectors, null);
                                }
                            });
                        }
                    }).start();
                }
                else
                {
                    callback.onResponse(null, error);
                }
            }
        });

        return product;
    }

    /**
     * Request the storm vectors from a station name
     * @param stationName Station name used to request the storm vectors
     * @param callback The callback that will be called when the request is finished / or error occur
     * @return RequestTextProduct object associated with the storm vectors request. Null if the callback is null or the station name is null or empty
     */
    public RequestTextProduct requestStormVectors(String stationName, final RequestStormVectorsCallback callback)
    {

        if (callback == null)
        {
            Log.e("VelocityWeatherAPI", "requestStormVectors : Callback can't be null");
            return null;
        }

        // The name must be non-empty, because it becomes the last path segment.
        if (stationName == null || stationName.isEmpty())
        {
            final String msg = "requestStormVectors : stationName == null || stationName.isEmpty()";

            Log.e("VelocityWeatherAPI", msg);
            callback.onResponse(null, new Throwable(msg));

            return null;
        }

        RequestParams params = new RequestParams();

        params.put("extended", "1");

        // The station name is placed into the path without change, followed by ".json".
        final RequestTextProduct product = new RequestTextProduct(String.format("reports/stormvector/station/%s.json", stationName), params);

        product.requestBatchProduct(new RequestTextProduct.BatchRequestTextProductCallback()
        {
            @Override
            public void onResponse(final List<String> response, final Throwable error)
            {
                if (response != null && error == null)
                {
                    // Results are posted through this Handler to the thread that received the
                    // response.
                    final Handler handler = new Handler();

                    new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            final List<StormVector> stormVectors = new ArrayList<>(response.size());

                            for (String data : response)
                            {
                                try
                                {
                                    JSONArray jsonData = new JSONObject(data).getJSONObject("stormvectors").getJSONArray("data");

                                    stormVectors.addAll(VelocityWeatherAPI.this.parseStormVectors(jsonData));
                                }
                                catch (JSONException e)
                                {
                                    // A response that can't be parsed is skipped
                                }
                            }

                            handler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // Cancellation is checked on the handler thread after all the
                                    // strings are parsed.
                                    if (product == null || product.isCanceled())
                                    {
                                        callback.onResponse(null, new Throwable("The request was canceled"));
                                        return;
                                    }

                                    callback.onResponse(stormVectors, null);
                                }
                            });
                        }
                    }).start();
                }
                else
                {
                    callback.onResponse(null, error);
                }
            }
        });

        return product;
    }
}
