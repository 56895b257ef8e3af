/*
 * Lists songs with name, extra info and an mm:ss duration for playing, and in one mode also allows
 * removal by swipe. The action string fixed at construction sets the mode: "playlisthawes" hides
 * the add button and turns on swiping to the remove cell, while any other value leaves swiping
 * off. Every action goes to the current SongsFragment of the MainActivity context, so that
 * fragment must be showing. Rows keep a view holder in their tag, so child views are found once
 * per inflation.
 */
package com.jalvador.hawes.adapters2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.media.MediaObject;
import com.jalvador.hawes.fragments2.SongsFragment;

import java.util.ArrayList;

public class SongAdapter extends ArrayAdapter<MediaObject> {
    private ArrayList<MediaObject> songs;
    private Context context;
    private String action;

    public SongAdapter(Context context, ArrayList<MediaObject> songs, String a) {
        super(context, R.layout.listitem_editsong, songs);
        this.songs = songs;
        this.context = context;
        action = a;
    }

    /**
     * Holds the cached row views plus the bound song name, kept in the view tag.
     */
    public static class SongViewHolder {
        TextView title;
        TextView info;
        TextView runtime;
        ImageView removeButton;
        ImageView addButton;

        String songName;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SongViewHolder holder;
        if (convertView == null) {
            // If we weren't given a view, inflate one
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.listitem_editsong, parent, false);
            holder = new SongViewHolder();
            convertView.setTag(holder);
            holder.title = (TextView) convertView.findViewById(R.id.songinfoTxt);
            holder.runtime = (TextView)convertView.findViewById(R.id.runtime);
            holder.info = (TextView)convertView.findViewById(R.id.additionalInfo);

            holder.removeButton = (ImageView)convertView.findViewById(R.id.remove_from_playlist);
            holder.addButton = (ImageView)convertView.findViewById(R.id.add_to_playlist);

            convertView.setClickable(true);

        } else {
            holder = (SongViewHolder) convertView.getTag();
        }

        // Now fill the view
        final MediaObject song = songs.get(position);
        holder.songName = song.name;
        holder.title.setText(holder.songName);
        holder.info.setText(song.info);
        // Splits the duration in seconds into minutes and seconds; 245 gives "04:05", while 6000
        // gives "100:00" because %02d only pads.
        int minutes = song.duration / 60;
        int seconds = song.duration - (minutes * 60);
        String time = String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
        // A zero duration formats as "00:00" and shows a blank runtime instead.
        if (time.equalsIgnoreCase("00:00") || time.equalsIgnoreCase("00:00:00"))
            holder.runtime.setText("");
        else
            holder.runtime.setText(time);

        // The position is captured per bind, so the tap plays the song at the row's current index
        // in the fragment.
        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SongsFragment)((MainActivity)context).getCurrentFragment()).playSong(position);
            }
        });
        // Compared without case; the same test below decides whether swiping is allowed.
        if (action.equalsIgnoreCase("playlisthawes"))
            holder.addButton.setVisibility(View.GONE);

        SwipeLayout swipeLayout = (SwipeLayout) convertView.findViewById(R.id.viewFlipper);
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        // For any action other than "playlisthawes", the remove cell cannot be dragged into view.
        swipeLayout.setSwipeEnabled(action.equalsIgnoreCase("playlisthawes"));


        LinearLayout removeCell = (LinearLayout) convertView.findViewById(R.id.rl_Remove_Cell);
        // Passes the song's playlist id and the song's own id to the fragment's loadEngineSongs.
        removeCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SongsFragment)((MainActivity)context).getCurrentFragment()).loadEngineSongs(song.playlistId, song.id);
            }
        });
        // Registers the remove cell as the view revealed by dragging from the right edge.
        swipeLayout.addDrag(SwipeLayout.DragEdge.Right, removeCell);

        swipeLayout.addSwipeListener( new SwipeLayout.SwipeListener() {
            @Override
            public void onStartOpen(SwipeLayout layout) {

            }

            @Override
            public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {

            }

            @Override
            public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {

            }

            @Override
            public void onOpen(SwipeLayout layout) {
            }

            @Override
            public void onStartClose(SwipeLayout layout) {
            }

            @Override
            public void onClose(SwipeLayout layout) {
            }
        });


        return convertView;
    }
}
