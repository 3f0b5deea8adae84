/*
 * Robolectric tests that drive MainActivity through login, the user centre, sign-out and the
 * auto-login that runs on launch, all against a local HTTP server. Each test starts from launch()
 * and logs in, either through submitLogin on a given tab or through loginAs. It then polls with
 * waitUntil until the asynchronous answer lands and flushes the main looper with idle(). Results
 * are checked in three places: the visible fragment and tab views, the toasts recorded by
 * ShadowToast, and what the app saved through ApplicationConfigHelper and LoginUserModel. The
 * auto-login tests act like a new process by clearing NuttywkeApplication's in-memory user before
 * launching again.
 */
package com.quatenex.nuttywke.android;

import android.app.AlertDialog;
import android.app.Application;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatenex.nuttywke.R;
import com.quatenex.nuttywke.android.activity.MainActivity;
import com.quatenex.nuttywke.android.entity.LoginUser;
import com.quatenex.nuttywke.android.helper.ApplicationConfigHelper;
import com.quatenex.nuttywke.android.model.LoginUserModel;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Log in (my courses and person tabs), the user centre, log out, and the launch's auto-login.
 */
public class LoginUserTest extends AppTestCase {
    /**
     * The Robolectric application used for the persistence checks, so config and database lookups
     * do not depend on any one activity.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Polls until the latest toast has exactly this text. A toast raised by a background login
     * answer is therefore awaited rather than read too early, and an earlier toast with other text
     * does not satisfy the wait.
     */
    private static void waitForToast(final String text) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /**
     * Runs pending fragment transactions first, because tab clicks and login callbacks commit them
     * later and findFragmentByTag would otherwise see the old state. If no fragment was ever added
     * under the tag, this throws NullPointerException instead of returning false.
     */
    private static boolean shown(MainActivity main, String tag) {
        main.getFragmentManager().executePendingTransactions();
        return main.getFragmentManager().findFragmentByTag(tag).isVisible();
    }

