/*
 * Holds the orders last fetched in a shared static list. clearSession empties that list and then
 * ends the ShopSession.
 */
package app.shop;

import java.util.ArrayList;

import shop.ShopSession;

/**
 * The orders last fetched.
 */
public class OrderStore {
    public static ArrayList<Order> orders = new ArrayList<Order>();

    /** The server no longer accepts the session: sign the user out. */
    public static void clearSession() {
        orders.clear();
        ShopSession.clearSession();
    }
}
