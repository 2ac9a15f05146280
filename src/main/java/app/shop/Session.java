/*
 * A singleton that, when the ordering location changes, clears the cart's confirmed pick-up,
 * delivery address and address key.
 */
package app.shop;

import shop.Cart;

/**
 * Keeps the customer's cart in line with the location being ordered from.
 */
public class Session {
    private static final Session instance = new Session();

    public static Session getInstance() {
        return instance;
    }

    /** A new location has its own pick-up place and delivery range: confirm and check again. */
    public void refreshCart() {
        Cart cart = Cart.getInstance();
        cart.pickUpConfirmed = false;
        cart.deliveryAddress = null;
        cart.clearAddressKey();
    }
}
