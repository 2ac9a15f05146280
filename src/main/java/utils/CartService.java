/*
 * Sends JSON bodies to Parse Cloud Code functions over the http Call client and turns the replies
 * into main-thread callbacks. call only builds the headers and the URL. request adds envelope
 * parsing, session-expiry handling and the thread hand-off. The fetch methods sit on request and
 * copy the parsed data into the static ShopSettings, ShopSession and AddressBook state before
 * passing the result on.
 */
package utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.parse.ParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.shop.Cart;
import app.shop.Location;
import app.shop.OrderStore;
import app.shop.Product;
import app.shop.ShopSettings;
import callbacks.Callback;
import config.Messages;
import http.Call;
import http.Response;
import http.ResponseListener;
import models.PaymentMethod;
import shop.AddressBook;
import shop.CartItem;
import shop.ShopSession;
import shop.ShopUser;

/**
 * The shop backend's functions. Every reply is {"data": ...} or {"error": {"code", "message"}}.
 */
public class CartService {
    /**
     * Bound to the main looper so callbacks run on the UI thread, whatever thread the http
     * listener answers on.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Posts to a backend function, with the signed-in user's session when there is one. */
    public static void call(String function, JSONObject body, ResponseListener listener) {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Parse-Application-Id", Formatter.getParseAppId());
        ShopUser user = ShopUser.getCurrentUser();
        // getCurrentUser is null for the anonymous user, so only a real sign-in sends a session
        // token.
        if (user != null && user.getSessionToken() != null)
            headers.put("X-Parse-Session-Token", user.getSessionToken());
        // The URL is the server URL with functions/ and the name appended directly, so the base
        // must end in a slash.
        new Call(Formatter.getParseServerUrl() + "functions/" + function, body.toString(), headers).enqueue(listener);
    }

    /**
     * Calls a function and hands its data, as the only element of the list, to the callback on the
     * main thread. An invalid session token signs the user out first.
     */
    public static void request(String function, JSONObject body, final Callback callback) {
        call(function, body, new ResponseListener() {
            @Override
            public void onResponse(Call call, Response response) {
                // Stays null on every error path, so callbacks can test the error alone.
                ArrayList list = null;
                String error;
                try {
                    JSONObject resObj = new JSONObject(response.body().string());
                    if (resObj.has("data")) {
                        list = new ArrayList();
                        list.add(resObj.get("data"));
                        error = null;
                    } else {
                        // A reply with neither data nor error throws here and is reported as an
                        // unexpected reply.
                        JSONObject errObj = resObj.getJSONObject("error");
                        // Only the invalid-session code clears the session; the message is still
                        // passed on as the error.
                        if (errObj.optInt("code") == ParseException.INVALID_SESSION_TOKEN)
                            OrderStore.clearSession();
                        error = errObj.getString("message");
                    }
                } catch (JSONException e) {
                    error = Messages.unexpectedReply;
                }
                post(callback, list, error);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure gives no list and the generic network message.
                post(callback, null, Messages.networkError);
            }
        });
    }

