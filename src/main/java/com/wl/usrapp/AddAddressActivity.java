/*
 * Shows an address form in the drawer screen. The bottom "Save Address" button builds a
 * DeliveryAddress from the trimmed fields. Only if it passes isValid is it added to the
 * AddressBook, with RESULT_OK set and the screen closed; otherwise an alert shows and the form
 * stays open.
 */
package com.wl.usrapp;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import models.DeliveryAddress;
import shop.AddressBook;
import utils.Formatter;

/**
 * Adds a delivery address to the address book and returns RESULT_OK.
 */
public class AddAddressActivity extends DrawerBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitles("Add Address", null);
        setHeaderState(HeaderState.None);
        ((LinearLayout) findViewById(R.id.containerLayout)).addView(getLayoutInflater().inflate(R.layout.container_add_address, null));
        setBottomButtonText("Save Address");
        bottomButton.setOnClickListener(this);
    }

    String text(int id) {
        // Trimmed, so a field holding only spaces counts as empty.
        return ((EditText) findViewById(id)).getText().toString().trim();
    }

    /**
     * Only the bottom button gets this listener, so any click here means save.
     */
    @Override
    public void onClick(View v) {
        DeliveryAddress address = new DeliveryAddress(text(R.id.line1Field), text(R.id.line2Field), text(R.id.cityField),
                text(R.id.stateField), text(R.id.zipField));
        if (!address.isValid()) {
            Formatter.showAlert(context, "Alert!", "Please enter the street, city and ZIP code", "Ok").show();
            return;
        }
        AddressBook.addAddress(address);
        // A caller that started this screen for a result sees RESULT_OK only after the address was
        // added.
        setResult(RESULT_OK);
        finish();
    }
}
