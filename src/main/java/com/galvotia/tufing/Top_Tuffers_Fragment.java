/*
 * Shows a leaderboard. onCreateView shows the user's total points from the fragment arguments,
 * makes that area jump to another action-bar navigation item, fills the request parameters and
 * starts an asynchronous POST. On success the JSON reply is turned into a table: one header row,
 * then one row per entry. Failures raise a toast. Both callbacks return early if the fragment no
 * longer has an activity.
 */
package com.galvotia.tufing;

import android.app.ActionBar;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Top_Tuffers_Fragment extends SherlockFragment {
	public View toppersview;

	/**
	 * Defaults used when the fragment has no arguments bundle.
	 */
	public String total_points = "0";
	public String uid = "0";
	/**
	 * Kept as a field, so the parameters persist across onCreateView calls; put replaces a key of
	 * the same name rather than adding a duplicate.
	 */
	RequestParams params = new RequestParams();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		toppersview = inflater
				.inflate(R.layout.top_tuffers_layout, container, false);

		Bundle bundle = this.getArguments();
		if (bundle != null) {
			// Bundle.getString returns null for a missing key, in which case the label below reads
			// "Your Total Points : null".
			total_points = bundle.getString("datas");
			uid = bundle.getString("uid");
		}
		TextView total_points_view = (TextView) toppersview
				.findViewById(R.id.total_points);
		total_points_view.setText("Your Total Points : " + total_points);
		LinearLayout total_points_layout = (LinearLayout) toppersview
				.findViewById(R.id.total_points1);

		total_points_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				ActionBar actionBar = getActivity().getActionBar();
				// Index 5 selects the sixth navigation item of the host activity's action bar.
				actionBar.setSelectedNavigationItem(5);
			}

		});
		params.put("common_api", "top_tuffers");
		params.put("site", "app-site.example");

		// The request is asynchronous: the view is returned at once and the table is filled in
		// later by display_data.
		get_toppers_data();
		return toppersview;

	}

	protected void get_toppers_data() {
		// The library's standard ports are used: 80 for HTTP and 443 for HTTPS.
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		client.post(Server.url("http://203.0.113.10/common-api/api.php"),
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						// The response may arrive after the fragment is detached; getActivity() is
						// then null and building rows would fail.
						if (getActivity() == null) return;
						display_data(response);
					}

					// When error occured
					@Override
					public void onFailure(int statusCode, Throwable error,
							String content) {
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

				});
	}

	/**
	 * Expects a body such as {"toppers":[{"name":"A","points":"12"}]} and appends rows to
	 * table_tuffers without clearing it first.
	 */
	public void display_data(String result) {
		int length = result.length();
		try {

			// An empty or one-character body is skipped, leaving the table unchanged.
			if (length > 1) {
				// Trimming lets leading or trailing whitespace or newlines in the response still
				// parse.
				JSONObject object = new JSONObject(result.trim());
				// A missing or non-array "toppers" key throws before the header is built, so
				// nothing is added.
				JSONArray topper_val = object.getJSONArray("toppers");
				TableLayout main_table = (TableLayout) toppersview
						.findViewById(R.id.table_tuffers);
				// One LayoutParams object is reused for the header and for every row.
				TableLayout.LayoutParams tableParams = new TableLayout.LayoutParams(
						TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);

				TableRow.LayoutParams hrowParams = new TableRow.LayoutParams(
						TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
				TableRow htableRow = new TableRow(getActivity());
				htableRow.setBackgroundResource(R.drawable.table_border);
				htableRow.setLayoutParams(tableParams);

				TextView hname_txt = new TextView(getActivity());

				hname_txt.setPadding(5, 5, 5, 5);

				// Setting some text size of the TextView
				hname_txt.setTextSize(14);
				hname_txt.setText(" Name ");
				hname_txt
						.setTypeface(null, Typeface.BOLD);
				// Setting text colour of the TextView
				hname_txt.setTextColor(getResources()
						.getColor(R.color.ttitle));
				hname_txt
						.setBackgroundResource(R.drawable.table_border);
				hname_txt.setLayoutParams(hrowParams);

				// Add hname_txt TextView to the row
				htableRow.addView(hname_txt);
				TextView hpoints_txt = new TextView(getActivity());

				hpoints_txt.setPadding(5, 5, 5, 5);
				// Setting some text size of the TextView
				hpoints_txt.setTextSize(14);
				hpoints_txt.setText(" Points ");

				hpoints_txt.setTypeface(
						null, Typeface.BOLD);
				hpoints_txt
						.setBackgroundResource(R.drawable.table_border);
				// Setting text colour of the TextView
				hpoints_txt.setTextColor(getResources().getColor(
						R.color.ttitle));
				hpoints_txt.setLayoutParams(hrowParams);

				// Add hpoints_txt TextView to the row
				htableRow.addView(hpoints_txt);
				// The header is appended on every call, so a second successful response adds a
				// second header under the first table.
				main_table.addView(htableRow);
				TableRow.LayoutParams rowParams = null;
				TextView name_txt;
				String name;
				String points;

				// Three entries, for example, give four rows in all: the header plus one row each
				// for i = 0, 1 and 2.
				for (int i = 0; i < topper_val.length(); i++) {

					JSONObject object1 = topper_val.getJSONObject(i);

					// getting object JSON object from jsonArray object
					name = object1.getString("name");
					points = object1.getString("points");
					// A fresh params object per row, shared by that row's name and points cells.
					rowParams = new TableRow.LayoutParams(
							TableRow.LayoutParams.WRAP_CONTENT,
							TableRow.LayoutParams.WRAP_CONTENT);
					TableRow tableRow = new TableRow(getActivity());
					tableRow.setBackgroundResource(R.drawable.table_border);
					tableRow.setLayoutParams(tableParams);
					// Creating TextView for the row
					name_txt = new TextView(getActivity());
					name_txt.setPadding(5, 5, 5, 5);

					// Setting some text size of the TextView
					name_txt.setTextSize(14);
					name_txt.setText(name);
					// Setting text colour of the TextView
					name_txt.setTextColor(getResources().getColor(
							R.color.ttitle));
					name_txt
							.setBackgroundResource(R.drawable.table_border);
					name_txt.setLayoutParams(rowParams);

					// Add name_txt TextView to the row
					tableRow.addView(name_txt);

					// Creating another TextView for the row
					TextView points_txt = new TextView(getActivity());
					points_txt.setPadding(5, 5, 5, 5);

					// Setting some text size of the TextView
					points_txt.setTextSize(14);
					points_txt.setText(points);
					points_txt
							.setBackgroundResource(R.drawable.table_border);
					// Setting text colour of the TextView
					points_txt.setTextColor(getResources().getColor(
							R.color.ttitle));
					points_txt.setLayoutParams(rowParams);

					// Add points_txt TextView to the row
					tableRow.addView(points_txt);
					main_table.addView(tableRow);

				}

			}

		} catch (JSONException e) {

			// A bad entry stops the loop here; rows already added, and the header, stay on screen.
			e.printStackTrace();
		}

	}

}
