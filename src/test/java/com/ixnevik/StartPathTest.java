/*
 * Walks the first screens as a user would. The welcome screen must hand over to the account-type
 * chooser and finish. On the chooser, each choice must open login once permissions are granted,
 * and each choice records a different login status. Started activities are read through
 * Robolectric shadows, and awaitStarted polls for each hop.
 */
package com.ixnevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.ixnevik.session.AppConfig;
import com.ixnevik.view.WelcomeActivity;
import com.ixnevik.view.account.AccountTypeActivity;
import com.ixnevik.view.account.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION};

    /** Runs the main looper until an activity has been started from the given one. */
    static Intent awaitStarted(Activity from) throws InterruptedException {
        // Polls up to 500 rounds of 10 ms, about 5 seconds. Each getNextStartedActivity call
        // removes the intent from the shadow's record, so a later call only sees activities
        // started after it.
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            Intent started = shadowOf(from).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("nothing was started from " + from);
    }

    @Test
    public void welcomeLeadsToAccountTypeWhereEitherChoiceOpensLogin() throws Exception {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent accountType = awaitStarted(welcome);
        assertEquals(AccountTypeActivity.class.getName(), accountType.getComponent().getClassName());
        // Handing over must also finish the welcome screen.
        assertTrue(welcome.isFinishing());

        AccountTypeActivity chooser = Robolectric.buildActivity(AccountTypeActivity.class, accountType).setup().get();
        // while a permission is missing, a choice leads to the app's settings instead of login
        chooser.findViewById(R.id.llMasterMain).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, awaitStarted(chooser).getAction());

        // the user allows everything the screen asks for
        shadowOf(chooser.getApplication()).grantPermissions(PERMISSIONS);
        // PERMISSION_GRANTED is 0, so a fresh zero-filled array reports every requested permission
        // as granted. This matches the grant made on the shadow application just before.
        int[] granted = new int[PERMISSIONS.length];
        chooser.onRequestPermissionsResult(0, PERMISSIONS, granted);

        chooser.findViewById(R.id.llMasterMain).performClick();
        assertEquals(LoginActivity.class.getName(), awaitStarted(chooser).getComponent().getClassName());
        // The master choice must leave login status 1, and the household choice below must leave
        // 0.
        assertEquals(1, AppConfig.getLoginStatus());

        chooser.findViewById(R.id.llHouseHoldMain).performClick();
        assertEquals(LoginActivity.class.getName(), awaitStarted(chooser).getComponent().getClassName());
        assertEquals(0, AppConfig.getLoginStatus());
    }
}
