/*
 * Lists the times an order can be made for: a first row for as soon as possible, then every slot
 * from scheduleTimes. Tapping a row stores its Date in the cart's pickUpTime and closes the
 * screen. The first row stores null.
 */
package com.wl.usrapp;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Date;

import app.shop.Order;
import app.shop.ShopSettings;
import shop.Cart;
import utils.DateFormatter;

/**
 * Chooses when the order is made: as soon as possible, or a time in the store's schedule.
 */
public class ScheduleOrderActivity extends DrawerBaseActivity {
    /**
     * Runs parallel to the list rows by index. Index 0 holds null, which stands for as soon as
     * possible.
     */
    final ArrayList<Date> times = new ArrayList<>();

    /** Times from now plus the pick-up or delivery offset, at the store's interval, for its days ahead. */
    static ArrayList<Date> scheduleTimes(long now) {
        ArrayList<Date> times = new ArrayList<>();
        long interval = ShopSettings.getScheduleIntervalMins() * 60000L;
        // Any order type other than Delivery, including a null type, uses the pick-up offset.
        int offset = Cart.orderType == Order.OrderType.Delivery ? ShopSettings.getDeliveryOffsetMins() : ShopSettings.getPickUpOffsetMins();
        // Rounds now plus the offset up to the next interval boundary, in epoch milliseconds.
        // Example: with a 15-minute interval (900000) and an offset of 20, now = 1000000 gives
        // 2200000, which rounds up to 2700000.
        long first = (now + offset * 60000L + interval - 1) / interval * interval;
        // Slots run up to now plus the days ahead. If the offset pushes the first slot past that
        // limit, no slots are added and only the as-soon-as-possible row shows.
        for (long t = first; t <= now + ShopSettings.getScheduleAheadDays() * 86400000L; t += interval)
            times.add(new Date(t));
        return times;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitles("Schedule Order", null);
        setHeaderState(HeaderState.None);
        setBottomButtonShown(false);
        // This null, added first, becomes the as-soon-as-possible row and maps to a null
        // pickUpTime.
        times.add(null);
        times.addAll(scheduleTimes(System.currentTimeMillis()));
        ArrayList<String> rows = new ArrayList<>();
        for (Date time : times)
            rows.add(time == null ? "As soon as possible" : DateFormatter.formatSchedule(time));
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                Cart.getInstance().pickUpTime = times.get(index);
                finish();
            }
        });
        ((LinearLayout) findViewById(R.id.containerLayout)).addView(list);
    }
}
