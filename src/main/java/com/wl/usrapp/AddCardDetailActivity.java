/*
 * Collects card details in a Stripe multiline card widget, turns them into a Stripe card token,
 * and passes the token id to CartService to store the card, returning RESULT_OK to the caller on
 * success. The bottom button runs submitCard, which checks the card input and the publish key,
 * shows a loading dialog and requests the token. The Stripe callback then hands the token id to
 * saveCard. progressDialog is shared state: submitCard creates it, and saveCard or the Stripe
 * error callback dismisses it, so saveCard expects submitCard to have run first. Pressing back
 * returns RESULT_CANCELED.
 */
package com.wl.usrapp;

import shop.ShopSession;

import constants.AppConstants;

import utils.CartService;
import utils.Formatter;
import utils.OrderService;

import callbacks.Callback;

import dialogs.LoadingDialog;

import payment.PaymentOption;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.stripe.android.view.CardMultilineWidget;

import java.util.ArrayList;

import com.stripe.android.ApiResultCallback;
import com.stripe.android.Stripe;
import com.stripe.android.core.model.StripeModel;
import com.stripe.android.model.CardParams;
import com.stripe.android.model.Token;

public class AddCardDetailActivity extends DrawerBaseActivity {

    CardMultilineWidget cardWidget;
    /**
     * Bound to the main looper so the result handling in saveCard runs on the main thread,
     * whichever thread CartService calls back on.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Created in submitCard and dismissed on every later outcome: the login redirect, a
     * CartService error or success, and a Stripe error.
     */
    LoadingDialog progressDialog;

    private void openLogin() {

        Intent intent = new Intent(AddCardDetailActivity.this, LoginActivity.class);
        startActivity(intent);
    }

    /**
     * Replaces the drawer menu icon with a back arrow for this screen.
     */
    @Override
    protected void findViews() {
        super.findViews();
        menuButton.setImageResource(R.drawable.ic_back_dark);
    }

    public void saveCard(String token) {

        // The login check runs after the Stripe token already exists, so when a login is required
        // the token is dropped and the user is sent to LoginActivity instead.
        if (OrderService.isLoginRequired()) {
            progressDialog.dismiss();
            openLogin();
            return;
        }


        CartService.addCard(context, token, new Callback() {
            @Override
            public void onComplete(final ArrayList data, final String error) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        if (null != error) {
                            Formatter.showAlert(context, "Error!", error, "Ok").show();
                        } else {
                            Intent resultIntent = new Intent();
                            // An empty result intent is enough here, because the caller only
                            // learns that a card was added.
                            setResult(Activity.RESULT_OK,resultIntent);
                            finish();
                        }

                    }
                });
            }
        });
    }

    /**
     * Inflates the card form into the base activity's container before looking up the widget,
     * because cardWidget lives in the inflated layout.
     */
    public void setupViews() {
        LinearLayout containerLayout = (LinearLayout) findViewById(R.id.containerLayout);
        View cardDetailView = getLayoutInflater().inflate(R.layout.container_view_card, null);
        containerLayout.addView(cardDetailView);

        cardWidget = (CardMultilineWidget) findViewById(R.id.cardWidget);

        bottomButton.setText(getResources().getString(R.string.pay_fast));
        bottomButton.setOnClickListener(this);

    }

    void submitCard() {

        // getCardParams gives null when the widget input is incomplete or invalid, so bad input is
        // reported before any network call.
        CardParams card = cardWidget.getCardParams();

        if (null == card) {
            Formatter.showAlert(context, "Alert", AppConstants.INVALID_CARD, "Ok").show();
            return;
        }

        String publishKey = ShopSession.getStripePublishKey();
        // A missing publish key stops the flow before the loading dialog is shown, so no dismiss
        // is needed on this path.
        if (null == publishKey) {
            Formatter.showAlert(context, "Alert", "This action could not be complete.", "Ok").show();
            System.out.println(context.getClass().getSimpleName() + ": Stripe publish key is null");
            return;
        }

        // The dialog cannot be cancelled by the user, so it stays up until a callback dismisses
        // it.
        progressDialog = LoadingDialog.show(context, "", false, false, null);

        Stripe stripe = new Stripe(context, publishKey);
        stripe.createCardToken(card, new ApiResultCallback<Token>() {
            @Override
            public void onSuccess(Token result) {
                onToken(result);
            }

            @Override
            public void onError(Exception error) {
                progressDialog.dismiss();
                Formatter.showAlert(context, "Error", error.getLocalizedMessage(), "Ok").show();
            }

            // Records a card payment in analytics, then passes only the token id on to saveCard.
            public void onToken(Token token) {

                ShopSession.analytics().track(PaymentOption.Kind.Card);
                saveCard(token.getId());
            }
        });
    }

    @Override
    public void onBackPressed() {
        Intent resultIntent = new Intent();
        setResult(Activity.RESULT_CANCELED,resultIntent);
        finish();
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bottom_button) {
            submitCard();
        } else if (v.getId() == R.id.menu_button) {
            // A tap on the menu button only hides the keyboard here.
            Formatter.hideKeyboard();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitles("Add Card Detail", null);
        setHeaderState(HeaderState.None);
        // setupViews runs after the base onCreate, so containerLayout and bottomButton from the
        // base layout already exist.
        setupViews();


    }
}
