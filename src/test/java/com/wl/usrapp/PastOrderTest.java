/*
 * Robolectric tests of the past-orders screen. place signs a user in and places real pick-up
 * orders through the cart against the test server. fromDrawer opens Past Orders from the first
 * screen's drawer and waits for loading to end, using rows and idle from CheckoutTest. Tests cover
 * listing order, summary and colour, favourites kept by the server, a lapsed session, unreadable
 * replies, and an empty list followed by a network failure.
 */
package com.wl.usrapp;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.parse.ParseUser;
import com.sun.net.httpserver.HttpServer;
import com.wl.pastorder.PastOrderActivity;

import org.json.JSONObject;
import org.junit.Test;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;

import app.shop.Order;
import app.shop.OrderStore;
import app.shop.ShopSettings;
import config.Messages;
import shop.Cart;
import shop.CartItem;
import shop.ShopUser;

import static com.wl.usrapp.CheckoutTest.idle;
import static com.wl.usrapp.CheckoutTest.rows;
import static org.junit.Assert.*;

public class PastOrderTest extends ShopTest {
    /** Signed in; each count is a pick-up order of that many burgers placed through the cart. */
    static ArrayList<String> place(int... counts) throws Exception {
        // Store, location and user are set up here without the UI, so orders can be placed
        // directly.
        loadStore();
        boolean[] done = {false};
        ShopSettings.selectLocation((app.shop.Location) ShopSettings.getLocations().get(0), (d, e) -> done[0] = true);
        waitFor(() -> done[0]);
        // The phone number appears formatted in the order summary.
        signUp("bo@x.com", "pw1").put("phone", "2175550199");
        ArrayList<String> ids = new ArrayList<>();
        Cart cart = Cart.getInstance();
        // Every order placed here is pick-up.
        Cart.orderType = Order.OrderType.PickUp;
        for (int n : counts) {
            cart.items.add(new CartItem(ShopSettings.getCurrentLocation().getMenu().getProduct("prd_burger"), n, ""));
            // A payment token is added to the built parameters before the request.
            JSONObject params = cart.buildPaymentParams().put("paymentToken", "tok_visa_4242_abc");
            // The callback records the first element of the reply as the new order id.
            cart.placeOrderRequest(params, (d, e) -> ids.add((String) d.get(0)));
            waitFor(() -> ids.size() > 0 && ids.get(ids.size() - 1) != null);
            // Clearing the cart makes each order hold only its own burgers.
            cart.items.clear();
        }
        return ids;
    }

    /** Past Orders chosen from the drawer of the screen the app started on. */
    static Activity fromDrawer() {
        Activity home = home();
        ((ListView) home.findViewById(R.id.left_drawer)).performItemClick(null, 1, 1);
        Activity orders = next(home);
        idle();
        return orders;
    }

    @Test
    public void ordersListedWithStatusSummaryDescriptionTotalsAndLocation() throws Exception {
        place(1, 2);
        Activity a = fromDrawer();
        String by = "|PickUp By: bo@x.com, (217) 555-0199. |Total: $";
        // Newest first: #1002 with two burgers ($20.52) sits above #1001 with one ($9.50 + $0.76
        // tax = $10.26).
        assertEquals("Order #1002|Order placed|PickUp (2 items )" + by + "20.52|Downtown|"
                + "Order #1001|Order placed|PickUp (1 item )" + by + "10.26|Downtown|", rows(a));
        ListView list = a.findViewById(R.id.ordersList);
        ViewGroup row = (ViewGroup) list.getAdapter().getView(0, null, list);
        // The status text uses the BGBLUE colour.
        assertEquals(ContextCompat.getColor(a, R.color.BGBLUE), ((TextView) row.getChildAt(1)).getCurrentTextColor());
    }

    @Test
    public void starTogglesFavouriteKeptByServerAndFilterShowsIt() throws Exception {
        place(1, 2);
        Activity a = fromDrawer();
        ListView list = a.findViewById(R.id.ordersList);
        ViewGroup row = (ViewGroup) list.getAdapter().getView(1, null, list);
        // The last child of a row is the favourite star, and row 1 is order #1001.
        row.getChildAt(row.getChildCount() - 1).performClick();
        waitFor(() -> OrderStore.orders.get(1).isFavorite());
        Activity again = fromDrawer();
        again.findViewById(R.id.favoritesFilter).performClick();
        // The filter leaves only #1001.
        assertTrue(rows(again).startsWith("Order #1001|") && !rows(again).contains("#1002"));
    }

    @Test
    public void lapsedSessionSignsOut() throws Exception {
        place(1);
        // Ending the session on the server makes the next list request fail with an invalid-token
        // error, and the user is signed out.
        TestApp.server.endSession(ShopUser.getCurrentUser().getSessionToken());
        fromDrawer();
        assertEquals("Invalid session token", dialogMessage());
        assertNull(ShopUser.getCurrentUser());
        boolean[] in = {false};
        // After logging back in, the same orders load again.
        ParseUser.logInInBackground("bo@x.com", "pw1", (u, e) -> in[0] = true);
        waitFor(() -> in[0]);
        assertTrue(rows(fromDrawer()).startsWith("Order #1001|"));
    }

    @Test
    public void unreadableRepliesShownAsErrors() throws Exception {
        place(1);
        Activity a = fromDrawer();
        TestApp.server.stop();
        // A server answering every path with the two-byte body {} replaces the stopped one, so
        // each request gets a reply the app cannot read.
        HttpServer bad = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 1337), 0);
        bad.createContext("/", ex -> {
            ex.sendResponseHeaders(200, 2);
            ex.getResponseBody().write("{}".getBytes());
            ex.close();
        });
        bad.start();
        try {
            ListView list = a.findViewById(R.id.ordersList);
            ViewGroup row = (ViewGroup) list.getAdapter().getView(0, null, list);
            // Three requests in turn: toggling the star, loading the list, and loading one order
            // by id.
            Runnable[] asks = {() -> row.getChildAt(row.getChildCount() - 1).performClick(),
                    () -> start(PastOrderActivity.class, new Intent()),
                    () -> start(PastOrderActivity.class, new Intent().putExtra("orderId", "ord_1"))};
            for (Runnable ask : asks) {
                ask.run();
                waitFor(() -> Messages.unexpectedReply.equals(dialogMessage()));
                // Dismissing lets the next wait see only the new dialog.
                dialog().dismiss();
            }
        } finally {
            // Stopping in finally frees the port even if a wait fails.
            bad.stop(0);
        }
    }

    @Test
    public void emptyListThenNetworkFailureShown() throws Exception {
        // With no counts the user is signed in but has no orders, so the list is empty and no
        // error shows.
        place();
        Activity a = fromDrawer();
        assertEquals(View.VISIBLE, a.findViewById(R.id.emptyText).getVisibility());
        assertNull(dialogMessage());
        // A fresh screen opened with the server stopped reports a network error.
        TestApp.server.stop();
        start(PastOrderActivity.class, new Intent());
        idle();
        assertEquals(Messages.networkError, dialogMessage());
    }
}
