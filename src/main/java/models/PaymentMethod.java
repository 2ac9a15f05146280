/*
 * A saved card read from JSON. Its id becomes the token, and a label such as "visa **** 4242" is
 * returned by toString, so a list adapter shows the label. Missing fields become empty strings.
 */
package models;

import org.json.JSONObject;

/**
 * A saved card: its id is the token a payment is made with.
 */
public class PaymentMethod {
    private final String token;
    private final String label;

    public PaymentMethod(JSONObject card) {
        token = card.optString("id");
        label = card.optString("brand") + " **** " + card.optString("last4");
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return label;
    }
}
