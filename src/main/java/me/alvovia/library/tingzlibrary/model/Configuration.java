/*
 * Turns configuration JSON into an immutable interval in milliseconds, read once in the
 * constructor.
 */
package me.alvovia.library.tingzlibrary.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The library's configuration, parsed from JSON text.
 */
public final class Configuration {
    /**
     * Bundled configuration: location updates every 15 minutes.
     */
    public static final String DEFAULT_CONFIGURATION = "{\"staticLoggingTimeInterval\": 900000}";

    /**
     * Interval of the location updates, in milliseconds.
     */
    public final long staticLoggingTimeInterval;

    /**
     * Throws JSONException when the text is no JSON object or its interval is missing or no number.
     */
    public Configuration(String json) throws JSONException {
        // JSONObject.getLong also accepts a numeric string, while a non-numeric value throws
        // JSONException.
        this.staticLoggingTimeInterval = new JSONObject(json).getLong("staticLoggingTimeInterval");
    }
}
