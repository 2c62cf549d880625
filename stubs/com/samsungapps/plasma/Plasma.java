/*
 * Stand-in for the Samsung in-app purchase library, a billing service that cannot be had here.
 * It never takes a payment: every purchase request is answered at once as cancelled by the
 * buyer (code 100), so nothing is ever paid for.
 */
package com.samsungapps.plasma;

import android.app.Activity;

public class Plasma {

    private static final int STATUS_CANCELLED = 100;

    private PlasmaListener listener;

    public Plasma(String itemGroupId, Activity activity) {
    }

    public void setPlasmaListener(PlasmaListener listener) {
        this.listener = listener;
    }

    public boolean requestPurchaseItem(int transactionId, String itemId) {
        if (listener != null) {
            listener.onPurchaseItemFinished(transactionId, STATUS_CANCELLED, null);
        }
        return true;
    }
}
