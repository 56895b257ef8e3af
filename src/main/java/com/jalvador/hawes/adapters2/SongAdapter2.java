/*
 * Shows songs as rows with title, album and running time, plus per-row actions chosen by the
 * fragment currently shown in MainActivity. songs holds the full set that both filters read, and
 * filteredSongs holds the rows shown and counted. getView passes the current fragment through
 * RemoteControlFragment.shownIn and branches on the result's type. In the remote control, the row
 * at the current queue index is highlighted and a tap plays that position. In MusicListFragment, a
 * tap goes to onSongClicked and a button adds the song to the playlist. In MediaSongsFragment, a
 * tap opens the song's album at that song, and rows flagged firstOfAlbum also show an album
 * header.
 */
package com.jalvador.hawes.adapters2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvador.core.fragments.AbstractFragment;
import com.jalvador.hawes.MainActivity;
import com.jalvador.hawes.R;
import com.jalvador.hawes.data.HawesSettings;
import com.jalvador.hawes.data.media.MediaCollections.Song;
import com.jalvador.hawes.data.objects.MediaDevice;
import com.jalvador.hawes.fragments2.MediaSongsFragment;
import com.jalvador.hawes.fragments2.MusicListFragment;
import com.jalvador.hawes.fragments2.RemoteControlFragment;
import com.jalvador.hawes.utils.ColorUtils;
import com.jalvador.imagecache.ImageLoader;

import java.util.ArrayList;
import java.util.Locale;

/**
 * list adapter responsible for songs view
 */

public class SongAdapter2 extends ArrayAdapter
{
    private Context context;
    private ArrayList<Song> songs;
    private Filter filter = null;
    private ArrayList<Song> filteredSongs = null;
    /**
     * Target for every add-to-playlist call; the two-argument constructor leaves it null.
     */
    private MediaDevice playlist;
    /**
     * Replaced in both constructors: from server version 10 on by the rectified address with 40 by
     * 40 size parameters, otherwise kept as the "/image/" path.
     */
    String imageUrlPrefix = HawesSettings.getMediaIp() + "/image/";

    public SongAdapter2(Context context, ArrayList<Song> songs)
    {
        super(context, R.layout.listitem_song, songs);
        this.songs = songs;
        this.context = context;
        filteredSongs = new ArrayList<Song>(this.songs);
        filter = new SongTextFilter();
        this.playlist = null;
        imageUrlPrefix = HawesSettings.getMediaIp() + "/image/";
        if (HawesSettings.getHawesVersion()>=10) {
            imageUrlPrefix = HawesSettings.getRectifiedMediaIp()+"&X=40&Y=40&imgres=";
        }
    }

    /**
     * Same setup as the other constructor, but keeps the given playlist for the add buttons.
     */
    public SongAdapter2(Context context, ArrayList<Song> songs, MediaDevice playlist)
    {
        super(context, R.layout.listitem_song, songs);
        this.songs = songs;
        this.context = context;
        filteredSongs = new ArrayList<Song>(this.songs);
        filter = new SongTextFilter();
        this.playlist = playlist;
        imageUrlPrefix = HawesSettings.getMediaIp() + "/image/";
        if (HawesSettings.getHawesVersion()>=10) {
            imageUrlPrefix = HawesSettings.getRectifiedMediaIp()+"&X=40&Y=40&imgres=";
        }
    }

    /**
     * the song view holder
     */
    public static class SongViewHolder
    {
        String title;
        TextView songTitleView;
        TextView additionalInfoView;
        TextView runtimeView;
        ImageView addToPlaylistView;
        ImageView addAlbumToPlaylistView;
        ImageView albumArtView;
        TextView albumTitleView;
        RelativeLayout albumInfoLayout;
    }

    /**
     * Looks up a shown row in filteredSongs, giving null when i is at or past its end.
     */
    public Song getSong(int i) {
        if(filteredSongs != null && i < filteredSongs.size()){
            return filteredSongs.get(i);
        }
        else
            return null;
    }

    /**
     * use the semi-letter filter
     */
    public void useLetterFilter()
    {
        // Only replaces the object getFilter returns. A caller already holding the previous filter
        // keeps using it, so switch before calling getFilter.
        filter = new SongLetterFilter();
    }

    /**
     * use the full text filter
     */
    public void useSearchFilter()
    {
        filter = new SongTextFilter();
    }

