/*
 * Sign-in screen with three routes: username and password through Parse, Facebook through
 * ShopSession, and Google Sign-In, whose result is passed to ShopSession. The social routes report
 * back through an AuthCallback. That callback can finish this screen, open the phone number
 * screen, or open the connect social account screen. onActivityResult sends rcSignIn results to
 * the Google handler and all other results to ParseFacebookUtils. The saved username fills the
 * field in advance, and onResume closes the screen when a user is already signed in.
 */
package com.wl.usrapp;

import shop.ShopSession;
import app.shop.ShopSettings;
import shop.ShopUser;

import callbacks.AuthCallback;

import dialogs.LoadingDialog;

import utils.Formatter;
import utils.InputValidator;
import utils.Toaster;
import utils.UserPrefs;

import com.bumptech.glide.Glide;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.parse.GetCallback;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.facebook.ParseFacebookUtils;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener {

    Context context;
    Button facebookButton;
    TextView forgotPasswordView;
    String tag = LoginActivity.class.getSimpleName();

    EditText usernameField;
    EditText passwordField;
    UserPrefs userPrefs;
    /**
     * Google Sign In
     */
    private GoogleApiClient googleApiClient;
    /**
     * Request code that marks the Google sign-in result in onActivityResult. Any other code is
     * treated as a Facebook result.
     */
    private int rcSignIn = 100;

    private void startGoogleSignIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        startActivityForResult(signInIntent, rcSignIn);
    }

    /**
     * A failed result shows the status message and stops. A successful result passes the account
     * to ShopSession.signInWithGoogle, which decides the next screen through the callbacks.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        if (!result.isSuccess()) {
            System.out.println("SignIn Failed: " + result.getStatus().getStatusMessage() + " statusCode: " + result.getStatus().getStatusCode() + " appId: demovendor.demostore");
            Formatter.showAlert(context, "SignIn Failed", result.getStatus().getStatusMessage(), "Ok").show();
            return;
        }
        ShopSession.signInWithGoogle(result.getSignInAccount(), new AuthCallback() {
            @Override
            public void onError(String errorMessage) {
                System.err.println("SignIn error:" + errorMessage);
                Formatter.showAlert(context, "SignIn Failed", errorMessage, "Ok").show();
            }

            @Override
            public void onPhoneRequired() {
                // openPhoneNumber also finishes this activity, so the user cannot go back to the
                // login form.
                openPhoneNumber();

            }

            @Override
            public void onConnectSocialRequired(String authType) {
                // Unlike the phone route, this route leaves the login screen in place beneath
                // ConnectSocialAccountActivity.
                openConnectSocial();

            }

            @Override
            public void onFinished() {
                finish();
            }
        });
    }

    private void attemptLogin() {

        if (!validateInput()) return;

        final LoadingDialog progress = LoadingDialog.show(context, "", false, false, null);

        // Both fields are trimmed here, matching the trimmed values that validateInput checked.
        ParseUser.logInInBackground(usernameField.getText().toString().trim(), passwordField.getText().toString().trim(), new LogInCallback() {
            public void done(ParseUser user, ParseException e) {
                progress.dismiss();
                if (e == null) {
                    onLoginSuccess();
                } else {
                    // Login errors show as a toast, not an alert dialog.
                    Toaster.show(context, e.getMessage(), false);
                }
            }
        });

    }

    /**
     * Each of the four callbacks dismisses the dialog before it acts, so the dialog never outlives
     * the Facebook flow.
     */
    private void loginWithFacebook() {
        final LoadingDialog progress = LoadingDialog.show(context, "", false, false, null);
        ShopSession.signInWithFacebook(this, new AuthCallback() {

            @Override
            public void onError(String errorMessage) {
                progress.dismiss();
                Formatter.showAlert(context, "SignIn Failed", errorMessage, "Ok").show();
            }

            @Override
            public void onPhoneRequired() {
                progress.dismiss();
                openPhoneNumber();

            }

            @Override
            public void onConnectSocialRequired(String authType) {
                progress.dismiss();
                openConnectSocial();

            }

            @Override
            public void onFinished() {
                progress.dismiss();
                finish();

            }
        });
    }

    /**
     * Saves the trimmed username so the next visit fills it in. The user fetch runs in the
     * background and finish does not wait for it, so fetch errors are only printed.
     */
    private void onLoginSuccess() {
        userPrefs.saveUsername(usernameField.getText().toString().trim());
        ShopUser.refresh();
        if (null != ShopUser.getCurrentUser()) {
            ShopUser.getCurrentUser().fetchInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject parseObject, ParseException e) {
                    if (null != e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        finish();
    }

    /**
     * Checks run in order: empty username, then InputValidator, then empty password. The first
     * failure shows a toast and returns false, and only an invalid username also moves focus to
     * the field.
     */
    private boolean validateInput() {
        if (usernameField.getText().toString().trim().length() == 0) {
            Toaster.show(context, "Please enter username", false);
            return false;

        }

        InputValidator validator = new InputValidator();
        if (!validator.isValid(usernameField.getText().toString().trim())) {
            Toaster.show(context, getResources().getString(R.string.str_invalid_username), false);
            usernameField.requestFocus();
            return false;
        }

        if (passwordField.getText().toString().trim().length() == 0) {
            Toaster.show(context, "Please enter Password", false);
            return false;
        }
        return true;
    }


    private void setupViews() {

        findViewById(R.id.registerView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SignUpActivity opens without finishing this screen, so back returns to it.
                Intent intent = new Intent(context, SignUpActivity.class);
                startActivity(intent);
            }
        });

        usernameField = findViewById(R.id.usernameField);
        passwordField = findViewById(R.id.passwordField);
        facebookButton = findViewById(R.id.loginView);

        forgotPasswordView = findViewById(R.id.forgot_password);

        facebookButton.setOnClickListener(this);
        forgotPasswordView.setOnClickListener(this);
        findViewById(R.id.next_bt).setOnClickListener(this);

        ImageView storeLogo = findViewById(R.id.storeLogo);
        Glide.with(context).load(ShopSettings.getLogoUrl()).placeholder(R.drawable.img_loading).into(storeLogo);


        usernameField.setText(userPrefs.getSavedUsername());

        // Called from onCreate, so googleApiClient exists before onStart calls connect on it.
        setupGoogleSignIn();
    }

    void openConnectSocial() {
        Intent connectIntent = new Intent(context, ConnectSocialAccountActivity.class);
        startActivity(connectIntent);
    }


    /**
     * Setup Google Sign In
     */
    void setupGoogleSignIn() {
        // Asks for the email and an ID token tied to the client id from resources, which
        // ShopSession uses to sign in with Google.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(getString(R.string.gcp_client_id))
                .build();

        // enableAutoManage ties the client to this activity and sends connection failures to
        // onConnectionFailed.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        findViewById(R.id.sign_in_button).setOnClickListener(this);
    }


    void openPhoneNumber() {
        Intent phoneIntent = new Intent(context, ProvidePhoneNumber.class);
        startActivity(phoneIntent);
        // Finishing here means a successful phone-number flow does not return to the login form.
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == rcSignIn) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        } else {
            ParseFacebookUtils.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.next_bt:
                attemptLogin();
                break;
            case R.id.loginView:
                loginWithFacebook();
                break;
            case R.id.forgot_password:
                startActivity(new Intent(context, ForgetPasswordActivity.class));
                // The login screen is finished here. ForgetPasswordActivity starts a new
                // LoginActivity when the user leaves it.
                finish();
                break;
            case R.id.sign_in_button:
                startGoogleSignIn();
                break;
            default:
                break;

        }
    }


    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        context = this;
        // UserPrefs is built from the application context before setupViews reads the saved
        // username.
        userPrefs = new UserPrefs(App.getAppContext());
        setContentView(R.layout.activity_login);
        setupViews();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes the screen whenever a current user exists on resume, so coming back here after
        // any flow that signed a user in does not show the form again.
        if (null != ShopUser.getCurrentUser()) {
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        googleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        googleApiClient.disconnect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Connection failures are only logged, and no message is shown to the user.
        Log.d(tag, "onConnectionFailed:" + connectionResult);
    }

}
