/*
 * Binds a list of SceneData to rows of R.layout.listitem_scene. getView reuses or inflates a row
 * and fills in the name, the child count, a fixed scene colour and icon, and an optional remote
 * image. It then wires two actions. Tapping the row body passes the scene to
 * MainActivity.openScene, and a right-edge swipe reveals a remove cell that asks for confirmation
 * before calling MainActivity.removeScene. The context given to the constructor must be a
 * MainActivity, because both click paths cast it.
 */
package com.jalvador.hawes.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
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
import com.jalvador.hawes.data.objects.ModuleDisplay;
import com.jalvador.hawes.data.objects.SceneData;
import com.jalvador.hawes.utils.ColorUtils;
import com.jalvador.imagecache.ImageLoader;

import java.util.ArrayList;

/**
 * Adapter class to hold scene items
 */
public class SceneAdapter extends ArrayAdapter<SceneData> {

    /**
     * The same list given to the ArrayAdapter super constructor; getView reads each row's scene
     * from it by position.
     */
    private ArrayList<SceneData> scenes;
    private Context              context;
    /**
     * Passed on to openScene, and checked in getView to decide whether the swipe-to-remove gesture
     * is allowed.
     */
    private String               sceneType;
    /**
     * Forwarded unchanged to openScene; nothing else in this class reads it.
     */
    private ModuleDisplay        sceneTemplate = null;

    public SceneAdapter(Context context, ArrayList<SceneData> scenes, String sceneType, ModuleDisplay sceneTemplate) {
        super(context, R.layout.listitem_scene, scenes);
        this.scenes = scenes;
        this.context = context;
        this.sceneType = sceneType;
        this.sceneTemplate = sceneTemplate;
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {

        if (null == rowView) {
            // no row provided, so create a new one, otherwise, use the
            // provided row
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.listitem_scene, parent, false);
        }

        rowView.setClickable(true);

        // set values for the row
        final SceneData scene = scenes.get(position);

        if (scene != null) {
            TextView labelText = (TextView) rowView.findViewById(R.id.sceneTextView);
            ImageView imageView = (ImageView) rowView.findViewById(R.id.scene_image);
            TextView noDevicestext = (TextView) rowView.findViewById(R.id.scenechildrenNumTextView);
            ImageView type = (ImageView) rowView.findViewById(R.id.devicetype);
            RelativeLayout color = (RelativeLayout) rowView.findViewById(R.id.devicecolor);

            // Both views are reset on every bind, so a recycled row that showed another scene's
            // image falls back to the icon unless this scene has its own image path.
            type.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);

            labelText.setText(scene.sceneName);
            // Appending "" turns the int into a String. Passing the bare int would pick the
            // setText(int) overload, which treats the number as a string resource id.
            noDevicestext.setText(scene.childCount + "");

            color.setBackgroundColor(getContext().getResources().getColor(R.color.template_scene));
            Drawable myIcon = getContext().getResources().getDrawable(R.drawable.i_d_scene);
            type.setImageDrawable(myIcon);

            // Null, empty or whitespace-only paths keep the icon. Clearing the bitmap first stops
            // a recycled row from showing the previous scene's image while the loader fetches this
            // one. The path is passed through ColorUtils.insertBeforeExtension with "70x70" before
            // loading.
            if (scene.sceneImagePath != null && !scene.sceneImagePath.trim().isEmpty()) {
                imageView.setImageBitmap(null);
                imageView.setVisibility(View.VISIBLE);
                ImageLoader.initInstance(getContext()).display(imageView, null,
                                ColorUtils.insertBeforeExtension(scene.sceneImagePath, "70x70"));
            }

            LinearLayout view1 = (LinearLayout) rowView.findViewById(R.id.view1);
            // Listeners are set again on each bind and capture this position's final scene, so a
            // recycled row always acts on the scene it currently shows.
            view1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((MainActivity) context).openScene(scene, sceneType, sceneTemplate);
                }
            });

            SwipeLayout sampleItem = (SwipeLayout) rowView.findViewById(R.id.viewFlipper);
            // Swipe is disabled when sceneType equals, ignoring case, edit_template,
            // sensor_action, engine_start_scene or engine_stop_scene, and enabled for any other
            // value. For example, "Sensor_Action" gives false and "list" gives true.
            sampleItem.setSwipeEnabled(sceneType.equalsIgnoreCase("edit_template") || sceneType.equalsIgnoreCase("sensor_action") || sceneType.equalsIgnoreCase("engine_start_scene")
                            || sceneType.equalsIgnoreCase("engine_stop_scene") ? false : true);
            sampleItem.setShowMode(SwipeLayout.ShowMode.PullOut);

            LinearLayout remove = (LinearLayout) rowView.findViewById(R.id.rl_Remove_Cell);
            // The scene is removed only after Proceed is pressed in the confirmation dialog;
            // Cancel just dismisses the dialog.
            remove.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    new AlertDialog.Builder(getContext()).setMessage(R.string.confirmdeletescene)
                                    .setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            //Remove a scene
                                            ((MainActivity) context).removeScene(scene);
                                            dialog.dismiss();
                                        }
                                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                }
            });

            // Attaches the remove cell to the right edge, so dragging the row reveals it in
            // PullOut mode.
            sampleItem.addDrag(SwipeLayout.DragEdge.Right, remove);
            SwipeActionAdapter cListener = new SwipeActionAdapter();
            sampleItem.addSwipeListener(cListener);
        }

        return rowView;
    }

    /**
     * Swipe listener whose callbacks are all empty, so registering it adds no behaviour.
     */
    class SwipeActionAdapter implements SwipeLayout.SwipeListener {

        @Override
        public void onStartOpen(SwipeLayout swipeLayout) {

        }

        @Override
        public void onHandRelease(SwipeLayout swipeLayout, float xvel, float yvel) {

        }

        @Override
        public void onUpdate(SwipeLayout swipeLayout, int leftOffset, int topOffset) {

        }

        @Override
        public void onOpen(SwipeLayout swipeLayout) {

        }

        @Override
        public void onStartClose(SwipeLayout swipeLayout) {

        }

        @Override
        public void onClose(SwipeLayout swipeLayout) {

        }
    }
}
