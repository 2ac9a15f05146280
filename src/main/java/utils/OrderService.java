/*
 * Order history calls that go straight through CartService.call, so listeners get the raw http
 * response, without request's envelope parsing, session handling or main-thread hand-off.
 */
package utils;

import http.ResponseListener;
import shop.ShopUser;

public class OrderService {
    public static void getOrder(String orderId, ResponseListener listener) {
        CartService.call("getOrder", CartService.params("orderId", orderId), listener);
    }

    public static void getOrders(ResponseListener listener) {
        // params() with no pairs sends an empty JSON object.
        CartService.call("getOrders", CartService.params(), listener);
    }

    public static void setFavorite(String orderId, boolean favorite, ResponseListener listener) {
        CartService.call("setFavorite", CartService.params("orderId", orderId, "isFavorite", favorite), listener);
    }

    /** Ordering needs a signed-in user; the automatic anonymous user does not count. */
    public static boolean isLoginRequired() {
        return ShopUser.getCurrentUser() == null;
    }
}
