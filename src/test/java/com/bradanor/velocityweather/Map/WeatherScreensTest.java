/*
 * Drives the sample app's weather screens end to end under Robolectric: each test opens one screen
 * the way a user would and checks what the map or text views show once the local WeatherServer's
 * data has arrived. open builds the samples list, clicks a row, checks which activity the click
 * started and builds that activity from the captured Intent. Everything asynchronous is waited for
 * with await, which advances the main looper's clock until a condition holds, so assertions
 * inspect settled state. Helpers read the WeatherMap behind a WeatherMapView, filter its layers by
 * class and count the Google Maps objects on it by type, so a test can switch products with radio
 * buttons and wait for the new layer and objects.
 */
package com.bradanor.velocityweather.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bradanor.velocityweather.Core.ProductInstance;
import com.bradanor.velocityweather.Map.AirSigMet.AirSigMetLayer;
import com.bradanor.velocityweather.Map.AircraftReports.AircraftReportsLayer;
import com.bradanor.velocityweather.Map.Buoys.BuoysLayer;
import com.bradanor.velocityweather.Map.HurricaneHunters.HurricaneHunterLayer;
import com.bradanor.velocityweather.Map.LightningStrikes.LightningStrikesLayer;
import com.bradanor.velocityweather.Map.Sensors.SensorsLayer;
import com.bradanor.velocityweather.Map.Ships.ShipsLayer;
import com.bradanor.velocityweather.Map.SpaghettiPlots.SpaghettiPlotLayer;
import com.bradanor.velocityweather.Map.StormVectors.StormVectorsLayer;
import com.bradanor.velocityweather.Map.TAFs.TAFsLayer;
import com.bradanor.velocityweather.Map.TFRs.TFRsLayer;
import com.bradanor.velocityweather.Map.TileProductLayer.TileProductLayer;
import com.bradanor.velocityweather.Map.TropicalHurricanes.TropicalHurricaneLayer;
import com.bradanor.velocityweather.Map.URLTileProductLayer.URLTileProductLayer;
import com.brasavia.android.ModuleClasses.BaronWeather.AstronomicActivity;
import com.brasavia.android.ModuleClasses.BaronWeather.AviationActivity;
import com.brasavia.android.ModuleClasses.BaronWeather.FragmentMapActivity;
import com.brasavia.android.ModuleClasses.BaronWeather.MainActivitySample;
import com.brasavia.android.ModuleClasses.BaronWeather.MetarPinActivity;
import com.brasavia.android.ModuleClasses.BaronWeather.ObservationActivity;
import com.brasavia.android.ModuleClasses.BaronWeather.PointQuery.PointQueryLayer;
import com.brasavia.android.ModuleClasses.BaronWeather.SensorsActivity;
import com.brasavia.android.ModuleClasses.BaronWeather.StormVectorsActivity;
import com.brasavia.android.ModuleClasses.BaronWeather.TileProductLayerActivity;
import com.brasavia.android.ModuleClasses.BaronWeather.TropicalActivity;
import com.brasavia.android.ModuleClasses.BaronWeather.URLTileProductLayerActivity;
import com.brasavia.android.ModuleClasses.BaronWeather.WeatherMapExtActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.MapObject;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;
import com.telsavio.gridview.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.WeatherServer;

