/*
 * Lets the player lay out a battleship fleet on the grid by drawing finger strokes. onTouchEvent
 * collects each stroke's points and, on release, obteinEvent sorts the stroke into one of two
 * kinds: strokes that become one straight ship candidate in lastShipBard, which is checked and
 * then merged into resultShips, and straight strokes over placed cells, which erase those cells.
 * resultShips is the one occupancy grid, and a set mine is also a true cell in it. getShips
 * rebuilds ship items from that grid by scanning for runs of true cells. Errors and successful
 * changes go out through the optional Listener.
 */
package com.quararix.android.apps.battleship.ui.view.battlefield;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.quararix.android.apps.battleship.R;

import java.util.ArrayList;
import java.util.List;

public class BattleFieldPaint extends BattleField {

	/**
	 * Callbacks for a host that reacts to drawing. onError receives a string that is already
	 * resolved from resources.
	 */
	public static interface Listener {
		void onError(String message);

		void onAddShip();

		void onRemoveShips();
	}

	/**
	 * Ratio of straight start-to-end distance to the stroke's path length. At or below this value
	 * a stroke counts as curled and places a ship instead of erasing.
	 */
	private static final double MIN_LENGTH_DIFF = 0.5;
	private static final int MAX_SHIP_LENGTH = 4;
	private static final int SELECTIONS_COUNT = 6;

	/**
	 * Allowed count per ship length, indexed by length: four 1-cell, three 2-cell, two 3-cell and
	 * one 4-cell ship. Index 0 is unused.
	 */
	public static final int[] SHIPS_LIMIT = new int[] { 0, 4, 3, 2, 1 };

	/**
	 * Pixel points of the stroke in progress, in arrival order. The list is cleared after each
	 * stroke is handled.
	 */
	private ArrayList<Point> points = new ArrayList<Point>();
	/**
	 * Committed cells indexed [x][y], holding both ships and the mine cell.
	 */
	private boolean[][] resultShips = new boolean[FIELD_SIZE][FIELD_SIZE];
	/**
	 * Cells of the last ship candidate, kept for drawing as a highlight even if the candidate was
	 * rejected.
	 */
	private boolean[][] lastShipBard = new boolean[FIELD_SIZE][FIELD_SIZE];
	private boolean isMineMode = false;
	private Point mine = null;
	private Listener listener;

	public BattleFieldPaint(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BattleFieldPaint(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BattleFieldPaint(Context context) {
		super(context);
	}

	/**
	 * Scratch values that addResultShips overwrites on each call.
	 */
	private Point centerPoint = new Point();
	private Rect shipRect = new Rect();

	/**
	 * Ships come from resultShips with the mine cell skipped, so the mine appears only as its own
	 * MineItem.
	 */
	public List<Item> getItems() {
		List<Item> result = new ArrayList<Item>();
		result.addAll(getShips());
		if (mine != null) {
			result.add(new MineItem(mine));
		}
		return result;
	}

	/**
	 * Indexed by ship length, matching SHIPS_LIMIT. For example, one 4-cell ship and two 1-cell
	 * ships give {0, 2, 0, 0, 1}.
	 */
	public int[] getShipsCount() {
		int[] result = new int[] { 0, 0, 0, 0, 0 };
		ArrayList<ShipItem> ships = getShips(resultShips);
		for (ShipItem ship : ships) {
			result[ship.getLength()]++;
		}
		return result;
	}

	public boolean isMineMode() {
		return isMineMode;
	}

	public boolean isMineSet() {
		return mine != null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = true;
		// A disabled view returns false, so it does not consume the gesture and records no points.
		if (!isEnabled()) {
			result = false;
		} else {
			if ((event.getAction() == MotionEvent.ACTION_DOWN) || (event.getAction() == MotionEvent.ACTION_MOVE)) {
				Point point = new Point((int) event.getX(), (int) event.getY());
				points.add(point);
			}
			if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL)
					|| (event.getAction() == MotionEvent.ACTION_OUTSIDE)) {
				// The stroke has to be evaluated before the points are cleared, because every
				// later step reads them.
				obteinEvent();
				points.clear();
			}
			// Redraws after every event so the touch chain follows the finger.
			invalidate();
		}
		return result;
	}

