/*
 * Robolectric tests of NBGSNotiResult, started with the intent that a tap on a SetNotification
 * notification would send. With a launch activity registered, it must start that activity with the
 * notification ID and finish. With none, it must start nothing and still finish.
 */
package net.selnolor.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class NBGSNotiResultTest {
	private Activity mActivity;

	@Before
	public void SetUp() {
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		NBGSNativeUtil.Init(mActivity, "GameObject");
	}

	/**
	 * Posts notification 5 and returns the intent saved in its content PendingIntent, the one a
	 * tap would start.
	 */
	private Intent TappedNotification() {
		NBGSNativeUtil.SetNotification(5, "", "Title", "Msg");
		NotificationManager nm = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(shadowOf(nm).getNotification(5).contentIntent).getSavedIntent();
	}

	@Test
	public void OpensTheGameWithTheNotificationId() {
		// Registers the activity named Game with a MAIN/LAUNCHER filter, so that
		// getLaunchIntentForPackage resolves to it.
		ComponentName game = new ComponentName(mActivity, "net.selnolor.plugin.Game");
		ShadowPackageManager pm = shadowOf(mActivity.getPackageManager());
		pm.addActivityIfNotPresent(game);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(game, launcher);

		// create runs onCreate, which does all the work.
		NBGSNotiResult result = Robolectric.buildActivity(NBGSNotiResult.class, TappedNotification()).create().get();
		Intent started = shadowOf(result).getNextStartedActivity();
		assertEquals(game, started.getComponent());
		assertEquals(5, started.getIntExtra("ID", -1));
		assertTrue(result.isFinishing());
	}

	@Test
	public void WithoutLaunchActivityJustFinishes() {
		NBGSNotiResult result = Robolectric.buildActivity(NBGSNotiResult.class, TappedNotification()).create().get();
		// No launcher is registered here, so the launch intent is null.
		assertNull(shadowOf(result).getNextStartedActivity());
		assertTrue(result.isFinishing());
	}
}