/**
 * Each weather screen opened from the samples list (MainActivitySample) against the local weather
 * API stand-in, and what it shows once its data arrived.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherScreensTest {

    @Before
    public void setUp() throws Exception {
        // Registered before every test, ahead of any screen that starts requests.
        WeatherServer.register();
    }

    /** Taps row `position` of the samples list and starts the screen it opens. */
    private static <T extends Activity> T open(int position, Class<T> screen) {
        // A new samples activity per call, so tests share no list state. getChildAt indexes
        // visible children, which matches the adapter position because a freshly built list is not
        // scrolled; the item id passed is just the position.
        MainActivitySample samples = Robolectric.buildActivity(MainActivitySample.class).setup().get();
        ListView list = samples.findViewById(R.id.main_ListView);
        list.performItemClick(list.getChildAt(position), position, position);
        // Robolectric records the started Intent instead of launching it; comparing class names
        // fails early if the row opens a different screen than expected.
        Intent intent = shadowOf(samples).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Building from the captured Intent gives the screen whatever extras the samples list put
        // in it.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Runs the main looper (and its clock) until the condition holds. */
    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // Each pass advances the looper's clock by 50 ms so posted and delayed main-thread work
        // runs, then sleeps 5 ms of real time for background threads; after 30 real seconds the
        // assert fails, naming what was awaited.
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    private static WeatherMap weatherMap(Activity activity, int mapViewId) {
        // Reads the view's weatherMap field directly; the id must belong to a WeatherMapView or
        // the cast fails.
        return ((WeatherMapView) activity.findViewById(mapViewId)).weatherMap;
    }

    private static <L extends Layer> List<L> layers(WeatherMap map, Class<L> type) {
        List<L> found = new ArrayList<>();
        for (Layer layer : map.getLayers()) {
            // isInstance also matches subclasses of the requested layer type.
            if (type.isInstance(layer)) found.add(type.cast(layer));
        }
        return found;
    }

    private static <L extends Layer> L layer(WeatherMap map, Class<L> type) {
        List<L> found = layers(map, type);
        // Null both when no layer of this type exists and when several do, so waiting on
        // layer(...) != null also waits until there is exactly one.
        return found.size() == 1 ? found.get(0) : null;
    }

    private static int count(WeatherMap map, Class<? extends MapObject> type) {
        int n = 0;
        // Counts every object on the underlying GoogleMap, from all layers at once, so an exact
        // total also requires that no other layer still has objects of that type on the map.
        for (MapObject object : map.getGoogleMap().getMapObjects()) {
            if (type.isInstance(object)) n++;
        }
        return n;
    }

    private static Marker shownInfoWindow(WeatherMap map) {
        for (MapObject object : map.getGoogleMap().getMapObjects()) {
            // Returns the first marker with an open info window, or null when none is open.
            if (object instanceof Marker && ((Marker) object).isInfoWindowShown()) return (Marker) object;
        }
        return null;
    }

    private static String infoTitle(Layer layer, Marker marker, int textId) {
        // Builds the info contents afresh from the layer rather than reading the window on screen;
        // the text view id must exist in that layout.
        View view = layer.getInfoContents(layer.getContext(), marker);
        return ((TextView) view.findViewById(textId)).getText().toString();
    }

    /** A finger held on the middle of the map until it counts as a long press. */
    private static void longPressMapCentre(WeatherMap map) throws InterruptedException {
        // Touches go to the MapView nested inside the weather map's own view.
        MapView view = map.getMapView().getMapView();
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        // Down and up share the down time so they form one gesture; idling past the long-press
        // timeout, plus 200 ms of margin, lets the view's pending long-press callback fire before
        // the finger lifts.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    private static boolean framesReady(WeatherMap map, TileProductLayer layer, List<ProductInstance> frames) {
        AnimationView view = map.getMapView().getAnimationView(layer);
        // False for an empty list, so waiting on no frames never passes; otherwise every frame
        // must already exist in the layer's animation view.
        if (view == null || frames.isEmpty()) return false;
        for (ProductInstance frame : frames) {
            if (!view.isExistAnimationFrame(frame)) return false;
        }
        return true;
    }

    @Test
    public void tileProductLayerShowsTheNewestRadarFrameAndAPointQuery() throws Exception {
        Activity screen = open(0, TileProductLayerActivity.class);
        WeatherMap map = weatherMap(screen, R.id.tileProductLayer_mapView);
        // Waits for the tile layer and all ten of its product instances before anything reads
        // them.
        await("the radar's instances", () -> layer(map, TileProductLayer.class) != null
                && layer(map, TileProductLayer.class).getProductInstances().size() == 10);
        TileProductLayer radar = layer(map, TileProductLayer.class);
        ProductInstance newest = radar.getNewestProductInstance();
        // The newest instance is expected at the head of the list.
        assertEquals(radar.getProductInstances().get(0), newest);
        // Only the newest frame has to be loaded; the other nine are not awaited here.
        await("the newest frame", () -> framesReady(map, radar, java.util.Collections.singletonList(newest)));

        // The long press at the centre starts a point query, answered in an info window.
        longPressMapCentre(map);
        await("the point query", () -> shownInfoWindow(map) != null);
        // The core of the stand-in's storm cell (60 dBZ) lies under the map's centre
        String value = infoTitle(layer(map, PointQueryLayer.class), shownInfoWindow(map), R.id.wm_infoWindow_TextView_title);
        // The pattern accepts 60 dBZ or any 59.x, so a value sampled a little off the core still
        // passes.
        assertTrue(value, value.matches("(59\\.\\d|60) dBZ"));
    }

    @Test
    public void urlTileProductLayerPlaysFramesPutTogetherFromTiles() throws Exception {
        Activity screen = open(1, URLTileProductLayerActivity.class);
        WeatherMap map = weatherMap(screen, R.id.URLTileProductLayer_mapView);
        await("the radar's instances", () -> layer(map, URLTileProductLayer.class) != null
                && layer(map, URLTileProductLayer.class).getProductInstances().size() == 10);
        URLTileProductLayer radar = layer(map, URLTileProductLayer.class);

        // The state is checked right after the click with no idling, so Play must switch it at
        // once; then all ten frames must load.
        screen.findViewById(R.id.URLTileProductLayer_RadioButton_play).performClick();
        assertEquals(WeatherMap.AnimationState.PLAYING, map.getAnimationState());
        await("every frame", () -> framesReady(map, radar, radar.getProductInstances()));
    }

    @Test
    public void sensorsShowTheStationsInViewWithTheirMetars() throws Exception {
        Activity screen = open(2, SensorsActivity.class);
        WeatherMap map = weatherMap(screen, R.id.sensors_mapView);
        // Five of the six stations are in view (Honolulu is not); one marker each
        await("the basic sensors", () -> layer(map, SensorsLayer.class) != null && count(map, Marker.class) == 5);

        // The wait checks the layer's type as well as the marker count, so a layer still reporting
        // BASIC cannot satisfy it.
        screen.findViewById(R.id.sensors_RadioButton_advanced).performClick();
        // A station model and its texts for each
        await("the advanced sensors", () -> layer(map, SensorsLayer.class) != null
                && layer(map, SensorsLayer.class).getType() == SensorsLayer.SensorLayerType.ADVANCED && count(map, Marker.class) == 10);
    }

    @Test
    public void tropicalShowsSpaghettiPlotsTracksAndHunters() throws Exception {
        Activity screen = open(3, TropicalActivity.class);
        WeatherMap map = weatherMap(screen, R.id.tropical_mapView);
        // The plot older than 336 hours is left out
        await("the spaghetti plots", () -> layers(map, SpaghettiPlotLayer.class).size() == 1);
        // The one remaining plot carries three models.
        assertEquals(3, layers(map, SpaghettiPlotLayer.class).get(0).getSpaghettiPlot().getModels().size());

        screen.findViewById(R.id.tropical_RadioButton_nhc).performClick();
        // ALPHA (track and cone) and BETA (track only); GAMMA is older than 3600 hours
        await("the NHC tracks", () -> layers(map, TropicalHurricaneLayer.class).size() == 2);
        // Only ALPHA has a cone, hence one polygon; since count covers the whole map, these totals
        // hold only if nothing from the spaghetti view is left on it.
        assertEquals(1, count(map, Polygon.class));
        // ALPHA: 3 track segments, 3 forecast segments and 3 cone end-point lines; BETA: 2 segments
        assertEquals(11, count(map, Polyline.class));

        screen.findViewById(R.id.tropical_RadioButton_hurricaneHunter).performClick();
        await("the hurricane hunters", () -> layers(map, HurricaneHunterLayer.class).size() == 1);
        assertEquals(3, layers(map, HurricaneHunterLayer.class).get(0).getPoints().size());
    }

    @Test
    public void stormVectorsShowNwsBaronOrAllVectorsOverSeveralPages() throws Exception {
        Activity screen = open(4, StormVectorsActivity.class);
        WeatherMap map = weatherMap(screen, R.id.stormVectors_mapView);
        await("the NWS vectors", () -> layer(map, StormVectorsLayer.class) != null);
        // The default view: twelve vectors, each drawn as one marker.
        assertEquals(12, layer(map, StormVectorsLayer.class).getStormVectors().size());
        assertEquals(12, count(map, Marker.class));

        screen.findViewById(R.id.stormVectors_RadioButton_all).performClick();
        // The All view waits for 24 vectors held by a single layer.
        await("all vectors", () -> layer(map, StormVectorsLayer.class) != null
                && layer(map, StormVectorsLayer.class).getStormVectors().size() == 24);
    }

    @Test
    public void weatherMapExtShowsRadarAlertTilesSensorsAndAlertPolygons() throws Exception {
        Activity screen = open(5, WeatherMapExtActivity.class);
        WeatherMap map = weatherMap(screen, R.id.weatherMapExt_mapView);
        // This screen's map is a WeatherMapExt, which exposes the primary product layer.
        await("the primary product", () -> ((WeatherMapExt) map).getPrimaryProductLayer() != null
                && ((WeatherMapExt) map).getPrimaryProductLayer().getProductInstances().size() == 10);
        // Five sensor markers, as on the sensors screen.
        await("the sensors", () -> layer(map, SensorsLayer.class) != null && count(map, Marker.class) == 5);
        // The secondary product's tiles, fetched and signed by the ground-overlay tile manager
        await("the alert tiles", () -> count(map, GroundOverlay.class) > 0);

        screen.findViewById(R.id.weatherMapExt_RadioButton_alertsOn).performClick();
        // Turning alerts on must leave exactly two polygons on the map.
        await("the alert polygons", () -> count(map, Polygon.class) == 2);
    }

    @Test
    public void weatherMapExtGlobalOpacityKeepsTheProductOpacityLastSet() throws Exception {
        Activity screen = open(5, WeatherMapExtActivity.class);
        WeatherMapExt map = (WeatherMapExt) weatherMap(screen, R.id.weatherMapExt_mapView);
        // Waits until the primary layer has an animation view; its alpha is read right after the
        // two setProgress calls with no idling, so the change must take effect within those calls.
        await("the primary product's view", () -> map.getPrimaryProductLayer() != null
                && map.getMapView().getAnimationView(map.getPrimaryProductLayer()) != null);
        ((SeekBar) screen.findViewById(R.id.weatherMapExt_SeekBar_productOpacity)).setProgress(100);
        ((SeekBar) screen.findViewById(R.id.weatherMapExt_SeekBar_globalOpacity)).setProgress(80);
        // What the screen shows: the radar view's alpha follows the layer's opacity
        assertEquals(0.8f, map.getMapView().getAnimationView(map.getPrimaryProductLayer()).getAlpha(), 1e-6f);
    }

    /** Each screen starts with the radio button of what it loads checked; Play/Stop groups on Stop. */
    @Test
    public void defaultRadioButtonsShowWhatEachScreenLoads() throws Exception {
        // Columns: samples-list position, screen class, map view id, layer type loaded first,
        // radio group id, and id of the button expected checked. Positions 6 to 8 have their own
        // tests.
        Object[][] screens = {
                {0, TileProductLayerActivity.class, R.id.tileProductLayer_mapView, TileProductLayer.class,
                        R.id.tileProductLayer_RadioGroup_animation, R.id.tileProductLayer_RadioButton_stop},
                {1, URLTileProductLayerActivity.class, R.id.URLTileProductLayer_mapView, URLTileProductLayer.class,
                        R.id.URLTileProductLayer_RadioGroup_animation, R.id.URLTileProductLayer_RadioButton_stop},
                {2, SensorsActivity.class, R.id.sensors_mapView, SensorsLayer.class,
                        R.id.sensors_RadioGroup, R.id.sensors_RadioButton_basic},
                {3, TropicalActivity.class, R.id.tropical_mapView, SpaghettiPlotLayer.class,
                        R.id.tropical_RadioGroup, R.id.tropical_RadioButton_spaghetti},
                {4, StormVectorsActivity.class, R.id.stormVectors_mapView, StormVectorsLayer.class,
                        R.id.stormVectors_RadioGroup, R.id.stormVectors_RadioButton_nws},
                {5, WeatherMapExtActivity.class, R.id.weatherMapExt_mapView, TileProductLayer.class,
                        R.id.weatherMapExt_RadioGroup_animation, R.id.weatherMapExt_RadioButton_stop},
                {9, ObservationActivity.class, R.id.observation_mapView, BuoysLayer.class,
                        R.id.observation_RadioGroup, R.id.observation_RadioButton_buoys},
                {10, AviationActivity.class, R.id.aviation_mapView, AircraftReportsLayer.class,
                        R.id.aviation_RadioGroup_products, R.id.aviation_RadioButton_aircraftReports}};
        // Each screen is opened fresh, and failure messages name the screen class.
        for (Object[] s : screens) {
            @SuppressWarnings("unchecked")
            Activity screen = open((Integer) s[0], (Class<Activity>) s[1]);
            WeatherMap map = weatherMap(screen, (Integer) s[2]);
            @SuppressWarnings("unchecked")
            Class<Layer> loaded = (Class<Layer>) s[3];
            // Waiting for the first layer means the initial load has settled before the radio
            // state and the STOPPED animation state are read.
            await("the first product of " + s[1], () -> layer(map, loaded) != null);
            assertEquals(s[1] + "", (int) (Integer) s[5], ((RadioGroup) screen.findViewById((Integer) s[4])).getCheckedRadioButtonId());
            assertEquals(WeatherMap.AnimationState.STOPPED, map.getAnimationState());
            // Class objects compare by identity; these branches add checks only three of the
            // screens need.
            if (s[1] == SensorsActivity.class) {
                assertEquals(SensorsLayer.SensorLayerType.BASIC, layer(map, SensorsLayer.class).getType());
            } else if (s[1] == StormVectorsActivity.class) {
                // The stand-in's first NWS vector lies at 90.0 W, its first Baron one at 97.5 W
                assertEquals(-90.0, layer(map, StormVectorsLayer.class).getStormVectors().get(0).fromPoint.longitude, 1e-9);
            } else if (s[1] == WeatherMapExtActivity.class) {
                // The extended map also starts with alerts off.
                assertEquals(R.id.weatherMapExt_RadioButton_alertsOff,
                        ((RadioGroup) screen.findViewById(R.id.weatherMapExt_RadioGroup_alerts)).getCheckedRadioButtonId());
            }
        }
    }

    @Test
    public void metarPinShowsTheNearestMetarAndTheAlertThere() throws Exception {
        Activity screen = open(6, MetarPinActivity.class);
        WeatherMap map = weatherMap(screen, R.id.metarPin_mapView);
        // Waits until the map has any layer; the first one is then taken as the pin layer.
        await("the pin layer", () -> !map.getLayers().isEmpty());
        screen.findViewById(R.id.metarPin_Button).performClick();
        // After the button click, the wait ends when an info window opens.
        await("the METAR", () -> shownInfoWindow(map) != null);

        Layer pinLayer = map.getLayers().get(0);
        assertEquals("Indianapolis International", infoTitle(pinLayer, shownInfoWindow(map), R.id.wm_infoWindow_TextView_title));
        // The subtitle joins the temperature with the alert in effect at that point.
        assertEquals("39°F Winter Weather Advisory", infoTitle(pinLayer, shownInfoWindow(map), R.id.wm_infoWindow_TextView_subtitle));
    }

    @Test
    public void fragmentMapShowsAMap() {
        // No wait: only the layout is checked, with a MapView as the content's first child, and
        // nothing has to arrive from the server.
        Activity screen = open(7, FragmentMapActivity.class);
        View content = ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(content instanceof MapView);
    }

    @Test
    public void astronomyShowsTheMoonAndSunOfItsDateAndPlace() throws Exception {
        Activity screen = open(8, AstronomicActivity.class);
        int[] ids = {R.id.astronimic_moon_phase_phase_text, R.id.astronimic_sun_events_sunrise_time_text,
                R.id.astronimic_sun_position_azimuth_text, R.id.astronimic_moon_events_transit_time_text};
        // One text per section represents it, so each section's texts must be filled together for
        // the comparisons below to see them all.
        await("the four answers", () -> {
            for (int id : ids) {
                if (((TextView) screen.findViewById(id)).getText().length() == 0) return false;
            }
            return true;
        });
        // shown[i][j] pairs with views[i][j]; the rows are moon phase, sun events, sun position
        // and moon events, in that order.
        String[][] shown = {
                {"WANING_GIBBOUS", "84.3%", "2014-11-22 05:28:49"},
                {"REGULAR", "2014-12-10 12:27:23", "2014-12-10 12:57:48", "2014-12-10 17:40:09", "2014-12-10 22:21:31", "2014-12-10 22:51:55"},
                {"YES", "20.6degrees", "210.74degrees"},
                {"2014-12-11 02:38:43", "2014-12-10 15:48:45", "2014-12-10 08:48:09"}};
        int[][] views = {
                {R.id.astronimic_moon_phase_phase_text, R.id.astronimic_moon_phase_illuminated_text, R.id.astronimic_moon_phase_last_moon_text},
                {R.id.astronimic_sun_events_daytype_text, R.id.astronimic_sun_events_dawn_time_text, R.id.astronimic_sun_events_sunrise_time_text,
                        R.id.astronimic_sun_events_noon_time_text, R.id.astronimic_sun_events_sunset_time_text, R.id.astronimic_sun_events_dusk_time_text},
                {R.id.astronimic_sun_position_daylight_text, R.id.astronimic_sun_position_elevation_text, R.id.astronimic_sun_position_azimuth_text},
                {R.id.astronimic_moon_events_rise_time_text, R.id.astronimic_moon_events_set_time_text, R.id.astronimic_moon_events_transit_time_text}};
        // Both arrays must keep the same shape, or an index error ends the loop.
        for (int i = 0; i < views.length; i++) {
            for (int j = 0; j < views[i].length; j++) {
                assertEquals(shown[i][j], ((TextView) screen.findViewById(views[i][j])).getText().toString());
            }
        }
    }

    @Test
    public void observationShowsBuoysShipsAndTheLightningInView() throws Exception {
        Activity screen = open(9, ObservationActivity.class);
        WeatherMap map = weatherMap(screen, R.id.observation_mapView);
        await("the buoys", () -> layer(map, BuoysLayer.class) != null);
        // Four buoys are expected in view.
        assertEquals(4, layer(map, BuoysLayer.class).getBuoys().size());

        screen.findViewById(R.id.observation_RadioButton_ships).performClick();
        await("the ships", () -> layer(map, ShipsLayer.class) != null);
        assertEquals(3, layer(map, ShipsLayer.class).getShips().size());

        // count covers every marker on the map, so waiting for eight also requires that no other
        // markers remain.
        screen.findViewById(R.id.observation_RadioButton_lightnings).performClick();
        // The eight strikes over the Mississippi valley, not the two over Europe
        await("the strikes", () -> layer(map, LightningStrikesLayer.class) != null && count(map, Marker.class) == 8);
        // The layer itself must hold exactly those eight strikes.
        assertEquals(8, layer(map, LightningStrikesLayer.class).getLightningStrikes().size());
    }

    @Test
    public void aviationShowsReportsAirmetsTafsAndTfrs() throws Exception {
        Activity screen = open(10, AviationActivity.class);
        WeatherMap map = weatherMap(screen, R.id.aviation_mapView);
        // Denver, Chicago and Atlanta; Anchorage is outside the box
        await("the aircraft reports", () -> layer(map, AircraftReportsLayer.class) != null);
        // Three reports inside the box.
        assertEquals(3, layer(map, AircraftReportsLayer.class).getAircraftReportModels().size());

        screen.findViewById(R.id.aviation_RadioButton_airmet).performClick();
        await("the AIRMETs and SIGMETs", () -> layer(map, AirSigMetLayer.class) != null);
        AirSigMetLayer airSigMets = layer(map, AirSigMetLayer.class);
        // One turbulence item and one ash item are expected.
        assertEquals(1, airSigMets.getTurbList().size());
        assertEquals(1, airSigMets.getAshList().size());
        screen.findViewById(R.id.aviation_checkBox_Turb).performClick();
        // Read right after the click with no idling, so toggling turbulence visibility must take
        // effect at once.
        assertTrue(airSigMets.isTurbVisible());

        screen.findViewById(R.id.aviation_RadioButton_tafs).performClick();
        await("the TAFs", () -> layer(map, TAFsLayer.class) != null);
        // The TAFs layer reports its items through getAircraftReportModels, four of them.
        assertEquals(4, layer(map, TAFsLayer.class).getAircraftReportModels().size());

        screen.findViewById(R.id.aviation_RadioButton_tfr).performClick();
        await("the TFR layer", () -> layer(map, TFRsLayer.class) != null);
        // The long press at the map's centre asks for the restrictions at that point.
        longPressMapCentre(map);
        await("the TFRs at the pin", () -> shownInfoWindow(map) != null);
        // The subtitle counts the restrictions found at the pin.
        assertEquals("2 restrictions here", infoTitle(layer(map, TFRsLayer.class), shownInfoWindow(map), R.id.wm_infoWindow_TextView_subtitle));
    }
}
