package com.quararix.android.apps.battleship;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touches on the 10x10 fields, given in cells.
 */
public final class Gestures {

    /** Taps the middle of the cell. */
    public static void tapCell(View field, int x, int y) {
        stroke(field, x, y, x, y);
    }

    /** Draws a straight stroke from the middle of one cell to the middle of another. */
    public static void stroke(View field, int fromX, int fromY, int toX, int toY) {
        float cellW = field.getWidth() / 10f, cellH = field.getHeight() / 10f;
        int steps = 10;
        long time = SystemClock.uptimeMillis();
        // the finger moves to the last point, then lifts there
        for (int i = 0; i <= steps + 1; i++) {
            int at = Math.min(i, steps);
            float px = ((fromX + (toX - fromX) * at / (float) steps) + 0.5f) * cellW;
            float py = ((fromY + (toY - fromY) * at / (float) steps) + 0.5f) * cellH;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i > steps ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(time, time + i, action, px, py, 0);
            field.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    private Gestures() {
    }
}
