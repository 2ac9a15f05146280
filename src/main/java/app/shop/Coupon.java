/*
 * Holds a coupon code and, once the server has checked it, the discount it gives. apply sends the
 * code and subtotal to checkCoupon and stores the reply's discount, type and value. It then always
 * reports to the callback, with null meaning accepted. A coupon built from saved JSON counts as
 * applied with a fixed discount.
 */
package app.shop;

import com.wl.usrapp.CouponCallback;

import org.json.JSONObject;

import java.util.ArrayList;

import callbacks.Callback;
import utils.CartService;

/**
 * A coupon code; applied once the server accepted it for a subtotal.
 */
public class Coupon {
    private final String code;
    private double discount;
    private String type;
    private double value;
    private boolean applied;

    public Coupon(String code) {
        this.code = code;
    }

    public Coupon(JSONObject data) {
        code = data.optString("couponCode");
        discount = data.optDouble("discount", 0);
        // No type is read here, so getDiscount returns this stored discount whatever the subtotal.
        applied = true;
    }

    public String getCode() {
        return code;
    }

    public boolean isApplied() {
        return applied;
    }

    /** A percentage follows the subtotal; an amount is capped at it. */
    public double getDiscount(double subtotal) {
        if ("percent".equals(type))
            return Math.round(subtotal * value) / 100.0;
        if ("amount".equals(type))
            return Math.min(value, subtotal);
        return discount;
    }

    /** The server checks the code and its minimum against the subtotal. */
    public void apply(double subtotal, final CouponCallback callback) {
        CartService.request("checkCoupon", CartService.params("storeId", ShopSettings.getStoreId(), "code", code, "subtotal", subtotal), new Callback() {
            @Override
            public void onComplete(ArrayList data, String error) {
                if (error == null) {
                    // A reply without an error is read as one JSON object, the first entry of
                    // data.
                    JSONObject reply = (JSONObject) data.get(0);
                    discount = reply.optDouble("discount", 0);
                    type = reply.optString("type");
                    value = reply.optDouble("value", 0);
                    applied = true;
                }
                // Also called on failure, when the fields keep their earlier values.
                callback.onResult(error);
            }
        });
    }

    @Override
    public String toString() {
        return "Coupon{" + code + ", discount=" + discount + "}";
    }
}
