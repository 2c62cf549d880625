/*
 * A single hit cell: start and end are the same point, and the type is TYPE_HIT. The Point
 * constructor keeps the caller's object rather than its own.
 */
package com.quararix.android.apps.battleship.ui.view.battlefield;

import android.graphics.Point;

public class HitItem implements Item {

	private Point position;
	
	@Override
	public Point getEnd() {
		return position;
	}

	@Override
	public Point getStart() {
		return position;
	}

	public HitItem(int x, int y) {
		this.position = new Point(x, y);
	}
	
	public HitItem(Point position) {
		this.position = position;
	}
	
	@Override
	public String getType() {
		return TYPE_HIT;
	}

}
