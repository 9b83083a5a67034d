/*
 * Shows sun and moon data for one hard-coded instant and coordinate pair. onCreate fires four
 * independent requests at the weather API singleton: moon phase, sun events, sun position and moon
 * events. Each request has its own anonymous callback that fills a separate group of TextViews, so
 * responses can arrive in any order without overwriting each other. All timestamps go through one
 * shared formatter pinned to GMT. A callback that gets an error or a null result returns early,
 * and its views keep whatever text the layout gives them.
 */
package com.brasavia.android.ModuleClasses.BaronWeather;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.bradanor.velocityweather.Core.MoonEvent;
import com.bradanor.velocityweather.Core.MoonPhase;
import com.bradanor.velocityweather.Core.SunEvents;
import com.bradanor.velocityweather.Core.SunPosition;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.google.android.gms.maps.model.LatLng;
import com.telsavio.gridview.app.R;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

/**
 * An activity which shows astronomy data for a fixed time and location.
 */
public class AstronomicActivity extends Activity {
    /**
     * Builds the screen and starts all four requests without waiting for any of them. onCreate
     * returns while results are still pending, and the callbacks fill the views later.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The content view must be set before any callback runs, because every callback finds its
        // views with findViewById on this layout.
        setContentView(R.layout.baron_activity_astronomic);

        // Declared final so the anonymous callbacks below can capture it, and one instance serves
        // all four callbacks. The pattern uses HH, a 24-hour clock, so an evening hour prints as
        // 19 rather than 07.
        final SimpleDateFormat utcSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Pinning the formatter to GMT makes the printed times independent of the device's time
        // zone. Without it, the same Date would print shifted by the local offset, for example
        // five hours earlier on a device set to UTC-5.
        utcSdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        // The moon phase request takes only the instant and no location, unlike the three requests
        // that follow.
        VelocityWeatherAPI.getInstance().requestMoonPhase("2014-12-10T19:45:00Z",
                                                          new VelocityWeatherAPI.RequestMoonPhaseCallback() {
                                                              @Override
                                                              public void onResponse(MoonPhase moonPhase, Throwable error) {
                                                                  // Either an error or a missing result counts as
                                                                  // failure. Returning here keeps the getters below
                                                                  // from being called on a null object.
                                                                  if (error != null || moonPhase == null) {
                                                                      return;
                                                                  }
                                                                  // add info about moon phase
                                                                  TextView tv = (TextView) findViewById(R.id.astronimic_moon_phase_phase_text);
                                                                  // A failed request has already returned above, so
                                                                  // moonPhase is set here.
                                                                  tv.setText(moonPhase.getType().toString());
                                                                  // One local TextView variable is reused for each
                                                                  // view in turn, and each write goes to the view
                                                                  // looked up just before it.
                                                                  tv = (TextView) findViewById(R.id.astronimic_moon_phase_illuminated_text);
                                                                  // The double source value is narrowed to float
                                                                  // before printing, which trims it to about seven
                                                                  // significant digits (0.123456789 prints as
                                                                  // 0.12345679). The units string is appended with no
                                                                  // separator, so 87.5 with units "%" would read
                                                                  // "87.5%".
                                                                  tv.setText(Float.toString((float) moonPhase.getIlluminated().getSourceValue()) +
                                                                             moonPhase.getIlluminated().getUnits());
                                                                  // Note : Date string is returned in the UTC format
                                                                  final String lastMoonDate = utcSdf.format(moonPhase.getLastNewMoon());
                                                                  // The last new moon Date is formatted as yyyy-MM-dd
                                                                  // HH:mm:ss in GMT before it reaches this view.
                                                                  tv = (TextView) findViewById(R.id.astronimic_moon_phase_last_moon_text);
                                                                  tv.setText(lastMoonDate);
                                                              }
                                                          });
        // Get an information about sun events.
        VelocityWeatherAPI.getInstance().requestSunEvents("2014-12-10T19:45:00Z",
                                                          new LatLng(40.00659942626953, -86.29139709472656),
                                                          new VelocityWeatherAPI.RequestSunEventsCallback() {
                                                              // Unlike moon phase, the sun events request carries
                                                              // the coordinate pair. The callback fills its views
                                                              // in the order sunset, dusk, noon, sunrise, dawn,
                                                              // which is just the order of the statements and not
                                                              // the order of the day.
                                                              @Override
                                                              public void onResponse(SunEvents sunEvents, Throwable error) {
                                                                  // Same failure rule as the moon phase callback: on
                                                                  // any error or a null result, none of the five time
                                                                  // views or the day type view is touched.
                                                                  if (error != null || sunEvents == null) {
                                                                      return;
                                                                  }
                                                                  // show data in the sun events layout
                                                                  TextView tv = (TextView) findViewById(R.id.astronimic_sun_events_daytype_text);
                                                                  // The day type is shown through toString, so the
                                                                  // view holds the string form of the returned value.
                                                                  tv.setText(sunEvents.getType().toString());
                                                                  // Note : Date string is returned in the UTC format
                                                                  tv = (TextView) findViewById(R.id.astronimic_sun_events_sunset_time_text);
                                                                  // Each time goes through the same GMT formatter; a
                                                                  // failed request has already returned above before
                                                                  // any field is set.
                                                                  tv.setText(utcSdf.format(sunEvents.getSetTime()));
                                                                  // Dusk, noon, sunrise and dawn repeat the sunset
                                                                  // step: find the view, then format the matching Date
                                                                  // through the shared GMT formatter.
                                                                  tv = (TextView) findViewById(R.id.astronimic_sun_events_dusk_time_text);
                                                                  tv.setText(utcSdf.format(sunEvents.getDuskTime()));
                                                                  tv = (TextView) findViewById(R.id.astronimic_sun_events_noon_time_text);
                                                                  tv.setText(utcSdf.format(sunEvents.getNoonTime()));
                                                                  tv = (TextView) findViewById(R.id.astronimic_sun_events_sunrise_time_text);
                                                                  tv.setText(utcSdf.format(sunEvents.getRiseTime()));
                                                                  tv = (TextView) findViewById(R.id.astronimic_sun_events_dawn_time_text);
                                                                  tv.setText(utcSdf.format(sunEvents.getDawnTime()));
                                                              }
                                                          });
        // get information about sun position
        VelocityWeatherAPI.getInstance().requestSunPosition("2014-12-10T19:45:00Z",
                                                            new LatLng(40.00659942626953, -86.29139709472656),
                                                            new VelocityWeatherAPI.RequestSunPositionCallback() {
                                                                // The sun position request uses the same instant and
                                                                // coordinates as the sun events request, so both
                                                                // panels describe the same place and moment.
                                                                @Override
                                                                public void onResponse(SunPosition sunPosition, Throwable error) {
                                                                    // A failed or empty response leaves the daylight,
                                                                    // elevation and azimuth views unchanged.
                                                                    if (error != null || sunPosition == null) {
                                                                        return;
                                                                    }
                                                                    // show a data in the sun position layout
                                                                    TextView tv = (TextView) findViewById(R.id.astronimic_sun_position_daylight_text);
                                                                    // The daylight flag is rendered as the literal YES
                                                                    // or NO rather than as Boolean text.
                                                                    tv.setText(sunPosition.getDaylight() ? "YES" : "NO");
                                                                    tv = (TextView) findViewById(R.id.astronimic_sun_position_elevation_text);
                                                                    // Elevation and azimuth use the same float narrowing
                                                                    // and unit concatenation as the illuminated value:
                                                                    // 12.25 with units "deg" would show as "12.25deg".
                                                                    tv.setText(Float.toString((float) sunPosition.getElevation().getSourceValue()) +
                                                                               sunPosition.getElevation().getUnits());
                                                                    tv = (TextView) findViewById(R.id.astronimic_sun_position_azimuth_text);
                                                                    tv.setText(Float.toString((float) sunPosition.getAzimuth().getSourceValue()) +
                                                                               sunPosition.getAzimuth().getUnits());
                                                                }
                                                            });
        // get information about moon events
        VelocityWeatherAPI.getInstance().requestMoonEvents("2014-12-10T19:45:00Z",
                                                           new LatLng(40.00659942626953, -86.29139709472656),
                                                           new VelocityWeatherAPI.RequestMoonEventsCallback() {
                                                               // Moon events arrive as a list rather than as named
                                                               // fields, so this callback routes each entry to a
                                                               // view by its type.
                                                               @Override
                                                               public void onResponse(List<MoonEvent> moonEvents, Throwable error) {
                                                                   // Only a null list counts as failure here. An empty
                                                                   // list passes this check, but the loop then writes
                                                                   // nothing and the three views keep their layout
                                                                   // text.
                                                                   if (error != null || moonEvents == null) {
                                                                       return;
                                                                   }
                                                                   // Entries are visited in list order. If two entries
                                                                   // share a type, the later one's time overwrites the
                                                                   // earlier one's in the same view.
                                                                   for (int i = 0; i < moonEvents.size(); i++) {
                                                                       // The type is read once per entry and compared with
                                                                       // ==, which is exact for enum constants.
                                                                       final MoonEvent.MoonEventType eventType = moonEvents.get(i).getType();
                                                                       // Only RISE, SET and TRANSIT have views. An entry of
                                                                       // any other type matches none of the three branches
                                                                       // and is skipped.
                                                                       if (eventType == MoonEvent.MoonEventType.RISE) {
                                                                           // Note : Date string is returned in the UTC format
                                                                           TextView tv = (TextView) findViewById(R.id.astronimic_moon_events_rise_time_text);
                                                                           tv.setText(utcSdf.format(moonEvents.get(i).getTime()));
                                                                       } else if (eventType == MoonEvent.MoonEventType.SET) {
                                                                           // Note : Date string is returned in the UTC format
                                                                           TextView tv = (TextView) findViewById(R.id.astronimic_moon_events_set_time_text);
                                                                           // The set time goes through the same GMT formatter
                                                                           // as the rise time, into its own view.
                                                                           tv.setText(utcSdf.format(moonEvents.get(i).getTime()));
                                                                       } else if (eventType == MoonEvent.MoonEventType.TRANSIT) {
                                                                           // Note : Date string is returned in the UTC format
                                                                           TextView tv = (TextView) findViewById(R.id.astronimic_moon_events_transit_time_text);
                                                                           // The transit time is written like the other two, so
                                                                           // all three moon event views share one time format.
                                                                           tv.setText(utcSdf.format(moonEvents.get(i).getTime()));
                                                                       }
                                                                   }
                                                               }
                                                           });
    }
}
