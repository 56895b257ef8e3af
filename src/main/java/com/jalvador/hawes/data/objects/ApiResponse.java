/*
 * Collects a parsed API reply: ValueParser items in a list and error details written through
 * setValue. initError creates the ErrorInfo and sets hasError together, and it must run before any
 * errorcode or errormessage key, since setValue writes into error directly.
 */
package com.jalvador.hawes.data.objects;

import com.jalvador.net.ValueParser;
import java.util.ArrayList;

public class ApiResponse extends ValueParser {
    public ErrorInfo error = null;
    public ArrayList<ValueParser> items = null;

    public boolean hasError = false;

    public void initError() {
        this.error = new ErrorInfo();
        this.hasError = true;
    }

    public void addItem(ValueParser item) {
        // items is null until the first addItem call.
        if(this.items == null)
            this.items = new ArrayList<>();

        this.items.add(item);
    }

    @Override
    public void setValue(String key, String value) {
        if(key == null) return;

        if(key.equalsIgnoreCase("errorcode")) {
            this.error.errorCode = concatOrDefault(this.error.errorCode, value);
            return;
        }

        if(key.equalsIgnoreCase("errormessage")) {
            this.error.errorMessage = concatOrDefault(this.error.errorMessage, value);
        }
    }


    public class ErrorInfo {
        public String errorCode;
        public String errorMessage;
    }

}
