package com.bradanor.velocityweather.Core;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * The colour palette of a product, from its lowest to its highest value.
 */
public class Legend {

    public static class LegendItem {
        public String value;
        public int color;
    }

    public List<LegendItem> items = new ArrayList<>();

    /**
     * Adds an entry whose colour is hex RGBA as the legend files give it, "#RRGGBBAA" (or
     * "#RRGGBB", opaque); the leading "#" or "0x" may be missing. A colour that cannot be read
     * becomes transparent.
     */
    public void addItemWithRGBA(String rgba, String value) {
        LegendItem item = new LegendItem();
        item.value = value;
        item.color = Color.TRANSPARENT;
        // rgba must not be null; surrounding spaces are ignored.
        String hex = rgba.trim();
        if (hex.startsWith("#")) {
            hex = hex.substring(1);
        } else if (hex.startsWith("0x") || hex.startsWith("0X")) {
            hex = hex.substring(2);
        }
        try {
            long rgbaValue = Long.parseLong(hex, 16);
            // Moves the trailing alpha byte to the front, as Android's ARGB needs: "#FF000080"
            // gives 0x80FF0000.
            if (hex.length() == 8) {
                item.color = (int) (((rgbaValue & 0xFF) << 24) | (rgbaValue >> 8));
            } else if (hex.length() == 6) {
                // Six digits get full alpha. Any other length, or a non-hex digit, leaves the
                // colour transparent.
                item.color = (int) (0xFF000000L | rgbaValue);
            }
        } catch (NumberFormatException ignored) {
        }
        items.add(item);
    }

    /**
     * The colours of the entries in order, as ARGB.
     */
    public int[] getColors() {
        int[] colors = new int[items.size()];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = items.get(i).color;
        }
        return colors;
    }
}
