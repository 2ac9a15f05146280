// Stand-in for Google Pay's PaymentsClient (billing): not ready to pay unless a test's own call says so; the payment sheet is a pending task.
package com.google.android.gms.wallet;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

public class PaymentsClient {
    private static boolean readyToPay;

    // Test hook: whether Google Pay is set up on this device.
    public static void setReadyToPay(boolean ready) {
        readyToPay = ready;
    }

    public Task<Boolean> isReadyToPay(IsReadyToPayRequest request) {
        // Answers from the static flag, not Play services.
        return Tasks.forResult(readyToPay && request != null);
    }

    public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
        // Never completes, unlike the real task.
        Task<PaymentData> sheet = new TaskCompletionSource<PaymentData>().getTask();
        return sheet;
    }
}
