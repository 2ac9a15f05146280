/*
 * Screen that asks the backend to send a password reset email. It inflates its form into the base
 * activity's container, and the "Send" bottom button runs sendResetEmail. That method rejects an
 * empty email, shows a loading dialog and calls Parse. On success a dialog takes the user to
 * LoginActivity. The cancel button also returns to LoginActivity and closes this screen.
 */
package com.wl.usrapp;

import utils.Formatter;

import dialogs.LoadingDialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.RequestPasswordResetCallback;

public class ForgetPasswordActivity extends DrawerBaseActivity {

    EditText emailField;
    RelativeLayout rootLayout;

    private void setupViews() {
        LinearLayout containerLayout = (LinearLayout) findViewById(R.id.containerLayout);
        View forgetPasswordView = getLayoutInflater().inflate(R.layout.container_forget_password_view, null);
        containerLayout.addView(forgetPasswordView);

        emailField = findViewById(R.id.emailField);
        Button cancelButton = findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(this);

        rootLayout = findViewById(R.id.root);
        bottomButton.setOnClickListener(this);

    }

    @Override
    protected void findViews() {
        super.findViews();
        menuButton.setImageResource(R.drawable.ic_back_dark);
    }

    void sendResetEmail() {

        String email = emailField.getText().toString();

        // Only empty input is rejected here. Any other problem with the address comes back as the
        // ParseException message.
        if (email.isEmpty()) {
            Formatter.showAlert(context, "Alert!", "Please enter email id", "Ok").show();
            emailField.requestFocus();
            return;
        }

        final LoadingDialog progress = LoadingDialog.show(context, "", false, false, null);

        ParseUser.requestPasswordResetInBackground(email, new RequestPasswordResetCallback() {
            public void done(ParseException e) {
                // The dialog is dismissed first, so it closes on both success and failure.
                progress.dismiss();
                if (e != null) {
                    Formatter.showAlert(context, "Error!", e.getLocalizedMessage(), "Ok").show();
                } else {
                    AlertDialog.Builder successDialog = new AlertDialog.Builder(context);
                    // The SIGN IN button opens LoginActivity and closes this screen, so back does
                    // not return to the reset form.
                    successDialog.setTitle("EMAIL SENT!").setMessage(getString(R.string.str_otp_success)).setPositiveButton("SIGN IN", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(context, LoginActivity.class));
                            finish();
                        }
                    }).show();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.bottom_button:
                sendResetEmail();
                break;
            case R.id.cancelButton:
                // Cancel opens a new LoginActivity rather than just finishing.
                startActivity(new Intent(context, LoginActivity.class));
                finish();
                break;
            default:

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitles("Forget Password", null);
        setHeaderState(HeaderState.None);
        // The button text is set before setupViews, which only attaches this activity as the click
        // listener.
        setBottomButtonText("Send");
        setupViews();
    }

}
