/*
 * Carries what an AirSigMetLayer needs at load: the reports, and the hazards to show first. The
 * package-private set is read once by the layer, which copies it, and the static helper is also
 * used by the layer for its own set.
 */
package com.bradanor.velocityweather.Map.AirSigMet;

import com.bradanor.velocityweather.Core.AirSigMet;
import com.bradanor.velocityweather.Map.LayerOptions;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * Options of an AirSigMetLayer: the AIRMETs and SIGMETs to show and which hazards are shown at
 * first (all unless set otherwise).
 */
public final class AirSigMetLayerOptions extends LayerOptions {

    /**
     * Kept as given and may be null; the layer then shows no reports.
     */
    private final List<AirSigMet> airSigMets;
    /**
     * Starts with every hazard, so all are shown unless a setter turns some off.
     */
    final Set<AirSigMet.HazardType> visibleHazards = EnumSet.allOf(AirSigMet.HazardType.class);

    public AirSigMetLayerOptions(List<AirSigMet> airSigMets) {
        this.airSigMets = airSigMets;
    }

    public List<AirSigMet> getAirSigMets() {
        return airSigMets;
    }

    /**
     * Adding a hazard already in the set, or removing one that is absent, leaves the set
     * unchanged.
     */
    static void setVisible(Set<AirSigMet.HazardType> hazards, AirSigMet.HazardType hazard, boolean visible) {
        if (visible) {
            hazards.add(hazard);
        } else {
            hazards.remove(hazard);
        }
    }

    /**
     * The layer copies these flags when it loads, so calls made after that do not reach a loaded
     * layer.
     */
    public void setMtnObscnVisible(boolean visible) { setVisible(visibleHazards, AirSigMet.HazardType.MTN_OBSCN, visible); }
    public void setIFRVisible(boolean visible) { setVisible(visibleHazards, AirSigMet.HazardType.IFR, visible); }
    public void setTurbVisible(boolean visible) { setVisible(visibleHazards, AirSigMet.HazardType.TURB, visible); }
    public void setIceVisible(boolean visible) { setVisible(visibleHazards, AirSigMet.HazardType.ICE, visible); }
    public void setConvectiveVisible(boolean visible) { setVisible(visibleHazards, AirSigMet.HazardType.CONVECTIVE, visible); }
    public void setAshVisible(boolean visible) { setVisible(visibleHazards, AirSigMet.HazardType.ASH, visible); }
}
