/*
 * Hosts each test in Robolectric with the manifest's content providers installed, and resets app
 * state that would otherwise outlive a test. beforeTest works through the sandbox's own class
 * loader, so it touches the very classes the test will run: it nulls the instance field of each
 * listed singleton, clears two SubscribeHelper flags and returns its two LiveData objects to their
 * never-set state. Only then does it hand over to Robolectric, which sets up the application.
 */
package money.com.piggybank;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Method;

/**
 * Robolectric as the app's host, starting the process the way Android does: the manifest's content
 * providers (FirebaseInitProvider among them) are installed before MyApplication.onCreate runs.
 * Each test is a new process: the app's singletons that hold a database or context start empty, and
 * no subscription is known until the app fetches it.
 */
public class AppTestRunner extends RobolectricTestRunner {

    /**
     * Each class named here needs a public static field called instance; getField finds no other
     * kind, and the test fails before it starts.
     */
    private static final String[] SINGLETONS = {"money.com.piggybank.helper.PiggybankDbHelper",
            "app.sync.SyncManager", "money.com.piggybank.helper.BankActionHelper", "money.com.piggybank.helper.AppPrefs"};

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
        // Called by reflection because the environment is only seen as Object here.
        environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
        for (String singleton : SINGLETONS) {
            // Loaded through the sandbox loader; the runner's own loader would reset a different
            // copy of the class.
            sandbox.getRobolectricClassLoader().loadClass(singleton).getField("instance").set(null, null);
        }
        Class<?> subscriptions = sandbox.getRobolectricClassLoader().loadClass("money.com.piggybank.version_3_0.helper.SubscribeHelper");
        for (String flag : new String[]{"hasPrimarySerial", "hasSecondarySerial"}) {
            setField(subscriptions, null, flag, false);
        }
        Class<?> liveData = sandbox.getRobolectricClassLoader().loadClass("androidx.lifecycle.LiveData");
        for (String state : new String[]{"primaryLiveData", "secondaryLiveData"}) {
            // mData goes back to LiveData's NOT_SET marker and mVersion to -1, its start version,
            // so observers see no value until the app fetches one.
            setField(liveData, getField(subscriptions, null, state), "mData", getField(liveData, null, "NOT_SET"));
            setField(liveData, getField(subscriptions, null, state), "mVersion", -1);
        }
        // Last, so every reset is in place before Robolectric creates the application for this
        // test.
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    /**
     * getDeclaredField finds only fields declared on type itself, not inherited ones;
     * setAccessible lets private ones be read and written.
     */
    private static Object getField(Class<?> type, Object holder, String name) throws ReflectiveOperationException {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(holder);
    }

    private static void setField(Class<?> type, Object holder, String name, Object value) throws ReflectiveOperationException {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(holder, value);
    }
}
