/*
 * Holds a menu item read from JSON and checks whether it can be made at a given time against its
 * optional daily window.
 */
package app.shop;

import org.json.JSONObject;

import java.util.Calendar;
import java.util.Date;

/**
 * A menu item. availableFrom/availableTo ("HH:mm"), when given, bound the hours it can be made.
 */
public class Product {
    private final String id;
    private final String name;
    private final double price;
    private final String description;
    private final String availableFrom;
    private final String availableTo;

    public Product(JSONObject data) {
        id = data.optString("objectId");
        name = data.optString("name");
        price = data.optDouble("price", 0);
        description = data.optString("description");
        availableFrom = data.optString("availableFrom", null);
        // The null fallbacks mean a missing bound leaves the item available at all times.
        availableTo = data.optString("availableTo", null);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    public String getDescription() {
        return description;
    }

    /** Null when the item can be made at that time (null: now), else the message why not. */
    public String checkSchedule(Date time) {
        if (availableFrom == null || availableTo == null)
            return null;
        Calendar calendar = Calendar.getInstance();
        if (time != null)
            calendar.setTime(time);
        // Zero-padded "HH:mm" strings sort the same way as the times, so plain string comparison
        // works.
        String hhmm = String.format("%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        // The start is included and the end excluded: with 11:00 to 14:30, 11:00 passes and 14:30
        // fails, and a window whose end is before its start matches no time.
        if (hhmm.compareTo(availableFrom) >= 0 && hhmm.compareTo(availableTo) < 0)
            return null;
        return name + " is only available from " + availableFrom + " to " + availableTo + ". Please schedule your order for that time.";
    }
}
