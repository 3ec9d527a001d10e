package com.galvotia.tufing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedLooper;

import stubs.StandIn;

/**
 * Does the host's part for the tests and the start: the stand-in servers, the app's data folder
 * under the path the code names, launching what the app starts, waiting for replies.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected StandIn server;

	@Before
	public void startHost() throws Exception {
		server = StandIn.start("1.3");
		System.setProperty("tufing.server", server.url);
		Path data = Paths.get(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir);
		Files.createDirectories(data.resolve("databases"));
		Path link = Paths.get("/data/data/com.galvotia.tufing");
		Files.createDirectories(link.getParent());
		Files.deleteIfExists(link);
		Files.createSymbolicLink(link, data);
	}

	@After
	public void stopHost() {
		server.stop();
		System.clearProperty("tufing.server");
	}

	/**
	 * Runs the main looper and its clock until the condition holds, for at most ten seconds. It
	 * waits on the looper's queue, so a reply is handled as soon as it is posted: loopj 1.4.4 holds
	 * its handler weakly until then, and a garbage collection in between loses the reply.
	 */
	protected static void until(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			main().idleFor(Duration.ofMillis(50));
			main().poll(20);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Runs the main looper and its clock for ms, for what must not happen. */
	protected static void runFor(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		until(() -> System.currentTimeMillis() > end);
	}

	private static ShadowPausedLooper main() {
		return Shadow.extract(Looper.getMainLooper());
	}

	/** The next activity the app started, waiting up to ms for one; null if none. */
	protected static Intent started(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			main().idleFor(Duration.ofMillis(50));
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			main().poll(20);
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T launch(Intent intent) throws ClassNotFoundException {
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Follows what the app starts until it starts nothing for ms, and returns the last screen. */
	protected static Activity follow(Intent intent, long ms) throws Exception {
		Activity current = launch(intent);
		for (Intent next = started(ms); next != null && next.getComponent() != null; next = started(ms)) {
			current = launch(next);
		}
		return current;
	}

	/** Launches a fresh install and submits the sign-in screen with these fields. */
	protected static MobileVerifyActivity submit(String name, String mobile) throws Exception {
		MobileVerifyActivity screen = (MobileVerifyActivity) follow(intent(FirstActivity.class), 500);
		screen.pname.setText(name);
		screen.phone.setText(mobile);
		click(screen.getWindow().getDecorView(), "Submit");
		return screen;
	}

	/** Signs in through the sign-in screen and Alarmsetting; returns the menu intent it starts. */
	protected static Intent signIn(String name, String mobile) throws Exception {
		submit(name, mobile);
		launch(started(10000));
		return started(1000);
	}

	/** The message of the latest dialog shown. */
	protected static String alert() {
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/** Signs in and opens the menu it starts, once its tabs are made. */
	protected static MenuActivity menu(String name, String mobile) throws Exception {
		MenuActivity menu = launch(signIn(name, mobile));
		until(() -> menu.mPager != null);
		return menu;
	}

	/** Selects a tab and returns the view of the page the pager shows for it. */
	protected static View page(MenuActivity menu, int position) throws InterruptedException {
		menu.getActionBar().setSelectedNavigationItem(position);
		String tag = "android:switcher:" + R.id.pager + ":" + position;
		until(() -> menu.getSupportFragmentManager().findFragmentByTag(tag) != null);
		return menu.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	/** A finger pulling the view down from its top. */
	protected static void pull(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int y = 20; y <= 1000; y += 20) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 1000, 0));
	}

	/** The first ImageView under view that shows the drawable, as image or background. */
	protected static ImageView showing(View view, int drawable) {
		return (ImageView) first(view, v -> v instanceof ImageView && (v.getBackground() != null && shadowOf(v.getBackground()).getCreatedFromResId() == drawable
				|| ((ImageView) v).getDrawable() != null && shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == drawable));
	}

	/** Clicks the first visible view under root that shows this text. */
	protected static void click(View root, String text) {
		View view = first(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
		assertTrue(text, view != null && view.performClick());
	}

	/** The first visible view under view, itself included, that passes the test. */
	protected static View first(View view, Predicate<View> test) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (test.test(view)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = first(((ViewGroup) view).getChildAt(i), test);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The rows of a query on the app's database, columns joined by |, rows by newlines. */
	protected static String db(String sql) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase("/data/data/com.galvotia.tufing/databases/initialDB.db", null, 0);
		Cursor rows = db.rawQuery(sql, null);
		StringBuilder out = new StringBuilder();
		while (rows.moveToNext()) {
			for (int i = 0; i < rows.getColumnCount(); i++) {
				out.append(i > 0 ? "|" : rows.getPosition() > 0 ? "\n" : "").append(rows.getString(i));
			}
		}
		rows.close();
		db.close();
		return out.toString();
	}

	protected static Intent intent(Class<?> type) {
		return new Intent(RuntimeEnvironment.getApplication(), type);
	}

	/** The texts (or hints) of the visible TextViews under a view, one a line. */
	protected static String texts(View view) {
		StringBuilder out = new StringBuilder();
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
			if (shown != null && shown.length() > 0) {
				out.append(shown).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out.toString();
	}
}
