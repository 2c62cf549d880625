/*
 * A ship spanning a straight run of cells from start to end. Its orientation and length pick one
 * of eight image type strings.
 */
package com.quararix.android.apps.battleship.ui.view.battlefield;

import android.graphics.Point;

public class ShipItem implements Item {

	public static final int TYPE_VERTICAL = 0;
	public static final int TYPE_HORIZONTAL = 1;
	/**
	 * Indexed first by TYPE_VERTICAL or TYPE_HORIZONTAL, then by length minus one, so lengths 1 to
	 * 4 map to columns 0 to 3.
	 */
	public static final String[][] TYPE_SHIPS = { {TYPE_SHIP_SIZE_1_VERTICAL, TYPE_SHIP_SIZE_2_VERTICAL, TYPE_SHIP_SIZE_3_VERTICAL, TYPE_SHIP_SIZE_4_VERTICAL}, 
		{TYPE_SHIP_SIZE_1_HORIZONTAL, TYPE_SHIP_SIZE_2_HORIZONTAL, TYPE_SHIP_SIZE_3_HORIZONTAL, TYPE_SHIP_SIZE_4_HORIZONTAL} };
	
	private Point start;
	private Point end;
	
	public void setStart(Point start) {
		this.start = start;
	}
	
	public void setEnd(Point end) {
		this.end = end;
	}

	@Override
	public Point getStart() {
		return start;
	}

	@Override
	public Point getEnd() {
		return end;
	}
	
	public boolean isHorizontal() {
		return start.x != end.x;
	}
	
	public int getLength() {
		int minShipSize = 1;
		// Expects end to lie at or after start: (2,5) to (4,5) gives max(2, 0) + 1 = 3.
		return Math.max(-start.x + end.x, -start.y + end.y) + minShipSize;
	}

	@Override
	public String getType() {
		// A one-cell ship, where start equals end, counts as vertical.
		int i = isHorizontal() ? TYPE_HORIZONTAL : TYPE_VERTICAL;
		int length = getLength();
		return TYPE_SHIPS[i][length - 1];
	}

	public ShipItem() {
	}
	
	public ShipItem(Point start, Point end) {
		this.start = start;
		this.end = end;
	}
	
}
