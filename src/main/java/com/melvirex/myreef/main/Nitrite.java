/*
 * Shows a reef tank's nitrite readings as a line chart and lets the user add today's reading or
 * change a past one through web service calls. Each call runs on a new background thread and
 * reports back through one of the three completion callbacks; the add and update callbacks start a
 * fresh fetch, and the fetch callback rebuilds the chart on the UI thread. The fetched data
 * reaches the chart through the shared static lists and counters, which renderChart turns into x
 * indices, levels and date labels in a fixed order. The last date drawn is saved to preferences
 * and blocks a second add on that same day.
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

import com.melvirex.myreef.webservices.AddNitriteLevel;
import com.melvirex.myreef.webservices.GetNitriteLevel;
import com.melvirex.myreef.webservices.ServiceCompleteListener;
import com.melvirex.myreef.webservices.UpdateNitriteLevel;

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
 * Registers itself with each service object, so GetCompleted, AddCompleted and UpdateCompleted are
 * the return paths for fetch, add and update.
 */
public class Nitrite extends Fragment implements ServiceCompleteListener {

    View rootView;
    double[] NitriteLevel;
    private ProgressDialog progress;
    private boolean debug = false;
    /**
     * Static fields that this class only reads. When STATUS_CODE equals "0", every array built for
     * the chart gets one extra leading slot; NitriteDataCount sizes those arrays.
     */
    public static String STATUS_CODE;
    public static int NitriteDataCount;
    private TextView inputDay;
    private Button nitriteSubmit;
    private EditText inputNitriteLevel;
    private EditText updateNitriteLevel;
    SharedPreferences sharePref;
    Date date;
    /**
     * Formats a Date as "yyyy-MM-dd". The same text is shown, sent to the service and compared
     * with the stored summary date, so all three must agree.
     */
    DateFormat _SDF = new SimpleDateFormat("yyyy-MM-dd", Locale.CANADA);
    /**
     * Preference keys. The first two hold the last charted date and level; REEFER_ID picks whose
     * readings are fetched and changed, and it falls back to 0 when unset.
     */
    private String NITRITE_SUMMARY_DATE = "NITRITE_SUMMARY_DATE";
    private String NITRITE_SUMMARY_VALUE = "NITRITE_SUMMARY_VALUE";
    private String REEFER_ID = "REEFER_ID";

    GetNitriteLevel nitriteLevel;
    AddNitriteLevel submitNitriteLevel;
    private GraphicalView mChartView;
    XYSeriesRenderer XRenderer;
    XYSeries xSeries;
    XYMultipleSeriesRenderer mRenderer;
    /**
     * Index-aligned lists: nitriteData.get(i) is the level recorded on nitriteDate.get(i).
     * GetNitriteLevels empties them before each fetch.
     */
    public static ArrayList<Double> nitriteData = new ArrayList<Double>();
    public static ArrayList<String> nitriteDate = new ArrayList<String>();

    LinearLayout chart_container;
    SeriesSelection seriesSelection;

