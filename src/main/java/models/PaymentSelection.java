/*
 * An immutable record of whether a card is chosen: None or Card.
 */
package models;

public class PaymentSelection {
    public enum Type {None, Card}

    private final Type type;

    public PaymentSelection(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
