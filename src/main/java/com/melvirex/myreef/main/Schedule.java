/*
 * Shows a 15-cell day grid whose icons are drawable resource ids kept in the default
 * SharedPreferences under the keys SCHEDULE_DAY1 to SCHEDULE_DAY15, and turns a daily repeating
 * alarm on or off. onCreateView seeds those keys on the first run, loads them into the static
 * imageId array through getUserSchedule, and then wires up the grid and the notification switch.
 * Tapping a cell opens a task list; the choice goes through setScheduleTask into preferences, then
 * getUserSchedule and renderGridView reload and redraw. The switch saves NOTIFICATION_STATUS and
 * calls startNotification, which goes through setAlarm, or cancelAlarm, which must rebuild a
 * matching PendingIntent to remove the alarm.
 */
package com.melvirex.myreef.main;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.Switch;
import android.widget.Toast;

import com.melvirex.myreef.adapter.DeviceBootReciever;
import com.melvirex.myreef.adapter.NotificationService;
import com.melvirex.myreef.adapter.ScheduleAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;

public class Schedule extends Fragment {

    String schStatus;
    /**
     * Preference key for a flag that reads as true until onCreateView has stored a default icon
     * for every day, so the seeding runs only once per install.
     */
    private String SCHEDULE_FIRST_RUN = "FIRST_RUN";
    private String IS_SET = "IS_SET";
    /**
     * Preference keys for the days, paired with grid positions by offset one: position 0 reads and
     * writes SCHEDULE_DAY1, position 14 reads and writes SCHEDULE_DAY15.
     */
    String SCHEDULE_1 = "SCHEDULE_DAY1";
    String SCHEDULE_2 = "SCHEDULE_DAY2";
    String SCHEDULE_3 = "SCHEDULE_DAY3";
    String SCHEDULE_4 = "SCHEDULE_DAY4";
    String SCHEDULE_5 = "SCHEDULE_DAY5";
    String SCHEDULE_6 = "SCHEDULE_DAY6";
    String SCHEDULE_7 = "SCHEDULE_DAY7";
    String SCHEDULE_8 = "SCHEDULE_DAY8";
    String SCHEDULE_9 = "SCHEDULE_DAY9";
    String SCHEDULE_10 = "SCHEDULE_DAY10";
    String SCHEDULE_11 = "SCHEDULE_DAY11";
    String SCHEDULE_12 = "SCHEDULE_DAY12";
    String SCHEDULE_13 = "SCHEDULE_DAY13";
    String SCHEDULE_14 = "SCHEDULE_DAY14";
    String SCHEDULE_15 = "SCHEDULE_DAY15";
    public static boolean setAlertOn = true;
    private Switch schNotification;
    /**
     * Cell labels handed to ScheduleAdapter together with imageId; both arrays hold 15 entries in
     * the same day order.
     */
    String[] day = {"Day 1", "Day 2", "Day 3", "Day 4", "Day 5", "Day 6", "Day 7", "Day 8", "Day 9", "Day 10", "Day 11", "Day 12", "Day 13", "Day 14", "Day 15"};
    /**
     * Static, so every instance of this fragment shares it; getUserSchedule swaps in a new array
     * rather than changing the old one.
     */
    static int[] imageId;
    GridView gridView;
    int i = 0;
    /**
     * Assigned at the start of onCreateView; getUserSchedule, setScheduleTask and renderGridView
     * read it, so they depend on onCreateView having run first.
     */
    SharedPreferences sharePref;
    /**
     * Kept so renderGridView can find the grid again after the view has been inflated.
     */
    View rootView;

    Toast toast;

