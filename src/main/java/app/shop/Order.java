/*
 * Models one shop order read from a JSON object, and loads orders from the server into
 * OrderStore.orders. fetchOrder and fetchOrders pass each object from an OrderService reply to the
 * constructor, which runs parse; parse sets only the fields whose keys are present. In fetchOrder,
 * fetchOrders and toggleFavorite, every path that ends in a callback posts it through the shared
 * mainHandler, so callback.onComplete runs on the main thread. The display helpers build text and
 * colours from orderState, orderType and userInfo. toggleFavorite changes the local favourite flag
 * only after the server's reply includes updatedAt.
 */
package app.shop;

import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import androidx.core.content.ContextCompat;

import com.parse.ParseException;
import com.wl.usrapp.App;
import com.wl.usrapp.R;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import callbacks.Callback;
import http.Call;
import http.Response;
import http.ResponseListener;
import model.OrderItem;
import model.OrderStateChange;
import config.Messages;
import utils.Formatter;
import utils.OrderService;

public class Order {
    /**
     * parse maps the orderType string with valueOf, so it must match one of these names exactly,
     * case included; any other string throws IllegalArgumentException, which the constructor's
     * JSONException catch does not catch.
     */
    public static enum OrderType {PickUp,Delivery,DineIn}


    private String orderId;
    private OrderType orderType;
    /**
     * Holds OrderItem objects; parse appends to this list rather than replacing it, so parsing
     * twice into the same order repeats the items.
     */
    private ArrayList items = new ArrayList<OrderItem>();
    private Location location;
    private String paymentType;
    private double subTotal;
    private double taxes;
    /**
     * getSummary shows itemCount only when itemsToPrep is 0.
     */
    private int itemCount;
    private int itemsToPrep;
    private long orderNum;
    private double totalAmount;
    private double deliveryFee;
    private JSONObject userInfo;
    private String orderInstructions;
    /**
     * Stays null when the reply has no orderState key; getStatusColor and getStatusText switch on
     * it, and a switch on a null String throws NullPointerException.
     */
    private String orderState;
    private ArrayList<OrderStateChange> orderStateChanges = new ArrayList<OrderStateChange>();

    private Coupon coupon;
    private double tipAmount;
    /**
     * Boxed so a missing key can stay null; isFavorite() reads null as false.
     */
    private Boolean isFavorite;
    private String locId, createdAt;
    private String scheduledAt;
    /**
     * Set only when the reply has a curbsidePickup object, and reset to null on every parse that
     * lacks one.
     */
    private CurbsideInfo curbsideInfo;
    private double serviceFee;



