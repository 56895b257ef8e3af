/*
 * Holds one room's status as it is parsed. Every key of the playbackevent item comes through
 * PlaybackEvent.setValue, which keeps the volume and passes everything else to the nested
 * PlaybackState. The queue list is created empty with the event and is filled from outside, in the
 * order the entries arrive. Text fields start as "", numbers as 0 and flags as false, so a screen
 * can read an event whose keys have not all arrived.
 */
package com.jalvador.hawes.data.media;

import com.jalvador.net.ValueParser;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * What a Sonos room is doing: its transport state and track (state), its volume and its queue.
 * The reply to a playing-item or volume request carries one "playbackevent" item, whose keys are
 * "volume" and the state keys (see PlaybackState), followed by the queue as "playlistentry"
 * items; the response handler puts those entries, in order, into queue.
 */
public class PlaybackEvent extends ValueParser implements Serializable {

    /**
     * The state of a room. Keys: transportstate (PLAYING, PAUSED or STOPPED), queueposition,
     * tracknumber, trackuri, tracktitle, trackartist, trackalbum, trackarturi, positionhours,
     * positionminutes, positionseconds, durationhours, durationminutes, durationseconds, bass,
     * treble, loudness and crossfade ("1" for on). Screens read some values under two names
     * (status, title, creator, album, uri, albumArtUri, hours..., totalHours...), which are
     * filled from the same keys.
     */
    public static class PlaybackState extends ValueParser implements Serializable {
        public String transportState = "";
        public String status = "";
        public int queuePosition;
        public int trackNumber;
        public String trackUri = "";
        public String uri = "";
        public String trackTitle = "";
        public String title = "";
        public String trackArtist = "";
        public String creator = "";
        public String trackAlbum = "";
        public String album = "";
        public String trackArtUri = "";
        public String albumArtUri = "";
        /**
         * Position and duration are kept in the three parts sent; nothing here combines them into
         * a total.
         */
        public int positionHours, positionMinutes, positionSeconds;
        public int hours, minutes, seconds;
        public int durationHours, durationMinutes, durationSeconds;
        public int totalHours, totalMinutes, totalSeconds;
        public int bass;
        public int treble;
        public boolean loudness;
        public boolean crossfade;

        @Override
        public void setValue(String _key, String _value) {
            // Keys match ignoring case. Each aliased pair gets its value in one step, so the two
            // names never differ after a key is read. Only the exact text "1" turns loudness or
            // crossfade on; any other text, such as "true", leaves them false.
            if (_key == null) return;

            // Unknown keys are ignored.
            if (_key.equalsIgnoreCase("transportstate")) transportState = status = _value;
            else if (_key.equalsIgnoreCase("queueposition")) queuePosition = parseInt(_value);
            else if (_key.equalsIgnoreCase("tracknumber")) trackNumber = parseInt(_value);
            else if (_key.equalsIgnoreCase("trackuri")) trackUri = uri = _value;
            else if (_key.equalsIgnoreCase("tracktitle")) trackTitle = title = _value;
            else if (_key.equalsIgnoreCase("trackartist")) trackArtist = creator = _value;
            else if (_key.equalsIgnoreCase("trackalbum")) trackAlbum = album = _value;
            else if (_key.equalsIgnoreCase("trackarturi")) trackArtUri = albumArtUri = _value;
            else if (_key.equalsIgnoreCase("positionhours")) positionHours = hours = parseInt(_value);
            else if (_key.equalsIgnoreCase("positionminutes")) positionMinutes = minutes = parseInt(_value);
            else if (_key.equalsIgnoreCase("positionseconds")) positionSeconds = seconds = parseInt(_value);
            else if (_key.equalsIgnoreCase("durationhours")) durationHours = totalHours = parseInt(_value);
            else if (_key.equalsIgnoreCase("durationminutes")) durationMinutes = totalMinutes = parseInt(_value);
            else if (_key.equalsIgnoreCase("durationseconds")) durationSeconds = totalSeconds = parseInt(_value);
            else if (_key.equalsIgnoreCase("bass")) bass = parseInt(_value);
            else if (_key.equalsIgnoreCase("treble")) treble = parseInt(_value);
            else if (_key.equalsIgnoreCase("loudness")) loudness = "1".equals(_value);
            else if (_key.equalsIgnoreCase("crossfade")) crossfade = "1".equals(_value);
        }
    }

    /**
     * The volume stays text as sent and is not parsed into a number.
     */
    public String volume = "";
    /**
     * state and queue are created with the event, so readers need no null check unless they are
     * replaced.
     */
    public PlaybackState state = new PlaybackState();
    /**
     * The list is typed as ValueParser, so its type does not itself restrict which parsed items go
     * in.
     */
    public ArrayList<ValueParser> queue = new ArrayList<ValueParser>();

    /**
     * "volume" is kept here; every other key belongs to the state.
     */
    @Override
    public void setValue(String _key, String _value) {
        // A null key is dropped here, before it can reach the state.
        if (_key == null) return;

        // The volume test comes first, so the state never sees a volume key. Any other key, known
        // or not, goes to the state, which keeps only the ones it knows.
        if (_key.equalsIgnoreCase("volume")) volume = _value;
        else state.setValue(_key, _value);
    }
}
