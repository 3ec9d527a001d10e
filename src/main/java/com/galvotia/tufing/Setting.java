/*
 * Shows and toggles a notification setting kept in a local SQLite table, row id 1, column status.
 * onCreate reads the row to set the switch and the ON/OFF label, and only then attaches the switch
 * listener. Unchecking writes 'no' directly. Checking calls checkdb, which writes 'yes' only when
 * the table has at least one row. Each database step opens and closes its own connection on the UI
 * thread, with the shared progress dialog shown before the step and hidden after it.
 */
package com.galvotia.tufing;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

public class Setting extends Activity {
	private Switch mySwitch;
	public String istatus="";
	TextView statuss;
   
	/**
	 * Absolute path to the app's database file, opened directly without a helper; every query
	 * below also names the table literally.
	 */
	private static final String DATABASE_PATH = "/data/data/com.galvotia.tufing/databases/initialDB.db";
	private static final String TABLE_NAME = "settings1";
	ProgressDialog prgDialog;
	ImageView menubutton;
	ImageView settingbutton;

	/**
	 * Static, so the last row count from checkdb is shared by every instance of this activity and
	 * outlives it.
	 */
	public static int icount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.setting);

		ActionBar ab = getActionBar();
		LayoutInflater mInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = mInflater.inflate(R.layout.setting_actionbar, null);
		ab.setCustomView(view);
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		ab.setDisplayUseLogoEnabled(false);

		ab.setDisplayShowTitleEnabled(false);

		ab.setDisplayShowHomeEnabled(true);

		ab.setDisplayHomeAsUpEnabled(true);

		prgDialog = new ProgressDialog(this);
		statuss = (TextView) findViewById(R.id.statuss);

		mySwitch = (Switch) findViewById(R.id.switch1);

		prgDialog.setCancelable(false);

		prgDialog.setMessage("Loading..");

		prgDialog.show();

		// Read the stored notification status and reflect it in the switch
		try {
			// OPEN_READWRITE does not create the file: a missing database throws SQLiteException,
			// which the outer catch handles by only hiding the dialog, so the switch keeps its
			// layout default.
			SQLiteDatabase dbe1 = SQLiteDatabase.openDatabase(DATABASE_PATH, null, SQLiteDatabase.OPEN_READWRITE);
			try{
			Cursor crstatus = dbe1.rawQuery("SELECT status FROM settings1 WHERE id = 1", null);
			// With no row matching id 1, moveToFirst returns false and getString throws; the inner
			// catch then closes the database and hides the dialog.
			crstatus.moveToFirst();
			istatus = crstatus.getString(0);
			 if(istatus != "")
			 {
			// The match ignores case, so "YES" or "Yes" show ON; any other text shows OFF.
			if (istatus.equalsIgnoreCase("yes")) {
				statuss.setText("ON");
				statuss.setTextColor(Color.GREEN);
				mySwitch.setChecked(true);
			} else {
				mySwitch.setChecked(false);
				statuss.setText("OFF");
				statuss.setTextColor(Color.RED);
			}
			// hide rather than dismiss, because the same dialog is shown again by later toggles.
			prgDialog.hide();
			crstatus.close();
			dbe1.close();
			 }
			}catch(Exception e)
			{
				dbe1.close();
				prgDialog.hide();
			}
					
			}catch(SQLiteException e)
			{
				prgDialog.hide();
			}
					
		// The listener is attached after the initial setChecked, so loading the stored value does
		// not write back to the database.
		mySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Is the toggle on?
				if (isChecked) {
					checkdb();
				} else {
					 prgDialog.setCancelable(false);

				 prgDialog.setMessage("Loading..");

				 prgDialog.show();
				 
				 try {
				 SQLiteDatabase dbe2 = SQLiteDatabase.openDatabase(DATABASE_PATH, null, SQLiteDatabase.OPEN_READWRITE);
				 try {
				 // Only row id 1 is changed; if that row is absent nothing is updated, yet the
				 // toast and the OFF label still appear.
				 dbe2.execSQL("UPDATE settings1 SET status = 'no' WHERE id = 1");
				
				Toast.makeText(getApplicationContext(),
						"Daily Notification alert is OFF ", Toast.LENGTH_LONG)
						.show();
				statuss.setText("OFF");
				statuss.setTextColor(Color.RED);
				 } catch (SQLiteException e) {
				 }
				// The connection is closed whether or not the update threw, since the inner catch
				// swallows the error and execution continues here.
				dbe2.close();
				prgDialog.hide();
				 } catch (SQLiteException e) {
					 prgDialog.hide();
				 }
				}
			}
		});

	}

	/**
	 * Runs when the switch is turned on: counts the table's rows and sets row id 1 to 'yes' only
	 * if the count is positive.
	 */
	public void checkdb() {
		 prgDialog.setCancelable(false);

		 prgDialog.setMessage("Loading..");

		 prgDialog.show();
		 
		 try {
				SQLiteDatabase dbe3 = SQLiteDatabase.openDatabase(DATABASE_PATH, null, SQLiteDatabase.OPEN_READWRITE);
				try{
		Cursor crstatus1 = dbe3.rawQuery("SELECT count(*) FROM settings1", null);
		crstatus1.moveToFirst();
		icount = crstatus1.getInt(0);
		// With a count of 0 no update, toast or label change happens, but the switch stays
		// checked. A positive count does not prove that row id 1 exists.
		if (icount > 0) {
			dbe3.execSQL("UPDATE settings1 SET status = 'yes' WHERE id = 1");
		    Toast.makeText(getApplicationContext(), "Daily Notification alert is ON ",
					Toast.LENGTH_LONG).show();
		    statuss.setText("ON");
		    statuss.setTextColor(Color.GREEN);
		}
		prgDialog.hide();
		crstatus1.close();
		dbe3.close();
				}catch(SQLiteException e)
				{
					dbe3.close();
					prgDialog.hide();
				}
					
				}catch(SQLiteException e)
				{
					prgDialog.hide();
				}
				
		

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up arrow enabled in onCreate arrives as this id and just closes the activity.
		case android.R.id.home:

			finish();

			return true;

		}

		return super.onOptionsItemSelected(item);
	}

}
