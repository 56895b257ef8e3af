/*
 * Lists scenes by name, each with one coloured cell that triggers the scene when tapped. The tap
 * is routed by host activity type: MainActivity and SignInActivity pass the scene to their current
 * OfflineFragment's sendSceneCommand, OfflineActivity passes it to its current
 * OfflineScenesFragment's sendSceneRequest, and any other host ignores the tap. The row layout is
 * inflated in getView, which reads scenes straight by position.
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
import com.jalvador.hawes.OfflineActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.SignInActivity;
import com.jalvador.hawes.data.objects.SceneData;
import com.jalvador.hawes.fragments2.OfflineFragment;
import com.jalvador.hawes.fragments3.OfflineScenesFragment;

import java.util.ArrayList;

public class OfflineSceneAdapter extends ArrayAdapter<SceneData> {
    private ArrayList<SceneData> scenes;

    private Context context;

    public OfflineSceneAdapter(Context context, ArrayList<SceneData> objects) {
        super(context, R.layout.listitem_scene, objects);
        scenes = objects;
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // Inflates only when the list has no recycled row to reuse.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.listitem_offlinescene, parent, false);
        }
        rowView.setClickable(true);

        // Reads scenes directly, so position follows the list passed to the constructor.
        final SceneData sceneData = scenes.get(position);
        if (sceneData != null) {

            TextView rowTextView = (TextView) rowView.findViewById(R.id.sceneTextView);

            ImageView typeIcon = (ImageView) rowView.findViewById(R.id.devicetype);
            RelativeLayout color = (RelativeLayout) rowView.findViewById(R.id.devicecolor);

            typeIcon.setVisibility(View.VISIBLE);

            rowTextView.setText(sceneData.sceneName);

            // The listener is replaced on every bind and captures this row's sceneData, so a
            // recycled row triggers the scene it currently shows.
            color.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OfflineFragment fragment;
                    // Each host type has its own getter for the current fragment, and that
                    // fragment must be an OfflineFragment or the cast throws ClassCastException.
                    if (context instanceof MainActivity) {
                        fragment = (OfflineFragment) ((MainActivity) context).currentFragment();
                    } else if (context instanceof SignInActivity) {
                        fragment = (OfflineFragment) ((SignInActivity) context).getCurrentFragment();
                    } else
                        if (context instanceof OfflineActivity){
                            // OfflineActivity uses a different fragment type and method, so it
                            // returns early instead of reaching the shared call below.
                            OfflineScenesFragment fragment2 = (OfflineScenesFragment) ((OfflineActivity) context).getCurrentFragment();
                            fragment2.sendSceneRequest(sceneData);
                            return;
                        }
                        else
                            return;
                    // Reached only from the MainActivity and SignInActivity branches, the two
                    // places where fragment is assigned.
                    fragment.sendSceneCommand(sceneData);
                }
            });

        }

        return rowView;
    }
}
