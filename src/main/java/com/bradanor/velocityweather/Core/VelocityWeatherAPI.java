package com.bradanor.velocityweather.Core;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import com.bradanor.velocityweather.Core.PointQuery.NumericPointQuery;
import com.bradanor.velocityweather.Core.PointQuery.PointQuery;
import com.bradanor.velocityweather.Core.PointQuery.TextPointQuery;
import com.bradanor.velocityweather.Core.PointQuery.VectorPointQuery;
import com.bradanor.velocityweather.Utilities.AsyncTask;
import com.bradanor.velocityweather.Utilities.Geocoder;
import com.bradanor.velocityweather.Utilities.Placemark;
import com.google.android.gms.maps.model.LatLng;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry point for weather report requests. Every request validates its arguments, fetches JSON,
 * parses it on a background thread and then delivers the result or an error to the callback on the
 * thread that received the response. A cancelled request always gets the canceled error instead of
 * data.
 */
@SuppressWarnings({"unused", "UnusedReturnValue", "WeakerAccess", "unchecked"})
public class VelocityWeatherAPI {

    public interface RequestAircraftReportsCallback {
        void onResponse(List<AircraftReport> aircraftReports, Throwable error);
    }

    public interface RequestSunPositionCallback {
        void onResponse(SunPosition sunPosition, Throwable error);
    }

    public interface RequestSunEventsCallback {
        void onResponse(SunEvents sunEvents, Throwable error);
    }

    public interface RequestMoonPhaseCallback {
        void onResponse(MoonPhase moonPhase, Throwable error);
    }

    public interface RequestMoonEventsCallback {
        void onResponse(List<MoonEvent> moonEvents, Throwable error);
    }

    private static volatile VelocityWeatherAPI instance = null;

    /**
     * Static method that implements the singleton pattern
     * @return Instance of the VelocityWeatherAPI
     */
    public static VelocityWeatherAPI getInstance() {
        if (instance == null) {
            synchronized (VelocityWeatherAPI.class) {
                if (instance == null) {
                    instance = new VelocityWeatherAPI();
                }
            }
        }
        return instance;
    }

