// Stands in for the server's com.matrixone.apps.domain.util.TransactionTriggerUtil: reads a
// transaction's history, one "<key> <event text>" record a line.
package com.matrixone.apps.domain.util;

import java.util.LinkedHashMap;
import java.util.Map;

import matrix.db.Context;

public class TransactionTriggerUtil {
    /** Each key, as written, to its events joined with "|" in the order given. */
    public static Map<String, String> parseHistory(Context context, String history) {
        Map<String, String> events = new LinkedHashMap<>();
        for (String line : history.split("\n")) {
            String[] record = line.trim().split("\\s+", 2);
            if (!record[0].isEmpty()) {
                String event = record.length > 1 ? record[1] : "";
                events.merge(record[0], event, (before, after) -> before + "|" + after);
            }
        }
        return events;
    }
}
