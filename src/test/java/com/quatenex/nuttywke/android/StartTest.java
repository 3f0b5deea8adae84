/*
 * Launch checks: the app opens on the home tab with MainFragment and the title bar shown, and
 * logging in as the teacher leaves the user-centre fragment visible.
 */
package com.quatenex.nuttywke.android;

import android.widget.RadioButton;

import com.quatenex.nuttywke.R;
import com.quatenex.nuttywke.android.activity.MainActivity;
import com.quatenex.nuttywke.android.activity.fragment.house.MainFragment;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestCase {

    @Test
    public void launcherReachesMainActivityWithHomeTabChecked() throws Exception {
        MainActivity main = launch();

        assertTrue(((RadioButton) main.findViewById(R.id.rb_shouye)).isChecked());
        // The fragment is found by its tag through the platform FragmentManager.
        assertTrue(main.getFragmentManager().findFragmentByTag("MainFragment") instanceof MainFragment);
        assertTrue(main.findViewById(R.id.in_title).isShown());
    }

    @Test
    public void loginAsTeacherFromThePersonTab() throws Exception {
        MainActivity main = launch();
        loginAs(main, "teacher", "123456");

        assertTrue(main.getFragmentManager().findFragmentByTag("UserCenterFragment").isVisible());
    }
}
