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

import com.melvirex.myreef.webservices.AddCalciumLevel;
import com.melvirex.myreef.webservices.GetCalciumLevel;
import com.melvirex.myreef.webservices.ServiceCompleteListener;
import com.melvirex.myreef.webservices.UpdateCalciumLevel;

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

/**
 * Fragment that loads a reefer's calcium readings, draws them as a line chart, and lets the user
 * add today's reading or update a charted one. It is the listener for all three web service calls.
 */
public class Calcium extends Fragment implements ServiceCompleteListener {

	private boolean debug = false;
	private TextView inputDay;
	private Button calciumSubmit;
	private EditText inputCalciumLevel,updateCalciumLevel;
	GetCalciumLevel calciumLevel;
	AddCalciumLevel submitCalciumLevel;
	SeriesSelection seriesSelection;
	SharedPreferences sharePref;
	private ProgressDialog progress;
	View rootView;
	Date date;
	/**
	 * Dates are kept as yyyy-MM-dd strings. The same format is compared against the stored summary
	 * date and sent to the services, so all three must agree.
	 */
	DateFormat _SDF = new SimpleDateFormat("yyyy-MM-dd", Locale.CANADA);
	private String CALCIUM_SUMMARY_DATE = "CALCIUM_SUMMARY_DATE";
	private String CALCIUM_SUMMARY_VALUE = "CALCIUM_SUMMARY_VALUE";
	private String REEFER_ID = "REEFER_ID";

	// Define rendering information
	XYMultipleSeriesRenderer mRenderer;
	XYSeriesRenderer XRenderer;
	private GraphicalView mChartView;
	XYSeries xSeries;
	LinearLayout chart_container;
	static int[] xValues;
	/**
	 * These lists are static and shared across instances. They are cleared before each fetch and
	 * then read when the chart is built.
	 */
	public static ArrayList<String> calciumDate = new ArrayList<String>();
	double[] CalciumLevel;
	/**
	 * When this is "0", the chart is given an extra leading point at x=0 with value 0. Every array
	 * builder below sizes itself from this flag, so they must all branch on it the same way.
	 */
	public static String STATUS_CODE;
	public static ArrayList<Double> calciumData = new ArrayList<Double>();
	public static int CalciumDataCount;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		date = new Date();
		sharePref = PreferenceManager.getDefaultSharedPreferences(getActivity());

		// Permits all operations on the main thread for the rest of the process, not just for this
		// fragment.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		rootView = inflater.inflate(R.layout.fragment_calcium, container, false);

