/*
 * Checks that the launcher intent opens the login activity full screen with its action bar hidden,
 * and with the server name field filled from the stored server_name preference.
 */
package com.valteria.litetrac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launcherOpensFullScreenLoginWithTheSavedServerName() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the value is in place before the activity is created and
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server_name", "trac.trackerhost.example").commit();

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the launcher intent, so the test also covers which activity the
        // manifest marks as the launcher.
        Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        assertEquals("com.valteria.litetrac.activities.MainActivity", activity.getClass().getName());
        assertFalse(((AppCompatActivity) activity).getSupportActionBar().isShowing());
        // FLAG_FULLSCREEN is one bit of the window flags, and a non-zero result of the mask means
        // it is set.
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals("trac.trackerhost.example", ((EditText) activity.findViewById(R.id.activity_login_edittext_server_name)).getText().toString());
    }
}
