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
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bradanor.velocityweather.Core.Engine;
import com.google.android.gms.maps.GoogleMap;
import com.telsavio.gridview.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/**
 * The product picker, started from its launcher entry. Its settings section: a map type, unit and transparency
 * picked there are kept by MapModel in its preferences and shown again by a picker opened in a new process.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductPickerTest {

    /** A new process: the MapModel singleton is gone, only the preferences remain. */
    private static void newProcess() throws Exception {
        Field instance = MapModel.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The picker's entry in the launcher, as the launcher finds it in the manifest. */
    private static Intent launcherEntry() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        for (ResolveInfo entry : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0)) {
            if (entry.activityInfo.name.equals(ProductPicker.class.getName())) {
                return new Intent(main).setClassName(entry.activityInfo.packageName, entry.activityInfo.name);
            }
        }
        throw new AssertionError("no launcher entry starts the product picker");
    }

    /** Starts the picker and opens its Settings row, as a user tapping the left list. */
    private static ProductPicker openSettings(ActivityController<ProductPicker> controller) {
        ProductPicker picker = controller.setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView types = picker.findViewById(R.id.productPicker_ListView_productTypes);
        assertEquals("Settings", types.getAdapter().getItem(ProductPicker.SectionType.SETTINGS.getCode()));
        int row = ProductPicker.SectionType.SETTINGS.getCode();
        types.performItemClick(types.getChildAt(row), row, row);
        shadowOf(Looper.getMainLooper()).idle();
        return picker;
    }

    private static void tap(SeekBar bar, float x) {
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void settingsPickedAreStoredAndShownOnNextStart() throws Exception {
        newProcess();
        ActivityController<ProductPicker> controller = Robolectric.buildActivity(ProductPicker.class, launcherEntry());
        ProductPicker picker = openSettings(controller);

        SeekBar opacity = picker.findViewById(R.id.productPicker_settings_SeekBar_transparency);
        assertEquals(50, opacity.getProgress());
        ((RadioButton) picker.findViewById(R.id.productPicker_settings_RadionButton_Satellite)).performClick();
        ((RadioButton) picker.findViewById(R.id.productPicker_settings_RadionButton_Metric)).performClick();
        tap(opacity, opacity.getWidth() - opacity.getPaddingRight() - 1);
        int picked = opacity.getProgress();
        assertTrue("tap near the end of the bar: " + picked, picked > 90);

        MapModel model = MapModel.getInstance();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, model.selectedMapType);
        assertEquals(Engine.MeasurementSystem.METRIC.getCode(), model.getSelectedMeasurementSystem());
        assertEquals(picked, model.selectedOpacity);
        SharedPreferences prefs = picker.getSharedPreferences("VELOCITY_WEATHER_SAMPLE_PREFERENCES", 0);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, prefs.getInt(MapModel.MAP_TYPE_KEY, -1));
        assertEquals(Engine.MeasurementSystem.METRIC.getCode(), prefs.getInt(MapModel.MEASUREMENT_SYSTEM, -1));
        assertEquals(picked, prefs.getInt(MapModel.TRANSPARENCY, -1));
        controller.pause().stop().destroy();

        newProcess();
        ProductPicker again = openSettings(Robolectric.buildActivity(ProductPicker.class));
        assertTrue(((RadioButton) again.findViewById(R.id.productPicker_settings_RadionButton_Satellite)).isChecked());
        assertTrue(((RadioButton) again.findViewById(R.id.productPicker_settings_RadionButton_Metric)).isChecked());
        assertEquals(picked, ((SeekBar) again.findViewById(R.id.productPicker_settings_SeekBar_transparency)).getProgress());
        assertEquals(Integer.toString(picked),
                ((TextView) again.findViewById(R.id.productPicker_settings_TextView_transparent_value)).getText().toString());
    }
}
