/*
 * Shown when a social sign-in needs to be joined to an existing email account. The user types that
 * account's password, and linkAccount runs a chain of callbacks. It deletes the current Parse
 * user, logs in with the stored email and the password, then links Facebook or Google auth data,
 * chosen by the auth type in ShopSession. Any failure in the chain, and the skip link, clears the
 * session. A clickable "reset password" span sends a reset email to the account's address.
 */
package com.wl.usrapp;

import com.bumptech.glide.Glide;

import constants.AppConstants;
import constants.Colors;

import shop.ShopSession;
import shop.ShopUser;

import utils.Formatter;

import dialogs.LoadingDialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.parse.DeleteCallback;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.RequestPasswordResetCallback;
import com.parse.SaveCallback;
import com.parse.boltsinternal.Continuation;
import com.parse.boltsinternal.Task;
import com.parse.facebook.ParseFacebookUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import com.facebook.CallbackManager;

public class ConnectSocialAccountActivity extends Activity implements View.OnClickListener {


    EditText passwordField;
    Context context;

    /**
     * Taken from ShopSession.user when the activity is constructed, before onCreate. The email
     * view and the password reset use this copy, while linkAccount reads ShopSession.user again.
     */
    ShopUser currentAccount;
    /**
     * Created in onCreate and fed every activity result so the Facebook SDK can finish its login
     * flow.
     */
    CallbackManager callbackManager;

    public ConnectSocialAccountActivity() {
        currentAccount = ShopSession.user;
    }

