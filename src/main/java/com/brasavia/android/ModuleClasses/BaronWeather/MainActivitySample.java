/*
 * Presents a list of sample screens and launches the chosen one. onCreate first configures the
 * shared Engine singleton from resources: SSL use, API key and secret, a single API host and a
 * static URL. It then fills a single-choice ListView. A click maps the checked row's position to
 * an activity class in getSampleActivityIntent, and labels and cases are matched by position only.
 */
package com.brasavia.android.ModuleClasses.BaronWeather;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bradanor.velocityweather.Core.Engine;
import com.telsavio.gridview.app.R;

/**
 * This activity display on the screen for the menu where you can select
 * samples what you want to run.
 */
public class MainActivitySample extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The samples' weather API: host, key and secret from the settings (strings_weather.xml)
        Engine engine = Engine.getInstance();
        // The Engine is configured before the list appears, so every sample launched from here
        // finds the API already set up.
        engine.setUseSSL(getResources().getBoolean(R.bool.weather_use_ssl));
        engine.setKeyAndSecret(getString(R.string.weather_api_key), getString(R.string.weather_api_secret));
        // Clearing the hosts first leaves the configured host as the only one in the active
        // session, even if this activity is created again.
        engine.activeSession().clearApiHosts();
        engine.activeSession().addApiHost(getString(R.string.weather_api_host));
        // The chained assignment gives both fields the same static URL string.
        engine.mapsSiteUrl = engine.legendsUrl = getString(R.string.weather_static_url);

        setContentView(R.layout.baron_activity_main_samples);
        // init list of samples
        final ListView samplesListView = (ListView) findViewById(R.id.main_ListView);
        samplesListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The order of these eleven labels must match the case numbers in getSampleActivityIntent.
        // For example, "FragmentMap" sits at index 7, which case 7 turns into FragmentMapActivity.
        // Inserting a label shifts every later row to the wrong screen.
        final String[] sampleList = { "Tile Product Layer + PointQuery", "URl Tile Product Layer",
                                      "Sensors",
                                      "Tropical products", "Storm vectors", "WeatherMapExt", "Metar Pin",
                                      "FragmentMap", "Astronomy API", "Observation API",
                                      "Aviation products"};
        final ArrayAdapter<String> samplesArrayAdapter = new ArrayAdapter<String>(this,
                                                                                  R.layout.baron_list_item, sampleList);
        samplesListView.setAdapter(samplesArrayAdapter);
        // navigate to the selected sample
        samplesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // In single-choice mode the tapped row is checked before this listener runs, so
                // the checked position is the row just tapped. INVALID_POSITION means no row is
                // checked, and then nothing starts.
                if (samplesListView.getCheckedItemPosition() != ListView.INVALID_POSITION) {
                    // get intent according to selected item
                    final Intent startIntent = getSampleActivityIntent(samplesListView.getCheckedItemPosition());
                    // start the selected sample activity
                    startActivity(startIntent);
                }
            }
        });
    }

    // get intent according to an id
    private Intent getSampleActivityIntent(int itemID) {
        Intent intent = null;

        // Each case builds an explicit Intent for one sample activity. A position outside 0 to 10
        // matches no case, and the method returns null.
        switch (itemID) {
            case 0:
                intent = new Intent(this, TileProductLayerActivity.class);
                break;
            case 1:
                intent = new Intent(this, URLTileProductLayerActivity.class);
                break;
            case 2:
                intent = new Intent(this, SensorsActivity.class);
                break;
            case 3:
                intent = new Intent(this, TropicalActivity.class);
                break;
            case 4:
                intent = new Intent(this, StormVectorsActivity.class);
                break;
            case 5:
                intent = new Intent(this, WeatherMapExtActivity.class);
                break;
            case 6:
                intent = new Intent(this, MetarPinActivity.class);
                break;
            case 7:
                intent = new Intent(this, FragmentMapActivity.class);
                break;
            case 8:
                intent = new Intent(this, AstronomicActivity.class);
                break;
            case 9:
                intent = new Intent(this, ObservationActivity.class);
                break;
            case 10:
                intent = new Intent(this, AviationActivity.class);
                break;
        }

        return intent;
    }
}
