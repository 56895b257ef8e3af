/*
 * Binds cameras to rows whose tap and swipe behaviour depends on the mode string given at
 * construction, compared ignoring case. "settings" opens the camera's settings, "edit_template"
 * records the camera on the template and opens the template editor, and any other mode shows the
 * camera, or all cameras for id 0. Outside "edit_template" and "security", dragging a row from its
 * right edge reveals a remove cell that deletes the camera after a confirmation. Every action goes
 * through MainActivity, so the adapter's context must be one.
 */
package com.jalvador.hawes.adapters2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.models.CameraItem;
import com.jalvador.hawes.data.objects.ModuleDisplay;
import com.jalvador.hawes.fragments2.CameraListFragment;

import java.util.ArrayList;

public class CameraSettingsAdapter extends ArrayAdapter<CameraItem>{

	private ArrayList<CameraItem> cameras;
	private Context context;
	private String mode;
	/**
	 * Template changed in "edit_template" mode; a tap overwrites its moduleInfoId.
	 */
	private ModuleDisplay template;
	
	public CameraSettingsAdapter(Context context, ArrayList<CameraItem> items, String mode, ModuleDisplay template) {
		super(context, R.layout.listitem_camera,items);
		this.cameras = items;
		this.context = context;
		this.mode = mode;
		this.template = template;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		View v = convertView;
		
		if( v == null ) {
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.listitem_camera, parent, false);
		}
		
		v.setClickable(true);
		final CameraItem camera = this.cameras.get(position);
		if (camera != null) {
			TextView name = (TextView)v.findViewById(R.id.nameTextView);
			TextView location = (TextView)v.findViewById(R.id.doornameTextView);
			ImageView nesticon = (ImageView)v.findViewById(R.id.nesticon);
			
			name.setText(camera.name);
			// The brand icon starts hidden on each bind; only "settings" and "security" modes make
			// it visible, and only for cameras whose brand matches the checked string, ignoring
			// case.
			nesticon.setVisibility(View.GONE);
			
			// An empty location clears the text from the last camera shown in a recycled row.
			if (camera.location != null && !camera.location.isEmpty())
				location.setText(camera.location);
			else
				location.setText("");
			
			// The id 0 entry stands for all cameras and is labelled "ALL"; in the default mode
			// tapping it hands the whole camera list to showAllCameras.
			if (camera.id == 0)
				name.setText("ALL");
			
			LinearLayout view = (LinearLayout) v.findViewById(R.id.view1);
			
			if (mode.equalsIgnoreCase("settings")) {
				
				if (camera.brand.equalsIgnoreCase("nest")){
				//show nesticon
				nesticon.setVisibility(View.VISIBLE);
			  }
				
				// Tapping the brand icon calls openNestApp on the activity.
				nesticon.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						((MainActivity)context).openNestApp();
					}
				});
				
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((MainActivity)context).openCameraSettings(camera);
					}
				});
			}
			else if (mode.equalsIgnoreCase("edit_template")) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// moduleInfoId is set before the editor opens, so the editor receives a
						// template already pointing at this camera.
						template.moduleInfoId = camera.id;
						((MainActivity)context).openTemplateEditor("edit_template", camera, template);
					}
				});
			}
			else {
				// "security" only adds the brand icon, then shares the same viewing tap as any
				// unrecognised mode.
				if (mode.equalsIgnoreCase("security")) {
					if (camera.brand.equalsIgnoreCase("nest")) {
						//show nesticon
						nesticon.setVisibility(View.VISIBLE);
					}
					
					nesticon.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							((MainActivity)context).openNestApp();
						}
					});
				}
				
				view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (camera.id == 0)
								((MainActivity)context).showAllCameras(cameras);
							else
								((MainActivity)context).showCamera(camera);
						}
					});
			}
			
			SwipeLayout sLayout = (SwipeLayout) v.findViewById(R.id.viewFlipper);
			
			//show swipe items
			sLayout.setSwipeEnabled((mode.equalsIgnoreCase("edit_template") || mode.equalsIgnoreCase("security"))? false : true);
			sLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
			
			LinearLayout removeCell = (LinearLayout) v.findViewById(R.id.rl_Remove_Cell);
			
			removeCell.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// confirm before deleting the camera
					 new AlertDialog.Builder(CameraSettingsAdapter.this.getContext())
 		        	.setMessage(R.string.confirmdeletecamera)
 		        	.setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener(){
 		        		@Override
 		        		public void onClick(DialogInterface dialog, int which) {
	 		        			// Deleting assumes the list is shown in CameraListFragment; the
	 		        			// current fragment is cast and asked to remove this camera by id,
	 		        			// then the dialog closes. Cancel only dismisses.
	 		        			CameraListFragment listFragment = ((CameraListFragment)((MainActivity)context).currentFragment());
	 		        			listFragment.deleteCamera(camera.id);
	 		        			dialog.dismiss();
 		        		}
 		        	})
 		        	.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
 		        		@Override
 		        		public void onClick(DialogInterface dialog, int which) {
 		        			dialog.dismiss();
 		        		}
 		        	})
 		        	.create().show();
				}
			});
			
			// Registers the remove cell as the content revealed when dragging from the right edge,
			// shown in the PullOut mode set above.
			sLayout.addDrag(SwipeLayout.DragEdge.Right,removeCell);
			
			
			// Each callback is empty, so swiping only moves the layout and triggers nothing else.
			sLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
			    @Override
			    public void onStartOpen(SwipeLayout layout) {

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
			    
			    @Override
			    public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
			    }

			    //during swiping, the method will invoke. x: < 0 swipe to left else swipe to right. y:
			    //< 0 swipe to top else swipe to bottom.
				@Override
				public void onUpdate(SwipeLayout layout, int x, int y) {					
				}

			});
			
		}
		
		return v;
	}



}
