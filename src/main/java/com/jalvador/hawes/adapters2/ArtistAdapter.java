/*
 * Binds music artists into list rows and narrows them with one of two swappable filters. Every
 * lookup the list view makes goes through filteredItems, a copy of the source list that each
 * filter replaces when it publishes. The search filter matches the name anywhere; the letter
 * filter picks names by their first character plus an optional extra substring. getView reads
 * MainActivity's current fragment to highlight the playing row and to decide whether a tap opens
 * the artist, so the context must be a MainActivity.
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

import com.jalvador.core.fragments.AbstractFragment;
import com.jalvador.imagecache.ImageLoader;
import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.HawesSettings;
import com.jalvador.hawes.data.media.MediaCollections;
import com.jalvador.hawes.data.objects.MediaDevice;
import com.jalvador.hawes.fragments2.MusicListFragment;
import com.jalvador.hawes.fragments2.RemoteControlFragment;
import com.jalvador.hawes.utils.ColorUtils;

import java.util.ArrayList;
import java.util.Locale;

public class ArtistAdapter extends ArrayAdapter{

	private Context context;
	private Filter filter = null;
	/**
	 * Unfiltered source list, also given to ArrayAdapter; both filters always read from it.
	 */
	private ArrayList<MediaCollections.Artist> items;
	/**
	 * Subset currently shown; getCount, getItem and getView all index into it.
	 */
	private ArrayList<MediaCollections.Artist> filteredItems = null;
	private MediaDevice state;
	
	private String imageUrlPrefix;

	
	public ArtistAdapter(Context context, ArrayList<MediaCollections.Artist> items, MediaDevice state) {
		super(context, R.layout.listitem_artist,items);
		
		this.items = items;
		this.context = context;
		filteredItems = new ArrayList<MediaCollections.Artist>(this.items);
		filter = new ArtistContainsFilter();
		// For a Hawes version below 10 the image path follows "/image/" on the media address;
		// otherwise it becomes the value of the trailing imgres= parameter, sent with X=80 and
		// Y=80.
		imageUrlPrefix = HawesSettings.getHawesVersion() < 10? HawesSettings.getMediaIp() + "/image/" : HawesSettings.getRectifiedMediaIp() + "&X=80&Y=80&imgres=";

		this.state = state;
		}
	
	/**
	 * Indexes the filtered list; a position at or past its end returns null.
	 */
	public MediaCollections.Artist getArtist(int position) {
		if (filteredItems == null || position >= filteredItems.size())
			return null;
		return filteredItems.get(position);
	}

	public void useLetterFilter() {
		// Only swaps the filter; the visible subset stays as last published until the new filter
		// runs.
		filter = new ArtistLetterFilter();
	}
	
	public void useSearchFilter() {
		// Unlike the letter switch, returning to search mode first restores the full artist list,
		// so every artist appears again the next time the list view reads the count. No change
		// notification is sent here.
		filteredItems = new ArrayList<MediaCollections.Artist>(this.items);
		filter = new ArtistContainsFilter();
	}
	
	@Override
	public int getCount() {
		// Counts the filtered subset, not ArrayAdapter's list.
		return filteredItems.size();
	}
	
	@Override
	public Filter getFilter() {
		return filter;
	}
	
	@Override
	public Object getItem(int position) {
		return getArtist(position);
	}
	
	@Override
	public View getView(	final int position, View convertView, ViewGroup parent) {
		
		ArtistViewHolder holder;
		View v = convertView;
		
		// Inflates once per new row and caches the child views in a holder kept as the tag.
		if( v == null ) {
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.listitem_artist,parent,false);
			holder = new ArtistViewHolder();
			v.setTag(holder);
			holder.nameView = (TextView) v.findViewById(R.id.artist);
			holder.coverView = (ImageView) v.findViewById(R.id.musicposter);
			v.setClickable(true);
		} else 
			holder = (ArtistViewHolder) v.getTag();
			
		final MediaCollections.Artist artist = getArtist(position);
		
		AbstractFragment fragment = ((MainActivity)context).currentFragment();
		
		// Under RemoteControlFragment the row at its current index gets the selected colour and
		// all others grey.
		if (fragment instanceof RemoteControlFragment) {
			v.setBackgroundColor(position == ((RemoteControlFragment)fragment).getCurrentIndex()? context.getResources().getColor(R.color.color_selected_SL) : context.getResources().getColor(R.color.grey));
		}
		
		// An empty name is shown as "-" so the row is never blank.
		holder.name = artist.name.isEmpty() ? "-" : artist.name;
		holder.nameView.setText(holder.name);
		// The cover is reset to the placeholder before loading, so a recycled row never keeps the
		// previous artist's image.
		holder.coverView.setTag(null);
		
		holder.coverView.setImageDrawable(this.getContext().getResources().getDrawable(R.drawable.i_noimage_music));
		try {	
			// Blank paths and any exception during URL building or loading leave the placeholder.
			if (artist.imagePath != null && !artist.imagePath.trim().isEmpty() ) {
				String imageUrl = ColorUtils.appendEncodedPath(imageUrlPrefix,artist.imagePath);
				if (!imageUrl.isEmpty())
				  ImageLoader.initInstance(this.getContext()).display(holder.coverView,null,imageUrl);
			}
			else holder.coverView.setImageDrawable(this.getContext().getResources().getDrawable(R.drawable.i_noimage_music));
		}
		catch (Exception ex) {
			holder.coverView.setImageDrawable(this.getContext().getResources().getDrawable(R.drawable.i_noimage_music));
		}
		
		// Tapping opens the artist only inside MusicListFragment, passing the captured artist and
		// device state.
		if (fragment instanceof MusicListFragment) {
			v.setOnClickListener(new View.OnClickListener(){

				@Override
					public void onClick(View view) {
						((MainActivity)context).openArtist(artist, state);
					}
			});
		}
		
		return v;
	}
	
	/**
	 * Case-insensitive substring search on the artist name only, e.g. "beat" matches "Sunbeat
	 * Trio".
	 */
	private class ArtistContainsFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();

            // We implement here the filter logic
            if (constraint == null || constraint.length() == 0 || constraint.toString().length()==0) {
                // No filter implemented we return all the list
                ArrayList<MediaCollections.Artist> out = new ArrayList<MediaCollections.Artist>(items);
				results.values = out;
                results.count = out.size();
            }
            else {
                // We perform filtering operation
                ArrayList<MediaCollections.Artist> newValues = new ArrayList<MediaCollections.Artist>();

                for (int i = 0; i < items.size(); i++) {
                    MediaCollections.Artist item = items.get(i);
                    if (item.name.toLowerCase(Locale.US).contains(constraint.toString().toLowerCase(Locale.US)))
                    {
                        newValues.add(item);
                    }
                }
                results.values = newValues;
                results.count = newValues.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Now we have to inform the adapter about the new list filtered
            filteredItems = (ArrayList<MediaCollections.Artist>) results.values;
            notifyDataSetChanged();
        }
    }
	
	/**
	 * Letter filter: the first character of the constraint must start the name, or be "#" for
	 * names that are empty or begin with a non-letter; any further characters must occur somewhere
	 * in the name.
	 */
	private class ArtistLetterFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			FilterResults results = new FilterResults();

			// We implement here the filter logic
			if (constraint == null || constraint.length() == 0 || constraint.toString().length()==0) {
				// No filter implemented we return all the list
				ArrayList<MediaCollections.Artist> out = new ArrayList<MediaCollections.Artist>(items);
                results.values = out;
				results.count = out.size();
			}
			else {
				// We perform filtering operation
				ArrayList<MediaCollections.Artist> newValues = new ArrayList<MediaCollections.Artist>();

				for (int i = 0; i < items.size(); i++) {
					MediaCollections.Artist item = items.get(i);

                    //first letter is matching
                    String data = item.name;
                    // The isEmpty check runs before charAt(0), so an empty name goes to the "#"
                    // bucket instead of throwing.
                    if (data.toLowerCase(Locale.US).startsWith((""+constraint.charAt(0)).toLowerCase(Locale.US)) ||
							(data.isEmpty() || !Character.isLetter(data.charAt(0))) && (""+constraint.charAt(0)).equalsIgnoreCase("#")) {

                        // Example: constraint "ma" takes "Mara Lune" because it starts with 'm'
                        // and contains "a"; constraint "m" alone takes every name starting with
                        // 'm'.
                        String sub = constraint.toString().substring(1);
                        //only first letter is entered
                        if (sub.isEmpty()) {
                            newValues.add(item);
                        }
                        //second, third ,etc letters are present compared with lowercase both sides
                        else if (!sub.isEmpty() && data.toLowerCase(Locale.US).contains(sub.toLowerCase(Locale.US))) {
                            newValues.add(item);
                        }
                    }
				}
				results.values = newValues;
				results.count = newValues.size();
			}
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Now we have to inform the adapter about the new list filtered
			filteredItems = (ArrayList<MediaCollections.Artist>) results.values;
			notifyDataSetChanged();
		}

	}
	
	/**
	 * Per-row cache of the name and cover views plus the name last bound.
	 */
	public static class ArtistViewHolder {
        TextView nameView;
        ImageView coverView;
        String name;
    }

}
