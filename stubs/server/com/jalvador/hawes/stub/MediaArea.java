// Stand-in for the home-automation server (not the real server), for tests and local runs.
package com.jalvador.hawes.stub;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the home-automation server (not the real server): the media engines
 * it knows (one of type 1, the KodiEngine; one of type 2 reached by its name, whose room player
 * lives here; one IR remote), engine types, amplifier links, IR devices and codes, the server's
 * own playlists, and engine volumes.
 */
public class MediaArea extends Area {
    public final List<Row> engines = new ArrayList<Row>();
    final List<Row> types = new ArrayList<Row>();
    final List<Row> irDevices = new ArrayList<Row>();
    final List<Row> irCommands = new ArrayList<Row>();
    public final List<Row> playlists = new ArrayList<Row>();
    /** mediaobject rows, each with its playlist_id */
    public final List<Row> playlistItems = new ArrayList<Row>();
    /** rooms of type 2 engines, by engine name (lower case) */
    public final Map<String, Room> rooms = new HashMap<String, Room>();
    final Map<Integer, Integer> volumes = new HashMap<Integer, Integer>();
    /** IR codes sent, wake-ups and input choices, in order */
    public final List<String> sent = new ArrayList<String>();

    /**
     * A type 2 engine's player: its queue (playlistentry rows), which track, its state and sound.
     */
    public static class Room {
        public final List<Row> queue = new ArrayList<Row>();
        public int index = 0;
        public String state = "STOPPED";
        double offset;
        long startedAt;
        public int volume = 25;
        public int bass = 0;
        public int treble = 0;
        public boolean loudness = true;
        public boolean crossfade = false;

        int duration() {
            if (queue.isEmpty())
                return 0;
            return queue.get(index).getInt("duration");
        }

        public double elapsed() {
            double seconds = offset + (state.equals("PLAYING") ? (System.currentTimeMillis() - startedAt) / 1000.0 : 0);
            return Math.min(seconds, duration());
        }

        void play(int track, double from) {
            if (queue.isEmpty())
                return;
            index = Math.max(0, Math.min(track, queue.size() - 1));
            offset = Math.max(0, from);
            startedAt = System.currentTimeMillis();
            state = "PLAYING";
        }

        void pause() {
            offset = elapsed();
            state = "PAUSED";
        }

        void resume() {
            startedAt = System.currentTimeMillis();
            state = queue.isEmpty() ? "STOPPED" : "PLAYING";
        }
    }

    MediaArea(HawesStubServer server) {
        super(server);
    }

    @Override
    protected void seed() {
        type(1, "XBMC-KODI", true, true, true, true, true);
        type(2, "SONOS", false, true, false, false, false);
        type(3, "AMPLIFIER", false, false, false, false, false);
        type(4, "IR REMOTE", false, false, false, false, false);
        // IR device ids are set apart from engine ids: a media template also matches an engine to a
        // module through the engine's extra info, which for an IR remote is its IR device id.
        irDevices.add(new Row("irdevice").put("ird_id", 21).put("ird_name", "Living room TV").put("ird_notes", "Generic TV codes"));
        irDevices.add(new Row("irdevice").put("ird_id", 22).put("ird_name", "Set-top box").put("ird_notes", ""));

        Row kodi = engine("Living Room Kodi", "127.0.0.1", "" + server.engine.port(), 1, "");
        kodi.put("me_isdefaultvideoserver", 1).put("me_isdefaultmusicserver", 1).put("me_macaddress", "02:00:00:00:00:21")
                .put("me_broadcastaddress", "127.255.255.255").put("me_inputid", 2);
        setScene(kodi, "PLAY", 2);
        setAmp(kodi, "SRC", 9, "2?Kodi");
        setAmp(kodi, "VOL", 8, "");
        engine("Kitchen Sonos", "127.0.0.1", "1400", 2, "");
        Row remote = engine("TV remote", "127.0.0.1", "0", 4, "21");
        Row amplifier = engine("Living room amplifier", "127.0.0.1", "0", 3, "8");
        setAmp(amplifier, "VOL", 8, "");
        String[] commands = {"ON", "UP", "DOWN", "LEFT", "RIGHT", "ENTER", "MENU", "INFO", "EXIT", "RETURN", "1", "2", "3"};
        for (int i = 0; i < commands.length; i++)
            irCommands.add(new Row("ircommand").put("ir_command", i + 1).put("ird_id", 21).put("ircommand_type", commands[i])
                    .put("ircommand_code", String.format("0x20DF%04X", 0x10EF + i)).put("device_code", "IR/1/" + commands[i]));
        volumes.put(remote.getInt("me_id"), 20);

        Row favourites = new Row("playlist").put("playlist_id", 1).put("playlist_name", "Favourites");
        playlists.add(favourites);
        addSong(1, server.engine.songs.get(0));
        addSong(1, server.engine.songs.get(4));
    }

