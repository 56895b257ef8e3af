/*
 * Binds a series' episodes into rows showing title, plot and artwork, and passes a tapped episode
 * to the series screen. Rows read the list given to the constructor directly, with no filtering. A
 * tap needs MainActivity's current fragment to be SeriesInfoFragment2.
 */
package com.jalvador.hawes.adapters2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvador.imagecache.ImageLoader;
import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.HawesSettings;
import com.jalvador.hawes.data.media.Episodes;
import com.jalvador.hawes.fragments2.SeriesInfoFragment2;
import com.jalvador.hawes.utils.ColorUtils;

import java.util.ArrayList;

public class EpisodeAdapter extends ArrayAdapter<Episodes.EpisodeItem> {

	private ArrayList<Episodes.EpisodeItem> episodes;
	private Context context;
	
	private String imageUrlPrefix;
	
	public EpisodeAdapter(Context context, ArrayList<Episodes.EpisodeItem> items) {
		super(context, R.layout.listitem_episode,items);
		this.episodes = items;
		this.context = context;
		// For a Hawes version below 10 the image path follows "/image/" on the media address;
		// otherwise it becomes the value of the trailing imgres= parameter, sent with X=208 and
		// Y=144.
		imageUrlPrefix = HawesSettings.getHawesVersion() < 10? HawesSettings.getMediaIp() + "/image/" : HawesSettings.getRectifiedMediaIp() + "&X=208&Y=144&imgres=";

	}
	
	/**
	 * Per-row cache of child views plus the episode fields last bound to them.
	 */
	public static class EpisodeViewHolder {
        TextView titleView;
        ImageView artView;
        TextView plotView;
        String title;
        int number;
        int id;
        String plot;
		
    }
	
	@Override
	public View getView(	int position, View convertView, ViewGroup parent) {
		
		EpisodeViewHolder holder;
		View v = convertView;
		
		// Inflates once per new row and keeps the holder as the tag; recycled rows reuse it.
		if( v == null ) {
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.listitem_episode,parent,false);
			holder = new EpisodeViewHolder();
			v.setTag(holder);
			holder.titleView = (TextView) v.findViewById(R.id.title);
			holder.plotView = (TextView) v.findViewById(R.id.plot);
			holder.artView = (ImageView) v.findViewById(R.id.art);
			holder.artView.setImageDrawable(this.getContext().getResources().getDrawable(R.drawable.emptyphoto));
			v.setClickable(true);
		} else 
			holder = (EpisodeViewHolder) v.getTag();
		
		final Episodes.EpisodeItem episode = episodes.get(position);
					
		holder.id = episode.id;
		holder.number = episode.number;
		holder.plot = episode.plot;
		holder.title = episode.title;
		
		holder.titleView.setText(holder.title);
		holder.plotView.setText(holder.plot);
		
		// The artwork is reset to the placeholder before loading, so a recycled row does not show
		// the previous episode's image.
		holder.artView.setImageDrawable(this.getContext().getResources().getDrawable(R.drawable.emptyphoto));
		try {	
			// Blank paths and any exception while building the URL or loading keep the
			// placeholder.
			if (episode.imagePath != null && !episode.imagePath.trim().isEmpty() ) {
				String imageUrl = ColorUtils.appendEncodedPath(imageUrlPrefix,episode.imagePath);
				if (!imageUrl.isEmpty())
					ImageLoader.initInstance(this.getContext()).display(holder.artView,null,imageUrl);
			}
			else holder.artView.setImageDrawable(this.getContext().getResources().getDrawable(R.drawable.emptyphoto));
		}
		catch (Exception ex) {
			holder.artView.setImageDrawable(this.getContext().getResources().getDrawable(R.drawable.emptyphoto));
		}
		
		// The episode is stored on the fragment before showPlayDialog runs, so the dialog opens
		// with this row's episode already selected.
		v.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				((SeriesInfoFragment2)((MainActivity)context).currentFragment()).setSelectedEpisode(episode);
				((SeriesInfoFragment2)((MainActivity)context).currentFragment()).showPlayDialog();
			}
		});
		
		return v;
	}

	
}
