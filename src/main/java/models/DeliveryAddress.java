/*
 * A five-part address, built from strings or from JSON. It is written back out as JSON for saving
 * or into an order's user info, checked for the parts an order needs, and formatted for display.
 * position is public and mutable, and nothing in this class sets it.
 */
package models;

import org.json.JSONObject;

/**
 * A delivery address. position is its row in the address list once selected.
 */
public class DeliveryAddress {
    public int position;
    private final String line1, line2, city, state, zip;

    public DeliveryAddress(String line1, String line2, String city, String state, String zip) {
        this.line1 = line1;
        this.line2 = line2;
        this.city = city;
        this.state = state;
        this.zip = zip;
    }

    public DeliveryAddress(JSONObject data) {
        // optString turns missing keys into empty strings, so no field is null on this path.
        this(data.optString("line1"), data.optString("line2"), data.optString("city"), data.optString("state"), data.optString("zip"));
    }

    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            // The keys are fixed strings. Any JSONException is rethrown unchecked, so callers of
            // toJson handle no checked exception.
            obj.put("line1", line1).put("line2", line2).put("city", city).put("state", state).put("zip", zip);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        return obj;
    }

    /** Fills the delivery fields of an order's user info. */
    public void putInto(JSONObject userInfo) throws org.json.JSONException {
        userInfo.put("deliveryAddLine1", line1).put("deliveryAddLine2", line2).put("deliveryCity", city)
                .put("deliveryState", state).put("deliveryZip", zip);
    }

    public boolean isValid() {
        // line2 and state may be empty, but line1, city and zip must not be.
        return !line1.isEmpty() && !city.isEmpty() && !zip.isEmpty();
    }

    /** One line; multiLine puts the city on its own line. */
    public String getDisplayText(boolean multiLine) {
        // Example: "1 Main St", "", "Town", "ST", "12345" gives "1 Main St, Town, ST 12345".
        // multiLine replaces the comma before the city with a newline.
        String first = line2.isEmpty() ? line1 : line1 + ", " + line2;
        return first + (multiLine ? "\n" : ", ") + city + ", " + state + " " + zip;
    }
}
