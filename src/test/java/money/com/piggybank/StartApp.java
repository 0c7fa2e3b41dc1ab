package money.com.piggybank;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import backend.BackendServer;

/**
 * The start command (see README): runs the app from its launcher against the backend stand-in and
 * prints each screen it reaches. -Dtaps="text;#id_name;back" taps on the way. The app's data
 * (databases, preferences) is kept in target/start-data between runs, as on a phone.
 */
@RunWith(AppTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartApp {

    @Test
    public void start() throws IOException {
        Path kept = Paths.get(System.getProperty("start.data", "target/start-data")).toAbsolutePath();
        Path dataDir = RuntimeEnvironment.getTempDirectory().createIfNotExists("money.com.piggybank-dataDir");
        copy(kept, dataDir);
        BackendServer.start();
        AppDriver driver = new AppDriver();
        driver.print = true;
        driver.launch();
        System.out.println("screen: " + driver.screen());
        for (String tap : System.getProperty("taps", "").split(";")) {
            if (tap.trim().isEmpty()) continue;
            System.out.println("tap " + tap.trim());
            if (tap.trim().equals("back")) driver.back();
            else driver.tap(tap.trim());
            System.out.println("screen: " + driver.screen());
        }
        for (String dir : new String[]{"databases", "shared_prefs"}) {
            copy(dataDir.resolve(dir), kept.resolve(dir));
        }
    }

    private static void copy(Path from, Path to) throws IOException {
        if (!Files.exists(from)) return;
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) Files.createDirectories(target);
                else Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
