/*
 * Holds one news feed with its category and link, filled key by key through setValue, starting
 * from the constructor's zero and empty values.
 */
package com.jalvador.hawes.data.objects;

import com.jalvador.net.ValueParser;
import java.io.Serializable;

/**
 * News feed class
 */
public class NewsFeed extends ValueParser implements Serializable {

    public int newsId;                      // Identifier of news feed
    public int categoryId;                  // Identifier of news feed category
    public String name;                     // Name of news feed
    public String categoryName;             // Name of news feed category
    public String feedLink;                 // Link of news feed

    public NewsFeed() {
        this.newsId = 0;
        this.categoryId = 0;
        this.name = "";
        this.categoryName = "";
        this.feedLink = "";
    }

    /**
     * nf_ keys are compared ignoring case. The two id keys replace their numbers with the parsed
     * value, and the three text keys pass the current string and the new value to concatOrDefault.
     * A null or unknown name changes nothing.
     */
    @Override
    public void setValue(final String name, final String value) {
        if (name == null) return;
        if (name.equalsIgnoreCase("nf_id")) {
            this.newsId = parseInt(value);
        } else if (name.equalsIgnoreCase("nf_cat_id")) {
            this.categoryId = parseInt(value);
        } else if (name.equalsIgnoreCase("nf_name")) {
            this.name = concatOrDefault(this.name, value);
        } else if (name.equalsIgnoreCase("nf_cat_name")) {
            this.categoryName = concatOrDefault(this.categoryName, value);
        } else if (name.equalsIgnoreCase("nf_feed_link")) {
            this.feedLink = concatOrDefault(this.feedLink, value);
        }
    }
}
