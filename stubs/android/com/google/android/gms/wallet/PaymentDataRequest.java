// Stand-in for Google Pay's PaymentDataRequest: the request JSON, parsed with org.json.
package com.google.android.gms.wallet;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentDataRequest {
    /**
     * The JSON is dropped; the real request keeps it.
     */
    private PaymentDataRequest(String json) {
    }

    public static PaymentDataRequest fromJson(String json) {
        try {
            return new PaymentDataRequest(new JSONObject(json).toString());
        } catch (JSONException e) {
            return null;
        }
    }
}
