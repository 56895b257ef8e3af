/*
 * Shows Season objects as rows of the listitem_season layout, each with the season title and its
 * art, and hands taps to MainActivity.openSeason along with the index given at construction. The
 * constructor picks the art URL prefix once from the server version. getView reuses recycled rows
 * through a SeasonViewHolder kept in each view's tag, resets the art to a placeholder, then starts
 * loading the season's art if it has a path. The context must be a MainActivity, since the tap
 * handler casts it.
 */
package com.jalvador.hawes.adapters2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.HawesSettings;
import com.jalvador.hawes.data.media.Episodes.Season;
import com.jalvador.hawes.utils.ColorUtils;
import com.jalvador.imagecache.ImageLoader;

import java.util.ArrayList;

/**
 * list adapter responsible for seasons view
 */

public class SeasonAdapter extends ArrayAdapter<Season> {
    private Context context;
    private ArrayList<Season> seasons;
    /**
     * Passed unchanged to openSeason on every tap.
     */
    private int index;
    /**
     * Below server version 10 the art path goes after the media address plus "/image/"; from
     * version 10 on it goes after the rectified address, with query parameters asking for a 100 by
     * 200 image.
     */
    private String imageUrlPrefix;

    /**
     * constructor to be called when creating the seasons list adapter
     */
    public SeasonAdapter(Context context, ArrayList<Season> seasons, int index) {
        super(context, R.layout.listitem_season, seasons);
        this.seasons = seasons;
        this.context = context;
        // set image urls
        imageUrlPrefix = HawesSettings.getMediaIp() + "/image/";
        if (HawesSettings.getHawesVersion() < 10) {
            imageUrlPrefix = HawesSettings.getMediaIp() + "/image/";
        } else {
            imageUrlPrefix = HawesSettings.getRectifiedMediaIp() + "&X=100&Y=200&imgres=";
        }
        this.index = index;
    }

    /**
     * the season view holder
     */
    public static class SeasonViewHolder
    {
        TextView title;
        ImageView art;
        int number;
        String name;
    }

    /**
     * list getter method
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SeasonViewHolder holder;
        // With no row to recycle, a new row is inflated and its holder is stored in the tag;
        // otherwise the tag's holder already points at the row's views.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            convertView = inflater.inflate(R.layout.listitem_season, parent, false);

            holder = new SeasonViewHolder();
            convertView.setTag(holder);

            holder.title = (TextView)convertView.findViewById(R.id.title);
            holder.art = (ImageView)convertView.findViewById(R.id.art);
            holder.art.setImageDrawable(getContext().getResources().getDrawable(R.drawable.emptyphoto));

            convertView.setClickable(true);
        }
        else {
            holder = (SeasonViewHolder)convertView.getTag();
        }

        final Season season = seasons.get(position);
        holder.number = season.number;
        holder.name = season.title;

        holder.title.setText(holder.name);
        // Resetting to the placeholder first keeps a recycled row from showing the previous
        // season's art when this season has no path or its load fails.
        holder.art.setTag(null);
        holder.art.setImageDrawable(getContext().getResources().getDrawable(R.drawable.emptyphoto));
        try {
            if (season.artPath == null || season.artPath.trim().isEmpty()) {
                holder.art.setImageDrawable(getContext().getResources().getDrawable(R.drawable.emptyphoto));
            } else {
                String url = ColorUtils.appendEncodedPath(imageUrlPrefix, season.artPath);
                if (url.isEmpty() == false) {
                    ImageLoader.initInstance(getContext()).display(holder.art, null, url);
                }
            }
        } catch (Exception e) {
            holder.art.setImageDrawable(getContext().getResources().getDrawable(R.drawable.emptyphoto));
        }
        // Set on every bind because the row may come from another position, and the captured
        // season must be this row's.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) context).openSeason(season, index);
            }
        });
        return convertView;
    }

}
