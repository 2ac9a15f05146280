/*
 * Shows the signed-in user's name, email and phone in three fields that stay disabled until edit
 * mode. When edit mode ends, the trimmed values are written back to the user and saved in the
 * background. onCreate builds the view and either fills the fields or opens the login screen.
 * onRestart runs again on return from that screen. onEditModeEntered and onEditModeExited are
 * overrides, so the base class decides when they are called.
 */
package com.wl.usrapp;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.parse.ParseException;
import com.parse.SaveCallback;

import shop.ShopUser;
import utils.Formatter;
import utils.Toaster;

/**
 * The signed-in user's details; Edit makes them editable and Done saves them.
 */
public class MyAccountActivity extends DrawerBaseActivity {
    EditText nameField, emailField, phoneField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupDrawer((ListView) findViewById(R.id.left_drawer), "MyAccount");
        setBottomButtonShown(false);
        ((LinearLayout) findViewById(R.id.containerLayout)).addView(getLayoutInflater().inflate(R.layout.container_my_account, null));
        nameField = findViewById(R.id.nameField);
        emailField = findViewById(R.id.emailField);
        phoneField = findViewById(R.id.phoneField);
        // The fields start read-only, and only onEditModeEntered enables them.
        setFieldsEnabled(false);
        // Nobody signed in: the login screen opens on top, and this screen waits beneath it.
        if (ShopUser.getCurrentUser() == null)
            startActivity(new Intent(this, LoginActivity.class));
        else
            showUser();
    }

    /** Back from the login screen: the signed-in user's details, or closed if nobody signed in. */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (ShopUser.getCurrentUser() == null)
            finish();
        else
            showUser();
    }

    /**
     * Precondition: a user is signed in. Both callers check getCurrentUser before calling this.
     */
    void showUser() {
        ShopUser user = ShopUser.getCurrentUser();
        nameField.setText(user.getName());
        emailField.setText(user.getEmail());
        phoneField.setText(user.getPhone());
    }

    void setFieldsEnabled(boolean enabled) {
        nameField.setEnabled(enabled);
        emailField.setEnabled(enabled);
        phoneField.setEnabled(enabled);
    }

    @Override
    public void onEditModeEntered() {
        setFieldsEnabled(true);
    }

    @Override
    public void onEditModeExited() {
        setFieldsEnabled(false);
        ShopUser user = ShopUser.getCurrentUser();
        user.put("name", nameField.getText().toString().trim());
        user.setEmail(emailField.getText().toString().trim());
        user.put("phone", phoneField.getText().toString().trim());
        // The fields are already disabled before this result arrives. An error shows its message
        // in an alert, and success shows a short toast.
        user.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e != null)
                    Formatter.showAlert(context, "Error!", e.getMessage(), "Ok").show();
                else
                    Toaster.show(context, "Saved", false);
            }
        });
    }
}
