/*
 * Feeds a RecyclerView with one image per reading, each a bar bitmap drawn by
 * BitmapRenderer.renderValueBar. The width, height and min and max values are fixed at
 * construction and shared by every bar, so all bars are scaled against one common range. The list
 * position is also passed to the renderer. The overrides only delegate to createHolder and
 * bindHolder.
 */
package com.jalvador.hawes.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.objects.DeviceReading;
import com.jalvador.hawes.utils.BitmapRenderer;

import java.util.ArrayList;

public class HourlyAdapter extends RecyclerView.Adapter<HourlyAdapter.HourViewHolder> {

    Context context;
    ArrayList<DeviceReading> items;
    /**
     * Shared scale bounds for every bar; nothing here recomputes them when items change.
     */
    double minValue, maxValue;
    int width, height;

    public HourlyAdapter(Context context, int width, int height, ArrayList<DeviceReading> items, double minValue, double maxValue) {
        this.context = context;
        this.items = items;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.width = width;
        this.height = height;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public HourViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(HourViewHolder viewHolder, int i) {
        bindHolder(viewHolder, i);
    }

    static class HourViewHolder extends RecyclerView.ViewHolder {

        ImageView hourImage;

        public HourViewHolder(View view) {
            super(view);
            hourImage = (ImageView) view.findViewById(R.id.hourValue);
        }
    }

    public void bindHolder(HourViewHolder holder, int position) {
        Log.d("RV", "OnBindViewHolder");
        // A fresh bitmap is rendered on every bind, including rebinds of recycled holders; the
        // context must be a MainActivity for the renderer cast.
        DeviceReading item = items.get(position);
        //DataBinding
        holder.hourImage.setImageBitmap(BitmapRenderer.renderValueBar((MainActivity) context, width, height, item, minValue, maxValue, position));

        //Layout configuration
        holder.hourImage.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // CENTER_INSIDE shrinks the bar to fit without cropping and never enlarges it.
        holder.hourImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    public HourViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so layout attributes on the XML root are not applied;
        // bindHolder sets the image's layout params itself.
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_hourly_value, null);
        return new HourViewHolder(rowView);
    }
}
