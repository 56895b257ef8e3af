/*
 * Shows cameras as plain name rows with swiping turned off. Each row's inner cell carries its
 * CameraItem as a tag and shares the single click listener given to the constructor, so that
 * listener reads the tag to learn which camera was tapped. A camera with id 0 is labelled "Clear
 * All" instead of its name.
 */
package com.jalvador.hawes.adapters2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.models.CameraItem;

import java.util.ArrayList;

public class CameraListAdapter extends ArrayAdapter<CameraItem>{
	private ArrayList<CameraItem> items;
	private Context context;
	private View.OnClickListener clickListener;
	
	
	public CameraListAdapter(Context context, ArrayList<CameraItem> items, View.OnClickListener listener) {
		super(context, R.layout.listitem_camera,items);
		this.items = items;
		this.context = context;
		this.clickListener = listener;
	}

	@Override
	public View getView(	int position, View convertView, ViewGroup parent) {
		
		View v = convertView;
		
		if( v == null ) {
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.listitem_camera,parent,false);
		}
		v.setClickable(true);
		final CameraItem item = items.get(position);
		// A null item leaves the row exactly as inflated or recycled.
		if (item != null) {
			TextView text = (TextView)v.findViewById(R.id.nameTextView);
			TextView doorname = (TextView)v.findViewById(R.id.doornameTextView);
			
			text.setText(item.name);
			if (item.id == 0) text.setText("Clear All");
			
			LinearLayout cell = (LinearLayout) v.findViewById(R.id.view1);
			// The background is reset to white on every bind, so a recycled row never keeps a
			// colour set elsewhere.
			cell.setBackgroundColor(context.getResources().getColor(R.color.white));
			cell.setOnClickListener(clickListener);
			cell.setTag(item);
			
			SwipeLayout sLayout = (SwipeLayout) v.findViewById(R.id.viewFlipper);
			
			// Swiping is disabled, so the pull-out area cannot be revealed in this list.
			sLayout.setSwipeEnabled(false);
			sLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
		}
		
		return v;
	}


}
