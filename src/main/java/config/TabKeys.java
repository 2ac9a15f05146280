/*
 * Each string is both a tab label and a key. Cart.getDiscountFor matches on them to work out the
 * tip, and TAB_FIFTH keys the typed amount in Cart.discounts.
 */
package config;

/**
 * The five tip choices: no tip, three percentages of the subtotal, and an amount typed in.
 */
public class TabKeys {
    public static final String TAB_FIRST = "No Tip";
    public static final String TAB_SECOND = "10%";
    public static final String TAB_THIRD = "15%";
    public static final String TAB_FOURTH = "20%";
    public static final String TAB_FIFTH = "Other";
}
