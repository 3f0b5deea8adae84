package com.quatenex.nuttywke.android;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.quatenex.nuttywke.android.activity.MainActivity;
import com.quatenex.nuttywke.android.db.WebsiteConfigDao;
import com.quatenex.nuttywke.android.entity.WebsiteConfig;
import com.quatenex.nuttywke.android.helper.LocalizationHelper;
import com.quatenex.nuttywke.android.model.WebsiteConfigModel;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.net.BindException;
import java.time.Duration;
import java.util.concurrent.Callable;

import courseserver.CourseServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The set-up that every job test shares: a 1920x1080 landscape screen, the course server stand-in
 * (started once, on the configured port or, when that is taken, a free one that the app's own
 * website_config row is then pointed at) and waiting for Volley's answers on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public abstract class AppTestCase {
    public static final int PORT = Integer.getInteger("courseserver.port", 18531);
    protected static CourseServer server;

    @Before
    public void pointAppAtServer() throws IOException {
        // a new process: no user cached from an earlier test
        NuttywkeApplication.setLoginUser(null);
        synchronized (AppTestCase.class) {
            if (server == null) {
                try {
                    server = CourseServer.start(PORT);
                } catch (BindException e) {
                    server = CourseServer.start(0);
                }
            }
        }
        WebsiteConfigModel model = WebsiteConfigModel.instance(RuntimeEnvironment.getApplication());
        WebsiteConfig config = model.getWebsiteConfig(LocalizationHelper.getRegionId());
        String url = "http://127.0.0.1:" + server.getPort() + "/";
        if (!url.equals(config.getWebServerUrl())) {
            config.setWebServerUrl(url);
            new WebsiteConfigDao(RuntimeEnvironment.getApplication()).mdoifyWebsiteConfigs(config);
        }
    }

    /**
     * Starts the app as a launcher does: the manifest's launcher activity (the splash, with its
     * upgrade check and auto-login), then the activity that it opens.
     */
    @SuppressWarnings("unchecked")
    protected static MainActivity launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> guideClass =
                (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        final Activity guide = Robolectric.buildActivity(guideClass, launcher).setup().get();
        final Intent[] next = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(guide).getNextStartedActivity();
                return next[0] != null;
            }
        });
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        idle();
        return main;
    }

    /** Runs what is due on the main looper, letting its clock move on a little. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Idles the main looper until the condition holds (answers of the server arrive there). */
    protected static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not reached in time");
    }
}
