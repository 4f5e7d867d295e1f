import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alsavia.entrance_jp.Launcher.Splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/**
 * Starts the app as Android's launcher would, against the backend stand-in on a free loopback
 * port, and prints the screen Splash opened. Run: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer backend = BackendServer.start(0);
        try {
            System.setProperty("api.base.url", backend.baseUrl());
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            Activity splash = Robolectric.buildActivity(Splash.class, launch).setup().get();
            Intent next = shadowOf(splash).getNextStartedActivity();
            String name = next.getComponent().getClassName();
            System.out.println("Opened: " + name.substring(name.lastIndexOf('.') + 1));
        } finally {
            backend.stop();
        }
    }
}
