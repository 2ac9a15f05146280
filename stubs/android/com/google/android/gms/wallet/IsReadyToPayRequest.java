// Stand-in for Google Pay's IsReadyToPayRequest: the request JSON, parsed with org.json.
package com.google.android.gms.wallet;

import org.json.JSONException;
import org.json.JSONObject;

public class IsReadyToPayRequest {
    /**
     * The JSON is dropped; the real request keeps it.
     */
    private IsReadyToPayRequest(String json) {
    }

    public static IsReadyToPayRequest fromJson(String json) {
        try {
            return new IsReadyToPayRequest(new JSONObject(json).toString());
        } catch (JSONException e) {
            return null;
        }
    }
}