    @Override
    public int getCount() {
        // Counts the filtered rows, not the list given to ArrayAdapter.
        int size= filteredSongs.size();
        return size;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public Object getItem(int arg0) {
        return getSong(arg0);
    }

    /**
     * the list adapter getter method
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SongViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            convertView = inflater.inflate(R.layout.listitem_song, parent, false);

            holder = new SongViewHolder();
            convertView.setTag(holder);

            holder.songTitleView = (TextView)convertView.findViewById(R.id.songinfoTxt);
            holder.runtimeView = (TextView)convertView.findViewById(R.id.runtime);
            holder.additionalInfoView = (TextView)convertView.findViewById(R.id.additionalInfo);
            holder.addToPlaylistView = (ImageView)convertView.findViewById(R.id.add_to_playlist);
            holder.addAlbumToPlaylistView = (ImageView)convertView.findViewById(R.id.add_album_to_playlist);
            holder.albumInfoLayout = (RelativeLayout)convertView.findViewById(R.id.album_info);
            holder.albumArtView = (ImageView)convertView.findViewById(R.id.musicposter);
            holder.albumTitleView = (TextView)convertView.findViewById(R.id.album_title);

            convertView.setClickable(true);
        }
        else {
            holder = (SongViewHolder)convertView.getTag();
        }
        final Song song = getSong(position);
        // Resolved once per bind. Its type decides which branches below run, and a fragment of any
        // other type sets no listeners here.
        AbstractFragment currentFragment = RemoteControlFragment.shownIn(((MainActivity) context).currentFragment());

        if (currentFragment instanceof RemoteControlFragment) {
            // The row's position in the shown list is compared as it stands with the remote
            // control's current index. The match gets the selected colour and every other row
            // grey.
            int currentIndex = ((RemoteControlFragment) currentFragment).getCurrentIndex();
            if (position == currentIndex) {
                convertView.setBackgroundColor(context.getResources().getColor(R.color.color_selected_SL));
            }
            else {
                convertView.setBackgroundColor(context.getResources().getColor(R.color.grey));
            }
        }

        // The album header starts hidden and is shown again only for the first song of an album
        // inside MediaSongsFragment.
        holder.albumInfoLayout.setVisibility(View.GONE);
        holder.title = song.title;
        holder.songTitleView.setText(holder.title);
        holder.additionalInfoView.setText(song.album);
        // The duration is split into minutes and seconds, and minutes are not folded into hours.
        // 125 gives m = 2 and s = 5, shown as "02:05"; 3725 gives "62:05"; 0 gives "00:00", which
        // is shown blank.
        int totalRuntime = song.duration;
        int m = totalRuntime / 60;
        int s = totalRuntime - m * 60;
        String runTime = String.format("%02d", m) + ":" + String.format("%02d", s);
        if (runTime.equalsIgnoreCase("00:00")||runTime.equalsIgnoreCase("00:00:00"))
            holder.runtimeView.setText("");
        else
            holder.runtimeView.setText(runTime);
        if (currentFragment instanceof RemoteControlFragment) {
            // The add button is hidden here, and a tap looks up the remote control again at tap
            // time rather than using the fragment seen at bind time.
            holder.addToPlaylistView.setVisibility(View.GONE);
            // Tapping plays the queue entry at this row's position on the remote control.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((RemoteControlFragment) RemoteControlFragment.shownIn(((MainActivity)context).currentFragment())).playSongAt(position);
                }
            });
        }
        if (currentFragment instanceof MusicListFragment) {
            // At tap time, the current fragment is cast directly to MusicListFragment, so it must
            // still be that fragment when the row is tapped.
            holder.addToPlaylistView.setVisibility(View.VISIBLE);
            holder.addToPlaylistView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) context).addSongToPlaylist(song, playlist);
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MusicListFragment) ((MainActivity) context).currentFragment()).onSongClicked(song);
                }
            });
        }
        if (currentFragment instanceof MediaSongsFragment) {
            holder.addToPlaylistView.setVisibility(View.VISIBLE);
            holder.addToPlaylistView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // addSongsToPlaylist takes a list, so the single song is wrapped in one.
                    ArrayList<Song> s = new ArrayList<Song>();
                    s.add(song);
                   ((MainActivity) context).addSongsToPlaylist(s, playlist);
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds the tapped song's album from the full songs list, not the filtered
                    // one, keeping songs whose album matches ignoring case. songIndex is the
                    // tapped song's place in that list, because counter stops growing once the id
                    // matches. For album songs A, B, C with B tapped, A raises counter to 1 and B
                    // sets songIndex to 1, so [A, B, C] opens at 1. If no id matches, it opens at
                    // 0.
                    ArrayList<Song> songList = new ArrayList<Song>();
                    int counter = 0;
                    int songIndex = -1;
                    for (Song s : songs) {
                        if (s.album.equalsIgnoreCase(song.album)) {
                            if (s.id.equalsIgnoreCase(song.id)) {
                                songIndex = counter;
                            }
                            if (songIndex == -1) {
                                counter++;
                            }
                            songList.add(s);
                        }
                    }
                    if (songIndex == -1) {
                        songIndex = 0;
                    }
                    ((MediaSongsFragment) ((MainActivity) context).currentFragment()).openSong(songList, songIndex);
                }
            });
            // Only songs flagged firstOfAlbum get the header, its art and the add-album button.
            if (song.firstOfAlbum) {
                holder.albumInfoLayout.setVisibility(View.VISIBLE);
                holder.albumTitleView.setText(song.album);
                // Reset to the music placeholder first, so a recycled header never shows another
                // album's art when this one has no path or its load fails.
                holder.albumArtView.setTag(null);
                holder.albumArtView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.i_noimage_music));
                try {
                    if (song.albumArtPath == null || song.albumArtPath.trim().isEmpty()) {
                        holder.albumArtView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.i_noimage_music));
                    }
                    else {
                        String url = ColorUtils.appendEncodedPath(imageUrlPrefix, song.albumArtPath);
                        if (url.isEmpty() == false) {
                            ImageLoader.initInstance(getContext()).display(holder.albumArtView, null, url);
                        }
                    }
                } catch (Exception e) {
                    holder.albumArtView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.i_noimage_music));
                }
                holder.addAlbumToPlaylistView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Adds every song of this album from the full list, matched ignoring case
                        // and kept in list order, whatever the current filter shows.
                        ArrayList<Song> s = new ArrayList<Song>();
                        for (Song s1 : songs) {
                            if (s1.album.equalsIgnoreCase(song.album)) {
                                s.add(s1);
                            }
                        }
                        ((MainActivity) context).addSongsToPlaylist(s, playlist);
                    }
                });
            }
            else {
                // Clears the header of a recycled row so a hidden header does not carry the
                // previous album's title.
                holder.albumInfoLayout.setVisibility(View.GONE);
                holder.albumTitleView.setText("");
                holder.albumArtView.setTag(null);
            }
        }
        return convertView;
    }



    //-------------------------- FILTERS ----------------------------
    /**
     * song full text filter
     */
    private class SongTextFilter extends Filter
    {
        /**
         * Android runs this on a worker thread. A null or empty constraint yields a copy of all
         * songs. Otherwise a title is kept if it contains the constraint anywhere, ignoring case
         * under Locale.US: "love" keeps both "Bold Love" and "Lovely".
         */
        @Override
        protected Filter.FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            if(constraint == null || constraint.length() == 0 || constraint.toString().length() == 0) {
                ArrayList<Song> list = new ArrayList<Song>(songs);
                results.values = list;
                results.count = list.size();
            }
            else {
                ArrayList<Song> nSongList = new ArrayList<Song>();
                for (int i=0; i<songs.size(); i++)
                {
                    Song o = songs.get(i);
                    String songTitle = o.title;
                    if(songTitle.toLowerCase(Locale.US).contains(constraint.toString().toLowerCase(Locale.US))) {
                        nSongList.add(o);
                    }
                }
                results.values = nSongList;
                results.count = nSongList.size();
            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint,  FilterResults results) {
            // Runs on the UI thread and makes the new list the shown rows.
            filteredSongs = (ArrayList<Song>) results.values;
            notifyDataSetChanged();
        }
    }

    /**
     * song semi-letter filter
     */
    private class SongLetterFilter extends Filter
    {
        /**
         * The constraint's first character must start the title, and the rest must appear anywhere
         * in the title, ignoring case. "Blo" keeps "Bold Love" (starts with b, contains "lo") but
         * not "Lonely Blues". A leading "#" instead matches titles that do not start with a
         * letter, so "#9" keeps "1999 Nights".
         */
        @Override
        protected Filter.FilterResults performFiltering(CharSequence constraint)
        {
            FilterResults results = new FilterResults();

            if(constraint == null || constraint.length() == 0 || constraint.toString().length() == 0) {
                ArrayList<Song> list = new ArrayList<Song>(songs);
                results.values = list;
                results.count = list.size();
            }
            else {
                ArrayList<Song> nSongList = new ArrayList<Song>();
                for (int i=0; i<songs.size(); i++)
                {
                    Song o = songs.get(i);
                    String songTitle = o.title;
                    if((songTitle.toLowerCase(Locale.US)).startsWith(((""+constraint.charAt(0)).toLowerCase(Locale.US)))) {
                        // A one-character constraint leaves an empty remainder, so the
                        // first-character match alone decides.
                        String remainder = constraint.toString().substring(1);
                        if (remainder.isEmpty()) {
                            nSongList.add(o);
                        }
                        else if (remainder.isEmpty() == false) {
                            if ((songTitle.toLowerCase(Locale.US)).contains(remainder.toLowerCase(Locale.US))) {
                                nSongList.add(o);
                            }
                        }
                    }
                    else if ((!Character.isLetter(songTitle.charAt(0)))&&((""+constraint.charAt(0)).equalsIgnoreCase("#"))) {
                        String remainder = constraint.toString().substring(1);
                        if (remainder.isEmpty()) {
                            nSongList.add(o);
                        }
                        else if (remainder.isEmpty() == false) {
                            if ((songTitle.toLowerCase(Locale.US)).contains(remainder.toLowerCase(Locale.US))) {
                                nSongList.add(o);
                            }
                        }
                    }
                }
                results.values = nSongList;
                results.count = nSongList.size();
            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint,  FilterResults results) {
            // Runs on the UI thread and makes the new list the shown rows.
            filteredSongs = (ArrayList<Song>) results.values;
            notifyDataSetChanged();
        }
    }
}
