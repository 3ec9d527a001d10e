/*
 * Splash screen that decides where each launch goes, based on the local database. onCreate runs
 * AsyncCheckSignIn, which reads userdetails and settings row 2 in the background. If the database
 * file is missing, it creates all tables and opens MobileVerifyActivity. Status "no" opens
 * CodeVerifyActivity. Status "yes" opens Alarmsetting when settings row 2 is missing, otherwise it
 * calls get_points_data on the UI thread. That request compares the server's app version with the
 * built-in one: on a match it stores the points summary and opens the menu, on a mismatch it opens
 * Version_Update.
 */
package com.galvotia.tufing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class FirstActivity extends Activity {
	@SuppressLint("SdCardPath")
	private static final String DATABASE_PATH = "/data/data/com.galvotia.tufing/databases/initialDB.db";
	private static final String TABLE_NAME = "userdetails";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashscreen);
		new AsyncCheckSignIn().execute();

	}
	/**
	 * Compared with the server's "tufing_version", ignoring case; any difference, newer or older,
	 * leads to Version_Update.
	 */
	String current_version_name = "1.3";
	public String res_data="0";
	public String uid="0";
	public String total_points="0";
	/**
	 * AsyncCheckSignIn fills this with site, uid and action before get_points_data posts it.
	 */
	RequestParams params = new RequestParams();

	protected void get_points_data(final String uidd) {

		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

		
		client.post(Server.url("http://203.0.113.10/common-api/api.php?v=1"),
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {

						try {
							String amt_in_rs, current_version_name;
							String amt_in_dollar;
							JSONObject json1 = new JSONObject(response.trim())
									.getJSONArray("result").getJSONObject(0);
							total_points = json1.getString("total_points");
							amt_in_rs = json1.getString("amt_in_rs");
							amt_in_dollar = json1
									.getString("amt_in_dollar");
							current_version_name = json1.getString("tufing_version");
							if (current_version_name
									.equalsIgnoreCase(FirstActivity.this.current_version_name)) {

								// Joins the three values with "##". For example, points "120",
								// rupees "6" and dollars "0.1" give "120##6##0.1", which replaces
								// the seeded 'daily' in settings1 row 1.
								total_points = total_points + "##"
										+ amt_in_rs + "##" + amt_in_dollar;

								SQLiteDatabase dbe1 = SQLiteDatabase.openDatabase(
										DATABASE_PATH, null, SQLiteDatabase.OPEN_READWRITE);
								try {
									dbe1.execSQL("UPDATE settings1 SET purpose = ? WHERE id = 1",
											new Object[] { total_points });
									dbe1.close();
								} catch (Exception e) {
									dbe1.close();
								}
								res_data = FirstActivity.this.total_points;
								Intent explicitIntent = new Intent(
										FirstActivity.this,
										MenuActivity.class);
								startActivity(explicitIntent);
							} else {
								Intent explicitIntent = new Intent(
										FirstActivity.this,
										Version_Update.class);
								startActivity(explicitIntent);
							}

						} catch (JSONException e) {
							// A malformed reply still lets the user into the menu, and the stored
							// summary stays as it was.
							e.printStackTrace();
							startActivity(new Intent(FirstActivity.this, MenuActivity.class));
						}
					}

					// A network or HTTP failure also opens the menu; the toast is shown after the
					// navigation has started.
					@Override
					public void onFailure(int statusCode, Throwable error,
							String content) {

						Intent explicitIntent = new Intent(FirstActivity.this,
								MenuActivity.class);
						startActivity(explicitIntent);
						// When Http response code is '404'
						if (statusCode == 404) {
							Toast.makeText(getApplicationContext(),
									"Requested resource not found",
									Toast.LENGTH_LONG).show();
						}
						// When Http response code is '500'
						else if (statusCode == 500) {
							Toast.makeText(getApplicationContext(),
									"Device not connected to Internet",
									Toast.LENGTH_LONG).show();
						}
						// When Http response code other than 404, 500
						else {
							Toast.makeText(getApplicationContext(),
									"Device not connected to Internet",
									Toast.LENGTH_LONG).show();
						}
					}

				}

		);

	}

	
	private class AsyncCheckSignIn extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... voids) {

			try {
				// Opening a missing file throws SQLiteException, which the outer handler catches
				// to build the schema. Errors after opening go to the inner handler instead,
				// because it catches every Exception.
				SQLiteDatabase dbe = SQLiteDatabase.openDatabase(DATABASE_PATH,
						null, SQLiteDatabase.OPEN_READWRITE);
				Cursor crstatus = null;
				try {
					crstatus = dbe.rawQuery("SELECT status,id FROM "
							+ TABLE_NAME, null);
					// Only the first userdetails row is read; status and id both come from it.
					crstatus.moveToFirst();
					Cursor crstatus1 = dbe
							.rawQuery("SELECT count(*),tuff_id FROM settings where id=2",
									null);

					crstatus.moveToFirst();
					
					crstatus1.moveToFirst();
					// settings.id is the primary key, so the count is 0 or 1. A count of 0 means
					// Alarmsetting has not yet run for this install.
					int hottest_cnt = crstatus1.getInt(0);
					crstatus1.close();
					
					// With no userdetails row the cursor is empty and this call throws. The catch
					// then opens MobileVerifyActivity.
					String appstatus = crstatus.getString(0);
					String uidd = crstatus.getString(1);
					crstatus.close();
					dbe.close();

					// A status other than "yes" or "no" starts no activity, so the splash screen
					// stays showing.
					if (appstatus.equalsIgnoreCase("yes")) {
						
						params.put("site", "app-site.example");
						params.put("uid", uidd);
						params.put("common_api", "specific_site_points");
						
						if(hottest_cnt<=0)
						{
							Intent explicitIntent = new Intent(FirstActivity.this, Alarmsetting.class);
							// Passing "no" stops Alarmsetting from forwarding the how-to flag to
							// MenuActivity.
							explicitIntent.putExtra("howto", "no");
							startActivity(explicitIntent);
						}
						else
						{
						// the reply handler needs the main thread's looper
						runOnUiThread(new Runnable() { public void run() { get_points_data(uidd); } });
						}

					}
					else if(appstatus.equalsIgnoreCase("no"))
					{
						Intent explicitIntent = new Intent(FirstActivity.this, CodeVerifyActivity.class);
						startActivity(explicitIntent);
					}
				} catch (Exception e1) {
					crstatus.close();
					dbe.close();
					Intent explicitIntent = new Intent(FirstActivity.this,
							MobileVerifyActivity.class);
					startActivity(explicitIntent);
				}

				
			} catch (SQLiteException e) {
				// database doesn't exist

				SQLiteDatabase db = openOrCreateDatabase(
						"initialDB.db", // your database name
						MODE_PRIVATE, // options
						null);
				// phone is UNIQUE, so CodeVerifyActivity's update by phone changes at most one
				// row.
				db.execSQL("CREATE TABLE IF NOT EXISTS userdetails("
						+ " id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL "
						+ ", phone INTEGER UNIQUE " + ",  status VARCHAR"
						+ ", code VARCHAR" + ")");
				db.execSQL("CREATE TABLE IF NOT EXISTS sharing("
						+ " id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL "
						+ ", shares TEXT  , last_tuff_id INTEGER"
						+ ", options VARCHAR" + ")");
				db.execSQL("CREATE TABLE IF NOT EXISTS settings("
						+ " id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL "
						+ ",  tuff_id INTEGER"
						+ ", status VARCHAR" + ")");
				db.execSQL("CREATE TABLE IF NOT EXISTS settings1("
						+ " id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL "
						+ ",  purpose VARCHAR"
						+ ", status VARCHAR "+ ")");
				// Seeds settings1 row 1, which is later overwritten with the points summary, and
				// settings row 1. Row 2 is left for Alarmsetting to add.
				db.execSQL("INSERT INTO settings1 Values ('1','daily','yes');");
				db.execSQL("INSERT INTO settings Values ('1','1','yes');");
				db.execSQL("CREATE TABLE IF NOT EXISTS saved_tuff("
						+ " id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL "
						+ ",title VARCHAR " + ",domain_name VARCHAR "
						+ ",descrip1 VARCHAR" + ", inline_img_src VARCHAR "
						+ ",inline_video_src VARCHAR "
						+ ",descrip2 VARCHAR "
						+ ",tuff_time VARCHAR " + ",addby VARCHAR "
						+ ",category VARCHAR " + ",more_url VARCHAR "
						+ ",tuff_id VARCHAR" + ",options VARCHAR" + ")");

				db.close();

				// A new database has no user yet, so the flow goes to mobile verification.
				Intent explicitIntent = new Intent(FirstActivity.this,
						MobileVerifyActivity.class);
				startActivity(explicitIntent);

			}

			return null;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(Void param) {

		}

	}

}
