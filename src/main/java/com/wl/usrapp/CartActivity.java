/*
 * Runs the cart screen. The cart items sit in a ListView whose footer holds the totals, the
 * address, the tip tabs, the coupon, the notes and the curbside vehicle form. The user picks
 * pickup or delivery, a tip, a coupon and a payment path, either a saved card token or Google Pay,
 * and then places the order. All order state lives in the shared Cart singleton, the static
 * Cart.orderType and the static AddressBook, so the views are redrawn from that state rather than
 * kept in the activity. onCreate binds the views, creates the payments client and checks Google
 * Pay readiness. onResume reloads the cart into the views. onPause saves the notes and onStop
 * leaves edit mode. One onClick dispatches on the view id, and results from the card, address and
 * payment screens return through onActivityResult.
 */
package com.wl.usrapp;

import adapters.AddressAdapter;
import adapters.CartAdapter;
import adapters.ItemsAdapter;

import config.TabKeys;
import config.Theme;

import callbacks.Callback;
import callbacks.ValidationCallback;

import dialogs.LoadingDialog;

import models.CartJson;
import models.DeliveryAddress;
import models.PaymentMethod;
import models.PaymentSelection;

import shop.AddressBook;
import shop.Cart;
import app.shop.Coupon;
import shop.CartItem;
import app.shop.CurbsideInfo;
import app.shop.Order;
import app.shop.ShopSettings;
import shop.ShopUser;

import utils.AddressCallback;
import utils.CartService;
import utils.DateFormatter;
import utils.Formatter;
import utils.MapLauncher;
import utils.OrderService;
import utils.Toaster;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;
import com.wl.pastorder.PastOrderActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields such as bottomButton, editButton, menuButton, context, cartLayout and cartCountText are
 * not declared here, so they are inherited from DrawerBaseActivity. So is the click listener
 * interface that lets this activity be passed to setOnClickListener.
 */
public class CartActivity extends DrawerBaseActivity {

    /**
     * Footer rows found in bindViews. paymentMethodRow is bound to the round_Layout view and is
     * shown or hidden only by updateLocationRow.
     */
    LinearLayout  taxesRow, locationRow,totalRow, couponRow, paymentMethodRow;

    /**
     * Copies the notes field into the cart whenever the screen is left, so the text is back in
     * loadCart through getSavedNotes on the next resume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        saveNotes();
    }

    /**
     * Handles the answer to a permission request with code callPermissionRequest. When the first
     * result is a grant, it dials through callIntent. Any other answer, including an empty result
     * array, shows a denial toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {

            case callPermissionRequest:
                // If request is cancelled, the result arrays are empty.

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // callIntent was built when this activity object was created, so it dials the
                    // phone number the current location had at that time.
                    startActivity(callIntent);
                } else {

                    Toaster.show(context,"Permission denied !", false);
                }
                break;
        }
    }

    /**
     * Request code that onRequestPermissionsResult matches to decide that the answer concerns the
     * call permission.
     */
    private final int callPermissionRequest=1;
    /**
     * Evaluated once, when the instance is constructed, so ShopSettings.getCurrentLocation() must
     * already return a location at that point. A later change of location does not update the
     * number.
     */
    Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" +ShopSettings.getCurrentLocation().getPhone()));


    /**
     * Singleton cart shared with every other screen, so totals, tip key, coupon, address and
     * vehicle survive this activity being recreated.
     */
    final Cart cartManager = Cart.getInstance();
    /**
     * payBar is the custom-tip entry bar opened by the fifth tab. While tipOverlay is visible,
     * refreshTotals leaves the bottom button text alone.
     */
    RelativeLayout payBar, tipOverlay;
    TextView
            pickupTab, deliveryTab;


    TextView
            addressText, vehicleText, subtotalText, deliveryFeeText,
            taxText, couponInput, promoDiscountText, totalText, infoText, scheduleText, discountText
            , locationText;
    EditText
            colorInput, makeModelInput, notesInput;
    ImageView
            pickupIcon, vehicleCheck, scheduleIcon, mapIcon;

    LinearLayout vehicleDetails, vehicleRow;
    ToggleButton couponToggle;

    Button changeButton;
    /**
     * Text shown in red in addressText when delivery is chosen without a valid address. onCreate
     * sets it to addressNotSet, and the outcome of address resolution replaces it.
     */
    String addressPlaceholder = "";

    /**
     * Created anew in each loadCart and shared by every address popup. The popup's click handler
     * treats row 0 and the row after the last address as special.
     */
    AddressAdapter addressAdapter;

    /**
     * Built only by setupItemList, after a card checkout passes cart validation. onActivityResult
     * checks recyclerAdapter for null before using it.
     */
    RecyclerView itemsRecycler;
    ItemsAdapter recyclerAdapter;
    TextView selectAllButton;

    /**
     * Five tip tabs. Each is tied to one TabKeys constant through onClick and
     * highlightSelectedTab.
     */
    TextView tabFirst, tabSecond, tabThird, tabFourth, tabFifth;

    View footerView;



    /**
     * Created in onCreate for the production wallet environment. checkPaymentReady and
     * requestPayment both use it, so neither can run before onCreate.
     */
    private PaymentsClient paymentsClient;

    /**
     * Leaving the screen always drops the cart out of edit mode. This needs cartAdapter, which
     * loadCart creates in onResume, before onStop can run.
     */
    @Override
    protected void onStop() {
        super.onStop();
        exitEditMode();
    }

    /**
     * Redraws the tip tabs in full: titles first, then every tab back to white, then the accent
     * color on the tab whose key equals the cart's tip key. It ends by refreshing the promo text
     * and all totals, because the tip changes the amounts shown.
     */
    public void highlightSelectedTab() {
        setTabTitles();

        resetTabColors();

        // getTipKey must not return null, since calling equals on it would throw a
        // NullPointerException.
        String tipKey = cartManager.getTipKey();

        // The tab whose key matches the tip key is highlighted. A tip key matching no tab
        // leaves all tabs white.
        if (tipKey.equals(TabKeys.TAB_FIRST)) {
            tabFirst.setBackgroundColor(Theme.accent);
            tabFirst.setTextColor(Color.WHITE);

        } else if (tipKey.equals(TabKeys.TAB_SECOND)) {
            tabSecond.setBackgroundColor(Theme.accent);
            tabSecond.setTextColor(Color.WHITE);
        } else if (tipKey.equals(TabKeys.TAB_THIRD)) {
            tabThird.setBackgroundColor(Theme.accent);
            tabThird.setTextColor(Color.WHITE);
        } else if (tipKey.equals(TabKeys.TAB_FOURTH)) {
            tabFourth.setBackgroundColor(Theme.accent);
            tabFourth.setTextColor(Color.WHITE);
        } else if (tipKey.equals(TabKeys.TAB_FIFTH)) {
            tabFifth.setBackgroundColor(Theme.accent);
            tabFifth.setTextColor(Color.WHITE);
            tabFifth.setText(
                    getString(R.string.tab_tip,
                            TabKeys.TAB_FIFTH,
                            Formatter.formatCurrency(cartManager.getDiscountFor(TabKeys.TAB_FIFTH))
                    )
            );
        }

        updatePromoText();
        refreshTotals();
    }

