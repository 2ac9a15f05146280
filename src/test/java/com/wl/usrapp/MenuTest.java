/*
 * Robolectric tests of location choice, the menu screen and the action-bar headers. Helpers pick a
 * location from the search list and take the MainActivity it starts, read header text only when it
 * is shown, and reload store settings from the stub store JSON with one config value changed. The
 * @After hook resets the static theme and menu settings those reloads alter. Tests check drawer
 * navigation, location switching, menu errors, store-wide versus per-location menus, item detail
 * editing, layout and chef-instruction settings, and the cart badge.
 */
package com.wl.usrapp;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import app.shop.ShopSettings;
import config.Messages;
import config.Theme;
import shop.Cart;
import shop.CartItem;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MenuTest extends ShopTest {

    @After
    public void restore() throws Exception {
        // Theme and ShopSettings fields are static, so changes made through store must be undone
        // for later tests.
        Theme.menuType = Theme.MenuType.Grid;
        Theme.setChefInstructionHidden(false);
        TestApp.set(ShopSettings.class, null, "menuSameForAllLocations", true);
    }

    static void store(boolean same, String key, Object value) throws Exception {
        // Reads the first store from the stub server file, then overrides its menu-sharing flag
        // and one app config key before loading it.
        JSONObject s = new JSONObject(Files.readString(Path.of("stubs/server/store.json"))).getJSONArray("stores").getJSONObject(0);
        s.getJSONObject("bizConfig").put("isMenuSameForAllLocation", same);
        s.getJSONObject("usrAppConfig").put(key, value);
        ShopSettings.load(s);
    }

    static void click(Activity a, int i) {
        ((ListView) ((ViewGroup) a.findViewById(R.id.containerLayout)).getChildAt(1)).performItemClick(null, i, i);
    }

    static MainActivity pick(Activity search, int i) {
        click(search, i);
        // Waits until the selection has started MainActivity, which happens only after the
        // location's menu loads.
        waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
        return (MainActivity) next(search);
    }

    static String text(Activity a, int id) {
        TextView v = ((DrawerBaseActivity) a).getSupportActionBar().getCustomView().findViewById(id);
        // Returning null for a hidden view lets tests check that the badge is absent.
        return v.isShown() ? v.getText().toString() : null;
    }

    static String opened(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    static void add(String id, int n) {
        Cart.getInstance().items.add(new CartItem(ShopSettings.getCurrentLocation().getMenu().getProduct(id), n, ""));
    }

    @Test
    public void drawerOpensAndNavigates() {
        MainActivity m = pick(home(), 0);
        m.getSupportActionBar().getCustomView().findViewById(R.id.menu_button).performClick();
        // The drawer opens with an animation; 40 steps of 20 ms (800 ms), each followed by
        // computeScroll, let it settle open.
        for (int i = 0; i < 40; i++) {
            shadowOf(m.getMainLooper()).idleFor(Duration.ofMillis(20));
            m.drawerLayout.computeScroll();
        }
        assertTrue(m.drawerLayout.isDrawerOpen(Gravity.LEFT));
        String[] to = {"SearchLocationActivity", "PastOrderActivity", "MyAccountActivity"};
        // Drawer items 0 to 2 open location search, past orders and account, each finishing the
        // main screen, so a fresh MainActivity is started for the next item.
        for (int i = 0; i < 3; i++) {
            ((ListView) m.findViewById(R.id.left_drawer)).performItemClick(null, i, i);
            assertTrue(opened(m).endsWith(to[i]) && m.isFinishing());
            m = start(MainActivity.class, new Intent());
        }
    }

    @Test
    public void locationSearchSelectsLocation() {
        Activity s = home();
        assertEquals("Maple Corner Kitchen", text(s, R.id.title_text));
        // Choosing a location clears the pick-up confirmation.
        Cart.getInstance().pickUpConfirmed = true;
        MainActivity m = pick(s, 1);
        assertFalse(Cart.getInstance().pickUpConfirmed);
        assertEquals("Riverside", text(m, R.id.title_text));
        assertEquals("48 River Rd, Springfield, IL 62702", text(m, R.id.subtitle_text));
    }

    @Test
    public void locationMenuErrorIsShown() {
        Activity s = home();
        // With the server stopped, the menu load fails with the network message and no screen is
        // started.
        TestApp.server.stop();
        click(s, 0);
        waitFor(() -> dialogMessage() != null);
        assertEquals(Messages.networkError, dialogMessage());
        assertNull(shadowOf(s).getNextStartedActivity());
    }

    @Test
    public void menuIsStoreWideOrPerLocation() throws Exception {
        // The store-wide menu gives 8 children for location 1; after switching to per-location
        // menus the same location shows 5, without chicken.
        assertEquals(8, pick(home(), 1).menuLayout.getChildCount());
        add("prd_chicken", 1);
        store(false, "x", 1);
        assertEquals(5, pick(start(SearchLocationActivity.class, new Intent()), 1).menuLayout.getChildCount());
        assertNull(ShopSettings.getCurrentLocation().getMenu().getProduct("prd_chicken"));
        // The cart line at position 0 still opens with its product, so detail by position reads
        // the cart line rather than the current menu.
        Intent line = new Intent().putExtra("position", 0);
        assertEquals("Grilled Chicken Sandwich", start(ItemDetailActivity.class, line).product.getName());
    }

    @Test
    public void mainScreenItemOpensDetailThatAddsToCart() {
        MainActivity m = pick(home(), 0);
        // Child 0 is the section header and child 1 is a grid row of two items.
        assertEquals("Mains", ((TextView) m.menuLayout.getChildAt(0)).getText());
        LinearLayout row = (LinearLayout) m.menuLayout.getChildAt(1);
        assertEquals(2, row.getChildCount());
        row.getChildAt(0).performClick();
        ItemDetailActivity d = (ItemDetailActivity) next(m);
        assertEquals("Classic Burger", d.product.getName());
        d.findViewById(R.id.plusButton).performClick();
        d.instructionsInput.setText("No onions");
        d.bottomButton.performClick();
        // Reopening by cart position 0 shows the line's quantity and note; minus then saves 1,
        // replacing the line rather than adding another.
        d = start(ItemDetailActivity.class, d.getIntent().putExtra("position", 0));
        assertEquals("2", d.quantityText.getText().toString());
        assertEquals("No onions", d.instructionsInput.getText().toString());
        d.findViewById(R.id.minusButton).performClick();
        d.bottomButton.performClick();
        assertTrue(d.isFinishing());
        assertEquals(1, Cart.getInstance().getItemCount());
    }

    @Test
    public void storeConfigSetsMenuLayoutAndChefInstructions() throws Exception {
        pick(home(), 0);
        store(true, "menuType", "List");
        // The List layout puts one item per row.
        assertEquals(1, ((LinearLayout) start(MainActivity.class, new Intent()).menuLayout.getChildAt(1)).getChildCount());
        Intent item = new Intent().putExtra("item_id", "prd_cola");
        assertTrue(start(ItemDetailActivity.class, item).instructionsInput.isShown());
        store(true, "isChefInstructionHidden", true);
        assertFalse(start(ItemDetailActivity.class, item).instructionsInput.isShown());
    }

    @Test
    public void badgeShowsItemCountAndOpensCart() {
        MainActivity m = pick(home(), 0);
        assertNull(text(m, R.id.cart_count_text));
        add("prd_burger", 2);
        add("prd_cola", 1);
        m = start(MainActivity.class, new Intent());
        // The badge counts quantities (2 + 1 = 3) and is hidden when the cart is empty or on the
        // messages screen.
        assertEquals("3", text(m, R.id.cart_count_text));
        m.cartLayout.performClick();
        assertTrue(opened(m).endsWith("CartActivity"));
        assertNull(text(start(NotificationMessages.class, new Intent()), R.id.cart_count_text));
    }

    @Test
    public void messagesAndAccountHeaders() {
        home();
        assertEquals("Messages", text(start(NotificationMessages.class, new Intent()), R.id.title_text));
        signUp("ann@mail.com", "secret1");
        MyAccountActivity a = start(MyAccountActivity.class, new Intent());
        assertEquals("My Account", text(a, R.id.title_text));
    }
}