    /**
     * Builds the screen in a fixed order: seed preferences if needed, load icons, inflate the
     * layout, then attach the adapter and listeners that read those icons.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //initialize sharedPref
        sharePref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // A missing key counts as a first run, so a fresh install takes the seeding branch.
        boolean firstRun = sharePref.getBoolean(SCHEDULE_FIRST_RUN, true);
        if (firstRun) {
            //if schedule is freshly ran, set all the sharePrefs to bird
            sharePref.edit().putInt(SCHEDULE_1, R.drawable.avbird_v1).apply();
            sharePref.edit().putInt(SCHEDULE_2, R.drawable.avbird_v1).apply();
            sharePref.edit().putInt(SCHEDULE_3, R.drawable.avbird_v1).apply();
            sharePref.edit().putInt(SCHEDULE_4, R.drawable.avbird_v1).apply();
            sharePref.edit().putInt(SCHEDULE_5, R.drawable.avbird_v1).apply();
            sharePref.edit().putInt(SCHEDULE_6, R.drawable.avbird_v1).apply();
            sharePref.edit().putInt(SCHEDULE_7, R.drawable.avbird_v1).apply();
            sharePref.edit().putInt(SCHEDULE_8, R.drawable.avbird_v1).apply();
            sharePref.edit().putInt(SCHEDULE_9, R.drawable.avbird_v1).apply();
            sharePref.edit().putInt(SCHEDULE_10, R.drawable.avbird_v1).apply();
            sharePref.edit().putInt(SCHEDULE_11, R.drawable.avbird_v1).apply();
            sharePref.edit().putInt(SCHEDULE_12, R.drawable.avbird_v1).apply();
            sharePref.edit().putInt(SCHEDULE_13, R.drawable.avbird_v1).apply();
            sharePref.edit().putInt(SCHEDULE_14, R.drawable.avbird_v1).apply();
            sharePref.edit().putInt(SCHEDULE_15, R.drawable.avbird_v1).apply();
            // The flag is cleared only after all 15 day keys are written; later calls skip the
            // block and keep the user's choices.
            sharePref.edit().putBoolean(SCHEDULE_FIRST_RUN, false).apply();
        }

        // Must run before the adapter is built so the grid gets the stored icons rather than an
        // unset or outdated imageId.
        getUserSchedule();

        rootView = inflater.inflate(R.layout.fragment_schedule, container, false);

        // Requests an ad for the AdView in the inflated layout; nothing else in this class uses
        // the result.
        AdView mAdView = (AdView) rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // The adapter receives the label array and the current imageId array, pairing them by
        // index.
        ScheduleAdapter adapter = new ScheduleAdapter(getActivity(), day, imageId);
        gridView = (GridView) rootView.findViewById(R.id.schedule_mySchedule);
        schNotification = (Switch) rootView.findViewById(R.id.switch_scheduleNotification);

        //set the notification switch to the correct position
        if(sharePref.getString("NOTIFICATION_STATUS", "off").equals("on")){
            schNotification.setChecked(true);
        }else{
            schNotification.setChecked(false);
        }

        //gridview adjustments
        gridView.setVerticalSpacing(2);
        gridView.setHorizontalSpacing(2);
        gridView.setAdapter(adapter);
        //highlight the cell stored under "LOOPER"
        gridView.setItemChecked(sharePref.getInt("LOOPER", 0), true);

        //select what task to be place based on day
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // A copy that the inner dialog listener captures, so the chosen task is stored for
                // the cell that was tapped.
                final int iPos = position; //set a copy of the postion
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                View view = getActivity().getLayoutInflater().inflate(R.layout.schedule_selector, null);
                // Converts the zero-based grid position to the day number in the title, so
                // position 0 shows "Schedule Day 1".
                int displayDay = position + 1;
                // "which" is the index of the tapped entry in R.array.scheduleTasks and becomes
                // setScheduleTask's selection argument.
                builder.setTitle("Schedule Day "+String.valueOf(displayDay)).setItems(R.array.scheduleTasks, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        setScheduleTask(which, iPos);
                        // apply() updates the in-memory preferences at once, so this reread
                        // already sees the value just written even before it reaches disk.
                        getUserSchedule();
                        renderGridView();
                        dialog.dismiss();
                    }
                });
                // The inflated schedule_selector view is set as the dialog's custom view alongside
                // the item list; CANCEL closes the dialog without writing anything.
                builder.setView(view).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();

            }
        });

        //switch on or off notification
        schNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked){
                    Toast.makeText(getActivity(), "Notification is currently ON", Toast.LENGTH_SHORT).show();
                    //update the sharePref Settings
                    sharePref.edit().putString("NOTIFICATION_STATUS","on").apply();
                    startNotification();
                }else{
                    Toast.makeText(getActivity(), "Notification is currently OFF", Toast.LENGTH_SHORT).show();
                    //update the sharePref Settings
                    sharePref.edit().putString("NOTIFICATION_STATUS","off").apply();
                    cancelAlarm();
                }
            }
        });
        return rootView;
    }

    //refreshes gridview adapter
    public void renderGridView() {
        // Wraps the rebuild in runOnUiThread; when the caller is already on the UI thread, as with
        // the dialog click, the Runnable runs at once.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Creates a new adapter from the current imageId instead of changing the old one,
                // so the grid shows icons just reloaded by getUserSchedule.
                ScheduleAdapter adapter = new ScheduleAdapter(getActivity(), day, imageId);
                gridView = (GridView) rootView.findViewById(R.id.schedule_mySchedule);
                gridView.setVerticalSpacing(2);
                gridView.setHorizontalSpacing(2);
                gridView.setAdapter(adapter);
                gridView.setItemChecked(sharePref.getInt("LOOPER", 0), true);
            }
        });
    }

    //Gets the current schedules at runtime
    public void getUserSchedule(){
        // Builds a new 15-element array in day order; a missing key falls back to avbird_v1, the
        // same value the first-run seeding writes.
        imageId = new int[]{
                sharePref.getInt(SCHEDULE_1, R.drawable.avbird_v1),
                sharePref.getInt(SCHEDULE_2, R.drawable.avbird_v1),
                sharePref.getInt(SCHEDULE_3, R.drawable.avbird_v1),
                sharePref.getInt(SCHEDULE_4, R.drawable.avbird_v1),
                sharePref.getInt(SCHEDULE_5, R.drawable.avbird_v1),
                sharePref.getInt(SCHEDULE_6, R.drawable.avbird_v1),
                sharePref.getInt(SCHEDULE_7, R.drawable.avbird_v1),
                sharePref.getInt(SCHEDULE_8, R.drawable.avbird_v1),
                sharePref.getInt(SCHEDULE_9, R.drawable.avbird_v1),
                sharePref.getInt(SCHEDULE_10, R.drawable.avbird_v1),
                sharePref.getInt(SCHEDULE_11, R.drawable.avbird_v1),
                sharePref.getInt(SCHEDULE_12, R.drawable.avbird_v1),
                sharePref.getInt(SCHEDULE_13, R.drawable.avbird_v1),
                sharePref.getInt(SCHEDULE_14, R.drawable.avbird_v1),
                sharePref.getInt(SCHEDULE_15, R.drawable.avbird_v1)
        };
    }

    //stores the task chosen in the dialog for the given day
    public void setScheduleTask(int selection, int pos) {

        // pos picks the day key (0 maps to SCHEDULE_DAY1, up to 14 for SCHEDULE_DAY15) and
        // selection picks the icon. For example, pos 3 with selection 1 stores eyedropper_v1 under
        // SCHEDULE_DAY4. A pos outside 0 to 14 matches no case and writes nothing.
        switch (pos) {
            case 0:
                if (selection == 0) {
                    sharePref.edit().putInt(SCHEDULE_1, R.drawable.h2o_v2).apply();
                } else if (selection == 1) {
                    sharePref.edit().putInt(SCHEDULE_1, R.drawable.eyedropper_v1).apply();
                } else if (selection == 2) {
                    sharePref.edit().putInt(SCHEDULE_1, R.drawable.water_eye_dropper_v1).apply();
                } else {
                    // Any selection other than 0, 1 or 2 resets the day to avbird_v1, the same
                    // icon a new day starts with.
                    sharePref.edit().putInt(SCHEDULE_1, R.drawable.avbird_v1).apply();
                }
                break;
            case 1:
                if (selection == 0) {
                    sharePref.edit().putInt(SCHEDULE_2, R.drawable.h2o_v2).apply();
                } else if (selection == 1) {
                    sharePref.edit().putInt(SCHEDULE_2, R.drawable.eyedropper_v1).apply();
                } else if (selection == 2) {
                    sharePref.edit().putInt(SCHEDULE_2, R.drawable.water_eye_dropper_v1).apply();
                } else {
                    sharePref.edit().putInt(SCHEDULE_2, R.drawable.avbird_v1).apply();
                }
                break;
            case 2:
                if (selection == 0) {
                    sharePref.edit().putInt(SCHEDULE_3, R.drawable.h2o_v2).apply();
                } else if (selection == 1) {
                    sharePref.edit().putInt(SCHEDULE_3, R.drawable.eyedropper_v1).apply();
                } else if (selection == 2) {
                    sharePref.edit().putInt(SCHEDULE_3, R.drawable.water_eye_dropper_v1).apply();
                } else {
                    sharePref.edit().putInt(SCHEDULE_3, R.drawable.avbird_v1).apply();
                }
                break;
            case 3:
                if (selection == 0) {
                    sharePref.edit().putInt(SCHEDULE_4, R.drawable.h2o_v2).apply();
                } else if (selection == 1) {
                    sharePref.edit().putInt(SCHEDULE_4, R.drawable.eyedropper_v1).apply();
                } else if (selection == 2) {
                    sharePref.edit().putInt(SCHEDULE_4, R.drawable.water_eye_dropper_v1).apply();
                } else {
                    sharePref.edit().putInt(SCHEDULE_4, R.drawable.avbird_v1).apply();
                }
                break;
            case 4:
                if (selection == 0) {
                    sharePref.edit().putInt(SCHEDULE_5, R.drawable.h2o_v2).apply();
                } else if (selection == 1) {
                    sharePref.edit().putInt(SCHEDULE_5, R.drawable.eyedropper_v1).apply();
                } else if (selection == 2) {
                    sharePref.edit().putInt(SCHEDULE_5, R.drawable.water_eye_dropper_v1).apply();
                } else {
                    sharePref.edit().putInt(SCHEDULE_5, R.drawable.avbird_v1).apply();
                }
                break;
            case 5:
                if (selection == 0) {
                    sharePref.edit().putInt(SCHEDULE_6, R.drawable.h2o_v2).apply();
                } else if (selection == 1) {
                    sharePref.edit().putInt(SCHEDULE_6, R.drawable.eyedropper_v1).apply();
                } else if (selection == 2) {
                    sharePref.edit().putInt(SCHEDULE_6, R.drawable.water_eye_dropper_v1).apply();
                } else {
                    sharePref.edit().putInt(SCHEDULE_6, R.drawable.avbird_v1).apply();
                }
                break;
            case 6:
                if (selection == 0) {
                    sharePref.edit().putInt(SCHEDULE_7, R.drawable.h2o_v2).apply();
                } else if (selection == 1) {
                    sharePref.edit().putInt(SCHEDULE_7, R.drawable.eyedropper_v1).apply();
                } else if (selection == 2) {
                    sharePref.edit().putInt(SCHEDULE_7, R.drawable.water_eye_dropper_v1).apply();
                } else {
                    sharePref.edit().putInt(SCHEDULE_7, R.drawable.avbird_v1).apply();
                }
                break;
            case 7:
                if (selection == 0) {
                    sharePref.edit().putInt(SCHEDULE_8, R.drawable.h2o_v2).apply();
                } else if (selection == 1) {
                    sharePref.edit().putInt(SCHEDULE_8, R.drawable.eyedropper_v1).apply();
                } else if (selection == 2) {
                    sharePref.edit().putInt(SCHEDULE_8, R.drawable.water_eye_dropper_v1).apply();
                } else {
                    sharePref.edit().putInt(SCHEDULE_8, R.drawable.avbird_v1).apply();
                }
                break;
            case 8:
                if (selection == 0) {
                    sharePref.edit().putInt(SCHEDULE_9, R.drawable.h2o_v2).apply();
                } else if (selection == 1) {
                    sharePref.edit().putInt(SCHEDULE_9, R.drawable.eyedropper_v1).apply();
                } else if (selection == 2) {
                    sharePref.edit().putInt(SCHEDULE_9, R.drawable.water_eye_dropper_v1).apply();
                } else {
                    sharePref.edit().putInt(SCHEDULE_9, R.drawable.avbird_v1).apply();
                }
                break;
            case 9:
                if (selection == 0) {
                    sharePref.edit().putInt(SCHEDULE_10, R.drawable.h2o_v2).apply();
                } else if (selection == 1) {
                    sharePref.edit().putInt(SCHEDULE_10, R.drawable.eyedropper_v1).apply();
                } else if (selection == 2) {
                    sharePref.edit().putInt(SCHEDULE_10, R.drawable.water_eye_dropper_v1).apply();
                } else {
                    sharePref.edit().putInt(SCHEDULE_10, R.drawable.avbird_v1).apply();
                }
                break;
            case 10:
                if (selection == 0) {
                    sharePref.edit().putInt(SCHEDULE_11, R.drawable.h2o_v2).apply();
                } else if (selection == 1) {
                    sharePref.edit().putInt(SCHEDULE_11, R.drawable.eyedropper_v1).apply();
                } else if (selection == 2) {
                    sharePref.edit().putInt(SCHEDULE_11, R.drawable.water_eye_dropper_v1).apply();
                } else {
                    sharePref.edit().putInt(SCHEDULE_11, R.drawable.avbird_v1).apply();
                }
                break;
            case 11:
                if (selection == 0) {
                    sharePref.edit().putInt(SCHEDULE_12, R.drawable.h2o_v2).apply();
                } else if (selection == 1) {
                    sharePref.edit().putInt(SCHEDULE_12, R.drawable.eyedropper_v1).apply();
                } else if (selection == 2) {
                    sharePref.edit().putInt(SCHEDULE_12, R.drawable.water_eye_dropper_v1).apply();
                } else {
                    sharePref.edit().putInt(SCHEDULE_12, R.drawable.avbird_v1).apply();
                }
                break;
            case 12:
                if (selection == 0) {
                    sharePref.edit().putInt(SCHEDULE_13, R.drawable.h2o_v2).apply();
                } else if (selection == 1) {
                    sharePref.edit().putInt(SCHEDULE_13, R.drawable.eyedropper_v1).apply();
                } else if (selection == 2) {
                    sharePref.edit().putInt(SCHEDULE_13, R.drawable.water_eye_dropper_v1).apply();
                } else {
                    sharePref.edit().putInt(SCHEDULE_13, R.drawable.avbird_v1).apply();
                }
                break;
            case 13:
                if (selection == 0) {
                    sharePref.edit().putInt(SCHEDULE_14, R.drawable.h2o_v2).apply();
                } else if (selection == 1) {
                    sharePref.edit().putInt(SCHEDULE_14, R.drawable.eyedropper_v1).apply();
                } else if (selection == 2) {
                    sharePref.edit().putInt(SCHEDULE_14, R.drawable.water_eye_dropper_v1).apply();
                } else {
                    sharePref.edit().putInt(SCHEDULE_14, R.drawable.avbird_v1).apply();
                }
                break;
            case 14:
                if (selection == 0) {
                    sharePref.edit().putInt(SCHEDULE_15, R.drawable.h2o_v2).apply();
                } else if (selection == 1) {
                    sharePref.edit().putInt(SCHEDULE_15, R.drawable.eyedropper_v1).apply();
                } else if (selection == 2) {
                    sharePref.edit().putInt(SCHEDULE_15, R.drawable.water_eye_dropper_v1).apply();
                } else {
                    sharePref.edit().putInt(SCHEDULE_15, R.drawable.avbird_v1).apply();
                }
                break;
        }

        // Shown after the switch whatever its outcome, including an out-of-range pos that changed
        // nothing.
        Toast.makeText(getActivity(), "Schedule Update Completed", Toast.LENGTH_SHORT).show();
    }

    /**
     * Starts the daily alarm at 08:00 today in local time by passing the calendar to setAlarm.
     */
    public void startNotification(){

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Only the hour and minute are changed, so the seconds and milliseconds of the current
        // time stay in the trigger time. If 08:00 has already passed today, AlarmManager treats
        // the first trigger time as past and delivers it right away.
        calendar.set(Calendar.HOUR_OF_DAY, 8);
        calendar.set(Calendar.MINUTE, 0);

        setAlarm(calendar);

    }

