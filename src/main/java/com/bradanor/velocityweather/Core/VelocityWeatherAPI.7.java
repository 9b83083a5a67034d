package com.bradanor.velocityweather.Core;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.bradanor.velocityweather.Core.PointQuery.NumericPointQuery;
import com.bradanor.velocityweather.Core.PointQuery.PointQuery;
import com.bradanor.velocityweather.Core.PointQuery.TextPointQuery;
import com.bradanor.velocityweather.Core.PointQuery.VectorPointQuery;
import com.google.android.gms.maps.model.LatLng;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VelocityWeatherAPI {

    public interface RequestLocalStormReportsCallback {
        void onResponse(List<LocalStormReport> localStormReports, Throwable error);
    }

    /***
     * Returns a list of Local Storm Reports inside the region given by the coordinates.
     *
     * @param nw             The north-west coordinate
     * @param se             The south-east coordinate
     * @param localStormReportsCallback Callback to handle results
     */
    public RequestTextProduct requestLocalStormReports(
            final LatLng nw,
            final LatLng se,
            final RequestLocalStormReportsCallback localStormReportsCallback) {

        // Parameter check
        if (localStormReportsCallback == null) {
            Log.e("VelocityWeatherAPI", "requestLocalStormReports : Callback can't be null.");
            return null;
        } else if (nw == null) {
            Log.e("VelocityWeatherAPI", "requestLocalStormReports : North-West coordinate can't be null");
            localStormReportsCallback.onResponse(null, new Throwable("requestLocalStormReports : North-West coordinate can't be null"));
            return null;
        } else if (se == null) {
            Log.e("VelocityWeatherAPI", "requestLocalStormReports : South-East coordinate can't be null");
            localStormReportsCallback.onResponse(null, new Throwable("requestLocalStormReports : South-East coordinate can't be null"));
            return null;
        }

        // Longitude wrap
        double nwlongitude = nw.longitude, selongitude = se.longitude;

        // A north-west longitude east of the south-east one means the box crosses the 180th
        // meridian. Instead of sending a wrapped range, only the wider side of the meridian is
        // kept. For example, nw=170 and se=-160 give nwvar=20 and sevar=10, so the west edge
        // becomes -179.999 and the query covers -179.999 to -160.
        if (nw.longitude > se.longitude) {
            // This is the width of the part of the box west of -180, measured from the south-east
            // edge.
            double nwvar = Math.abs(-180 - se.longitude);
            // This is the width of the part of the box east of 180, measured from the north-west
            // edge.
            double sevar = Math.abs(nw.longitude - 180);
            // On a tie the east edge is clamped, so the query keeps the north-west side.
            if (nwvar > sevar) {
                nwlongitude = -179.999;
            } else {
                selongitude = 179.999;
            }
        }

        RequestParams params = new RequestParams();
        params.put("w_lon", Double.toString(nwlongitude));
        params.put("e_lon", Double.toString(selongitude));
        params.put("n_lat", Double.toString(nw.latitude));
        params.put("s_lat", Double.toString(se.latitude));

        RequestTextProduct product = new RequestTextProduct("reports/lsr/region", params);
        product.requestBatchProduct(new RequestTextProduct.BatchRequestTextProductCallback() {
            @Override
            public void onResponse(final List<String> response, Throwable error) {
                // A null response is reported with the error exactly as received, so the callback
                // may get null for both arguments.
                if (response == null || error != null) {
                    localStormReportsCallback.onResponse(null, error);
                    return;
                }

                // Once data received, parse it on a thread to not block the UI
                final Handler handler = new Handler();
                Thread parsingThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final List<LocalStormReport> localStormReports = new ArrayList<>(response.size());
                        // The batch request can return several response strings. Their reports are
                        // merged into one list in the order received.
                        for (String data : response) {
                            try {
                                JSONObject json = new JSONObject(data);
                                JSONArray jsonData = json.getJSONObject("lsrs").getJSONArray("data");

                                for (int i = 0; i < jsonData.length(); i++) {
                                    JSONObject item = jsonData.getJSONObject(i);
                                    LocalStormReport localStormReport = parseLocalStormReport(item);

                                    if (localStormReport != null) {
                                        localStormReports.add(localStormReport);
                                    }
                                }
                            } catch (JSONException e) {
                                // Unparsable responses are skipped
                            }
                        }

                        // Handler will post back on ui Thread
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Cancellation is checked only after parsing has finished. A
                                // request canceled at any point before this post reports an error
                                // instead of data.
                                if (product == null || product.isCanceled()) {
                                    localStormReportsCallback.onResponse(null, new Throwable("The request was canceled"));
                                    return;
                                }

                                localStormReportsCallback.onResponse(localStormReports, null);
                            }
                        });
                    }
                });

                //  Start parsing thread
                parsingThread.start();
            }
        });
        return product;
    }

    /**
     * Returns null when location, report, coordinates or report type is missing, and the caller
     * drops that entry. The other fields are optional and may be null.
     */
    private LocalStormReport parseLocalStormReport(JSONObject item) {
        // location element
        JSONObject locationElement = item.optJSONObject("location");
        // report element
        JSONObject reportElement = item.optJSONObject("report");

        if (locationElement == null || reportElement == null) {
            return null;
        }

        JSONArray jsonLocationCoordinates = locationElement.optJSONArray("coordinates");
        // A null default, rather than an empty string, lets a missing type be detected.
        String reportType = reportElement.optString("type", null);

        // Check if data is available
        if (jsonLocationCoordinates == null || reportType == null) {
            return null;
        }

        // Create local storm report object
        LatLng position = new LatLng(jsonLocationCoordinates.optDouble(1), jsonLocationCoordinates.optDouble(0));
        LocalStormReport report = new LocalStormReport(position, reportType);
        report.setSource(reportElement.optString("source", null));
        report.setMagnitude(reportElement.optString("magnitude", null));
        report.setNWSOffice(reportElement.optString("nws_office", null));
        report.setText(reportElement.optString("text", null));

        // Location
        report.setCounty(locationElement.optString("country", null));
        report.setCity(locationElement.optString("city", null));
        report.setState(locationElement.optString("state", null));
        return report;
    }


    public interface RequestMetarCallback {
        void onResponse(Condition metar, Throwable error);
    }

    /**
     * Returns a Condition for the nearest METAR within a radius of 500 of the provided coordinates, with a max age of 360.
     *
     * @param coord             The LatLng coordinate used to identify the nearest station to where the METAR is to be pulled from
     * @param responseCallback An instance of the RequestMetarCallback listener class
     */
    public RequestTextProduct requestMETAR(
            final LatLng coord,
            final RequestMetarCallback responseCallback) {

        // Parameter check
        if (responseCallback == null) {
            Log.e("VelocityWeatherAPI", "requestMETAR : Callback can't be null");
            return null;
        } else if (coord == null) {
            Log.e("VelocityWeatherAPI", "requestMETAR : Coordinate can't be null");
            responseCallback.onResponse(null, new Throwable("requestMETAR : Coordinate can't be null"));
            return null;
        }

        RequestParams params = new RequestParams();
        // Locale.US forces a dot as the decimal separator, whatever the device locale. Five
        // decimals keep about one metre of precision.
        params.put("lon", String.format(Locale.US, "%.5f", coord.longitude));
        params.put("lat", String.format(Locale.US, "%.5f", coord.latitude));
        // These are fixed search limits sent with every nearest-station request.
        params.put("within_radius", "500");
        params.put("max_age", "360");

        RequestTextProduct product = new RequestTextProduct("reports/metar/nearest.json", params);
        product.requestProduct(new RequestTextProduct.RequestTextProductCallback() {
            @Override
            public void onResponse(String data, Throwable error) {
                if (error != null || data == null) {
                    responseCallback.onResponse(null, error);
                    return;
                }

                try {
                    // Missing "metars" or "data" objects throw here, on the calling thread, and
                    // the exception is passed to the callback instead of starting a parse.
                    final JSONObject json = new JSONObject(data).getJSONObject("metars").getJSONObject("data");

                    // Parse data on other thread
                    final Handler handler = new Handler();
                    Thread parseThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Generate condition object
                            final Condition condition = parseCondition(json);

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Cancellation is checked on the response thread after
                                    // parsing, so a late cancel still suppresses the result.
                                    if (product == null || product.isCanceled()) {
                                        responseCallback.onResponse(null, new Throwable("The request was canceled"));
                                        return;
                                    }
                                    responseCallback.onResponse(condition, null);
                                }
                            });
                        }
                    });

                    parseThread.start();

                } catch (JSONException e) {
                    responseCallback.onResponse(null, e);
                }
            }
        });
        return product;
    }

    /**
     * Returns a Condition for the METAR within a specified radius of the provided coordinates.
     *
     * @param coord             The LatLng coordinate used to identify the nearest station to where the METAR is to be pulled from
     * @param radius           The search radius
     * @param responseCallback An instance of the RequestMetarCallback listener class
     */
    public RequestTextProduct requestMETAR(
            final LatLng coord,
            final float radius,
            final RequestMetarCallback responseCallback) {

        // Parameter check
        if (responseCallback == null) {
            Log.e("VelocityWeatherAPI", "requestMETAR : Callback can't be null");
            return null;
        } else if (coord == null) {
            Log.e("VelocityWeatherAPI", "requestMETAR : Coordinate can't be null");
            responseCallback.onResponse(null, new Throwable("requestMETAR : Coordinate can't be null"));
            return null;
        }

        // Performing request
        RequestParams params = new RequestParams();
        params.put("lon", String.format(Locale.US, "%.5f", coord.longitude));
        params.put("lat", String.format(Locale.US, "%.5f", coord.latitude));
        // The sign of the radius is dropped, so a negative radius searches the same distance as
        // its positive value.
        params.put("radius", String.format(Locale.US, "%.5f", Math.abs(radius)));

        RequestTextProduct product = new RequestTextProduct("reports/metar/radius.json", params);
        product.requestProduct(new RequestTextProduct.RequestTextProductCallback() {
            @Override
            public void onResponse(String data, Throwable error) {
                // Server error
                if (error != null || data == null) {
                    responseCallback.onResponse(null, error);
                    return;
                }

                // Request successful, handling response
                try {
                    final JSONObject json = new JSONObject(data).getJSONObject("metars").getJSONObject("data");

                    // Parse data on other thread
                    final Handler handler = new Handler();
                    Thread parseThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Generate condition object
                            final Condition condition = parseCondition(json);

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (product == null || product.isCanceled()) {
                                        responseCallback.onResponse(null, new Throwable("The request was canceled"));
                                        return;
                                    }

                                    responseCallback.onResponse(condition, null);
                                }
                            });
                        }
                    });

                    parseThread.start();

                }
                // Error while parsing
                catch (JSONException e) {
                    responseCallback.onResponse(null, e);
                }
            }
        });
        return product;
    }

    /**
     * Returns a Condition based on the specified METAR station identifier.
     *
     * @param station           The station identifier
     * @param responseCallback An instance of the RequestMetarCallback listener class
     */
    public RequestTextProduct requestMETAR(
            final String station,
            final RequestMetarCallback responseCallback) {

        // Parameter check
        if (responseCallback == null) {
            Log.e("VelocityWeatherAPI", "requestMETAR : Callback can't be null");
            return null;
        } else if (station == null || station.isEmpty()) {
            Log.e("VelocityWeatherAPI", "requestMETAR : station == null || station.isEmpty()");
            responseCallback.onResponse(null, new Throwable("requestMETAR : station == null || station.isEmpty()"));
            return null;
        }

        // The station text is not encoded before it goes into the path.
        RequestTextProduct product = new RequestTextProduct(String.format("reports/metar/station/%s.json", station), null);
        product.requestProduct(new RequestTextProduct.RequestTextProductCallback() {
            @Override
            public void onResponse(String data, Throwable error) {
                if (error != null || data == null) {
                    responseCallback.onResponse(null, error);
                    return;
                }

                try {
                    final JSONObject json = new JSONObject(data).getJSONObject("metars").getJSONObject("data");

                    // Parse the condition on other thread
                    final Handler handler = new Handler();
                    Thread parseThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Generate Condition object
                            final Condition condition = parseCondition(json);

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (product == null || product.isCanceled()) {
                                        responseCallback.onResponse(null, new Throwable("The request was canceled"));
                                        return;
                                    }
                                    responseCallback.onResponse(condition, null);
                                }
                            });
                        }
                    });

                    parseThread.start();

                } catch (JSONException e) {
                    responseCallback.onResponse(null, e);
                }
            }
        });
        return product;
    }

    /**
     * Every section is optional, and a missing object leaves that field unset. A missing numeric
     * value reaches DataValue as NaN.
     */
    private Condition parseCondition(JSONObject json) {

        Condition metar = new Condition();

        // cloud_cover elem
        JSONObject cloud_coverElem = json.optJSONObject("cloud_cover");
        if (cloud_coverElem != null) {
            metar.setCloudCoverText(cloud_coverElem.optString("text", null));
            metar.setCloudCover(DataValue.getDataValue(cloud_coverElem.optDouble("value"), cloud_coverElem.optString("units", null)));
        }

        // daylight
        metar.setDaylight(json.optBoolean("daylight"));

        // issuetime
        metar.setIssueTime(json.optString("issuetime", null));

        // raw_metar
        metar.setRawMetar(json.optString("raw_metar", null));

        // pressure elem
        JSONObject pressureElem = json.optJSONObject("pressure");
        if (pressureElem != null) {
            metar.setPressure(DataValue.getDataValue(pressureElem.optDouble("value"), pressureElem.optString("units", null)));

        }

        // relative_humidity elem
        JSONObject relative_humidityElem = json.optJSONObject("relative_humidity");
        if (relative_humidityElem != null) {
            metar.setRelativeHumidity(DataValue.getDataValue(relative_humidityElem.optDouble("value"), relative_humidityElem.optString("units", null)));
        }

        // temperature elem
        JSONObject temperatureElem = json.optJSONObject("temperature");
        if (temperatureElem != null) {
            metar.setTemperature(DataValue.getDataValue(temperatureElem.optDouble("value"), temperatureElem.optString("units", null)));
            // Dew point and heat index share the temperature units.
            metar.setDewPoint(DataValue.getDataValue(temperatureElem.optDouble("dew_point"), temperatureElem.optString("units", null)));
            metar.setHeatIndex(DataValue.getDataValue(temperatureElem.optDouble("heat_index"), temperatureElem.optString("units", null)));
        }

        // visibility elem
        JSONObject visibilityElem = json.optJSONObject("visibility");
        if (visibilityElem != null) {
            metar.setVisibility(DataValue.getDataValue(visibilityElem.optDouble("value"), visibilityElem.optString("units", null)));
        }

        // weather_code elem
        JSONObject weather_codeElem = json.optJSONObject("weather_code");
        if (weather_codeElem != null) {
            metar.setWeatherCodeValue(weather_codeElem.optString("value", null));
            metar.setWeatherCodeText(weather_codeElem.optString("text", null));
        }

        // wind elem
        JSONObject windElem = json.optJSONObject("wind");
        if (windElem != null) {
            metar.setWindSpeed(DataValue.getDataValue(windElem.optDouble("speed"), windElem.optString("speed_units", null)));
            metar.setWindDirection(DataValue.getDataValue(windElem.optDouble("dir"), windElem.optString("dir_units", null)));
            // Gust has no units key of its own and reuses the wind speed units.
            metar.setWindGust(DataValue.getDataValue(windElem.optDouble("gust"), windElem.optString("speed_units", null)));
        }

        // station elem
        JSONObject stationElem = json.optJSONObject("station");
        if (stationElem != null) {

            // Station coordinate
            JSONArray jsonLocationCoordinates = stationElem.optJSONArray("coordinates");
            // A station is attached only when it has coordinates, in longitude then latitude
            // order.
            if (jsonLocationCoordinates != null) {
                LatLng location = new LatLng(jsonLocationCoordinates.optDouble(1), jsonLocationCoordinates.optDouble(0));

                // Create station object
                Station station = new Station(location);
                station.setName(stationElem.optString("name", null));
                station.setStationId(stationElem.optString("id", null));
                // A missing priority becomes NaN.
                station.setPriority(stationElem.optDouble("priority"));

                // elev
                JSONObject elevElem = stationElem.optJSONObject("elev");
                if (elevElem != null) {
                    station.setElevation(DataValue.getDataValue(elevElem.optDouble("value"), elevElem.optString("units", null)));
                }

                // Assign station
                metar.setStation(station);
            }
        }
        return metar;
    }

    public interface RequestPointQueryCallback {
        void onResponse(PointQuery result, Throwable error);
    }

    /**
     * Returns the point query value of a product for an assigned lat/lon location.
     *
     * @param productName   Product code to query.
     * @param productConfig Product configuration to query.
     * @param instance      Product instance whose time is queried.
     * @param coord         Coordinate to query
     * @param callback      Callback receiving the PointQuery, null if nothing was found
     * @return The request, null if a parameter was invalid
     */
    public RequestTextProduct requestPointQuery(
            final String productName,
            final String productConfig,
            final ProductInstance instance,
            final LatLng coord,
            final RequestPointQueryCallback callback) {
        return requestPointQuery(productName, productConfig, instance.getTime(), null, coord, callback);
    }

    /**
     * Returns the point query value of a product for an assigned lat/lon location.
     *
     * @param productName   Product code to query.
     * @param productConfig Product configuration to query.
     * @param instanceTime  Product instance time to query.
     * @param validTime     Optional valid time, ignored when empty
     * @param coord         Coordinate to query
     * @param callback      Network request callback receiving the PointQuery
     */
    public RequestTextProduct requestPointQuery(final String productName,
                                                final String productConfig,
                                                final String instanceTime,
                                                final String validTime,
                                                final LatLng coord,
                                                final RequestPointQueryCallback callback) {
        // Parameter check
        if (callback == null) {
            Log.e("VelocityWeatherAPI", "requestPointQuery : Callback can't be null");
            return null;
        } else if (TextUtils.isEmpty(productName)) {
            Log.e("VelocityWeatherAPI", "requestPointQuery : TextUtils.isEmpty(productCode)");
            callback.onResponse(null, new Throwable("requestPointQuery : TextUtils.isEmpty(productCode)"));
            return null;
        } else if (TextUtils.isEmpty(productConfig)) {
            Log.e("VelocityWeatherAPI", "requestPointQuery : TextUtils.isEmpty(productConfig)");
            callback.onResponse(null, new Throwable("requestPointQuery : TextUtils.isEmpty(productConfig)"));
            return null;
        } else if (TextUtils.isEmpty(instanceTime)) {
            Log.e("VelocityWeatherAPI", "requestPointQuery : TextUtils.isEmpty(time)");
            callback.onResponse(null, new Throwable("requestPointQuery : TextUtils.isEmpty(time)"));
            return null;
        } else if (coord == null) {
            Log.e("VelocityWeatherAPI", "requestPointQuery : Coordinate can't be null");
            callback.onResponse(null, new Throwable("requestPointQuery : Coordinate can't be null"));
            return null;
        }

        // Performing request
        RequestParams params = new RequestParams();
        // Double.toString does not depend on the locale, so no Locale is needed here, unlike the
        // METAR requests.
        params.add("lat", Double.toString(coord.latitude));
        params.add("lon", Double.toString(coord.longitude));

        // Valid time is sent only when it is non-empty. Otherwise the server chooses it.
        if (!TextUtils.isEmpty(validTime)) {
            params.add("valid_time", validTime);
        }

        // The product name, config and instance time form the path, which is why each of them must
        // be non-empty.
        RequestTextProduct product = new RequestTextProduct(String.format("point/%s/%s/%s.json", productName, productConfig, instanceTime), params);
        product.requestProduct(new RequestTextProduct.RequestTextProductCallback() {
            @Override
            public void onResponse(String data, Throwable error) {
                if (data == null || error != null) {
                    callback.onResponse(null, error);
                    return;
                }

                try {
                    final JSONObject jsonData = new JSONObject(data);

                    // Parse data on other thread
                    final Handler handler = new Handler();
                    Thread parseThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Parse point query
                            final PointQuery pointQuery = parsePointQuery(jsonData, productName);

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (product == null || product.isCanceled()) {
                                        callback.onResponse(null, new Throwable("The request was canceled"));
                                        return;
                                    }
                                    callback.onResponse(pointQuery, null);
                                }
                            });
                        }
                    });

                    parseThread.start();

                } catch (JSONException e) {
                    callback.onResponse(null, e);
                }
            }
        });
        return product;
    }

    /**
     * Shapes are tested in a fixed order and the first match wins. A response with both
     * value/units and text becomes numeric. With magnitude present, a "from" direction is used
     * before a "to" direction. Returns null when no known shape matches, and that null is
     * delivered as a successful result.
     */
    private PointQuery parsePointQuery(JSONObject jsonData, String productName) {
        PointQuery pointQuery = null;

        // Numeric point query
        if (jsonData.has("value") && jsonData.has("units") && jsonData.has("prefix")) {
            DataValue dataValue = DataValue.getDataValue(jsonData.optDouble("value"), jsonData.optString("units"));
            pointQuery = new NumericPointQuery(productName, dataValue, jsonData.optString("prefix"));
        } else if (jsonData.has("value") && jsonData.has("units")) {
            DataValue dataValue = DataValue.getDataValue(jsonData.optDouble("value"), jsonData.optString("units"));
            pointQuery = new NumericPointQuery(productName, dataValue);
        }
        // Text point query
        else if (jsonData.has("text")) {
            pointQuery = new TextPointQuery(productName, jsonData.optString("text"));
        }
        // Vector point query
        else if (jsonData.has("from_cardinal_direction") && jsonData.has("from_direction")
                && jsonData.has("magnitude") && jsonData.has("magnitude_units")) {

            String direction = jsonData.optString("from_cardinal_direction");
            // A non-numeric direction is read as 0.
            int degrees = jsonData.optInt("from_direction");
            DataValue dataValue = DataValue.getDataValue(jsonData.optDouble("magnitude"), jsonData.optString("magnitude_units"));

            pointQuery = new VectorPointQuery(productName, direction, degrees, dataValue);
        } else if (jsonData.has("to_cardinal_direction") && jsonData.has("to_direction")
                && jsonData.has("magnitude") && jsonData.has("magnitude_units")) {

            String direction = jsonData.optString("to_cardinal_direction");
            int degrees = jsonData.optInt("to_direction");
            DataValue dataValue = DataValue.getDataValue(jsonData.optDouble("magnitude"), jsonData.optString("magnitude_units"));

            pointQuery = new VectorPointQuery(productName, direction, degrees, dataValue);
        } else if (jsonData.has("magnitude") && jsonData.has("magnitude_units")) {
            DataValue dataValue = DataValue.getDataValue(jsonData.optDouble("magnitude"), jsonData.optString("magnitude_units"));
            pointQuery = new VectorPointQuery(productName, dataValue);
        } else if (jsonData.has("to_cardinal_direction") && jsonData.has("to_direction")) {

            String direction = jsonData.optString("to_cardinal_direction");
            int degrees = jsonData.optInt("to_direction");

            pointQuery = new VectorPointQuery(productName, direction, degrees);

        } else if (jsonData.has("from_cardinal_direction") && jsonData.has("from_direction")) {

            String direction = jsonData.optString("from_cardinal_direction");
            int degrees = jsonData.optInt("from_direction");

            pointQuery = new VectorPointQuery(productName, direction, degrees);

        }

        return pointQuery;
    }

    /**
     * ******************* Storm Vector ********************
     **/
    public interface RequestStormVectorsCallback {
        void onResponse(List<StormVector> stormVectors, Throwable error);
    }

    /***
     * Returns a list of all extended Baron storm vectors.
     *
     * @param stormVectorCallback Callback to handle results
     */
    public RequestTextProduct requestBaronStormVectors(final RequestStormVectorsCallback stormVectorCallback) {

        // Parameter check
        if (stormVectorCallback == null) {
            Log.e("VelocityWeatherAPI", "requestBaronStormVectors : Callback can't be null");
            return null;
        }

        RequestParams params = new RequestParams();
        // Extended data is requested for every storm vector query.
        params.put("extended", "1");

        RequestTextProduct product = new RequestTextProduct("reports/stormvector/baron/all.json", params);
        product.requestBatchProduct(new RequestTextProduct.BatchRequestTextProductCallback() {
            @Override
            public void onResponse(final List<String> response, Throwable error) {
                if (response == null || error != null) {
                    stormVectorCallback.onResponse(null, error);
                    return;
                }

                // Once data were received, parse them on a different Thread to not block the UI
                final Handler handler = new Handler();
                Thread parseThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // List of storm vectors
                        final List<StormVector> stormVectors = new ArrayList<>(response.size());

                        // Responses from all batch pages are merged, and a page that fails to
                        // parse is skipped with no error.
                        for (String data : response) {
                            try {
                                // Storm vector object response data
                                JSONObject json = new JSONObject(data);
                                JSONArray stormVectorsElem = json.getJSONObject("stormvectors").getJSONArray("data");
                                // parseStormVectors is given each page's data array, and whatever
                                // it returns is appended.
                                stormVectors.addAll(parseStormVectors(stormVectorsElem));
                            } catch (JSONException e) {
                                // Unparsable responses are skipped
                            }
                        }

                        // Handler will post back on ui Thread
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (product == null || product.isCanceled()) {
                                    stormVectorCallback.onResponse(null, new Throwable("The request was canceled"));
                                    return;
                                }

                                stormVectorCallback.onResponse(stormVectors, null);
                            }
                        });
                    }
                });

                // Start parsing thread
                parseThread.start();
            }
        });
        return product;
    }

    /***
     * Returns a list of extended Baron storm vectors around a coordinate.
     *
     * @param coord               The LatLng coordinate to search around
     * @param radius              The desired search radius, at least 1
     * @param stormVectorCallback Callback to handle results
     */
    public RequestTextProduct requestBaronStormVectors(final LatLng coord, final int radius, final RequestStormVectorsCallback stormVectorCallback) {

        // Parameter check
        if (stormVectorCallback == null) {
            Log.e("VelocityWeatherAPI", "requestBaronStormVectors : Callback can't be null");
            return null;
        } else if (radius < 1) {
            Log.e("VelocityWeatherAPI", "requestBaronStormVectors : radius can't be < 1");
            stormVectorCallback.onResponse(null, new Throwable("requestBaronStormVectors : radius can't be < 1"));
            return null;
        } else if (coord == null) {
            Log.e("VelocityWeatherAPI", "requestBaronStormVectors : Coordinate can't be null");
            stormVectorCallback.onResponse(null, new Throwable("requestBaronStormVectors : Coordinate can't be null"));
            return null;
        }

        // Performing request
        RequestParams params = new RequestParams();
        params.put("lat", Double.toString(coord.latitude));
        params.put("lon", Double.toString(coord.longitude));
        // Integer radius goes out unchanged, with no unit conversion.
        params.put("radius", Integer.toString(radius));
        params.put("extended", "1");

        RequestTextProduct product = new RequestTextProduct("stormvector/baron/radius", params);
        product.requestBatchProduct(new RequestTextProduct.BatchRequestTextProductCallback() {
            @Override
            public void onResponse(final List<String> response, Throwable error) {
                if (response == null || error != null) {
                    stormVectorCallback.onResponse(null, error);
                    return;
                }

                // Once data were received, parse them on a different Thread to not block the UI
                final Handler handler = new Handler();
                Thread parseThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // List of storm vectors
                        final List<StormVector> stormVectors = new ArrayList<>(response.size());

                        for (String data : response) {
                            try {
                                // Data parsing
                                JSONObject json = new JSONObject(data);
                                JSONArray stormVectorsElem = json.getJSONObject("stormvectors").getJSONArray("data");
                                stormVectors.addAll(parseStormVectors(stormVectorsElem));
                            } catch (JSONException e) {
                                // Unparsable responses are skipped
                            }
                        }

                        // Handler will post back on ui Thread
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The result is discarded as canceled when the request was
                                // canceled while the data was parsing.
                                if (product == null || product.isCanceled()) {
                                    stormVectorCallback.onResponse(null, new Throwable("The request was canceled"));
                                    return;
                                }
                                stormVectorCallback.onResponse(stormVectors, null);
                            }
                        });
                    }
                });
                // Start parsing Thread
                parseThread.start();
            }
        });
        return product;
    }
}
