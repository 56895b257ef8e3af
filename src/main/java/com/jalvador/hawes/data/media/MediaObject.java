/*
 * Collects a server media item key by key through setValue and can then turn itself into a Song
 * for a player request. The no-argument constructor makes every text "" and every number 0, so
 * keys that never arrive leave those values. toSong copies the fields into a fresh Song and adds
 * the file chosen by the caller.
 */
package com.jalvador.hawes.data.media;

import com.jalvador.hawes.data.media.MediaCollections.Song;
import com.jalvador.net.ValueParser;
import java.io.Serializable;

/**
 * A song (or an album or artist picked for the song list) as the server sends it, read from a
 * "mediaobject" item. Keys: media_id, playlist_id, media_title (also the name), media_label (the
 * artist), media_info (also additionalInfo), media_duration (seconds), media_thumbnail,
 * media_source (the file an engine plays) and media_url (the address this device opens).
 */
public class MediaObject extends ValueParser implements Serializable {

    public int id;
    public int playlistId;
    public String title;
    public String name;
    public String label;
    public String info;
    public String additionalInfo;
    public int duration;
    public String thumbnail;
    public String source;
    public String url;

    public MediaObject() {
        id = 0;
        playlistId = 0;
        title = name = label = info = additionalInfo = thumbnail = source = url = "";
        duration = 0;
    }

    @Override
    public void setValue(String _key, String _value) {
        // Keys match ignoring case. A later value for the same key replaces the earlier one, and
        // values are stored as given.
        if (_key == null) return;

        // Unknown keys are ignored.
        if (_key.equalsIgnoreCase("media_id")) id = parseInt(_value);
        else if (_key.equalsIgnoreCase("playlist_id")) playlistId = parseInt(_value);
        else if (_key.equalsIgnoreCase("media_title")) title = name = _value;
        else if (_key.equalsIgnoreCase("media_label")) label = _value;
        else if (_key.equalsIgnoreCase("media_info")) info = additionalInfo = _value;
        else if (_key.equalsIgnoreCase("media_duration")) duration = parseInt(_value);
        else if (_key.equalsIgnoreCase("media_thumbnail")) thumbnail = _value;
        else if (_key.equalsIgnoreCase("media_source")) source = _value;
        else if (_key.equalsIgnoreCase("media_url")) url = _value;
    }

    /**
     * The song that a player request sends, playing the given file; the label becomes the
     * artist.
     */
    public Song toSong(String file) {
        Song song = new Song();
        song.songId = id;
        // The text id is the number written out, e.g. 7 gives "7".
        song.id = id + "";
        song.title = song.label = song.name = title;
        // An empty label leaves the artist list empty while artist becomes "". album and track
        // keep the Song defaults of "" and 0.
        if (!label.isEmpty()) song.artists.add(label);
        song.artist = label;
        song.duration = duration;
        // The file comes from the argument, not from the source field; url keeps the address this
        // device opens.
        song.file = file;
        song.url = url;
        song.thumbnail = song.albumArtPath = thumbnail;
        return song;
    }
}
