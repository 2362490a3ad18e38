package com.ixnevik;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixnevik.base.BaseActivity;
import com.ixnevik.bean.AccountBean;
import com.ixnevik.bean.DemandBean;
import com.ixnevik.bean.ServerTypeBean;
import com.ixnevik.callback.OpenIMHelper;
import com.ixnevik.presenter.serverType.ServerTypeSelectPresenter;
import com.ixnevik.request.account.LoginRequest;
import com.ixnevik.request.demand.DemandReleaseRequest;
import com.ixnevik.request.masterapply.MasterApplyRequest;
import com.ixnevik.session.AppConfig;
import com.ixnevik.session.GlobalState;
import com.ixnevik.session.ServerTypeData;
import com.ixnevik.tool.AppManager;
import com.ixnevik.tool.net.NetHandle;
import com.ixnevik.tool.net.NetInterface;
import com.ixnevik.tool.net.NetPriority;
import com.ixnevik.tool.net.NetScheduler;
import com.ixnevik.tool.store.DataStore;
import com.ixnevik.viewcustom.ToastCommon;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import localserver.LocalServer;

/**
 * The app under Robolectric against the server replacement, started in-process for each test with
 * pages of three rows:
 * accounts made on the server, screens opened as the app opens them, what the user sees read back.
 * The app's singletons and statics outlive a test in this JVM, so they are reset after each one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppHarness {

    protected LocalServer server;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream out;

    @Before
    public void startServer() throws Exception {
        out = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                printed.write(b);
                out.write(b);
            }
        }, true));
        System.setProperty("localserver.pageSize", "3");
        server = LocalServer.start(0);
        System.setProperty(AppConfig.SERVER_URL_PROPERTY, server.url());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        System.clearProperty(AppConfig.SERVER_URL_PROPERTY);
        System.clearProperty("localserver.pageSize");
        System.setOut(out);
        setStatic(DataStore.class, "instance", null);
        setStatic(ToastCommon.class, "toast", null);
        setStatic(ServerTypeSelectPresenter.class, "instance", null);
        AppManager.getInstance().release();
        OpenIMHelper.getInstance().release();
        GlobalState.account = null;
        GlobalState.latestVersion = null;
        GlobalState.initialized = false;
        GlobalState.demandNoticeIds = new LinkedHashMap<>();
        AppConfig.setLoginStatus(0);
        BaseActivity.isShowing = true;
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** A request of the server's own API as a form POST: its envelope. */
    protected JSONObject call(String path, String... keyValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) form.append(i == 0 ? "" : "&").append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
        return JSON.parseObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Has the server send an SMS code to the phone, and reads it as the user does. */
    protected String smsCode(String phone) throws Exception {
        call("sms/SendCode.php", "country", "86", "phone", phone);
        return lastSms(phone);
    }

    /** The code of the last SMS the server sent to the phone. */
    protected String lastSms(String phone) {
        Matcher code = Pattern.compile("SMS to \\+86 " + phone + ": your code is (\\d+)").matcher(printed.toString());
        String last = null;
        while (code.find()) {
            last = code.group(1);
        }
        assertNotNull("no SMS to " + phone, last);
        return last;
    }

    /** Registers an account on the server: its id. */
    protected String register(String phone, String password, int type) throws Exception {
        String code = smsCode(phone);
        return call("v1/account/Register.php", "phoneNumber", phone, "password", password, "verificateCode", code,
                "appType", String.valueOf(type)).getJSONObject("data").getString("id");
    }

    /** A registered account logged in as the login screen does, with the app's own request. */
    protected AccountBean signIn(String phone, int type) throws Exception {
        register(phone, "secret", type);
        return logIn(phone, type);
    }

    protected AccountBean logIn(String phone, int type) throws Exception {
        AppConfig.setLoginStatus(type);
        GlobalState.account = (AccountBean) send(new LoginRequest(phone, "secret"))[2];
        GlobalState.account.saveData();
        return GlobalState.account;
    }

    /** A master whose ID check the reviewer passed, logged in. */
    protected AccountBean verifiedMaster(String phone) throws Exception {
        String id = signIn(phone, 1).getId();
        send(new MasterApplyRequest(id, "110101199001011234", Arrays.asList(pictures(3))));
        review("masterApply", call("v1/masterApply/Detail.php", "accountId", id).getJSONObject("data").getString("id"), true, null);
        return logIn(phone, 1);
    }

    /** A household's demand for plumbing at the place (the device's position by default), with one photo: its id. */
    protected String releaseDemand(String householdId, String title, double latitude, double longitude) throws Exception {
        return releaseDemand(householdId, title, latitude, longitude, 1);
    }

    protected String releaseDemand(String householdId, String title, double latitude, double longitude, int photos) throws Exception {
        DemandBean demand = new DemandBean();
        demand.setStGroup(new ServerTypeBean("2", "Repair"));
        demand.setStChild(new ServerTypeBean("2", "Plumbing"));
        demand.setProvinceName("Beijing");
        demand.setCityName("Beijing");
        demand.setDistrictName("Dongcheng");
        demand.setLocationPrecise("10 Jingshan Street-Room 5");
        demand.setLatitude(String.valueOf(latitude));
        demand.setLongitude(String.valueOf(longitude));
        return (String) send(new DemandReleaseRequest(householdId, title, "Under the sink", "200", Arrays.asList(pictures(photos)), demand))[2];
    }

    protected String releaseDemand(String householdId, String title) throws Exception {
        return releaseDemand(householdId, title, 39.9251, 116.4171);
    }

    /** Sends a request of the app as its presenters do: the parsed answer, or {error, code}. */
    public static Object[] send(NetInterface request) throws InterruptedException {
        return heard(NetScheduler.getInstance().requestWithPriority(request, NetPriority.normal), () -> { });
    }

    /** What the caller of the handle hears once the start has run: the parsed answer, or {error, code}. */
    public static Object[] heard(NetHandle handle, Runnable start) throws InterruptedException {
        final Object[][] result = {null};
        handle.setCallback(new NetHandle.NetReturn() {
            @Override
            public void onSuccessful(Object obj) {
                result[0] = (Object[]) obj;
            }

            @Override
            public void onError(Error errorType, int infoCode) {
                result[0] = new Object[]{errorType, infoCode};
            }
        });
        start.run();
        Await.until("an answer", () -> result[0] != null);
        return result[0];
    }

    /** Puts that many photos in the device's Pictures folder, where the photo picker picks from: their paths. */
    protected static String[] pictures(int count) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        for (File old : dir.listFiles()) {
            old.delete();
        }
        String[] paths = new String[count];
        for (int i = 0; i < count; i++) {
            File png = new File(dir, "photo" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            paths[i] = png.getPath();
        }
        return paths;
    }

    /** The reviewer's decision on an ID check ("masterApply") or a service-type application. */
    protected void review(String kind, String id, boolean pass, String reason) throws Exception {
        call("admin/Review.php", "kind", kind, "id", id, "pass", pass ? "1" : "0", "reason", reason);
    }

    /**
     * Opens the screen and closes it while the service types it asked for are still on their way
     * (the server holds its answers meanwhile); the next screen that asks for them must get them.
     */
    protected void closeWhileTheTypesLoad(Intent screen) throws Exception {
        setStatic(ServerTypeSelectPresenter.class, "instance", null);
        final ServerTypeData[] next = {null};
        synchronized (server.backend()) {
            Robolectric.buildActivity(Class.forName(screen.getComponent().getClassName()).asSubclass(Activity.class), screen)
                    .setup().destroy();
            ServerTypeSelectPresenter.getInstance().requestServerTypeList(new ServerTypeSelectPresenter.ServerTypeResult() {
                @Override
                public void onConfigResult(ServerTypeData config) {
                    next[0] = config;
                }

                @Override
                public void onErr(NetHandle.NetReturn.Error error, int tag) {
                }
            });
        }
        Await.until("the service types for the next screen", () -> next[0] != null);
    }

    /** Opens a screen as the system does for the intent, and lets its first loads come in. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) throws InterruptedException {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        Await.settle();
        return activity;
    }

    public static <T extends Activity> T open(Class<T> type) throws InterruptedException {
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Opens the screen that the intent started from the given one names. */
    public static Activity openStarted(Intent started) throws Exception {
        return open(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started);
    }

    /** The next screen started from the activity. */
    protected static Intent started(Activity from) throws InterruptedException {
        final Intent[] next = {null};
        Await.until("a screen started from " + from.getClass().getSimpleName(),
                () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** What the next screen started from the activity is: its class name, or the whole intent when it names none. */
    protected static String opened(Activity from) throws InterruptedException {
        Intent next = started(from);
        return next.getComponent() != null ? next.getComponent().getClassName() : next.toString();
    }

    /** Hands the result that a screen set on finishing back to the one that started it. */
    protected static void returnResult(Activity caller, Intent started, Activity finished) throws InterruptedException {
        Await.until("the screen closes", finished::isFinishing);
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        Await.settle();
    }

    /** Opens the service-type chooser from the caller's view and picks (group, child); child -1 picks the group alone. */
    protected static void chooseServerType(Activity caller, int viewId, int group, int child) throws Exception {
        click(caller, viewId);
        Intent started = started(caller);
        Activity chooser = openStarted(started);
        ExpandableListView list = chooser.findViewById(R.id.lvServerType);
        Await.until("the service types", () -> list.getExpandableListAdapter() != null);
        long position = child < 0 ? ExpandableListView.getPackedPositionForGroup(group) : ExpandableListView.getPackedPositionForChild(group, child);
        list.performItemClick(null, list.getFlatListPosition(position), 0);
        returnResult(caller, started, chooser);
    }

    /** Opens the map from the caller's view, picks the first place nearby with that detail and returns it. */
    protected static void pickNearbyPlace(Activity caller, int viewId, String detail) throws Exception {
        click(caller, viewId);
        Intent started = started(caller);
        Activity map = openStarted(started);
        ListView places = map.findViewById(R.id.lvPoiItem);
        Await.until("the places nearby", () -> places.getAdapter() != null && places.getAdapter().getCount() > 0);
        places.performItemClick(null, 0, 0);
        Await.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.etAddressDetailInput)).setText(detail);
        dialog.findViewById(R.id.tvRightContent).performClick();
        returnResult(caller, started, map);
    }

    protected static void click(Activity activity, int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        Await.settle();
    }

    /** Types the text into the screen's field. */
    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The text of the last toast the app showed. */
    protected static String toast() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_quiz)).getText().toString();
    }

    /** The icon of the last toast: R.drawable.kkh_toast_success, _failure or _warn. */
    protected static int toastIcon() {
        return shadowOf(ShadowToast.getLatestToast().getView().findViewById(R.id.iv_toast_quiz).getBackground()).getCreatedFromResId();
    }

    /** The text of the info window a screen's map shows over a marker, or null. */
    protected static String bubble(Activity screen) {
        ViewGroup map = screen.findViewById(R.id.mMapView);
        for (int i = 0; i < map.getChildCount(); i++) {
            View child = map.getChildAt(i);
            if (child instanceof TextView && child.getVisibility() == View.VISIBLE) {
                return ((TextView) child).getText().toString();
            }
        }
        return null;
    }

    /** The popup window shown last. */
    protected static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    protected static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
