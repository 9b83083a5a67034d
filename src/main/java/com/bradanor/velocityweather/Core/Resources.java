/*
 * Maps the SDK's image choices onto drawable resource ids. Fixed images return a constant id.
 * Intensity enums pick one of three icing or turbulence images, and a null or unlisted intensity
 * falls to the light image. Code-based images build a resource name, resolve it through
 * getDrawableId, and use a default image when the lookup yields 0.
 */
package com.bradanor.velocityweather.Core;

import android.content.Context;

import com.bradanor.velocityweather.R;

import java.util.Locale;

/**
 * Drawable ids of the SDK's images. Images that depend on a code (tropical classification,
 * weather condition) are looked up by name, "wm_tropical_base_ts" or "wm_condition_skc_day", and
 * fall back to a default image when there is none for the code.
 */
public final class Resources {

    /**
     * Only static lookups, so there are no instances.
     */
    private Resources() {
    }

    public static int getCompassImageId() {
        return R.drawable.wm_compass;
    }

    public static int getBuoyImageId() {
        return R.drawable.wm_buoy;
    }

    public static int getShipImageId() {
        return R.drawable.wm_ship;
    }

    public static int getPositiveLightningStrikeImageId() {
        return R.drawable.wm_lightning_positive;
    }

    public static int getNegativeLightningStrikeImageId() {
        return R.drawable.wm_lightning_negative;
    }

    public static int getHunterAirplaneImageId() {
        return R.drawable.wm_hunter_airplane;
    }

    public static int getHunterCirclesImageId() {
        return R.drawable.wm_hunter_circles;
    }

    public static int getBaseAirRepImageId() {
        return R.drawable.wm_airrep_base;
    }

    public static int getIcingAirRepImageId(AirRepIcingCondition.IcingIntensity intensity) {
        if (intensity == null) {
            return R.drawable.wm_airrep_icing_light;
        }
        switch (intensity) {
            case LGT_MOD:
            case MOD:
                return R.drawable.wm_airrep_icing_moderate;
            case MOD_SEV:
            case HVY:
            case SEV:
                return R.drawable.wm_airrep_icing_severe;
            default:
                return R.drawable.wm_airrep_icing_light;
        }
    }

    public static int getTurbulenceAirRepImageId(AirRepTurbulenceCondition.TurbulenceIntensity intensity) {
        if (intensity == null) {
            return R.drawable.wm_airrep_turbulence_light;
        }
        switch (intensity) {
            case LGT_MOD:
            case MOD:
                return R.drawable.wm_airrep_turbulence_moderate;
            case MOD_SEV:
            case SEV:
            case SEV_EXTM:
            case EXTM:
                return R.drawable.wm_airrep_turbulence_severe;
            default:
                return R.drawable.wm_airrep_turbulence_light;
        }
    }

    public static int getTropicalBaseImageId(Context context, String classification) {
        int id = getDrawableId(context, "wm_tropical_base_" + classification);
        // For classification "TS" the name is "wm_tropical_base_ts"; any classification without a
        // matching drawable falls back to the td image.
        return id != 0 ? id : R.drawable.wm_tropical_base_td;
    }

    public static int getTropicalFanImageId(Context context, String classification) {
        int id = getDrawableId(context, "wm_tropical_fan_" + classification);
        return id != 0 ? id : R.drawable.wm_tropical_fan_td;
    }

    /**
     * The image of a weather code for day or night (night when daylight is false).
     */
    public static int getConditionImageId(Context context, String code, Boolean daylight) {
        // Only Boolean.FALSE selects night; a null daylight is treated as day, both for the coded
        // image and for the fallback.
        String time = Boolean.FALSE.equals(daylight) ? "_night" : "_day";
        // A null code skips the lookup and goes straight to the default day or night image.
        int id = code != null ? getDrawableId(context, "wm_condition_" + code + time) : 0;
        if (id != 0) {
            return id;
        }
        return Boolean.FALSE.equals(daylight) ? R.drawable.wm_condition_night : R.drawable.wm_condition_day;
    }

    private static int getDrawableId(Context context, String name) {
        // Lower-cases the name and turns every character outside a-z, 0-9 and underscore into "_",
        // so code "+RA" with daylight true becomes "wm_condition__ra_day". getIdentifier returns 0
        // when no drawable has that name.
        String resourceName = name.toLowerCase(Locale.US).replaceAll("[^a-z0-9_]", "_");
        return context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
    }
}
