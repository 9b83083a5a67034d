package com.bradanor.velocityweather.Core;

public class SunPosition {
}
