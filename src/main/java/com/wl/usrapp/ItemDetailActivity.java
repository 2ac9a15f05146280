/*
 * Shows one product with a quantity stepper and optional instructions. Opened with a cart
 * position, it edits that line: product, quantity and instructions come from the line, and saving
 * replaces it. Opened with an item_id, it looks the product up in the current location's menu, and
 * saving appends a new line. Either way the screen then closes.
 */
package com.wl.usrapp;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.shop.Product;
import app.shop.ShopSettings;
import config.Theme;
import shop.Cart;
import shop.CartItem;
import utils.Formatter;

/**
 * A menu item: adds it to the cart, or changes the cart line it was opened for ("position").
 */
public class ItemDetailActivity extends DrawerBaseActivity {
    Product product;
    int position;
    int quantity = 1;
    TextView quantityText;
    EditText instructionsInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1, when the extra is absent, means a new line.
        position = getIntent().getIntExtra("position", -1);
        // A cart line keeps its product, which another location's menu may not have.
        product = position >= 0 ? Cart.getInstance().items.get(position).getProduct()
                : ShopSettings.getCurrentLocation().getMenu().getProduct(getIntent().getStringExtra("item_id"));
        setTitles(product.getName(), Formatter.formatCurrency(product.getPrice()));
        setHeaderState(HeaderState.None);
        ((LinearLayout) findViewById(R.id.containerLayout)).addView(getLayoutInflater().inflate(R.layout.container_item_detail, null));
        ((TextView) findViewById(R.id.descriptionText)).setText(product.getDescription());
        quantityText = findViewById(R.id.quantityText);
        instructionsInput = findViewById(R.id.instructionsInput);
        // When the theme hides the field it stays empty, so lines get empty instructions.
        instructionsInput.setVisibility(Theme.isChefInstructionHidden() ? View.GONE : View.VISIBLE);
        findViewById(R.id.minusButton).setOnClickListener(this);
        findViewById(R.id.plusButton).setOnClickListener(this);
        if (position >= 0) {
            CartItem line = Cart.getInstance().items.get(position);
            quantity = line.getQuantity();
            instructionsInput.setText(line.getInstructions());
        }
        quantityText.setText(String.valueOf(quantity));
        setBottomButtonText(position >= 0 ? "Update Cart" : "Add to Cart");
        bottomButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.minusButton || v.getId() == R.id.plusButton) {
            // Never below 1: at 1 the minus button leaves it at 1.
            quantity = Math.max(1, quantity + (v.getId() == R.id.plusButton ? 1 : -1));
            quantityText.setText(String.valueOf(quantity));
        } else if (v.getId() == R.id.bottom_button) {
            // A new line is built even when editing and replaces the old line whole.
            CartItem line = new CartItem(product, quantity, instructionsInput.getText().toString().trim());
            if (position >= 0)
                Cart.getInstance().items.set(position, line);
            else
                Cart.getInstance().items.add(line);
            // Nothing is returned to the caller.
            finish();
        }
    }
}
