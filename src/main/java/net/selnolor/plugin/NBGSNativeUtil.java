/*
 * Static bridge that lets a Unity game call Android services: device and locale queries, hiding
 * the system bars, a modal loading indicator, toasts, alert dialogs and local notifications. Init
 * stores the activity, a main-looper handler and the Unity object name in static fields that the
 * overloads without a Context read, so it has to run first. UI work is queued onto the main
 * thread, and the indicator and dialog fields are read and set only there, so Start/Show and
 * Stop/Hide calls take effect in call order. Scheduled notifications go through AlarmManager to
 * NBGSAlarmReceiver, which calls SetNotification. Repeating ones are also saved in the NBGSAlarms
 * preferences so the receiver can set them again after boot.
 */
package net.selnolor.plugin;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.TimeZone;

public class NBGSNativeUtil {
	/**
	 * Activity set by Init; the overloads without a Context use it as their context and for
	 * runOnUiThread.
	 */
	private static Activity mActivity = null;
	/**
	 * Indicator dialog currently shown, or null; while it is set, a further StartActivityIndicator
	 * does nothing until StopActivityIndicator clears it.
	 */
	private static Dialog mIndicator = null;
	/**
	 * Alert dialog currently open, or null; ShowDialog does nothing while it is set.
	 */
	private static NBGSDialog mAlertDialog = null;
	/**
	 * Handler on the main looper, used by HideSystemUI() to run window changes on the UI thread.
	 */
	private static Handler mHandler = null;
	/**
	 * Name of the Unity game object that UnitySendMsg addresses.
	 */
	private static String mUnityObj = null;

	public static void Init(Activity _activity, String _unityObj) {
		mActivity = _activity;
		// Bound to the main looper, so posted work runs on the UI thread even when Init is called
		// from another thread.
		mHandler = new Handler(Looper.getMainLooper());
		mUnityObj = _unityObj;
	}

	/**
	 * Invokes method _method with the string _msg on the game object stored by Init; mUnityObj
	 * stays null until Init runs.
	 */
	public static void UnitySendMsg(String _method, String _msg) {
		UnityPlayer.UnitySendMessage(mUnityObj, _method, _msg);
	}

	public static String GetPhoneNumber() {
		TelephonyManager manager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
		return manager.getLine1Number();
	}

	public static String GetSystemLanguage() {
		return Locale.getDefault().toString();
	}

	/**
	 * Gives the three-letter country code of the default locale, or an empty string when
	 * getISO3Country throws because the locale has none.
	 */
	public static String GetSystemCountry() {
		String country = "";
		try {
			country = Locale.getDefault().getISO3Country();
		} catch (MissingResourceException e) {

		}
		return country;
	}

	public static String GetSimCountryCode() {
		TelephonyManager manager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
		return manager.getSimCountryIso();
	}

	public static String GetNetCountryCode() {
		TelephonyManager manager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
		return manager.getNetworkCountryIso();
	}

	public static int GetSDKVersion() {
		return android.os.Build.VERSION.SDK_INT;
	}

