/*
 * Holds one store location read from JSON: name, address, phone, whether pick-up and delivery are
 * offered, coordinates, delivery range, minimum, fee and tax rate. It checks delivery range
 * locally, asks the server whether it takes orders, and fetches its menu. The menu is the
 * store-wide Cart from ShopSettings when all locations share one, otherwise a Cart of its own kept
 * here until reset. That own menu is null until fetchMenu has succeeded.
 */
package app.shop;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;

import java.util.ArrayList;

import callbacks.Callback;
import utils.CartService;

/**
 * One of the store's locations, with its delivery range and menu.
 */
public class Location {
    private final String id;
    public String name;
    public String address;
    public boolean pickUpEnabled;
    private final String phone;
    private final boolean deliveryEnabled;
    private final double lat, lng, deliveryRangeMiles;
    private final double deliveryMinimum, deliveryFee, taxRate;
    private Cart menu;

    public Location(JSONObject data) {
        id = data.optString("objectId");
        name = data.optString("name");
        address = data.optString("address");
        phone = data.optString("phone");
        // Missing flags mean pick-up is offered and delivery is not.
        pickUpEnabled = data.optBoolean("pickUpEnabled", true);
        deliveryEnabled = data.optBoolean("deliveryEnabled", false);
        lat = data.optDouble("lat", 0);
        lng = data.optDouble("lng", 0);
        deliveryRangeMiles = data.optDouble("deliveryRangeMiles", 0);
        deliveryMinimum = data.optDouble("deliveryMinimum", 0);
        deliveryFee = data.optDouble("deliveryFee", 0);
        taxRate = data.optDouble("taxRate", 0);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getSubtitle() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public boolean isDeliveryAvailable() {
        return deliveryEnabled;
    }

    public boolean isPickUpOnly() {
        // True only when pick-up is on and delivery is off; with both off it is false.
        return pickUpEnabled && !deliveryEnabled;
    }

    public double getDeliveryMinimum() {
        return deliveryMinimum;
    }

    public double getDeliveryFee() {
        return deliveryFee;
    }

    public double getTaxRate() {
        return taxRate;
    }

    /** Whether a point (null: none) is within this location's delivery range. */
    public boolean isInDeliveryRange(LatLng point) {
        if (point == null)
            return false;
        float[] meters = new float[1];
        // distanceBetween writes the distance in meters into meters[0].
        android.location.Location.distanceBetween(lat, lng, point.latitude, point.longitude, meters);
        // A mile is 1609.344 meters, so a 5-mile range reaches 8046.72 m, and a range of 0 accepts
        // only the location's own point.
        return meters[0] <= deliveryRangeMiles * 1609.344;
    }

    /** Asks the server whether this location takes orders now. */
    public void validate(Callback callback) {
        // The callback receives the server's answer unchanged.
        CartService.request("validateLocation", CartService.params("storeId", ShopSettings.getStoreId(), "locationId", id), callback);
    }

    /** The menu fetched for this location: the store-wide one when all locations share it. */
    public Cart getMenu() {
        return ShopSettings.isMenuSameForAllLocations() ? ShopSettings.getCart() : menu;
    }

    public void fetchMenu(final Callback callback) {
        if (ShopSettings.isMenuSameForAllLocations()) {
            // The shared menu is fetched and held by ShopSettings, so nothing is stored here.
            ShopSettings.fetchCart(callback);
            return;
        }
        // Filled into a new Cart, so a failed fetch leaves the previous menu in place.
        final Cart cart = new Cart();
        CartService.fetchAll(ShopSettings.getStoreId(), id, cart, new Callback() {
            @Override
            public void onComplete(ArrayList data, String error) {
                if (error == null) {
                    // The store's group order is applied before the menu is published.
                    cart.setGroupIds(ShopSettings.getGroupIds());
                    menu = cart;
                }
                // Also called on failure, always with null data; callers read the menu through
                // getMenu.
                callback.onComplete(null, error);
            }
        });
    }

    /** Drops what this location fetched. */
    public void reset() {
        // A shared menu is held by ShopSettings and isn't dropped here.
        menu = null;
    }
}
