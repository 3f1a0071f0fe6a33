package com.Renrivo.android.slitte;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens, each with the support action bar.
 */
public class BaseActivity extends AppCompatActivity {
}
