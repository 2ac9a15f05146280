/*
 * Robolectric tests of the payment step after the cart. cart signs in, picks the first location,
 * puts two burgers straight into the shared Cart and opens the cart from its badge; pickUp then
 * confirms pick-up so the place-order button reaches the payment dialog. checkout clicks that
 * button and returns one button from the shown dialog, idle waits for loading dialogs to close,
 * and rows flattens the orders list into one string. Tests cover adding and choosing a card, the
 * order of place-order refusals, add-card failures and Google Pay, and the @After hook resets
 * payment readiness shared across tests.
 */
package com.wl.usrapp;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentsClient;
import com.parse.ParseUser;
import com.wl.pastorder.PastOrderActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.shop.Location;
import app.shop.ShopSettings;
import constants.AppConstants;
import dialogs.LoadingDialog;
import shop.AddressBook;
import shop.Cart;
import shop.CartItem;
import shop.ShopSession;
import utils.CartService;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class CheckoutTest extends ShopTest {
    @After
    public void notReady() {
        // Readiness is static, so resetting it keeps Google Pay from carrying over into the next
        // test.
        PaymentsClient.setReadyToPay(false);
    }

    /** Signed in, Downtown chosen from the start, two burgers, the cart opened from its badge. */
    static CartActivity cart() {
        signUp("ann@x.com", "pw1");
        SearchLocationActivity search = (SearchLocationActivity) home();
        search.selectLocation((Location) ShopSettings.getLocations().get(0));
        waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
        Activity main = next(search);
        // Added to the Cart singleton directly rather than through the menu; quantity 2 makes one
        // line of two.
        Cart.getInstance().items.add(new CartItem(ShopSettings.getCurrentLocation().getMenu().getProduct("prd_burger"), 2, ""));
        click(main, R.id.cart_layout);
        return (CartActivity) next(main);
    }

    static CartActivity pickUp(CartActivity c) {
        click(c, R.id.pickupTab);
        // The icon confirms the pick-up location; without it, placing the order is refused.
        click(c, R.id.pickupIcon);
        return c;
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Waits until no progress dialog shows. */
    static void idle() {
        // Network calls show a LoadingDialog, so none showing means the reply has been handled.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof LoadingDialog && d.isShowing()));
    }

    static View checkout(CartActivity c, int button) {
        click(c, R.id.bottom_button);
        // Returns null when the dialog lacks the requested button.
        return dialog().findViewById(button);
    }

    static String started(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    static void alert(String message, Activity a, int id) {
        click(a, id);
        idle();
        assertEquals(message, dialogMessage());
    }

    static String rows(Activity a) {
        ListView list = a.findViewById(R.id.ordersList);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            // getView builds a fresh row for each position; only its TextView children are read,
            // each followed by "|".
            ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
            for (int j = 0; j < row.getChildCount(); j++)
                if (row.getChildAt(j) instanceof TextView)
                    sb.append(((TextView) row.getChildAt(j)).getText()).append('|');
        }
        return sb.toString();
    }

    static void fill(Activity card) {
        ViewGroup w = card.findViewById(R.id.cardWidget);
        // Children 0 to 2 of the card widget take the number, expiry and CVC, in that order.
        String[] in = {"4242424242424242", "12/40", "123"};
        for (int i = 0; i < 3; i++)
            ((EditText) w.getChildAt(i)).setText(in[i]);
    }

    @Test
    public void cardPaymentAddsCardPlacesOrderAndEmptiesCart() {
        CartActivity c = pickUp(cart());
        checkout(c, R.id.cardPay).performClick();
        // The add-card screen is started for a result, which is delivered back to the cart by hand
        // once the card activity finishes.
        Intent add = shadowOf(c).getNextStartedActivityForResult().intent;
        Activity card = start(AddCardDetailActivity.class, add);
        fill(card);
        click(card, R.id.bottom_button);
        waitFor(card::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(card).getResultCode());
        shadowOf(c).receiveResult(add, Activity.RESULT_OK, new Intent());
        // With a card saved, the second visit lists it by brand and last four digits.
        checkout(c, R.id.cardPay).performClick();
        RecyclerView list = c.findViewById(R.id.itemsRecyclerView);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("visa **** 4242", ((TextView) list.getChildAt(0)).getText());
        // The first click chooses the card as payment method; the second leaves none chosen, as
        // the refusal that follows shows.
        click(c, R.id.selectAllButton);
        assertNotNull(AddressBook.getPaymentMethod());
        click(c, R.id.selectAllButton);
        alert("Please select payment method", c, R.id.bottom_button);
        // Tapping the card chooses it; placing the order then finishes the cart, empties the Cart
        // singleton and opens the orders list.
        list.getChildAt(0).performClick();
        click(c, R.id.bottom_button);
        waitFor(c::isFinishing);
        assertTrue(Cart.getInstance().items.isEmpty());
        Activity orders = next(c);
        idle();
        // Two burgers at pick-up total $20.52 ($19.00 + $1.52 tax).
        assertEquals("Order #1001|Order placed|PickUp (2 items )|PickUp By: ann@x.com, . |Total: $20.52|Downtown|", rows(orders));
        Cart.getInstance().items.add(new CartItem(ShopSettings.getCurrentLocation().getMenu().getProduct("prd_cola"), 1, ""));
        CartActivity again = pickUp(start(CartActivity.class, new Intent()));
        // The wait below needs the list reloaded with a new object that is shown checked, so the
        // choice survives a reload.
        Object chosen = AddressBook.getPaymentMethod();
        checkout(again, R.id.cardPay).performClick();
        RecyclerView cards = again.findViewById(R.id.itemsRecyclerView);
        waitFor(() -> AddressBook.paymentMethods.get(0) != chosen && cards.getChildCount() == 1);
        assertTrue(((CheckedTextView) cards.getChildAt(0)).isChecked());
    }

    @Test
    public void placeOrderRefusalsAndCartRefusedByServer() {
        CartActivity c = cart();
        // Refusals come in this order: no medium chosen, then no delivery address, then
        // unconfirmed pick-up.
        alert("Please select delivery medium to proceed", c, R.id.bottom_button);
        click(c, R.id.deliveryTab);
        alert("Please select delivery address to proceed", c, R.id.bottom_button);
        click(c, R.id.pickupTab);
        alert("Please confirm the Pick Up location", c, R.id.bottom_button);
        // Readiness is off, so the dialog has no Google Pay button.
        assertNull(checkout(pickUp(c), R.id.googlePay));
        boolean[] saved = {false};
        // Saving a card through the service gives the account a card without using the add-card
        // screen.
        CartService.addCard(c, "tok_visa_4242_abc", (d, e) -> saved[0] = true);
        waitFor(() -> saved[0]);
        // The cart is emptied after the dialog is shown, so the refusal comes at payment time.
        Cart.getInstance().items.clear();
        dialog().findViewById(R.id.cardPay).performClick();
        idle();
        assertEquals("Your cart is empty", dialogMessage());
        // Once signed out, place order opens login.
        ParseUser.logOut();
        click(c, R.id.bottom_button);
        assertEquals(LoginActivity.class.getName(), started(c));
    }

    @Test
    public void addCardRefusesInvalidCardMissingKeyAndSignedOut() {
        CartActivity c = pickUp(cart());
        checkout(c, R.id.cardPay).performClick();
        Activity card = next(c);
        // Empty fields are refused as an invalid card before any key is needed.
        alert(AppConstants.INVALID_CARD, card, R.id.bottom_button);
        fill(card);
        String key = ShopSession.getStripePublishKey();
        // Without the publishable key the save fails with a generic message; the key is restored
        // before the next step.
        ShopSession.setStripePublishKey(null);
        alert("This action could not be complete.", card, R.id.bottom_button);
        ShopSession.setStripePublishKey(key);
        ParseUser.logOut();
        click(card, R.id.bottom_button);
        idle();
        assertEquals(LoginActivity.class.getName(), started(card));
    }

    static void googlePay(CartActivity c, String id) {
        checkout(c, R.id.googlePay).performClick();
        ShadowActivity.IntentForResult sheet = shadowOf(c).getNextStartedActivityForResult();
        // The payment sheet must be started with request code 42.
        assertEquals(42, sheet.requestCode);
        // The result carries payment data whose token is itself JSON text holding the id.
        shadowOf(c).receiveResult(sheet.intent, Activity.RESULT_OK, new Intent().putExtra(PaymentData.EXTRA_KEY,
                "{\"paymentMethodData\":{\"tokenizationData\":{\"token\":\"{\\\"id\\\":\\\"" + id + "\\\"}\"}}}"));
        idle();
    }

    @Test
    public void googlePayWhenReadyPaysWithReturnedToken() {
        PaymentsClient.setReadyToPay(true);
        CartActivity c = pickUp(cart());
        idle();
        // An empty token id fails payment and keeps the cart's single line.
        googlePay(c, "");
        assertEquals("Payment could not be processed", dialogMessage());
        assertEquals(1, Cart.getInstance().items.size());
        googlePay(c, "tok_visa_4242_abc");
        // A token id the server accepts finishes the cart and opens past orders.
        assertTrue(c.isFinishing());
        assertEquals(PastOrderActivity.class.getName(), started(c));
    }
}
