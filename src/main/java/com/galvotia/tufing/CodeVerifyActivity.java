/*
 * Completes phone verification by code and then registers the verified user. onCreate reads the
 * phone and code columns of the first userdetails row, and either button calls
 * get_data_from_server. That method sends a GET with the action, the typed code and the
 * SIM-derived country. displaydata passes a "success" reply to add_user_tuff, which posts the
 * returned profile to a second endpoint. On success it stores the server user id and status 'yes'
 * locally, then opens Alarmsetting.
 */
package com.galvotia.tufing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class CodeVerifyActivity extends Activity implements View.OnClickListener {
	Button verify_button;
	EditText code_edit;
	private final String access_token_val = "YOUR_ACCESS_TOKEN";
	@SuppressLint("SdCardPath")
	private static final String DATABASE_PATH = "/data/data/com.galvotia.tufing/databases/initialDB.db";
	private static final String TABLE_NAME = "userdetails";
	/**
	 * Shared by both requests. put replaces an existing key, so add_user_tuff overwrites "action"
	 * and "country", while name, mobile, code and key remain from the first call.
	 */
	RequestParams params = new RequestParams();
	String phone;
	String code;
	/**
	 * Filled from the code column of userdetails in onCreate and sent as "name".
	 */
	String name;
	String inputcode;
	public SQLiteDatabase dbe;
	public Cursor cruser;

	ProgressDialog prgDialog;
	TextView code_view;
	TextView result_view;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.code);

		code_edit = (EditText) findViewById(R.id.code_edit);
		
		Button verify_button = (Button) findViewById(R.id.verify);
		Button resend_button = (Button) findViewById(R.id.resend);
		
		verify_button.setOnClickListener(this);
		resend_button.setOnClickListener(this);

		// One dialog serves both chained requests. It is shown before the first request and hidden
		// when the flow ends in an error or after the local update succeeds.
		prgDialog = new ProgressDialog(this);
		
		// Assumes userdetails already has a row. FirstActivity opens this screen only when the
		// first row's status is "no"; an empty table would make getString throw here.
		SQLiteDatabase dbe = SQLiteDatabase.openDatabase(DATABASE_PATH, null,
				SQLiteDatabase.OPEN_READWRITE);
		Cursor cruser ;
			cruser = dbe.rawQuery(
					"SELECT phone,code FROM "+TABLE_NAME, null);
			cruser.moveToFirst();
			phone= cruser.getString(0);
			name = cruser.getString(1);
			 cruser.close();
			 dbe.close();
	}

	@Override
	public void onClick(View v) {

		String purpose ="";

		// Only the two buttons register this listener; any other id would leave purpose empty and
		// still send a request.
		switch (v.getId()) {
		case R.id.verify:
			 purpose = "verify";
			break;
		case R.id.resend:
			 purpose = "resend_sms";
			break;
		
		default:
			break;
		}
		
		// The typed code is sent with both actions, so a resend also carries whatever is in the
		// field, possibly an empty string.
		inputcode = code_edit.getText().toString();
		get_data_from_server(phone, purpose,inputcode);
	}
	/**
	 * Each CountryCodes entry has the form "callingcode,ISO". The first entry whose second field
	 * equals the upper-cased SIM country ISO wins: SIM "gb" matches "44,GB" and returns "44". With
	 * no match the result is "".
	 */
	public String GetCountryCallingCode(){
        String CountryID="";
        String CountryCallingCode="";
         
        TelephonyManager manager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        CountryID= manager.getSimCountryIso().toUpperCase();
        String[] rl= this.getResources().getStringArray(R.array.CountryCodes);
        for(int i=0;i<rl.length;i++){
            String[] g=rl[i].split(",");
            if(g[1].trim().equals(CountryID.trim())){
                CountryCallingCode=g[0];
                break;
            }
        }
       return CountryCallingCode;
    }
	public void get_data_from_server(String phnno , String purpose, String code) {
		// Show Progress Dialog
		prgDialog.setMessage("Loading..");
		prgDialog.show();
		
		// If no entry matched the SIM, the fixed code below is sent instead.
		String cntry_code = GetCountryCallingCode();
		if(cntry_code=="" || cntry_code==null)
		{
			cntry_code="91";
		}
		
		params.put("name", name);
		params.put("mobile", phnno);
		params.put("action", purpose);
		params.put("code", code);
		params.put("key", "YOUR_API_KEY");
		params.put("country", cntry_code);
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

		

		client.get(Server.url("https://login.verify-site.example/api.php"), params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String response) {
						displaydata(response);
					}

					@Override
					public void onFailure(int statusCode, Throwable error,
							String content) {
						// Hide Progress Dialog
						prgDialog.hide();
						// When Http response code is '404'
						if (statusCode == 404) {
							Toast.makeText(getApplicationContext(),
									"Requested resource not found",
									Toast.LENGTH_LONG).show();
						}
						// When Http response code is '500'
						else if (statusCode == 500) {
							Toast.makeText(getApplicationContext(),
									"Something went wrong at server end",
									Toast.LENGTH_LONG).show();
						}
						// When Http response code other than 404, 500
						else {
							Toast.makeText(
									getApplicationContext(),
									"Check your data connection."
											+ statusCode, Toast.LENGTH_LONG).show();
						}
					}

				}

		);
	}

	/**
	 * Reads "result". Anything other than "success" (ignoring case) hides the dialog and shows the
	 * server's "message" text in an alert. On success "message" must be an object holding uid,
	 * name, email, country and mobile; otherwise JSONException hides the dialog with no message to
	 * the user.
	 */
	public void displaydata(String result) {
		try {
			JSONObject json = new JSONObject(result.trim());

			String status_code = json.getString("result");
			if (status_code.equalsIgnoreCase("success")) {
				
				JSONObject json1 = json.getJSONObject("message");
				String uid = json1.getString("uid");
				String uname= json1.getString("name");
				String email= json1.getString("email");
				String country= json1.getString("country");
				String myphone = json1.getString("mobile");
				if (uid != null) {
					add_user_tuff(uid,uname,myphone,email,country);
				} 
			}
			else
			{
				prgDialog.hide();
				String errorMessage = json.getString("message");
				showalert(errorMessage);
			}

		} catch (JSONException e) {
			prgDialog.hide();
			e.printStackTrace();
		}

	}
	/**
	 * uid is final because the reply handler parses it into the local row id.
	 */
	public void add_user_tuff(final String uid,String uname,String mobile,String email,String country)
	{
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		params.put("action", "add_user_details");
		params.put("access_token", access_token_val);
		params.put("user_id", uid);
		params.put("user_name", uname);
		params.put("phone_number", mobile);
		params.put("email", email);
		params.put("country", country);

		client.post(Server.url("https://www.app-site.example/developers/generic.php"), params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String response) {
						String final_result="";
						
						try {
							JSONObject json = new JSONObject(response);

							final_result = json.getString("response");
							// Any "response" value that contains "success" counts as success.
							if (final_result.contains("success")) {
								SQLiteDatabase dbe1 = SQLiteDatabase.openDatabase(
										DATABASE_PATH, null, SQLiteDatabase.OPEN_READWRITE);
								
								int in_uid = Integer.parseInt(uid);
								
								// Finds the row by the phone read in onCreate, passed as a bound
								// argument. Status 'yes' is what FirstActivity checks on the next
								// launch to skip verification, and FirstActivity sends the stored
								// id as uid in its points request.
								dbe1.execSQL("UPDATE "+TABLE_NAME+" SET id="+in_uid+",status = 'yes' WHERE phone = ?", new Object[] { phone });
								dbe1.close();
									
								
								prgDialog.hide();
								Toast.makeText(getApplicationContext(), "Login Successfully..",Toast.LENGTH_LONG).show();
								Intent explicitIntent = new Intent(CodeVerifyActivity.this,Alarmsetting.class);
								startActivity(explicitIntent);
							}
							else
							{
								// On a non-success reply, the raw response text becomes the alert
								// message.
								showalert(final_result);
								prgDialog.hide();
							}
						

						}
						catch (JSONException e) {
							prgDialog.hide();
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Throwable error,
							String content) {
						// Hide Progress Dialog
						prgDialog.hide();
						// When Http response code is '404'
						if (statusCode == 404) {
							Toast.makeText(getApplicationContext(),
									"Requested resource not found",
									Toast.LENGTH_LONG).show();
						}
						// When Http response code is '500'
						else if (statusCode == 500) {
							Toast.makeText(getApplicationContext(),
									"Something went wrong at server end",
									Toast.LENGTH_LONG).show();
						}
						// When Http response code other than 404, 500
						else {
							Toast.makeText(
									getApplicationContext(),
									"Check your data connection. "
											+ statusCode, Toast.LENGTH_LONG).show();
						}
					}

				}

		);
		
		}
	/**
	 * Pressing OK closes the activity only when the message equals "Check Data Connection",
	 * ignoring case. Other errors leave the screen open for another attempt.
	 */
	public void showalert(String message)
	{
		final String errorMessage = message;
		AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(this);
		// Set the alert dialog title
		myAlertDialog.setTitle("Error");
		// Set the alert dialog message
		myAlertDialog.setMessage(message);
		// Set a positive button and its click listener on alert dialog
		myAlertDialog.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						if(errorMessage.equalsIgnoreCase("Check Data Connection"))
				        {
				        	finish();
				        }
					}
				});

		// Display the alert dialog
		myAlertDialog.show();
	}
	}
