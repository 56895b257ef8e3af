/*
 * Binds a list of episode items to rows that show the show title, summary, air date and artwork
 * fetched through the image loader. The constructor picks an image URL prefix once, based on the
 * server version, and getView joins that prefix with each episode's thumbnail path. Each row keeps
 * a view holder in its tag, so child views are looked up only when the row is inflated. Tapping a
 * row hands the episode to the current RecentlyAddedEpisodesFragment and opens its play dialog, so
 * the context must be a MainActivity whose current fragment is of that type.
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
import com.jalvador.hawes.data.media.Episodes.EpisodeItem;
import com.jalvador.hawes.fragments2.RecentlyAddedEpisodesFragment;
import com.jalvador.hawes.utils.ColorUtils;
import com.jalvador.imagecache.ImageLoader;

import java.util.ArrayList;

public class EpisodeAdapter2 extends ArrayAdapter<EpisodeItem> {
    /**
     * This is the same list handed to the ArrayAdapter superclass, so getView reads the same rows
     * the base class counts.
     */
    private ArrayList<EpisodeItem> episodes;
    private Context context;
    /**
     * Base URL that each episode's thumbnail path is appended to; it is fixed at construction, so
     * a settings change needs a new adapter.
     */
    private String imageUrlPrefix;

    public EpisodeAdapter2(Context context, ArrayList<EpisodeItem> episodes) {
        super(context, R.layout.listitem_addedepisode, episodes);
        this.episodes = episodes;
        this.context = context;
        imageUrlPrefix = HawesSettings.getMediaIp() + "/image/";
        // Versions below 10 use the media address plus "/image/"; later versions use the rectified
        // address followed by fixed X and Y query values and an imgres parameter that the
        // thumbnail path completes.
        if (HawesSettings.getHawesVersion() < 10)
            imageUrlPrefix = HawesSettings.getMediaIp() + "/image/";
        else
            imageUrlPrefix = HawesSettings.getRectifiedMediaIp() + "&X=208&Y=144&imgres=";

    }

    /**
     * Holds the cached child views plus the episode fields last bound to this row; it is reused
     * through the view tag.
     */
    public static class EpisodeViewHolder {
        TextView title;
        TextView plot;
        ImageView art;
        TextView details;

        int episodeNumber;
        int seasonNumber;
        String airDate;
        String showTitle;
        String summary;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EpisodeViewHolder holder;
        if (convertView == null) {
            // If we weren't given a view, inflate one
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.listitem_addedepisode, parent, false);
            holder = new EpisodeViewHolder();
            convertView.setTag(holder);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.plot = (TextView) convertView.findViewById(R.id.plot);
            holder.details = (TextView) convertView.findViewById(R.id.detailsshow);
            holder.art = (ImageView) convertView.findViewById(R.id.art);
            holder.art.setImageDrawable(getContext().getResources().getDrawable(R.drawable.emptyphoto));

            convertView.setClickable(true);

        } else {
            holder = (EpisodeViewHolder) convertView.getTag();
        }

        // Now fill the view
        final EpisodeItem episode = episodes.get(position);
        holder.seasonNumber = episode.season;
        holder.episodeNumber = episode.episodeNumber;
        holder.summary = episode.summary;
        holder.showTitle = episode.showTitle;
        holder.airDate = episode.airDate;

        holder.title.setText(holder.showTitle);
        holder.plot.setText(holder.summary);
        holder.details.setText(holder.airDate);

        // Resets the artwork before loading so a recycled row never shows the previous episode's
        // image while the new one arrives.
        holder.art.setImageDrawable(getContext().getResources().getDrawable(R.drawable.emptyphoto));

        try {
            // A blank or missing thumbnail, or any exception while building the URL or starting
            // the load, leaves the placeholder in place.
            if (episode.thumbnail != null && !episode.thumbnail.trim().isEmpty()) {
                String urlPosterImage = ColorUtils.appendEncodedPath(imageUrlPrefix, episode.thumbnail);
                if (!urlPosterImage.isEmpty())
                    ImageLoader.initInstance(getContext()).display(holder.art, null, urlPosterImage);
            } else
                holder.art.setImageDrawable(getContext().getResources().getDrawable(R.drawable.emptyphoto));
        } catch (Exception e) {
            holder.art.setImageDrawable(getContext().getResources().getDrawable(R.drawable.emptyphoto));
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RecentlyAddedEpisodesFragment)((MainActivity)context).getCurrentFragment()).setSelectedSeries(episode);
                ((RecentlyAddedEpisodesFragment) ((MainActivity) context).getCurrentFragment()).showPlayDialog();
            }
        });

        return convertView;
    }

}
