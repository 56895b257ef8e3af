/*
 * Turns a list of media devices into clickable rows, each showing the device's name beside a fixed
 * icon, and reuses rows the list view recycles. The adapter and its caller share one draft. A tap
 * on a row's add area stamps that device into the draft. When the adapter lives in MainActivity,
 * the tap also hands the device and the draft to its template editor.
 */
package com.jalvador.hawes.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.objects.MediaDevice;
import com.jalvador.hawes.data.objects.ModuleDisplay;
import com.jalvador.hawes.data.objects.ModuleType;

import java.util.ArrayList;

/**
 * Lists media devices; tapping one fills the draft and opens the template editor.
 */
public class IrEngineAdapter extends ArrayAdapter<MediaDevice> {

	private ArrayList<MediaDevice> items;
	private Context context;
	/**
	 * Stored but not read in this class.
	 */
	private ModuleType scene;
	/**
	 * Not copied: this is the caller's own object, overwritten on each tap, so after several taps
	 * it holds the last device chosen.
	 */
	private ModuleDisplay draft;

	
	public IrEngineAdapter(Context context, ArrayList<MediaDevice> list,
			ModuleType scene, ModuleDisplay draft) {
		super(context, R.layout.listitem_moduletype, list);

		this.items = list;
		this.context = context;
		this.scene = scene;
		this.draft = draft;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			LayoutInflater vi = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with attachToRoot false, since the list view attaches the row itself; a
			// recycled row skips this and keeps its old views until they are overwritten below.
			view = vi.inflate(R.layout.listitem_moduletype, parent, false);
		}
		view.setClickable(true);
		// A null entry leaves the row as it was.
		final MediaDevice mediaDevice = items.get(position);

		if (mediaDevice != null) {

			// View formation...
			TextView moduletypeTextView = (TextView) view
					.findViewById(R.id.moduletypeTextView);
			ImageView moduletype_image = (ImageView) view
					.findViewById(R.id.moduletype_image);

			moduletypeTextView.setText(mediaDevice.name);
			moduletype_image.setImageDrawable(getContext().getResources()
					.getDrawable(R.drawable.icon));

			// A new listener replaces any earlier one on a recycled row, so a tap always reports
			// the device at this row's current position.
			final RelativeLayout rly = (RelativeLayout) view
					.findViewById(R.id.rl_addmoduletype);
			// Writes into the shared draft object, so the caller sees the chosen values
			// afterwards.
			rly.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Fixed type id used for every media device picked here.
					draft.moduleTypeId = 14;
					draft.moduleInfoId = mediaDevice.id;
					draft.infoName = mediaDevice.name;
					
					// Outside MainActivity the draft is still changed but no editor opens.
					if(context instanceof MainActivity)
						((MainActivity) context).openTemplateEditor("edit_template", mediaDevice, draft);
				}
			});
		}
		return view;
	}
}
