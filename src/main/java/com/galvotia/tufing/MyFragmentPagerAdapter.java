/*
 * Supplies the nine pages of a swipeable screen. The constructor splits one "##"-joined string
 * into the list data and two amounts. getItem then builds a new fragment for each position and
 * passes these values, with the user id, in its arguments Bundle. Positions 0, 1 and 6 all use
 * HotFragment and differ only by the "options" action (get_hot, get_new, get_my). Only position 0
 * receives the caller's how-to status; the others get "no".
 */
package com.galvotia.tufing;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.actionbarsherlock.app.SherlockFragment;

public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

	/**
	 * Must match the cases 0 to 8 in getItem; any other position returns null.
	 */
	int PAGE_COUNT = 9;
	public String result_data = "none";
	public String cuid = "0";
	public String howto = "0";
	public String amt_in_rs = "0";
	public String amt_in_dollar = "0";
	/**
	 * data needs at least three "##"-separated parts, for example "abc##100##2" gives result_data
	 * "abc", amt_in_rs "100" and amt_in_dollar "2". split drops trailing empty parts, so "abc####"
	 * yields one element and throws here.
	 */
	public MyFragmentPagerAdapter(FragmentManager fm,String data,String uid,String hstatus) {
		super(fm);
		String[] split_val = data.split("##");
		result_data = split_val[0];
		amt_in_rs = split_val[1];
		amt_in_dollar = split_val[2];
		howto = hstatus;
		cuid = uid;	
	}
	@Override
	public int getCount() {
		return PAGE_COUNT;
	}
	@Override
	public Fragment getItem(int pos) {
		SherlockFragment fragment = null;
		Bundle bundle = new Bundle();
		switch (pos) {
		case 0:
			 fragment = new HotFragment();
			bundle.putString("datas", result_data);
			bundle.putString("options", "get_hot");
			bundle.putString("uid", cuid);
			bundle.putString("howtostatus", howto);
			fragment.setArguments(bundle);
			break;
		case 1:
			HotFragment hot_activity1 = new HotFragment();
			bundle.putString("datas", result_data);
			bundle.putString("options", "get_new");
			bundle.putString("uid", cuid);
			// Only the first hot list receives the how-to status; the other lists always get "no".
			bundle.putString("howtostatus", "no");
			hot_activity1.setArguments(bundle);
			fragment = hot_activity1;
			break;
		case 2:
			Claim_Fragment claim_fragment = new Claim_Fragment();
			bundle.putString("datas", result_data);
			bundle.putString("uid", cuid);
			bundle.putString("amt_in_rs", amt_in_rs);
			bundle.putString("amt_in_dollar", amt_in_dollar);
			claim_fragment.setArguments(bundle);
			fragment = claim_fragment;
			// Only the claim page receives the two amounts split out in the constructor.
			break;
		case 3:
			ShareFragment share_fragment = new ShareFragment();
			bundle.putString("datas", result_data);
			bundle.putString("uid", cuid);
			share_fragment.setArguments(bundle);
			fragment = share_fragment;
			break;
		case 4:
			SavedFragment save_fragment = new SavedFragment();
			bundle.putString("datas", result_data);
			save_fragment.setArguments(bundle);
			fragment =  save_fragment;
			break;
		case 5:
			Points_Activity points_activity = new Points_Activity();
			bundle.putString("datas", result_data);
			bundle.putString("uid", cuid);
			points_activity.setArguments(bundle);
			fragment = points_activity;
			break;
		case 6:
			HotFragment mytuff_activity = new HotFragment();
			bundle.putString("datas", result_data);
			bundle.putString("options", "get_my");
			bundle.putString("uid", cuid);
			bundle.putString("howtostatus", "no");
			mytuff_activity.setArguments(bundle);
			fragment = mytuff_activity;
			break;
		case 7:
			Top_Tuffers_Fragment top_tuffers = new Top_Tuffers_Fragment();
			bundle.putString("datas", result_data);
			bundle.putString("uid", cuid);
			top_tuffers.setArguments(bundle);
			fragment = top_tuffers;
			break;
		case 8:
			HowtoFragment how_to = new HowtoFragment();
			bundle.putString("datas", result_data);
			bundle.putString("uid", cuid);
			how_to.setArguments(bundle);
			fragment = how_to;
			break;
		}
		return fragment;
	}
}
