/*
 * Displays aviation products on a weather map and lets the user switch among four of them with a
 * radio group: aircraft reports, AIRMET/SIGMET areas, TAFs and TFRs. The map is built in onCreate
 * only when Google Play services report SUCCESS. The product buttons stay disabled until
 * onWeatherMapLoaded reports a load without error, and aircraft reports are shown first. Each
 * switch clears every map layer and adds the chosen one. Three of the products come from an
 * asynchronous request kept in requestTextProduct, and starting a new one cancels any still
 * pending.
 */
package com.brasavia.android.ModuleClasses.BaronWeather;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bradanor.velocityweather.Core.AirSigMet;
import com.bradanor.velocityweather.Core.AircraftReport;
import com.bradanor.velocityweather.Core.RequestTextProduct;
import com.bradanor.velocityweather.Core.TAF;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Core.WeatherMapException;
import com.bradanor.velocityweather.Map.AirSigMet.AirSigMetLayer;
import com.bradanor.velocityweather.Map.AirSigMet.AirSigMetLayerOptions;
import com.bradanor.velocityweather.Map.AircraftReports.AircraftReportsLayer;
import com.bradanor.velocityweather.Map.AircraftReports.AircraftReportsLayerOptions;
import com.bradanor.velocityweather.Map.TAFs.TAFsLayer;
import com.bradanor.velocityweather.Map.TAFs.TAFsLayerOptions;
import com.bradanor.velocityweather.Map.TFRs.TFRsLayer;
import com.bradanor.velocityweather.Map.TFRs.TFRsLayerOptions;
import com.bradanor.velocityweather.Map.WeatherMap;
import com.bradanor.velocityweather.Map.WeatherMapView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.model.LatLng;
import com.brasavia.android.ModuleClasses.BaronWeather.Utilities.RadioGroupHelper;
import com.telsavio.gridview.app.R;

import java.util.List;

public class AviationActivity extends Activity implements WeatherMap.OnCreateWeatherMapListener {

	/**
	 * The view itself receives onCreate directly, while the resume, pause and destroy callbacks go
	 * to weatherMap, which is built on this view.
	 */
	private WeatherMapView mapView;
	private WeatherMap weatherMap;

	private RadioGroup productsRadioGroup;
	private RadioButton aircraftReportsButton;
	private RadioButton airmetButton;
	private RadioButton tafsButton;
	private RadioButton tfrButton;

	/**
	 * The two AIRMET/SIGMET filter groups hold the six hazard check boxes below. They are shown
	 * only while the AIRMET product is selected.
	 */
	private RadioGroup airsigmet1RadioGroup;
	private RadioGroup airsigmet2RadioGroup;
	private CheckBox mtnObscn;
	private CheckBox ifr;
	private CheckBox turb;
	private CheckBox convective;
	private CheckBox ash;
	private CheckBox ice;

	/**
	 * Holds the layer added by the most recent AIRMET response. The check box listeners read this
	 * field when toggled, so they act on whichever layer is current.
	 */
	private AirSigMetLayer airSigMetLayer;

