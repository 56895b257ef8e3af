/*
 * Maps parsed key/value pairs onto a contact record. setValue compares the key case-insensitively
 * against fixed column names; the two id keys go through parseInt, and the text keys pass the
 * current field value to concatOrDefault, starting from its empty default. A null key or an
 * unknown key leaves every field unchanged.
 */
package com.jalvador.hawes.data.objects;

import com.jalvador.net.ValueParser;
import java.io.Serializable;

public class ContactData extends ValueParser implements Serializable {
    public int contactId = 0;
    public int creatorId = 0;
    public String contactDescription = "";
    public String contactPhone1 = "";
    public String contactPhone2 = "";
    public String contactEmail = "";
    public String contactName = "";


    @Override
    public void setValue(String key, String value) {
        if(key == null) return;


        // The first matching key returns at once, so each call sets at most one field.
        if(key.equalsIgnoreCase("contact_id")) {
            this.contactId = parseInt(value);
            return;
        }

        if(key.equalsIgnoreCase("creator_id")) {
            this.creatorId = parseInt(value);
            return;
        }

        if(key.equalsIgnoreCase("contact_name")) {
            this.contactName = concatOrDefault(this.contactName, value);
            return;
        }

        if(key.equalsIgnoreCase("contact_phone1")) {
            this.contactPhone1 = concatOrDefault(this.contactPhone1, value);
            return;
        }

        if(key.equalsIgnoreCase("contact_phone2")) {
            this.contactPhone2 = concatOrDefault(this.contactPhone2, value);
            return;
        }

        if(key.equalsIgnoreCase("contact_email")) {
            this.contactEmail = concatOrDefault(this.contactEmail, value);
            return;
        }

        if(key.equalsIgnoreCase("contact_description")) {
            this.contactDescription = concatOrDefault(this.contactDescription, value);
        }

    }
}
