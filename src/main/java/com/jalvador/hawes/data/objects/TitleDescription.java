/*
 * Holds a title and description pair, filled key by key through setValue.
 */
package com.jalvador.hawes.data.objects;

import com.jalvador.net.ValueParser;
import java.io.Serializable;

/**
 * Title and description pair
 */
public class TitleDescription extends ValueParser implements Serializable {

    public String title;            // Title
    public String description;      // Description

    public TitleDescription() {
        this.title = "";
        this.description = "";
    }

    @Override
    public void setValue(final String name, final String value) {
        // Only the title and description keys, compared ignoring case, change fields. Each is
        // passed to concatOrDefault with its current value, which starts as the constructor's
        // empty string; a null name returns at once.
        if (name == null) return;
        if (name.equalsIgnoreCase("title")) {
            this.title = concatOrDefault(this.title, value);
        } else if (name.equalsIgnoreCase("description")) {
            this.description = concatOrDefault(this.description, value);
        }
    }
}
