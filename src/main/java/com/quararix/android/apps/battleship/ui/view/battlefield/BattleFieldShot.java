/*
 * Draws a shooting grid on top of the base BattleField drawing and turns touches into shots. Each
 * finger lift is scaled to a cell and reported to the ShootListener. The persistent items are
 * drawn at full strength, while the temporary items fade out over three seconds. showTempItems
 * stamps a start time and begins a self-rescheduling tick. onDraw reads that same timestamp to
 * pick the alpha, and the tick drops the temporary list once the delay has passed.
 */
package com.quararix.android.apps.battleship.ui.view.battlefield;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public class BattleFieldShot extends BattleField {

	private static final long TEMP_UPDATE_DELAY = 100L;
	private static final long TEMP_SHOWED_DELAY = 3000L;
	
	// ---------------------------------------------------
	//	Fields
	private List<Item> items = new ArrayList<Item>();
	private ShootListener listener;
	private List<Item> tempItems = null;
	private long tempItemsShowed = 0;
	
	
	// ---------------------------------------------------
	//	Cinstructors
	public BattleFieldShot(Context context) {
		super(context);
	}

	public BattleFieldShot(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BattleFieldShot(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	
	
	// ---------------------------------------------------
	//	Getters & Setters
	public List<Item> getItems() {
		return items;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A cancelled gesture fires no shot: the finger was not lifted to shoot.
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			// The touch point is scaled against the view size. A finger released at or past the
			// far edge gives FIELD_SIZE or more, and one far outside can give a negative value, so
			// both ends are clamped to a valid cell.
			int x = (int) (event.getX() * FIELD_SIZE / getWidth());
			int y = (int) (event.getY() * FIELD_SIZE / getHeight());
			x = x < FIELD_SIZE ? x : FIELD_SIZE - 1;
			y = y < FIELD_SIZE ? y : FIELD_SIZE - 1;
			x = x < 0 ? 0 : x;
			y = y < 0 ? 0 : y;
			if (listener != null) {
				listener.onShoot(x, y);
			}
		}
		
		// Returning true consumes the whole gesture, so the later ACTION_UP is delivered here.
		return true;
	}

	public void setItems(List<Item> items) {
		this.items = items;
	}

	public void setOnShootListener(ShootListener listener) {
		this.listener = listener;
	}
	
	public void showTempItems(List<Item> items) {
		tempItemsShowed = System.currentTimeMillis();
		tempItems = items;
		updateTempItems();
	}

	
	
	// ---------------------------------------------------
	//	Overriden methods
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (items != null) {
			drawItems(canvas, items);
		}
		if (tempItems != null) {
			long current = System.currentTimeMillis();
			long d = current - tempItemsShowed;
			// Alpha falls linearly from MAX_ALPHA to 0: at d = 1500 ms it is MAX_ALPHA / 2. The
			// clamp holds it in range once d passes TEMP_SHOWED_DELAY.
			drawItems(canvas, tempItems, (int) Math.max(0, Math.min(MAX_ALPHA, MAX_ALPHA - MAX_ALPHA * d / TEMP_SHOWED_DELAY)));
		}
	}
	
	
	// ---------------------------------------------------
	//	Private methods
	private void updateTempItems() {
		// Invalidating before the expiry check also requests the frame that erases the items after
		// tempItems is cleared below.
		invalidate();
		long current = System.currentTimeMillis();
		if (current - tempItemsShowed > TEMP_SHOWED_DELAY) {
			tempItems = null;
			tempItemsShowed = 0;
		} else {
			// A Handler built this way binds to the calling thread's Looper, so showTempItems must
			// run on a Looper thread such as the UI thread.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					updateTempItems();
				}
			}, TEMP_UPDATE_DELAY);
		}
	}
}
