package com.bradanor.velocityweather.Core;

/**
 * Sky cover entry whose cover is fixed at construction; base and top start null and may stay null
 * when a report gives no layer heights.
 */
public class AirRepSkyCondition {
    /**
     * Constant names are matched as they stand, so renaming one changes which text maps to it.
     */
    public enum SkyCover {
        VMC,    // VMC "Visual Meteorological Conditions"
        VFR,    // VFR "Visual Flight Rules"
        SKC,    // SKC "Sky Clear"
        CLR,    // CLR "Clear"
        CAVOC,  // CAVOC "Ceiling And Visibility OK"
        FEW,    // FEW "Few Clouds"
        SCT,    // SCT "Scattered"
        BKN,    // BKN "Broken"
        OVC,    // OVC "Overcast"
        OVX,    // OVX "Obscured Vertical Visibility"
        IFR,    // IFR "Instrument Flight Rules"
        IMC     // IMC "Instrument Meteorological Conditions"
    }

    private SkyCover skyCover;
    private DataValue base;
    private DataValue top;

    public AirRepSkyCondition(SkyCover skyCover) {
        this.skyCover = skyCover;
    }

    public SkyCover getSkyCover() {
        return skyCover;
    }

    public DataValue getBase() {
        return base;
    }

    public DataValue getTop() {
        return top;
    }

    public void setBase(DataValue base) {
        this.base = base;
    }

    public void setTop(DataValue top) {
        this.top = top;
    }
}
