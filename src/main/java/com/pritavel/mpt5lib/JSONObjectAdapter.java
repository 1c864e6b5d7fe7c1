package com.pritavel.mpt5lib;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter over a JSON object that returns null for missing or null values.
 */
public final class JSONObjectAdapter {
    /**
     * The JSON object.
     */
    private final JSONObject _source;

    /**
     * Gets the source JSON object.
     */
    public JSONObject getSourceObject() {
        return _source;
    }


    /**
     * Determines whether this object is empty
     */
    public boolean IsEmpty() {
        // Empty means no underlying object was supplied (null). An adapter over {} is not empty.
        return _source == null;
    }
    /**
     * Creates the JSON object adapter from JSON object.
     */
    public JSONObjectAdapter(JSONObject source) {
        _source = source;
    }

    /**
     * Gets a boolean value of JSON element with specified name.
     * @param key The key of JSON element.
     * @return The value of JSON element with specified name; null if not available.
     */
    public Boolean getBoolean(String key) throws JSONException {
        // isNull is true both for a missing key and for an explicit JSON null, so either case
        // returns null instead of throwing. A present value of an unconvertible type still reaches
        // getBoolean and throws JSONException.
        if (IsEmpty() || _source.isNull(key)) {
            return null;
        }
        return _source.getBoolean(key);
    }

    /**
     * Gets a string value of JSON element with specified name.
     * @param key The key of JSON element.
     * @return The value of JSON element with specified name; null if not available.
     */
    public String getString(String key) throws JSONException {
        if (IsEmpty() || _source.isNull(key)) {
            return null;
        }
        return _source.getString(key);
    }

    /**
     * Gets an int value of JSON element with specified name.
     * @param key The key of JSON element.
     * @return The value of JSON element with specified name; null if not available.
     */
    public Integer getInt(String key) throws JSONException {
        if (IsEmpty() || _source.isNull(key)) {
            return null;
        }
        return _source.getInt(key);
    }

    /**
     * Gets a long value of JSON element with specified name.
     * @param key The key of JSON element.
     * @return The value of JSON element with specified name; null if not available.
     */
    public Long getLong(String key) throws JSONException {
        if (IsEmpty() || _source.isNull(key)) {
            return null;
        }
        return _source.getLong(key);
    }

    /**
     * Gets a double value of JSON element with specified name.
     * @param key The key of JSON element.
     * @return The value of JSON element with specified name; null if not available.
     */
    public Double getDouble(String key) throws JSONException {
        if (IsEmpty() || _source.isNull(key)) {
            return null;
        }
        return _source.getDouble(key);
    }

    /**
     * Gets a value of JSON element with specified name.
     *
     * @param key The key of JSON element.
     * @return The value of JSON element with specified name; null if not available.
     */
    public Object getValue(String key) throws JSONException {
        if (IsEmpty() || _source.isNull(key)) {
            return null;
        }
        return _source.get(key);
    }

    /**
     * Gets UUID value of JSON element with specified name.
     *
     * @param key The key of JSON element.
     * @return UUID value of JSON element with specified name; null if not available.
     */
    public UUID getUUID(String key) throws JSONException {
        if (IsEmpty() || _source.isNull(key)) {
            return null;
        }
        // A present string that is not in UUID format makes UUID.fromString throw
        // IllegalArgumentException, not JSONException.
        return UUID.fromString(_source.getString(key));
    }

    /**
     * Gets JSON object linked to the JSON element with specified name.
     *
     * @param key The key of JSON element.
     * @return The adapter over the JSON object with specified name; an empty adapter if not available.
     */
    public JSONObjectAdapter getJSONObject(String key) throws JSONException {
        if (IsEmpty() || _source.isNull(key)) {
            // Unlike the other getters, this returns an empty adapter and never null, so lookups
            // chain: a.getJSONObject("x").getString("y") yields null when x is absent.
            return new JSONObjectAdapter(null);
        }
        return new JSONObjectAdapter(_source.getJSONObject(key));
    }

    /**
     * Gets the JSON objects of the array with specified name.
     *
     * @param key The key of JSON element.
     * @return Adapters over the array items; null if not available.
     */
    public JSONObjectAdapter[] getJSONArray(String key) throws JSONException {
        // An absent array gives null rather than an empty array, so callers must check before
        // iterating.
        if (IsEmpty() || _source.isNull(key)) {
            return null;
        }
        JSONArray collection = _source.getJSONArray(key);
        final JSONObjectAdapter[] objects = new JSONObjectAdapter[collection.length()];
        for (int i = 0; i < objects.length; i++) {
            // Each element must be a JSON object. A scalar or null entry makes getJSONObject throw
            // JSONException, which aborts the whole conversion.
            objects[i] = new JSONObjectAdapter(collection.getJSONObject(i));

        }
        return objects;
    }
}
