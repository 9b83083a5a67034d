package com.bradanor.velocityweather.Core;
import android.os.Handler;
import android.util.Log;
import com.google.android.gms.maps.model.LatLng;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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
                    phaseType = MoonPhase.MoonPhaseType.WANING_CRESCENT;
                    break;
                case "First Quarter":
                    phaseType = MoonPhase.MoonPhaseType.FIRST_QUARTER;
                    break;
                case "Waxing Gibbous":
                    phaseType = MoonPhase.MoonPhaseType.WANING_GIBBOUS;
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
}
