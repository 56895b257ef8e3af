/*
 * Turns JSON-RPC list elements into plain Serializable objects. Each constructor reads its node
 * once through the static helpers text, textList and fanart, and keeps no reference to the
 * JsonNode, so only strings, numbers and lists travel on. Missing numeric keys give 0 through
 * path().asInt(), missing text gives "" and missing lists give empty lists, so no field of a built
 * item is null except Movie.backdrop. Alias fields are set in one chained statement, so they
 * always start equal. The list aliases are one shared list object. The package-private helpers are
 * also used by MediaCollections.
 */
package com.jalvador.hawes.data.media;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Video library items of a Kodi-shaped media engine: movies, TV shows, their seasons and
 * episodes. Each is read from one element of a JSON-RPC list (result.movies, result.tvshows,
 * result.seasons, result.episodes) or from a player item, and travels in Bundles. Several screens
 * read one value under different names (title and label, plot and description, thumbnail and
 * posterPath...), so each of those names is filled from the same key.
 */
public class Episodes {

    /**
     * Only the nested classes are ever built; the holder itself has no instances.
     */
    private Episodes() {
    }

    /**
     * The text of a key; a missing or null value gives "".
     */
    static String text(JsonNode node, String key) {
        // get, unlike path, returns null for a missing key. The isNull test matters because asText
        // on a JSON null yields the text "null" rather than an empty string.
        JsonNode value = node.get(key);
        return (value == null || value.isNull()) ? "" : value.asText();
    }

    /**
     * A list value: a JSON array gives its elements; a plain text, as the favourites table keeps
     * lists (joined with " , "), is split again. Missing or empty gives an empty list.
     */
    static ArrayList<String> textList(JsonNode node, String key) {
        ArrayList<String> list = new ArrayList<String>();
        JsonNode value = node.get(key);
        if (value == null || value.isNull()) return list;
        if (value.isArray()) {
            // Elements are read with asText, so numbers become their text, e.g. [1,2] gives
            // ["1","2"].
            for (JsonNode item : value)
                list.add(item.asText());
        } else if (!value.asText().isEmpty()) {
            // The separator is exactly space, comma, space: "Drama , Comedy" gives
            // ["Drama","Comedy"], while "Drama,Comedy" stays one element. The isEmpty test above
            // keeps "" from becoming [""].
            for (String item : value.asText().split(" , "))
                list.add(item);
        }
        return list;
    }

    /**
     * The fan art: art.fanart when the item has it, otherwise the top-level "fanart".
     */
    static String fanart(JsonNode node) {
        // path never returns null, so an item without an art object reaches text with a missing
        // node and gets "", falling through to the top-level key. Example: art.fanart "a.jpg" with
        // fanart "b.jpg" gives "a.jpg"; only fanart "b.jpg" gives "b.jpg".
        String art = text(node.path("art"), "fanart");
        return art.isEmpty() ? text(node, "fanart") : art;
    }

    /**
     * A movie (keys movieid, label, title, originaltitle, sorttitle, year, rating, votes,
     * runtime in seconds, plot, file, trailer, thumbnail, fanart or art.fanart, genre, director,
     * studio, writer).
     */
    public static class Movie implements Serializable {

        /** The art of a movie as the favourites table stores it. */
        public static class Art implements Serializable {
            public String fanart;
        }

        /** An image given by its path on the media server. */
        public static class Image implements Serializable {
            public String path;
        }

        public int id;
        public int movieId;
        public String label;
        public String title;
        public String originalTitle;
        public String subtitle;
        public String sortTitle;
        public int year;
        public double rating;
        public String votes;
        public int runtime;
        public int durationSeconds;
        public String plot;
        public String description;
        public String file;
        public String filePath;
        public String trailer;
        public String videoUrl;
        public String thumbnail;
        public String posterPath;
        public String fanart;
        public String backdropPath;
        public Art art;
        public Image backdrop;
        public ArrayList<String> genre;
        public ArrayList<String> genres;
        public ArrayList<String> director;
        public ArrayList<String> directors;
        public ArrayList<String> studio;
        public ArrayList<String> writer;

