/*
 * Exercises the pattern lock and the biometric switch through real screens, using AppDriver for
 * taps and raw touch events for drawing patterns. The helper singletons and ProcessLifecycleOwner
 * outlive a single test. So setUp first resets the process lifecycle to a new-process state, and
 * the After method closes every screen left open. Tests seed state through preferences and the
 * helper objects, then check both the helpers' flags and what the screen shows. leaveAndReturn
 * sends the top screen to the background and back so the lock dialog can reappear.
 */
package money.com.piggybank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.hardware.biometrics.BiometricManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.reginald.patternlockview.PatternLockView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.dialog.PasswordDialogFragment;
import app.support.PrefsHelper;
import backend.BackendServer;
import money.com.piggybank.version_3_0.helper.BiometricHelper;
import money.com.piggybank.version_3_0.helper.PasswordProtectHelper;
import money.com.piggybank.version_3_0.helper.SubscribeHelper;

/** J15: the app lock (pattern password, biometrics) from the settings screen and on return to the app. */
@RunWith(AppTestRunner.class)
public class PasswordProtectTest {

    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        BackendServer.start();
        driver = new AppDriver();
        // Must run after the driver exists, because it keeps only the lifecycle observers that
        // belong to this driver's application.
        freshProcess();
        driver.signIn("locker@example.com");
        PrefsHelper.putBoolean(driver.app, "first_login", false);
        PrefsHelper.putBoolean(driver.app, "pref_hasBeenShowPrivacyWeb", true);
        // No fingerprint or face hardware here.
        ((ShadowBiometricManager) Shadow.extract(driver.app.getSystemService(BiometricManager.class))).setCanAuthenticate(false);
    }

    @Test
    public void subscriberSetsAPatternTwiceAndBiometricsStayOffWithoutHardware() {
        subscribe();
        driver.launch().tap("個人").tap("#ll_setting");
        driver.tapRow("密碼保護");
        draw("12369");
        // Waits up to 20 settles for the confirmation prompt, so the second drawing reaches the
        // confirming step.
        for (int i = 0; i < 20 && !driver.texts().contains(driver.app.getString(R.string.pw_enter_pattern_again)); i++) driver.settle();
        draw("12369");
        System.out.println(driver.screen());

        assertTrue(PasswordProtectHelper.INSTANCE.isPasswordProtectActivated());
        // The pattern is stored as its dot digits: here the top row left to right, then down the
        // right column.
        assertEquals("12369", PrefsHelper.getString(driver.app, "password", ""));
        assertTrue(driver.texts().contains(driver.app.getString(R.string.pw_password_set_finished_title)));

        driver.back();
        driver.tapRow("密碼保護");
        assertEquals("PasswordProtectActivity", driver.activity().getClass().getSimpleName());
        View biometricRow = driver.find("TouchID / FaceID");
        while (biometricRow.findViewById(R.id.sw_item) == null) biometricRow = (View) biometricRow.getParent();
        biometricRow.findViewById(R.id.sw_item).performClick();
        driver.settle();
        // With biometrics reported unavailable in setUp, turning the switch on only shows a toast
        // and the flag stays off.
        assertEquals("此裝置無法使用 TouchID / FaceID", ShadowToast.getTextOfLatestToast());
        assertFalse(BiometricHelper.INSTANCE.isBiometricAuthActivated());

        // Tapping the switch by id and confirming with the stored pattern turns protection off and
        // leaves this screen for settings.
        driver.tap("#sw_item");
        draw("12369");
        assertFalse(PasswordProtectHelper.INSTANCE.isPasswordProtectActivated());
        assertEquals("SettingActivity", driver.activity().getClass().getSimpleName());
    }

    @Test
    public void returningToTheAppAsksForThePatternAndRefusesAWrongOne() throws Exception {
        PrefsHelper.putString(driver.app, "password", "14789");
        PasswordProtectHelper.INSTANCE.setPasswordProtectActivated(true);
        driver.launch();
        // The lock may or may not come up on the first launch; unlocking it if shown starts the
        // test from an unlocked home.
        if (lockDialog() != null) draw("14789");
        assertNull(lockDialog());

        leaveAndReturn();
        assertNotNull(lockDialog());
        // A wrong pattern keeps the dialog open and shows a toast; only the stored pattern closes
        // it.
        draw("12369");
        assertEquals("密碼錯誤，請重新輸入", ShadowToast.getTextOfLatestToast());
        assertNotNull(lockDialog());
        draw("14789");
        assertNull(lockDialog());
        assertEquals("CalendarActivity", driver.activity().getClass().getSimpleName());
    }

    @Test
    public void aLapsedSubscriptionTurnsTheLockOffAndTheRowOffersVip() {
        PrefsHelper.putString(driver.app, "password", "14789");
        PasswordProtectHelper.INSTANCE.setPasswordProtectActivated(true);
        subscribe();
        driver.launch().tap("個人").tap("#ll_setting");

        // Fetches the subscription from the backend with no callback; the wait below ends once the
        // lapsed result has switched the lock off, or after 20 settles.
        SubscribeHelper.INSTANCE.fetchSubscribeInfo(driver.app, null);
        for (int i = 0; i < 20 && PasswordProtectHelper.INSTANCE.isPasswordProtectActivated(); i++) driver.settle();
        assertFalse(SubscribeHelper.INSTANCE.isSecondarySerialActive());
        assertFalse(PasswordProtectHelper.INSTANCE.isPasswordProtectActivated());

        driver.tapRow("密碼保護");
        System.out.println(driver.screen());
        // Without a subscription the row shows the VIP offer instead of opening the lock settings,
        // and no pattern dialog appears.
        assertTrue(driver.texts().contains("升級VIP會員即可使用此功能"));
        assertNull(lockDialog());
    }

    /**
     * The app's helpers are objects that outlive a test here, so the screens the test left open
     * close, as they do when the process ends, and their pattern dialogs stop listening.
     */
    @After
    @SuppressWarnings("unchecked")
    public void closeScreens() throws Exception {
        // Reads AppDriver's private stack of activity controllers by reflection; its head is the
        // screen on top.
        Field field = AppDriver.class.getDeclaredField("stack");
        field.setAccessible(true);
        Deque<ActivityController<?>> stack = (Deque<ActivityController<?>>) field.get(driver);
        // The top screen is paused and stopped first so it goes through the normal lifecycle order
        // before all screens, the top one included, are destroyed.
        if (!stack.isEmpty()) stack.peek().pause().stop();
        for (ActivityController<?> screen : stack) screen.destroy();
    }

    /** Settings open from the profile for subscribers only; a test alone sets one. */
    private void subscribe() {
        // Sets both the flag and the live value, so code reading either one sees a subscriber.
        SubscribeHelper.INSTANCE.setHasSecondarySerial(true);
        SubscribeHelper.INSTANCE.getSecondaryLiveData().setValue(true);
    }

    /**
     * The process's lifecycle starts as in a new process: tests share one, so the foreground count
     * starts at none and only this test's application listens to it.
     */
    @SuppressWarnings("unchecked")
    private void freshProcess() throws Exception {
        // ProcessLifecycleOwner is one instance for the whole run, so its registry and counters
        // still carry the previous test's state.
        LifecycleRegistry registry = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        Field map = LifecycleRegistry.class.getDeclaredField("mObserverMap");
        map.setAccessible(true);
        List<LifecycleObserver> stale = new ArrayList<>();
        for (Map.Entry<LifecycleObserver, ?> entry : (Iterable<Map.Entry<LifecycleObserver, ?>>) map.get(registry)) {
            // Only observers declared inside MyApplication are checked; their enclosing-instance
            // field shows which application registered them, and those of an earlier test's
            // application are collected.
            if (entry.getKey().getClass().getEnclosingClass() != MyApplication.class) continue;
            Field app = entry.getKey().getClass().getDeclaredField("this$0");
            app.setAccessible(true);
            if (app.get(entry.getKey()) != driver.app) stale.add(entry.getKey());
        }
        // Removal happens after the loop so the observer map is not changed while it is being
        // iterated.
        for (LifecycleObserver observer : stale) registry.removeObserver(observer);
        Object owner = ProcessLifecycleOwner.get();
        // Zero started and resumed screens, with pause and stop already sent, is the state of a
        // process with nothing in front, so the first screen started produces a fresh start event.
        for (String counter : new String[]{"mStartedCounter", "mResumedCounter"}) {
            Field field = ProcessLifecycleOwner.class.getDeclaredField(counter);
            field.setAccessible(true);
            field.setInt(owner, 0);
        }
        for (String sent : new String[]{"mPauseSent", "mStopSent"}) {
            Field field = ProcessLifecycleOwner.class.getDeclaredField(sent);
            field.setAccessible(true);
            field.setBoolean(owner, true);
        }
    }

    private PasswordDialogFragment lockDialog() {
        PasswordDialogFragment dialog = (PasswordDialogFragment) ((FragmentActivity) driver.activity())
                .getSupportFragmentManager().findFragmentByTag(PasswordDialogFragment.Companion.getTAG());
        // Returns the fragment only while its dialog window is showing; an attached fragment whose
        // dialog is gone or hidden gives null.
        return dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing() ? dialog : null;
    }

    /** Draws the pattern (dots 1-9 by rows) across the lock dialog's pattern view, as a finger does. */
    private void draw(String pattern) {
        PasswordDialogFragment dialog = lockDialog();
        assertNotNull("no pattern dialog on " + driver.screen(), dialog);
        PatternLockView lock = dialog.binding.lockView;
        if (lock.getWidth() == 0) {
            // Robolectric leaves a dialog's window unmeasured: give the view the size its layout asks for.
            int size = View.MeasureSpec.makeMeasureSpec(lock.getLayoutParams().width > 0 ? lock.getLayoutParams().width : 780, View.MeasureSpec.EXACTLY);
            lock.measure(size, size);
            lock.layout(0, 0, lock.getMeasuredWidth(), lock.getMeasuredHeight());
        }
        // Dots sit on a 3 by 3 grid of square cells centred in the view; for a 780-pixel square
        // each cell is 260, so dot 6 (index 5, column 2, row 1) is touched at x 650, y 390.
        float cell = Math.min(lock.getWidth(), lock.getHeight()) / 3f;
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < pattern.length(); i++) {
            int dot = pattern.charAt(i) - '1';
            float x = (lock.getWidth() - 3 * cell) / 2 + (dot % 3 + 0.5f) * cell;
            float y = (lock.getHeight() - 3 * cell) / 2 + (dot / 3 + 0.5f) * cell;
            // The first dot presses down and the rest move, each 50 ms after the previous one, all
            // under one down time; an up event 10 ms after the last dot ends the stroke.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            lock.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 50, action, x, y, 0));
            if (i == pattern.length() - 1) {
                lock.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 50 + 10, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        driver.settle();
    }

    /** The user switches to another app and back: the screen on top is stopped, then started again. */
    @SuppressWarnings("unchecked")
    private void leaveAndReturn() throws Exception {
        Field field = AppDriver.class.getDeclaredField("stack");
        field.setAccessible(true);
        ActivityController<?> top = ((Deque<ActivityController<?>>) field.get(driver)).peek();
        top.pause().stop();
        // ProcessLifecycleOwner posts its pause and stop events with a delay, so idling two
        // seconds lets the process count as backgrounded before the screen starts again.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        top.start().resume();
        driver.settle();
    }
}