    private void setAlarm(Calendar targetCal){

        AlarmManager alarmManager =  (AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(getActivity().getBaseContext(), NotificationService.class);
        // Request code 0 and an intent naming NotificationService identify this PendingIntent;
        // cancelAlarm builds the same pair so the system sees the two as equal.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity().getBaseContext(), 0, intent, 0);
        // RTC_WAKEUP uses wall-clock time and can wake the device; INTERVAL_DAY repeats the
        // broadcast about every 24 hours from the first trigger.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, targetCal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);

        ComponentName receiver = new ComponentName(getActivity().getBaseContext(), DeviceBootReciever.class);
        PackageManager pm = getActivity().getBaseContext().getPackageManager();

        // Enables the DeviceBootReciever component while notifications are on; DONT_KILL_APP stops
        // the change from killing the app process.
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    public void cancelAlarm(){
        // Rebuilds an intent equal to the one in setAlarm, with the same target and request code,
        // because AlarmManager.cancel only removes alarms whose PendingIntent matches.
        Intent intent = new Intent(getActivity().getBaseContext(), NotificationService.class);
        PendingIntent sender = PendingIntent.getBroadcast(getActivity().getBaseContext(), 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);

        ComponentName receiver = new ComponentName(getActivity().getBaseContext(), DeviceBootReciever.class);
        PackageManager pm = getActivity().getBaseContext().getPackageManager();

        // Disables the DeviceBootReciever component again, reversing the enable done in setAlarm.
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }
}
