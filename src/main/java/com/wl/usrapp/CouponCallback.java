/*
 * Carries the result of Coupon.apply back to the CartActivity that started it. It closes the
 * loading dialog passed in and updates the cart and that screen's coupon row, totals and toggle.
 */
package com.wl.usrapp;

import android.view.View;

import app.shop.Coupon;
import dialogs.LoadingDialog;
import shop.Cart;
import utils.Formatter;

/**
 * The server's answer on a coupon typed in the cart.
 */
public class CouponCallback {
    private final CartActivity activity;
    private final LoadingDialog progressDialog;
    private final Coupon coupon;

    public CouponCallback(CartActivity activity, LoadingDialog progressDialog, Coupon coupon) {
        this.activity = activity;
        this.progressDialog = progressDialog;
        this.coupon = coupon;
    }

    /** Accepted: the discount shows and the totals follow. Refused: the message, and the toggle goes off. */
    public void onResult(String error) {
        progressDialog.dismiss();
        if (error == null) {
            // The coupon joins the cart only once accepted, and before the totals are recomputed
            // so that they include it.
            Cart.getInstance().setCoupon(coupon);
            activity.couponRow.setVisibility(View.VISIBLE);
            activity.refreshTotals();
        } else {
            Formatter.showAlert(activity, "Alert!", error, "Ok").show();
            activity.couponToggle.setChecked(false);
        }
    }
}
