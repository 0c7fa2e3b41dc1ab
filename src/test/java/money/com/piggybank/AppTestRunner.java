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
 * Each test is a new process: the app's singletons that hold a database or context start empty.
 */
public class AppTestRunner extends RobolectricTestRunner {

    private static final String[] SINGLETONS = {"money.com.piggybank.helper.PiggybankDbHelper",
            "app.sync.SyncManager", "money.com.piggybank.helper.BankActionHelper", "money.com.piggybank.helper.AppPrefs"};

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
        environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
        for (String singleton : SINGLETONS) {
            sandbox.getRobolectricClassLoader().loadClass(singleton).getField("instance").set(null, null);
        }
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
