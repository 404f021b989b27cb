package com.ishumei.sdk.captcha.d;

import org.json.JSONObject;

import java.util.Map;

/**
 * The data that c posts: its fields, written out as JSON by toString().
 */
public class a {
    /**
     * Held as given, not copied: later changes to the map show up in the next toString().
     */
    private final Map<String, Object> fields;

    public a(Map<String, Object> fields) {
        this.fields = fields;
    }

    @Override
    public String toString() {
        return new JSONObject(fields).toString();
    }
}