    void type(int id, String name, boolean playVideo, boolean playMusic, boolean serveMusic, boolean serveVideo, boolean series) {
        types.add(new Row("mediadevicetype").put("metype_id", id).put("metype_name", name).put("metype_canplayvideo", playVideo)
                .put("metype_canplaymusic", playMusic).put("metype_canservemusic", serveMusic).put("metype_canservevideo", serveVideo)
                .put("metype_canhandleseries", series));
    }

    Row engine(String name, String ip, String port, int typeId, String extra) {
        Row engine = find(types, "metype_id", typeId).as("mediadevice").put("me_id", nextId(engines, "me_id")).put("me_name", name)
                .put("me_ipaddress", ip).put("me_port", port).put("me_extrainfo", extra).put("me_isdefaultvideoserver", 0)
                .put("me_isdefaultmusicserver", 0).put("me_macaddress", "").put("me_broadcastaddress", "").put("me_inputid", 0);
        setScene(engine, "PLAY", 0);
        setScene(engine, "STOP", 0);
        setAmp(engine, "SRC", 0, "");
        setAmp(engine, "VOL", 0, "");
        engines.add(engine);
        return engine;
    }

    void setScene(Row engine, String kind, int sceneId) {
        Row scene = find(server.home.scenes, "scene_id", sceneId);
        String prefix = kind.equals("PLAY") ? "play_scene_" : "stop_scene_";
        engine.put(prefix + "id", scene == null ? 0 : sceneId).put(prefix + "name", scene == null ? "" : scene.get("scene_name"));
    }

    void setAmp(Row engine, String kind, int deviceId, String value) {
        Row device = server.home.device(deviceId);
        if (kind.equals("SRC"))
            engine.put("amp_source_device_id", device == null ? 0 : deviceId).put("amp_source_code", device == null ? "" : device.get("device_code"))
                    .put("amp_source_value", device == null ? "" : value);
        else
            engine.put("amp_volume_device_id", device == null ? 0 : deviceId).put("amp_volume_code", device == null ? "" : device.get("device_code"))
                    .put("amp_volume_device_name", device == null ? "" : device.get("device_name"));
    }

    Row engine(int id) {
        return find(engines, "me_id", id);
    }

    Row engineNamed(String name, int typeId) {
        for (Row engine : engines)
            if (engine.get("me_name").equalsIgnoreCase(name) && (typeId == 0 || engine.getInt("metype_id") == typeId))
                return engine;
        return null;
    }

    Room room(String name) {
        Room room = rooms.get(name.toLowerCase());
        if (room == null) {
            room = new Room();
            rooms.put(name.toLowerCase(), room);
        }
        return room;
    }

    void addSong(int playlistId, ObjectNode song) {
        String file = song.path("file").asText();
        String url;
        try {
            url = server.engine.url() + "/vfs/" + URLEncoder.encode(file, "UTF-8");
        } catch (Exception e) {
            url = file;
        }
        playlistItems.add(new Row("mediaobject").put("media_id", song.path("songid").asInt()).put("playlist_id", playlistId)
                .put("media_title", song.path("title").asText()).put("media_label", song.path("artist").path(0).asText())
                .put("media_info", song.path("album").asText()).put("media_duration", song.path("duration").asInt())
                .put("media_thumbnail", song.path("thumbnail").asText()).put("media_source", file).put("media_url", url));
    }

    List<Row> playlistRows() {
        ArrayList<Row> rows = new ArrayList<Row>();
        for (Row playlist : playlists)
            rows.add(playlist.copy().put("playlist_trackcount", where(playlistItems, "playlist_id", playlist.get("playlist_id")).size()));
        return rows;
    }

