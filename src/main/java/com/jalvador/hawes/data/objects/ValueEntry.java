/*
 * Holds one id, name and value triple, built by EntryList from each "id|name|value" record.
 */
package com.jalvador.hawes.data.objects;

public class ValueEntry {

    public String value;
    public String name;
    public int id;

    public ValueEntry() {
        value = "";
        name = "";
        id = 0;
    }

    public ValueEntry(int _id, String _name, String _value) {
        id = _id;
        value = _value;
        name = _name;
    }
}
