/*
 * Stand-in for the Samsung in-app purchase library (see Plasma).
 */
package com.samsungapps.plasma;

public class ItemInformation {
}
