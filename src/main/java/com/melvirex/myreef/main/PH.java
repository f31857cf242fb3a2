/*
 * Shows a fragment that charts the stored pH readings against fixed upper and lower limits, and
 * lets the user add today's reading or change an earlier one. Every fetch, add or update runs a
 * web service call on a new thread, with this fragment registered as its listener. Adds and
 * updates end in another fetch through AddCompleted and UpdateCompleted. GetCompleted redraws the
 * chart on the UI thread from the static phDate, phData, PHDataCount and STATUS_CODE, so these
 * must hold the fetched values by then. The date and value of the last reading are kept in shared
 * preferences, and they decide whether today's entry is refused.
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

import com.melvirex.myreef.webservices.AddPHLevel;
import com.melvirex.myreef.webservices.GetPHLevel;
import com.melvirex.myreef.webservices.ServiceCompleteListener;
import com.melvirex.myreef.webservices.UpdatePHLevel;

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

public class PH extends Fragment implements ServiceCompleteListener {

    private boolean debug = false;
    private ProgressDialog progress;

    /**
     * PHDataCount, STATUS_CODE, phDate, phData and xValues are static, so every instance of this
     * fragment shares them. The chart code assumes PHDataCount is at least 1 and that neither list
     * is longer than PHDataCount.
     */
    public static int PHDataCount;
    public static String STATUS_CODE;
    private EditText inputPHLevel;
    private Button phSubmit;
    private TextView inputDay;
    View rootView;
    Date date;
    /**
     * Formats every date as yyyy-MM-dd. The same format is used to compare against the stored
     * summary date, so the two must not drift apart.
     */
    DateFormat _SDF = new SimpleDateFormat("yyyy-MM-dd", Locale.CANADA);
    SharedPreferences sharePref;
    /**
     * Keys into the default shared preferences; REEFER_ID selects whose readings the services read
     * and write.
     */
    private String PH_SUMMARY_VALUE = "PH_SUMMARY_VALUE";
    private String PH_SUMMARY_DATE = "PH_SUMMARY_DATE";
    private String REEFER_ID = "REEFER_ID";
    LinearLayout chart_container;
    private GraphicalView mChartView;
    XYMultipleSeriesRenderer mRenderer;
    XYSeriesRenderer XRenderer;
    XYSeriesRenderer XXRenderer;
    XYSeriesRenderer XXXRenderer;
    XYSeries xSeries;
    XYSeries xxSeries;
    XYSeries xxxSeries;
    double[] PhLevel;
    private EditText updatePHLevel;
    public static ArrayList<String> phDate = new ArrayList<>();
    static int[] xValues;
    private double[] maxO_Level;
    private double[] minO_Level;
    public static ArrayList<Double> phData = new ArrayList<>();
    SeriesSelection seriesSelection;
    GetPHLevel phLevel;
    AddPHLevel submitPHLevel;

    /**
     * Called when the fetch ends. Chart views may only be touched on the UI thread, so the rebuild
     * is posted there.
     */
    @Override
    public void GetCompleted() {
        // Null once the user has left this screen; the fetch then has no chart to draw.
        Activity activity = getActivity();
        if (activity == null)
            return;
        // The old chart view is removed before a new one is added, so repeated fetches do not
        // stack charts in the container.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mChartView != null) {
                    chart_container.removeView(mChartView);//if the chart isn't null remove the existing view
                }

                //calling the method to create the graph.
                renderChart();
                //re-adding the graph using the new data set.
                mChartView.repaint();
                chart_container.addView(mChartView);

            }
        });

        // The progress dialog is closed here on the calling thread, not inside the posted
        // runnable. If the activity was null above, it is not closed at all.
        progress.setProgress(100);
        progress.dismiss();
    }

    /**
     * Closes the current progress dialog, then fetches again so the chart and the stored summary
     * date include the new reading.
     */
    @Override
    public void AddCompleted() {
        progress.setProgress(100);
        progress.dismiss();
        GetPHLevels();
    }

    /**
     * Same flow as an add: the refetch redraws the chart with the changed value.
     */
    @Override
    public void UpdateCompleted() {
        progress.setProgress(100);
        progress.dismiss();
        GetPHLevels();
    }

    public PH() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Captured once, so a submission uses the date the view was created, not the moment of the
        // tap.
        date = new Date();
        //get current date for logging purposes

        //get preference to gain access to different values
        sharePref = PreferenceManager.getDefaultSharedPreferences(getActivity());

        //allow network access on the main thread
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        //getting our reference to the Views
        rootView = inflater.inflate(R.layout.fragment_ph, container, false);
        phSubmit = (Button) rootView.findViewById(R.id.ph_btnSubmit);
        inputPHLevel = (EditText) rootView.findViewById(R.id.ph_editPHLevel);
        // Tapping the field clears it so a new value can be typed straight away.
        inputPHLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputPHLevel.setText("");
            }
        });
        inputDay = (TextView) rootView.findViewById(R.id.ph_editDate);
        // Shows the date that a submission will be stored under.
        inputDay.setText(_SDF.format(date));

        //This will call a UseCase that will add the PH level to the database.
        phSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh dialog replaces the field's reference; the callbacks always close
                // whichever dialog the field last held.
                progress = new ProgressDialog(getActivity());
                progress.setMessage("Adding PH Level...");
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.setIndeterminate(false);
                progress.show();

                // The check and the service call run off the UI thread. Dialog and keyboard work
                // inside is either posted back with runOnUiThread or done through the activity.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (debug) {
                            Log.i("myapp", _SDF.format(date));
                        }

                        // The stored date is the last reading's date, written by renderChart. When
                        // unset, the default "null" never equals a yyyy-MM-dd string, so the first
                        // entry is allowed. A match means today already has a reading, and the add
                        // is refused.
                        if (_SDF.format(date).equals(sharePref.getString(PH_SUMMARY_DATE, "null"))) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AlertDialog.Builder builderAlertSameDay = new AlertDialog.Builder(rootView.getContext());
                                    builderAlertSameDay.setTitle("PH Level - Add");
                                    AlertDialog dialogAlertSameDay;
                                    // The OKAY button closes the progress dialog left open by the
                                    // refused add and hides the keyboard.
                                    builderAlertSameDay.setMessage(R.string.Max_PH_Entry).setPositiveButton("OKAY", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            progress.setProgress(100);
                                            progress.dismiss();
                                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().getBaseContext().INPUT_METHOD_SERVICE);
                                            imm.hideSoftInputFromWindow(
                                                    rootView.getWindowToken(), 0);
                                            dialog.dismiss();
                                        }
                                    });
                                    dialogAlertSameDay = builderAlertSameDay.create();
                                    dialogAlertSameDay.show();
                                }
                            });
                        } else {
                            //method to add the PH value
                            submitPHLevel = new AddPHLevel();
                            // Registering this fragment is what routes the service's completion to
                            // AddCompleted.
                            submitPHLevel.addListener(PH.this);
                            // Sends the reefer id (0 if the preference is unset), the raw text of
                            // the field and today's date. The text is not checked for being empty
                            // or numeric here.
                            submitPHLevel.CallService(sharePref.getInt(REEFER_ID, 0), inputPHLevel.getText().toString(), _SDF.format(date));
                            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(getActivity().getBaseContext().INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(
                                    rootView.getWindowToken(), 0);
                        }
                    }
                });
                thread.start();
            }
        });

        // Opened before the first fetch; GetCompleted closes it.
        progress = new ProgressDialog(getActivity());
        progress.setMessage("Obtaining PH Level...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(false);
        progress.show();

        GetPHLevels();

        return rootView;
    }

    /**
     * Starts one fetch on a new thread. The try only covers creating and starting the thread, not
     * errors inside run.
     */
    private void GetPHLevels() {
        try {
            Thread thread = new Thread(
                    new Runnable() {
                        public void run() {
                            // Both shared lists are emptied before the call, so a refetch replaces
                            // the data rather than appending to it.
                            phDate.clear();
                            phData.clear();
                            phLevel = new GetPHLevel();
                            phLevel.addListener(PH.this);
                            phLevel.CallService(sharePref.getInt(REEFER_ID, 0));

                        }
                    });
            thread.start();
        } catch (Exception e) {
            if (debug) {
                Log.i("myapp", "PH Error: " + e.toString());
            }
        }
    }

    /**
     * Builds the x positions 0, 1, 2, and so on. When STATUS_CODE is "0", one extra leading slot
     * is added. For example, with PHDataCount 3 it gives {0,1,2,3}, and otherwise {0,1,2}. The
     * length of xValues then bounds every loop in setXSeries and getDataSet.
     */
    public static void setDataCount() {
        if (PH.STATUS_CODE.equals("0")) {
            xValues = new int[PH.PHDataCount + 1];
            for (int i = 0; i <= PH.PHDataCount; i++) {
                xValues[i] = i;
            }
        } else {
            xValues = new int[PH.PHDataCount];
            for (int i = 0; i < PH.PHDataCount; i++) {
                xValues[i] = i;
            }
        }
    }

    /**
     * Builds one text label per x position and attaches it to mRenderer, so it must run after
     * setMultiRenderer creates that renderer. In the "0" case, label 0 is "0" and the dates shift
     * one slot right. If phDate has more entries than PHDataCount, the array index overflows.
     */
    private void setXSeries() {
        String[] mMonth;
        if (PH.STATUS_CODE.equals("0")) {
            mMonth = new String[PH.PHDataCount + 1];
            mMonth[0] = "0";
            for (int i = 1; i <= PH.phDate.size(); i++) {
                mMonth[i] = PH.phDate.get(i - 1);
            }
        } else {
            mMonth = new String[PH.PHDataCount];
            for (int i = 0; i < PH.phDate.size(); i++) {
                mMonth[i] = PH.phDate.get(i);
            }
        }

        // Positions without a date get a null label.
        for (int i = 0; i < xValues.length; i++) {
            mRenderer.addXTextLabel(i, mMonth[i]);
        }
    }

    /**
     * Copies the readings into PhLevel with the same layout as the labels. In the "0" case, slot 0
     * holds 0 and reading k sits at slot k+1, so point, label and value share one index.
     */
    private void getPHData() {
        if (PH.STATUS_CODE.equals("0")) {
            PhLevel = new double[PH.PHDataCount + 1];
            PhLevel[0] = 0;
            for (int i = 1; i <= PH.phData.size(); i++) {
                PhLevel[i] = PH.phData.get(i - 1);
            }
        } else {
            PhLevel = new double[PH.PHDataCount];
            for (int i = 0; i < PH.phData.size(); i++) {
                PhLevel[i] = PH.phData.get(i);
            }
        }
    }

    /**
     * Builds the three series from xValues, so setFloorLimit, setDataCount and getPHData must run
     * first.
     */
    private XYMultipleSeriesDataset getDataSet() {
        XYMultipleSeriesDataset dataSet = new XYMultipleSeriesDataset();

        xSeries = new XYSeries("Max PH");
        xxSeries = new XYSeries("Min PH");
        xxxSeries = new XYSeries("PH Level");

        // All four arrays are read at the same index. minO_Level and maxO_Level always hold
        // PHDataCount + 1 entries, which covers xValues in either branch. The "Max PH" series is
        // given the maximum values and "Min PH" the minimum; both use the same red style.
        for (int i = 0; i < xValues.length; i++) {
            xSeries.add(xValues[i], maxO_Level[i]);
            xxSeries.add(xValues[i], minO_Level[i]);
            xxxSeries.add(xValues[i], PhLevel[i]);

        }
        // Added in the same order as the renderers in renderChart, which pairs them by position.
        // Reordering either list would swap the styles.
        dataSet.addSeries(xSeries);
        dataSet.addSeries(xxSeries);
        dataSet.addSeries(xxxSeries);
        return dataSet;
    }

    private void setRendererStyling() {

        // The two limit lines share one style: thick red, no point values drawn.
        XRenderer = new XYSeriesRenderer();
        XRenderer.setColor(Color.RED);
        XRenderer.setDisplayChartValues(false);
        XRenderer.setLineWidth(6);
        XRenderer.setFillPoints(true);

        XXRenderer = new XYSeriesRenderer();
        XXRenderer.setColor(Color.RED);
        XXRenderer.setDisplayChartValues(false);
        XXRenderer.setLineWidth(6);
        XXRenderer.setFillPoints(true);

        // The readings line is the only one that prints its values, in large text above each
        // point.
        XXXRenderer = new XYSeriesRenderer();
        XXXRenderer.setColor(Color.parseColor("#1E90FF"));
        XXXRenderer.setPointStyle(PointStyle.CIRCLE);
        XXXRenderer.setLineWidth(3);
        XXXRenderer.setChartValuesTextSize(50);
        XXXRenderer.setDisplayChartValuesDistance(20);
        XXXRenderer.setDisplayChartValues(true);
        XXXRenderer.setFillPoints(true);
    }

    private void setMultiRenderer() {
        mRenderer = new XYMultipleSeriesRenderer();
        mRenderer.setChartTitle("PH Parameters");  //setting the chart title
        mRenderer.setXTitle("Dates");  //setting the x scale title
        mRenderer.setLegendTextSize(18);
        mRenderer.setAxisTitleTextSize(18);
        mRenderer.setLabelsTextSize(18);
        mRenderer.setYTitle("PH");//this will set the y axis title.
        mRenderer.setZoomButtonsVisible(false);
        // Replaced by the later setPointSize(6); only the last call takes effect.
        mRenderer.setPointSize(100);
        // Zero numeric x labels leaves only the date labels from setXSeries on the axis.
        mRenderer.setXLabels(0);
        // The visible range from 6.5 to 9 keeps both limit lines, at 7.0 and 8.4, in view.
        mRenderer.setYAxisMax(9d);
        mRenderer.setYAxisMin(6.5d);
        mRenderer.setPointSize(6);
        // Only x positions up to 5 show at first; older or newer points are reached by panning.
        mRenderer.setXAxisMax(5);
        //this fixes that date scale.
        mRenderer.setPanEnabled(true, false);//we can only pan horizontally
        mRenderer.setShowGridY(true);
        mRenderer.setShowGridX(true);
        mRenderer.setShowGrid(true);
        mRenderer.setBackgroundColor(Color.TRANSPARENT);
        mRenderer.setApplyBackgroundColor(true);
        mRenderer.setClickEnabled(true);
        mRenderer.setLegendHeight(5);
        mRenderer.setFitLegend(true);
    }

    public void renderChart() {
        // Order matters: the limits and x positions size the arrays before getDataSet reads them,
        // and setMultiRenderer must come before setXSeries. Otherwise the new renderer would drop
        // the labels.
        setFloorLimit();
        setDataCount();
        getPHData();
        setRendererStyling();
        setMultiRenderer();
        setXSeries();

        // Stores the last reading's date and value. For example, with PHDataCount 4 this is
        // phDate.get(3), the date that the submit button checks against today. An empty list makes
        // these get calls fail.
        sharePref.edit().putString(PH_SUMMARY_DATE, PH.phDate.get(PH.PHDataCount - 1)).apply();
        sharePref.edit().putString(PH_SUMMARY_VALUE, String.valueOf(phData.get(PH.PHDataCount - 1))).apply();

        mRenderer.addSeriesRenderer(XRenderer);//adding the renderer for upper limit.
        mRenderer.addSeriesRenderer(XXRenderer);//adding the renderer for lower limit.
        mRenderer.addSeriesRenderer(XXXRenderer);//adding the renderer for the PH level.

        //this is what will hold the chart.
        chart_container = (LinearLayout) rootView.findViewById(R.id.ph_chartPanel);

        //setting the chart to the graphical view.
        mChartView = ChartFactory.getLineChartView(getActivity().getBaseContext(), getDataSet(), mRenderer);
        // Clicks are enabled so getCurrentSeriesAndPoint can report the tapped point.
        mChartView.setClickable(true);
//setting onClick listener to the chart.
        mChartView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //calling the current point on the graph
                seriesSelection = mChartView.getCurrentSeriesAndPoint();
                //making sure that the point isn't null before proceeding, nor the point at x = 0,
                //the leading 0 point or the no-readings placeholder, which is no reading.
                if (seriesSelection != null && seriesSelection.getPointIndex() > 0) {
                    // The selection is kept in a field, so SUBMIT reads the point chosen by the
                    // most recent chart tap.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    final View view = inflater.inflate(R.layout.custom, null);
                    builder.setView(view)
                            .setPositiveButton("SUBMIT", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // The input is read from the inflated custom layout only when
                                    // SUBMIT is pressed.
                                    updatePHLevel = (EditText) view.findViewById(R.id.updateLevel);
                                    //we are checking in case the text field is blank
                                    if (!updatePHLevel.getText().toString().equals("")) {
                                        UpdatePHLevel updateLevel = new UpdatePHLevel();
                                        updateLevel.addListener(PH.this);
                                        // Point index i maps to phDate.get(i - 1). With the
                                        // leading slot, point 2 is the second reading,
                                        // phDate.get(1). The update is keyed by reefer id and that
                                        // date.
                                        updateLevel.CallService(sharePref.getInt(REEFER_ID, 0), updatePHLevel.getText().toString(), String.valueOf(PH.phDate.get(seriesSelection.getPointIndex() - 1)));
                                    } else {
                                        if (debug) {
                                            Log.i("myapp", "BLANK");
                                        }
                                    }
                                }
                            })
                            .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    //quit the dialog
                                    dialog.dismiss();
                                }
                            });
                    // The dialog shows the tapped point's date and its y value before the user
                    // edits it.
                    builder.setMessage("PH Date: " + String.valueOf(PH.phDate.get(seriesSelection.getPointIndex() - 1)) + "\nPH Level: " + String.valueOf(seriesSelection.getValue()))
                            .setTitle("Update PH Level");
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        });
    }

    /**
     * Fills both limit arrays with PHDataCount + 1 entries, at 8.4 and 7.0. That covers xValues in
     * either case, so it must run after PHDataCount is set.
     */
    public void setFloorLimit() {
        maxO_Level = new double[PHDataCount + 1];
        minO_Level = new double[PHDataCount + 1];

        for (int i = 0; i <= PHDataCount; i++) {
            maxO_Level[i] = 8.4;
            minO_Level[i] = 7.0;
        }
    }
}
