package com.Renrivo.android.slitte;

import android.os.Bundle;
import android.widget.TextView;

import com.Renrivo.android.helpers.StaticMethods;

/**
 * Setting up the debit of the person in INTENT_PERSONID (INTENT_SETUP_DEBIT: the amount to charge
 * in cents), or with INTENT_UNLOAD_ACCOUNT 1 paying out the balance.
 */
public class AccountSetupDebitActivity extends BaseActivity {

    public static final String INTENT_PERSONID = "INTENT_PERSONID";
    public static final String INTENT_UNLOAD_ACCOUNT = "INTENT_UNLOAD_ACCOUNT";
    public static final String INTENT_SETUP_DEBIT = "INTENT_SETUP_DEBIT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int title = getIntent().getIntExtra(INTENT_UNLOAD_ACCOUNT, 0) == 1 ? R.string.account_uncharging
                : R.string.account_setup_debit;
        setTitle(title);
        TextView text = new TextView(this);
        int cents = getIntent().getIntExtra(INTENT_SETUP_DEBIT, 0);
        text.setText(getString(title) + "\n" + getIntent().getStringExtra(INTENT_PERSONID)
                + (cents > 0 ? "\n" + StaticMethods.createPriceString(cents / 100f, true) : ""));
        setContentView(text);
    }
}
