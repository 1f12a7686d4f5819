/*
 * Robolectric tests of NBGSNativeUtil's device queries, notifications, alarms, system UI, activity
 * indicator, toast and network check. SetUp builds a fresh activity and takes its notification and
 * alarm managers for the checks. It also binds NBGSNativeUtil to that activity under the object
 * name GameObject. TearDown stops any activity indicator, so none carries into the next test.
 * Messages to the game are read from the log tag Unity. Idle runs the main looper, so posted work,
 * broadcasts included, is done before an assertion.
 */
package net.selnolor.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NBGSNativeUtilTest {
	private Activity mActivity;
	private NotificationManager mNotifications;
	private AlarmManager mAlarms;

	@Before
	public void SetUp() {
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		mNotifications = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
		mAlarms = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
		NBGSNativeUtil.Init(mActivity, "GameObject");
	}

	@After
	public void TearDown() {
		NBGSNativeUtil.StopActivityIndicator();
	}

	private static String LastUnityMessage() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
		return logs.get(logs.size() - 1).msg;
	}

	private static void Idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void UnitySendMsgReachesTheObjectNamedInInit() {
		NBGSNativeUtil.UnitySendMsg("OnResult", "ok");
		assertEquals("GameObject.OnResult: ok", LastUnityMessage());
	}

	@Test
	public void DeviceAndLocaleQueries() {
		TelephonyManager tm = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setLine1Number("0312345678");
		shadowOf(tm).setSimCountryIso("jp");
		shadowOf(tm).setNetworkCountryIso("us");
		assertEquals("0312345678", NBGSNativeUtil.GetPhoneNumber());
		assertEquals("jp", NBGSNativeUtil.GetSimCountryCode());
		assertEquals("us", NBGSNativeUtil.GetNetCountryCode());
		// The expected values come from the test environment: API level 35 and version 1.0.
		assertEquals(35, NBGSNativeUtil.GetSDKVersion());
		assertEquals("1.0", NBGSNativeUtil.GetBundleVersion());

		Locale saved = Locale.getDefault();
		try {
			// Language gives language_COUNTRY ("ja_JP"), while country gives the three-letter ISO
			// code ("JPN").
			Locale.setDefault(Locale.JAPAN);
			assertEquals("ja_JP", NBGSNativeUtil.GetSystemLanguage());
			assertEquals("JPN", NBGSNativeUtil.GetSystemCountry());
			// A country with no three-letter code, XZ here, must give an empty string rather than
			// an error.
			Locale.setDefault(new Locale("en", "XZ"));
			assertEquals("", NBGSNativeUtil.GetSystemCountry());
		} finally {
			// Restoring in finally keeps the changed default from leaking into later tests when an
			// assertion fails.
			Locale.setDefault(saved);
		}
	}

	@Test
	public void SetNotificationPostsAndReplacesByIdAndOpensNotiResult() {
		// The icon is named as a drawable, bg_indicator, and resolved to its resource ID.
		NBGSNativeUtil.SetNotification(7, "bg_indicator", "Title", "Msg");
		Notification n = shadowOf(mNotifications).getNotification(7);
		assertEquals("Title", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Msg", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(R.drawable.bg_indicator, n.getSmallIcon().getResId());

		// Posting again with ID 7 replaces the first notification, and a null icon name falls back
		// to app_icon.
		NBGSNativeUtil.SetNotification(7, null, "Second", "Msg");
		assertEquals(1, shadowOf(mNotifications).size());
		n = shadowOf(mNotifications).getNotification(7);
		assertEquals("Second", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(R.drawable.app_icon, n.getSmallIcon().getResId());

		NBGSNativeUtil.SetNotification(8, "", "Third", "Msg");
		assertEquals(R.drawable.app_icon, shadowOf(mNotifications).getNotification(8).getSmallIcon().getResId());

		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		// A tap opens NBGSNotiResult, which forwards the ID to the game.
		assertEquals(NBGSNotiResult.class.getName(), open.getComponent().getClassName());
		assertEquals(8, open.getIntExtra("ID", -1));
	}

	@Test
	public void ScheduledAlarmPostsTheNotificationWhenItFires() throws Exception {
		long now = System.currentTimeMillis();
		// The second call reuses ID 3; the checks below expect only its alarm, set for 2 hours and
		// 30 seconds from now.
		NBGSNativeUtil.ScheduleLocalNotification(3, "", "Old", "Old", 1, 0, false);
		NBGSNativeUtil.ScheduleLocalNotification(3, "", "Title", "Msg", 2, 30, true);

		// Scheduling enables NBGSAlarmReceiver, the component that both the alarm and the boot
		// broadcast reach.
		ComponentName receiver = new ComponentName(mActivity, NBGSAlarmReceiver.class);
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				mActivity.getPackageManager().getComponentEnabledSetting(receiver));

		ScheduledAlarm alarm = shadowOf(mAlarms).getNextScheduledAlarm();
		// Hour 2 and second 30 give now + 2 × 3,600,000 + 30,000 = now + 7,230,000 ms. The 1000 ms
		// tolerance covers the time between reading now and scheduling.
		assertEquals(now + 2 * 3600000L + 30000L, alarm.getTriggerAtMs(), 1000);
		// REPEAT true makes it a daily repeating alarm.
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

		// Firing the alarm sends its broadcast; Idle delivers it to the receiver, which posts
		// notification 3.
		alarm.operation.send();
		Idle();
		Notification n = shadowOf(mNotifications).getNotification(3);
		assertEquals("Title", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

		// 0 hours and 10 seconds give now + 10,000 ms; peek leaves the alarm on the list, unlike
		// getNextScheduledAlarm.
		NBGSNativeUtil.ScheduleLocalNotification(4, "", "Title", "Msg", 0, 10, false);
		ScheduledAlarm once = shadowOf(mAlarms).peekNextScheduledAlarm();
		assertEquals(now + 10000L, once.getTriggerAtMs(), 1000);
		// An interval of 0 marks a one-shot alarm.
		assertEquals(0, once.getIntervalMs());
	}

	@Test
	public void BootReschedulesOnlyRepeatingAlarmsAndPostsNothing() {
		// Enables the receiver for the boot broadcast, which loses the alarm.
		NBGSNativeUtil.ScheduleLocalNotification(1, "", "Title", "Msg", 1, 0, true);
		// Taking the alarm off the shadow's list leaves it empty, so later counts see only what
		// the boot broadcasts schedule.
		shadowOf(mAlarms).getNextScheduledAlarm();

		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		// The receiver reads the notification's data from these extras of the boot intent itself.
		boot.putExtra("ID", 5).putExtra("TITLE", "Title").putExtra("MSG", "Msg").putExtra("HOUR", 1)
				.putExtra("REPEAT", true);
		mActivity.sendBroadcast(boot);
		Idle();
		// This also removes the alarm from the list, so the count below starts from zero.
		ScheduledAlarm alarm = shadowOf(mAlarms).getNextScheduledAlarm();
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		assertEquals(5, shadowOf(alarm.operation).getSavedIntent().getIntExtra("ID", -1));

		// Without REPEAT true, or with only an ID, boot schedules nothing, and boot never posts a
		// notification.
		mActivity.sendBroadcast(boot.putExtra("REPEAT", false));
		mActivity.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).putExtra("ID", 6));
		Idle();
		assertEquals(0, shadowOf(mAlarms).getScheduledAlarms().size());
		assertEquals(0, shadowOf(mNotifications).size());

		mActivity.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Idle();
		assertEquals(2, shadowOf(mAlarms).getScheduledAlarms().size());
	}

	@Test
	public void ClearNotificationCancelsOnlyThatId() {
		NBGSNativeUtil.ScheduleLocalNotification(1, "", "One", "Msg", 1, 0, false);
		NBGSNativeUtil.ScheduleLocalNotification(2, "", "Two", "Msg", 1, 0, false);
		// Cancels the alarm for ID 1 and leaves the one for ID 2.
		NBGSNativeUtil.ClearNotification(1);

		List<ScheduledAlarm> alarms = shadowOf(mAlarms).getScheduledAlarms();
		assertEquals(1, alarms.size());
		assertEquals(2, shadowOf(alarms.get(0).operation).getSavedIntent().getIntExtra("ID", -1));
	}

	@Test
	public void HideSystemUIHidesActionBarAndSetsImmersiveFlags() {
		assertTrue(mActivity.getActionBar().isShowing());
		NBGSNativeUtil.HideSystemUI();
		// Runs whatever the call posted to the main looper before the checks.
		Idle();
		assertFalse(mActivity.getActionBar().isShowing());
		// The whole set of visibility flags is compared as one int.
		assertEquals(5894, mActivity.getWindow().getDecorView().getSystemUiVisibility());
	}

	@Test
	public void ActivityIndicatorShowsOneDialogUntilStopped() throws Exception {
		NBGSNativeUtil.StartActivityIndicator();
		// A second start while one indicator is shown adds no dialog.
		NBGSNativeUtil.StartActivityIndicator();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		Dialog first = ShadowDialog.getLatestDialog();
		assertTrue(first.isShowing());

		NBGSNativeUtil.StopActivityIndicator();
		assertFalse(first.isShowing());
		// After a stop, a start makes a new dialog rather than reusing the old one.
		NBGSNativeUtil.StartActivityIndicator();
		assertNotSame(first, ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		NBGSNativeUtil.StopActivityIndicator();
		// From another thread the calls take effect only once Idle runs the main looper.
		// Afterwards every dialog but the last one shown must be closed, and the last one open, as
		// the final Start leaves it.
		Thread game = new Thread(() -> {
			NBGSNativeUtil.StartActivityIndicator();
			NBGSNativeUtil.StartActivityIndicator();
			NBGSNativeUtil.StopActivityIndicator();
			NBGSNativeUtil.StartActivityIndicator();
		});
		game.start();
		game.join();
		Idle();
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (Dialog d : shown.subList(0, shown.size() - 1)) {
			assertFalse(d.isShowing());
		}
		assertTrue(shown.get(shown.size() - 1).isShowing());
	}

	@Test
	public void ActivityIndicatorWithMessageLaysOutItsText() {
		NBGSNativeUtil.StartActivityIndicator("Loading");
		// The second start with a message also adds no dialog.
		NBGSNativeUtil.StartActivityIndicator("Again");
		Idle();
		assertEquals(1, ShadowDialog.getShownDialogs().size());

		ArrayList<View> found = new ArrayList<View>();
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, "Loading",
				View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, found.size());
		// A width and height above zero show that the text was laid out, not only added.
		assertTrue(found.get(0).getWidth() > 0 && found.get(0).getHeight() > 0);
	}

	@Test
	public void ShowToastShowsShortToast() {
		NBGSNativeUtil.ShowToast("Hello");
		Idle();
		assertEquals("Hello", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
	}

	@Test
	public void IsInternetConnectedFollowsTheActiveNetwork() {
		// Robolectric starts with an active network; clearing it to null must read as no
		// connection.
		assertTrue(NBGSNativeUtil.IsInternetConnected());
		ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(NBGSNativeUtil.IsInternetConnected());
	}
}