	/**
	 * Gives this package's versionName, or an empty string if the package manager cannot find the
	 * package.
	 */
	public static String GetBundleVersion() {
		String version = "";
		try {
			PackageInfo info = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {

		}

		return version;
	}

	public static void SetNotification(int _id, String _icon, String _title, String _msg) {
		SetNotification(mActivity, _id, _icon, _title, _msg);
	}

	/**
	 * Posts a notification at once under _id, so a later call with the same id replaces it. A null
	 * or empty _icon falls back to the drawable named app_icon, and getIdentifier turns the name
	 * into a resource id, yielding 0 when no such drawable exists.
	 */
	public static void SetNotification(Context _context, int _id, String _icon, String _title, String _msg) {
		String strIcon = _icon;

		if (_icon == null) {
			strIcon = "app_icon";
		} else if (_icon.isEmpty()) {
			strIcon = "app_icon";
		}

		NotificationCompat.Builder builder = new NotificationCompat.Builder(_context)
				.setSmallIcon(_context.getResources().getIdentifier(strIcon, "drawable", _context.getPackageName()))
				.setContentTitle(_title).setContentText(_msg).setDefaults(Notification.DEFAULT_ALL)
				.setTicker(_msg);

		// Creates an explicit intent for an Activity in your app
		Intent resultIntent = new Intent(_context, NBGSNotiResult.class);

		// These flags start NBGSNotiResult in a fresh task and clear any task the app already had;
		// the ID extra carries the notification id to it.
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		resultIntent.putExtra("ID", _id);
		// Request code 0 with FLAG_UPDATE_CURRENT makes all notifications share one PendingIntent,
		// whose ID extra each call rewrites.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(_context, 0, resultIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		builder.setContentIntent(resultPendingIntent);
		NotificationManager notificationManager = (NotificationManager) _context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		notificationManager.notify(_id, builder.build());
	}

	/**
	 * Cancels the scheduled notification alarm with the given id
	 * 
	 * @param _id
	 *            - notification id
	 */

	private static void ClearNotification(Context _context, int _id) {
		AlarmManager alarmMgr = (AlarmManager) _context.getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent(_context, NBGSAlarmReceiver.class);
		// Rebuilds the alarm's PendingIntent from ScheduleLocalNotification. PendingIntent
		// matching ignores extras, so the same receiver class and request code _id are enough to
		// find it.
		PendingIntent pIntent = PendingIntent.getBroadcast(_context, _id, intent, 0);
		alarmMgr.cancel(pIntent);
		// Dropping the saved entry keeps a later boot from scheduling the repeating alarm again.
		_context.getSharedPreferences("NBGSAlarms", Context.MODE_PRIVATE).edit().remove(String.valueOf(_id)).apply();
	}

	public static void ClearNotification(int _id) {
		ClearNotification(mActivity, _id);
	}

	/**
	 * Posts to the main-looper handler because window and view flags must be changed on the UI
	 * thread.
	 */
	public static void HideSystemUI() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				HideSystemUI(mActivity);
			}
		});
	}

	@SuppressLint("NewApi")
	public static void HideSystemUI(Activity _activity) {
		// This snippet hides the system bars.
		View decorView = _activity.getWindow().getDecorView();

		int ver = NBGSNativeUtil.GetSDKVersion();

		// From API 16 only the action bar is hidden here; below that, FLAG_FULLSCREEN hides the
		// status bar. On API 16 to 18 nothing else is hidden, since the flags below need API 19.
		if (ver >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			// Remember that you should never show the action bar if the
			// status bar is hidden, so hide that too if necessary.
			ActionBar actionBar = _activity.getActionBar();

			if (actionBar != null) {
				actionBar.hide();
			}
		} else {
			Window window = _activity.getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		if (ver >= android.os.Build.VERSION_CODES.KITKAT) {
			// Immersive sticky mode hides both bars so they show only briefly after a swipe, and
			// the LAYOUT flags let the content extend under where the bars were.
			int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			decorView.setSystemUiVisibility(uiOptions);
		}
	}

	public static void StartActivityIndicator() {
		// Skipped while an indicator exists. mIndicator is only read and assigned on the UI thread, in
		// the order of the calls.
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (mIndicator != null) {
					return;
				}
				mIndicator = new Dialog(mActivity);
				mIndicator.requestWindowFeature(Window.FEATURE_NO_TITLE);
				// An empty ViewGroup whose onLayout places nothing, giving the dialog content with
				// no children.
				ViewGroup vg = new ViewGroup(mActivity) {
					@Override
					protected void onLayout(boolean changed, int l, int t, int r, int b) {

					}
				};

				mIndicator.setContentView(vg);
				mIndicator.show();
			}
		});
	}

	/**
	 * Follows the same one-indicator rule as the version without arguments, but shows a spinner
	 * above _msg on the bg_indicator background, both centred in a full-size vertical layout.
	 */
	public static void StartActivityIndicator(final String _msg) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (mIndicator != null) {
					return;
				}
				mIndicator = new Dialog(mActivity);
				mIndicator.requestWindowFeature(Window.FEATURE_NO_TITLE);

				LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				LinearLayout.LayoutParams paramsIcon = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				LinearLayout.LayoutParams paramsMsg = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);

				FrameLayout vg = new FrameLayout(mActivity);

				vg.setLayoutParams(params);
				vg.setBackgroundResource(R.drawable.bg_indicator);
				vg.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return false;
					}
				});

				LinearLayout holder = new LinearLayout(mActivity);
				holder.setLayoutParams(params);
				holder.setOrientation(LinearLayout.VERTICAL);
				holder.setPadding(0, 0, 0, 0);
				holder.setGravity(Gravity.CENTER);

				ProgressBar pb = new ProgressBar(mActivity);
				pb.setLayoutParams(paramsIcon);
				pb.setVisibility(View.VISIBLE);
				holder.addView(pb);

				TextView msg = new TextView(mActivity);
				msg.setLayoutParams(paramsMsg);
				msg.setVisibility(View.VISIBLE);
				// The 20-pixel top padding separates the text from the spinner; the colour below
				// is an opaque light grey in ARGB.
				msg.setPadding(0, 20, 0, 0);
				msg.setText(_msg);
				msg.setTextColor(0xFFEEEEEE);
				holder.addView(msg);

				vg.addView(holder);
				mIndicator.setContentView(vg);
				mIndicator.show();
			}
		});
	}

	public static void StopActivityIndicator() {
		// Runs on the UI thread after any Start runnable queued before it.
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (mIndicator != null) {
					mIndicator.dismiss();
				}
				// Reset even when already null, so the next Start call builds a new dialog.
				mIndicator = null;
			}
		});
	}

	public static void ShowToast(final String _msg) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(mActivity, _msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Opens at most one NBGSDialog at a time. Calls made while one is open are dropped, not
	 * queued, until HideDialog destroys it and clears the field.
	 */
	public static void ShowDialog(final String _title, final String _msg, final String _left, final String _center,
			final String _right) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (mAlertDialog != null) {
					return;
				}
				mAlertDialog = new NBGSDialog(mActivity);
				mAlertDialog.Init(_title, _msg, _left, _center, _right);
			}
		});
	}

	public static void HideDialog() {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (mAlertDialog != null) {
					mAlertDialog.Destroy();
				}
				mAlertDialog = null;
			}
		});
	}

	public static void ScheduleLocalNotification(int _id, String _icon, String _title, String _msg, int _hour,
			int _interval, boolean _repeat) {
		ScheduleLocalNotification(mActivity, _id, _icon, _title, _msg, _hour, _interval, _repeat);
	}

	/**
	 * Sets an alarm for NBGSAlarmReceiver at now plus _hour hours plus _interval seconds, once or
	 * daily from then when _repeat is true. For example, _hour 2 and _interval 30 at 09:00:00 give
	 * 11:00:30. Values of zero or below add nothing, so 0 and 0 set the alarm for the current
	 * time.
	 */
	public static void ScheduleLocalNotification(Context _context, int _id, String _icon, String _title, String _msg,
			int _hour, int _interval, boolean _repeat) {
		// Device Boot Message Receiver Enable
		ComponentName receiver = new ComponentName(_context, NBGSAlarmReceiver.class);
		PackageManager pm = _context.getPackageManager();
		// Enabling the receiver lets it get BOOT_COMPLETED; DONT_KILL_APP keeps the running
		// process alive across the change.
		pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);

		AlarmManager alarmMgr = (AlarmManager) _context.getSystemService(Context.ALARM_SERVICE);

		// Every value the receiver needs travels as an extra, because it rebuilds the notification
		// from the intent alone.
		Intent intent = new Intent(_context, NBGSAlarmReceiver.class);
		intent.putExtra("ID", _id);
		intent.putExtra("ICON", _icon);
		intent.putExtra("TITLE", _title);
		intent.putExtra("MSG", _msg);
		intent.putExtra("HOUR", _hour);
		intent.putExtra("INTERVAL", _interval);
		intent.putExtra("REPEAT", _repeat);

		// Request code _id gives one alarm per id. With FLAG_UPDATE_CURRENT, the same id reuses the
		// existing PendingIntent with the new extras. The new alarm replaces the old time.
		PendingIntent pIntent = PendingIntent.getBroadcast(_context, _id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Repeating alarms are kept for NBGSAlarmReceiver, as the boot broadcast carries none.
		SharedPreferences.Editor kept = _context.getSharedPreferences("NBGSAlarms", Context.MODE_PRIVATE).edit();
		// The intent is saved as a URI that the receiver turns back into an Intent with parseUri.
		// A one-shot schedule removes any entry left by an earlier repeating one for this id.
		if (_repeat == true) {
			kept.putString(String.valueOf(_id), intent.toUri(0));
		} else {
			kept.remove(String.valueOf(_id));
		}
		kept.apply();

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(TimeZone.getDefault());
		calendar.setTimeInMillis(System.currentTimeMillis());

		// Used only for the two debug log lines around the time change.
		SimpleDateFormat sdf = new SimpleDateFormat("dd-M-yyyy hh:mm:ss");
		Log.d("Tavrino", "======");
		Log.d("Tavrino", sdf.format(calendar.getTime()));

		if (_hour > 0) {
			calendar.add(Calendar.HOUR, _hour);
		}

		if (_interval > 0) {
			calendar.add(Calendar.SECOND, _interval);
		}

		Log.d("Tavrino", sdf.format(calendar.getTime()));

		if (_repeat == true) {
			// Repeats every INTERVAL_DAY after the first trigger, so _hour and _interval only set
			// the first time; RTC_WAKEUP wakes the device for it.
			alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
					pIntent);
		} else {
			alarmMgr.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pIntent);
		}

	}

	/**
	 * Counts a network that is still connecting as connected; with no active network the result is
	 * false.
	 */
	public static boolean IsInternetConnected() {
		ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo ni = cm.getActiveNetworkInfo();

		return (ni == null ? false : ni.isConnectedOrConnecting());
	}
}
