/*
 * Inflates the share tab, shows the points total handed in through the arguments bundle, and posts
 * a typed link to the server's generic endpoint as an add_tuf action by the given uid. The points
 * header selects navigation item 5. The share button trims the link and either shows an error
 * dialog or calls share_tuff. The reply handlers run after the network call returns, so each one
 * first checks that the fragment still has an activity before it makes a toast.
 */
package com.galvotia.tufing;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Share tab: a link typed here is added to the site as a tuf by this user, which earns points.
 */
public class ShareFragment extends SherlockFragment {
	public View share_view;
	/**
	 * Defaults for a fragment made without arguments; a bundle replaces both with its "datas" and
	 * "uid" strings, which are null when those keys are absent.
	 */
	public String total_points = "0", uid = "0";
	private final String access_token_val = "YOUR_ACCESS_TOKEN";
	/**
	 * One params object serves every share from this fragment; each call puts the same four keys
	 * again before posting.
	 */
	RequestParams params = new RequestParams();
	EditText share_link;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		share_view = inflater.inflate(R.layout.share_layout, container, false);
		Bundle bundle = getArguments();
		if (bundle != null) {
			total_points = bundle.getString("datas");
			uid = bundle.getString("uid");
		}
		TextView total_points_view = (TextView) share_view.findViewById(R.id.total_points);
		total_points_view.setText("Your Total Points : " + total_points);
		LinearLayout total_points_layout = (LinearLayout) share_view.findViewById(R.id.total_points1);
		total_points_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Index 5 is the My Points tab in the tab order MenuTest checks.
				getActivity().getActionBar().setSelectedNavigationItem(5);
			}
		});
		share_link = (EditText) share_view.findViewById(R.id.share_link);
		Button share_button = (Button) share_view.findViewById(R.id.share_button);
		share_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String link = share_link.getText().toString().trim();
				// Because the text was trimmed first, a field holding only spaces counts as empty
				// and is never posted.
				if (link.equalsIgnoreCase("")) {
					showalert("Enter the link to share");
				} else {
					share_tuff(link);
				}
			}
		});
		return share_view;
	}

	public void share_tuff(String link) {
		params.put("access_token", access_token_val);
		params.put("add_by", uid);
		params.put("action", "add_tuf");
		params.put("link", link);
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		// Server.url swaps the scheme and host when the tufing.server property is set, so the same
		// code posts to a local server under test.
		client.post(Server.url("https://www.newsapp.example/developers/generic.php"), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						if (getActivity() == null) return;
						try {
							// The reply must be a JSON object with a "response" string, which is
							// toasted as it is; only "success", in any letter case, clears the
							// field. A reply that is not such JSON is only logged, and no toast
							// appears.
							String resp = new JSONObject(response.trim()).getString("response");
							Toast.makeText(getActivity().getApplicationContext(), resp, Toast.LENGTH_LONG).show();
							if (resp.equalsIgnoreCase("success")) {
								share_link.setText("");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Throwable error,
							String content) {
						if (getActivity() == null) return;
						// Statuses 404 and 500 get their own messages; every other failure status
						// is reported as a connection problem.
						if (statusCode == 404) {
							Toast.makeText(getActivity().getApplicationContext(),
									"Requested resource not found", Toast.LENGTH_LONG).show();
						} else if (statusCode == 500) {
							Toast.makeText(getActivity().getApplicationContext(),
									"Something went wrong at server end", Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(getActivity().getApplicationContext(),
									"Kindly check your mobile data connection", Toast.LENGTH_LONG).show();
						}
					}
				});
	}

	/**
	 * A one-button dialog titled Error; the OK listener is empty, so pressing it only closes the
	 * dialog.
	 */
	public void showalert(String message) {
		AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(getActivity());
		myAlertDialog.setTitle("Error");
		myAlertDialog.setMessage(message);
		myAlertDialog.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
					}
				});
		myAlertDialog.show();
	}
}
