// Stand-in for Google Pay's AutoResolveHelper: starts the payment sheet for result; its Status comes back in the result Intent.
package com.google.android.gms.wallet;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public class AutoResolveHelper {
    public static final int RESULT_ERROR = 1;
    public static final String EXTRA_STATUS = "com.google.android.gms.wallet.Status";
    private static final String ACTION_LOAD_PAYMENT_DATA = "com.google.android.gms.wallet.ACTION_LOAD_PAYMENT_DATA";

    public static void resolveTask(Task<PaymentData> task, Activity activity, int requestCode) {
        Intent sheet = new Intent(ACTION_LOAD_PAYMENT_DATA);
        // Ignores the task; the real helper waits for it before starting anything.
        activity.startActivityForResult(sheet, requestCode);
    }

    public static Status getStatusFromIntent(Intent data) {
        return data == null ? null : (Status) data.getParcelableExtra(EXTRA_STATUS);
    }
}
