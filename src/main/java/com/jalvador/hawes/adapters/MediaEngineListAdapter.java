/*
 * Shows media engines as rows whose text, click action and swipe-to-delete depend on mode, remote
 * and clickListener, which one of the three constructors sets. In "settings" mode a row shows the
 * IP and type line and which kinds of media it serves by default. In "remote" mode, enabled
 * engines show a type header. Clicks go to a supplied listener if there is one, otherwise to
 * MainActivity methods chosen by mode and typeId. A confirmed swipe delete goes to the current
 * MediaEnginesFragment.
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
import com.jalvador.hawes.data.objects.MediaDevice;
import com.jalvador.hawes.fragments2.MediaEnginesFragment;

import java.util.ArrayList;

public class MediaEngineListAdapter extends ArrayAdapter<MediaDevice> {
	private ArrayList<MediaDevice> engines;
	private Context context;
	/**
	 * Compared case-insensitively against "settings", "remote" and "edit_template".
	 */
	private String mode;
	/**
	 * When true, swipe-to-delete is off.
	 */
	private boolean remote;
	/**
	 * When non-null it replaces the built-in click routing for every row.
	 */
	private View.OnClickListener clickListener;
	
	/**
	 * Settings list: swipe-to-delete on, built-in click routing.
	 */
	public MediaEngineListAdapter(Context context, ArrayList<MediaDevice> engines) {
		super(context, R.layout.listitem_mediaengine, engines);
		this.engines = engines;
		this.context = context;
		this.mode = "settings";
		this.remote = false;
		this.clickListener = null;
	}
	
	/**
	 * Caller-supplied click handling with swiping always off; the mode comes from the caller.
	 */
	public MediaEngineListAdapter(Context context, ArrayList<MediaDevice> engines, View.OnClickListener onClickListener, String mode)
	{
		super(context, R.layout.listitem_mediaengine, engines);
		this.engines = engines;
		this.context = context;
		this.remote = true;
		this.clickListener = onClickListener;
		this.mode = mode;
	}
	
		
	/**
	 * Remote list without a custom listener; the flag decides whether rows can be swiped.
	 */
	public MediaEngineListAdapter(Context context, ArrayList<MediaDevice> engines, boolean remote) {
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

			TextView engineIPTextView = (TextView) rowView
					.findViewById(R.id.engineIP);
			
			engineNameTextView.setText(engine.name);

			if (mode.equalsIgnoreCase("settings"))
			{
				// The IP line is hidden for an empty ipAddress, but its text is still set below.
				if (!engine.ipAddress.isEmpty())
				{
					engineIPTextView.setVisibility(View.VISIBLE);
				}
				else
				{
					engineIPTextView.setVisibility(View.GONE);
				}
				
				engineIPTextView.setText(engine.ipAddress + "   -    " + engine.typeName);
				
				// Video and music both true gives the two labels joined by two spaces; only one
				// true gives that label; neither gives empty text.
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
				engineIPTextView.setVisibility(View.GONE);
				engineIPTextView.setText("");
			}
			
			// Only enabled engines in "remote" mode get a header; typeId 1 to 4 each get a label,
			// and any other id leaves the header visible but blank.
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
				else if (engine.typeId == 3)
				{
					typeHeader.setText(R.string.AMPLIFIER);
				} 
				else if (engine.typeId == 4)
				{
					typeHeader.setText(R.string.IRReceiver);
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
						// Settings rows open the engine's settings; otherwise typeId 3 opens the
						// amplifier, 4 the IR receiver, and any other id the remote engine screen.
						if (mode.equalsIgnoreCase("settings"))
						{
							((MainActivity)context).openSettings(engine);
						}
						else
						{
							if (engine.typeId == 3)
							{
								((MainActivity)context).openAmplifier(engine);
							}
							else if (engine.typeId == 4)
							{
								((MainActivity)context).openIrReceiver(engine);
							}
							else
							{
								((MainActivity)context).openRemoteEngine(engine);
							}
							
						}
					}
				});
			}
			else
			{
				// Clicks go to the supplied listener, which gets the engine from the row's tag
				if (!mode.equalsIgnoreCase("edit_template")) {
					// The white background is skipped in "edit_template" mode.
					clickLinearLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
				}
				clickLinearLayout.setOnClickListener(clickListener);
				// The tag is set on every bind so a recycled row never hands the shared listener
				// the previous engine.
				clickLinearLayout.setTag(engine);
			}
			
			SwipeLayout swipeLayout = (SwipeLayout) rowView.findViewById(R.id.viewFlipper);
			
			// remote is true for the listener constructor and caller-chosen for the boolean one.
			swipeLayout.setSwipeEnabled(!remote);
			
			swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);

	
			LinearLayout removeView = (LinearLayout) rowView.findViewById(R.id.rl_Remove_Cell);
			removeView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
										
					new AlertDialog.Builder(getContext())
					.setMessage(R.string.confirmdeleteengine).setPositiveButton(
							R.string.proceed, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id)
								{
									((MediaEnginesFragment)((MainActivity)context).currentFragment()).deleteEngine(engine);
									dialog.dismiss();

								}
							}).setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id)
								{
									dialog.dismiss();

								}
							}).create()
							.show();
				}
			});
			
			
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
