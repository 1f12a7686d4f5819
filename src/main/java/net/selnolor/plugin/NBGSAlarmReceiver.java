package net.selnolor.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.net.URISyntaxException;

/**
 * Handles both the alarms from NBGSNativeUtil.ScheduleLocalNotification and the boot broadcast.
 * Other intents without a MSG extra produce nothing.
 */
public class NBGSAlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context _context, Intent _intent) {
		if (_intent == null) {
			return;
		}

		String action = _intent.getAction();

		// The boot broadcast carries no extras: the repeating alarms that ScheduleLocalNotification
		// kept come through again as boot intents with theirs.
		if (_intent.getExtras() == null && "android.intent.action.BOOT_COMPLETED".equals(action)) {
			for (Object alarm : _context.getSharedPreferences("NBGSAlarms", Context.MODE_PRIVATE).getAll().values()) {
				try {
					onReceive(_context, Intent.parseUri((String) alarm, 0).setAction(action));
				} catch (URISyntaxException e) {

				}
			}
			return;
		}

		int id = _intent.getExtras().getInt("ID");
		String icon = _intent.getExtras().getString("ICON");
		String title = _intent.getExtras().getString("TITLE");
		String msg = _intent.getExtras().getString("MSG");
		int hour = _intent.getExtras().getInt("HOUR");
		int interval = _intent.getExtras().getInt("INTERVAL");
		boolean repeat = _intent.getExtras().getBoolean("REPEAT");

		if (msg != null) {
			// After a boot only repeating alarms are scheduled again, counted from the boot time.
			// Any other intent posts its notification at once.
			if (action != null && action.equals("android.intent.action.BOOT_COMPLETED")) {
				if (repeat == true) {
					NBGSNativeUtil.ScheduleLocalNotification(_context, id, icon, title, msg, hour, interval, repeat);
				}
			} else {
				NBGSNativeUtil.SetNotification(_context, id, icon, title, msg);
			}
		}
	}
}
