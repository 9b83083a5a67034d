/*
 * Package-private holder for one result: tropical histories and cones in copy-on-write lists, any
 * error, and the owning API.
 */
package com.bradanor.velocityweather.Core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class Response
{
	List<TropicalHistory> histories;
	List<TropicalCone> cones;
	Throwable error;
	final VelocityWeatherAPI api;

	Response(VelocityWeatherAPI api)
	{
		this.api = api;
		histories = new CopyOnWriteArrayList<>();
		cones = new CopyOnWriteArrayList<>();
	}
}
