/*
 * Holds one turbulence condition whose type is fixed by the constructor. Frequency, intensity,
 * base and top are optional and are filled in by setters after construction.
 */
package com.bradanor.velocityweather.Core;

public class AirRepTurbulenceCondition {
    public enum TurbulenceFrequency {
        ISOL,
        OCNL,
        CONT
    }

    /**
     * Declaration order runs from NEG to EXTM, and ordinal() and compareTo follow it, so inserting
     * a constant in the middle shifts the ordinal of each constant after it.
     */
    public enum TurbulenceIntensity {
        NEG,
        SMTH_LGT,
        LGT,
        LGT_MOD,
        MOD,
        MOD_SEV,
        SEV,
        SEV_EXTM,
        EXTM
    }

    public enum TurbulenceType {
        CAT,    // CAT "Clear Air Turbulence"
        CHOP,   // CHOP "Chopping"
        LLWS,   // LLWS "Low Level Wind Shear"
        MWAVE   // MWAVE "Mountain Wave"
    }

    private TurbulenceType type;
    private TurbulenceFrequency frequency;
    private TurbulenceIntensity intensity;
    private DataValue base;
    private DataValue top;

    /**
     * Every other field starts as null, so readers must handle an unset frequency, intensity, base
     * or top.
     */
    public AirRepTurbulenceCondition(TurbulenceType type) {
        this.type = type;
    }

    public TurbulenceFrequency getFrequency() {
        return frequency;
    }

    public TurbulenceIntensity getIntensity() {
        return intensity;
    }

    public DataValue getBase() {
        return base;
    }

    public DataValue getTop() {
        return top;
    }

    public TurbulenceType getType() {
        return type;
    }

    public void setFrequency(TurbulenceFrequency frequency) {
        this.frequency = frequency;
    }

    public void setIntensity(TurbulenceIntensity intensity) {
        this.intensity = intensity;
    }

    public void setBase(DataValue base) {
        this.base = base;
    }

    public void setTop(DataValue top) {
        this.top = top;
    }
}
