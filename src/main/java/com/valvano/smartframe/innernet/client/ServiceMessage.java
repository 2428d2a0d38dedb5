/*
 * Parses one UDP reply into a map of keys and text values, with typed reads on top of it.
 */
package com.valvano.smartframe.innernet.client;

import java.util.HashMap;

/**
 * A frame's answer to the UDP scan: Key:value lines (SERVICE, Name, Id, Port, State).
 */
public final class ServiceMessage {
    private final HashMap<String, String> mValues = new HashMap<String, String>();

    ServiceMessage(String text) {
        // Splits on both \n and \r\n, so no stray \r stays at the end of a value.
        for (String line : text.split("\r?\n")) {
            int i = line.indexOf(':');
            // Lines without a colon, or starting with one, are skipped. A repeated key keeps its
            // last value.
            if (i > 0) {
                mValues.put(line.substring(0, i), line.substring(i + 1));
            }
        }
    }

    public String getString(String key) {
        return mValues.get(key);
    }

    public int getInt(String key, int def) {
        try {
            // A missing key makes trim throw, and that exception, like a parse failure, returns
            // def.
            return Integer.parseInt(mValues.get(key).trim());
        } catch (Exception e) {
            return def;
        }
    }

    @Override
    public String toString() {
        return "ServiceMessage" + mValues;
    }
}
