/*
 * Declares an empty class with no fields or methods.
 */
package com.brasavia.android.iab.amazon;

public class AmazonPurchaseObserver {}
