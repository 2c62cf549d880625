/*
 * Describes anything drawn on a battlefield grid: a span of cells from getStart to getEnd, plus a
 * type string that selects its image.
 */
package com.quararix.android.apps.battleship.ui.view.battlefield;

import android.graphics.Point;

public interface Item {
	/**
	 * These strings are the keys DrawableCashe maps to images, so getType has to return one of
	 * them for an item to be drawn with a picture.
	 */
	public static final String TYPE_MINE = "TYPE_MINE";
	public static final String TYPE_SHIP_SIZE_1_HORIZONTAL = "TYPE_SHIP_SIZE_1_HORIZONTAL";
	public static final String TYPE_SHIP_SIZE_2_HORIZONTAL = "TYPE_SHIP_SIZE_2_HORIZONTAL";
	public static final String TYPE_SHIP_SIZE_3_HORIZONTAL = "TYPE_SHIP_SIZE_3_HORIZONTAL";
	public static final String TYPE_SHIP_SIZE_4_HORIZONTAL = "TYPE_SHIP_SIZE_4_HORIZONTAL";
	public static final String TYPE_SHIP_SIZE_1_VERTICAL = "TYPE_SHIP_SIZE_1_VERTICAL";
	public static final String TYPE_SHIP_SIZE_2_VERTICAL = "TYPE_SHIP_SIZE_2_VERTICAL";
	public static final String TYPE_SHIP_SIZE_3_VERTICAL = "TYPE_SHIP_SIZE_3_VERTICAL";
	public static final String TYPE_SHIP_SIZE_4_VERTICAL = "TYPE_SHIP_SIZE_4_VERTICAL";
	public static final String TYPE_MISS = "TYPE_MISS";
	public static final String TYPE_HIT = "TYPE_HIT";
	
	/**
	 * Single-cell items return the same point for start and end, while ShipItem derives its
	 * orientation and length from the two.
	 */
	public Point getStart();
	public Point getEnd();
	public String getType();
}
