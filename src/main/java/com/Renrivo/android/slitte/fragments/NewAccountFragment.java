/*
 * Shows the user's account screen and runs the account actions started from it. onCreateView
 * builds an expandable list with a header (QR-code widget, headline, hint) and a collapsible
 * footer for account movements. init reads the current account from ActiveCardResManager, sets the
 * header texts and rebuilds the list groups, and it also starts or stops the QR refresh loop on
 * the UI-thread handler. The adapter receives this fragment and calls its public handlers; these
 * open payment activities or run server calls in background tasks, and each successful server call
 * ends in initData. Assigning a card by NFC uses enableNFC, the global NFC flag, the host
 * activity's tag intents and m_bCardScanned, in that order.
 */
package com.Renrivo.android.slitte.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Renrivo.android.barcode.core.BarcodeUtils;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.QRCodeValueGenerator;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.nfc.NFCReader;
import com.Renrivo.android.slitte.AccountCashCodeChargeActivity;
import com.Renrivo.android.slitte.AccountMovementActivity;
import com.Renrivo.android.slitte.AccountSetupDebitActivity;
import com.Renrivo.android.slitte.AccountTransferMoneyWebActivity;
import com.Renrivo.android.slitte.PayByAppCardActivity;
import com.Renrivo.android.slitte.PayPalWebDialogActivity;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.WebActivity;
import com.Renrivo.android.slitte.adapters.NewAccountFunctionsAdapter;
import com.Renrivo.android.slitte.data.model.AccountData;
import com.Renrivo.android.slitte.data.model.AccountResult;
import com.Renrivo.android.slitte.data.model.ExpandableGroup;
import com.Renrivo.android.slitte.data.model.TobitCardAssign;
import com.Renrivo.android.slitte.events.OnAccountDataLoaded;
import com.Renrivo.android.slitte.fragments.base.BaseFragment;
import com.Renrivo.android.slitte.manager.ActiveCardResManager;
import com.Renrivo.android.slitte.manager.DialogManager;
import com.Renrivo.android.slitte.manager.TimeManager;
import com.Renrivo.android.slitte.network.AccountConnector;
import com.Renrivo.android.slitte.network.AccountDataConnector;
import com.Renrivo.android.slitte.network.PayBitSystemConnector;
import com.Renrivo.android.slitte.network.SlitteDataConnector;
import com.Renrivo.android.slitte.network.data.ResponseStatus;
import com.Renrivo.android.slitte.network.data.ResponseStatusType;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.ViewUtils;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.widgets.AnimatedExpandableListView;
import com.Renrivo.android.slitte.widgets.FontFitTextView;
import com.Renrivo.android.utils.thread.TaskExecutor;
import com.squareup.otto.Subscribe;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * The Class NewAccountFragment.
 */
public class NewAccountFragment extends BaseFragment {

    /**
     * Request code for the wireless settings screen opened from enableNFC, kept separate from
     * REQUEST_CODE_ACCOUNT.
     */
    private final int REQEST_CODE_NFC = 2442;

    /**
     * The request code used when starting the account activities.
     */
    public static final int REQUEST_CODE_ACCOUNT = 4224;

    /**
     * The m_adc.
     */
    private AccountDataConnector m_adc;
    /**
     * Shared instance from PayBitSystemConnector.getInstance(), used only to reload account data
     * after a voucher has been accepted.
     */
    private PayBitSystemConnector m_pbsc;

    /**
     * The m_tv hint text.
     */
    private TextView m_tvHintText = null;
    /**
     * Header text that init sets to either the location-account headline or the regular account
     * headline.
     */
    private TextView m_tvHeadline = null;

    /**
     * The m_tv account no data.
     */
    private TextView m_tvAccountNoData = null;
    /**
     * The m_elv account functions.
     */
    private AnimatedExpandableListView m_elvAccountFunctions = null;
    /**
     * The m_iv pb a qr code.
     */
    private ImageView m_ivPBAQrCode = null;
    /**
     * The m_ac data.
     */
    private AccountData m_accountData = null;

    /**
     * The m_functions adapter.
     */
    private NewAccountFunctionsAdapter m_functionAdapter = null;

    /**
     * Set on the first accepted tag intent so that later tag intents are ignored; both buttons of
     * the confirm dialog reset it to false.
     */
    private boolean m_bCardScanned = false;

    /**
     * Set by init when the account's person ID matches the location person ID from the settings,
     * ignoring case. It chooses which balance the hint shows, hides the pay and RFID groups, and
     * is passed to initData and to the account reload after a voucher.
     */
    private boolean m_isLocationAccount = false;

    /**
     * The "hold card" dialog from prepareNFCRead; onNFCReceivedFromService dismisses it once a tag
     * has been read.
     */
    private Dialog m_AssignCardDialog = null;
    /**
     * Handler to send message with. to refresh the QR-Code
     */
    private Handler mHandler = null;
    /**
     * Runnable to update the QR-Code
     */
    private QRCodeUpdater m_qrUpdater = null;

    /**
     * The QR-Value generator.
     */
    private QRCodeValueGenerator m_qrValueGenerator = null;

