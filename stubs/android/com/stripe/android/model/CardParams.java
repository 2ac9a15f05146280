// Stand-in for the Stripe Android SDK: the card details to tokenize.
package com.stripe.android.model;

import com.stripe.android.core.model.StripeModel;

public class CardParams implements StripeModel {
    private final String number;

    public CardParams(String number, int expMonth, int expYear, String cvc) {
        // Only the number is kept, unlike the SDK.
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
