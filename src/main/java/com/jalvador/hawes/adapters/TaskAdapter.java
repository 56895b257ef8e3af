/*
 * Shows schedule entries as rows from listitem_task, with only the recurrence text visible. Each
 * row has a swipe-out remove panel that opens a confirmation dialog. On proceed it hands the task
 * to deleteTask on the SetTaskTimeFragment that MainActivity reports as current. The adapter never
 * changes its own list.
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
import com.jalvador.hawes.fragments2.SetTaskTimeFragment;

import java.util.ArrayList;

public class TaskAdapter extends ArrayAdapter<ScheduleItemData> {
	private ArrayList<ScheduleItemData> items;
	private Context context;

	public TaskAdapter(Context context, ArrayList<ScheduleItemData> items) 
	{
		super(context, R.layout.listitem_task, items);
		this.items = items;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View listView;
		// If convertView is not null, then it can be reused; otherwise we
		// must inflate
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// item is not recycled; need to inflate
			listView = inflater.inflate(R.layout.listitem_task, parent, false);
		} else {
			// item is recycled, reuse it
			listView = convertView;
		}

		listView.setClickable(true);

		final ScheduleItemData task = items.get(position);
		if (task != null) {
			TextView name = (TextView) listView.findViewById(R.id.taskDevice);
			TextView timing = (TextView) listView.findViewById(R.id.taskTiming);
			// The device label is hidden on every bind and never filled, so rows show only
			// sitemRecurrenceInfo.
			name.setVisibility(View.GONE);
			timing.setText(task.sitemRecurrenceInfo);

			// PullOut mode with the panel on the right edge makes the remove panel slide in from
			// the right during a drag.
			final SwipeLayout swipeLayout = (SwipeLayout) listView.findViewById(R.id.viewFlipper);
			swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
			LinearLayout remove = (LinearLayout) listView.findViewById(R.id.rl_Remove_Cell);

			// Rebuilt on every bind and captures the final task, so a recycled row deletes the
			// entry it currently shows.
			remove.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(getContext())
					.setMessage(R.string.confirmdeleteitem)
					.setPositiveButton(R.string.proceed, new AlertDialog.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							((SetTaskTimeFragment)((MainActivity) context).currentFragment()).deleteTask(task);
							dialog.dismiss();
						}})
						.setNegativeButton(R.string.cancel, new AlertDialog.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create().show();
				}
			});

			swipeLayout.addDrag(SwipeLayout.DragEdge.Right, remove);
			// Every callback is empty, so swiping only reveals the panel.
			swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
				@Override
				public void onStartOpen(SwipeLayout layout) {
				}

				@Override
				public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
					//when user's hand released. 
				}

				@Override
				public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
					//you are swiping. 
				}

				@Override
				public void onOpen(SwipeLayout layout) {
				}

				@Override
				public void onStartClose(SwipeLayout layout) {
				}

				@Override
				public void onClose(SwipeLayout layout) {
				}
			});	
		}
		return listView;    
	}
}
