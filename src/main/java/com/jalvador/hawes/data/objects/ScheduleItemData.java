/*
 * Maps parsed schedule item columns onto fields: the item id, its schedule id and the type and
 * info ids as integers via parseInt, and the name, info value and two recurrence texts through
 * concatOrDefault with the current field value.
 */
package com.jalvador.hawes.data.objects;

import com.jalvador.net.ValueParser;
import java.io.Serializable;

public class ScheduleItemData extends ValueParser implements Serializable {
    public int sitemId = 0;
    public String sitemName = "";
    /**
     * Read from the schedule_id key, the same key ScheduleData reads into its own scheduleId.
     */
    public int scheduleId = 0;
    public int sitemTypeId = 0;
    public int sitemInfoId = 0;
    public String sitemInfoValue = "";
    public String sitemRecurrenceInfo = "";
    public String sitemRecurrenceCode = "";


    @Override
    public void setValue(String key, String value) {
            // The key must not be null, as equalsIgnoreCase is called on it directly; keys match
            // case-insensitively, the first match returns, and an unknown key changes nothing.
            if(key.equalsIgnoreCase("sitem_id")) {
                this.sitemId = parseInt(value);
                return;
            }

            if(key.equalsIgnoreCase("sitem_name")) {
                this.sitemName = concatOrDefault(this.sitemName, value);
                return;
            }

            if(key.equalsIgnoreCase("schedule_id")) {
                this.scheduleId = parseInt(value);
                return;
            }

            if(key.equalsIgnoreCase("sitem_type_id")) {
                this.sitemTypeId = parseInt(value);
                return;
            }

            if(key.equalsIgnoreCase("sitem_info_id")) {
                this.sitemInfoId = parseInt(value);
                return;
            }

            if(key.equalsIgnoreCase("sitem_info_value")) {
                this.sitemInfoValue = concatOrDefault(this.sitemInfoValue, value);
                return;
            }

            if(key.equalsIgnoreCase("sitem_recurrenceinfo")) {
                this.sitemRecurrenceInfo = concatOrDefault(this.sitemRecurrenceInfo, value);
                return;
            }

            if(key.equalsIgnoreCase("sitem_recurrencecode")) {
                this.sitemRecurrenceCode = concatOrDefault(this.sitemRecurrenceCode, value);
            }
    }
}
