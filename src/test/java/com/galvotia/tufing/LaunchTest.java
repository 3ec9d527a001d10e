package com.galvotia.tufing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;

public class LaunchTest extends AppTest {
	@Test
	public void freshInstallCreatesTheDatabaseAndOpensSignIn() throws Exception {
		Activity screen = follow(intent(FirstActivity.class), 1000);
		assertEquals(MobileVerifyActivity.class, screen.getClass());
		SQLiteDatabase db = SQLiteDatabase.openDatabase("/data/data/com.galvotia.tufing/databases/initialDB.db", null, 0);
		Cursor tables = db.rawQuery("SELECT group_concat(name) FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite%' AND name != 'android_metadata'", null);
		tables.moveToFirst();
		String names = tables.getString(0);
		db.close();
		for (String table : new String[] { "userdetails", "sharing", "settings", "settings1", "saved_tuff" }) {
			assertTrue(names, names.contains(table));
		}
	}
}
