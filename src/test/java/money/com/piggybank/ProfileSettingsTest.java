/*
 * Drives the profile and settings screens from the launcher: settings switches stored in
 * preferences and shown again, a hidden title gesture that copies the database, row dialogs and
 * sign-out, the VIP gate on theme and password, profile contents, coupon-code checks, the update
 * prompt and the rate row. Every test starts the backend and signs in the same member; home()
 * launches and asserts CalendarActivity, and settings() goes on from there through the profile to
 * the settings screen with the VIP flag set. Because server replies arrive on HTTP threads, await
 * and sentOut keep pumping the main looper until their condition holds or their tries run out.
 */
package money.com.piggybank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import app.support.PrefsHelper;
import backend.BackendServer;
import money.com.piggybank.version_3_0.helper.SubscribeHelper;

/** J16 settings, J17 profile, J18 coupons, J25 rate and update prompt, from the launcher. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h1000dp") // the profile's option list lays out the rows that fit the screen
public class ProfileSettingsTest {

    private AppDriver driver;
    private BackendServer server;

    @Before
    public void setUp() {
        // Kept so a test can change the app version the server reports.
        server = BackendServer.start();
        driver = new AppDriver();
        driver.signIn("saver@example.com");
        PrefsHelper.putBoolean(driver.app, "first_login", false);
    }

    private AppDriver home() {
        driver.launch();
        assertEquals("CalendarActivity", driver.activity().getClass().getSimpleName());
        return driver;
    }

    /** Runs the app until the condition holds (replies arrive on HTTP threads). */
    private void await(BooleanSupplier condition) {
        // At most 40 settle rounds, stopping as soon as the condition holds; the failure message
        // is the screen the app ended on.
        for (int i = 0; i < 40 && !condition.getAsBoolean(); i++) driver.settle();
        assertTrue(driver.screen(), condition.getAsBoolean());
    }

    /** Taps like AppDriver.tap but keeps the intents that leave the app for the test to read. */
    private void press(View view) {
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        // Clicks the nearest ancestor that has a click listener, since row texts often have none
        // of their own.
        view.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The next intent the screen sends out of the app, waiting for background threads. */
    private Intent sentOut() throws InterruptedException {
        // Up to 100 tries 50 ms apart, about 5 s, idling the looper each time because the intent
        // may be started only after a background reply.
        for (int i = 0; i < 100; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Intent next = shadowOf(driver.activity()).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(50);
        }
        throw new AssertionError("nothing sent from " + driver.screen());
    }

    /** Test code only: the member holds the VIP serial, which the settings button shows for. */
    private void payVip() {
        // Both the flag and the live data are set, so code that reads the flag and observers of
        // the live data both see a VIP member.
        SubscribeHelper.INSTANCE.setHasSecondarySerial(true);
        SubscribeHelper.INSTANCE.getSecondaryLiveData().setValue(true);
    }

    private AppDriver settings() {
        home();
        payVip();
        driver.tap("個人");
        assertEquals("ProfileActivity", driver.activity().getClass().getSimpleName());
        driver.tap("#ll_setting");
        assertEquals("SettingActivity", driver.activity().getClass().getSimpleName());
        return driver;
    }

    /** The screen's view showing the text, under any dialog. */
    private static View onScreen(View view, String text) {
        // contentEquals compares by characters, so styled text matches as well; the search is
        // depth-first and returns the first match in child order.
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = onScreen(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private Switch switchOf(String title) {
        View row = onScreen(driver.activity().getWindow().getDecorView(), title);
        while (!(row.getParent() instanceof ListView)) row = (View) row.getParent();
        return row.findViewById(R.id.sw_item);
    }

    @Test
    public void settingsSwitchesAreStoredAndShownAgain() {
        settings();
        assertTrue(driver.texts().contains("v1.0.0"));
        switchOf("略過APP跳出提醒").performClick();
        switchOf("略過存錢教學").performClick();
        // The two switches store differently: one as the boolean skip_deep_link, the other as the
        // string "skip" under skip_teach_save2.
        assertTrue(PrefsHelper.getBoolean(driver.app, "skip_deep_link", false));
        assertEquals("skip", PrefsHelper.getString(driver.app, "skip_teach_save2", ""));

        // Reopening the screen shows the stored state rather than the state the open screen still
        // had in memory.
        driver.back().tap("#ll_setting");
        assertTrue(switchOf("略過APP跳出提醒").isChecked());
        switchOf("略過存錢教學").performClick();
        // Turning the switch off stores an empty string, not a separate off value.
        assertEquals("", PrefsHelper.getString(driver.app, "skip_teach_save2", ""));
    }

    @Test
    public void aLongPressAndFiveTapsOnTheTitleBackUpTheDatabase() {
        settings();
        View title = driver.find("設定");
        // The backup runs only after a long press followed by five taps on the title.
        title.performLongClick();
        for (int i = 0; i < 5; i++) title.performClick();
        java.io.File backup = new java.io.File(driver.app.getFilesDir(), "external_files/PiggyBank_BackupV1.0.0.iDB");
        // The copy finishes later, so it is awaited; its size must equal the database file's size.
        await(backup::isFile);
        assertEquals(driver.app.getDatabasePath("piggybank.sql").length(), backup.length());
    }

    @Test
    public void settingsRowsOpenTheirDialogsAndSignOutWipesTheAccount() {
        settings();
        switchOf("每日存錢提醒").performClick();
        assertNotNull("reminder dialog", driver.dialog());
        // Back closes the reminder dialog before the next row is tapped.
        driver.back();
        driver.tapRow("服務條款說明");
        driver.tap("同意");
        assertTrue(PrefsHelper.getBoolean(driver.app, "pref_hasBeenShowPrivacyWeb", false));

        driver.tapRow("登出");
        driver.tap("確認");
        // Sign-out clears the stored access token.
        assertEquals("", PrefsHelper.getString(driver.app, "user_token", ""));
        // Profile closes with the settings; home asks to sign in again.
        assertEquals("LoginActivity", driver.activity().getClass().getSimpleName());
    }

    @Test
    public void themeAndPasswordAskForVipWithoutTheSerial() {
        settings();
        // Only the flag is cleared, not the live data, so the settings screen stays open while the
        // rows check the flag when tapped.
        SubscribeHelper.INSTANCE.setHasSecondarySerial(false);
        driver.tapRow("主題");
        assertTrue(driver.texts().contains("升級VIP會員即可使用此功能"));
        // Closes the VIP prompt so the next row can be tapped.
        driver.tap("取消");
        driver.tapRow("密碼保護");
        assertTrue(driver.texts().contains("升級VIP會員即可使用此功能"));
    }

    @Test
    public void profileShowsPointsPromoAppsAndCommunity() {
        home().tap("個人");
        // Profile content comes from server replies, so it is awaited.
        await(() -> driver.texts().contains("記帳幫手"));
        assertTrue(driver.texts().toString(), driver.texts().stream().anyMatch(t -> t.startsWith("到期日期")));
        assertTrue(driver.texts().contains("發票對獎"));
        assertTrue(driver.texts().contains("存錢公社"));
        // This member starts with 0 points.
        assertEquals(0, (int) PrefsHelper.getInt(driver.app, "point", -1));
        // A cell the grid hands back for another position shows that position's item.
        android.widget.GridView grid = (android.widget.GridView) driver.find("#gv_community");
        // Asks for position 1 while handing in position 0's cell as the recycled view; the cell
        // must be rebound to position 1's label.
        View cell = grid.getAdapter().getView(1, grid.getChildAt(0), grid);
        assertEquals("Line", ((android.widget.TextView) cell.findViewById(R.id.tv_cell)).getText().toString());
    }

    @Test
    public void couponTakesSixCharactersAndTheRefusalIsShown() {
        home().tap("個人");
        driver.tap("序號兌換");
        EditText code = (EditText) driver.find("#edtxt_dialog_vip_input");
        // Five characters fail the local length check: a toast shows and the dialog stays open.
        code.setText("AB12C");
        driver.tap("#ll_dialog_vip_input_enter");
        assertEquals(driver.app.getString(R.string.msg_input_coupon_error), ShadowToast.getTextOfLatestToast());
        assertNotNull("the dialog stays", driver.dialog());

        // Six characters pass the local check and go to the server, whose refusal arrives as a
        // different toast.
        code.setText("AB12CD");
        driver.tap("#ll_dialog_vip_input_enter");
        await(() -> driver.app.getString(R.string.msg_couponCodeError).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aNewerVersionOnTheServerBringsTheUpdatePrompt() {
        // The server reports 1.1.0, newer than the installed 1.0.0 shown in settings.
        server.routes.setAppVersion("1.1.0", "0");
        home();
        await(() -> driver.dialog() != null);
        assertTrue(driver.texts().contains(driver.app.getString(R.string.msg_new_version)));
        driver.tap(driver.app.getString(R.string.btn_pass));
        // Passing on the update stores "-1" under a key named after the installed version.
        assertEquals("-1", PrefsHelper.getString(driver.app, "1.0.0", ""));

        // A fresh launch that settles 10 times must show no prompt for a version already passed
        // on.
        AppDriver again = new AppDriver().launch();
        for (int i = 0; i < 10; i++) again.settle();
        assertEquals(null, again.dialog());
        // Restored because the server state carries over into later tests.
        server.routes.setAppVersion("1.0.0", "0");
    }

    @Test
    public void rateRowOpensTheStoreListing() throws InterruptedException {
        home().tap("個人");
        // press rather than driver.tap keeps the started intent readable by sentOut.
        press(driver.find("幫作者打氣"));
        Intent store = sentOut();
        // The rate row opens the store listing for the app's own package.
        assertEquals(Uri.parse("market://details?id=money.com.piggybank"), store.getData());
    }
}
