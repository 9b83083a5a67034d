/*
 * Exercises the VelocityWeatherAPI singleton against the local WeatherServer registered in setUp,
 * under Robolectric. Each request answers asynchronously: the callback stores {result, error} in
 * an AtomicReference, and await idles the main looper until that slot is filled, failing after 20
 * seconds. Assertions then read either the typed result or, through field, values kept in the
 * returned objects' own fields.
 */
package com.bradanor.velocityweather.Core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brasavia.android.ModuleClasses.BaronWeather.MainActivitySample;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.WeatherServer;

/**
 * The rules the weather screens rest on: signed requests and the refusal of a bad signature, the
 * parsing of moon phases, buoys and storm reports, and the storm-vector radius requests.
 */
@RunWith(RobolectricTestRunner.class)
public class VelocityWeatherAPITest {

    private final VelocityWeatherAPI api = VelocityWeatherAPI.getInstance();

    @Before
    public void setUp() throws Exception {
        // Registered before the activity below configures the engine, so every request in the test
        // reaches this server.
        WeatherServer.register();
        // The launcher of the weather screens configures the engine from the app's settings.
        Robolectric.buildActivity(MainActivitySample.class).setup();
    }

    /** Waits (idling the main looper) until the callback has answered; returns {result, error}. */
    static Object[] await(AtomicReference<Object[]> answer) throws InterruptedException {
        // Each pass advances the main looper's clock by 20 ms so posted callbacks run, then sleeps
        // 5 ms of real time so background work can progress; the assert fails the test once 20
        // real seconds have passed.
        long deadline = System.currentTimeMillis() + 20000;
        while (answer.get() == null) {
            assertTrue("no answer in time", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        return answer.get();
    }

    static Object field(Object object, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, not its superclasses, and throws
        // NoSuchFieldException for a wrong name; setAccessible allows reading non-public fields.
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    private MoonPhase moonPhase(String date) throws Exception {
        AtomicReference<Object[]> answer = new AtomicReference<>();
        api.requestMoonPhase(date, (phase, error) -> answer.set(new Object[]{phase, error}));
        // Returns only the result slot, which is null when the request failed.
        return (MoonPhase) await(answer)[0];
    }

    @Test
    public void requestsAreSignedWithTheSecretAndRefusedOtherwise() throws Exception {
        // A request with the configured secret must succeed first, so the refusal below is due to
        // the secret alone.
        assertNotNull(moonPhase("2014-12-10T19:45:00Z"));

        // Same key, different secret: the callback must get an error and no phase. The engine
        // singleton keeps this secret, and the next test's setUp configures it again.
        Engine.getInstance().setKeyAndSecret(WeatherServer.KEY, "another-secret");
        AtomicReference<Object[]> answer = new AtomicReference<>();
        api.requestMoonPhase("2014-12-10T19:45:00Z", (phase, error) -> answer.set(new Object[]{phase, error}));
        Object[] refused = await(answer);
        assertNull(refused[0]);
        assertNotNull(refused[1]);
    }

    @Test
    public void waxingMoonPhasesAreWaxing() throws Exception {
        assertEquals(MoonPhase.MoonPhaseType.WAXING_CRESCENT, moonPhase("2014-11-25T12:00:00Z").getType());
        assertEquals(MoonPhase.MoonPhaseType.WAXING_GIBBOUS, moonPhase("2014-12-02T12:00:00Z").getType());
        assertEquals(MoonPhase.MoonPhaseType.WANING_GIBBOUS, moonPhase("2014-12-10T19:45:00Z").getType());
    }

    @Test
    public void buoyKeepsItsHumidityBesideTheTide() throws Exception {
        AtomicReference<Object[]> answer = new AtomicReference<>();
        // The two LatLngs are opposite corners of a one-degree box, inside which the test expects
        // exactly one buoy.
        api.requestBuoys(new LatLng(41, -74), new LatLng(40, -73), (buoys, error) -> answer.set(new Object[]{buoys, error}));
        List<?> buoys = (List<?>) await(answer)[0];
        assertEquals(1, buoys.size());
        // Delta 0 demands exact double equality; reading humidity and tide from the same buoy
        // checks that each kept its own value.
        assertEquals(78.0, ((DataValue) field(buoys.get(0), "relativeHumidity")).getSourceValue(), 0);
        assertEquals(1.2, ((DataValue) field(buoys.get(0), "tide")).getSourceValue(), 0);
    }

    @Test
    public void localStormReportKeepsItsCounty() throws Exception {
        AtomicReference<Object[]> answer = new AtomicReference<>();
        api.requestLocalStormReports((reports, error) -> answer.set(new Object[]{reports, error}));
        List<?> reports = (List<?>) await(answer)[0];
        // Two reports are expected; only the first is inspected, by its field names.
        assertEquals(2, reports.size());
        assertEquals("Marion", field(reports.get(0), "county"));
        assertEquals("Indianapolis", field(reports.get(0), "city"));
    }

    @Test
    public void stormVectorsAroundAPointComeFromTheirReports() throws Exception {
        LatLng stLouis = new LatLng(38.6, -90.2);
        List<List<StormVector>> found = new ArrayList<>();
        for (int source = 0; source < 3; source++) {
            // A fresh AtomicReference each pass, so one source's answer is never read as
            // another's; the source index picks which of the three request methods runs, all with
            // a 400 km radius.
            AtomicReference<Object[]> answer = new AtomicReference<>();
            VelocityWeatherAPI.RequestStormVectorsCallback callback = (vectors, error) -> answer.set(new Object[]{vectors, error});
            if (source == 0) api.requestBaronStormVectors(stLouis, 400, callback);
            if (source == 1) api.requestNWSStormVectors(stLouis, 400, callback);
            if (source == 2) api.requestStormVectors(stLouis, 400, callback);
            @SuppressWarnings("unchecked") List<StormVector> vectors = (List<StormVector>) await(answer)[0];
            assertNotNull(vectors);
            found.add(vectors);
        }
        // Baron B03..B08 and NWS N00..N04 lie within 400 km of St. Louis
        assertEquals(6, found.get(0).size());
        assertEquals(5, found.get(1).size());
        // The combined request returns 11, the sum of the two single-source counts, 6 + 5.
        assertEquals(11, found.get(2).size());
    }
}
