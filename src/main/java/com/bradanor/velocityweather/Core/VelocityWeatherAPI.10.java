package com.bradanor.velocityweather.Core;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import com.bradanor.velocityweather.Core.PointQuery.PointQuery;
import com.bradanor.velocityweather.Utilities.AsyncTask;
import com.bradanor.velocityweather.Utilities.Geocoder;
import com.bradanor.velocityweather.Utilities.Placemark;
import com.google.android.gms.maps.model.LatLng;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VelocityWeatherAPI {

    /**
     * Builds the hurricane list from separate history and cone requests. It returns null when the
     * callback is null or maxAge is negative, and in the latter case it reports the error through
     * the callback.
     */
    public AsyncTask requestTropicalHurricanes(int maxAge, RequestTropicalHurricanesCallback callback) {
        // Collects the results of the history and cone requests
        class Response {
            final List<TropicalHistory> histories = new ArrayList<>();
            final List<TropicalCone> cones = new ArrayList<>();
            Throwable error;
        }

        AsyncTask<Void, Void, Response> task = null;
        if (callback == null) {
            Log.e("VelocityWeatherAPI", "requestTropicalHurricanes : Callback can't be null");
        } else if (maxAge < 0) {
            Log.e("VelocityWeatherAPI", "requestTropicalHurricanes : maxAge can't be < 0");
            // On a negative maxAge the callback is called at once on the caller's thread, and null
            // is returned instead of a task.
            callback.onResponse(null, new Throwable("requestTropicalHurricanes : maxAge can't be < 0"));
        } else {
            task = new AsyncTask<Void, Void, Response>() {
                @Override
                protected void onPostExecute(Response response) {
                    super.onPostExecute(response);
                    Handler handler = new Handler();
                    // Merging runs off the main thread. The Handler is created first, inside
                    // onPostExecute, so the final callback is posted back to the thread that ran
                    // onPostExecute.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            List<TropicalHurricane> hurricanes = new ArrayList<>();
                            // Histories drive the result when any exist: one hurricane per
                            // history, and cones that match no history name are dropped. With no
                            // histories, one hurricane is built per cone instead.
                            if (!response.histories.isEmpty()) {
                                // A single placeholder cone is shared by every hurricane that gets
                                // no matching cone, so none of them holds a null cone.
                                TropicalCone nullCone = new TropicalCone("Null Cone");
                                for (TropicalHistory history : response.histories) {
                                    TropicalHurricane hurricane = new TropicalHurricane(history.getName(), history,
                                            nullCone);
                                    hurricanes.add(hurricane);
                                }
                                // Attach each cone to the hurricane with the same name
                                for (TropicalCone cone : response.cones) {
                                    for (TropicalHurricane hurricane : hurricanes) {
                                        if (TextUtils.equals(cone.getName(), hurricane.getHistory().getName())) {
                                            hurricane.setCone(cone);
                                            // Only the first hurricane with a matching name gets
                                            // the cone, so duplicate history names leave later
                                            // duplicates on the placeholder.
                                            break;
                                        }
                                    }
                                }
                            } else {
                                // A single placeholder history is shared by every cone-only
                                // hurricane, so getHistory() is never null on these hurricanes.
                                TropicalHistory nullHistory = new TropicalHistory("Null History");
                                for (TropicalCone cone : response.cones) {
                                    TropicalHurricane hurricane = new TropicalHurricane(cone.getName(), nullHistory,
                                            cone);
                                    hurricanes.add(hurricane);
                                }
                            }
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onResponse(hurricanes, response.error);
                                }
                            });
                        }
                    }).start();
                }

                @Override
                protected Response doInBackground(Void... params) {
                    Response response = new Response();
                    // Waits for both the history and the cone requests
                    CountDownLatch latch = new CountDownLatch(2);
                    VelocityWeatherAPI.this.requestTropicalHistories(maxAge, new RequestTropicalHistoriesCallback() {
                        @Override
                        public void onResponse(List<TropicalHistory> histories, Throwable error) {
                            if (histories != null && error == null) {
                                response.histories.addAll(histories);
                            }
                            // The error is written even on success, so whichever request answers
                            // last decides response.error. A failed history request can be hidden
                            // by a later successful cone request that writes null here.
                            response.error = error;
                            latch.countDown();
                        }
                    });
                    VelocityWeatherAPI.this.requestTropicalCones(maxAge, new RequestTropicalConesCallback() {
                        @Override
                        public void onResponse(List<TropicalCone> cones, Throwable error) {
                            if (cones != null && error == null) {
                                response.cones.addAll(cones);
                            }
                            // Same last-writer rule as the history callback: this assignment can
                            // replace an error the history request already stored.
                            response.error = error;
                            latch.countDown();
                        }
                    });
                    // If the wait is interrupted, the partly filled response is returned anyway,
                    // so the callback may receive fewer histories or cones than the server sent.
                    try {
                        latch.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    return response;
                }
            }.execute(new Void[0]);
        }
        return task;
    }

    /**
     * Requests tropical histories no older than maxAge. The result can span several batch
     * responses, and every response is parsed and concatenated.
     */
    public RequestTextProduct requestTropicalHistories(int maxAge, RequestTropicalHistoriesCallback callback) {
        RequestTextProduct textProduct = null;
        if (callback == null) {
            Log.e("VelocityWeatherAPI", "requestTropicalHistories : Callback can't be null");
        } else if (maxAge < 0) {
            Log.e("VelocityWeatherAPI", "requestTropicalHistories : maxAge can't be < 0");
            callback.onResponse(null, new Throwable("requestTropicalHistories : maxAge can't be < 0"));
        } else {
            RequestParams params = new RequestParams();
            params.put("max_age", Integer.toString(maxAge));
            textProduct = new RequestTextProduct("reports/tropical/tropical_history/us/all.json", params);
            RequestTextProduct product = textProduct;
            textProduct.requestBatchProduct(new RequestTextProduct.BatchRequestTextProductCallback() {
                @Override
                public void onResponse(List<String> response, Throwable error) {
                    if (response != null && error == null) {
                        Handler handler = new Handler();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The list is sized by the number of batch responses, not by the
                                // number of histories. Each response can add any number of
                                // histories.
                                List<TropicalHistory> histories = new ArrayList<>(response.size());
                                for (String data : response) {
                                    try {
                                        JSONArray jsonData = new JSONObject(data).getJSONObject("tropical_history")
                                                .getJSONArray("data");
                                        histories.addAll(VelocityWeatherAPI.this.parseTropicalHistory(jsonData));
                                    } catch (JSONException e) {}
                                }
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Cancellation is checked only after parsing finishes. A
                                        // request canceled during parsing still reports an error
                                        // instead of results.
                                        if (product != null && !product.isCanceled()) {
                                            callback.onResponse(histories, null);
                                        } else {
                                            callback.onResponse(null, new Throwable("The request was canceled"));
                                        }
                                    }
                                });
                            }
                        }).start();
                    } else {
                        // This error path runs on whatever thread delivered the batch response,
                        // unlike the success path, which is posted through the handler.
                        callback.onResponse(null, error);
                    }
                }
            });
        }
        return textProduct;
    }

    /**
     * Every item becomes a history even when it has no points. Items whose points field is missing
     * or not an array are left out completely.
     */
    private List<TropicalHistory> parseTropicalHistory(JSONArray jsonData) {
        List<TropicalHistory> histories = new ArrayList<>();
        // Times are parsed as UTC in the form "2020-01-02T03:04:05Z". The format is created per
        // call because SimpleDateFormat is not thread-safe.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        for (int i = 0; i < jsonData.length(); i++) {
            JSONObject itemData = jsonData.optJSONObject(i);
            if (itemData != null) {
                TropicalHistory history = new TropicalHistory(itemData.optString("name"));
                JSONArray jsonPoints = itemData.optJSONArray("points");
                if (jsonPoints != null) {
                    for (int j = 0; j < jsonPoints.length(); j++) {
                        JSONObject jsonPoint = jsonPoints.optJSONObject(j);
                        if (jsonPoint != null) {
                            JSONArray jsonCoordinate = jsonPoint.optJSONArray("coordinates");
                            if (jsonCoordinate != null) {
                                // GeoJSON order is [longitude, latitude], so index 1 becomes the
                                // latitude and index 0 the longitude.
                                TropicalPoint point = new TropicalPoint(new LatLng(jsonCoordinate.optDouble(1),
                                        jsonCoordinate.optDouble(0)));
                                point.setName(history.getName());
                                JSONObject jsonWind = jsonPoint.optJSONObject("wind");
                                if (jsonWind != null) {
                                    // Sustained wind and gust share one units field from the wind
                                    // object.
                                    point.setWindMaxSustained(DataValue.getDataValue(jsonWind.optDouble("max_sustained"),
                                            jsonWind.optString("units", null)));
                                    point.setWindGust(DataValue.getDataValue(jsonWind.optDouble("gust"),
                                            jsonWind.optString("units", null)));
                                    JSONObject classification = jsonWind.optJSONObject("classification");
                                    if (classification != null) {
                                        point.setClassificationText(classification.optString("text", null));
                                        point.setClassificationValue(classification.optString("value", null));
                                    }
                                }
                                // A missing or unparseable time leaves the point's time unset, but
                                // the point is still added.
                                try {
                                    String time = jsonPoint.optString("time");
                                    point.setTime(simpleDateFormat.parse(time));
                                } catch (ParseException e) {}
                                history.addPoint(point);
                            }
                        }
                    }
                    histories.add(history);
                }
            }
        }
        return histories;
    }

    public AsyncTask requestNexradStations(RequestStationsCallback callback) {
        AsyncTask task;
        if (callback == null) {
            Log.e("VelocityWeatherAPI", "requestNexradStations : Callback can't be null");
            task = null;
        } else {
            Session session = Engine.getInstance().activeSession();
            task = session.performRequestByUrl("http://maps.tiles.example/sites/all/modules/custom/cgt_dashboard/js/nexrad.json",
                    new Session.RequestTextCallback() {
                @Override
                public void onResponse(String response, Throwable error) {
                    if (response != null && error == null) {
                        try {
                            // This parse runs on the caller's thread so that a missing NEXRAD
                            // array is reported synchronously through the catch below. Only the
                            // per-station parsing is moved to a worker thread.
                            JSONArray jsonResp = new JSONObject(response).getJSONArray("NEXRAD");
                            Handler handler = new Handler();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    List<Station> stations = VelocityWeatherAPI.this.parseNexradStation(jsonResp);
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onResponse(stations, null);
                                        }
                                    });
                                }
                            }).start();
                        } catch (JSONException e) {
                            callback.onResponse(null, e);
                        }
                    } else {
                        callback.onResponse(null, error);
                    }
                }
            });
        }
        return task;
    }

    /**
     * Each NEXRAD item is an array laid out as [name, longitude, latitude]. Items that are not
     * arrays are skipped.
     */
    private List<Station> parseNexradStation(JSONArray json) {
        List<Station> points = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            JSONArray item = json.optJSONArray(i);
            if (item != null) {
                Station point = new Station(new LatLng(item.optDouble(2), item.optDouble(1)));
                point.setName(item.optString(0, null));
                points.add(point);
            }
        }
        return points;
    }

    public AsyncTask requestStations(RequestStationsCallback callback) {
        AsyncTask task;
        if (callback == null) {
            Log.e("VelocityWeatherAPI", "requestStations : Callback can't be null");
            task = null;
        } else {
            Session session = Engine.getInstance().activeSession();
            task = session.performRequestByUrl("http://maps.tiles.example/sites/all/modules/custom/cgt_dashboard/js/drop-pins.json",
                    new Session.RequestTextCallback() {
                @Override
                public void onResponse(String response, Throwable error) {
                    if (response != null && error == null) {
                        try {
                            JSONArray jsonResp = new JSONObject(response).getJSONArray("stations");
                            Handler handler = new Handler();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    List<Station> stations = VelocityWeatherAPI.this.parseStations(jsonResp);
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onResponse(stations, null);
                                        }
                                    });
                                }
                            }).start();
                        } catch (JSONException e) {
                            callback.onResponse(null, e);
                        }
                    } else {
                        callback.onResponse(null, error);
                    }
                }
            });
        }
        return task;
    }

    /**
     * Station items are laid out as [id, latitude, longitude, priority], which is a different
     * coordinate order from the NEXRAD list. The first element is used as both the name and the
     * station id.
     */
    private List<Station> parseStations(JSONArray json) {
        List<Station> stations = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            JSONArray item = json.optJSONArray(i);
            if (item != null) {
                Station station = new Station(new LatLng(item.optDouble(1), item.optDouble(2)));
                station.setName(item.optString(0, null));
                station.setStationId(item.optString(0, null));
                station.setPriority(item.optInt(3));
                stations.add(station);
            }
        }
        return stations;
    }

    /**
     * The row length selects the layout. Six elements hold [state, city, id, lat, lon, priority],
     * and five hold the same without the id. Rows of any other length are dropped.
     */
    private List<Station> parseTDWRStations(JSONArray json) {
        List<Station> tdwrPoints = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            JSONArray item = json.optJSONArray(i);
            if (item != null) {
                if (item.length() == 6) {
                    Station point = new Station(new LatLng(item.optDouble(3), item.optDouble(4)));
                    point.setState(item.optString(0, null));
                    point.setCity(item.optString(1, null));
                    point.setStationId(item.optString(2, null));
                    point.setPriority(item.optInt(5));
                    tdwrPoints.add(point);
                } else if (item.length() == 5) {
                    Station point = new Station(new LatLng(item.optDouble(2), item.optDouble(3)));
                    point.setState(item.optString(0, null));
                    point.setCity(item.optString(1, null));
                    point.setPriority(item.optInt(4));
                    tdwrPoints.add(point);
                }
            }
        }
        return tdwrPoints;
    }

    /**
     * Both productCode and productConfig must be non-empty. Otherwise the callback gets an error
     * immediately and null is returned.
     */
    public AsyncTask requestLegends(String productCode, String productConfig, RequestProductLegendsCallback callback) {
        AsyncTask task = null;
        if (callback == null) {
            Log.e("VelocityWeatherAPI", "requestProductLegends : Callback can't be null");
        } else if (productCode != null && !productCode.isEmpty()) {
            if (productConfig != null && !productConfig.isEmpty()) {
                Session session = Engine.getInstance().activeSession();
                // Keeps only the base product code when the code carries a suffix
                String pattern = "([a-zA-Z0-9]{3}-[a-zA-Z0-9]x[a-zA-Z0-9]{4}-[a-zA-Z0-9])(.*)";
                String url = String.format("http://static.legends.example/legends/%s/%s/legend.json",
                        productCode.matches(pattern) ? productCode.replaceAll(pattern, "$1") : productCode,
                        productConfig);
                task = session.performRequestByUrl(url, new Session.RequestTextCallback() {
                    @Override
                    public void onResponse(String response, Throwable error) {
                        if (response != null && error == null) {
                            try {
                                // If the top-level palettes array is missing, the failure is
                                // reported synchronously. A malformed individual palette is
                                // skipped later without an error.
                                JSONArray jsonPalettes = new JSONObject(response).getJSONArray("palettes");
                                Handler handler = new Handler();
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        List<Legend> legends = new ArrayList<>();
                                        for (int i = 0; i < jsonPalettes.length(); i++) {
                                            // A palette with any bad entry is dropped entirely,
                                            // because the exception leaves the loop before
                                            // legends.add runs.
                                            try {
                                                JSONArray jsonEntries = jsonPalettes.getJSONObject(i)
                                                        .getJSONArray("entries");
                                                Legend legend = new Legend();
                                                for (int j = 0; j < jsonEntries.length(); j++) {
                                                    JSONObject jsonItem = jsonEntries.getJSONObject(j);
                                                    legend.addItemWithRGBA(jsonItem.getString("color"),
                                                            jsonItem.getString("value"));
                                                }
                                                legends.add(legend);
                                            } catch (JSONException e) {}
                                        }
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                callback.onResponse(legends, null);
                                            }
                                        });
                                    }
                                }).start();
                            } catch (JSONException e) {
                                callback.onResponse(null, e);
                            }
                        } else {
                            callback.onResponse(null, error);
                        }
                    }
                });
            } else {
                Log.e("VelocityWeatherAPI", "requestProductLegends : productConfig == null || productConfig.isEmpty()");
                callback.onResponse(null,
                        new Throwable("requestProductLegends : productConfig == null || productConfig.isEmpty()"));
            }
        } else {
            Log.e("VelocityWeatherAPI", "requestProductLegends : productCode == null || productCode.isEmpty()");
            callback.onResponse(null,
                    new Throwable("requestProductLegends : productCode == null || productCode.isEmpty()"));
        }
        return task;
    }

    /**
     * Needs at least three points to describe a polygon. Fewer points report an error immediately
     * and return null.
     */
    public RequestTextProduct requestCities(List<LatLng> points, RequestCitiesCallback callback) {
        RequestTextProduct textProduct;
        if (callback == null) {
            Log.e("VelocityWeatherAPI", "requestCities : Callback can't be null");
            textProduct = null;
        } else if (points != null && !points.isEmpty() && points.size() >= 3) {
            // Shape is a "|"-separated list of "lon,lat" pairs
            String shape = String.format(Locale.US, "%f,%f", Double.valueOf(points.get(0).longitude),
                    Double.valueOf(points.get(0).latitude));
            for (int i = 1; i < points.size(); i++) {
                shape = shape + String.format(Locale.US, "|%f,%f", Double.valueOf(points.get(i).longitude),
                        Double.valueOf(points.get(i).latitude));
            }
            RequestParams params = new RequestParams();
            // The whole shape string is encoded so that the "|" and "," separators travel intact
            // as a single parameter value.
            params.put("shape", URLEncoder.encode(shape));
            textProduct = new RequestTextProduct("reports/city/shape", params);
            RequestTextProduct product = textProduct;
            textProduct.requestBatchProduct(new RequestTextProduct.BatchRequestTextProductCallback() {
                @Override
                public void onResponse(List<String> response, Throwable error) {
                    if (response != null && error == null) {
                        Handler handler = new Handler();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                List<Placemark> placemarks = new ArrayList<>();
                                for (String data : response) {
                                    try {
                                        JSONArray jsonData = new JSONObject(data).getJSONObject("city")
                                                .getJSONArray("data");
                                        for (int i = 0; i < jsonData.length(); i++) {
                                            JSONObject item = jsonData.optJSONObject(i);
                                            if (item != null) {
                                                Placemark placemark = VelocityWeatherAPI.this.parseCity(item);
                                                // Cities without coordinates are dropped, because
                                                // parseCity returns null for them.
                                                if (placemark != null) {
                                                    placemarks.add(placemark);
                                                }
                                            }
                                        }
                                    } catch (JSONException e) {}
                                }
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (product != null && !product.isCanceled()) {
                                            callback.onResponse(placemarks, null);
                                        } else {
                                            callback.onResponse(null, new Throwable("The request was canceled"));
                                        }
                                    }
                                });
                            }
                        }).start();
                    } else {
                        callback.onResponse(null, error);
                    }
                }
            });
        } else {
            Log.e("VelocityWeatherAPI", "requestCities : points == null || points.isEmpty() || points.size() < 3");
            callback.onResponse(null,
                    new Throwable("requestCities : points == null || points.isEmpty() || points.size() < 3"));
            textProduct = null;
        }
        return textProduct;
    }

    /**
     * Returns null when coordinates are missing. Missing region, country or population leaves
     * state and country empty and rank 0.
     */
    private Placemark parseCity(JSONObject json) {
        JSONArray coordinates = json.optJSONArray("coordinates");
        Placemark placemark;
        if (coordinates != null) {
            // Coordinates are in [longitude, latitude] order, the same as the tropical points.
            LatLng latLng = new LatLng(coordinates.optDouble(1), coordinates.optDouble(0));
            String city = json.optString("city");
            String state = "";
            JSONObject region = json.optJSONObject("region");
            if (region != null) {
                state = region.optString("code");
            }
            String country = "";
            JSONObject jsonCountry = json.optJSONObject("country");
            if (jsonCountry != null) {
                country = jsonCountry.optString("code");
            }
            int rank = 0;
            JSONObject population = json.optJSONObject("population");
            if (population != null) {
                rank = population.optInt("rank");
            }
            placemark = new Placemark(city, country, Geocoder.getState(state), latLng, rank);
        } else {
            placemark = null;
        }
        return placemark;
    }

    public interface RequestCitiesCallback {
        void onResponse(List<Placemark> placemarks, Throwable error);
    }

    public interface RequestPointQueryCallback {
        void onResponse(PointQuery pointQuery, Throwable error);
    }

    public interface RequestProductLegendsCallback {
        void onResponse(List<Legend> legends, Throwable error);
    }

    public interface RequestStationsCallback {
        void onResponse(List<Station> stations, Throwable error);
    }

    public interface RequestTropicalHistoriesCallback {
        void onResponse(List<TropicalHistory> histories, Throwable error);
    }

    public interface RequestTropicalHurricanesCallback {
        void onResponse(List<TropicalHurricane> hurricanes, Throwable error);
    }

    public interface RequestSpaghettiPlotsCallback {
        void onResponse(List<SpaghettiPlot> spaghettiPlots, Throwable error);
    }

    public interface RequestHurricaneHuntersCallback {
        void onResponse(List<HurricaneHunter> hurricaneHunters, Throwable error);
    }

    public interface RequestTropicalConesCallback {
        void onResponse(List<TropicalCone> tropicalCones, Throwable error);
    }

    public interface RequestStormVectorsCallback {
        void onResponse(List<StormVector> stormVectors, Throwable error);
    }

    public interface RequestMetarCallback {
        void onResponse(Condition condition, Throwable error);
    }

    public interface RequestLocalStormReportsCallback {
        void onResponse(List<LocalStormReport> stormReports, Throwable error);
    }

    public interface RequestCWOPCallback {
        void onResponse(Condition condition, Throwable error);
    }

    public interface RequestShipsCallback {
        void onResponse(List<Ship> ships, Throwable error);
    }

    public interface RequestShipCallback {
        void onResponse(Ship ship, Throwable error);
    }

    public interface RequestLightningStrikesCountCallback {
        void onResponse(int count, Throwable error);
    }

    public interface RequestLightningStrikesCallback {
        void onResponse(List<LightningStrike> lightningStrikes, Throwable error);
    }

    public interface RequestBuoysCallback {
        void onResponse(List<Buoy> buoys, Throwable error);
    }

    public interface RequestBuoyCallback {
        void onResponse(Buoy buoy, Throwable error);
    }

    public interface RequestAlertsCallback {
        void onResponse(List<Alert> alerts, Throwable error);
    }

    public interface RequestPolyAlertsCallback {
        void onResponse(List<PolyAlert> polyAlerts, Throwable error);
    }

    public interface RequestNDFDHourlyCallback {
        void onResponse(Forecast forecast, Throwable error);
    }

    public interface RequestNDFDDailyCallback {
        void onResponse(DailyForecast forecast, Throwable error);
    }

    public interface RequestMarineForecastsCallback {
        void onResponse(List<MarineForecast> marineForecasts, Throwable error);
    }

    public interface RequestMarineZonesCallback {
        void onResponse(List<MarineZone> marineZones, Throwable error);
    }

    public interface RequestTFRsCallback {
        void onResponse(List<TFR> tfrs, Throwable error);
    }

    public interface RequestTAFsCallback {
        void onResponse(List<TAF> tafs, Throwable error);
    }

    public interface RequestAirSigMetCallback {
        void onResponse(List<AirSigMet> airSigMets, Throwable error);
    }

    public interface RequestAircraftReportsCallback {
        void onResponse(List<AircraftReport> aircraftReports, Throwable error);
    }

    public interface RequestSunPositionCallback {
        void onResponse(SunPosition sunPosition, Throwable error);
    }

    public interface RequestSunEventsCallback {
        void onResponse(SunEvents events, Throwable error);
    }

    public interface RequestMoonPhaseCallback {
        void onResponse(MoonPhase moonPhase, Throwable error);
    }

    public interface RequestMoonEventsCallback {
        void onResponse(List<MoonEvent> events, Throwable error);
    }
}
