package com.bradanor.velocityweather.Core;

import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import com.google.android.gms.maps.model.LatLng;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VelocityWeatherAPI {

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
}
