/*
 * Shows a drawer screen titled Messages with no bottom button and a single padded line saying
 * there are no messages. It loads nothing.
 */
package com.wl.usrapp;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The messages screen.
 */
public class NotificationMessages extends DrawerBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupDrawer((ListView) findViewById(R.id.left_drawer), "Messages");
        setBottomButtonShown(false);
        TextView empty = new TextView(this);
        empty.setText("No messages yet.");
        // setPadding takes pixels, so this gives 24 pixels on every side.
        empty.setPadding(24, 24, 24, 24);
        ((LinearLayout) findViewById(R.id.containerLayout)).addView(empty);
    }
}
