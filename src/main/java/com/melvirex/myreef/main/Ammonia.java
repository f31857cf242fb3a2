/*
 * Fragment that charts ammonia readings and lets the user add today's reading or change a charted
 * one through three web service clients, each of which reports back through the
 * ServiceCompleteListener methods below. onCreateView starts a fetch on a worker thread.
 * GetCompleted then rebuilds the chart on the main thread from the static lists, AmmoniaDataCount
 * and STATUS_CODE. AddCompleted and UpdateCompleted both refetch, so the chart and the stored
 * summary always follow the latest fetch. renderChart stores the newest reading's date in shared
 * preferences, and the submit handler compares today's date with that stored value to allow one
 * entry per day.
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

import com.melvirex.myreef.webservices.AddAmmoniaLevel;
import com.melvirex.myreef.webservices.GetAmmoniaLevel;
import com.melvirex.myreef.webservices.ServiceCompleteListener;
import com.melvirex.myreef.webservices.UpdateAmmoniaLevel;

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

public class Ammonia extends Fragment implements ServiceCompleteListener {

	// Background process
	private ProgressDialog progress;

	// layout fields
	private TextView inputDay;
	private Button ammoniaSubmit;
	private EditText inputAmmoniaLevel;
	private EditText updateAmmoniaLevel;

	// Enable / Disable debug logging
	private boolean debug = false;

	// Date for Calendar
	Date date;
	/**
	 * The pattern matches the stored summary date, so plain string equality compares calendar
	 * days.
	 */
	DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CANADA);

	// For Chart *******************************
	XYSeries xSeries;
	XYMultipleSeriesRenderer mRenderer;
	XYSeriesRenderer XRenderer;
	SeriesSelection seriesSelection;

	// fragment root view
	View rootView;

	// chart panel container
	LinearLayout chart_container;

	// points variables
	public static ArrayList<Double> ammoniaData = new ArrayList<Double>();
	/**
	 * ammoniaData and ammoniaDate run in parallel: index i holds one reading and its date. The
	 * arrays below are sized from AmmoniaDataCount but filled up to the list sizes, so the count
	 * and the sizes must agree.
	 */
	public static ArrayList<String> ammoniaDate = new ArrayList<String>();
	public static int AmmoniaDataCount;
	static int[] xIndices;
	double[] AmmoniaLevel;
	/**
	 * "0" makes the chart start with an extra point at x = 0, y = 0. Any other value charts the
	 * readings alone.
	 */
	public static String STATUS_CODE;
	private GraphicalView mChartView;

	// shared preference keys
	SharedPreferences sharePref;
	/**
	 * Holds the date of the newest charted reading and is written by renderChart.
	 */
	private String AMMONIA_SUMMARY_DATE = "AMMONIA_SUMMARY_DATE";
	private String AMMONIA_SUMMARY_VALUE = "AMMONIA_SUMMARY_VALUE";
	private String REEFER_ID = "REEFER_ID";

	// web service clients
	GetAmmoniaLevel ammoniaLevel;
	AddAmmoniaLevel submitAmmoniaLevel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Set once per view creation. The shown date, the same-day check and the submitted date
		// all use this moment, not the time of the click.
		date = new Date();

		// declare sharedPreferences
		sharePref = PreferenceManager.getDefaultSharedPreferences(getActivity());

		// permit network calls on the UI thread
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.fragment_ammonia, container,false);

		// initialize field controls
		ammoniaSubmit = (Button) rootView.findViewById(R.id.ammonia_btnSubmit);
		// action clears EditText on click
		inputAmmoniaLevel = (EditText) rootView.findViewById(R.id.ammonia_editLevel);

		inputAmmoniaLevel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inputAmmoniaLevel.setText("");
			}
		});

		inputDay = (TextView) rootView.findViewById(R.id.ammonia_editDate);
		inputDay.setText(sdf.format(date));

		// submit the entered level through the web service
		ammoniaSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Each click replaces the field. The dialog is later dismissed by AddCompleted or
				// by the OKAY button.
				progress = new ProgressDialog(getActivity());
				progress.setMessage("Adding Ammonia Level...");
				progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progress.setIndeterminate(false);

				progress.show();

				// initiate a new thread
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The default "null" never equals a yyyy-MM-dd string, so with no stored
						// summary the submit always goes ahead.
						if (debug == true)
							Log.i("myapp", sdf.format(date));

						// only one entry per day
						if (sdf.format(date).equals(sharePref.getString(AMMONIA_SUMMARY_DATE, "null"))) {

							// New UI/Main thread
							getActivity().runOnUiThread(new Runnable() {

								// Dialogs must be built on the main thread. The worker thread ends
								// right after posting this.
								@Override
								public void run() {

									// declare alert dialog on UI/Thread
									AlertDialog.Builder builderAlertSameDay = new AlertDialog.Builder(rootView.getContext());
									builderAlertSameDay.setTitle("Ammonia Level - Add");
									builderAlertSameDay.setMessage(R.string.Max_Ammonia_Entry).setPositiveButton("OKAY", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int id) {
											// No service call runs on this path, so the spinner is
											// closed here.
											progress.setProgress(100);
											progress.dismiss();

											// == hide soft keypad
											// ==================================================
											InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().getBaseContext().INPUT_METHOD_SERVICE);
											imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);

											dialog.dismiss();
										}
									});

									AlertDialog dialogAlertSameDay = builderAlertSameDay.create();
									dialogAlertSameDay.show();

								}
							});

							// else continue to add Ammonia
						} else {

							// The level is sent as the raw field text together with REEFER_ID,
							// which falls back to 0 when unset. The reply arrives in AddCompleted.
							submitAmmoniaLevel = new AddAmmoniaLevel();
							submitAmmoniaLevel.addListener(Ammonia.this);
							submitAmmoniaLevel.CallService(sharePref.getInt(REEFER_ID, 0), inputAmmoniaLevel.getText().toString(), sdf.format(date));
						}
					}
				}).start();
			}
		});

		// Initialize ProgressDialog
		progress = new ProgressDialog(getActivity());
		progress.setMessage("Obtaining Ammonia Level...");
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setIndeterminate(false);
		// This loading dialog is closed by GetCompleted.
		progress.show();

		GetAmmoniaLevels();
		return rootView;
	}

	@Override
	public void GetCompleted() {

		// Null once the user has left this screen; the fetch then has no chart to draw.
		Activity activity = getActivity();
		if (activity == null)
			return;
		// New UI/Main thread
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// Run the Results of the Service Provider
				if (mChartView != null)
					chart_container.removeView(mChartView);
				// Each render builds a new chart view. Removing the old one first keeps a single
				// chart in the panel.
				renderChart();
				mChartView.repaint();
				chart_container.addView(mChartView);
			}
		});

		// progress is whichever dialog the field points to last: the loading dialog or the one
		// from the latest submit.
		progress.setProgress(100);
		progress.dismiss();
	}

	@Override
	public void AddCompleted() {
		// The refetch shows no spinner of its own; GetCompleted dismisses this same dialog again.
		progress.setProgress(100);
		progress.dismiss();
		GetAmmoniaLevels();
	}

	@Override
	public void UpdateCompleted() {
		progress.setProgress(100);
		progress.dismiss();

		GetAmmoniaLevels();
	}

	// Get User Results
	private void GetAmmoniaLevels() {

		// The try covers only creating and starting the thread. Exceptions thrown inside run are
		// not caught here.
		try {
			// initiate a new thread
			new Thread(new Runnable() {
				@Override
				public void run() {

			ammoniaData.clear();
			ammoniaDate.clear();

			ammoniaLevel = new GetAmmoniaLevel();
			ammoniaLevel.addListener(Ammonia.this);
			ammoniaLevel.CallService(sharePref.getInt(REEFER_ID, 0));

				}
			}).start();

		} catch (Exception e) {
			if (debug == true)
				Log.i("myapp", "Ammonia Error: " + e.toString());
		}
	}

	// render chart
	public void renderChart() {
		// Order matters: setDataCount sets xIndices and getAmmoniaData sets AmmoniaLevel, and
		// getDataSet reads both. setMultiRenderer must create mRenderer before setXSeries adds
		// labels to it.
		setDataCount();
		getAmmoniaData();
		setRendererStyling();
		setMultiRenderer();
		setXSeries();

		// The entry at AmmoniaDataCount - 1 is taken as the newest reading and becomes the value
		// the one-per-day check compares against.
		sharePref.edit().putString(AMMONIA_SUMMARY_DATE,ammoniaDate.get(AmmoniaDataCount - 1)).commit();
		sharePref.edit().putString(AMMONIA_SUMMARY_VALUE,String.valueOf(ammoniaData.get(AmmoniaDataCount - 1))).commit();

		mRenderer.addSeriesRenderer(XRenderer);

		// chart panel
		chart_container = (LinearLayout) rootView.findViewById(R.id.ammonia_chartPanel);
		// Builds a fresh view from the dataset and the renderers just rebuilt.
		mChartView = ChartFactory.getLineChartView(getActivity()
				.getBaseContext(), getDataSet(), mRenderer);

		mChartView.setClickable(true);

		mChartView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {

            		seriesSelection = mChartView.getCurrentSeriesAndPoint();
                    // The point at x = 0 is the leading 0 point or the no-readings placeholder, not
                    // a reading.
                    if (seriesSelection != null && seriesSelection.getPointIndex() > 0) {

                    	//pop-up
                		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                		LayoutInflater inflater = getActivity().getLayoutInflater();

                		// Inflated with no parent because the dialog supplies the container.
                		final View view = inflater.inflate(R.layout.custom, null);
                		builder.setView(view)
                	           .setPositiveButton("SUBMIT", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int id) {

									// set editText
			                        updateAmmoniaLevel = (EditText) view.findViewById(R.id.updateLevel);

			                        //series
			                        if (!updateAmmoniaLevel.getText().toString().equals("")){

										// The reading is named to the service by its date. For
										// example, with the leading point, tapping x = 3 sends
										// ammoniaDate.get(2), the third stored date.
										UpdateAmmoniaLevel updateLevel = new UpdateAmmoniaLevel();
										updateLevel.addListener(Ammonia.this);
										// The point index is shifted by 1 because of the leading 0
										// point, which is never chosen here.
										updateLevel.CallService(sharePref.getInt(REEFER_ID, 0), updateAmmoniaLevel.getText().toString(), String.valueOf(ammoniaDate.get(seriesSelection.getPointIndex() - 1)));
			                        } else {
			                          	// An empty field sends nothing, and the dialog still
			                          	// closes.
			                          	if (debug == true)
			                          		Log.i("myapp", "BLANK");
			                        }
								}
	            	           })

	            	           .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
	            	               @Override
	            	               public void onClick(DialogInterface dialog, int id) {
	            	                  dialog.dismiss();
	            	               }
	            	           });

	            	    // The level shown is the charted y value of the tapped point.
	            	    builder.setMessage("Ammonia Date: " + String.valueOf(ammoniaDate.get(seriesSelection.getPointIndex() - 1)) + "\n" + "Ammonia Level: " + String.valueOf(seriesSelection.getValue()))
	            	    	   .setTitle("Update Ammonia Level");
	            	    AlertDialog dialog = builder.create();
	            	    dialog.show();
                  }
            }
        });
	}

	// x indices; STATUS_CODE "0" adds a leading 0 point
	public static void setDataCount() {

		// With AmmoniaDataCount 3, "0" gives xIndices {0,1,2,3}; any other status gives {0,1,2}.
		if (STATUS_CODE.equals("0")) {
			// adjust for 0 point
			xIndices = new int[AmmoniaDataCount + 1];

			for (int i = 0; i <= AmmoniaDataCount; i++) {
				xIndices[i] = i;
			}

		} else {

			xIndices = new int[AmmoniaDataCount];
			for (int i = 0; i < AmmoniaDataCount; i++) {
				xIndices[i] = i;
			}
		}
	}

	// set XSeries
	private void setXSeries() {

		String[] mMonth;

		if (STATUS_CODE.equals("0")) {

			mMonth = new String[AmmoniaDataCount + 1];
			// Label for the leading zero point.
			mMonth[0] = "0";
			// starting at 1, keeps the 0 point
			for (int i = 1; i <= ammoniaDate.size(); i++) {

				mMonth[i] = ammoniaDate.get(i - 1);
			}

		} else {

			mMonth = new String[AmmoniaDataCount];
			for (int i = 0; i < ammoniaDate.size(); i++) {

				mMonth[i] = ammoniaDate.get(i);
			}
		}

		// mMonth has the same length as xIndices under either STATUS_CODE.
		for (int j = 0; j < xIndices.length; j++) {
			mRenderer.addXTextLabel(j, mMonth[j]);
		}
	}

	private void getAmmoniaData() {

		if (STATUS_CODE.equals("0")) {
			AmmoniaLevel = new double[AmmoniaDataCount + 1];
			// The leading point's y value. For example, readings [1.5, 2.0] become {0, 1.5, 2.0}.
			AmmoniaLevel[0] = 0;

			for (int i = 1; i <= ammoniaData.size(); i++) {
				AmmoniaLevel[i] = ammoniaData.get(i - 1);
			}

		} else {
			AmmoniaLevel = new double[AmmoniaDataCount];
			for (int i = 0; i < ammoniaData.size(); i++) {

				AmmoniaLevel[i] = ammoniaData.get(i);
			}
		}
	}

	// graph Renderer styling
	private void setRendererStyling() {

		// Rebuilt on every render, so styling is never applied twice to one renderer.
		XRenderer = new XYSeriesRenderer();
		XRenderer.setColor(Color.GREEN);
		XRenderer.setPointStyle(PointStyle.CIRCLE);
		XRenderer.setLineWidth(4);
		XRenderer.setFillPoints(true);

		XYSeriesRenderer.FillOutsideLine fill = new XYSeriesRenderer.FillOutsideLine(XYSeriesRenderer.FillOutsideLine.Type.BELOW);
		fill.setColor(Color.YELLOW);
		XRenderer.addFillOutsideLine(fill);

		XRenderer.setChartValuesTextSize(30);
		XRenderer.setDisplayChartValuesDistance(20);
		XRenderer.setDisplayChartValues(true);
		XRenderer.setFillPoints(true);

	}

	// Multi Renderer styling
	private void setMultiRenderer() {

		// A new renderer per render keeps text labels from earlier fetches from piling up, since
		// addXTextLabel adds to the renderer.
		mRenderer = new XYMultipleSeriesRenderer();
		mRenderer.setChartTitle("Ammonia Parameters");
		mRenderer.setXTitle("Dates");
		mRenderer.setLegendTextSize(18);
		mRenderer.setAxisTitleTextSize(18);
		mRenderer.setLabelsTextSize(18);
		mRenderer.setYTitle("PPM");
		mRenderer.setZoomButtonsVisible(false);
		mRenderer.setPointSize(100);

		// Initially shows x from the axis start up to 5. Panning, allowed horizontally only,
		// reaches later dates. The y range is fixed at 0–50.
		mRenderer.setXAxisMax(5);
		// Hides numeric x labels so only the date text labels from setXSeries appear.
		mRenderer.setXLabels(0);
		mRenderer.setYAxisMax(50);
		mRenderer.setYAxisMin(0);

		mRenderer.setPointSize(6f);
		mRenderer.setPanEnabled(true, false);
		mRenderer.setShowGridY(true);
		mRenderer.setShowGridX(true);
		mRenderer.setShowGrid(true);
		
		mRenderer.setBackgroundColor(Color.TRANSPARENT);
		mRenderer.setApplyBackgroundColor(true);

		// Lets taps on the chart reach the click listener set in renderChart.
		mRenderer.setClickEnabled(true);
		mRenderer.setLegendHeight(5);
		mRenderer.setFitLegend(true);

	}

	// set data set
	private XYMultipleSeriesDataset getDataSet() {

		XYMultipleSeriesDataset dataSet = new XYMultipleSeriesDataset();
		xSeries = new XYSeries("Ammonia Level");

		// Both arrays come from the same STATUS_CODE branch, so they have equal length and index i
		// pairs an x position with its level.
		for (int i = 0; i < xIndices.length; i++) {
			xSeries.add(xIndices[i], AmmoniaLevel[i]);
		}

		dataSet.addSeries(xSeries);
		return dataSet;
	}

}
