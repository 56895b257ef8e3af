/*
 * Shows media engines for remote control in MainDemoActivity. The only constructor fixes mode to
 * "remote" and leaves clickListener null. So rows show the engine name, an empty default label
 * and, for enabled engines, a type header. A tap opens the remote control for that engine, and
 * swiping is turned off.
 */
package com.jalvador.hawes.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.jalvador.hawes.MainDemoActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.objects.MediaDevice;

import java.util.ArrayList;

public class RemoteEngineListAdapter extends ArrayAdapter<MediaDevice> {
	private ArrayList<MediaDevice> engines;
	private Context context;
	private String mode;
	private boolean remote;
	private View.OnClickListener clickListener;
	
	/**
	 * remote is stored but not read by getView here; swiping is turned off whatever it is.
	 */
	public RemoteEngineListAdapter(Context context, ArrayList<MediaDevice> engines, boolean remote) {
		super(context, R.layout.listitem_mediaengine, engines);
		this.engines = engines;
		this.context = context;
		this.mode = "remote";
		this.remote = remote;
		this.clickListener = null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View rowView = convertView;

		if (rowView == null) {
			// Create a new view
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.listitem_mediaengine, parent, false);
		}
		rowView.setClickable(true);
		final MediaDevice engine = this.engines.get(position);
		if (engine != null) {
			TextView engineNameTextView = (TextView) rowView
					.findViewById(R.id.engineTextView);
			TextView engineDefaultTextView = (TextView) rowView
					.findViewById(R.id.enginedefaultTextView);
			
			TextView typeHeader = (TextView)rowView.findViewById(R.id.type_header);

			
			engineNameTextView.setText(engine.name);

			// Sets the same default-server label as the media engine list, but only in "settings"
			// mode; any other mode clears it so a recycled row loses the old text.
			if (mode.equalsIgnoreCase("settings"))
			{
				
				if (engine.isDefaultVideoServer)
				{
					engineDefaultTextView.setText(R.string.movie);
					if (engine.isDefaultMusicServer)
					{
						engineDefaultTextView.setText((getContext().getResources().getString(R.string.movie) + "  " + getContext().getResources().getString(R.string.music)));
					}
				}
				else if (engine.isDefaultMusicServer)
				{
					engineDefaultTextView.setText(R.string.music);
				}
				else
				{
					engineDefaultTextView.setText("");
				}
			}
			else
			{
				engineDefaultTextView.setText("");
			}
			
			// Only typeId 1 and 2 get a header label; other ids of enabled engines leave it
			// visible but blank.
			if (mode.equalsIgnoreCase("remote") && engine.isEnabled)
			{
				typeHeader.setVisibility(View.VISIBLE);
				typeHeader.setText("");
				if (engine.typeId == 1)
				{
					typeHeader.setText(R.string.HAWES);
				} 
				else if (engine.typeId == 2)
				{
					typeHeader.setText(R.string.SONOS);
				} 
			}
			else
			{
				typeHeader.setVisibility(View.GONE);
			}
			
			LinearLayout clickLinearLayout = (LinearLayout) rowView
					.findViewById(R.id.view1);
			if (clickListener == null)
			{
				clickLinearLayout.setOnClickListener(new View.OnClickListener() 
				{
		
					@Override
					public void onClick(View arg0) 
					{
						// Settings mode shows the engine dialog; any other mode opens the remote
						// control, and both need the context to be a MainDemoActivity.
						if (mode.equalsIgnoreCase("settings"))
						{
							((MainDemoActivity)context).showEngineDialog(engine);
						}
						else
						{
							((MainDemoActivity)context).openRemoteControl(engine);
						}
					}
				});
			}
			else
			{
				// Clicks go to the supplied listener, which gets the engine from the row's tag
				if (!mode.equalsIgnoreCase("edit_template")) {
					clickLinearLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
				}
				clickLinearLayout.setOnClickListener(clickListener);
				clickLinearLayout.setTag(engine);
			}
			
			SwipeLayout swipeLayout = (SwipeLayout) rowView.findViewById(R.id.viewFlipper);
			
			// Swiping is always off, so the remove cell registered below is never pulled into
			// view, and it has no click listener.
			swipeLayout.setSwipeEnabled(false);
			
			swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);

	
			LinearLayout removeView = (LinearLayout) rowView.findViewById(R.id.rl_Remove_Cell);
			
			
			swipeLayout.addDrag(SwipeLayout.DragEdge.Right, removeView);
			swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {

				@Override
				public void onClose(SwipeLayout layout) {
				}

				@Override
				public void onStartClose(SwipeLayout layout) {
				}

				@Override
				public void onOpen(SwipeLayout layout) {
				}

				@Override
				public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
				}

				@Override
				public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
				}

				@Override
				public void onStartOpen(SwipeLayout layout) {
				}
			});
		}
		return rowView;
	}


}
