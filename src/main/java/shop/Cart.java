/*
 * A singleton cart holding the order lines, order type, tip, coupon, curbside vehicle, notes,
 * schedule and delivery address, and deriving amounts from them. The subtotal feeds taxes,
 * percentage tips, the coupon discount and the delivery minimum. getTotal combines these amounts,
 * each rounded by Formatter.roundAmount. buildPaymentParams turns the cart into the placeOrder
 * request, placeOrderRequest sends it through CartService and unwraps the new order's id, and
 * clearCartAfterOrder resets the per-order fields. Methods that call location() require
 * ShopSettings to have a current location.
 */
package shop;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import app.shop.Coupon;
import app.shop.CurbsideInfo;
import app.shop.Location;
import app.shop.Order;
import app.shop.ShopSettings;
import callbacks.Callback;
import callbacks.ValidationCallback;
import config.TabKeys;
import models.DeliveryAddress;
import utils.CartService;
import utils.Formatter;

/**
 * The customer's cart: its lines, the order's options and the amounts computed from them.
 */
public class Cart {
    /**
     * Created once and never reassigned, so every caller shares the same cart.
     */
    private static Cart instance = new Cart();

    /** Pick-up or delivery, chosen in the cart; null until chosen. */
    public static Order.OrderType orderType;

    public ArrayList<CartItem> items = new ArrayList<>();
    /** The typed tip, under TabKeys.TAB_FIFTH. */
    public HashMap<String, Double> discounts = new HashMap<>();
    public boolean pickUpConfirmed;
    /**
     * Null means as soon as possible. Otherwise the time is sent as epoch milliseconds under
     * scheduledAt.
     */
    public Date pickUpTime;
    public DeliveryAddress deliveryAddress;
    public boolean hasVehicle;

    /**
     * Starts as no tip, and clearCartAfterOrder sets it back to no tip.
     */
    private String tipKey = TabKeys.TAB_FIRST;
    private Coupon coupon;
    private CurbsideInfo vehicle;
    private String notes = "";
    private boolean editMode;
    private LatLng addressKey;

    public static Cart getInstance() {
        return instance;
    }

    private Location location() {
        return ShopSettings.getCurrentLocation();
    }

    /**
     * Counts units, not lines: two lines with quantities 3 and 1 give 4.
     */
    public int getItemCount() {
        int count = 0;
        for (CartItem item : items)
            count += item.getQuantity();
        return count;
    }

    public double getSubtotal() {
        double subtotal = 0;
        for (CartItem item : items)
            subtotal += item.getTotal();
        // The line totals are summed first and rounded once.
        return Formatter.roundAmount(subtotal);
    }

    public double getTaxes() {
        // Tax is charged on the subtotal before the coupon: 20.00 at a rate of 0.08 gives 1.60.
        return Formatter.roundAmount(getSubtotal() * location().getTaxRate());
    }

    public double getDeliveryFee() {
        // The fee is zero for pick-up or when no order type has been chosen.
        return orderType == Order.OrderType.Delivery ? location().getDeliveryFee() : 0;
    }

    /** The chosen tip key. */
    public String getTipKey() {
        return tipKey;
    }

    public void setTipKey(String key) {
        tipKey = key;
    }

    /** The tip for a key: none, 10/15/20% of the subtotal, or the amount typed in. */
    public double getDiscountFor(String key) {
        // Percentage tips use the subtotal before coupon and tax: 40.00 at 15% gives 6.00.
        if (TabKeys.TAB_SECOND.equals(key))
            return Formatter.roundAmount(getSubtotal() * 0.10);
        if (TabKeys.TAB_THIRD.equals(key))
            return Formatter.roundAmount(getSubtotal() * 0.15);
        if (TabKeys.TAB_FOURTH.equals(key))
            return Formatter.roundAmount(getSubtotal() * 0.20);
        // The typed amount counts only under TAB_FIFTH and only once it is stored. Any other key,
        // including TAB_FIRST, gives 0.
        if (TabKeys.TAB_FIFTH.equals(key) && discounts.containsKey(key))
            return discounts.get(key);
        return 0;
    }

    public Coupon getCoupon() {
        return coupon;
    }

    public void setCoupon(Coupon coupon) {
        this.coupon = coupon;
    }

    public boolean hasCoupon() {
        // A coupon that is set but not applied gives no discount.
        return coupon != null && coupon.isApplied();
    }

    public void clearCoupon() {
        coupon = null;
    }

    public double getCouponDiscount() {
        return hasCoupon() ? coupon.getDiscount(getSubtotal()) : 0;
    }

    public double getTotal() {
        // Example: subtotal 40.00, coupon 5.00, tax 3.20, delivery 2.00 and tip 6.00 give 46.20.
        return Formatter.roundAmount(getSubtotal() - getCouponDiscount() + getTaxes() + getDeliveryFee()
                + getDiscountFor(tipKey));
    }

