/*
 * Fills the home dashboard from default shared preferences: for each water parameter, it shows the
 * newest date and value stored under its summary keys, with N/A when a key is absent.
 * HardnessAlkalinity writes the alkalinity pair. The fragment also shows a schedule reminder
 * chosen by getUserToDo in red, then loads a banner ad.
 */
package com.melvirex.myreef.main;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class Home extends Fragment {
	private EditText toDoAlert;
    private TextView phSummaryDate, phSummaryValue, salinitySummaryDate,salinitySummaryValue,
    nitriteSummaryDate,nitriteSummaryValue,ammoniaSummaryDate,ammoniaSummaryValue,
    calciumSummaryDate,calciumSummaryValue,alkalinitySummaryDate,alkalinitySummaryValue,
    phosphateSummaryDate,phosphateSummaryValue;
    
    SharedPreferences sharePref;
	
	private boolean debug = false;
	
	public String ALERT_SET = "ALERT_SET";
	/**
	 * Preference key of an int index; getUserToDo reads the schedule entry one past it.
	 */
	String LOOPER = "LOOPER";
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		
		 ViewGroup root = (ViewGroup) inflater.inflate(R.layout.layout_home, null);
		 sharePref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		toDoAlert = (EditText) root.findViewById(R.id.home_todoAlert);
		phSummaryDate = (TextView) root.findViewById(R.id.ph_summaryDate);
		phSummaryValue = (TextView) root.findViewById(R.id.ph_summaryValue);
		salinitySummaryDate = (TextView) root.findViewById(R.id.salinity_summaryDate);
		salinitySummaryValue = (TextView) root.findViewById(R.id.salinity_summaryValue);
		nitriteSummaryDate = (TextView) root.findViewById(R.id.nitrite_summaryDate);
		nitriteSummaryValue = (TextView) root.findViewById(R.id.nitrite_summaryValue);
		ammoniaSummaryDate = (TextView) root.findViewById(R.id.ammonia_summaryDate);
		ammoniaSummaryValue = (TextView) root.findViewById(R.id.ammonia_summaryValue);
		calciumSummaryDate = (TextView) root.findViewById(R.id.calcium_summaryDate);
		calciumSummaryValue = (TextView) root.findViewById(R.id.calcium_summaryValue);
		alkalinitySummaryDate = (TextView) root.findViewById(R.id.alkalinity_summaryDate);
		alkalinitySummaryValue = (TextView) root.findViewById(R.id.alkalinity_summaryValue);
		phosphateSummaryDate = (TextView) root.findViewById(R.id.phosphate_summaryDate);
		phosphateSummaryValue = (TextView) root.findViewById(R.id.phosphate_summaryValue);
		// Any exception aborts the rest of this block. For example, a failing summary read leaves
		// the reminder unset and the ad unloaded. It is logged only when debug is true.
		try{
			//set summary here
			phSummaryDate.setText(sharePref.getString("PH_SUMMARY_DATE", "N/A"));
			phSummaryValue.setText(sharePref.getString("PH_SUMMARY_VALUE", "N/A"));
			salinitySummaryDate.setText(sharePref.getString("SALINITY_SUMMARY_DATE", "N/A"));
			salinitySummaryValue.setText(sharePref.getString("SALINITY_SUMMARY_VALUE", "N/A"));
			nitriteSummaryDate.setText(sharePref.getString("NITRITE_SUMMARY_DATE", "N/A"));
			// The unit is appended even to the default, so a missing value shows as "N/A ppm".
			nitriteSummaryValue.setText(sharePref.getString("NITRITE_SUMMARY_VALUE", "N/A")+" ppm");
			ammoniaSummaryDate.setText(sharePref.getString("AMMONIA_SUMMARY_DATE", "N/A"));
			ammoniaSummaryValue.setText(sharePref.getString("AMMONIA_SUMMARY_VALUE", "N/A")+" ppm");
			calciumSummaryDate.setText(sharePref.getString("CALCIUM_SUMMARY_DATE", "N/A"));
			calciumSummaryValue.setText(sharePref.getString("CALCIUM_SUMMARY_VALUE", "N/A")+" ppm");
			alkalinitySummaryDate.setText(sharePref.getString("ALKALINITY_SUMMARY_DATE", "N/A"));
			alkalinitySummaryValue.setText(sharePref.getString("ALKALINITY_SUMMARY_VALUE", "N/A")+" dkh");
			phosphateSummaryDate.setText(sharePref.getString("PHOSPHATE_SUMMARY_DATE", "N/A"));
			phosphateSummaryValue.setText(sharePref.getString("PHOSPHATE_SUMMARY_VALUE", "N/A")+" ppm");
			
			if(debug){
				Log.i("myapp",String.valueOf(sharePref.getInt(LOOPER, -1)));
				Log.i("myapp",String.valueOf(sharePref.getInt(LOOPER, -1)+1));
			}
			
			toDoAlert.setText(getUserToDo());
			toDoAlert.setTextColor(Color.RED);
			AdView mAdView = (AdView) root.findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
		    mAdView.loadAd(adRequest);
			
			
			
		}catch(Exception e) {
			if(debug)
				Log.i("myapp",e.getMessage());
		}
		
		
		
		 return root;
	}
	
	/**
	 * Builds the key "SCHEDULE_DAY" + (LOOPER + 1) and compares the int stored there with three
	 * drawable ids. With no LOOPER stored, -1 + 1 gives "SCHEDULE_DAY0"; with LOOPER 4, the key is
	 * "SCHEDULE_DAY5". A missing entry reads as -1, matches none of the ids and gives "FREE DAY".
	 */
	public String getUserToDo(){
		String toDo = "";
		if(sharePref.getInt("SCHEDULE_DAY"+String.valueOf((sharePref.getInt(LOOPER, -1) + 1)), -1) == R.drawable.h2o_v2){
			
			toDo ="REMINDER: WATER CHANGE DAY";
		}
		else if(sharePref.getInt("SCHEDULE_DAY"+String.valueOf((sharePref.getInt(LOOPER, -1) + 1)), -1) == R.drawable.eyedropper_v1){
			
			toDo = "REMINDER: WATER TEST DAY";
		}else if(sharePref.getInt("SCHEDULE_DAY"+String.valueOf((sharePref.getInt(LOOPER, -1) + 1)), -1) == R.drawable.water_eye_dropper_v1){
			
			toDo = "FULL MAINTENANCE: WATER CHANGE AND TEST WATER PARAMETERS";
		}else{
			toDo = "FREE DAY";
		}
		
		return toDo;
	}
}
