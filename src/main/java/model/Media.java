/*
 * Holds the media JSON, replacing a null with an empty object so that data is never null.
 */
package model;

import org.json.JSONObject;

/**
 * The store's media links; the object may be absent.
 */
public class Media {
    private final JSONObject data;

    public Media(JSONObject data) {
        this.data = data != null ? data : new JSONObject();
    }
}
