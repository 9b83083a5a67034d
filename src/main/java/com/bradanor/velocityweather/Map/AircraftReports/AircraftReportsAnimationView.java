package com.bradanor.velocityweather.Map.AircraftReports;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Map.Layer;
import com.google.android.gms.maps.Projection;

import java.util.ArrayList;
import java.util.List;

/**
 * View container for aircraft report data sectors all animated together
 */
public final class AircraftReportsAnimationView extends AnimationView
{
	/**
	 * Map projection used to calculate coordinate
	 */
	private Projection projection;

	/**
	 * Array list of all of the models containing the rendering information
	 */
	private List<AircraftReportModel> models = new ArrayList<AircraftReportModel>();

	/**
	 * Constructs view with given aircraft reports layer and projection
	 * @param context
	 * @param layer
	 * @param projection
	 */
	public AircraftReportsAnimationView(Context context, Layer layer, Projection projection)
	{
		super(context, layer);
		this.projection = projection;
		// The model list is taken from the layer as-is, replacing the empty list assigned at
		// declaration; this cast requires the layer to be an AircraftReportsLayer.
		models = ((AircraftReportsLayer)layer).getAircraftReportModels();
	}

	/**
	 * Override to draw the entire canvas based on the current status
	 * @param canvas Canvas to draw to
	 */
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		for(AircraftReportModel model: models)
		{
			drawAircraftReport(canvas, model);
		}
	}

	/**
	 * Draws a single aircraft report icon
	 * @param canvas Canvas to draw to
	 * @param model Model generated from the aircraft report data
	 */
	private void drawAircraftReport(Canvas canvas, AircraftReportModel model)
	{
		if(model.report.getCoordinate() != null)
		{
			Point center = projection.toScreenLocation(model.report.getCoordinate());

			// A missing wind direction leaves the sector bitmap unrotated; otherwise the source
			// value is shifted by 90 degrees before rotating about the report center.
			float angleArrow = 0.0f;
			if(model.report.getWindDirection() != null)
				angleArrow = (float)(model.report.getWindDirection().getSourceValue() - 90.0);

			if(model.skyCondition == null)
			{
				if(model.icingCondition != null && model.turbulenceCondition != null)
				{
					// Draw icing above turbulence, each at half height
					canvas.drawBitmap(model.getIcingAirRepBitmap(this.getContext(), model.icingCondition.getIntensity(), model.height/2),
							          center.x - model.width*0.5f, center.y - model.height*0.5f, null);
					// The turbulence half is offset by height/2 so it sits directly below the
					// icing half within the same footprint.
					canvas.drawBitmap(model.getTurbulenceAirRepBitmap(this.getContext(), model.turbulenceCondition.getIntensity(), model.height/2),
                                      center.x - model.width*0.5f, center.y - model.height*0.5f + model.height/2, null);
				}
				else if(model.icingCondition != null)
				{
					// Draw Icing Airrep Bitmap
					canvas.drawBitmap(model.getIcingAirRepBitmap(this.getContext(), model.icingCondition.getIntensity(), model.height),
							          center.x - model.width*0.5f, center.y - model.height*0.5f, null);
				}
				else if(model.turbulenceCondition != null)
				{
					// Draw Turbulence Airrep Bitmap
					canvas.drawBitmap(model.getTurbulenceAirRepBitmap(this.getContext(), model.turbulenceCondition.getIntensity(), model.height),
							          center.x - model.width*0.5f, center.y - model.height*0.5f, null);
				}
				else // Draw base sectors and wind angle on the bitmap
				{
					// Save and restore bracket the rotation so the altitude text and condition
					// icons drawn afterwards are not rotated.
					canvas.save();
					canvas.rotate(angleArrow, center.x, center.y);

					Bitmap sectorsBitmap = model.getSectorsBitmap(model.width, model.height);
					canvas.drawBitmap(sectorsBitmap, center.x - model.width*0.15f, center.y - model.height*0.33f, null);

					// The sectors bitmap is built fresh for each draw and recycled at once, so it
					// must not be kept or reused after this call.
					sectorsBitmap.recycle();

					canvas.restore();
				}
			}
			else if(model.skyCondition != null) // Draw Base Sectors and Wind Angle
			{
				canvas.save();
				canvas.rotate(angleArrow, center.x, center.y);

				Bitmap sectorsBitmap = model.getSectorsBitmap(model.width, model.height);
				canvas.drawBitmap(sectorsBitmap, center.x - model.width*0.15f, center.y - model.height*0.33f, null);

				sectorsBitmap.recycle();

				canvas.restore();
			}

			// Altitude Text
			Paint altitudeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			altitudeTextPaint.setColor(Color.BLACK);
			altitudeTextPaint.setTextSize(model.height * 0.45f);

			// Both start at the icon height, so the layout is square before the adjustments for
			// conditions and altitude text.
			int airrepWidth = model.height;
			int airrepHeight = model.height;

			// If you have a base sector bitmap and either you have icing or turbulence you need to decrease the width
			if(model.skyCondition != null && (model.icingCondition != null || model.turbulenceCondition != null))
			{
				// This multiplies an int by a float and truncates, e.g. height 40 gives width 28.
				airrepWidth *= 0.7f;
			}

			if(model.report.getFlightLevel() != 0)
			{
				float altitudeTextWidth = altitudeTextPaint.measureText(Integer.toString(model.report.getFlightLevel()));

				// Text wider than half the icon height widens the layout by twice the text width;
				// otherwise it grows by one icon height, e.g. height 40 with 15px text adds 40.
				if(altitudeTextWidth > airrepHeight/2)
				{
					airrepWidth += 2*altitudeTextWidth;
				}
				else
				{
					airrepWidth += airrepHeight;
				}

				canvas.drawText(Integer.toString(model.report.getFlightLevel()),
								  	center.x + airrepWidth/2 - altitudeTextWidth,
								  	center.y + model.height*0.65f - airrepHeight/2,
								  	altitudeTextPaint);

				if(model.skyCondition != null)
				{
					// Shift the condition bitmaps when the text is wider than half the height
					float textWidthDiff = 0.0f;

					// The condition icons move right only by the amount the text exceeds half the
					// height, so narrow text leaves them in place.
					if(altitudeTextWidth - airrepHeight/2 > 0.0f)
					{
						textWidthDiff = (altitudeTextWidth - airrepHeight/2);
					}

					if(model.icingCondition != null)
						canvas.drawBitmap(model.getIcingAirRepBitmap(this.getContext(), model.icingCondition.getIntensity(), airrepHeight/2),
										   center.x + textWidthDiff - airrepWidth/2, center.y - airrepHeight/2, null);
					if(model.turbulenceCondition != null)
						canvas.drawBitmap(model.getTurbulenceAirRepBitmap(this.getContext(), model.turbulenceCondition.getIntensity(), airrepHeight/2),
										   center.x + textWidthDiff - airrepWidth/2, center.y, null);
				}
			}
			else if(model.skyCondition != null && (model.icingCondition != null || model.turbulenceCondition != null))
			{
				// With no flight level the width still grows by one height, keeping the icing and
				// turbulence icons left of the sector bitmap as they are when text is shown.
				airrepWidth += airrepHeight;
				if(model.icingCondition != null)
					canvas.drawBitmap(model.getIcingAirRepBitmap(this.getContext(), model.icingCondition.getIntensity(), airrepHeight/2),
									  	center.x - airrepWidth/2, center.y - airrepHeight/2, null);
				if(model.turbulenceCondition != null)
					canvas.drawBitmap(model.getTurbulenceAirRepBitmap(this.getContext(), model.turbulenceCondition.getIntensity(), airrepHeight/2),
										center.x - airrepWidth/2, center.y, null);
			}
		}
	}
}
