/*
 * Randomly lays out a fleet on a 10 by 10 boolean grid so that no two ships touch, not even
 * diagonally. build() walks ship lengths from 1 upward and takes the count for each length from
 * BattleFieldPaint.SHIPS_LIMIT. Each ship is first tried at random spots, then found by scanning
 * the whole grid, and if both fail the layout is discarded and started over. Occupied cells are
 * marked in field and placed ships are appended to items, which callers read afterwards through
 * the getters.
 */
package com.quararix.android.apps.battleship.ui.view.battlefield;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

public class BattleFieldBuilder
{
    /**
     * Number of random placements tried for one ship before falling back to the scan.
     */
    private static int TRY_COUNT_RANDOM = 10;
    
    private List<Item> items;
    private boolean[][] field;
    
    public BattleFieldBuilder()
    {
        field = new boolean[BattleField.FIELD_SIZE][BattleField.FIELD_SIZE];
        items = new ArrayList<Item>();
    }
    
    public void build()
    {
        // A new array is needed so that a restart begins from an empty grid.
        field = new boolean[BattleField.FIELD_SIZE][BattleField.FIELD_SIZE];
        items.clear();
        
        
        // Index 0 of SHIPS_LIMIT is skipped, so each entry from index 1 gives how many ships of
        // that length to place.
        for (int size = 1; size < BattleFieldPaint.SHIPS_LIMIT.length; size++)
        {
            for (int cnt = 0, len = BattleFieldPaint.SHIPS_LIMIT[size]; cnt < len; cnt++)
            {
                // The scan runs only when every random attempt fails; if it also fails, no spot is
                // left for this ship.
                if (!putShipRandom(size) && !putShipSearch(size))
                {
                    // Restarts from scratch, and the return stops the loops of the discarded
                    // layout.
                    build();
                    return;
                }
            }
        }
    }
    
    public boolean[][] getField()
    {
        return field;
    }
    
    public List<Item> getItems()
    {
        return items;
    }
    
    private ShipItem createShip(final int size, final int x, final int y, final boolean vertical)
    {
        // The start stays at x,y and the end is moved size - 1 cells along one axis, e.g. size 3
        // horizontal at (4,2) ends at (6,2).
        int xx = x;
        int yy = y;
        if (vertical)
        {
            yy += size - 1;
        }
        else
        {
            xx += size - 1;
        }
        
        return new ShipItem(new Point(x, y), new Point(xx, yy));
    }
    
    private ShipItem createShipRandom(final int size)
    {
        // Start coordinates run from 0 to 9, so the end can fall off the grid; isPositionClear
        // rejects those.
        final int x = (int)(Math.random() * BattleField.FIELD_SIZE);
        final int y = (int)(Math.random() * BattleField.FIELD_SIZE);
        final boolean vertically_placement = Math.random() > 0.5;
        return createShip(size, x, y, vertically_placement);
    }
    
    /**
     * Returns true when the cell and its eight neighbours are all unoccupied; neighbours outside
     * the grid are skipped, so off-grid cells also pass.
     */
    private boolean isCellEmpty(final int x, final int y)
    {
        int xx, yy;
        
        for (int xm = -1; xm <= 1; xm++)
        {
            for (int ym = -1; ym <= 1; ym++)
            {
                xx = x + xm;
                yy = y + ym;
                
                if (0 <= xx && xx < BattleField.FIELD_SIZE &&
                    0 <= yy && yy < BattleField.FIELD_SIZE)
                {
                    if (field[xx][yy] == true)
                    {
                        return false;
                    }
                }
            }
        }
        
        return true;
    }
    
    private boolean isPositionClear(final ShipItem ship)
    {
        // Testing every ship cell together with its neighbours keeps ships from touching.
        for (int x = ship.getStart().x; x <= ship.getEnd().x; x++)
        {
            for (int y = ship.getStart().y; y <= ship.getEnd().y; y++)
            {
                if (!isCellEmpty(x, y))
                {
                    return false;
                }
            }
        }
        
        // Still needed after the loop, because cells past the edge pass isCellEmpty.
        if (ship.getEnd().x >= BattleField.FIELD_SIZE || ship.getEnd().y >= BattleField.FIELD_SIZE)
            return false;
        
        return true;
    }
    
    private boolean putShip(final ShipItem ship)
    {
        if (!isPositionClear(ship))
        {
            return false;
        }
        
        putShipForce(ship);
        return true;
    }
    
    private void putShipForce(final ShipItem ship)
    {
        for (int x = ship.getStart().x; x <= ship.getEnd().x; x++)
        {
            for (int y = ship.getStart().y; y <= ship.getEnd().y; y++)
            {
                field[x][y] = true;
            }
        }
        
        items.add(ship);
    }
    
    private boolean putShipRandom(final int size)
    {
        for (int cnt = 0; cnt < TRY_COUNT_RANDOM; cnt++)
        {
            final ShipItem ship = createShipRandom(size);
            if (putShip(ship))
            {
                return true;
            }
        }
        
        return false;
    }
    
    private boolean putShipSearch(final int size)
    {
        // Scans column by column, trying horizontal before vertical at each cell, and keeps the
        // first fit.
        for (int x = 0; x < BattleField.FIELD_SIZE; x++)
        {
            for (int y = 0; y < BattleField.FIELD_SIZE; y++)
            {
                for (int vv = 0; vv <= 1; vv++)
                {
                    final ShipItem ship = createShip(size, x, y, vv == 1);
                    if (putShip(ship))
                    {
                        return true;
                    }
                }
            }
        }
        
        return false;
    }
    
}
