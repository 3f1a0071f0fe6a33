/*
 * Shows a screen whose title and only content are the account movements text.
 */
package com.Renrivo.android.slitte;

import android.os.Bundle;
import android.widget.TextView;

/**
 * The account movements.
 */
public class AccountMovementActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The activity must be set up by super.onCreate before it takes a title and content view.
        super.onCreate(savedInstanceState);
        setTitle(R.string.account_movements);
        TextView text = new TextView(this);
        text.setText(R.string.account_movements);
        setContentView(text);
    }
}
