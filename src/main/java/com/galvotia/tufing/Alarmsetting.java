/*
 * Schedules hourly background work and makes sure settings row 2 exists before opening the menu.
 * onCreate starts the MyAlarmReceive service at once, then sets a repeating wake-up alarm that
 * restarts it every hour. It then inserts settings row 2 if it is missing and opens MenuActivity.
 */
package com.galvotia.tufing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;

import java.util.Calendar;

@SuppressLint({ "NewApi", "SdCardPath" })
public class Alarmsetting extends Activity {
	private static final String DATABASE_PATH = "/data/data/com.galvotia.tufing/databases/initialDB.db";
	private static final String TABLE_NAME = "settings";
	// Defaults to "yes", so a launch with no extras still passes the how-to flag to MenuActivity.
	private String howtostatus="yes";
	@SuppressWarnings({ "unused", "deprecation" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		startService(new Intent(this, MyAlarmReceive.class));
		Calendar cal = Calendar.getInstance();
		Intent intent = new Intent(this, MyAlarmReceive.class);
		// Each alarm tick fires this PendingIntent, which starts the same service that was just
		// started directly: first now, then every 60 minutes.
		PendingIntent pintent = PendingIntent.getService(this, 0, intent, 0);
		AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
		// Start every hour
		alarm.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
				60 * 60 * 1000, pintent); 
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			howtostatus = extras.getString("howto");
				
		}
		try
		{
			int tufid=0;
		SQLiteDatabase dbe2 = SQLiteDatabase.openDatabase(
				DATABASE_PATH, null, SQLiteDatabase.OPEN_READWRITE);
		// id is the primary key, so the count is 0 or 1. On 0 the row (2, 0, 'yes') is added, and
		// FirstActivity checks for that row on later launches to skip this screen.
		Cursor crstatus = dbe2.rawQuery("SELECT count(*),tuff_id FROM "
				+ TABLE_NAME + " where id=2", null);

		crstatus.moveToFirst();
		
		int hottest_cnt = crstatus.getInt(0);
		crstatus.close();
		if(hottest_cnt<=0)
		{
			dbe2.execSQL("INSERT INTO "+TABLE_NAME+" Values ('2',"+tufid+",'yes');");
		}
		dbe2.close();
		}
		catch(SQLiteException e)
		{
		}
		Intent explicitIntent = new Intent(Alarmsetting.this,MenuActivity.class);
        if(howtostatus.equalsIgnoreCase("yes"))
        {
		explicitIntent.putExtra("howto", "yes");
        }
		startActivity(explicitIntent);
	
	}

}
