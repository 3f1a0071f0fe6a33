package com.Renrivo.android.slitte;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.Renrivo.android.helpers.Logger;

/**
 * The card screen: the account QR code (PNG bytes in INTENT_QR_CODE_DATA) and the user's name
 * (INTENT_USERNAME_DATA), large enough to be scanned at the till.
 */
public class PayByAppCardActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.enter();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_by_app_card);
        byte[] png = getIntent().getByteArrayExtra("INTENT_QR_CODE_DATA");
        if (png != null) {
            ((ImageView) findViewById(R.id.ivQRCode)).setImageBitmap(BitmapFactory.decodeByteArray(png, 0, png.length));
        }
        ((TextView) findViewById(R.id.tvUserName)).setText(getIntent().getStringExtra("INTENT_USERNAME_DATA"));
    }
}