	/**
	 * The pending request for a text-based product. It is set when a request starts and cleared in
	 * that request's callback, so a later product switch can tell whether there is anything to
	 * cancel.
	 */
	private RequestTextProduct requestTextProduct;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.baron_activity_aviation);

		mapView = (WeatherMapView) findViewById(R.id.aviation_mapView);
        // The map view gets the saved state before the WeatherMap is built on top of it below.
        mapView.onCreate(savedInstanceState);
        productsRadioGroup = (RadioGroup) findViewById(R.id.aviation_RadioGroup_products);
        aircraftReportsButton = (RadioButton) findViewById(R.id.aviation_RadioButton_aircraftReports);
        airmetButton = (RadioButton) findViewById(R.id.aviation_RadioButton_airmet);
        tafsButton = (RadioButton) findViewById(R.id.aviation_RadioButton_tafs);
        tfrButton = (RadioButton) findViewById(R.id.aviation_RadioButton_tfr);

		airsigmet1RadioGroup = (RadioGroup) findViewById(R.id.aviation_radioGroup_airsigmet1);
		airsigmet2RadioGroup = (RadioGroup) findViewById(R.id.aviation_radioGroup_airsigmet2);
		mtnObscn = (CheckBox) findViewById(R.id.aviation_checkBox_MtnObscn);
		ifr = (CheckBox) findViewById(R.id.aviation_checkBox_IFR);
		turb = (CheckBox) findViewById(R.id.aviation_checkBox_Turb);
		convective = (CheckBox) findViewById(R.id.aviation_checkBox_Convective);
		ash = (CheckBox) findViewById(R.id.aviation_checkBox_Ash);
		ice = (CheckBox) findViewById(R.id.aviation_checkBox_Ice);

		// When Play services are not available, weatherMap stays null. onResume, onPause and
		// onDestroy check for that case.
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
			weatherMap = new WeatherMap(mapView, this, this);
			// Centres the camera on the fixed coordinates at zoom level 3.
			weatherMap.moveCamera(new LatLng(40.00659942626953, -86.29139709472656), 3f);
		}

		// Disabled here so no product can be chosen before the map finishes loading.
		// onWeatherMapLoaded enables the group again after a successful load.
		RadioGroupHelper.setEnabled(productsRadioGroup, false);

        // if user changes a current products, changes layers on the map
        productsRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int radioButtonId) {
				// The id from the callback is resolved to the button view, so it can be matched
				// against the four stored button fields with equals.
				final RadioButton checkedButton = (RadioButton) radioGroup.findViewById(radioButtonId);
				// remove all added layers
				weatherMap.removeAllLayers();

				// add layer according to selected radio button
                if (aircraftReportsButton.equals(checkedButton)) {
                    // The aircraft reports, TAFs and TFR branches hide the filter groups. Only the
                    // AIRMET branch shows them, because the check boxes affect only the AIRMET
                    // layer.
                    addAircraftReportsLayer();
					airsigmet1RadioGroup.setVisibility(View.INVISIBLE);
					airsigmet2RadioGroup.setVisibility(View.INVISIBLE);
                } else if (airmetButton.equals(checkedButton)) {
                    // The groups appear at once, but the AIRMET layer and the check box listeners
                    // arrive only when the request's callback runs.
                    addAirmetLayer();
					airsigmet1RadioGroup.setVisibility(View.VISIBLE);
					airsigmet2RadioGroup.setVisibility(View.VISIBLE);
                } else if (tafsButton.equals(checkedButton)) {
                    addTAFsLayer();
					// Disabling here pairs with addAirmetLayer, which enables both groups once its
					// layer has been added.
					airsigmet1RadioGroup.setEnabled(false);
					airsigmet2RadioGroup.setEnabled(false);
					airsigmet1RadioGroup.setVisibility(View.INVISIBLE);
					airsigmet2RadioGroup.setVisibility(View.INVISIBLE);
                } else if (tfrButton.equals(checkedButton)) {
					addTFRLayer();
					airsigmet1RadioGroup.setVisibility(View.INVISIBLE);
					airsigmet2RadioGroup.setVisibility(View.INVISIBLE);
                }
			}
		});
	}

	@Override
	public void onWeatherMapLoaded(Throwable error) {
		// On a load error the product group stays disabled and no layer is added, so the screen
		// shows only the map.
		if (error == null) {
			// Aircraft reports are the first product drawn once the map is ready, before the user
			// has picked anything.
			addAircraftReportsLayer();
			RadioGroupHelper.setEnabled(productsRadioGroup, true);
		}
	}

	// add aircraft reports layer on the map
	public void addAircraftReportsLayer() {
		// Any request still pending for an earlier product is cancelled before the new one starts.
		// This leaves the field tracking only the latest request.
		if (requestTextProduct != null) {
			requestTextProduct.cancel();
		}
		// The corners 54,-132 and 21,-62 bound the reports requested. The layer below is built
		// with the same two corners, so it covers exactly the requested area.
		requestTextProduct = VelocityWeatherAPI.getInstance().requestAircraftReports(new LatLng(54.0, -132.0),
                                                                                     new LatLng(21.0, -62.0),
                                                          new VelocityWeatherAPI.RequestAircraftReportsCallback() {
                                                              @Override
                                                              public void onResponse(List<AircraftReport> reports,
                                                                                     Throwable error) {
                                                                  try {
                                                                      // A WeatherMapException from adding the layer is
                                                                      // only printed. The field is still cleared
                                                                      // afterwards.
                                                                      weatherMap.addLayer(AircraftReportsLayer.class,
                                                                                          new AircraftReportsLayerOptions(
                                                                                                  reports,
                                                                                                  new LatLng(54.0, -132.0),
                                                                                                  new LatLng(21.0, -62.0)));
                                                                  } catch (WeatherMapException e) {
                                                                      e.printStackTrace();
                                                                  }
                                                                  // Clearing the field marks the request finished, so
                                                                  // the next product switch does not cancel a request
                                                                  // that already completed.
                                                                  requestTextProduct = null;
                                                              }
                                                          });
    }

	// add airmet layer on the map
    public void addAirmetLayer() {
		if (requestTextProduct != null) {
			requestTextProduct.cancel();
		}
		// The AIRMET/SIGMET request takes no region, unlike the aircraft reports and TAFs
		// requests.
		requestTextProduct = VelocityWeatherAPI.getInstance().requestAirSigMetReports(new VelocityWeatherAPI.RequestAirSigMetCallback() {
            @Override
            public void onResponse(List<AirSigMet> airSigMets, Throwable error) {
                try {
                    // The options copy the current check box states, so the layer first draws only
                    // the hazard types ticked when the response arrives.
                    AirSigMetLayerOptions layerOptions = new AirSigMetLayerOptions(airSigMets);
					layerOptions.setAshVisible(ash.isChecked());
					layerOptions.setConvectiveVisible(convective.isChecked());
					layerOptions.setIceVisible(ice.isChecked());
					layerOptions.setIFRVisible(ifr.isChecked());
					layerOptions.setMtnObscnVisible(mtnObscn.isChecked());
					layerOptions.setTurbVisible(turb.isChecked());
                    // The returned layer is kept so the listeners below can change its visibility
                    // later without rebuilding it.
                    airSigMetLayer = (AirSigMetLayer) weatherMap.addLayer(AirSigMetLayer.class, layerOptions);
					airsigmet1RadioGroup.setEnabled(true);
					airsigmet2RadioGroup.setEnabled(true);

					// Each check box toggles one hazard type on the live layer.
					// setOnCheckedChangeListener replaces any earlier listener, so calling
					// addAirmetLayer again does not stack listeners.
					mtnObscn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							airSigMetLayer.setMtnObscnVisible(isChecked);
						}
					});

					ifr.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							airSigMetLayer.setIFRVisible(isChecked);
						}
					});

					turb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							airSigMetLayer.setTurbVisible(isChecked);
						}
					});

					convective.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							airSigMetLayer.setConvectiveVisible(isChecked);
						}
					});

					ash.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							airSigMetLayer.setAshVisible(isChecked);
						}
					});

					ice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							airSigMetLayer.setIceVisible(isChecked);
						}
					});
                } catch (WeatherMapException e) {
                    e.printStackTrace();
                }

                // This line runs whether or not the try block threw, so a layer error still marks
                // the request finished.
                requestTextProduct = null;
            }
        });
    }

	// add TAFsLayer on the map
    public void addTAFsLayer() {
		if (requestTextProduct != null) {
			requestTextProduct.cancel();
		}
		requestTextProduct = VelocityWeatherAPI.getInstance()
                             .requestTAFs(new LatLng(39.0, -77.0), new LatLng(36.0, -74.0), new VelocityWeatherAPI.RequestTAFsCallback() {
                                 @Override
                                 public void onResponse(List<TAF> tafs, Throwable error) {
                                     // Unlike the other two callbacks, this one adds a layer only
                                     // when the list is non-null and no error was reported.
                                     if (tafs != null && error == null) {
                                         try {
                                             // The layer uses the same 39,-77 and 36,-74 corners
                                             // as the request, so it covers the requested area.
                                             weatherMap.addLayer(TAFsLayer.class,
                                                                                 new TAFsLayerOptions(tafs, new LatLng(39.0, -77.0), new LatLng(36.0, -74.0)));
                                         } catch (WeatherMapException e) {
                                             e.printStackTrace();
                                         }
                                     }

                                     requestTextProduct = null;
                                 }
                             });
    }

	// add TFR layer on the map
    public void addTFRLayer() {
		// Any pending text-product request is cancelled first. The TFR layer itself is added at
		// once, with no request of its own in this method.
		if (requestTextProduct != null) {
			requestTextProduct.cancel();
		}
		try {
			weatherMap.addLayer(TFRsLayer.class, new TFRsLayerOptions(mapView, 1f));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// super.onResume runs before the map resumes.
		if (weatherMap != null) {
			weatherMap.onResume();
		}
	}

	@Override
	protected void onPause() {
		// The map is paused before the activity's own onPause, the reverse of the order in
		// onResume.
		if (weatherMap != null) {
			weatherMap.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The map is destroyed before super.onDestroy. The null check covers the case where Play
		// services were unavailable in onCreate.
		if (weatherMap != null) {
			weatherMap.onDestroy();
		}
		super.onDestroy();
	}
}
