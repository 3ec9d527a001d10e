/*
 * Registers a user by phone number and name. submit_detail validates both fields, get_data sends a
 * login request, and displaydata acts on the reply's result field. On "success", add_user_tuff
 * posts the returned profile to a second API and, when that reply contains "success", stores a
 * verified row in userdetails and opens Alarmsetting. On "verify", displaydata stores an
 * unverified row and opens CodeVerifyActivity; any other result shows the server's message. The
 * params object, the progress dialog and the mobile_no and mobile_name fields are shared across
 * these steps, so get_data must run before either follow-up.
 */
package com.galvotia.tufing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileVerifyActivity extends Activity {

	@SuppressLint("SdCardPath")
	private static final String DATABASE_PATH = "/data/data/com.galvotia.tufing/databases/initialDB.db";
	private static final String TABLE_NAME = "userdetails";
	ProgressDialog prgDialog;
	/**
	 * Both requests use this object, and add_user_tuff adds to what get_data already put, so the
	 * login fields are sent again with the second request.
	 */
	RequestParams params = new RequestParams();
	EditText phone, pname;
	private final String access_token_val = "YOUR_ACCESS_TOKEN";
	/**
	 * Set by submit_detail before validation. displaydata and add_user_tuff read them later when
	 * inserting rows.
	 */
	private String mobile_no,mobile_name;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobile);

		phone = (EditText) findViewById(R.id.phone);
		pname = (EditText) findViewById(R.id.name);		
	}

	public void submit_detail(View v) {
		String phno = phone.getText().toString();
		mobile_no =  phno;
		String nametxt = pname.getText().toString();
		mobile_name = nametxt;
		// The empty checks compare against "" exactly, so whitespace-only input counts as filled
		// and is left to the validators. The mobile number is checked before the name.
		if (!phno.equalsIgnoreCase("") && !nametxt.equalsIgnoreCase("")) {
			if (isValidMobile(phno)) {
				if (isname(nametxt)) {					
					get_data(phno, nametxt);
				} else {
					String errorMessage = "Invalid Name";
					showalert(errorMessage);
				}
			} else {
				String errorMessage = "Invalid Mobile Number";
				showalert(errorMessage);
			}
		} else if (phno.equalsIgnoreCase("") && nametxt.equalsIgnoreCase("")) {
			String errorMessage = "Enter Name and Mobile Number";
			showalert(errorMessage);
		} else if (nametxt.equalsIgnoreCase("")) {
			String errorMessage = "Enter Your Name";
			showalert(errorMessage);
		} else if (phno.equalsIgnoreCase("")) {
			String errorMessage = "Enter Mobile Number";
			showalert(errorMessage);
		}
	}

	/**
	 * Accepts only strings of exactly ten ASCII digits. "9876543210" passes, while "+919876543210"
	 * and "98765 43210" fail the pattern.
	 */
	private boolean isValidMobile(String number) {
		String MobilePattern = "[0-9]{10}";
		if (!number.matches(MobilePattern)) {
			return false;
		} else if ((number.length() < 10) || (number.length() > 13)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Allows one or more letters, digits, slashes, spaces or hyphens. "x-y 2" passes, and "a.b"
	 * fails on the period.
	 */
	private boolean isname(String name) {
		String namepattern = "^[0-9a-zA-Z/ -]+$";
		if (!name.matches(namepattern)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Returning true consumes the back key, so the activity closes only through the Yes button. No
	 * leaves everything as it was.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
			alertbox.setTitle("Tufing");
			alertbox.setMessage("Are you sure you want to Quit ??? ");
			alertbox.setIcon(R.drawable.ic_launcher);
			alertbox.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							try {
								MobileVerifyActivity.this.finish();
							} catch (NullPointerException e) {
								MobileVerifyActivity.this.finish();
							}
							MobileVerifyActivity.this.finish();
						}
					});

			alertbox.setNeutralButton("No",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
						}
					});
			alertbox.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void get_data(String phnno, String nametxt) {
		// The user cannot cancel this dialog, so each response path in displaydata, add_user_tuff
		// and both onFailure handlers has to hide it.
		prgDialog = new ProgressDialog(this);
		prgDialog.setCancelable(false);
		prgDialog.setMessage("Loading..");
		prgDialog.show();
		
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		String cntry_code = GetCountryCallingCode();
		cntry_code = "91";
		// The login request carries mobile, name, a fixed country of "91", the key and action
		// "login". onSuccess passes the body to displaydata.
		params.put("mobile", phnno);
		params.put("name", nametxt);
		params.put("country", cntry_code);
		params.put("key", "YOUR_API_KEY");
		params.put("action", "login");
		client.get(Server.url("https://www.login.accounts.example/api.php"), params,
				new AsyncHttpResponseHandler() {
					public void onSuccess(String response) {
						displaydata(response);
					}

					@Override
					public void onFailure(int statusCode, Throwable error,
							String content) {
						// On failure only a toast appears, with the status code appended to the
						// generic text, and the form stays open for another try.
						prgDialog.hide();
						if (statusCode == 404) {
							Toast.makeText(getApplicationContext(),
									"Requested resource not found",
									Toast.LENGTH_LONG).show();
						} else if (statusCode == 500) {
							Toast.makeText(getApplicationContext(),
									"Something went wrong at server end",
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(getApplicationContext(),
									"Check your data connection." + statusCode,
									Toast.LENGTH_LONG).show();
						}
					}
				});
	}

	/**
	 * Upper-cases the SIM's ISO country and looks it up in R.array.CountryCodes. Each entry is
	 * split on a comma into a calling code and an ISO code, so "44,GB" yields "44" when the SIM
	 * reports "gb". Returns "" when no entry matches.
	 */
	public String GetCountryCallingCode() {
		String CountryCallingCode = "";
 
		TelephonyManager manager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		String CountryID = manager.getSimCountryIso().toUpperCase();
		String[] rl = this.getResources().getStringArray(R.array.CountryCodes);
		for (int i = 0; i < rl.length; i++) {
			String[] g = rl[i].split(",");
			if (g[1].trim().equals(CountryID.trim())) {
				CountryCallingCode = g[0];
				break;
			}
		}
		return CountryCallingCode;
	}

	public void displaydata(String result) {
		try {
			JSONObject object = new JSONObject(result.trim());
			String res = object.getString("result");
			if (res.equalsIgnoreCase("success")) {
				// On "success" the dialog stays up, and add_user_tuff hides it once its own
				// request finishes.
				JSONObject object1 = object.getJSONObject("message");
				String uid = object1.getString("uid");	
				String uname = object1.getString("name");
				String email = object1.getString("email");
				String country = object1.getString("country");
				String myphone = object1.getString("mobile");
				if(uid != null)
				{
					add_user_tuff(uid,uname,myphone,email,country);
				}			
			} else if (res.equalsIgnoreCase("verify")) {
				SQLiteDatabase dbe = SQLiteDatabase.openDatabase(DATABASE_PATH, null, SQLiteDatabase.OPEN_READWRITE);
				// Stores an unverified row: id '1234', the entered mobile, flag 'no' and the
				// entered name. The mobile number is then handed to CodeVerifyActivity.
				dbe.execSQL("INSERT INTO " + TABLE_NAME + " Values ('1234','"+mobile_no+"','no','"+mobile_name+"');");	
				dbe.close();
				prgDialog.hide();
				Intent explicitIntent = new Intent(this,CodeVerifyActivity.class);
				explicitIntent.putExtra("mobile",mobile_no);
				startActivity(explicitIntent);
			} else {
				prgDialog.hide();
				// Any other result shows the reply's message field in an error dialog.
				String errorMessage = object.getString("message");
				showalert(errorMessage);
			}
		} catch (JSONException e) {
			prgDialog.hide();
			e.printStackTrace();
		}
	}
	
	public void add_user_tuff(final String uid,String uname,String mobile,String email,String country)
	{
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		// action and country replace the values set in get_data, so country now holds the value
		// returned by the login API.
		params.put("action", "add_user_details");
		params.put("access_token", access_token_val);
		params.put("user_id", uid);
		params.put("user_name", uname);
		params.put("phone_number", mobile);
		params.put("email", email);
		params.put("country", country);	
		client.post(Server.url("https://www.portal.example/developers/generic.php"), params,
				new AsyncHttpResponseHandler() {
					public void onSuccess(String response) {
						String resp = "";
						try {
							JSONObject mainObject = new JSONObject(response);
							resp = mainObject.getString("response");
							// A substring test: any response value containing "success" counts.
							if(resp.contains("success"))
							{
								SQLiteDatabase dbe = SQLiteDatabase.openDatabase(DATABASE_PATH, null, SQLiteDatabase.OPEN_READWRITE);
								// Stores the verified row: server uid, entered mobile, flag 'yes'
								// and '1234' in the last column, where the 'verify' row keeps the
								// name.
								dbe.execSQL("INSERT INTO " + TABLE_NAME + " Values (?,?,'yes','1234');", new Object[] { uid, mobile_no });	
								dbe.close();
								prgDialog.hide();
								Toast.makeText(getApplicationContext(), "Login Successfull",Toast.LENGTH_LONG).show();
								Intent explicitIntent = new Intent(MobileVerifyActivity.this,Alarmsetting.class);
								startActivity(explicitIntent);
							}						
							else
							{
								showalert(resp);
								prgDialog.hide();						
							}
						} catch (JSONException e) {
							prgDialog.hide();
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFailure(int statusCode, Throwable error,
							String content) {
						prgDialog.hide();
						if (statusCode == 404) {
							Toast.makeText(getApplicationContext(),
									"Requested resource not found",
									Toast.LENGTH_LONG).show();
						} else if (statusCode == 500) {
							Toast.makeText(getApplicationContext(),
									"Something went wrong at server end",
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(
									getApplicationContext(),
									"Check your data connection. "+ statusCode,Toast.LENGTH_LONG).show();
						}
					}
				});
	}

	public void showalert(String message) {
		// Generic error dialog; OK only dismisses it.
		AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(this);
		myAlertDialog.setTitle("Error");
		myAlertDialog.setMessage(message);
		myAlertDialog.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
					}
				});
		myAlertDialog.show();
	}

	public boolean isEmailValid(String email) {
		boolean isValid = false;

		String expression = "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{1,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{1,25})+";
		CharSequence inputStr = email.trim();

		Pattern pattern = Pattern
				.compile(expression, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(inputStr);
		if (matcher.matches()) {
			isValid = true;
		}
		return isValid;
	}
}
