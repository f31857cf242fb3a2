/*
 * Records one alkalinity reading per day for the reefer id kept in default shared preferences, and
 * plots the readings as a line chart. On view creation it starts a fetch on a worker thread, with
 * this fragment registered as the service listener. GetCompleted then rebuilds the chart on the UI
 * thread from the public static lists, count and status code. Adding a reading with the submit
 * button, or changing one by tapping a chart point, calls a service whose AddCompleted or
 * UpdateCompleted callback closes the spinner and fetches again. Each render saves the newest date
 * and value to preferences, where the same-day check and the home screen read them.
 */
package com.melvirex.myreef.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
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

import com.melvirex.myreef.webservices.AddAlkalinityLevel;
import com.melvirex.myreef.webservices.GetAlkalinityLevel;
import com.melvirex.myreef.webservices.ServiceCompleteListener;
import com.melvirex.myreef.webservices.UpdateAlkalinityLevel;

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

public class HardnessAlkalinity extends Fragment implements ServiceCompleteListener{
	
    private Button alkalinitySubmit;
    private ProgressDialog progress;
    SharedPreferences sharePref;
    View rootView;
    /**
     * The one date format for the date shown, the date sent to the add service and the date
     * compared with the stored summary date, so all three must keep using it.
     */
    DateFormat _SDF = new SimpleDateFormat("yyyy-MM-dd", Locale.CANADA);
    /**
     * Set only in onCreateView, so each submit from this view uses the day the view was created.
     */
    Date date;
    private EditText inputAlkalinityLevel;
    private TextView inputDay;
    private EditText updateAlkalinityLevel;
    /**
     * "0" selects the padded layout, where a zero point at x = 0 comes before the readings; any
     * other value plots readings from x = 0. It must be non-null before renderChart runs, or the
     * equals calls throw NullPointerException.
     */
    public static String STATUS_CODE;
    private GraphicalView mChartView;
    /**
     * Sizes the chart arrays, so the two lists must not hold more entries than this.
     */
    public static int AlkalinityDataCount;
    /**
     * Shared by every instance; index i here matches index i in alkalinityDate, and
     * GetAlkalinityLevels clears both before each fetch.
     */
    public static ArrayList<Double> alkalinityData = new ArrayList<Double>();
    public static ArrayList<String> alkalinityDate = new ArrayList<String>();
    double AlkalinityLevel [];
    XYMultipleSeriesRenderer mRenderer;
    /**
     * x positions of the plotted points, built by setDataCount and paired index by index with
     * AlkalinityLevel in getDataSet.
     */
    static int[] xIndices;
    XYSeriesRenderer XRenderer;
    SeriesSelection seriesSelection;
    LinearLayout chart_container;
    private boolean debug = false;
    AddAlkalinityLevel submitAlkalinityLevel;
    GetAlkalinityLevel alkalinityLevel;
    XYSeries xSeries;
    private String REEFER_ID = "REEFER_ID";
    /**
     * Home reads this key by the same literal for its summary, and the submit check compares
     * today's date with it.
     */
    private String ALKALINITY_SUMMARY_DATE = "ALKALINITY_SUMMARY_DATE";
    private String ALKALINITY_SUMMARY_VALUE = "ALKALINITY_SUMMARY_VALUE";
	
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	
    	date = new Date();
    	sharePref = PreferenceManager.getDefaultSharedPreferences(getActivity());
    	// Lifts all StrictMode checks for this thread, which is also the thread the update call in
    	// the chart dialog runs on.
    	StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
    	StrictMode.setThreadPolicy(policy); 
    	rootView = inflater.inflate(R.layout.fragment_alkalinity, container, false);
    	alkalinitySubmit = (Button)rootView.findViewById(R.id.alkalinity_btnSubmit);
    	inputAlkalinityLevel = (EditText)rootView.findViewById(R.id.alkalinity_editLevel);
    	inputAlkalinityLevel.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	// Tapping the field clears it, so a new value never has to be typed over the old
		    	// one.
		    	inputAlkalinityLevel.setText("");
		    }
		});
    	inputDay = (TextView)rootView.findViewById(R.id.alkalinity_editDate);
    	// Today's date is only displayed, not edited; it is the date sent with each new reading.
    	inputDay.setText(_SDF.format(date));
    	alkalinitySubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				progress = new ProgressDialog(getActivity());
		  		progress.setMessage("Adding Alkalinity Level...");
		  		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		  		progress.setIndeterminate(false);
		         
		  		progress.show();
				// The check and the service call run off the UI thread, so the alert below has to
				// be posted back through runOnUiThread.
				new Thread(new Runnable() {
					@Override
					public void run() { 
						if(debug){
							Log.i("myapp",_SDF.format( date));
						}
						// Allows one reading per day: when the newest stored reading date equals
						// today, an alert replaces the add. The default "null" never matches a
						// yyyy-MM-dd string, so the first submit is always sent.
						if(_SDF.format( date).equals(sharePref.getString(ALKALINITY_SUMMARY_DATE, "null"))){
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									AlertDialog.Builder builderAlertSameDay = new AlertDialog.Builder(rootView.getContext());
									builderAlertSameDay.setTitle("Alkalinity Level - Add");
									builderAlertSameDay.setMessage(R.string.Max_PH_Entry)
										   .setPositiveButton("OKAY", new DialogInterface.OnClickListener() {
										       public void onClick(DialogInterface dialog, int id) {
										    	   // No service callback follows this branch, so the
										    	   // spinner opened by the submit tap is closed here.
										    	   progress.setProgress(100);
										    	   progress.dismiss();
										    	   InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
											    	imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
											    	dialog.dismiss();
											    	
										       }
										   });
									
									AlertDialog dialogAlertSameDay = builderAlertSameDay.create();
									dialogAlertSameDay.show();
								}
							});
						}else{
							submitAlkalinityLevel = new AddAlkalinityLevel();
							submitAlkalinityLevel.addListener(HardnessAlkalinity.this);
							// The typed text is sent unchanged; a reefer id missing from
							// preferences is sent as 0.
							submitAlkalinityLevel.CallService(sharePref.getInt(REEFER_ID, 0), inputAlkalinityLevel.getText().toString(), _SDF.format( date) );
							InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					    	imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
						}
					}}).start();	
				 
			}
		});
		// This spinner stays up until GetCompleted dismisses it.
		progress = new ProgressDialog(getActivity());
		progress.setMessage("Obtaining Alkalinity Level...");
  		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
  		progress.setIndeterminate(false);
         
  		progress.show();
        //Generate Call Web Service On Start
		GetAlkalinityLevels();
		
		return rootView;
	}
	/**
	 * Called when a fetch finishes; the chart is rebuilt on the UI thread, while the spinner is
	 * dismissed from the calling thread, so it can close before the new chart appears.
	 */
	@Override
	public void GetCompleted() {
		// Null once the user has left this screen; the fetch then has no chart to draw.
		Activity activity = getActivity();
		if (activity == null)
			return;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Null on the first render; later renders take the old chart out first, so the
				// container never holds two charts.
				if (mChartView != null) {
					chart_container.removeView(mChartView);
		        }
				renderChart();
				mChartView.repaint();
				chart_container.addView(mChartView);
				
			}
		});
		progress.setProgress(100);
		progress.dismiss();
	}

	@Override
	public void AddCompleted() {
		progress.setProgress(100);
		progress.dismiss();
		GetAlkalinityLevels();
	}
	

	@Override
	public void UpdateCompleted() {
		progress.setProgress(100);
		progress.dismiss();
		GetAlkalinityLevels();
		
	}
	
	/**
	 * Both static lists are emptied on the worker thread right before the call. The catch only
	 * covers creating and starting the thread; exceptions thrown inside run are not caught here.
	 */
	private void GetAlkalinityLevels(){
		try {
			new Thread(new Runnable() {
				@Override
				public void run() { 
					alkalinityData.clear();
					alkalinityDate.clear();
					alkalinityLevel = new GetAlkalinityLevel();
					alkalinityLevel.addListener(HardnessAlkalinity.this);
					alkalinityLevel.CallService(sharePref.getInt(REEFER_ID, 0));
				}
			}).start();
			
		} catch (Exception e) {
			if(debug)
				Log.i("myapp","Alkalinity Error: "+e.toString());
		}
	}
	
	/**
	 * Order matters: setDataCount and getAlkalinityData size the arrays that getDataSet pairs, and
	 * setMultiRenderer must run before setXSeries, which adds labels to mRenderer. With
	 * AlkalinityDataCount at 0, the index count - 1 becomes -1 and the get calls throw.
	 */
	public void renderChart() {
		setDataCount();
		getAlkalinityData();
		setRendererStyling();
		setMultiRenderer();
		setXSeries();
		
		// Saves the newest reading, which the submit check compares with today and Home shows as
		// the alkalinity summary.
		sharePref.edit().putString(ALKALINITY_SUMMARY_DATE, alkalinityDate.get(AlkalinityDataCount - 1)).commit();
		sharePref.edit().putString(ALKALINITY_SUMMARY_VALUE, String.valueOf(alkalinityData.get(AlkalinityDataCount -1))).commit();
		
        mRenderer.addSeriesRenderer(XRenderer);
        // Getting a reference to the LinearLayout that holds the chart
        chart_container = (LinearLayout) rootView.findViewById(R.id.alkalinity_chartPanel);

        // Creating a Line Chart
        mChartView = ChartFactory.getLineChartView(getActivity().getBaseContext(), getDataSet(),
                mRenderer);
       
        mChartView.setClickable(true);
		// Tapping a data point opens an update dialog for that reading; taps elsewhere return a
		// null selection and do nothing.
		mChartView.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				seriesSelection = mChartView.getCurrentSeriesAndPoint();
				
				// The point at x = 0 is the zero padding point or the no-readings placeholder, not
				// a reading.
				if(seriesSelection != null && seriesSelection.getPointIndex() > 0){
					
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				     // Get the layout inflater
					LayoutInflater inflater = getActivity().getLayoutInflater();

		           // Inflate and set the layout for the dialog
		           // Pass null as the parent view because its going in the dialog layout
					final View view = inflater.inflate(R.layout.custom, null);
		           
					builder.setView(view)
		           // Add action buttons
					
						.setPositiveButton("SUBMIT", new DialogInterface.OnClickListener() {
							   public void onClick(DialogInterface dialog, int id) {
								   //UPDATE CALL HERE
								   updateAlkalinityLevel = (EditText)view.findViewById(R.id.updateLevel);
								   // Blank input sends nothing, though the dialog still closes.
								   if(!updateAlkalinityLevel.getText().toString().equals("")){
									   UpdateAlkalinityLevel updateLevel = new UpdateAlkalinityLevel();
										   updateLevel.addListener(HardnessAlkalinity.this);
										   // Chart x index k maps to list index k - 1 because of
										   // the point at x = 0; for example, tapping x = 2
										   // updates the reading at alkalinityDate.get(1).
										   updateLevel.CallService(sharePref.getInt(REEFER_ID, 0), 
												   updateAlkalinityLevel.getText().toString(), 
												   alkalinityDate.get(seriesSelection.getPointIndex()-1));
									   }else{
										   if(debug)
											   Log.i("myapp", "BLANK");
								   }
							   }
						   })
						.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
							   public void onClick(DialogInterface dialog, int id) {
								   dialog.dismiss();
							   }
						   });  
					builder.setMessage("Alkalinity Date: "+alkalinityDate.get(seriesSelection.getPointIndex()-1)+"\nAlkalinity Level: "+seriesSelection.getValue()).setTitle("Update Alkalinity Level");
					
					AlertDialog dialog = builder.create();
					dialog.show();
				}
			}
		});
	}
	
	/**
	 * With STATUS_CODE "0" and AlkalinityDataCount 3, xIndices becomes {0, 1, 2, 3}, one more than
	 * the count for the zero point. Otherwise it becomes {0, 1, 2}.
	 */
	public static void setDataCount(){
		
	    if(STATUS_CODE.equals("0")){
	    	xIndices = new int[AlkalinityDataCount+1];
	    	for (int k = 0; k <= AlkalinityDataCount; k++ ){
	    		xIndices[k]=k;
	    	}
	    }
	    else{
	    	xIndices = new int[AlkalinityDataCount];
	    	for (int k = 0; k < AlkalinityDataCount; k++ ){
	    		xIndices[k]=k;
	    	}
	    }
	    
	}
	/**
	 * Gives each x index a date label. In the padded case with dates a, b and c, the labels are
	 * "0", a, b and c at x = 0 to 3.
	 */
	private void setXSeries(){
		
		String[] mMonth;
		
		if(STATUS_CODE.equals("0")){
	    	mMonth = new String[AlkalinityDataCount+1];
	    	mMonth[0] = "0";
	    	// The date list may be shorter than the count, and any slot it does not fill keeps a
	    	// null label; a longer list overruns the array.
	    	for(int i = 1; i <= alkalinityDate.size(); i++)
			{
				mMonth[i] = alkalinityDate.get(i-1);
			}
	    }
	    else{
	    	mMonth = new String[AlkalinityDataCount];
	    	for(int i = 0; i < alkalinityDate.size(); i++)
			{
				mMonth[i] = alkalinityDate.get(i);
			}
	    }
		
		// mMonth and xIndices have the same length because both are sized from the same status
		// code and count.
		for(int i =0; i<xIndices.length; i++)
	    {
	        mRenderer.addXTextLabel(i, mMonth[i]);
	    }
	}
	
	/**
	 * Builds the y values in the same layout as the labels, with 0 at index 0 in the padded case;
	 * for readings 8.1 and 9.0 with count 2 the array is {0, 8.1, 9.0}.
	 */
	private void getAlkalinityData(){
		
		if(STATUS_CODE.equals("0")){
			AlkalinityLevel = new double[AlkalinityDataCount+1];
	    	AlkalinityLevel[0] = 0;
	    	for(int i = 1; i <= alkalinityData.size(); i++)
			{
	    		AlkalinityLevel[i] = alkalinityData.get(i-1);
			}
	    }
	    else{
	    	AlkalinityLevel = new double[AlkalinityDataCount];
	    	for(int i = 0; i < alkalinityData.size(); i++)
			{
	    		AlkalinityLevel[i] = alkalinityData.get(i);
			}
	    }
	}
	
	/**
	 * Red line with filled circles, pink fill below it, and each value printed 20 pixels from its
	 * point.
	 */
	private void setRendererStyling(){
		XRenderer = new XYSeriesRenderer();
	    XRenderer.setColor(Color.parseColor("#FF0000"));
	    XRenderer.setPointStyle(PointStyle.CIRCLE);
	    XRenderer.setLineWidth(4);
	    XRenderer.setFillPoints(true);

	    //set the color fill below the line
	    XYSeriesRenderer.FillOutsideLine fr = new XYSeriesRenderer.FillOutsideLine(XYSeriesRenderer.FillOutsideLine.Type.BELOW); 
	    fr.setColor(Color.parseColor("#FF33CC"));
	    XRenderer.addFillOutsideLine(fr);
	   
	    //set the size of the text of the values & distance from point
	    XRenderer.setChartValuesTextSize(30);
	    XRenderer.setDisplayChartValuesDistance(20);
	    XRenderer.setDisplayChartValues(true);
	    
	    XRenderer.setFillPoints(true);
	    
	}
	
	private void setMultiRenderer(){
		mRenderer = new XYMultipleSeriesRenderer();
	    mRenderer.setChartTitle("Alkalinity Parameters");
	    mRenderer.setXTitle("Dates");
	    mRenderer.setLegendTextSize(18);
	    mRenderer.setAxisTitleTextSize(18);
	    mRenderer.setLabelsTextSize(18);
	    mRenderer.setYTitle("DKH");
	    mRenderer.setZoomButtonsVisible(false);
	    // Overridden by the later setPointSize(6f); the last call wins.
	    mRenderer.setPointSize(100);
	    // The initial view spans x = 0 to 5; panning is allowed along x only, so later readings
	    // are reached by dragging.
	    mRenderer.setXAxisMax(5);
	    // Hides the numeric x labels, so only the date labels from setXSeries appear.
	    mRenderer.setXLabels(0);
	    mRenderer.setYAxisMax(20);
	    mRenderer.setYAxisMin(0);
	    mRenderer.setPointSize(6f);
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
	 * Pairs xIndices[k] with AlkalinityLevel[k] as one series; both arrays must be equally long.
	 */
	private XYMultipleSeriesDataset getDataSet() {
	    XYMultipleSeriesDataset dataSet = new XYMultipleSeriesDataset();

	        xSeries = new XYSeries("Alkalinity Level");
	        for (int k = 0; k < xIndices.length; k++) {
	        	
	            xSeries.add(xIndices[k], AlkalinityLevel[k]);
	        }
	        
	        dataSet.addSeries(xSeries);
	        
	    return dataSet;
	}
	
	
	
}
