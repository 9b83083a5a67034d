/*
 * Carries the ship list that ShipsLayer reads, stored as passed in without copying.
 */
package com.bradanor.velocityweather.Map.Ships;

import com.bradanor.velocityweather.Core.Ship;
import com.bradanor.velocityweather.Map.LayerOptions;

import java.util.List;

/**
 * Options of a ShipsLayer: the ships to show.
 */
public final class ShipsLayerOptions extends LayerOptions {

    private final List<Ship> ships;

    public ShipsLayerOptions(List<Ship> ships) {
        this.ships = ships;
    }

    public List<Ship> getShips() {
        return ships;
    }
}
