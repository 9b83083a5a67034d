package com.bradanor.velocityweather.Map.AircraftReports;

import com.bradanor.velocityweather.Core.AircraftReport;
import com.bradanor.velocityweather.Core.LayerException;
import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Pilot and aircraft reports (AIREP/PIREP): sky cover and wind, or icing and turbulence, with the
 * flight level beside them.
 */
public final class AircraftReportsLayer extends Layer {

    private List<AircraftReport> reports = new ArrayList<>();
    private LatLngBounds bounds;
    private final List<Marker> markers = new ArrayList<>();

    @Override
    protected void layerDidLoad(LayerOptions layerOptions) {
        AircraftReportsLayerOptions options = (AircraftReportsLayerOptions) layerOptions;
        if (options.getReports() != null) {
            reports = options.getReports();
        }
        bounds = new LatLngBounds(new LatLng(options.getSouthEast().latitude, options.getNorthWest().longitude),
                new LatLng(options.getNorthWest().latitude, options.getSouthEast().longitude));
        try {
            for (AircraftReportModel model : getAircraftReportModels()) {
                if (model.report.getCoordinate() == null) {
                    continue;
                }
                // The sky cover circle sits near the left of the wide sectors image; the icing and
                // turbulence images are centred.
                boolean sectors = model.skyCondition != null || (model.icingCondition == null && model.turbulenceCondition == null);
                BitmapDescriptor main = model.getMainBitmapDescriptor(getContext());
                if (main != null) {
                    markers.add(addMarker(new MarkerOptions().position(model.report.getCoordinate()).icon(main)
                            .anchor(sectors ? 0.15f / 2.3f : 0.5f, sectors ? 0.33f : 0.5f)));
                }
                BitmapDescriptor text = model.getTextBitmapDescriptor(getContext());
                if (text != null) {
                    markers.add(addMarker(new MarkerOptions().position(model.report.getCoordinate()).icon(text).anchor(0.5f, 0.5f)));
                }
            }
        } catch (LayerException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void layerDidUnload() {
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
    }

    @Override
    protected AnimationView getAnimationView() {
        try {
            return new AircraftReportsAnimationView(getContext(), this, getProjection());
        } catch (LayerException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The box the reports were requested for.
     */
    @Override
    public LatLngBounds getBounds() {
        return bounds;
    }

    /**
     * New models of the reports, one each; a model's size changes once its bitmap is made, so
     * every user gets its own.
     */
    public List<AircraftReportModel> getAircraftReportModels() {
        List<AircraftReportModel> models = new ArrayList<>();
        for (AircraftReport report : reports) {
            models.add(new AircraftReportModel(report, getScale()));
        }
        return models;
    }
}
