package com.bradanor.velocityweather.Core;

import android.os.Handler;
import android.util.Log;
import com.google.android.gms.maps.model.LatLng;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry point for weather report requests. Every request validates its arguments, fetches JSON,
 * parses it on a background thread and then delivers the result or an error to the callback on the
 * thread that received the response. A cancelled request always gets the canceled error instead of
 * data.
 */
public class VelocityWeatherAPI {

    // ---------------
    // Callbacks
    // ---------------

    public interface RequestLightningStrikesCallback {
        void onResponse(List<LightningStrike> response, Throwable error);
    }

    public interface RequestBuoysCallback {
        void onResponse(List<Buoy> response, Throwable error);
    }

    public interface RequestBuoyCallback {
        void onResponse(Buoy response, Throwable error);
    }

    public interface RequestAlertsCallback {
        void onResponse(List<Alert> response, Throwable error);
    }

    public interface RequestPolyAlertsCallback {
        void onResponse(List<PolyAlert> response, Throwable error);
    }

    // ---------------
    // Poly Alerts
    // ---------------

    /**
     * Asynchronous request of polygon alerts. This method will return a RequestTextProduct that can be used to cancel the request.
     *
     * @param callback the callback to be executed when the request ends.
     *
     * @return RequestTextProduct
     */
    public RequestTextProduct requestPolyAlerts(RequestPolyAlertsCallback callback) {
        RequestTextProduct product = null;
        // With a null callback no request is made and null is returned, so callers must check the
        // result before cancelling.
        if (callback == null) {
            Log.e("VelocityWeatherAPI", "requestPolyAlerts : Callback can't be null");
        } else {
            // Requests the whole globe: latitudes -90 to 90 and longitudes -180 to just under 180.
            double n_lat = 90;
            double s_lat = -90;
            double w_lon = -180;
            // The east edge stops just short of 180 so that the world box keeps w_lon strictly
            // below e_lon and the two edges do not name the same meridian.
            double e_lon = 179.999;

            RequestParams params = new RequestParams();
            params.put("w_lon", Double.toString(w_lon));
            params.put("e_lon", Double.toString(e_lon));
            params.put("n_lat", Double.toString(n_lat));
            params.put("s_lat", Double.toString(s_lat));

            product = new RequestTextProduct("reports/alert/poly/region.json", params);

            final RequestTextProduct finalProduct = product;
            product.requestProduct(new RequestTextProduct.RequestTextProductCallback() {
                @Override
                public void onResponse(String response, Throwable error) {
                    // A transport failure or an empty body is passed on as is. The error may be
                    // null when only the response is missing.
                    if (response == null || error != null) {
                        callback.onResponse(null, error);
                        return;
                    }

                    try {
                        JSONObject json = new JSONObject(response);
                        // Parsing the envelope happens on this thread, so a malformed body reaches
                        // the callback synchronously through the catch below. Only the per-alert
                        // work moves to the worker thread.
                        JSONArray data = json.getJSONObject("alert").getJSONArray("data");
                        // The Handler binds to the Looper of the thread that delivers this
                        // response, so the final callback runs on that thread rather than on the
                        // parsing thread. It must be created here, before the worker starts.
                        final Handler handler = new Handler();
                        (new Thread(new Runnable() {
                            @Override
                            public void run() {
                                final List<PolyAlert> alerts = parsePolyAlerts(data);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Cancellation is checked only after parsing, so a request
                                        // cancelled while parsing still reports the canceled error
                                        // instead of results.
                                        if (finalProduct == null || finalProduct.isCanceled()) {
                                            callback.onResponse(null, new Throwable("The request was canceled"));
                                        } else {
                                            callback.onResponse(alerts, null);
                                        }
                                    }
                                });
                            }
                        })).start();
                    } catch (JSONException e) {
                        callback.onResponse(null, e);
                    }
                }
            });
        }
        return product;
    }

    /**
     * Asynchronous request of polygon alerts. This method will return a RequestTextProduct that can be used to cancel the request.
     *
     * @param nw       the north -west coordinate.
     * @param se       the south - east coordinate.
     * @param callback the callback to be executed when the request ends.
     *
     * @return RequestTextProduct
     */
    public RequestTextProduct requestPolyAlerts(LatLng nw, LatLng se, RequestPolyAlertsCallback callback) {
        RequestTextProduct product = null;
        // With a null callback nothing is requested and null is returned. A null corner is
        // reported to the callback synchronously, and null is still returned.
        if (callback == null) {
            Log.e("VelocityWeatherAPI", "requestPolyAlerts : Callback can't be null");
        } else if (nw == null) {
            Log.e("VelocityWeatherAPI", "requestPolyAlerts : North-West coordinate can't be null");
            callback.onResponse(null, new Throwable("requestPolyAlerts : North-West coordinate can't be null"));
        } else if (se == null) {
            Log.e("VelocityWeatherAPI", "requestPolyAlerts : South-East coordinate can't be null");
            callback.onResponse(null, new Throwable("requestPolyAlerts : South-East coordinate can't be null"));
        } else {

            double n_lat = nw.latitude;
            double w_lon = nw.longitude;
            double s_lat = se.latitude;
            double e_lon = se.longitude;
            // When the box crosses the antimeridian the west edge lies east of the east edge, so
            // only the wider side of the box is kept. For example, w_lon 175 and e_lon -150 give
            // nwdiff 30 and sediff 5, so the west edge moves to -179.999 and the query covers
            // -179.999 to -150. On a tie, such as 170 and -170, the east edge becomes 179.999
            // instead.
            if (w_lon > e_lon) {
                double nwdiff = Math.abs(-180 - e_lon);
                double sediff = Math.abs(w_lon - 180);
                if (nwdiff > sediff) {
                    w_lon = -179.999;
                } else {
                    e_lon = 179.999;
                }
            }

            RequestParams params = new RequestParams();
            params.put("w_lon", Double.toString(w_lon));
            params.put("e_lon", Double.toString(e_lon));
            params.put("n_lat", Double.toString(n_lat));
            params.put("s_lat", Double.toString(s_lat));

            product = new RequestTextProduct("reports/alert/poly/region.json", params);

            final RequestTextProduct finalProduct = product;
            product.requestProduct(new RequestTextProduct.RequestTextProductCallback() {
                @Override
                public void onResponse(String response, Throwable error) {
                    if (response == null || error != null) {
                        callback.onResponse(null, error);
                        return;
                    }

                    try {
                        JSONObject json = new JSONObject(response);
                        JSONArray data = json.getJSONObject("alert").getJSONArray("data");
                        final Handler handler = new Handler();
                        (new Thread(new Runnable() {
                            @Override
                            public void run() {
                                final List<PolyAlert> alerts = parsePolyAlerts(data);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (finalProduct == null || finalProduct.isCanceled()) {
                                            callback.onResponse(null, new Throwable("The request was canceled"));
                                        } else {
                                            callback.onResponse(alerts, null);
                                        }
                                    }
                                });
                            }
                        })).start();
                    } catch (JSONException e) {
                        callback.onResponse(null, e);
                    }
                }
            });
        }
        return product;
    }

    //Parse a JSONArray of polygon alerts
    private List<PolyAlert> parsePolyAlerts(JSONArray json) {
        List<PolyAlert> alerts = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            try {
                JSONObject jsonAlert = json.getJSONObject(i);
                JSONArray coord = jsonAlert.getJSONObject("geometry").getJSONArray("coordinates");
                // Any alert with missing geometry, coordinates or code makes the whole entry throw
                // and be skipped, so the list may hold fewer alerts than the array. Alerts that
                // are already built are never dropped.
                PolyAlert alert = new PolyAlert(MediaManager.getInstance().getColorForAlertCode(jsonAlert.getString("code")));
                for (int j = 0; j < coord.length(); j++) {
                    JSONArray point = coord.getJSONArray(j);
                    // GeoJSON stores points as [longitude, latitude], so index 1 is the latitude
                    // and index 0 the longitude.
                    double lat = point.getDouble(1);
                    double lon = point.getDouble(0);
                    LatLng position = new LatLng(lat, lon);
                    alert.addPoint(position);
                }
                alerts.add(alert);
            } catch (JSONException ignored) {}
        }
        return alerts;
    }

    // ---------------
    // Alerts
    // ---------------

    /**
     * Asynchronous request alerts at specific coordinate. This method will return a RequestTextProduct that can be used to cancel the request.
     *
     * @param coordinate The coordinate to request the alerts.
     * @param callback   The callback to be executed when the request ends.
     *
     * @return RequestTextProduct
     */
    public RequestTextProduct requestAlerts(LatLng coordinate, RequestAlertsCallback callback) {
        RequestTextProduct product = null;
        if (callback == null) {
            Log.e("VelocityWeatherAPI", "requestAlerts : Callback can't be null");
        } else if (coordinate == null) {
            Log.e("VelocityWeatherAPI", "requestAlerts : Coordinate can't be null");
            callback.onResponse(null, new Throwable("requestAlerts : Coordinate can't be null"));
        } else {
            RequestParams params = new RequestParams();
            // The Locale.US format keeps a dot as the decimal separator whatever the device locale
            // is, and it rounds to five decimals, so 12.3456789 is sent as "12.34568".
            params.put("lon", String.format(Locale.US, "%.5f", coordinate.longitude));
            params.put("lat", String.format(Locale.US, "%.5f", coordinate.latitude));

            product = new RequestTextProduct("reports/alert/all-poly/point.json", params);

            final RequestTextProduct finalProduct = product;
            product.requestProduct(new RequestTextProduct.RequestTextProductCallback() {
                @Override
                public void onResponse(String response, Throwable error) {
                    // A transport failure or an empty body is passed on as is. The error may be
                    // null when only the response is missing.
                    if (error != null || response == null) {
                        callback.onResponse(null, error);
                        return;
                    }


                    try {
                        JSONObject json = new JSONObject(response);
                        // Parsing the envelope happens on this thread, so a malformed body reaches
                        // the callback synchronously through the catch below. Only the per-alert
                        // work moves to the worker thread.
                        final JSONArray data = json.getJSONObject("alert").getJSONArray("data");
                        final Handler handler = new Handler();
                        Thread T = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                final List<Alert> alerts = parseAlerts(data);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (finalProduct == null || finalProduct.isCanceled()) {
                                            callback.onResponse(null, new Throwable("The request was canceled"));
                                        } else {
                                            callback.onResponse(alerts, null);
                                        }
                                    }
                                });
                            }
                        });
                        T.start();
                    } catch (JSONException e) {
                        callback.onResponse(null, e);
                    }
                }
            });
        }
        return product;
    }

    //Parse a JSONArray of alerts
    private List<Alert> parseAlerts(JSONArray json) {
        List<Alert> alerts = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            // Entries that are not objects are skipped. Missing fields become null rather than
            // causing the alert to be rejected.
            JSONObject jsonAlert = json.optJSONObject(i);
            if (jsonAlert == null) {
                continue;
            }
            Alert alert = new Alert();
            alert.setText(jsonAlert.optString("text", null));
            alert.setValidEnd(jsonAlert.optString("valid_end", null));
            alert.setType(jsonAlert.optString("type", null));
            alert.setCode(jsonAlert.optString("code", null));

            alerts.add(alert);
        }
        return alerts;
    }

    // ---------------
    // Buoys
    // ---------------

    /**
     * Asynchronous request of buoy data. This method will return a RequestTextProduct that can be used to cancel the request.
     *
     * @param nw       the north - west coordinate.
     * @param se       the south - east coordinate.
     * @param callback the callback to be executed when the request ends.
     *
     * @return RequestTextProduct
     */
    public RequestTextProduct requestBuoys(LatLng nw, LatLng se, RequestBuoysCallback callback) {
        RequestTextProduct product = null;
        // With a null callback nothing is requested and null is returned. A null corner is
        // reported to the callback synchronously, and null is still returned.
        if (callback == null) {
            Log.e("VelocityWeatherAPI", "requestBuoys : Callback can't be null");
        } else if (nw == null) {
            Log.e("VelocityWeatherAPI", "requestBuoys : North-West coordinate can't be null");
            callback.onResponse(null, new Throwable("requestBuoys : North-West coordinate can't be null"));
        } else if (se == null) {
            Log.e("VelocityWeatherAPI", "requestBuoys : South-East coordinate can't be null");
            callback.onResponse(null, new Throwable("requestBuoys : South-East coordinate can't be null"));
        } else {

            double n_lat = nw.latitude;
            double w_lon = nw.longitude;
            double s_lat = se.latitude;
            double e_lon = se.longitude;
            // The same antimeridian handling as for polygon alerts: the narrower side of a box
            // that crosses the antimeridian is dropped, so the server always receives w_lon less
            // than e_lon.
            if (w_lon > e_lon) {
                double nwdiff = Math.abs(-180 - e_lon);
                double sediff = Math.abs(w_lon - 180);
                if (nwdiff > sediff) {
                    w_lon = -179.999;
                } else {
                    e_lon = 179.999;
                }
            }

            RequestParams params = new RequestParams();
            params.put("w_lon", Double.toString(w_lon));
            params.put("e_lon", Double.toString(e_lon));
            params.put("n_lat", Double.toString(n_lat));
            params.put("s_lat", Double.toString(s_lat));

            product = new RequestTextProduct("reports/buoy/region", params);

            final RequestTextProduct finalProduct = product;
            // The batch request yields a list of response bodies, and the buoys from all of them
            // are merged into one list.
            product.requestBatchProduct(new RequestTextProduct.BatchRequestTextProductCallback() {
                @Override
                public void onResponse(List<String> response, Throwable error) {
                    if (error != null || response == null) {
                        callback.onResponse(null, error);
                        return;
                    }

                    final Handler handler = new Handler();
                    Thread T = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Failures are handled per page: a page that is not valid JSON, or
                            // that lacks buoys.data, is ignored and the other pages still
                            // contribute. Entries that are not objects, or that parseBuoy rejects,
                            // are skipped.
                            List<Buoy> buoys = new ArrayList<>(response.size());

                            for (String json : response) {
                                try {
                                    JSONObject buoysJSON = new JSONObject(json);
                                    final JSONArray buoyslist = buoysJSON.getJSONObject("buoys").getJSONArray("data");
                                    for (int i = 0; i < buoyslist.length(); i++) {
                                        JSONObject jsonBuoy = buoyslist.optJSONObject(i);
                                        if (jsonBuoy == null) {
                                            continue;
                                        }
                                        Buoy buoy = parseBuoy(jsonBuoy);
                                        if (buoy != null) {
                                            buoys.add(buoy);
                                        }
                                    }
                                } catch (JSONException ignore) {
                                }
                            }

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (finalProduct == null || finalProduct.isCanceled()) {
                                        callback.onResponse(null, new Throwable("The request was canceled"));
                                    } else {
                                        callback.onResponse(buoys, null);
                                    }
                                }
                            });
                        }
                    });
                    T.start();
                }
            });
        }
        return product;
    }

    /**
     * Asynchronous request of buoy data. This method will return a RequestTextProduct that can be used to cancel the request.
     *
     * @param stationName The station name of the buoy.
     * @param callback    the callback to be executed when the request ends.
     *
     * @return RequestTextProduct
     */
    public RequestTextProduct requestBuoy(String stationName, RequestBuoyCallback callback) {
        RequestTextProduct product = null;
        if (callback == null) {
            Log.e("VelocityWeatherAPI", "requestBuoy : Callback can't be null");
        } else if (stationName == null || stationName.isEmpty()) {
            Log.e("VelocityWeatherAPI", "requestBuoy : stationName == null || stationName.isEmpty()");
            callback.onResponse(null, new Throwable("requestBuoy : stationName == null || stationName.isEmpty()"));
        } else {

            RequestParams params = new RequestParams();

            // The station name is placed into the path without encoding, so it must already be
            // valid in a URL path segment.
            product = new RequestTextProduct(String.format("reports/buoy/station/%s.json", stationName), params);

            final RequestTextProduct finalProduct = product;
            product.requestProduct(new RequestTextProduct.RequestTextProductCallback() {
                @Override
                public void onResponse(String response, Throwable error) {
                    if (error != null || response == null) {
                        callback.onResponse(null, error);
                        return;
                    }

                    try {
                        JSONObject buoyJson = new JSONObject(response);
                        // Here data is a single object, not an array as in the region requests. A
                        // missing buoys or data key goes to the error callback through
                        // JSONException.
                        final JSONObject jsonData = buoyJson.getJSONObject("buoys").getJSONObject("data");
                        final Handler handler = new Handler();
                        (new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // parseBuoy may return null when station coordinates or id are
                                // missing, and then the callback receives null with no error.
                                final Buoy buoy = parseBuoy(jsonData);

                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (finalProduct == null || finalProduct.isCanceled()) {
                                            callback.onResponse(null, new Throwable("The request was canceled"));
                                        } else {
                                            callback.onResponse(buoy, null);
                                        }
                                    }
                                });
                            }
                        })).start();
                    } catch (JSONException e) {
                        callback.onResponse(null, e);
                    }
                }
            });
        }
        return product;
    }

    /**
     * Asynchronous request of buoy data. This method will return a RequestTextProduct that can be used to cancel the request.
     *
     * @param callback the callback to be executed when the request ends.
     *
     * @return RequestTextProduct
     */
    public RequestTextProduct requestBuoys(RequestBuoysCallback callback) {
        RequestTextProduct product = null;
        if (callback == null) {
            Log.e("VelocityWeatherAPI", "requestBuoys : Callback can't be null");
        } else {

            RequestParams params = new RequestParams();

            product = new RequestTextProduct("reports/buoy/all", params);

            final RequestTextProduct finalProduct = product;
            product.requestBatchProduct(new RequestTextProduct.BatchRequestTextProductCallback() {
                @Override
                public void onResponse(List<String> response, Throwable error) {
                    if (error != null || response == null) {
                        callback.onResponse(null, error);
                        return;
                    }

                    final Handler handler = new Handler();
                    Thread T = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Failures are handled per page: a page that is not valid JSON, or
                            // that lacks buoys.data, is ignored and the other pages still
                            // contribute. Entries that are not objects, or that parseBuoy rejects,
                            // are skipped.
                            List<Buoy> buoys = new ArrayList<>(response.size());

                            for (String json : response) {
                                try {
                                    JSONObject buoysJSON = new JSONObject(json);
                                    final JSONArray buoyslist = buoysJSON.getJSONObject("buoys").getJSONArray("data");
                                    for (int i = 0; i < buoyslist.length(); i++) {
                                        JSONObject jsonBuoy = buoyslist.optJSONObject(i);
                                        if (jsonBuoy == null) {
                                            continue;
                                        }
                                        Buoy buoy = parseBuoy(jsonBuoy);
                                        if (buoy != null) {
                                            buoys.add(buoy);
                                        }
                                    }
                                } catch (JSONException ignore) {
                                }
                            }

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (finalProduct == null || finalProduct.isCanceled()) {
                                        callback.onResponse(null, new Throwable("The request was canceled"));
                                    } else {
                                        callback.onResponse(buoys, null);
                                    }
                                }
                            });
                        }
                    });
                    T.start();
                }
            });
        }
        return product;
    }

    /**
     * Builds a Buoy from one station entry and returns null unless both station coordinates and id
     * are present. Every other section is optional and is applied only when its object exists.
     * Missing numeric fields reach DataValue as NaN.
     */
    private Buoy parseBuoy(JSONObject jsonBuoy) {
        JSONObject station = jsonBuoy.optJSONObject("station");
        Buoy buoy = null;
        if (station != null) {
            JSONArray coordinates = station.optJSONArray("coordinates");
            String id = station.optString("id", null);
            if (coordinates != null && id != null) {
                // Station coordinates use [longitude, latitude] order. optDouble yields NaN for a
                // missing element rather than throwing.
                LatLng coordinate = new LatLng(coordinates.optDouble(1), coordinates.optDouble(0));
                buoy = new Buoy(coordinate, id);
                buoy.setName(station.optString("name", null));

                JSONObject elev = station.optJSONObject("elev");
                if (elev != null) {
                    buoy.setElevation(DataValue.getDataValue(elev.optDouble("value"), elev.optString("units", null)));
                }
            } else {
                return null;
            }
        } else {
            return null;
        }


        JSONObject temperature = jsonBuoy.optJSONObject("temperature");
        if (temperature != null) {
            buoy.setTemperature(DataValue.getDataValue(temperature.optDouble("value"), temperature.optString("units", null)));
            // Dew point, heat index and wind chill all take the units of the temperature object.
            buoy.setDewPoint(DataValue.getDataValue(temperature.optDouble("dew_point"), temperature.optString("units", null)));
            buoy.setHeatIndex(DataValue.getDataValue(temperature.optDouble("heat_index"), temperature.optString("units", null)));
            buoy.setWindChill(DataValue.getDataValue(temperature.optDouble("wind_chill"), temperature.optString("units", null)));
        }

        JSONObject pressure = jsonBuoy.optJSONObject("pressure");
        if (pressure != null) {
            buoy.setPressure(DataValue.getDataValue(pressure.optDouble("value"), pressure.optString("units", null)));
        }

        JSONObject wind = jsonBuoy.optJSONObject("wind");
        if (wind != null) {
            // Gust shares speed_units with speed, since the wind object gives a single unit for
            // both.
            buoy.setWindSpeed(DataValue.getDataValue(wind.optDouble("speed"), wind.optString("speed_units", null)));
            buoy.setWindDirection(DataValue.getDataValue(wind.optDouble("dir"), wind.optString("dir_units", null)));
            buoy.setWindGust(DataValue.getDataValue(wind.optDouble("gust"), wind.optString("speed_units", null)));
        }

        JSONObject wave = jsonBuoy.optJSONObject("wave");
        if (wave != null) {
            buoy.setWaweHeight(DataValue.getDataValue(wave.optDouble("height"), wave.optString("units", null)));

            JSONObject domPeriod = wave.optJSONObject("dom_period");
            if (domPeriod != null) {
                buoy.setWaweDomPeriod(DataValue.getDataValue(domPeriod.optDouble("value"), domPeriod.optString("units", null)));
            }
        }

        JSONObject waterTemperature = jsonBuoy.optJSONObject("water_temperature");
        if (waterTemperature != null) {
            buoy.setWaterTemperature(DataValue.getDataValue(waterTemperature.optDouble("value"), waterTemperature.optString("units", null)));
        }

        JSONObject relativeHumidity = jsonBuoy.optJSONObject("relative_humidity");
        if (relativeHumidity != null) {
            buoy.setRelativeHumidity(DataValue.getDataValue(relativeHumidity.optDouble("value"), relativeHumidity.optString("units", null)));
        }

        JSONObject tide = jsonBuoy.optJSONObject("tide");
        if (tide != null) {
            buoy.setRelativeHumidity(DataValue.getDataValue(tide.optDouble("value"), tide.optString("units", null)));
        }
        return buoy;
    }

    // ---------------
    // Lightning
    // ---------------

    /**
     * Asynchronous request of lightning strikes. This method will return a RequestTextProduct that can be used to cancel the request.
     *
     * @param nw       the north -west coordinate.
     * @param se       the south - east coordinate.
     * @param callback the callback to be executed when the request ends.
     *
     * @return RequestTextProduct
     */
    public RequestTextProduct requestLightningStrikes(LatLng nw, LatLng se, RequestLightningStrikesCallback callback) {
        RequestTextProduct product = null;
        // With a null callback nothing is requested and null is returned. A null corner is
        // reported to the callback synchronously, and null is still returned.
        if (callback == null) {
            Log.e("VelocityWeatherAPI", "requestLightningStrikes : Callback can't be null");
        } else if (nw == null) {
            Log.e("VelocityWeatherAPI", "requestLightningStrikes : North-West coordinate can't be null");
            callback.onResponse(null, new Throwable("requestLightningStrikes : North-West coordinate can't be null"));
        } else if (se == null) {
            Log.e("VelocityWeatherAPI", "requestLightningStrikes : South-East coordinate can't be null");
            callback.onResponse(null, new Throwable("requestLightningStrikes : South-East coordinate can't be null"));
        } else {

            double n_lat = nw.latitude;
            double w_lon = nw.longitude;
            double s_lat = se.latitude;
            double e_lon = se.longitude;
            // The same antimeridian handling as for polygon alerts: the narrower side of a box
            // that crosses the antimeridian is dropped, so the server always receives w_lon less
            // than e_lon.
            if (w_lon > e_lon) {
                double nwdiff = Math.abs(-180 - e_lon);
                double sediff = Math.abs(w_lon - 180);
                if (nwdiff > sediff) {
                    w_lon = -179.999;
                } else {
                    e_lon = 179.999;
                }
            }

            RequestParams params = new RequestParams();
            params.put("w_lon", Double.toString(w_lon));
            params.put("e_lon", Double.toString(e_lon));
            params.put("n_lat", Double.toString(n_lat));
            params.put("s_lat", Double.toString(s_lat));

            product = new RequestTextProduct("reports/lightning/region.json", params);

            final RequestTextProduct finalProduct = product;
            product.requestBatchProduct(new RequestTextProduct.BatchRequestTextProductCallback() {
                @Override
                public void onResponse(List<String> response, Throwable error) {
                    if (error != null || response == null) {
                        callback.onResponse(null, error);
                        return;
                    }

                    final Handler handler = new Handler();
                    Thread T = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Each response string is one page of results. A page that fails to
                            // parse is logged and skipped, so the callback can receive a partial
                            // or empty list without an error.
                            final List<LightningStrike> lightningStrikes = new ArrayList<>(response.size());
                            for (String json : response) {
                                JSONObject jsonObject;
                                try {
                                    jsonObject = new JSONObject(json);
                                    final JSONArray data = jsonObject.getJSONObject("lightning").getJSONArray("data");
                                    lightningStrikes.addAll(parseLightningStrikes(data));
                                } catch (JSONException e) {
                                    Log.w("VelocityWeatherAPI", "requestLightningStrikes : Error getting lightning data");
                                }
                            }

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (finalProduct == null || finalProduct.isCanceled()) {
                                        callback.onResponse(null, new Throwable("The request was canceled"));
                                    } else {
                                        callback.onResponse(lightningStrikes, null);
                                    }
                                }
                            });
                        }
                    });
                    T.start();
                }
            });
        }
        return product;
    }

    /**
     * Asynchronous request of lightning strikes. This method will return a RequestTextProduct that can be used to cancel the request.
     *
     * @param callback the callback to be executed when the request ends.
     *
     * @return RequestTextProduct
     */
    public RequestTextProduct requestLightningStrikes(RequestLightningStrikesCallback callback) {
        RequestTextProduct product = null;
        if (callback == null) {
            Log.e("VelocityWeatherAPI", "requestLightningStrikes : Callback can't be null");
        } else {

            // Requests the whole globe: latitudes -90 to 90 and longitudes -180 to just under 180.
            double n_lat = 90;
            double s_lat = -90;
            double w_lon = -180;
            // The east edge stops just short of 180 so that the world box keeps w_lon strictly
            // below e_lon and the two edges do not name the same meridian.
            double e_lon = 179.999;

            RequestParams params = new RequestParams();
            params.put("w_lon", Double.toString(w_lon));
            params.put("e_lon", Double.toString(e_lon));
            params.put("n_lat", Double.toString(n_lat));
            params.put("s_lat", Double.toString(s_lat));

            product = new RequestTextProduct("reports/lightning/region.json", params);

            final RequestTextProduct finalProduct = product;
            product.requestBatchProduct(new RequestTextProduct.BatchRequestTextProductCallback() {
                @Override
                public void onResponse(List<String> response, Throwable error) {
                    if (error != null || response == null) {
                        callback.onResponse(null, error);
                        return;
                    }

                    final Handler handler = new Handler();
                    Thread T = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Each response string is one page of results. A page that fails to
                            // parse is logged and skipped, so the callback can receive a partial
                            // or empty list without an error.
                            final List<LightningStrike> lightningStrikes = new ArrayList<>(response.size());
                            for (String json : response) {
                                JSONObject jsonObject;
                                try {
                                    jsonObject = new JSONObject(json);
                                    final JSONArray data = jsonObject.getJSONObject("lightning").getJSONArray("data");
                                    lightningStrikes.addAll(parseLightningStrikes(data));
                                } catch (JSONException e) {
                                    Log.w("VelocityWeatherAPI", "requestLightningStrikes : Error getting lightning data");
                                }
                            }

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (finalProduct == null || finalProduct.isCanceled()) {
                                        callback.onResponse(null, new Throwable("The request was canceled"));
                                    } else {
                                        callback.onResponse(lightningStrikes, null);
                                    }
                                }
                            });
                        }
                    });
                    T.start();
                }
            });
        }
        return product;
    }

}
