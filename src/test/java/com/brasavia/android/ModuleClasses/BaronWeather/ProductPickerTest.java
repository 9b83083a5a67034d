/*
 * Each test drives ProductPicker under Robolectric as a user would, then checks the result in two
 * places: MapModel's fields and the "VELOCITY_WEATHER_SAMPLE_PREFERENCES" file. It then clears the
 * MapModel singleton and starts a second picker with a plain intent, which has only the stored
 * preferences to restore from. The helpers build on each other: open starts the activity and idles
 * the main looper, and openSettings calls open before clicking the Settings row. Views are read
 * only after a looper idle, so that posted layout and click work has already run.
 */
package com.brasavia.android.ModuleClasses.BaronWeather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bradanor.velocityweather.Core.Engine;
import com.bradanor.velocityweather.Map.AnimationLayer;
import com.google.android.gms.maps.GoogleMap;
import com.telsavio.gridview.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;

/**
 * The product picker, started from its launcher entry. A forecast product, and the map type, unit and transparency
 * of its settings section, picked there are kept by MapModel in its preferences and shown again by a picker opened
 * in a new process.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductPickerTest {

    /** A new process: the MapModel singleton is gone, only the preferences remain. */
    private static void newProcess() throws Exception {
        // The singleton sits in a private static field, so only reflection can reach it; every
        // test calls this first so that no MapModel carries over from earlier code in the same
        // class loader.
        Field instance = MapModel.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, so the target object passed to set is null.
        instance.set(null, null);
    }

    /** The picker's entry in the launcher, as the launcher finds it in the manifest. */
    private static Intent launcherEntry() {
        // Asks the package manager, which Robolectric fills from the merged manifest, for every
        // activity of this package that answers a launcher MAIN intent.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        for (ResolveInfo entry : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0)) {
            if (entry.activityInfo.name.equals(ProductPicker.class.getName())) {
                // Copies the action, category and package of the query and adds the explicit
                // component, so the picker sees the same intent a launcher start would give it.
                return new Intent(main).setClassName(entry.activityInfo.packageName, entry.activityInfo.name);
            }
        }
        throw new AssertionError("no launcher entry starts the product picker");
    }

    /** Starts the picker on its first section, the radar and forecast products. */
    private static ProductPicker open(ActivityController<ProductPicker> controller) {
        // setup() runs create, start, postCreate, resume and makes the window visible; the idle
        // then runs the work those steps posted.
        ProductPicker picker = controller.setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return picker;
    }

    /** Starts the picker and opens its Settings row, as a user tapping the left list. */
    private static ProductPicker openSettings(ActivityController<ProductPicker> controller) {
        ProductPicker picker = open(controller);
        ListView types = picker.findViewById(R.id.productPicker_ListView_productTypes);
        // SETTINGS' code is used as the row position, so this checks that the code really points
        // at the "Settings" row before the click uses it.
        assertEquals("Settings", types.getAdapter().getItem(ProductPicker.SectionType.SETTINGS.getCode()));
        int row = ProductPicker.SectionType.SETTINGS.getCode();
        // getChildAt needs the row to be laid out, which the idle in open ensures; the position
        // and id are both the row index.
        types.performItemClick(types.getChildAt(row), row, row);
        shadowOf(Looper.getMainLooper()).idle();
        return picker;
    }

    /** The product list, which the picker adds last to its panel, over the settings. */
    private static ListView productList(ProductPicker picker) {
        ViewGroup panel = picker.findViewById(R.id.productPicker_RelativeLayout);
        // Depends on the picker adding the product list after every other child of the panel; a
        // later addition would break this lookup.
        return (ListView) panel.getChildAt(panel.getChildCount() - 1);
    }

    /**
     * A down and an up at the same x, at half the bar's height and 50 ms apart; SeekBar moves its
     * thumb to the touched x on the down, so no drag is needed.
     */
    private static void tap(SeekBar bar, float x) {
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text widths, so that a map type with no room is seen
    public void settingsPickedAreStoredAndShownOnNextStart() throws Exception {
        newProcess();
        ActivityController<ProductPicker> controller = Robolectric.buildActivity(ProductPicker.class, launcherEntry());
        ProductPicker picker = openSettings(controller);

        // A map-type label with too little room would wrap to a second line or be squeezed to zero
        // width; these checks catch both.
        for (int id : new int[] {R.id.productPicker_settings_RadionButton_Basic, R.id.productPicker_settings_RadionButton_Satellite,
                R.id.productPicker_settings_RadionButton_Terrane, R.id.productPicker_settings_RadionButton_Hybrid}) {
            RadioButton mapType = picker.findViewById(id);
            assertTrue(mapType.getText() + " shown", mapType.getWidth() > 0);
            assertEquals(mapType.getText() + " on one line", 1, mapType.getLineCount());
        }
        SeekBar opacity = picker.findViewById(R.id.productPicker_settings_SeekBar_transparency);
        // With the singleton cleared and no stored value, the bar starts at 50.
        assertEquals(50, opacity.getProgress());
        ((RadioButton) picker.findViewById(R.id.productPicker_settings_RadionButton_Satellite)).performClick();
        ((RadioButton) picker.findViewById(R.id.productPicker_settings_RadionButton_Metric)).performClick();
        // Touches the last pixel inside the right padding, at the far end of the track. The exact
        // progress this gives depends on the track's width, so the test reads the value back
        // instead of predicting it.
        tap(opacity, opacity.getWidth() - opacity.getPaddingRight() - 1);
        int picked = opacity.getProgress();
        assertTrue("tap near the end of the bar: " + picked, picked > 90);

        // No looper idle happens between the clicks and these reads, so the picker's click and
        // touch handlers must update the model and the preferences themselves.
        MapModel model = MapModel.getInstance();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, model.selectedMapType);
        assertEquals(Engine.MeasurementSystem.METRIC.getCode(), model.getSelectedMeasurementSystem());
        assertEquals(picked, model.selectedOpacity);
        // Mode 0 is MODE_PRIVATE; the file name has to match the one MapModel writes to.
        SharedPreferences prefs = picker.getSharedPreferences("VELOCITY_WEATHER_SAMPLE_PREFERENCES", 0);
        // A default of -1 makes a missing key fail the assert.
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, prefs.getInt(MapModel.MAP_TYPE_KEY, -1));
        assertEquals(Engine.MeasurementSystem.METRIC.getCode(), prefs.getInt(MapModel.MEASUREMENT_SYSTEM, -1));
        assertEquals(picked, prefs.getInt(MapModel.TRANSPARENCY, -1));
        // Takes the first picker through its whole shutdown before the second start.
        controller.pause().stop().destroy();

        newProcess();
        // A plain intent is used here, so only the preferences can restore the choices.
        ProductPicker again = openSettings(Robolectric.buildActivity(ProductPicker.class));
        assertTrue(((RadioButton) again.findViewById(R.id.productPicker_settings_RadionButton_Satellite)).isChecked());
        assertTrue(((RadioButton) again.findViewById(R.id.productPicker_settings_RadionButton_Metric)).isChecked());
        assertEquals(picked, ((SeekBar) again.findViewById(R.id.productPicker_settings_SeekBar_transparency)).getProgress());
        // The label next to the bar shows the same number as the restored progress.
        assertEquals(Integer.toString(picked),
                ((TextView) again.findViewById(R.id.productPicker_settings_TextView_transparent_value)).getText().toString());
    }

    @Test
    public void forecastProductPickedIsStoredAndShownOnNextStart() throws Exception {
        newProcess();
        ProductPicker picker = open(Robolectric.buildActivity(ProductPicker.class, launcherEntry()));
        RadioButton forecast = picker.findViewById(R.id.productPicker_segmented_Button_Forecast);
        // The segmented Forecast button swaps the product list, and the idle lets the list rebuild
        // before it is read.
        forecast.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView products = productList(picker);
        assertEquals(2, products.getAdapter().getCount());
        // Picks the second of the two forecast rows.
        products.performItemClick(products.getChildAt(1), 1, 1);
        // The row and MapModel.forecastProducts share an index, so the list must show the products
        // in the model's order.
        MapModel.MapModelProductConfig picked = MapModel.getInstance().forecastProducts.get(1);
        assertEquals(picked.displayName, products.getAdapter().getItem(1));
        // The product is stored by its code, not by the display name shown in the row.
        assertEquals(picked.code, picker.getSharedPreferences("VELOCITY_WEATHER_SAMPLE_PREFERENCES", 0)
                .getString(MapModel.PRIMARY_PRODUCT_KEY, null));

        newProcess();
        ProductPicker again = open(Robolectric.buildActivity(ProductPicker.class));
        // On the second start, MapModel derives the FORECAST layer type from the stored product
        // alone.
        assertEquals(AnimationLayer.AnimationLayerType.FORECAST, MapModel.getInstance().weatherLayerType);
        assertTrue(((RadioButton) again.findViewById(R.id.productPicker_segmented_Button_Forecast)).isChecked());
        assertTrue("the picked row shows its check", ((CheckedTextView) productList(again).getChildAt(1)).isChecked());
    }
}
