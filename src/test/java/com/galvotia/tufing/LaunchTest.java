/*
 * Checks a fresh install: following FirstActivity and everything it starts ends on the sign-in
 * screen, and the database then holds exactly these five tables, leaving out SQLite's own tables
 * and android_metadata.
 */
package com.galvotia.tufing;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;

public class LaunchTest extends AppTest {
	@Test
	public void freshInstallCreatesTheDatabaseAndOpensSignIn() throws Exception {
		Activity screen = follow(intent(FirstActivity.class), 1000);
		assertEquals(MobileVerifyActivity.class, screen.getClass());
		assertEquals("saved_tuff,settings,settings1,sharing,userdetails", db("SELECT group_concat(name) FROM "
				+ "(SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite%' AND name != 'android_metadata' ORDER BY name)"));
	}
}
