package com.bradanor.velocityweather.Utilities;

public class MapHelper {
}
