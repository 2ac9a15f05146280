/*
 * Parse user subclass whose static helpers tell a real sign-in from the automatic anonymous user
 * and reload account-bound data after a change of user.
 */
package shop;

import com.parse.ParseAnonymousUtils;
import com.parse.ParseUser;

/**
 * The app's Parse user.
 */
public class ShopUser extends ParseUser {

    /** The signed-in user, or null: the automatic anonymous user does not count. */
    public static ShopUser getCurrentUser() {
        ParseUser user = ParseUser.getCurrentUser();
        if (user == null || ParseAnonymousUtils.isLinked(user))
            return null;
        // The cast assumes ShopUser is the registered Parse user class.
        return (ShopUser) user;
    }

    /** Reloads what depends on who is signed in. */
    public static void refresh() {
        // Payment methods are only cleared here, while addresses are reloaded.
        AddressBook.paymentMethods.clear();
        AddressBook.refreshAddresses();
    }

    public String getName() {
        return getString("name");
    }

    public String getPhone() {
        return getString("phone");
    }

    public String getCustomerId() {
        return getString("customerId");
    }
}
