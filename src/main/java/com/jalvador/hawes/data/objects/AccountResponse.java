/*
 * Holds a parsed account reply: a list of MeasurementRecord items plus an AccountInfo whose name
 * and country are filled through setValue. initAccount must run before setValue sees a name or
 * country key, because setValue writes into accountInfo with no null check.
 */
package com.jalvador.hawes.data.objects;

import com.jalvador.net.ValueParser;
import java.io.Serializable;
import java.util.ArrayList;

public class AccountResponse extends ValueParser implements Serializable {
    public ArrayList<MeasurementRecord> items = null;
    public AccountInfo accountInfo = null;
    public boolean loaded = false;

    public void initAccount() {
        this.accountInfo = new AccountInfo();
    }

    public void addItem(MeasurementRecord item) {
        // The list stays null until the first item is added, so an account with no records has a
        // null items field.
        if(this.items == null)
            this.items = new ArrayList<>();

        this.items.add(item);
    }

    @Override
    public void setValue(String key, String value) {
        if(key == null) return;

        if(key.equalsIgnoreCase("name")) {
            this.accountInfo.name = concatOrDefault(this.accountInfo.name, value);
            return;
        }

        if(key.equalsIgnoreCase("country")) {
            this.accountInfo.country  = concatOrDefault(this.accountInfo.country, value);
        }
    }

    public class AccountInfo {
        public String name;
        public String country;
        public String uid;
    }
}
