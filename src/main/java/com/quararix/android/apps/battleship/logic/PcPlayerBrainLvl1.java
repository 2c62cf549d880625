/*
 * Chooses the computer's shots by keeping a priority for every cell and firing at the highest one.
 * Cells start at a random priority below 50. Before each move, cells next to hits on ships still
 * afloat go to 55, a cell continuing a line of two hits goes to 60, and cells around sunk ships
 * drop to -1. The list is then sorted in descending order and its first shot is removed and fired,
 * so no cell is chosen twice. shotsArray indexes the same Shot objects by x and y, so priorities
 * set through it change the list order at the next sort.
 */
package com.quararix.android.apps.battleship.logic;

import android.util.Log;

import com.quararix.android.apps.battleship.ui.view.battlefield.HitItem;
import com.quararix.android.apps.battleship.ui.view.battlefield.ShipItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PcPlayerBrainLvl1 implements IPcPlayerBrain {

    static final int MOVE_TIMEOUT = 1000;
    public static final int FIELD_SIZE = 10;
    private static final String TAG = "PcPlayerBrain";
    private static final int BASE_PRIORITY_LEVEL = 50;
    private static final int BEST_PRIORITY_LEVEL = BASE_PRIORITY_LEVEL + 10;
    private static final int GOOD_PRIORITY_LEVEL = BASE_PRIORITY_LEVEL + 5;
    private Game game;
    private List<Shot> shots;
    private Shot[][] shotsArray;

    public PcPlayerBrainLvl1(Game game) {
        this.game = game;
        shotsArray = new Shot[FIELD_SIZE][FIELD_SIZE];
        shots = new ArrayList<Shot>();
        for (int x = 0; x < FIELD_SIZE; x++)
            for (int y = 0; y < FIELD_SIZE; y++) {
                // Start priority is 0..49, so before any hit the shot order is random.
                Shot shot = new Shot(x, y, (int) (Math.random() * BASE_PRIORITY_LEVEL));
                shots.add(shot);
                shotsArray[x][y] = shot;

            }
        resortShots();
    }

    @Override
    public void makeMove() {
        // Later passes overwrite earlier ones: a cell next to a hit but inside the border of a
        // sunk ship ends at -1, because the decrease runs last.
        increasePriorityOfUsefulShots();
        increasePriorityOfBestShots();
        decreasePriorityOfUselessShots();
        resortShots();
        printPriorities();
        // The fired shot leaves the list but stays in shotsArray, so later passes may still change
        // its priority without it being fired again.
        Shot shot = shots.get(0);
        shots.remove(0);
        Log.i(TAG, "Move priority " + shot.priority);
        game.onReceiveShoot(shot.xPosition, shot.yPosition);
    }

    private void decreasePriorityOfUselessShots() {
        for (ShipItem sunkShip : game.mySunkShips) {
            updateFieldPriorityAroundItem(sunkShip, -1);
        }
    }

    private void increasePriorityOfBestShots() {
        for (int x = 0; x < FIELD_SIZE; x++) {
            for (int y = 0; y < FIELD_SIZE - 2; y++) {
                HitItem hit1 = game.detectItem(x, y, game.opponentHitShots);
                HitItem hit2 = game.detectItem(x, y+1, game.opponentHitShots);
                HitItem hit3 = game.detectItem(x, y+2, game.opponentHitShots);
                // With hits at (3,4) and (3,5), the window starting at y = 3 finds (3,3) empty and
                // raises it, and the window starting at y = 4 finds (3,6) empty and raises that.
                if(hit1 == null && hit2 != null && hit3 != null) {
                    shotsArray[x][y].priority = BEST_PRIORITY_LEVEL;
                } else if(hit1 != null && hit2 != null && hit3 == null) {
                    shotsArray[x][y+2].priority = BEST_PRIORITY_LEVEL;
                }
            }
        }

        // Same three-cell test along x for horizontal lines of hits.
        for (int y = 0; y < FIELD_SIZE; y++) {
            for (int x = 0; x < FIELD_SIZE - 2; x++) {
                HitItem hit1 = game.detectItem(x, y, game.opponentHitShots);
                HitItem hit2 = game.detectItem(x+1, y, game.opponentHitShots);
                HitItem hit3 = game.detectItem(x+2, y, game.opponentHitShots);
                if(hit1 == null && hit2 != null && hit3 != null) {
                    shotsArray[x][y].priority = BEST_PRIORITY_LEVEL;
                } else if(hit1 != null && hit2 != null && hit3 == null) {
                    shotsArray[x+2][y].priority = BEST_PRIORITY_LEVEL;
                }
            }
        }
    }

    private void increasePriorityOfUsefulShots() {
        for (HitItem hit : game.opponentHitShots) {
            // A hit is skipped once its cell belongs to a sunk ship, so only hits on ships still
            // afloat pull their neighbours up.
            ShipItem item = game.detectItem(hit.getStart().x, hit.getStart().y, game.mySunkShips);
            if(item == null) {
                updateFieldPriorityAroundHit(hit, GOOD_PRIORITY_LEVEL);
            }
        }
    }

    private void updateFieldPriorityAroundHit(HitItem hit, int priority) {
        int x = hit.getStart().x;
        int y = hit.getStart().y;
        // Each neighbour is bounds-checked, so a hit on an edge cell raises only its on-board
        // neighbours.
        if(x+1 < FIELD_SIZE) shotsArray[x+1][y].priority = priority;
        if(x-1 >= 0) shotsArray[x-1][y].priority = priority;
        if(y+1 < FIELD_SIZE) shotsArray[x][y+1].priority = priority;
        if(y-1 >= 0) shotsArray[x][y-1].priority = priority;
    }

    private void updateFieldPriorityAroundItem(ShipItem item, int priority) {
        // Covers the ship's bounding box grown by one cell on every side, clipped to the board.
        for (int x = item.getStart().x-1; x <= item.getEnd().x+1; x++) {
            for (int y = item.getStart().y-1; y <= item.getEnd().y+1; y++) {
                if(x>=0 && x<FIELD_SIZE && y>=0 && y<FIELD_SIZE)
                    shotsArray[x][y].priority = priority;
            }
        }
    }

    private void printPriorities() {
        StringBuilder grid = new StringBuilder("Priorities");
        for (int y = 0; y < FIELD_SIZE; y++) {
            grid.append('\n');
            for (int x = 0; x < FIELD_SIZE; x++) {
                grid.append(String.format("%4d", shotsArray[x][y].priority));
            }
        }
        Log.d(TAG, grid.toString());
    }

    private void resortShots() {
        Collections.sort(shots, new Comparator<Shot>() {
            public int compare(Shot s1, Shot s2) {
                // Descending order; the subtraction stays small because priorities range from -1
                // to 60.
                return s2.priority - s1.priority;
            }
        });
    }

    private class Shot {
        int xPosition;
        int yPosition;
        int priority;

        public Shot(int xPosition, int yPosition, int priority) {
            this.xPosition = xPosition;
            this.yPosition = yPosition;
            this.priority = priority;
        }
    }
}
