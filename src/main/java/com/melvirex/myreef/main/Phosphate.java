/*
 * Shows a reef tank's phosphate readings as a line chart and lets the user add today's reading or
 * change a past one through web service calls. Each fetch, add or update runs through a service
 * object with this fragment as its listener: a fetch ends in GetCompleted, which redraws the
 * chart, while AddCompleted and UpdateCompleted start a new fetch. The chart reads the static
 * lists phosphateData and phosphateDate together with STATUS_CODE and PhosphateDataCount, which
 * this class reads but never assigns. A progress dialog is shown before each fetch or add, and the
 * callbacks dismiss whichever dialog the progress field currently holds.
 */
package com.melvirex.myreef.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvirex.myreef.webservices.AddPhosphateLevel;
import com.melvirex.myreef.webservices.GetPhosphateLevel;
import com.melvirex.myreef.webservices.ServiceCompleteListener;
import com.melvirex.myreef.webservices.UpdatePhosphateLevel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class Phosphate extends Fragment implements ServiceCompleteListener {
	
	//Logging
	private boolean debug = false;
	
	//DateFormat
	DateFormat _SDF = new SimpleDateFormat("yyyy-MM-dd", Locale.CANADA);
	/**
	 * Set once in onCreateView and used as "today" both for the date label and for every later
	 * submit, so it does not move forward while the view stays open.
	 */
	Date date;
	
	//Shared Preferences
	SharedPreferences sharePref;
	/**
	 * The date saved under this key is compared with today's date to allow at most one added
	 * reading per day.
	 */
	private String PHOSPHATE_SUMMARY_DATE = "PHOSPHATE_SUMMARY_DATE";
	private String PHOSPHATE_SUMMARY_VALUE = "PHOSPHATE_SUMMARY_VALUE";
	private String REEFER_ID = "REEFER_ID";
	
	//MISC
	public static ArrayList<Double> phosphateData = new ArrayList<Double>();
	/**
	 * Parallel to phosphateData: index i of both lists describes one reading. Both are static, so
	 * every instance shares them, and GetPhosphateLevels clears both.
	 */
	public static ArrayList<String> phosphateDate = new ArrayList<String>();
	
	//Web Service Class
	AddPhosphateLevel submitPhosphateLevel;
	GetPhosphateLevel phosphateLevel;
	
	private ProgressDialog progress;
	/**
	 * When equal to "0", the chart arrays get an extra point at x = 0 ahead of the readings; any
	 * other value lays the readings out from x = 0.
	 */
	public static String STATUS_CODE;
	/**
	 * Sizes xValues, PhosphateLevel and the label array, so the two lists must not hold more
	 * entries than this count.
	 */
	public static int PhosphateDataCount;
	private EditText inputPhosphateLevel, updatePhosphateLevel;
	private TextView inputDay;
	private Button phosphateSubmit;

	//ChartEngine
	double[] PhosphateLevel;
	XYSeries xSeries;
	XYSeriesRenderer XRenderer;
	XYMultipleSeriesRenderer mRenderer;
	SeriesSelection seriesSelection;
	private GraphicalView mChartView;
	LinearLayout chart_container;
	View rootView;
	static int[] xValues;

	/**
	 * Posts the redraw to the UI thread: the old chart view is taken out of the container, a new
	 * one is built by renderChart and then added back.
	 */
	@Override
	public void GetCompleted() {
		// Null once the user has left this screen; the fetch then has no chart to draw.
		Activity activity = getActivity();
		if (activity == null)
			return;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if(mChartView!=null)
					chart_container.removeView(mChartView);
				
				renderChart();
				mChartView.repaint();
				chart_container.addView(mChartView);
			}
		});
		// Dismissal happens right after posting, without waiting for the posted redraw to finish.
		progress.setProgress(100);
		progress.dismiss();
	}

	/**
	 * A successful add is followed by a full refetch, so the chart and the saved summary pick up
	 * the new reading.
	 */
	@Override
	public void AddCompleted() {
		progress.setProgress(100);
		progress.dismiss();
		
		//Update Phosphate Parameters
		GetPhosphateLevels();
	}

	@Override
	public void UpdateCompleted() {
		progress.setProgress(100);
		progress.dismiss();
		
		//Update Phosphate Parameters
		GetPhosphateLevels();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		date = new Date();
		sharePref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		
		//WebService Implement
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	    // Installs a thread policy that permits every operation, so StrictMode reports nothing for
	    // work done on this thread.
	    StrictMode.setThreadPolicy(policy);
	    
	    rootView = inflater.inflate(R.layout.fragment_phosphate, container, false);
		phosphateSubmit = (Button) rootView.findViewById(R.id.phosphate_btnSubmit);
		inputPhosphateLevel = (EditText) rootView.findViewById(R.id.phosphate_editLevel);
		// Tapping the level field clears whatever was typed before.
		inputPhosphateLevel.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { inputPhosphateLevel.setText("");}});
		inputDay = (TextView) rootView.findViewById(R.id.phosphate_editDate);
		inputDay.setText(_SDF.format(date));
		
		phosphateSubmit.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	// Replaces the progress field, so the add or alert path dismisses this dialog
	        	// rather than the one shown for the fetch.
	        	progress = new ProgressDialog(getActivity());
				progress.setMessage("Adding Phosphate Level...");
				progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progress.setIndeterminate(false);
				progress.show();
			
				//Check if today's date is already stored
		        new Thread(new Runnable() {
		            public void run() {
		            	//Get Current Date
		            	if(debug)
		            		Log.i("myapp", _SDF.format(date));
		            	
		            	// With nothing saved the default is the string "null", which never matches
		            	// a formatted date, so the first add always goes through.
		            	if(_SDF.format(date).equals(sharePref.getString(PHOSPHATE_SUMMARY_DATE,"null"))){
		            		getActivity().runOnUiThread(new Runnable() {
		    					public void run() {
		    						
				            		//Alert if Entry is Maxed
				    				AlertDialog.Builder builderAlertSameDay = new AlertDialog.Builder(rootView.getContext());
				    				builderAlertSameDay.setTitle("Phosphate Level - Add");
				    				builderAlertSameDay.setMessage(R.string.Max_Phosphate_Entry).setPositiveButton("OKAY", new DialogInterface.OnClickListener() {
				    		               public void onClick(DialogInterface dialog, int id) {
				    		            	   // Closes the spinner and the keyboard as well as the
				    		            	   // alert, since no service call follows on this path.
				    		            	   progress.setProgress(100);
				    		        		   progress.dismiss();
				    		        		   InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(getActivity().getBaseContext().INPUT_METHOD_SERVICE);
				    		        		   imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
				    		        		   dialog.dismiss();
				    		               }
				    					});
			
		    				
				    	            AlertDialog dialogAlertSameDay = builderAlertSameDay.create();
				    	            dialogAlertSameDay.show();
		    					}
		    				});
		            		
		            	} else {
		            		submitPhosphateLevel = new AddPhosphateLevel();
			        		submitPhosphateLevel.addListener(Phosphate.this);
			        		// The level is sent as the raw text of the field and the reefer id
			        		// falls back to 0 when none is saved.
			        		submitPhosphateLevel.CallService(sharePref.getInt(REEFER_ID, 0),inputPhosphateLevel.getText().toString(),_SDF.format(date));
			        		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(getActivity().getBaseContext().INPUT_METHOD_SERVICE);
			        		imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
		            	}
		            }
		        }).start();
	        }
	    });
		
		// Shown before the first fetch; GetCompleted dismisses it once the chart is ready.
		progress = new ProgressDialog(getActivity());
		progress.setMessage("Obtaining Phosphate Level...");
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setIndeterminate(false);
		progress.show();
		
		//Retrieve Phosphate Parameters
		GetPhosphateLevels();
		return rootView;
	}
	
	/**
	 * Runs on a new thread, so the catch only covers creating and starting it; an exception inside
	 * run() is not caught here.
	 */
	private void GetPhosphateLevels(){
		try{
			new Thread(new Runnable() {
	            public void run() {
	            	//Reset Arrays
	            	phosphateData.clear();
	    			// Both lists are emptied before the service call, so entries from an earlier
	    			// fetch are gone before the new one starts.
	    			phosphateDate.clear();
	    			
	            	//Update Phosphate Parameters
		    		phosphateLevel = new GetPhosphateLevel();
		    		phosphateLevel.addListener(Phosphate.this);
		    		phosphateLevel.CallService(sharePref.getInt(REEFER_ID, 0));
	            }
	        }).start();
		} catch (Exception e){
			if(debug)
				Log.i("myapp", "Phosphate Error: " + e.toString());
		}	
	}
	
	/**
	 * The order matters: setDataCount builds xValues, which setXSeries and getDataSet need, and
	 * setMultiRenderer must create mRenderer before setXSeries adds labels to it.
	 */
	public void renderChart(){
		setDataCount();
		getPhosphateData();
		setRendererStyling();
		setMultiRenderer();
		setXSeries();
		
		//Save Latest Phosphate Parameters
		sharePref.edit().putString(PHOSPHATE_SUMMARY_DATE, phosphateDate.get(PhosphateDataCount-1)).commit();
		// Together with the line above, this saves the date and level at position
		// PhosphateDataCount-1; the saved date is what the submit button checks against today.
		sharePref.edit().putString(PHOSPHATE_SUMMARY_VALUE, String.valueOf(phosphateData.get(PhosphateDataCount-1))).commit();
		
		// mRenderer is rebuilt on every render, so the series renderer has to be attached again
		// each time.
		mRenderer.addSeriesRenderer(XRenderer);
		
		//Chart Container
		chart_container = (LinearLayout) rootView.findViewById(R.id.phosphate_chartPanel);
		// A new chart view is built on every render; GetCompleted removes the previous one before
		// this runs.
		mChartView = ChartFactory.getLineChartView(getActivity().getBaseContext(),getDataSet(), mRenderer);
		
		mChartView.setClickable(true);
		mChartView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				seriesSelection = mChartView.getCurrentSeriesAndPoint();
				// The point at x = 0 is the padding point or the no-readings placeholder, not a
				// reading.
				if (seriesSelection != null && seriesSelection.getPointIndex() > 0){
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					LayoutInflater inflater =  getActivity().getLayoutInflater();
					final View view = inflater.inflate(R.layout.custom, null); 
					builder.setView(view).setPositiveButton("SUBMIT", new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					               //Update Phosphate Level
					        	   updatePhosphateLevel = (EditText) view.findViewById(R.id.updateLevel);
					        	   
					        	   // A blank entry makes no call, but the dialog still closes.
					        	   if(!updatePhosphateLevel.getText().toString().equals("")){
					        		   UpdatePhosphateLevel updateLevel = new UpdatePhosphateLevel();
					        		   updateLevel.addListener(Phosphate.this);
					        		   // The point index is reduced by one to reach phosphateDate,
					        		   // which matches the STATUS_CODE "0" layout where x=0 is the
					        		   // padding point, which is never chosen here.
					        		   updateLevel.CallService(sharePref.getInt(REEFER_ID, 0), updatePhosphateLevel.getText().toString(), String.valueOf(phosphateDate.get(seriesSelection.getPointIndex()-1)));
					        	   } else
					        		   if(debug)
					        			   Log.i("myapp", "BLANK");
					        	   
					           }
					       })
					       .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					        	   dialog.dismiss();
					           }
					   });

					// Set other dialog properties
					builder.setMessage("Phosphate Date: "+String.valueOf(phosphateDate.get(seriesSelection.getPointIndex()-1))+"\nPhosphate Level: "+String.valueOf(seriesSelection.getValue()))
					       .setTitle("Update Phosphate Level");
					
					// Create the AlertDialog
					AlertDialog dialog = builder.create();
					dialog.show();
				}
			}
		});
	}
	
	/**
	 * With count 3 and STATUS_CODE "0", xValues is {0,1,2,3}; with any other status it is {0,1,2}.
	 */
	public static void setDataCount(){
		if(STATUS_CODE.equals("0")){
			xValues = new int[PhosphateDataCount+1];
			for(int i=0;i<=PhosphateDataCount;i++)
				xValues[i] = i;	
		}else {
			xValues = new int[PhosphateDataCount];
			for(int i=0;i<PhosphateDataCount;i++)
				xValues[i] = i;
		}	
	}
	
	/**
	 * Builds one text label per x position. With STATUS_CODE "0" and dates d0..d2, the labels are
	 * {"0", d0, d1, d2}; otherwise they are {d0, d1, d2}.
	 */
	private void setXSeries() {
		String[] mMonth;
		if(STATUS_CODE.equals("0")){
			mMonth = new String[PhosphateDataCount+1];
			mMonth[0] = "0";
			for(int i=1;i<=phosphateDate.size();i++)
				mMonth[i] = phosphateDate.get(i-1);
		} else {
			mMonth = new String[PhosphateDataCount];
			for(int i=0;i<phosphateDate.size();i++)
				mMonth[i] = phosphateDate.get(i);
		}
		
		// Loops over xValues rather than the dates, so the label count always matches the number
		// of plotted points.
		for (int i = 0; i < xValues.length; i++) {
			mRenderer.addXTextLabel(i, mMonth[i]);
		}
	}
	
	/**
	 * Mirrors setXSeries for the y values. With STATUS_CODE "0" and levels {1.2, 0.8}, the array
	 * is {0, 1.2, 0.8}, so the padding point sits at y = 0.
	 */
	private void getPhosphateData(){
		if(STATUS_CODE.equals("0")){
			PhosphateLevel = new double[PhosphateDataCount+1];
			PhosphateLevel[0] = 0;
			for(int i=1;i<=phosphateData.size();i++)
				PhosphateLevel[i] = phosphateData.get(i-1);
		} else {
			PhosphateLevel = new double[PhosphateDataCount];
			for(int i=0;i<phosphateData.size();i++)
				PhosphateLevel[i] = phosphateData.get(i);
		}
	}
	
	/**
	 * Draws a green line with filled circles, shades the area below it and prints each point's
	 * value beside it.
	 */
	private void setRendererStyling(){
		//Renderers
		XRenderer = new XYSeriesRenderer();
		XRenderer.setColor(Color.GREEN);
		XRenderer.setPointStyle(PointStyle.CIRCLE);
		XRenderer.setLineWidth(4);
		XRenderer.setFillPoints(true);
		XYSeriesRenderer.FillOutsideLine fill = new XYSeriesRenderer.FillOutsideLine(XYSeriesRenderer.FillOutsideLine.Type.BELOW);
		fill.setColor(Color.parseColor("#4B0082"));
		XRenderer.addFillOutsideLine(fill);
		XRenderer.setChartValuesTextSize(30);
		
		XRenderer.setDisplayChartValuesDistance(20);
		XRenderer.setDisplayChartValues(true);
		
		XRenderer.setFillPoints(true);
		
	}
	
	private void setMultiRenderer(){
		
		//Multiple Renderer
		mRenderer = new XYMultipleSeriesRenderer();
		mRenderer.setChartTitle("Phosphate Parameters");
		mRenderer.setXTitle("Dates");
		mRenderer.setLegendTextSize(18);
		mRenderer.setAxisTitleTextSize(18);
		mRenderer.setLabelsTextSize(18);
		mRenderer.setYTitle("PPM");
		mRenderer.setZoomButtonsVisible(false);
		mRenderer.setPointSize(100);
		// Setting zero X labels turns off the automatic numeric ticks, so only the date labels
		// from setXSeries appear.
		mRenderer.setXLabels(0);
		// The Y range is fixed at 0 to 10, and the X maximum of 5 shows about six points before
		// the user has to pan.
		mRenderer.setYAxisMax(10);
		mRenderer.setYAxisMin(0);
		mRenderer.setXAxisMax(5);
		mRenderer.setPointSize(6);
		// Panning is allowed along X only, so older or newer readings can be reached while the Y
		// scale stays put.
		mRenderer.setPanEnabled(true, false);
		mRenderer.setShowGridY(true);
		mRenderer.setShowGridX(true);
		mRenderer.setShowGrid(true);
		mRenderer.setBackgroundColor(Color.TRANSPARENT);
		mRenderer.setApplyBackgroundColor(true);
		mRenderer.setClickEnabled(true);
		mRenderer.setLegendHeight(5);
		mRenderer.setFitLegend(true);
		
	}
	
	/**
	 * Pairs xValues[i] with PhosphateLevel[i]; both arrays come from the same count and status, so
	 * their lengths match.
	 */
	private XYMultipleSeriesDataset getDataSet(){
		XYMultipleSeriesDataset dataSet = new XYMultipleSeriesDataset();
		
		xSeries = new XYSeries("Phosphate Level");
		
		for (int i = 0; i < xValues.length; i++) {
			xSeries.add(xValues[i], PhosphateLevel[i]);
		}
		
		dataSet.addSeries(xSeries);
		return dataSet;
	}
}
