/*
 * Opens an address in a maps app through a geo: view intent.
 */
package utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Shows an address in the device's maps app.
 */
public class MapLauncher {
    private final Activity activity;
    private final String address;

    public MapLauncher(Activity activity, String address) {
        this.activity = activity;
        this.address = address;
    }

    /** With chooser set, the user picks the maps app. */
    public void show(View anchor, boolean chooser) {
        // Uri.encode escapes spaces and commas so the address survives as one q value; without the
        // chooser, no maps app means ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(address)));
        activity.startActivity(chooser ? Intent.createChooser(intent, "Open with") : intent);
    }
}
