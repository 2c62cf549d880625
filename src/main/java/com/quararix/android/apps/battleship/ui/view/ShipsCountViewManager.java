/*
 * Fills four text views, one per ship size 1 to 4, with ship counts and returns their sum. One
 * overload shows how many ships of each size are still left to place, from BattleFieldPaint's
 * drawn counts and limits; the other shows how many are still afloat, from a list of all ships
 * minus a list of sunk ones. Arrays are indexed by ship size, so index 0 is never filled or read.
 */
package com.quararix.android.apps.battleship.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.quararix.android.apps.battleship.R;
import com.quararix.android.apps.battleship.ui.view.battlefield.BattleFieldPaint;
import com.quararix.android.apps.battleship.ui.view.battlefield.Item;
import com.quararix.android.apps.battleship.ui.view.battlefield.ShipItem;

import java.util.List;

public class ShipsCountViewManager {

    private Context context;
    /**
     * Size-indexed; slot 0 stays null, and the loops below start at 1 for that reason.
     */
    private TextView[] shipsLimits = new TextView[SHIPS_TYPE_COUNT];

    private static final int SHIPS_TYPE_COUNT = 5;

    public ShipsCountViewManager(View view) {
        setLayout(view);
    }

    public void setLayout(View view) {
        shipsLimits[1] = view.findViewById(R.id.weapon_1);
        shipsLimits[2] = view.findViewById(R.id.weapon_2);
        shipsLimits[3] = view.findViewById(R.id.weapon_3);
        shipsLimits[4] = view.findViewById(R.id.weapon_4);
        this.context = view.getContext();
    }

    public int setShipsCount(BattleFieldPaint battleFieldPaint) {
        int[] shipsDrawedCount = battleFieldPaint.getShipsCount();
        return setShipsCount(shipsDrawedCount);
    }

    /**
     * Per size, afloat equals all minus sunk; e.g. three size-2 ships with one sunk writes 2 and
     * adds 2 to the total.
     */
    public int setShipsCount(List<ShipItem> ships, List<ShipItem> sunkShips) {
        int[] allShipsCount = getShipsDrawCount(ships);
        int[] sunkShipsCount = getShipsDrawCount(sunkShips);

        int[] shipsDrawedCount = new int[allShipsCount.length];

        for (int i = 0; i < shipsDrawedCount.length; i++) {
            shipsDrawedCount[i] = allShipsCount[i] - sunkShipsCount[i];
        }

        int shipsCount = 0;
        for (int i = 1; i < shipsDrawedCount.length; i++) {
            shipsCount += shipsDrawedCount[i];
            shipsLimits[i].setText(String.valueOf(shipsDrawedCount[i]));
        }
        return shipsCount;
    }

    /**
     * Matches each item's type string case-insensitively to size 1 to 4, either orientation; items
     * of any other type are not counted.
     */
    private int[] getShipsDrawCount(List<? extends Item> ships) {
        int[] shipsDrawedCount = new int[SHIPS_TYPE_COUNT];
        for (Item item : ships) {
            // SIZE 1
            if (item.getType().equalsIgnoreCase("TYPE_SHIP_SIZE_1_HORIZONTAL") ||
                    item.getType().equalsIgnoreCase("TYPE_SHIP_SIZE_1_VERTICAL")) {
                shipsDrawedCount[1]++;
            }
            // SIZE 2
            if (item.getType().equalsIgnoreCase("TYPE_SHIP_SIZE_2_HORIZONTAL") ||
                    item.getType().equalsIgnoreCase("TYPE_SHIP_SIZE_2_VERTICAL")) {
                shipsDrawedCount[2]++;
            }
            // SIZE 3
            if (item.getType().equalsIgnoreCase("TYPE_SHIP_SIZE_3_HORIZONTAL") ||
                    item.getType().equalsIgnoreCase("TYPE_SHIP_SIZE_3_VERTICAL")) {
                shipsDrawedCount[3]++;
            }
            // SIZE 4
            if (item.getType().equalsIgnoreCase("TYPE_SHIP_SIZE_4_HORIZONTAL") ||
                    item.getType().equalsIgnoreCase("TYPE_SHIP_SIZE_4_VERTICAL")) {
                shipsDrawedCount[4]++;
            }
        }
        return shipsDrawedCount;
    }

    private int setShipsCount(int[] shipsDrawedCount) {
        int[] shipsLimit = new int[SHIPS_TYPE_COUNT];
        int shipsCount = 0;
        for (int i = 1; i < shipsLimit.length; i++) {
            // Remaining equals limit minus drawn; e.g. a size with limit 4 and 1 drawn shows 3 and
            // adds 3 to the total.
            shipsLimit[i] = BattleFieldPaint.SHIPS_LIMIT[i] - shipsDrawedCount[i];
            shipsCount = shipsCount + shipsLimit[i];
            shipsLimits[i].setText(String.valueOf(shipsLimit[i]));
        }
        return shipsCount;
    }
}
