/*
 * Lists the address book's delivery addresses between a bold "Deliver to" heading and a closing "+
 * Add address" row. Every call reads the shared AddressBook.addresses list, so the rows follow
 * that list once the adapter is notified.
 */
package adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import models.DeliveryAddress;
import shop.AddressBook;

/**
 * Row 0 is a heading, then the address book's addresses, then "Add address".
 */
public class AddressAdapter extends BaseAdapter {
    private final Context context;

    public AddressAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // There are two rows more than there are addresses: with three addresses, row 0 is the
        // heading, rows 1 to 3 are the addresses and row 4 is the add row.
        return AddressBook.addresses.size() + 2;
    }

    @Override
    public Object getItem(int position) {
        // Row n shows address n - 1, while the heading and add rows have no item and give null.
        return position > 0 && position <= AddressBook.addresses.size() ? AddressBook.addresses.get(position - 1) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
        // Set on every call because a recycled row may have been the bold heading.
        row.setTypeface(null, position == 0 ? Typeface.BOLD : Typeface.NORMAL);
        if (position == 0)
            row.setText("Deliver to");
        else if (position == getCount() - 1)
            row.setText("+ Add address");
        else
            row.setText(((DeliveryAddress) getItem(position)).getDisplayText(false));
        return row;
    }
}
