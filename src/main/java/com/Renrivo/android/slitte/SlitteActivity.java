package com.Renrivo.android.slitte;

import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.view.View;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.fragments.NewAccountFragment;
import com.Renrivo.android.slitte.network.PayBitSystemConnector;
import com.Renrivo.android.slitte.network.SlitteDataConnector;
import com.Renrivo.android.utils.thread.TaskExecutor;

/**
 * The launcher: shows the account screen and loads location settings and account for it.
 */
public class SlitteActivity extends BaseActivity {

    private static final String TAG_ACCOUNT = "account";

    private NewAccountFragment m_accountFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.enter();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slitte);

        // After a configuration change the retained account screen is back already; at first start
        // it is added once the account is loaded, so that it shows the user's name.
        m_accountFragment = (NewAccountFragment) getSupportFragmentManager().findFragmentByTag(TAG_ACCOUNT);

        TaskExecutor.executeAsynchronous(new Runnable() {
            @Override
            public void run() {
                SlitteApp.setSettings(new SlitteDataConnector().getLocationSettings());
                loadAccount(false);
            }
        });
    }

    /**
     * Hands an NFC tag to the account screen while it waits for one.
     */
    @Override
    protected void onNewIntent(Intent _intent) {
        Logger.enter();
        super.onNewIntent(_intent);
        if (SlitteApp.isNfcIntentFromAccount() && m_accountFragment != null) {
            m_accountFragment.onNFCReceivedFromService(_intent);
        }
    }

    public void hideProgressBar() {
        findViewById(R.id.pbLoading).setVisibility(View.GONE);
    }

    /**
     * Loads the user's (or with _location the location's) account again and shows it.
     */
    public void checkAccountButtonState(final boolean _location) {
        Logger.enter();
        TaskExecutor.executeAsynchronous(new Runnable() {
            @Override
            public void run() {
                loadAccount(_location);
            }
        });
    }

    /**
     * Loads the account (off the UI thread), then shows it on the account screen, adding that
     * screen if it isn't there yet.
     */
    private void loadAccount(boolean _location) {
        PayBitSystemConnector.getInstance().getAccountData(0, 0, false, null, _location);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing() || getSupportFragmentManager().isDestroyed()) {
                    return;
                }
                if (m_accountFragment == null) {
                    m_accountFragment = new NewAccountFragment();
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.flContainer, m_accountFragment, TAG_ACCOUNT).commitNowAllowingStateLoss();
                }
                // the fragment may have missed OnAccountDataLoaded while it was not resumed
                if (m_accountFragment.getView() != null) {
                    m_accountFragment.initFragment();
                }
            }
        });
    }

    /**
     * Sends NFC tags to this activity while it is in front.
     */
    public void enableNFC() {
        Logger.enter();
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);
        if (adapter != null) {
            Intent intent = new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            adapter.enableForegroundDispatch(this,
                    PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_MUTABLE), null, null);
        }
    }

    public void disableNFC() {
        Logger.enter();
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);
        try {
            if (adapter != null) {
                adapter.disableForegroundDispatch(this);
            }
        } catch (IllegalStateException e) {
            // not resumed (a tag intent is being delivered): the dispatch already ended with the pause
            Logger.d(e.getMessage());
        }
    }
}
