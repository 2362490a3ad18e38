/*
 * Walks the account screens against the test server: login validation and refusals, SMS
 * registration, password reset, auto-login after a simulated restart, profile editing, feedback
 * and the double-back exit. loginScreen stores the account type before LoginActivity opens.
 * logInOnScreen builds on it to reach the main screen. restartLogsInAlone reruns the application's
 * onCreate with the in-memory account cleared, then grants permissions so the chooser goes
 * straight to login and on to main. Results flow back to caller screens through the harness's
 * started, openStarted and returnResult, with toasts and the saved AccountBean as the observable
 * outcomes.
 */
package com.ixnevik.view.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixnevik.AppHarness;
import com.ixnevik.Await;
import com.ixnevik.KkHereApplication;
import com.ixnevik.R;
import com.ixnevik.bean.AccountBean;
import com.ixnevik.request.account.LoginRequest;
import com.ixnevik.session.AppConfig;
import com.ixnevik.session.GlobalState;
import com.ixnevik.view.MainActivity;
import com.ixnevik.view.demand.DemandListActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.security.Permission;

/** Logging in, registering, resetting the password, auto-login, the profile, feedback and exit. */
public class AccountJobsTest extends AppHarness {

    private LoginActivity loginScreen(int accountType) throws Exception {
        // The login status is stored before the screen opens, so LoginActivity starts for that
        // account type.
        AppConfig.setLoginStatus(accountType);
        return open(LoginActivity.class);
    }

    /** Logs in on the login screen: the main screen it opens. */
    private MainActivity logInOnScreen(String phone, int accountType) throws Exception {
        LoginActivity login = loginScreen(accountType);
        type(login, R.id.etPhoneNumber, phone);
        type(login, R.id.etPassword, "secret");
        click(login, R.id.tvLogin);
        Intent main = started(login);
        // A successful login finishes the login screen as it starts the main one.
        assertTrue(login.isFinishing());
        return (MainActivity) openStarted(main);
    }

    @Test
    public void logInChecksItsFieldsShowsTheServersRefusalThenOpensTheMainScreen() throws Exception {
        register("13800000021", "secret", 0);
        LoginActivity login = loginScreen(0);
        // Fields are checked in order, phone then password, before anything is sent to the server.
        click(login, R.id.tvLogin);
        assertEquals(string(R.string.input_phone_number), toast());
        type(login, R.id.etPhoneNumber, "13800000021");
        click(login, R.id.tvLogin);
        assertEquals(string(R.string.input_password), toast());
        type(login, R.id.etPassword, "wrong");
        click(login, R.id.tvLogin);
        Await.until("the refusal", () -> "Wrong password".equals(toast()));
        // A server refusal is toasted with the failure icon.
        assertEquals(R.drawable.kkh_toast_failure, toastIcon());

        type(login, R.id.etPassword, "secret");
        click(login, R.id.tvLogin);
        assertEquals(MainActivity.class.getName(), opened(login));
        assertEquals("Logged in", toast());
        AccountBean saved = AccountBean.readData();
        assertEquals("13800000021", saved.getPhoneNumber());
        // Both the phone and the plain password are saved, which is what auto-login relies on
        // after a restart.
        assertEquals("secret", saved.getPasswordOrigin());
    }

    @Test
    public void registerWithTheSmsCodeTheServerSent() throws Exception {
        LoginActivity login = loginScreen(1);
        click(login, R.id.tvTitleRight);
        Intent started = started(login);
        RegisterActivity register = (RegisterActivity) openStarted(started);
        type(register, R.id.etPhoneNumber, "13800000022");
        click(register, R.id.tvGetVCode);
        Await.until("the code is sent", () -> string(R.string.vcode_send_already).equals(toast()));
        String code = lastSms("13800000022");
        type(register, R.id.etPassword, "secret");
        // Prefixing the code with x makes it wrong, so the server's refusal is toasted first.
        type(register, R.id.etVCode, "x" + code);
        click(register, R.id.tvRegister);
        Await.until("the refusal", () -> "Wrong SMS code".equals(toast()));

        type(register, R.id.etVCode, code);
        click(register, R.id.tvRegister);
        // Registration hands its result back to login, which opens main as a master, type 1.
        returnResult(login, started, register);
        assertEquals(MainActivity.class.getName(), opened(login));
        assertEquals(1, GlobalState.account.getAccountType());
        assertEquals(1, ((Object[]) send(new LoginRequest("13800000022", "secret")))[0]);
    }

