/*
 * Lists devices as sensor rows, each with a name, a type icon or unit label, an optional thumbnail
 * and a child count. The mode string from the constructor is passed to MainActivity.openDevice
 * when a row is tapped. It also controls swiping: the remove panel can be pulled out only when
 * mode equals "settings", ignoring case. Confirming removal hands the device to the
 * SensorsFragment that MainActivity reports as current. Views are recycled, so getView hides the
 * icon, thumbnail and value label first and then shows only what the current device needs.
 */
package com.jalvador.hawes.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.jalvador.imagecache.ImageLoader;
import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.fragments2.SensorsFragment;
import com.jalvador.hawes.utils.ColorUtils;

import java.util.ArrayList;

public class SensorsAdapter extends ArrayAdapter<Device> {
	private Context context;
	private ArrayList<Device> items;
	/**
	 * Compared with "settings", ignoring case, to enable swiping, and passed unchanged to
	 * openDevice.
	 */
	private String mode;
	
	public SensorsAdapter(Context context, ArrayList<Device> items, String mode) 
	{
		super(context, R.layout.listitem_device, items);
		this.items = items;
		this.context = context;
		this.mode = mode;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        View listView;
        // If convertView is not null, then it can be reused; otherwise we
        // must inflate
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // item is not recycled; need to inflate
            listView = inflater.inflate(R.layout.listitem_device, parent, false);
            
        } else {
            // item is recycled, reuse it
            listView = convertView;
        }

        listView.setClickable(true);

        final Device sensor = items.get(position);
        if (sensor != null) {
        	TextView tv = (TextView) listView.findViewById(R.id.rowTextView);
        	ImageView im = (ImageView) listView.findViewById(R.id.news_image);
        	ImageView typetext = (ImageView) listView.findViewById(R.id.devicetype);
        	RelativeLayout back = (RelativeLayout) listView.findViewById(R.id.devicecolor);
        	TextView valuetext = (TextView) listView.findViewById(R.id.indicator_value);
    		TextView count = (TextView) listView.findViewById(R.id.childcount);
        	tv.setText(sensor.name);
        	// Hiding all three first clears a recycled row's state before the branches below
        	// decide what to show.
        	typetext.setVisibility(View.GONE);
        	im.setVisibility(View.GONE);
        	valuetext.setVisibility(View.GONE);
    		// Only these sensorTypes get the sensor treatment; every other type uses the else
    		// branch and its empty-sensor drawable.
    		if (sensor.sensorType == 4 || sensor.sensorType == 8 || sensor.sensorType == 16
    				|| sensor.sensorType == 17 || sensor.sensorType == 18
    				|| sensor.sensorType == 19 || sensor.sensorType == 20
    				|| sensor.sensorType == 21 || sensor.sensorType == 22
    				|| sensor.sensorType == 23 || sensor.sensorType == 24) {
    			back.setBackgroundColor(getContext().getResources().getColor(R.color.template_indicator));
        		typetext.setVisibility(View.GONE);
        		// Type 4 is in the list but gets no icon; the other listed types get theirs from
        		// ColorUtils.getSensorIcon.
        		if (sensor.sensorType != 4) {
        			typetext.setImageDrawable(ColorUtils.getSensorIcon(sensor.sensorType, getContext()));
        			typetext.setVisibility(View.VISIBLE);
        		}
            	// A non-empty unit replaces the icon with a text label and hides the icon set just
            	// above, so the icon stays visible only when unit is empty.
            	if (!sensor.unit.isEmpty()) {
            		String temp = sensor.unit;
            		valuetext.setText(temp);
                	// only the part before the separator is shown
                	if (sensor.unit.contains("|")) {
                		String temp2 = sensor.unit;
                		// For example, a unit of "°C|F" shows "°C", and a unit that starts with
                		// "|" shows an empty label.
                		temp = temp2.substring(0, temp2.indexOf("|"));
                		valuetext.setText(temp);
                	}
            		valuetext.setVisibility(View.VISIBLE);
            		typetext.setVisibility(View.GONE);
            	} else {
            		// INVISIBLE rather than GONE keeps the label's space in the row layout.
            		valuetext.setVisibility(View.INVISIBLE);
            	}
        	} else {
        		back.setBackgroundColor(getContext().getResources().getColor(R.color.template_indicator));
        		// Types outside the sensor list get the same background colour as sensors but the
        		// empty-sensor drawable.
        		typetext.setImageDrawable(getContext().getResources().getDrawable(R.drawable.i_s_empty));
        	}
        	
    		// A null, empty or whitespace-only path leaves the thumbnail hidden.
    		if (sensor.imagePath != null && !sensor.imagePath.trim().isEmpty()) {
       			// Clearing the bitmap first keeps a recycled row from showing the previous
       			// device's picture until the loader sets the new one. The loader gets the path
       			// with "70x70" inserted before its extension.
       			im.setImageBitmap(null);
       			im.setVisibility(View.VISIBLE);
       			ImageLoader.initInstance(getContext()).display(im, null, ColorUtils.insertBeforeExtension(sensor.imagePath, "70x70"));
    		}
    		// Zero or negative counts show nothing; a count of 3 shows "3".
    		if (sensor.childCount > 0) {
    			count.setText(sensor.childCount + "");
    		} else {
    			count.setText("");
    		}
        	
			LinearLayout view1 = (LinearLayout) listView.findViewById(R.id.view1);
            // The tap opens the device with this adapter's mode, so the same device can open
            // differently depending on the list it came from.
            view1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    ((MainActivity)context).openDevice(sensor, mode);
                }
            });
            
            final SwipeLayout swipeLayout = (SwipeLayout) listView.findViewById(R.id.viewFlipper);
            // In any mode other than settings, the remove panel is still registered below but
            // cannot be revealed.
            swipeLayout.setSwipeEnabled(mode.equalsIgnoreCase("settings"));
    		swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
    		LinearLayout remove = (LinearLayout) listView.findViewById(R.id.rl_Remove_Cell);
    		remove.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					new AlertDialog.Builder(getContext())
    	                    .setMessage(R.string.confirmdelete)
    	                    .setPositiveButton(R.string.proceed, new AlertDialog.OnClickListener() {
    	                        @Override
    	                        public void onClick(DialogInterface dialog, int which) {
    	                            ((SensorsFragment)((MainActivity) context).currentFragment()).deleteSensor(sensor);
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
            // Every callback is empty, so the listener adds no behaviour.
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
