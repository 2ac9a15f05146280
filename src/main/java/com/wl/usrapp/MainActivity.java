/*
 * Shows the current location's menu in a scrolling column: group headings in getGroupIds order,
 * each followed by rows of product cells with name and price. A menu already fetched is drawn at
 * once. Otherwise fetchMenu runs behind a loading dialog, and the menu is drawn when it succeeds
 * or an alert shows when it fails. Tapping a cell opens ItemDetailActivity with the product's id,
 * which looks it up in the same location menu.
 */
package com.wl.usrapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import app.shop.Cart;
import app.shop.Location;
import app.shop.Product;
import app.shop.ShopSettings;
import callbacks.Callback;
import config.Theme;
import dialogs.LoadingDialog;
import utils.Formatter;

/**
 * The current location's menu by group, as a list or a grid; an item opens its detail.
 */
public class MainActivity extends DrawerBaseActivity {
    LinearLayout menuLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupDrawer((ListView) findViewById(R.id.left_drawer), "MainActivity");
        setBottomButtonShown(false);
        ScrollView scroll = new ScrollView(this);
        menuLayout = new LinearLayout(this);
        menuLayout.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(menuLayout);
        ((LinearLayout) findViewById(R.id.containerLayout)).addView(scroll);

        final Location location = ShopSettings.getCurrentLocation();
        // Menus are kept on the Location or in ShopSettings, so coming back here draws without
        // fetching again.
        if (location.getMenu() != null) {
            showMenu(location.getMenu());
            return;
        }
        final LoadingDialog progress = LoadingDialog.show(this, "", false, false, null);
        location.fetchMenu(new Callback() {
            @Override
            public void onComplete(ArrayList data, String error) {
                progress.dismiss();
                if (error != null)
                    Formatter.showAlert(context, "Error!", error, "Ok").show();
                else
                    showMenu(location.getMenu());
            }
        });
    }

    void showMenu(Cart menu) {
        // Cleared first so that drawing again doesn't duplicate groups.
        menuLayout.removeAllViews();
        // Any menu type other than List uses two columns.
        int columns = Theme.menuType == Theme.MenuType.List ? 1 : 2;
        for (String groupId : menu.getGroupIds()) {
            TextView header = new TextView(this);
            header.setText(menu.getGroupName(groupId));
            header.setTextSize(20);
            header.setPadding(24, 32, 24, 8);
            menuLayout.addView(header);
            LinearLayout row = null;
            for (final Product product : menu.getProducts(groupId)) {
                // A new row starts when the last one is full: with 2 columns, 5 products give rows
                // of 2, 2 and 1.
                if (row == null || row.getChildCount() == columns) {
                    row = new LinearLayout(this);
                    // With a weight sum of 2, a lone last cell takes half the width, matching the
                    // cells above it.
                    row.setWeightSum(columns);
                    menuLayout.addView(row);
                }
                TextView cell = new TextView(this);
                cell.setText(product.getName() + "\n" + Formatter.formatCurrency(product.getPrice()));
                cell.setPadding(24, 24, 24, 24);
                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(context, ItemDetailActivity.class).putExtra("item_id", product.getId()));
                    }
                });
                // Width 0 and weight 1 split each row equally among its columns.
                row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
        }
    }
}
