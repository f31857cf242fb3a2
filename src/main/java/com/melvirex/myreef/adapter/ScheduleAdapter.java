package com.melvirex.myreef.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Fills the schedule grid: each cell shows the day's task icon over its "Day N" label. The grid's
 * checked cell (today) is drawn on another background.
 */
public class ScheduleAdapter extends BaseAdapter {

	/**
	 * getView reads imageId at the same position as day, so imageId must be at least as long as
	 * day.
	 */
	private Context context;
	private String[] day;
	private int[] imageId;

	public ScheduleAdapter(Context context, String[] day, int[] imageId) {
		this.context = context;
		this.day = day;
		this.imageId = imageId;
	}

	@Override
	public int getCount() {
		// One cell per entry in day; imageId plays no part in the count.
		return day.length;
	}

	@Override
	public Object getItem(int position) {
		return day[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout cell = new LinearLayout(context);
		cell.setOrientation(LinearLayout.VERTICAL);
		cell.setGravity(Gravity.CENTER);
		cell.setPadding(4, 8, 4, 8);
		// A checked grid cell is activated, so today's cell gets the yellow background.
		StateListDrawable background = new StateListDrawable();
		background.addState(new int[] { android.R.attr.state_activated }, new ColorDrawable(Color.parseColor("#FFE082")));
		// The empty state set matches any state. StateListDrawable uses the first match, so this
		// white fallback has to come after the activated entry.
		background.addState(new int[0], new ColorDrawable(Color.WHITE));
		cell.setBackgroundDrawable(background);

		ImageView icon = new ImageView(context);
		// The icon is added first, so it is child 0 of the cell and the label is child 1.
		icon.setImageResource(imageId[position]);
		cell.addView(icon);

		TextView label = new TextView(context);
		label.setText(day[position]);
		label.setTextColor(Color.BLACK);
		label.setGravity(Gravity.CENTER);
		cell.addView(label);
		return cell;
	}
}
