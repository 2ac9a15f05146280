/*
 * Holds store-wide settings and the list of locations in static fields shared by the whole
 * process. load reads the store JSON: the name, live flag, logo, media, theme colours, group ids
 * and the scheduling limits from bizConfig. addLocation registers each location in both a list and
 * an id map, and the first one added becomes current. fetchCart builds one cart shared by all
 * locations and caches it. selectLocation switches the current location and starts loading its
 * menu.
 */
package app.shop;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import config.Theme;
import callbacks.Callback;
import model.Media;
import utils.CartService;
import utils.Formatter;

public abstract class ShopSettings {
    private static boolean live;
    private static String logoUrl;
    private static String storeName;
    private static Cart cart;
    private static Location currentLocation;
    private static Media media;
    /**
     * Kept in step with locationsById by addLocation and clearLocations. The list keeps insertion
     * order, while the map keeps only the last location added for a given id.
     */
    private static ArrayList locations = new ArrayList();
    private static HashMap locationsById = new HashMap();
    private static ArrayList groupIds = new ArrayList();

    /**
     * These defaults apply whenever load finds no matching bizConfig key.
     */
    private static int scheduleIntervalMins = 15;
    private static int scheduleAheadDays = 2;
    private static int pickUpOffsetMins = 15;
    private static int deliveryOffsetMins = 40;
    private static boolean menuSameForAllLocations = true;
    public static String storeId = "YOUR_STORE_ID";



    public static void addLocation(Location location){
        locationsById.put(location.getId(), location);
        if(currentLocation == null)
            currentLocation = location;
        locations.add(location );
    }

    /**
     * currentLocation is not reset, so it can still point at a removed location, and later
     * addLocation calls won't replace it because it is not null.
     */
    public static void clearLocations(){
        locations.clear();
        locationsById.clear();
    }

    /**
     * Throws when menus differ by location. A cached cart makes this return at once, calling the
     * callback on the calling thread. On a fetch error the new cart is not cached, so the next
     * call fetches again.
     */
    static void fetchCart(Callback callback){
        if(!isMenuSameForAllLocations())
            throw new IllegalStateException("Menu must be same for all locations");
        if(getCart() != null){
            callback.onComplete(null, null);
            return;
        }
        final Cart cart = new Cart();
        CartService.fetchAll(getStoreId(), null, cart, new Callback() {
            @Override
            public void onComplete(ArrayList data, String error) {
                if(error != null){
                    callback.onComplete(null,error);
                    return;
                }
                // Passes the groupIds list itself, which a later load clears and refills.
                cart.setGroupIds(groupIds);
                setCart(cart);
                callback.onComplete(null, null);
            }
        });
    }

    public static Location getCurrentLocation(){
        return currentLocation;
    }

    public static ArrayList getLocations() {
        return locations;
    }

    public static String getStoreId() {
        return storeId;
    }

    public static Location getLocationById(String id){
        return (Location)locationsById.get(id);
    }

    public static String getLogoUrl() {
        return logoUrl;
    }

    static Cart getCart() {
        return cart;
    }

    public static String getStoreName() {
        return storeName;
    }

    public static ArrayList getGroupIds() {
        return groupIds;
    }

    public static int getScheduleAheadDays() {
        return scheduleAheadDays;
    }

    public static int getDeliveryOffsetMins() {
        return deliveryOffsetMins;
    }

    public static int getScheduleIntervalMins() {
        return scheduleIntervalMins;
    }

    public static int getPickUpOffsetMins() {
        return pickUpOffsetMins;
    }

    public static boolean isLive() {
        return live;
    }

    public static boolean isMenuSameForAllLocations() {
        return menuSameForAllLocations;
    }

    public static int getLocationCount(){
        return locations.size();
    }




    /**
     * Reading name comes first; if it is missing, getString throws and none of the later settings
     * are read.
     */
    public static void load(JSONObject data) throws JSONException {
        storeName = data.getString("name");
        live = data.optBoolean("isLive", false);

        if(data.has("logoURL")){
            logoUrl = data.getString("logoURL");
        }


        media = new Media(data.optJSONObject("media"));

        // Without usrAppConfig the theme keeps its colours and layout choices.
        if(data.has("usrAppConfig"))
            applyAppConfig(data.getJSONObject("usrAppConfig"));

        // Cleared first, so repeated loads don't add up ids, and a store with no groupIds key ends
        // up with none.
        groupIds.clear();
        if(data.has("groupIds")){
            JSONArray array = data.getJSONArray("groupIds");
            for(int i=0; i<array.length(); i++){
                groupIds.add(array.getString(i));
            }
        }
        if(data.has("bizConfig")){
            JSONObject bizConfig = data.getJSONObject("bizConfig");
            // optInt returns 0 for a value that is present but not a number.
            if(bizConfig.has("schAheadDays"))
                scheduleAheadDays = bizConfig.optInt("schAheadDays");
            if(bizConfig.has("schIntervalMins"))
                scheduleIntervalMins = bizConfig.optInt("schIntervalMins");
            if(bizConfig.has("schPickUpOffsetMins"))
                pickUpOffsetMins = bizConfig.optInt("schPickUpOffsetMins");
            if(bizConfig.has("schDeliveryOffsetMins"))
                deliveryOffsetMins = bizConfig.optInt("schDeliveryOffsetMins");
            // getBoolean throws JSONException for a value that isn't a boolean, stopping load at
            // that point.
            if(bizConfig.has("isMenuSameForAllLocation"))
                menuSameForAllLocations = bizConfig.getBoolean("isMenuSameForAllLocation");
        }


    }

    static void setCart(Cart cart) {
        ShopSettings.cart = cart;
    }

    /**
     * All five theme colours are overwritten on every call.
     */
    private static void applyAppConfig(JSONObject data){
        Theme.accent = Formatter.parseColor(data.optString("accentColor"));
        Theme.primaryColor = Formatter.parseColor(data.optString("primaryColor"));
        Theme.secondaryColor1 = Formatter.parseColor(data.optString("secondaryColor1"));
        Theme.secondaryColor2 = Formatter.parseColor(data.optString("secondaryColor2"));
        Theme.textColor = Formatter.parseColor(data.optString("textColor"));
        // The presence of menuType alone selects List, whatever its value.
        if(data.has("menuType"))
            Theme.menuType = Theme.MenuType.List;
        if(data.has("isChefInstructionHidden"))
            Theme.setChefInstructionHidden(data.optBoolean("isChefInstructionHidden", false));
    }

    /**
     * The location is reset and made current before fetchMenu starts, and refreshCart runs as soon
     * as fetchMenu returns.
     */
    public static void selectLocation(Location location, Callback callback){
        location.reset();
        currentLocation = location;
        location.fetchMenu(callback);
        Session.getInstance().refreshCart();
    }






}
