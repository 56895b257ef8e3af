/*
 * Parses text made of "~"-separated records, each "id|name|value", into a list of ValueEntry
 * objects.
 */
package com.jalvador.hawes.data.objects;

import java.util.ArrayList;

public class EntryList {

    ArrayList<ValueEntry> entries;

    /**
     * Leaves entries null, so getEntries returns null for this form.
     */
    public EntryList() { }

    public EntryList(String _entryList) {
        entries = new ArrayList<ValueEntry>();
        // split drops trailing empty strings, so only text made wholly of "~" gives zero parts; a
        // null argument throws before the try.
        String[] splitValue = _entryList.split("\\~");
        if (splitValue.length == 0) return;

        // A non-numeric id leaves the loop, so "1|a|b~x|c|d~3|e|f" keeps only the first entry.
        try {
            for (int i = 0; i < splitValue.length; i++) {
                String[] vList = splitValue[i].split("\\|");
                // Records without exactly three parts are skipped; "1|Low|" splits to two parts
                // because the trailing empty part is dropped.
                if (vList.length != 3) continue;
                entries.add(new ValueEntry(Integer.parseInt(vList[0]), vList[1], vList[2]));
            }
        } catch (Exception ex) {
            // dont do anything
        }
    }

    public ArrayList<ValueEntry> getEntries() { return entries; }
}
