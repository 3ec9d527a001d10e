/*
 * Inflates the how-to layout, shows a points line built from the fragment arguments, and makes a
 * tap on the points row select action bar tab index 5.
 */
package com.galvotia.tufing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

public class HowtoFragment extends SherlockFragment {
	public View	howtoview;
	/**
	 * Both stay "0" only when getArguments() returns null; with arguments present, a missing key
	 * makes getString return null instead.
	 */
	public String total_points="0",uid="0";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		howtoview = inflater.inflate(R.layout.howto_activity, container, false);	
		Bundle bundle = getArguments();
		if(bundle != null)
		{
			total_points = bundle.getString("datas");  
			uid = bundle.getString("uid");
		}
		TextView total_points_view = (TextView) howtoview.findViewById(R.id.total_points);
		// The points value is shown exactly as received, with no parsing or formatting.
		total_points_view.setText("Your Total Points : "+total_points);
		LinearLayout total_points_layout = (LinearLayout) howtoview.findViewById(R.id.total_points1);
		total_points_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switch to the "My Points" tab
				getActivity().getActionBar().setSelectedNavigationItem(5);
			}
		});
		return howtoview;
	}
}