    /**
     * Adds " reset password" (15 characters, including its leading space) after the note, so the
     * span over the last 14 characters covers just "reset password". The period is appended after
     * setSpan, so it falls outside the link.
     */
    private void setupResetPasswordLink(TextView resetPasswordView) {

        String resetPassword = getString(R.string.sign_in_note);
        SpannableStringBuilder builder = new SpannableStringBuilder(resetPassword);
        builder.append(" reset password");
        final ClickableSpan clickableSpan = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                // Any ActivityNotFoundException from the reset request is only printed, so the tap
                // fails without an alert.
                try {
                    resetPassword();
                } catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                }
            }
        };

        builder.setSpan(clickableSpan, builder.length() - 14, builder.length(), 0);
        builder.append(".");
        // LinkMovementMethod is required for the ClickableSpan to receive taps.
        resetPasswordView.setMovementMethod(LinkMovementMethod.getInstance());
        resetPasswordView.setText(builder, TextView.BufferType.SPANNABLE);
    }

    private void setupViews() {

        ImageView avatarView = findViewById(R.id.avatarView);
        ImageView authTypeView = findViewById(R.id.authTypeView);
        TextView emailView = findViewById(R.id.emailView);
        TextView signInNote = findViewById(R.id.signInNoteText);
        TextView resetView = findViewById(R.id.resetPasswordView);
        TextView skipView = findViewById(R.id.skipView);
        passwordField = findViewById(R.id.passwordField);
        Button connectButton = findViewById(R.id.connectButton);
        skipView.setOnClickListener(this);

        Glide.with(context).load(ShopSession.getProfileImageUrl()).placeholder(R.drawable.ic_person).into(avatarView);
        // With a null auth type the default icon stays. Any type other than Facebook shows the
        // Google icon.
        if (null != ShopSession.getAuthType()) {
            authTypeView.setImageResource(ShopSession.getAuthType().equals(AppConstants.AUTH_FACEBOOK) ? R.drawable.facebook : R.drawable.google);
        }

        setupResetPasswordLink(resetView);

        emailView.setText(getString(R.string.connect_social_email, currentAccount.getEmail()));
        signInNote.setText(getString(R.string.connect_social_note, ShopSession.getAuthType()));

        connectButton.setTextColor(Colors.BUTTON_TEXT);
        connectButton.setOnClickListener(this);
    }

    /**
     * Every link failure also clears the session, so the user leaves the error signed out of the
     * social session.
     */
    void showLinkError(String error) {
        Formatter.showAlert(context, "Error!", error, "Ok").show();
        ShopSession.clearSession();
    }

    public void linkAccount() {
        if (passwordField.getText().toString().isEmpty()) {
            Formatter.showAlert(context, "Alert!", "Please enter password", "Ok").show();
            return;
        }
        final LoadingDialog progress = LoadingDialog.show(context, "", false, false, null);
        // The email comes from ShopSession.user at the time of the tap, not from the
        // currentAccount copy.
        final String email = ShopSession.user.getEmail();
        final String password = passwordField.getText().toString().trim();

        // The current Parse user is deleted before the email login. If the delete fails, the chain
        // stops there with an error.
        ParseUser.getCurrentUser().deleteInBackground(new DeleteCallback() {
            @Override
            public void done(ParseException e) {
                if (e != null) {
                    // Delete failed
                    progress.dismiss();
                    showLinkError(email + " account could not be linked.");
                } else {

                    // Delete succeeded
                    ParseUser.logInInBackground(email, password, new LogInCallback() {
                        public void done(ParseUser user, ParseException e) {
                            if (e != null) {
                                progress.dismiss();
                                showLinkError(e.getLocalizedMessage());
                            } else {
                                if (user != null) {

                                    // The branch depends on the auth type stored in ShopSession. A
                                    // type other than Facebook or Google leaves the progress dialog
                                    // showing.
                                    if (ShopSession.getAuthType().equals(AppConstants.AUTH_FACEBOOK)) {
                                        // The Facebook link asks for the public_profile and email
                                        // read permissions. Its result comes back through
                                        // onActivityResult.
                                        List<String> permissions = Arrays.asList("public_profile", "email");
                                        ParseFacebookUtils.linkWithReadPermissionsInBackground(user, ConnectSocialAccountActivity.this, permissions, new SaveCallback() {

                                            @Override
                                            public void done(ParseException ex) {
                                                progress.dismiss();
                                                if (ex != null) {
                                                    System.out.println("Error: linkToUserWithEmailAccount() linkWithAuthType" + " email:" + email + "authType" + ShopSession.getAuthType() + ex.getLocalizedMessage());
                                                    showLinkError(email + " account could not be linked. ");
                                                } else {
                                                    finish();
                                                }
                                            }
                                        });

                                    } else if (ShopSession.getAuthType().equals(AppConstants.AUTH_GOOGLE)) {

                                        // The Google link uses auth data built from the token
                                        // stored in ShopSession, so no new Google sign-in is shown
                                        // here.
                                        HashMap<String, String> authData = ShopSession.buildAuthData(ShopSession.getAuthToken());
                                        user.linkWithInBackground(AppConstants.AUTH_GOOGLE, authData).continueWithTask(new Continuation<Void, Task<Void>>() {
                                            @Override
                                            public Task<Void> then(Task<Void> task) throws Exception {

                                                progress.dismiss();
                                                // This continuation runs on the UI thread and calls
                                                // finish both after a failure, once the error alert
                                                // is shown, and after a successful link.
                                                if (task.isFaulted() || task.getError() != null) {
                                                    task.getError().printStackTrace();
                                                    showLinkError(" account could not be linked.");
                                                }
                                                finish();
                                                return null;
                                            }
                                        }, Task.UI_THREAD_EXECUTOR);

                                        // This check runs right after the link task is started,
                                        // before the continuation, which runs later on the UI
                                        // thread.
                                        if (user.isLinked(AppConstants.AUTH_GOOGLE)) {
                                            if (progress.isShowing()) {
                                                progress.dismiss();
                                                finish();
                                            }
                                        }

                                    }
                                } else {
                                    // Reached when the login reports no exception but returns no
                                    // user.
                                    progress.dismiss();
                                    showLinkError(email + " account could not be linked. ");
                                }
                            }
                        }
                    });
                }
            }
        });
    }


    /**
     * Sends the reset email to the currentAccount address. A failure goes through showLinkError,
     * which also clears the session.
     */
    void resetPassword() {
        ParseUser.requestPasswordResetInBackground(currentAccount.getEmail(), new RequestPasswordResetCallback() {
            public void done(ParseException e) {
                if (e != null) {
                    // Something went wrong. Look at the ParseException to see what's up.
                    showLinkError(e.getLocalizedMessage());

                } else {

                    Formatter.showAlert(context, "Reset Password", "A link to reset password has been sent to " + currentAccount.getEmail(), "Ok").show();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Facebook
        callbackManager.onActivityResult(requestCode, resultCode, data);
        ParseFacebookUtils.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.connectButton:
                linkAccount();
                break;
            case R.id.skipView:
                // Skipping clears the session before closing, so the user leaves without a link
                // and signed out.
                ShopSession.clearSession();
                finish();
                break;
            case R.id.resetPasswordView:
                resetPassword();
                break;
            default:

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_social_account);
        // Created before setupViews, so the Facebook link started from this screen always has a
        // manager to receive its result.
        callbackManager = CallbackManager.Factory.create();

        // Assigned before setupViews, which passes context to Glide and to the alerts.
        context = this;

        setupViews();
    }


}
