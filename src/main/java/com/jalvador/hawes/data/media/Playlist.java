/*
 * Collects a server playlist key by key through setValue, matching keys ignoring case. id and
 * trackCount are parsed from text, and keys that never arrive leave 0 and "".
 */
package com.jalvador.hawes.data.media;

import com.jalvador.net.ValueParser;
import java.io.Serializable;

/**
 * A playlist kept by the server, read from a "playlist" item (keys playlist_id, playlist_name,
 * playlist_trackcount).
 */
public class Playlist extends ValueParser implements Serializable {

    public int id;
    public String name;
    public int trackCount;

    public Playlist() {
        id = 0;
        name = "";
        trackCount = 0;
    }

    @Override
    public void setValue(String _key, String _value) {
        // A null key changes nothing.
        if (_key == null) return;

        // Unknown keys are ignored.
        if (_key.equalsIgnoreCase("playlist_id")) id = parseInt(_value);
        else if (_key.equalsIgnoreCase("playlist_name")) name = _value;
        else if (_key.equalsIgnoreCase("playlist_trackcount")) trackCount = parseInt(_value);
    }
}
