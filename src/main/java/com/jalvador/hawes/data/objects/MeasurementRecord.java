/*
 * Holds one measurement row whose fields are filled through the explicit setters, since setValue
 * ignores every key. The amount and level setters keep a number and a rounded text form in step,
 * and setDateString keeps the raw text next to the date parsed with the pattern yyyy-MM-dd.
 */
package com.jalvador.hawes.data.objects;

import com.jalvador.net.ValueParser;
import java.io.Serializable;
import java.util.Date;

public class MeasurementRecord extends ValueParser implements Serializable {
    public Date date;
    public int count = 0;
    public float amount;
    public float level;
    public String dateString = "";
    public String label = "";
    public String amountText = "";
    public String levelText = "";
    public String tag = "";
    public String code = "";
    public String key = "";

    public MeasurementRecord() {
        // date starts as the construction time, so a record whose date string was never set still
        // has a non-null date.
        date = new Date();
        amount = 0;
    }

    @Override
    public void setValue(String key, String value) {
        //do nothing
    }

    public void setDateString(String datestr) {
        this.dateString = datestr;
        this.date = parseDate(this.dateString, "yyyy-MM-dd");
    }

    public void setCount(String countstr) {
        this.count = parseInt(countstr);
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setAmount(String amountstr) {
        // Float.parseFloat throws on null or non-numeric text. Rounding goes to the nearest whole
        // number, so "12.5" gives amount 12.5 and amountText "13".
        this.amount = Float.parseFloat(amountstr);
        this.amountText = "" + Math.round(this.amount);
    }

    public void setLevel(String levelstr) {
        this.level = Float.parseFloat(levelstr);
        this.levelText = "" + Math.round(this.level);
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
