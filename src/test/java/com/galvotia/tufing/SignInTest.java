/*
 * Tests the sign-in screen and the start of a signed-in app. It covers the field checks, the
 * texted code for a new number, direct sign-in for a known number, and what the start opens after
 * a points reply, a failed reply, or a different server version. The code check reads lines of the
 * form "SMS to number: four digits" from standard output. That stream is redirected for the steps
 * that send codes and is put back in finally, even when an assertion fails.
 */
package com.galvotia.tufing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends AppTest {
	@Test
	public void badFieldsShowTheirAlertAndCallNothing() throws Exception {
		// Each case holds a name, a mobile and the expected alert. A nine-digit number and a name
		// with an apostrophe are rejected, and no case creates prgDialog, so no request was
		// started.
		String[][] cases = { { "", "", "Enter Name and Mobile Number" }, { "Kiran", "", "Enter Mobile Number" },
				{ "", "9123456789", "Enter Your Name" }, { "Kiran", "912345678", "Invalid Mobile Number" },
				{ "O'Neil", "9123456789", "Invalid Name" } };
		for (String[] c : cases) {
			MobileVerifyActivity screen = submit(c[0], c[1]);
			assertEquals(c[2], alert());
			assertNull(screen.prgDialog);
		}
		MobileVerifyActivity screen = submit("", "");
		// Back asks before quitting, and the positive button finishes the screen.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("Are you sure you want to Quit ??? ", alert());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until(screen::isFinishing);
	}

	@Test
	public void aNewNumberIsVerifiedByTheTextedCode() throws Exception {
		Intent next;
		PrintStream out = System.out;
		ByteArrayOutputStream sms = new ByteArrayOutputStream();
		System.setOut(new PrintStream(sms, true));
		try {
			submit("Kiran", "9123456789");
			next = started(10000);
			assertEquals(CodeVerifyActivity.class.getName(), next.getComponent().getClassName());
			// Until the code is checked, the number is stored with status "no", and a new start
			// from FirstActivity returns to the code screen.
			assertEquals("9123456789|no", db("SELECT phone,status FROM userdetails"));
			assertEquals(CodeVerifyActivity.class, follow(intent(FirstActivity.class), 500).getClass());
			Activity code = launch(next);
			String sent = lastCode(sms);
			((EditText) code.findViewById(R.id.code_edit)).setText(sent.equals("0000") ? "0001" : "0000");
			code.findViewById(R.id.verify).performClick();
			until(() -> alert().equals("Invalid Code"));
			// Resend texts a fresh code, and lastCode keeps the last match, so the next verify
			// uses that newest code.
			code.findViewById(R.id.resend).performClick();
			until(() -> alert().equals("Verification code sent to 9123456789"));
			((EditText) code.findViewById(R.id.code_edit)).setText(lastCode(sms));
			code.findViewById(R.id.verify).performClick();
			next = started(10000);
		} finally {
			System.setOut(out);
		}
		assertEquals(Alarmsetting.class.getName(), next.getComponent().getClassName());
		// A correct code gives the user id 100 with status "yes". Alarmsetting then schedules the
		// hourly alarm of 60 × 60 × 1000 = 3,600,000 ms, starts MyAlarmReceive, and starts the
		// menu with howto "yes". Opening the menu stores "0##0##0" in settings1.
		assertEquals("100|yes", db("SELECT id,status FROM userdetails"));
		launch(next);
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		assertEquals(60 * 60 * 1000, shadowOf(alarms).getNextScheduledAlarm().getIntervalMs());
		assertEquals(MyAlarmReceive.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		Intent menu = started(1000);
		assertEquals("yes", menu.getStringExtra("howto"));
		MenuActivity tabs = launch(menu);
		until(() -> tabs.mPager != null);
		assertEquals("0##0##0", db("SELECT purpose FROM settings1"));
	}

	/**
	 * Returns null when no line matched; otherwise it returns the four digits of the last matching
	 * line.
	 */
	private static String lastCode(ByteArrayOutputStream sms) {
		Matcher m = Pattern.compile("SMS to 9123456789: (\\d{4})").matcher(sms.toString());
		String code = null;
		while (m.find()) {
			code = m.group(1);
		}
		return code;
	}

	@Test
	public void aVerifiedNumberSignsInStraightAway() throws Exception {
		submit("Asha", "9000000001");
		Intent next = started(10000);
		assertEquals(Alarmsetting.class.getName(), next.getComponent().getClassName());
		assertEquals("Login Successfull", ShadowToast.getTextOfLatestToast());
		assertEquals("1|9000000001|yes", db("SELECT id,phone,status FROM userdetails"));
	}

	@Test
	public void aSignedInLaunchFetchesPointsAndOpensTheMenu() throws Exception {
		signIn("Asha", "9000000001");
		launch(intent(FirstActivity.class));
		Intent next = started(10000);
		assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("250##125##2", db("SELECT purpose FROM settings1"));
	}

	@Test
	public void aSignedInLaunchOpensTheMenuWhenThePointsReplyCantBeReadOrFails() throws Exception {
		signIn("Asha", "9000000001");
		server.version = null;
		launch(intent(FirstActivity.class));
		assertEquals(MenuActivity.class.getName(), started(10000).getComponent().getClassName());
		server.stop();
		launch(intent(FirstActivity.class));
		assertEquals(MenuActivity.class.getName(), started(10000).getComponent().getClassName());
		assertEquals("Device not connected to Internet", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aSignedInLaunchOpensVersionUpdateWhenTheServerVersionDiffers() throws Exception {
		signIn("Asha", "9000000001");
		server.version = "1.4";
		launch(intent(FirstActivity.class));
		Activity update = launch(started(10000));
		assertEquals(Version_Update.class, update.getClass());
		update.findViewById(R.id.update).performClick();
		assertEquals("https://play.google.com/store/apps/details?id=com.galvotia.tufing",
				shadowOf(update).getNextStartedActivity().getDataString());
	}
}
