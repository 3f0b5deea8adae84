package com.quatenex.nuttywke.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.quatenex.littleapple.db.BasicDao;

import com.quatenex.nuttywke.R;

import com.quatenex.nuttywke.android.activity.MainActivity;
import com.quatenex.nuttywke.android.db.WebsiteConfigDao;
import com.quatenex.nuttywke.android.entity.WebsiteConfig;
import com.quatenex.nuttywke.android.helper.ApplicationConfigHelper;
import com.quatenex.nuttywke.android.helper.LocalizationHelper;
import com.quatenex.nuttywke.android.model.WebsiteConfigModel;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.ReentrantLock;

import courseserver.CourseServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The set-up that every job test shares: a 1920x1080 landscape screen, the course server stand-in
 * (started anew from its seed for each test, on the configured port or, when that is taken, a free
 * one that the app's own settings are then pointed at) and waiting for Volley's answers on the
 * main looper.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public abstract class AppTestCase {
    public static final int PORT = Integer.getInteger("courseserver.port", 18531);
    protected CourseServer server;

    /** The lock that every DAO of the app holds around its statements. */
    protected abstract static class HeldDatabase extends BasicDao {
        static final ReentrantLock lock = BasicDao.lock;
    }

    @Before
    public void startServer() throws Exception {
        // a new process: no user cached from an earlier test
        NuttywkeApplication.setLoginUser(null);
        try {
            server = CourseServer.start(PORT);
        } catch (BindException e) {
            server = CourseServer.start(0);
        }
        WebsiteConfigModel model = WebsiteConfigModel.instance(RuntimeEnvironment.getApplication());
        WebsiteConfig config = model.getWebsiteConfig(LocalizationHelper.getRegionId());
        String url = "http://127.0.0.1:" + server.getPort() + "/";
        if (!url.equals(config.getWebServerUrl())) {
            // the app's own settings, pointed at the server of this test run
            config.setWebServerUrl(url);
            new WebsiteConfigDao(RuntimeEnvironment.getApplication()).modifyWebsiteConfigs(config);
        }
        Field upgradeUrl = ApplicationConfigHelper.class.getDeclaredField("upgradeCheckUrl");
        upgradeUrl.setAccessible(true);
        upgradeUrl.set(null, url + "upgrade/version.json");
    }

    @After
    public void stopServer() {
        // lets ButterKnife's click guard, reset by a posted message, open again for the next test
        idle();
        server.stop();
    }

    /** Stops the course server and lets the handler answer on its port instead; stop it after. */
    protected HttpServer answerInServersPlace(HttpHandler handler) throws IOException {
        server.stop();
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", server.getPort()), 0);
        other.createContext("/", handler);
        other.start();
        return other;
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

    /** Opens the login dialog from the given tab, fills it in and presses "登录". */
    protected static AlertDialog submitLogin(MainActivity main, int tab, String userName, String password) {
        main.findViewById(tab).performClick();
        idle();
        main.findViewById(R.id.tv_login).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_account)).setText(userName);
        ((EditText) dialog.findViewById(R.id.et_psw)).setText(password);
        dialog.findViewById(R.id.btn_login).performClick();
        return dialog;
    }

    /**
     * Logs in as a person does: the person tab, "登录", the login dialog; waits for the server's
     * answer to be saved.
     */
    protected static void loginAs(final MainActivity main, String userName, String password) {
        submitLogin(main, R.id.rb_person, userName, password);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return NuttywkeApplication.isLogin(main);
            }
        });
        idle();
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

    /** A finger dragging 300 px down (or up) over the view, then lifting: a pull to refresh (or load more). */
    protected static void pull(View view, boolean down) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float from = view.getHeight() / 2f;
        float step = down ? 60 : -60;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, from + step * i, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, from + step * 5, 0));
        idle();
    }
}
