/*
 * Registers a new account. onClick checks the email with InputValidator and requires a password.
 * It then builds a ShopUser with the email as both username and email, plus the password and a
 * trimmed name, and signs it up in the background behind a spinner. On success ShopUser.refresh
 * runs and the screen closes. On failure the exception's message shows in an alert.
 */
package com.wl.usrapp;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.parse.ParseException;
import com.parse.SignUpCallback;

import dialogs.LoadingDialog;
import shop.ShopUser;
import utils.Formatter;
import utils.InputValidator;
import utils.Toaster;

/**
 * Creates an account (the email is its username) and signs it in.
 */
public class SignUpActivity extends DrawerBaseActivity {
    EditText nameField, emailField, passwordField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitles("Sign Up", null);
        setHeaderState(HeaderState.None);
        ((LinearLayout) findViewById(R.id.containerLayout)).addView(getLayoutInflater().inflate(R.layout.container_sign_up, null));
        nameField = findViewById(R.id.nameField);
        emailField = findViewById(R.id.emailField);
        passwordField = findViewById(R.id.passwordField);
        setBottomButtonText("Register");
        bottomButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks from any view other than the bottom button are ignored.
        if (v.getId() != R.id.bottom_button)
            return;
        String email = emailField.getText().toString().trim();
        // The password is trimmed, so leading and trailing spaces never reach the account. A
        // password made only of spaces counts as empty.
        String password = passwordField.getText().toString().trim();
        if (!new InputValidator().isValid(email)) {
            Toaster.show(context, getString(R.string.str_invalid_username), false);
            return;
        }
        if (password.isEmpty()) {
            Toaster.show(context, "Please enter Password", false);
            return;
        }
        // The name is not checked and may be saved as empty. Only the email and password are
        // validated.
        ShopUser user = new ShopUser();
        user.setUsername(email);
        user.setEmail(email);
        user.setPassword(password);
        user.put("name", nameField.getText().toString().trim());
        // The dialog is not cancelable, and the callback dismisses it whatever the outcome.
        final LoadingDialog progress = LoadingDialog.show(context, "", false, false, null);
        user.signUpInBackground(new SignUpCallback() {
            @Override
            public void done(ParseException e) {
                progress.dismiss();
                if (e != null) {
                    Formatter.showAlert(context, "Error!", e.getMessage(), "Ok").show();
                } else {
                    ShopUser.refresh();
                    finish();
                }
            }
        });
    }
}