    List<Row> filtered(String capability) {
        ArrayList<Row> rows = new ArrayList<Row>();
        for (Row engine : engines)
            if (engine.is(capability, 1))
                rows.add(engine);
        return rows;
    }

    /**
     * Sends an IR code when one of the remotes has it.
     */
    boolean sendIrCode(String code) {
        if (find(irCommands, "device_code", code) == null)
            return false;
        sent.add("ir " + code);
        return true;
    }

    /**
     * The volume of an engine's amplifier (its amp_volume device): the amplifier's child of type 36.
     */
    Row ampVolume(Row engine) {
        for (Row child : where(server.home.devices, "device_parent_id", engine.getInt("amp_volume_device_id")))
            if (engine.getInt("amp_volume_device_id") != 0 && child.getInt("device_cat_type_id") == 36)
                return child;
        return null;
    }

    int volume(Row engine) {
        if (engine.getInt("metype_id") == 1)
            return server.engine.volume;
        if (engine.getInt("metype_id") == 2)
            return room(engine.get("me_name")).volume;
        Row amp = ampVolume(engine);
        if (amp != null)
            return (int) Math.max(0, Math.min(100, Math.round(Double.parseDouble("0" + amp.get("device_currentvalue").replaceAll("[^0-9.]", "")))));
        Integer volume = volumes.get(engine.getInt("me_id"));
        return volume == null ? 0 : volume;
    }

    void setVolume(Row engine, int volume) {
        volume = Math.max(0, Math.min(100, volume));
        if (engine.getInt("metype_id") == 1)
            server.engine.volume = volume;
        else if (engine.getInt("metype_id") == 2)
            room(engine.get("me_name")).volume = volume;
        else if (ampVolume(engine) != null)
            server.home.setValue(ampVolume(engine).get("device_code"), "" + volume);
        else
            volumes.put(engine.getInt("me_id"), volume);
    }

    Reply volumeReply(Row engine) {
        return one(new Row("intvaluedata").put("value", volume(engine)));
    }

    static Row track(String file, String title, String artist, String album, String track, String art, int duration) {
        return new Row("playlistentry").put("uri", file).put("title", title).put("artist", artist).put("album", album).put("tracknumber", track)
                .put("arturi", art).put("duration", duration);
    }

    /**
     * What a room plays, as its playback event, its queue, and the 5-call batch a type 1 engine
     * answers to the player poll (FORMATS.md).
     */
    Reply roomState(String name) {
        Room room = room(name);
        Row event = new Row("playbackevent").put("transportstate", room.state).put("queueposition", room.index).put("volume", room.volume)
                .put("bass", room.bass).put("treble", room.treble).put("loudness", room.loudness).put("crossfade", room.crossfade);
        Row current = room.queue.isEmpty() ? null : room.queue.get(room.index);
        int elapsed = (int) room.elapsed();
        int duration = room.duration();
        event.put("tracknumber", current == null ? "" : current.get("tracknumber")).put("trackuri", current == null ? "" : current.get("uri"))
                .put("tracktitle", current == null ? "" : current.get("title")).put("trackartist", current == null ? "" : current.get("artist"))
                .put("trackalbum", current == null ? "" : current.get("album")).put("trackarturi", current == null ? "" : current.get("arturi"))
                .put("positionhours", elapsed / 3600).put("positionminutes", (elapsed / 60) % 60).put("positionseconds", elapsed % 60)
                .put("durationhours", duration / 3600).put("durationminutes", (duration / 60) % 60).put("durationseconds", duration % 60);
        ArrayList<Row> rows = new ArrayList<Row>();
        rows.add(event);
        for (Row entry : room.queue)
            rows.add(entry.only("playlistentry", "uri", "title", "artist", "album", "tracknumber", "arturi"));
        String xml = Row.response(rows);
        return Reply.xml(xml.replace("</hawes_response>", "<json>" + Row.escape(batch(room, current)) + "</json></hawes_response>"));
    }

