package com.bradanor.velocityweather.Core;

import android.os.Handler;
import android.util.Log;
import com.google.android.gms.maps.model.LatLng;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VelocityWeatherAPI {
	
	public interface RequestTAFsCallback {
        void onResponse(List<TAF> tafs, Throwable t);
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

}
