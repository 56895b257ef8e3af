/*
 * Holds a module type number and name, set either through the two-argument constructor or key by
 * key through setValue.
 */
package com.jalvador.hawes.data.objects;

import com.jalvador.net.ValueParser;
import java.io.Serializable;

/**
 * Type class for system modules.
 */
public class ModuleType2 extends ValueParser implements Serializable {

    public int moduleTypeId;        // Identifier of module type
    public String moduleTypeName;   // Name of module type

    public ModuleType2() {
        this.moduleTypeId = 0;
        this.moduleTypeName = "";
    }

    public ModuleType2(int moduleTypeId, String moduleTypeName) {
        this.moduleTypeId = moduleTypeId;
        this.moduleTypeName = moduleTypeName;
    }

    /**
     * Only module_type_id and module_type_name, compared ignoring case, change fields. The name is
     * passed to concatOrDefault with its current value, which starts as the empty string set by
     * the no-argument constructor.
     */
    @Override
    public void setValue(final String name, final String value) {
        if (name == null) return;
        if (name.equalsIgnoreCase("module_type_id")) {
            this.moduleTypeId = parseInt(value);
        } else if (name.equalsIgnoreCase("module_type_name")) {
            this.moduleTypeName = concatOrDefault(this.moduleTypeName, value);
        }
    }
}
