/*
 * Connects the purchase screen to the Plasma billing client: purchasePack sends a request tagged
 * with a per-instance transaction counter, and onPurchaseItemFinished receives the outcome. On
 * success the returned item ID is mapped back to a Pack, whose consumables are added to the
 * app-wide BattleShipSettings before the listener hears of success; otherwise the listener gets a
 * cancel or failure callback. The item-list and initialization callbacks are left empty.
 */
package com.quararix.android.apps.battleship.ui.purchase;

import android.app.Activity;

import com.quararix.android.apps.battleship.BattleShipApplication;
import com.quararix.android.apps.battleship.settings.BattleShipSettings;
import com.samsungapps.plasma.ItemInformation;
import com.samsungapps.plasma.Plasma;
import com.samsungapps.plasma.PlasmaListener;
import com.samsungapps.plasma.PurchaseTicket;
import com.samsungapps.plasma.PurchasedItemInformation;

import java.util.ArrayList;

public class PurchasePresenter implements PlasmaListener {

    /**
     * Each pack is tied to a store item ID; the same ID is compared against the one returned in
     * the purchase result.
     */
    public static enum Pack {
        PACK_1("000000058115"),
        PACK_2("000000058116"),
        PACK_3("000000058117");

        private String itemId;

        Pack(String itemId) {
            this.itemId = itemId;
        }

        public String getItemId() {
            return itemId;
        }
    }

    private static final String __CR_LF = "\n";
    private static final String __ITEM_GROUP_ID = "YOUR_ITEM_GROUP_ID";
    private static final int __ITEM_LIST_REQUEST_COUNT = 15;
    /**
     * Starts at 0 for each presenter and increases by one per request, so IDs start over whenever
     * a new purchase screen creates a new presenter.
     */
    private int __transactionId = 0;
    private Plasma __plasma = null;

    private BattleShipSettings settings;
    private IPurchaseResultListener resultListener;

    public PurchasePresenter(Activity activity, IPurchaseResultListener resultListener) {
        __plasma = new Plasma(__ITEM_GROUP_ID, activity);
        __plasma.setPlasmaListener(this);

        settings = BattleShipApplication.getInstance().getSettings();

        this.resultListener = resultListener;
    }

    @Override
    public void onItemInformationListReceived(int transactionId, int statusCode, ArrayList<ItemInformation> itemInformationList) {

    }

    @Override
    public void onPurchasedItemInformationListReceived(int transactionId, int statusCode, ArrayList<PurchasedItemInformation> purchasedItemInformationList) {

    }

    @Override
    public void onPurchaseItemFinished(int id, int result, PurchasedItemInformation information) {
        switch (result) {
            case 0:
                String itemId = information.getItemId();
                if (Pack.PACK_1.getItemId().equals(itemId)) {
                    applyPack(Pack.PACK_1);
                } else if (Pack.PACK_2.getItemId().equals(itemId)) {
                    applyPack(Pack.PACK_2);
                } else if (Pack.PACK_3.getItemId().equals(itemId)) {
                    applyPack(Pack.PACK_3);
                } else {
                    // An item ID matching no Pack is reported as a failure, and the break skips
                    // purchaseSucceed.
                    resultListener.purchaseFailed(result);
                    break;
                }
                resultListener.purchaseSucceed();
                break;
            // Result 100 is routed to the cancel callback; every other non-zero result is a
            // failure carrying that code.
            case 100:
                resultListener.purchaseCancelled();
                break;
            default:
                resultListener.purchaseFailed(result);
                break;
        }
    }

    @Override
    public void onPurchaseItemInitialized(int transactionId, int statusCode, PurchaseTicket purchaseTicket) {
    }

    public void purchasePack(final Pack pack) {
        __plasma.requestPurchaseItem(__transactionId++, pack.getItemId());
    }

    /**
     * Adds to the stored counts by read-then-write; e.g. with 2 airstrikes stored, PACK_2 leaves
     * 7. Any pack other than PACK_1 or PACK_2 falls to the last branch.
     */
    private void applyPack(Pack pack) {
        if (pack == Pack.PACK_1) {
            settings.setAirstrikeCount(settings.getAirstrikeCount() + 1);
            settings.setMinesCount(settings.getMinesCount() + 3);
            settings.setRadarsCount(settings.getRadarsCount() + 2);
        } else if (pack == Pack.PACK_2) {
            settings.setAirstrikeCount(settings.getAirstrikeCount() + 5);
            settings.setMinesCount(settings.getMinesCount() + 15);
            settings.setRadarsCount(settings.getRadarsCount() + 15);
        } else {
            settings.setAirstrikeCount(settings.getAirstrikeCount() + 25);
            settings.setMinesCount(settings.getMinesCount() + 25);
            settings.setRadarsCount(settings.getRadarsCount() + 10);
        }
    }
}