    String batch(Room room, Row current) {
        ArrayNode batch = KodiEngine.mapper.createArrayNode();
        boolean playing = current != null && !room.state.equals("STOPPED");
        for (int player = 0; player < 2; player++) {
            ObjectNode item = batch.addObject().put("id", player * 2 + 1).put("jsonrpc", "2.0");
            ObjectNode state = batch.addObject().put("id", player * 2 + 2).put("jsonrpc", "2.0");
            if (player == 0 && playing) {
                ObjectNode song = item.putObject("result").putObject("item");
                song.put("type", "song").put("label", current.get("title")).put("title", current.get("title")).put("album", current.get("album"))
                        .put("file", current.get("uri")).put("thumbnail", current.get("arturi")).put("duration", current.getInt("duration"));
                song.putArray("artist").add(current.get("artist"));
                ObjectNode properties = state.putObject("result");
                properties.set("time", KodiEngine.time(room.elapsed()));
                properties.set("totaltime", KodiEngine.time(room.duration()));
                properties.put("percentage", room.duration() == 0 ? 0 : room.elapsed() * 100 / room.duration())
                        .put("speed", room.state.equals("PLAYING") ? 1 : 0).put("position", room.index);
            } else {
                item.putObject("error").put("code", -32100).put("message", "Failed to execute method.");
                state.putObject("error").put("code", -32100).put("message", "Failed to execute method.");
            }
        }
        ObjectNode list = batch.addObject().put("id", 5).put("jsonrpc", "2.0");
        ObjectNode result = list.putObject("result");
        ArrayNode items = result.putArray("items");
        for (Row entry : room.queue) {
            ObjectNode song = items.addObject().put("type", "song").put("label", entry.get("title")).put("title", entry.get("title"))
                    .put("album", entry.get("album")).put("file", entry.get("uri")).put("thumbnail", entry.get("arturi"))
                    .put("duration", entry.getInt("duration")).put("track", entry.getInt("tracknumber"));
            song.putArray("artist").add(entry.get("artist"));
        }
        result.putObject("limits").put("start", 0).put("end", room.queue.size()).put("total", room.queue.size());
        return batch.toString();
    }

    static double seconds(Call call) {
        return call.getInt("hours") * 3600 + call.getInt("minutes") * 60 + call.getInt("seconds");
    }

    int durationOf(String file, int fallback) {
        ObjectNode song = server.engine.songByFile(file);
        return song == null ? fallback : song.path("duration").asInt();
    }

