/*
 * Reads one genre node through path, so a missing genreid gives 0, a missing label falls back to
 * title, and "" results when both are missing.
 */
package com.jalvador.hawes.data.media.genres;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.Serializable;

/**
 * A movie or TV show genre of a Kodi-shaped media engine, read from one element of
 * result.genres (keys genreid, and label or title for the name).
 */
public class Genre implements Serializable {

    public int id;
    public String name;

    public Genre(JsonNode node) {
        id = node.path("genreid").asInt();
        name = node.path("label").asText();
        if (name.isEmpty()) name = node.path("title").asText();
    }
}
