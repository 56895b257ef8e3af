/*
 * Parses a pipe-separated text|height|width|scale string into a label and three numbers, keeping
 * the defaults 17, 30 and 1 for any part that is missing, empty or not a number.
 */
package com.jalvador.hawes.data.objects;

public class TextLayoutConfig {
    private String text = "";
    private double height = 17;
    private double width = 30;
    private double scale = 1;

    // Format: text|height|width|scale
    public TextLayoutConfig(String configStr) {
        if(configStr != null) {
            if(configStr.isEmpty()) return;

            // Text without a pipe is taken whole as the label, with default sizes.
            if(!configStr.contains("|")) {
                this.text = configStr;
                return;
            }

            String[] parts = configStr.split("\\|");
            // split drops trailing empty strings, so "|" or "||" yields no parts at all and every
            // default stays.
            if(parts.length == 0) return;

            this.text = !parts[0].isEmpty() ? parts[0] : "";
            // For "Hi|20" there is no parts[2] or parts[3]; the index error is caught, so height
            // becomes 20 while width and scale keep 30 and 1. Unparsable numbers are caught the
            // same way.
            try { this.height = !parts[1].isEmpty() ? Double.parseDouble(parts[1]) : 17.0; } catch(Exception ex) {}
            try { this.width = !parts[2].isEmpty() ? Double.parseDouble(parts[2]) : 30; } catch(Exception ex) {}
            try { this.scale = !parts[3].isEmpty() ? Double.parseDouble(parts[3]) : 1; } catch(Exception ex) {}
        }
    }

    public String getText() {
        return text;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    public double getScale() {
        return scale;
    }
}
