/*
 * Wraps one of four shot outcome codes, from MISS (0) to HIT_AND_KILL (3), given once at
 * construction and read back unchanged.
 */
package com.quararix.android.apps.battleship.logic;

public class ShootResult {
    public static final int MISS = 0;
    public static final int HIT = 1;
    public static final int HIT_MINE = 2;
    public static final int HIT_AND_KILL = 3;

    private int result = MISS;

    public ShootResult(int result) {
        if (result < MISS && result > HIT_AND_KILL)
            throw new IllegalArgumentException("Incorrect value for result");
        this.result = result;
    }

    public int getResult() {
        return result;
    }
}
