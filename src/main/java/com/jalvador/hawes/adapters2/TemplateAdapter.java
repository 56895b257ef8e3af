/*
 * Lists module types by name with a thumbnail image, and opens the tapped module in MainActivity.
 * Views are looked up on every bind with no view holder, and a null module leaves the row unbound.
 * Each row uses a SwipeLayout, but swiping is switched off, so rows respond only to taps.
 */
package com.jalvador.hawes.adapters2;

import android.content.Context;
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
import com.jalvador.hawes.data.objects.ModuleType;
import com.jalvador.hawes.utils.ColorUtils;
import com.jalvador.imagecache.ImageLoader;

import java.util.ArrayList;

public class TemplateAdapter extends ArrayAdapter<ModuleType> {
    /**
     * This is the same list the ArrayAdapter base counts; getView reads rows from it by position.
     */
    private ArrayList<ModuleType> items;
    private Context context;

    public TemplateAdapter(Context context, ArrayList<ModuleType> items) {
        super(context, R.layout.listitem_template, items);
        this.items = items;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.listitem_template, parent, false);

        }
        convertView.setClickable(true);

        final ModuleType module = items.get(position);
        if (module != null) {
            TextView titleView = (TextView)convertView.findViewById(R.id.templateTextView);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.template_image);
            TextView childrenCountView = (TextView)convertView.findViewById(R.id.templatechildrenNumTextView);

            titleView.setText(module.typeName);
            // The child count label is cleared on each bind of a module row.
            childrenCountView.setText("");

            // The app icon is set first, so rows without an image path, and recycled rows, show it
            // until a load replaces it.
            imageView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon));

            // Load the module image as a 70x70 thumbnail
            if (module.imagePath!=null && !module.imagePath.trim().isEmpty()){
                ImageLoader.initInstance(getContext()).display(imageView, null, ColorUtils.insertBeforeExtension(module.imagePath, "70x70"));
            }

            LinearLayout contentView = (LinearLayout) convertView.findViewById(R.id.view1);
            // Requires the context to be a MainActivity; the captured module is the one bound at
            // this position.
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        ((MainActivity)context).openModule(module);
                }
            });

            SwipeLayout swipe = (SwipeLayout) convertView.findViewById(R.id.viewFlipper);
            // Disabled on every bind, so recycled rows cannot be dragged open either.
            swipe.setSwipeEnabled(false);
        }

        return convertView;
    }
}
