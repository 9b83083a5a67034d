package com.brasavia.android.iab.googleplay;

/**
 * What a query of the owned items finds; handed to QueryInventoryFinishedListener.
 */
public class Inventory {
}
