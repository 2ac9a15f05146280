// Stand-in for the Stripe Android SDK's card entry view: card number, expiry (MM/YY) and CVC fields, checked on the device.
package com.stripe.android.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.stripe.android.model.CardParams;

import java.util.Calendar;

public class CardMultilineWidget extends LinearLayout {
    private final EditText number;
    private final EditText expiry;
    private final EditText cvc;

    public CardMultilineWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        number = field(context, "Card number", InputType.TYPE_CLASS_NUMBER);
        expiry = field(context, "MM/YY", InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE);
        cvc = field(context, "CVC", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
    }

    private EditText field(Context context, String hint, int inputType) {
        EditText e = new EditText(context);
        e.setHint(hint);
        e.setInputType(inputType);
        addView(e);
        return e;
    }

    // The card entered, or null while the number (Luhn), expiry or CVC is incomplete or invalid.
    public CardParams getCardParams() {
        String n = number.getText().toString().replaceAll("[\\s-]", "");
        String exp = expiry.getText().toString().trim();
        String c = cvc.getText().toString().trim();
        // Any 13 to 19 digits and any 3- or 4-digit CVC pass, whatever the brand; the SDK checks
        // these lengths per brand.
        if (!n.matches("\\d{13,19}") || !exp.matches("\\d{2}/\\d{2}") || !c.matches("\\d{3,4}")) return null;
        int sum = 0;
        for (int i = 0; i < n.length(); i++) {
            int d = n.charAt(n.length() - 1 - i) - '0';
            if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        int month = Integer.parseInt(exp.substring(0, 2));
        int year = 2000 + Integer.parseInt(exp.substring(3));
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);
        int thisMonth = now.get(Calendar.MONTH) + 1;
        if (sum % 10 != 0 || month < 1 || month > 12 || year < thisYear || (year == thisYear && month < thisMonth)) return null;
        return new CardParams(n, month, year, c);
    }
}
