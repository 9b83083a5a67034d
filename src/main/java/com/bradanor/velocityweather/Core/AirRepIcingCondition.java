/*
 * Holds one icing condition. Its type is fixed at construction, while the intensity, base and top
 * are set afterwards and stay null until then.
 */
package com.bradanor.velocityweather.Core;

public class AirRepIcingCondition {

    public enum IcingIntensity {
        NEG,
        NEGclr,
        TRC,
        TRC_LIGHT,
        LGT,
        LGT_MOD,
        MOD,
        MOD_SEV,
        HVY,
        SEV
    }

    public enum IcingType {
        RIME,
        CLEAR,
        MIXED
    }

    private IcingType type;
    private IcingIntensity intensity;

    private DataValue base;
    private DataValue top;

    /**
     * Only the type is required, so a caller that never uses the setters gets null from
     * getIntensity, getBase and getTop.
     */
    public AirRepIcingCondition(IcingType type) {
        this.type = type;
    }

    public IcingType getType() {
        return type;
    }

    public IcingIntensity getIntensity() {
        return intensity;
    }

    public DataValue getBase() {
        return base;
    }

    public DataValue getTop() {
        return top;
    }

    public void setIntensity(IcingIntensity intensity) {
        this.intensity = intensity;
    }

    public void setBase(DataValue base) {
        this.base = base;
    }

    public void setTop(DataValue top) {
        this.top = top;
    }
}
