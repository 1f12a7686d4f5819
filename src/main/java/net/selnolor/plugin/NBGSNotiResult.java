/*
 * Forwards a notification tap to the game's launch activity and closes itself at once.
 */
package net.selnolor.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened by a tapped notification of NBGSNativeUtil.SetNotification. It has no screen of its own: it
 * brings up the game, the launch activity of this package, with the notification's ID extra, and
 * finishes.
 */
public class NBGSNotiResult extends Activity {
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);

		Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());

		// A package without a launch activity yields null; then nothing starts, but finish still
		// runs.
		if (launch != null) {
			// A missing ID extra is passed on as 0.
			launch.putExtra("ID", getIntent().getIntExtra("ID", 0));
			startActivity(launch);
		}

		finish();
	}
}
