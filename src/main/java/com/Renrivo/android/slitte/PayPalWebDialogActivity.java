package com.Renrivo.android.slitte;

import android.os.Bundle;
import android.widget.TextView;

/**
 * Charging by PayPal: the amount in INTENT_EXTRA_AMOUNT for the person in INTENT_EXTRA_PERSON_ID.
 */
public class PayPalWebDialogActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.account_group_paypal);
        TextView text = new TextView(this);
        text.setText(R.string.account_group_paypal);
        setContentView(text);
    }
}
