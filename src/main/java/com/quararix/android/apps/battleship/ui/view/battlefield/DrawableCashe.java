/*
 * Loads one Drawable per Item type string from the app resources once, when the object is built,
 * and hands them out by type. Drawing code can then look up an item's image straight from
 * getType(). The map is only filled by init, so every lookup returns the same shared instance.
 */
package com.quararix.android.apps.battleship.ui.view.battlefield;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.quararix.android.apps.battleship.R;

import java.util.HashMap;
import java.util.Map;

public class DrawableCashe {

	private Context context;
	private Map<String, Drawable> drawables = new HashMap<String, Drawable>();
	
	public DrawableCashe(Context context) {
		this.context = context;
		init();
	}

	/**
	 * Returns null for a string with no entry. Each of the eleven Item type constants is
	 * registered in init.
	 */
	public Drawable getDrawable(String type) {
		return drawables.get(type);
	}
	
	private void init() {
		Resources resources = context.getResources();
		// These instances are shared, so bounds or alpha set on one while drawing a cell stay in
		// effect for the next cell drawn with the same type.
		drawables.put(Item.TYPE_MINE, resources.getDrawable(R.drawable.ic_cell_mine));
		drawables.put(Item.TYPE_SHIP_SIZE_1_HORIZONTAL, resources.getDrawable(R.drawable.ic_cell_ship_1));
		drawables.put(Item.TYPE_SHIP_SIZE_2_HORIZONTAL, resources.getDrawable(R.drawable.ic_cell_ship_2));
		drawables.put(Item.TYPE_SHIP_SIZE_3_HORIZONTAL, resources.getDrawable(R.drawable.ic_cell_ship_3));
		drawables.put(Item.TYPE_SHIP_SIZE_4_HORIZONTAL, resources.getDrawable(R.drawable.ic_cell_ship_4));
		drawables.put(Item.TYPE_SHIP_SIZE_1_VERTICAL, resources.getDrawable(R.drawable.ic_cell_ship_1_vertical));
		drawables.put(Item.TYPE_SHIP_SIZE_2_VERTICAL, resources.getDrawable(R.drawable.ic_cell_ship_2_vertical));
		drawables.put(Item.TYPE_SHIP_SIZE_3_VERTICAL, resources.getDrawable(R.drawable.ic_cell_ship_3_vertical));
		drawables.put(Item.TYPE_SHIP_SIZE_4_VERTICAL, resources.getDrawable(R.drawable.ic_cell_ship_4_vertical));
		drawables.put(Item.TYPE_MISS, resources.getDrawable(R.drawable.ic_cell_miss));
		drawables.put(Item.TYPE_HIT, resources.getDrawable(R.drawable.ic_cell_hit));
	}
}