		calciumSubmit = (Button) rootView.findViewById(R.id.calcium_btnSubmit);
		inputCalciumLevel = (EditText) rootView.findViewById(R.id.calcium_editLevel);
		inputCalciumLevel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				inputCalciumLevel.setText("");
			}

		});
		inputDay = (TextView) rootView.findViewById(R.id.calcium_editDate);
		// The date is captured once when the view is created. A fragment left open past midnight
		// keeps submitting under the earlier day.
		inputDay.setText(_SDF.format(date));

		calciumSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progress = new ProgressDialog(getActivity());
				progress.setMessage("Adding Calcium Level...");
				progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progress.setIndeterminate(false);
				progress.show();
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						// DATE CHECK
						if(debug) {Log.i("myapp",_SDF.format(date));}
						// Only one entry per day is allowed. If the last charted date equals
						// today's date, the user is warned and nothing is sent. The default "null"
						// string never matches a formatted date, so the first entry always goes
						// through.
						if (_SDF.format(date).equals(sharePref.getString(CALCIUM_SUMMARY_DATE, "null"))) {
							// This branch runs on a worker thread, so the dialog has to be posted
							// to the UI thread.
							getActivity().runOnUiThread( new Runnable () {
								@Override
								public void run () {
									AlertDialog.Builder builderAlertSameDay = new AlertDialog.Builder(rootView.getContext());
									builderAlertSameDay.setTitle("Calcium Level - Add");
									builderAlertSameDay
										.setMessage(R.string.Max_PH_Entry)
											.setPositiveButton("OKAY",new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {
													progress.setProgress(100);
													progress.dismiss();
													InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().getBaseContext().INPUT_METHOD_SERVICE);
													imm.hideSoftInputFromWindow(rootView.getWindowToken(),0);
													dialog.dismiss();
												}
											});
										AlertDialog dialogAlertSameDay = builderAlertSameDay
												.create();
										dialogAlertSameDay.show();
									}
								});
						} 
						else {
							submitCalciumLevel = new AddCalciumLevel();
							submitCalciumLevel.addListener(Calcium.this);
							// A missing REEFER_ID is sent as 0. The level text is sent exactly as
							// typed, with no parsing.
							submitCalciumLevel.CallService(sharePref.getInt(REEFER_ID, 0),
									inputCalciumLevel.getText().toString(),
									_SDF.format(date));
							InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().getBaseContext().INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(rootView.getWindowToken(),0);
						}
					}
				});

				t.start();
			}
		});

		// This spinner is replaced and dismissed by whichever service callback finishes first. The
		// submit handler also reassigns the same field.
		progress = new ProgressDialog(getActivity());
		progress.setMessage("Obtaining Calcium Level...");
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setIndeterminate(false);
		progress.show();

		GetCalciumLevels();

		return rootView;
	}

	@Override
	public void GetCompleted() {
		// Null once the user has left this screen; the fetch then has no chart to draw.
		Activity activity = getActivity();
		if (activity == null)
			return;
		// Service callbacks can arrive off the UI thread, so the view changes are posted. The
		// progress dismissal below runs right away, on the callback's thread.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				// Removes the previous chart view before adding the new one, so repeated fetches
				// don't stack up charts.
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
		// Reloads the data after an add or update so the chart and the stored summary show the new
		// value.
		GetCalciumLevels();

	}

	@Override
	public void UpdateCompleted() {

		progress.setProgress(100);
		progress.dismiss();
		GetCalciumLevels();

	}

	private void GetCalciumLevels() {
		try{
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					// Clearing happens on the worker thread before the fetch, so anything reading
					// the lists at that moment sees them empty.
					calciumData.clear();
					calciumDate.clear();
					calciumLevel = new GetCalciumLevel();
					calciumLevel.addListener(Calcium.this);
					calciumLevel.CallService(sharePref.getInt(REEFER_ID, 0));
				}
			});

			t.start();
		}
		catch (Exception e) {
			if(debug) {Log.i("myapp", "Calcium Error: " + e.toString());}
		}
	}


	/**
	 * The order matters. xValues and CalciumLevel have to exist before getDataSet, and mRenderer
	 * has to be created before setXSeries adds labels to it.
	 */
	public void renderChart() {

		setDataCount();
		getCalciumData();
		setRendererStyling();
		setMultiRenderer();
		setXSeries();

		// Stores the last reading as the summary date and value that the same-day check reads.
		// This assumes CalciumDataCount is at least 1 and matches the list sizes; with 0 it
		// throws.
		sharePref.edit().putString(CALCIUM_SUMMARY_DATE, calciumDate.get(CalciumDataCount - 1)).commit();
		sharePref.edit().putString(CALCIUM_SUMMARY_VALUE, String.valueOf(calciumData.get(CalciumDataCount - 1))).commit();

		// Add single renderer to multiple renderer
		mRenderer.addSeriesRenderer(XRenderer);

		// Get Chart Panel
		chart_container = (LinearLayout) rootView.findViewById(R.id.calcium_chartPanel);

		// Create the line chart view from the dataset and renderer
		mChartView = ChartFactory.getLineChartView(getActivity().getBaseContext(),
				getDataSet(), mRenderer);

		mChartView.setClickable(true);

		mChartView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				seriesSelection = mChartView.getCurrentSeriesAndPoint();
				// The point at x = 0 is the padded origin or the no-readings placeholder, not a
				// reading; point i is calciumDate.get(i - 1).
				if (seriesSelection != null && seriesSelection.getPointIndex() > 0) {

					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

					LayoutInflater inflater = getActivity().getLayoutInflater();

					final View view = inflater.inflate(R.layout.custom, null);

					builder.setView(view).setPositiveButton("SUBMIT", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {

							updateCalciumLevel = (EditText) view.findViewById(R.id.updateLevel);

							if (!updateCalciumLevel.getText().toString().equals("")) {

								UpdateCalciumLevel updateLevel = new UpdateCalciumLevel();
								updateLevel.addListener(Calcium.this);
								updateLevel.CallService(sharePref.getInt(REEFER_ID, 0),
										updateCalciumLevel.getText().toString(),
										String.valueOf(calciumDate.get(seriesSelection.getPointIndex() - 1)));

							} else {
								if(debug) {Log.i("myapp", "BLANK");}
							}
						}
					}).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});

					builder.setMessage(
							"Calcium Date: "
									+ String.valueOf(calciumDate.get(seriesSelection.getPointIndex()-1))
									+ "\nCalcium Level: "
									+ String.valueOf(seriesSelection
											.getValue()))
											.setTitle("Update Calcium Level");

					// Create and show the AlertDialog
					AlertDialog dialog = builder.create();
					dialog.show();
				}
			}
		});
	}


	/**
	 * Builds x positions 0..n-1, or 0..n with the padded origin. For example, with
	 * CalciumDataCount=3 and STATUS_CODE "0", the result is {0,1,2,3}.
	 */
	public static void setDataCount() {
		if(STATUS_CODE.equals("0")) {
			xValues = new int[CalciumDataCount + 1];
			for (int i = 0; i <= CalciumDataCount; i++) {
				xValues[i] = i;
			}
		}
		else {
			xValues = new int[CalciumDataCount];
			for (int i = 0; i < CalciumDataCount; i++) {
				xValues[i] = i;
			}
		}
	}


	private void setXSeries() {

		String[] mMonth;

		if(STATUS_CODE.equals("0")) {
			mMonth = new String[CalciumDataCount + 1];
			mMonth[0] = "0";
			// This loop bounds on the list size but writes into an array sized from
			// CalciumDataCount, so the two must be equal.
			for (int j = 1; j <= calciumDate.size(); j++) {
				mMonth[j] = calciumDate.get(j-1);
			}
		}
		else {
			mMonth = new String[CalciumDataCount];
			for (int j = 0; j < calciumDate.size(); j++) {
				mMonth[j] = calciumDate.get(j);
			}
		}

		// Set X Labels for values
		for (int i = 0; i < xValues.length; i++) {
			mRenderer.addXTextLabel(i, mMonth[i]);
		}

	}


	/**
	 * Builds the y values in step with xValues. For example, the data [400,420] with STATUS_CODE
	 * "0" gives {0,400,420}.
	 */
	private void getCalciumData() {
		if(STATUS_CODE.equals("0")) {
			CalciumLevel = new double[CalciumDataCount + 1];
			CalciumLevel[0] = 0;  
			for (int j = 1; j <= calciumData.size(); j++) {
				CalciumLevel[j] = calciumData.get(j-1);
			}
		}
		else {
			CalciumLevel = new double[CalciumDataCount];
			for (int j = 0; j < calciumData.size(); j++) {
				CalciumLevel[j] = calciumData.get(j);
			}
		}
	}


	private void setRendererStyling() {

		// Define Color Renderer for data
		XRenderer = new XYSeriesRenderer();
		XRenderer.setColor(Color.parseColor("#FF0000"));
		XRenderer.setPointStyle(PointStyle.CIRCLE);
		XRenderer.setLineWidth(4);
		XRenderer.setFillPoints(true);
		XYSeriesRenderer.FillOutsideLine fill = new XYSeriesRenderer.FillOutsideLine(
				XYSeriesRenderer.FillOutsideLine.Type.BELOW);
		fill.setColor(Color.parseColor("#9932CC"));
		XRenderer.addFillOutsideLine(fill);
		XRenderer.setChartValuesTextSize(30); 
		XRenderer.setDisplayChartValuesDistance(20); 
		XRenderer.setDisplayChartValues(true);
		XRenderer.setFillPoints(true);

	}


	private void setMultiRenderer() {

		// Assign renderers to (Multiple Series Renderer)
		mRenderer = new XYMultipleSeriesRenderer();

		// Chart title
		mRenderer.setChartTitle("Calcium Parameters");
		// X-axis name
		mRenderer.setXTitle("Dates");
		// public void setLegendTextSize(float textSize) -- Sets the text size
		// in the legend.
		mRenderer.setLegendTextSize(18);
		//public void setAxisTitleTextSize(float textSize) -- Sets the text
		// size of the axis titles.
		mRenderer.setAxisTitleTextSize(18);
		// public void setLabelsTextSize (float textSize) -- Sets the text size
		// of the labels.
		mRenderer.setLabelsTextSize(18);
		// Y-axis name
		mRenderer.setYTitle("PPM");
		// Hide zoom buttons
		mRenderer.setZoomButtonsVisible(false);
		// public void setPointSize (float size) -- Sets the point size. The
		// chart will need to be repainted. The point size is applied for all
		// series that have the showPoints option set to true.
		mRenderer.setPointSize(100f);
		// Set Max X-Axis
		mRenderer.setXAxisMax(5);
		// public void setXLabels (int xLabels) -- Sets the approximate number
		// of labels that will appear on the X axis.
		mRenderer.setXLabels(0);
		// Set Max Y-Axis
		mRenderer.setYAxisMax(700);
		// Sets the Min Y-Axis value
		mRenderer.setYAxisMin(0);
		// public void setPointSize (float size) -- Sets the point size. The
		// chart will need to be repainted. The point size is applied for all
		// series that have the showPoints option set to true.
		mRenderer.setPointSize(6f);
		// Enable panning for the x-axis
		mRenderer.setPanEnabled(true, false);
		// Enable grid for Y-Axis
		mRenderer.setShowGridY(true);
		// Enable grid for X-Axis
		mRenderer.setShowGridX(true);
		// Enable grid axid will be shown
		mRenderer.setShowGrid(true);
		// Set Background Colour to Transparent
		mRenderer.setBackgroundColor(Color.TRANSPARENT);
		// Needed to set background colour. Will not work without this.
		mRenderer.setApplyBackgroundColor(true);
		// Enable clicking on markers
		mRenderer.setClickEnabled(true);
		// Set legend height
		mRenderer.setLegendHeight(5);
		// Set to enable legend to be seen
		mRenderer.setFitLegend(true);

	}


	private XYMultipleSeriesDataset getDataSet() {

		XYMultipleSeriesDataset dataSet = new XYMultipleSeriesDataset();


		xSeries = new XYSeries("Calcium Level");
		// Relies on CalciumLevel having at least as many entries as xValues. Both are sized from
		// the same count and flag.
		for (int i = 0; i < xValues.length; i++) {
			xSeries.add(xValues[i], CalciumLevel[i]);
		}

		dataSet.addSeries(xSeries);

		return dataSet;

	}

}
