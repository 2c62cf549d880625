/*
 * A single mine cell whose start and end are the same stored point, typed TYPE_MINE for its image.
 */
package com.quararix.android.apps.battleship.ui.view.battlefield;

import android.graphics.Point;

public class MineItem implements Item {

	private Point position;

	public MineItem(Point position) {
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
		return TYPE_MINE;
	}
}
