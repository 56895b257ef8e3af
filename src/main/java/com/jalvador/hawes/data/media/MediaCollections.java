/*
 * Builds music items from JSON-RPC nodes through the text and textList helpers of Episodes, so
 * missing keys give "" or 0 and artist lists are never null. joinNames also flattens the artist
 * list of a song or album into one display string. Song has a second, package-private constructor
 * that leaves every text empty and the artist list ready. The converters in MediaObject and
 * PlaylistEntry use it and then fill only what their sources carry.
 */
package com.jalvador.hawes.data.media;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Music library items of a Kodi-shaped media engine: songs, albums and artists, each read from
 * one element of a JSON-RPC list (result.songs, result.albums, result.artists) or from a player
 * item. Songs are also made from a Sonos queue entry (PlaylistEntry) or a server media object
 * (MediaObject). Values that screens read under two names are filled from the same key.
 */
public class MediaCollections {

    private MediaCollections() {
    }

    /**
     * A song (keys songid, title, label, artist, album, duration in seconds, track, file,
     * thumbnail).
     */
    public static class Song implements Serializable {
        public int songId;
        public String id;
        public String title;
        public String label;
        public String name;
        public ArrayList<String> artists;
        public String artist;
        public String album;
        public int duration;
        public int track;
        public String file;
        public String url;
        public String thumbnail;
        public String albumArtPath;
        /** Set by the album view on the first song of each album, which then shows the header. */
        public boolean firstOfAlbum;

        Song() {
            // Every text starts as "" and artists as an empty list, so converters may add to
            // artists and leave unknown values unset without producing nulls. Numbers stay 0.
            id = title = label = name = artist = album = file = url = thumbnail = albumArtPath = "";
            artists = new ArrayList<String>();
        }

        /**
         * A song without a title takes its label, and one without a label takes its title.
         */
        public Song(JsonNode node) {
            songId = node.path("songid").asInt();
            // The text id mirrors the number: songid 42 gives "42", and a missing songid gives
            // "0".
            id = songId + "";
            title = Episodes.text(node, "title");
            label = Episodes.text(node, "label");
            // The title is filled before the label. With only a label, both become that label;
            // with only a title, both become the title; with neither, both stay "".
            if (title.isEmpty()) title = label;
            if (label.isEmpty()) label = title;
            name = label;
            artists = Episodes.textList(node, "artist");
            // artist is the flattened display form of artists, taken once here; later changes to
            // the list do not update it.
            artist = joinNames(artists);
            album = Episodes.text(node, "album");
            duration = node.path("duration").asInt();
            track = node.path("track").asInt();
            url = file = Episodes.text(node, "file");
            albumArtPath = thumbnail = Episodes.text(node, "thumbnail");
        }
    }

    /**
     * An album (keys albumid, title or label, artist, duration in seconds, thumbnail).
     */
    public static class Album implements Serializable {
        public int id;
        public String title;
        public String name;
        public String artist;
        public int duration;
        public String imagePath;

        public Album(JsonNode node) {
            id = node.path("albumid").asInt();
            title = Episodes.text(node, "title");
            if (title.isEmpty()) title = Episodes.text(node, "label");
            name = title;
            // Only the joined text is kept; an album holds no artist list.
            artist = joinNames(Episodes.textList(node, "artist"));
            duration = node.path("duration").asInt();
            imagePath = Episodes.text(node, "thumbnail");
        }
    }

    /**
     * An artist (keys artistid, artist or label, thumbnail).
     */
    public static class Artist implements Serializable {
        public int id;
        public String name;
        public String imagePath;

        public Artist(JsonNode node) {
            id = node.path("artistid").asInt();
            name = Episodes.text(node, "artist");
            if (name.isEmpty()) name = Episodes.text(node, "label");
            imagePath = Episodes.text(node, "thumbnail");
        }
    }

    /**
     * Names joined with ", ", e.g. ["a","b"] gives "a, b".
     */
    static String joinNames(ArrayList<String> names) {
        String joined = "";
        // The separator goes before each name once joined is non-empty, so an empty first name
        // shifts the start: ["", "b"] gives "b". An empty list gives "".
        for (String name : names)
            joined += (joined.isEmpty() ? "" : ", ") + name;
        return joined;
    }
}
