/*
 * Lists plain strings in rows of the listitem_genre layout and, when a row is tapped, passes that
 * row's string to MainActivity.openGenre, so the context must be a MainActivity. Rows are recycled
 * through a GenreViewHolder kept in each view's tag.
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

import java.util.ArrayList;

/**
 * list adapter responsible for the genres view
 */

public class YearAdapter extends ArrayAdapter<String> {
    private Context context;
    private ArrayList<String> genres;

    /**
     * constructor to be called when creating the genres list adapter
     */
    public YearAdapter(Context context, ArrayList<String> genres) {
        super(context, R.layout.listitem_genre, genres);
        this.genres = genres;
        this.context = context;
    }

    /**
     * a genre holder (contains the genre text view)
     */
    public static class GenreViewHolder
    {
        TextView genreView;
        String genre;
    }

    /**
     * the getter method for the custom list view
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GenreViewHolder holder;
        // With no row to recycle, a new row is inflated and its holder is stored in the tag;
        // otherwise the holder comes back from the tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            convertView = inflater.inflate(R.layout.listitem_genre, parent, false);

            holder = new GenreViewHolder();
            convertView.setTag(holder);
            holder.genreView = (TextView)convertView.findViewById(R.id.genreTextView);
            convertView.setClickable(true);
        }
        else {
            holder = (GenreViewHolder)convertView.getTag();
        }
        // Reads the list given at construction, so a position must be within its size.
        final String genre = genres.get(position);
        holder.genre = genre;
        holder.genreView.setText(genre);
        // Set on every bind so a recycled row opens the string now at its position, not the one it
        // showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) context).openGenre(genre);
            }
        });
        return convertView;
    }

}
