/*
 * Shows salinity readings as a line chart in a fragment, lets the user add one reading per day,
 * and lets them tap a plotted point to change its value. Each web call (fetch, add, update) starts
 * on a new thread, and the fragment registers itself as listener on each service object.
 * AddCompleted and UpdateCompleted trigger a fresh fetch, and GetCompleted rebuilds the chart on
 * the UI thread. The chart is built from the static lists salinityData and salinityDate together
 * with STATUS_CODE and SalinityDataCount. The last plotted date is kept in shared preferences and
 * blocks a second add on the same day.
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

import com.melvirex.myreef.webservices.AddSalinityLevel;
import com.melvirex.myreef.webservices.GetSalinityLevel;
import com.melvirex.myreef.webservices.ServiceCompleteListener;
import com.melvirex.myreef.webservices.UpdateSalinityLevel;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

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

public class Salinity extends Fragment implements
		ServiceCompleteListener {

	View rootView;

	LinearLayout chart_container;

	/**
	 * Y values for the chart, index-aligned with xIndices and rebuilt by getSalinityData on each
	 * render.
	 */
	double[] SalinityLevel;
	/**
	 * Static x positions, shared by every instance, rebuilt by setDataCount on each render.
	 */
	static int[] xIndices;

	SharedPreferences sharePref;

	XYMultipleSeriesRenderer mRenderer;
	XYSeriesRenderer XRenderer;
	XYSeries xSeries;

	// Boolean to debug activity
	private boolean debug = false;

	/**
	 * When equal to "0", setDataCount, getSalinityData and setXSeries add a leading point at x = 0
	 * with value 0 and label "0", so their arrays get SalinityDataCount + 1 slots; it must be
	 * non-null before renderChart runs.
	 */
	public static String STATUS_CODE;

	/**
	 * Size the arrays are built from; the filling loops need salinityDate and salinityData to hold
	 * no more than this many entries, and renderChart reads entry SalinityDataCount - 1, so it
	 * must be at least 1 there.
	 */
	public static int SalinityDataCount;

	/**
	 * Captured once in onCreateView, so the shown date and the date sent with a new reading are
	 * both the day the view was created, even if the screen stays open past midnight.
	 */
	Date date; // current date

	/**
	 * Static, so these lists are shared by every Salinity instance; GetSalinityLevels empties them
	 * before each fetch.
	 */
	public static ArrayList<Double> salinityData = new ArrayList<Double>();
	public static ArrayList<String> salinityDate = new ArrayList<String>();

	private GraphicalView mChartView;

	/**
	 * Dates are compared and sent as yyyy-MM-dd text, so the same-day check is plain string
	 * equality.
	 */
	DateFormat _SDF = new SimpleDateFormat("yyyy-MM-dd", Locale.CANADA);

	private EditText inputSalinityLevel;

	private TextView inputDay;

	private Button salinitySubmit;

	private ProgressDialog progress;

	private EditText updateSalinityLevel;

	SeriesSelection seriesSelection;

	// Constants
	private String REEFER_ID = "REEFER_ID";
	/**
	 * Preference keys; the date key holds the most recent plotted date and drives the
	 * one-entry-per-day check.
	 */
	private String SALINITY_SUMMARY_DATE = "SALINITY_SUMMARY_DATE";
	private String SALINITY_SUMMARY_VALUE = "SALINITY_SUMMARY_VALUE";

	AddSalinityLevel submitSalinityLevel;
	GetSalinityLevel salinityLevel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		date = new Date();
		sharePref = PreferenceManager.getDefaultSharedPreferences(getActivity());

		// permitAll lifts StrictMode's thread checks, such as for disk or network access, on the
		// UI thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		rootView = inflater.inflate(R.layout.fragment_salinity, container, false);

		salinitySubmit = (Button) rootView.findViewById(R.id.salinity_btnSubmit);

		// get the salinity reading
		inputSalinityLevel = (EditText) rootView
				.findViewById(R.id.salinity_editLevel);
		// Tapping the field clears it, so a new value can be typed without deleting the old one.
		inputSalinityLevel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				inputSalinityLevel.setText("");
			}
		});

		inputDay = (TextView) rootView.findViewById(R.id.salinity_editDate);
		inputDay.setText(_SDF.format(date));

		salinitySubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				progress = new ProgressDialog(getActivity());
				progress.setMessage("Adding Salinity Level...");
				progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progress.setIndeterminate(false);
				progress.show();

				// The same-day check and the add run off the UI thread; the dialog is posted back
				// with runOnUiThread because views may only be touched on the UI thread.
				new Thread(new Runnable() {
					public void run() {

						if (debug)
							Log.i("myapp", _SDF.format(date));

						// only one entry per day is allowed
						if (_SDF.format(date)
								.equals(sharePref.getString(
										SALINITY_SUMMARY_DATE, "null"))) {

							// The stored date equals today's, so the add is refused and the
							// spinner stays up until OKAY is pressed. When no date is stored, the
							// default "null" never matches a formatted date and the add goes
							// ahead.
							getActivity()
									.runOnUiThread(new Runnable() {
										public void run() {

											AlertDialog.Builder builderAlertSameDay = new AlertDialog.Builder(
													rootView.getContext());

											builderAlertSameDay
													.setTitle(
															"Salinity Level - Add");

											builderAlertSameDay
													.setMessage(
															R.string.Max_Salinity_Entry)
													.setPositiveButton(
															"OKAY",
															new DialogInterface.OnClickListener() {
																public void onClick(
																		DialogInterface dialog,
																		int id) {

																	progress.setProgress(100);
																	progress.dismiss();

																	((InputMethodManager) getActivity()
																			.getSystemService(
																					Activity.INPUT_METHOD_SERVICE))
																			.hideSoftInputFromWindow(
																					rootView.getWindowToken(),
																					0);

																	dialog.dismiss();
																}
															});

											AlertDialog dialogAlertSameDay = builderAlertSameDay
													.create();
											dialogAlertSameDay.show();

										}
									});
						} else {

							// AddCompleted later dismisses the spinner and refetches.
							submitSalinityLevel = new AddSalinityLevel();
							submitSalinityLevel.addListener(Salinity.this);
							submitSalinityLevel.CallService(
									sharePref.getInt(REEFER_ID, 0),
									inputSalinityLevel.getText().toString(),
									_SDF.format(date));

							((InputMethodManager) getActivity()
									.getSystemService(
											Activity.INPUT_METHOD_SERVICE))
									.hideSoftInputFromWindow(rootView.getWindowToken(), 0);

						}
					}
				}).start();

			}
		});

		// This spinner covers the first fetch and GetCompleted dismisses it; the submit handler
		// reuses the same field, so whichever dialog was created last is the one dismissed.
		progress = new ProgressDialog(Salinity.this.getActivity());
		progress.setMessage("Obtaining Salinity Level...");
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setIndeterminate(false);
		progress.show();
		GetSalinityLevels();

	    AdView mAdView = (AdView) rootView.findViewById(R.id.adView);

	    AdRequest adRequest = new AdRequest.Builder().build();
	    mAdView.loadAd(adRequest);

		return rootView;

	}

	/**
	 * Listener callback for a fetch. The old chart view is removed before the new one is added, so
	 * repeated fetches don't stack charts in the container.
	 */
	public void GetCompleted() {

		// Null once the user has left this screen; the fetch then has no chart to draw.
		Activity activity = getActivity();
		if (activity == null)
			return;
		activity.runOnUiThread(new Runnable() {
			public void run() {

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

	/**
	 * Listener callback after an add: ends the spinner and refetches so the chart and the stored
	 * summary reflect the new data.
	 */
	public void AddCompleted() {

		progress.setProgress(100);
		progress.dismiss();
		GetSalinityLevels();
	}

	/**
	 * Same as AddCompleted, after an update.
	 */
	public void UpdateCompleted() {

		progress.setProgress(100);
		progress.dismiss();
		GetSalinityLevels();
	}

	/**
	 * Empties the shared lists, then asks the service for the stored reefer id's readings (0 when
	 * none is stored) on a new thread. The catch only covers starting the thread; exceptions
	 * thrown inside run are not caught here.
	 */
	private void GetSalinityLevels() {

		try {

			new Thread(new Runnable() {
				public void run() {
					salinityData.clear();
					salinityDate.clear();
					salinityLevel = new GetSalinityLevel();
					salinityLevel.addListener(Salinity.this);
					salinityLevel.CallService(sharePref.getInt(REEFER_ID, 0));
				}
			}).start();

		} catch (Exception e) {
			if (debug)
				Log.i("myapp", "Salinity Error: " + e.toString());
		}
	}

	/**
	 * The call order matters. setDataCount and getSalinityData fill xIndices and SalinityLevel,
	 * setMultiRenderer creates mRenderer before setXSeries adds labels to it, and getDataSet reads
	 * both arrays.
	 */
	public void renderChart() {

		// method to add dataCount
		setDataCount();
		getSalinityData();

		// Set styling
		setRendererStyling();
		setMultiRenderer();
		setXSeries();

		// Stores the last date and value as the summary; the date is what the submit handler
		// compares with today. With SalinityDataCount 3 this reads the entries at index 2.
		sharePref
				.edit()
				.putString(SALINITY_SUMMARY_DATE,
						salinityDate.get(SalinityDataCount - 1)).commit();

		sharePref.edit()
				.putString(SALINITY_SUMMARY_VALUE,
						String.valueOf(salinityData.get(SalinityDataCount - 1)))
				.commit();

		// The series renderer has to be in mRenderer before the chart view is created, so the
		// series is drawn with this styling.
		mRenderer.addSeriesRenderer(XRenderer);
		// chart_container is first set here; GetCompleted only calls removeView once mChartView
		// exists, which means an earlier renderChart already set it.
		chart_container = (LinearLayout) rootView
				.findViewById(R.id.salinity_chartPanel);
		mChartView = ChartFactory.getLineChartView(getActivity()
				.getBaseContext(), getDataSet(), mRenderer);
		mChartView.setClickable(true);
		mChartView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				seriesSelection = mChartView.getCurrentSeriesAndPoint();
				// The point at x = 0 is the leading 0 point or the no-readings placeholder, not a
				// reading.
				if (seriesSelection != null && seriesSelection.getPointIndex() > 0) {

					AlertDialog.Builder builder = new AlertDialog.Builder(
							getActivity());
					LayoutInflater inflater = getActivity()
							.getLayoutInflater();
					final View view = inflater.inflate(
							R.layout.custom, null);

					builder.setView(view)
							.setPositiveButton("SUBMIT",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											updateSalinityLevel = (EditText) view
													.findViewById(R.id.updateLevel);

											// A blank field skips the call, so the dialog closes
											// with no change.
											if (!updateSalinityLevel.getText()
													.toString().equals("")) {

												UpdateSalinityLevel updateLevel;
												updateLevel = new UpdateSalinityLevel();
												updateLevel
														.addListener(Salinity.this);
												// Point index i maps to salinityDate entry i - 1
												// because of the leading point, so tapping x = 2
												// updates the reading dated by the second entry.
												updateLevel
														.CallService(
																sharePref.getInt(
																		REEFER_ID,
																		0),
																updateSalinityLevel
																		.getText()
																		.toString(),
																String.valueOf(salinityDate
																		.get(seriesSelection
																				.getPointIndex() - 1)));
											} else {
												if (debug)
													Log.i("myapp", "BLANK");
											}

										}
									})
							.setNegativeButton("CANCEL",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.dismiss();
										}
									});

					// The message shows the same date that SUBMIT would send and the tapped
					// point's plotted value.
					builder.setMessage(
							"Salinity Date: "
									+ String.valueOf(salinityDate
											.get(seriesSelection.getPointIndex() - 1))
									+ "\nSalinity Level: "
									+ String.valueOf(seriesSelection.getValue()))
							.setTitle("Update Salinity Level");
					AlertDialog dialog = builder.create();
					dialog.show();

				}
			}
		});

	}

	/**
	 * Example: SalinityDataCount 3 with STATUS_CODE "0" gives xIndices {0, 1, 2, 3}; any other
	 * code gives {0, 1, 2}.
	 */
	public static void setDataCount() {

		if (STATUS_CODE.equals("0")) {
			// to fill the xIndices, day starts from 0 instead of 1 - OFFSET
			xIndices = new int[SalinityDataCount + 1];
			// when return code 0, data count will be increased by +1
			for (int i = 0; i <= SalinityDataCount; i++) {
				xIndices[i] = i;
			}
		} else {

			xIndices = new int[SalinityDataCount];

			for (int i = 0; i < SalinityDataCount; i++) {
				xIndices[i] = i;
			}
		}
	}

	/**
	 * Labels each x index with its date, so it needs setDataCount and setMultiRenderer to have run
	 * first. For count 3 with code "0" the labels are "0", then date entries 0 to 2; setXLabels(0)
	 * hides the numeric labels, so only these show.
	 */
	private void setXSeries() {

		String[] mMonth;

		if (STATUS_CODE.equals("0")) {
			// to fill the xIndices, day starts from 0 instead of 1 - OFFSET
			mMonth = new String[SalinityDataCount + 1];

			mMonth[0] = "0";

			// when return code 0, data count will be increased by +1
			for (int i = 1; i <= salinityDate.size(); i++) {
				mMonth[i] = salinityDate.get(i - 1);
			}

		} else {
			mMonth = new String[SalinityDataCount];

			for (int i = 0; i < salinityDate.size(); i++) {

				mMonth[i] = salinityDate.get(i);
			}

		}

		// Putting an x label for each of the text
		for (int i = 0; i < xIndices.length; i++) {
			mRenderer.addXTextLabel(i, mMonth[i]);
		}

	}

	/**
	 * Example: readings {35.0, 34.5} with count 2 and code "0" give {0, 35.0, 34.5}; any other
	 * code gives {35.0, 34.5}.
	 */
	private void getSalinityData() {

		if (STATUS_CODE.equals("0")) {
			// day starts from 0 instead of 1 - OFFSET
			SalinityLevel = new double[SalinityDataCount + 1];
			// when return code 0, data count will be increased by +1

			SalinityLevel[0] = 0;

			for (int i = 1; i <= salinityData.size(); i++) {
				SalinityLevel[i] = salinityData.get(i - 1);
			}

		} else {

			SalinityLevel = new double[SalinityDataCount];

			for (int i = 0; i < salinityData.size(); i++) {

				SalinityLevel[i] = salinityData.get(i);
			}
		}
	}

	private void setRendererStyling() {
		// X renderer
		XRenderer = new XYSeriesRenderer();
		XRenderer.setColor(Color.parseColor("#FF0000"));
		XRenderer.setPointStyle(PointStyle.CIRCLE);
		XRenderer.setLineWidth(4);
		XRenderer.setFillPoints(true);
		XYSeriesRenderer.FillOutsideLine fill = new XYSeriesRenderer.FillOutsideLine(
				XYSeriesRenderer.FillOutsideLine.Type.BELOW);
		// “#0066FF” is a light blue color.
		// The area under the line graph gets filled.
		fill.setColor(Color.parseColor("#0066FF"));
		XRenderer.addFillOutsideLine(fill);

		// Each point's value is drawn on the chart; the distance setting is the minimum spacing
		// between drawn values.
		XRenderer.setChartValuesTextSize(30);
		XRenderer.setDisplayChartValuesDistance(20);
		XRenderer.setDisplayChartValues(true);
		XRenderer.setFillPoints(true);
	}

	private void setMultiRenderer() {
		// Title and Axis names
		mRenderer = new XYMultipleSeriesRenderer();
		mRenderer.setChartTitle("Salinity Parameters");
		mRenderer.setXTitle("Dates");
		mRenderer.setLegendTextSize(18);
		mRenderer.setAxisTitleTextSize(18);
		mRenderer.setLabelsTextSize(18);
		mRenderer.setYTitle("PPM");
		mRenderer.setZoomButtonsVisible(false);
		mRenderer.setPointSize(100);
		// The first view spans x up to 5 and y from 0 to 3; panning is horizontal only, so other
		// points are reached by dragging sideways.
		mRenderer.setXAxisMax(5);
		mRenderer.setXLabels(0);
		mRenderer.setYAxisMax(3);
		mRenderer.setYAxisMin(0);
		// Replaces the earlier point size of 100, so points are drawn at size 6.
		mRenderer.setPointSize(6);
		mRenderer.setPanEnabled(true, false);
		mRenderer.setShowGridY(true);
		mRenderer.setShowGridX(true);
		mRenderer.setShowGrid(true);
		mRenderer.setBackgroundColor(Color.TRANSPARENT);
		mRenderer.setApplyBackgroundColor(true);
		// Click handling must be on for getCurrentSeriesAndPoint in renderChart to return the
		// tapped point.
		mRenderer.setClickEnabled(true);
		mRenderer.setLegendHeight(5);
		mRenderer.setFitLegend(true);

	}

	/**
	 * Pairs xIndices[i] with SalinityLevel[i]; both arrays come from the same SalinityDataCount
	 * and STATUS_CODE, so setDataCount and getSalinityData must have run on the same data to keep
	 * their lengths equal.
	 */
	private XYMultipleSeriesDataset getDataSet() {
		// XY data points are integer indices.
		XYMultipleSeriesDataset dataSet = new XYMultipleSeriesDataset();
		xSeries = new XYSeries("Salinity Level");
		for (int i = 0; i < xIndices.length; i++) {
			xSeries.add(xIndices[i], SalinityLevel[i]);
		}
		dataSet.addSeries(xSeries);

		return dataSet;

	}

}
