/*
 * Declares an empty, deprecated class with no fields or methods.
 */
package com.bradanor.velocityweather.Utilities.Cluster.ui;

@Deprecated
public class BubbleIconFactory {
}