    /**
     * Replaces the whole contents of OrderStore.orders with the one order returned. The callback
     * always gets null data: its error string is null on success, the server's message for an
     * error reply, Messages.unexpectedReply for a body that isn't the expected JSON, and
     * Messages.networkError for a transport failure.
     */
    public static void fetchOrder(String orderId, final Callback callback){
       OrderService.getOrder(orderId, new ResponseListener() {
           @Override
           public void onResponse(Call call, Response response) {
               try {
                   JSONObject resObj = new JSONObject(response.body().string());
                   if(resObj.has("data")){
                       JSONObject obj = resObj.getJSONObject("data");
                       Order order = new Order(obj);
                       // Clearing before the add leaves the store holding exactly this order, so
                       // any list that was loaded before is dropped.
                       OrderStore.orders.clear();
                       OrderStore.orders.add(order);
                       mainHandler.post(new Runnable() {
                           @Override
                           public void run() {
                               callback.onComplete(null,null);
                           }
                       });
                   }else{
                       // A reply without data must carry an error object; if it doesn't,
                       // getJSONObject throws and the catch below reports unexpectedReply.
                       JSONObject errObj = resObj.getJSONObject("error");
                       final String errMsg = errObj.getString("message");
                       int errCode = errObj.getInt("code");
                       // An invalid session token clears the stored session before the error message
                       // reaches the callback.
                       if(errCode == ParseException.INVALID_SESSION_TOKEN)
                           OrderStore.clearSession();
                       mainHandler.post(new Runnable() {
                           @Override
                           public void run() {
                               callback.onComplete(null,errMsg);
                           }
                       });
                   }

               } catch (JSONException e) {
                   e.printStackTrace();
                   mainHandler.post(new Runnable() {
                       @Override
                       public void run() {
                           callback.onComplete(null, Messages.unexpectedReply);
                       }
                   });
               }
           }

           @Override
           public void onFailure(Call call, IOException e) {

               // Reached when no HTTP reply arrived at all, so there is no body to read.
               mainHandler.post(new Runnable() {
                   @Override
                   public void run() {
                       callback.onComplete(null,Messages.networkError);
                   }
               });
           }
       });
    }
    //------------fetch orders------------------//
    public static void fetchOrders(final Callback callback){

        // The store is cleared and then filled in the server's order. An empty data array still
        // reports success and leaves the store empty. If an element fails to parse as an object,
        // the catch fires after the store has already been cleared and partly filled.
        OrderService.getOrders(new ResponseListener() {
            @Override
            public void onResponse(Call call, Response response) {

                try {

                    JSONObject resObj = new JSONObject(response.body().string());
                    if(resObj.has("data")){
                        JSONArray aData = resObj.getJSONArray("data");
                        OrderStore.orders.clear();
                        for(int i=0; i<aData.length(); i++){
                            JSONObject obj = aData.getJSONObject(i);
                            Order order = new Order(obj);
                            OrderStore.orders.add(order);

                        }
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onComplete(null,null);
                            }
                        });
                    }else{
                        JSONObject errObj = resObj.getJSONObject("error");
                        final String errMsg = errObj.getString("message");
                        int errCode = errObj.getInt("code");
                        if(errCode == ParseException.INVALID_SESSION_TOKEN)
                            OrderStore.clearSession();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onComplete(null,errMsg);
                            }
                        });
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onComplete(null, Messages.unexpectedReply);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onComplete(null,Messages.networkError);
                    }
                });
            }
        });
    }

    /**
     * Returns a new list in the input's order; orders whose favourite flag was never set count as
     * not favourite.
     */
    public static ArrayList filterFavorites(ArrayList<Order> orders){
        ArrayList<Order> filtered = new ArrayList<Order>();
        for(Order order: orders){
            if(order.isFavorite())
                filtered.add(order);
        }
        return filtered;
    }

    /**
     * A JSONException from parse is printed and swallowed, so the order keeps every field set
     * before the bad key and defaults (0 or null) after it. For example, a non-numeric subTotal
     * stops parse there, and tipAmount, orderType and every later field stay unset.
     */
    public Order(JSONObject data){

        try {
            parse(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds "name, phone. " from userInfo and, for delivery orders, adds the address lines, city,
     * state and zip. If any required key is missing, the catch returns the text built up to that
     * point, such as just the name.
     */
    private String buildUserInfoText(){
        if(userInfo == null)
            return "NOT AVAILABLE.";
        StringBuffer sb = new StringBuffer();
        try {
            sb.append(userInfo.getString("name"));
            sb.append(", ");
            sb.append(Formatter.formatPhone(userInfo.getString("phone")));
            sb.append(". ");

            // Pick-up and dine-in orders get only the name and phone.
            if(isDelivery()){
                sb.append("Address: ");
                sb.append(userInfo.getString("deliveryAddLine1"));
                sb.append(", ");
                // The second address line is added only when it is present and non-empty, so no
                // empty ", " segment appears.
                if(userInfo.has("deliveryAddLine2")){
                    if(!userInfo.getString("deliveryAddLine2").isEmpty()){
                        sb.append(userInfo.getString("deliveryAddLine2"));
                        sb.append(", ");
                    }
                }
                sb.append(userInfo.getString("deliveryCity"));
                sb.append(" ");
                sb.append(userInfo.getString("deliveryState"));
                sb.append(" ");
                sb.append(userInfo.getString("deliveryZip"));

            }


        }catch (Exception e){
            e.printStackTrace();
        }
        return sb.toString();
    }

    public double getTipAmount() {
        return tipAmount;
    }
    /**
     * Only PickUp gets "Tip Amount:"; Delivery, DineIn and a null type all get "Driver Tip:".
     */
    public String getTipLabel(){
        return (isPickUp())?"Tip Amount:":"Driver Tip:";
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public JSONObject getUserInfo() {
        return userInfo;
    }

    public CurbsideInfo getCurbsideInfo() {
        return curbsideInfo;
    }

    public boolean hasCoupon(){
        return coupon != null;
    }

    /**
     * Requires both a PickUp type and a curbsidePickup object in the last parse.
     */
    public boolean isCurbsidePickUp() {
        return isPickUp() && curbsideInfo != null;
    }

    public boolean isDelivery() {
        return orderType == OrderType.Delivery;
    }

    public boolean isPickUp() {
        return orderType == OrderType.PickUp;
    }

    /**
     * parse sets serviceFee to 0 when the key is absent, so an absent fee and a zero fee both give
     * false.
     */
    public boolean hasServiceFee(){
        return serviceFee != 0;
    }

    /**
     * Each key is optional, and an absent key leaves its field as it was. The exceptions are
     * serviceFee, reset to 0, and curbsideInfo, reset to null. Reparsing an existing order
     * therefore keeps stale values for the other fields. orderStateChanges is replaced as a whole,
     * while items is appended to.
     */
    public void parse(JSONObject data) throws JSONException {
        if(data.has("objectId"))
            orderId = data.getString("objectId");

        if(data.has("paymentType"))
            setPaymentType(data.getString("paymentType"));

        if(data.has("orderState"))
            orderState = data.getString("orderState");

        if(data.has("orderStateChanges"))
        {
            JSONArray states = data.optJSONArray("orderStateChanges");
			// Built in a local list and assigned at the end, so the previous history is replaced,
			// not extended.
			ArrayList<OrderStateChange> stateChanges = new ArrayList<OrderStateChange>();
            for(int i=0; i<states.length(); i++){
                JSONObject stateChangeObj = states.getJSONObject(i);
                // This local orderState shadows the field of the same name, which this loop leaves
                // unchanged.
                OrderStateChange orderState = new OrderStateChange(stateChangeObj);
				stateChanges.add(orderState);
            }
            orderStateChanges = stateChanges;
        }
        if(data.has("items")){
            JSONArray orderItems = data.getJSONArray("items");
            for(int i=0; i<orderItems.length(); i++){
                JSONObject orderItem = orderItems.getJSONObject(i);
                OrderItem item = new OrderItem(orderItem);
                items.add(item);
            }


        }


        if(data.has("subTotal"))
            subTotal = data.getDouble("subTotal");
        if(data.has("tipAmount"))
            tipAmount = data.getDouble("tipAmount");
        if(data.has("orderType"))
            orderType = OrderType.valueOf(data.getString("orderType"));
        if(data.has("userInfo")){
            userInfo = data.getJSONObject("userInfo");
        }
        // A coupon is created only when couponInfo has a couponCode; otherwise coupon keeps its
        // earlier value, which is null on a new order, so hasCoupon stays false.
        if(data.has("couponInfo")){
            JSONObject couponObject = data.getJSONObject("couponInfo");
            if(couponObject.has("couponCode")){
                coupon = new Coupon(data.getJSONObject("couponInfo"));
            }
        }

        if(data.has("deliveryFee"))
            deliveryFee = data.getDouble("deliveryFee");
        if(data.has("orderInstructions"))
            orderInstructions = data.getString("orderInstructions");

        // Only the location id is kept; getLocation resolves it through ShopSettings each time it
        // is called.
        if(data.has("locationDetailPointer")){
            JSONObject locObj = data.getJSONObject("locationDetailPointer");
            setLocId(locObj.getString("objectId"));
        }


        if(data.has("orderNum"))
            orderNum = data.getLong("orderNum");
        if(data.has("taxes"))
            taxes = data.getDouble("taxes");
        if(data.has("serviceFee"))
            serviceFee = data.getDouble("serviceFee");
        else
            serviceFee = 0;
        if(data.has("totalAmount"))
            totalAmount = data.getDouble("totalAmount");

        if(data.has("itemsToPrep"))
            itemsToPrep = data.getInt("itemsToPrep");
        if(data.has("itemCount"))
            itemCount = data.getInt("itemCount");
        if(data.has("createdAt"))
            createdAt = data.getString("createdAt");
        if(data.has("isFavorite"))
            isFavorite = data.getBoolean("isFavorite");

        if(data.has("scheduledAt"))
            scheduledAt = Formatter.formatDate(data.getJSONObject("scheduledAt"));

        if(data.has("curbsidePickup")){
            JSONObject jsonObject = data.getJSONObject("curbsidePickup");
            // Missing vehicle fields become empty strings, so a curbsidePickup object without them
            // still counts as curbside.
            String vehicleMakeModel = jsonObject.optString("vMakeModel","");
            String vehicleColor = jsonObject.optString("vColor","");
            curbsideInfo = new CurbsideInfo(vehicleMakeModel, vehicleColor);

        }else curbsideInfo = null;
    }

    public void setFavorite(Boolean value){
        isFavorite = value;
    }

    public void setLocId(String locId) {
        this.locId = locId;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }
    public void setScheduledAt(String scheduledAt) {
        this.scheduledAt = scheduledAt;
    }

    /**
     * The target value is the opposite of the current flag; a null flag counts as false, so toFav
     * is true. The callback reports success for any data reply, even one without updatedAt, in
     * which case the local flag stays as it was.
     */
    public void toggleFavorite(final Callback callback){
        boolean toFav = !this.isFavorite();

        OrderService.setFavorite(orderId, toFav, new ResponseListener() {
            @Override
            public void onResponse(Call call, Response response) {
                try {
                    JSONObject resObj = new JSONObject(response.body().string());
                    if(resObj.has("data")){

                        JSONObject data = resObj.getJSONObject("data");
                        if(data.has("updatedAt")){
                            // Negates the flag as it stands when the reply arrives, rather than
                            // assigning toFav.
                            setFavorite(!isFavorite());
                        }
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onComplete(null, null);
                            }
                        });

                    }else{
                        JSONObject errObj = resObj.getJSONObject("error");
                        final String errMsg = errObj.getString("message");
                        int errCode = errObj.getInt("code");
                        if(errCode == ParseException.INVALID_SESSION_TOKEN)
                            OrderStore.clearSession();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onComplete(null, errMsg);
                            }
                        });
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onComplete(null, Messages.unexpectedReply);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onComplete(null, Messages.networkError);
                    }
                });
            }
        });
    }
    /**
     * Maps the order state to a colour resource read through the application context. Unlisted
     * states fall to the default, which shares green with PickedUp, OrderPickedUp and Delivered.
     */
    public int getStatusColor(){

        switch (orderState){
            case "Created":
            case "New":
                return ContextCompat.getColor(App.getAppContext(), R.color.BGBLUE);
            case "Accepted":
                return ContextCompat.getColor(App.getAppContext(), R.color.ORANGE);
            case "PickedUp":
            case "OrderPickedUp":
                return ContextCompat.getColor(App.getAppContext(), R.color.GREEN);
            case "OutForDelivery":
                return ContextCompat.getColor(App.getAppContext(), R.color.DARKBRAOWN);
            case "ReadyForPickUp":
                return ContextCompat.getColor(App.getAppContext(), R.color.SKYBLUE);
            case "Delivered":
                return ContextCompat.getColor(App.getAppContext(), R.color.GREEN);
            case "Rejected":
                return ContextCompat.getColor(App.getAppContext(), R.color.RED);
            default: return ContextCompat.getColor(App.getAppContext(), R.color.GREEN);
        }



    }
    public Coupon getCoupon() {
        return coupon;
    }

    public double getDeliveryFee() {
        return deliveryFee;
    }

    /**
     * DineIn orders, and orders with no type, get an empty SpannableString.
     */
    public SpannableString getDescription(){
        String stringDesc = "";

        if(isPickUp())
            stringDesc = "PickUp By: "  + buildUserInfoText();
        else if(isDelivery())
            stringDesc = "Deliver To: " + buildUserInfoText();

        SpannableString content = new SpannableString(stringDesc);
        // bold label prefix, normal details; skipped when there is no text to style
        if(!stringDesc.isEmpty()){
            // Finds the first ": ", which is always the label's. For "PickUp By: ...", indexOf
            // gives 9, so labelEnd is 11 and "PickUp By: " is bold.
            int labelEnd = stringDesc.indexOf(": ") + 2;
            content.setSpan(new StyleSpan(Typeface.BOLD), 0, labelEnd, 0);
            content.setSpan(new StyleSpan(Typeface.NORMAL), labelEnd, stringDesc.length(),0);
        }
        return content;

    }

    public Boolean isFavorite(){
        return (isFavorite == null)?false:isFavorite;
    }

    /**
     * Counts itemsToPrep when it is non-zero, otherwise itemCount. For example, a pick-up order
     * with itemsToPrep 0 and itemCount 3 gives "PickUp (3 items )". Only counts above 1 get the
     * plural, so both 1 and 0 read "item )". A null orderType throws on name().
     */
    public String getSummary(){
        String statusText = (isCurbsidePickUp())?"Curbside Pickup":orderType.name();
        String summary = "";
        if(itemsToPrep != 0){
            summary = statusText + " (" + itemsToPrep + ((itemsToPrep > 1)?" items )":" item )");
        }else{
            summary = statusText + " (" + itemCount  + ((itemCount > 1)?" items )":" item )");
        }
        return summary;
    }

    public ArrayList getItems() {
        return items;
    }

    public String getLocId(){
        return this.locId;
    }

    /**
     * Returns null when no location was added under this order's locId.
     */
    public Location getLocation(){
        return ShopSettings.getLocationById(getLocId());
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public int getFavoriteIconRes(){
        return isFavorite()? R.drawable.ic_star_filled : R.drawable.ic_star;
    }

    public String getOrderInstructions() {
        return orderInstructions;
    }

    public long getOrderNum() {
        return orderNum;
    }

    /**
     * Returns an empty string for any unlisted state, including "New", which getStatusColor does
     * handle.
     */
    public String getStatusText(){
        String statusText = "";
        switch (orderState) {
            case "Created":
                statusText = App.getAppContext().getResources().getString(R.string.created);
                break;
            case "Accepted":
                statusText = App.getAppContext().getResources().getString(R.string.accepted);
                break;
            case "ReadyForPickUp":
                statusText = App.getAppContext().getResources().getString(R.string.ready_for_pickup);
                break;
            case "PickedUp":
                statusText = App.getAppContext().getResources().getString(R.string.picked_up);
                break;
            case "OutForDelivery":
                statusText = App.getAppContext().getResources().getString(R.string.out_for_delivery);
                break;
            case "Rejected":
                statusText = App.getAppContext().getResources().getString(R.string.order_rejected);
                break;
            case "Delivered":
                statusText = App.getAppContext().getResources().getString(R.string.delivered);
                break;
            case "OrderPickedUp":
                statusText = App.getAppContext().getResources().getString(R.string.ready_for_pick_description);
                break;
            case "NotCompleted":
                statusText = App.getAppContext().getResources().getString(R.string.not_completed);
                break;
        }
        return statusText;
    }

    public ArrayList<OrderStateChange> getOrderStateChanges() {
        return orderStateChanges;
    }

    @Override
    public String toString() {
        // Includes userInfo, so the output contains the customer's name, phone and any address.
        return "Order{" +
                "orderId='" + orderId + '\'' +
                ", orderType=" + orderType +
                ", items=" + items +
                ", locationDetail=" + location +
                ", paymentType='" + paymentType + '\'' +
                ", subTotal=" + subTotal +
                ", taxes=" + taxes +
                ", itemCount=" + itemCount +
                ", itemsToPrep=" + itemsToPrep +
                ", orderNum=" + orderNum +
                ", totalAmount=" + totalAmount +
                ", deliveryFee=" + deliveryFee +
                ", userInfo=" + userInfo +
                ", orderInstructions='" + orderInstructions + '\'' +
                ", orderState='" + orderState + '\'' +
                ", orderStateChanges=" + orderStateChanges +
                ", couponInfo=" + coupon +
                ", tipAmount=" + tipAmount +
                ", isFavorite=" + isFavorite +
                ", locId='" + locId + '\'' +
                ", orderCreatedAt='" + createdAt  + '\'' +
                '}';
    }

    public OrderType getOrderType() {
        return orderType;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public String getScheduledAt() {
        return scheduledAt;
    }

    public double getServiceFee() {
        return serviceFee;
    }

    public double getSubTotal() {
        return subTotal;
    }

    public double getTaxes() {
        return taxes;
    }

    /**
     * Bound to the main looper when the class loads and shared by every order's callbacks.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
}
