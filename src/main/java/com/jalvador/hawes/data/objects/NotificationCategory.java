/*
 * Holds a notification category's id and name, set either by the two-argument constructor or by
 * setValue from nf_cat_id and nf_cat_name; any other key is ignored.
 */
package com.jalvador.hawes.data.objects;

import com.jalvador.net.ValueParser;
import java.io.Serializable;

public class NotificationCategory extends ValueParser implements Serializable {

    public int categoryId;
    public String categoryName;

    public NotificationCategory() {
        categoryId = 0;
        categoryName = "";
    }

    public NotificationCategory(int _catId, String _catName) {
        categoryId = _catId;
        categoryName = _catName;
    }

    @Override
    public void setValue(String _key, String _value) {
        if (_key == null) return;

        if (_key.equalsIgnoreCase("nf_cat_id")) categoryId = parseInt(_value);
        else if (_key.equalsIgnoreCase("nf_cat_name")) categoryName = concatOrDefault(categoryName, _value);
    }
}
