/*
 * Shows the PayPal charge title, the person id and the amount as a price, one per line.
 */
package com.Renrivo.android.slitte;

import android.os.Bundle;
import android.widget.TextView;

import com.Renrivo.android.helpers.StaticMethods;

/**
 * Charging by PayPal: the amount in INTENT_EXTRA_AMOUNT for the person in INTENT_EXTRA_PERSON_ID.
 */
public class PayPalWebDialogActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.account_group_paypal);
        TextView text = new TextView(this);
        // INTENT_EXTRA_AMOUNT arrives as text and must parse as a number: "12.5" becomes 12.5f and
        // is shown as "12,50 €".
        text.setText(getString(R.string.account_group_paypal) + "\n" + getIntent().getStringExtra("INTENT_EXTRA_PERSON_ID")
                + "\n" + StaticMethods.createPriceString(Float.valueOf(getIntent().getStringExtra("INTENT_EXTRA_AMOUNT")), true));
        setContentView(text);
    }
}
