/*
 * Tests the work done away from the tab pages: the hourly alarm's service, the settings switch
 * that silences it, and the video screen's back key. fireAlarm does what the system would do by
 * reading the service intent saved in the next scheduled alarm and running MyAlarmReceive with it.
 * For that reason a test must sign in first, because signing in schedules the alarm. notice reads
 * only notification id 0, so each check cancels all notices before the run whose notice it waits
 * for.
 */
package com.galvotia.tufing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class BackgroundTest extends AppTest {
	private static NotificationManager notices() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Returns null while no notification with id 0 is posted, which lets a wait on non-null see
	 * only the next notice.
	 */
	private static String notice() {
		Notification latest = shadowOf(notices()).getNotification(0);
		return latest == null ? null : latest.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	/** The host's part: the hourly alarm fires and the service it names runs. */
	private static void fireAlarm() {
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		// Peeking leaves the alarm scheduled, so each call to fireAlarm finds the same service
		// intent again.
		Intent service = shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent();
		Robolectric.buildService(MyAlarmReceive.class, service).create().startCommand(0, 1);
	}

	@Test
	public void theHourlyCheckNotifiesUnreadHotTufsTheHottestAndANewVersion() throws Exception {
		signIn("Asha", "9000000001");
		fireAlarm();
		// The first run stores 18 and 3 as the tuff_id of the two settings rows, joined by a
		// newline in db's output, and its notice names tuf 3.
		until(() -> db("SELECT tuff_id FROM settings").equals("18\n3"));
		assertEquals("Tuf number 3", notice());
		notices().cancelAll();
		// Lowering row 1 from 18 to 15 makes the next run report one unread hot tuf and put 18
		// back, while row 2 keeps 3.
		db("UPDATE settings SET tuff_id = 15 WHERE id = 1");
		fireAlarm();
		until(() -> notice() != null);
		assertEquals("You have 1 unread hot Tufs", notice());
		assertEquals("18\n3", db("SELECT tuff_id FROM settings"));
		// The server now reports a version different from the one it started with. The boot
		// broadcast must start the service again, which the test takes from the started-services
		// queue, and that run posts the update notice whose tap intent opens the store page.
		server.version = "1.4";
		notices().cancelAll();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(MyAlarmReceive.class, started).create().startCommand(0, 2);
		until(() -> notice() != null);
		assertEquals("Sample app new version update available in play store", notice());
		assertEquals("https://play.google.com/store/apps/details?id=com.galvotia.tufing",
				shadowOf(shadowOf(notices()).getNotification(0).contentIntent).getSavedIntent().getDataString());
	}

	@Test
	public void theSettingsSwitchTurnsTheAlertOffAndOn() throws Exception {
		signIn("Asha", "9000000001");
		Setting setting = launch(intent(Setting.class));
		TextView status = (TextView) setting.findViewById(R.id.statuss);
		Switch alert = (Switch) setting.findViewById(R.id.switch1);
		assertEquals("ON", status.getText().toString());
		alert.setChecked(false);
		assertEquals("OFF", status.getText().toString());
		assertEquals("Daily Notification alert is OFF ", ShadowToast.getTextOfLatestToast());
		// The switch writes "no" or "yes" to status in row 1 of settings1.
		assertEquals("no", db("SELECT status FROM settings1 WHERE id = 1"));
		fireAlarm();
		// With the alert off, success means nothing happens, so the test runs the looper for a
		// fixed 1.5 s. It then checks that the settings row is still 1 and that no notice was
		// posted.
		runFor(1500);
		assertEquals("1", db("SELECT tuff_id FROM settings WHERE id = 1"));
		assertEquals(0, shadowOf(notices()).size());
		alert.setChecked(true);
		assertEquals("ON", status.getText().toString());
		assertEquals("yes", db("SELECT status FROM settings1 WHERE id = 1"));
		// The home item finishes the screen.
		shadowOf(setting).clickMenuItem(android.R.id.home);
		assertTrue(setting.isFinishing());
		// With settings1 empty, neither opening the screen nor turning the switch on shows the
		// progress dialog.
		db("DELETE FROM settings1");
		Setting empty = launch(intent(Setting.class));
		assertFalse(empty.prgDialog.isShowing());
		((Switch) empty.findViewById(R.id.switch1)).setChecked(true);
		assertFalse(empty.prgDialog.isShowing());
	}

	@Test
	public void theVideoScreenPlaysFullScreenAndGoesBackStepByStep() throws Exception {
		ViedeoviewActivity video = launch(intent(ViedeoviewActivity.class).putExtra("vurll", "https://www.youtube.com/embed/v3"));
		WebView web = (WebView) video.findViewById(R.id.webView);
		assertEquals("https://www.youtube.com/embed/v3", shadowOf(web).getLastLoadedUrl());
		View player = new View(video);
		boolean[] hidden = { false };
		// The callback only records that it ran, so the first back press can be shown to close the
		// full-screen player through it.
		shadowOf(web).getWebChromeClient().onShowCustomView(player, (WebChromeClient.CustomViewCallback) () -> hidden[0] = true);
		View container = video.findViewById(R.id.customViewContainer);
		assertEquals(View.VISIBLE, container.getVisibility());
		assertEquals(View.GONE, web.getVisibility());
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		video.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(hidden[0]);
		assertEquals(View.GONE, container.getVisibility());
		assertEquals(View.VISIBLE, web.getVisibility());
		// After the player is closed, back steps through the web view's history while there is any
		// (one goBack here, and the screen stays open), and finishes the screen once none is left.
		shadowOf(web).setCanGoBack(true);
		video.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertTrue(!video.isFinishing());
		shadowOf(web).setCanGoBack(false);
		video.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(video.isFinishing());
	}
}
