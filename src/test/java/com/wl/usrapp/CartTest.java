/*
 * Robolectric tests that drive the cart screen the way a user reaches it. open starts at the
 * location list, opens the menu, adds items through their detail screens and launches CartActivity
 * through a kept controller. Tests can then pause and resume the cart to make it reread shared
 * cart state. Small helpers read several views into one pipe-joined string, install a geocoder
 * with a fixed answer, and reach the address popup and the checkout dialog. Each test asserts the
 * exact text the cart shows for totals, tips, delivery, pick-up, scheduling and coupons.
 */
package com.wl.usrapp;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import utils.DateFormatter;
import utils.Formatter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class CartTest extends ShopTest {
    /**
     * Set by open so a test can cycle the cart through pause and resume; every call to open
     * replaces it.
     */
    ActivityController<CartActivity> ctl;

    /** From the app's start: Downtown, these items added from the menu, the cart opened. */
    CartActivity open(String... names) {
        // The wait only peeks, so the started intent stays queued for next to take.
        Activity search = home();
        shadowOf(list(search)).performItemClick(0);
        waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
        MainActivity main = (MainActivity) next(search);
        // Menu views are built after the menu loads; until the layout has children the text search
        // would find nothing and get(0) would throw.
        waitFor(() -> main.menuLayout.getChildCount() > 0);
        for (String name : names) {
            ArrayList<View> v = new ArrayList<>();
            // The search returns every view showing the name and the first one is clicked, so
            // repeating a name adds the same product twice.
            main.menuLayout.findViewsWithText(v, name, View.FIND_VIEWS_WITH_TEXT);
            v.get(0).performClick();
            ((ItemDetailActivity) next(main)).bottomButton.performClick();
        }
        main.cartLayout.performClick();
        // Built from the intent the cart badge queued, so ctl controls this exact instance.
        ctl = Robolectric.buildActivity(CartActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        return ctl.get();
    }

    static ListView list(Activity a) {
        // Child 1 of containerLayout holds the list on both the location search and the schedule
        // screens.
        return (ListView) ((ViewGroup) a.findViewById(R.id.containerLayout)).getChildAt(1);
    }

    static String text(TextView... views) {
        // Each value is followed by "|", so expected strings end in "|" and an empty view adds
        // just "|".
        String s = "";
        for (TextView v : views)
            s += v.getText() + "|";
        return s;
    }

    static boolean checkout() {
        // Only the checkout dialog has a cardPay button, so finding it means every place-order
        // check passed.
        return dialog().findViewById(R.id.cardPay) != null;
    }

    static void geocodeTo(double lat, double lng) {
        Address a = new Address(Locale.US);
        a.setLatitude(lat);
        a.setLongitude(lng);
        // A fresh Geocoder replaces the static one, and its shadow returns the single address
        // built here; it must be installed before the cart geocodes.
        Formatter.geocoder = new Geocoder(RuntimeEnvironment.getApplication());
        shadowOf(Formatter.geocoder).setFromLocation(List.of(a));
    }

    static ListView addressList() {
        // The address picker is a popup window, so its list is found in the most recently shown
        // one.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.addressList);
    }

    @Test // job 18
    public void cartShowsTotalsEditsAndOpensLinesKeepsNotesLinksHome() {
        CartActivity c = open("Classic Burger", "Classic Burger");
        // Pick-up adds no delivery fee, so the total is subtotal plus tax: $19.00 + $1.52 (8%) =
        // $20.52.
        c.pickupTab.performClick();
        assertEquals("Downtown (2) |$19.00|$1.52|$0.00|Total $20.52 (tip $0.00)|PLACE ORDER $20.52|",
                text(c.titleText, c.subtotalText, c.taxText, c.promoDiscountText, c.totalText, c.bottomButton));
        // Row 1 is the second burger line; tapping it reopens that line for editing, carrying its
        // product id and position.
        c.cartAdapter.getView(1, null, c.itemsList).performClick();
        Intent line = shadowOf(c).getNextStartedActivity();
        assertEquals("prd_burger 1", line.getStringExtra("item_id") + " " + line.getIntExtra("position", -1));
        // Edit mode turns the button into Done and gives each row a removal control at child 1;
        // using it on row 0 leaves one burger at $9.50.
        c.editButton.performClick();
        ((ViewGroup) c.cartAdapter.getView(0, null, c.itemsList)).getChildAt(1).performClick();
        assertEquals("Done|Downtown (1) |$9.50|", text(c.editButton, c.titleText, c.subtotalText));
        c.notesInput.setText("No onions");
        // Pausing and resuming checks that the note outlives the activity's lifecycle.
        ctl.pause().resume();
        assertEquals("No onions|", text(c.notesInput));
        // The menu link in the cart header leads back to MainActivity.
        c.findViewById(R.id.alater_menu_cart_layout).performClick();
        assertEquals(".MainActivity", shadowOf(c).getNextStartedActivity().getComponent().getShortClassName());
    }

    @Test // job 19
    public void tipIsAShareOfTheSubtotalOrTheTypedAmount() {
        // The subtotal is $21.95 and its tax rounds to $1.76, which the later totals include.
        CartActivity c = open("Grilled Chicken Sandwich", "Lunch Special Bowl", "Coffee");
        c.tabSecond.performClick(); // 10% of $21.95 is 2.195: half-up on the decimal value, as the server rounds
        assertEquals("$2.20|", text(c.promoDiscountText));
        // 15% of $21.95 is 3.2925, shown as $3.29.
        c.tabThird.performClick();
        assertEquals("$3.29|", text(c.promoDiscountText));
        // 20% gives $4.39, so the order total is 21.95 + 1.76 + 4.39 = $28.10.
        c.tabFourth.performClick();
        assertEquals("$4.39|PLACE ORDER $28.10|", text(c.promoDiscountText, c.bottomButton));
        c.tabFifth.performClick();
        ((EditText) c.findViewById(R.id.tipInput)).setText("4.567");
        c.findViewById(R.id.tip_done).performClick();
        assertEquals("$4.57|Other\n$4.57|PLACE ORDER $28.28|", text(c.promoDiscountText, c.tabFifth, c.bottomButton));
        c.tabFifth.performClick();
        ((EditText) c.findViewById(R.id.tipInput)).setText(".");
        c.findViewById(R.id.tip_done).performClick(); // no number: the tip stays
        assertEquals("$4.57|", text(c.promoDiscountText));
        // The first tab means no tip.
        c.tabFirst.performClick();
        assertEquals("$0.00|", text(c.promoDiscountText));
    }

    @Test // job 20, pick-up only
    public void pickUpOnlyLocationHidesTheSummaryAndRefusesDelivery() throws Exception {
        // Editing the served store JSON before open makes the first location pick-up only.
        servedStore().getJSONArray("locations").getJSONObject(0).put("deliveryEnabled", false);
        CartActivity c = open("Fries");
        c.pickupTab.performClick();
        // With only pick-up available, the summary row is hidden.
        assertEquals(View.GONE, c.summaryRow.getVisibility());
        c.deliveryTab.performClick();
        assertEquals("Delivery is not available at this location.", dialogMessage());
    }

    @Test // job 20, delivery
    public void deliveryAddressIsAddedGeocodedRangeCheckedMinimumMet() {
        signUp("d@x.com", "pw");
        CartActivity c = open("Classic Burger");
        c.deliveryTab.performClick();
        // Index 1 of the popup list starts AddAddressActivity for a result.
        shadowOf(addressList()).performItemClick(1);
        Intent add = shadowOf(c).getNextStartedActivityForResult().intent;
        AddAddressActivity a = start(AddAddressActivity.class, add);
        int[] fields = {R.id.line1Field, R.id.cityField, R.id.stateField, R.id.zipField};
        String[] values = {"1 Elm St", "Springfield", "IL", "62701"};
        for (int i = 0; i < 4; i++)
            ((EditText) a.findViewById(fields[i])).setText(values[i]);
        a.bottomButton.performClick();
        // The geocoder answer is set after the form is submitted but before the cart receives the
        // result, which is when the cart geocodes.
        geocodeTo(39.80, -89.64);
        // The add-address result is handed back with the same intent, so it matches the pending
        // request.
        shadowOf(c).receiveResult(add, shadowOf(a).getResultCode(), null);
        waitFor(() -> dialogMessage() != null);
        assertEquals("Delivery address ' 1 Elm St, Springfield, IL 62701 ' confirmed.", dialogMessage());
        // Delivery adds a $3.99 fee; with a $9.50 subtotal the minimum is short by $5.50, so the
        // place-order button is disabled.
        assertEquals("1 Elm St\nSpringfield, IL 62701|$3.99|$3.99|You need $5.50 more for delivery|",
                text(c.addressText, c.deliveryFeeText, c.locationText, c.bottomButton));
        assertFalse(c.bottomButton.isEnabled());
        c.mapIcon.performClick();
        // The map icon opens a chooser rather than a fixed app.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(c).getNextStartedActivity().getAction());
        // Duplicating the line in the cart manager raises the subtotal to $19.00; pause and resume
        // make the screen recompute and enable the button.
        c.cartManager.items.add(c.cartManager.items.get(0));
        ctl.pause().resume();
        c.bottomButton.performClick();
        assertTrue(checkout());
        // A point farther away, picked again from the list, must be refused, and the chosen
        // address is cleared.
        geocodeTo(40.5, -89.0);
        c.deliveryTab.performClick();
        shadowOf(addressList()).performItemClick(1);
        waitFor(() -> c.cartManager.deliveryAddress == null);
        assertEquals("This address is outside the delivery range of this location.", dialogMessage());
    }

    @Test // jobs 20 (pick-up) and 21
    public void pickUpAmongSeveralLocationsIsConfirmedCurbsideNeedsVehicle() {
        signUp("p@x.com", "pw");
        CartActivity c = open("Fries");
        c.pickupTab.performClick();
        // The pick-up address line comes from the chosen location.
        assertEquals("Pick Up at: Downtown, 120 Main St, Springfield, IL 62701|", text(c.addressText));
        // Placing the order before the location is confirmed is refused; the pick-up icon confirms
        // it.
        c.bottomButton.performClick();
        assertEquals("Please confirm the Pick Up location", dialogMessage());
        c.pickupIcon.performClick();
        // Checking curbside shows the vehicle fields, which are required in order: colour first,
        // then make and model.
        c.vehicleCheck.performClick();
        c.bottomButton.performClick();
        assertEquals("Please enter vehicle color ", dialogMessage());
        c.colorInput.setText("Red");
        c.bottomButton.performClick();
        assertEquals("Please enter vehicle make and model ", dialogMessage());
        c.makeModelInput.setText("Civic");
        c.bottomButton.performClick();
        assertTrue(checkout());
        // The entered vehicle is stored on the cart manager.
        assertEquals("Civic Red", c.cartManager.getVehicle().getMakeModel() + " " + c.cartManager.getVehicle().getColor());
        // Unchecking hides the vehicle fields again.
        c.vehicleCheck.performClick();
        assertEquals(View.GONE, c.vehicleDetails.getVisibility());
    }

    void schedule(CartActivity c, String time) {
        // Idling runs the pending start of the schedule screen, so next can take it.
        shadowOf(getMainLooper()).idle();
        ScheduleOrderActivity s = (ScheduleOrderActivity) next(c);
        // The search starts at 1, so the list's first entry is never chosen; the loop stops at the
        // first time whose label ends with the wanted text.
        int i = 1;
        while (!DateFormatter.formatSchedule(s.times.get(i)).endsWith(time))
            i++;
        shadowOf(list(s)).performItemClick(i);
        // Pause and resume make the cart read the chosen time.
        ctl.pause().resume();
    }

    @Test // job 22
    public void scheduledTimeMustSuitEveryItem() {
        signUp("s@x.com", "pw");
        CartActivity c = open("Lunch Special Bowl");
        c.pickupTab.performClick();
        c.pickupIcon.performClick();
        c.changeButton.performClick();
        schedule(c, "at 9:00 PM");
        assertTrue(text(c.scheduleText).endsWith("at 9:00 PM|"));
        c.bottomButton.performClick();
        // 9:00 PM lies outside the bowl's 11:00 to 14:00 window; 12:00 PM fits and reaches
        // checkout.
        assertTrue(dialogMessage().startsWith("Lunch Special Bowl is only available from 11:00 to 14:00"));
        // Dismisses the refusal before scheduling again.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        schedule(c, "at 12:00 PM");
        c.bottomButton.performClick();
        assertTrue(checkout());
    }

    String apply(CartActivity c, String code) {
        c.couponInput.setText(code);
        c.couponToggle.performClick();
        // Returns once the toggle is unchecked (refused) or the coupon row is shown (accepted),
        // then reports any dialog text.
        waitFor(() -> !c.couponToggle.isChecked() || c.couponRow.getVisibility() == View.VISIBLE);
        return dialogMessage();
    }

    @Test // job 23
    public void couponNeedsLoginAndACodeTheServerAccepts() {
        CartActivity c = open("Classic Burger", "Classic Burger");
        // While signed out, applying a coupon opens login instead.
        apply(c, "SAVE10");
        assertEquals(".LoginActivity", shadowOf(c).getNextStartedActivity().getComponent().getShortClassName());
        signUp("c@x.com", "pw");
        // A blank code (a single space) is refused with a prompt.
        assertEquals("Please enter coupon code to apply", apply(c, " "));
        assertEquals("Invalid coupon code", apply(c, "NOPE"));
        c.pickupTab.performClick();
        // SAVE10 takes 10% of $19.00, which is -$1.90, so the total is 20.52 - 1.90 = $18.62.
        apply(c, "SAVE10");
        assertEquals("-$1.90|PLACE ORDER $18.62|", text(c.discountText, c.bottomButton));
        // Toggling off removes the coupon: the input clears, the row hides and the total returns
        // to $20.52.
        c.couponToggle.performClick();
        assertEquals("|PLACE ORDER $20.52|", text(c.couponInput, c.bottomButton));
        assertEquals(View.GONE, c.couponRow.getVisibility());
        c.pickupIcon.performClick();
        // A typed but unapplied code stops the order; the dialog's positive button applies it,
        // giving a flat -$3.00.
        c.couponInput.setText("WELCOME3");
        c.bottomButton.performClick();
        assertEquals(" Coupon code is entered but not applied", dialogMessage());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> c.couponRow.getVisibility() == View.VISIBLE);
        assertEquals("-$3.00|", text(c.discountText));
    }
}
