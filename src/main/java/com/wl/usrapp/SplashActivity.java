/*
 * Runs app startup before the first real screen. onCreate saves any order-notification extras,
 * then either starts fetching a push token or asks for notification permission, and the permission
 * result starts the fetch or offers to retry. Any token outcome leads to loadStartupData, which
 * fetches the store; on success checkSession validates the current location and opens the home
 * screen, then the pending order if a notification launched the app. The pending-order fields and
 * the retry counter carry state across these async callbacks.
 */
package com.wl.usrapp;

import config.Constants;

import callbacks.Callback;
import callback.TokenCallback;

import app.shop.ShopSettings;
import shop.TokenStore;

import utils.CartService;
import utils.Formatter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.wl.pastorder.PastOrderActivity;

import java.util.ArrayList;

public class SplashActivity extends Activity
{
    private Context context;
    private boolean hasOrderNotification;
    private String pendingOrderId;
    private String pendingLocId;
    Handler mainHandler = new Handler(Looper.getMainLooper());
    int tokenRetryCount = 0;

    private void requestNotificationPermission()
    {
        // Runtime notification permission exists only from API 33, so on older versions the method
        // returns without asking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, Constants.NOTIFICATION_PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Startup continues whether or not the token was stored; the flag is not read.
     */
    private void onTokenRegistered(boolean registered)
    {
        loadStartupData();
    }

    private void onFcmTokenTask(TokenCallback callback,Task<String> task){
        if (!task.isSuccessful())
        {
            Log.w(SplashActivity.class.getSimpleName(), "Fetching FCM registration token failed", task.getException());
            // give up after three retries
            if(tokenRetryCount==3){
                // Reset so that a later flow started from the retry dialog gets its own full set
                // of attempts.
                tokenRetryCount = 0;
                callback.onResult(false);
            }else {
                // The counter starts at 0. Failures one to three each refetch and raise it to 1, 2
                // and 3. The fourth failure finds 3 and reports false, so at most four fetches run
                // per flow.
                fetchFcmToken(callback);
                tokenRetryCount++;
            }
            return;
        }
        String token = task.getResult();
        // The token is stored before the callback reports success, so later steps can read it from
        // TokenStore.
        TokenStore.saveToken(token);
        callback.onResult(true);
    }

    private void onRetryClick(DialogInterface dialog, int which){
        startTokenFlow();
    }
    /**
     * Asks for the permission again; a grant then arrives through onRequestPermissionsResult and
     * starts the token flow.
     */
    private void onGrantPermissionClick(DialogInterface dialog, int which){
        requestNotificationPermission();
    }

    private void startTokenFlow()
    {
        fetchFcmToken(this::onTokenRegistered);
    }

    private void fetchFcmToken(TokenCallback callback)
    {
        // The result arrives asynchronously in onFcmTokenTask, which either retries through this
        // method or reports to the callback.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> onFcmTokenTask(callback,task));
    }

    private void showPermissionDeniedDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name))
                .setMessage(getString(R.string.notify_permission_denied))
                .setPositiveButton(getString(R.string.retry), this::onRetryClick)
                .setNegativeButton(getString(R.string.grant),this::onGrantPermissionClick);
        builder.show();
    }

    void loadStartupData()
    {
        CartService.fetchStore(ShopSettings.getStoreId(), new Callback()
        {
            @Override
            public void onComplete(ArrayList list, final String error)
            {
                // Moves handling onto the main looper so the dialogs and the next step run on the
                // UI thread whatever thread the callback arrives on.
                mainHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if(error!=null){
                            // Only this error gets a retry: Try Again reruns the whole store
                            // fetch. Any other error offers only OK, which ends the process with
                            // status 1.
                            if(error.equals(Constants.RETRYABLE_ERROR)){
                                new AlertDialog.Builder(context)
                                        .setTitle("Error!")
                                        .setMessage(error)
                                        .setPositiveButton("Try Again",new DialogInterface.OnClickListener(){
                                            @Override
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                loadStartupData();
                                            }
                                        })
                                        .setNegativeButton("Close App", new DialogInterface.OnClickListener(){
                                            @Override
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                System.exit(1);
                                            }
                                        })
                                        .show();
                            }
                            else{
                                Formatter.showActionDialog(context, "Error!", error, "Ok", new DialogInterface.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                System.exit(1);
                                            }

                                        })
                                        .show();
                            }
                        }
                        else{
                            checkSession();
                        }
                    }
                });
            }
        });
    }

    void openPastOrder(String orderId){
        Intent intent = new Intent(this, PastOrderActivity.class);
        // The extras mark the launch as coming from an order notification and name the order to
        // show.
        intent.putExtra("isOrderNotification", true);
        intent.putExtra("orderId", orderId);
        startActivity(intent);
        finish();
    }

    void openHome()
    {
        Intent intent = null;

        if (ShopSettings.getLocationCount() > 1)
        {
            intent = new Intent(context, SearchLocationActivity.class);
        }
        else
        {
            intent = new Intent(context, MainActivity.class);
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_splash);
        Intent intent = getIntent();
        if(intent!=null){
            if(intent.getExtras()!=null){
                Bundle extras = intent.getExtras();
                String locId = extras.getString("locId");
                String orderId = extras.getString("orderId");
                boolean isOrderNotification = extras.getBoolean("isOrderNotification");
                // The ids are kept until checkSession succeeds, because the order screen opens
                // only after the store and session checks pass.
                if(isOrderNotification){
                    hasOrderNotification = true;
                    pendingOrderId = orderId;
                    pendingLocId = locId;
                }
            }
        }

        // With permission already granted the token flow starts at once. Otherwise it waits for
        // the permission result.
        if (Formatter.canPostNotifications(this))
        {
            startTokenFlow();
        }
        else
        {
            requestNotificationPermission();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == Constants.NOTIFICATION_PERMISSION_REQUEST_CODE)
        {
            // A result with no entries is treated as granted, as is an explicit grant of the first
            // permission.
            boolean granted = grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (granted)
            {
                startTokenFlow();
            }
            else
            {
                // The dialog offers Retry, which starts the token flow without permission, or
                // Grant, which asks again.
                showPermissionDeniedDialog();
            }
        }
    }


    void checkSession(){

        // Requires a current location to exist. A validation error shows an alert and leaves the
        // user on this screen.
        ShopSettings.getCurrentLocation().validate(new Callback()
        {
            @Override
            public void onComplete(ArrayList list, String error)
            {
                if(error!=null){
                    Formatter.showAlert(context,"Error",error,"Ok").show();
                }
                else{
                    // Home starts first and the order screen second, so the order screen shows on
                    // top of home. Both calls finish this activity.
                    openHome();
                    if(hasOrderNotification){
                        openPastOrder(pendingOrderId);
                    }
                }
            }
        });
    }
}
