// Stand-in for the home-automation server (not the real server), for tests and local runs.
package com.jalvador.hawes.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Part of the stand-in for the home-automation server (not the real server): its media engine of
 * type 1, a small Kodi-shaped JSON-RPC engine on its own 127.0.0.1 port ({@code POST /jsonrpc},
 * one call or a batch). It has a small library (movies, genres, years, TV shows, seasons,
 * episodes, songs, albums, artists) answered as {@code result.<list>} with {@code result.limits},
 * an audio and a video player whose play, pause, seek and moves show on the next status read,
 * the audio and video playlists, the volume, and {@code /image/...} and {@code /vfs/...} paths.
 */
public class KodiEngine {
    static final ObjectMapper mapper = new ObjectMapper();

    final HawesStubServer server;
    final int requestedPort;
    HttpServer http;

    final List<ObjectNode> movies = new ArrayList<ObjectNode>();
    final List<ObjectNode> shows = new ArrayList<ObjectNode>();
    final List<ObjectNode> episodes = new ArrayList<ObjectNode>();
    final List<ObjectNode> songs = new ArrayList<ObjectNode>();
    final List<ObjectNode> albums = new ArrayList<ObjectNode>();
    final List<ObjectNode> artists = new ArrayList<ObjectNode>();
    /** the audio (0) and video (1) playlists */
    public final List<List<ObjectNode>> playlists = new ArrayList<List<ObjectNode>>();
    public final Player[] players = {new Player(0), new Player(1)};
    public volatile int volume = 60;
    /** the most items one list reply holds, as an engine with a large library caps its pages (0: no cap) */
    public int pageSize = 0;
    public boolean muted = false;
    /** methods received, in order */
    public final List<String> received = new ArrayList<String>();

    /**
     * One player: the item it plays (null when stopped), its speed and where it is.
     */
    public class Player {
        final int id;
        public ObjectNode item;
        public int speed;
        public int position = -1;
        double offset;
        long startedAt;

        Player(int id) {
            this.id = id;
        }

        public double elapsed() {
            double seconds = offset + (speed == 1 ? (System.currentTimeMillis() - startedAt) / 1000.0 : 0);
            return Math.min(seconds, total());
        }

        int total() {
            if (item == null)
                return 0;
            return item.has("duration") ? item.path("duration").asInt() : item.path("runtime").asInt();
        }

        void play(ObjectNode next, int index, double from) {
            item = next;
            position = index;
            offset = Math.max(0, from);
            speed = 1;
            startedAt = System.currentTimeMillis();
        }

        void seek(double to) {
            offset = Math.max(0, Math.min(to, total()));
            startedAt = System.currentTimeMillis();
        }

        void pause(boolean play) {
            offset = elapsed();
            startedAt = System.currentTimeMillis();
            speed = play ? 1 : 0;
        }

        void stop() {
            item = null;
            speed = 0;
            position = -1;
            offset = 0;
        }
    }

    KodiEngine(HawesStubServer server, int port) {
        this.server = server;
        this.requestedPort = port;
        playlists.add(new ArrayList<ObjectNode>());
        playlists.add(new ArrayList<ObjectNode>());
        seed();
    }

