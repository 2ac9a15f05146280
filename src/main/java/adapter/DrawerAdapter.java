/*
 * Shows drawer entries in a list. Each row is the platform's one-line text layout, reused when the
 * list hands one back, with the item's title as text and its icon drawn to the left of it.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import shop.DrawerItem;

/**
 * The drawer's rows: each item's icon and title.
 */
public class DrawerAdapter extends ArrayAdapter<DrawerItem> {

    public DrawerAdapter(Context context, ArrayList items) {
        super(context, android.R.layout.simple_list_item_1, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its last title and icon, so both are set again on every call below.
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
        DrawerItem item = getItem(position);
        row.setText(item.getTitle());
        row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), 0, 0, 0);
        // The gap between icon and title is 24 pixels.
        row.setCompoundDrawablePadding(24);
        return row;
    }
}
