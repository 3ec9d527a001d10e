/*
 * Shows a user's points inside a fragment. onCreateView takes the total points ("datas") and the
 * user id from its arguments, shows the total, fills the POST parameters and calls get_points. The
 * server's JSON reply goes to displaydata. That method sets the site points and entry count and
 * builds the list through Points_Adapter. It keeps a parallel array of URLs, so tapping a row
 * opens that row's link. A failed request shows a toast instead.
 */
package com.galvotia.tufing;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Points_Activity extends SherlockFragment{
	private ListView listViewPoints;
	private Context ctx;
	/**
	 * Filled in the same order as the adapter's list, so a row's click position indexes its URL.
	 */
	String pointsUrlArray[];
	ProgressDialog prgDialog;
	RequestParams params = new RequestParams();
	public View view_points;
	public String total_points = "0";
	public String uid = "0";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view_points =  inflater.inflate(R.layout.points_list, container,
				false);
		Button add_points_view;
		ctx=getActivity();
		prgDialog = new ProgressDialog(getActivity());
		// The dialog cannot be dismissed by the user; the request callbacks hide it.
		prgDialog.setCancelable(false); 
		Bundle bundle = getArguments();
		if(bundle != null){
			// For this page, "datas" carries the total points shown in total_points.
			total_points = bundle.getString("datas");
			uid = bundle.getString("uid");
		}
		add_points_view = (Button) view_points.findViewById(R.id.add_link);
		add_points_view.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		// Switches the action bar to navigation item 3.
        		getActivity().getActionBar().setSelectedNavigationItem(3);
        		
        	}
		});
		TextView total_points_view;
		total_points_view = (TextView) view_points.findViewById(R.id.total_points);
		total_points_view.setText(total_points);
		// These must be set before get_points, which sends this params object as the POST body.
		params.put("site","tufing.com");
		params.put("uid",uid);
		params.put("common_api","site_points_details");
		get_points();
		return view_points;
	}
	public void get_points(){
		prgDialog.setMessage("Loading..");
		String url = "http://203.0.113.10/common-api/api.php";
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
   	 	client.post(Server.url(url), params ,new AsyncHttpResponseHandler() {
		      @Override
		      public void onSuccess(String response) {
		    	  prgDialog.hide();
		    	  displaydata(response);
		      }
		      @Override
		      public void onFailure(int statusCode, Throwable error,
		          String content) {
		    	prgDialog.hide();
		    	// If the fragment is no longer attached when the reply arrives, no toast is shown.
		    	if (getActivity() == null) return;
		        // Only 404 gets its own message; 500 and every other failure show the same
		        // connectivity message.
		        if(statusCode == 404){
		          Toast.makeText(getActivity().getApplicationContext(), "Requested resource not found", Toast.LENGTH_LONG).show();
		        }else if(statusCode == 500){
		          Toast.makeText(getActivity().getApplicationContext(), "Device not connected to Internet", Toast.LENGTH_LONG).show();
		        }else{
		        	Toast.makeText(getActivity().getApplicationContext(), "Device not connected to Internet", Toast.LENGTH_LONG).show();
				}
		      }
		});
	}
	public void displaydata(String result){
		// A reply of "Error", in any case, leaves every view unchanged.
		if((!result.equalsIgnoreCase("Error")) && (result != "")){
			List < points_list > 	listpoints_arr = new ArrayList < points_list > ();
			JSONObject obj;
			try {
			      obj = new JSONObject(result.trim());
				  String tuff_total_points=obj.getString("total_points");
				  TextView tuff_total_points_view;
				  tuff_total_points_view = (TextView) view_points.findViewById(R.id.site_points);
				  tuff_total_points_view.setText(tuff_total_points);
				  
				  JSONArray points_val=obj.getJSONArray("result");
				  // The entry count shown is the length of the "result" array, not a sum of
				  // points.
				  String total_tuff = String.valueOf(points_val.length());
					TextView total_tuff_view; 
					total_tuff_view =  (TextView) view_points.findViewById(R.id.total_tuff);
					total_tuff_view.setText(total_tuff);
				  if(points_val.length()>0){
					  pointsUrlArray=new String[points_val.length()];
					  for(int i=0;i<points_val.length();i++){
						   JSONObject resObj=points_val.getJSONObject(i);
						   String tuff_urll=resObj.getString("url");
						   String points=resObj.getString("points");
						   // Labels are added here, so the adapter shows these strings as they
						   // are.
						   points="Points : "+points;
						   String datee=resObj.getString("date");
						   datee="Date : "+datee;
						   listpoints_arr.add(new  points_list(tuff_urll, points,datee));
						   pointsUrlArray[i]=tuff_urll;
					  }
					  listViewPoints=(ListView)view_points.findViewById(R.id.listViewpoints);
				      listViewPoints.setAdapter(new Points_Adapter(ctx,R.layout.points_list_screen, listpoints_arr));
					  listViewPoints.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						    @Override
						    public void onItemClick(AdapterView < ? > parent, View view,
						      int position, long id) {
						        String info = pointsUrlArray[position];
						        Intent browserIntent;
						        browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(info));
						        startActivity(browserIntent);
						    }
					  });	
				  }else{
				  			listViewPoints=(ListView)view_points.findViewById(R.id.listViewpoints);
				  			// An empty result hides the list; the totals above are still shown.
				  			listViewPoints.setVisibility(View.GONE);
				  }
				
			}
			catch (JSONException e) {
			  // A parse failure can leave the site points already set while the list is left as it
			  // was.
			  e.printStackTrace();
			} 
		}
	}	
}