    /**
     * setRetainInstance(true) keeps this instance, with its connectors, handler and generator,
     * across configuration changes. The handler is built from getActivity(), so the fragment must
     * already be attached when this runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        m_adc = new AccountDataConnector();
        m_pbsc = PayBitSystemConnector.getInstance();
        // Trick to get UI-thread handler
        mHandler = new Handler(getActivity().getMainLooper());
        // One shared updater instance, so that stopQRCodeTimer can remove it from the handler by
        // identity.
        m_qrUpdater = new QRCodeUpdater();

        m_qrValueGenerator = new QRCodeValueGenerator();
        // LocationID is set once here; generateQRCode fills PersonID and Timestamp again before
        // each encode.
        m_qrValueGenerator.LocationID = getResources().getInteger(R.integer.locationid);
    }


    /*
     * (non-Javadoc)
	 *
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater,
	 * android.view.ViewGroup, android.os.Bundle)
	 */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.enter();
        // The layout is inflated with no parent, so the container argument is not used and no
        // layout params come from it.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_account_new,
                null);

        m_tvAccountNoData = (TextView) view.findViewById(R.id.tvAccountNoData);

        // The header is a separate layout added to the list; its views stay reachable through the
        // fields assigned below.
        View header = LayoutInflater.from(getActivity()).inflate(
                R.layout.fragment_account_header, null);
        m_tvHintText = (TextView) header.findViewById(R.id.tvText);
        m_tvHeadline = (TextView) header.findViewById(R.id.tvHeadline);
        m_tvHeadline.setVisibility(View.VISIBLE);

        m_elvAccountFunctions = (AnimatedExpandableListView) view.findViewById(R.id.elvAccountFunctions);

        // Placeholder text only; init replaces it with the formatted hint once account data
        // exists.
        m_tvHintText.setText(R.string.account_hint_pay_by_app);
        // Header and footer are both added here, before init first calls setAdapter; on older
        // Android releases a ListView accepts header and footer views only before its adapter is
        // set.
        m_elvAccountFunctions.addHeaderView(header);


        View footer = LayoutInflater.from(getActivity()).inflate(
                R.layout.fragment_account_footer, null);
        RelativeLayout rlHeader = (RelativeLayout) footer.findViewById(R.id.rlHeader);
        final ImageView ivThinOrder_Pfeil_Footer = (ImageView)
                footer.findViewById(R.id.ivThinOrder_Pfeil);
        final LinearLayout llAccountMovementContainer = (LinearLayout)
                footer.findViewById(R.id.llAccountMovementContainer);
        ivThinOrder_Pfeil_Footer.setColorFilter(getActivity().getResources().
                getColor(R.color.Percent80));
        Button btnShowAccountMovements = (Button) footer.findViewById(R.id.btnShowAccountMovements);
        // Toggles the movements panel. The current visibility of the container picks the
        // direction: GONE expands it and turns the arrow from 0 to 90 degrees, anything else
        // collapses it and turns the arrow back. Both rotations pivot on the arrow's centre and
        // take 500 ms.
        rlHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (llAccountMovementContainer.getVisibility() == View.GONE) {
                    ViewUtils.expand(llAccountMovementContainer);
                    RotateAnimation ra = new RotateAnimation(0, 90, Animation
                            .RELATIVE_TO_SELF, 0.5f, Animation
                            .RELATIVE_TO_SELF, 0.5f);
                    ra.setDuration(500);
                    ra.setFillEnabled(true);
                    // With fill-after the arrow keeps its end angle; without it the arrow would
                    // jump back to its start angle when the 500 ms animation ends.
                    ra.setFillAfter(true);
                    ivThinOrder_Pfeil_Footer.startAnimation(ra);
                } else {
                    ViewUtils.collapse(llAccountMovementContainer);
                    RotateAnimation ra = new RotateAnimation(90, 0, Animation
                            .RELATIVE_TO_SELF, 0.5f, Animation
                            .RELATIVE_TO_SELF, 0.5f);
                    ra.setDuration(500);
                    ra.setFillEnabled(true);
                    ra.setFillAfter(true);
                    ivThinOrder_Pfeil_Footer.startAnimation(ra);
                }
            }
        });

        btnShowAccountMovements.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountMovementOCL();
            }
        });

        m_elvAccountFunctions.addFooterView(footer);
        // Removes the default group expand indicator and the dividers between rows.
        m_elvAccountFunctions.setGroupIndicator(null);
        m_elvAccountFunctions.setDividerHeight(0);

        m_ivPBAQrCode = (ImageView) header.findViewById(R.id.ivQRCodeWidget);

        final FontFitTextView tvUserName = (FontFitTextView) header.findViewById(R.id.tvQRCodeUserName);
        {
            String userName = null;
            // The name under the QR widget is set once, when the view is created. A location
            // account (same case-insensitive ID test as in init) shows the location text;
            // otherwise a stored first name, if there is one, is shown with the last name. With
            // neither, the layout's own text stays.
            if (ActiveCardResManager.getInstance().getAccountData() != null && SlitteApp.getSettings() != null &&
                    SlitteApp.getSettings().getLocationPersonID() != null &&
                    ActiveCardResManager.getInstance().getAccountData().getPersonId() != null &&
                    ActiveCardResManager.getInstance().getAccountData().getPersonId().
                            equalsIgnoreCase(SlitteApp.getSettings().getLocationPersonID())) {

                tvUserName.setMinTextSize(1f);
                tvUserName.setTextOverride(getString(R.string.account_change_account_location));
            } else if (ActiveCardResManager.getInstance().getAccountData() != null &&
                    Preferences.getPreference(SlitteApp.getAppContext(), "facebook_firstname", null) != null) {
                tvUserName.setMinTextSize(1f);
                // A missing last name defaults to "", so the result is the first name followed by
                // one trailing space.
                userName = Preferences.getPreference(SlitteApp.getAppContext(), "facebook_firstname", "")
                        + " " + Preferences.getPreference(SlitteApp.getAppContext(), "facebook_lastname", "");
                tvUserName.setTextOverride(userName);
            }
        }

        View llWidgetContainer = header.findViewById(R.id.llWidgetContainer);

        // Tapping the widget snapshots the QR image view through its drawing cache and passes the
        // PNG bytes and the shown user name to the card activity. The image is sent as pixels, so
        // no QR value travels in the intent.
        llWidgetContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                m_ivPBAQrCode.buildDrawingCache();
                Bitmap bmp = m_ivPBAQrCode.getDrawingCache();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so Android ignores the quality value of 100 here.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                Intent cardIntent = new Intent(getActivity(), PayByAppCardActivity.class);
                cardIntent.putExtra("INTENT_QR_CODE_DATA", byteArray);
                cardIntent.putExtra("INTENT_USERNAME_DATA", tvUserName.getText().toString());
                getActivity().startActivity(cardIntent);

            }
        });

        return view;
    }

    @Override
    public void onResume() {
        Logger.enter();
        super.onResume();

        // Runs only after init has built an adapter at least once. Clearing the adapter first
        // makes init build a fresh one, and init also restarts the QR timer that onPause stopped.
        // On the first resume the adapter is still null, so the list is first filled by
        // onAccountDataLoaded or an outside call to initFragment.
        if (m_elvAccountFunctions != null && m_functionAdapter != null) {
            m_functionAdapter = null;
            init(true);
        }

    }

    @Override
    public void onPause() {
        Logger.enter();
        super.onPause();
        // Only the pending m_qrUpdater repeat is removed; a delayed runnable already posted by
        // generateQRCode is a separate object and stays queued.
        stopQRCodeTimer();
    }


    /**
     * Handles the account-loaded event only while no account data has been taken yet and the
     * fragment is attached. Work is posted to the UI thread because init changes views.
     */
    @Subscribe
    public void onAccountDataLoaded(OnAccountDataLoaded _event) {
        Logger.enter();
        if (m_accountData == null && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initFragment();
                }
            });
        }
    }

    /**
     * Public entry point that always rebuilds with _init set to true.
     */
    public void initFragment() {
        Logger.enter();
        init(true);
    }

    /**
     * Re-reads the account from ActiveCardResManager on every call instead of trusting
     * m_accountData. _init matters only when the existing adapter is reused: then true sets it on
     * the list again, false only notifies it.
     */
    public void init(boolean _init) {
        Logger.enter();
        String hinttext = "";
        if (getActivity() != null) {
            ((SlitteActivity) getActivity()).hideProgressBar();
            m_accountData = ActiveCardResManager.getInstance()
                    .getAccountData();
            // Without account data the QR loop stops, the no-data text is shown and the list is
            // hidden; nothing else in the fragment changes.
            if (m_accountData == null) {
                stopQRCodeTimer();
                m_tvAccountNoData.setVisibility(View.VISIBLE);

                m_elvAccountFunctions.setVisibility(View.GONE);
            } else {
                startQRCodeTimer();
                m_tvAccountNoData.setVisibility(View.GONE);

                m_elvAccountFunctions.setVisibility(View.VISIBLE);

                String headline = "";
                if (SlitteApp.getSettings() != null && SlitteApp.getSettings().getLocationPersonID() != null
                        && SlitteApp.getSettings().getLocationPersonID().equalsIgnoreCase
                        (m_accountData.getPersonId())) {
                    m_isLocationAccount = true;
                    headline = getString(R.string.account_change_account_location);
                } else {
                    headline = getString(R.string.account_change_account);
                    m_isLocationAccount = false;
                }
                m_tvHeadline.setText(headline);

                // When the settings' accepts-card value is 0 or less and the account has used
                // pay-by-app, the hint explains that pay-by-app is not available and shows the
                // location name in quotes. Otherwise it shows a price string: the getKontostand
                // value for a location account, the getVerfuegbar value for any other account.
                if (SlitteApp.getSettings() != null && SlitteApp.getSettings().
                        getAcceptsTobitCard() <= 0 &&
                        ActiveCardResManager.getInstance().getAccountData().isPayByAppUsed()) {
                    hinttext = getString(R.string.account_hint_no_pay_by_app,
                            "\"" + getString(R.string.location_name) + "\"");
                } else {
                    String accountAmount = "";
                    if (m_isLocationAccount) {
                        accountAmount = StaticMethods.createPriceString(m_accountData.getKontostand(), true, true);

                    } else {
                        accountAmount = StaticMethods.createPriceString(m_accountData.getVerfuegbar(), true, true);
                    }
                    hinttext = getString(R.string.account_hint_pay_by_app, accountAmount);
                }

                // Html.fromHtml lets the string resource carry markup such as bold text around the
                // inserted amount.
                m_tvHintText.setText(Html.fromHtml(hinttext));

                // Groups are added in screen order, and the two entries built with true open the
                // charging and function sections. Example: a regular account with debit allowed,
                // accepts-card value 1, pay-by-app on, no credit card, no account_group_paypal and
                // no Accounting group gets 8 groups: charging, bank, coupon, bar, function, pay,
                // transfer, RFID.
                ArrayList<ExpandableGroup> headers = new ArrayList<>();
                headers.add(new ExpandableGroup(R.string.charging, true));
                if (!m_accountData.hasDisableDebit()) {
                    headers.add(new ExpandableGroup(R.string.account_group_bank));
                }

                if (SlitteApp.getSettings() != null && SlitteApp.getSettings().acceptCreditCard()) {
                    headers.add(new ExpandableGroup(R.string.account_group_credit_card));
                }

                if (SlitteApp.getSettings() != null && SlitteApp.getSettings().getAcceptPayPal()) {
                    headers.add(new ExpandableGroup(R.string.account_group_paypal));
                }

                headers.add(new ExpandableGroup(R.string.account_group_coupon));
                headers.add(new ExpandableGroup(R.string.account_group_bar));

                headers.add(new ExpandableGroup(R.string.account_function, true));

                // The pay group needs an accepts-card value of exactly 1, pay-by-app not disabled
                // and a non-location account.
                if (SlitteApp.getSettings() != null && SlitteApp.getSettings().getAcceptsTobitCard() == 1 &&
                        !SlitteApp.getSettings().hasDisablePayByApp() && !m_isLocationAccount) {
                    headers.add(new ExpandableGroup(R.string.pay));
                }

                // The uncharging group appears only for users in the "Accounting" group of the
                // settings; -1 is passed as the first argument as it stands.
                if (SlitteApp.getSettings() != null && SlitteApp.getSettings().isInUACGroup(-1, "Accounting")) {
                    headers.add(new ExpandableGroup(R.string.account_uncharging));
                }
                headers.add(new ExpandableGroup(R.string.transfer_money));


                if (!m_isLocationAccount) {
                    headers.add(new ExpandableGroup(R.string.account_group_rfid));
                }

                // The old adapter is reused only when its group count equals the new list's size;
                // in that case the new headers list is not passed to it and the adapter just gets
                // notifyDataSetChanged.
                if (m_functionAdapter != null &&
                        m_functionAdapter.getGroupCount() == headers.size()) {
                    m_functionAdapter.notifyDataSetChanged();
                    if (_init)
                        m_elvAccountFunctions.setAdapter(m_functionAdapter);
                } else {
                    // The adapter gets this fragment and the list view, so its rows can call the
                    // public handlers below.
                    m_functionAdapter = new NewAccountFunctionsAdapter(getActivity(), headers, this,
                            m_elvAccountFunctions);
                    m_elvAccountFunctions.setAdapter(m_functionAdapter);
                }
            }
        }
    }

    /**
     * Inits the data.
     */
    private void initData(boolean _location) {
        Logger.enter();

        // Only asks the host activity to check its account button state for the location flag.
        // m_accountData and the list are not reloaded here.
        if (getActivity() != null) {
            ((SlitteActivity) getActivity()).checkAccountButtonState(_location);
        }
    }

    /*
     * Block my Card button clicked.
     */
    public void blockCardOCL() {
        // Reads m_accountData without a null check, so it expects init to have loaded account
        // data. Without an RFID card nothing happens; otherwise a yes/no dialog asks first, and
        // "no" only closes it.
        if (m_accountData.hasRFID()) {
            DialogManager.show(getActivity(),
                    SlitteApp.getAppContext().getString(
                            R.string.account_block_card_dialog_title),
                    SlitteApp.getAppContext().getString(
                            R.string.account_block_card_dialog_text),
                    SlitteApp.getAppContext().getString(R.string.yes),
                    new DialogInterface.OnClickListener() {

                        // The block request starts before the dialog closes; the progress dialog
                        // from blockCard then takes its place.
                        public void onClick(DialogInterface dialog, int which) {
                            blockCard();
                            dialog.dismiss();
                        }
                    }, SlitteApp.getAppContext().getString(R.string.no), null, false);
        }
    }

    /**
     * Lock card.
     */
    private void blockCard() {
        // The person ID is read on the UI thread and handed to the task as params[0]; it stays
        // null when no account data is held.
        String personID = null;
        if (m_accountData != null) {
            personID = m_accountData.getPersonId();
        }

        // The progress dialog is shown before the task starts and dismissed in onPostExecute,
        // which runs on the UI thread.
        final ProgressDialog prD = DialogManager.showProgressDialog(
                getActivity(),
                null,
                SlitteApp.getAppContext().getString(
                        R.string.account_block_card_load_text));

        TaskExecutor.executeAsyncTask(new AsyncTask<String, Void, AccountResult>() {

                    @Override
                    protected AccountResult doInBackground(String... params) {
                        SlitteDataConnector connector = new SlitteDataConnector();

                        return connector.lockCard(params[0]);
                    }

                    @Override
                    protected void onPostExecute(AccountResult _value) {
                        prD.dismiss();
                        // The server's status text is shown whatever the result; the account state
                        // is refreshed only when the status code equals the ordinal of
                        // ResponseStatusType.OK.
                        DialogManager.showOkDialog(getActivity(),
                                _value.getStatusText(), null, false);
                        if (_value.getStatusCode() == ResponseStatusType.OK.ordinal()) {
                            initData(m_isLocationAccount);
                        }

                    }
                },
                personID);
    }

    /**
     * Assing card clicked.
     */
    public void assignCardOCL() {
        Logger.enter();
        // Starts the NFC assignment; the scanned ID reaches setPersonRFID through
        // onNFCReceivedFromService.
        prepareNFCRead(false);
    }

    public void assignCardEnterOCL() {
        Logger.enter();

        // Manual path: the dialog returns a card ID and a password, and both go to setPersonRFID.
        // The NFC path sends a null password instead.
        DialogManager.showTobitCardAssignDialog(getActivity(), R.string.account_assign_card_text, new
                IValueCallback<TobitCardAssign>() {
                    @Override
                    public void callback(TobitCardAssign Value) {
                        setPersonRFID(Value.getCardID(), Value.getPassword());
                    }
                });
    }

    /**
     * Enables reading NFC chipID and register it @ server.
     */
    private void prepareNFCRead(boolean _btnNewCardClicked) {
        Logger.enter();
        // On devices that fail the NFC compatibility check nothing happens and no dialog is shown.
        if (StaticMethods.isNFCCompatible(SlitteApp.getAppContext())) {
            enableNFC();

            // Shown right after enableNFC, even when enableNFC has just shown the prompt to switch
            // NFC on. The cancel button label is fixed text, not a string resource, and cancelling
            // turns NFC reading off again.
            m_AssignCardDialog = DialogManager.show(
                    getActivity(),
                    SlitteApp
                            .getAppContext()
                            .getString(
                                    R.string.account_assign_card_dialog_title),
                    SlitteApp
                            .getAppContext()
                            .getString(
                                    R.string.account_assign_card_dialog_holdcard),
                    "Abbrechen", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            disableNFC();
                            dialog.dismiss();
                        }
                    }, false);
        }
    }

    /**
     * Enables NFC reading in the activity, or asks to switch NFC on in the settings.
     */
    private void enableNFC() {
        Logger.enter();
        // The global flag is set before the adapter check, so it is already set even when only the
        // settings prompt is shown.
        SlitteApp.setNfcIntentFromAccount(true);
        try {
            // Any exception from getting or asking the adapter is caught below and only logged;
            // the caller still goes on to show its dialog.
            NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(getActivity());

            // With NFC switched off the user is sent to the wireless settings with
            // REQEST_CODE_NFC; reading is not started in that case.
            if (!nfcAdapter.isEnabled()) {
                //enable nfc services
                DialogManager.show(getActivity(), null,
                        SlitteApp.getAppContext().
                                getString(R.string.account_nfc_not_activated_text),
                        SlitteApp.getAppContext().getString(R.string.settings),
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Launch Settings
                                Intent setnfc = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                                startActivityForResult(setnfc, REQEST_CODE_NFC);

                            }
                        }, true);


            } else {
                ((SlitteActivity) getActivity()).enableNFC();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
        }
    }

    /**
     * Disables NFC reading in the activity.
     */
    private void disableNFC() {
        Logger.enter();

        // Clears the global flag first, then tells the host activity to stop NFC reading.
        SlitteApp.setNfcIntentFromAccount(false);

        ((SlitteActivity) getActivity()).disableNFC();
    }

    /**
     * Method to receive NFC intent from service.
     */
    public void onNFCReceivedFromService(Intent _intent) {

        Logger.enter();

        // Null intents are dropped, and so is every intent after the first tag until the confirm
        // dialog resets m_bCardScanned.
        if (_intent != null && !m_bCardScanned) {

            final String strIntentAction = _intent.getAction();
            // check if intent comes from an NFC tag
            if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(strIntentAction) ||
                    NfcAdapter.ACTION_TAG_DISCOVERED.equals(strIntentAction) ||
                    NfcAdapter.ACTION_NDEF_DISCOVERED.equals(strIntentAction)) {
                m_bCardScanned = true;

                Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                // Android reads the pattern as off, on, off, on: no wait, 150 ms buzz, 100 ms
                // pause, 150 ms buzz, with a last 100 ms pause.
                long[] pattern = {0, 150, 100, 150, 100};
                // -1 means to vibrate only one time, with no repeating on vibration
                v.vibrate(pattern, -1);

                NFCReader nfcReader = new NFCReader();

                final String strRfId = nfcReader.getDataFromIntent(_intent);

                Logger.e("NFC ID:" + strRfId);

                // Each view step is posted with runOnUiThread, so dialogs are handled on the UI
                // thread whichever thread delivers the intent.
                if (m_AssignCardDialog != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            m_AssignCardDialog.dismiss();
                            disableNFC();
                        }
                    });

                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // "Yes" resets the scan flag and sends the read ID with a null password.
                        // "No" resets it and calls assignCardOCL, which enables NFC and shows the
                        // hold-card dialog again for a new scan.
                        DialogManager.show(getActivity(),
                                SlitteApp.getAppContext().getString(R.string.account_assign_card_dialog_title),
                                SlitteApp.getAppContext().getString(R.string.account_assing_card_confirm_dialog_text),
                                SlitteApp.getAppContext().getString(R.string.yes),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        m_bCardScanned = false;
                                        setPersonRFID(strRfId, null);

                                    }

                                }, SlitteApp.getAppContext().getString(R.string.no), new DialogInterface
                                        .OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        m_bCardScanned = false;
                                        assignCardOCL();

                                    }

                                }, false);

                    }
                });
            }
        }
    }

    /**
     * Sets the personRFID.
     */
    private void setPersonRFID(final String _rfid, final String _password) {
        // Both the NFC path and the manual-entry path end here. The RFID and password are captured
        // as finals, while the person ID is passed as params[0].
        String personID = null;
        if (m_accountData != null) {
            personID = m_accountData.getPersonId();
        }

        final ProgressDialog prD = DialogManager.showProgressDialog(
                getActivity(),
                null,
                SlitteApp.getAppContext().getString(
                        R.string.account_assign_card_load_text));
        TaskExecutor.executeAsyncTask(new AsyncTask<String, Void, AccountResult>() {

                    @Override
                    protected AccountResult doInBackground(String... params) {
                        SlitteDataConnector connector = new SlitteDataConnector();

                        return connector.setPersonRFID(_rfid,
                                params[0], _password);
                    }

                    @Override
                    protected void onPostExecute(AccountResult _value) {
                        prD.dismiss();
                        DialogManager.showOkDialog(getActivity(),
                                _value.getStatusText(), null, false);

                        // Same rule as blockCard: the status text is always shown, and the account
                        // state is refreshed only on the OK ordinal.
                        if (_value.getStatusCode() == ResponseStatusType.OK.ordinal()) {
                            initData(m_isLocationAccount);
                        }
                    }
                },
                personID);
    }

    /**
     * Unload account clicked.
     */
    public void unLoadOCL() {
        Logger.enter();
        // Reuses the debit setup screen; INTENT_UNLOAD_ACCOUNT set to 1 selects unloading instead
        // of setting up a debit.
        Intent acUnload = new Intent(
                SlitteApp.getAppContext(),
                AccountSetupDebitActivity.class);

        acUnload.putExtra(AccountSetupDebitActivity.INTENT_PERSONID,
                m_accountData.getPersonId());
        acUnload.putExtra(
                AccountSetupDebitActivity.INTENT_UNLOAD_ACCOUNT,
                1
        );
        startActivityForResult(acUnload, REQUEST_CODE_ACCOUNT);
    }

    public void setupCreditCard(float _amount) {
        Logger.enter();
        // The double-hash placeholders go into the URL unchanged; only PersonID and the amount are
        // filled in here. The float is appended as Java prints it, so 25f becomes "25.0".
        Intent acCreditCard = new Intent(
                SlitteApp.getAppContext(),
                WebActivity.class);

        acCreditCard.putExtra("INTENT_EXTRA_URL_EXTERN",
                "https://payments.example/creditcarddata?ColorScheme=##colorscheme##&AccessToken=" +
                        "##fbtoken##&FBUserID=##facebookid##&OS=##os##&version=##version##&PersonID=" +
                        m_accountData.getPersonId() + "&SiteID=##siteid##&amount=" + _amount);

        startActivityForResult(acCreditCard, REQUEST_CODE_ACCOUNT);
    }

    /**
     * Load by credit card clicked.
     */
    public void loadByCreditCard(final View _view) {
        // The view must be a Button whose tag holds the amount as a string. With a stored credit
        // card the user confirms and sendCreditCard charges it; otherwise the tag is parsed as a
        // float and the card setup page opens. A tag that is not a number makes Float.valueOf
        // throw NumberFormatException.
        Logger.enter();
        if (_view instanceof Button) {

            if (m_accountData.hasCreditCard()) {
                final String amount = (String) _view.getTag();
                final String personID = m_accountData.getPersonId();

                String strAmount = ((Button) _view).getText() + "";

                String dialogText = SlitteApp.getAppContext()
                        .getString(R.string.account_credit_card_confirm, strAmount);

                DialogManager.showYesNoDialog(getActivity(), R.string.charging, dialogText, new
                        DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendCreditCard(personID, amount);
                    }
                }, null, false);
            } else {
                String amount = (String) _view.getTag();
                float tmpAmount = Float.valueOf(amount);
                setupCreditCard(tmpAmount);
            }

        } else {
            // Any other view type is only logged; no charge and no screen follows.
            Logger.d("Sollte ein String sein!");
        }
    }

    private void sendCreditCard(final String _personID, final String _amount) {
        // The stored access token is read on the background thread and may be null. A message is
        // shown only for a positive status code with a non-empty message, and the refresh runs
        // only on the OK ordinal.
        TaskExecutor.executeAsyncTask(new AsyncTask<String, Void, ResponseStatus>() {
            @Override
            protected ResponseStatus doInBackground(String... params) {
                AccountConnector connector = new AccountConnector();
                String fbAccessToken = Preferences.getPreference(SlitteApp.getAppContext(),
                        "facebook_access_token", null);
                return connector.loadByCreditCard(_personID, fbAccessToken, _amount);
            }

            @Override
            protected void onPostExecute(ResponseStatus _value) {
                if (_value.getStatusCode() > 0 && !TextUtils.isEmpty(_value.getStatusMessage())) {
                    DialogManager.showOkDialog(getActivity(),
                            _value.getStatusMessage(), null, false);
                }

                if (_value.getStatusCode() == ResponseStatusType.OK.ordinal()) {
                    initData(m_isLocationAccount);
                }
            }
        }, _personID);
    }

    public boolean canUnload() {
        // Unloading needs a positive getKontostand value; zero or a negative value gives false.
        return m_accountData.getKontostand() > 0;
    }

    public void showPayByMoneyActivity() {
        Logger.enter();

        // Same activity as showTransferMoneyActivity; the extra INTENT_EXTRA_PAYBYAPP set to "1"
        // is the only difference.
        Intent acTransferMoney = new Intent(
                getActivity(),
                AccountTransferMoneyWebActivity.class);
        acTransferMoney.putExtra(AccountTransferMoneyWebActivity.INTENT_EXTRA_PAYBYAPP, "1");
        acTransferMoney.putExtra(AccountTransferMoneyWebActivity.INTENT_PERSONID,
                m_accountData.getPersonId());
        startActivityForResult(acTransferMoney, REQUEST_CODE_ACCOUNT);
    }


    public boolean canTransferMoney() {
        // True only when getKontostand plus getDispo is above zero. Example: -20 + 50 = 30 gives
        // true, while -50 + 50 = 0 gives false.
        return !(m_accountData.getKontostand() + m_accountData.getDispo() <= 0);
    }

    /**
     * open activity to transfer money clicked.
     */
    public void showTransferMoneyActivity() {
        Logger.enter();

        Intent acTransferMoney = new Intent(
                getActivity(),
                AccountTransferMoneyWebActivity.class);

        acTransferMoney.putExtra(AccountTransferMoneyWebActivity.INTENT_PERSONID,
                m_accountData.getPersonId());
        startActivityForResult(acTransferMoney, REQUEST_CODE_ACCOUNT);
    }


    public void cashCodeOCL() {
        Logger.enter();

        // Opens the cash-code charge screen for the current person with REQUEST_CODE_ACCOUNT; this
        // method does not check the balance.
        Intent acCashCode = new Intent(
                getActivity(),
                AccountCashCodeChargeActivity.class);

        acCashCode.putExtra(AccountCashCodeChargeActivity.INTENT_PERSONID,
                m_accountData.getPersonId());
        startActivityForResult(acCashCode, REQUEST_CODE_ACCOUNT);
    }

    /**
     * Setup debit clicked.
     */
    public void setupDebitOCL() {
        Logger.enter();
        // Opens the debit setup for the current person without an amount, unlike the setup path in
        // debitOCL.
        Intent acSetupDebit = new Intent(
                SlitteApp.getAppContext(),
                AccountSetupDebitActivity.class);
        acSetupDebit.putExtra(AccountSetupDebitActivity.INTENT_PERSONID,
                m_accountData.getPersonId());
        startActivityForResult(acSetupDebit, REQUEST_CODE_ACCOUNT);
    }

    /**
     * Load with debit cliked.
     */
    public void debitOCL(final View _view) {
        Logger.enter();
        // Like loadByCreditCard: the tag holds the amount string. With debit already set up the
        // user confirms and sendDebit runs; otherwise the setup screen opens with the amount in
        // cents.
        if (_view instanceof Button) {

            if (m_accountData.hasSetupDebit()) {
                final String amount = (String) _view.getTag();
                final String personID = m_accountData.getPersonId();

                String strAmount = ((Button) _view).getText() + "";

                String dialogText = SlitteApp.getAppContext()
                        .getString(R.string.account_debbit_confirm, strAmount, m_accountData
                                .getDebitBank());

                // The format arguments are swapped when the device language equals "English",
                // ignoring case: the bank comes first and the amount second, to match the order in
                // that language's string.
                if (SlitteApp.getDeviceLanguage().equalsIgnoreCase("English")) {

                    dialogText = SlitteApp.getAppContext()
                            .getString(R.string.account_debbit_confirm,
                                    m_accountData.getDebitBank(), strAmount);

                }

                DialogManager.showYesNoDialog(getActivity(), R.string.charging, dialogText, new
                        DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendDebit(personID, amount);
                    }
                }, null, false);
            } else {
                Intent acSetupDebit = new Intent(SlitteApp.getAppContext(),
                        AccountSetupDebitActivity.class);

                String amount = (String) _view.getTag();
                // The tag amount is turned into cents for the setup screen; for example "25"
                // becomes 2500.
                int tmpAmount = Math.round(Float.valueOf(amount) * 100);
                // Math.round keeps float error out of the cent value: 19.99f times 100 is slightly
                // below 1999, and rounding still gives 1999.
                acSetupDebit.putExtra(AccountSetupDebitActivity.INTENT_PERSONID,
                        m_accountData.getPersonId());
                acSetupDebit.putExtra(AccountSetupDebitActivity.INTENT_SETUP_DEBIT, tmpAmount);

                startActivityForResult(acSetupDebit, REQUEST_CODE_ACCOUNT);
            }

        } else {
            Logger.d("Sollte ein String sein!");
        }
    }

    private void sendDebit(final String _personID, final String _amount) {
        TaskExecutor.executeAsyncTask(new AsyncTask<String, Void, AccountResult>() {
            @Override
            protected AccountResult doInBackground(String... params) {
                // Uses the shared m_adc connector built in onCreate, and runs on the background
                // thread.
                return m_adc.sendDebitPayment(_personID, _amount);
            }

            @Override
            protected void onPostExecute(AccountResult _value) {

                // Unlike blockCard, the dialog is skipped when the status text is empty.
                if (!TextUtils.isEmpty(_value.getStatusText())) {
                    DialogManager.showOkDialog(getActivity(),
                            _value.getStatusText(), null, false);
                }

                if (_value.getStatusCode() == ResponseStatusType.OK.ordinal()) {
                    initData(m_isLocationAccount);
                }
            }
        }, _personID);
    }

    /**
     * Send coupon code button clicked.
     *
     * @param _input The input field with the coupon code
     */
    public void sendCouponCodeOCL(final EditText _input) {
        Logger.enter();
        // Taken here, while the screen is attached: getActivity() is null once the user has left it.
        final Activity activity = getActivity();

        // The voucher call, the account reload and the re-read of m_accountData all run on a
        // background thread; only the view updates are posted back through the captured activity.
        TaskExecutor.executeAsynchronous(new Runnable() {

            @Override
            public void run() {
                Logger.enter();
                final AccountResult result = m_adc.useVoucher(activity,
                        m_accountData.getPersonId(), _input.getText().toString());
                if (result.getStatusCode() == ResponseStatusType.OK.ordinal()) {
                    // check if with location
                    m_pbsc.getAccountData(0, 0, false, null, m_isLocationAccount);
                    // The account is read again after the reload, so initData and later handlers
                    // see the new balance.
                    m_accountData = ActiveCardResManager.getInstance().getAccountData();

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Logger.enter();
                            initData(m_isLocationAccount);
                            // The code field is cleared only on success, so a rejected code stays
                            // in place for the user to correct.
                            _input.setText("");
                        }
                    });
                } else {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            DialogManager.showOkDialog(getActivity(),
                                    result.getStatusText(), null, false);
                        }
                    });
                }
            }
        });
    }


    /**
     * Use PayPal clicked.
     */
    public void payPalOCL(View _view) {
        Logger.enter();
        // Unlike the card and debit handlers this one checks the tag instead of the view type, and
        // sends the amount string unparsed.
        if (_view.getTag() instanceof String) {
            Intent intent = new Intent(getActivity(),
                    PayPalWebDialogActivity.class);
            intent.putExtra("INTENT_EXTRA_AMOUNT",
                    (String) _view.getTag());
            intent.putExtra("INTENT_EXTRA_PERSON_ID",
                    m_accountData.getPersonId());
            startActivityForResult(intent, REQUEST_CODE_ACCOUNT);
        } else {
            Logger.d("Sollte ein String sein!");
        }
    }

    /**
     * Account movement button clicked.
     */
    private void accountMovementOCL() {
        Logger.enter();
        Intent acMovement = new Intent(
                getActivity(),
                AccountMovementActivity.class);
        // Started with startActivity, so no result comes back here, unlike the
        // REQUEST_CODE_ACCOUNT screens.
        startActivity(acMovement);
    }

    public void generateQRCode(long _delay) {
        Logger.enter();
        // Work is posted to the UI-thread handler after _delay ms. The current time is fetched on
        // a background thread, and the account is checked again in onPostExecute because it may
        // have been cleared in the meantime.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ActiveCardResManager.getInstance().getAccountData() != null && m_ivPBAQrCode != null) {

                    TaskExecutor.executeAsyncTask(new AsyncTask<String, Void, Long>() {

                        @Override
                        protected Long doInBackground(String... params) {
                            return TimeManager.getInstance().getUTCTime();
                        }

                        @Override
                        protected void onPostExecute(Long _value) {
                            if (ActiveCardResManager.getInstance().getAccountData() != null) {

                                m_qrValueGenerator.PersonID =
                                        ActiveCardResManager.getInstance().getAccountData().getPersonId();
                                m_qrValueGenerator.Timestamp = _value;
                                // The code is drawn at 400 by 400 pixels, or at 200 by 200 below
                                // Honeycomb (API level 11).
                                int width = 400;
                                int height = 400;
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                                    width = 200;
                                    height = 200;
                                }

                                m_ivPBAQrCode.setImageBitmap(BarcodeUtils.createQRCode(m_qrValueGenerator.
                                        encodeForAccount(), width, height));
                            }
                        }
                    }, "");
                } else {
                    // Logged when there is no account data or no image view yet; no new image is
                    // drawn and the old one stays.
                    Logger.e("Account QRCode konnte nicht erstellt werden.");
                }
            }
        }, _delay);
    }

    public void startQRCodeTimer() {
        Logger.enter();
        // The first code is drawn 200 ms from now, and then the updater is queued for a later
        // refresh.
        generateQRCode(200);
        // Run every 5th minute
        mHandler.postDelayed(m_qrUpdater, 300000);
    }

    public void stopQRCodeTimer() {
        Logger.enter();
        // Removes only the queued updater, so the loop ends at its next turn.
        mHandler.removeCallbacks(m_qrUpdater);
    }

    /**
     * A one-shot runnable that calls startQRCodeTimer again; that draws a new code and posts this
     * same instance once more, so the loop goes on until stopQRCodeTimer removes it.
     */
    private class QRCodeUpdater implements Runnable {

        @Override
        public void run() {
            Logger.enter();
            startQRCodeTimer();
        }
    }
}
