/*
 * Lists the store's locations by name and address. Tapping one calls selectLocation, which shows a
 * spinner while ShopSettings.selectLocation runs and, on success, opens MainActivity. The row
 * position indexes ShopSettings.getLocations directly. The list must therefore keep the same order
 * between building the rows and the tap.
 */
package com.wl.usrapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

import app.shop.Location;
import app.shop.ShopSettings;
import callbacks.Callback;
import dialogs.LoadingDialog;
import utils.Formatter;

/**
 * The store's locations; choosing one makes it current and opens its menu.
 */
public class SearchLocationActivity extends DrawerBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupDrawer((ListView) findViewById(R.id.left_drawer), "SearchLocation");
        setBottomButtonShown(false);
        ArrayList<String> rows = new ArrayList<>();
        // getLocations yields untyped elements, so each one is cast to Location.
        for (Object location : ShopSettings.getLocations())
            rows.add(((Location) location).getName() + "\n" + ((Location) location).getAddress());
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The location is looked up again by position in getLocations, not taken from a
                // copy made when the rows were built.
                selectLocation((Location) ShopSettings.getLocations().get(position));
            }
        });
        ((LinearLayout) findViewById(R.id.containerLayout)).addView(list);
    }

    void selectLocation(Location location) {
        // The dialog is not cancelable, so the spinner stays up until the callback dismisses it.
        final LoadingDialog progress = LoadingDialog.show(this, "", false, false, null);
        ShopSettings.selectLocation(location, new Callback() {
            @Override
            public void onComplete(ArrayList data, String error) {
                // The spinner is dismissed on both outcomes. An error shows in an alert and this
                // screen stays open.
                progress.dismiss();
                if (error != null)
                    Formatter.showAlert(context, "Error!", error, "Ok").show();
                else
                    startActivity(new Intent(context, MainActivity.class));
            }
        });
    }
}
