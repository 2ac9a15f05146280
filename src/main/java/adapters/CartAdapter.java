/*
 * Shows the lines of the shared Cart singleton, each row built fresh as a text of quantity,
 * product name and line total, and a tap hands the line and its position to the listener. In edit
 * mode each row also gets a Remove button. It takes the line out of the cart, redraws the list and
 * asks the hosting CartActivity to refresh, so in that mode the activity must be a CartActivity.
 */
package adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wl.usrapp.CartActivity;

import shop.Cart;
import shop.CartItem;
import utils.Formatter;

/**
 * The cart's lines. A tap opens the line; in edit mode each line has a Remove button.
 */
public class CartAdapter extends BaseAdapter {

    public interface ItemClickListener {
        void onItemClick(CartItem cartItem, int position);
    }

    private final Activity activity;
    private final ItemClickListener listener;

    public CartAdapter(Activity activity, ItemClickListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return Cart.getInstance().items.size();
    }

    @Override
    public Object getItem(int position) {
        return Cart.getInstance().items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final CartItem item = (CartItem) getItem(position);
        LinearLayout row = new LinearLayout(activity);
        row.setPadding(24, 24, 24, 24);
        TextView text = new TextView(activity);
        // For example "2 x Latte" followed by three spaces and the line's formatted total.
        text.setText(item.getQuantity() + " x " + item.getProduct().getName() + "   " + Formatter.formatCurrency(item.getTotal()));
        // Width 0 with weight 1 lets the text take all the width the Remove button leaves.
        row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the one at build time; the list is redrawn after every removal,
                // so it stays in step with the cart.
                listener.onItemClick(item, position);
            }
        });
        if (Cart.getInstance().isEditMode()) {
            Button remove = new Button(activity);
            remove.setText("Remove");
            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes by object, so the line built for this row goes even if the list has
                    // shifted since.
                    Cart.getInstance().items.remove(item);
                    notifyDataSetChanged();
                    ((CartActivity) activity).refreshCart();
                }
            });
            row.addView(remove);
        }
        return row;
    }
}