    void start(ExecutorService pool) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getRawPath();
                byte[] body = HawesStubServer.readAll(exchange.getRequestBody());
                Reply reply;
                if (path.startsWith("/jsonrpc")) {
                    String text = new String(body, StandardCharsets.UTF_8);
                    String query = exchange.getRequestURI().getRawQuery();
                    if (text.trim().isEmpty() && query != null && query.startsWith("request="))
                        text = URLDecoder.decode(query.substring("request=".length()), "UTF-8");
                    reply = Reply.json(answer(text));
                } else if (path.startsWith("/image/")) {
                    reply = Reply.picture(URLDecoder.decode(path.substring("/image/".length()), "UTF-8"));
                } else if (path.startsWith("/vfs/")) {
                    String file = URLDecoder.decode(path.substring("/vfs/".length()), "UTF-8");
                    // Kodi's /vfs/ path sends the file's own bytes, while this stub answers any
                    // name, known or not, with a short text body; the content type depends only on
                    // whether the name ends in .mp3.
                    reply = new Reply(200, file.endsWith(".mp3") ? "audio/mpeg" : "video/x-matroska", ("stand-in media " + file).getBytes(StandardCharsets.UTF_8));
                } else {
                    // Any other path gets a 404 here, whereas Kodi's web server also serves its
                    // web interface from the root.
                    reply = Reply.notFound();
                }
                exchange.getResponseHeaders().set("Content-Type", reply.type);
                exchange.sendResponseHeaders(reply.status, reply.body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(reply.body);
                out.close();
            }
        });
        http.setExecutor(pool);
        http.start();
    }

    void stop() {
        if (http != null)
            http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    // ------------------------------------------------------------------ library

    void seed() {
        movie("The Long Harbour", 2012, new String[]{"Drama"}, 7.1, 6540, "Ida Marsh");
        movie("Night Train North", 2015, new String[]{"Thriller", "Drama"}, 6.8, 5880, "Oskar Lind");
        movie("Seven Small Rooms", 2015, new String[]{"Comedy"}, 6.2, 5400, "Ida Marsh");
        movie("Glass Garden", 2019, new String[]{"Science Fiction"}, 7.6, 7260, "Rui Costa");
        movie("A Quiet Summer", 2021, new String[]{"Comedy", "Family"}, 6.9, 5700, "Lena Vogt");
        show("Home Builders", 2018, "Documentary", new int[]{3, 2});
        show("Station Twelve", 2020, "Drama", new int[]{4});
        album("Morning Light", "Ana Soler", 2016, new String[]{"Sunrise", "Coffee Steam", "Open Window"});
        album("City Lines", "The Trams", 2019, new String[]{"Line Four", "Last Stop", "Rush Hour", "Night Depot"});
    }

    static String slug(String text) {
        return text.toLowerCase().replaceAll("[^a-z0-9]+", "_");
    }

    static ArrayNode strings(String... values) {
        ArrayNode array = mapper.createArrayNode();
        for (String value : values)
            array.add(value);
        return array;
    }

    void movie(String title, int year, String[] genres, double rating, int runtime, String director) {
        ObjectNode movie = mapper.createObjectNode();
        int id = movies.size() + 1;
        String file = "/media/movies/" + slug(title) + ".mkv";
        movie.put("movieid", id).put("label", title).put("title", title).put("originaltitle", title)
                .put("sorttitle", title.startsWith("The ") || title.startsWith("A ") ? title.substring(title.indexOf(' ') + 1) : title)
                .put("year", year).put("rating", rating).put("votes", "" + (1000 + 137 * id)).put("runtime", runtime)
                .put("plot", title + ", a film from " + year + ".").put("file", file).put("thumbnail", "image://video@" + file + "/")
                .put("fanart", "image://fanart@" + file + "/").put("trailer", "").put("dateadded", "2024-0" + id + "-01 20:00:00");
        movie.set("genre", strings(genres));
        movie.set("director", strings(director));
        movie.set("studio", strings("Stand-in Pictures"));
        movie.set("writer", strings(director));
        movie.putObject("art").put("fanart", "image://fanart@" + file + "/").put("poster", "image://video@" + file + "/");
        movies.add(movie);
    }

    void show(String title, int year, String genre, int[] seasonSizes) {
        ObjectNode show = mapper.createObjectNode();
        int id = shows.size() + 1;
        int count = 0;
        for (int season = 1; season <= seasonSizes.length; season++) {
            for (int number = 1; number <= seasonSizes[season - 1]; number++) {
                ObjectNode episode = mapper.createObjectNode();
                String name = "Part " + number;
                String file = "/media/tv/" + slug(title) + "/s" + season + "e" + number + ".mkv";
                episode.put("episodeid", episodes.size() + 1).put("tvshowid", id).put("label", season + "x0" + number + ". " + name)
                        .put("title", name).put("showtitle", title).put("season", season).put("episode", number).put("runtime", 2640)
                        .put("plot", title + " season " + season + ", episode " + number + ".").put("file", file)
                        .put("thumbnail", "image://video@" + file + "/").put("fanart", "image://fanart@/media/tv/" + slug(title) + "/").put("firstaired", (year + season - 1) + "-03-0" + number)
                        .put("dateadded", "2024-05-" + (10 + episodes.size()) + " 21:00:00");
                episodes.add(episode);
                count++;
            }
        }
        show.put("tvshowid", id).put("label", title).put("title", title).put("year", year).put("plot", "A series from " + year + ".")
                .put("thumbnail", "image://video@/media/tv/" + slug(title) + "/").put("fanart", "image://fanart@/media/tv/" + slug(title) + "/")
                .put("episode", count).put("season", seasonSizes.length);
        show.set("genre", strings(genre));
        shows.add(show);
    }

    void album(String title, String artist, int year, String[] tracks) {
        ObjectNode artistNode = null;
        for (ObjectNode existing : artists)
            if (existing.path("artist").asText().equals(artist))
                artistNode = existing;
        if (artistNode == null) {
            artistNode = mapper.createObjectNode();
            artistNode.put("artistid", artists.size() + 1).put("artist", artist).put("label", artist).put("thumbnail", "image://music@" + slug(artist) + "/");
            artists.add(artistNode);
        }
        int albumId = albums.size() + 1;
        ObjectNode album = mapper.createObjectNode();
        album.put("albumid", albumId).put("label", title).put("title", title).put("year", year).put("thumbnail", "image://music@" + slug(title) + "/");
        album.set("artist", strings(artist));
        album.putArray("artistid").add(artistNode.path("artistid").asInt());
        albums.add(album);
        int length = 0;
        for (int i = 0; i < tracks.length; i++) {
            length += 180 + 17 * i;
            ObjectNode song = mapper.createObjectNode();
            String file = "/media/music/" + slug(artist) + "/" + slug(title) + "/" + (i + 1) + "_" + slug(tracks[i]) + ".mp3";
            song.put("songid", songs.size() + 1).put("label", tracks[i]).put("title", tracks[i]).put("album", title).put("albumid", albumId)
                    .put("duration", 180 + 17 * i).put("track", i + 1).put("file", file).put("thumbnail", album.path("thumbnail").asText()).put("year", year);
            song.set("artist", strings(artist));
            song.putArray("artistid").add(artistNode.path("artistid").asInt());
            songs.add(song);
        }
        album.put("duration", length);
    }

    public ObjectNode songByFile(String file) {
        for (ObjectNode song : songs)
            if (song.path("file").asText().equals(file))
                return song;
        return null;
    }

    /**
     * A library item as a player shows it: typed, with its label and file.
     */
    ObjectNode playable(String file) {
        for (ObjectNode song : songs)
            if (song.path("file").asText().equals(file))
                return typed(song, "song", "songid");
        for (ObjectNode movie : movies)
            if (movie.path("file").asText().equals(file))
                return typed(movie, "movie", "movieid");
        for (ObjectNode episode : episodes)
            if (episode.path("file").asText().equals(file))
                return typed(episode, "episode", "episodeid");
        ObjectNode other = mapper.createObjectNode();
        String name = file.substring(file.lastIndexOf('/') + 1);
        boolean audio = file.matches("(?i).*\\.(mp3|flac|ogg|wav|m4a)$");
        other.put("type", audio ? "song" : "movie").put("label", name).put("title", name).put("file", file).put("id", 0)
                .put(audio ? "duration" : "runtime", audio ? 200 : 3600);
        return other;
    }

    static ObjectNode typed(ObjectNode item, String type, String idKey) {
        ObjectNode copy = item.deepCopy();
        copy.put("type", type).put("id", item.path(idKey).asInt());
        return copy;
    }

    /**
     * A page of a list with its limits, at most pageSize items; the list is left out when the
     * page is empty.
     */
    ObjectNode page(String name, List<ObjectNode> all, JsonNode params) {
        int total = all.size();
        int start = Math.max(0, params.path("limits").path("start").asInt(0));
        int end = params.path("limits").has("end") ? Math.min(total, params.path("limits").path("end").asInt()) : total;
        if (pageSize > 0)
            end = Math.min(end, start + pageSize);
        start = Math.min(start, end);
        ObjectNode result = mapper.createObjectNode();
        if (end > start) {
            ArrayNode list = result.putArray(name);
            for (ObjectNode item : all.subList(start, end))
                list.add(item);
        }
        result.putObject("limits").put("start", start).put("end", end).put("total", total);
        return result;
    }

    /**
     * Items kept by a filter: {field, operator, value} (title contains, genre/year is) or one of
     * albumid, artistid, genre, year.
     */
    static List<ObjectNode> filter(List<ObjectNode> items, JsonNode filter) {
        if (filter == null || filter.isMissingNode() || filter.isNull())
            return items;
        ArrayList<ObjectNode> kept = new ArrayList<ObjectNode>();
        for (ObjectNode item : items) {
            boolean keep = true;
            if (filter.has("field")) {
                String field = filter.path("field").asText();
                String value = filter.path("value").asText();
                String operator = filter.path("operator").asText("is");
                keep = matches(item.path(field), value, operator.equals("contains"));
            }
            for (String key : new String[]{"albumid", "artistid", "genre", "year"})
                if (filter.has(key))
                    keep = keep && matches(item.path(key), filter.path(key).asText(), false);
            if (keep)
                kept.add(item);
        }
        return kept;
    }

    static boolean matches(JsonNode node, String value, boolean contains) {
        if (node.isArray()) {
            for (JsonNode element : node)
                if (matches(element, value, contains))
                    return true;
            return false;
        }
        String text = node.asText();
        return contains ? text.toLowerCase().contains(value.toLowerCase()) : text.equalsIgnoreCase(value);
    }

    List<ObjectNode> genres(String type) {
        LinkedHashSet<String> names = new LinkedHashSet<String>();
        for (ObjectNode item : type.equals("tvshow") ? shows : movies)
            for (JsonNode genre : item.path("genre"))
                names.add(genre.asText());
        ArrayList<ObjectNode> rows = new ArrayList<ObjectNode>();
        for (String name : names) {
            ObjectNode genre = mapper.createObjectNode();
            genre.put("genreid", rows.size() + 1).put("label", name).put("title", name).put("thumbnail", "");
            rows.add(genre);
        }
        return rows;
    }

    List<ObjectNode> seasons(int showId) {
        ArrayList<ObjectNode> rows = new ArrayList<ObjectNode>();
        for (ObjectNode episode : episodes) {
            if (episode.path("tvshowid").asInt() != showId)
                continue;
            int number = episode.path("season").asInt();
            ObjectNode season = null;
            for (ObjectNode existing : rows)
                if (existing.path("season").asInt() == number)
                    season = existing;
            if (season == null) {
                season = mapper.createObjectNode();
                season.put("seasonid", showId * 100 + number).put("tvshowid", showId).put("season", number).put("label", "Season " + number)
                        .put("showtitle", episode.path("showtitle").asText()).put("episode", 0).put("thumbnail", episode.path("thumbnail").asText());
                rows.add(season);
            }
            season.put("episode", season.path("episode").asInt() + 1);
        }
        return rows;
    }

    static List<ObjectNode> newestFirst(List<ObjectNode> items) {
        ArrayList<ObjectNode> sorted = new ArrayList<ObjectNode>(items);
        java.util.Collections.sort(sorted, new java.util.Comparator<ObjectNode>() {
            @Override
            public int compare(ObjectNode a, ObjectNode b) {
                return b.path("dateadded").asText().compareTo(a.path("dateadded").asText());
            }
        });
        return sorted;
    }

    // ------------------------------------------------------------------ JSON-RPC

    synchronized String answer(String text) {
        try {
            JsonNode request = mapper.readTree(text);
            if (request.isArray()) {
                ArrayNode replies = mapper.createArrayNode();
                for (JsonNode call : request)
                    replies.add(reply(call));
                return replies.toString();
            }
            return reply(request).toString();
        } catch (Exception e) {
            ObjectNode error = mapper.createObjectNode();
            error.put("jsonrpc", "2.0");
            error.putObject("error").put("code", -32700).put("message", "Parse error.");
            return error.toString();
        }
    }

    ObjectNode reply(JsonNode call) {
        ObjectNode reply = mapper.createObjectNode();
        reply.set("id", call.path("id"));
        reply.put("jsonrpc", "2.0");
        String method = call.path("method").asText();
        received.add(method);
        JsonNode result;
        try {
            result = call(method, call.path("params"));
        } catch (IllegalStateException e) {
            reply.putObject("error").put("code", -32100).put("message", "Failed to execute method.");
            return reply;
        }
        if (result == null)
            reply.putObject("error").put("code", -32601).put("message", "Method not found.");
        else
            reply.set("result", result);
        return reply;
    }

    Player player(JsonNode params) {
        int id = params.path("playerid").asInt(0);
        if (id < 0 || id > 1)
            throw new IllegalStateException();
        return players[id];
    }

    Player active(JsonNode params) {
        Player player = player(params);
        if (player.item == null)
            throw new IllegalStateException();
        return player;
    }

    static ObjectNode time(double seconds) {
        int whole = (int) seconds;
        ObjectNode time = mapper.createObjectNode();
        time.put("hours", whole / 3600).put("minutes", (whole / 60) % 60).put("seconds", whole % 60).put("milliseconds", (int) ((seconds - whole) * 1000));
        return time;
    }

    static double seconds(JsonNode time) {
        return time.path("hours").asInt() * 3600 + time.path("minutes").asInt() * 60 + time.path("seconds").asInt() + time.path("milliseconds").asInt() / 1000.0;
    }

    /**
     * Opens an item: a file, a library id, or a playlist position; the other player stops.
     */
    JsonNode open(JsonNode params) {
        JsonNode item = params.path("item");
        double from = params.path("options").path("resume").isObject() ? seconds(params.path("options").path("resume")) : 0;
        ObjectNode next;
        int index = -1;
        if (item.has("playlistid")) {
            List<ObjectNode> list = playlists.get(item.path("playlistid").asInt() == 1 ? 1 : 0);
            index = item.path("position").asInt(0);
            if (index < 0 || index >= list.size())
                throw new IllegalStateException();
            next = list.get(index);
        } else if (item.has("file")) {
            next = playable(item.path("file").asText());
        } else if (item.has("episodeid")) {
            next = byId(episodes, "episodeid", item.path("episodeid").asInt(), "episode");
        } else if (item.has("movieid")) {
            next = byId(movies, "movieid", item.path("movieid").asInt(), "movie");
        } else if (item.has("songid")) {
            next = byId(songs, "songid", item.path("songid").asInt(), "song");
        } else {
            throw new IllegalStateException();
        }
        int playerId = next.path("type").asText().equals("song") ? 0 : 1;
        players[1 - playerId].stop();
        players[playerId].play(next, index, from);
        return mapper.getNodeFactory().textNode("OK");
    }

    /**
     * Plays a file from the given second, as asked through the server.
     */
    public synchronized void openFile(String file, double from) {
        ObjectNode params = mapper.createObjectNode();
        params.putObject("item").put("file", file);
        params.putObject("options").set("resume", time(from));
        open(params);
    }

    static ObjectNode byId(List<ObjectNode> items, String key, int id, String type) {
        for (ObjectNode item : items)
            if (item.path(key).asInt() == id)
                return typed(item, type, key);
        throw new IllegalStateException();
    }

    void goTo(Player player, int index) {
        List<ObjectNode> list = playlists.get(player.id);
        if (index < 0 || index >= list.size())
            throw new IllegalStateException();
        player.play(list.get(index), index, 0);
    }

    JsonNode call(String method, JsonNode params) {
        if (method.equals("JSONRPC.Ping"))
            return mapper.getNodeFactory().textNode("pong");
        // These calls only answer "OK" in this stub. No input is sent, nothing reboots, no window
        // opens and no library is scanned or cleaned, unlike in Kodi.
        if (method.startsWith("Input.") || method.equals("System.Reboot") || method.equals("GUI.ActivateWindow")
                || method.equals("AudioLibrary.Scan") || method.equals("AudioLibrary.Clean") || method.equals("VideoLibrary.Scan") || method.equals("VideoLibrary.Clean"))
            return mapper.getNodeFactory().textNode("OK");
        if (method.equals("Application.GetProperties")) {
            ObjectNode result = mapper.createObjectNode();
            // The same three fields come back whatever "properties" asks for, where Kodi returns
            // just the requested ones.
            result.put("volume", volume).put("muted", muted).put("name", "Kodi stand-in");
            return result;
        }
        if (method.equals("Application.SetVolume")) {
            JsonNode value = params.path("volume");
            volume = value.isTextual() ? volume + (value.asText().equals("increment") ? 5 : -5) : value.asInt();
            volume = Math.max(0, Math.min(100, volume));
            return mapper.getNodeFactory().numberNode(volume);
        }
        if (method.equals("Application.SetMute")) {
            muted = params.path("mute").isBoolean() ? params.path("mute").asBoolean() : !muted;
            return mapper.getNodeFactory().booleanNode(muted);
        }

        if (method.equals("VideoLibrary.GetMovies"))
            return page("movies", filter(movies, params.path("filter")), params);
        if (method.equals("VideoLibrary.GetRecentlyAddedMovies"))
            return page("movies", newestFirst(movies), params);
        if (method.equals("VideoLibrary.GetGenres"))
            return page("genres", genres(params.path("type").asText("movie")), params);
        if (method.equals("VideoLibrary.GetTVShows"))
            return page("tvshows", filter(shows, params.path("filter")), params);
        if (method.equals("VideoLibrary.GetSeasons"))
            return page("seasons", seasons(params.path("tvshowid").asInt()), params);
        if (method.equals("VideoLibrary.GetEpisodes")) {
            ArrayList<ObjectNode> kept = new ArrayList<ObjectNode>();
            for (ObjectNode episode : episodes)
                if ((!params.has("tvshowid") || episode.path("tvshowid").asInt() == params.path("tvshowid").asInt())
                        && (!params.has("season") || params.path("season").asInt() < 0 || episode.path("season").asInt() == params.path("season").asInt()))
                    kept.add(episode);
            return page("episodes", kept, params);
        }
        if (method.equals("VideoLibrary.GetRecentlyAddedEpisodes"))
            return page("episodes", newestFirst(episodes), params);
        if (method.equals("AudioLibrary.GetSongs"))
            return page("songs", filter(songs, params.path("filter")), params);
        if (method.equals("AudioLibrary.GetAlbums"))
            return page("albums", filter(albums, params.path("filter")), params);
        // The filter and other parameters Kodi accepts here are ignored, so all artists are always
        // listed.
        if (method.equals("AudioLibrary.GetArtists"))
            return page("artists", artists, params);

        if (method.equals("Playlist.GetPlaylists")) {
            // Kodi also reports a picture playlist with id 2; this stub has only the audio and
            // video lists.
            ArrayNode result = mapper.createArrayNode();
            result.addObject().put("playlistid", 0).put("type", "audio");
            result.addObject().put("playlistid", 1).put("type", "video");
            return result;
        }
        if (method.equals("Playlist.Clear")) {
            // Every playlistid other than 1, including Kodi's picture playlist 2, selects the
            // audio list here instead of being treated as its own or rejected.
            playlists.get(params.path("playlistid").asInt() == 1 ? 1 : 0).clear();
            return mapper.getNodeFactory().textNode("OK");
        }
        if (method.equals("Playlist.Add")) {
            List<ObjectNode> list = playlists.get(params.path("playlistid").asInt() == 1 ? 1 : 0);
            JsonNode items = params.path("item");
            Iterator<JsonNode> each = items.isArray() ? items.elements() : java.util.Collections.singletonList(items).iterator();
            while (each.hasNext()) {
                JsonNode item = each.next();
                if (item.has("file"))
                    list.add(playable(item.path("file").asText()));
                else if (item.has("songid"))
                    list.add(byId(songs, "songid", item.path("songid").asInt(), "song"));
                else if (item.has("movieid"))
                    list.add(byId(movies, "movieid", item.path("movieid").asInt(), "movie"));
                else if (item.has("episodeid"))
                    list.add(byId(episodes, "episodeid", item.path("episodeid").asInt(), "episode"));
            }
            return mapper.getNodeFactory().textNode("OK");
        }
        if (method.equals("Playlist.GetItems")) {
            List<ObjectNode> list = playlists.get(params.path("playlistid").asInt() == 1 ? 1 : 0);
            return page("items", list, params);
        }

        if (method.equals("Player.GetActivePlayers")) {
            ArrayNode result = mapper.createArrayNode();
            for (Player player : players)
                if (player.item != null)
                    result.addObject().put("playerid", player.id).put("type", player.id == 0 ? "audio" : "video");
            return result;
        }
        if (method.equals("Player.Open"))
            return open(params);
        if (method.equals("Player.GetItem")) {
            Player player = player(params);
            ObjectNode result = mapper.createObjectNode();
            if (player.item == null)
                throw new IllegalStateException();
            result.set("item", player.item);
            return result;
        }
        if (method.equals("Player.GetProperties")) {
            Player player = active(params);
            ObjectNode result = mapper.createObjectNode();
            double elapsed = player.elapsed();
            result.set("time", time(elapsed));
            result.set("totaltime", time(player.total()));
            // As with the library lists, the "properties" parameter is ignored and this fixed set
            // of fields is always returned.
            result.put("percentage", player.total() == 0 ? 0 : elapsed * 100 / player.total()).put("speed", player.speed).put("position", player.position);
            return result;
        }
        if (method.equals("Player.PlayPause")) {
            Player player = active(params);
            JsonNode play = params.path("play");
            player.pause(play.isBoolean() ? play.asBoolean() : player.speed == 0);
            return mapper.createObjectNode().put("speed", player.speed);
        }
        if (method.equals("Player.Stop")) {
            active(params).stop();
            return mapper.getNodeFactory().textNode("OK");
        }
        if (method.equals("Player.Seek")) {
            Player player = active(params);
            JsonNode value = params.path("value");
            if (value.has("seconds"))
                player.seek(player.elapsed() + value.path("seconds").asDouble());
            else if (value.has("time"))
                player.seek(seconds(value.path("time")));
            else if (value.has("percentage") || value.isNumber())
                player.seek(player.total() * (value.isNumber() ? value.asDouble() : value.path("percentage").asDouble()) / 100);
            ObjectNode result = mapper.createObjectNode();
            result.set("time", time(player.elapsed()));
            result.set("totaltime", time(player.total()));
            result.put("percentage", player.total() == 0 ? 0 : player.elapsed() * 100 / player.total());
            return result;
        }
        if (method.equals("Player.GoTo")) {
            Player player = active(params);
            JsonNode to = params.path("to");
            int index = to.isNumber() ? to.asInt() : to.asText().equals("next") ? player.position + 1 : player.position - 1;
            goTo(player, index);
            return mapper.getNodeFactory().textNode("OK");
        }
        return null;
    }
}
