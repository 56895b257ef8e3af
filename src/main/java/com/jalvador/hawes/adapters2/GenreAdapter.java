/*
 * Shows genre names in a list and turns a tap into opening that genre in the main activity. Each
 * row keeps a view holder in its tag so the text view is looked up only once. The click listener
 * is rebound on every bind to the genre now at that position. The category string chosen at
 * construction decides whether taps open movie genres or series genres.
 */
package com.jalvador.hawes.adapters2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.HawesSettings;
import com.jalvador.hawes.data.media.genres.Genre;

import java.util.ArrayList;

public class GenreAdapter extends ArrayAdapter<Genre> {
    private ArrayList<Genre> items;
    private Context context;
    private String imageBaseUrl;
    private String category;

    public GenreAdapter(Context context, ArrayList<Genre> items, String cat) {
        super(context, R.layout.listitem_genre, items);
        this.items = items;
        this.context = context;
        imageBaseUrl = HawesSettings.getMediaIp() + "/image/";
        category = cat;
    }

    /**
     * Appends to the list shared with the ArrayAdapter base and refreshes, so the new genres
     * appear at the end of the list.
     */
    public void addItems(ArrayList<Genre> iitems) {
        items.addAll(iitems);
        notifyDataSetChanged();
    }

    public static class GenreViewHolder {
        TextView title;
        int genreId;
        String name;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GenreViewHolder holder;
        if (convertView == null) {
            // If we weren't given a view, inflate one
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.listitem_genre, parent, false);
            holder = new GenreViewHolder();
            convertView.setTag(holder);
            holder.title = (TextView) convertView.findViewById(R.id.genreTextView);
            convertView.setClickable(true);

        } else {
            holder = (GenreViewHolder) convertView.getTag();
        }

        // Now fill the view
        final Genre genre = items.get(position);
        holder.genreId = genre.id;
        holder.name = genre.name;

        holder.title.setText(holder.name);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any category other than "movies", compared without case, opens the series genre;
                // the context must be a MainActivity.
                if (category.equalsIgnoreCase("movies"))
                    ((MainActivity) context).openMovieGenre(genre.name);
                else
                    ((MainActivity) context).openSeriesGenre(genre.name);
            }
        });

        return convertView;
    }

}
