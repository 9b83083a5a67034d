package com.bradanor.velocityweather.Core;

import android.os.Handler;
import android.util.Log;
import com.google.android.gms.maps.model.LatLng;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VelocityWeatherAPI {

    //                  CUSTOM INTERFACE Callback

    //==============================================================================================
    // RequestLightningStrikesCountCallback
    //==============================================================================================

    /** RequestLightningStrikesCount callback. This interface is used from {@link VelocityWeatherAPI}
     * to return lightning strikes count. */
    public interface RequestLightningStrikesCountCallback {

        /** Method called when lightning strikes count is parsed.
         * @param count Lightning strikes count. -1 in case of error.
         * @param error The error or null if there is no error. */
        void onResponse(int count, Throwable error);
    }

    //==============================================================================================
    // RequestShipCallback
    //==============================================================================================

    /** RequestShip callback. This interface is used from {@link VelocityWeatherAPI}
     * to return ship. */
    public interface RequestShipCallback {

        /** Method called when a ship is parsed.
         * @param ship {@link Ship} or null in case of error
         * @param error The error or null if there is no error. */
        void onResponse(Ship ship, Throwable error);
    }

    //==============================================================================================
    // RequestShipsCallback
    //==============================================================================================

    /** RequestShips callback. This interface is used from {@link VelocityWeatherAPI}
     * to return a list of ships. */
    public interface RequestShipsCallback {

        /** Method called when a list of ships is parsed.
         * @param ships List of {@link Ship}s or null in case of error
         * @param error The error or null if there is no error. */
        void onResponse(List<Ship> ships, Throwable error);
    }

    //==============================================================================================
    // RequestCWOPCallback
    //==============================================================================================

    /** RequestCWOP callback. This interface is used from {@link VelocityWeatherAPI}
     * to return a cwop. */
    public interface RequestCWOPCallback {

        /** Method called when a CWOP is parsed
         * @param condition {@link Condition} of the CWOP or null in case of error.
         * @param error The error or null if there is no error. */
        void onResponse(Condition condition, Throwable error);
    }

    //==============================================================================================
    // RequestLocalStormReportsCallback
    //==============================================================================================

    /** RequestLocalStormReports callback. This interface is used from {@link VelocityWeatherAPI}
     * to return a list of local storm reports. */
    public interface RequestLocalStormReportsCallback {

        /** Method called when a list of local storm reports is parsed.
         * @param localStormReports List of {@link LocalStormReport} or null in case of error
         * @param error The error or null if there is no error. */
        void onResponse(List<LocalStormReport> localStormReports, Throwable error);
    }

    //                  REQUEST

    //==============================================================================================
    // Request LightningStrikesCount
    //==============================================================================================

    //----------------------------------------------------------------------------------------------
    // requestLightningStrikesCount
    //----------------------------------------------------------------------------------------------

    /** Request a lightning strikes count.
     * @param northWest North-West coordinate of a bounding box.
     * @param southEast South-East coordinate of a bounding box.
     * @param callback {@link RequestLightningStrikesCountCallback} callback. Can't be null.
     * @return {@link RequestTextProduct} */
    public RequestTextProduct requestLightningStrikesCount(final LatLng northWest,
                                                             final LatLng southEast,
                                                             final RequestLightningStrikesCountCallback callback) {
        // Stays null when any argument check fails, so callers get null back and, unless the
        // callback itself was null, an error through the callback before this method returns.
        RequestTextProduct product = null;

        // A null callback is only logged; nothing is requested and null is returned.
        if(callback == null) {
            Log.e("VelocityWeatherAPI", "requestLightningStrikesCount : Callback can't be null");
        } else if(northWest == null) {
            Log.e("VelocityWeatherAPI", "requestLightningStrikesCount : North-West coordinate can't be null");
            callback.onResponse(-1, new Throwable("requestLightningStrikesCount : North-West coordinate can't be null"));
        } else if(southEast == null) {
            Log.e("VelocityWeatherAPI", "requestLightningStrikesCount : South-East coordinate can't be null");
            callback.onResponse(-1, new Throwable("requestLightningStrikesCount : South-East coordinate can't be null"));
        } else {

            // Params
            RequestParams params = new RequestParams();
            // The box is sent unchanged here; a box crossing the antimeridian is not adjusted as
            // in the ship region request.
            params.put("w_lon", Double.toString(northWest.longitude));
            params.put("e_lon", Double.toString(southEast.longitude));
            params.put("n_lat", Double.toString(northWest.latitude));
            params.put("s_lat", Double.toString(southEast.latitude));

            // Request product
            product = new RequestTextProduct("reports/lightning/count/region.json", params);
            // Captured so the response handlers can check cancellation; it is never null at that
            // point, so only isCanceled matters.
            final RequestTextProduct finalProduct = product;
            product.requestProduct(new RequestTextProduct.RequestTextProductCallback() {
                @Override
                public void onResponse(String text, Throwable error) {

                    // Both null text and a non-null error end here; when text is null but error is
                    // null the callback receives -1 with a null error, so callers cannot rely on
                    // error being set whenever count is -1.
                    if(text == null || error != null) {
                        callback.onResponse(-1, error);
                    } else {
                        // Parse json
                        try {
                            final JSONObject json = new JSONObject(text);

                            JSONObject lightning = json.getJSONObject("lightning");
                            JSONObject data = lightning.getJSONObject("data");
                            int count = data.getInt("count");

                            // Cancellation is checked only after parsing succeeds; a canceled
                            // request with malformed JSON reports the JSONException instead of the
                            // cancel error.
                            if(finalProduct == null || finalProduct.isCanceled()) {
                                callback.onResponse(-1, new Throwable("The request was canceled"));
                            } else {
                                callback.onResponse(count, null);
                            }

                        } catch (JSONException e) {
                            callback.onResponse(-1, e);
                        }
                    }
                }
            });
        }

        return product;
    }

    //----------------------------------------------------------------------------------------------
    // parseLightningStrikes
    //----------------------------------------------------------------------------------------------

    private List<LightningStrike> parseLightningStrikes(JSONArray json) {
        // Returns an empty list for an empty array; items that are not objects or lack a
        // coordinates array are skipped. Not referenced by any request shown here.
        List<LightningStrike> strikes = new ArrayList<>();
        // Times are expected as ISO-8601 with milliseconds and a literal Z, read as GMT; any other
        // layout leaves the strike without a date.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        for(int i=0; i<json.length(); i++) {
            JSONObject item = json.optJSONObject(i);
            if(item != null) {
                JSONArray coordinates = item.optJSONArray("coordinates");
                if(coordinates != null) {
                    // In the coordinates array lon is first
                    LightningStrike strike = new LightningStrike(new LatLng(coordinates.optDouble(1), coordinates.optDouble(0)));
                    // Missing intensity becomes 0.
                    strike.setIntensity(item.optInt("intensity"));
                    try {
                        String time = item.optString("time");
                        strike.setDate(simpleDateFormat.parse(time));
                    } catch (ParseException e) {
                        // Strike is kept without a date
                    }
                    strikes.add(strike);
                }
            }
        }
        return strikes;
    }

    //==============================================================================================
    // Request Ships
    //==============================================================================================

    //----------------------------------------------------------------------------------------------
    // requestShips
    //----------------------------------------------------------------------------------------------

    /** Request Ships.
     * @param callback {@link RequestShipsCallback} callback. Can't be null.
     * @return {@link RequestTextProduct} */
    public RequestTextProduct requestShips(final RequestShipsCallback callback) {
        // Null is returned when the callback is null; otherwise the product is returned while the
        // request is still in flight, for cancellation.
        RequestTextProduct product = null;

        if(callback == null) {
            Log.e("VelocityWeatherAPI", "requestShips : Callback can't be null.");
        } else {

            // Params
            RequestParams params = new RequestParams();

            // Request product
            product = new RequestTextProduct("reports/ship/all", params);
            final RequestTextProduct finalProduct = product;
            product.requestBatchProduct(new RequestTextProduct.BatchRequestTextProductCallback() {
                @Override
                public void onResponse(final List<String> texts, Throwable error) {

                    if(texts == null || error != null) {
                        callback.onResponse(null, error);
                    } else {

                        // The Handler is created on the thread that delivers the batch response,
                        // so that thread needs a Looper; results are posted back there so the
                        // callback never runs on the parsing thread.
                        final Handler handler = new Handler();
                        // Parsing of every page runs off the delivering thread; one new Thread per
                        // response, not pooled.
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {

                                // Parse
                                final List<Ship> ships = new ArrayList<>(texts.size());
                                // Each text is one page of the batch response; a page that fails
                                // to parse is dropped whole and the rest are kept, so a partial
                                // list can be returned with a null error. If every page fails the
                                // callback gets an empty list, not null.
                                for(String text : texts) {
                                    JSONObject json = null;
                                    try {
                                        json = new JSONObject(text);

                                        JSONObject jsonShips = json.getJSONObject("ships");
                                        JSONArray data = jsonShips.getJSONArray("data");

                                        for(int i=0; i<data.length(); i++) {
                                            JSONObject item = data.optJSONObject(i);
                                            if(item != null) {
                                                Ship ship = parseShip(item);
                                                // Items without a station or station coordinates
                                                // give null from parseShip and are skipped.
                                                if(ship != null) {
                                                    ships.add(ship);
                                                }
                                            }
                                        }
                                    } catch (JSONException e) {
                                    }
                                }

                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Cancellation is read on the posting thread at delivery
                                        // time, so cancel called during parsing still turns the
                                        // result into an error.
                                        if(finalProduct == null || finalProduct.isCanceled()) {
                                            callback.onResponse(null, new Throwable("The request was canceled"));
                                        } else {
                                            callback.onResponse(ships, null);
                                        }
                                    }
                                });
                            }
                        });
                        thread.start();
                    }
                }
            });
        }

        return product;
    }

    //----------------------------------------------------------------------------------------------
    // requestShips
    //----------------------------------------------------------------------------------------------

    /** Request Ships.
     * @param northWest North-West coordinate of a bounding box.
     * @param southEast South-East coordinate of a bounding box.
     * @param callback {@link RequestShipsCallback} callback. Can't be null.
     * @return {@link RequestTextProduct} */
    public RequestTextProduct requestShips(final LatLng northWest,
                                               final LatLng southEast,
                                               final RequestShipsCallback callback) {
        RequestTextProduct product = null;

        if(callback == null) {
            Log.e("VelocityWeatherAPI", "requestShips : Callback can't be null.");
        } else if(northWest == null) {
            Log.e("VelocityWeatherAPI", "requestShips : North-West coordinate can't be null");
            callback.onResponse(null, new Throwable("requestShips : North-West coordinate can't be null"));
        } else if(southEast == null) {
            Log.e("VelocityWeatherAPI", "requestShips : South-East coordinate can't be null");
            callback.onResponse(null, new Throwable("requestShips : South-East coordinate can't be null"));
        } else {

            // Box crossing the antimeridian: clamp the side closer to it
            double swLon = southEast.longitude;
            double nwLon = northWest.longitude;
            // When west longitude exceeds east the box wraps past 180; only one side is clamped so
            // the query stays a single non-wrapping box, trimming the part on the side of the
            // antimeridian that holds less of the box. Example: west 170, east -170 gives 10 for
            // each side, so nwvar is not greater and east becomes 179.999, keeping 170..179.999
            // and dropping the part beyond -180.
            if(northWest.longitude > southEast.longitude) {
                // Distance from the east edge back to -180, the share of the box lying west of the
                // antimeridian. West 175 and east -160 give 20 here and 5 below, so west becomes
                // -179.999 and the query covers -179.999..-160.
                double nwvar = Math.abs(-180.0 - southEast.longitude);
                double swvar = Math.abs(northWest.longitude - 180.0);
                if(nwvar > swvar) {
                    // Just inside -180 rather than -180 itself.
                    nwLon = -179.999;
                } else {
                    swLon = 179.999;
                }
            }

            // Params
            RequestParams params = new RequestParams();
            params.put("w_lon", Double.toString(nwLon));
            params.put("e_lon", Double.toString(swLon));
            params.put("n_lat", Double.toString(northWest.latitude));
            params.put("s_lat", Double.toString(southEast.latitude));

            // Request product
            product = new RequestTextProduct("reports/ship/region", params);
            final RequestTextProduct finalProduct = product;
            product.requestBatchProduct(new RequestTextProduct.BatchRequestTextProductCallback() {
                @Override
                public void onResponse(final List<String> texts, Throwable error) {

                    if(texts == null || error != null) {
                        callback.onResponse(null, error);
                    } else {

                        final Handler handler = new Handler();
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {


                                // Parse
                                final List<Ship> ships = new ArrayList<>(texts.size());
                                for(String text : texts) {
                                    JSONObject json = null;
                                    try {
                                        json = new JSONObject(text);

                                        JSONObject jsonShips = json.getJSONObject("ships");
                                        JSONArray data = jsonShips.getJSONArray("data");

                                        for(int i=0; i<data.length(); i++) {
                                            JSONObject item = data.optJSONObject(i);
                                            if(item != null) {
                                                Ship ship = parseShip(item);
                                                if(ship != null) {
                                                    ships.add(ship);
                                                }
                                            }
                                        }
                                    } catch (JSONException e) {
                                    }
                                }

                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(finalProduct == null || finalProduct.isCanceled()) {
                                            callback.onResponse(null, new Throwable("The request was canceled"));
                                        } else {
                                            callback.onResponse(ships, null);
                                        }
                                    }
                                });
                            }
                        });
                        thread.start();
                    }
                }
            });
        }

        return product;
    }

    //----------------------------------------------------------------------------------------------
    // requestShips
    //----------------------------------------------------------------------------------------------

    /** Request Ships.
     * @param coordinate Center coordinate of a circle.
     * @param radius Radius of the circle.
     * @param callback {@link RequestShipsCallback} callback. Can't be null.
     * @return {@link RequestTextProduct} */
    public RequestTextProduct requestShips(final LatLng coordinate,
                                               final float radius,
                                               final RequestShipsCallback callback) {
        RequestTextProduct product = null;

        if(callback == null) {
            Log.e("VelocityWeatherAPI", "requestShips : Callback can't be null.");
        } else if(coordinate == null) {
            Log.e("VelocityWeatherAPI", "requestShips : Coordinate can't be null");
            callback.onResponse(null, new Throwable("requestShips : Coordinate can't be null"));
        } else if(radius < 0) {
            Log.e("VelocityWeatherAPI", "requestShips : Radius can't be < 0");
            callback.onResponse(null, new Throwable("requestShips : Radius can't be < 0"));
        } else {

            // Params
            RequestParams params = new RequestParams();
            params.put("lat", Double.toString(coordinate.latitude));
            params.put("lon", Double.toString(coordinate.longitude));
            // The float radius is widened to double before formatting; a zero radius passes the
            // check.
            params.put("radius", Double.toString(radius));

            // Request product
            product = new RequestTextProduct("reports/ship/radius", params);
            final RequestTextProduct finalProduct = product;
            product.requestBatchProduct(new RequestTextProduct.BatchRequestTextProductCallback() {
                @Override
                public void onResponse(final List<String> texts, Throwable error) {

                    if(texts == null || error != null) {
                        callback.onResponse(null, error);
                    } else {

                        final Handler handler = new Handler();
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {


                                // Parse
                                final List<Ship> ships = new ArrayList<>(texts.size());
                                for(String text : texts) {
                                    JSONObject json = null;
                                    try {
                                        json = new JSONObject(text);

                                        JSONObject jsonShips = json.getJSONObject("ships");
                                        JSONArray data = jsonShips.getJSONArray("data");

                                        for(int i=0; i<data.length(); i++) {
                                            JSONObject item = data.optJSONObject(i);
                                            if(item != null) {
                                                Ship ship = parseShip(item);
                                                if(ship != null) {
                                                    ships.add(ship);
                                                }
                                            }
                                        }
                                    } catch (JSONException e) {
                                    }
                                }

                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(finalProduct == null || finalProduct.isCanceled()) {
                                            callback.onResponse(null, new Throwable("The request was canceled"));
                                        } else {
                                            callback.onResponse(ships, null);
                                        }
                                    }
                                });
                            }
                        });
                        thread.start();
                    }
                }
            });
        }

        return product;
    }

    //----------------------------------------------------------------------------------------------
    // requestShip
    //----------------------------------------------------------------------------------------------

    /** Request a ship.
     * @param coordinate Coordinate near a ship.
     * @param callback {@link RequestShipCallback} callback. Can't be null.
     * @return {@link RequestTextProduct} */
    public RequestTextProduct requestShip(final LatLng coordinate,
                                              final RequestShipCallback callback) {
        RequestTextProduct product = null;

        if(callback == null) {
            Log.e("VelocityWeatherAPI", "requestShip : Callback can't be null");
        } else if(coordinate == null) {
            Log.e("VelocityWeatherAPI", "requestShip : Coordinate can't be null");
            callback.onResponse(null, new Throwable("requestShip : Coordinate can't be null"));
        } else {

            // Params
            RequestParams params = new RequestParams();
            params.put("lat", Double.toString(coordinate.latitude));
            params.put("lon", Double.toString(coordinate.longitude));

            // Request product
            product = new RequestTextProduct("reports/ship/nearest", params);
            // Cancellation is checked only on the posted delivery, after parsing on the worker
            // thread.
            final RequestTextProduct finalProduct1 = product;
            product.requestProduct(new RequestTextProduct.RequestTextProductCallback() {
                @Override
                public void onResponse(String text, Throwable error) {

                    if(text == null || error != null) {
                        callback.onResponse(null, error);
                    } else {
                        // Parse json
                        JSONObject json = null;
                        try {
                            json = new JSONObject(text);

                            JSONObject jsonShips = json.getJSONObject("ships");
                            final JSONObject jsonData = jsonShips.getJSONObject("data");

                            // The JSON envelope is parsed on the delivering thread so a missing
                            // "ships" or "data" reports the JSONException at once; only parseShip
                            // runs on the worker.
                            final Handler handler = new Handler();
                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    // May be null when the station data lacks coordinates; it is
                                    // then delivered as a null ship with a null error.
                                    final Ship ship = parseShip(jsonData);

                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(finalProduct1 == null || finalProduct1.isCanceled()) {
                                                callback.onResponse(null, new Throwable("The request was canceled"));
                                            } else {
                                                callback.onResponse(ship, null);
                                            }
                                        }
                                    });
                                }
                            });
                            thread.start();
                        } catch (JSONException e) {
                            // Thrown only by the envelope parsing above; the thread is then never
                            // started.
                            callback.onResponse(null, e);
                        }
                    }
                }
            });
        }

        return product;
    }

    //----------------------------------------------------------------------------------------------
    // parseShip
    //----------------------------------------------------------------------------------------------

    private Ship parseShip(JSONObject jsonData) {
        // Returns null when station or its coordinates are missing; every other block is optional
        // and leaves the field unset when absent. Numeric values missing inside a present block
        // come through optDouble as NaN and units as null.
        Ship ship = null;
        JSONObject station = jsonData.optJSONObject("station");
        if(station != null) {
            JSONArray coordinates = station.optJSONArray("coordinates");
            if(coordinates != null) {
                // In the coordinates array lon is first
                ship = new Ship(new LatLng(coordinates.optDouble(1), coordinates.optDouble(0)));
                ship.setIssueTime(jsonData.optString("issuetime"));

                // Temperature
                JSONObject temperature = jsonData.optJSONObject("temperature");
                if(temperature != null) {
                    // Temperature and dew point share the one units string of the temperature
                    // block.
                    ship.setTemperature(DataValue.getDataValue(temperature.optDouble("value"), temperature.optString("units", null)));
                    ship.setDewPoint(DataValue.getDataValue(temperature.optDouble("dew_point"), temperature.optString("units", null)));
                }

                // Pressure
                JSONObject pressure = jsonData.optJSONObject("pressure");
                if(pressure != null) {
                    ship.setPressure(DataValue.getDataValue(pressure.optDouble("value"), pressure.optString("units", null)));
                    // Tendency carries no units and is stored as a raw double, NaN when absent.
                    ship.setPressureTendency(pressure.optDouble("tendency"));
                }

                // Wind
                JSONObject wind = jsonData.optJSONObject("wind");
                if(wind != null) {
                    ship.setWindSpeed(DataValue.getDataValue(wind.optDouble("speed"), wind.optString("speed_units", null)));
                    // Wind speed and direction have separate unit keys, unlike the other blocks.
                    ship.setWindDirection(DataValue.getDataValue(wind.optDouble("dir"), wind.optString("dir_units", null)));
                }

                // Wave
                JSONObject wave = jsonData.optJSONObject("wave");
                if(wave != null) {
                    ship.setWaweHeight(DataValue.getDataValue(wave.optDouble("height"), wave.optString("units", null)));
                    JSONObject dom_period = wave.optJSONObject("dom_period");
                    if(dom_period != null) {
                        // Dominant period is its own nested object with its own units; without it
                        // only the height is set.
                        ship.setWaweDomPeriod(DataValue.getDataValue(dom_period.optDouble("value"), dom_period.optString("units", null)));
                    }
                }

                // Water temperature
                JSONObject water_temperature = jsonData.optJSONObject("water_temperature");
                if(water_temperature != null) {
                    ship.setWaterTemperature(DataValue.getDataValue(water_temperature.optDouble("value"), water_temperature.optString("units", null)));
                }

                // Visibility
                JSONObject visibility = jsonData.optJSONObject("visibility");
                if(visibility != null) {
                    ship.setVisibility(DataValue.getDataValue(visibility.optDouble("value"), visibility.optString("units", null)));
                }
            }
        }
        return ship;
    }

    //==============================================================================================
    // Request CWOP
    //==============================================================================================

    //----------------------------------------------------------------------------------------------
    // requestCWOP
    //----------------------------------------------------------------------------------------------

    /** Request CWOP near a coordinate.
     * @param coordinate Coordinate near a CWOP.
     * @param callback {@link RequestCWOPCallback} callback. Can't be null.
     * @return {@link RequestTextProduct} */
    public RequestTextProduct requestCWOP(final LatLng coordinate,
                                              final RequestCWOPCallback callback) {
        RequestTextProduct product = null;

        if(callback == null) {
            Log.e("VelocityWeatherAPI", "requestCWOP : Callback can't be null");
        } else if(coordinate == null) {
            Log.e("VelocityWeatherAPI", "requestCWOP : Coordinate can't be null");
            callback.onResponse(null, new Throwable("requestCWOP : Coordinate can't be null"));
        } else {

            // Params
            RequestParams params = new RequestParams();
            // Five decimals with Locale.US so the decimal separator is always a dot whatever the
            // device locale; about one metre of resolution.
            params.put("lon", String.format(Locale.US, "%.5f", coordinate.longitude));
            params.put("lat", String.format(Locale.US, "%.5f", coordinate.latitude));

            // Request product
            product = new RequestTextProduct("reports/cwop/nearest.json", params);
            final RequestTextProduct finalProduct = product;
            product.requestProduct(new RequestTextProduct.RequestTextProductCallback() {
                @Override
                public void onResponse(String text, Throwable error) {
                    if(error != null || text == null) {
                        callback.onResponse(null, error);
                    } else {

                        try {
                            final JSONObject json = new JSONObject(text);
                            final JSONObject cwops = json.getJSONObject("cwops");
                            final JSONObject data = cwops.getJSONObject("data");

                            final Handler handler = new Handler();
                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    // Unlike the ship parsing, the result is delivered as is, with
                                    // no null filtering.
                                    final Condition condition = parseCondition(data);

                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(finalProduct == null || finalProduct.isCanceled()) {
                                                callback.onResponse(null, new Throwable("The request was canceled"));
                                            } else {
                                                callback.onResponse(condition, null);
                                            }
                                        }
                                    });
                                }
                            });
                            thread.start();

                        } catch (JSONException e) {
                            callback.onResponse(null, e);
                        }
                    }
                }
            });
        }

        return product;
    }

    //----------------------------------------------------------------------------------------------
    // requestCWOP
    //----------------------------------------------------------------------------------------------

    /** Request a CWOP within a radius of a coordinate.
     * @param coordinate Center coordinate of a circle.
     * @param radius Radius of the circle.
     * @param callback {@link RequestCWOPCallback} callback. Can't be null.
     * @return {@link RequestTextProduct} */
    public RequestTextProduct requestCWOP(final LatLng coordinate,
                                              final float radius,
                                              final RequestCWOPCallback callback) {
        RequestTextProduct product = null;

        if(callback == null) {
            Log.e("VelocityWeatherAPI", "requestCWOP : Callback can't be null");
        } else if(coordinate == null) {
            Log.e("VelocityWeatherAPI", "requestCWOP : Coordinate can't be null");
            callback.onResponse(null, new Throwable("requestCWOP : Coordinate can't be null"));
        } else {

            // Params
            RequestParams params = new RequestParams();
            params.put("lon", String.format(Locale.US, "%.5f", coordinate.longitude));
            params.put("lat", String.format(Locale.US, "%.5f", coordinate.latitude));
            // A negative radius is sent as its absolute value instead of being rejected, unlike
            // the ship radius request which fails on radius < 0.
            params.put("radius", String.format(Locale.US, "%.5f", Math.abs(radius)));

            // Request product
            product = new RequestTextProduct("reports/cwop/radius.json", params);
            final RequestTextProduct finalProduct = product;
            product.requestProduct(new RequestTextProduct.RequestTextProductCallback() {
                @Override
                public void onResponse(String text, Throwable error) {
                    if(error != null || text == null) {
                        callback.onResponse(null, error);
                    } else {

                        try {
                            final JSONObject json = new JSONObject(text);
                            final JSONObject cwops = json.getJSONObject("cwops");
                            final JSONObject data = cwops.getJSONObject("data");

                            final Handler handler = new Handler();
                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    final Condition condition = parseCondition(data);

                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(finalProduct == null || finalProduct.isCanceled()) {
                                                callback.onResponse(null, new Throwable("The request was canceled"));
                                            } else {
                                                callback.onResponse(condition, null);
                                            }
                                        }
                                    });
                                }
                            });
                            thread.start();
                        } catch (JSONException e) {
                            callback.onResponse(null, e);
                        }
                    }
                }
            });
        }

        return product;
    }

    //----------------------------------------------------------------------------------------------
    // requestCWOP
    //----------------------------------------------------------------------------------------------

    /** Request a CWOP with a station name.
     * @param station Station name.
     * @param callback {@link RequestCWOPCallback} callback. Can't be null.
     * @return {@link RequestTextProduct} */
    public RequestTextProduct requestCWOP(String station,
                                              final RequestCWOPCallback callback) {
        RequestTextProduct product = null;

        if(callback == null) {
            Log.e("VelocityWeatherAPI", "requestCWOP : Callback can't be null");
        } else if(station == null || station.isEmpty()) {
            Log.e("VelocityWeatherAPI", "requestCWOP : station == null || station.isEmpty()");
            callback.onResponse(null, new Throwable("requestCWOP : station == null || station.isEmpty()"));
        } else {

            // Request product
            product = new RequestTextProduct(String.format("reports/cwop/station/%s.json", station), null);
            final RequestTextProduct finalProduct = product;
            product.requestProduct(new RequestTextProduct.RequestTextProductCallback() {
                @Override
                public void onResponse(String text, Throwable error) {
                    if(error != null || text == null) {
                        callback.onResponse(null, error);
                    } else {

                        try {
                            final JSONObject json = new JSONObject(text);
                            final JSONObject cwops = json.getJSONObject("cwops");
                            final JSONObject data = cwops.getJSONObject("data");

                            final Handler handler = new Handler();
                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    final Condition condition = parseCondition(data);

                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(finalProduct == null || finalProduct.isCanceled()) {
                                                callback.onResponse(null, new Throwable("The request was canceled"));
                                            } else {
                                                callback.onResponse(condition, null);
                                            }
                                        }
                                    });
                                }
                            });
                            thread.start();
                        } catch (JSONException e) {
                            callback.onResponse(null, e);
                        }
                    }
                }
            });
        }

        return product;
    }

    //==============================================================================================
    // Request requestLocalStormReports
    //==============================================================================================

    //----------------------------------------------------------------------------------------------
    // requestLocalStormReports
    //----------------------------------------------------------------------------------------------

    public RequestTextProduct requestLocalStormReports(final RequestLocalStormReportsCallback callback) {
        // Same flow as the batch ship requests: null on a null callback, otherwise the live
        // product that can be canceled until the posted delivery runs.
        RequestTextProduct product = null;

        if(callback == null) {
            Log.e("VelocityWeatherAPI", "requestLocalStormReports : Callback can't be null");
        } else {

            // Params
            RequestParams params = new RequestParams();

            // Request
            product = new RequestTextProduct("reports/lsr/all", params);
            final RequestTextProduct finalProduct = product;
            product.requestBatchProduct(new RequestTextProduct.BatchRequestTextProductCallback() {
                @Override
                public void onResponse(final List<String> texts, Throwable error) {
                    if(error != null || texts == null) {
                        callback.onResponse(null, error);
                    } else {

                        final Handler handler = new Handler();
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {

                                // Sized to the number of pages, not reports; it grows as reports
                                // are added.
                                final List<LocalStormReport> localStormReports = new ArrayList<>(texts.size());
                                for(String text : texts) {
                                    JSONObject json = null;
                                    try {
                                        json = new JSONObject(text);
                                        JSONObject obj = json.getJSONObject("lsrs");

                                        JSONArray data = obj.getJSONArray("data");
                                        for(int i=0; i<data.length(); i++) {
                                            // getJSONObject throws on a non-object item, which
                                            // abandons the rest of that page, unlike the ship
                                            // loops that skip such items.
                                            JSONObject item = data.getJSONObject(i);
                                            final LocalStormReport localStormReport = parseLocalStormReport(item);
                                            // This tests the list, which is never null, so null
                                            // reports from parseLocalStormReport are still added.
                                            if(localStormReports != null) {
                                                localStormReports.add(localStormReport);
                                            }
                                        }
                                    } catch (JSONException e) {}
                                }

                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(finalProduct == null || finalProduct.isCanceled()) {
                                            callback.onResponse(null, new Throwable("The request was canceled"));
                                        } else {
                                            callback.onResponse(localStormReports, null);
                                        }
                                    }
                                });
                            }
                        });
                        thread.start();
                    }
                }
            });
        }

        return product;
    }

}