    private static void post(final Callback callback, final ArrayList list, final String error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onComplete(list, error);
            }
        });
    }

    /** A request body from key, value pairs. */
    public static JSONObject params(Object... pairs) {
        JSONObject obj = new JSONObject();
        try {
            // Pairs are key, value in order: an odd count throws ArrayIndexOutOfBoundsException
            // and a non-String key throws ClassCastException. A null value removes the key in
            // org.json, so params("storeId", "s1", "locationId", null) yields {"storeId":"s1"}.
            for (int i = 0; i < pairs.length; i += 2)
                obj.put((String) pairs[i], pairs[i + 1]);
        } catch (JSONException e) {
            // A JSONException, such as for a NaN number, is rethrown unchecked.
            throw new IllegalArgumentException(e);
        }
        return obj;
    }

    /** Loads the store settings, its theme and its locations. */
    public static void fetchStore(String storeId, final Callback callback) {
        request("getStore", params("storeId", storeId), new Callback() {
            @Override
            public void onComplete(ArrayList data, String error) {
                if (error == null) {
                    try {
                        JSONObject store = (JSONObject) data.get(0);
                        ShopSettings.load(store);
                        ShopSession.setStripePublishKey(store.optString("stripePublishKey", null));
                        // Locations are cleared before refilling so a repeat fetch does not
                        // duplicate them; a bad location entry stops the loop, leaves earlier ones
                        // added and turns the call into an error.
                        ShopSettings.clearLocations();
                        JSONArray locations = store.optJSONArray("locations");
                        for (int i = 0; locations != null && i < locations.length(); i++)
                            ShopSettings.addLocation(new Location(locations.getJSONObject(i)));
                    } catch (JSONException e) {
                        error = "Store data could not be read.";
                    }
                }
                // Data is not forwarded; callers read the loaded state from ShopSettings.
                callback.onComplete(null, error);
            }
        });
    }

    /** Fills the menu with the store-wide menu (locationId null) or the location's own. */
    public static void fetchAll(String storeId, String locationId, final Cart menu, final Callback callback) {
        // With locationId null, params leaves the key out of the body entirely.
        request("getMenu", params("storeId", storeId, "locationId", locationId), new Callback() {
            @Override
            public void onComplete(ArrayList data, String error) {
                if (error == null) {
                    try {
                        JSONArray groups = ((JSONObject) data.get(0)).getJSONArray("groups");
                        // groups, each group's items and its name are required, while objectId is
                        // optional; products added before a parse error stay in the menu.
                        for (int i = 0; i < groups.length(); i++) {
                            JSONObject group = groups.getJSONObject(i);
                            JSONArray items = group.getJSONArray("items");
                            for (int j = 0; j < items.length(); j++)
                                menu.addProduct(group.optString("objectId"), group.getString("name"), new Product(items.getJSONObject(j)));
                        }
                    } catch (JSONException e) {
                        error = "Menu could not be read.";
                    }
                }
                callback.onComplete(null, error);
            }
        });
    }

    /** Saves a tokenized card for the signed-in user, who becomes a customer. */
    public static void addCard(Context context, String token, final Callback callback) {
        request("addCard", params("token", token), new Callback() {
            @Override
            public void onComplete(ArrayList data, String error) {
                if (error == null) {
                    // The reply's customerId is copied to the user and saved in the background;
                    // the card joins the cached list without a refetch.
                    JSONObject reply = (JSONObject) data.get(0);
                    ShopUser user = ShopUser.getCurrentUser();
                    if (user != null) {
                        user.put("customerId", reply.optString("customerId"));
                        user.saveInBackground(null);
                    }
                    AddressBook.paymentMethods.add(new PaymentMethod(reply.optJSONObject("card")));
                }
                callback.onComplete(data, error);
            }
        });
    }

    /** Loads the signed-in user's saved cards into the address book. */
    public static void fetchCards(final Callback callback) {
        request("getCards", new JSONObject(), new Callback() {
            @Override
            public void onComplete(ArrayList data, String error) {
                if (error == null) {
                    // Cleared only on success, so a failed fetch keeps the previous list; a
                    // missing cards array leaves it empty.
                    AddressBook.paymentMethods.clear();
                    JSONArray cards = ((JSONObject) data.get(0)).optJSONArray("cards");
                    for (int i = 0; cards != null && i < cards.length(); i++)
                        AddressBook.paymentMethods.add(new PaymentMethod(cards.optJSONObject(i)));
                }
                callback.onComplete(data, error);
            }
        });
    }

    /** Asks the server whether the cart can be ordered at the current location. */
    public static void validateCart(Callback callback) {
        JSONArray items = new JSONArray();
        // Reads the items of the shop.Cart singleton and sends only product id and quantity per
        // line; instructions and prices are not sent.
        for (CartItem item : (ArrayList<CartItem>) shop.Cart.getInstance().items)
            items.put(params("productId", item.getProduct().getId(), "quantity", item.getQuantity()));
        // Needs a current location in ShopSettings, whose id is read directly; the reply goes
        // unchanged to the caller.
        request("validateCart", params("storeId", ShopSettings.getStoreId(),
                "locationId", ShopSettings.getCurrentLocation().getId(), "items", items), callback);
    }
}
