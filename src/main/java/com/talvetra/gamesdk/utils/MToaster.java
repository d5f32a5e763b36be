/*
 * Wraps the package's Toaster to center its toast and to show longer short messages for longer.
 * getInstance creates the toast up front, because showMsg and onClick use the inherited toast
 * field directly.
 */
package com.talvetra.gamesdk.utils;

import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

class MToaster extends Toaster implements View.OnClickListener {

	@Override
	protected void makeNewToast() {
		super.makeNewToast();
		// Centers the toast with an x offset of -1 and no y offset.
		toast.setGravity(Gravity.CENTER, -1, 0);
	}

	static MToaster getInstance() {
		MToaster toaster = new MToaster();
		toaster.makeNewToast();
		
		return toaster;
	}

	@Override
	void showMsg(String msg, boolean newToast, int duration) {
		// On versions before Ice Cream Sandwich, the current toast is cancelled before its text is
		// replaced.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			toast.cancel();
		}
		if (newToast) {
			makeNewToast();
		}
		toast.setText(msg);
		// A short message over 9 characters is shown long: a 10-character text with LENGTH_SHORT
		// becomes LENGTH_LONG, while a 9-character one keeps the given duration.
		if (null!=msg && msg.length()>9 && duration == Toast.LENGTH_SHORT) {
			toast.setDuration(Toast.LENGTH_LONG);
			
		}
		else {
			toast.setDuration(duration);
		}

		toast.show();

	}

	@Override
	public void onClick(View v) {
		// When set as a view's click listener, a tap on that view dismisses the current toast.
		toast.cancel();
	}
}
