/*
 * One cart line pairing a product with a quantity and instructions; its total is recomputed from
 * the product's current price on every call.
 */
package shop;

import app.shop.Product;

/**
 * One line of the customer's cart.
 */
public class CartItem {
    private final Product product;
    private int quantity;
    private String instructions;

    public CartItem(Product product, int quantity, String instructions) {
        this.product = product;
        this.quantity = quantity;
        this.instructions = instructions;
    }

    public Product getProduct() {
        return product;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getInstructions() {
        return instructions;
    }

    /**
     * For example 2.50 x 3 gives 7.5, unrounded.
     */
    public double getTotal() {
        return product.getPrice() * quantity;
    }
}
