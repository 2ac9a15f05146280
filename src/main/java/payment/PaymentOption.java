/*
 * Holds a single payment kind, Card, as a nested enum.
 */
package payment;

public class PaymentOption {
    public enum Kind {Card}
}
