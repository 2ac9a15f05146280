// Stand-in for Google Pay's PaymentData: the JSON the payment sheet returns in its result Intent.
package com.google.android.gms.wallet;

import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds JSON from a string Intent extra, re-serialized; missing or unparseable JSON gives null.
 */
public class PaymentData {
    public static final String EXTRA_KEY = "com.google.android.gms.wallet.PaymentData";
    private final String json;

    private PaymentData(String json) {
        this.json = json;
    }

    public static PaymentData getFromIntent(Intent data) {
        String json = data == null ? null : data.getStringExtra(EXTRA_KEY);
        return json == null ? null : fromJson(json);
    }

    public static PaymentData fromJson(String json) {
        try {
            return new PaymentData(new JSONObject(json).toString());
        } catch (JSONException e) {
            return null;
        }
    }

    public String toJson() {
        return json;
    }
}
