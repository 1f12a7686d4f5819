/*
 * Runs the plug-in once, as a game would: it builds an activity and binds NBGSNativeUtil to it as
 * NativeBridge. It then prints the answers of the device queries, schedules one notification and
 * answers one dialog. Last, it prints every message that reached the game through the UnityPlayer
 * stub's log.
 */
package net.selnolor.plugin;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Does Unity's part, and no more: makes the game's activity, hands it to Init and calls the plug-in
 * the way the game does. Run with: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
	@Test
	public void Run() {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		NBGSNativeUtil.Init(game, "NativeBridge");

		System.out.println("GetSystemLanguage: " + NBGSNativeUtil.GetSystemLanguage());
		System.out.println("GetSystemCountry: " + NBGSNativeUtil.GetSystemCountry());
		System.out.println("GetSDKVersion: " + NBGSNativeUtil.GetSDKVersion());
		System.out.println("GetBundleVersion: " + NBGSNativeUtil.GetBundleVersion());
		System.out.println("IsInternetConnected: " + NBGSNativeUtil.IsInternetConnected());

		// 0 hours and 30 seconds: the alarm is set about 30,000 ms from now, and peek reads it
		// without removing it.
		NBGSNativeUtil.ScheduleLocalNotification(1, "", "Come back", "Your crops are ready", 0, 30, false);
		AlarmManager alarms = game.getSystemService(AlarmManager.class);
		System.out.println("ScheduleLocalNotification: alarm at "
				+ Shadows.shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs());

		NBGSNativeUtil.ShowDialog("Quit?", "Leave the game?", "No", "", "Yes");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Running the main looper first lets the press reach the log before HideDialog closes the
		// dialog.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		NBGSNativeUtil.HideDialog();

		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			System.out.println("reached Unity: " + item.msg);
		}
	}
}