    @Test
    public void teacherLogsInFromMyCoursesAndGetsTheRecordTab() throws Exception {
        // A guest starts with the record tab hidden; the login below must reveal it, and the
        // student test shows that only a teacher gets it.
        final MainActivity main = launch();
        assertEquals(View.GONE, main.findViewById(R.id.rb_record).getVisibility());
        submitLogin(main, R.id.rb_my, "teacher", "123456");
        // Login completes off the main thread, so the test polls the application's login state
        // before it inspects views; idle() then runs the UI work the answer posted.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return NuttywkeApplication.isLogin(main);
            }
        });
        idle();

        assertTrue(shown(main, "MyCourseTeacherFragment"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.rb_record).getVisibility());
        // The seeded teacher account has id 1001. The last-login id and the database row are both
        // keyed by it, and the row stores owner type 2 for this teacher.
        assertEquals("1001", ApplicationConfigHelper.getLastLoginAccountId(app));
        LoginUser row = LoginUserModel.instance(app).getLoginUserByUsername("1001", "teacher");
        assertEquals(2, row.getOwnerType());
        assertEquals("王老师", row.getRealName());
    }

    @Test
    public void studentGetsStudentCoursesAndNoRecordTab() throws Exception {
        MainActivity main = launch();
        // Same flow as the teacher test, but the student must land on the student course fragment.
        submitLogin(main, R.id.rb_my, "student", "123456");
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return NuttywkeApplication.isLogin(RuntimeEnvironment.getApplication());
            }
        });
        idle();

        assertTrue(shown(main, "MyCourseStudentFragment"));
        assertEquals(View.GONE, main.findViewById(R.id.rb_record).getVisibility());
        // Switching to the person tab must not reveal the record tab either, and the user centre
        // labels the user type as student.
        main.findViewById(R.id.rb_person).performClick();
        idle();
        assertEquals("学生", ((TextView) main.findViewById(R.id.tv_sj_usertype)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.rb_record).getVisibility());
    }

    @Test
    public void emptyFieldsAndAWrongPasswordAreRefused() throws Exception {
        MainActivity main = launch();
        // Validation runs synchronously, before any request: an empty account is rejected first,
        // so the password check is only reached once the account is filled in. Both toasts can be
        // read right after submitLogin.
        submitLogin(main, R.id.rb_person, "", "");
        assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
        submitLogin(main, R.id.rb_person, "teacher", "");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        // A wrong password needs a server round trip, so its toast is awaited. The returned dialog
        // must stay open and the login fragment must stay shown so the user can retry.
        AlertDialog dialog = submitLogin(main, R.id.rb_person, "teacher", "654321");
        waitForToast("用户名或密码错误");

        assertTrue(dialog.isShowing());
        assertFalse(NuttywkeApplication.isLogin(main));
        assertTrue(shown(main, "LoginFragment"));
    }

    @Test
    public void userCentreShowsTheUserAndItsRows() throws Exception {
        final MainActivity main = launch();
        // After loginAs, the user-centre fields must show the account name, real name, unit and
        // user type from the login answer.
        loginAs(main, "teacher", "123456");

        assertEquals("teacher", ((TextView) main.findViewById(R.id.tv_photo)).getText().toString());
        assertEquals("teacher", ((TextView) main.findViewById(R.id.tv_sj_name)).getText().toString());
        assertEquals("王老师", ((TextView) main.findViewById(R.id.tv_sj_realname)).getText().toString());
        assertEquals("实验小学", ((TextView) main.findViewById(R.id.tv_sj_unit)).getText().toString());
        assertEquals("老师", ((TextView) main.findViewById(R.id.tv_sj_usertype)).getText().toString());
        // the avatar arrives from the server through Glide and is shown circular
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls because the image arrives asynchronously: any other drawable, or a rounded
                // one that is not circular, fails the check until the final one is set.
                Object avatar = ((ImageView) main.findViewById(R.id.iv_photoIcon)).getDrawable();
                return avatar instanceof RoundedBitmapDrawable && ((RoundedBitmapDrawable) avatar).isCircular();
            }
        });

        // ll_update is one shared panel whose children each row replaces. The update row puts a
        // title text as the second child of its first child, and the unit row leaves a single
        // ImageView in its place.
        ViewGroup panel = (ViewGroup) main.findViewById(R.id.ll_update);
        main.findViewById(R.id.rl_update).performClick();
        assertEquals(main.getString(R.string.update_title),
                ((TextView) ((ViewGroup) panel.getChildAt(0)).getChildAt(1)).getText().toString());
        main.findViewById(R.id.rl_unit).performClick();
        assertEquals(1, panel.getChildCount());
        assertTrue(panel.getChildAt(0) instanceof ImageView);
    }

    @Test
    public void signOutForgetsTheUser() throws Exception {
        MainActivity main = launch();
        loginAs(main, "teacher", "123456");
        assertEquals(View.VISIBLE, main.findViewById(R.id.rb_record).getVisibility());

        // Sign-out must clear the in-memory login and reset the saved account id to an empty
        // string, return to the login fragment and hide the teacher-only tab.
        main.findViewById(R.id.btn_sign_out).performClick();
        idle();

        assertFalse(NuttywkeApplication.isLogin(main));
        assertEquals("", ApplicationConfigHelper.getLastLoginAccountId(app));
        assertTrue(shown(main, "LoginFragment"));
        assertEquals(View.GONE, main.findViewById(R.id.rb_record).getVisibility());
    }

    @Test
    public void launchWithoutNewerVersionLogsTheSavedUserInAgain() throws Exception {
        // Logging in once saves the user's credentials, which later launches use for auto-login.
        loginAs(launch(), "teacher", "123456");
        // a new process; the login_user row that a successful auto-login writes again is dropped
        LoginUserModel.instance(app).deleteAllLoginUser();
        // With the rows deleted and the in-memory user cleared, only the saved credentials remain,
        // so a row for 1001 after launch can only have been written by the auto-login.
        NuttywkeApplication.setLoginUser(null);
        launch();

        // A successful auto-login raises no toast at all.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNotNull(LoginUserModel.instance(app).getLoginUserByUsername("1001", "teacher"));

        // a saved password that the server refuses: its message is toasted, MainActivity still opens
        LoginUser saved = ApplicationConfigHelper.getLastLoginUserInfo(app);
        // Only the saved password changes, so the next auto-login reaches the server with the
        // right account and is refused there.
        saved.setPassword("654321");
        ApplicationConfigHelper.setLastLoginUserInfo(app, saved);
        NuttywkeApplication.setLoginUser(null);
        launch();
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSavedUserWithoutAvatarStaysLoggedIn() {
        // Saving just an id and a username is enough for isLogin to report true; no other field,
        // such as an avatar, is set.
        LoginUser user = new LoginUser();
        user.setId("1001");
        user.setUserName("teacher");
        ApplicationConfigHelper.setLastLoginUserInfo(app, user);
        assertTrue(NuttywkeApplication.isLogin(app));
    }

    @Test
    public void autoLoginAnsweredWithNoJsonStillOpensMainActivity() throws Exception {
        loginAs(launch(), "teacher", "123456");
        // Clearing the in-memory user makes the next launch auto-login with the saved credentials.
        NuttywkeApplication.setLoginUser(null);
        // a page that is no JSON (a proxy's, say) answers the login in the course server's place
        HttpServer proxy = answerInServersPlace(e -> {
            // Paths ending in .json get a small, well-formed version answer; every other request,
            // the login included, gets an HTML body that cannot be parsed as JSON.
            byte[] body = (e.getRequestURI().getPath().endsWith(".json")
                    ? "{\"versionCode\":1,\"updateText\":\"\",\"apkUrl\":\"\"}" : "<html>busy</html>").getBytes();
            e.sendResponseHeaders(200, body.length);
            e.getResponseBody().write(body);
            e.close();
        });
        // There is no assertion: the test passes if launch returns without an exception. The proxy
        // is stopped in finally so that a failure does not leave it bound to the port.
        try {
            launch();
        } finally {
            proxy.stop(0);
        }
    }
}
