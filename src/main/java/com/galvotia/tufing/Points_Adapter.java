/*
 * Adapts a list of points_list entries to rows of a ListView. Each row is inflated from the layout
 * id passed to the constructor, and the entry's URL, points and date are copied into the row's
 * three TextViews.
 */
package com.galvotia.tufing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class Points_Adapter extends ArrayAdapter<points_list> {
    
    private int resource;
    private LayoutInflater inflater;
    
    public Points_Adapter(Context ctx, int resourceId, List< points_list > objects) {
        super(ctx, resourceId, objects);
        resource = resourceId;
        inflater = LayoutInflater.from(ctx);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        // Inflates a new row on every call instead of reusing convertView, and a null parent means
        // the layout's root parameters are not applied.
        convertView = inflater.inflate(resource, null);
       
        // Returns the entry at this position from the list given to the constructor.
        points_list pt_list = getItem(position); 
        
		 TextView txtUrl = (TextView)convertView.findViewById(R.id.tuff_url);
		 txtUrl.setText(pt_list.getUrll());
		 
		 TextView txtPoints = (TextView)convertView.findViewById(R.id.tuff_points);
		 txtPoints.setText(pt_list.getPoint());
		 
		 TextView txtDate = (TextView)convertView.findViewById(R.id.tuff_date);
		 txtDate.setText(pt_list.getDatee());
		 
        return convertView;
    }   
}
