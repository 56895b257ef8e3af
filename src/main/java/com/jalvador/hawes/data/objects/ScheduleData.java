/*
 * Maps parsed schedule columns onto fields, turning the enabled flag into a boolean and the start
 * and end texts into Date values. setValue needs a non-null key, since it calls equalsIgnoreCase
 * on the key with no guard.
 */
package com.jalvador.hawes.data.objects;

import com.jalvador.net.ValueParser;
import java.io.Serializable;
import java.util.Date;

public class ScheduleData extends ValueParser implements Serializable {
    public int scheduleId = 0;
    public String scheduleName = "";
    public int childCount = 0;
    public Date startDate = null;
    public Date endDate = null;
    public boolean enabled = false;


    @Override
    public void setValue(String key, String value) {

            if(key.equalsIgnoreCase("schedule_id")) {
                this.scheduleId = parseInt(value);
                return;
            }

            if(key.equalsIgnoreCase("schedule_name")) {
                this.scheduleName = concatOrDefault(this.scheduleName, value);
                return;
            }

            if(key.equalsIgnoreCase("childcount")) {
                this.childCount = parseInt(value);
                return;
            }

            // Only a parsed value of 1 enables the schedule; 0, 2 or any other result leaves
            // enabled false.
            if(key.equalsIgnoreCase("schedule_enabled")) {
                this.enabled = parseInt(value) == 1;
                return;
            }

            if(key.equalsIgnoreCase("schedule_startdate")) {
                // Dates are not built from the current field: concatOrDefault starts from empty
                // text, an empty result clears startDate to null without parsing, and any other
                // text is parsed with the pattern yyyy-MM-dd HH:mm:ss.
                String strdate = concatOrDefault("" , value);
                if(!strdate.isEmpty())
                    this.startDate = parseDate(concatOrDefault("", value), "yyyy-MM-dd HH:mm:ss");
                else
                    this.startDate = null;
                return;
            }

            if(key.equalsIgnoreCase("schedule_enddate")) {
                // Same rule as the start date: empty text gives a null endDate.
                String strdate = concatOrDefault("" , value);
                if(!strdate.isEmpty())
                    this.endDate = parseDate(concatOrDefault("", value), "yyyy-MM-dd HH:mm:ss");
                else
                    this.endDate = null;
                return;
            }

    }
}
