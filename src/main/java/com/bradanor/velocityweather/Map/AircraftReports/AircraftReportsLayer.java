package com.bradanor.velocityweather.Map.AircraftReports;

import com.bradanor.velocityweather.Core.AircraftReport;
import com.bradanor.velocityweather.Core.LayerException;
import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Map.BoxedMarkersLayer;
import com.bradanor.velocityweather.Map.LayerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Pilot and aircraft reports (AIREP/PIREP): sky cover and wind, or icing and turbulence, with the
 * flight level beside them.
 */
public final class AircraftReportsLayer extends BoxedMarkersLayer {

    private List<AircraftReport> reports = new ArrayList<>();

    @Override
    protected void layerDidLoad(LayerOptions layerOptions) {
        AircraftReportsLayerOptions options = (AircraftReportsLayerOptions) layerOptions;
        // A null list keeps the empty one, so the loops need no null check.
        if (options.getReports() != null) {
            reports = options.getReports();
        }
        // Must run before any marker is added, because it sets the box that getBounds returns.
        super.layerDidLoad(options);
        try {
            for (AircraftReportModel model : getAircraftReportModels()) {
                // A report without a coordinate gets no markers, but it still gets a model in
                // getAircraftReportModels.
                if (model.report.getCoordinate() == null) {
                    continue;
                }
                // The sky cover circle sits near the left of the wide sectors image; the icing and
                // turbulence images are centred.
                boolean sectors = model.skyCondition != null || (model.icingCondition == null && model.turbulenceCondition == null);
                addMarkers(model.report.getCoordinate(), model.getMainBitmapDescriptor(getContext()), sectors ? 0.15f / 2.3f : 0.5f,
                        sectors ? 0.33f : 0.5f, model.getTextBitmapDescriptor(getContext()));
            }
        } catch (LayerException e) {
            // The first failure ends the loop, so later reports get no markers.
            e.printStackTrace();
        }
    }

    @Override
    protected AnimationView getAnimationView() {
        return newAnimationView(projection -> new AircraftReportsAnimationView(getContext(), this, projection));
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
