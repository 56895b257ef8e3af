/*
 * Parses a JSON-RPC movie list reply with Jackson and builds one Episodes.Movie from each element
 * of result.movies. The paging limits are read directly from the reply. The Movie constructor
 * supplies the shown fields, including the fallbacks it uses when a field is missing.
 */
package com.jalvador.hawes.data.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalvador.hawes.data.media.Episodes.Movie;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A Kodi-shaped movie list, read as the movie screens read it, gives the values that the list
 * rows and the detail screen show.
 */
public class MovieListTest {

    @Test
    public void kodiMovieListGivesTheShownValues() throws Exception {
        // The first movie carries every field, while the second leaves out sort title, original
        // title, art and others to exercise the fallbacks.
        String reply = "{\"id\":1,\"jsonrpc\":\"2.0\",\"result\":{"
                + "\"limits\":{\"start\":0,\"end\":2,\"total\":5},\"movies\":["
                + "{\"movieid\":7,\"label\":\"Alien\",\"title\":\"Alien\",\"originaltitle\":\"Alien\","
                + "\"sorttitle\":\"Alien 1\",\"year\":1979,\"rating\":8.4,\"votes\":\"812\",\"runtime\":7020,"
                + "\"genre\":[\"Horror\",\"Sci-Fi\"],\"director\":[\"Ridley Scott\"],\"plot\":\"In space.\","
                + "\"file\":\"/movies/alien.mkv\",\"trailer\":\"plugin://x/?videoid=abc\","
                + "\"thumbnail\":\"image://poster.jpg/\",\"art\":{\"fanart\":\"image://fan.jpg/\"}},"
                + "{\"movieid\":9,\"label\":\"Heat\",\"title\":\"Heat\",\"year\":1995,\"rating\":0,"
                + "\"runtime\":10200,\"genre\":[],\"file\":\"/movies/heat.mkv\"}]}}";

        JsonNode result = new ObjectMapper().readTree(reply).get("result");
        ArrayList<Movie> movies = new ArrayList<Movie>();
        for (JsonNode item : result.get("movies"))
            movies.add(new Movie(item));

        // end 2 and total 5 mean that the reply holds only part of the list.
        assertEquals(2, result.get("limits").path("end").asInt());
        assertEquals(5, result.get("limits").path("total").asInt());
        assertEquals(2, movies.size());

        Movie alien = movies.get(0);
        assertEquals(7, alien.id);
        // Both id and movieId come from movieid.
        assertEquals(7, alien.movieId);
        assertEquals("Alien", alien.title);
        assertEquals("Alien 1", alien.sortTitle);
        assertEquals(1979, alien.year);
        assertEquals(8.4, alien.rating, 0.001);
        // votes stays a string, just as the reply sends it.
        assertEquals("812", alien.votes);
        // runtime is in seconds: 7020 / 60 = 117 minutes, and durationSeconds keeps 7020
        // unchanged.
        assertEquals(117, alien.runtime / 60);
        assertEquals(7020, alien.durationSeconds);
        assertEquals(Arrays.asList("Horror", "Sci-Fi"), alien.genres);
        assertEquals(Arrays.asList("Ridley Scott"), alien.directors);
        assertEquals("In space.", alien.description);
        assertEquals("/movies/alien.mkv", alien.filePath);
        // The poster comes from thumbnail and the backdrop path from art.fanart.
        assertEquals("image://poster.jpg/", alien.posterPath);
        assertEquals("image://fan.jpg/", alien.backdrop.path);
        assertEquals("image://fan.jpg/", alien.art.fanart);

        // Without a sort title the list filters on the title; without fan art there is no backdrop.
        Movie heat = movies.get(1);
        assertEquals("Heat", heat.sortTitle);
        // A missing original title reads as an empty string, not null.
        assertEquals("", heat.originalTitle);
        // An empty genre array gives an empty list, not null.
        assertEquals(0, heat.genres.size());
        assertNull(heat.backdrop);
    }
}
