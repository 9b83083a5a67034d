package com.bradanor.velocityweather.Core;

import android.os.Handler;
import android.util.Log;
import com.google.android.gms.maps.model.LatLng;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VelocityWeatherAPI
{
    // Parse a single TFR        
    private TFR parseTFR(JSONObject pTfrObject) {
        
        // Every field is optional. A missing string becomes null, a missing id becomes 0, and
        // nested blocks that are absent leave their setters untouched.
        TFR           lTFR                = new TFR();
        String        lTFRIssueTime       = pTfrObject.optString("issuetime", null);
        String        lTFRModified        = pTfrObject.optString("modified", null);
        String        lTFRNotamId         = pTfrObject.optString("notam_id", null);
        int           lTFRId              = pTfrObject.optInt("id");
        String        lTFRType            = pTfrObject.optString("type", null);
        String        lTFRShape           = pTfrObject.optString("shape", null);
        String        lTFRComment         = pTfrObject.optString("comment", null);
        String        lTFRText            = pTfrObject.optString("text", null);
        String        lTFRName            = pTfrObject.optString("name", null);
        
        lTFR.setIssueTime(lTFRIssueTime);
        lTFR.setModified(lTFRModified);
        lTFR.setNotamId(lTFRNotamId);
        lTFR.setIdentifier(lTFRId);
        lTFR.setType(lTFRType);
        lTFR.setShape(lTFRShape);
        lTFR.setComment(lTFRComment);
        lTFR.setText(lTFRText);
        lTFR.setName(lTFRName);
        
        // appearance
        JSONObject lTFRAppearanceObject = pTfrObject.optJSONObject("appearance");
        if(lTFRAppearanceObject != null) {
            JSONObject lTFROutlineObject = lTFRAppearanceObject.optJSONObject("outline");
            if(lTFROutlineObject != null) {
                String lTFROutlineColor = lTFROutlineObject.optString("color", null);
                // A missing width reads as 0.
                int    lTFROutlineWidth = lTFROutlineObject.optInt("width");
                
                lTFR.setOutlineColor(lTFROutlineColor);
                lTFR.setOutlineWidth(lTFROutlineWidth);
            }
            JSONObject lTFRFillObject = lTFRAppearanceObject.optJSONObject("fill");
            if(lTFRFillObject != null) {
                String lTFRFillColor = lTFRFillObject.optString("color", null);
                String lTFRFillPattern = lTFRFillObject.optString("pattern", null);
                String lTFRFillType = lTFRFillObject.optString("type", null);
                
                lTFR.setFillColor(lTFRFillColor);
                lTFR.setFillPattern(lTFRFillPattern);
                if(lTFRFillType != null) {
                    // Only the exact, case-sensitive string "partial" maps to PARTIAL. Any other
                    // present value becomes SOLID. When the key is absent, the fill type stays
                    // unset.
                    lTFR.setFillType(lTFRFillType.equals("partial") ? TFR.FillType.PARTIAL : TFR.FillType.SOLID);                    
                }
            }
        }
        
        // altitude
        JSONObject lTFRAltitudeObject = pTfrObject.optJSONObject("altitude");
        if(lTFRAltitudeObject != null) {
            JSONObject lTFRAltitudeMinObject = lTFRAltitudeObject.optJSONObject("min");
            if(lTFRAltitudeMinObject != null) {
                // A missing value gives NaN. A missing "units" gives an empty string, not null,
                // because optString is called without a default.
                double lTFRAltitudeMin = lTFRAltitudeMinObject.optDouble("value");
                String lTFRAltitudeMinUnits = lTFRAltitudeMinObject.optString("units");
                DataValue lTFRAltitudeMinDataValue = DataValue.getDataValue(lTFRAltitudeMin, lTFRAltitudeMinUnits);
                String lTFRAltitudeMinReferencePoint = lTFRAltitudeMinObject.optString("reference_point", null);
                
                lTFR.setAltitudeMin(lTFRAltitudeMinDataValue);
                
                if(lTFRAltitudeMinReferencePoint != null) {
                    // Only the exact string "AGL" maps to AGL. Any other present value, including
                    // "agl", is treated as MSL.
                    lTFR.setAltitudeMinReferencePoint(lTFRAltitudeMinReferencePoint.equals("AGL") ? TFR.AltitudeReferencePoint.AGL : TFR.AltitudeReferencePoint.MSL);
                }
            }
            
            JSONObject lTFRAltitudeMaxObject = lTFRAltitudeObject.optJSONObject("max");
            if(lTFRAltitudeMaxObject != null) {
                // The same rules apply as for the minimum: a missing value gives NaN and missing
                // units give an empty string.
                double lTFRAltitudeMax = lTFRAltitudeMaxObject.optDouble("value");
                String lTFRAltitudeMaxUnits = lTFRAltitudeMaxObject.optString("units");
                String lTFRAltitudeMaxReferencePoint = lTFRAltitudeMaxObject.optString("reference_point", null);
                DataValue lTFRAltitudeMaxDataValue = DataValue.getDataValue(lTFRAltitudeMax, lTFRAltitudeMaxUnits);
                
                lTFR.setAltitudeMax(lTFRAltitudeMaxDataValue);
                
                if(lTFRAltitudeMaxReferencePoint != null) {
                    lTFR.setAltitudeMaxReferencePoint(lTFRAltitudeMaxReferencePoint.equals("AGL") ? TFR.AltitudeReferencePoint.AGL : TFR.AltitudeReferencePoint.MSL);
                }
            }
        }
        
        // geometry
        JSONObject lTFRGeometryObject = pTfrObject.optJSONObject("geometry");
        if(lTFRGeometryObject != null) {
            JSONArray lTFRCoordinateArray = lTFRGeometryObject.optJSONArray("coordinates");
            if(lTFRCoordinateArray != null) {
                // Only the first entry of "coordinates" is read. Each ring inside it becomes its
                // own polygon, in array order, so an inner ring is added as a separate polygon
                // rather than as a hole.
                JSONArray lTFRPolyArray = lTFRCoordinateArray.optJSONArray(0);
                if(lTFRPolyArray != null) {
                    for (int j = 0; j < lTFRPolyArray.length(); j++) {
                        JSONArray lCoordinateArray = lTFRPolyArray.optJSONArray(j);
                        // A ring that is not an array is skipped. A ring whose points are all
                        // invalid still adds an empty polygon.
                        if(lCoordinateArray != null) {
                            List<LatLng> lCoordinateList = new ArrayList<LatLng>();
                            for(int k = 0; k < lCoordinateArray.length(); k++) {
                                JSONArray lLatLngArray = lCoordinateArray.optJSONArray(k);
                                // A point that is not an array is skipped. A point with a missing
                                // member gets NaN from optDouble, and that NaN is passed straight
                                // to LatLng.
                                if(lLatLngArray != null) {
                                    // Coordinate pairs are in GeoJSON order, so index 0 is
                                    // longitude and index 1 is latitude. For example, [-86.7,
                                    // 34.7] becomes LatLng(34.7, -86.7).
                                    double lLatitude  = lLatLngArray.optDouble(1);
                                    double lLongitude = lLatLngArray.optDouble(0);
                                    LatLng lLatLng = new LatLng(lLatitude, lLongitude);
                                    lCoordinateList.add(lLatLng);
                                }
                            }
                            lTFR.addPolygon(lCoordinateList);
                        }
                        
                    }
                }
            }
        }
        
        return lTFR;
    }
    
    // Request and build the marine zones structure    
    public RequestTextProduct requestUSMarineZones(final RequestMarineZonesCallback pCallback) {
        
        RequestTextProduct lRequest = null;
        
        // With a null callback nothing is requested and null is returned. Callers must treat a
        // null return as "not started".
        if(pCallback == null) {
            Log.e("VelocityWeatherAPI", "requestUSMarineZones : Callback can't be null");
        }
        else {
            RequestParams         lParams         = new RequestParams();
            String                lURL            = "reports/forecast/marine/us/zones/all";
            
            lRequest = new RequestTextProduct(lURL, lParams);
            final RequestTextProduct product = lRequest;
            lRequest.requestBatchProduct(new RequestTextProduct.BatchRequestTextProductCallback() {
                
                public void onResponse(final List<String> pData, final Throwable pError) {
                    
                    // There is a valid data
                    if (pData != null && pError == null)
                    {
                        // The handler used to post the background thread result on the UI thread
                        final Handler lHandler = new Handler();
                        
                        // Parsing runs on a new thread for each response, so a large batch does
                        // not block the thread that delivers callbacks.
                        new Thread(new Runnable()
                        {
                            
                            public void run()
                            {
                                // Build the marine zone list
                                final List<MarineZone> lMarineZones = new ArrayList<MarineZone>(pData.size());
                                for(String data: pData) {
                                    
                                    try {
                                        // Each page is parsed on its own. A malformed page stops
                                        // at the first error, but zones already added from that
                                        // page are kept, and later pages are still parsed.
                                        JSONObject ljsonresponse = new JSONObject(data);
                                        JSONObject ljsonreportdate = ljsonresponse.getJSONObject("marineforecast_zones");
                                        JSONArray ljsondata = ljsonreportdate.getJSONArray("data");
                                        
                                        for (int i = 0; i < ljsondata.length(); i++) {
                                            JSONObject ljsonroot = ljsondata.optJSONObject(i);
                                            if(ljsonroot != null) {
                                                MarineZone marinezone = parseMarineZone(ljsonroot);
                                                if(marinezone != null) {
                                                    lMarineZones.add(marinezone);
                                                }
                                            }
                                        }                                        
                                    }
                                    catch (JSONException e) {
                                        // Invalid JSON object
                                    }                                    
                                }
                                
                                // Return the marine zones on the main thread
                                lHandler.post(new Runnable()
                                {
                                    
                                    public void run()
                                    {
                                        // Request canceled
                                        if (product == null || product.isCanceled())
                                        {
                                            pCallback.onResponse(null, new Throwable("The request was canceled"));
                                        }
                                        else
                                        {
                                            pCallback.onResponse(lMarineZones, null);
                                        }
                                    }
                                });
                            }
                        }).start();
                    }
                    else
                    {
                        // A transport error, or missing data, is passed through unchanged on the
                        // thread that delivered it, without the handler hop.
                        pCallback.onResponse(null, pError);
                    }
                }
            });
        }
        
        return lRequest;
    }

    // Request and build the marine zones structure for the given office id    
    public RequestTextProduct requestUSMarineZones(String pNWSOfficeId, final RequestMarineZonesCallback pCallback) {
        
        RequestTextProduct lRequest = null;
        
        if(pCallback == null) {
            Log.e("VelocityWeatherAPI", "requestUSMarineZones : Callback can't be null");
        }
        else if(pNWSOfficeId == null) {
            Log.e("VelocityWeatherAPI", "requestUSMarineZones : nwsOfficeId can't be null");
            pCallback.onResponse(null, new Throwable("requestUSMarineZones : nwsOfficeId can't be null"));
        }
        else {
            RequestParams         lParams         = new RequestParams();
            // The office id is appended to the path as given, with no encoding.
            String                lURL            = "reports/forecast/marine/us/zones/id/" + pNWSOfficeId;
     
            lRequest = new RequestTextProduct(lURL, lParams);
            final RequestTextProduct product = lRequest;
            lRequest.requestBatchProduct(new RequestTextProduct.BatchRequestTextProductCallback() {
                
                public void onResponse(final List<String> pData, final Throwable pError) {
                    
                    // There is a valid data
                    if (pData != null && pError == null)
                    {
                        // The handler used to post the background thread result on the UI thread
                        final Handler lHandler = new Handler();
                        
                        new Thread(new Runnable()
                        {
                            
                            public void run()
                            {
                                // Build the marine zone list
                                final List<MarineZone> lMarineZones = new ArrayList<MarineZone>(pData.size());
                                for(String data: pData) {
                                
                                    try {
                                        JSONObject ljsonresponse = new JSONObject(data);
                                        JSONObject ljsonreportdate = ljsonresponse.getJSONObject("marineforecast_zones");
                                        JSONArray ljsondata = ljsonreportdate.getJSONArray("data");
                                        
                                        for (int i = 0; i < ljsondata.length(); i++) {
                                            JSONObject ljsonroot = ljsondata.optJSONObject(i);
                                            if(ljsonroot != null) {
                                                MarineZone marinezone = parseMarineZone(ljsonroot);
                                                if(marinezone != null) {
                                                    lMarineZones.add(marinezone);
                                                }
                                            }
                                        }
                                        
                                    }
                                    catch (JSONException e) {
                                        // Invalid JSON object
                                    }                                
                                }
                                
                                // Return the marine zones on the main thread
                                lHandler.post(new Runnable()
                                {
                                    
                                    public void run()
                                    {
                                        // Request canceled
                                        if (product == null || product.isCanceled())
                                        {
                                            pCallback.onResponse(null, new Throwable("The request was canceled"));
                                        }
                                        else
                                        {
                                            pCallback.onResponse(lMarineZones, null);
                                        }
                                    }
                                });
                            }
                        }).start();
                    }
                    else
                    {
                        pCallback.onResponse(null, pError);
                    }
                }
            });
        }    
        
        return lRequest;
    }

    //  Request the US marine forecasts all    
    public RequestTextProduct requestUSMarineForecasts(final RequestMarineForecastsCallback pCallback) {

        RequestTextProduct lRequest = null;
        
        if(pCallback == null) {
            Log.e("VelocityWeatherAPI", "requestUSMarineForecasts : Callback can't be null");
        }
        else {
            RequestParams         lParams         = new RequestParams();
                lRequest = new RequestTextProduct("reports/forecast/marine/us/all", lParams);
            final RequestTextProduct product = lRequest;

            lRequest.requestBatchProduct(new RequestTextProduct.BatchRequestTextProductCallback() {
    
                public void onResponse(final List<String> pData, final Throwable pError) {
            
                    // There is a valid data
                    if (pData != null && pError == null)
                    {
                        // The handler used to post the background thread result on the UI thread
                        final Handler lHandler = new Handler();
                        
                        new Thread(new Runnable()
                        {
                            
                            public void run()
                            {
                        // Build the marine forecasts list
                                final List<MarineForecast> lMarineForecasts = new ArrayList<MarineForecast>(pData.size());
                                for(String data: pData) {
                                    
                                    try {
                                        JSONObject ljsonresponse = new JSONObject(data);
                                        JSONObject ljsonreportdate = ljsonresponse.getJSONObject("marineforecasts");
                                        JSONArray ljsondata = ljsonreportdate.getJSONArray("data");
                                        
                                        for (int i = 0; i < ljsondata.length(); i++) {
                                            JSONObject ljsonroot = ljsondata.optJSONObject(i);
                                            if(ljsonroot != null) {
                                                MarineForecast marineforecast = parseMarineForecast(ljsonroot);
                                                if(marineforecast != null) {
                                                    lMarineForecasts.add(marineforecast);
                                                }
                                            }

                                        }                                        
                                    }
                                    catch (JSONException e) {
                                        // Invalid JSON object
                                    }                                    
                                }
                                // Return the marine forecasts on the main thread
                                lHandler.post(new Runnable()
                                {
                                    
                                    public void run()
                                    {
                                        // Request canceled
                                        if (product == null || product.isCanceled())
                                        {
                                            pCallback.onResponse(null, new Throwable("The request was canceled"));
                                        }
                                        else
                                        {
                                            pCallback.onResponse(lMarineForecasts, null);
                                        }
                                    }
                                });
                            }
                        }).start();
                    }
                    else
                    {
                        pCallback.onResponse(null, pError);
                    }
                }
            });
        }
            
        return lRequest;    
    }
    
    // Request the US marine forecasts for the given point
    public RequestTextProduct requestUSMarineForecasts(LatLng pCoordinate, final RequestMarineForecastsCallback pCallback) {
        
        RequestTextProduct lRequest = null;
        
        if(pCallback == null) {
            Log.e("VelocityWeatherAPI", "requestUSMarineForecasts : Callback can't be null");
        }
        else if(pCoordinate == null) {
            Log.e("VelocityWeatherAPI", "requestUSMarineForecasts : Coordinate can't be null");
            pCallback.onResponse(null, new Throwable("requestUSMarineForecasts : Coordinate can't be null"));
        }
        else {
            RequestParams         lParams         = new RequestParams();
                // Double.toString always uses '.' as the decimal separator and keeps full
                // precision. This differs from the five-decimal formatting used by the NDFD
                // requests.
                lParams.put("lat",  Double.toString(pCoordinate.latitude));
                lParams.put("lon", Double.toString(pCoordinate.longitude));
            lRequest = new RequestTextProduct("reports/forecast/marine/us/point", lParams);
            final RequestTextProduct product = lRequest;
            lRequest.requestBatchProduct(new RequestTextProduct.BatchRequestTextProductCallback() {
    
                public void onResponse(final List<String> pData, final Throwable pError) {
        
                    // There is a valid data
                    if (pData != null && pError == null)
                    {
                        // The handler used to post the background thread result on the UI thread
                        final Handler lHandler = new Handler();
                        
                        new Thread(new Runnable()
                        {
                            
                            public void run()
                            {
                                // Build the marine forecasts list
                                final List<MarineForecast> lMarineForecasts = new ArrayList<MarineForecast>(pData.size());
                                for(String data: pData) {
                                    
                                    try {
                                        JSONObject ljsonresponse = new JSONObject(data);
                                        JSONObject ljsonreportdate = ljsonresponse.getJSONObject("marineforecasts");
                                        JSONArray ljsondata = ljsonreportdate.getJSONArray("data");
                                        
                                        for (int i = 0; i < ljsondata.length(); i++) {
                                            JSONObject ljsonroot = ljsondata.optJSONObject(i);
                                            if(ljsonroot != null) {
                                                MarineForecast marineforecast = parseMarineForecast(ljsonroot);
                                                if(marineforecast != null) {
                                                    lMarineForecasts.add(marineforecast);
                                                }
                                            }

                                        }                                        
                                    }
                                    catch (JSONException e) {
                                        // Invalid JSON object
                                    }                                    
                                }

                                // Return the marine forecasts on the main thread
                                lHandler.post(new Runnable()
                                {
                                    
                                    public void run()
                                    {
                                        // Request canceled
                                        if (product == null || product.isCanceled())
                                        {
                                            pCallback.onResponse(null, new Throwable("The request was canceled"));
                                        }
                                        else
                                        {
                                            pCallback.onResponse(lMarineForecasts, null);
                                        }
                                    }
                                });
                            }
                        }).start();
                    }
                    else
                    {
                        pCallback.onResponse(null, pError);
                    }
                }
            });
        }
            
        return lRequest;
    }
    
    
    private MarineZone parseMarineZone(JSONObject pMarineZoneJson) {
        
        MarineZone lMarineZones     = new MarineZone();
        // Zones are still returned when "station" is absent. In that case the name, id and
        // coordinate stay unset.
        JSONObject lStation = pMarineZoneJson.optJSONObject("station");

        if(lStation != null) {
            
            String              lNWSOfficeName = lStation.optString("name", null);
            String              lNWSOfficeID = lStation.optString("id", null);
            lMarineZones.setNwsOfficeName(lNWSOfficeName);
            lMarineZones.setNwsOfficeId(lNWSOfficeID);
            JSONArray lCoordinatesArray = lStation.optJSONArray("coordinates");
            if(lCoordinatesArray != null) {
                // Station coordinates are in the same [longitude, latitude] order as the TFR
                // geometry.
                final double lCoordinateLatitude = lCoordinatesArray.optDouble(1);
                final double lCoordinateLongitude = lCoordinatesArray.optDouble(0);
                final LatLng lCoordinate = new LatLng(lCoordinateLatitude, lCoordinateLongitude);
                
                lMarineZones.setCoordinate(lCoordinate);
            }
            
        }
        JSONArray zonesArray = pMarineZoneJson.optJSONArray("zones");
        if(zonesArray != null) {
            for(int i = 0; i < zonesArray.length(); ++i) {
                // Zone entries that are null or missing are skipped. Values that are not strings
                // are converted to their string form by optString.
                String z = zonesArray.optString(i, null);
                if(z != null) {
                    lMarineZones.addZone(z);
                }
            }
        }
        
        return lMarineZones;
    }
    
    private MarineForecast parseMarineForecast(JSONObject pMarineForecastJson) {
        MarineForecast  output = new MarineForecast();

        // optString without a default returns an empty string, not null, for each missing header
        // field.
        output.setCategory(pMarineForecastJson.optString("category"));
        output.setFileHeader(pMarineForecastJson.optString("file_header"));
        output.setBlockHeader(pMarineForecastJson.optString("block_header"));
        output.setIssueTime(pMarineForecastJson.optString("issuetime"));

        String zoneString = null;
        JSONObject zone = pMarineForecastJson.optJSONObject("zone");
        if(zone != null) {
            // A missing zone id or office becomes an empty string, while a missing "zone" block
            // leaves both unset.
            zoneString = zone.optString("id");
            output.setZoneId(zoneString);
            output.setNwsOffice(zone.optString("nws_office"));
        }
        
        // The presence of "text" wins even if its value is null. In that case the "forecast" array
        // is ignored entirely.
        if(pMarineForecastJson.has("text")) {
            output.setText(pMarineForecastJson.optString("text", null));
        }
        else {
            JSONArray array = pMarineForecastJson.optJSONArray("forecast");
            if(array != null) {
                for(int i = 0; i < array.length(); ++i) {
                    JSONObject j = array.optJSONObject(i);
                    // Periods are appended in array order, with one entry per array element.
                    MarineZoneForecast mzj = new MarineZoneForecast();
                    mzj.setText(j.optString("text"));
                    mzj.setPeriod(j.optString("period"));
                    output.addForecast(mzj);
                }
            }
        }

        return output;
    }

    // Hourly forecast    
    public RequestTextProduct requestNDFDHourly(LatLng pCoordinate, final RequestNDFDHourlyCallback pCallback) {
        
    	// Default the request is null to check that all is ok
        RequestTextProduct lRequest = null;        
        
        // Check that all is ok
        if(pCallback == null) {
            Log.e("VelocityWeatherAPI", "requestNDFDHourly : Callback can't be null");
        }
        else if(pCoordinate == null) {
            Log.e("VelocityWeatherAPI", "requestNDFDHourly : Coordinate can't be null");
            pCallback.onResponse(null, new Throwable("requestNDFDHourly : Coordinate can't be null"));
        }
        else {
            // Build the request data and params
            RequestParams lParams = new RequestParams();
                // Locale.US forces '.' as the decimal separator, even on devices whose locale uses
                // a comma. "%.5f" rounds the value, so 35.123456 is sent as "35.12346".
                lParams.put("lon", String.format(Locale.US, "%.5f", pCoordinate.longitude));
                lParams.put("lat", String.format(Locale.US, "%.5f", pCoordinate.latitude));

            // Make a single product request
            lRequest = new RequestTextProduct("reports/ndfd/hourly.json", lParams);
            final RequestTextProduct product = lRequest;
            lRequest.requestProduct(new RequestTextProduct.RequestTextProductCallback() {
                
                public void onResponse(final String pData, Throwable pError) {
                
                    // There is a valid data
                    if (pError == null && pData != null)
                    {
                        try
                        {
                            // Parse the request's answer in a separate thread
                            final org.json.JSONObject json = new JSONObject(pData).getJSONObject("ndfd_hourly").getJSONObject("data");

                            // The handler used to post the background thread result on the UI thread
                            final Handler handler = new Handler();
                            
                            new Thread(new Runnable()
                            {
                                
                                public void run()
                                {
                                    // parseForecast never throws for missing fields, so the worker
                                    // thread always posts a result.
                                    final Forecast output = parseForecast(json);
                                    
                                    // Return the forecast on the main thread
                                    handler.post(new Runnable()
                                    {
                                        
                                        public void run()
                                        {
                                            // Request canceled
                                            if (product == null || product.isCanceled())
                                            {
                                                pCallback.onResponse(null, new Throwable("The request was canceled"));
                                            }
                                            else
                                            {
                                                pCallback.onResponse(output, null);
                                            }
                                        }
                                    });
                                }
                            }).start();
                        }
                        catch (JSONException e)
                        {
                            // The JSON error is delivered synchronously on the response thread,
                            // not through a handler.
                            pCallback.onResponse(null, e);
                        }
                    }
                    else
                    {
                        pCallback.onResponse(null, pError);
                    }
                }
            });
        }
        
        return lRequest;        
    }

    // Daily forecast    
    public RequestTextProduct requestNDFDBasic(LatLng pCoordinate, final RequestNDFDDailyCallback pCallback) {
        
        // Default the request is null to check that all is ok
        RequestTextProduct lRequest = null;        
        
        // Check that all is ok
        if(pCallback == null) {
            Log.e("VelocityWeatherAPI", "requestNDFDBasic : Callback can't be null");
        }
        else if(pCoordinate == null) {
            Log.e("VelocityWeatherAPI", "requestNDFDBasic : Coordinate can't be null");
            pCallback.onResponse(null, new Throwable("requestNDFDBasic : Coordinate can't be null"));
        }
        else {
            // Build the request data and params
            RequestParams lParams = new RequestParams();
                lParams.put("lon", String.format(Locale.US, "%.5f", pCoordinate.longitude));
                lParams.put("lat", String.format(Locale.US, "%.5f", pCoordinate.latitude));

            // Make a single product request
            lRequest = new RequestTextProduct("reports/ndfd/basic.json", lParams);
            final RequestTextProduct product = lRequest;
            lRequest.requestProduct(new RequestTextProduct.RequestTextProductCallback() {
                
                public void onResponse(final String pData, Throwable pError) {
                
                    // There is a valid data
                    if (pError == null && pData != null)
                    {
                        try
                        {
                            // Parse the request's answer in a separate thread
                            final org.json.JSONObject json = new JSONObject(pData).getJSONObject("ndfd_basic").getJSONObject("data");

                            // The handler used to post the background thread result on the UI thread
                            final Handler handler = new Handler();
                            
                            new Thread(new Runnable()
                            {
                                
                                public void run()
                                {
                                    // The day and night blocks are each parsed with the same
                                    // generic forecast parser.
                                    final DailyForecast output = parseNDFDDaily(json);
                                    
                                    // Return the daily forecast on the main thread
                                    handler.post(new Runnable()
                                    {
                                        
                                        public void run()
                                        {
                                            // Request canceled
                                            if (product == null || product.isCanceled())
                                            {
                                                pCallback.onResponse(null, new Throwable("The request was canceled"));
                                            }
                                            else
                                            {
                                                pCallback.onResponse(output, null);
                                            }
                                        }
                                    });
                                }
                            }).start();
                        }
                        catch (JSONException e)
                        {
                            pCallback.onResponse(null, e);
                        }
                    }
                    else
                    {
                        pCallback.onResponse(null, pError);
                    }
                }
            });
        }
        
        return lRequest;        
    }

    // Parse the daily forecast data (NDFD Basic)    
    private DailyForecast parseNDFDDaily(JSONObject pData) 
    {
        final DailyForecast output = new DailyForecast();
        // A missing daytime or nighttime block leaves that field null.
        final JSONObject jsonDaytime = pData.optJSONObject("daytime");
        if (jsonDaytime != null)
        {
            output.daytimeForecast = this.parseForecast(jsonDaytime);
        }

        final JSONObject jsonNighttime = pData.optJSONObject("nighttime");
        if (jsonNighttime != null)
        {
            output.nighttimeForecast = this.parseForecast(jsonNighttime);
        }

        final JSONObject jsonTemperature = pData.optJSONObject("temperature");
        if (jsonTemperature != null)
        {
            // Max and min share the single "units" key. A missing max or min gives NaN.
            final double maxValue = jsonTemperature.optDouble("max");
            final String maxUnits = jsonTemperature.optString("units", null);
            output.temperatureMax = DataValue.getDataValue(maxValue, maxUnits);

            final double minValue = jsonTemperature.optDouble("min");
            final String minUnits = jsonTemperature.optString("units", null);
            output.temperatureMin = DataValue.getDataValue(minValue, minUnits);
        }

        return output;
    }
    
    // Generic forecast parser for the hourly & daily data    
    private Forecast parseForecast(JSONObject pData) 
    {
        final Forecast output = new Forecast();
        // A missing flag reads as false.
        final boolean isDaylight = pData.optBoolean("daylight");
        output.setDaylight(isDaylight);

        final String validBegin = pData.optString("validBegin", null);
        output.setValidBegin(validBegin);

        // Cloud cover
        final JSONObject jsonCC = pData.optJSONObject("cloud_cover");
        if (jsonCC != null)
        {
            final double cloudCoverValue = jsonCC.optDouble("value");
            final String cloudCoverUnits = jsonCC.optString("units", null);
            output.setCloudCoverValue(DataValue.getDataValue(cloudCoverValue, cloudCoverUnits));

            final String cloudCoverText = jsonCC.optString("text", null);
            output.setCloudCoverText(cloudCoverText);
        }

        // relative humidity
        final JSONObject jsonRH = pData.optJSONObject("relative_humidity");
        if (jsonRH != null)
        {
            final double rhValue = jsonRH.optDouble("value");
            final String rhUnits = jsonRH.optString("units", null);

            output.setRelativeHumidity(DataValue.getDataValue(rhValue, rhUnits));
        }

        // temperature
        final JSONObject jsonTemperature = pData.optJSONObject("temperature");
        if (jsonTemperature != null)
        {
            final double tempValue = jsonTemperature.optDouble("value");
            final String tempUnits = jsonTemperature.optString("units", null);
            output.setTemperature(DataValue.getDataValue(tempValue, tempUnits));

            // Dew point, heat index and wind chill all reuse the temperature block's "units". A
            // missing reading becomes NaN rather than leaving the field unset.
            final double dewPointValue = jsonTemperature.optDouble("dew_point");
            final String dewPointounits = jsonTemperature.optString("units", null);
            output.setDewPoint(DataValue.getDataValue(dewPointValue, dewPointounits));

            final double heatIndexValue = jsonTemperature.optDouble("heat_index");
            final String heatIndexUnits = jsonTemperature.optString("units", null);
            output.setHeatIndex(DataValue.getDataValue(heatIndexValue, heatIndexUnits));

            final double windChillValue = jsonTemperature.optDouble("wind_chill");
            final String windChillUnits = jsonTemperature.optString("units", null);
            output.setWindChill(DataValue.getDataValue(windChillValue, windChillUnits));
        }

        // weather code
        final JSONObject jsonWC = pData.optJSONObject("weather_code");
        if (jsonWC != null)
        {
            final String weatherCodeValue = jsonWC.optString("value", null);
            output.setWeatherCodeValue(weatherCodeValue);

            final String weatherCodeText = jsonWC.optString("text", null);
            output.setWeatherCodeText(weatherCodeText);
        }

        // wind
        final JSONObject jsonWind = pData.optJSONObject("wind");
        if (jsonWind != null)
        {
            final double windSpeedValue = jsonWind.optDouble("speed");
            // Speed and gust share "speed_units", while direction has its own "dir_units".
            final String windSpeedUnits = jsonWind.optString("speed_units", null);
            
            output.setWindSpeed(DataValue.getDataValue(windSpeedValue, windSpeedUnits));
            
            final double windDirValue = jsonWind.optDouble("dir");
            final String windDirUnits = jsonWind.optString("dir_units", null);
            output.setWindDirection(DataValue.getDataValue(windDirValue, windDirUnits));
            
            final double windGustValue = jsonWind.optDouble("gust");
            // The gust is deliberately read with the speed units, because no separate gust unit
            // key is read.
            final String windGustUnits = jsonWind.optString("speed_units", null);
            output.setWindGust(DataValue.getDataValue(windGustValue, windGustUnits));
        }

        // precipitation
        final JSONObject jsonPrecip = pData.optJSONObject("precipitation");
        if (jsonPrecip != null)
        {
            final JSONObject jsonAccumulation = jsonPrecip.optJSONObject("accumulation");
            if (jsonAccumulation != null)
            {
                // Snow and liquid accumulation share one "units" key.
                final double snowValue = jsonAccumulation.optDouble("snow");
                final String snowUnits = jsonAccumulation.optString("units", null);
                output.setPrecipitationSnow(DataValue.getDataValue(snowValue, snowUnits));

                final double liquidValue = jsonAccumulation.optDouble("liquid");
                final String liquidUnits = jsonAccumulation.optString("units", null);
                output.setPrecipitationLiquid(DataValue.getDataValue(liquidValue, liquidUnits));
            }

            final JSONObject jsonProbability = jsonPrecip.optJSONObject("probability");
            // Probability is only set when its own sub-object exists, independent of accumulation.
            if (jsonProbability != null)
            {
                final double probValue = jsonProbability.optDouble("value");
                final String probUnits = jsonProbability.optString("units", null);
                output.setPrecipitationProbability(DataValue.getDataValue(probValue, probUnits));
            }
        }

        return output;
    }
    
    /**
     * The callback receives either a result with a null error, or a null result with an error.
     */
    public interface RequestNDFDHourlyCallback {
        
        public void onResponse(Forecast result, Throwable error);
    }
    
    public interface RequestNDFDDailyCallback {
        
        public void onResponse(DailyForecast result, Throwable error);
    }
    
    /**
     * The list may be empty when every page parsed without error but held no entries.
     */
    public interface RequestMarineForecastsCallback {
        
        public void onResponse(List<MarineForecast> result, Throwable error);
    }
    
    /**
     * On success the list holds the zones from all pages, in page order.
     */
    public interface RequestMarineZonesCallback {
        
        public void onResponse(List<MarineZone> result, Throwable error);
    }

}
