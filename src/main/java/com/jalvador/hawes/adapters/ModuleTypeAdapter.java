/*
 * Builds one list row per ModuleType2, showing its name and a fixed icon. Tapping a row's add area
 * fills the shared ModuleDisplay given to the constructor with a fixed type id of 13, the short
 * code from getTypeCode and the item's name. It then passes the ModuleType, the tapped item and
 * that display to the host activity: selectModuleType when the context is a MainActivity,
 * addTemplate otherwise. All rows share one ModuleDisplay instance, so each tap overwrites the
 * fields the previous tap set.
 */
package com.jalvador.hawes.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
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

public class ModuleTypeAdapter extends ArrayAdapter<ModuleType2> {
	private Context context;
	/**
	 * Same list that is passed to super, so getView indexes the same entries the ArrayAdapter
	 * counts.
	 */
	private ArrayList<ModuleType2> items; 
	private ModuleType moduleType;
	/**
	 * Shared by every row's click handler and changed in place on each tap rather than copied.
	 */
	private ModuleDisplay moduleDisplay;
	
	public ModuleTypeAdapter(Context context, ArrayList<ModuleType2> items, ModuleType moduleType, ModuleDisplay moduleDisp) 
	{
		super(context, R.layout.listitem_moduletype, items);
		this.items = items;
		this.context = context;
		this.moduleType = moduleType;
		this.moduleDisplay = moduleDisp;
	}

	// Maps a module type number to its short code, or "" when unknown
	public String getTypeCode(int type) {
		String result = "";
		// The checks are independent rather than else-if, but the values differ, so at most one
		// assigns: 18 gives "SER", while 13 or 28 leave the empty string.
		if (type == 14) {
			result = "MOV";
		}
		if (type == 15) {
			result = "MOVS";
		}
		if (type == 16) {
			result = "MOVR";
		}			
		if (type == 17) {
			result = "MOVF";
		}			
		if (type == 18) {
			result = "SER";
		}			
		if (type == 19) {
			result = "SERR";
		}			
		if (type == 20) {
			result = "MUSO";
		}			
		if (type == 21) {
			result = "MUAL";
		}			
		if (type == 22) {
			result = "MUAR";
		}			
		if (type == 23) {
			result = "MUPL";
		}			
		if (type == 24) {
			result = "FB";
		}			
		if (type == 25) {
			result = "WHATSAPP";
		}			
		if (type == 26) {
			result = "NEST";
		}			
		if (type == 27) {
			result = "INSTAGRAM";
		}			
		return result;
	}
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        View listView;
        // If convertView is not null, then it can be reused; otherwise we
        // must inflate
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // item is not recycled; need to inflate
            listView = inflater.inflate(R.layout.listitem_moduletype, parent, false);
            
        } else {
            // item is recycled, reuse it
            listView = convertView;
        }

        listView.setClickable(true);

        // A null entry skips all binding, so the row keeps whatever a recycled view last showed.
        final ModuleType2 typeItem = items.get(position);
        if (typeItem != null) {
        	TextView tv = (TextView) listView.findViewById(R.id.moduletypeTextView);
        	tv.setText(typeItem.moduleTypeName);
        	ImageView img = (ImageView) listView.findViewById(R.id.moduletype_image);
        	img.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon));
			RelativeLayout view1 = (RelativeLayout) listView.findViewById(R.id.rl_addmoduletype);
            // A new listener is set on each bind, and it captures the final typeItem, so a
            // recycled view acts on the item it now shows.
            view1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                	// Filled before dispatch so the activity receives a complete display; the id
                	// is always 13, and typeItem's own id is used only to look up the code.
                	moduleDisplay.moduleTypeId = 13;
                	moduleDisplay.infoAction = getTypeCode(typeItem.moduleTypeId);
                	moduleDisplay.infoName = typeItem.moduleTypeName;
                	// Any context that is not a MainActivity is treated as a MainDemoActivity and
                	// gets the template call instead.
                	if (context instanceof MainActivity) {
                		((MainActivity)context).selectModuleType(moduleType, typeItem, moduleDisplay);
                	} else {
                		((MainDemoActivity)context).addTemplate(moduleType, typeItem, moduleDisplay);
                	}
                }
            });			
        } 

        return listView;    
    }
}
