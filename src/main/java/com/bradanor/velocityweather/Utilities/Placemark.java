package com.bradanor.velocityweather.Utilities;

public class Placemark {
}
