/*
 * Holds a time string and a text string, filled through setValue. The keys time and text are
 * compared ignoring case, and each is passed with its current value to concatOrDefault.
 */
package com.jalvador.hawes.data.objects;

import com.jalvador.net.ValueParser;
import java.io.Serializable;

public class TimedText extends ValueParser implements Serializable {

    public String time;
    public String text;

    public TimedText() {
        this.time = "";
        this.text = "";
    }

    @Override
    public void setValue(final String name, final String value) {
        if (name == null) return;
        if (name.equalsIgnoreCase("text")) {
            this.text = concatOrDefault(this.text, value);
        } else if (name.equalsIgnoreCase("time")) {
            this.time = concatOrDefault(this.time, value);
        }
    }
}
