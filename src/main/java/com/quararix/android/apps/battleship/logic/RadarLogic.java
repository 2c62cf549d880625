/*
 * Builds the radar picture around a cell. Every cell within 10 in x and y of the centre becomes a
 * hit marker if it holds an opponent ship or mine that this player has not yet shot, and a miss
 * marker otherwise. The instance method just calls the static one with the stored game.
 */
package com.quararix.android.apps.battleship.logic;

import com.quararix.android.apps.battleship.ui.view.battlefield.HitItem;
import com.quararix.android.apps.battleship.ui.view.battlefield.Item;
import com.quararix.android.apps.battleship.ui.view.battlefield.MineItem;
import com.quararix.android.apps.battleship.ui.view.battlefield.MissItem;
import com.quararix.android.apps.battleship.ui.view.battlefield.ShipItem;

import java.util.ArrayList;
import java.util.List;

public class RadarLogic {
    private static final int RADAR_RADIUS = 10;

    private Game game;

    public static List<Item> getItems(int cellX, int cellY, Game game) {
        List<Item> result = new ArrayList<Item>();
        // Offsets -10..10 give 21 by 21 coordinates, 441 items; from any centre in 0..9 the window
        // spans the whole 10x10 board, and coordinates beyond it are emitted too.
        for (int x = -RADAR_RADIUS; x <= RADAR_RADIUS; x++) {
            for (int y = -RADAR_RADIUS; y <= RADAR_RADIUS; y++) {
                MissItem miss = null;
                int xPos = cellX + x;
                int yPos = cellY + y;
                ShipItem ship = game.detectItem(xPos, yPos, game.getOpponentShips());
                MineItem mine = game.detectItem(xPos, yPos, game.getOpponentMines());
                HitItem hit = game.detectItem(xPos, yPos, game.getMyHitShots());
                miss = game.detectItem(xPos, yPos, game.getMyMissShots());
                // && binds tighter than ||, so a cell already shot or holding neither ship nor
                // mine becomes a miss; e.g. an unshot ship cell becomes a hit.
                if (hit != null || miss != null || ship == null && mine == null)
                    result.add(new MissItem(xPos, yPos));
                else
                    result.add(new HitItem(xPos, yPos));
            }
        }
        return result;
    }

    public RadarLogic(Game game) {
        this.game = game;
    }

    public List<Item> getItems(int cellX, int cellY) {
        return getItems(cellX, cellY, game);
    }
}
