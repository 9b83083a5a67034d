package com.bradanor.velocityweather.Core;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import com.google.android.gms.maps.model.LatLng;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VelocityWeatherAPI {
    
    /**
     * Builds one aircraft report from a JSON item. Returns null unless the item has a "station"
     * object with both "coordinates" and "id"; every other field is optional and is left unset
     * when absent.
     */
    private AircraftReport parseAircraftReports(JSONObject item){
        JSONObject station = item.optJSONObject("station");
        if (station != null){
            JSONArray coordinates = station.optJSONArray("coordinates");
            String identifier = station.optString("id", null);

            if (coordinates != null && identifier != null){

                // Coordinates are read as [longitude, latitude], so index 1 is the latitude and
                // index 0 the longitude. Missing entries become NaN through optDouble rather than
                // throwing.
                AircraftReport report = new AircraftReport(new LatLng(coordinates.optDouble(1), coordinates.optDouble(0)), identifier);

                JSONObject elevation = station.optJSONObject("elev");
                if (elevation != null) report.setElevation(DataValue.getDataValue(elevation.optDouble("value"), elevation.optString("units", null)));

                report.setRawText(item.optString("raw_text", null));

                // optString returns an empty string for a missing "report_type", so a missing or
                // unrecognised value falls to the default and is stored as UrgentPIREP.
                switch (item.optString("report_type")){
                    case "AIREP" :
                        report.setReportType(AircraftReport.AircraftReportType.AIREP);
                        break;
                    case "PIREP" :
                        report.setReportType(AircraftReport.AircraftReportType.PIREP);
                        break;
                    default:
                        report.setReportType(AircraftReport.AircraftReportType.UrgentPIREP);
                        break;
                }

                JSONArray jsonTurbulenceConditions = item.optJSONArray("turbulence_conditions");
                if (jsonTurbulenceConditions != null){
                    for(int i = 0; i < jsonTurbulenceConditions.length(); i++) {
                        JSONObject jsonTurbulenceCondition = jsonTurbulenceConditions.optJSONObject(i);
                        if (jsonTurbulenceCondition != null){

                            // An unrecognised or missing turbulence "type" leaves the type null,
                            // and the condition is still built and added with that null type.
                            AirRepTurbulenceCondition.TurbulenceType type = null;
                            switch (jsonTurbulenceCondition.optString("type")) {
                                case "CAT" :
                                    type = AirRepTurbulenceCondition.TurbulenceType.CAT;
                                    break;
                                case "CHOP" :
                                    type = AirRepTurbulenceCondition.TurbulenceType.CHOP;
                                    break;
                                case "LLWS" :
                                    type = AirRepTurbulenceCondition.TurbulenceType.LLWS;
                                    break;
                                case "MWAVE" :
                                    type = AirRepTurbulenceCondition.TurbulenceType.MWAVE;
                                    break;
                            }

                            AirRepTurbulenceCondition condition = new AirRepTurbulenceCondition(type);

                            JSONObject base = jsonTurbulenceCondition.optJSONObject("base");
                            if (base != null) condition.setBase(DataValue.getDataValue(base.optDouble("value"), base.optString("units", null)));

                            JSONObject top = jsonTurbulenceCondition.optJSONObject("top");
                            if (top != null) condition.setTop(DataValue.getDataValue(top.optDouble("value"), top.optString("units", null)));

                            // Frequency and intensity are set only for the listed codes; any other
                            // value leaves them unset on the condition.
                            switch (jsonTurbulenceCondition.optString("frequency")){
                                case "ISOL" :
                                    condition.setFrequency(AirRepTurbulenceCondition.TurbulenceFrequency.ISOL);
                                    break;
                                case "OCNL" :
                                    condition.setFrequency(AirRepTurbulenceCondition.TurbulenceFrequency.OCNL);
                                    break;
                                case "CONT" :
                                    condition.setFrequency(AirRepTurbulenceCondition.TurbulenceFrequency.CONT);
                                    break;
                            }


                            switch (jsonTurbulenceCondition.optString("intensity")){
                                case "NEG" :
                                    condition.setIntensity(AirRepTurbulenceCondition.TurbulenceIntensity.NEG);
                                    break;

                                // The JSON codes use hyphens, as in "SMTH-LGT", while the enum
                                // constants use underscores. A new code needs a case here that
                                // maps the hyphenated text by hand.
                                case "SMTH-LGT" :
                                    condition.setIntensity(AirRepTurbulenceCondition.TurbulenceIntensity.SMTH_LGT);
                                    break;

                                case "LGT" :
                                    condition.setIntensity(AirRepTurbulenceCondition.TurbulenceIntensity.LGT);
                                    break;

                                case "LGT-MOD" :
                                    condition.setIntensity(AirRepTurbulenceCondition.TurbulenceIntensity.LGT_MOD);
                                    break;

                                case "MOD" :
                                    condition.setIntensity(AirRepTurbulenceCondition.TurbulenceIntensity.MOD);
                                    break;

                                case "MOD-SEV" :
                                    condition.setIntensity(AirRepTurbulenceCondition.TurbulenceIntensity.MOD_SEV);
                                    break;

                                case "SEV" :
                                    condition.setIntensity(AirRepTurbulenceCondition.TurbulenceIntensity.SEV);
                                    break;

                                case "SEV-EXTM" :
                                    condition.setIntensity(AirRepTurbulenceCondition.TurbulenceIntensity.SEV_EXTM);
                                    break;

                                case "EXTM" :
                                    condition.setIntensity(AirRepTurbulenceCondition.TurbulenceIntensity.EXTM);
                                    break;
                            }

                            report.addTurbulenceCondition(condition);
                        }
                    }
                }


                JSONArray jsonIcingConditions = item.optJSONArray("icing_conditions");
                if (jsonIcingConditions != null){
                    for(int i = 0; i < jsonIcingConditions.length(); i++) {
                        JSONObject jsonIcingCondition = jsonIcingConditions.optJSONObject(i);
                        if (jsonIcingCondition != null){

                            // As with turbulence, an unrecognised "icing_type" still yields a
                            // condition whose type is null.
                            AirRepIcingCondition.IcingType type = null;
                            switch (jsonIcingCondition.optString("icing_type")){
                                case "RIME" :
                                    type = AirRepIcingCondition.IcingType.RIME;
                                    break;

                                case "CLEAR" :
                                    type = AirRepIcingCondition.IcingType.CLEAR;
                                    break;

                                case "MIXED" :
                                    type = AirRepIcingCondition.IcingType.MIXED;
                                    break;
                            }

                            AirRepIcingCondition condition = new AirRepIcingCondition(type);

                            // Icing levels come from "icing_base" and "icing_top", not the "base"
                            // and "top" keys used for turbulence.
                            JSONObject base = jsonIcingCondition.optJSONObject("icing_base");
                            if (base != null) condition.setBase(DataValue.getDataValue(base.optDouble("value"), base.optString("units", null)));

                            JSONObject top = jsonIcingCondition.optJSONObject("icing_top");
                            if (top != null) condition.setTop(DataValue.getDataValue(top.optDouble("value"), top.optString("units", null)));

                            switch (jsonIcingCondition.optString("icing_intensity")){
                                case "NEG" :
                                    condition.setIntensity(AirRepIcingCondition.IcingIntensity.NEG);
                                    break;

                                // "NEGclr" is matched case-sensitively and keeps its mixed case in
                                // the enum constant.
                                case "NEGclr" :
                                    condition.setIntensity(AirRepIcingCondition.IcingIntensity.NEGclr);
                                    break;

                                case "TRC" :
                                    condition.setIntensity(AirRepIcingCondition.IcingIntensity.TRC);
                                    break;

                                case "TRC-LGT" :
                                    condition.setIntensity(AirRepIcingCondition.IcingIntensity.TRC_LIGHT);
                                    break;

                                case "LGT" :
                                    condition.setIntensity(AirRepIcingCondition.IcingIntensity.LGT);
                                    break;

                                case "LGT-MOD" :
                                    condition.setIntensity(AirRepIcingCondition.IcingIntensity.LGT_MOD);
                                    break;

                                case "MOD" :
                                    condition.setIntensity(AirRepIcingCondition.IcingIntensity.MOD);
                                    break;

                                case "MOD-SEV" :
                                    condition.setIntensity(AirRepIcingCondition.IcingIntensity.MOD_SEV);
                                    break;

                                case "HVY" :
                                    condition.setIntensity(AirRepIcingCondition.IcingIntensity.HVY);
                                    break;

                                case "SEV" :
                                    condition.setIntensity(AirRepIcingCondition.IcingIntensity.SEV);
                                    break;
                                
                            }
                            report.addIcingCondition(condition);
                        }
                    }
                }

                JSONArray jsonSkyConditions = item.optJSONArray("sky_conditions");
                if (jsonSkyConditions != null){
                    for(int i = 0; i < jsonSkyConditions.length(); i++){
                        JSONObject jsonSkyCondition = jsonSkyConditions.optJSONObject(i);
                        if (jsonSkyCondition != null){
                            // Unlike the turbulence and icing types, sky cover is never null: any
                            // unlisted or missing "sky_cover" code is stored as IMC.
                            AirRepSkyCondition.SkyCover skyCover;
                            switch (jsonSkyCondition.optString("sky_cover")) {
                                case "VMC":
                                    skyCover = AirRepSkyCondition.SkyCover.VMC;
                                    break;
                                case "VFR":
                                    skyCover = AirRepSkyCondition.SkyCover.VFR;
                                    break;
                                case "SKC":
                                    skyCover = AirRepSkyCondition.SkyCover.SKC;
                                    break;
                                case "CLR":
                                    skyCover = AirRepSkyCondition.SkyCover.CLR;
                                    break;
                                case "CAVOC":
                                    skyCover = AirRepSkyCondition.SkyCover.CAVOC;
                                    break;
                                case "FEW":
                                    skyCover = AirRepSkyCondition.SkyCover.FEW;
                                    break;
                                case "SCT":
                                    skyCover = AirRepSkyCondition.SkyCover.SCT;
                                    break;
                                case "BKN":
                                    skyCover = AirRepSkyCondition.SkyCover.BKN;
                                    break;
                                case "OVC":
                                    skyCover = AirRepSkyCondition.SkyCover.OVC;
                                    break;
                                case "OVX":
                                    skyCover = AirRepSkyCondition.SkyCover.OVX;
                                    break;
                                case "IFR":
                                    skyCover = AirRepSkyCondition.SkyCover.IFR;
                                    break;
                                default:
                                    skyCover = AirRepSkyCondition.SkyCover.IMC;
                                    break;
                            }
                            AirRepSkyCondition condition = new AirRepSkyCondition(skyCover);
                            // Cloud levels are read from "cloud_base" and "cloud_top".
                            JSONObject base = jsonSkyCondition.optJSONObject("cloud_base");
                            if (base != null) condition.setBase(DataValue.getDataValue(base.optDouble("value"), base.optString("units", null)));

                            JSONObject top = jsonSkyCondition.optJSONObject("cloud_top");
                            if (top != null) condition.setTop(DataValue.getDataValue(top.optDouble("value"), top.optString("units", null)));
                            
                            report.addSkyCondition(condition);
                        }
                    }
                }

                JSONObject temperature = item.optJSONObject("temperature");
                if (temperature != null) report.setTemperature(DataValue.getDataValue(temperature.optDouble("value"), temperature.optString("units", null)));

                JSONObject wind = item.optJSONObject("wind");
                if (wind != null){
                    // Wind speed and direction each carry their own units key, "speed_units" and
                    // "dir_units", rather than a shared "units".
                    report.setWindSpeed(DataValue.getDataValue(wind.optDouble("speed"),wind.optString("speed_units", null)));

                    report.setWindDirection(DataValue.getDataValue(wind.optDouble("dir"), wind.optString("dir_units", null)));
                }

                // Tokens are split on spaces and on '/', so "FL350/TB" yields "FL350" and "TB".
                String[] parameters = report.getRawText().split(" |\\/");

                // The flight level is the first "FLnnn" or "Fnnn" token of the raw text
                for (String flightLevel : parameters){
                    // "FL350" gives 350 and "F350" also gives 350. The "FL" test must come first:
                    // otherwise "FL350" would reach the "F" branch, fail the digits check on
                    // "L350" and be skipped. The length checks keep a bare "FL" or "F" from
                    // parsing an empty string.
                    if (flightLevel.startsWith("FL") && flightLevel.length() > 2 && TextUtils.isDigitsOnly(flightLevel.substring(2))){
                        report.setFlightLevel(Integer.parseInt(flightLevel.substring(2)));
                        break;
                    }else if (flightLevel.startsWith("F") && flightLevel.length() > 1 && TextUtils.isDigitsOnly(flightLevel.substring(1))){
                        report.setFlightLevel(Integer.parseInt(flightLevel.substring(1)));
                        break;
                    }
                }

                return report;
            }
        }

        return null;
    }


    /**
     * Derives a flight category from a raw observation and a visibility value. A null raw text
     * always gives VFR.
     */
    public static Condition.FlightCategory getFlightCategory(String raw, double visibility){
        if (raw == null) return Condition.FlightCategory.VFR;

        // A visibility of 0 is taken as 10, so a report without a visibility is judged on the
        // ceiling alone.
        if (visibility == 0) visibility = 10;
        // Integer.MAX_VALUE means no ceiling was found. The VFR test below excludes it, so in that
        // case the result depends on visibility alone.
        int ceiling = Integer.MAX_VALUE;
        List<String> reportimgs = Arrays.asList(raw.split(" "));
        // Clear-sky reports are treated as a high ceiling
        if (raw.contains(" CLR ") || raw.contains(" SKC ") || raw.contains(" NSC ") || raw.contains(" NCD ") || raw.contains(" CAVOK ")){
            // 120 acts as a marker for clear sky and is forced to VFR below regardless of
            // visibility.
            ceiling = 120;
        }else{
            // Only the first BKN or OVC token whose digits parse sets the ceiling. All non-digits
            // are stripped, so "BKN015" gives 15. A token with no digits throws
            // NumberFormatException and the loop moves on to the next token.
            for (String report : reportimgs){
                if(report.contains("BKN")){
                    try {
                        ceiling = Integer.parseInt(report.replaceAll("\\D+", ""));
                        break;
                    } catch(NumberFormatException ignored){}
                } else if(report.contains("OVC")){
                    try {
                        ceiling = Integer.parseInt(report.replaceAll("\\D+", ""));
                        break;
                    } catch(NumberFormatException ignored){}
                }
            }
        }

        Condition.FlightCategory flightCategory;
        // The tests run from most to least restrictive. With ceiling 15 and visibility 10: not
        // above 30, not below 5, not below 10, but at most 30, so the result is MVFR. With ceiling
        // 8 and visibility 2 the result is IFR, and with ceiling 3 it is LIFR.
        if ((ceiling > 30 && visibility > 5 && ceiling != Integer.MAX_VALUE) || ceiling == 120 ){
            flightCategory = Condition.FlightCategory.VFR;
        }else if (ceiling < 5 || visibility < 1){
            flightCategory = Condition.FlightCategory.LIFR;
        }else if (ceiling < 10 || visibility < 3){
            flightCategory = Condition.FlightCategory.IFR;
        }else if (ceiling <= 30 || visibility <= 5){
            flightCategory = Condition.FlightCategory.MVFR;
        }else{
            // Reached only when no ceiling was found and visibility is above 5.
            flightCategory  = Condition.FlightCategory.VFR;
        }

        return flightCategory;
    }


    /**
     * Receives either a list of AIRMET and SIGMET items or an error; exactly one of the two is
     * non-null.
     */
    public interface RequestAirSigMetCallback{
        void onResponse(List<AirSigMet> airSigMets, Throwable error);
    }



    /**
     * Starts a batch request for all AIRMET and SIGMET reports. Returns null without a request
     * when the callback is null; otherwise it returns the product so the caller can cancel it.
     */
    public RequestTextProduct requestAirSigMetReports(final RequestAirSigMetCallback callback){

        if(callback == null){
            Log.e("VelocityWeatherAPI", "requestAirSigMetReports : Callback can't be null");
            return null;
        }

        final RequestTextProduct product = new RequestTextProduct("reports/airsigmet/all", new RequestParams());
        product.requestBatchProduct(new RequestTextProduct.BatchRequestTextProductCallback() {
            @Override
            public void onResponse(final List<String> response, Throwable error) {
                // A transport error is passed straight through, and no parsing thread is started.
                if (response == null || error != null) {
                    callback.onResponse(null, error);
                    return;
                }

                // The Handler binds to the looper of the thread that delivers this response, so
                // the final callback runs on that thread while parsing runs on a separate worker.
                final Handler handler = new Handler();
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The list is sized by the number of response pages, not by the number of
                        // items, so it may still grow.
                        final List<AirSigMet> airSigMets = new ArrayList<>(response.size());
                        for (String data : response){
                            try {
                                // A JSONException in one page drops the rest of that page only.
                                // Items already parsed and the other pages are kept.
                                JSONArray jsonData = new JSONObject(data).getJSONObject("airsigmet").getJSONArray("data");
                                for(int i = 0; i < jsonData.length(); i++) {
                                    JSONObject item = jsonData.optJSONObject(i);
                                    if (item != null) {
                                        AirSigMet airSigMet = parseAirSigMet(item);
                                        // Items whose type is not AIRMET, SIGMET or OUTLOOK come
                                        // back null and are skipped.
                                        if (airSigMet != null){
                                            airSigMets.add(airSigMet);
                                        }
                                    }
                                }
                            } catch (JSONException ignored) {}
                        }


                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Cancellation is checked only after parsing finishes, so a
                                // cancelled request still does the parse but reports an error
                                // instead of the data.
                                if (product == null || product.isCanceled()){
                                    callback.onResponse(null, new Throwable("The request was canceled"));
                                }else {
                                    callback.onResponse(airSigMets, null);
                                }
                            }
                        });
                    }
                });
                thread.start();
            }
        });

        return product;
    }


    /**
     * Returns null when "type" is not one of AIRMET, SIGMET or OUTLOOK; every other field is
     * optional.
     */
    private AirSigMet parseAirSigMet(JSONObject item){

        AirSigMet.AirSigMetType type = null;
        switch (item.optString("type")){
            case "AIRMET":
                type = AirSigMet.AirSigMetType.AIRMET;
                break;
            case "SIGMET":
                type = AirSigMet.AirSigMetType.SIGMET;
                break;
            case "OUTLOOK":
                type = AirSigMet.AirSigMetType.OUTLOOK;
                break;
        }

        AirSigMet airSigMet = null;
        if (type != null){
            airSigMet = new AirSigMet(type);

            airSigMet.setRawText(item.optString("raw_text", null));
            // The valid times are kept as the raw strings, and a missing value becomes an empty
            // string rather than null.
            airSigMet.setValidBegin(item.optString("valid_begin"));
            airSigMet.setValidEnd(item.optString("valid_end"));

            JSONObject altitude = item.optJSONObject("altitude");
            if (altitude != null) {
                JSONObject min = altitude.optJSONObject("min");
                if (min != null) airSigMet.setAltitudeMin(DataValue.getDataValue(min.optDouble("value"), min.optString("units", null)));

                JSONObject max = altitude.optJSONObject("max");
                if (max != null) airSigMet.setAltitudeMax(DataValue.getDataValue(max.optDouble("value"), max.optString("units", null)));
            }

            JSONObject hazard = item.optJSONObject("hazard");
            if (hazard != null){

                switch (hazard.optString("type")){
                    // "MTN OBSCN" contains a space in the JSON but is mapped to MTN_OBSCN.
                    case "MTN OBSCN" :
                        airSigMet.setHazardType(AirSigMet.HazardType.MTN_OBSCN);
                        break;
                    case "IFR" :
                        airSigMet.setHazardType(AirSigMet.HazardType.IFR);
                        break;
                    case "TURB" :
                        airSigMet.setHazardType(AirSigMet.HazardType.TURB);
                        break;
                    case "ICE" :
                        airSigMet.setHazardType(AirSigMet.HazardType.ICE);
                        break;
                    case "CONVECTIVE" :
                        airSigMet.setHazardType(AirSigMet.HazardType.CONVECTIVE);
                        break;
                    case "ASH" :
                        airSigMet.setHazardType(AirSigMet.HazardType.ASH);
                        break;
                }

                // Hazard type and severity stay unset for any code not listed here.
                switch (hazard.optString("severity")){
                    case "NONE" :
                        airSigMet.setHazardServerity(AirSigMet.HazardSeverity.NONE);
                        break;

                    case "LT-MOD" :
                        airSigMet.setHazardServerity(AirSigMet.HazardSeverity.LT_MOD);
                        break;

                    case "MOD" :
                        airSigMet.setHazardServerity(AirSigMet.HazardSeverity.MOD);
                        break;

                    case "MOD-SEV" :
                        airSigMet.setHazardServerity(AirSigMet.HazardSeverity.MOD_SEV);
                        break;

                    case "SEV" :
                        airSigMet.setHazardServerity(AirSigMet.HazardSeverity.SEV);
                        break;
                }
            }

            JSONObject movement = item.optJSONObject("movement");
            if (movement != null){
                JSONObject direction = movement.optJSONObject("direction");
                if (direction != null) airSigMet.setMovementDirection(DataValue.getDataValue(direction.optDouble("value"), direction.optString("units", null)));

                JSONObject speed = movement.optJSONObject("speed");
                if (speed != null) airSigMet.setMovementSpeed(DataValue.getDataValue(speed.optDouble("value"), speed.optString("units", null)));
            }

            JSONObject geometry = item.optJSONObject("geometry");
            if (geometry != null){
                JSONArray coordinates = geometry.optJSONArray("coordinates");
                if (coordinates != null){
                    for(int i = 0; i < coordinates.length(); i++) {
                        JSONArray coordinate = coordinates.optJSONArray(i);
                        if (coordinate != null){
                            // Each polygon vertex follows the same [longitude, latitude] order as
                            // the station coordinates. Entries that are not arrays are skipped, so
                            // the vertex order of the remaining points is kept.
                            airSigMet.addCoordinate(new LatLng(coordinate.optDouble(1), coordinate.optDouble(0)));
                        }
                    }
                }
            }

        }

        return airSigMet;
    }


    public interface RequestTAFsCallback{
        void onResponse(List<TAF> tafs, Throwable error);
    }

    /**
     * Same flow as requestAirSigMetReports, but it reads the "tafs" root object and builds TAF
     * items.
     */
    public RequestTextProduct requestTAFs(final RequestTAFsCallback callback){

        if(callback == null){
            Log.e("VelocityWeatherAPI", "requestTAFs : Callback can't be null");
            return null;
        }

        final RequestTextProduct product = new RequestTextProduct("reports/taf/all", new RequestParams());
        product.requestBatchProduct(new RequestTextProduct.BatchRequestTextProductCallback() {
            @Override
            public void onResponse(final List<String> response, Throwable error) {
                if (response == null || error != null) {
                    callback.onResponse(null, error);
                    return;
                }

                final Handler handler = new Handler();
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final List<TAF> tafs = new ArrayList<>(response.size());
                        for (String data : response){
                            try {
                                // A page without the "tafs" or "data" key throws and is skipped
                                // entirely.
                                JSONArray jsonData = new JSONObject(data).getJSONObject("tafs").getJSONArray("data");
                                for(int i = 0; i < jsonData.length(); i++) {
                                    JSONObject item = jsonData.optJSONObject(i);
                                    if (item != null) {
                                        TAF taf = parseTAF(item);
                                        // Items that parseTAF rejects come back null and are left
                                        // out of the result.
                                        if (taf != null){
                                            tafs.add(taf);
                                        }
                                    }
                                }
                            } catch (JSONException ignored) {}
                        }


                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // As with AIRMETs, a cancel made during parsing turns the result
                                // into an error.
                                if (product == null || product.isCanceled()){
                                    callback.onResponse(null, new Throwable("The request was canceled"));
                                }else {
                                    callback.onResponse(tafs, null);
                                }
                            }
                        });
                    }
                });
                thread.start();
            }
        });

        return product;
    }

}
