package com.bradanor.velocityweather.Core;

public class HurricaneHunter {
}
