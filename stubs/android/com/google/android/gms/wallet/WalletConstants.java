// Stand-in for Google Pay (play-services-wallet, not served): the payments environment.
package com.google.android.gms.wallet;

public class WalletConstants {
    public static final int ENVIRONMENT_PRODUCTION = 1;
}