    /**
     * Request a list with moon events for specified date and geographic coordinate
     *
     * @param stringDate Date string for which the moon events are retrieved
     * @param coordinate Coordinate for which moon events are retrieved
     * @param callback Callback that returns result
     * @return RequestTextProduct instance
     */
    public RequestTextProduct requestMoonEvents (String stringDate, LatLng coordinate,
                                                 final RequestMoonEventsCallback callback) {
        // Every public request returns null when its input is rejected and returns the live
        // request otherwise. That returned object is what a caller cancels.
        RequestTextProduct product = null;
        // A null callback is only logged, because there is no callback to report the error to.
        if (callback == null) {
            Log.e("VelocityWeatherAPI", "requestMoonEvents : Callback can't be null");
            return null;
        }

        // Bad input is reported through the callback with a null result, before any request is
        // made.
        if (stringDate == null || stringDate.isEmpty()) {
            Log.e("VelocityWeatherAPI", "requestMoonEvents : stringDate == null || stringDate.isEmpty()");
            callback.onResponse(null, new Throwable("requestMoonEvents : stringDate == null || stringDate.isEmpty()"));
            return null;
        }

        if (coordinate == null) {
            Log.e("VelocityWeatherAPI", "requestMoonEvents : Coordinates can't be null");
            callback.onResponse(null, new Throwable("requestMoonEvents : Coordinates can't be null"));
            return null;
        }

        RequestParams requestParams = new RequestParams();
        requestParams.put("date", stringDate);
        // Locale.US forces a dot as the decimal separator, so the query is the same on every
        // device locale. The value is rounded to two places, for example 45.678 becomes "45.68".
        requestParams.put("lat", String.format(Locale.US, "%.2f", coordinate.latitude));
        requestParams.put("lon", String.format(Locale.US, "%.2f", coordinate.longitude));
        String font = "reports/astronomy/moon/events.json";

        product = new RequestTextProduct(font, requestParams);
        final RequestTextProduct finalProduct = product;
        finalProduct.requestProduct(new RequestTextProduct.RequestTextProductCallback() {
            @Override
            public void onResponse(String response, Throwable throwable) {
                if (response != null && throwable == null) {
                    try {
                        final JSONArray jsonEvents = new JSONObject(response).getJSONObject("astronomy").getJSONObject("data").getJSONObject("moon").getJSONArray("events");
                        // A Handler built with no arguments binds to the Looper of the thread
                        // running this callback. Parsing then runs on a worker thread, and the
                        // result is posted back to that thread. The callback thread must have a
                        // Looper.
                        final Handler handler = new Handler();
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                final List<MoonEvent> moonEvents = parseMoonEvents(jsonEvents);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The cancel flag is read after parsing, so a request
                                        // canceled while its parse is running still ends in the
                                        // "canceled" error, never in data.
                                        if (finalProduct != null && !finalProduct.isCanceled()) {
                                            callback.onResponse(moonEvents, null);
                                        } else {
                                            callback.onResponse(null, new Throwable("The request was canceled"));
                                        }
                                    }
                                });
                            }
                        });
                        thread.start();
                    } catch (JSONException e) {
                        // Reached when the astronomy/data/moon/events path is missing or has the
                        // wrong type. The callback then fires right away on this thread, not
                        // through the Handler.
                        callback.onResponse(null, e);
                    }
                } else {
                    // Transport failures, and a null response with no error, are passed through as
                    // they are. In the null case both arguments can be null.
                    callback.onResponse(null, throwable);
                }
            }
        });

        return product;
    }

    /**
     * Parses moon events from JSONArray
     *
     * @param json JSONArray
     * @return List of parsed moon events
     */
    private List<MoonEvent> parseMoonEvents (JSONArray json) {
        List<MoonEvent> events = new ArrayList<>();

        // A new formatter on each call, because SimpleDateFormat is not thread-safe and each parse
        // runs on its own worker thread. The 'Z' is matched as a literal, so the zone comes only
        // from the GMT setting below. For example "2020-01-01T05:30:00Z" is read as 05:30 UTC.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        for (int j = 0; j < json.length(); j++) {
            final JSONObject jsonObject = json.optJSONObject(j);
            if (jsonObject != null) {
                Date eventTime = null;
                try {
                    // optString returns "" when "time" is missing. The parse then fails and the
                    // event is skipped.
                    String time = jsonObject.optString("time");
                    eventTime = simpleDateFormat.parse(time);
                } catch (ParseException ignored) {}

                MoonEvent.MoonEventType eventType = null;
                // Passing null as the fallback makes a missing "type" come back as null, not "".
                String type = jsonObject.optString("type", null);
                if (type != null) {
                    switch (type) {
                        case "set":
                            eventType = MoonEvent.MoonEventType.SET;
                            break;
                        case "rise":
                            eventType = MoonEvent.MoonEventType.RISE;
                            break;
                        case "transit":
                            eventType = MoonEvent.MoonEventType.TRANSIT;
                    }
                }

                // Only events that have both a time and a known type reach the result.
                if ((eventTime != null) && (eventType != null)) {
                    events.add(new MoonEvent(eventType, eventTime));
                }
            }
        }



        return events;
    }

    /**
     * Request a moon phase for specified date
     *
     * @param stringDate Date string for which the moon phase is retrieved
     * @param callback Callback that returns result
     * @return RequestTextProduct instance
     */
    public RequestTextProduct requestMoonPhase (String stringDate,
                                                final RequestMoonPhaseCallback callback) {
        RequestTextProduct product = null;
        if (callback == null) {
            Log.e("VelocityWeatherAPI", "requestMoonPhase : Callback can't be null");
            return null;
        }

        if (stringDate == null || stringDate.isEmpty()) {
            Log.e("VelocityWeatherAPI", "requestMoonPhase : stringDate == null || stringDate.isEmpty()");
            callback.onResponse(null, new Throwable("requestMoonPhase : stringDate == null || stringDate.isEmpty()"));
            return null;
        }

        RequestParams requestParams = new RequestParams();
        requestParams.put("date", stringDate);
        String font = "reports/astronomy/moon/phase.json";
        product = new RequestTextProduct(font, requestParams);
        final RequestTextProduct finalProduct = product;
        finalProduct.requestProduct(new RequestTextProduct.RequestTextProductCallback() {
            @Override
            public void onResponse(String response, Throwable throwable) {
                if (response != null && throwable == null) {
                    try {
                        // Unlike the events request, the whole moon object is handed to the
                        // parser, because phase, illumination and the new moon date sit side by
                        // side in it.
                        final JSONObject jsonData = new JSONObject(response).getJSONObject("astronomy").getJSONObject("data").getJSONObject("moon");
                        final Handler handler = new Handler();
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                final MoonPhase moonPhase = parseMoonPhases(jsonData);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (finalProduct != null && !finalProduct.isCanceled()) {
                                            callback.onResponse(moonPhase, null);
                                        } else {
                                            callback.onResponse(null, new Throwable("The request was canceled"));
                                        }
                                    }
                                });
                            }
                        });
                        thread.start();
                    } catch (JSONException e) {
                        callback.onResponse(null, e);
                    }

                }  else {
                    callback.onResponse(null, throwable);
                }
            }
        });

        return product;
    }

    /**
     * Parses moon phase from JSONObject
     * @param json JSONObject
     * @return Parsed moon phase
     */
    private MoonPhase parseMoonPhases (JSONObject json) {
        MoonPhase moonPhase = null;
        String phase = json.optString("phase");

        // optString with no fallback never returns null, so this check always passes. Unknown
        // names are caught by the phaseType check below.
        if (phase != null) {
            MoonPhase.MoonPhaseType phaseType = null;

            switch (phase) {
                case "New":
                    phaseType = MoonPhase.MoonPhaseType.NEW;
                    break;
                case "Waxing Crescent":
                    phaseType = MoonPhase.MoonPhaseType.WAXING_CRESCENT;
                    break;
                case "First Quarter":
                    phaseType = MoonPhase.MoonPhaseType.FIRST_QUARTER;
                    break;
                case "Waxing Gibbous":
                    phaseType = MoonPhase.MoonPhaseType.WAXING_GIBBOUS;
                    break;
                case "Full":
                    phaseType = MoonPhase.MoonPhaseType.FULL;
                    break;
                case "Waning Gibbous":
                    phaseType = MoonPhase.MoonPhaseType.WANING_GIBBOUS;
                    break;
                case "Last Quarter":
                    phaseType = MoonPhase.MoonPhaseType.LAST_QUARTER;
                    break;
                case "Waning Crescent":
                    phaseType = MoonPhase.MoonPhaseType.WANING_CRESCENT;
                    break;
            }
            if (phaseType != null) {
                moonPhase = new MoonPhase(phaseType);
                // Illumination is optional. A missing "value" comes back from optDouble as NaN.
                final JSONObject illuminated = json.optJSONObject("illuminated");
                if (illuminated != null) {
                    moonPhase.setIlluminated(DataValue.getDataValue(illuminated.optDouble("value"), illuminated.optString("units", null)));
                }
                // A bad new_moon date leaves the last new date unset but keeps the phase.
                try {
                    String newMoon = json.optString("new_moon", null);
                    if (newMoon != null) {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                        moonPhase.setLastNewDate(simpleDateFormat.parse(newMoon));
                    }
                } catch (ParseException ignored) {}
            }
        }
        return moonPhase;
    }

    /**
     * Request sun events for specified date and geographic coordinate
     *
     * @param stringDate Date string for which the sun events are retrieved
     * @param coordinate Coordinate for which sun events are retrieved
     * @param callback Callback that returns result
     * @return RequestTextProduct instance
     */
    public RequestTextProduct requestSunEvents (String stringDate, LatLng coordinate,
                                                final RequestSunEventsCallback callback) {
        RequestTextProduct product = null;
        if (callback == null) {
            Log.e("VelocityWeatherAPI", "requestSunEvents : Callback can't be null");
            return null;
        }

        if (stringDate == null || stringDate.isEmpty()) {
            Log.e("VelocityWeatherAPI", "requestSunEvents : date == null || date.isEmpty()");
            callback.onResponse(null, new Throwable("requestSunEvents : date == null || date.isEmpty()"));
            return null;
        }

        if (coordinate == null) {
            Log.e("VelocityWeatherAPI", "requestSunEvents : Coordinate can't be null");
            callback.onResponse(null, new Throwable("requestSunEvents : Coordinate can't be null"));
            return null;
        }

        RequestParams requestParams = new RequestParams();
        requestParams.put("date", stringDate);
        requestParams.put("lat", String.format(Locale.US, "%.2f", coordinate.latitude));
        requestParams.put("lon", String.format(Locale.US, "%.2f", coordinate.longitude));
        String font = "reports/astronomy/sun/events.json";

        product = new RequestTextProduct(font, requestParams);
        final RequestTextProduct finalProduct = product;
        finalProduct.requestProduct(new RequestTextProduct.RequestTextProductCallback() {
            @Override
            public void onResponse(String response, Throwable throwable) {
                if (response != null && throwable == null) {
                    try {
                        final JSONObject jsonData = new JSONObject(response).getJSONObject("astronomy").getJSONObject("data").getJSONObject("sun");
                        final Handler handler = new Handler();
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                final SunEvents sunEvents = parseSunEvents(jsonData);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (finalProduct != null && !finalProduct.isCanceled()) {
                                            callback.onResponse(sunEvents, null);
                                        } else {
                                            callback.onResponse(null, new Throwable("The request was canceled"));
                                        }
                                    }
                                });
                            }
                        });
                        thread.start();
                    } catch (JSONException e) {
                        callback.onResponse(null, e);
                    }

                }  else {
                    callback.onResponse(null, throwable);
                }
            }
        });

        return product;
    }

    /**
     * Parses sun events from JSONObject
     *
     * @param json JSONObject
     * @return Parsed sun events
     */
    private SunEvents parseSunEvents(JSONObject json) {
        SunEvents sunEvents = null;
        String type = json.optString("type", null);
        if (type != null) {
            SunEvents.SunType sunType = null;
            switch (type) {
                case "regular":
                    sunType = SunEvents.SunType.REGULAR;
                    break;
                case "polar_twilight":
                    sunType = SunEvents.SunType.POLAR_TWILIGHT;
                    break;
                case "polar_day":
                    sunType = SunEvents.SunType.POLAR_DAY;
                    break;
                case "polar_night":
                    sunType = SunEvents.SunType.POLAR_NIGHT;
            }
            if (sunType != null) {
                sunEvents = new SunEvents(sunType);
                SimpleDateFormat serverDateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                serverDateFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
                // Each field has its own try, so one bad time does not stop the others from being
                // read.
                try {sunEvents.setSetTime(serverDateFormatter.parse(json.getString("set")));} catch (JSONException | ParseException ignored) {}
                try {sunEvents.setRiseTime(serverDateFormatter.parse(json.getString("rise")));} catch (JSONException | ParseException ignored) {}
                try {sunEvents.setDawnTime(serverDateFormatter.parse(json.getString("dawn")));} catch (JSONException | ParseException ignored) {}
                try {sunEvents.setDuskTime(serverDateFormatter.parse(json.getString("dusk")));} catch (JSONException | ParseException ignored) {}
                try {sunEvents.setNoonTime(serverDateFormatter.parse(json.getString("noon")));} catch (JSONException | ParseException ignored) {}
            }
        }
        return sunEvents;
    }

    /**
     * Request sun position for specified date and geographic coordinate
     * @param stringDate Date string for which the sun position is retrieved
     * @param coordinate Coordinate for which sun position is retrieved
     * @param callback Callback that returns result
     * @return RequestTextProduct instance
     */
    public RequestTextProduct requestSunPosition (String stringDate, LatLng coordinate,
                                                  final RequestSunPositionCallback callback) {
        RequestTextProduct product = null;
        if (callback == null) {
            Log.e("VelocityWeatherAPI", "requestSunPosition : Callback can't be null");
            return null;
        }

        if (stringDate == null || stringDate.isEmpty()) {
            Log.e("VelocityWeatherAPI", "requestSunPosition : stringDate == null || stringDate.isEmpty()");
            callback.onResponse(null, new Throwable("stringDate == null || stringDate.isEmpty()"));
            return null;
        }

        if (coordinate == null) {
            Log.e("VelocityWeatherAPI", "requestSunPosition : Coordinate can't be null");
            callback.onResponse(null, new Throwable("requestSunPosition : Coordinate can't be null"));
            return null;
        }

        RequestParams requestParams = new RequestParams();
        requestParams.put("date", stringDate);
        requestParams.put("lat", String.format(Locale.US, "%.2f", coordinate.latitude));
        requestParams.put("lon", String.format(Locale.US, "%.2f", coordinate.longitude));
        String font = "reports/astronomy/sun/position.json";

        product = new RequestTextProduct(font, requestParams);
        final RequestTextProduct finalProduct = product;
        finalProduct.requestProduct(new RequestTextProduct.RequestTextProductCallback() {
            @Override
            public void onResponse(String response, Throwable throwable) {
                if (response != null && throwable == null) {
                    try {
                        final JSONObject jsonObject = new JSONObject(response).getJSONObject("astronomy").getJSONObject("data").getJSONObject("sun");
                        final Handler handler = new Handler();
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                final SunPosition sunPosition = parseSunPosition(jsonObject);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (finalProduct != null && !finalProduct.isCanceled()) {
                                            callback.onResponse(sunPosition, null);
                                        } else {
                                            callback.onResponse(null, new Throwable("The request was canceled"));
                                        }
                                    }
                                });
                            }
                        });
                        thread.start();
                    } catch (JSONException e) {
                        callback.onResponse(null, e);
                    }

                }  else {
                    callback.onResponse(null, throwable);
                }
            }
        });

        return product;
    }

    /**
     * Parses sun position from JSONObject
     * @param json JSONObject
     * @return Parsed sun position
     */
    private SunPosition parseSunPosition (JSONObject json) {
        SunPosition position = new SunPosition(json.optBoolean("daylight"));
        JSONObject elevation = json.optJSONObject("elevation");
        if (elevation != null) {
            position.setElevation(DataValue.getDataValue(elevation.optDouble("value"), elevation.optString("units", null)));
        }
        JSONObject azimuth = json.optJSONObject("azimuth");
        if (azimuth != null) {
            position.setAzimuth(DataValue.getDataValue(azimuth.optDouble("value"), azimuth.optString("units", null)));
        }

        return position;
    }

    /**
     * Request all aircraft reports
     * @param callback Callback that returns result
     * @return RequestTextProduct instance
     */
    public RequestTextProduct requestAircraftReports (final RequestAircraftReportsCallback callback) {
        RequestTextProduct product = null;
        if (callback == null) {
            Log.e("VelocityWeatherAPI", "requestAircraftReports : Callback can't be null");
            return null;
        }

        // A batch request can return several response bodies. The reports from all of them are
        // merged into one list.
        product = new RequestTextProduct("reports/aircraft_report/all", new RequestParams());
        final RequestTextProduct finalProduct = product;
        finalProduct.requestBatchProduct(new RequestTextProduct.BatchRequestTextProductCallback() {
            @Override
            public void onResponse(final List<String> response, Throwable throwable) {
                if (response != null && throwable == null) {
                    final Handler handler = new Handler();
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The size of the response list is only a capacity hint. The number of
                            // reports can be larger or smaller.
                            final List<AircraftReport> reportList = new ArrayList<>(response.size());
                            for (String item : response) {
                                try {
                                    // A body with the wrong shape is skipped, and the other bodies
                                    // still add their reports. If every body is bad, the callback
                                    // gets an empty list with no error.
                                    final JSONArray array = new JSONObject(item).getJSONObject("aircraft_reports").getJSONArray("data");
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject jsonObject = array.optJSONObject(i);
                                        if (jsonObject != null) {
                                            AircraftReport aircraftReport = parseAircraftReports(jsonObject);
                                            // parseAircraftReports can reject a single entry.
                                            // Rejected entries are dropped without failing the
                                            // batch.
                                            if (aircraftReport != null) {
                                                reportList.add(aircraftReport);
                                            }
                                        }
                                    }
                                } catch (JSONException ignored){}
                            }
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // As in the other requests, cancellation is checked on the
                                    // Handler's thread just before delivery.
                                    if (finalProduct != null && !finalProduct.isCanceled()) {
                                        callback.onResponse(reportList, null);
                                    } else {
                                        callback.onResponse(null, new Throwable("The request was canceled"));
                                    }
                                }
                            });
                        }
                    });
                    thread.start();
                }
                else {
                    callback.onResponse(null, throwable);
                }
            }
        });

        return product;
    }

    /**
     * Request aircraft reports inside the region given by its north-west and south-east corners
     *
     * @param northWestCoordinate North-west corner of the region
     * @param southEastCoordinate South-east corner of the region
     * @param callback Callback that returns result
     * @return RequestTextProduct instance
     */
    public RequestTextProduct requestAircraftReports (LatLng northWestCoordinate, LatLng southEastCoordinate,
                                                      final RequestAircraftReportsCallback callback) {
        RequestTextProduct product = null;
        if (callback == null) {
            Log.e("VelocityWeatherAPI", "requestAircraftReports : Callback can't be null");
            return null;
        }

        if (northWestCoordinate == null) {
            Log.e("VelocityWeatherAPI", "requestAircraftReports : North-West coordinate can't be null");
            callback.onResponse(null, new Throwable("requestAircraftReports : North-West coordinate can't be null"));
            return null;
        }

        if (southEastCoordinate == null) {
            Log.e("VelocityWeatherAPI", "requestAircraftReports : South-East coordinate can't be null");
            callback.onResponse(null, new Throwable("requestAircraftReports : South-East coordinate can't be null"));
            return null;
        }

        // Only the longitudes are adjusted. The latitudes are sent exactly as given.
        double eastView = southEastCoordinate.longitude;
        double westView = northWestCoordinate.longitude;

        // The region crosses the antimeridian: clamp the side that lies closer to it
        if (westView > eastView) {

            // Distance from the east edge to -180, the start of the part that lies past the
            // antimeridian.
            double distance1 = Math.abs(-180.0 - eastView);
            // Distance from the west edge to 180. Whichever part is wider is kept, and the other
            // edge is pinned just inside the antimeridian, so that w_lon is never greater than
            // e_lon.
            double distance2 = Math.abs(westView - 180.0);
            if (distance1 > distance2) {
                // 179.999 rather than 180 keeps the pinned edge a valid longitude on the same side
                // of the line.
                westView = -179.999;
            } else {
                eastView = 179.999;
            }
        }

        RequestParams requestParams = new RequestParams();
        // Double.toString always uses a dot and full precision, unlike the two-place rounding used
        // by the astronomy requests.
        requestParams.put("w_lon", Double.toString(westView));
        requestParams.put("e_lon", Double.toString(eastView));
        requestParams.put("n_lat", Double.toString(northWestCoordinate.latitude));
        requestParams.put("s_lat", Double.toString(southEastCoordinate.latitude));

        product = new RequestTextProduct("reports/aircraft_report/region", requestParams);
        final RequestTextProduct finalProduct = product;
        finalProduct.requestBatchProduct(new RequestTextProduct.BatchRequestTextProductCallback() {
            @Override
            public void onResponse(final List<String> response, Throwable throwable) {
                if (response != null && throwable == null) {
                    final Handler handler = new Handler();
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final List<AircraftReport> reportList = new ArrayList<>(response.size());
                            for (String item : response) {
                                try {
                                    final JSONArray array = new JSONObject(item).getJSONObject("aircraft_reports").getJSONArray("data");
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject jsonObject = array.optJSONObject(i);
                                        if (jsonObject != null) {
                                            AircraftReport aircraftReport = parseAircraftReports(jsonObject);
                                            if (aircraftReport != null) {
                                                reportList.add(aircraftReport);
                                            }
                                        }
                                    }
                                } catch (JSONException ignored){}
                            }
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (finalProduct != null && !finalProduct.isCanceled()) {
                                        callback.onResponse(reportList, null);
                                    } else {
                                        callback.onResponse(null, new Throwable("The request was canceled"));
                                    }
                                }
                            });
                        }
                    });
                    thread.start();
                }
                else {
                    callback.onResponse(null, throwable);
                }
            }
        });

        return product;
    }

    /**
     * Request aircraft reports by radius
     *
     * @param coordinate Coordinate for which aircraft reports are retrieved
     * @param radius Aircraft search radius
     * @param callback Callback that returns result
     * @return RequestTextProduct instance
     */
    public RequestTextProduct requestAircraftReports (LatLng coordinate, float radius,
                                                      final RequestAircraftReportsCallback callback) {
        RequestTextProduct product = null;
        if (callback == null) {
            Log.e("VelocityWeatherAPI", "requestAircraftReports : Callback can't be null");
            return null;
        }

        if (coordinate == null) {
            Log.e("VelocityWeatherAPI", "requestAircraftReports : Coordinate can't be null");
            callback.onResponse(null, new Throwable("requestAircraftReports : Coordinate can't be null"));
            return null;
        }

        // Zero is rejected too, not only negative values, and so is any radius that is not a
        // positive number. NaN, however, passes this check.
        if (radius <= 0) {
            Log.e("VelocityWeatherAPI", "requestAircraftReports : Radius can't be less then 0");
            callback.onResponse(null, new Throwable("requestAircraftReports : Radius can't be less then 0"));
            return null;
        }

        RequestParams requestParams = new RequestParams();
        // The radius is stored as a Float object, while lat and lon are stored as strings.
        requestParams.put("radius", Float.valueOf(radius));
        requestParams.put("lat", Double.toString(coordinate.latitude));
        requestParams.put("lon", Double.toString(coordinate.longitude));

        product = new RequestTextProduct("reports/aircraft_report/radius", requestParams);
        final RequestTextProduct finalProduct = product;
        finalProduct.requestBatchProduct(new RequestTextProduct.BatchRequestTextProductCallback() {
            @Override
            public void onResponse(final List<String> response, Throwable throwable) {
                if (response != null && throwable == null) {
                    final Handler handler = new Handler();
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final List<AircraftReport> reportList = new ArrayList<>(response.size());
                            for (String item : response) {
                                try {
                                    final JSONArray array = new JSONObject(item).getJSONObject("aircraft_reports").getJSONArray("data");
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject jsonObject = array.optJSONObject(i);
                                        if (jsonObject != null) {
                                            AircraftReport aircraftReport = parseAircraftReports(jsonObject);
                                            if (aircraftReport != null) {
                                                reportList.add(aircraftReport);
                                            }
                                        }
                                    }
                                } catch (JSONException ignored){}
                            }
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (finalProduct != null && !finalProduct.isCanceled()) {
                                        callback.onResponse(reportList, null);
                                    } else {
                                        callback.onResponse(null, new Throwable("The request was canceled"));
                                    }
                                }
                            });
                        }
                    });
                    thread.start();
                }
                else {
                    callback.onResponse(null, throwable);
                }
            }
        });

        return product;
    }
    
    /**
     * Builds one aircraft report from a JSON item. Returns null unless the item has a "station"
     * object with both "coordinates" and "id"; every other field is optional and is left unset
     * when absent.
     */
    private AircraftReport parseAircraftReports(JSONObject item){
        JSONObject station = item.optJSONObject("station");
        if (station != null){
            JSONArray coordinates = station.optJSONArray("coordinates");
            String identifier = station.optString("id", null);

            if (coordinates != null && identifier != null){

                // Coordinates are read as [longitude, latitude], so index 1 is the latitude and
                // index 0 the longitude. Missing entries become NaN through optDouble rather than
                // throwing.
                AircraftReport report = new AircraftReport(new LatLng(coordinates.optDouble(1), coordinates.optDouble(0)), identifier);

                JSONObject elevation = station.optJSONObject("elev");
                if (elevation != null) report.setElevation(DataValue.getDataValue(elevation.optDouble("value"), elevation.optString("units", null)));

                report.setRawText(item.optString("raw_text", null));

                // optString returns an empty string for a missing "report_type", so a missing or
                // unrecognised value falls to the default and is stored as UrgentPIREP.
                switch (item.optString("report_type")){
                    case "AIREP" :
                        report.setReportType(AircraftReport.AircraftReportType.AIREP);
                        break;
                    case "PIREP" :
                        report.setReportType(AircraftReport.AircraftReportType.PIREP);
                        break;
                    default:
                        report.setReportType(AircraftReport.AircraftReportType.UrgentPIREP);
                        break;
                }

                JSONArray jsonTurbulenceConditions = item.optJSONArray("turbulence_conditions");
                if (jsonTurbulenceConditions != null){
                    for(int i = 0; i < jsonTurbulenceConditions.length(); i++) {
                        JSONObject jsonTurbulenceCondition = jsonTurbulenceConditions.optJSONObject(i);
                        if (jsonTurbulenceCondition != null){

                            // An unrecognised or missing turbulence "type" leaves the type null,
                            // and the condition is still built and added with that null type.
                            AirRepTurbulenceCondition.TurbulenceType type = null;
                            switch (jsonTurbulenceCondition.optString("type")) {
                                case "CAT" :
                                    type = AirRepTurbulenceCondition.TurbulenceType.CAT;
                                    break;
                                case "CHOP" :
                                    type = AirRepTurbulenceCondition.TurbulenceType.CHOP;
                                    break;
                                case "LLWS" :
                                    type = AirRepTurbulenceCondition.TurbulenceType.LLWS;
                                    break;
                                case "MWAVE" :
                                    type = AirRepTurbulenceCondition.TurbulenceType.MWAVE;
                                    break;
                            }

                            AirRepTurbulenceCondition condition = new AirRepTurbulenceCondition(type);

                            JSONObject base = jsonTurbulenceCondition.optJSONObject("base");
                            if (base != null) condition.setBase(DataValue.getDataValue(base.optDouble("value"), base.optString("units", null)));

                            JSONObject top = jsonTurbulenceCondition.optJSONObject("top");
                            if (top != null) condition.setTop(DataValue.getDataValue(top.optDouble("value"), top.optString("units", null)));

                            // Frequency and intensity are set only for the listed codes; any other
                            // value leaves them unset on the condition.
                            switch (jsonTurbulenceCondition.optString("frequency")){
                                case "ISOL" :
                                    condition.setFrequency(AirRepTurbulenceCondition.TurbulenceFrequency.ISOL);
                                    break;
                                case "OCNL" :
                                    condition.setFrequency(AirRepTurbulenceCondition.TurbulenceFrequency.OCNL);
                                    break;
                                case "CONT" :
                                    condition.setFrequency(AirRepTurbulenceCondition.TurbulenceFrequency.CONT);
                                    break;
                            }


                            switch (jsonTurbulenceCondition.optString("intensity")){
                                case "NEG" :
                                    condition.setIntensity(AirRepTurbulenceCondition.TurbulenceIntensity.NEG);
                                    break;

                                // The JSON codes use hyphens, as in "SMTH-LGT", while the enum
                                // constants use underscores. A new code needs a case here that
                                // maps the hyphenated text by hand.
                                case "SMTH-LGT" :
                                    condition.setIntensity(AirRepTurbulenceCondition.TurbulenceIntensity.SMTH_LGT);
                                    break;

                                case "LGT" :
                                    condition.setIntensity(AirRepTurbulenceCondition.TurbulenceIntensity.LGT);
                                    break;

                                case "LGT-MOD" :
                                    condition.setIntensity(AirRepTurbulenceCondition.TurbulenceIntensity.LGT_MOD);
                                    break;

                                case "MOD" :
                                    condition.setIntensity(AirRepTurbulenceCondition.TurbulenceIntensity.MOD);
                                    break;

                                case "MOD-SEV" :
                                    condition.setIntensity(AirRepTurbulenceCondition.TurbulenceIntensity.MOD_SEV);
                                    break;

                                case "SEV" :
                                    condition.setIntensity(AirRepTurbulenceCondition.TurbulenceIntensity.SEV);
                                    break;

                                case "SEV-EXTM" :
                                    condition.setIntensity(AirRepTurbulenceCondition.TurbulenceIntensity.SEV_EXTM);
                                    break;

                                case "EXTM" :
                                    condition.setIntensity(AirRepTurbulenceCondition.TurbulenceIntensity.EXTM);
                                    break;
                            }

                            report.addTurbulenceCondition(condition);
                        }
                    }
                }


                JSONArray jsonIcingConditions = item.optJSONArray("icing_conditions");
                if (jsonIcingConditions != null){
                    for(int i = 0; i < jsonIcingConditions.length(); i++) {
                        JSONObject jsonIcingCondition = jsonIcingConditions.optJSONObject(i);
                        if (jsonIcingCondition != null){

                            // As with turbulence, an unrecognised "icing_type" still yields a
                            // condition whose type is null.
                            AirRepIcingCondition.IcingType type = null;
                            switch (jsonIcingCondition.optString("icing_type")){
                                case "RIME" :
                                    type = AirRepIcingCondition.IcingType.RIME;
                                    break;

                                case "CLEAR" :
                                    type = AirRepIcingCondition.IcingType.CLEAR;
                                    break;

                                case "MIXED" :
                                    type = AirRepIcingCondition.IcingType.MIXED;
                                    break;
                            }

                            AirRepIcingCondition condition = new AirRepIcingCondition(type);

                            // Icing levels come from "icing_base" and "icing_top", not the "base"
                            // and "top" keys used for turbulence.
                            JSONObject base = jsonIcingCondition.optJSONObject("icing_base");
                            if (base != null) condition.setBase(DataValue.getDataValue(base.optDouble("value"), base.optString("units", null)));

                            JSONObject top = jsonIcingCondition.optJSONObject("icing_top");
                            if (top != null) condition.setTop(DataValue.getDataValue(top.optDouble("value"), top.optString("units", null)));

                            switch (jsonIcingCondition.optString("icing_intensity")){
                                case "NEG" :
                                    condition.setIntensity(AirRepIcingCondition.IcingIntensity.NEG);
                                    break;

                                // "NEGclr" is matched case-sensitively and keeps its mixed case in
                                // the enum constant.
                                case "NEGclr" :
                                    condition.setIntensity(AirRepIcingCondition.IcingIntensity.NEGclr);
                                    break;

                                case "TRC" :
                                    condition.setIntensity(AirRepIcingCondition.IcingIntensity.TRC);
                                    break;

                                case "TRC-LGT" :
                                    condition.setIntensity(AirRepIcingCondition.IcingIntensity.TRC_LIGHT);
                                    break;

                                case "LGT" :
                                    condition.setIntensity(AirRepIcingCondition.IcingIntensity.LGT);
                                    break;

                                case "LGT-MOD" :
                                    condition.setIntensity(AirRepIcingCondition.IcingIntensity.LGT_MOD);
                                    break;

                                case "MOD" :
                                    condition.setIntensity(AirRepIcingCondition.IcingIntensity.MOD);
                                    break;

                                case "MOD-SEV" :
                                    condition.setIntensity(AirRepIcingCondition.IcingIntensity.MOD_SEV);
                                    break;

                                case "HVY" :
                                    condition.setIntensity(AirRepIcingCondition.IcingIntensity.HVY);
                                    break;

                                case "SEV" :
                                    condition.setIntensity(AirRepIcingCondition.IcingIntensity.SEV);
                                    break;
                                
                            }
                            report.addIcingCondition(condition);
                        }
                    }
                }

                JSONArray jsonSkyConditions = item.optJSONArray("sky_conditions");
                if (jsonSkyConditions != null){
                    for(int i = 0; i < jsonSkyConditions.length(); i++){
                        JSONObject jsonSkyCondition = jsonSkyConditions.optJSONObject(i);
                        if (jsonSkyCondition != null){
                            // Unlike the turbulence and icing types, sky cover is never null: any
                            // unlisted or missing "sky_cover" code is stored as IMC.
                            AirRepSkyCondition.SkyCover skyCover;
                            switch (jsonSkyCondition.optString("sky_cover")) {
                                case "VMC":
                                    skyCover = AirRepSkyCondition.SkyCover.VMC;
                                    break;
                                case "VFR":
                                    skyCover = AirRepSkyCondition.SkyCover.VFR;
                                    break;
                                case "SKC":
                                    skyCover = AirRepSkyCondition.SkyCover.SKC;
                                    break;
                                case "CLR":
                                    skyCover = AirRepSkyCondition.SkyCover.CLR;
                                    break;
                                case "CAVOC":
                                    skyCover = AirRepSkyCondition.SkyCover.CAVOC;
                                    break;
                                case "FEW":
                                    skyCover = AirRepSkyCondition.SkyCover.FEW;
                                    break;
                                case "SCT":
                                    skyCover = AirRepSkyCondition.SkyCover.SCT;
                                    break;
                                case "BKN":
                                    skyCover = AirRepSkyCondition.SkyCover.BKN;
                                    break;
                                case "OVC":
                                    skyCover = AirRepSkyCondition.SkyCover.OVC;
                                    break;
                                case "OVX":
                                    skyCover = AirRepSkyCondition.SkyCover.OVX;
                                    break;
                                case "IFR":
                                    skyCover = AirRepSkyCondition.SkyCover.IFR;
                                    break;
                                default:
                                    skyCover = AirRepSkyCondition.SkyCover.IMC;
                                    break;
                            }
                            AirRepSkyCondition condition = new AirRepSkyCondition(skyCover);
                            // Cloud levels are read from "cloud_base" and "cloud_top".
                            JSONObject base = jsonSkyCondition.optJSONObject("cloud_base");
                            if (base != null) condition.setBase(DataValue.getDataValue(base.optDouble("value"), base.optString("units", null)));

                            JSONObject top = jsonSkyCondition.optJSONObject("cloud_top");
                            if (top != null) condition.setTop(DataValue.getDataValue(top.optDouble("value"), top.optString("units", null)));
                            
                            report.addSkyCondition(condition);
                        }
                    }
                }

                JSONObject temperature = item.optJSONObject("temperature");
                if (temperature != null) report.setTemperature(DataValue.getDataValue(temperature.optDouble("value"), temperature.optString("units", null)));

                JSONObject wind = item.optJSONObject("wind");
                if (wind != null){
                    // Wind speed and direction each carry their own units key, "speed_units" and
                    // "dir_units", rather than a shared "units".
                    report.setWindSpeed(DataValue.getDataValue(wind.optDouble("speed"),wind.optString("speed_units", null)));

                    report.setWindDirection(DataValue.getDataValue(wind.optDouble("dir"), wind.optString("dir_units", null)));
                }

                // Tokens are split on spaces and on '/', so "FL350/TB" yields "FL350" and "TB".
                String[] parameters = report.getRawText().split(" |\\/");

                // The flight level is the first "FLnnn" or "Fnnn" token of the raw text
                for (String flightLevel : parameters){
                    // "FL350" gives 350 and "F350" also gives 350. The "FL" test must come first:
                    // otherwise "FL350" would reach the "F" branch, fail the digits check on
                    // "L350" and be skipped. The length checks keep a bare "FL" or "F" from
                    // parsing an empty string.
                    if (flightLevel.startsWith("FL") && flightLevel.length() > 2 && TextUtils.isDigitsOnly(flightLevel.substring(2))){
                        report.setFlightLevel(Integer.parseInt(flightLevel.substring(2)));
                        break;
                    }else if (flightLevel.startsWith("F") && flightLevel.length() > 1 && TextUtils.isDigitsOnly(flightLevel.substring(1))){
                        report.setFlightLevel(Integer.parseInt(flightLevel.substring(1)));
                        break;
                    }
                }

                return report;
            }
        }

        return null;
    }


    /**
     * Derives a flight category from a raw observation and a visibility value. A null raw text
     * always gives VFR.
     */
    public static Condition.FlightCategory getFlightCategory(String raw, double visibility){
        if (raw == null) return Condition.FlightCategory.VFR;

        // A visibility of 0 is taken as 10, so a report without a visibility is judged on the
        // ceiling alone.
        if (visibility == 0) visibility = 10;
        // Integer.MAX_VALUE means no ceiling was found. The VFR test below excludes it, so in that
        // case the result depends on visibility alone.
        int ceiling = Integer.MAX_VALUE;
        List<String> reportimgs = Arrays.asList(raw.split(" "));
        // Clear-sky reports are treated as a high ceiling
        if (raw.contains(" CLR ") || raw.contains(" SKC ") || raw.contains(" NSC ") || raw.contains(" NCD ") || raw.contains(" CAVOK ")){
            // 120 acts as a marker for clear sky and is forced to VFR below regardless of
            // visibility.
            ceiling = 120;
        }else{
            // Only the first BKN or OVC token whose digits parse sets the ceiling. All non-digits
            // are stripped, so "BKN015" gives 15. A token with no digits throws
            // NumberFormatException and the loop moves on to the next token.
            for (String report : reportimgs){
                if(report.contains("BKN")){
                    try {
                        ceiling = Integer.parseInt(report.replaceAll("\\D+", ""));
                        break;
                    } catch(NumberFormatException ignored){}
                } else if(report.contains("OVC")){
                    try {
                        ceiling = Integer.parseInt(report.replaceAll("\\D+", ""));
                        break;
                    } catch(NumberFormatException ignored){}
                }
            }
        }

        Condition.FlightCategory flightCategory;
        // The tests run from most to least restrictive. With ceiling 15 and visibility 10: not
        // above 30, not below 5, not below 10, but at most 30, so the result is MVFR. With ceiling
        // 8 and visibility 2 the result is IFR, and with ceiling 3 it is LIFR.
        if ((ceiling > 30 && visibility > 5 && ceiling != Integer.MAX_VALUE) || ceiling == 120 ){
            flightCategory = Condition.FlightCategory.VFR;
        }else if (ceiling < 5 || visibility < 1){
            flightCategory = Condition.FlightCategory.LIFR;
        }else if (ceiling < 10 || visibility < 3){
            flightCategory = Condition.FlightCategory.IFR;
        }else if (ceiling <= 30 || visibility <= 5){
            flightCategory = Condition.FlightCategory.MVFR;
        }else{
            // Reached only when no ceiling was found and visibility is above 5.
            flightCategory  = Condition.FlightCategory.VFR;
        }

        return flightCategory;
    }


    /**
     * Receives either a list of AIRMET and SIGMET items or an error; exactly one of the two is
     * non-null.
     */
    public interface RequestAirSigMetCallback{
        void onResponse(List<AirSigMet> airSigMets, Throwable error);
    }



    /**
     * Starts a batch request for all AIRMET and SIGMET reports. Returns null without a request
     * when the callback is null; otherwise it returns the product so the caller can cancel it.
     */
    public RequestTextProduct requestAirSigMetReports(final RequestAirSigMetCallback callback){

        if(callback == null){
            Log.e("VelocityWeatherAPI", "requestAirSigMetReports : Callback can't be null");
            return null;
        }

        final RequestTextProduct product = new RequestTextProduct("reports/airsigmet/all", new RequestParams());
        product.requestBatchProduct(new RequestTextProduct.BatchRequestTextProductCallback() {
            @Override
            public void onResponse(final List<String> response, Throwable error) {
                // A transport error is passed straight through, and no parsing thread is started.
                if (response == null || error != null) {
                    callback.onResponse(null, error);
                    return;
                }

                // The Handler binds to the looper of the thread that delivers this response, so
                // the final callback runs on that thread while parsing runs on a separate worker.
                final Handler handler = new Handler();
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The list is sized by the number of response pages, not by the number of
                        // items, so it may still grow.
                        final List<AirSigMet> airSigMets = new ArrayList<>(response.size());
                        for (String data : response){
                            try {
                                // A JSONException in one page drops the rest of that page only.
                                // Items already parsed and the other pages are kept.
                                JSONArray jsonData = new JSONObject(data).getJSONObject("airsigmet").getJSONArray("data");
                                for(int i = 0; i < jsonData.length(); i++) {
                                    JSONObject item = jsonData.optJSONObject(i);
                                    if (item != null) {
                                        AirSigMet airSigMet = parseAirSigMet(item);
                                        // Items whose type is not AIRMET, SIGMET or OUTLOOK come
                                        // back null and are skipped.
                                        if (airSigMet != null){
                                            airSigMets.add(airSigMet);
                                        }
                                    }
                                }
                            } catch (JSONException ignored) {}
                        }


                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Cancellation is checked only after parsing finishes, so a
                                // cancelled request still does the parse but reports an error
                                // instead of the data.
                                if (product == null || product.isCanceled()){
                                    callback.onResponse(null, new Throwable("The request was canceled"));
                                }else {
                                    callback.onResponse(airSigMets, null);
                                }
                            }
                        });
                    }
                });
                thread.start();
            }
        });

        return product;
    }


    /**
     * Returns null when "type" is not one of AIRMET, SIGMET or OUTLOOK; every other field is
     * optional.
     */
    private AirSigMet parseAirSigMet(JSONObject item){

        AirSigMet.AirSigMetType type = null;
        switch (item.optString("type")){
            case "AIRMET":
                type = AirSigMet.AirSigMetType.AIRMET;
                break;
            case "SIGMET":
                type = AirSigMet.AirSigMetType.SIGMET;
                break;
            case "OUTLOOK":
                type = AirSigMet.AirSigMetType.OUTLOOK;
                break;
        }

        AirSigMet airSigMet = null;
        if (type != null){
            airSigMet = new AirSigMet(type);

            airSigMet.setRawText(item.optString("raw_text", null));
            // The valid times are kept as the raw strings, and a missing value becomes an empty
            // string rather than null.
            airSigMet.setValidBegin(item.optString("valid_begin"));
            airSigMet.setValidEnd(item.optString("valid_end"));

            JSONObject altitude = item.optJSONObject("altitude");
            if (altitude != null) {
                JSONObject min = altitude.optJSONObject("min");
                if (min != null) airSigMet.setAltitudeMin(DataValue.getDataValue(min.optDouble("value"), min.optString("units", null)));

                JSONObject max = altitude.optJSONObject("max");
                if (max != null) airSigMet.setAltitudeMax(DataValue.getDataValue(max.optDouble("value"), max.optString("units", null)));
            }

            JSONObject hazard = item.optJSONObject("hazard");
            if (hazard != null){

                switch (hazard.optString("type")){
                    // "MTN OBSCN" contains a space in the JSON but is mapped to MTN_OBSCN.
                    case "MTN OBSCN" :
                        airSigMet.setHazardType(AirSigMet.HazardType.MTN_OBSCN);
                        break;
                    case "IFR" :
                        airSigMet.setHazardType(AirSigMet.HazardType.IFR);
                        break;
                    case "TURB" :
                        airSigMet.setHazardType(AirSigMet.HazardType.TURB);
                        break;
                    case "ICE" :
                        airSigMet.setHazardType(AirSigMet.HazardType.ICE);
                        break;
                    case "CONVECTIVE" :
                        airSigMet.setHazardType(AirSigMet.HazardType.CONVECTIVE);
                        break;
                    case "ASH" :
                        airSigMet.setHazardType(AirSigMet.HazardType.ASH);
                        break;
                }

                // Hazard type and severity stay unset for any code not listed here.
                switch (hazard.optString("severity")){
                    case "NONE" :
                        airSigMet.setHazardServerity(AirSigMet.HazardSeverity.NONE);
                        break;

                    case "LT-MOD" :
                        airSigMet.setHazardServerity(AirSigMet.HazardSeverity.LT_MOD);
                        break;

                    case "MOD" :
                        airSigMet.setHazardServerity(AirSigMet.HazardSeverity.MOD);
                        break;

                    case "MOD-SEV" :
                        airSigMet.setHazardServerity(AirSigMet.HazardSeverity.MOD_SEV);
                        break;

                    case "SEV" :
                        airSigMet.setHazardServerity(AirSigMet.HazardSeverity.SEV);
                        break;
                }
            }

            JSONObject movement = item.optJSONObject("movement");
            if (movement != null){
                JSONObject direction = movement.optJSONObject("direction");
                if (direction != null) airSigMet.setMovementDirection(DataValue.getDataValue(direction.optDouble("value"), direction.optString("units", null)));

                JSONObject speed = movement.optJSONObject("speed");
                if (speed != null) airSigMet.setMovementSpeed(DataValue.getDataValue(speed.optDouble("value"), speed.optString("units", null)));
            }

            JSONObject geometry = item.optJSONObject("geometry");
            if (geometry != null){
                JSONArray coordinates = geometry.optJSONArray("coordinates");
                if (coordinates != null){
                    for(int i = 0; i < coordinates.length(); i++) {
                        JSONArray coordinate = coordinates.optJSONArray(i);
                        if (coordinate != null){
                            // Each polygon vertex follows the same [longitude, latitude] order as
                            // the station coordinates. Entries that are not arrays are skipped, so
                            // the vertex order of the remaining points is kept.
                            airSigMet.addCoordinate(new LatLng(coordinate.optDouble(1), coordinate.optDouble(0)));
                        }
                    }
                }
            }

        }

        return airSigMet;
    }


    public interface RequestTAFsCallback{
        void onResponse(List<TAF> tafs, Throwable error);
    }

    /**
     * Same flow as requestAirSigMetReports, but it reads the "tafs" root object and builds TAF
     * items.
     */
    public RequestTextProduct requestTAFs(final RequestTAFsCallback callback){

        if(callback == null){
            Log.e("VelocityWeatherAPI", "requestTAFs : Callback can't be null");
            return null;
        }

        final RequestTextProduct product = new RequestTextProduct("reports/taf/all", new RequestParams());
        product.requestBatchProduct(new RequestTextProduct.BatchRequestTextProductCallback() {
            @Override
            public void onResponse(final List<String> response, Throwable error) {
                if (response == null || error != null) {
                    callback.onResponse(null, error);
                    return;
                }

                final Handler handler = new Handler();
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final List<TAF> tafs = new ArrayList<>(response.size());
                        for (String data : response){
                            try {
                                // A page without the "tafs" or "data" key throws and is skipped
                                // entirely.
                                JSONArray jsonData = new JSONObject(data).getJSONObject("tafs").getJSONArray("data");
                                for(int i = 0; i < jsonData.length(); i++) {
                                    JSONObject item = jsonData.optJSONObject(i);
                                    if (item != null) {
                                        TAF taf = parseTAF(item);
                                        // Items that parseTAF rejects come back null and are left
                                        // out of the result.
                                        if (taf != null){
                                            tafs.add(taf);
                                        }
                                    }
                                }
                            } catch (JSONException ignored) {}
                        }


                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // As with AIRMETs, a cancel made during parsing turns the result
                                // into an error.
                                if (product == null || product.isCanceled()){
                                    callback.onResponse(null, new Throwable("The request was canceled"));
                                }else {
                                    callback.onResponse(tafs, null);
                                }
                            }
                        });
                    }
                });
                thread.start();
            }
        });

        return product;
    }


	public interface RequestTFRsCallback {
        void onResponse(List<TFR> tfrs, Throwable t);
    }
	
	/**
	 * Bounding-box lookup. Returns null when the callback is null, and then nothing is reported;
	 * on bad coordinates the error goes to the callback synchronously and null is returned.
	 */
	public RequestTextProduct requestTAFs(LatLng northWest, LatLng southEast, final RequestTAFsCallback callback) {
    	RequestTextProduct requestTextProduct = null;
        
        if (callback == null) {
        	Log.e("VelocityWeatherAPI", "requestTAFs : Callback can't be null");
        } else if (northWest == null) {
        	Log.e("VelocityWeatherAPI", "requestTAFs : North-West coordinate can't be null");
        	callback.onResponse(null, new Throwable("requestTAFs : North-West coordinate can't be null"));
        } else if (southEast == null) {
        	Log.e("VelocityWeatherAPI", "requestTAFs : South-East coordinate can't be null");
        	callback.onResponse(null, new Throwable("requestTAFs : South-East coordinate can't be null"));
        } else {
        	double south = southEast.latitude;
        	double east = southEast.longitude;
            double north = northWest.latitude;
            double west = northWest.longitude;

            // The region crosses the antimeridian: clamp the side that lies nearer to it
            if (northWest.longitude > southEast.longitude) {
                // Distance from the east edge to -180 versus from the west edge to +180. Example:
                // west 170, east -175 gives mrg1 5 and mrg2 10, so east becomes 179.999 and the
                // box spans 170..179.999, keeping the wider side.
                double mrg1 = Math.abs(-180 - southEast.longitude);
                double mrg2 = Math.abs(northWest.longitude - 180);
                if (mrg1 > mrg2) {
                    // Kept just inside -180 so the west edge stays strictly west of east after
                    // clamping.
                    west = -179.999;
                } else {
                    east = 179.999;
                }
            }

            RequestParams parameters = new RequestParams();
        	parameters.put("w_lon", Double.toString(west));
            parameters.put("e_lon", Double.toString(east));
            parameters.put("n_lat", Double.toString(north));
            parameters.put("s_lat", Double.toString(south));
        	
        	final RequestTextProduct product = new RequestTextProduct("reports/taf/region", parameters);
        	requestTextProduct = product;
        	product.requestBatchProduct(new RequestTextProduct.BatchRequestTextProductCallback() {
				@Override
				public void onResponse(final List<String> response, Throwable t) {
					if (response != null && t == null) {
						// Created on the thread that delivers the batch response, so results are
						// posted back to that thread's Looper; that thread must have a Looper or
						// this constructor throws.
						final Handler handler = new Handler();
						// Parsing runs off the callback thread so large batches don't block it;
						// the list is read by the posted Runnable only after this loop ends.
						Thread thread = new Thread(new Runnable() {
							@Override
							public void run() {
								// Sized by chunk count, not TAF count; it is only an initial
								// capacity and grows as needed.
								final List<TAF> tafs = new ArrayList<TAF>(response.size());
								for (String data : response) {
									try {
										JSONObject jsonObject = new JSONObject(data);
										JSONObject tafsObject = jsonObject.getJSONObject("tafs");
										JSONArray tafsArray = tafsObject.getJSONArray("data");
										for (int i = 0; i < tafsArray.length(); i++) {
				        					JSONObject tafObject = tafsArray.optJSONObject(i);
				        					if (tafObject != null) {
				    	        				TAF taf = parseTAF(tafObject);
				    	        				if (taf != null) {
				    	        					tafs.add(taf);
				    	        				}
				        					}
				        				}
									} catch (JSONException e) {
									}
								}
								
								handler.post(new Runnable() {
									@Override
									public void run() {
										// Cancellation is checked only here, after parsing has
										// finished, so a canceled request still spends a parse
										// thread but its callback gets an error instead of data.
										if (product == null || product.isCanceled()) {
											callback.onResponse(null, new Throwable("The request was canceled"));
										} else {
											callback.onResponse(tafs, null);
										}
									}
								});
							}
						});
						thread.start();
					} else {
						// Transport failure or null response is passed through unchanged; the
						// throwable may be null if only the response was null.
						callback.onResponse(null, t);
					}
				}
			});
        }
        
        return requestTextProduct;
    }
    
    /**
     * Radius lookup. Zero and negative radii are rejected before any request; the radius is passed
     * as a Float, unlike the coordinates, which are strings.
     */
    public RequestTextProduct requestTAFs(LatLng coordinate, float radius, final RequestTAFsCallback callback) {
    	RequestTextProduct requestTextProduct = null;
        
        if (callback == null) {
        	Log.e("VelocityWeatherAPI", "requestTAFs : Callback can't be null");
        } else if (coordinate == null) {
        	Log.e("VelocityWeatherAPI", "requestTAFs : Coordinate can't be null");
        	callback.onResponse(null, new Throwable("requestTAFs : Coordinate can't be null"));
        } else if (radius <= 0) {
        	Log.e("VelocityWeatherAPI", "requestTAFs : Radius can't be less then 0");
        	callback.onResponse(null, new Throwable("requestTAFs : Radius can't be less then 0"));
        } else {
        	RequestParams parameters = new RequestParams();
            // Sent as a Float object; the other parameters are strings.
            parameters.put("radius", Float.valueOf(radius));
            parameters.put("lat", Double.toString(coordinate.latitude));
            parameters.put("lon", Double.toString(coordinate.longitude));
        	
        	final RequestTextProduct product = new RequestTextProduct("reports/taf/radius", parameters);
        	requestTextProduct = product;
        	product.requestBatchProduct(new RequestTextProduct.BatchRequestTextProductCallback() {
				@Override
				public void onResponse(final List<String> response, Throwable t) {
					if (response != null && t == null) {
						final Handler handler = new Handler();
						Thread thread = new Thread(new Runnable() {
							@Override
							public void run() {
								final List<TAF> tafs = new ArrayList<TAF>(response.size());
								for (String data : response) {
									try {
										JSONObject jsonObject = new JSONObject(data);
										JSONObject tafsObject = jsonObject.getJSONObject("tafs");
										JSONArray tafsArray = tafsObject.getJSONArray("data");
										for (int i = 0; i < tafsArray.length(); i++) {
				        					JSONObject tafObject = tafsArray.optJSONObject(i);
				        					if (tafObject != null) {
				    	        				TAF taf = parseTAF(tafObject);
				    	        				if (taf != null) {
				    	        					tafs.add(taf);
				    	        				}
				        					}
				        				}
									} catch (JSONException e) {
									}
								}
								
								handler.post(new Runnable() {
									@Override
									public void run() {
										if (product == null || product.isCanceled()) {
											callback.onResponse(null, new Throwable("The request was canceled"));
										} else {
											callback.onResponse(tafs, null);
										}
									}
								});
							}
						});
						thread.start();
					} else {
						callback.onResponse(null, t);
					}
				}
			});
        }
        
        return requestTextProduct;
    }
    
    /**
     * Station lookup; the station name is inserted into the path without encoding, so it must
     * already be path-safe.
     */
    public RequestTextProduct requestTAFs(String stationName, final RequestTAFsCallback callback) {
    	RequestTextProduct requestTextProduct = null;
        
        if (callback == null) {
        	Log.e("VelocityWeatherAPI", "requestTAFs : Callback can't be null");
        } else if (stationName == null || stationName.isEmpty()) {
        	Log.e("VelocityWeatherAPI", "requestTAFs : stationName == null || stationName.isEmpty()");
        	callback.onResponse(null, new Throwable("requestTAFs : stationName == null || stationName.isEmpty()"));
        } else {
        	RequestParams parameters = new RequestParams();
        	
        	// The parameter set is empty because the station is carried in the path.
        	final RequestTextProduct product = new RequestTextProduct(String.format("reports/taf/station/%s.json", stationName), parameters);
        	requestTextProduct = product;
        	product.requestBatchProduct(new RequestTextProduct.BatchRequestTextProductCallback() {
				@Override
				public void onResponse(final List<String> response, Throwable t) {
					if (response != null && t == null) {
						final Handler handler = new Handler();
						Thread thread = new Thread(new Runnable() {
							@Override
							public void run() {
								final List<TAF> tafs = new ArrayList<TAF>(response.size());
								for (String data : response) {
									try {
										JSONObject jsonObject = new JSONObject(data);
										JSONObject tafsObject = jsonObject.getJSONObject("tafs");
										JSONArray tafsArray = tafsObject.getJSONArray("data");
										for (int i = 0; i < tafsArray.length(); i++) {
				        					JSONObject tafObject = tafsArray.optJSONObject(i);
				        					if (tafObject != null) {
				    	        				TAF taf = parseTAF(tafObject);
				    	        				if (taf != null) {
				    	        					tafs.add(taf);
				    	        				}
				        					}
				        				}
									} catch (JSONException e) {
									}
								}
								
								handler.post(new Runnable() {
									@Override
									public void run() {
										if (product == null || product.isCanceled()) {
											callback.onResponse(null, new Throwable("The request was canceled"));
										} else {
											callback.onResponse(tafs, null);
										}
									}
								});
							}
						});
						thread.start();
					} else {
						callback.onResponse(null, t);
					}
				}
			});
        }
        
        return requestTextProduct;
    }
    
    /**
     * Returns null unless the station has both "coordinates" and "id"; every other field is
     * optional and left unset when absent.
     */
    private TAF parseTAF(JSONObject tafObject) {
    	JSONObject stationObject = tafObject.optJSONObject("station");
        if (stationObject != null) {
        	JSONArray coordinates = stationObject.optJSONArray("coordinates");
            String id = stationObject.optString("id", null);
            if (coordinates != null && id != null) {
	            // Coordinates are stored as [lon, lat], so index 1 is latitude. A missing entry
	            // yields NaN from optDouble rather than an error.
	            LatLng coordinate = new LatLng(coordinates.optDouble(1), coordinates.optDouble(0));
	            TAF taf = new TAF(coordinate, id);
	            
	            JSONObject elevationObject = stationObject.optJSONObject("elev");
	            if (elevationObject != null) {
	            	taf.setElevation(DataValue.getDataValue(elevationObject.optDouble("value"), elevationObject.optString("units", null)));
	            }
	            
	            taf.setRawText(tafObject.optString("raw_text", null));
	           	taf.setRemarks(tafObject.optString("remarks", null));
	           	// Without a fallback, optString returns an empty string, not null, for the time
	           	// fields, so absent and empty values look the same.
	           	taf.setValidBegin(tafObject.optString("valid_begin"));
	           	taf.setValidEnd(tafObject.optString("valid_end"));
	           	taf.setBulletinTime(tafObject.optString("bulletin_time"));
	           	taf.setIssueTime(tafObject.optString("issue_time"));
	           	
	            JSONArray forecastsArray = tafObject.optJSONArray("forecasts");
	            if (forecastsArray != null) {
					for (int i = 0; i < forecastsArray.length(); i++) {
						JSONObject forecastObject = forecastsArray.optJSONObject(i);
		                if (forecastObject != null) {
		            		TAFForecast forecast = new TAFForecast();
		            		
		            		forecast.setUndecodedRawText(forecastObject.optString("undecoded_raw_text", null));
		                    
		                    JSONObject changeIndicatorObject = forecastObject.optJSONObject("change_indicator");
		                    if (changeIndicatorObject != null) {
		                    	// Unknown or missing codes match no case and leave the indicator
		                    	// unset; switching on the empty string from optString can't throw.
		                    	switch (changeIndicatorObject.optString("value")) {
		    						case "FM": forecast.setChangeIndicatorValue(TAFForecast.ChangeIndicator.FM); break;
		    						case "PROB": forecast.setChangeIndicatorValue(TAFForecast.ChangeIndicator.PROB); break;
		    						case "TEMPO": forecast.setChangeIndicatorValue(TAFForecast.ChangeIndicator.TEMPO); break;
		    						case "BECMG": forecast.setChangeIndicatorValue(TAFForecast.ChangeIndicator.BECMG); break;
		    					}
		                    	forecast.setChangeIndicatorTime(changeIndicatorObject.optString("time_becoming"));
		                    	JSONObject probabilityObject = changeIndicatorObject.optJSONObject("probability");
		                        if (probabilityObject != null) {
		                        	forecast.setChangeIndicatorProbability(DataValue.getDataValue(probabilityObject.optDouble("value"), probabilityObject.optString("units", null)));
		                        }
		                    }
		
		                    JSONObject windObject = forecastObject.optJSONObject("wind");
		                    if (windObject != null) {
		                    	// Missing numbers arrive as NaN and missing units as null;
		                    	// DataValue.getDataValue receives both as is.
		                    	forecast.setWindSpeed(DataValue.getDataValue(windObject.optDouble("speed"), windObject.optString("speed_units", null)));
		                    	forecast.setWindDirection(DataValue.getDataValue(windObject.optDouble("dir"), windObject.optString("dir_units", null)));
		                    	// Gust is a bare float defaulting to 0, so an absent gust can't be
		                    	// told apart from a calm one, unlike the DataValue fields.
		                    	forecast.setWindGust((float)windObject.optDouble("gust", 0));
		                    	forecast.setWindShear(DataValue.getDataValue(windObject.optDouble("shear"), windObject.optString("shear_units", null)));
		                    	forecast.setWindShearHeight(DataValue.getDataValue(windObject.optDouble("shear_height"), windObject.optString("shear_height_units", null)));
		                    	forecast.setWindShearDirection(DataValue.getDataValue(windObject.optDouble("shear_dir"), windObject.optString("shear_dir_units", null)));
		                    }
		                    
		                    JSONObject visibilityObject = forecastObject.optJSONObject("visibility");
		                    if (visibilityObject != null) {
		                    	forecast.setVisibility(DataValue.getDataValue(visibilityObject.optDouble("value"), visibilityObject.optString("units", null)));
		                    }
		                    
		                    JSONObject altimeterObject = forecastObject.optJSONObject("altimeter");
		                    if (altimeterObject != null) {
		                    	forecast.setAltimeter(DataValue.getDataValue(altimeterObject.optDouble("value"), altimeterObject.optString("units", null)));
		                    }
		                    
		                    forecast.setValidBegin(forecastObject.optString("valid_begin"));
		                    forecast.setValidEnd(forecastObject.optString("valid_end"));
		                    
		                    JSONObject temperatureObject = forecastObject.optJSONObject("temperature");
		                    if (temperatureObject != null) {
		                    	forecast.setTemperatureTime(temperatureObject.optString("valid_time"));
		                    	// One "units" field applies to surface, max and min alike.
		                    	forecast.setTemperatureSurface(DataValue.getDataValue(temperatureObject.optDouble("surface"), temperatureObject.optString("units", null)));
		                    	forecast.setTemperatureMax(DataValue.getDataValue(temperatureObject.optDouble("max"), temperatureObject.optString("units", null)));
		                    	forecast.setTemperatureMin(DataValue.getDataValue(temperatureObject.optDouble("min"), temperatureObject.optString("units", null)));
		                    }
		                    
		                    JSONArray skyConditionsArray = forecastObject.optJSONArray("sky_condition");
		                    if (skyConditionsArray != null) {
		    					for (int j = 0; j < skyConditionsArray.length(); j++) {
		    						JSONObject skyConditionObject = skyConditionsArray.optJSONObject(j);
		    						if (skyConditionObject != null) {
		    							TAFSkyCondition skyCondition = new TAFSkyCondition();
		        						
		        						// Codes outside this list leave sky cover unset but the
		        						// condition is still added.
		        						switch (skyConditionObject.optString("sky_cover")) {
		        		        			case "SKC": skyCondition.setSkyCover(TAFSkyCondition.SkyCover.SKC); break;
		        		        			case "CLR": skyCondition.setSkyCover(TAFSkyCondition.SkyCover.CLR); break;
		        		        			case "FEW": skyCondition.setSkyCover(TAFSkyCondition.SkyCover.FEW); break;
		        		        			case "SCT": skyCondition.setSkyCover(TAFSkyCondition.SkyCover.SCT); break;
		        		        			case "BKN": skyCondition.setSkyCover(TAFSkyCondition.SkyCover.BKN); break;
		        		        			case "OVC": skyCondition.setSkyCover(TAFSkyCondition.SkyCover.OVC); break;
		        		        			case "OVX": skyCondition.setSkyCover(TAFSkyCondition.SkyCover.OVX); break;
		        		        			case "NSC": skyCondition.setSkyCover(TAFSkyCondition.SkyCover.NSC); break;
		        		        		}
		        						
		        						// Cloud type is optional; other codes leave it unset.
		        						switch (skyConditionObject.optString("cloud_type")) {
		        		        			case "TCU": skyCondition.setCloudType(TAFSkyCondition.CloudType.TCU); break;
		        		        			case "CB": skyCondition.setCloudType(TAFSkyCondition.CloudType.CB); break;
		        		        			case "CU": skyCondition.setCloudType(TAFSkyCondition.CloudType.CU); break;
		        		        		}
		        						
		        						JSONObject cloudBaseObject = skyConditionObject.optJSONObject("cloud_base");
		        						if (cloudBaseObject != null) {
		        							skyCondition.setBase(DataValue.getDataValue(cloudBaseObject.optDouble("value"), cloudBaseObject.optString("units", null)));
		        						}
		        						
		    	        			    forecast.addSkyCondition(skyCondition);
		    						}
		    					}
		    				}
		                    
		                    JSONObject weatherObject = forecastObject.optJSONObject("weather");
		    				if (weatherObject != null) {
		    					forecast.setWeatherDecoded(weatherObject.optString("decoded", null));
		    					forecast.setWeatherEncoded(weatherObject.optString("encoded", null));
		    				}
		    				
		    				JSONArray icingConditionsArray = forecastObject.optJSONArray("icing_condition");
		    				if (icingConditionsArray != null) {
		    					for (int j = 0; j < icingConditionsArray.length(); j++) {
		    						JSONObject icingConditionObject = icingConditionsArray.optJSONObject(j);
		    						if (icingConditionObject != null) {
		    							TAFIcingCondition icingCondition = new TAFIcingCondition();
		        						// optInt yields 0 when intensity is missing or not
		        						// numeric.
		        						icingCondition.setIntensity(icingConditionObject.optInt("intensity"));
		        						JSONObject altitudeObject = icingConditionObject.optJSONObject("altitude");
		        						if (altitudeObject != null) {
		        							JSONObject altitudeMinObject = altitudeObject.optJSONObject("min");
		        							if (altitudeMinObject != null) {
		        								icingCondition.setAltitudeMin(DataValue.getDataValue(altitudeMinObject.optDouble("value"), altitudeMinObject.optString("units", null)));
		        							}
		        							
		        							JSONObject altitudeMaxObject = altitudeObject.optJSONObject("max");
		        							if (altitudeMaxObject != null) {
		        								icingCondition.setAltitudeMax(DataValue.getDataValue(altitudeMaxObject.optDouble("value"), altitudeMaxObject.optString("units", null)));
		        							}
		        						}
		        						
		        						forecast.addIcingCondition(icingCondition);
		    						}
		    					}
		    				}
		    				
		    				JSONArray turbulenceConditionsArray = forecastObject.optJSONArray("turbulence_condition");
		    				if (turbulenceConditionsArray != null) {
		    					for (int j = 0; j < turbulenceConditionsArray.length(); j++) {
		    						JSONObject turbulenceConditionObject = turbulenceConditionsArray.optJSONObject(j);
		    						if (turbulenceConditionObject != null) {
		    							TAFTurbulenceCondition turbulenceCondition = new TAFTurbulenceCondition();
		        					   	
		    							JSONObject intensityObject = turbulenceConditionObject.optJSONObject("intensity");
		        					   	if (intensityObject != null) {
		        					   		turbulenceCondition.setIntensityDecoded(intensityObject.optString("decoded", null));
		        					   		turbulenceCondition.setIntensityEncoded(intensityObject.optString("encoded", null));
		        					   	}
		        					   	
		        					   	JSONObject altitudeObject = turbulenceConditionObject.optJSONObject("altitude");
		        					   	if (altitudeObject != null) {
		        					   		JSONObject altitudeMinObject = altitudeObject.optJSONObject("min");
		    								if (altitudeMinObject != null) {
		    									turbulenceCondition.setAltitudeMin(DataValue.getDataValue(altitudeMinObject.optDouble("value"), altitudeMinObject.optString("units", null)));
		    								}
		    								
		    								JSONObject altitudeMaxObject = altitudeObject.optJSONObject("max");
		    								if (altitudeMaxObject != null) {
		    									turbulenceCondition.setAltitudeMax(DataValue.getDataValue(altitudeMaxObject.optDouble("value"), altitudeMaxObject.optString("units", null)));
		    								}
		        					   	}
		        					   	
		        					   	forecast.addTurbulenceCondition(turbulenceCondition);
		    						}
		    					}
		    				}
		                    
		                    // Every non-object entry in a forecast array is skipped, so forecast
		                    // order matches the source with gaps removed.
		                    taf.addForecast(forecast);
		                }
		            }
	            }

	            return taf;
            }
        }
        
        return null;
    }
	
	/**
	 * Fetches all TFRs; only a null callback is rejected, and then null is returned with no
	 * report.
	 */
	public RequestTextProduct requestTFRs(final RequestTFRsCallback callback) {
    	RequestTextProduct requestTextProduct = null;
        
        if (callback == null) {
        	Log.e("VelocityWeatherAPI", "requestTFRs : Callback can't be null");
        } else {
        	RequestParams parameters = new RequestParams();

        	final RequestTextProduct product = new RequestTextProduct("reports/tfr/all", parameters);
        	requestTextProduct = product;
        	product.requestBatchProduct(new RequestTextProduct.BatchRequestTextProductCallback() {
				@Override
				public void onResponse(final List<String> response, Throwable t) {
					if (response != null && t == null) {
						final Handler handler = new Handler();
						Thread thread = new Thread(new Runnable() {
							@Override
							public void run() {
								final List<TFR> tfrs = new ArrayList<TFR>(response.size());
								for (String data : response) {
									try {
										JSONObject jsonObject = new JSONObject(data);
										JSONObject tfrsObject = jsonObject.getJSONObject("tfrs");
										JSONArray tfrsArray = tfrsObject.getJSONArray("data");
										for (int i = 0; i < tfrsArray.length(); i++) {
				        					JSONObject tfrObject = tfrsArray.optJSONObject(i);
				        					if (tfrObject != null) {
				    	        				TFR tfr = parseTFR(tfrObject);
				    	        				if (tfr != null) {
				    	        					tfrs.add(tfr);
				    	        				}
				        					}
				        				}
									} catch (JSONException e) {
									}
								}
								
								handler.post(new Runnable() {
									@Override
									public void run() {
										if (product == null || product.isCanceled()) {
											callback.onResponse(null, new Throwable("The request was canceled"));
										} else {
											callback.onResponse(tfrs, null);
										}
									}
								});
							}
						});
						thread.start();
					} else {
						callback.onResponse(null, t);
					}
				}
			});
        }
        
        return requestTextProduct;
    }
    
    /**
     * Point lookup; "from" is passed unchanged and must be non-null, but it isn't otherwise
     * checked.
     */
    public RequestTextProduct requestTFRs(LatLng coordinate, String from, final RequestTFRsCallback callback) {
    	RequestTextProduct requestTextProduct = null;
        
        if (callback == null) {
        	Log.e("VelocityWeatherAPI", "requestTFRs : Callback can't be null");
        } else if (coordinate == null) {
        	Log.e("VelocityWeatherAPI", "requestTFRs : Coordinate can't be null");
        	callback.onResponse(null, new Throwable("requestTFRs : Coordinate can't be null"));
        } else if (from == null) {
        	Log.e("VelocityWeatherAPI", "requestTFRs : From can't be null");
        	callback.onResponse(null, new Throwable("requestTFRs : From can't be null"));
        } else {
        	RequestParams parameters = new RequestParams();
            parameters.put("lat", Double.toString(coordinate.latitude));
            parameters.put("lon", Double.toString(coordinate.longitude));
            parameters.put("from", from);
        	
        	final RequestTextProduct product = new RequestTextProduct("reports/tfr/point", parameters);
        	requestTextProduct = product;
        	product.requestBatchProduct(new RequestTextProduct.BatchRequestTextProductCallback() {
				@Override
				public void onResponse(final List<String> response, Throwable t) {
					if (response != null && t == null) {
						final Handler handler = new Handler();
						Thread thread = new Thread(new Runnable() {
							@Override
							public void run() {
								final List<TFR> tfrs = new ArrayList<TFR>(response.size());
								for (String data : response) {
									try {
										JSONObject jsonObject = new JSONObject(data);
										JSONObject tfrsObject = jsonObject.getJSONObject("tfrs");
										JSONArray tfrsArray = tfrsObject.getJSONArray("data");
										for (int i = 0; i < tfrsArray.length(); i++) {
				        					JSONObject tfrObject = tfrsArray.optJSONObject(i);
				        					if (tfrObject != null) {
				    	        				TFR tfr = parseTFR(tfrObject);
				    	        				if (tfr != null) {
				    	        					tfrs.add(tfr);
				    	        				}
				        					}
				        				}
									} catch (JSONException e) {
										// A single TFR comes back as an object instead of an array
										try {
											JSONObject jsonObject = new JSONObject(data);
											JSONObject tfrsObject = jsonObject.getJSONObject("tfrs");
											JSONObject tfrObject = tfrsObject.getJSONObject("data");
		        						    TFR tfr = parseTFR(tfrObject);
		        						    if (tfr != null) {
		        						    	tfrs.add(tfr);
		        						    }
										} catch (JSONException e1) {
										}
									}
								}
								
								handler.post(new Runnable() {
									@Override
									public void run() {
										// Same cancel check as the TAF requests: tested only once
										// parsing is done, on the handler's thread.
										if (product == null || product.isCanceled()) {
											callback.onResponse(null, new Throwable("The request was canceled"));
										} else {
											callback.onResponse(tfrs, null);
										}
									}
								});
							}
						});
						thread.start();
					} else {
						callback.onResponse(null, t);
					}
				}
			});
        }
        
        return requestTextProduct;
    }

    // Parse a single TFR        
    private TFR parseTFR(JSONObject pTfrObject) {
        
        // Every field is optional. A missing string becomes null, a missing id becomes 0, and
        // nested blocks that are absent leave their setters untouched.
        TFR           lTFR                = new TFR();
        String        lTFRIssueTime       = pTfrObject.optString("issuetime", null);
        String        lTFRModified        = pTfrObject.optString("modified", null);
        String        lTFRNotamId         = pTfrObject.optString("notam_id", null);
        int           lTFRId              = pTfrObject.optInt("id");
        String        lTFRType            = pTfrObject.optString("type", null);
        String        lTFRShape           = pTfrObject.optString("shape", null);
        String        lTFRComment         = pTfrObject.optString("comment", null);
        String        lTFRText            = pTfrObject.optString("text", null);
        String        lTFRName            = pTfrObject.optString("name", null);
        
        lTFR.setIssueTime(lTFRIssueTime);
        lTFR.setModified(lTFRModified);
        lTFR.setNotamId(lTFRNotamId);
        lTFR.setIdentifier(lTFRId);
        lTFR.setType(lTFRType);
        lTFR.setShape(lTFRShape);
        lTFR.setComment(lTFRComment);
        lTFR.setText(lTFRText);
        lTFR.setName(lTFRName);
        
        // appearance
        JSONObject lTFRAppearanceObject = pTfrObject.optJSONObject("appearance");
        if(lTFRAppearanceObject != null) {
            JSONObject lTFROutlineObject = lTFRAppearanceObject.optJSONObject("outline");
            if(lTFROutlineObject != null) {
                String lTFROutlineColor = lTFROutlineObject.optString("color", null);
                // A missing width reads as 0.
                int    lTFROutlineWidth = lTFROutlineObject.optInt("width");
                
                lTFR.setOutlineColor(lTFROutlineColor);
                lTFR.setOutlineWidth(lTFROutlineWidth);
            }
            JSONObject lTFRFillObject = lTFRAppearanceObject.optJSONObject("fill");
            if(lTFRFillObject != null) {
                String lTFRFillColor = lTFRFillObject.optString("color", null);
                String lTFRFillPattern = lTFRFillObject.optString("pattern", null);
                String lTFRFillType = lTFRFillObject.optString("type", null);
                
                lTFR.setFillColor(lTFRFillColor);
                lTFR.setFillPattern(lTFRFillPattern);
                if(lTFRFillType != null) {
                    // Only the exact, case-sensitive string "partial" maps to PARTIAL. Any other
                    // present value becomes SOLID. When the key is absent, the fill type stays
                    // unset.
                    lTFR.setFillType(lTFRFillType.equals("partial") ? TFR.FillType.PARTIAL : TFR.FillType.SOLID);                    
                }
            }
        }
        
        // altitude
        JSONObject lTFRAltitudeObject = pTfrObject.optJSONObject("altitude");
        if(lTFRAltitudeObject != null) {
            JSONObject lTFRAltitudeMinObject = lTFRAltitudeObject.optJSONObject("min");
            if(lTFRAltitudeMinObject != null) {
                // A missing value gives NaN. A missing "units" gives an empty string, not null,
                // because optString is called without a default.
                double lTFRAltitudeMin = lTFRAltitudeMinObject.optDouble("value");
                String lTFRAltitudeMinUnits = lTFRAltitudeMinObject.optString("units");
                DataValue lTFRAltitudeMinDataValue = DataValue.getDataValue(lTFRAltitudeMin, lTFRAltitudeMinUnits);
                String lTFRAltitudeMinReferencePoint = lTFRAltitudeMinObject.optString("reference_point", null);
                
                lTFR.setAltitudeMin(lTFRAltitudeMinDataValue);
                
                if(lTFRAltitudeMinReferencePoint != null) {
                    // Only the exact string "AGL" maps to AGL. Any other present value, including
                    // "agl", is treated as MSL.
                    lTFR.setAltitudeMinReferencePoint(lTFRAltitudeMinReferencePoint.equals("AGL") ? TFR.AltitudeReferencePoint.AGL : TFR.AltitudeReferencePoint.MSL);
                }
            }
            
            JSONObject lTFRAltitudeMaxObject = lTFRAltitudeObject.optJSONObject("max");
            if(lTFRAltitudeMaxObject != null) {
                // The same rules apply as for the minimum: a missing value gives NaN and missing
                // units give an empty string.
                double lTFRAltitudeMax = lTFRAltitudeMaxObject.optDouble("value");
                String lTFRAltitudeMaxUnits = lTFRAltitudeMaxObject.optString("units");
                String lTFRAltitudeMaxReferencePoint = lTFRAltitudeMaxObject.optString("reference_point", null);
                DataValue lTFRAltitudeMaxDataValue = DataValue.getDataValue(lTFRAltitudeMax, lTFRAltitudeMaxUnits);
                
                lTFR.setAltitudeMax(lTFRAltitudeMaxDataValue);
                
                if(lTFRAltitudeMaxReferencePoint != null) {
                    lTFR.setAltitudeMaxReferencePoint(lTFRAltitudeMaxReferencePoint.equals("AGL") ? TFR.AltitudeReferencePoint.AGL : TFR.AltitudeReferencePoint.MSL);
                }
            }
        }
        
        // geometry
        JSONObject lTFRGeometryObject = pTfrObject.optJSONObject("geometry");
        if(lTFRGeometryObject != null) {
            JSONArray lTFRCoordinateArray = lTFRGeometryObject.optJSONArray("coordinates");
            if(lTFRCoordinateArray != null) {
                // Only the first entry of "coordinates" is read. Each ring inside it becomes its
                // own polygon, in array order, so an inner ring is added as a separate polygon
                // rather than as a hole.
                JSONArray lTFRPolyArray = lTFRCoordinateArray.optJSONArray(0);
                if(lTFRPolyArray != null) {
                    for (int j = 0; j < lTFRPolyArray.length(); j++) {
                        JSONArray lCoordinateArray = lTFRPolyArray.optJSONArray(j);
                        // A ring that is not an array is skipped. A ring whose points are all
                        // invalid still adds an empty polygon.
                        if(lCoordinateArray != null) {
                            List<LatLng> lCoordinateList = new ArrayList<LatLng>();
                            for(int k = 0; k < lCoordinateArray.length(); k++) {
                                JSONArray lLatLngArray = lCoordinateArray.optJSONArray(k);
                                // A point that is not an array is skipped. A point with a missing
                                // member gets NaN from optDouble, and that NaN is passed straight
                                // to LatLng.
                                if(lLatLngArray != null) {
                                    // Coordinate pairs are in GeoJSON order, so index 0 is
                                    // longitude and index 1 is latitude. For example, [-86.7,
                                    // 34.7] becomes LatLng(34.7, -86.7).
                                    double lLatitude  = lLatLngArray.optDouble(1);
                                    double lLongitude = lLatLngArray.optDouble(0);
                                    LatLng lLatLng = new LatLng(lLatitude, lLongitude);
                                    lCoordinateList.add(lLatLng);
                                }
                            }
                            lTFR.addPolygon(lCoordinateList);
                        }
                        
                    }
                }
            }
        }
        
        return lTFR;
    }
    
    // Request and build the marine zones structure    
    public RequestTextProduct requestUSMarineZones(final RequestMarineZonesCallback pCallback) {
        
        RequestTextProduct lRequest = null;
        
        // With a null callback nothing is requested and null is returned. Callers must treat a
        // null return as "not started".
        if(pCallback == null) {
            Log.e("VelocityWeatherAPI", "requestUSMarineZones : Callback can't be null");
        }
        else {
            RequestParams         lParams         = new RequestParams();
            String                lURL            = "reports/forecast/marine/us/zones/all";
            
            lRequest = new RequestTextProduct(lURL, lParams);
            final RequestTextProduct product = lRequest;
            lRequest.requestBatchProduct(new RequestTextProduct.BatchRequestTextProductCallback() {
                
                public void onResponse(final List<String> pData, final Throwable pError) {
                    
                    // There is a valid data
                    if (pData != null && pError == null)
                    {
                        // The handler used to post the background thread result on the UI thread
                        final Handler lHandler = new Handler();
                        
                        // Parsing runs on a new thread for each response, so a large batch does
                        // not block the thread that delivers callbacks.
                        new Thread(new Runnable()
                        {
                            
                            public void run()
                            {
                                // Build the marine zone list
                                final List<MarineZone> lMarineZones = new ArrayList<MarineZone>(pData.size());
                                for(String data: pData) {
                                    
                                    try {
                                        // Each page is parsed on its own. A malformed page stops
                                        // at the first error, but zones already added from that
                                        // page are kept, and later pages are still parsed.
                                        JSONObject ljsonresponse = new JSONObject(data);
                                        JSONObject ljsonreportdate = ljsonresponse.getJSONObject("marineforecast_zones");
                                        JSONArray ljsondata = ljsonreportdate.getJSONArray("data");
                                        
                                        for (int i = 0; i < ljsondata.length(); i++) {
                                            JSONObject ljsonroot = ljsondata.optJSONObject(i);
                                            if(ljsonroot != null) {
                                                MarineZone marinezone = parseMarineZone(ljsonroot);
                                                if(marinezone != null) {
                                                    lMarineZones.add(marinezone);
                                                }
                                            }
                                        }                                        
                                    }
                                    catch (JSONException e) {
                                        // Invalid JSON object
                                    }                                    
                                }
                                
                                // Return the marine zones on the main thread
                                lHandler.post(new Runnable()
                                {
                                    
                                    public void run()
                                    {
                                        // Request canceled
                                        if (product == null || product.isCanceled())
                                        {
                                            pCallback.onResponse(null, new Throwable("The request was canceled"));
                                        }
                                        else
                                        {
                                            pCallback.onResponse(lMarineZones, null);
                                        }
                                    }
                                });
                            }
                        }).start();
                    }
                    else
                    {
                        // A transport error, or missing data, is passed through unchanged on the
                        // thread that delivered it, without the handler hop.
                        pCallback.onResponse(null, pError);
                    }
                }
            });
        }
        
        return lRequest;
    }

    // Request and build the marine zones structure for the given office id    
    public RequestTextProduct requestUSMarineZones(String pNWSOfficeId, final RequestMarineZonesCallback pCallback) {
        
        RequestTextProduct lRequest = null;
        
        if(pCallback == null) {
            Log.e("VelocityWeatherAPI", "requestUSMarineZones : Callback can't be null");
        }
        else if(pNWSOfficeId == null) {
            Log.e("VelocityWeatherAPI", "requestUSMarineZones : nwsOfficeId can't be null");
            pCallback.onResponse(null, new Throwable("requestUSMarineZones : nwsOfficeId can't be null"));
        }
        else {
            RequestParams         lParams         = new RequestParams();
            // The office id is appended to the path as given, with no encoding.
            String                lURL            = "reports/forecast/marine/us/zones/id/" + pNWSOfficeId;
     
            lRequest = new RequestTextProduct(lURL, lParams);
            final RequestTextProduct product = lRequest;
            lRequest.requestBatchProduct(new RequestTextProduct.BatchRequestTextProductCallback() {
                
                public void onResponse(final List<String> pData, final Throwable pError) {
                    
                    // There is a valid data
                    if (pData != null && pError == null)
                    {
                        // The handler used to post the background thread result on the UI thread
                        final Handler lHandler = new Handler();
                        
                        new Thread(new Runnable()
                        {
                            
                            public void run()
                            {
                                // Build the marine zone list
                                final List<MarineZone> lMarineZones = new ArrayList<MarineZone>(pData.size());
                                for(String data: pData) {
                                
                                    try {
                                        JSONObject ljsonresponse = new JSONObject(data);
                                        JSONObject ljsonreportdate = ljsonresponse.getJSONObject("marineforecast_zones");
                                        JSONArray ljsondata = ljsonreportdate.getJSONArray("data");
                                        
                                        for (int i = 0; i < ljsondata.length(); i++) {
                                            JSONObject ljsonroot = ljsondata.optJSONObject(i);
                                            if(ljsonroot != null) {
                                                MarineZone marinezone = parseMarineZone(ljsonroot);
                                                if(marinezone != null) {
                                                    lMarineZones.add(marinezone);
                                                }
                                            }
                                        }
                                        
                                    }
                                    catch (JSONException e) {
                                        // Invalid JSON object
                                    }                                
                                }
                                
                                // Return the marine zones on the main thread
                                lHandler.post(new Runnable()
                                {
                                    
                                    public void run()
                                    {
                                        // Request canceled
                                        if (product == null || product.isCanceled())
                                        {
                                            pCallback.onResponse(null, new Throwable("The request was canceled"));
                                        }
                                        else
                                        {
                                            pCallback.onResponse(lMarineZones, null);
                                        }
                                    }
                                });
                            }
                        }).start();
                    }
                    else
                    {
                        pCallback.onResponse(null, pError);
                    }
                }
            });
        }    
        
        return lRequest;
    }

    //  Request the US marine forecasts all    
    public RequestTextProduct requestUSMarineForecasts(final RequestMarineForecastsCallback pCallback) {

        RequestTextProduct lRequest = null;
        
        if(pCallback == null) {
            Log.e("VelocityWeatherAPI", "requestUSMarineForecasts : Callback can't be null");
        }
        else {
            RequestParams         lParams         = new RequestParams();
                lRequest = new RequestTextProduct("reports/forecast/marine/us/all", lParams);
            final RequestTextProduct product = lRequest;

            lRequest.requestBatchProduct(new RequestTextProduct.BatchRequestTextProductCallback() {
    
                public void onResponse(final List<String> pData, final Throwable pError) {
            
                    // There is a valid data
                    if (pData != null && pError == null)
                    {
                        // The handler used to post the background thread result on the UI thread
                        final Handler lHandler = new Handler();
                        
                        new Thread(new Runnable()
                        {
                            
                            public void run()
                            {
                        // Build the marine forecasts list
                                final List<MarineForecast> lMarineForecasts = new ArrayList<MarineForecast>(pData.size());
                                for(String data: pData) {
                                    
                                    try {
                                        JSONObject ljsonresponse = new JSONObject(data);
                                        JSONObject ljsonreportdate = ljsonresponse.getJSONObject("marineforecasts");
                                        JSONArray ljsondata = ljsonreportdate.getJSONArray("data");
                                        
                                        for (int i = 0; i < ljsondata.length(); i++) {
                                            JSONObject ljsonroot = ljsondata.optJSONObject(i);
                                            if(ljsonroot != null) {
                                                MarineForecast marineforecast = parseMarineForecast(ljsonroot);
                                                if(marineforecast != null) {
                                                    lMarineForecasts.add(marineforecast);
                                                }
                                            }

                                        }                                        
                                    }
                                    catch (JSONException e) {
                                        // Invalid JSON object
                                    }                                    
                                }
                                // Return the marine forecasts on the main thread
                                lHandler.post(new Runnable()
                                {
                                    
                                    public void run()
                                    {
                                        // Request canceled
                                        if (product == null || product.isCanceled())
                                        {
                                            pCallback.onResponse(null, new Throwable("The request was canceled"));
                                        }
                                        else
                                        {
                                            pCallback.onResponse(lMarineForecasts, null);
                                        }
                                    }
                                });
                            }
                        }).start();
                    }
                    else
                    {
                        pCallback.onResponse(null, pError);
                    }
                }
            });
        }
            
        return lRequest;    
    }
    
    // Request the US marine forecasts for the given point
    public RequestTextProduct requestUSMarineForecasts(LatLng pCoordinate, final RequestMarineForecastsCallback pCallback) {
        
        RequestTextProduct lRequest = null;
        
        if(pCallback == null) {
            Log.e("VelocityWeatherAPI", "requestUSMarineForecasts : Callback can't be null");
        }
        else if(pCoordinate == null) {
            Log.e("VelocityWeatherAPI", "requestUSMarineForecasts : Coordinate can't be null");
            pCallback.onResponse(null, new Throwable("requestUSMarineForecasts : Coordinate can't be null"));
        }
        else {
            RequestParams         lParams         = new RequestParams();
                // Double.toString always uses '.' as the decimal separator and keeps full
                // precision. This differs from the five-decimal formatting used by the NDFD
                // requests.
                lParams.put("lat",  Double.toString(pCoordinate.latitude));
                lParams.put("lon", Double.toString(pCoordinate.longitude));
            lRequest = new RequestTextProduct("reports/forecast/marine/us/point", lParams);
            final RequestTextProduct product = lRequest;
            lRequest.requestBatchProduct(new RequestTextProduct.BatchRequestTextProductCallback() {
    
                public void onResponse(final List<String> pData, final Throwable pError) {
        
                    // There is a valid data
                    if (pData != null && pError == null)
                    {
                        // The handler used to post the background thread result on the UI thread
                        final Handler lHandler = new Handler();
                        
                        new Thread(new Runnable()
                        {
                            
                            public void run()
                            {
                                // Build the marine forecasts list
                                final List<MarineForecast> lMarineForecasts = new ArrayList<MarineForecast>(pData.size());
                                for(String data: pData) {
                                    
                                    try {
                                        JSONObject ljsonresponse = new JSONObject(data);
                                        JSONObject ljsonreportdate = ljsonresponse.getJSONObject("marineforecasts");
                                        JSONArray ljsondata = ljsonreportdate.getJSONArray("data");
                                        
                                        for (int i = 0; i < ljsondata.length(); i++) {
                                            JSONObject ljsonroot = ljsondata.optJSONObject(i);
                                            if(ljsonroot != null) {
                                                MarineForecast marineforecast = parseMarineForecast(ljsonroot);
                                                if(marineforecast != null) {
                                                    lMarineForecasts.add(marineforecast);
                                                }
                                            }

                                        }                                        
                                    }
                                    catch (JSONException e) {
                                        // Invalid JSON object
                                    }                                    
                                }

                                // Return the marine forecasts on the main thread
                                lHandler.post(new Runnable()
                                {
                                    
                                    public void run()
                                    {
                                        // Request canceled
                                        if (product == null || product.isCanceled())
                                        {
                                            pCallback.onResponse(null, new Throwable("The request was canceled"));
                                        }
                                        else
                                        {
                                            pCallback.onResponse(lMarineForecasts, null);
                                        }
                                    }
                                });
                            }
                        }).start();
                    }
                    else
                    {
                        pCallback.onResponse(null, pError);
                    }
                }
            });
        }
            
        return lRequest;
    }
    
    
    private MarineZone parseMarineZone(JSONObject pMarineZoneJson) {
        
        MarineZone lMarineZones     = new MarineZone();
        // Zones are still returned when "station" is absent. In that case the name, id and
        // coordinate stay unset.
        JSONObject lStation = pMarineZoneJson.optJSONObject("station");

        if(lStation != null) {
            
            String              lNWSOfficeName = lStation.optString("name", null);
            String              lNWSOfficeID = lStation.optString("id", null);
            lMarineZones.setNwsOfficeName(lNWSOfficeName);
            lMarineZones.setNwsOfficeId(lNWSOfficeID);
            JSONArray lCoordinatesArray = lStation.optJSONArray("coordinates");
            if(lCoordinatesArray != null) {
                // Station coordinates are in the same [longitude, latitude] order as the TFR
                // geometry.
                final double lCoordinateLatitude = lCoordinatesArray.optDouble(1);
                final double lCoordinateLongitude = lCoordinatesArray.optDouble(0);
                final LatLng lCoordinate = new LatLng(lCoordinateLatitude, lCoordinateLongitude);
                
                lMarineZones.setCoordinate(lCoordinate);
            }
            
        }
        JSONArray zonesArray = pMarineZoneJson.optJSONArray("zones");
        if(zonesArray != null) {
            for(int i = 0; i < zonesArray.length(); ++i) {
                // Zone entries that are null or missing are skipped. Values that are not strings
                // are converted to their string form by optString.
                String z = zonesArray.optString(i, null);
                if(z != null) {
                    lMarineZones.addZone(z);
                }
            }
        }
        
        return lMarineZones;
    }
    
    private MarineForecast parseMarineForecast(JSONObject pMarineForecastJson) {
        MarineForecast  output = new MarineForecast();

        // optString without a default returns an empty string, not null, for each missing header
        // field.
        output.setCategory(pMarineForecastJson.optString("category"));
        output.setFileHeader(pMarineForecastJson.optString("file_header"));
        output.setBlockHeader(pMarineForecastJson.optString("block_header"));
        output.setIssueTime(pMarineForecastJson.optString("issuetime"));

        String zoneString = null;
        JSONObject zone = pMarineForecastJson.optJSONObject("zone");
        if(zone != null) {
            // A missing zone id or office becomes an empty string, while a missing "zone" block
            // leaves both unset.
            zoneString = zone.optString("id");
            output.setZoneId(zoneString);
            output.setNwsOffice(zone.optString("nws_office"));
        }
        
        // The presence of "text" wins even if its value is null. In that case the "forecast" array
        // is ignored entirely.
        if(pMarineForecastJson.has("text")) {
            output.setText(pMarineForecastJson.optString("text", null));
        }
        else {
            JSONArray array = pMarineForecastJson.optJSONArray("forecast");
            if(array != null) {
                for(int i = 0; i < array.length(); ++i) {
                    JSONObject j = array.optJSONObject(i);
                    // Periods are appended in array order, with one entry per array element.
                    MarineZoneForecast mzj = new MarineZoneForecast();
                    mzj.setText(j.optString("text"));
                    mzj.setPeriod(j.optString("period"));
                    output.addForecast(mzj);
                }
            }
        }

        return output;
    }

    // Hourly forecast    
    public RequestTextProduct requestNDFDHourly(LatLng pCoordinate, final RequestNDFDHourlyCallback pCallback) {
        
    	// Default the request is null to check that all is ok
        RequestTextProduct lRequest = null;        
        
        // Check that all is ok
        if(pCallback == null) {
            Log.e("VelocityWeatherAPI", "requestNDFDHourly : Callback can't be null");
        }
        else if(pCoordinate == null) {
            Log.e("VelocityWeatherAPI", "requestNDFDHourly : Coordinate can't be null");
            pCallback.onResponse(null, new Throwable("requestNDFDHourly : Coordinate can't be null"));
        }
        else {
            // Build the request data and params
            RequestParams lParams = new RequestParams();
                // Locale.US forces '.' as the decimal separator, even on devices whose locale uses
                // a comma. "%.5f" rounds the value, so 35.123456 is sent as "35.12346".
                lParams.put("lon", String.format(Locale.US, "%.5f", pCoordinate.longitude));
                lParams.put("lat", String.format(Locale.US, "%.5f", pCoordinate.latitude));

            // Make a single product request
            lRequest = new RequestTextProduct("reports/ndfd/hourly.json", lParams);
            final RequestTextProduct product = lRequest;
            lRequest.requestProduct(new RequestTextProduct.RequestTextProductCallback() {
                
                public void onResponse(final String pData, Throwable pError) {
                
                    // There is a valid data
                    if (pError == null && pData != null)
                    {
                        try
                        {
                            // Parse the request's answer in a separate thread
                            final org.json.JSONObject json = new JSONObject(pData).getJSONObject("ndfd_hourly").getJSONObject("data");

                            // The handler used to post the background thread result on the UI thread
                            final Handler handler = new Handler();
                            
                            new Thread(new Runnable()
                            {
                                
                                public void run()
                                {
                                    // parseForecast never throws for missing fields, so the worker
                                    // thread always posts a result.
                                    final Forecast output = parseForecast(json);
                                    
                                    // Return the forecast on the main thread
                                    handler.post(new Runnable()
                                    {
                                        
                                        public void run()
                                        {
                                            // Request canceled
                                            if (product == null || product.isCanceled())
                                            {
                                                pCallback.onResponse(null, new Throwable("The request was canceled"));
                                            }
                                            else
                                            {
                                                pCallback.onResponse(output, null);
                                            }
                                        }
                                    });
                                }
                            }).start();
                        }
                        catch (JSONException e)
                        {
                            // The JSON error is delivered synchronously on the response thread,
                            // not through a handler.
                            pCallback.onResponse(null, e);
                        }
                    }
                    else
                    {
                        pCallback.onResponse(null, pError);
                    }
                }
            });
        }
        
        return lRequest;        
    }

    // Daily forecast    
    public RequestTextProduct requestNDFDBasic(LatLng pCoordinate, final RequestNDFDDailyCallback pCallback) {
        
        // Default the request is null to check that all is ok
        RequestTextProduct lRequest = null;        
        
        // Check that all is ok
        if(pCallback == null) {
            Log.e("VelocityWeatherAPI", "requestNDFDBasic : Callback can't be null");
        }
        else if(pCoordinate == null) {
            Log.e("VelocityWeatherAPI", "requestNDFDBasic : Coordinate can't be null");
            pCallback.onResponse(null, new Throwable("requestNDFDBasic : Coordinate can't be null"));
        }
        else {
            // Build the request data and params
            RequestParams lParams = new RequestParams();
                lParams.put("lon", String.format(Locale.US, "%.5f", pCoordinate.longitude));
                lParams.put("lat", String.format(Locale.US, "%.5f", pCoordinate.latitude));

            // Make a single product request
            lRequest = new RequestTextProduct("reports/ndfd/basic.json", lParams);
            final RequestTextProduct product = lRequest;
            lRequest.requestProduct(new RequestTextProduct.RequestTextProductCallback() {
                
                public void onResponse(final String pData, Throwable pError) {
                
                    // There is a valid data
                    if (pError == null && pData != null)
                    {
                        try
                        {
                            // Parse the request's answer in a separate thread
                            final org.json.JSONObject json = new JSONObject(pData).getJSONObject("ndfd_basic").getJSONObject("data");

                            // The handler used to post the background thread result on the UI thread
                            final Handler handler = new Handler();
                            
                            new Thread(new Runnable()
                            {
                                
                                public void run()
                                {
                                    // The day and night blocks are each parsed with the same
                                    // generic forecast parser.
                                    final DailyForecast output = parseNDFDDaily(json);
                                    
                                    // Return the daily forecast on the main thread
                                    handler.post(new Runnable()
                                    {
                                        
                                        public void run()
                                        {
                                            // Request canceled
                                            if (product == null || product.isCanceled())
                                            {
                                                pCallback.onResponse(null, new Throwable("The request was canceled"));
                                            }
                                            else
                                            {
                                                pCallback.onResponse(output, null);
                                            }
                                        }
                                    });
                                }
                            }).start();
                        }
                        catch (JSONException e)
                        {
                            pCallback.onResponse(null, e);
                        }
                    }
                    else
                    {
                        pCallback.onResponse(null, pError);
                    }
                }
            });
        }
        
        return lRequest;        
    }

    // Parse the daily forecast data (NDFD Basic)    
    private DailyForecast parseNDFDDaily(JSONObject pData) 
    {
        final DailyForecast output = new DailyForecast();
        // A missing daytime or nighttime block leaves that field null.
        final JSONObject jsonDaytime = pData.optJSONObject("daytime");
        if (jsonDaytime != null)
        {
            output.daytimeForecast = this.parseForecast(jsonDaytime);
        }

        final JSONObject jsonNighttime = pData.optJSONObject("nighttime");
        if (jsonNighttime != null)
        {
            output.nighttimeForecast = this.parseForecast(jsonNighttime);
        }

        final JSONObject jsonTemperature = pData.optJSONObject("temperature");
        if (jsonTemperature != null)
        {
            // Max and min share the single "units" key. A missing max or min gives NaN.
            final double maxValue = jsonTemperature.optDouble("max");
            final String maxUnits = jsonTemperature.optString("units", null);
            output.temperatureMax = DataValue.getDataValue(maxValue, maxUnits);

            final double minValue = jsonTemperature.optDouble("min");
            final String minUnits = jsonTemperature.optString("units", null);
            output.temperatureMin = DataValue.getDataValue(minValue, minUnits);
        }

        return output;
    }
    
    // Generic forecast parser for the hourly & daily data    
    private Forecast parseForecast(JSONObject pData) 
    {
        final Forecast output = new Forecast();
        // A missing flag reads as false.
        final boolean isDaylight = pData.optBoolean("daylight");
        output.setDaylight(isDaylight);

        final String validBegin = pData.optString("validBegin", null);
        output.setValidBegin(validBegin);

        // Cloud cover
        final JSONObject jsonCC = pData.optJSONObject("cloud_cover");
        if (jsonCC != null)
        {
            final double cloudCoverValue = jsonCC.optDouble("value");
            final String cloudCoverUnits = jsonCC.optString("units", null);
            output.setCloudCoverValue(DataValue.getDataValue(cloudCoverValue, cloudCoverUnits));

            final String cloudCoverText = jsonCC.optString("text", null);
            output.setCloudCoverText(cloudCoverText);
        }

        // relative humidity
        final JSONObject jsonRH = pData.optJSONObject("relative_humidity");
        if (jsonRH != null)
        {
            final double rhValue = jsonRH.optDouble("value");
            final String rhUnits = jsonRH.optString("units", null);

            output.setRelativeHumidity(DataValue.getDataValue(rhValue, rhUnits));
        }

        // temperature
        final JSONObject jsonTemperature = pData.optJSONObject("temperature");
        if (jsonTemperature != null)
        {
            final double tempValue = jsonTemperature.optDouble("value");
            final String tempUnits = jsonTemperature.optString("units", null);
            output.setTemperature(DataValue.getDataValue(tempValue, tempUnits));

            // Dew point, heat index and wind chill all reuse the temperature block's "units". A
            // missing reading becomes NaN rather than leaving the field unset.
            final double dewPointValue = jsonTemperature.optDouble("dew_point");
            final String dewPointounits = jsonTemperature.optString("units", null);
            output.setDewPoint(DataValue.getDataValue(dewPointValue, dewPointounits));

            final double heatIndexValue = jsonTemperature.optDouble("heat_index");
            final String heatIndexUnits = jsonTemperature.optString("units", null);
            output.setHeatIndex(DataValue.getDataValue(heatIndexValue, heatIndexUnits));

            final double windChillValue = jsonTemperature.optDouble("wind_chill");
            final String windChillUnits = jsonTemperature.optString("units", null);
            output.setWindChill(DataValue.getDataValue(windChillValue, windChillUnits));
        }

        // weather code
        final JSONObject jsonWC = pData.optJSONObject("weather_code");
        if (jsonWC != null)
        {
            final String weatherCodeValue = jsonWC.optString("value", null);
            output.setWeatherCodeValue(weatherCodeValue);

            final String weatherCodeText = jsonWC.optString("text", null);
            output.setWeatherCodeText(weatherCodeText);
        }

        // wind
        final JSONObject jsonWind = pData.optJSONObject("wind");
        if (jsonWind != null)
        {
            final double windSpeedValue = jsonWind.optDouble("speed");
            // Speed and gust share "speed_units", while direction has its own "dir_units".
            final String windSpeedUnits = jsonWind.optString("speed_units", null);
            
            output.setWindSpeed(DataValue.getDataValue(windSpeedValue, windSpeedUnits));
            
            final double windDirValue = jsonWind.optDouble("dir");
            final String windDirUnits = jsonWind.optString("dir_units", null);
            output.setWindDirection(DataValue.getDataValue(windDirValue, windDirUnits));
            
            final double windGustValue = jsonWind.optDouble("gust");
            // The gust is deliberately read with the speed units, because no separate gust unit
            // key is read.
            final String windGustUnits = jsonWind.optString("speed_units", null);
            output.setWindGust(DataValue.getDataValue(windGustValue, windGustUnits));
        }

        // precipitation
        final JSONObject jsonPrecip = pData.optJSONObject("precipitation");
        if (jsonPrecip != null)
        {
            final JSONObject jsonAccumulation = jsonPrecip.optJSONObject("accumulation");
            if (jsonAccumulation != null)
            {
                // Snow and liquid accumulation share one "units" key.
                final double snowValue = jsonAccumulation.optDouble("snow");
                final String snowUnits = jsonAccumulation.optString("units", null);
                output.setPrecipitationSnow(DataValue.getDataValue(snowValue, snowUnits));

                final double liquidValue = jsonAccumulation.optDouble("liquid");
                final String liquidUnits = jsonAccumulation.optString("units", null);
                output.setPrecipitationLiquid(DataValue.getDataValue(liquidValue, liquidUnits));
            }

            final JSONObject jsonProbability = jsonPrecip.optJSONObject("probability");
            // Probability is only set when its own sub-object exists, independent of accumulation.
            if (jsonProbability != null)
            {
                final double probValue = jsonProbability.optDouble("value");
                final String probUnits = jsonProbability.optString("units", null);
                output.setPrecipitationProbability(DataValue.getDataValue(probValue, probUnits));
            }
        }

        return output;
    }
    
    /**
     * The callback receives either a result with a null error, or a null result with an error.
     */
    public interface RequestNDFDHourlyCallback {
        
        public void onResponse(Forecast result, Throwable error);
    }
    
    public interface RequestNDFDDailyCallback {
        
        public void onResponse(DailyForecast result, Throwable error);
    }
    
    /**
     * The list may be empty when every page parsed without error but held no entries.
     */
    public interface RequestMarineForecastsCallback {
        
        public void onResponse(List<MarineForecast> result, Throwable error);
    }
    
    /**
     * On success the list holds the zones from all pages, in page order.
     */
    public interface RequestMarineZonesCallback {
        
        public void onResponse(List<MarineZone> result, Throwable error);
    }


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
            buoy.setTide(DataValue.getDataValue(tide.optDouble("value"), tide.optString("units", null)));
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
        report.setCounty(locationElement.optString("county", null));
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

        RequestTextProduct product = new RequestTextProduct("reports/stormvector/baron/radius", params);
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

        final RequestTextProduct product = new RequestTextProduct("reports/stormvector/nws/radius", params);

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

        final RequestTextProduct product = new RequestTextProduct("reports/stormvector/radius", params);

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

	/**
	 * Builds one StormVector per array entry. An entry missing coordinates, movement heading or
	 * movement speed (value or units) throws JSONException and is dropped from the result without
	 * any report; every other field is optional.
	 */
	private List<StormVector> parseStormVectors(JSONArray jsonData) {
		List<StormVector> vectors = new ArrayList<StormVector>();

		for(int i = 0; i < jsonData.length(); i++) {
			try {
				// A non-object entry makes itemData null, and the next line's NullPointerException
				// is not caught here, so it leaves this method.
				JSONObject itemData = jsonData.optJSONObject(i);

				JSONArray jsonCoordinate = itemData.getJSONArray("coordinates");
				// Coordinates arrive in [longitude, latitude] order, so index 1 is passed as
				// latitude and index 0 as longitude; swapping them would misplace every vector,
				// e.g. [-97.5, 35.4] becomes LatLng(35.4, -97.5).
				LatLng coordinate = new LatLng(jsonCoordinate.getDouble(1), jsonCoordinate.getDouble(0));

				JSONObject jsonMovement = itemData.getJSONObject("movement");
				float headingF = (float)jsonMovement.getJSONObject("heading").getDouble("value");
				DataValue heading = DataValue.getDataValue(headingF, jsonMovement.getJSONObject("heading").getString("units"));
				float speedF = (float)jsonMovement.getJSONObject("speed").getDouble("value");
				DataValue speed = DataValue.getDataValue(speedF, jsonMovement.getJSONObject("speed").getString("units"));

				StormVector vector = new StormVector(coordinate, speed, heading);
				vector.setIdentifier(itemData.optString("id", null));

				JSONObject height = itemData.optJSONObject("height");
				if(height != null) {
					vector.setHeight(DataValue.getDataValue(height.optDouble("value"), height.optString("units", null)));
				}

				JSONObject top = itemData.optJSONObject("top");
				if(top != null) {
					vector.setTop(DataValue.getDataValue(top.optDouble("value"), top.optString("units", null)));
				}

				JSONObject vil = itemData.optJSONObject("vil");
				if(vil != null) {
					vector.setVil(DataValue.getDataValue(vil.optDouble("value"), vil.optString("units", null)));
				}

				JSONObject maxReflectivity = itemData.optJSONObject("max_reflectivity");
				if(maxReflectivity != null) {
					vector.setMaxReflectivity(DataValue.getDataValue(maxReflectivity.optDouble("value"), maxReflectivity.optString("units", null)));
				}

				JSONObject hailData = itemData.optJSONObject("hail");
				if(hailData != null) {
					JSONObject chance = hailData.optJSONObject("chance");
					if(chance != null) {
						vector.setHail(DataValue.getDataValue(chance.optDouble("value"), chance.optString("units", null)));
					}
					JSONObject chanceOfSevere = hailData.optJSONObject("chance_of_severe");
					if(chanceOfSevere != null) {
						vector.setSevereHail(DataValue.getDataValue(chanceOfSevere.optDouble("value"), chanceOfSevere.optString("units", null)));
					}
					JSONObject size = hailData.optJSONObject("size");
					if(size != null) {
						vector.setHailSize(DataValue.getDataValue(size.optDouble("value"), size.optString("units", null)));
					}
				}

				JSONObject shear = itemData.optJSONObject("shear");
				if(shear != null) {
					vector.setShearRate(DataValue.getDataValue(shear.optDouble("value"), shear.optString("units", null)));
				}

				// A missing "bti" gives NaN, not zero.
				vector.setBti(itemData.optDouble("bti"));

				// An explicit "type" string wins over the flags object. Unknown strings fall back
				// to STORM, and the matching is case-sensitive, so "Meso" is not MESO.
				String type = itemData.optString("type", null);
				if(type != null) {
					switch(type) {
						case "High Winds":
							vector.setType(StormVector.StormVectorType.HIGHWINDS);
							break;
						case "Hail":
							vector.setType(StormVector.StormVectorType.HAIL);
							break;
						case "Extreme Hail":
							vector.setType(StormVector.StormVectorType.EXTREMEHAIL);
							break;
						case "meso":
							vector.setType(StormVector.StormVectorType.MESO);
							break;
						case "Tornado - high probability":
							vector.setType(StormVector.StormVectorType.TORNADOHIGH);
							break;
						case "Tornado - low probability":
							vector.setType(StormVector.StormVectorType.TORNADOLOW);
							break;
						default:
							vector.setType(StormVector.StormVectorType.STORM);
							break;
					}
				} else {
					JSONObject jsonFlags = itemData.optJSONObject("flags");
					if(jsonFlags != null) {
						boolean hail = jsonFlags.optBoolean("hail");
						boolean meso = jsonFlags.optBoolean("meso");
						boolean severeHail = jsonFlags.optBoolean("severe_hail");

						// Order sets priority when several flags are true: tvs, then meso, then
						// severe_hail, then hail. A missing flag reads as false.
						if(jsonFlags.optBoolean("tvs")) {
							vector.setType(StormVector.StormVectorType.TVS);
						} else if(meso) {
							vector.setType(StormVector.StormVectorType.MESO);
						} else if(severeHail) {
							vector.setType(StormVector.StormVectorType.SEVEREHAIL);
						} else if(hail) {
							vector.setType(StormVector.StormVectorType.NWSHAIL);
						} else {
							vector.setType(StormVector.StormVectorType.STORM);
						}
					}
				}
				vectors.add(vector);
			} catch (JSONException exception) {
			}
		}

		return vectors;
	}

	/**
	 * Returns null without calling back when the callback is null; returns null after an error
	 * callback when maxAge is negative. Otherwise the returned product can be canceled until
	 * results are delivered.
	 */
	public RequestTextProduct requestTropicalCones(final int maxAge, final RequestTropicalConesCallback callback) {
		//Check if callback is null
		if(callback == null) {
			Log.e("VelocityWeatherAPI", "requestTropicalCones : Callback can't be null");
			return null;
		}

		//Check if maxAge is < 0
		if(maxAge < 0) {
			Log.e("VelocityWeatherAPI", "requestTropicalCones : maxAge can't be < 0");
			callback.onResponse(null, new Throwable("requestTropicalCones : maxAge can't be < 0"));
			return null;
		}

		RequestParams params = new RequestParams();
		// maxAge is sent as a decimal string, e.g. 6 becomes "6".
		params.put("max_age", Integer.toString(maxAge));
		final RequestTextProduct product = new RequestTextProduct("reports/tropical/cone_forecast/us/all.json", params);
		product.requestBatchProduct(new RequestTextProduct.BatchRequestTextProductCallback() {
			@Override
			public void onResponse(final List<String> response, Throwable error) {
				//Check if there was an error or the json data was null
				if(response == null || error != null) {
					callback.onResponse(null, error);
					return;
				}

				// The Handler is created on the thread that delivers the batch response, so the
				// callback later runs on that same thread rather than on the parsing thread; that
				// thread must have a Looper or this constructor throws.
				final Handler handler = new Handler();
				// Parsing runs on a separate thread so a large batch does not block the delivering
				// thread; the results are handed back only through handler.post.
				new Thread(new Runnable() {
					@Override
					public void run() {
						final List<TropicalCone> cones = new ArrayList<TropicalCone>(response.size());

						// Each string in the batch is parsed on its own; a malformed one is
						// skipped and the others still add their cones, so an all-bad batch yields
						// an empty list, not an error.
						for(String data : response) {
							try {
								JSONObject jsonObject = new JSONObject(data);
								JSONObject jsonCones = jsonObject.getJSONObject("cone_forecast");
								JSONArray jsonData = jsonCones.getJSONArray("data");
								cones.addAll(parseTropicalCone(jsonData));
							} catch (JSONException exception) {
							}
						}

						handler.post(new Runnable() {
							@Override
							public void run() {
								// Cancellation is checked after parsing, so a request canceled
								// while parsing still reports an error instead of results. The
								// callback always gets exactly one call on this path.
								if(product != null && !product.isCanceled()) {
									callback.onResponse(cones, null);
								} else {
									callback.onResponse(null, new Throwable("The request was canceled"));
								}
							}
						});
					}
				}).start();
			}
		});
		return product;
	}

	/**
	 * Unlike the storm parser, entries here are all optional: non-object entries are skipped and a
	 * missing "name" gives an empty-string name, so every object entry becomes a cone.
	 */
	private List<TropicalCone> parseTropicalCone(JSONArray jsonData) {
		List<TropicalCone> cones = new ArrayList<>();

		// Times are expected as UTC with a literal trailing 'Z', e.g. "2020-08-01T12:00:00Z";
		// timezone offsets like "+00:00" fail to parse. A new formatter is made per call because
		// SimpleDateFormat keeps state between parses.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		for(int i = 0; i < jsonData.length(); i++) {
			JSONObject itemData = jsonData.optJSONObject(i);
			if(itemData == null) {
				continue;
			}

			TropicalCone cone = new TropicalCone(itemData.optString("name"));
			cone.setSource(itemData.optString("source", null));
			cone.setType(itemData.optString("type", null));

			JSONObject movement = itemData.optJSONObject("movement");
			if(movement != null) {
				JSONObject direction = movement.optJSONObject("direction");
				if(direction != null) {
					cone.setDirection(DataValue.getDataValue(direction.optDouble("value"), direction.optString("units", null)));
				}
				JSONObject speed = movement.optJSONObject("speed");
				if(speed != null) {
					cone.setSpeed(DataValue.getDataValue(speed.optDouble("value"), speed.optString("units", null)));
				}
			}

			JSONObject pressure = itemData.optJSONObject("pressure");
			if(pressure != null) {
				cone.setPressure(DataValue.getDataValue(pressure.optDouble("value"), pressure.optString("units", null)));
			}

			JSONArray jsonPoints = itemData.optJSONArray("points");
			if(jsonPoints != null) {
				for(int j = 0; j < jsonPoints.length(); j++) {
					JSONObject jsonPoint = jsonPoints.optJSONObject(j);
					if(jsonPoint != null) {
						JSONArray jsonCoordinate = jsonPoint.optJSONArray("coordinates");
						if(jsonCoordinate != null) {
							// Missing coordinate items read as NaN, so a short array still yields
							// a point, with NaN latitude or longitude.
							TropicalPoint point = new TropicalPoint(new LatLng(jsonCoordinate.optDouble(1), jsonCoordinate.optDouble(0)));
							// Each point copies the cone name so a point can be labelled without
							// its cone.
							point.setName(cone.getName());
							try {
								// A missing "time" gives an empty string, which throws
								// ParseException, so the point is kept with no time set.
								String time = jsonPoint.optString("time");
								point.setTime(simpleDateFormat.parse(time));
							} catch (ParseException exception) {}

							JSONObject jsonConeRadius = jsonPoint.optJSONObject("cone_radius");
							if(jsonConeRadius != null) {
								point.setConeRadius(DataValue.getDataValue(jsonConeRadius.optDouble("value"), jsonConeRadius.optString("units", null)));

								List<LatLng> endPoints = new ArrayList<>();
								JSONArray jsonEndPoints = jsonConeRadius.optJSONArray("endpoints");
								if(jsonEndPoints != null) {
									for(int k = 0; k < jsonEndPoints.length(); k++) {
										JSONArray jsonEndPoint = jsonEndPoints.optJSONArray(k);
										if(jsonEndPoint != null) {
											endPoints.add(new LatLng(jsonEndPoint.optDouble(1), jsonEndPoint.optDouble(0)));
										}
									}
								}
								point.setEndPoints(endPoints);
							}

							JSONObject jsonWind = jsonPoint.optJSONObject("wind");
							if(jsonWind != null) {
								// Max sustained and gust share one "units" value from the wind
								// object.
								point.setWindMaxSustained(DataValue.getDataValue(jsonWind.optDouble("max_sustained"), jsonWind.optString("units", null)));
								point.setWindGust(DataValue.getDataValue(jsonWind.optDouble("gust"), jsonWind.optString("units", null)));

								JSONObject classification = jsonWind.optJSONObject("classification");
								if(classification != null) {
									point.setClassificationText(classification.optString("text", null));
									point.setClassificationValue(classification.optString("value", null));
								}
							}
							cone.addPoint(point);
						}
					}
				}
			}

			JSONArray jsonPolygons = itemData.optJSONArray("cone_polygon");
			if(jsonPolygons != null) {
				for(int j = 0; j < jsonPolygons.length(); j++) {
					JSONArray jsonPolygon = jsonPolygons.optJSONArray(j);
					if(jsonPolygon != null) {
						// The polygon is built in array order; reordering entries would change the
						// outline drawn.
						cone.addPolygonPoint(new LatLng(jsonPolygon.optDouble(1), jsonPolygon.optDouble(0)));
					}
				}
			}
			cones.add(cone);
		}
		return cones;
	}

	/**
	 * Same contract as requestTropicalCones: no callback on a null callback, one error callback on
	 * a negative maxAge, otherwise exactly one callback with results or an error.
	 */
	public RequestTextProduct requestHurricaneHunters(final int maxAge, final RequestHurricaneHuntersCallback callback) {
		//Check if callback is null
		if(callback == null) {
			Log.e("VelocityWeatherAPI", "requestHurricaneHunters : Callback can't be null");
			return null;
		}

		//Check if maxAge is < 0
		if(maxAge < 0) {
			Log.e("VelocityWeatherAPI", "requestHurricaneHunters : maxAge can't be < 0");
			callback.onResponse(null, new Throwable("requestHurricaneHunters : maxAge can't be < 0"));
			return null;
		}

		RequestParams params = new RequestParams();
		params.put("max_age", Integer.toString(maxAge));
		final RequestTextProduct product = new RequestTextProduct("reports/tropical/hurricane_hunter/us/all.json", params);
		product.requestBatchProduct(new RequestTextProduct.BatchRequestTextProductCallback() {
			@Override
			public void onResponse(final List<String> response, Throwable error) {
				//Check if there was an error or the json data was null
				if(response == null || error != null) {
					callback.onResponse(null, error);
					return;
				}

				final Handler handler = new Handler();
				new Thread(new Runnable() {
					@Override
					public void run() {
						final List<HurricaneHunter> reports = new ArrayList<>(response.size());

						for(String data : response) {
							try {
								JSONObject jsonObject = new JSONObject(data);
								JSONObject jsonCones = jsonObject.getJSONObject("hurricane_hunter");
								JSONArray jsonData = jsonCones.getJSONArray("data");
								reports.addAll(parseHurricaneHunters(jsonData));
							} catch (JSONException exception) {
							}
						}

						handler.post(new Runnable() {
							@Override
							public void run() {
								if(product != null && !product.isCanceled()) {
									callback.onResponse(reports, null);
								} else {
									callback.onResponse(null, new Throwable("The request was canceled"));
								}
							}
						});
					}
				}).start();
			}
		});
		return product;
	}

	/**
	 * Entries without "aircraft_id" are skipped entirely, since the report is keyed on the
	 * aircraft.
	 */
	private List<HurricaneHunter> parseHurricaneHunters(JSONArray jsonData) {
		List<HurricaneHunter> reports = new ArrayList<>();

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

		for(int i = 0; i < jsonData.length(); i++) {
			JSONObject itemData = jsonData.optJSONObject(i);
			if(itemData == null) {
				continue;
			}

			String aircraft = itemData.optString("aircraft_id", null);
			if(aircraft == null) {
				continue;
			}

			HurricaneHunter report = new HurricaneHunter(aircraft);
			report.setBasin(itemData.optString("basin", null));
			report.setMissionName(itemData.optString("mission_name", null));
			report.setMissionNumber(itemData.optString("mission_number", null));
			report.setSource(itemData.optString("source", null));

			JSONArray jsonPoints = itemData.optJSONArray("points");
			if(jsonPoints != null) {
				for(int j = 0; j < jsonPoints.length(); j++) {
					JSONObject jsonPoint = jsonPoints.optJSONObject(j);
					if(jsonPoint != null) {
						JSONArray jsonCoordinate = jsonPoint.optJSONArray("coordinates");
						if(jsonCoordinate != null) {
							HurricaneHunterPoint point = new HurricaneHunterPoint(new LatLng(jsonCoordinate.optDouble(1), jsonCoordinate.optDouble(0)));

							try {
								String time = jsonPoint.optString("time");
								point.setTime((simpleDateFormat.parse(time)));
							} catch (ParseException exception) {}

							JSONObject jsonAltitude = jsonPoint.optJSONObject("altitude");
							if(jsonAltitude != null) {
								point.setAltitude(DataValue.getDataValue(jsonAltitude.optDouble("value"), jsonAltitude.optString("units", null)));
							}

							JSONObject jsonWind = jsonPoint.optJSONObject("wind");
							if(jsonWind != null) {
								JSONObject jsonSpeed = jsonWind.optJSONObject("speed");
								if(jsonSpeed != null) {
									point.setWindSpeed(DataValue.getDataValue(jsonSpeed.optDouble("value"), jsonSpeed.optString("units", null)));
								}

								JSONObject jsonDirection = jsonWind.optJSONObject("direction");
								if(jsonDirection != null) {
									point.setWindDirection(DataValue.getDataValue(jsonDirection.optDouble("value"), jsonDirection.optString("units", null)));
								}

								point.setWindReport(jsonWind.optString("report", null));
							}

							JSONObject jsonTemperature = jsonPoint.optJSONObject("temperature");
							if(jsonTemperature != null) {
								point.setTemperature(DataValue.getDataValue(jsonTemperature.optDouble("value"), jsonTemperature.optString("units", null)));
							}

							JSONObject jsonTurbulence = jsonPoint.optJSONObject("turbulence");
							if(jsonTurbulence != null) {
								point.setTurbulenceFrequency(jsonTurbulence.optString("frequency", null));
								point.setTurbulenceLocation(jsonTurbulence.optString("location", null));
								point.setTurbulenceType(jsonTurbulence.optString("type", null));
							}

							report.addPoint(point);
						}
					}
				}
			}

			JSONArray jsonVortexReports = itemData.optJSONArray("vortex_reports");
			if(jsonVortexReports != null) {
				for(int j = 0; j < jsonVortexReports.length(); j++) {
					JSONObject jsonVortex = jsonVortexReports.optJSONObject(j);
					if(jsonVortex != null) {
						JSONArray jsonCoordinate = jsonVortex.optJSONArray("coordinates");
						if(jsonCoordinate != null) {
							HurricaneHunterVortexReport vortexReport = new HurricaneHunterVortexReport(new LatLng(jsonCoordinate.optDouble(1), jsonCoordinate.optDouble(0)));

							try {
								String time = jsonVortex.optString("time");
								vortexReport.setTime(simpleDateFormat.parse(time));
							} catch (ParseException exception) {}

							// Both eye and eye.temperature are required here; if either is
							// missing, no temperature or dew point is set, but the vortex report
							// is still added with its coordinate and time.
							try {
								JSONObject eye = jsonVortex.getJSONObject("eye");
								JSONObject temperature = eye.getJSONObject("temperature");

								JSONObject jsonMax = temperature.optJSONObject("max");
								if(jsonMax != null) {
									vortexReport.setTemperatureMax(DataValue.getDataValue(jsonMax.optDouble("value"), jsonMax.optString("units", null)));
								}

								// The key is camel-case "dewPoint", unlike the snake-case keys
								// used elsewhere.
								JSONObject jsonDewPoint = temperature.optJSONObject("dewPoint");
								if(jsonDewPoint != null) {
									vortexReport.setDewPoint(DataValue.getDataValue(jsonDewPoint.optDouble("value"), jsonDewPoint.optString("units", null)));
								}
							} catch (JSONException exception) {}

							report.addVortexReport(vortexReport);
						}
					}
				}
			}

			reports.add(report);
		}
		return reports;
	}

	/**
	 * Same contract as requestTropicalCones. An empty list, not null, is delivered when every
	 * response fails to parse.
	 */
	public RequestTextProduct requestSpaghettiPlots(int maxAge, final RequestSpaghettiPlotsCallback callback) {
		//Check if callback is null
		if(callback == null) {
			Log.e("VelocityWeatherAPI", "requestSpaghettiPlots : Callback can't be null");
			return null;
		}

		//Check if maxAge is < 0
		if(maxAge < 0) {
			Log.e("VelocityWeatherAPI", "requestSpaghettiPlots : maxAge can't be < 0");
			callback.onResponse(null, new Throwable("requestSpaghettiPlots : maxAge can't be < 0"));
			return null;
		}

		RequestParams params = new RequestParams();
		params.put("max_age", Integer.toString(maxAge));
		final RequestTextProduct product = new RequestTextProduct("reports/tropical/spaghetti_plot/us/all.json", params);
		product.requestBatchProduct(new RequestTextProduct.BatchRequestTextProductCallback() {
			@Override
			public void onResponse(final List<String> response, Throwable error) {
				//Check if there was an error or the json data was null
				if(response == null || error != null) {
					callback.onResponse(null, error);
					return;
				}

				final Handler handler = new Handler();
				new Thread(new Runnable() {
					@Override
					public void run() {
						final List<SpaghettiPlot> plots = new ArrayList<SpaghettiPlot>(response.size());

						for(String data : response) {
							try {
								JSONObject jsonObject = new JSONObject(data);
								JSONObject jsonPlots = jsonObject.getJSONObject("spaghetti_plot");
								JSONArray jsonData = jsonPlots.getJSONArray("data");
								plots.addAll(parseSpaghettiPlots(jsonData));
							} catch (JSONException exception) {
							}
						}

						handler.post(new Runnable() {
							@Override
							public void run() {
								if(product != null && !product.isCanceled()) {
									callback.onResponse(plots, null);
								} else {
									callback.onResponse(null, new Throwable("The request was canceled"));
								}
							}
						});
					}
				}).start();
			}
		});
		return product;
	}

	/**
	 * Failures are contained at each level: a bad point drops only that point, a bad model
	 * (missing name, color or points) drops only that model, and a plot without "models" is
	 * dropped.
	 */
	private List<SpaghettiPlot> parseSpaghettiPlots(JSONArray jsonData) {
		List<SpaghettiPlot> plots = new ArrayList<>();

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

		for(int i = 0; i < jsonData.length(); i++) {
			try {
				JSONObject jsonPlot = jsonData.getJSONObject(i);
				JSONArray jsonModels = jsonPlot.getJSONArray("models");

				SpaghettiPlot plot = new SpaghettiPlot();

				for(int j = 0; j < jsonModels.length(); j++) {
					try {
						JSONObject jsonModel = jsonModels.getJSONObject(j);

						// Color.parseColor throws IllegalArgumentException on an unknown color
						// string, which none of these catch blocks handle, so it leaves the
						// parsing thread.
						SpaghettiPlotModel model = new SpaghettiPlotModel(jsonModel.getString("name"), Color.parseColor(jsonModel.getString("color")));
						JSONArray jsonPoints = jsonModel.getJSONArray("points");
						for(int k = 0; k < jsonPoints.length(); k++) {
							try {
								JSONObject jsonPoint = jsonPoints.getJSONObject(k);
								JSONArray jsonCoordinate = jsonPoint.getJSONArray("coordinates");

								LatLng coordinate = new LatLng(jsonCoordinate.getDouble(1), jsonCoordinate.getDouble(0));
								Date time = simpleDateFormat.parse(jsonPoint.getString("time"));

								SpaghettiPlotPoint point = new SpaghettiPlotPoint(coordinate, time);
								model.addPoint(point);
							} catch (JSONException | ParseException exception) {

							}
						}
						plot.addModel(model);
					} catch (JSONException exception) {

					}
				}
				plots.add(plot);
			} catch (JSONException exception) {

			}
		}

		return plots;
	}

	public interface RequestSpaghettiPlotsCallback {
		public void onResponse(List<SpaghettiPlot> products, Throwable error);
	}

	public interface RequestHurricaneHuntersCallback {
		public void onResponse(List<HurricaneHunter> products, Throwable error);
	}

	public interface RequestTropicalConesCallback {
		public void onResponse(List<TropicalCone> products, Throwable error);
	}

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
            task = session.performRequestByUrl(Engine.getInstance().mapsSiteUrl + "/sites/all/modules/custom/cgt_dashboard/js/nexrad.json",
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
            task = session.performRequestByUrl(Engine.getInstance().mapsSiteUrl + "/sites/all/modules/custom/cgt_dashboard/js/drop-pins.json",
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
                String url = String.format(Engine.getInstance().legendsUrl + "/legends/%s/%s/legend.json",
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
}
