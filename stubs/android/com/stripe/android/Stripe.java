// Stand-in for the Stripe Android SDK (billing): card tokens are made on the device from the card, no Stripe servers.
package com.stripe.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.CardParams;
import com.stripe.android.model.Token;

import java.util.UUID;

public class Stripe {
    public Stripe(Context context, String publishableKey) {
    }

    public void createCardToken(final CardParams card, final ApiResultCallback<Token> callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            String n = card.getNumber().replaceAll("\\D", "");
            String brand = n.startsWith("4") ? "visa" : n.startsWith("5") ? "mastercard"
                    : n.startsWith("34") || n.startsWith("37") ? "amex" : "card";
            String last4 = n.substring(Math.max(0, n.length() - 4));
            // Never fails; real tokens come from Stripe's servers and hold no card digits.
            callback.onSuccess(new Token("tok_" + brand + "_" + last4 + "_" + UUID.randomUUID().toString().replace("-", "").substring(0, 16)));
        });
    }
}
