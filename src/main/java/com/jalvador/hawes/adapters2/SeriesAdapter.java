/*
 * Shows series items as rows with title, genres, description and art, and lets the list be
 * narrowed by a title prefix. Two lists are kept: seriesList, the full set the filter always
 * reads, and filteredSeries, the rows actually shown. getCount, getItem and getView all read
 * filteredSeries. SeriesFilter builds a new list from seriesList, and publishing it replaces
 * filteredSeries and redraws the list. Taps open the series through MainActivity, so the context
 * must be one.
 */
package com.jalvador.hawes.adapters2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.HawesSettings;
import com.jalvador.hawes.data.media.Episodes.SeriesItem;
import com.jalvador.hawes.utils.ColorUtils;
import com.jalvador.imagecache.ImageLoader;

import java.util.ArrayList;
import java.util.Locale;

/**
 * list adapter responsible for series view
 */

public class SeriesAdapter extends ArrayAdapter
{
    private Context context;
    private ArrayList<SeriesItem> seriesList;
    private Filter filter = null;
    private ArrayList<SeriesItem> filteredSeries = null;
    /**
     * Chosen in the constructor from the server version: "/image/" under the media address below
     * version 10, otherwise the rectified address with 100 by 200 size parameters.
     */
    private String imageUrlPrefix;

    public SeriesAdapter(Context context, ArrayList<SeriesItem> series)
    {
        // The list passed in is the list the filter reads and addItems grows. filteredSeries
        // starts as a separate copy holding every item.
        super(context, R.layout.listitem_series, series);
        this.seriesList = series;
        this.context = context;
        // set image urls
        imageUrlPrefix = HawesSettings.getMediaIp() + "/image/";
        if (HawesSettings.getHawesVersion()<10) {
            imageUrlPrefix = HawesSettings.getMediaIp() + "/image/";
        }
        else {
            imageUrlPrefix = HawesSettings.getRectifiedMediaIp()+"&X=100&Y=200&imgres=";
        }
        filteredSeries = new ArrayList<SeriesItem>(this.seriesList);
        filter = new SeriesFilter();
    }

    /**
     * series holder
     */
    public static class SeriesViewHolder
    {
        int seriesId;
        String titleText;
        String genreText;
        String descriptionText;
        TextView titleView;
        TextView genreView;
        TextView descriptionView;
        ImageView artView;
    }

    /**
     * Looks up a shown row in filteredSeries, giving null when i is at or past its end.
     */
    public SeriesItem getSeries(int i) {
        if(filteredSeries != null && i < filteredSeries.size()){
            return filteredSeries.get(i);
        }
        else
        {
            return null;
        }
    }

    /**
     * add new series items to the list
     */
    public void addItems(ArrayList<SeriesItem> series) {
        // New items go into both lists. They stay in the full set for later filtering and appear
        // at once without re-running the filter. While a filter is applied, they are shown whether
        // or not they match until the filter runs again.
        seriesList.addAll(series);
        filteredSeries.addAll(series);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The count comes from the shown list, not the list given to ArrayAdapter, so filtering
        // changes how many rows the list asks for.
        return filteredSeries.size();
    }

    @Override
    public Filter getFilter()
    {
        return filter;
    }

    @Override
    public Object getItem(int arg0) {
        return getSeries(arg0);
    }

    /**
     * the list adapter getter method
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled: a new row gets a holder stored in its tag, and a reused row takes its
        // holder back from the tag.
        SeriesViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            convertView = inflater.inflate(R.layout.listitem_series, parent, false);

            holder = new SeriesViewHolder();
            convertView.setTag(holder);

            holder.titleView = (TextView)convertView.findViewById(R.id.title);
            holder.genreView = (TextView)convertView.findViewById(R.id.detailsgenre);
            holder.descriptionView = (TextView)convertView.findViewById(R.id.description);
            holder.artView = (ImageView)convertView.findViewById(R.id.art);
            holder.artView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.emptyphoto));

            convertView.setClickable(true);
        }
        else {
            holder = (SeriesViewHolder)convertView.getTag();
        }
        final SeriesItem series = getSeries(position);
        holder.seriesId = series.seriesId;
        holder.titleText = series.name;
        holder.descriptionText = series.description;
        holder.titleView.setText(holder.titleText);
        holder.genreText = ColorUtils.joinWithSeparator(series.genres);
        holder.genreView.setText(holder.genreText);
        holder.descriptionView.setText(holder.descriptionText);

        // Resetting to the placeholder before any load keeps a recycled row from showing another
        // series' art when this one has no path, its URL comes out empty, or the load throws.
        holder.artView.setTag(null);
        holder.artView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.emptyphoto));
        try {
            if (series.artPath == null || series.artPath.trim().isEmpty()) {
                holder.artView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.emptyphoto));
            }
            else {
                String url = ColorUtils.appendEncodedPath(imageUrlPrefix, series.artPath);
                if (url.isEmpty() == false) {
                    ImageLoader.initInstance(getContext()).display(holder.artView, null, url);
                }
            }
        } catch (Exception e) {
            holder.artView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.emptyphoto));
        }
        // Set again on every bind so a recycled row opens the series now at its position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) context).openSeries(series);
            }
        });
        return convertView;
    }


    //-------------------------- FILTER ----------------------------

    /**
     * series filter
     */
    private class SeriesFilter extends Filter
    {
        /**
         * Android runs this on a worker thread. A null or empty constraint yields a copy of all of
         * seriesList. Otherwise titles are matched by prefix, ignoring case under Locale.US: "blu"
         * keeps "Blue Harbor". The constraint "#" also keeps titles whose first character is not a
         * letter, such as "24 Hours".
         */
        @Override
        protected Filter.FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            if(constraint == null || constraint.length() == 0 || constraint.toString().length() == 0) {
                ArrayList<SeriesItem> list = new ArrayList<SeriesItem>(seriesList);
                results.values = list;
                results.count = list.size();
            }
            else {
                ArrayList<SeriesItem> nSeriesList = new ArrayList<SeriesItem>();
                for (int i=0; i<seriesList.size(); i++)
                {
                    SeriesItem o = seriesList.get(i);
                    String series = o.title;
                    if(series.toLowerCase(Locale.US).startsWith(constraint.toString().toLowerCase(Locale.US))) {
                        nSeriesList.add(o);
                    }
                    else if ((!Character.isLetter(series.charAt(0)))&&(constraint.toString().equalsIgnoreCase("#"))) {
                        nSeriesList.add(o);
                    }
                }
                results.values = nSeriesList;
                results.count = nSeriesList.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint,  FilterResults results) {
            // Runs on the UI thread. The fresh list from performFiltering becomes the shown list,
            // so later addItems calls append to it.
            filteredSeries = (ArrayList<SeriesItem>) results.values;
            notifyDataSetChanged();
        }
    }

}