    /**
     * The first tab shows only its key. The other four use the tab_tip string with their key and
     * the formatted amount from getDiscountFor, so their titles follow the current amounts each
     * time the tabs are redrawn.
     */
    public void setTabTitles() {

        tabFirst.setText(TabKeys.TAB_FIRST);
        tabSecond.setText(
                getString(R.string.tab_tip,
                        TabKeys.TAB_SECOND,
                        Formatter.formatCurrency(cartManager.getDiscountFor(TabKeys.TAB_SECOND))
                )
        );

        tabThird.setText(
                getString(R.string.tab_tip,
                        TabKeys.TAB_THIRD,
                        Formatter.formatCurrency(cartManager.getDiscountFor(TabKeys.TAB_THIRD))
                )
        );

        tabFourth.setText(
                getString(R.string.tab_tip,
                        TabKeys.TAB_FOURTH,
                        Formatter.formatCurrency(cartManager.getDiscountFor(TabKeys.TAB_FOURTH))
                )
        );

        tabFifth.setText(
                getString(R.string.tab_tip,
                        TabKeys.TAB_FIFTH,
                        Formatter.formatCurrency(cartManager.getDiscountFor(TabKeys.TAB_FIFTH))
                )
        );

    }

    /**
     * Clearing all five tabs before one is colored keeps at most one tab highlighted.
     */
    public void resetTabColors() {
        tabFirst.setBackgroundColor(Color.WHITE);
        tabSecond.setBackgroundColor(Color.WHITE);
        tabThird.setBackgroundColor(Color.WHITE);
        tabFourth.setBackgroundColor(Color.WHITE);
        tabFifth.setBackgroundColor(Color.WHITE);

        tabFirst.setTextColor(Color.BLACK);
        tabSecond.setTextColor(Color.BLACK);
        tabThird.setTextColor(Color.BLACK);
        tabFourth.setTextColor(Color.BLACK);
        tabFifth.setTextColor(Color.BLACK);

    }

    /**
     * Shows the amount that getDiscountFor returns for the current tip key, so it follows
     * whichever tab is selected.
     */
    public void updatePromoText() {
        promoDiscountText.setText(Formatter.formatCurrency(
                cartManager.getDiscountFor(cartManager.getTipKey())
                )
        );
    }

    /**
     * Keeps the base class's view lookup and only swaps the menu icon for a cart icon.
     */
    @Override
    protected void findViews() {
        super.findViews();
        menuButton.setImageResource(R.drawable.ic_cart_black);
    }

    /**
     * The pickup confirmation radio appears only for pickup orders when there is more than one
     * location. placeOrder asks for pickUpConfirmed under exactly that condition.
     */
    void setSwitch() {
        if (ShopSettings.getLocationCount() > 1 && Cart.orderType == Order.OrderType.PickUp) {
            pickupIcon.setImageResource(cartManager.pickUpConfirmed ? R.drawable.radio_checked : R.drawable.radio_unchecked);
            pickupIcon.setVisibility(View.VISIBLE);
        } else {
            pickupIcon.setVisibility(View.GONE);
        }
    }

    /**
     * For a delivery order at a location that offers delivery, a positive remaining amount turns
     * the button into a disabled shortfall message. For example, a remaining amount of 5.0 gives
     * "You need " plus the formatted 5.0 plus " more for delivery". In every other case the button
     * shows the placeOrder string with the total and is enabled. placeOrder picks its branch by
     * whether this text contains "PLACE ORDER".
     */
    public void updateOrderButton() {
        if (Cart.orderType == Order.OrderType.Delivery) {
            if (ShopSettings.getCurrentLocation().isDeliveryAvailable() == true) {
                double remaining = cartManager.getRemainingForDelivery();
                if (remaining > 0) {
                    String formattedAmount = Formatter.formatCurrency(remaining);
                    bottomButton.setText("You need " + formattedAmount + " more for delivery");
                    bottomButton.setEnabled(false);
                    return;
                }
            } else {
                // When delivery is unavailable, only the address line changes. The method still
                // falls through and enables the button.
                addressText.setText(getString(R.string.deliveryNotAvailable));
            }
        }

        bottomButton.setText(getString(R.string.placeOrder, Formatter.formatCurrency(cartManager.getTotal())));
        bottomButton.setEnabled(true);
    }

    /**
     * A null pickUpTime means the order is for as soon as possible, which shows the active clock
     * icon. Any other value is formatted as the scheduled time.
     */
    void updateScheduleText() {
        scheduleIcon.setImageResource(cartManager.pickUpTime == null ? R.drawable.clock_active : R.drawable.clock);
        scheduleText.setText(cartManager.pickUpTime == null ? "As soon as possible" : DateFormatter.formatSchedule(cartManager.pickUpTime));
    }

