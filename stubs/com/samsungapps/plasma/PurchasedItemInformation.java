/*
 * Stand-in for the Samsung in-app purchase library (see Plasma). The stand-in never makes one.
 */
package com.samsungapps.plasma;

public class PurchasedItemInformation {

    private String itemId;

    public String getItemId() {
        return itemId;
    }
}
