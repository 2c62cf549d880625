/*
 * Base view for a 10 by 10 grid that draws items, each covering an inclusive range of cells. Cell
 * coordinates are scaled to the view's current pixel size, and each item's drawable is looked up
 * by type in the application's drawable cache, then given an alpha and bounds before being drawn.
 */
package com.quararix.android.apps.battleship.ui.view.battlefield;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.quararix.android.apps.battleship.BattleShipApplication;

import java.util.List;

public class BattleField extends View
{
    
    protected static final int MAX_ALPHA = 255;
    protected static final int FIELD_SIZE = 10;
    
    public BattleField(Context context)
    {
        super(context);
    }
    
    public BattleField(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    public BattleField(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
    
    /**
     * Draws the items fully opaque.
     */
    protected void drawItems(final Canvas canvas, final List<Item> items)
    {
        drawItems(canvas, items, MAX_ALPHA);
    }
    
    
    protected void drawItems(final Canvas canvas, final List<Item> items, final int alpha)
    {
        final int width = this.getWidth();
        final int height = this.getHeight();
        
        for (final Item item : items)
        {
            final Drawable item_drawable = getDrawable(item.getType());
            item_drawable.setAlpha(alpha);
            // Right and bottom edges are the view size minus the cells after the item, so the last
            // column ends exactly at the edge despite integer division; with width 300, start x 2
            // and end x 4 give left 60 and right 300 - 5*300/10 = 150.
            item_drawable.setBounds(
                item.getStart().x * width / FIELD_SIZE,
                item.getStart().y * height / FIELD_SIZE,
                width - (FIELD_SIZE - 1 - item.getEnd().x) * width / FIELD_SIZE,
                height - (FIELD_SIZE - 1 - item.getEnd().y) * height / FIELD_SIZE);
            item_drawable.draw(canvas);
        }
    }
    
    private Drawable getDrawable(final String item_type)
    {
        return BattleShipApplication.getInstance().getDrawableCashe().getDrawable(item_type);
    }
}
