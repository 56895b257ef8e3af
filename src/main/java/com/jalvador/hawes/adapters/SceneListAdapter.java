/*
 * Draws scenes as rows showing the name, the child count, a fixed scene color and icon, and an
 * optional image fetched through ImageLoader. Rows read the constructor's list by position. A tap
 * passes the scene and the key given at construction to MainActivity.onSceneSelected, so the
 * context must be that activity.
 */
package com.jalvador.hawes.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.objects.SceneData;
import com.jalvador.hawes.utils.ColorUtils;
import com.jalvador.imagecache.ImageLoader;

import java.util.ArrayList;

public class SceneListAdapter extends
ArrayAdapter<SceneData> {


	private String key;
	private Context context;
	private ArrayList<SceneData> scenes;

	public SceneListAdapter(Context context, ArrayList<SceneData> values,String key) {
		super(context, R.layout.listitem_scene, values);
		scenes = values;
		this.context = context;
		this.key=key;
	}



	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		if (rowView == null) {
			LayoutInflater inflator = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflator.inflate(R.layout.listitem_scene, parent, false);

		}
		rowView.setClickable(true);
		final SceneData scene = scenes.get(position);
		if (scene != null) {
			TextView textView = (TextView) rowView
					.findViewById(R.id.sceneTextView);

			ImageView imageView = (ImageView) rowView.findViewById(R.id.scene_image);
			TextView childnum = (TextView) rowView
					.findViewById(R.id.scenechildrenNumTextView);
			ImageView devicetypeView = (ImageView) rowView.findViewById(R.id.devicetype);
			RelativeLayout color = (RelativeLayout)rowView.findViewById(R.id.devicecolor);

			// The photo is hidden by default on every bind, so a recycled row whose new scene has
			// no image path does not keep an old picture.
			devicetypeView.setVisibility(View.VISIBLE);
			imageView.setVisibility(View.GONE);
			textView.setText(scene.sceneName);
			// The count is joined with "" so setText receives text; a bare int would be taken as a
			// string resource id.
			childnum.setText(scene.childCount+"");
			
			color.setBackgroundColor(getContext().getResources().getColor(R.color.template_scene));
			devicetypeView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.i_d_scene));
			
			//load the scene image
			if(scene.sceneImagePath != null ){
				// Image paths made only of whitespace are skipped. Otherwise the old bitmap is
				// cleared and a path with "70x70" inserted before the extension is loaded into the
				// row.
				if(!scene.sceneImagePath.trim().isEmpty()){
					imageView.setImageBitmap(null);
					imageView.setVisibility(View.VISIBLE);
					ImageLoader.initInstance(getContext()).display(imageView, null, ColorUtils.insertBeforeExtension(scene.sceneImagePath, "70x70"));
				}
			}


			LinearLayout view = (LinearLayout) rowView.findViewById(R.id.view1);
			// Each bind creates a listener bound to this row's scene, so recycled rows report the
			// scene they currently show.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((MainActivity) context).onSceneSelected(scene,key);
				}

			});

			// Swiping is disabled, so scene rows expose no pull-out actions.
			final SwipeLayout swipeLayout = (SwipeLayout) rowView.findViewById(R.id.viewFlipper);
			swipeLayout.setSwipeEnabled(false);
			swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
		}
		return rowView;
	}


}
