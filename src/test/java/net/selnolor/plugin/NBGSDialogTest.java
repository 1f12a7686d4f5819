/*
 * Robolectric tests of the game dialog, driven through NBGSNativeUtil.ShowDialog and HideDialog.
 * They check which buttons appear, which word each button sends, and that only one dialog exists
 * at a time. SetUp binds NBGSNativeUtil to a fresh activity under the object name GameObject.
 * TearDown hides any dialog a test left open, so the next test starts clean. What reached the game
 * is read back from the Android log tag Unity, where the UnityPlayer stub writes object.method:
 * message.
 */
package net.selnolor.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NBGSDialogTest {
	@Before
	public void SetUp() {
		NBGSNativeUtil.Init(Robolectric.buildActivity(Activity.class).setup().get(), "GameObject");
	}

	@After
	public void TearDown() {
		NBGSNativeUtil.HideDialog();
	}

	@Test
	public void ShowsTitleMessageAndOnlyLabelledButtons() {
		NBGSNativeUtil.ShowDialog("Title", "Message", "No", "", "Yes");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Title", shadowOf(dialog).getTitle().toString());
		assertEquals("Message", shadowOf(dialog).getMessage().toString());
		assertEquals("No", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		// The empty center label leaves the neutral button in place but hidden (GONE), rather than
		// absent.
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
		assertEquals("Yes", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

		// Back does not close it behind the game's back.
		dialog.onBackPressed();
		assertTrue(dialog.isShowing());
	}

	@Test
	public void EachButtonReachesTheGameWithItsWord() {
		int[] buttons = { DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL,
				DialogInterface.BUTTON_POSITIVE };
		String[] words = { "left", "center", "right" };

		for (int i = 0; i < buttons.length; i++) {
			NBGSNativeUtil.ShowDialog("Title", "Message", "L", "C", "R");
			ShadowAlertDialog.getLatestAlertDialog().getButton(buttons[i]).performClick();
			// Runs the work queued on the main looper, so the message is logged before the log is
			// read.
			shadowOf(Looper.getMainLooper()).idle();
			List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
			assertEquals("GameObject.OnDialogResult: " + words[i], logs.get(logs.size() - 1).msg);
			// Without this the next ShowDialog would find a dialog still open and would show none.
			NBGSNativeUtil.HideDialog();
		}
	}

	@Test
	public void OneDialogUntilHideDialog() {
		NBGSNativeUtil.ShowDialog("First", "Message", "", "", "OK");
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		NBGSNativeUtil.ShowDialog("Second", "Message", "", "", "OK");
		// The second call is dropped while the first dialog is open, so one dialog is shown, not
		// two.
		assertEquals(1, ShadowDialog.getShownDialogs().size());

		NBGSNativeUtil.HideDialog();
		assertFalse(first.isShowing());
		NBGSNativeUtil.ShowDialog("Third", "Message", "", "", "OK");
		AlertDialog third = ShadowAlertDialog.getLatestAlertDialog();
		// After HideDialog, a new dialog is built rather than the old one shown again.
		assertNotSame(first, third);
		assertTrue(third.isShowing());
	}
}
