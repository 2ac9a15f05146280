/*
 * Collects a phone number for the signed-in user. The bottom Save button routes to onClick, which
 * rejects an empty entry, stores the trimmed number under the phone key and saves in the
 * background. The screen closes only after the save succeeds. A failure shows an alert and leaves
 * the screen open for another try.
 */
package com.wl.usrapp;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.parse.ParseException;
import com.parse.SaveCallback;

import shop.ShopUser;
import utils.Formatter;
import utils.Toaster;

/**
 * Asks a newly signed-in user for the phone number orders need.
 */
public class ProvidePhoneNumber extends DrawerBaseActivity {
    EditText phoneField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitles("Phone Number", null);
        setHeaderState(HeaderState.None);
        ((LinearLayout) findViewById(R.id.containerLayout)).addView(getLayoutInflater().inflate(R.layout.container_phone_number, null));
        phoneField = findViewById(R.id.phoneField);
        setBottomButtonText("Save");
        // The activity itself is the listener, so onClick handles every view it is registered on.
        // Here only the bottom button is registered.
        bottomButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String phone = phoneField.getText().toString().trim();
        if (phone.isEmpty()) {
            Toaster.show(context, "Please enter phone number", false);
            return;
        }
        // Requires a signed-in user, which this screen does not check.
        ShopUser user = ShopUser.getCurrentUser();
        user.put("phone", phone);
        user.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e != null)
                    Formatter.showAlert(context, "Error!", e.getMessage(), "Ok").show();
                else
                    finish();
            }
        });
    }
}