    @Override
    public void GetCompleted() {

        // Null once the user has left this screen; the fetch then has no chart to draw.
        Activity activity = getActivity();
        if (activity == null)
            return;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                //chart container is the branch layout in the rootview
                if(mChartView != null){
                    // chart_container is first assigned inside renderChart, so on the first draw
                    // mChartView is still null and this removal is skipped. On later draws the old
                    // chart is removed, so the container holds only one chart.
                    chart_container.removeView(mChartView);
                }

                renderChart();

                mChartView.repaint();

                chart_container.addView(mChartView);

            }
        });

        // Dismisses whichever dialog the progress field holds at this moment.
        progress.setProgress(100);
        progress.dismiss();

    }

    @Override
    public void AddCompleted() {

        progress.setProgress(100);
        progress.dismiss();

        // Fetches again so the chart and the stored summary date take in the reading that was just
        // added.
        GetNitriteLevels();

    }

    @Override
    public void UpdateCompleted() {

        progress.setProgress(100);
        progress.dismiss();

        // Fetches again so the chart shows the changed value.
        GetNitriteLevels();


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The date is captured once, when the view is created. Both the displayed date and the
        // date submitted stay fixed until the view is recreated.
        date = new Date();

        sharePref = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Turns off StrictMode's thread policy checks for the calling thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        rootView = inflater.inflate(R.layout.fragment_nitrite, container, false);

        nitriteSubmit = (Button) rootView.findViewById(R.id.nitrite_btnSubmit);

        inputNitriteLevel = (EditText) rootView.findViewById(R.id.nitrite_editLevel);
        inputNitriteLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping the field clears it, so the user starts a new value instead of editing
                // the old one.
                inputNitriteLevel.setText("");

            }
        });


        inputDay = (TextView) rootView.findViewById(R.id.nitrite_editDate);
        inputDay.setText(_SDF.format(date));

        nitriteSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Replaces the progress field, so the later AddCompleted call dismisses this
                // dialog and not the one from the first fetch.
                progress = new ProgressDialog(getActivity());
                progress.setMessage("Adding Nitrite Level...");
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.setIndeterminate(false);
                progress.show();

                new Thread(new Runnable() {

                    public void run() {

                        if (debug) {

                            Log.i("myapp", _SDF.format(date));

                        }

                        // Blocks a second entry on the same day. If no summary date has been
                        // stored, the default "null" never equals a formatted date, so the add
                        // goes ahead.
                        if (_SDF.format(date).equals(sharePref.getString(NITRITE_SUMMARY_DATE, "null"))) {

                            // Dialogs must be built on the UI thread, but this code runs on the
                            // worker thread.
                            getActivity().runOnUiThread(new Runnable() {

                                public void run() {

                                    AlertDialog.Builder builderAlertSameDay = new AlertDialog.Builder(rootView.getContext());
                                    builderAlertSameDay.setTitle("Nitrite Level - Add");
                                    builderAlertSameDay.setMessage(R.string.Max_Nitrite_Entry).setPositiveButton("OKAY", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                            progress.setProgress(100);
                                            progress.dismiss();

                                            // Hides the keyboard after the alert closes.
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

                            // AddCompleted fires when the service finishes and triggers a refetch.
                            submitNitriteLevel = new AddNitriteLevel();
                            submitNitriteLevel.addListener(Nitrite.this);
                            submitNitriteLevel.CallService(sharePref.getInt(REEFER_ID, 0), inputNitriteLevel.getText().toString(), _SDF.format(date));

                            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(getActivity().getBaseContext().INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);


                        }
                    }
                }).start();
            }
        });

        // Shown before the first fetch; GetCompleted dismisses it.
        progress = new ProgressDialog(getActivity());
        progress.setMessage("Obtaining Nitrite Level...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(false);
        progress.show();

        GetNitriteLevels();

        return rootView;
    }


    private void GetNitriteLevels() {

        // The catch only covers creating and starting the thread; an exception thrown inside run()
        // is not caught here.
        try {
            new Thread(new Runnable() {

                public void run() {

                    // Emptied on the worker thread before the service call, so each fetch starts
                    // from empty lists.
                    nitriteData.clear();
                    nitriteDate.clear();

                    nitriteLevel = new GetNitriteLevel();
                    nitriteLevel.addListener(Nitrite.this);
                    nitriteLevel.CallService(sharePref.getInt(REEFER_ID, 0));

                }
            }).start();


        } catch (Exception e) {

            if (debug) {

                Log.i("myapp", "Nitrite Error: " + e.toString());

            }
        }
    }

    /**
     * The order matters. setDataCount must run first, because setXSeries and getDataSet read the
     * xIndices it builds. getNitriteData fills the levels used by getDataSet, and setMultiRenderer
     * creates the mRenderer that setXSeries adds labels to.
     */
    public void renderChart(){

        setDataCount();
        getNitriteData();

        setRendererStyling();
        setMultiRenderer();
        setXSeries();

        // Saves the last entry of each list as the summary. The submit handler later compares this
        // date with today's. Index NitriteDataCount - 1 requires at least one reading.
        sharePref.edit().putString(NITRITE_SUMMARY_DATE, nitriteDate.get(NitriteDataCount -1)).apply();
        sharePref.edit().putString(NITRITE_SUMMARY_VALUE, String.valueOf(nitriteData.get(NitriteDataCount -1))).apply();

        mRenderer.addSeriesRenderer(XRenderer);

        chart_container = (LinearLayout) rootView.findViewById(R.id.nitrite_chartPanel);

        // specifying to the chart_container, what type of chart we are using
        //and specifying the source of the data, and rendering by giving it the renderer

        mChartView = ChartFactory.getLineChartView(getActivity().getBaseContext(),getDataSet(),mRenderer);

        mChartView.setClickable(true);

       mChartView.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {

               // Returns null when the tap lands on no point; the check below then skips the
               // dialog.
               seriesSelection = mChartView.getCurrentSeriesAndPoint();

               // The point at x = 0 is the leading zero point or the no-readings placeholder, not
               // a reading.
               if(seriesSelection != null && seriesSelection.getPointIndex() > 0){

                   AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    View view = getActivity().getLayoutInflater().inflate(R.layout.custom, null);
                    // Inflated once for each tap; the SUBMIT handler reads its value from this
                    // same view.
                    builder.setView(view).setPositiveButton("SUBMIT", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                            updateNitriteLevel = (EditText) view.findViewById(R.id.updateLevel);

                            // A blank value sends nothing, and the dialog still closes.
                            if (!updateNitriteLevel.getText().toString().equals("")) {

                                UpdateNitriteLevel updateLevel = new UpdateNitriteLevel();
                                updateLevel.addListener(Nitrite.this);
                                // The chart's x index runs one ahead of nitriteDate when
                                // STATUS_CODE is "0", because a leading 0 point sits at index 0;
                                // subtracting 1 maps the tapped point back to its date.
                                updateLevel.CallService(sharePref.getInt(REEFER_ID, 0), updateNitriteLevel.getText().toString(), String.valueOf(nitriteDate.get(seriesSelection.getPointIndex() - 1)));

                            } else {

                                if (debug) {
                                    Log.i("myapp", "BLANK");
                                }
                            }

                        }
                    }).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

                   // Uses the same index-minus-one mapping as the update call, so the date shown
                   // is the date that would be updated.
                   builder.setMessage("Nitrite Date: "+String.valueOf(nitriteDate.get(seriesSelection.getPointIndex() - 1))+"\nNitrite Level: " +
                           String.valueOf(seriesSelection.getValue())).setTitle("Update Nitrite Level");

                   AlertDialog dialog = builder.create();
                   dialog.show();

               }

           }
       });
    }

    // Builds the x-axis indices, with an extra leading point when STATUS_CODE is "0"
    static int[] xIndices;
        /**
         * Example: STATUS_CODE "0" with NitriteDataCount 3 gives xIndices {0,1,2,3}. Any other
         * status with count 3 gives {0,1,2}. Its length sets how many points and labels are drawn.
         */
        public static void setDataCount() {

            if(STATUS_CODE.equals("0")){

                xIndices = new int[NitriteDataCount+1];

                for (int i = 0; i <= NitriteDataCount; i++) {
                    xIndices[i] = i;
                }

            }
            else{

                xIndices = new int[NitriteDataCount];

                for (int i = 0; i < NitriteDataCount; i++) {
                    xIndices[i] = i;
                }
            }
    }

    private void setXSeries(){

        String[] mMonth;

        if(STATUS_CODE.equals("0")){

            // With the "0" status, label "0" sits under the leading point and date i-1 sits at
            // slot i. This needs nitriteDate.size() to be at most NitriteDataCount.
            mMonth = new String[NitriteDataCount+1];

            mMonth[0] = "0";

            for(int i = 1; i <= nitriteDate.size(); i++){

                mMonth[i] = nitriteDate.get(i - 1);

            }

        }
        else{

            mMonth = new String[NitriteDataCount];

            for(int i = 0; i < nitriteDate.size(); i++){

                mMonth[i] = nitriteDate.get(i);

            }
        }


        // Loops over xIndices.length, not the list size. A slot that no date filled keeps a null
        // label.
        for (int i = 0; i < xIndices.length; i++) {

                mRenderer.addXTextLabel(i, mMonth[i]);

        }
    }

    private void getNitriteData(){


        if(STATUS_CODE.equals("0")){

            // Same layout as the labels. For data {a,b,c} with the "0" status this gives
            // {0.0,a,b,c}; otherwise it gives {a,b,c}.
            NitriteLevel = new double[NitriteDataCount+1];

            NitriteLevel[0] = 0.0;

            for(int i = 1; i <= nitriteData.size(); i++){

                NitriteLevel[i] = nitriteData.get(i - 1);

            }

        }
        else{

            NitriteLevel = new double[NitriteDataCount];

            for(int i = 0; i < nitriteData.size(); i++){

                NitriteLevel[i] = nitriteData.get(i);
            }
        }

    }

    //this creates an instance of an XY renderer and lets you specify the style
    private void setRendererStyling(){

        XRenderer = new XYSeriesRenderer();

        XRenderer.setColor(Color.GREEN);
        XRenderer.setPointStyle(PointStyle.CIRCLE);
        XRenderer.setLineWidth(4);
        XRenderer.setFillPoints(true);

        // Fills the area below the line in red.
        XYSeriesRenderer.FillOutsideLine fill = new XYSeriesRenderer.FillOutsideLine(XYSeriesRenderer.FillOutsideLine.Type.BELOW);

        fill.setColor(Color.parseColor("#FF0000"));
        XRenderer.addFillOutsideLine(fill);

        // Draws each point's value as text on the chart.
        XRenderer.setChartValuesTextSize(30);
        XRenderer.setDisplayChartValuesDistance(20);
        XRenderer.setDisplayChartValues(true);
        XRenderer.setFillPoints(true);

    }

    //create an xy multiple renderer to set the axis styling

    private void setMultiRenderer(){

        mRenderer = new XYMultipleSeriesRenderer();
        mRenderer.setChartTitle("Nitrite Parameters");
        mRenderer.setXTitle("Dates");
        mRenderer.setLegendTextSize(18);
        mRenderer.setAxisTitleTextSize(18);
        mRenderer.setLabelsTextSize(18);
        mRenderer.setYTitle("PPM");
        mRenderer.setZoomButtonsVisible(false);
        // setPointSize(6) is called further down, and that later call sets the size used.
        mRenderer.setPointSize(100);
        // Only about the first six x positions show at once. Horizontal-only panning, set below,
        // reaches later readings.
        mRenderer.setXAxisMax(5);
        // No numeric x labels are drawn, so only the date text labels from setXSeries show.
        mRenderer.setXLabels(0);
        // The y-axis is fixed to 0–10 PPM.
        mRenderer.setYAxisMax(10);
        mRenderer.setYAxisMin(0);
        mRenderer.setPointSize(6);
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


    // initialise a new empty dataset to add the points to it
    private XYMultipleSeriesDataset getDataSet() {

        // Builds a new series on every render from xIndices and NitriteLevel, which must have the
        // same length. For example, xIndices {0,1,2,3} paired with {0.0,a,b,c} gives the points
        // (0,0.0), (1,a), (2,b) and (3,c).
        XYMultipleSeriesDataset dataSet = new XYMultipleSeriesDataset();
        xSeries = new XYSeries("Nitrite Level");

        for (int i = 0; i < xIndices.length; i++) {

            xSeries.add(xIndices[i], NitriteLevel[i]);

        }

        dataSet.addSeries(xSeries);

        return dataSet;

    }

}
