/*
 * Holds one queue track as text and converts it to a Song for song screens and players. It is
 * filled either key by key through setValue or all at once through the six-argument constructor.
 * The empty constructor makes every field "", while the other stores its arguments as given, nulls
 * included.
 */
package com.jalvador.hawes.data.media;

import com.jalvador.hawes.data.media.MediaCollections.Song;
import com.jalvador.net.ValueParser;
import java.io.Serializable;

/**
 * One track of a Sonos queue, or the track now playing. Queue entries come as "playlistentry"
 * items with the keys uri, title, artist, album, tracknumber and arturi.
 */
public class PlaylistEntry extends ValueParser implements Serializable {

    public String uri;
    public String title;
    public String artist;
    public String album;
    public String trackNumber;
    public String artUri;

    public PlaylistEntry() {
        uri = title = artist = album = trackNumber = artUri = "";
    }

    public PlaylistEntry(String uri, String title, String artist, String album, String trackNumber, String artUri) {
        this.uri = uri;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.trackNumber = trackNumber;
        this.artUri = artUri;
    }

    @Override
    public void setValue(String _key, String _value) {
        // Keys match ignoring case. The track number is kept as text here and parsed only when a
        // song is made.
        if (_key == null) return;

        // Unknown keys are ignored.
        if (_key.equalsIgnoreCase("uri")) uri = _value;
        else if (_key.equalsIgnoreCase("title")) title = _value;
        else if (_key.equalsIgnoreCase("artist")) artist = _value;
        else if (_key.equalsIgnoreCase("album")) album = _value;
        else if (_key.equalsIgnoreCase("tracknumber")) trackNumber = _value;
        else if (_key.equalsIgnoreCase("arturi")) artUri = _value;
    }

    /**
     * The entry as a song of unknown length.
     */
    public Song toSong() {
        return toSong(0);
    }

    /**
     * The entry as a song lasting the given seconds; the uri is the file that players are sent,
     * and a non-numeric track number gives 0.
     */
    public Song toSong(int durationSeconds) {
        Song song = new Song();
        // The same uri serves as both file and url. songId stays 0 and id stays "", since an entry
        // carries no library id.
        song.file = song.url = uri;
        song.title = song.label = song.name = title;
        // The null check covers entries built by the six-argument constructor. An empty artist
        // leaves the list empty while artist keeps the empty text.
        if (artist != null && !artist.isEmpty()) song.artists.add(artist);
        song.artist = artist;
        song.album = album;
        song.track = parseInt(trackNumber);
        song.thumbnail = song.albumArtPath = artUri;
        song.duration = durationSeconds;
        return song;
    }
}
