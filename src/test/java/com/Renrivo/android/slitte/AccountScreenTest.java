/*
 * Robolectric tests that start SlitteActivity, wait until its account has loaded and then work
 * NewAccountFragment's expandable list of function groups. The helpers find a group by its title
 * string, open it if needed and act on its child view, idling the main looper afterwards so that
 * animations and posted work end. Loads run on real threads against the test server, so waitFor
 * polls until the screen reaches the expected state. show() replaces settings and account data in
 * place and reruns the fragment's init, so one started screen is checked under many accounts.
 */
package com.Renrivo.android.slitte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.Renrivo.android.slitte.adapters.NewAccountFunctionsAdapter;
import com.Renrivo.android.slitte.data.model.AccountData;
import com.Renrivo.android.slitte.data.model.LocationSettings;
import com.Renrivo.android.slitte.fragments.NewAccountFragment;
import com.Renrivo.android.slitte.manager.ActiveCardResManager;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.widgets.AnimatedExpandableListView;
import com.Renrivo.stubs.AccountServer;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/**
 * The account screen from the app's start (SlitteActivity) against the account server stand-in:
 * the account and its QR code, the card screen, the function groups, charging by debit, credit card,
 * PayPal, coupon and cash code, pay by app, unload, transfer, the card and the movements, with the
 * rules they rest on. The screen is tall, so the whole list is laid out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "de-w360dp-h2000dp")
public class AccountScreenTest {

    /**
     * Person id of the test account; it appears in the QR code and in the extras of the screens
     * the account opens.
     */
    private static final String USER = "2041-7785";
    /**
     * Left without its closing brace: show() appends further members and the brace, and the tests
     * repeat keys such as creditCard there to give them other values.
     */
    private static final String SETTINGS = "{locationPersonId:'1001-0001',acceptsCard:1,creditCard:true,payPal:true,"
            + "uacGroups:[{id:12,name:'Accounting'}]";

    private AccountServer m_server;
    private ActivityController<SlitteActivity> m_controller;
    private SlitteActivity m_activity;
    private AnimatedExpandableListView m_list;

    @Before
    public void setUp() {
        // Both singletons outlive a test, so they are cleared before any screen starts.
        SlitteApp.setSettings(null);
        ActiveCardResManager.getInstance().setAccountData(null);
        m_server = TestServer.start();
    }

    @After
    public void tearDown() {
        // Only tests that called start() have a screen to take down.
        if (m_controller != null) {
            m_controller.pause().stop().destroy();
        }
        m_server.stop();
    }

    private void start() {
        m_controller = Robolectric.buildActivity(SlitteActivity.class).setup();
        m_activity = m_controller.get();
        // The function list is read only after pbLoading is hidden, that is once the account has
        // loaded.
        waitFor(() -> view(R.id.pbLoading).getVisibility() == View.GONE);
        m_list = (AnimatedExpandableListView) view(R.id.elvAccountFunctions);
    }

    /** Idles the main looper (advancing its clock) until the condition holds: loads run on real threads. */
    private static void waitFor(BooleanSupplier _condition) {
        // Ten seconds of wall time; each round moves the looper's clock on by 50 ms and then parks
        // the test thread for 10 ms so that the background threads can finish.
        long end = System.currentTimeMillis() + 10000;
        while (!_condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(50);
            LockSupport.parkNanos(10_000_000);
        }
    }

    private static void idle(long _ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(_ms));
    }

    private View view(int _id) {
        return m_activity.findViewById(_id);
    }

    private String text(int _id) {
        return ((TextView) view(_id)).getText().toString();
    }

    private NewAccountFunctionsAdapter adapter() {
        return (NewAccountFunctionsAdapter) m_list.getExpandableListAdapter();
    }

    private List<Integer> groups() {
        List<Integer> groups = new ArrayList<>();
        for (int i = 0; i < adapter().getGroupCount(); i++) {
            // getRessource gives the group's title string id, which lets the helpers find a group
            // whichever groups are shown.
            groups.add(adapter().getGroup(i).getRessource());
        }
        return groups;
    }

    /** Taps the group's row and lets the animations end. */
    private void tap(int _group) {
        // The flat position also counts expanded children, and getChildAt counts from the first
        // visible row, so the group index is turned into a visible row before the click.
        int flat = m_list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(_group));
        m_list.performItemClick(m_list.getChildAt(flat - m_list.getFirstVisiblePosition()), flat, 0);
        // A second of looper time covers the expand and collapse animations.
        idle(1000);
    }

    /** Opens the group named by the string; gives its child's view with that id. */
    private View open(int _res, int _id) {
        int group = groups().indexOf(_res);
        if (!m_list.isGroupExpanded(group)) {
            tap(group);
        }
        // Each group has one child whose view the adapter hands out, so the id is looked up there.
        return adapter().getChild(group, 0).findViewById(_id);
    }

    private View click(int _res, int _id) {
        View view = open(_res, _id);
        view.performClick();
        idle(100);
        return view;
    }

    /** The screen started last, which must be _screen. */
    private Intent started(Class<?> _screen) {
        // getNextStartedActivity takes the intent off the shadow's queue, so each started screen
        // is read once.
        Intent intent = shadowOf(m_activity).getNextStartedActivity();
        assertEquals(_screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Opens the screen started last, which must be _screen; gives the text it shows. */
    private String shown(Class<? extends Activity> _screen) {
        Activity screen = Robolectric.buildActivity(_screen, started(_screen)).setup().get();
        // These screens show one TextView as their first content child; the tests compare its
        // lines, such as "Lastschrift einrichten", the person id and the amount.
        return ((TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
    }

    private static String dialogText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null while no dialog is up, so waitFor keeps polling until the wanted one shows.
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Waits for the dialog with that text and presses its positive button. */
    private static void confirm(String _text) {
        waitFor(() -> _text.equals(dialogText()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
    }

    /** Shows the account (user's person and bank, with the JSON members given) under the settings, or none. */
    private void show(String _account, String _settings) throws Exception {
        // Null settings clear them, for the case where the server sent none.
        SlitteApp.setSettings(_settings == null ? null : new LocationSettings(new JSONObject(SETTINGS + _settings + "}")));
        // The account JSON always holds the test person and debit bank; the members given, such as
        // ",kontostand:250", follow them, and init(true) then rebuilds the screen.
        ActiveCardResManager.getInstance().setAccountData(new AccountData(new JSONObject(
                "{personId:'" + USER + "',debitBank:'Sparkasse Musterstadt'" + _account + "}")));
        ((NewAccountFragment) m_activity.getSupportFragmentManager().findFragmentByTag("account")).init(true);
        idle(100);
    }

    private void waitForBalance(String _amount) {
        // A prefix match, since the pay hint follows the amount.
        waitFor(() -> text(R.id.tvText).startsWith("Ihr Guthaben: " + _amount));
    }

    /** The QR code's text, read as a pure barcode: detection alone misses some of these codes. */
    private static String decode(View _image) throws Exception {
        // The QR image is a BitmapDrawable; its pixels go into ZXing as an RGB luminance source.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) _image).getDrawable()).getBitmap();
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))),
                Map.of(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    /** Types card id and password into the assign dialog and sends them. */
    private void assignCard(String _password) {
        click(R.string.account_group_rfid, R.id.btnAccountAssignCardEnterData);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.etCardID)).setText("04A3B2C1");
        ((EditText) dialog.findViewById(R.id.etCardPassword)).setText(_password);
        // The card id and password typed into the dialog are sent with its positive button.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void startShowsAccountAndQrCodeRedrawnEveryFiveMinutes() throws Exception {
        start();
        assertEquals("Mein Konto", text(R.id.tvHeadline));
        assertEquals("Ihr Guthaben: 12,50 €. Zeigen Sie an der Kasse Ihren QR-Code vor, um mit der App zu bezahlen.",
                text(R.id.tvText));
        assertEquals("Anna Beispiel", text(R.id.tvQRCodeUserName));
        ImageView qr = (ImageView) view(R.id.ivQRCodeWidget);
        waitFor(() -> qr.getDrawable() != null);
        // Real time and a second of looper time pass so that the drawn code settles before it is
        // read.
        LockSupport.parkNanos(300_000_000);
        idle(1000);
        // The code reads location id, person id and seconds since the epoch, separated by
        // semicolons; the time must lie within a minute of now.
        String[] code = decode(qr).split(";");
        assertEquals(m_activity.getResources().getInteger(R.integer.locationid) + ";" + USER, code[0] + ";" + code[1]);
        assertEquals(System.currentTimeMillis() / 1000, Long.parseLong(code[2]), 60);

        Drawable first = qr.getDrawable();
        // 290 s of looper time are less than five minutes, so the image must still be the same;
        // waitFor then moves the clock on until a new one is drawn.
        idle(290000);
        assertTrue(first == qr.getDrawable());
        waitFor(() -> first != qr.getDrawable());
    }

    @Test
    public void startWithoutAccountShowsNoData() {
        // Removed before start, so the screen starts without this stored preference.
        Preferences.removePreference(RuntimeEnvironment.getApplication(), "facebook_access_token");
        start();
        assertEquals(View.VISIBLE, view(R.id.tvAccountNoData).getVisibility());
        assertEquals(View.GONE, m_list.getVisibility());
    }

    @Test
    public void qrWidgetOpensCardScreenWithSameCodeAndName() throws Exception {
        start();
        ImageView qr = (ImageView) view(R.id.ivQRCodeWidget);
        waitFor(() -> qr.getDrawable() != null);
        view(R.id.llWidgetContainer).performClick();
        PayByAppCardActivity card = Robolectric.buildActivity(PayByAppCardActivity.class,
                started(PayByAppCardActivity.class)).setup().get();
        // Both screens must draw the same code.
        assertEquals(decode(qr), decode(card.findViewById(R.id.ivQRCode)));
        assertEquals("Anna Beispiel", ((TextView) card.findViewById(R.id.tvUserName)).getText().toString());
    }

    @Test
    public void groupsOpenOneAtATimeAndHeadersNever() {
        start();
        // With full settings all eleven groups appear; the first one, charging, is a header.
        assertEquals(Arrays.asList(R.string.charging, R.string.account_group_bank, R.string.account_group_credit_card,
                R.string.account_group_paypal, R.string.account_group_coupon, R.string.account_group_bar,
                R.string.account_function, R.string.pay, R.string.account_uncharging, R.string.transfer_money,
                R.string.account_group_rfid), groups());
        tap(0);
        // Tapping the header leaves it shut.
        assertFalse(m_list.isGroupExpanded(0));
        tap(1);
        assertTrue(m_list.isGroupExpanded(1));
        tap(4);
        assertTrue(m_list.isGroupExpanded(4));
        // Opening group 4 shut group 1, so only one group is open at a time.
        assertFalse(m_list.isGroupExpanded(1));
        tap(4);
        // A second tap on the open group shuts it.
        assertFalse(m_list.isGroupExpanded(4));
    }

    @Test
    public void groupsAndHintFollowSettingsAndAccount() throws Exception {
        start();
        // Together these settings remove the bank, credit card, PayPal, pay and unload groups.
        show(",disableDebit:true", ",creditCard:false,payPal:false,acceptsCard:0,uacGroups:[]");
        assertEquals(Arrays.asList(R.string.charging, R.string.account_group_coupon, R.string.account_group_bar,
                R.string.account_function, R.string.transfer_money, R.string.account_group_rfid), groups());
        show(",payByAppUsed:true", ",acceptsCard:0");
        // With acceptsCard 0 and an account that has used pay by app, the hint says the location
        // takes no app payments.
        assertEquals("Bei \"Slitte\" können Sie nicht mit der App bezahlen.", text(R.id.tvText));
        show("", ",disablePayByApp:true");
        assertFalse(groups().contains(R.string.pay));
        // the location's own account: its balance, no pay by app and no card
        show(",personId:'1001-0001',kontostand:250,verfuegbar:7", "");
        assertEquals("Konto der Location", text(R.id.tvHeadline));
        assertTrue(text(R.id.tvText).startsWith("Ihr Guthaben: 250,00 €"));
        assertFalse(groups().contains(R.string.pay) || groups().contains(R.string.account_group_rfid));
        // no settings from the server: only the groups that need none
        show("", null);
        // Without settings, the credit card, PayPal, pay and unload groups are left out and the
        // bank group stays.
        assertEquals(Arrays.asList(R.string.charging, R.string.account_group_bank, R.string.account_group_coupon,
                R.string.account_group_bar, R.string.account_function, R.string.transfer_money,
                R.string.account_group_rfid), groups());
    }

    @Test
    public void debitChargesWhenSetUpElseOpensSetup() throws Exception {
        start();
        // Part of the summary is underlined, and clicking the summary opens the debit setup for
        // the person.
        TextView summary = (TextView) click(R.string.account_group_bank, R.id.tvAccountDebitSummary);
        assertEquals("Lastschrift von Ihrem Konto bei Sparkasse Musterstadt.", summary.getText().toString());
        Spanned spanned = (Spanned) summary.getText();
        UnderlineSpan underline = spanned.getSpans(0, spanned.length(), UnderlineSpan.class)[0];
        assertEquals("Sparkasse Musterstadt", spanned.subSequence(spanned.getSpanStart(underline),
                spanned.getSpanEnd(underline)).toString());
        assertEquals("Lastschrift einrichten\n" + USER, shown(AccountSetupDebitActivity.class));

        click(R.string.account_group_bank, R.id.btnAccountDebit10Euros);
        // First the confirm question, then the server's reply; 12,50 € plus 10 € gives 22,50 €.
        confirm("Möchten Sie 10,- € per Lastschrift von Ihrem Konto bei Sparkasse Musterstadt aufladen?");
        confirm("Ihr Konto wurde mit 10,00 € aufgeladen.");
        waitForBalance("22,50 €");

        // With debit not set up, a charge button opens the setup screen with the amount instead.
        show(",setupDebit:false,verfuegbar:12.5", "");
        click(R.string.account_group_bank, R.id.btnAccountDebit25Euros);
        assertEquals("Lastschrift einrichten\n" + USER + "\n25,00 €", shown(AccountSetupDebitActivity.class));
    }

    @Test
    public void debitSetupGetsTheAmountRoundedToTheCent() throws Exception {
        start();
        // 20.3f * 100 is 2029.9999: a cast would give 2029
        show(",setupDebit:false,verfuegbar:-20.3", "");
        click(R.string.account_group_bank, R.id.btnAccountDebit10Euros);
        // A deficit of 20,30 € is more than 10, so the 10 € button asks for the deficit itself.
        assertTrue(shown(AccountSetupDebitActivity.class).endsWith("\n20,30 €"));
    }

    @Test
    @Config(qualifiers = "+en")
    public void debitConfirmSwapsBankAndAmountInEnglish() {
        // The English text names the bank before the amount, while the German one puts the amount
        // first.
        start();
        click(R.string.account_group_bank, R.id.btnAccountDebit50Euros);
        waitFor(() -> "Do you want to charge your account at Sparkasse Musterstadt by direct debit with 50,- €?"
                .equals(dialogText()));
    }

    @Test
    public void creditCardChargesWithCardElseOpensCardPage() throws Exception {
        start();
        click(R.string.account_group_credit_card, R.id.btnAccountCreditCard25Euros);
        confirm("Möchten Sie 25,- € per Kreditkarte aufladen?");
        // 25 € on top of 12,50 € gives 37,50 €.
        waitForBalance("37,50 €");

        // Without a stored card the button opens the card page in WebActivity; its URL ends with
        // the person, ##siteid## as it stands, and the amount.
        show(",creditCard:false,verfuegbar:5", "");
        click(R.string.account_group_credit_card, R.id.btnAccountCreditCard50Euros);
        assertTrue(started(WebActivity.class).getStringExtra(WebActivity.INTENT_EXTRA_URL_EXTERN)
                .endsWith("PersonID=" + USER + "&SiteID=##siteid##&amount=50.0"));
    }

    @Test
    public void errorsShowTheirTextAndKeepTheAccount() throws Exception {
        start();
        // the server has neither card nor debit for the location's account
        show(",personId:'1001-0001',creditCard:true,setupDebit:true,kontostand:250", "");
        click(R.string.account_group_credit_card, R.id.btnAccountCreditCard10Euros);
        confirm("Möchten Sie 10,- € per Kreditkarte aufladen?");
        confirm("Für dieses Konto ist keine Kreditkarte hinterlegt.");
        click(R.string.account_group_bank, R.id.btnAccountDebit10Euros);
        confirm("Möchten Sie 10,- € per Lastschrift von Ihrem Konto bei Sparkasse Musterstadt aufladen?");
        confirm("Für dieses Konto ist keine Lastschrift eingerichtet.");
        idle(1000);
        // The failed charges leave the account data as it was, so hasCreditCard is still true.
        assertTrue(ActiveCardResManager.getInstance().getAccountData().hasCreditCard());
    }

    @Test
    public void payPalOpensWithAmountAndPerson() {
        start();
        click(R.string.account_group_paypal, R.id.btnAccountPayPal25Euros);
        // The PayPal dialog gets the person and the amount.
        assertEquals("PayPal\n" + USER + "\n25,00 €", shown(PayPalWebDialogActivity.class));
    }

    @Test
    public void couponIsRedeemedOnceAndRefusalShowsServerText() {
        start();
        EditText code = (EditText) open(R.string.account_group_coupon, R.id.etAccountCouponCodeInput);
        // The first redemption adds 10 € (22,50 €) and clears the field; the second is refused
        // with the server's text, and the code stays in the field.
        code.setText("GUT10-AB12");
        click(R.string.account_group_coupon, R.id.btnAccountSendCoupnCode);
        waitForBalance("22,50 €");
        waitFor(() -> code.getText().length() == 0);
        code.setText("GUT10-AB12");
        click(R.string.account_group_coupon, R.id.btnAccountSendCoupnCode);
        confirm("Dieser Gutschein wurde bereits eingelöst.");
        assertEquals("GUT10-AB12", code.getText().toString());
    }

    @Test
    public void cashCodeOpensForThePerson() {
        start();
        click(R.string.account_group_bar, R.id.btnAccountSendCashCode);
        assertEquals("Bar aufladen\n" + USER, shown(AccountCashCodeChargeActivity.class));
    }

    @Test
    public void payByAppOpensTransferPage() {
        start();
        click(R.string.pay, R.id.btnAccountPayByApp);
        // Pay by app opens the transfer page with the pay-by-app extra "1"; the plain transfer
        // below has no such extra.
        assertEquals("1", started(AccountTransferMoneyWebActivity.class).getStringExtra(
                AccountTransferMoneyWebActivity.INTENT_EXTRA_PAYBYAPP));
    }

    @Test
    public void unloadAndTransferOpenTheirScreens() {
        start();
        click(R.string.account_uncharging, R.id.btnAccountUnLoad);
        assertEquals("Guthaben auszahlen\n" + USER, shown(AccountSetupDebitActivity.class));
        click(R.string.transfer_money, R.id.btnAccountTransferMoney);
        Intent intent = started(AccountTransferMoneyWebActivity.class);
        assertEquals(USER, intent.getStringExtra(AccountTransferMoneyWebActivity.INTENT_PERSONID));
        assertFalse(intent.hasExtra(AccountTransferMoneyWebActivity.INTENT_EXTRA_PAYBYAPP));
    }

    @Test
    public void unloadAndTransferEnabledStates() throws Exception {
        start();
        // Unload needs a positive balance: 0,01 € enables it, 0 with a 50 € overdraft does not.
        // Transfer is allowed at a balance of 0 with the overdraft, but not at -50 with 50, where
        // nothing is left.
        show(",kontostand:0.01", "");
        assertTrue(open(R.string.account_uncharging, R.id.btnAccountUnLoad).isEnabled());
        show(",kontostand:0,dispo:50", "");
        assertFalse(open(R.string.account_uncharging, R.id.btnAccountUnLoad).isEnabled());
        assertTrue(open(R.string.transfer_money, R.id.btnAccountTransferMoney).isEnabled());
        show(",kontostand:-50,dispo:50", "");
        assertFalse(open(R.string.transfer_money, R.id.btnAccountTransferMoney).isEnabled());
    }

    @Test
    public void amountsCoverDeficitBelowMinusTen() throws Exception {
        start();
        int[][] buttons = {{R.string.account_group_bank, R.id.btnAccountDebit10Euros, R.id.btnAccountDebit25Euros,
                R.id.btnAccountDebit50Euros}, {R.string.account_group_credit_card, R.id.btnAccountCreditCard10Euros,
                R.id.btnAccountCreditCard25Euros, R.id.btnAccountCreditCard50Euros}, {R.string.account_group_paypal,
                R.id.btnAccountPayPal10Euros, R.id.btnAccountPayPal25Euros, R.id.btnAccountPayPal50Euros}};
        // Each case gives the available balance, then text and tag of the three buttons. At -37,50
        // € the buttons offer 37,50, and 47,50 and 57,50 show as 48 and 58; at exactly -10 the
        // usual 10, 25 and 50 stay.
        String[][] cases = {{"-37.5", "37,50 37.5 48,- 48 58,- 58"}, {"-10", "10,- 10 25,- 25 50,- 50"}};
        for (String[] amounts : cases) {
            show(",verfuegbar:" + amounts[0], "");
            for (int[] group : buttons) {
                StringBuilder shown = new StringBuilder();
                for (int i = 1; i < 4; i++) {
                    Button button = (Button) open(group[0], group[i]);
                    // The tag holds the amount as a number, the text as it is shown.
                    shown.append(' ').append(button.getText()).append(' ').append(button.getTag());
                }
                assertEquals(amounts[1], shown.toString().trim());
            }
        }
    }

    @Test
    public void assignCardByTypingThenBlockIt() {
        start();
        // A wrong password is refused with the server's text.
        assignCard("0000");
        confirm("Das Kennwort der Karte ist falsch.");

        assignCard("4711");
        confirm("Die Karte wurde Ihrem Konto zugeordnet.");
        // After assignment the block option replaces the assign option; after blocking it swaps
        // back.
        waitFor(() -> open(R.string.account_group_rfid, R.id.AccountOptionBlockCardContainer).isShown());

        click(R.string.account_group_rfid, R.id.btnAccountBlockCard);
        confirm("Möchten Sie Ihre Karte wirklich sperren?");
        confirm("Ihre Karte wurde gesperrt.");
        waitFor(() -> open(R.string.account_group_rfid, R.id.AccountOptionAssignCardContainer).isShown());
    }

    @Test
    public void assignCardByNfcScan() {
        Context app = RuntimeEnvironment.getApplication();
        // With NFC present and enabled, the assign button waits for a scan: the dialog asks for
        // the card, and foreground dispatch goes to this screen.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        start();
        click(R.string.account_group_rfid, R.id.btnAccountAssignCard);
        assertEquals("Bitte halten Sie Ihre Karte an die Rückseite Ihres Telefons.", dialogText());
        assertEquals(m_activity, shadowOf(NfcAdapter.getDefaultAdapter(m_activity)).getEnabledActivity());

        // The scanned tag arrives as a new intent carrying the tag id, and the screen asks before
        // it assigns the card.
        m_controller.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_ID, new byte[]{0x04, (byte) 0xA3, (byte) 0xB2, (byte) 0xC1}));
        // The flag reads false after the scan intent.
        assertFalse(SlitteApp.isNfcIntentFromAccount());
        confirm("Möchten Sie diese Karte Ihrem Konto zuordnen?");
        confirm("Die Karte wurde Ihrem Konto zugeordnet.");
        waitFor(() -> ActiveCardResManager.getInstance().getAccountData().hasRFID());
    }

    @Test
    public void movementsFooterOpensClosesAndOpensMovements() {
        start();
        View container = view(R.id.llAccountMovementContainer);
        // Tapping the header opens the movements container with a real height, the button starts
        // the movements screen, and a second tap hides the container again.
        view(R.id.rlHeader).performClick();
        idle(1000);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertTrue(container.getHeight() > 0);
        view(R.id.btnShowAccountMovements).performClick();
        started(AccountMovementActivity.class);
        view(R.id.rlHeader).performClick();
        idle(1000);
        assertEquals(View.GONE, container.getVisibility());
    }
}
