// Stand-in for the Stripe Android SDK: marker of Stripe's model objects.
package com.stripe.android.core.model;

public interface StripeModel {
}
