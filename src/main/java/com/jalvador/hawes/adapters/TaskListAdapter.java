/*
 * Lists schedule items, each showing a name and its recurrence text. Every row has a remove button
 * pulled out by swiping from the right. The button asks for confirmation and then calls deleteTask
 * on MainActivity's current fragment, so the context must be MainActivity and its current fragment
 * a TaskController. Rows read the constructor's list by position.
 */
package com.jalvador.hawes.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.objects.ScheduleItemData;
import com.jalvador.hawes.fragments2.TaskController;

import java.util.ArrayList;

public class TaskListAdapter extends ArrayAdapter<ScheduleItemData> {

	private ArrayList<ScheduleItemData> tasks;
	private Context context;

	public TaskListAdapter(Context context,
			ArrayList<ScheduleItemData> values) {
		super(context, R.layout.listitem_task, values);
		tasks = values;
		this.context = context;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		if (rowView == null) {
			LayoutInflater inflator = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflator.inflate(R.layout.listitem_task, parent, false);

		}
		rowView.setClickable(true);
		// Declared final so the delete dialog's listener deletes the task this row was bound to.
		final ScheduleItemData task = tasks.get(position);
		if (task != null) {
			TextView taskDevice = (TextView) rowView
					.findViewById(R.id.taskDevice);
			TextView taskTiming = (TextView) rowView
					.findViewById(R.id.taskTiming);

			taskDevice.setText(task.sitemName);
			// The recurrence text is shown exactly as stored; no formatting is done here.
			taskTiming.setText(task.sitemRecurrenceInfo);

			// Unlike the device and scene rows, swiping stays enabled here, because swiping is the
			// only way to reach the remove button.
			final SwipeLayout swipeLayout = (SwipeLayout) rowView.findViewById(R.id.viewFlipper);

			swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
			LinearLayout remove = (LinearLayout) rowView
					.findViewById(R.id.rl_Remove_Cell);
			remove.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					 new AlertDialog.Builder(getContext())
					.setMessage(R.string.confirmdeletetask)
						.setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() 
						{
							// The fragment is looked up when the user confirms, not when the row
							// is bound, so the fragment that is current at that moment receives
							// the task.
							public void onClick(DialogInterface dialog, int which) { 
								((TaskController) ((MainActivity) context)
										.currentFragment()).deleteTask(task);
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
