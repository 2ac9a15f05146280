/*
 * Builds the Google Pay request JSON from the store session and the cart. baseRequest describes
 * card payment on API version 2.0: card numbers or 3DS cryptograms on Amex, Mastercard and Visa,
 * tokenized through the Stripe gateway with the store's publishable key. loadCartJson returns that
 * base, and loadPaymentJson adds the cart total and store name. Any JSONException becomes null, so
 * callers only need to check for null.
 */
package models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

import app.shop.ShopSettings;
import shop.Cart;
import shop.ShopSession;

/**
 * Google Pay requests built from the cart: cards tokenized for the store's Stripe account.
 */
public class CartJson {

    private static JSONObject baseRequest() throws JSONException {
        JSONObject tokenization = new JSONObject().put("type", "PAYMENT_GATEWAY").put("parameters", new JSONObject()
                .put("gateway", "stripe").put("stripe:version", "2018-10-31")
                .put("stripe:publishableKey", ShopSession.getStripePublishKey()));
        JSONObject card = new JSONObject().put("type", "CARD").put("parameters", new JSONObject()
                .put("allowedAuthMethods", new JSONArray().put("PAN_ONLY").put("CRYPTOGRAM_3DS"))
                .put("allowedCardNetworks", new JSONArray().put("AMEX").put("MASTERCARD").put("VISA")))
                .put("tokenizationSpecification", tokenization);
        return new JSONObject().put("apiVersion", 2).put("apiVersionMinor", 0)
                .put("allowedPaymentMethods", new JSONArray().put(card));
    }

    /** The readiness request; null without the store's Stripe key. */
    public static JSONObject loadCartJson() {
        // Without a key the gateway parameters cannot be filled, so both requests return null.
        if (ShopSession.getStripePublishKey() == null)
            return null;
        try {
            return baseRequest();
        } catch (JSONException e) {
            return null;
        }
    }

    /** The payment-data request for the cart's total. */
    public static JSONObject loadPaymentJson() {
        // loadCartJson builds a fresh object on each call, so adding fields here never alters a
        // readiness request built elsewhere.
        JSONObject request = loadCartJson();
        if (request == null)
            return null;
        try {
            // The total is formatted with two decimals in the US locale, so the separator is
            // always a dot: 12.5 becomes "12.50". The currency is fixed to USD and the price
            // status to FINAL.
            return request.put("transactionInfo", new JSONObject().put("totalPriceStatus", "FINAL").put("currencyCode", "USD")
                    .put("totalPrice", String.format(Locale.US, "%.2f", Cart.getInstance().getTotal())))
                    .put("merchantInfo", new JSONObject().put("merchantName", ShopSettings.getStoreName()));
        } catch (JSONException e) {
            return null;
        }
    }
}
