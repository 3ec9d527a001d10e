/*
 * Runs as a background service that, on each start, checks whether alerts are on and then polls a
 * server twice to post notifications. onStart reads an alert flag from settings1 row 1 and, from
 * settings row 2, the stored hottest id and whether that row exists. It keeps these in fields that
 * the get_hottest callback reads later. The get_hot reply goes to displaydata, which counts
 * entries newer than the stored id, records the newest id and may announce a newer app version.
 * The get_hottest reply posts a message for each entry whose id differs from the stored one and
 * writes that id back to row 2. Both requests share one params object.
 */
package com.galvotia.tufing;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.IBinder;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAlarmReceive  extends  Service {
	
	/**
	 * Absolute path to the app's database; both the settings and settings1 tables are read from
	 * this file.
	 */
	@SuppressLint("SdCardPath")
	private static final String DATABASE_PATH= "/data/data/com.galvotia.tufing/databases/initialDB.db";
	private static final String TABLE_NAME = "settings";
	/**
	 * Raw status text from settings1 row 1; an empty value leaves notification_alert_status
	 * unchanged.
	 */
	private String istatus="";
	/**
	 * Starts as "yes", so alerts still go out when the settings cannot be read.
	 */
	private String notification_alert_status="yes";
	/**
	 * Number of settings rows with id 2; 0 means get_hottest_data must insert that row instead of
	 * updating it.
	 */
	private int hottest_cnt = 0;
	/**
	 * Last hottest id stored in row 2, compared with each incoming id in get_hottest_data.
	 */
	private int current_hottest_id = 0;
	private final String access_token_val="YOUR_ACCESS_TOKEN";
	/**
	 * Last hot id already seen, loaded from settings at the start of displaydata.
	 */
	public int prev_tuff_id = 0;
	@Override
	public void onCreate() {
	}
	@Override
	public IBinder onBind(Intent intent) {
		
		return null;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	/**
	 * All the work happens here on each start: read the settings, then fire both requests only if
	 * alerts are enabled.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		try{
					  // If the database cannot be opened, this outer catch swallows the error and
					  // the default "yes" stays in force.
					  SQLiteDatabase dbe = SQLiteDatabase.openDatabase(DATABASE_PATH, null, SQLiteDatabase.OPEN_READWRITE);
					  try {
			            
			            Cursor crstatus=dbe.rawQuery("SELECT status FROM settings1 where id=1",null);
			            // An aggregate query always returns exactly one row, so hottest_cnt is 0
			            // rather than the cursor being empty when row 2 is missing.
			            Cursor crstatus1=dbe.rawQuery("SELECT count(*),tuff_id FROM "+ TABLE_NAME+" where id=2",null);
			            crstatus.moveToFirst();
			            crstatus1.moveToFirst();
			             istatus=crstatus.getString(0);
			             hottest_cnt=crstatus1.getInt(0);
			             current_hottest_id=crstatus1.getInt(1);
			             crstatus1.close();
			            	// Any non-empty status other than "yes" (in any case) turns alerts
			            	// off; for example "No" or "off" both give "no".
			            	if(!istatus.equals("")){
								if(istatus.equalsIgnoreCase("yes")){
									notification_alert_status="yes";
								}else{
									notification_alert_status="no";
								}
							}
							
			            crstatus.close();
			            dbe.close();
			          } catch ( SQLiteException e ) {
			            // A failed query still closes the database before the outer catch is
			            // skipped.
			            dbe.close();
			          }
				  }
				  catch ( SQLiteException e ) {
			}
			if(notification_alert_status.equalsIgnoreCase("yes")){
				get_hot_data();
				get_hottest_data();
			}
	}
	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent); 
		
	}
	/**
	 * Shared by both fetch methods; each put replaces the earlier value for the same key, so
	 * "action" holds whichever call ran last.
	 */
	RequestParams params = new RequestParams();
	public void get_hot_data(){
			params.put("action","get_hot");
			params.put("access_token",access_token_val);
			// random query value keeps responses from being served from a cache
			Random randomGenerator = new Random();
			int pickedNumber = randomGenerator.nextInt(99999);
			// Client set up with HTTP port 80 and HTTPS port 443.
			AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
			// The reply is handed to displaydata; a failure is ignored and nothing is shown.
			client.get(Server.url("https://www.sample.example/developers/generic.php?v="+pickedNumber), params ,new AsyncHttpResponseHandler() {
			      @Override
			      public void onSuccess(String response) {
						displaydata(response);
			      }
			      @Override
			      public void onFailure(int statusCode, Throwable error,
			          String content) {
			    	  
			      }
			});
	}
	@SuppressLint("SimpleDateFormat")
	public void displaydata(String result){
	SQLiteDatabase dbe = SQLiteDatabase.openDatabase(DATABASE_PATH, null, SQLiteDatabase.OPEN_READWRITE);
		            // With no WHERE clause this reads whichever settings row comes first, while
		            // the updates below write row id 1.
		            Cursor ctuff_id=dbe.rawQuery("SELECT tuff_id FROM "+ TABLE_NAME+"",null);
		            ctuff_id.moveToFirst();
		            prev_tuff_id =ctuff_id.getInt(0);
		
		 	        // Starts with 30 slots and is replaced by a larger array when more entries
		 	        // arrive; unused slots stay null, and indexOfString reads a null as the end of
		 	        // the list.
		 	        String tufid[]=new String [30];
		 	        int response_index = 0;
		 	        String tufid1=String.valueOf(prev_tuff_id);
		 	        // Defaults to the same value as version_no, so a reply that fails to parse
		 	        // raises no update notice.
		 	        String version = "1.3";
			try
			{		
					  // On a JSONException the rest is skipped; response_index stays 0, but tufid1
					  // keeps any first id already read and is still stored below.
					  JSONObject obj=new JSONObject(result.trim());
					  version=obj.getString("version");
					  JSONArray tuff_val=obj.getJSONArray("tuf");
					  if(tuff_val.length() > tufid.length){
						  tufid = new String[tuff_val.length()];
					  }
					  for(int i=0;i<tuff_val.length();i++)
					  {
						   JSONObject resObj=tuff_val.getJSONObject(i);
							tufid[i] = resObj.getString("tuf_id");
							if(i==0){
								tufid1 = resObj.getString("tuf_id");
							}
					  }
					  // number of tufs newer than the last one seen
					  if(tufid.length > 1 && prev_tuff_id != 0){
						  response_index = indexOfString(prev_tuff_id, tufid);
					  }
				}
			   	 catch (JSONException e){
			e.printStackTrace();
			}
			    // 0 covers both "stored id not found" and "stored id is already first", so neither
			    // posts a notification.
			    if(response_index > 0){
			    	Context context = getApplicationContext();
					Intent notifyIntent = new Intent(MyAlarmReceive.this, MenuActivity.class);		
					PendingIntent pIntent = PendingIntent.getActivity(context, 0, notifyIntent,  PendingIntent.FLAG_CANCEL_CURRENT);
					NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					long when = System.currentTimeMillis();
					CharSequence contentTitle = "sample.example";
					CharSequence contentText = "You have "+response_index+" unread hot Tufs";
					Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
					Notification notification = new Notification.Builder(context)
			        .setWhen(when)
			        .setContentText(contentText)
			        .setContentTitle(contentTitle)
			        .setSmallIcon(R.drawable.ic_launcher)
			        .setAutoCancel(true)
			        .setTicker(contentTitle)
			        .setLargeIcon(largeIcon)
			        .setDefaults(21)
		            .setContentIntent(pIntent)
			        .build();
						 // Every notification from this service uses id 0, so each new one
						 // replaces the one before.
						 int id = 0;
			        mNotificationManager.notify(id, notification);
			        SQLiteDatabase dbe1 = SQLiteDatabase.openDatabase(DATABASE_PATH, null, SQLiteDatabase.OPEN_READWRITE);
					// Stores the newest id so the next run counts only entries added after it.
					dbe1.execSQL("UPDATE " + TABLE_NAME + " SET tuff_id = ? WHERE id = '1'", new Object[]{tufid1});                
		            dbe1.close();
			        ctuff_id.close();
		            dbe.close();
			    }
			    else{
			         // The stored id advances even when nothing was announced.
			         SQLiteDatabase dbe2 = SQLiteDatabase.openDatabase(DATABASE_PATH, null, SQLiteDatabase.OPEN_READWRITE);
						dbe2.execSQL("UPDATE " + TABLE_NAME + " SET tuff_id = ? WHERE id = '1'", new Object[]{tufid1});                
						dbe2.close();
			         ctuff_id.close();
		             dbe.close();
				
	    		}
			   // Any difference from version_no, including an older server version, posts the Play
			   // Store notice.
			   if(!version_no.equalsIgnoreCase(version))
	    		  {
					  Context context = getApplicationContext();
						Intent notifyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.galvotia.tufing"));
						notifyIntent.putExtra("clicked", "share");
						PendingIntent pIntent = PendingIntent.getActivity(context, 0, notifyIntent,  PendingIntent.FLAG_CANCEL_CURRENT);
						NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						long when = System.currentTimeMillis();
						CharSequence contentTitle = "sample.example";
						CharSequence contentText = "Sample app new version update available in play store";
						Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
						Notification notification = new Notification.Builder(context)
				        .setWhen(when)
				        .setContentText(contentText)
				        .setContentTitle(contentTitle)
				        .setSmallIcon(R.drawable.ic_launcher)
				        .setAutoCancel(true)
				        .setTicker(contentTitle)
				        .setLargeIcon(largeIcon)
				        .setDefaults(21)
			            .setContentIntent(pIntent)
				        .build();
							 int id = 0;
				        mNotificationManager.notify(id, notification);
	    		  }
	}
	/**
	 * The app's own version string, compared with the "version" field of the get_hot reply.
	 */
	private String version_no="1.3";
	/**
	 * Requests the hottest list; the callback reads current_hottest_id and hottest_cnt, which
	 * onStart set earlier.
	 */
	public void get_hottest_data(){
		params.put("action","get_hottest");
		params.put("access_token",access_token_val);
		Random randomGenerator = new Random();
		int pickedNumber = randomGenerator.nextInt(99999);
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		client.get(Server.url("https://www.sample.example/developers/generic.php?v="+pickedNumber), params ,new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(String response) {
			try
			{		
					  JSONObject obj=new JSONObject(response.trim());
					  JSONArray tuff_val=obj.getJSONArray("tuf");
					  for(int i=0;i<tuff_val.length();i++)
					  {
						  // The message is the title if present; otherwise it is the description
						  // cut to 100 characters plus "...". A 150-character description gives
						  // 103 characters, and a 40-character one gives 43. If both are empty,
						  // nothing is posted.
						  String notify_msg = "";
						   JSONObject resObj=tuff_val.getJSONObject(i);
						   	int tufid =Integer.parseInt(resObj.getString("tuf_id"));
						   	// current_hottest_id is not changed inside this loop, so every entry
						   	// that differs from the value read at start posts a notification. Each
						   	// one replaces the last (id 0) and rewrites row 2, so the last such
						   	// entry wins.
						   	if(current_hottest_id != tufid){
								String title = resObj.getString("title");
								String description = resObj.getString("descript_main");
								  if(title.length() > 0){
									  notify_msg = title;
								  }
								  else if(description.length() > 0){
									  if(description.length() > 100){
									  notify_msg = description.substring(0, 100);
									  }
									  else{
										  notify_msg = description;
									  }
									  notify_msg+="...";
								  }
								  if(notify_msg.length() > 0){
									  Context context = getApplicationContext();
									  Intent notifyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.sample.example/new/"));
									  PendingIntent pIntent = PendingIntent.getActivity(context, 0, notifyIntent,  PendingIntent.FLAG_CANCEL_CURRENT);
									  NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
									  long when = System.currentTimeMillis();
									  CharSequence contentTitle = "sample.example";
									  CharSequence contentText = notify_msg;
									  Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
									  Notification notification = new Notification.Builder(context)
									  .setWhen(when)
									  .setContentText(contentText)
									  .setContentTitle(contentTitle)
									  .setSmallIcon(R.drawable.ic_launcher)
									  .setAutoCancel(true)
									  .setTicker(contentTitle)
									  .setLargeIcon(largeIcon)
									  .setDefaults(21)
									  .setContentIntent(pIntent)
									  .build();
									int id = 0;
				        			mNotificationManager.notify(id, notification);
									SQLiteDatabase dbe2 = SQLiteDatabase.openDatabase(DATABASE_PATH, null, SQLiteDatabase.OPEN_READWRITE);
			             				// After the first insert, hottest_cnt is set to 1, so
			             				// later entries in the same loop update row 2 instead of
			             				// inserting it again.
			             				if (hottest_cnt > 0){
											dbe2.execSQL("UPDATE " + TABLE_NAME + " SET tuff_id = "+tufid+" WHERE id = '"+2+"'");                
			             					dbe2.close();
			             				}							
										else{
												// Inserts row id 2 with the new id and "yes", in the
												// table's column order.
												dbe2.execSQL("INSERT INTO "+ TABLE_NAME+" Values ('"+2+"',"+tufid+",'yes');");
												hottest_cnt = 1;
												dbe2.close();
										}
								}
					  	   }
						 
					  }
				}
			   	 catch (JSONException e){
			e.printStackTrace();
			}
		}
		@Override
		public void onFailure(int statusCode, Throwable error,String content) {
		}
		});
	}
	// position of the id in the list, or 0 when it is not there
	public int indexOfString(int prev_tuff_id, String tufid1[]) {
				// The scan stops at the first null slot, which is where the received entries end
				// in the padded array.
				for (int i = 0; i < tufid1.length; i++) {
				if (tufid1[i] == null)
				break;
				int tufid_val = Integer.parseInt(tufid1[i]);
				if (prev_tuff_id == tufid_val)
				return i;
			}
			return 0;
	}
	/**
	 * Returns true when either the Wi-Fi or the mobile network reports a connection.
	 */
	public boolean CheckInternet(){
		ConnectivityManager connec =(ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		 NetworkInfo wifi = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		 NetworkInfo mobile = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		 if(wifi.isConnected() || mobile.isConnected()){
			 return true;
		 }
		 else{
			 return false;
		 }
	}
}
