// Stand-in for the shop's backend server: Parse-style cloud functions over HTTP, state in memory, loaded from stubs/server/store.json.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShopServer {
    private static final String PREFIX = "/parse/functions/";
    private static final DateTimeFormatter ISO =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static final Pattern CARD_TOKEN = Pattern.compile("tok_([^_]+)_(\\d{4})_(.+)");
    private static ShopServer current;

    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final Random random = new Random();
    private final JSONArray stores;
    private final Map<String, String> customers = new HashMap<>();   // user (named by the session token) -> customer id
    private final Map<String, JSONArray> cards = new HashMap<>();    // customer id -> cards
    private final List<JSONObject> orders = new ArrayList<>();       // oldest first
    private final Map<String, String> owners = new HashMap<>();      // order id -> user
    private final Set<String> lapsed = new HashSet<>();              // sessions no longer valid
    private int customerCount, cardCount, orderNum = 1000;

    /** An error reply: {"error": {"code", "message"}}. */
    static class Fail extends Exception {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private ShopServer(int port) throws IOException, JSONException {
        String text = new String(Files.readAllBytes(Paths.get("stubs/server/store.json")), StandardCharsets.UTF_8);
        stores = new JSONObject(text).getJSONArray("stores");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts a fresh server on 127.0.0.1:port; an earlier one of this JVM is stopped first. */
    public static synchronized ShopServer start(int port) {
        if (current != null)
            current.stop();
        try {
            current = new ShopServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JSONException e) {
            throw new IllegalStateException("stubs/server/store.json: " + e.getMessage(), e);
        }
        return current;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        synchronized (ShopServer.class) {
            if (current == this)
                current = null;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String reply;
        try {
            try {
                String path = ex.getRequestURI().getPath();
                String name = "POST".equals(ex.getRequestMethod()) && path.startsWith(PREFIX)
                        ? path.substring(PREFIX.length()) : "";
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
                JSONObject in = body.isEmpty() ? new JSONObject() : new JSONObject(body);
                String session = ex.getRequestHeaders().getFirst("X-Parse-Session-Token");
                synchronized (this) {
                    reply = new JSONObject().put("data", call(name, in, session)).toString();
                }
            } catch (Fail f) {
                reply = error(f.code, f.getMessage());
            } catch (Exception e) {
                reply = error(141, String.valueOf(e.getMessage()));
            }
        } catch (JSONException e) {
            reply = "{\"error\":{\"code\":1,\"message\":\"Internal server error\"}}";
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static String error(int code, String message) throws JSONException {
        return new JSONObject().put("error", new JSONObject().put("code", code).put("message", message)).toString();
    }

    private Object call(String name, JSONObject in, String session) throws Exception {
        switch (name) {
            case "getStore":
                return store(in);
            case "validateLocation": {
                openLocation(store(in), opt(in, "locationId"));
                return new JSONObject();
            }
            case "getMenu": {
                JSONObject s = store(in);
                String locId = opt(in, "locationId");
                return locId.isEmpty() ? s.getJSONObject("menu") : location(s, locId).getJSONObject("menu");
            }
            case "checkCoupon":
                return coupon(store(in), opt(in, "code"), in.optDouble("subtotal", 0));
            case "getCards": {
                String cus = customers.get(user(session));
                return new JSONObject().put("cards", cus == null ? new JSONArray() : cards.get(cus));
            }
            case "addCard":
                return addCard(user(session), opt(in, "token"));
            case "validateCart":
                pricedItems(in);
                return new JSONObject();
            case "placeOrder":
                return placeOrder(in, user(session));
            case "getOrders": {
                String user = user(session);
                JSONArray list = new JSONArray();
                for (int i = orders.size() - 1; i >= 0; i--)
                    if (user.equals(owners.get(orders.get(i).getString("objectId"))))
                        list.put(orders.get(i));
                return list;
            }
            case "getOrder":
                return order(user(session), opt(in, "orderId"));
            case "setFavorite": {
                JSONObject o = order(user(session), opt(in, "orderId"));
                String now = iso(System.currentTimeMillis());
                o.put("isFavorite", in.optBoolean("isFavorite"));
                return new JSONObject().put("updatedAt", now);
            }
            default:
                throw new Fail(141, "Invalid function");
        }
    }

    /** A string field; "" when missing or null. */
    private static String opt(JSONObject o, String key) {
        return o.isNull(key) ? "" : o.optString(key);
    }

    /** The session lapses (expired or revoked): its requests are answered with code 209. */
    public synchronized void endSession(String session) {
        lapsed.add(session);
    }

    private String user(String session) throws Fail {
        // Parse Server looks the token up among its stored sessions; here any non-empty token not
        // passed to endSession is accepted, and the user is the text after its first '.', or the
        // whole token when it has none.
        if (session == null || session.isEmpty() || lapsed.contains(session))
            throw new Fail(209, "Invalid session token");
        return session.substring(session.indexOf('.') + 1);
    }

    private JSONObject store(JSONObject in) throws Exception {
        String id = opt(in, "storeId");
        for (int i = 0; i < stores.length(); i++)
            if (stores.getJSONObject(i).getString("objectId").equals(id))
                return stores.getJSONObject(i);
        throw new Fail(101, "Store not found");
    }

    private static JSONObject location(JSONObject store, String id) throws Exception {
        JSONArray locs = store.getJSONArray("locations");
        for (int i = 0; i < locs.length(); i++)
            if (locs.getJSONObject(i).getString("objectId").equals(id))
                return locs.getJSONObject(i);
        throw new Fail(101, "Location not found");
    }

    private static JSONObject openLocation(JSONObject store, String id) throws Exception {
        JSONObject loc = location(store, id);
        if (!loc.optBoolean("isOpen"))
            throw new Fail(141, loc.getString("name") + " is not accepting orders right now");
        return loc;
    }

    /** The product with this id in a menu, or null. */
    private static JSONObject product(JSONObject menu, String id) throws JSONException {
        JSONArray groups = menu == null ? null : menu.optJSONArray("groups");
        for (int g = 0; groups != null && g < groups.length(); g++) {
            JSONArray items = groups.getJSONObject(g).getJSONArray("items");
            for (int i = 0; i < items.length(); i++)
                if (items.getJSONObject(i).getString("objectId").equals(id))
                    return items.getJSONObject(i);
        }
        return null;
    }

    private static JSONObject coupon(JSONObject store, String code, double subtotal) throws Exception {
        JSONArray list = store.optJSONArray("coupons");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject c = list.getJSONObject(i);
            if (!c.getString("code").equalsIgnoreCase(code))
                continue;
            double min = c.optDouble("minimum", 0);
            if (subtotal < min)
                throw new Fail(141, String.format(Locale.US, "This coupon needs an order of at least $%.2f", min));
            double value = c.getDouble("value");
            double discount = "percent".equals(c.getString("type"))
                    ? round2(subtotal * value / 100) : round2(Math.min(value, subtotal));
            return new JSONObject().put("couponCode", c.getString("code")).put("type", c.getString("type"))
                    .put("value", value).put("discount", discount);
        }
        throw new Fail(141, "Invalid coupon code");
    }

    private JSONObject addCard(String user, String token) throws Exception {
        // Brand and last four digits are read from the token text that the Stripe stub makes; real
        // Stripe tokens carry neither, so a real card token fails this match.
        Matcher m = CARD_TOKEN.matcher(token);
        if (!m.matches())
            throw new Fail(141, "Invalid card token");
        String cus = customers.get(user);
        if (cus == null) {
            cus = "cus_" + (++customerCount);
            customers.put(user, cus);
            cards.put(cus, new JSONArray());
        }
        JSONObject card = new JSONObject().put("id", "card_" + (++cardCount))
                .put("brand", m.group(1)).put("last4", m.group(2));
        cards.get(cus).put(card);
        return new JSONObject().put("customerId", cus).put("card", card);
    }

    /** Checks a cart (store, open location, items on the menu) and prices its lines from the menu. */
    private JSONArray pricedItems(JSONObject in) throws Exception {
        JSONObject s = store(in);
        JSONObject loc = openLocation(s, opt(in, "locationId"));
        JSONArray items = in.optJSONArray("items");
        if (items == null || items.length() == 0)
            throw new Fail(141, "Your cart is empty");
        JSONObject biz = s.optJSONObject("bizConfig");
        JSONObject menu = biz != null && biz.optBoolean("isMenuSameForAllLocation")
                ? s.optJSONObject("menu") : loc.optJSONObject("menu");
        JSONArray lines = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            String id = opt(item, "productId");
            JSONObject p = product(menu, id);
            if (p == null)
                throw new Fail(141, "An item in your cart is not available at this location");
            lines.put(new JSONObject().put("name", p.getString("name"))
                    .put("price", p.getDouble("price")).put("quantity", item.optInt("quantity", 1))
                    .put("instructions", opt(item, "instructions")));
        }
        return lines;
    }

    private JSONObject placeOrder(JSONObject in, String user) throws Exception {
        JSONArray lines = pricedItems(in);
        JSONObject s = store(in);
        JSONObject loc = location(s, opt(in, "locationId"));
        String token = opt(in, "paymentToken");
        if (token.isEmpty())
            throw new Fail(141, "Payment could not be processed");
        String cus = opt(in, "customerId");
        if (!cus.isEmpty() && (!cus.equals(customers.get(user)) || !hasCard(cus, token)))
            throw new Fail(141, "Payment method not found");

        double subTotal = 0;
        int count = 0;
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            subTotal += line.getDouble("price") * line.getInt("quantity");
            count += line.getInt("quantity");
        }
        subTotal = round2(subTotal);
        String orderType = opt(in, "orderType");
        boolean delivery = "Delivery".equals(orderType);

        String code = opt(in, "couponCode");
        JSONObject couponInfo = null;
        double discount = 0;
        if (!code.isEmpty()) {
            JSONObject c = coupon(s, code, subTotal);
            discount = c.getDouble("discount");
            couponInfo = new JSONObject().put("couponCode", c.getString("couponCode")).put("discount", discount);
        }
        double taxes = round2(subTotal * loc.optDouble("taxRate", 0));
        double fee = delivery ? round2(loc.optDouble("deliveryFee", 0)) : 0;
        double tip = round2(in.optDouble("tipAmount", 0));
        long now = System.currentTimeMillis();

        JSONObject o = new JSONObject();
        String id = objectId();
        o.put("objectId", id).put("orderNum", ++orderNum).put("orderState", "Created");
        o.put("orderStateChanges", new JSONArray().put(new JSONObject().put("state", "Created").put("at", date(now))));
        o.put("items", lines).put("itemCount", count);
        o.put("subTotal", subTotal).put("taxes", taxes).put("deliveryFee", fee).put("tipAmount", tip);
        o.put("totalAmount", round2(subTotal - discount + taxes + fee + tip));
        o.put("orderType", orderType);
        JSONObject userInfo = in.optJSONObject("userInfo");
        o.put("userInfo", userInfo == null ? new JSONObject() : userInfo);
        if (couponInfo != null)
            o.put("couponInfo", couponInfo);
        o.put("locationDetailPointer", new JSONObject().put("objectId", loc.getString("objectId")));
        if (in.optJSONObject("curbsidePickup") != null)
            o.put("curbsidePickup", in.getJSONObject("curbsidePickup"));
        if (in.has("scheduledAt") && !in.isNull("scheduledAt"))
            o.put("scheduledAt", date(in.getLong("scheduledAt")));
        o.put("orderInstructions", opt(in, "orderInstructions"));
        String pay = opt(in, "paymentType");
        o.put("paymentType", pay.isEmpty() ? "Card" : pay);
        o.put("createdAt", iso(now)).put("isFavorite", false);
        orders.add(o);
        owners.put(id, user);
        return new JSONObject().put("orderId", id);
    }

    private boolean hasCard(String cus, String cardId) throws JSONException {
        JSONArray list = cards.get(cus);
        for (int i = 0; list != null && i < list.length(); i++)
            if (list.getJSONObject(i).getString("id").equals(cardId))
                return true;
        return false;
    }

    private JSONObject order(String user, String orderId) throws Exception {
        if (user.equals(owners.get(orderId)))
            for (JSONObject o : orders)
                if (o.getString("objectId").equals(orderId))
                    return o;
        throw new Fail(101, "Order not found");
    }

    private String objectId() {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        String id;
        do {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 10; i++)
                sb.append(chars.charAt(random.nextInt(chars.length())));
            id = sb.toString();
        } while (owners.containsKey(id));
        return id;
    }

    private static double round2(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    private static String iso(long millis) {
        return ISO.format(Instant.ofEpochMilli(millis));
    }

    private static JSONObject date(long millis) throws JSONException {
        return new JSONObject().put("__type", "Date").put("iso", iso(millis));
    }
}