    @Override
    protected Reply handle(String action, Call call) {
        if (action.equals("mediaEngines") || action.equals("discoverMediaEngines")) {
            if (action.equals("discoverMediaEngines")) {
                boolean known = false;
                for (Row engine : engines)
                    known |= engine.getInt("metype_id") == 1 && engine.is("me_port", server.engine.port());
                if (!known)
                    engine("Kodi on 127.0.0.1", "127.0.0.1", "" + server.engine.port(), 1, "");
            }
            return list(engines);
        }
        if (action.equals("mediaEngineById")) {
            Row engine = engine(call.getInt("me_id"));
            return engine == null ? error("ERR_NOT_FOUND", "No such media engine") : one(engine);
        }
        if (action.equals("musicPlayers"))
            return list(filtered("metype_canplaymusic"));
        if (action.equals("videoPlayers"))
            return list(filtered("metype_canplayvideo"));
        if (action.equals("defaultMusicServer"))
            return list(filtered("me_isdefaultmusicserver"));
        if (action.equals("defaultVideoServer"))
            return list(filtered("me_isdefaultvideoserver"));
        if (action.equals("setDefaultMusicServer") || action.equals("setDefaultVideoServer")) {
            String key = action.equals("setDefaultMusicServer") ? "me_isdefaultmusicserver" : "me_isdefaultvideoserver";
            Row chosen = engine(call.getInt("me_id"));
            if (chosen == null)
                return error("ERR_NOT_FOUND", "No such media engine");
            for (Row engine : engines)
                engine.put(key, engine == chosen);
            return list(engines);
        }
        if (action.equals("removeMediaEngine")) {
            removeWhere(engines, "me_id", call.getInt("me_id"));
            return list(engines);
        }
        if (action.equals("mediaEngineTypes"))
            return list(types);
        if (action.equals("supportedIrDevices"))
            return list(irDevices);
        if (action.equals("addMediaEngine")) {
            if (find(types, "metype_id", call.getInt("metype_id")) == null)
                return error("ERR_BAD_TYPE", "No such engine type");
            Row engine = engine(call.get("me_name"), call.get("me_ipaddress"), call.get("me_port"), call.getInt("metype_id"), call.get("me_extrainfo"));
            if (call.getInt("metype_id") == 3)
                setAmp(engine, "VOL", call.getInt("me_extrainfo"), "");
            return list(engines);
        }
        if (action.equals("updateMediaEngine")) {
            Row engine = engine(call.getInt("me_id"));
            if (engine == null)
                return error("ERR_NOT_FOUND", "No such media engine");
            engine.put("me_name", call.get("me_name"));
            return list(engines);
        }
        if (action.equals("irCodesForMediaEngine")) {
            Row engine = engine(call.getInt("me_id"));
            if (engine == null)
                return error("ERR_NOT_FOUND", "No such media engine");
            ArrayList<Row> rows = new ArrayList<Row>();
            for (Row command : where(irCommands, "ird_id", engine.getInt("me_extrainfo")))
                rows.add(command.copy().put("me_id", engine.get("me_id")).put("me_name", engine.get("me_name"))
                        .put("me_ipaddress", engine.get("me_ipaddress")).put("me_port", engine.get("me_port")));
            return list(rows);
        }
        if (action.equals("updateMediaEngineScene")) {
            Row engine = engine(call.getInt("me_id"));
            if (engine == null)
                return error("ERR_NOT_FOUND", "No such media engine");
            String kind = call.get("kind");
            if (kind.equals("PLAY") || kind.equals("STOP"))
                setScene(engine, kind, call.getInt("id"));
            else
                setAmp(engine, kind, call.getInt("id"), call.get("value"));
            return one(engine);
        }
        if (action.equals("getMediaEngineVolume") || action.equals("setMediaEngineVolume") || action.equals("setMediaEngineVolumeById")) {
            Row engine = engine(call.getInt("me_id"));
            if (engine == null)
                return error("ERR_NOT_FOUND", "No such media engine");
            if (action.equals("setMediaEngineVolume"))
                setVolume(engine, volume(engine) + (call.get("step").equals("VOLP") ? 5 : -5));
            if (action.equals("setMediaEngineVolumeById"))
                setVolume(engine, call.getInt("value"));
            return volumeReply(engine);
        }
        if (action.equals("wakeDevice")) {
            sent.add("wake " + call.get("mac") + " via " + call.get("broadcast"));
            return ok();
        }
        if (action.equals("selectInput")) {
            sent.add("input " + call.getInt("input_id"));
            return ok();
        }
        if (action.equals("startSong")) {
            Row engine = engineNamed(call.get("me_name"), 1);
            if (engine == null)
                return error("ERR_NOT_FOUND", "No media engine named " + call.get("me_name"));
            server.engine.openFile(call.get("file"), seconds(call));
            return ok();
        }

        if (action.equals("getPlaylists"))
            return list(playlistRows());
        if (action.equals("createPlaylist")) {
            if (call.get("playlist_name").trim().isEmpty())
                return error("ERR_NO_NAME", "A playlist needs a name");
            playlists.add(new Row("playlist").put("playlist_id", nextId(playlists, "playlist_id")).put("playlist_name", call.get("playlist_name").trim()));
            return list(playlistRows());
        }
        if (action.equals("deletePlaylist")) {
            removeWhere(playlists, "playlist_id", call.getInt("playlist_id"));
            removeWhere(playlistItems, "playlist_id", call.getInt("playlist_id"));
            return list(playlistRows());
        }
        if (action.equals("addToPlaylist")) {
            int playlistId = call.getInt("playlist_id");
            if (find(playlists, "playlist_id", playlistId) == null)
                return error("ERR_NOT_FOUND", "No such playlist");
            List<String> ids = call.all("media_id");
            for (int i = 0; i < ids.size(); i++) {
                Row item = new Row("mediaobject").put("media_id", ids.get(i)).put("playlist_id", playlistId);
                for (String key : new String[]{"media_title", "media_label", "media_info", "media_duration", "media_thumbnail", "media_source", "media_url"})
                    item.put(key, i < call.all(key).size() ? call.all(key).get(i) : "");
                playlistItems.add(item);
            }
            return list(playlistRows());
        }
        if (action.equals("engineSongs")) {
            Row item = find(where(playlistItems, "playlist_id", call.getInt("playlist_id")), "media_id", call.getInt("media_id"));
            if (item == null)
                return error("ERR_NOT_FOUND", "No such song in the playlist");
            playlistItems.remove(item);
        }
        if (action.equals("playlistSongs") || action.equals("engineSongs"))
            return list(where(playlistItems, "playlist_id", call.getInt("playlist_id")));
        if (action.equals("savePlaylistSongs")) {
            int playlistId = call.getInt("playlist_id");
            List<Row> old = where(playlistItems, "playlist_id", playlistId);
            removeWhere(playlistItems, "playlist_id", playlistId);
            for (int id : ids(call.get("media_ids"))) {
                Row item = find(old, "media_id", id);
                if (item != null)
                    playlistItems.add(item);
            }
            return list(where(playlistItems, "playlist_id", playlistId));
        }

        if (action.equals("startStreamSong")) {
            Row engine = null;
            for (Row candidate : engines)
                if (candidate.getInt("metype_id") == 2 && candidate.is("me_ipaddress", call.get("me_ipaddress")))
                    engine = candidate;
            if (engine == null)
                return error("ERR_NOT_FOUND", "No room player at " + call.get("me_ipaddress"));
            Room room = room(engine.get("me_name"));
            room.queue.clear();
            room.queue.add(track(call.get("file"), call.get("title"), call.get("artist"), call.get("album"), "1", call.get("thumbnail"),
                    durationOf(call.get("file"), (int) Double.parseDouble("0" + call.get("duration").replaceAll("[^0-9.]", "")))));
            room.play(0, seconds(call));
            return ok();
        }
        String name = call.get("me_name");
        if (!ROOM_ACTIONS.contains(action))
            return null;
        if (engineNamed(name, 2) == null)
            return error("ERR_NOT_FOUND", "No room player named " + name);
        Room room = room(name);
        if (action.equals("playingItem") || action.equals("getVolume"))
            return roomState(name);
        if (action.equals("play"))
            room.resume();
        else if (action.equals("pause"))
            room.pause();
        else if (action.equals("stopRoom")) {
            room.state = "STOPPED";
            room.offset = 0;
        } else if (action.equals("nextRoomTrack"))
            room.play(room.index + 1, 0);
        else if (action.equals("previousRoomTrack"))
            room.play(room.index - 1, 0);
        else if (action.equals("seekRoom")) {
            room.offset = Math.max(0, Math.min(call.getInt("position"), room.duration()));
            room.startedAt = System.currentTimeMillis();
        } else if (action.equals("setRoomVolume"))
            room.volume = Math.max(0, Math.min(100, call.getInt("volume")));
        else if (action.equals("setBass"))
            room.bass = Math.max(-10, Math.min(10, call.getInt("bass")));
        else if (action.equals("setTreble"))
            room.treble = Math.max(-10, Math.min(10, call.getInt("treble")));
        else if (action.equals("setLoudness"))
            room.loudness = call.flag("loudness");
        else if (action.equals("setCrossfade"))
            room.crossfade = call.flag("crossfade");
        else if (action.equals("startTracks")) {
            room.queue.clear();
            List<String> files = call.all("file");
            for (int i = 0; i < files.size(); i++)
                room.queue.add(track(files.get(i), at(call, "title", i), at(call, "artist", i), at(call, "album", i), at(call, "track", i),
                        at(call, "thumbnail", i), durationOf(files.get(i), 180)));
            room.play(call.getInt("index"), seconds(call));
        } else if (action.equals("playTrack")) {
            room.queue.clear();
            room.queue.add(track(call.get("file"), call.get("title"), call.get("artist"), call.get("album"), call.get("track"), call.get("thumbnail"),
                    durationOf(call.get("file"), 180)));
            room.play(0, seconds(call));
        } else
            return null;
        return roomState(name);
    }

    static final java.util.Set<String> ROOM_ACTIONS = new java.util.HashSet<String>(java.util.Arrays.asList("playingItem", "getVolume",
            "play", "pause", "stopRoom", "nextRoomTrack", "previousRoomTrack", "seekRoom", "setRoomVolume", "setBass", "setTreble",
            "setLoudness", "setCrossfade", "startTracks", "playTrack"));

    static String at(Call call, String name, int index) {
        List<String> values = call.all(name);
        return index < values.size() ? values.get(index) : "";
    }
}