    /**
     * Checks every cart item's product against the chosen pickUpTime. At the first product that
     * returns an error it shows that error with a button to ScheduleOrderActivity and returns
     * false, so later items are not checked. An empty cart returns true.
     */
    boolean validateSchedule() {
        for (CartItem cartItem : (ArrayList<CartItem>) cartManager.items) {
            final String error = cartItem.getProduct().checkSchedule(cartManager.pickUpTime);
            if (error != null) {
                new AlertDialog.Builder(context)
                        .setTitle("Alert")
                        .setMessage(error)
                        .setPositiveButton("Schedule", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(context, ScheduleOrderActivity.class);
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();

                return false;
            }
        }
        return true;

    }

    /**
     * Redraws totals, the tab highlight and the location row. highlightSelectedTab itself ends
     * with refreshTotals, which also redraws the location row.
     */
    public void refreshCart() {
        refreshTotals();
        highlightSelectedTab();
        updateLocationRow();
    }

    /**
     * index is the 1-based row from the address popup. For example, row 1 selects
     * addresses.get(0). onActivityResult passes addresses.size() to pick the last address. An
     * empty book shows an alert and returns before anything changes. Otherwise the address and
     * delivery mode are set at once, the address text is resolved into a location, and the cart
     * validates that location. The outcome then sets addressPlaceholder and redraws the order
     * mode.
     */
    void selectDeliveryAddress(int index) {
        if (AddressBook.addresses.isEmpty()) {
            Formatter.showAlert(context, "No delivery address present!",
                    "Please add delivery address to proceed!",
                    "Ok").show();
            return;
        }

        // get address from book ...
        final DeliveryAddress selectedAddress = (DeliveryAddress) AddressBook.addresses.get(index - 1);
        selectAddress(selectedAddress, index);
        // Built once from the address's plain display text. The success path and the
        // resolution-failure path both show it.
        final String addressMessage = getString(R.string.addressConfirmedBegin) + "' " + selectedAddress.getDisplayText(false) + " '" + getString(R.string.addressConfirmedEnd);
        AddressCallback cb = new AddressCallback() {
            @Override
            public void onSuccess(Object location) { handleLocation((LatLng) location); }

            @Override
            public void onFailure(String error) {
                // If the text cannot be resolved, the address is dropped. The confirmation alert
                // still shows, but addressText now shows the placeholder in red.
                addressPlaceholder = getString(R.string.addressConfirmedBegin) + getString(R.string.addressConfirmedEnd);
                clearAddress();
                Formatter.showAlert(context, getString(R.string.addressAddedTitle), addressMessage, "Ok").show();
            }


            // Asks the cart whether the resolved coordinates are acceptable for delivery. The
            // answer arrives through ValidationCallback.
            public void handleLocation(LatLng location) {
                cartManager.validateLocation(location, new ValidationCallback() {
                    @Override
                    public void onSuccess(String message) {
                        String successMessage = getString(R.string.addressConfirmedBegin) + getString(R.string.addressConfirmedEnd);
                        addressPlaceholder = successMessage;
                        refreshOrderMode();
                        Formatter.showAlert(context, getString(R.string.addressAddedTitle), addressMessage, "Ok").show();
                    }

                    @Override
                    public void onRejected(String message) {
                        // Boolean.parseBoolean is true only for "true", in any case. So only that
                        // message counts as out of range and clears the address. Any other
                        // rejection text, null included, keeps the address and just redraws the
                        // order mode.
                        boolean outofrange = Boolean.parseBoolean(message);
                        if (outofrange) {
                            addressPlaceholder = getString(R.string.addressOutOfRange);
                            clearAddress();
                            new AlertDialog.Builder(context)
                                    .setTitle(getString(R.string.addressAddedTitle))
                                    .setMessage(getString(R.string.addressOutOfRange))
                                    .setNegativeButton("Ok", null).show();
                        } else {
                            refreshOrderMode();
                        }
                    }

                });
            }

        };

        // Resolution starts from the same display text the confirmation shows. Its result arrives
        // through cb.
        Formatter.resolveAddress(context, selectedAddress.getDisplayText(false), cb);
    }

    /**
     * Stores the address in the cart, records its 1-based popup row in position, and switches the
     * order to delivery before the address is resolved.
     */
    private void selectAddress(DeliveryAddress address, int index) {
        cartManager.deliveryAddress = address;
        address.position = index;
        Cart.orderType = Order.OrderType.Delivery;
    }

    /**
     * Flips the pickup-location confirmation that placeOrder requires, then redraws the radio.
     */
    void toggleAddressConfirmed() {
        cartManager.pickUpConfirmed = !cartManager.pickUpConfirmed;
        setSwitch();
    }

    /**
     * Nulling the address while the order type stays Delivery makes refreshOrderMode show
     * addressPlaceholder in red.
     */
    private void clearAddress() {
        cartManager.deliveryAddress = null;
        refreshOrderMode();
    }

    /**
     * After cartManager.toggleVehicle, the radio and the form follow hasVehicle. Turning it on
     * shows the details with the location's address as a hint, or an empty text when that address
     * is empty. Turning it off hides the form and clears the inputs, the draft and, with no
     * vehicle, the selection.
     */
    private void toggleVehicle() {
        cartManager.toggleVehicle();
        vehicleCheck.setImageResource(cartManager.hasVehicle ? R.drawable.radio_checked : R.drawable.radio_unchecked);
        if (cartManager.hasVehicle) {
            vehicleDetails.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(ShopSettings.getCurrentLocation().address)) {
                vehicleText.setText(ShopSettings.getCurrentLocation().address);
            } else {
                vehicleText.setText("");
            }
        } else {
            vehicleDetails.setVisibility(View.GONE);
            resetVehicleForm();
            clearVehicleState();
        }
    }

    /**
     * A CurbsideInfo is stored only when both color and make/model are non-empty. placeOrder
     * checks both before calling this.
     */
    private void saveVehicleInfo() {

        String color = colorInput.getText().toString();
        String makeModel = makeModelInput.getText().toString();
        if (!TextUtils.isEmpty(makeModel) && !TextUtils.isEmpty(color)) {
            cartManager.setVehicle(new CurbsideInfo(makeModel, color));
        }
    }