	public void setItems(List<Item> items) {
		// Rebuilds the grid from scratch, so items that are not passed in are dropped. A ship item
		// fills every cell from its start to its end inclusive.
		resultShips = new boolean[FIELD_SIZE][FIELD_SIZE];
		mine = null;
		for (Item item : items) {
			if (item.getType().startsWith("TYPE_SHIP_SIZE_")) {
				for (int x = item.getStart().x; x <= item.getEnd().x; x++) {
					for (int y = item.getStart().y; y <= item.getEnd().y; y++) {
						resultShips[x][y] = true;
					}
				}
			}
			if (item.getType().equalsIgnoreCase("TYPE_MINE")) {
				mine = item.getStart();
				// Marked like a placed mine, so contact checks and erasing see it.
				resultShips[mine.x][mine.y] = true;
			}
		}
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void setMineMode(boolean isMineMode) {
		this.isMineMode = isMineMode;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Draw order sets the layering: candidate highlight first, then committed items, with the
		// live stroke on top.
		drawLastShipBoard(canvas);
		drawItems(canvas, getItems());
		drawTouchChain(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Snaps the stroke to one straight candidate and validates it. When isLine is true, all stroke
	 * points count toward the extent; otherwise only points within half a cell of the center row
	 * or column count.
	 */
	private void addResultShips(boolean isLine) {
		lastShipBard = new boolean[FIELD_SIZE][FIELD_SIZE];
		if (points.size() > 0) {
			// The average touch position is snapped to a cell, then moved back to that cell's
			// pixel center: cell c maps to (c + 0.5) / FIELD_SIZE * width.
			centerPoint = getCenterTouch();
			centerPoint.x = getColumnByPoint(centerPoint.x, getWidth());
			centerPoint.y = getColumnByPoint(centerPoint.y, getHeight());
			centerPoint.x = (int) ((1.0 * centerPoint.x + 0.5) / FIELD_SIZE * getWidth());
			centerPoint.y = (int) ((1.0 * centerPoint.y + 0.5) / FIELD_SIZE * getHeight());
			Point maxRemovedPoint = getMaxRemoved(centerPoint);
			boolean vertical = Math.pow(maxRemovedPoint.x - centerPoint.x, 2) > Math.pow(maxRemovedPoint.y - centerPoint.y, 2);
			shipRect = getShipMaxRect(centerPoint, isLine);
			boolean horizontal = shipRect.width() > shipRect.height();
			// Pixel extents on each side of the center become whole-cell counts, rounded down by
			// getColumnByPoint. The axis with more cells decides the orientation.
			int sizeTop = getColumnByPoint((centerPoint.y - shipRect.top), getHeight());
			int sizeBottom = getColumnByPoint(shipRect.bottom - centerPoint.y, getHeight());
			int sizeLeft = getColumnByPoint((centerPoint.x - shipRect.left), getWidth());
			int sizeRight = getColumnByPoint(shipRect.right - centerPoint.x, getWidth());
			boolean isHorizontal = (sizeTop + sizeBottom) < (sizeLeft + sizeRight);
			Point centerCell = new Point();
			centerCell.x = getColumnByPoint(centerPoint.x, getWidth());
			centerCell.y = getColumnByPoint(centerPoint.y, getHeight());
			// Each span is trimmed to the longest length that still has quota, cutting the longer
			// side first. For example, left 2 and right 1 with a maximum of 3 gives a span of 3,
			// which is more than 2, so left drops to 1 and the ship covers cells center-1 to
			// center+1.
			int maxAvailableSipSize = getMaxAvailableSipSize((sizeLeft + sizeRight) + 1);
			while ((sizeLeft + sizeRight) > (maxAvailableSipSize - 1)) {
				if (sizeLeft > sizeRight) {
					sizeLeft--;
				} else {
					sizeRight--;
				}
			}
			maxAvailableSipSize = getMaxAvailableSipSize((sizeTop + sizeBottom) + 1);
			while ((sizeTop + sizeBottom) > (maxAvailableSipSize - 1)) {
				if (sizeTop > sizeBottom) {
					sizeTop--;
				} else {
					sizeBottom--;
				}
			}
			if (isHorizontal) {
				for (int i = centerCell.x - sizeLeft; i <= centerCell.x + sizeRight; i++) {
					// getCorrectIndex keeps the run inside the grid when the center sits near an
					// edge.
					lastShipBard[getCorrectIndex(i)][getCorrectIndex(centerCell.y)] = true;
				}
			} else {
				for (int i = centerCell.y - sizeTop; i <= centerCell.y + sizeBottom; i++) {
					lastShipBard[getCorrectIndex(centerCell.x)][getCorrectIndex(i)] = true;
				}
			}
			boolean isCorrect = cheachShip(lastShipBard);
			if (isCorrect) {
				Point start = getShipStart(lastShipBard);
				Point end = getShipEnd(lastShipBard);
				// Because cheachShip only passes a single row or column, the larger coordinate
				// difference plus one is the cell count.
				int length = Math.max((-start.x + end.x), (-start.y + end.y)) + 1;
				onAddShip(lastShipBard, length, start, end);
			}
		}
	}

	/**
	 * Returns true only for a gap-free straight run within the length limits. Each failure sends
	 * exactly one error and stops there. start and end are the bounding box of the true cells, and
	 * both are null for an empty grid.
	 */
	private boolean cheachShip(boolean[][] ships) {
		boolean result = false;
		Point start = getShipStart(ships);
		Point end = getShipEnd(ships);
		if ((start != null) && (end != null)) {
			int length = Math.max((-start.x + end.x), (-start.y + end.y)) + 1;
			// Both coordinates differ, so the box is wider than one cell in both directions.
			if (((start.x != end.x) && (start.y != end.y))) {
				notifyError(R.string.ship_too_fat);
			} else if (isMineMode && (length > 1)) {
				notifyError(R.string.mine_too_big);
			} else if (length > MAX_SHIP_LENGTH) {
				notifyError(R.string.ship_too_long);
			} else {
				// Every cell inside the box has to be set; one empty cell means the stroke marked
				// two separate runs.
				for (int x = start.x; x <= end.x; x++) {
					for (int y = start.y; y <= end.y; y++) {
						if (!ships[x][y]) {
							notifyError(R.string.ship_has_holls);
							return result;
						}
					}
				}
				for (int x = 0; x < ships.length; x++) {
					for (int y = 0; y < ships.length; y++) {
						if (ships[x][y]) {
							if ((x < start.x) || (x > end.x) || (y < start.y) || (y > end.y)) {
								notifyError(R.string.cant_recognize_ship);
								return result;
							}
						}
					}
				}
				return true;
			}
		} else {
			notifyError(R.string.cant_recognize_ship);
		}
		return result;
	}

	/**
	 * Resets in place, so the highlight vanishes on the next draw.
	 */
	private void clearLastShipBard() {
		for (int x = 0; x < lastShipBard.length; x++) {
			for (int y = 0; y < lastShipBard.length; y++) {
				lastShipBard[x][y] = false;
			}
		}
	}

	private void drawLastShipBoard(Canvas canvas) {
		Paint paint = new Paint();
		paint.setColor(getContext().getResources().getColor(R.color.history_bg_color_1));
		for (int x = 0; x < lastShipBard.length; x++) {
			for (int y = 0; y < lastShipBard.length; y++) {
				if (lastShipBard[x][y]) {
					// Cell bounds use integer division, the same way getRectResult does, so the
					// highlight lines up with the committed cells.
					canvas.drawRect(new Rect(x * getWidth() / FIELD_SIZE, y * getHeight() / FIELD_SIZE,
							(x + 1) * getWidth() / FIELD_SIZE, (y + 1) * getHeight() / FIELD_SIZE), paint);
				}
			}
		}
	}

	private void drawTouchChain(Canvas canvas) {
		Paint paint = new Paint();
		paint.setColor(getContext().getResources().getColor(R.color.text_color));
		paint.setStrokeWidth(3f);
		paint.setAntiAlias(true);
		// Joins consecutive samples into a polyline. A single point draws nothing.
		for (int i = 1; i < points.size(); i++) {
			Point point = points.get(i);
			Point previousPoint = points.get(i - 1);
			canvas.drawLine(point.x, point.y, previousPoint.x, previousPoint.y, paint);
		}
	}

	/**
	 * Integer mean of the stroke points. It needs a non-empty list; addResultShips checks this
	 * before calling.
	 */
	private Point getCenterTouch() {
		Point centerPoint = new Point(0, 0);
		for (Point point : points) {
			centerPoint.x += point.x;
			centerPoint.y += point.y;
		}
		centerPoint.x = centerPoint.x / points.size();
		centerPoint.y = centerPoint.y / points.size();
		return centerPoint;
	}

	/**
	 * Turns a pixel coordinate into a cell index clamped to 0..FIELD_SIZE-1. It is also used to
	 * turn pixel distances into whole-cell counts.
	 */
	private int getColumnByPoint(int point, int size) {
		return Math.max(0, Math.min(((point * FIELD_SIZE) / size), FIELD_SIZE - 1));
	}

	private int getCorrectIndex(int i) {
		return i < 0 ? 0 : i >= FIELD_SIZE ? FIELD_SIZE - 1 : i;
	}

	/**
	 * Walks forward while the right or lower neighbour is set and returns the last cell reached.
	 * Bounds checks keep the walk inside the grid.
	 */
	private Point getEndOfShip(boolean[][] resultShip, int x, int y) {
		while ((x + 1 < resultShip.length && resultShip[x + 1][y]) || (y + 1 < resultShip.length && resultShip[x][y + 1])) {
			if (x + 1 < resultShip.length && resultShip[x + 1][y]) {
				x++;
			}
			if (x < resultShip.length && y + 1 < resultShip.length && resultShip[x][y + 1]) {
				y++;
			}
			if (x >= resultShip.length || y >= resultShip.length) {
				x = x < resultShip.length ? x : resultShip.length - 1;
				y = y < resultShip.length ? y : resultShip.length - 1;
				break;
			}
		}
		return new Point(x, y);
	}

	private double getLength(Point point, Point point2) {
		return Math.sqrt(Math.pow((point.x - point2.x), 2) + Math.pow((point.y - point2.y), 2));
	}

	/**
	 * Searches from min(maxZise, 4) down to 2 for the first length with quota left, and falls back
	 * to 1. For example, with the 4-cell ship already placed and maxZise 5, it skips 4 and returns
	 * 3. Quota for length 1 is not checked here; onAddShip does that.
	 */
	private int getMaxAvailableSipSize(int maxZise) {
		int[] shipsCount = getShipsCount();
		int result = 1;
		for (int i = Math.min(maxZise, MAX_SHIP_LENGTH); i > 1; i--) {
			if (SHIPS_LIMIT[i] - shipsCount[i] > 0) {
				result = i;
				break;
			}
		}
		return result;
	}

	private Point getMaxRemoved(Point centerPoint) {
		Point resultPoint = null;
		double resultLength = Double.MAX_VALUE;
		for (Point point : points) {
			if (resultPoint == null) {
				resultPoint = point;
			}
			double length = Math.pow(resultPoint.x - point.x, 2) + Math.pow(resultPoint.y - point.y, 2);
			if (resultLength > length) {
				resultPoint = point;
				resultLength = length;
			}
		}
		return resultPoint;
	}

	/**
	 * Pixel rectangle of cell (x, y), used to test which cell a stroke point lies in.
	 */
	private Rect getRectResult(int x, int y) {
		int width = getWidth();
		int height = getHeight();
		return new Rect(x * width / FIELD_SIZE, y * height / FIELD_SIZE, (x + 1) * width / FIELD_SIZE,
				(y + 1) * height / FIELD_SIZE);
	}

	/**
	 * Returns the largest x and largest y over all true cells, combined into one point, which is
	 * the bottom-right corner of the bounding box.
	 */
	private Point getShipEnd(boolean[][] ships) {
		Point end = null;
		for (int x = 0; x < ships.length; x++) {
			for (int y = 0; y < ships.length; y++) {
				if (ships[x][y]) {
					if (end == null) {
						end = new Point(x, y);
					}
					if ((end.x < x || end.y < y)) {
						end = new Point(Math.max(x, end.x), Math.max(y, end.y));
					}
				}
			}
		}
		return end;
	}

	/**
	 * For each side, keeps the stroke point farthest from the center on that side. Unless isLine
	 * is set, that point must also lie within half a cell of the center's row or column. Sides
	 * with no such point stay at the center, which gives zero extent.
	 */
	private Rect getShipMaxRect(Point centerPoint, boolean isLine) {
		Point top = new Point(centerPoint);
		Point bottom = new Point(centerPoint);
		Point right = new Point(centerPoint);
		Point left = new Point(centerPoint);
		for (Point point : points) {
			if (point.y <= centerPoint.y && Math.pow(top.y - centerPoint.y, 2) < Math.pow(point.y - centerPoint.y, 2)
					&& (Math.abs(point.x - centerPoint.x) < getWidth() / FIELD_SIZE / 2 || isLine)) {
				top = point;
			}
			if (point.y >= centerPoint.y && Math.pow(bottom.y - centerPoint.y, 2) < Math.pow(point.y - centerPoint.y, 2)
					&& (Math.abs(point.x - centerPoint.x) < getWidth() / FIELD_SIZE / 2 || isLine)) {
				bottom = point;
			}
			if (point.x <= centerPoint.x && Math.pow(left.x - centerPoint.x, 2) < Math.pow(point.x - centerPoint.x, 2)
					&& (Math.abs(point.y - centerPoint.y) < getHeight() / FIELD_SIZE / 2 || isLine)) {
				left = point;
			}
			if (point.x >= centerPoint.x && Math.pow(right.x - centerPoint.x, 2) < Math.pow(point.x - centerPoint.x, 2)
					&& (Math.abs(point.y - centerPoint.y) < getHeight() / FIELD_SIZE / 2 || isLine)) {
				right = point;
			}
		}
		return new Rect(left.x, top.y, right.x, bottom.y);
	}

	private ArrayList<ShipItem> getShips() {
		return getShips(resultShips);
	}

	/**
	 * Works on a copy with the mine cell left out, so the caller's grid is untouched and the mine
	 * is never reported as a ship.
	 */
	private ArrayList<ShipItem> getShips(boolean[][] resultShip) {
		ArrayList<ShipItem> result = null;
		boolean[][] localShip = new boolean[FIELD_SIZE][FIELD_SIZE];
		for (int x = 0; x < FIELD_SIZE; x++) {
			for (int y = 0; y < FIELD_SIZE; y++) {
				if ((mine == null) || (mine.x != x) || (mine.y != y)) {
					localShip[x][y] = resultShip[x][y];
				}
			}
		}
		result = new ArrayList<ShipItem>();
		for (int x = 0; x < FIELD_SIZE; x++) {
			for (int y = 0; y < FIELD_SIZE; y++) {
				// Each found run is cleared from the copy right away, so later scan steps cannot
				// report the same ship twice.
				if (localShip[x][y]) {
					Point start = getStartOfShip(localShip, x, y);
					Point end = getEndOfShip(localShip, x, y);
					result.add(new ShipItem(start, end));
					for (int x2 = start.x; x2 <= end.x; x2++) {
						for (int y2 = start.y; y2 <= end.y; y2++) {
							localShip[x2][y2] = false;
						}
					}
				}
			}
		}
		return result;
	}

	private int getShipsCountBySize(int size) {
		int result = 0;
		ArrayList<ShipItem> ships = getShips(resultShips);
		for (ShipItem ship : ships) {
			if (ship.getLength() == size) {
				result++;
			}
		}
		return result;
	}

	/**
	 * Mirror of getShipEnd: the smallest x and smallest y over all true cells, which is the
	 * top-left corner.
	 */
	private Point getShipStart(boolean[][] ships) {
		Point start = null;
		for (int x = 0; x < ships.length; x++) {
			for (int y = 0; y < ships.length; y++) {
				if (ships[x][y]) {
					if (start == null) {
						start = new Point(x, y);
					}
					if ((start.x > x || start.y > y)) {
						start = new Point(Math.min(x, start.x), Math.min(y, start.y));
					}
				}
			}
		}
		return start;
	}

	/**
	 * Walks backward while the left or upper neighbour is set. Math.max keeps index 0 from
	 * stepping to -1, and at the edge it re-reads cell 0 itself.
	 */
	private Point getStartOfShip(boolean[][] resultShip, int x, int y) {
		while (resultShip[Math.max(0, (x - 1))][Math.max(0, y)] || resultShip[Math.max(0, x)][Math.max(0, (y - 1))]) {
			if (resultShip[Math.max(0, (x - 1))][Math.max(0, y)]) {
				x--;
			}
			if (resultShip[Math.max(0, x)][Math.max(0, (y - 1))]) {
				y--;
			}
			if (x < 0 || y < 0) {
				y = y < 0 ? 0 : y;
				x = x < 0 ? 0 : x;
				break;
			}
		}
		return new Point(x, y);
	}

	/**
	 * Path length of the stroke, the sum of the segment lengths.
	 */
	private double getTotalLength() {
		double length = 0d;
		for (int i = 1; i < points.size(); i++) {
			Point point = points.get(i);
			Point previousPoint = points.get(i - 1);
			length += getLength(point, previousPoint);
		}
		return length;
	}

	private boolean isLineDraw() {
		int pointX = -1;
		int pointY = -1;
		for (int x = 0; x < FIELD_SIZE; x++) {
			for (int y = 0; y < FIELD_SIZE; y++) {
				Rect rect = getRectResult(x, y);
				for (Point point : points) {
					if (rect.contains(point.x, point.y)) {
						if (pointX < 0) {
							pointX = x;
						}
						if (pointY < 0) {
							pointY = y;
						}
						if (resultShips[x][y] || ((pointY != y) && (pointX != x))) {
							return false;
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * First inserts midpoints until consecutive points are at most half a cell apart, so a fast
	 * swipe cannot skip over a cell. The i-- re-checks the newly shorter pair. For example, with a
	 * 40 px cell, a 50 px gap splits into two 25 px gaps and then into 12–13 px gaps. Returns true
	 * once any point lies in an occupied cell.
	 */
	private boolean isShipCross() {
		if (points.size() > 1) {
			int cellWidth = Math.min(getHeight() / FIELD_SIZE, getWidth() / FIELD_SIZE);
			for (int i = 0; i < points.size() - 1; i++) {
				Point start = points.get(i);
				Point end = points.get(i + 1);
				if (getLength(start, end) > cellWidth / 2) {
					Point middle = new Point((start.x + end.x) / 2, (start.y + end.y) / 2);
					points.add(i + 1, middle);
					i--;
				}
			}
			for (int x = 0; x < FIELD_SIZE; x++) {
				for (int y = 0; y < FIELD_SIZE; y++) {
					Rect rect = getRectResult(x, y);
					for (Point point : points) {
						if (rect.contains(point.x, point.y) && resultShips[x][y]) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Does nothing when no listener is set.
	 */
	private void notifyError(int resId) {
		if (listener != null) {
			listener.onError(getContext().getResources().getString(resId));
		}
	}

	// Short or curled strokes place a ship; long straight strokes either
	// erase the ships they cross or place a ship along the line.
	private void obteinEvent() {
		if (points.size() > 0) {
			double total = getTotalLength();
			double diff = getLength(points.get(0), points.get(points.size() - 1));
			// A single tap has a total of 0, which makes the ratio 0/0. That result fails the
			// first test, but the tap still gets here through the shorter-than-a-cell check.
			if (((diff / total) <= MIN_LENGTH_DIFF) || (total < getWidth() / FIELD_SIZE)) {
				addResultShips(false);
			} else {
				if (isShipCross()) {
					removeResultShips();
				} else {
					addResultShips(true);
				}
			}
		}
	}

	/**
	 * Checks the quota and the no-contact rule and commits the candidate. Mine mode skips the
	 * quota check but allows only one mine.
	 */
	private void onAddShip(boolean[][] ships, int length, Point start, Point end) {
		int count = getShipsCountBySize(length);
		// For example, with three 2-cell ships already placed, a fourth fails because 3 is not
		// less than SHIPS_LIMIT[2].
		if ((count < SHIPS_LIMIT[length]) || isMineMode) {
			if (isMineMode && (mine != null)) {
				notifyError(R.string.mine_already_setted);
			} else {
				for (int x = 0; x < FIELD_SIZE; x++) {
					for (int y = 0; y < FIELD_SIZE; y++) {
						// Every candidate cell must have an empty 3x3 block around it in
						// resultShips, so ships do not touch even at corners.
						if (ships[x][y] && (shipsCount(resultShips, x, y) != 0)) {
							notifyError(R.string.ships_must_not_contact);
							return;
						}
					}
				}
				for (int x = 0; x < FIELD_SIZE; x++) {
					for (int y = 0; y < FIELD_SIZE; y++) {
						if (ships[x][y]) {
							resultShips[x][y] = true;
							if (isMineMode) {
								// Mine mode only reaches here with a single-cell candidate, so
								// this records that one cell.
								mine = new Point(x, y);
							}
						}
					}
				}
				if (listener != null) {
					listener.onAddShip();
				}
			}
		} else {
			notifyError(R.string.too_many_ships_this_type);
		}
	}

	/**
	 * Removes every committed run that a touched cell hits, and clears the mine if its cell was
	 * touched. The listener is called even when nothing was removed.
	 */
	private void onRemoveShips(boolean[][] removed) {
		for (int x = 0; x < FIELD_SIZE; x++) {
			for (int y = 0; y < FIELD_SIZE; y++) {
				if (removed[x][y] && resultShips[x][y]) {
					removeRecursive(resultShips, x, y);
					if ((mine != null) && (mine.x == x) && (mine.y == y)) {
						mine = null;
					}
				}
			}
		}
		if (listener != null) {
			listener.onRemoveShips();
		}
	}

	/**
	 * Clears the straight runs going out from (x, y) in all four directions, and then the cell
	 * itself. That erases a whole straight ship from any one of its cells.
	 */
	private void removeRecursive(boolean[][] ships, int x, int y) {
		for (int i = x + 1; (i < ships.length) && ships[i][y]; i++) {
			ships[i][y] = false;
		}
		for (int i = x - 1; (i >= 0) && ships[i][y]; i--) {
			ships[i][y] = false;
		}
		for (int i = y + 1; (i < ships.length) && ships[x][i]; i++) {
			ships[x][i] = false;
		}
		for (int i = y - 1; (i >= 0) && ships[x][i]; i--) {
			ships[x][i] = false;
		}
		ships[x][y] = false;
	}

	/**
	 * Densifies the stroke the same way isShipCross does, then builds a mask of every cell the
	 * stroke touches. The local grid here hides the field of the same name.
	 */
	private void removeResultShips() {
		if (points.size() > 1) {
			int cellWidth = Math.min(getHeight() / FIELD_SIZE, getWidth() / FIELD_SIZE);
			for (int i = 0; i < points.size() - 1; i++) {
				Point start = points.get(i);
				Point end = points.get(i + 1);
				if (getLength(start, end) > cellWidth / 2) {
					Point middle = new Point((start.x + end.x) / 2, (start.y + end.y) / 2);
					points.add(i + 1, middle);
					i--;
				}
			}
			boolean[][] resultShips = new boolean[FIELD_SIZE][FIELD_SIZE];
			for (int x = 0; x < FIELD_SIZE; x++) {
				for (int y = 0; y < FIELD_SIZE; y++) {
					Rect rect = getRectResult(x, y);
					for (Point point : points) {
						if (rect.contains(point.x, point.y)) {
							resultShips[x][y] = true;
						}
					}
				}
			}
			// The highlight is cleared so a stale candidate is not left drawn after erasing.
			clearLastShipBard();
			onRemoveShips(resultShips);
		}
	}

	/**
	 * Counts set cells in the 3x3 block around (posX, posY), including the cell itself. Offsets
	 * past the far edge are skipped, and negative ones are clamped to 0, so they re-read a cell
	 * that is already inside the block.
	 */
	private int shipsCount(boolean[][] ships, int posX, int posY) {
		int count = 0;
		for (int x = -1; x < 2; x++) {
			for (int y = -1; y < 2; y++) {
				if (((posX + x) < FIELD_SIZE) && ((posY + y) < FIELD_SIZE)
						&& ships[Math.max(0, posX + x)][Math.max(0, posY + y)]) {
					count++;
				}
			}
		}
		return count;
	}

}
