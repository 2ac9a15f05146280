/*
 * Shared static helpers for the UI and the backend: the Parse app id and server URL from string
 * resources, used by CartService, along with colour, money, phone and date formatting, dialogs,
 * the checkout chooser and address geocoding. The dialog helpers return builders that the caller
 * must show, while startCheckout shows its own. resolveAddress keeps one Geocoder in a static
 * field and always answers through a main-thread Handler.
 */
package utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;
import com.wl.usrapp.App;
import com.wl.usrapp.R;

import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.shop.Location;

public class Formatter {

    public static String getParseAppId() {
        return App.getAppContext().getString(R.string.parse_app_id);
    }

    public static String getParseServerUrl() {
        return App.getAppContext().getString(R.string.parse_server_url);
    }

    /** A missing or malformed colour reads as black. */
    public static int parseColor(String color) {
        try {
            // Color.parseColor accepts #RRGGBB, #AARRGGBB and some colour names; anything it
            // rejects with IllegalArgumentException becomes black.
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return Color.BLACK;
        }
    }

    /** Notifications can be posted: always before API 33, else once the permission is granted. */
    public static boolean canPostNotifications(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                || ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
    }

    public static AlertDialog.Builder showAlert(Context context, String title, String message, String button) {
        // The null listener means the button just closes the dialog; the caller must still call
        // show().
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(button, null);
    }

    public static AlertDialog.Builder showActionDialog(Context context, String title, String message, String button,
                                                       DialogInterface.OnClickListener listener) {
        // Not cancelable, so back or outside taps cannot dismiss it and the listener's button is
        // the way out.
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(button, listener)
                .setCancelable(false);
    }

    public static double roundAmount(double amount) {
        // valueOf goes through Double.toString, so 2.675 rounds to 2.68 as written rather than by
        // its binary value; halves go away from zero, so -1.005 gives -1.01.
        return BigDecimal.valueOf(amount).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    public static String formatCurrency(double amount) {
        // The US locale keeps the dot decimal; a negative amount prints as $-3.50, with the sign
        // after the dollar.
        return String.format(Locale.US, "$%.2f", amount);
    }

    public static String formatPickUpLabel(Location location) {
        return "Pick Up at: " + location.getName() + ", " + location.getAddress();
    }

    /** Ten digits read as (xxx) xxx-xxxx; anything else is shown as given. */
    public static String formatPhone(String phone) {
        // Only digits count: 555.123.4567 becomes (555) 123-4567, while +1 555 123 4567 has eleven
        // digits and is returned untouched; phone must be non-null.
        String digits = phone.replaceAll("\\D", "");
        if (digits.length() != 10)
            return phone;
        return "(" + digits.substring(0, 3) + ") " + digits.substring(3, 6) + "-" + digits.substring(6);
    }

    /** The server's date object {"__type": "Date", "iso": ...} as local display text. */
    public static String formatDate(JSONObject date) {
        String iso = date.optString("iso");
        try {
            // The pattern has no milliseconds or zone: parse reads from the start and ignores
            // trailing text such as .000Z, and the input is taken as UTC.
            SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            parser.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Output uses the device's default time zone; unparsable text is returned as it came.
            return new SimpleDateFormat("MMM d, yyyy h:mm a", Locale.US).format(parser.parse(iso));
        } catch (java.text.ParseException e) {
            return iso;
        }
    }

    public static void styleToggle(Context context, ToggleButton toggle) {
        toggle.setTextOn("Remove");
        toggle.setTextOff("Apply");
        // ToggleButton.setChecked refreshes its text even for an unchanged state, so this applies
        // the new labels immediately.
        toggle.setChecked(toggle.isChecked());
    }

    public static void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) App.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isAcceptingText())
            imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
    }

    /**
     * Offers the ways to pay. Google Pay shows only when ready; a choice closes the dialog and
     * reaches the listener with the button's id.
     */
    public static void startCheckout(Activity activity, final View.OnClickListener listener, boolean paymentReady) {
        LinearLayout view = new LinearLayout(activity);
        view.setOrientation(LinearLayout.VERTICAL);
        // Shown first with an empty layout; the buttons are added afterwards and appear in the
        // open dialog.
        final AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("Checkout").setView(view)
                .setNegativeButton("Cancel", null).show();
        View.OnClickListener choice = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before forwarding means the listener never has to close the dialog;
                // it can tell the choice apart by v.getId().
                dialog.dismiss();
                listener.onClick(v);
            }
        };
        if (paymentReady)
            addButton(view, R.id.googlePay, "Google Pay", choice);
        addButton(view, R.id.cardPay, "Pay with card", choice);
    }

    private static void addButton(LinearLayout parent, int id, String text, View.OnClickListener listener) {
        Button button = new Button(parent.getContext());
        button.setId(id);
        button.setText(text);
        button.setOnClickListener(listener);
        parent.addView(button);
    }

    /** The host's geocoder, made on first use. */
    public static Geocoder geocoder;

    /** Geocodes an address with the host's Geocoder off the main thread, answering on it. */
    public static void resolveAddress(Context context, final String address, final AddressCallback callback) {
        // Built lazily from the application context, so the static field never holds an Activity.
        if (geocoder == null)
            geocoder = new Geocoder(context.getApplicationContext(), Locale.US);
        final Handler handler = new Handler(Looper.getMainLooper());
        // From API 33 the listener form answers asynchronously; older versions block, so they run
        // on a new thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            geocoder.getFromLocationName(address, 1, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> results) {
                    // Only the first match is asked for; an empty list counts as not found.
                    answer(handler, results.isEmpty() ? null : results.get(0), callback);
                }

                @Override
                public void onError(String error) {
                    answer(handler, null, callback);
                }
            });
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Address found = null;
                try {
                    List<Address> results = geocoder.getFromLocationName(address, 1);
                    if (results != null && !results.isEmpty())
                        found = results.get(0);
                } catch (Exception e) {
                    found = null;
                }
                answer(handler, found, callback);
            }
        }).start();
    }

    private static void answer(Handler handler, final Address result, final AddressCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Failure carries a fixed message; success wraps the coordinates in a LatLng,
                // which AddressCallback types as Object.
                if (result == null)
                    callback.onFailure("Address could not be found.");
                else
                    callback.onSuccess(new LatLng(result.getLatitude(), result.getLongitude()));
            }
        });
    }
}
