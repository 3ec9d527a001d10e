/*
 * Shows the user's claimable points and their converted amounts, and links out to claim pages.
 * onCreateView takes the points and amounts from the fragment arguments and replaces the user id
 * with the first id stored in the local userdetails table. It then fills the text views and wires
 * buttons that switch action bar tabs or open the claim page in a browser. get_amount_data posts
 * the params field and, when a reply arrives, rewrites the two amount views from the first element
 * of the "result" array.
 */
package com.galvotia.tufing;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class Claim_Fragment extends SherlockFragment {
	private static final String DATABASE_PATH = "/data/data/com.galvotia.tufing/databases/initialDB.db";
	private static final String TABLE_NAME = "userdetails";
	/**
	 * Each value starts as "0" and keeps it when no arguments bundle is passed.
	 */
	public String total_points = "0", uid = "0", amt_in_rs = "0",amt_in_dollar = "0";
	public View claim_view;
	RequestParams params = new RequestParams();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		claim_view = inflater
				.inflate(R.layout.claim_layout, container, false);

		Bundle bundle = this.getArguments();
		if (bundle != null) {
			total_points = bundle.getString("datas");
			uid = bundle.getString("uid");
			amt_in_rs = bundle.getString("amt_in_rs");
			amt_in_dollar = bundle.getString("amt_in_dollar");
		}

		// The stored id takes precedence over the "uid" argument. If the table is empty, getInt
		// throws, the catch closes the database and the argument value is kept.
		SQLiteDatabase dbe = SQLiteDatabase.openDatabase(DATABASE_PATH, null,
				SQLiteDatabase.OPEN_READWRITE);
		
		try {
			Cursor crmyphone = dbe.rawQuery(
			 "SELECT id FROM "+TABLE_NAME, null);
			 crmyphone.moveToFirst();
			 int u_id = crmyphone.getInt(0);
			 uid = String.valueOf(u_id);
			 crmyphone.close();
			 dbe.close();
		} catch (Exception e1) {
			dbe.close();
		}
		 
		TextView total_points_view = (TextView) claim_view
				.findViewById(R.id.total_points);
		total_points_view.setText("Your Total Points : " + total_points);
		LinearLayout total_points_layout = (LinearLayout) claim_view
				.findViewById(R.id.total_points1);

		// Tapping the points row selects action bar navigation index 5; the add-points button
		// below selects index 3.
		total_points_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getActivity().getActionBar().setSelectedNavigationItem(5);
			}
		});
		Button add_points_view = (Button) claim_view.findViewById(R.id.claim_add_link);
		add_points_view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().getActionBar().setSelectedNavigationItem(3);
				
			}
		});
		
		Button claim_as_mobile = (Button) claim_view.findViewById(R.id.claim_as_mobile);
		claim_as_mobile.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both claim buttons open the same profile page for uid and differ only in the
				// type query value: mobile or money.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.profile-site.example/profile/"+uid+"/?type=mobile"));
				startActivity(browserIntent);
				
			}
		});
		Button claim_as_money = (Button) claim_view.findViewById(R.id.claim_as_money);
		claim_as_money.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.profile-site.example/profile/"+uid+"/?type=money"));
				startActivity(browserIntent);
				
			}
		});
		
		TextView amt_in_rs_view = (TextView) claim_view
				.findViewById(R.id.amt_in_rs);
		// For example, amounts "6" and "0.1" render as "6  Rs / " followed by "0.1  $ ".
		amt_in_rs_view.setText(amt_in_rs+"  Rs / ");
		TextView amt_in_dollar_view = (TextView) claim_view
				.findViewById(R.id.amt_in_dollar);
		amt_in_dollar_view.setText(amt_in_dollar+"  $ ");

		return claim_view;
	}
	
	/**
	 * Needs claim_view to be inflated by onCreateView first, because the reply handler finds the
	 * amount views through it. The request body is the params field as it stands when this is
	 * called.
	 */
	protected void get_amount_data() {
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

		client.post("http://192.168.0.33/tufing/test1.php", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String response) {
						String amt_in_rs,amt_in_dollar;
						try {
							// Expects an object holding a "result" array. A missing array or key
							// raises JSONException, which is only printed, so the earlier amounts
							// stay on screen.
							JSONObject json1 = new JSONObject(response.trim())
									.getJSONArray("result").getJSONObject(0);
							amt_in_rs = json1.getString("tpoint_in_rs");
							amt_in_dollar = json1.getString("tpoint_in_dollar");

							TextView amt_in_rs_view = (TextView) claim_view
									.findViewById(R.id.amt_in_rs);
							amt_in_rs_view.setText(amt_in_rs+"  Rs / ");
							TextView amt_in_dollar_view = (TextView) claim_view
									.findViewById(R.id.amt_in_dollar);
							amt_in_dollar_view.setText(amt_in_dollar+"  $ ");

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Throwable error,
							String content) {
						// A reply that arrives after the fragment has detached has no activity to
						// show a toast from, so it is dropped.
						if (getActivity() == null) return;
						// When Http response code is '404'
						if (statusCode == 404) {
							Toast.makeText(
									getActivity().getApplicationContext(),
									"Requested resource not found",
									Toast.LENGTH_LONG).show();
						}
						// When Http response code is '500'
						else if (statusCode == 500) {
							Toast.makeText(
									getActivity().getApplicationContext(),
									"Device not connected to Internet",
									Toast.LENGTH_LONG).show();
						}
						// When Http response code other than 404, 500
						else {
							Toast.makeText(
									getActivity().getApplicationContext(),
									"Device not connected to Internet",
									Toast.LENGTH_LONG).show();
						}
					}

				}

		);
	}

}
