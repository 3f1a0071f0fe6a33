package com.Renrivo.android.slitte;

import android.os.Bundle;
import android.widget.TextView;

/**
 * Charging the account with cash at the till, for the person in INTENT_PERSONID.
 */
public class AccountCashCodeChargeActivity extends BaseActivity {

    public static final String INTENT_PERSONID = "INTENT_PERSONID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.account_group_bar);
        TextView text = new TextView(this);
        text.setText(getString(R.string.account_group_bar) + "\n" + getIntent().getStringExtra(INTENT_PERSONID));
        setContentView(text);
    }
}
