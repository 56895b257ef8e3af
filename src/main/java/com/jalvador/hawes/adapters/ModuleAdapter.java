/*
 * Lists module sizes in the main app. Each row labels a size as width X height. On tap, it copies
 * that size into the shared draft and opens it through MainActivity.openModuleSize. Every row
 * edits the single draft instance given to the constructor.
 */
package com.jalvador.hawes.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.objects.ModuleDimensions;
import com.jalvador.hawes.data.objects.ModuleDisplay;

import java.util.ArrayList;

public class ModuleAdapter extends ArrayAdapter<ModuleDimensions> {

	private ArrayList<ModuleDimensions> items;
	private Context context;
	private ModuleDisplay draft;
	
	public ModuleAdapter(Context context, ArrayList<ModuleDimensions> list, ModuleDisplay draft) {
		super(context, R.layout.listitem_hawesmodule, list);

		this.items = list;
		this.context = context;
		this.draft = draft;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(R.layout.listitem_hawesmodule, parent, false);
		}
		view.setClickable(true);
		final ModuleDimensions dimensions = items.get(position);
		
		if (dimensions != null) {

			// View formation...
			TextView moduleTextView = (TextView) view.findViewById(R.id.moduleTextView);
			
			// Only 1 by 1 uses the singular: "1 X 1 square", whereas 1 by 3 or 2 by 2 read
			// "squares".
			if(dimensions.width == 1 && dimensions.height == 1) {
				moduleTextView.setText(dimensions.width + " X " + dimensions.height + " square");
			} else {
				moduleTextView.setText(dimensions.width + " X " + dimensions.height + " squares");
			}
			
			final RelativeLayout rly = (RelativeLayout) view.findViewById(R.id.rl_addmodule);
			rly.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The draft is sized before the activity is called, so it arrives carrying the
					// chosen width and height; the host context must be MainActivity.
					draft.width = dimensions.width;
					draft.height = dimensions.height;
					((MainActivity) context).openModuleSize(dimensions, draft);
				}
			});

		}
		return view;
	}
}
