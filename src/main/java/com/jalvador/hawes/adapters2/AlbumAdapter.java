/*
 * Binds music albums into list rows and narrows them with one of two swappable filters. The
 * constructor copies the source list into filteredItems, and every lookup the list view makes
 * (getCount, getItem, getView) reads that copy, so positions always refer to the filtered subset.
 * The filter returned by getFilter builds a new subset from the unfiltered items, and its
 * publishResults swaps that subset into filteredItems and refreshes the list. getView asks
 * MainActivity for its current fragment to decide row highlighting and whether a tap opens the
 * album, so the adapter's context must be a MainActivity.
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

public class AlbumAdapter extends ArrayAdapter{

	/**
	 * Unfiltered source list, also handed to ArrayAdapter; both filters read from it rather than
	 * from filteredItems, so a search can widen again after it has been narrowed.
	 */
	private ArrayList<MediaCollections.Album> items;
	/**
	 * Subset currently shown; each published filter result replaces it wholesale.
	 */
	private ArrayList<MediaCollections.Album> filteredItems = null;
	private Context context;
	/**
	 * Filter handed out by getFilter; switching modes replaces this object, so callers must call
	 * getFilter again after useLetterFilter or useSearchFilter.
	 */
	private Filter filter = null;
	private MediaDevice state;
	
	private String imageUrlPrefix;
	
	public AlbumAdapter(Context context, ArrayList<MediaCollections.Album> items, MediaDevice state) {
		super(context, R.layout.listitem_album,items);
		this.items = items;
		this.context = context;
		filteredItems = new ArrayList<MediaCollections.Album>(this.items);
		filter = new AlbumContainsFilter();

		this.state = state;
		// For a Hawes version below 10 the image path is appended after "/image/" on the media
		// address; for newer ones it becomes the value of the trailing imgres= query parameter,
		// sent along with X=80 and Y=80. getView joins this prefix with each album's imagePath.
		imageUrlPrefix = HawesSettings.getHawesVersion() < 10? HawesSettings.getMediaIp() + "/image/" : HawesSettings.getRectifiedMediaIp() + "&X=80&Y=80&imgres=";
	}
	
	/**
	 * Reads the filtered list so indexes match getCount; a position at or past its end yields null
	 * instead of throwing.
	 */
	public MediaCollections.Album getAlbum(int position) {
		if (filteredItems == null || position >= filteredItems.size())
			return null;
		return filteredItems.get(position);
	}

	/**
	 * Only swaps the filter object; filteredItems keeps what the previous filter published until
	 * the new one runs.
	 */
	public void useLetterFilter() {
		filter = new AlbumLetterFilter();
	}
	
	public void useSearchFilter() {
		filter = new AlbumContainsFilter();
	}
	
	@Override
	public int getCount() {
		// Counts the filtered subset rather than ArrayAdapter's own list, so the list view only
		// asks for rows that passed the filter.
		return filteredItems.size();
	}
	
	@Override
	public Filter getFilter() {
		return filter;
	}
	
	@Override
	public Object getItem(int position) {
		// Routed through getAlbum so the item at a position is the same album drawn at that
		// position.
		return getAlbum(position);
	}
	
	@Override
	public View getView(	final int position, View convertView, ViewGroup parent) {
		
		AlbumViewHolder holder;
			
		View v = convertView;
		
		// A new row is inflated once and its child views cached in a holder stored as the view's
		// tag; recycled rows reuse that holder and skip findViewById.
		if( v == null ) {
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.listitem_album,parent,false);
			holder = new AlbumViewHolder();
			v.setTag(holder);
			holder.titleView = (TextView) v.findViewById(R.id.label);
			holder.artistView = (TextView) v.findViewById(R.id.artist);
			holder.coverView = (ImageView) v.findViewById(R.id.musicposter);
			v.setClickable(true);
		} else 
			holder = (AlbumViewHolder)v.getTag();
		
		final MediaCollections.Album album = getAlbum(position);
		
		AbstractFragment fragment = ((MainActivity)context).currentFragment();
		
		// Highlighting applies only under RemoteControlFragment: the row whose position equals its
		// current index gets the selected colour, every other row grey. Under other fragments the
		// background is left as it is.
		if (fragment instanceof RemoteControlFragment) {
			v.setBackgroundColor(position == ((RemoteControlFragment)fragment).getCurrentIndex()? context.getResources().getColor(R.color.color_selected_SL) : context.getResources().getColor(R.color.grey));
		}
			
		holder.title = album.title;
		holder.duration =  ColorUtils.formatDuration(album.duration);
	
		holder.titleView.setText(holder.title);
		// The second text view, looked up by the artist id, is given the formatted duration, not
		// the artist name.
		holder.artistView.setText(holder.duration);
		// The placeholder is set and the tag cleared before any load starts, so a recycled row
		// does not keep showing the previous album's cover.
		holder.coverView.setTag(null);
		
		holder.coverView.setImageDrawable(this.getContext().getResources().getDrawable(R.drawable.i_noimage_music));
		try {	
			// Blank or whitespace-only paths keep the placeholder, and any exception while
			// building the URL or starting the load falls back to it as well.
			if (album.imagePath != null && !album.imagePath.trim().isEmpty() ) {
				String imageUrl = ColorUtils.appendEncodedPath(imageUrlPrefix,album.imagePath);
				if (!imageUrl.isEmpty())
					ImageLoader.initInstance(this.getContext()).display(holder.coverView,null,imageUrl);
			}
			else holder.coverView.setImageDrawable(this.getContext().getResources().getDrawable(R.drawable.i_noimage_music));
		}
		catch (Exception ex) {
			holder.coverView.setImageDrawable(this.getContext().getResources().getDrawable(R.drawable.i_noimage_music));
		}
		
		// Taps open the album only when the list sits in MusicListFragment; the listener captures
		// this row's album and the adapter's device state.
		if (fragment instanceof MusicListFragment) {
			v.setOnClickListener(new View.OnClickListener(){

				@Override
					public void onClick(View view) {
						((MainActivity)context).openAlbum(album, state);
					}
			});
		}
		return v;
	}

	/**
	 * Per-row cache of child views plus the text last bound to them.
	 */
	public static class AlbumViewHolder {
        TextView titleView;
        TextView artistView;
        ImageView coverView;
        String title;
        String duration;
    }
	
	/**
	 * Case-insensitive substring search over title, artist and formatted duration. Android runs
	 * performFiltering on a worker thread and publishResults on the UI thread, so filteredItems is
	 * only replaced on the UI thread.
	 */
	private class AlbumContainsFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();

            // We implement here the filter logic
            if (constraint == null || constraint.length() == 0 || constraint.toString().length()==0) {
                // No filter implemented we return all the list
                ArrayList<MediaCollections.Album> out = new ArrayList<MediaCollections.Album>(items);
				results.values = out;
                results.count = out.size();
            }
            else {
                // We perform filtering operation
                ArrayList<MediaCollections.Album> newValues = new ArrayList<MediaCollections.Album>();

                for (int i = 0; i < items.size(); i++) {
                    MediaCollections.Album item = items.get(i);
                    // Example: searching "live" matches an album titled "Alive" because both sides
                    // are lower-cased; Locale.US keeps that case folding the same whatever the
                    // device language.
                    String data = item.title + " " + item.artist + " " + ColorUtils.formatDuration(item.duration);
                    if (data.toLowerCase(Locale.US).contains(constraint.toString().toLowerCase(Locale.US)))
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
            filteredItems = (ArrayList<MediaCollections.Album>) results.values;
            notifyDataSetChanged();
        }

    }
	
	/**
	 * Index-style filter: the first character of the constraint picks a starting letter (or "#"
	 * for non-letters), and any remaining characters must appear anywhere in the joined text.
	 */
	private class AlbumLetterFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			FilterResults results = new FilterResults();

			// We implement here the filter logic
			if (constraint == null || constraint.length() == 0 || constraint.toString().length()==0) {
				// No filter implemented we return all the list
				ArrayList<MediaCollections.Album> out = new ArrayList<MediaCollections.Album>(items);
				results.values = out;
				results.count = out.size();
			}
			else {
				// We perform filtering operation
				ArrayList<MediaCollections.Album> newValues = new ArrayList<MediaCollections.Album>();

				for (int i = 0; i < items.size(); i++) {
					MediaCollections.Album item = items.get(i);
                    // The joined text starts with the title, so the first-letter test looks at the
                    // title's first character.
                    String data = item.title + " " + item.artist + " " + ColorUtils.formatDuration(item.duration);

                    //first letter is matching
                    if (data.toLowerCase(Locale.US).startsWith((""+constraint.charAt(0)).toLowerCase(Locale.US)) ||
                            !Character.isLetter(data.charAt(0)) && (""+constraint.charAt(0)).equalsIgnoreCase("#")) {
                        // Example: constraint "bo" takes "Blue Road ..." because it starts with
                        // 'b' and contains "o"; constraint "#" alone takes an album titled "1999",
                        // or one with an empty title, whose joined text begins with a space.
                        String sub = constraint.toString().substring(1);
                        //only first letter is entered
                        if (sub.isEmpty()) {
                            newValues.add(item);
                        }
                        //second, third ,etc letters are present compared with lowercase both sides
                        else if (!sub.isEmpty() && data.toLowerCase(Locale.US).contains(sub.toLowerCase(Locale.US)))
                        {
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
			filteredItems = (ArrayList<MediaCollections.Album>) results.values;
			notifyDataSetChanged();
		}

	}
}
