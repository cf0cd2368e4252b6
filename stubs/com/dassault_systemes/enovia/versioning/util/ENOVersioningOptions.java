// Stands in for the versioning services' ENOVersioningOptions: the options of a version query.
package com.dassault_systemes.enovia.versioning.util;

import java.util.EnumMap;
import java.util.Map;

public class ENOVersioningOptions {
    public enum ENOVersioningFormatOption {
        WITH_SYSTEM_ATTRIBUTES,
        WITH_ISLASTVERSION
    }

    private final Map<ENOVersioningFormatOption, Boolean> formatOptions = new EnumMap<>(ENOVersioningFormatOption.class);

    public void setFormatOptionValue(ENOVersioningFormatOption option, boolean value) {
        formatOptions.put(option, value);
    }
}
