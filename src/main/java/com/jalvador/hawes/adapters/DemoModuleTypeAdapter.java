/*
 * Lists module types, each with its name and the same app icon. Tapping a row stamps that type's
 * id onto the shared draft, then passes the scene, the type and the draft to the host activity.
 * MainActivity opens the type; any other host is treated as MainDemoActivity, which adds it as a
 * template.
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
import com.jalvador.hawes.MainDemoActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.objects.ModuleDisplay;
import com.jalvador.hawes.data.objects.ModuleType;
import com.jalvador.hawes.data.objects.ModuleType2;

import java.util.ArrayList;

public class DemoModuleTypeAdapter extends ArrayAdapter<ModuleType2> {

	private ArrayList<ModuleType2> items;
	private Context context;
	/**
	 * Not shown in rows; kept only to pass back to the activity on tap.
	 */
	private ModuleType scene;
	private ModuleDisplay draft;

	
	public DemoModuleTypeAdapter(Context context, ArrayList<ModuleType2> list, ModuleType scene, ModuleDisplay draft) {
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
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(R.layout.listitem_moduletype, parent, false);
		}
		view.setClickable(true);
		final ModuleType2 moduleType = items.get(position);
		
		if (moduleType != null) {

			// View formation...
			TextView moduletypeTextView = (TextView) view.findViewById(R.id.moduletypeTextView);
			ImageView moduletype_image = (ImageView) view.findViewById(R.id.moduletype_image);
			
			moduletypeTextView.setText(moduleType.moduleTypeName);
			// Every row gets this same drawable whatever its type.
			moduletype_image.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon));
			
			final RelativeLayout rly = (RelativeLayout) view.findViewById(R.id.rl_addmoduletype);
			rly.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Set before dispatch so either activity path sees the chosen type id in the
					// draft; tapping another row overwrites it.
					draft.moduleTypeId = moduleType.moduleTypeId;
					
					// Any host other than MainActivity must be MainDemoActivity or the cast
					// throws.
					if(context instanceof MainActivity)
						((MainActivity) context).openModuleType(scene, moduleType, draft);
					else
						((MainDemoActivity) context).addTemplate(scene, moduleType, draft);
					
				}
			});

		}
		return view;
	}
}
