/*
 * Hosts the player search screen from the main layout and intercepts the back key. Back opens an
 * ExitDialog for a result under REQUEST_CODE_EXIT instead of closing, and the activity finishes
 * only when that dialog returns RESULT_OK.
 */
package com.quararix.android.apps.battleship.ui.players;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.quararix.android.apps.battleship.R;
import com.quararix.android.apps.battleship.ui.BaseActivity;
import com.quararix.android.apps.battleship.ui.dialog.ExitDialog;

public class PlayersSearchActivity extends BaseActivity {

	private static final int REQUEST_CODE_EXIT = 1;

	public static void show(Context context) {
		// With CLEAR_TOP, activities stacked above an existing instance are closed, so it is
		// reused rather than duplicated.
		context.startActivity(new Intent(context, PlayersSearchActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;

		// Returning true consumes the back key, so the default finish does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ExitDialog.startForResult(this, REQUEST_CODE_EXIT);
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (REQUEST_CODE_EXIT == requestCode) {
			// Any other result code from the exit dialog leaves the activity open.
			if (RESULT_OK == resultCode)
				finish();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

}
