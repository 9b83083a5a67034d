/*
 * Sorts the AIRMETs and SIGMETs from its options into one list per hazard at load, copies the
 * starting set of visible hazards, and leaves all drawing to an AirSigMetAnimationView built for
 * the current projection. That view reads the per-hazard lists and the visibility flags through
 * the public getters. Each visibility setter edits the layer's own set and then rebuilds the view,
 * so the change appears on the map at once. Before layerDidLoad the per-hazard map is empty and
 * every list getter returns null.
 */
package com.bradanor.velocityweather.Map.AirSigMet;

import com.bradanor.velocityweather.Core.AirSigMet;
import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerOptions;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * AIRMET and SIGMET areas outlined in the colour of their hazard. Each hazard can be shown or
 * hidden on its own.
 */
public final class AirSigMetLayer extends Layer {

    /**
     * Keyed by hazard; after load it holds a list for every hazard, empty when no report has that
     * hazard.
     */
    private final Map<AirSigMet.HazardType, List<AirSigMet>> lists = new EnumMap<>(AirSigMet.HazardType.class);
    /**
     * Starts empty and is filled from the options only at load, so every hazard reads as hidden
     * until then.
     */
    private final Set<AirSigMet.HazardType> visibleHazards = EnumSet.noneOf(AirSigMet.HazardType.class);

    @Override
    protected void layerDidLoad(LayerOptions layerOptions) {
        AirSigMetLayerOptions options = (AirSigMetLayerOptions) layerOptions;
        // A list is made for each hazard first, so the add below never finds a missing list and
        // the getters never return null after load.
        for (AirSigMet.HazardType hazard : AirSigMet.HazardType.values()) {
            lists.put(hazard, new ArrayList<AirSigMet>());
        }
        if (options.getAirSigMets() != null) {
            for (AirSigMet airSigMet : options.getAirSigMets()) {
                // Reports with no hazard are skipped, because no list is kept under a null key and
                // the add would fail.
                if (airSigMet.getHazardType() != null) {
                    lists.get(airSigMet.getHazardType()).add(airSigMet);
                }
            }
        }
        // Copies the elements into this layer's set, so later toggles on the layer leave the
        // options unchanged.
        visibleHazards.addAll(options.visibleHazards);
    }

    /**
     * The layer adds no markers or shapes to the map, so there is nothing to take off.
     */
    @Override
    protected void layerDidUnload() {
    }

    @Override
    protected AnimationView getAnimationView() {
        // Null when the layer is not on a loaded map.
        return newAnimationView(projection -> new AirSigMetAnimationView(getContext(), this, projection));
    }

    /**
     * Uses the same add or remove rule as the options, then rebuilds the view so the map matches
     * the new set.
     */
    private void setVisible(AirSigMet.HazardType hazard, boolean visible) {
        AirSigMetLayerOptions.setVisible(visibleHazards, hazard, visible);
        redrawAnimationView();
    }

    /**
     * These return the layer's live lists, not copies.
     */
    public List<AirSigMet> getMtnObscnList() { return lists.get(AirSigMet.HazardType.MTN_OBSCN); }
    public List<AirSigMet> getIFRList() { return lists.get(AirSigMet.HazardType.IFR); }
    public List<AirSigMet> getTurbList() { return lists.get(AirSigMet.HazardType.TURB); }
    public List<AirSigMet> getIceList() { return lists.get(AirSigMet.HazardType.ICE); }
    public List<AirSigMet> getConvectiveList() { return lists.get(AirSigMet.HazardType.CONVECTIVE); }
    public List<AirSigMet> getAshList() { return lists.get(AirSigMet.HazardType.ASH); }

    public boolean isMtnObscnVisible() { return visibleHazards.contains(AirSigMet.HazardType.MTN_OBSCN); }
    public void setMtnObscnVisible(boolean visible) { setVisible(AirSigMet.HazardType.MTN_OBSCN, visible); }
    public boolean isIFRVisible() { return visibleHazards.contains(AirSigMet.HazardType.IFR); }
    public void setIFRVisible(boolean visible) { setVisible(AirSigMet.HazardType.IFR, visible); }
    public boolean isTurbVisible() { return visibleHazards.contains(AirSigMet.HazardType.TURB); }
    public void setTurbVisible(boolean visible) { setVisible(AirSigMet.HazardType.TURB, visible); }
    public boolean isIceVisible() { return visibleHazards.contains(AirSigMet.HazardType.ICE); }
    public void setIceVisible(boolean visible) { setVisible(AirSigMet.HazardType.ICE, visible); }
    public boolean isConvectiveVisible() { return visibleHazards.contains(AirSigMet.HazardType.CONVECTIVE); }
    public void setConvectiveVisible(boolean visible) { setVisible(AirSigMet.HazardType.CONVECTIVE, visible); }
    public boolean isAshVisible() { return visibleHazards.contains(AirSigMet.HazardType.ASH); }
    public void setAshVisible(boolean visible) { setVisible(AirSigMet.HazardType.ASH, visible); }
}