    @Test
    public void resetThePasswordThenOnlyTheNewOneLogsIn() throws Exception {
        register("13800000023", "secret", 0);
        LoginActivity login = loginScreen(0);
        click(login, R.id.tvForgetPassword);
        ResetPwdActivity reset = (ResetPwdActivity) openStarted(started(login));
        type(reset, R.id.etPhoneNumber, "13800000023");
        click(reset, R.id.tvGetVCode);
        Await.until("the code is sent", () -> string(R.string.vcode_send_already).equals(toast()));
        type(reset, R.id.etPassword, "newsecret");
        type(reset, R.id.etVCode, lastSms("13800000023"));
        click(reset, R.id.tvRegister);
        Await.until("the screen closes", reset::isFinishing);
        assertEquals("Password changed", toast());
        // After the reset the old password is refused and only the new one logs in.
        assertEquals("Wrong password", send(new LoginRequest("13800000023", "secret"))[1]);
        assertEquals(1, send(new LoginRequest("13800000023", "newsecret"))[0]);
    }

    /** The app starts again with its saved preferences: the account type screen logs in alone. */
    private void restartLogsInAlone() throws Exception {
        // Dropping the in-memory account and rerunning onCreate leaves only the saved preferences
        // to log in from.
        GlobalState.account = null;
        ((KkHereApplication) RuntimeEnvironment.getApplication()).onCreate();
        AccountTypeActivity chooser = open(AccountTypeActivity.class);
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION};
        // An all-zero results array grants every permission, since PERMISSION_GRANTED is 0, and
        // the chooser then starts login.
        chooser.onRequestPermissionsResult(0, permissions, new int[permissions.length]);
        LoginActivity login = (LoginActivity) openStarted(started(chooser));
        assertEquals(MainActivity.class.getName(), opened(login));
    }

    @Test
    public void autoLoginAfterARestartAlsoAfterMyDemandsAndAProfileEdit() throws Exception {
        register("13800000024", "secret", 0);
        logInOnScreen("13800000024", 0);
        restartLogsInAlone();

        DemandListActivity mine = open(DemandListActivity.class, new Intent(RuntimeEnvironment.getApplication(), DemandListActivity.class)
                .putExtra("account_id", GlobalState.account.getId()).putExtra("account_type", 0));
        // Waits until the list has loaded the account's details into GlobalState and drawn its
        // name view.
        Await.until("my details", () -> GlobalState.account.getRegisterTime() != null && mine.findViewById(R.id.tvName) != null);
        Await.settle();
        SelfCenterActivity self = open(SelfCenterActivity.class);
        type(self, R.id.etIntroduction, "Home owner");
        click(self, R.id.tvTitleRight);
        Await.until("the edit is saved", self::isFinishing);
        assertEquals("Home owner", AccountBean.readData().getIntroduction());
        // A second restart shows that the edited profile still logs in alone.
        restartLogsInAlone();
    }

    @Test
    public void aProfileSubmittedWithNoAccountKeptIsRefused() throws Exception {
        SelfCenterActivity self = open(SelfCenterActivity.class);
        type(self, R.id.etIntroduction, "Home owner");
        click(self, R.id.tvTitleRight);
        // With no account signed in, the server refuses the update and the screen stays open.
        Await.until("the refusal", () -> "No such account".equals(toast()));
        assertFalse(self.isFinishing());
    }

    @Test
    public void editTheProfileNameSexIntroductionAddressAndAvatar() throws Exception {
        String id = signIn("13800000025", 0).getId();
        MainActivity main = open(MainActivity.class);
        click(main, R.id.llAccountInfo);
        Intent started = started(main);
        SelfCenterActivity self = (SelfCenterActivity) openStarted(started);
        // Submitting before any change only shows a tip.
        click(self, R.id.tvTitleRight);
        assertEquals(string(R.string.change_info_first_please), toast());

        type(self, R.id.etAccountName, "Lee");
        type(self, R.id.etIntroduction, "Plumber's wife");
        click(self, R.id.llSex);
        popup().getContentView().findViewById(R.id.tvSexFemale).performClick();
        Await.settle();
        assertEquals(string(R.string.female), text(self, R.id.tvAccountSex));
        pickNearbyPlace(self, R.id.llAddress, "Room 5");
        assertTrue(text(self, R.id.tvAddress).endsWith("Room 5"));
        // Stages one picture for the avatar picker before the click that uses it.
        pictures(1);
        click(self, R.id.llAvatar);

        click(self, R.id.tvTitleRight);
        returnResult(main, started, self);
        assertEquals("Saved", toast());
        assertEquals("Lee", text(main, R.id.tvName));
        JSONObject onServer = call("v1/account/Detail.php", "accountId", id).getJSONObject("data");
        assertEquals("Lee", onServer.getString("account_name"));
        // Female is stored as sex 2 on the server and in the saved bean.
        assertEquals(2, onServer.getIntValue("account_sex"));
        assertEquals("Plumber's wife", onServer.getString("introduction"));
        // The chosen room is appended after a dash to the picked place's address.
        assertTrue(onServer.getString("location_precise").endsWith("-Room 5"));
        assertNotNull(onServer.getString("latitude"));
        assertEquals(onServer.getString("avatar_url"), GlobalState.account.getAvatarUrl());
        assertEquals(onServer.getString("location_precise"), GlobalState.account.getLocationPrecise());
        assertEquals(2, AccountBean.readData().getSex());
    }

    @Test
    public void feedbackFromTheDrawerKnowsWhoSendsIt() throws Exception {
        register("13800000026", "secret", 0);
        MainActivity main = logInOnScreen("13800000026", 0);
        click(main, R.id.llFeedBackAndHelp);
        AlertDialog feedback = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(feedback.isShowing());
        // The title names the household side and the last four digits of the phone.
        assertEquals("Feedback: Household _ User 0026", shadowOf(feedback).getTitle().toString());
        String info = shadowOf(feedback).getMessage().toString();
        assertTrue(info, info.contains("\"phoneNumber\":\"13800000026\"") && info.contains("\"accountId\":\"" + GlobalState.account.getId() + "\""));
    }

    @Test
    public void aSecondBackWithinTwoSecondsEndsTheAppALateOneRepeatsTheHint() throws Exception {
        AccountTypeActivity chooser = open(AccountTypeActivity.class);
        SecurityManager before = System.getSecurityManager();
        final int[] exits = {0};
        // Replaces the security manager so exit is counted and refused by throwing, instead of
        // ending the test JVM. Every other permission check is allowed.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                exits[0]++;
                throw new SecurityException("the app asked to exit");
            }
        });
        try {
            chooser.onBackPressed();
            Await.settle();
            assertEquals(string(R.string.tips_exit_app), toast());
            // Waiting past the two-second window makes the next back only repeat the hint, with no
            // exit and the screen still open.
            Thread.sleep(2100);
            chooser.onBackPressed();
            assertEquals(0, exits[0]);
            assertFalse(chooser.isFinishing());
            try {
                // A third back within two seconds of the second calls exit, which the manager
                // refuses by throwing.
                chooser.onBackPressed();
            } catch (SecurityException expected) {
            }
            assertEquals(1, exits[0]);
            assertTrue(chooser.isFinishing());
        } finally {
            // Restores the previous manager even if an assertion fails.
            System.setSecurityManager(before);
        }
    }
}
