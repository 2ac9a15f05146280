/*
 * One state change read from JSON: the state text and an optional at object. toString appends at's
 * iso field after a space, or prints the state alone when at is missing.
 */
package model;

import org.json.JSONObject;

public class OrderStateChange {
    private final String state;
    private final JSONObject at;

    public OrderStateChange(JSONObject data) {
        state = data.optString("state");
        at = data.optJSONObject("at");
    }

    @Override
    public String toString() {
        return state + (at != null ? " " + at.optString("iso") : "");
    }
}