    /**
     * Shows the vehicle form checked and fills the inputs back from the cart's stored vehicle, if
     * there is one.
     */
    private void showVehicleDetails() {
        vehicleCheck.setImageResource(R.drawable.radio_checked);
        vehicleDetails.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(ShopSettings.getCurrentLocation().address)) {
            vehicleText.setText(ShopSettings.getCurrentLocation().address);
        } else {
            vehicleText.setText("");
        }
        if (cartManager.getVehicle() != null) {
            makeModelInput.setText(cartManager.getVehicle().getMakeModel());
            colorInput.setText(cartManager.getVehicle().getColor());
        }
    }

    /**
     * The vehicle row is offered only for pickup orders at locations with pickUpEnabled. Any other
     * order type hides it and resets the form, which also clears the typed vehicle data.
     */
    private void updateVehicleVisibility() {
        if (Cart.orderType == Order.OrderType.PickUp) {
            if (ShopSettings.getCurrentLocation().pickUpEnabled) {
                vehicleRow.setVisibility(View.VISIBLE);
                if (cartManager.hasVehicle) {
                    showVehicleDetails();
                }
            } else {
                vehicleRow.setVisibility(View.GONE);
            }
        } else {
            vehicleRow.setVisibility(View.GONE);
            resetVehicleForm();
        }
    }

    /**
     * Main redraw for the order type. It refreshes the totals, puts the summary, total and address
     * rows back to their defaults, and then styles the tabs and the address line for pickup,
     * delivery or neither. With neither chosen, the address, summary and total rows are hidden. It
     * always ends by syncing the pickup radio and the vehicle row.
     */
    private void refreshOrderMode() {
        refreshTotals();

        summaryRow.setVisibility(View.VISIBLE);
        totalRow.setVisibility(View.VISIBLE);
        addressText.setVisibility(View.VISIBLE);
        deliveryRow.setVisibility(View.GONE) ;
        addressText.setTextColor(Color.BLACK);

        if (Cart.orderType == Order.OrderType.PickUp) {

            deliveryTab.setBackgroundColor(Color.WHITE);
            deliveryTab.setTextColor(Theme.accent);

            pickupTab.setBackgroundColor(Theme.accent);
            pickupTab.setTextColor(Color.WHITE);

            addressText.setText(Formatter.formatPickUpLabel(ShopSettings.getCurrentLocation()));
            // With the argument true, the summary and total rows are hidden only at a pickup-only
            // location. Otherwise they stay as set above.
            setCheckoutVisible(true);
        } else if (Cart.orderType == Order.OrderType.Delivery) {

            deliveryRow.setVisibility(View.VISIBLE);
            deliveryFeeText.setText(Formatter.formatCurrency(cartManager.getDeliveryFee()));

            pickupTab.setBackgroundColor(Color.WHITE);
            pickupTab.setTextColor(Theme.accent);

            deliveryTab.setTextColor(Color.WHITE);
            deliveryTab.setBackgroundColor(Theme.accent);

            // An address is shown only when it exists and isValid. Otherwise the red placeholder
            // reports the last resolution outcome or that no address is set.
            if (cartManager.deliveryAddress != null && cartManager.deliveryAddress.isValid()) {

                addressText.setText(cartManager.deliveryAddress.getDisplayText(true));
            } else {
                addressText.setText(addressPlaceholder);
                addressText.setTextColor(Color.RED);
            }

            setCheckoutVisible(false);
        } else {
            deliveryTab.setBackgroundColor(Color.WHITE);
            deliveryTab.setTextColor(Theme.accent);

            pickupTab.setBackgroundColor(Color.WHITE);
            pickupTab.setTextColor(Theme.accent);

            addressText.setVisibility(View.GONE);
            summaryRow.setVisibility(View.GONE);
            totalRow.setVisibility(View.GONE) ;
        }

        setSwitch();
        updateVehicleVisibility();
    }

    /**
     * false always shows the summary and total rows. true hides them only when the current
     * location is pickup-only and otherwise leaves them as they were.
     */
    private void setCheckoutVisible(boolean visible) {
        if (!visible) {
            summaryRow.setVisibility(View.VISIBLE);

            totalRow.setVisibility(View.VISIBLE);


        } else {
            if (ShopSettings.getCurrentLocation().isPickUpOnly()) {
                summaryRow.setVisibility(View.GONE);

                totalRow.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The title is the location name with the item count in parentheses. For example, a location
     * named "Main" with 3 items gives "Main (3) ".
     */
    private void updateHeader() {
        String title = ShopSettings.getCurrentLocation().getName() + " (" + cartManager.getItemCount() + ") ";
        setTitles(title, ShopSettings.getCurrentLocation().getSubtitle());
    }

    /**
     * Must run after bindViews, because it uses footerView, the tabs, itemsList and notesInput. It
     * also assigns headerRow, which showAddressPopup reads for its vertical position.
     */
    private void applyThemeColors() {
        ((ImageView)findViewById(R.id.cart)).setColorFilter(Theme.accent);
        findViewById(R.id.counterLayout).setBackgroundColor(Theme.accent);
        headerRow = footerView.findViewById(R.id.headerRow);

        headerRow.setBackgroundColor(Theme.accent);
        deliveryTab.setBackgroundColor(Theme.accent);
        pickupTab.setBackgroundColor(Theme.accent);

        itemsList.setDivider(new ColorDrawable(Theme.accent));
        itemsList.setDividerHeight(1);

        notesInput.setBackgroundColor(Theme.inputBackground);
    }

    LinearLayout headerRow = null;

    /**
     * Shows the saved addresses in a popup placed at the window's top-start edge, at headerRow's
     * height. A touch outside closes it and redraws the order mode. Row 0 does nothing, rows 1 to
     * size select that address, and row size+1 opens AddAddressActivity for a new address with
     * request code 99. For example, with 2 addresses, row 3 is the add row.
     */
    private void showAddressPopup(View anchor) {
        LayoutInflater layoutInflater = (LayoutInflater) getBaseContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View popUpView = layoutInflater.inflate(R.layout.popup_listview, null); // inflating popup layout
        final PopupWindow popup = new PopupWindow(popUpView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        popup.setOutsideTouchable(true);
        popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popup.dismiss();
                    refreshOrderMode();
                    return true;
                }
                return false;
            }
        });

        ListView lv = popUpView.findViewById(R.id.addressList); // init listview
        lv.setAdapter(addressAdapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                if (index == AddressBook.addresses.size() + 1) {

                    Intent intent = new Intent(CartActivity.this, AddAddressActivity.class);
                    // -1 is passed as selectedIndex when the add row is tapped, while request code
                    // 99 makes onActivityResult pick the last address.
                    intent.putExtra("selectedIndex", -1);
                    startActivityForResult(intent, 99);



                } else if (index > 0) {
                    selectDeliveryAddress(index);
                    popup.dismiss();
                }




            }
        });
        // deliveryTab only supplies the window to attach to. The position is absolute, with y
        // rounded from headerRow's current Y.
        popup.showAtLocation(deliveryTab, Gravity.TOP | Gravity.START, 0, Math.round(headerRow.getY()));
    }

    LinearLayout summaryRow= null;
    LinearLayout deliveryRow = null;

    /**
     * Inflates main_content into mainlayout, adds the footer row to the cart list, and binds the
     * views. Views in the footer are looked up on footerView. Most clickable views send their
     * clicks to this activity's onClick, so their behavior lives there.
     */
    private void bindViews() {
        LinearLayout mainLayout = findViewById(R.id.mainlayout);
         View mainContent = getLayoutInflater().inflate(R.layout.main_content, null);
        mainLayout.addView(mainContent);

        payBar = findViewById(R.id.payBar);
        tipOverlay = findViewById(R.id.tipOverlay);
        TextView payButton = findViewById(R.id.payButton);
        payButton.setText("Pay " + ShopSettings.getCurrentLocation().getName());
        payButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });


        TextView removeCard = findViewById(R.id.removeCard);
        removeCard.setTextColor(Theme.accent);
        removeCard.setOnClickListener(this);

        TextView addCard = findViewById(R.id.addCard);
        addCard.setOnClickListener(this);

        itemsList = findViewById(R.id.cartListView);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        footerView = inflater.inflate(
                R.layout.row_cart_footer, null, false);
        itemsList.addFooterView(footerView);

        addressText = footerView.findViewById(R.id.textAddress);
        deliveryTab = findViewById(R.id.deliveryTab);
        pickupTab = findViewById(R.id.pickupTab);
        pickupIcon = findViewById(R.id.pickupIcon);
        pickupIcon.setColorFilter(Theme.accent);

        pickupIcon.setOnClickListener(this);
        addressText.setOnClickListener(this);

        vehicleCheck = findViewById(R.id.vehicleCheck);
        vehicleCheck.setColorFilter(Theme.accent);
        vehicleRow = findViewById(R.id.vehicleRow);
        vehicleCheck.setOnClickListener(this);
        vehicleRow.setOnClickListener(this);
        vehicleDetails = findViewById(R.id.vehicleDetails);
        vehicleText = findViewById(R.id.vehicleText);
        colorInput = findViewById(R.id.colorInput);
        makeModelInput = findViewById(R.id.makeModelInput);
        subtotalText = footerView.findViewById(R.id.subtotalText);
        infoText = footerView.findViewById(R.id.infoText);
        scheduleIcon = footerView.findViewById(R.id.scheduleIcon);
        scheduleText = footerView.findViewById(R.id.scheduleText);
        changeButton = footerView.findViewById(R.id.changeButton);
        // Underlines the schedule change button by adding a paint flag, without replacing the
        // flags already set.
        changeButton.setPaintFlags(changeButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        deliveryFeeText = footerView.findViewById(R.id.deliveryFeeText);
        taxText = footerView.findViewById(R.id.taxText);
        promoDiscountText = footerView.findViewById(R.id.promoDiscountText);
        locationText = footerView.findViewById(R.id.LocationText);
        mapIcon = findViewById(R.id.mapIcon);
        TextView taxesText = footerView.findViewById(R.id.taxesText);
        taxesText.setText("Taxes:");

        taxesRow = footerView.findViewById(R.id.taxesRow);
        deliveryRow = footerView.findViewById(R.id.deliveryRow);
        locationRow = footerView.findViewById(R.id.locationRow);
        paymentMethodRow = footerView.findViewById(R.id.round_Layout);

        totalRow = footerView.findViewById(R.id.totalRow);
        totalText = footerView.findViewById(R.id.totalText);

        couponRow = footerView.findViewById(R.id.couponRow);
        discountText = couponRow.findViewById(R.id.discountText);



        LinearLayout couponLayout = footerView.findViewById(R.id.couponLayout);
        couponInput = couponLayout.findViewById(R.id.couponInput);
        // The cursor is shown only while the coupon code is being typed. Done hides it, and
        // returning false keeps the editor's default handling of the action.
        couponInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                couponInput.setCursorVisible(true);
            }
        });
        couponInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    couponInput.setCursorVisible(false);
                }
                return false;
            }
        });


        couponToggle = couponLayout.findViewById(R.id.couponToggle);
        couponToggle.setTextColor(Theme.accent);
        Formatter.styleToggle(context, couponToggle);
        couponToggle.setOnClickListener(this);
        // Checking the toggle applies the typed code, and unchecking it removes the coupon.
        // applyCoupon and removeCoupon both call setChecked(false). That fires this listener again
        // only when the toggle was checked, which leads to one extra removeCoupon.
        couponToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    couponInput.setCursorVisible(false);
                    applyCoupon();
                } else {
                    removeCoupon();
                }
            }
        });


        notesInput = footerView.findViewById(R.id.notes);

        // Pan mode shifts the window so the focused field, such as notes, stays visible above the
        // keyboard.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        notesInput.setRawInputType(InputType.TYPE_CLASS_TEXT);


        summaryRow = footerView.findViewById(R.id.summaryRow);



        tabFirst = findViewById(R.id.tabFirst);
        tabSecond = findViewById(R.id.tabSecond);
        tabThird = findViewById(R.id.tabThird);
        tabFourth = findViewById(R.id.tabFourth);
        tabFifth = findViewById(R.id.tabFifth);

        tabFirst.setOnClickListener(this);
        tabSecond.setOnClickListener(this);
        tabThird.setOnClickListener(this);
        tabFourth.setOnClickListener(this);
        tabFifth.setOnClickListener(this);
        pickupTab.setOnClickListener(this);
        deliveryTab.setOnClickListener(this);
        bottomButton.setOnClickListener(this);
        changeButton.setOnClickListener(this);

        // Tapping the cart header area leaves for the home screen and closes this activity.
        findViewById(R.id.alater_menu_cart_layout).setOnClickListener(this);
    }

    CartAdapter cartAdapter;

    ListView itemsList;

    /**
     * Called after a card checkout passes cart validation, and it builds a new items adapter on
     * each call. The select button flips its label: a tap while it reads deSelectAll passes true
     * to setSelectAll, and any other label passes false. Showing tipOverlay at the end stops
     * refreshTotals from overwriting the pay text on the bottom button until the addCard click
     * hides it.
     */
    private void setupItemList() {
        itemsRecycler = findViewById(R.id.itemsRecyclerView);
        selectAllButton = findViewById(R.id.selectAllButton);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        itemsRecycler.setLayoutManager(layoutManager);
        recyclerAdapter = new ItemsAdapter(context, false);
        itemsRecycler.setAdapter(recyclerAdapter);

        DividerItemDecoration itemsRecyclerViewDecoration =
                new DividerItemDecoration(itemsRecycler.getContext(), layoutManager.getOrientation());
        itemsRecycler.addItemDecoration(itemsRecyclerViewDecoration);

        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (selectAllButton.getText().toString().equalsIgnoreCase(getResources().getString(R.string.deSelectAll))) {
                    selectAllButton.setText(getResources().getString(R.string.selectAll));
                    recyclerAdapter.setSelectAll(true);

                } else {
                    selectAllButton.setText(getResources().getString(R.string.deSelectAll));
                    recyclerAdapter.setSelectAll(false);

                }
            }
        });
        tipOverlay.setVisibility(View.VISIBLE);

    }

    /**
     * Starts false and becomes true only when isReadyToPay completes with true. Nothing in this
     * class sets it back. placeOrder passes it to startCheckout.
     */
    boolean paymentReady = false;

    /**
     * Builds the readiness request from CartJson. A missing JSON or a request that cannot be
     * parsed marks Google Pay not ready. Otherwise the check runs asynchronously, and an
     * ApiException leaves the flag unchanged.
     */
    private void checkPaymentReady() {

        JSONObject isReadyToPayJson = CartJson.loadCartJson();
        if (isReadyToPayJson == null) {
            paymentReady = false;
            return;
        }
        IsReadyToPayRequest request = IsReadyToPayRequest.fromJson(isReadyToPayJson.toString());
        if (request == null) {
            paymentReady = false;
            return;
        }
        Task<Boolean> task = paymentsClient.isReadyToPay(request);
        task.addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                try {
                    boolean result = task.getResult(ApiException.class);
                    if (result == true) {
                        paymentReady = true;
                    }
                } catch (ApiException exception) {
                }
            }
        });
    }

    public void goToHome() {
        startActivity(Theme.homeIntent(getApplicationContext()));
        finish();
    }

    LoadingDialog progressDialog;
    /**
     * Main-looper handler. CartService results are posted to it so the dialog and view changes run
     * on the UI thread.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Clears the code field, the toggle, the discount row and the cart's coupon, then recomputes
     * the totals and the button. When the toggle was still checked, setChecked(false) fires the
     * listener from bindViews, which runs this method once more. That nested call finds the toggle
     * unchecked and does not recurse further.
     */
    final void removeCoupon() {
        couponInput.setText("");
        couponInput.setClickable(true);
        couponInput.setCursorVisible(false);
        couponToggle.setChecked(false);
        couponRow.setVisibility(View.GONE);
        cartManager.clearCoupon();

        refreshTotals();
        updateOrderButton();
    }

    /**
     * Restores a stored coupon code. The toggle and the discount row are restored only when the
     * coupon reports isApplied. If the toggle was unchecked at that moment, setChecked(true) fires
     * the listener, which calls applyCoupon again.
     */
    private void updateCouponView() {
        Coupon coupon = cartManager.getCoupon();
        if (coupon != null) {
            couponInput.setText(coupon.getCode());
            if (coupon.isApplied()) {
                couponToggle.setChecked(true);
                couponRow.setVisibility(View.VISIBLE);
                discountText.setText("-" + Formatter.formatCurrency(cartManager.getCouponDiscount()));
            }
        }
    }

    /**
     * When login is required, the coupon is removed and the login screen opens. An empty trimmed
     * code shows an alert and unchecks the toggle. Otherwise a blocking loading dialog opens and
     * the code is checked against the current subtotal. CouponCallback receives the activity, the
     * dialog and the coupon to finish the work.
     */
    public void applyCoupon() {

        if (OrderService.isLoginRequired()){
            removeCoupon();
            openLogin();
            return;
        }

        final String code = couponInput.getText().toString().trim();
        if (code == null || code.isEmpty()) {
            Formatter.showAlert(context, "Alert!", "Please enter coupon code to apply", "Ok").show();
            couponToggle.setChecked(false);
        } else {
            final Coupon coupon = new Coupon(code);
            // This local dialog hides the progressDialog field, so the field keeps whatever it
            // held before.
            LoadingDialog progressDialog = LoadingDialog.show(context, "", false, false, null);
            coupon.apply(cartManager.getSubtotal(), new CouponCallback(this, progressDialog, coupon));
        }

    }

    /**
     * Empties both the cart's notes and the field, so a later saveNotes cannot write the old text
     * back.
     */
    private void clearNotes() {
        cartManager.setNotes("");
        notesInput.setText("");
    }



    void openLogin() {
        startActivity(new Intent(this, LoginActivity.class));
    }

    /**
     * Request code 100 is shared with the removeCard click. onActivityResult then refreshes the
     * item list.
     */
    void openAddCard() {
        startActivityForResult(new Intent(this, AddCardDetailActivity.class), 100);
    }

    /**
     * Code 99 with OK means an address was added. The list is refreshed and the last address in
     * the book is selected, and the method returns early. Code 100 with OK redraws the item list
     * if it exists. The Google Pay code 42 with OK extracts the gateway token and charges it
     * without a customer id.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 99) {
            if (resultCode == RESULT_OK) {
                addressAdapter.notifyDataSetChanged();
                selectDeliveryAddress(AddressBook.addresses.size());
                return;
            }
        }
        if(requestCode == 100){
            if (resultCode == RESULT_OK){
                if (recyclerAdapter != null) {
                    recyclerAdapter.notifyDataSetChanged();
                }

            }
        }
        switch (requestCode) {
            // value passed in AutoResolveHelper
            case LOAD_PAYMENT_DATA_REQUEST_CODE:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        PaymentData paymentData = PaymentData.getFromIntent(data);
                        String paymentJson = paymentData.toJson();

                        try {
                            JSONObject jsonParams = new JSONObject(paymentJson);
                            // The result has the shape paymentMethodData.tokenizationData.token.
                            // The token itself is a JSON string whose "id" field is the value
                            // charged, so it is parsed a second time. Any parse failure only
                            // prints the stack trace, and no payment is sent.
                            JSONObject tokenizationData = jsonParams
                                    .getJSONObject("paymentMethodData")
                                    .getJSONObject("tokenizationData");

                            String gatewayToken = tokenizationData.getString("token");
                            JSONObject gatewayObject = new JSONObject(gatewayToken);

                            String token = gatewayObject.getString("id");
                            submitPayment(token, false);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        break;
                    case Activity.RESULT_CANCELED:
                        break;
                    case AutoResolveHelper.RESULT_ERROR:
                        // The error status is read from the intent, but the result is not used or
                        // shown.
                        AutoResolveHelper.getStatusFromIntent(data);
                        break;
                }
                break;
        }
    }

    /**
     * The id tests are separate ifs, not an else chain, so one click can match more than one
     * block. For example, a tap on textAddress while the order is a delivery first toggles the
     * pickup confirmation and then opens the address popup. The delivery block and the login
     * branch in the cardPay block return early and skip the tests after them.
     */
    @Override
    public void onClick(View v) {

        // Hides the tip overlay and rewrites the bottom button as the place-order or shortfall
        // text.
        if (v.getId() == R.id.addCard){
            updateOrderButton();
            tipOverlay.setVisibility(View.GONE);
        }
        if (v.getId() == R.id.pickupIcon || v.getId() == R.id.textAddress){
            toggleAddressConfirmed();
        }

        if (v.getId() == R.id.vehicleCheck || v.getId() == R.id.vehicleRow) {
            toggleVehicle();
        }
        if (v.getId() == R.id.removeCard) {
            startActivityForResult(new Intent(context, AddCardDetailActivity.class), 100);
        }

        if (v.getId() == R.id.alater_menu_cart_layout){
            startActivity(Theme.homeIntent(context));
            finish();
        }
        if (v.getId() == R.id.bottom_button) {
            if (ShopUser.getCurrentUser() != null) {
                placeOrder();
            } else {
                openLogin();
            }
        }

    // && binds tighter than ||. So this runs for the delivery tab, or for textAddress while the
    // order is already a delivery. The tip resets to the fourth tab. If delivery is unavailable,
    // the order type stays Delivery and the method returns after an alert.
    if (v.getId() == R.id.deliveryTab || Cart.orderType == Order.OrderType.Delivery && v.getId() == R.id.textAddress) {
        Cart.orderType = Order.OrderType.Delivery;
        cartManager.setTipKey(TabKeys.TAB_FOURTH);
        highlightSelectedTab();

        if (!ShopSettings.getCurrentLocation().isDeliveryAvailable()) {
            Formatter.showAlert(context, "Alert!", getString(R.string.deliveryNotAvailable), "Ok").show();
            refreshOrderMode();
            return;
        }
        if (OrderService.isLoginRequired()) {
            openLogin();
            return;
        } else {
            // The address book is refreshed before the popup opens. The popup reads it through the
            // addressAdapter created in loadCart.
            AddressBook.refreshAddresses();
            showAddressPopup(v);
        }
    }

        // Choosing pickup resets the tip to the first tab before the order mode is redrawn.
        if (v.getId() == R.id.pickupTab) {
            Cart.orderType = Order.OrderType.PickUp;

            cartManager.setTipKey(TabKeys.TAB_FIRST);
            highlightSelectedTab();
            refreshOrderMode();
        }

        if (v.getId()== R.id.footer) {
            Formatter.hideKeyboard();

        }

        if(v.getId() == R.id.googlePay){

            Formatter.hideKeyboard();
            requestPayment(v);


        }else if(v.getId() == R.id.cardPay){
            Formatter.hideKeyboard();
            if (OrderService.isLoginRequired()) {
                openLogin();
                return;
            }else {
                // With no stored customer id, the user is first sent to add a card. Otherwise the
                // cart is validated on the server behind a loading dialog.
                if (ShopUser.getCurrentUser().getCustomerId() == null){
                    openAddCard();
                    return;
                }else {
                    progressDialog = LoadingDialog.show(context, "", false, false, null);

                    CartService.validateCart(new Callback() {
                        @Override
                        public void onComplete(ArrayList list, final String error) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                    if (error == null) {
                                        // After validation, the button shows the payTotal text.
                                        // placeOrder takes its payment branch whenever this text
                                        // lacks "PLACE ORDER". setupItemList then shows
                                        // tipOverlay, which keeps refreshTotals from replacing
                                        // this text.
                                        bottomButton.setText(getString(R.string.payTotal, Formatter.formatCurrency(cartManager.getTotal())));
                                        setupItemList();


                                    } else {
                                        Formatter.showAlert(context, "Error", error, "Ok").show();

                                    }
                                }
                            });
                        }
                    });
                }

            }
        }

        if (v.getId() == R.id.changeButton){
            startActivity(new Intent(context, ScheduleOrderActivity.class));

        }

        if (v.getId() == R.id.tabFirst) {
            cartManager.setTipKey(TabKeys.TAB_FIRST);
            highlightSelectedTab();
        }

        if (v.getId() == R.id.tabSecond) {
            cartManager.setTipKey(TabKeys.TAB_SECOND);
            highlightSelectedTab();
        }

        if (v.getId() == R.id.tabThird) {
            cartManager.setTipKey(TabKeys.TAB_THIRD);
            highlightSelectedTab();
        }

        if (v.getId() == R.id.tabFourth) {
            cartManager.setTipKey(TabKeys.TAB_FOURTH);
            highlightSelectedTab();
        }

        // Opens the custom tip bar, focuses its input and asks for the keyboard. The Done listener
        // is set again on each tap, replacing the earlier one.
        if (v.getId() == R.id.tabFifth) {
            payBar.setVisibility(View.VISIBLE);
            TextView textView = findViewById(R.id.cartTipTitle);
            textView.setText(this.cartManager.getInfoText());

            final EditText tipInput = findViewById(R.id.tipInput);
            tipInput.requestFocus();

            findViewById(R.id.tip_done).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String amt = tipInput.getText().toString();
                    double tipAmount = 0.0;
                    // Empty input, or input that is no number (such as a lone "."), leaves the
                    // previous tip and tip key unchanged and just closes the bar. The amount is
                    // rounded before it is stored as the fifth tab's discount.
                    if (!amt.isEmpty()) {
                        try {
                            tipAmount = Formatter.roundAmount(Double.parseDouble(amt));
                            cartManager.setTipKey(TabKeys.TAB_FIFTH);
                            // The rounded amount is stored under the fifth tab's key in the cart's
                            // discounts map, and the tip key is switched before the tabs are
                            // redrawn.
                            cartManager.discounts.put(TabKeys.TAB_FIFTH, tipAmount);

                            highlightSelectedTab();
                        } catch (NumberFormatException e) {
                            // not a number: kept as for empty input
                        }
                    }

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    payBar.setVisibility(View.GONE);
                }
            });

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(tipInput, InputMethodManager.SHOW_IMPLICIT);
        }

    }


    /**
     * The cart's edit flag and the button label change together. toggleEditMode reads the label to
     * decide the direction, and the adapter is notified so the rows redraw for the mode.
     */
    void enterEditMode() {
        cartManager.setEditMode(true);
        editButton.setText("Done");
        cartAdapter.notifyDataSetChanged();
    }



    void exitEditMode() {
        cartManager.setEditMode(false);
        editButton.setText("Edit");
        cartAdapter.notifyDataSetChanged();
    }

    /**
     * Overrides the base class hook. A label of exactly "Edit" enters edit mode, and any other
     * label leaves it.
     */
    @Override
    protected void toggleEditMode() {
        if (editButton.getText().toString().equals("Edit")) {
            enterEditMode();
        } else {
            exitEditMode();
        }
    }

    /**
     * Only for delivery orders, it shows the fee row and writes the current fee. It never hides
     * the row. refreshOrderMode does that before calling here.
     */
    private void updateDeliveryInfo() {
        if (Cart.orderType == Order.OrderType.Delivery) {
            if (deliveryRow.getVisibility() == View.GONE) {
               deliveryRow.setVisibility(View.VISIBLE) ;
            }

            deliveryFeeText.setText(Formatter.formatCurrency(cartManager.getDeliveryFee()));
        }
    }

    private void saveNotes() {
        String notes = notesInput.getText().toString();
        cartManager.setNotes(notes);
    }

    /**
     * Rewrites every money field from the cart. infoText gets the total and totalText gets
     * getInfoText. The coupon discount is rewritten only when a coupon exists and hasCoupon is
     * true, and otherwise keeps its old text. The bottom button is updated only while tipOverlay
     * is hidden.
     */
    public void refreshTotals() {
        updateDeliveryInfo();
        subtotalText.setText(Formatter.formatCurrency(cartManager.getSubtotal()));
        infoText.setText(Formatter.formatCurrency(cartManager.getTotal()));
        taxText.setText(Formatter.formatCurrency(cartManager.getTaxes()));
        if (cartManager.getCoupon() != null && cartManager.hasCoupon()) {
            discountText.setText("-" + Formatter.formatCurrency(cartManager.getCouponDiscount()));
        }
        totalText.setText(cartManager.getInfoText());

        updateHeader();
        if (tipOverlay.getVisibility() == View.GONE) {
            updateOrderButton();
        }
        updatePromoText();
        updateLocationRow();

    }

    /**
     * When the current location reports the cart's address key as in delivery range, it shows
     * paymentMethodRow with the location charge. In that case the map icon appears only for a
     * non-empty address note, and tapping it opens MapLauncher for that note. Out of range, the
     * row is hidden.
     */
    private void updateLocationRow(){
        if (ShopSettings.getCurrentLocation().isInDeliveryRange(cartManager.getAddressKey())) {
            paymentMethodRow.setVisibility(View.VISIBLE);
            mapIcon.setVisibility(TextUtils.isEmpty(cartManager.getAddressNote()) ? View.GONE : View.VISIBLE);
            // mutate gives this icon its own drawable state, so the green tint does not spread to
            // other views that share the same drawable.
            mapIcon.getDrawable().mutate().setColorFilter(getResources().getColor(R.color.green), PorterDuff.Mode.SRC_IN);
            locationText.setText(Formatter.formatCurrency(cartManager.getLocationCharge()));
            mapIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String address = cartManager.getAddressNote();
                    MapLauncher mapLauncher = new MapLauncher(CartActivity.this,address);
                    mapLauncher.show(mapIcon,true);
                }
            });
        } else {
            paymentMethodRow.setVisibility(View.GONE);
        }

    }

    /**
     * Takes one of two paths, chosen by the bottom button text. With "PLACE ORDER", it checks in
     * order that an order type is chosen, that a delivery address is valid, that the pickup
     * location is confirmed when required, the vehicle fields, that no coupon code is left
     * unapplied, and the schedule. Only then does it start checkout with paymentReady. With any
     * other text, it charges the saved payment method.
     */
    void placeOrder() {
        if (this.bottomButton.getText().toString().contains("PLACE ORDER")) {
            if (Cart.orderType == Order.OrderType.PickUp || Cart.orderType == Order.OrderType.Delivery) {
                if (Cart.orderType == Order.OrderType.Delivery && (this.cartManager.deliveryAddress == null || !this.cartManager.deliveryAddress.isValid())) {
                    Formatter.showAlert(this.context, "Alert!", "Please select delivery address to proceed", "Ok").show();
                } else if (ShopSettings.getLocationCount() <= 1 || Cart.orderType != Order.OrderType.PickUp || this.cartManager.pickUpConfirmed) {
                    if (this.cartManager.hasVehicle) {
                        if (TextUtils.isEmpty(this.colorInput.getText().toString())) {
                            Formatter.showAlert(this.context, "Alert!", "Please enter vehicle color ", "Ok").show();
                            return;
                        } else if (TextUtils.isEmpty(this.makeModelInput.getText().toString())) {
                            Formatter.showAlert(this.context, "Alert!", "Please enter vehicle make and model ", "Ok").show();
                            return;
                        } else {
                            this.saveVehicleInfo();
                        }
                    }
                    // Checkout goes ahead when the coupon field is empty or the cart holds a
                    // coupon. For example, a typed "SAVE" that was never applied leaves hasCoupon
                    // false and opens the dialog below.
                    if (this.couponInput.getText() == null || this.couponInput.getText().toString().isEmpty() || this.cartManager.hasCoupon()) {
                        if (this.validateSchedule()) {
                            Formatter.startCheckout(this, this, this.paymentReady);
                        }
                        return;
                    }
                    new AlertDialog.Builder(this).setTitle("Alert").setMessage(" Coupon code is entered but not applied").setPositiveButton("Apply Coupon", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int n) {
                            // Through the listener set in bindViews, checking the toggle runs
                            // applyCoupon with the typed code.
                            CartActivity.this.couponToggle.setChecked(true);
                        }
                    }).setNegativeButton("Remove Coupon", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int n) {
                            CartActivity.this.removeCoupon();
                        }
                    }).show();
                    return;
                } else {
                    Formatter.showAlert(this.context, "Alert!", "Please confirm the Pick Up location", "Ok").show();
                }
            } else {
                Formatter.showAlert(this.context, "Alert!", "Please select delivery medium to proceed", "Ok").show();
            }
        } else {
            PaymentMethod paymentMethod = AddressBook.getPaymentMethod();
            // A payment selection of type None, or no stored payment method, stops the order
            // before anything is sent.
            if (AddressBook.getPaymentSelection().getType() == PaymentSelection.Type.None || paymentMethod == null) {
                Formatter.showAlert(this.context, "Error", "Please select payment method", "Ok").show();
                return;
            }
            this.submitPayment(paymentMethod.getToken(), true);
        }
    }



    /**
     * Builds the Google Pay request from CartJson and does nothing if either step yields null.
     * resolveTask shows the payment sheet, and the result returns to onActivityResult under
     * LOAD_PAYMENT_DATA_REQUEST_CODE.
     */
    public void requestPayment(View view) {
        JSONObject paymentDataRequestJson =  CartJson.loadPaymentJson();
        if (paymentDataRequestJson == null) {
            return;
        }
        PaymentDataRequest request =
                PaymentDataRequest.fromJson(paymentDataRequestJson.toString());
        if (request != null) {
            AutoResolveHelper.resolveTask(
                    paymentsClient.loadPaymentData(request),
                    this,
                    LOAD_PAYMENT_DATA_REQUEST_CODE);
        }
    }

    /**
     * Saves the notes first so they are part of the order parameters. It then adds the payment
     * token and, when save is true, the user's customer id, and sends the order behind a loading
     * dialog. On success it clears the cart, the notes, the vehicle form and the selection, opens
     * PastOrderActivity with the first returned value as orderId, and finishes. A server error
     * shows an alert and keeps the cart.
     */
    void submitPayment(String token, Boolean save) {
        if (OrderService.isLoginRequired()) {
            openLogin();
            return;
        }

        saveNotes();
        JSONObject param = cartManager.buildPaymentParams();
        // A null from buildPaymentParams stops the order with a support alert and a debug log
        // line.
        if (param == null) {
            Formatter.showAlert(context, "Alert!", "Something went wrong, please contact support.", "Ok").show();
            Log.d("CartCollection", "getParam() returns null");
            return;
        }
        try {
            param.put("paymentToken", token);
            if (save) {
                param.put("customerId", ShopUser.getCurrentUser().getCustomerId());
            }
            if (OrderService.isLoginRequired()) {
                openLogin();
            } else {
                final LoadingDialog progressDialog = LoadingDialog.show(context, "", false,
                        false, null);

                cartManager.placeOrderRequest(param, new Callback() {
                    @Override
                    public void onComplete(ArrayList list, String error) {
                        progressDialog.dismiss();
                        if (error != null) {
                            Formatter.showAlert(context, "Error", error, "Ok").show();
                        } else {
                            cartManager.clearCartAfterOrder();

                            clearNotes();

                            resetVehicleForm();
                            cartManager.clearSelection();

                            Intent intent = new Intent(context, PastOrderActivity.class);
                            intent.putExtra("orderId", (String) list.get(0));
                            startActivity(intent);
                            finish();
                        }
                    }
                });


            }
        } catch (JSONException ex) {
            // A failure while adding the token or the customer id only prints the stack trace. No
            // dialog has been opened yet and the order is not sent.
            ex.printStackTrace();
        }
    }

    /**
     * Always clears the cart's draft. The selection is cleared only when no vehicle is set.
     */
    private void clearVehicleState() {
        if (!this.cartManager.hasVehicle) {
            this.cartManager.clearSelection();
        }
        this.cartManager.clearDraft();
    }


    /**
     * Clears the vehicle state in the cart first, then the radio, the panel and both inputs.
     */
    private void resetVehicleForm() {
        clearVehicleState();
        vehicleCheck.setImageResource(R.drawable.radio_unchecked);
        vehicleDetails.setVisibility(View.GONE);
        makeModelInput.setText("");
        colorInput.setText("");
    }

    /**
     * Runs on every resume. It rebuilds both adapters from the cart, so changes made on other
     * screens show up. Tapping a cart row opens ItemDetailActivity with the product id and the row
     * position. The order mode, coupon, saved notes and tabs are then redrawn in that order.
     */
    public void loadCart() {
        addressAdapter = new AddressAdapter(context);
        cartAdapter = new CartAdapter(this, new CartAdapter.ItemClickListener() {
            @Override
            public void onItemClick(CartItem cartItem, int position) {
                Intent intent = new Intent(CartActivity.this, ItemDetailActivity.class);
                intent.putExtra("item_id", cartItem.getProduct().getId());
                intent.putExtra("position", position);
                CartActivity.this.startActivity(intent);
            }
        });
        itemsList.setAdapter(cartAdapter);
        refreshOrderMode();
        updateCouponView();
        notesInput.setText(cartManager.getSavedNotes());
        highlightSelectedTab();
    }


    @Override
    protected void onResume() {
        super.onResume();
        loadCart();
        // Picks up a pickUpTime chosen on ScheduleOrderActivity, which validateSchedule and the
        // changeButton open.
        updateScheduleText();
    }

    /**
     * Request code passed to AutoResolveHelper and matched in onActivityResult. It differs from
     * 99, the address code, and 100, the card code.
     */
    private static final int LOAD_PAYMENT_DATA_REQUEST_CODE = 42;

    /**
     * bindViews must run first, since updateHeader, applyThemeColors and later callbacks use the
     * views it binds. The placeholder is set before any address is drawn. The payments client is
     * created before checkPaymentReady, which uses it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        bindViews();
        updateHeader();
        setHeaderState(HeaderState.Edit);
        setBottomButtonShown(true);
        applyThemeColors();

        addressPlaceholder = getString(R.string.addressNotSet);


        // Hides the inherited cart button and item counter on this screen.
        cartLayout.setVisibility(View.GONE);
        cartCountText.setVisibility(View.GONE);

        paymentsClient =
                Wallet.getPaymentsClient(
                        this,
                        new Wallet.WalletOptions.Builder().setEnvironment(
                                WalletConstants.ENVIRONMENT_PRODUCTION)
                                .build());

        checkPaymentReady();
    }
}
