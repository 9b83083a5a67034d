package com.bradanor.velocityweather.Core.PointQuery;

public class NumericPointQuery {
}
