/*
 * Stand-in for the Samsung in-app purchase library (see Plasma).
 */
package com.samsungapps.plasma;

import java.util.ArrayList;

public interface PlasmaListener {

    void onItemInformationListReceived(int transactionId, int statusCode, ArrayList<ItemInformation> itemInformationList);

    void onPurchasedItemInformationListReceived(int transactionId, int statusCode,
            ArrayList<PurchasedItemInformation> purchasedItemInformationList);

    void onPurchaseItemFinished(int transactionId, int statusCode, PurchasedItemInformation information);

    void onPurchaseItemInitialized(int transactionId, int statusCode, PurchaseTicket purchaseTicket);
}
