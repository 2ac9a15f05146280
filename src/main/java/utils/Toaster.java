/*
 * Shows a toast of long or short duration; callers need a Looper thread.
 */
package utils;

import android.content.Context;
import android.widget.Toast;

public class Toaster {
    public static void show(Context context, String message, boolean longDuration) {
        Toast.makeText(context, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
