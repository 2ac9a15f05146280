/*
 * One line of a placed order, read from JSON with defaults for missing fields: empty name and
 * instructions, price 0 and quantity 1. toString gives "2 x Soup (no onions)", or just "2 x Soup"
 * when the instructions are empty.
 */
package model;

import org.json.JSONObject;

public class OrderItem {
    private final String name;
    private final double price;
    private final int quantity;
    private final String instructions;

    public OrderItem(JSONObject data) {
        name = data.optString("name");
        price = data.optDouble("price", 0);
        quantity = data.optInt("quantity", 1);
        instructions = data.optString("instructions");
    }

    @Override
    public String toString() {
        return quantity + " x " + name + (instructions.isEmpty() ? "" : " (" + instructions + ")");
    }
}
