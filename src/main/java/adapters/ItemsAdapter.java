/*
 * Lists the shared AddressBook.paymentMethods as checkable rows and marks as paying the one whose
 * token matches AddressBook.getPaymentMethod(). Tapping a row makes it the payment method and
 * rebinds every row, so the previous mark clears. Built with loaded false, the adapter starts
 * CartService.fetchCards and redraws when it answers, reading cards from AddressBook rather than
 * from the callback's data.
 */
package adapters;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import callbacks.Callback;
import models.PaymentMethod;
import shop.AddressBook;
import utils.CartService;
import utils.Toaster;

/**
 * The signed-in user's saved cards; the one checked pays.
 */
public class ItemsAdapter extends RecyclerView.Adapter<ItemsAdapter.Holder> {
    private final Context context;

    static class Holder extends RecyclerView.ViewHolder {
        final CheckedTextView text;

        Holder(CheckedTextView text) {
            super(text);
            this.text = text;
        }
    }

    /** Loads the saved cards unless told to show them as they are. */
    public ItemsAdapter(final Context context, boolean loaded) {
        this.context = context;
        if (!loaded) {
            CartService.fetchCards(new Callback() {
                @Override
                public void onComplete(ArrayList data, String error) {
                    // The list is redrawn even after an error, showing whatever cards AddressBook
                    // still holds.
                    if (error != null)
                        Toaster.show(context, error, false);
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Follows the select-all button's new label: "Select All" offered (true) leaves no card chosen;
     * "Deselect All" offered chooses all (the first card, as only one can pay).
     */
    public void setSelectAll(boolean selectAllOffered) {
        // With no saved cards, "Deselect All" offered still leaves the payment method null.
        AddressBook.setPaymentMethod(!selectAllOffered && !AddressBook.paymentMethods.isEmpty() ? AddressBook.paymentMethods.get(0) : null);
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        CheckedTextView text = new CheckedTextView(context);
        // Only a starting look; onBindViewHolder sets the real mark for each card.
        text.setCheckMarkDrawable(android.R.drawable.checkbox_off_background);
        text.setPadding(32, 32, 32, 32);
        text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(text);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final PaymentMethod method = AddressBook.paymentMethods.get(position);
        // Matched by token rather than by object, so a card fetched again still shows as checked.
        boolean checked = AddressBook.getPaymentMethod() != null && method.getToken().equals(AddressBook.getPaymentMethod().getToken());
        holder.text.setText(method.toString());
        holder.text.setChecked(checked);
        holder.text.setCheckMarkDrawable(checked ? android.R.drawable.checkbox_on_background : android.R.drawable.checkbox_off_background);
        holder.text.setOnClickListener(v -> {
            AddressBook.setPaymentMethod(method);
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return AddressBook.paymentMethods.size();
    }
}
