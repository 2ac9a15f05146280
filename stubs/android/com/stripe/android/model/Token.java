// Stand-in for the Stripe Android SDK: a card token.
package com.stripe.android.model;

import com.stripe.android.core.model.StripeModel;

public class Token implements StripeModel {
    private final String id;

    public Token(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
