/*
 * Builds the main tabbed screen. onCreate styles the action bar and reads the stored user id from
 * the local database. Unless the how-to flag is "yes", it also reads a cached points string and
 * builds the tabs at once. With "yes" it first posts to the points API, caches the reply as
 * "total_points##amt_in_rs##amt_in_dollar" in settings1, and builds the tabs only from the
 * callback. create_tabs passes res_data, uid and the flag to the pager adapter and links nine
 * action bar tabs to the pager pages in both directions.
 */
package com.galvotia.tufing;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuActivity extends SherlockFragmentActivity implements
		View.OnClickListener {
	private final String access_token_val = "YOUR_ACCESS_TOKEN";
	private static final String TABLE_NAME = "userdetails";
	ActionBar mActionBar;
	private static final String DATABASE_PATH = "/data/data/com.galvotia.tufing/databases/initialDB.db";
	ViewPager mPager;
	/**
	 * Shared request parameters: onCreate fills them, including uid once it has been read, and
	 * get_points_data posts them, so they must be complete before that call.
	 */
	RequestParams params = new RequestParams();
	/**
	 * res_data holds three fields joined by "##". "0##0##0" is used whenever no points are known.
	 */
	public String res_data = "0##0##0",
			uid = "0", total_points = "0", howtostatus = "no";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		ActionBar ab = getSupportActionBar();

		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = layoutInflater.inflate(R.layout.windowtitle_nomenu, null);
		ActionBar.LayoutParams params1 = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL
						| Gravity.CENTER_HORIZONTAL);

		ab.setCustomView(v, params1);
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		ab.setDisplayUseLogoEnabled(false);
		ab.setDisplayShowTitleEnabled(false);
		ab.setDisplayShowHomeEnabled(true);
		ab.setTitle("");
		ab.setIcon(R.drawable.hiox);
		ab.setDisplayHomeAsUpEnabled(false);
		TextView title_h1 = (TextView) findViewById(R.id.title_h1);
		title_h1.setOnClickListener(this);

		params.put("action", "get_hot");
		params.put("access_token", access_token_val);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// howtostatus selects both the database read below and the server query. A value other
			// than "yes" or "no" skips both and builds the tabs with "0##0##0".
			howtostatus = extras.getString("howto");
		}
		SQLiteDatabase dbe = SQLiteDatabase.openDatabase(DATABASE_PATH, null, SQLiteDatabase.OPEN_READWRITE);
		try {	
			Cursor crmyphone = dbe.rawQuery("SELECT id FROM "
					+ TABLE_NAME, null);
			// Only the first row's id is used. If userdetails is empty, getInt throws, the catch
			// closes the database and uid stays "0".
			crmyphone.moveToFirst();
			int u_id = crmyphone.getInt(0);
			uid = String.valueOf(u_id);
			crmyphone.close();
			if(howtostatus.equalsIgnoreCase("no"))
			{
				Cursor total_point_cursor = dbe.rawQuery("SELECT purpose FROM settings1", null);
				total_point_cursor.moveToFirst();
				res_data = total_point_cursor.getString(0);
				// A stored purpose of "daily" is not a points triple, so the zero triple replaces
				// it.
				if(res_data.equalsIgnoreCase("daily"))
					res_data =  "0##0##0";
				total_point_cursor.close();
				dbe.close();
			}
			else
				dbe.close();
		} catch (Exception e) {			
			dbe.close();
		}
		
		params.put("site", "portal.example");
		params.put("uid", uid);
		params.put("common_api", "specific_site_points");
		
		if(howtostatus.equalsIgnoreCase("yes"))
		{
			get_points_data();			
		}
		else
		{
			create_tabs(howtostatus);
		} 
		
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_h1:
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
					.parse("https://www.portal.example"));
			startActivity(browserIntent);
			break;

		default:
			break;
		}
	}

	/**
	 * The tabs are built inside both callbacks, so the pager does not exist until a reply or an
	 * error arrives.
	 */
	protected void get_points_data() {
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		client.post(Server.url("http://203.0.113.10/common-api/api.php"), params,
				new AsyncHttpResponseHandler() {
					public void onSuccess(String response) {
						try {
							JSONObject object1 = new JSONObject(
									response.trim());
							JSONArray messageArray = object1
									.getJSONArray("result");
							JSONObject object = messageArray.getJSONObject(0);
							total_points = object
									.getString("total_points");
							String amt_in_rs = object.getString("amt_in_rs");
							String amt_in_dollar = object.getString("amt_in_dollar");
							// Example: total_points "120", amt_in_rs "6" and amt_in_dollar "0.1"
							// give "120##6##0.1", the same layout onCreate reads back from
							// settings1.
							total_points = total_points + "##" + amt_in_rs + "##" + amt_in_dollar;
							SQLiteDatabase dbe1 = SQLiteDatabase.openDatabase(DATABASE_PATH, null, SQLiteDatabase.OPEN_READWRITE);
							try
						 	{
								// Caches the triple in row id 1 of settings1 for later launches
								// without the how-to flag. If that row is absent nothing is
								// stored, and a database error is dropped after closing.
								dbe1.execSQL("UPDATE settings1 SET purpose = ? WHERE id = 1", new Object[] { total_points });
						 		dbe1.close();
						 	}
						 	catch(Exception e)
						 	{						  	
						 		dbe1.close(); 
						 	}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// This also runs after a JSONException. res_data then holds "0" if parsing
						// failed before total_points was set, or the bare points value if it
						// failed after that.
						res_data = total_points;
						create_tabs(howtostatus);
					}

					@Override
					public void onFailure(int statusCode, Throwable error,
							String content) {
						// On any HTTP failure the tabs are still built with zero points before the
						// toast appears. A 500 and every other status show the same text.
						res_data = "0##0##0";
						create_tabs(howtostatus);
						if (statusCode == 404) {
							Toast.makeText(getApplicationContext(),
									"Requested resource not found",
									Toast.LENGTH_LONG).show();
						} else if (statusCode == 500) {
							Toast.makeText(getApplicationContext(),
									"Device not connected to Internet",
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(getApplicationContext(),
									"Device not connected to Internet",
									Toast.LENGTH_LONG).show();
						}
					}
				});
	}

	/**
	 * Each call appends nine tabs without removing existing ones, so each startup path calls it
	 * exactly once.
	 */
	public void create_tabs(String hstats)
	{
		mActionBar = getSupportActionBar();
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		mPager = (ViewPager) findViewById(R.id.pager);
		FragmentManager fm = getSupportFragmentManager();

		ViewPager.SimpleOnPageChangeListener ViewPagerListener = new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);
				mActionBar.setSelectedNavigationItem(position);
			}
		};
		// Swiping selects the matching tab and selecting a tab moves the pager, so page index and
		// tab position must stay equal.
		mPager.setOnPageChangeListener(ViewPagerListener);
		MyFragmentPagerAdapter fragmentPagerAdapter = new MyFragmentPagerAdapter(
				fm, res_data, uid, hstats);
		mPager.setAdapter(fragmentPagerAdapter);
		mActionBar.setDisplayShowTitleEnabled(true);

		ActionBar.TabListener tabListener = new ActionBar.TabListener() {
			public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
			}

			public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
				mPager.setCurrentItem(tab.getPosition());
			}

			public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			}
		};

		// Tab order fixes the indexes. "My Points" is index 5, the index HowtoFragment selects
		// from its points row, so inserting or reordering tabs here shifts that target.
		ActionBar.Tab tab = mActionBar.newTab().setText("Hot").setTabListener(tabListener);
		mActionBar.addTab(tab);

		tab = mActionBar.newTab().setText("New").setTabListener(tabListener);
		mActionBar.addTab(tab);

		tab = mActionBar.newTab().setText("Claim Money").setTabListener(tabListener);
		mActionBar.addTab(tab);

		tab = mActionBar.newTab().setText("Share").setTabListener(tabListener);
		mActionBar.addTab(tab);

		tab = mActionBar.newTab().setText("Saved").setTabListener(tabListener);
		mActionBar.addTab(tab);

		tab = mActionBar.newTab().setText("My Points").setTabListener(tabListener);
		mActionBar.addTab(tab);

		tab = mActionBar.newTab().setText("My Tuff").setTabListener(tabListener);
		mActionBar.addTab(tab);

		tab = mActionBar.newTab().setText("Top Tuffers").setTabListener(tabListener);
		mActionBar.addTab(tab);
		
		tab = mActionBar.newTab().setText("How To").setTabListener(tabListener);
		mActionBar.addTab(tab);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.action_settings:
			Intent setting_intent = new Intent(this, Setting.class);
			startActivity(setting_intent);
			return true;
		case R.id.action_refresh:
			// Refresh restarts with the same intent, so the how-to extra and therefore the startup
			// path are kept.
			Intent intent = getIntent();
			finish();
			startActivity(intent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Only the message "Check Data Connection" (in any case) makes Accept close the activity. For
	 * every other message, Accept just dismisses the dialog.
	 */
	public void showalert(String message) {
		final String errorMessage = message;
		AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(
				MenuActivity.this);
		myAlertDialog.setTitle("Accept Terms & Condtiion ");
		myAlertDialog.setMessage(message);
		myAlertDialog.setPositiveButton("Accept",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						if (errorMessage.equalsIgnoreCase("Check Data Connection")) {
							finish();
						}
					}
				});
		myAlertDialog.show();
	}	
}
