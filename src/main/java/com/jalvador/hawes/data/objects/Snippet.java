/*
 * Holds one numbered text snippet, filled through setValue from the snt_id and snt_text keys.
 */
package com.jalvador.hawes.data.objects;

import com.jalvador.net.ValueParser;
import java.io.Serializable;

/**
 * Text snippet class
 */
public class Snippet extends ValueParser implements Serializable {

    public int snippetId;           // Identifier of text snippet
    public String text;             // Text of snippet

    public Snippet() {
        this.snippetId = 0;
        this.text = "";
    }

    /**
     * The id is replaced by the parsed value, and the text goes through concatOrDefault with its
     * current value; a null or other name is ignored.
     */
    @Override
    public void setValue(final String name, final String value) {
        if (name == null) return;
        if (name.equalsIgnoreCase("snt_id")) {
            this.snippetId = parseInt(value);
        } else if (name.equalsIgnoreCase("snt_text")) {
            this.text = concatOrDefault(this.text, value);
        }
    }
}
