/*
 * Lists movies with title, subtitle, runtime and year, poster art and a favorite heart, and lets
 * the list be narrowed by title prefix. The full list is handed to the ArrayAdapter base, but
 * getCount, getItem and getView all read a separate shown list. That shown list starts as a copy
 * of the full list, and MovieFilter replaces it with each filter result. Favorite state is read
 * from the shared HawesDatabase on every bind and toggled from the heart, and a row tap opens the
 * movie in MainActivity.
 */
package com.jalvador.hawes.adapters2;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.HawesDatabase;
import com.jalvador.hawes.data.HawesSettings;
import com.jalvador.hawes.data.media.Episodes.Movie;
import com.jalvador.hawes.fragments2.FavoritesFragment;
import com.jalvador.hawes.utils.ColorUtils;
import com.jalvador.imagecache.ImageLoader;

import java.util.ArrayList;
import java.util.Locale;

public class MovieAdapter extends ArrayAdapter {
    /**
     * Full, unfiltered list; it is also the list held by the ArrayAdapter base and the source that
     * every filter pass scans.
     */
    private ArrayList<Movie> items;
    /**
     * List actually shown; its size is the row count, and positions index into it, not into items.
     */
    private ArrayList<Movie> filteredItems = null;
    private Context context;
    private String imageUrlPrefix;
    private HawesDatabase favoritesStore;
    private Filter filter = null;
    /**
     * When true, un-favoriting a movie also tells a visible FavoritesFragment to drop it.
     */
    private boolean showFavorites;

    public MovieAdapter(Context context, ArrayList<Movie> items) {
        super(context, R.layout.listitem_movie, items);
        this.items = items;
        this.context = context;
        filteredItems = new ArrayList<>(this.items);
        filter = new MovieFilter();

        // Versions below 10 take poster paths under "/image/"; later versions use the rectified
        // address with fixed X and Y query values and an imgres parameter.
        if (HawesSettings.getHawesVersion() < 10)
            imageUrlPrefix = HawesSettings.getMediaIp() + "/image/";
        else
            imageUrlPrefix = HawesSettings.getRectifiedMediaIp() + "&X=100&Y=200&imgres=";

        favoritesStore = HawesDatabase.getInstance(context);
        showFavorites = false;
    }

    public MovieAdapter(Context context, ArrayList<Movie> items, boolean showfavs) {
        super(context, R.layout.listitem_movie, items);
        this.items = items;
        this.context = context;

        if (HawesSettings.getHawesVersion() < 10)
            imageUrlPrefix = HawesSettings.getMediaIp() + "/image/";
        else
            imageUrlPrefix = HawesSettings.getRectifiedMediaIp() + "&X=100&Y=200&imgres=";

        filteredItems = new ArrayList<>(this.items);
        filter = new MovieFilter();
        favoritesStore = HawesDatabase.getInstance(context);
        showFavorites = showfavs;
    }

    /**
     * Positions at or past the shown list's size return null instead of throwing.
     */
    public Movie getMovie(int position) {
        return (filteredItems != null && position < filteredItems.size())
                ? filteredItems.get(position)
                : null;
    }

    /**
     * Both the full list and the shown list grow, so new items show at once.
     */
    public void addItems(ArrayList<Movie> iitems) {
        items.addAll(iitems);
        filteredItems.addAll(iitems);
        notifyDataSetChanged();
    }

    /**
     * Counting the shown list keeps the list view in step with the current filter result.
     */
    @Override
    public int getCount() {
        return filteredItems.size();
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public Object getItem(int i) {
        return getMovie(i);
    }

    /**
     * Holds the cached row views plus the movie values last bound; it is stored as the row's tag
     * so recycled rows skip findViewById.
     */
    public static class MovieViewHolder {
        TextView titleView;
        TextView detailsView;
        TextView durationView;
        ImageView artView;
        ImageView favoriteView;

        int movieId;
        String titleText;
        String genre;
        String originalTitle;
        int year;
        int runtimeMinutes;
        double rating;
        boolean isFavorite;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MovieViewHolder holder;
        if (convertView == null) {
            // If we weren't given a view, inflate one
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.listitem_movie, parent, false);
            holder = new MovieViewHolder();
            convertView.setTag(holder);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.detailsView = (TextView) convertView.findViewById(R.id.details);
            holder.durationView = (TextView) convertView.findViewById(R.id.duration);

            holder.artView = (ImageView)convertView.findViewById(R.id.art);
            holder.artView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.emptyphoto));

