/*
 * Callbacks a purchase flow uses to report cancellation, failure with a code, or success.
 */
package com.quararix.android.apps.battleship.ui.purchase;

public interface IPurchaseResultListener {
    void purchaseCancelled();

    void purchaseFailed(int error);

    void purchaseSucceed();
}
