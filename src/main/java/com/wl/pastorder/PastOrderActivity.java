/*
 * Shows past orders inside the drawer screen. On start it fetches either all of the user's orders
 * or one order by id into OrderStore.orders behind a loading dialog. It then copies them into the
 * shown list, filtered to favourites when the checkbox is on. The adapter reads only that list, so
 * every change goes through showOrders, which rebuilds it, updates the empty text and redraws.
 * Tapping a star toggles the order's favourite state and then runs showOrders again.
 */
package com.wl.pastorder;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.wl.usrapp.DrawerBaseActivity;
import com.wl.usrapp.R;

import java.util.ArrayList;

import app.shop.Order;
import app.shop.OrderStore;
import callbacks.Callback;
import dialogs.LoadingDialog;
import utils.Formatter;

/**
 * The signed-in user's orders, or the one order given as "orderId"; a star marks favourites.
 */
public class PastOrderActivity extends DrawerBaseActivity {
    /**
     * showOrders replaces this list rather than changing it in place, and the adapter always reads
     * the current one.
     */
    ArrayList<Order> shown = new ArrayList<>();
    CheckBox favoritesFilter;
    TextView emptyText;
    BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupDrawer((ListView) findViewById(R.id.left_drawer), "PastOrder");
        setBottomButtonShown(false);
        ((LinearLayout) findViewById(R.id.containerLayout)).addView(getLayoutInflater().inflate(R.layout.container_past_orders, null));
        favoritesFilter = findViewById(R.id.favoritesFilter);
        emptyText = findViewById(R.id.emptyText);
        // The activity itself handles the click, in onClick below.
        favoritesFilter.setOnClickListener(this);
        adapter = new OrdersAdapter();
        ((ListView) findViewById(R.id.ordersList)).setAdapter(adapter);

        final LoadingDialog progress = LoadingDialog.show(this, "", false, false, null);
        Callback callback = new Callback() {
            @Override
            public void onComplete(ArrayList data, String error) {
                progress.dismiss();
                if (error != null)
                    Formatter.showAlert(context, "Error!", error, "Ok").show();
                // Runs even after an error, so whatever OrderStore already holds is listed and the
                // empty text is updated.
                showOrders();
            }
        };
        // With an orderId extra only that order is fetched; the same callback serves both paths.
        String orderId = getIntent().getStringExtra("orderId");
        if (orderId != null)
            Order.fetchOrder(orderId, callback);
        else
            Order.fetchOrders(callback);
    }

    void showOrders() {
        // A copy, so later changes to OrderStore.orders don't show until showOrders runs again.
        shown = favoritesFilter.isChecked() ? Order.filterFavorites(OrderStore.orders) : new ArrayList<>(OrderStore.orders);
        emptyText.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.favoritesFilter)
            showOrders();
    }

    class OrdersAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return shown.size();
        }

        @Override
        public Object getItem(int position) {
            return shown.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Adds one text line to the row and returns it, so the caller can style it.
         */
        TextView line(LinearLayout row, CharSequence text) {
            TextView view = new TextView(context);
            view.setText(text);
            row.addView(view);
            return view;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Order order = shown.get(position);
            // A new row is built on every call; convertView is not reused.
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(24, 24, 24, 24);
            line(row, "Order #" + order.getOrderNum());
            TextView status = line(row, order.getStatusText());
            status.setTextColor(order.getStatusColor());
            line(row, order.getSummary());
            line(row, order.getDescription());
            line(row, "Total: " + Formatter.formatCurrency(order.getTotalAmount()));
            // The location and schedule lines appear only when the order has them.
            if (order.getLocation() != null)
                line(row, order.getLocation().getName());
            if (order.getScheduledAt() != null)
                line(row, "Scheduled: " + order.getScheduledAt());
            ImageView star = new ImageView(context);
            star.setImageResource(order.getFavoriteIconRes());
            star.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    order.toggleFavorite(new Callback() {
                        @Override
                        public void onComplete(ArrayList data, String error) {
                            if (error != null)
                                Formatter.showAlert(context, "Error!", error, "Ok").show();
                            // Also redrawn after an error. With the favourites filter on, an order
                            // that is no longer a favourite leaves the list here.
                            showOrders();
                        }
                    });
                }
            });
            // The star is a fixed 96 by 96 pixels, placed under the text lines in the vertical
            // row.
            row.addView(star, new LinearLayout.LayoutParams(96, 96));
            return row;
        }
    }
}