            holder.favoriteView = (ImageView)convertView.findViewById(R.id.favoriteBtn);
            convertView.setClickable(true);

        } else {
            holder = (MovieViewHolder) convertView.getTag();
        }

        // Now fill the view
        final Movie movie = getMovie(position);
        holder.movieId = movie.id;
        holder.titleText = movie.title;
        holder.originalTitle = movie.originalTitle;
        holder.year = movie.year;
        holder.rating = movie.rating;

        holder.titleView.setText(holder.titleText);

        // The heart is re-read from the database on every bind, so after a toggle the
        // notifyDataSetChanged below redraws it in its new state.
        if (favoritesStore.isFavorite(holder.movieId)){
            holder.favoriteView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.i_btn_heart_full));
            holder.isFavorite = true;
        } else {
            holder.favoriteView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.i_btn_heart));
            holder.isFavorite = false;
        }

        // Captured per bind: the listener acts on the state shown when the row was drawn, and the
        // rebind after each click refreshes it.
        final boolean favorite = holder.isFavorite;
        holder.favoriteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (favorite) {
                    favoritesStore.deleteFavorite(movie);

                    // The movie is also removed from the favorites screen's list only when the
                    // adapter was built to show favorites and the current fragment is a
                    // FavoritesFragment.
                    if (showFavorites)
                        if (((MainActivity)context).getCurrentFragment() instanceof FavoritesFragment)
                            ((FavoritesFragment)((MainActivity)context).getCurrentFragment()).removeFavorite(movie);
                } else {
                    favoritesStore.insertFavorite(movie);
                }
                notifyDataSetChanged();

            }
        });

        // A null or empty genre list throws here, and the genre falls back to an empty string.
        try {
            holder.genre = movie.genres.get(0);
        } catch (Exception e) {
            holder.genre = "";
        }

        // The original title is preferred; the first genre is shown only when the original title
        // is null or empty.
        String subtitle = (!TextUtils.isEmpty(holder.originalTitle))? holder.originalTitle : holder.genre;
        holder.detailsView.setText(subtitle);

        // Integer division by 60 drops leftover seconds; a runtime of 5430 and a year of 2010 show
        // "90 min | 2010".
        holder.runtimeMinutes = movie.runtime / 60;
        holder.durationView.setText(holder.runtimeMinutes + " min | " + holder.year);
        holder.artView.setTag(null);

        holder.artView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.emptyphoto));
        try {
            // The placeholder stays when the thumbnail is blank or when building the URL or
            // starting the load throws.
            if (movie.thumbnail != null && !movie.thumbnail.trim().isEmpty()) {
                String urlPosterImage = ColorUtils.appendEncodedPath(imageUrlPrefix, movie.thumbnail);
                if (!urlPosterImage.isEmpty())
                    ImageLoader.initInstance(getContext()).display(holder.artView, null, urlPosterImage);
            } else
                holder.artView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.emptyphoto));
        } catch (Exception e) {
            holder.artView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.emptyphoto));
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)context).openMovie(movie);
            }
        });

        return convertView;
    }


    /**
     * Filter whose performFiltering runs off the main thread under the Android Filter contract,
     * and whose publishResults swaps in the shown list on the main thread.
     */
    private class MovieFilter extends Filter {

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replacing the reference instead of the contents means a filter pass never edits the
            // list currently being drawn.
            filteredItems = (ArrayList<Movie>)results.values;
            notifyDataSetChanged();

        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            ArrayList<Movie> filteredItems = null;
            // A null or empty constraint restores a copy of every item, which clears the filter.
            if (constraint != null && constraint.length() != 0 && constraint.toString().length() != 0) {
               filteredItems = new ArrayList<Movie>();
               for (int i = 0; i < items.size(); i++) {
                   Movie temp = items.get(i);

                   // Matching is done on sortTitle, not title, and ignores case under Locale.US,
                   // so "ab" keeps a sortTitle "Abyss"; with "#", a sortTitle "2012" is kept
                   // because its first character is not a letter.
                   String text = temp.sortTitle;
                   // Keep titles starting with the constraint; "#" keeps titles not starting with a letter
                   if (text.toLowerCase(Locale.US).startsWith(constraint.toString().toLowerCase(Locale.US)) || (!Character.isLetter(text.charAt(0)) && constraint.toString().equalsIgnoreCase("#")))  {
                            filteredItems.add(temp);
                   }
               }
               results.values = filteredItems;
               results.count = filteredItems.size();

           } else {
               filteredItems = new ArrayList<>(items);
               results.values = filteredItems;
               results.count = filteredItems.size();
           }
            return results;
        }
    }
}