        /**
         * A missing title falls back to the label, and a missing sort title to the title, so the
         * list can index and filter every movie.
         */
        public Movie(JsonNode node) {
            // A missing movieid gives 0 in both id and movieId.
            movieId = id = node.path("movieid").asInt();
            label = text(node, "label");
            title = text(node, "title");
            // This fallback runs before the sort title is chosen, so a movie that has only the
            // label "Alien" gets both title and sortTitle "Alien".
            if (title.isEmpty()) title = label;
            originalTitle = subtitle = text(node, "originaltitle");
            sortTitle = text(node, "sorttitle");
            if (sortTitle.isEmpty()) sortTitle = title;
            year = node.path("year").asInt();
            rating = node.path("rating").asDouble();
            votes = text(node, "votes");
            // The runtime is copied as sent, in seconds; nothing here converts it to minutes.
            durationSeconds = runtime = node.path("runtime").asInt();
            description = plot = text(node, "plot");
            filePath = file = text(node, "file");
            videoUrl = trailer = text(node, "trailer");
            posterPath = thumbnail = text(node, "thumbnail");
            backdropPath = fanart = fanart(node);
            // art is always created, even when fanart is empty. backdrop is set only when there is
            // fanart, so readers of backdrop must allow null.
            art = new Art();
            art.fanart = fanart;
            if (!fanart.isEmpty()) {
                backdrop = new Image();
                backdrop.path = fanart;
            }
            // genres and genre point to the same ArrayList, as do directors and director, so a
            // change made through one name shows through the other.
            genres = genre = textList(node, "genre");
            directors = director = textList(node, "director");
            studio = textList(node, "studio");
            writer = textList(node, "writer");
        }
    }

    /**
     * An episode (keys episodeid, title, plot, season, episode, showtitle, firstaired, file,
     * thumbnail, fanart or art.fanart).
     */
    public static class EpisodeItem implements Serializable {
        public int id;
        public int episodeId;
        public String title;
        public String plot;
        public String summary;
        public int season;
        public int number;
        public int episodeNumber;
        public String showTitle;
        public String airDate;
        public String file;
        public String thumbnail;
        public String imagePath;
        public String fanart;

        public EpisodeItem(JsonNode node) {
            episodeId = id = node.path("episodeid").asInt();
            title = text(node, "title");
            // Unlike Movie, the label serves only as the title's fallback and is not kept in a
            // field of its own.
            if (title.isEmpty()) title = text(node, "label");
            summary = plot = text(node, "plot");
            season = node.path("season").asInt();
            // Missing season or episode keys give 0.
            episodeNumber = number = node.path("episode").asInt();
            showTitle = text(node, "showtitle");
            airDate = text(node, "firstaired");
            file = text(node, "file");
            imagePath = thumbnail = text(node, "thumbnail");
            fanart = fanart(node);
        }
    }

    /**
     * A TV show (keys tvshowid, title or label, plot, genre, thumbnail).
     */
    public static class SeriesItem implements Serializable {
        public int seriesId;
        public String title;
        public String name;
        public String description;
        public ArrayList<String> genres;
        public String artPath;

        public SeriesItem(JsonNode node) {
            seriesId = node.path("tvshowid").asInt();
            title = text(node, "title");
            if (title.isEmpty()) title = text(node, "label");
            // name is copied after the label fallback, so both always hold the same text.
            name = title;
            description = text(node, "plot");
            genres = textList(node, "genre");
            artPath = text(node, "thumbnail");
        }
    }

    /**
     * A season of a show (keys season, title or label, thumbnail).
     */
    public static class Season implements Serializable {
        public int number;
        public String title;
        public String artPath;

        public Season(JsonNode node) {
            // A missing season key gives number 0.
            number = node.path("season").asInt();
            title = text(node, "title");
            if (title.isEmpty()) title = text(node, "label");
            artPath = text(node, "thumbnail");
        }
    }
}
