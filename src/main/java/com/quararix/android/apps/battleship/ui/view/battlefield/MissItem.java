/*
 * A single missed cell: start and end are the same point, typed TYPE_MISS. The Point constructor
 * keeps the given object.
 */
package com.quararix.android.apps.battleship.ui.view.battlefield;

import android.graphics.Point;

public class MissItem implements Item {

	private Point position;
	
	public MissItem(int x, int y) {
		this.position = new Point(x, y);
	}
	
	public MissItem(Point position) {
		this.position = position;
	}
	
	@Override
	public Point getEnd() {
		return position;
	}

	@Override
	public Point getStart() {
		return position;
	}

	@Override
	public String getType() {
		return TYPE_MISS;
	}

}
