package money.com.piggybank;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.widget.AdapterView;
import android.widget.TextView;

import app.support.PrefsHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app the way a user does: starts the manifest's MAIN/LAUNCHER activity, follows each
 * activity the app starts (keeping the back stack), taps views by their text or id name, and reads
 * the screen (activity, shown dialog, visible texts). Used by the start command and the job tests.
 */
public class AppDriver {

    public final Application app = RuntimeEnvironment.getApplication();

    public AppDriver() {
        // A phone plays the app's sounds; Robolectric's player knows no media until told their length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /** Prints each screen as it opens and closes (the start command sets it). */
    public boolean print;

    /** Signs the given account in at the backend stand-in (/a/auth) and keeps its token as LoginActivity does. */
    public AppDriver signIn(String account) {
        try {
            okhttp3.FormBody form = new okhttp3.FormBody.Builder().add("auth_token", account).add("app_id", "test").build();
            okhttp3.Response reply = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                    .url("https://www.acme.example/a/auth?").post(form).build()).execute();
            org.json.JSONObject body = new org.json.JSONObject(reply.body().string());
            PrefsHelper.putString(app, "user_token", body.getString("id"));
            PrefsHelper.putString(app, "user_id", body.getString("userId"));
            PrefsHelper.putBoolean(app, "LoginState", true);
            return this;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the launcher entry of the manifest, as the home screen does, and follows it. */
    public AppDriver launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        ResolveInfo launcher = found.get(0);
        main.setComponent(new ComponentName(app, launcher.activityInfo.name)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        start(main);
        return settle();
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (!stack.isEmpty()) stack.peek().pause().stop();
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            stack.push(controller);
            if (print) System.out.println("open " + cls.getSimpleName());
            controller.setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper and background replies until the app stops starting or finishing screens. */
    public AppDriver settle() {
        for (int round = 0; round < 40; round++) {
            ShadowLooper.idleMainLooper();
            Intent next = nextStarted();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(app.getPackageName())) {
                start(next);
                continue;
            }
            for (ActivityController<? extends Activity> below : new ArrayList<>(stack)) {
                if (below != stack.peek() && below.get().isFinishing()) {
                    stack.remove(below);
                    below.destroy();
                    if (print) System.out.println("close " + below.get().getClass().getSimpleName());
                }
            }
            if (!stack.isEmpty() && stack.peek().get().isFinishing()) {
                Activity done = stack.pop().pause().stop().destroy().get();
                if (print) System.out.println("close " + done.getClass().getSimpleName());
                if (!stack.isEmpty()) {
                    Activity back = stack.peek().get();
                    try {
                        shadowOf(back).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                    } catch (RuntimeException notForResult) {
                        // started without a request code: no result goes back
                    }
                    stack.peek().start().resume();
                }
                continue;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        ShadowLooper.idleMainLooper();
        return this;
    }

    private Intent nextStarted() {
        for (ActivityController<? extends Activity> c : stack) {
            Intent next = shadowOf(c.get()).getNextStartedActivity();
            if (next != null) return next;
        }
        return shadowOf(app).getNextStartedActivity();
    }

    public Activity activity() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** The dialogs the top screen shows, the topmost first (a dialog of a screen below is not seen). */
    public List<Dialog> dialogs() {
        List<Dialog> shown = new ArrayList<>();
        List<Dialog> all = ShadowDialog.getShownDialogs();
        for (int i = all.size() - 1; i >= 0; i--) {
            Dialog dialog = all.get(i);
            if (dialog.isShowing() && !shown.contains(dialog) && ownedByTop(dialog)) shown.add(dialog);
        }
        return shown;
    }

    private boolean ownedByTop(Dialog dialog) {
        for (Context c = dialog.getContext(); c != null; c = ((ContextWrapper) c).getBaseContext()) {
            if (c == activity()) return true;
            if (!(c instanceof ContextWrapper)) break;
        }
        return dialog.getOwnerActivity() == activity();
    }

    /** The dialog shown on top of the screen, if any. */
    public Dialog dialog() {
        List<Dialog> shown = dialogs();
        return shown.isEmpty() ? null : shown.get(0);
    }

    /** Where a tap can land: the shown dialogs, topmost first, then the screen. */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        for (Dialog dialog : dialogs()) {
            if (dialog.getWindow() != null) roots.add(dialog.getWindow().getDecorView());
        }
        roots.add(activity().getWindow().getDecorView());
        return roots;
    }

    /** Taps the shown view whose text is the given text, or whose id name is "#name", then settles. */
    public AppDriver tap(String target) {
        View view = find(target);
        if (view == null) throw new AssertionError("no view \"" + target + "\" on " + screen());
        // Taps a person makes are seconds apart; the app drops taps that come within 300 ms.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View clickable = view;
        while (!clickable.hasOnClickListeners() && clickable.getParent() instanceof View) {
            clickable = (View) clickable.getParent();
        }
        (clickable.hasOnClickListeners() ? clickable : view).performClick();
        return settle();
    }

    /** Taps the row of a list that shows the given text, as a finger on the row does, then settles. */
    public AppDriver tapRow(String text) {
        View view = find(text);
        if (view == null) throw new AssertionError("no row \"" + text + "\" on " + screen());
        while (!(view.getParent() instanceof AdapterView)) view = (View) view.getParent();
        AdapterView<?> list = (AdapterView<?>) view.getParent();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        int position = list.getPositionForView(view);
        list.performItemClick(view, position, list.getItemIdAtPosition(position));
        return settle();
    }

    /** The system back key. */
    public AppDriver back() {
        Dialog dialog = dialog();
        if (dialog != null) dialog.onBackPressed();
        else activity().onBackPressed();
        return settle();
    }

    public View find(String target) {
        for (View root : roots()) {
            View found = find(root, target);
            if (found != null) return found;
        }
        return null;
    }

    private View find(View view, String target) {
        if (!view.isShown()) return null;
        if (target.startsWith("#")) {
            if (view.getId() > 0 && target.substring(1).equals(entryName(view.getId()))) return view;
        } else if (view instanceof TextView && target.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), target);
                if (found != null) return found;
            }
        }
        return null;
    }

    private String entryName(int id) {
        try {
            return app.getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** The texts that the user sees now, in layout order: the screen's, then a dialog's on top. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) collect(roots.get(i), texts);
        return texts;
    }

    private void collect(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    /** One line per screen: the activity, the dialog on top of it and the visible texts. */
    public String screen() {
        Dialog dialog = dialog();
        return activity().getClass().getSimpleName()
                + (dialog != null ? " + " + dialog.getClass().getSimpleName() : "")
                + " " + texts();
    }

    /** A main-frame GET of url, as a WebView hands it to its client's shouldOverrideUrlLoading. */
    public static WebResourceRequest webRequest(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
