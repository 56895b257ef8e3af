/*
 * Lists schedules, each with a title and child count, its start and end dates, an enable switch,
 * and a delete button pulled out by swiping from the right. Switch changes go to the current
 * fragment of the host activity. Under OfflineActivity that fragment's toggleScheduler is called;
 * otherwise MainActivity's SchedulersFragment.setSchedulerEnabled is called. Row taps open the
 * schedule only under MainActivity, and swiping is disabled under OfflineActivity. Deleting asks
 * for confirmation, then calls deleteScheduler on MainActivity's current fragment.
 */
package com.jalvador.hawes.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.OfflineActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.objects.ScheduleData;
import com.jalvador.hawes.fragments2.SchedulersFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class SchedulerListAdapter extends
ArrayAdapter<ScheduleData> {


	private Context context;
	private ArrayList<ScheduleData> schedulers;
	/**
	 * Produces day, short English month, four-digit year and 24-hour time. Locale.ENGLISH keeps
	 * month names in English whatever the device language. One instance is shared by all rows.
	 */
	SimpleDateFormat  dateFormat = new SimpleDateFormat ( "dd MMM yyyy HH:mm", Locale.ENGLISH);

	public SchedulerListAdapter(Context context, ArrayList<ScheduleData> values) {
		super(context, R.layout.listitem_scheduler, values);
		schedulers = values;
		this.context = context;
	}



	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		if (rowView == null) {
			LayoutInflater inflator = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflator.inflate(R.layout.listitem_scheduler, parent, false);

		}
		rowView.setClickable(true);
		final ScheduleData schedule = schedulers.get(position);
		if (schedule != null) {
			TextView titleText = (TextView) rowView
					.findViewById(R.id.scheduleTitle);
			final Switch enableSwitch = (Switch) rowView.findViewById(R.id.switchScheduler);
			TextView startDateText = (TextView) rowView.findViewById(R.id.startdate);
			TextView endDateText = (TextView) rowView.findViewById(R.id.enddate);
			// The listener is removed before setChecked. Otherwise binding a recycled row to this
			// schedule's state would fire the previous row's listener and report a change the user
			// never made.
			enableSwitch.setOnCheckedChangeListener(null);
			enableSwitch.setChecked(schedule.enabled);
			enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// The change is forwarded only when the switch differs from the stored flag,
					// so a toggle that lands back on schedule.enabled sends nothing. The flag
					// itself is not updated here.
					if (schedule.enabled!= enableSwitch.isChecked()) {
						if( context instanceof OfflineActivity){
							((com.jalvador.hawes.fragments3.SchedulersFragment)((OfflineActivity) context).getCurrentFragment())
							.toggleScheduler(schedule, enableSwitch.isChecked());							
						}else
						((SchedulersFragment) ((MainActivity) context)
								.currentFragment()).setSchedulerEnabled(
										schedule, enableSwitch.isChecked());
					}

				}
			});
			// Shows, for example, "Morning (3)" for a schedule with three children.
			titleText.setText(schedule.scheduleName + " (" + schedule.childCount + ")");
			// A missing start or end date shows "N/A" instead of reaching the formatter.
			startDateText.setText(schedule.startDate != null ? dateFormat.format(schedule.startDate) : "N/A");
			endDateText.setText(schedule.endDate != null ?dateFormat.format(schedule.endDate) : "N/A");



			LinearLayout view = (LinearLayout) rowView.findViewById(R.id.view1);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps are ignored unless the context is MainActivity, so offline rows cannot
					// be opened.
					if( context instanceof MainActivity)
					((MainActivity) context).onScheduleSelected(schedule);

				}

			});

			final SwipeLayout swipeLayout = (SwipeLayout) rowView.findViewById(R.id.viewFlipper);
			swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
			// Under OfflineActivity the row cannot be swiped, which keeps the remove button out of
			// reach.
			if( context instanceof OfflineActivity){
				swipeLayout.setSwipeEnabled(false);							
			}
			LinearLayout remove = (LinearLayout) rowView
					.findViewById(R.id.rl_Remove_Cell);
			remove.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					 // Deletion happens only after the user confirms in this dialog; cancelling
					 // just dismisses it.
					 new AlertDialog.Builder(getContext())
					.setMessage(R.string.confirmdeletescheduler)
						.setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog, int which) { 
								((SchedulersFragment) ((MainActivity) context)
										.currentFragment()).deleteScheduler(schedule);;
								dialog.dismiss();
								
							}
						})
						.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) { 
							dialog.dismiss();
						}})
					.create()
					.show();
				}	
			});
			// Registers the remove view as the panel pulled out from the right edge.
			swipeLayout.addDrag(SwipeLayout.DragEdge.Right, remove);
			
			
			swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
				
				@Override
				public void onStartOpen(SwipeLayout layout) {

				}
				
				@Override
				public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {

				}
				
				@Override
				public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
				}
				
				@Override
				public void onClose(SwipeLayout layout) {

				}
				
				@Override
				public void onStartClose(SwipeLayout layout) {

				}
				
				@Override
				public void onOpen(SwipeLayout layout) {

				}
				
				});
			
		}
		return rowView;
	}
}