    public String getInfoText() {
        return "Total " + Formatter.formatCurrency(getTotal()) + " (tip " + Formatter.formatCurrency(getDiscountFor(tipKey)) + ")";
    }

    /** What is still missing for the location's delivery minimum. */
    public double getRemainingForDelivery() {
        // Clamped at zero: a minimum of 15.00 with a subtotal of 12.50 leaves 2.50, and any
        // subtotal at or above the minimum leaves 0.
        return Math.max(0, Formatter.roundAmount(location().getDeliveryMinimum() - getSubtotal()));
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getSavedNotes() {
        return notes;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void toggleVehicle() {
        hasVehicle = !hasVehicle;
    }

    public CurbsideInfo getVehicle() {
        return vehicle;
    }

    public void setVehicle(CurbsideInfo vehicle) {
        this.vehicle = vehicle;
    }

    /** Curbside is no longer chosen. */
    public void clearSelection() {
        // Unlike clearDraft, this keeps the vehicle details that were entered.
        hasVehicle = false;
    }

    /** The vehicle details entered are dropped. */
    public void clearDraft() {
        vehicle = null;
    }

    /** The point the delivery address was found at, once inside the delivery range. */
    public LatLng getAddressKey() {
        return addressKey;
    }

    public void clearAddressKey() {
        addressKey = null;
    }

    public String getAddressNote() {
        return deliveryAddress != null ? deliveryAddress.getDisplayText(false) : null;
    }

    public double getLocationCharge() {
        return location().getDeliveryFee();
    }

    /** Inside the current location's delivery range: onSuccess; outside: onRejected("true"). */
    public void validateLocation(LatLng point, ValidationCallback callback) {
        // The point is kept as addressKey only when it is in range. Otherwise addressKey is
        // cleared, so an earlier in-range point does not linger.
        if (location().isInDeliveryRange(point)) {
            addressKey = point;
            callback.onSuccess(location().getName());
        } else {
            addressKey = null;
            callback.onRejected("true");
        }
    }

    /** The order as the server's placeOrder takes it; null when the cart can't be ordered. */
    public JSONObject buildPaymentParams() {
        ShopUser user = ShopUser.getCurrentUser();
        // Returns null early when there is no user, no lines, no order type or no current
        // location.
        if (user == null || items.isEmpty() || orderType == null || location() == null)
            return null;
        try {
            JSONArray lines = new JSONArray();
            for (CartItem item : items)
                lines.put(new JSONObject().put("productId", item.getProduct().getId())
                        .put("quantity", item.getQuantity()).put("instructions", item.getInstructions()));
            // Falls back to the username when there is no name, and to an empty string when there
            // is no phone.
            JSONObject userInfo = new JSONObject().put("name", user.getName() != null ? user.getName() : user.getUsername())
                    .put("phone", user.getPhone() != null ? user.getPhone() : "");
            // Address fields are added only for delivery with an address set. Otherwise the user
            // info carries no address.
            if (orderType == Order.OrderType.Delivery && deliveryAddress != null)
                deliveryAddress.putInto(userInfo);
            JSONObject params = new JSONObject().put("storeId", ShopSettings.getStoreId())
                    .put("locationId", location().getId()).put("orderType", orderType.name()).put("items", lines)
                    .put("tipAmount", getDiscountFor(tipKey)).put("userInfo", userInfo).put("orderInstructions", notes);
            if (hasCoupon())
                params.put("couponCode", coupon.getCode());
            // Curbside details are added only for pick-up, with curbside switched on and a vehicle
            // entered.
            if (orderType == Order.OrderType.PickUp && hasVehicle && vehicle != null)
                params.put("curbsidePickup", new JSONObject().put("vMakeModel", vehicle.getMakeModel()).put("vColor", vehicle.getColor()));
            // Left out when as soon as possible is chosen.
            if (pickUpTime != null)
                params.put("scheduledAt", pickUpTime.getTime());
            return params;
        } catch (JSONException e) {
            // Any JSONException makes the whole request null rather than partly built.
            return null;
        }
    }

    /** Places the order; the callback gets the new order's id first in the list. */
    public void placeOrderRequest(JSONObject params, final Callback callback) {
        CartService.request("placeOrder", params, new Callback() {
            @Override
            public void onComplete(ArrayList data, String error) {
                // On error the callback gets a null list along with the error text.
                ArrayList ids = null;
                if (error == null) {
                    ids = new ArrayList();
                    // Expects the first data element to be a JSONObject carrying orderId. A
                    // missing orderId yields an empty string.
                    ids.add(((JSONObject) data.get(0)).optString("orderId"));
                }
                callback.onComplete(ids, error);
            }
        });
    }

    public void clearCartAfterOrder() {
        // The order type, delivery address, vehicle, curbside choice, notes and edit mode are kept
        // for the next order.
        items.clear();
        coupon = null;
        discounts.clear();
        tipKey = TabKeys.TAB_FIRST;
        pickUpTime = null;
        pickUpConfirmed = false;
    }
}
