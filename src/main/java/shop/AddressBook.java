/*
 * Static store for the signed-in user's delivery addresses and saved cards. refreshAddresses
 * rebuilds the address list from the user's addresses array. addAddress appends one address and,
 * when a user is signed in, writes the whole list back and saves in the background. The chosen
 * card is held here and reported as a PaymentSelection.
 */
package shop;

import org.json.JSONArray;

import java.util.ArrayList;

import models.DeliveryAddress;
import models.PaymentMethod;
import models.PaymentSelection;

/**
 * The signed-in user's delivery addresses (kept on the user) and saved cards, and the card chosen.
 */
public class AddressBook {
    /**
     * An untyped list of DeliveryAddress, so callers cast each element.
     */
    public static ArrayList addresses = new ArrayList();
    public static ArrayList<PaymentMethod> paymentMethods = new ArrayList<>();
    private static PaymentMethod paymentMethod;

    public static void refreshAddresses() {
        addresses.clear();
        ShopUser user = ShopUser.getCurrentUser();
        // A stored value is cast to JSONArray. With no user or no stored array, the list ends up
        // empty.
        JSONArray saved = user != null ? (JSONArray) user.get("addresses") : null;
        for (int i = 0; saved != null && i < saved.length(); i++)
            addresses.add(new DeliveryAddress(saved.optJSONObject(i)));
    }

    public static void addAddress(DeliveryAddress address) {
        addresses.add(address);
        ShopUser user = ShopUser.getCurrentUser();
        if (user != null) {
            // The whole list is rewritten, not just the new entry, so the saved array matches the
            // local order.
            JSONArray saved = new JSONArray();
            for (Object a : addresses)
                saved.put(((DeliveryAddress) a).toJson());
            user.put("addresses", saved);
            // The callback is null, so the save's result is not observed here.
            user.saveInBackground(null);
        }
    }

    public static void setPaymentMethod(PaymentMethod method) {
        paymentMethod = method;
    }

    public static PaymentMethod getPaymentMethod() {
        return paymentMethod;
    }

    public static PaymentSelection getPaymentSelection() {
        // A null card maps to None and any card to Card.
        return new PaymentSelection(paymentMethod == null ? PaymentSelection.Type.None : PaymentSelection.Type.Card);
    }
}
