/*
 * Exercises the main screen end to end against the test server. Masters and households are seeded
 * through the harness, MainActivity is opened, and the tests wait on its card gallery, map
 * markers, drawer items, red points and dialogs. masterAt seeds a located master with a picture.
 * householdAmongTwoMasters seeds two masters and opens a household's screen once both cards exist.
 * Pushes and chat messages are injected through the IMService instance, and a position override is
 * read from a system property that the After method clears. Upgrades are staged through the admin
 * version call before the screen opens.
 */
package com.ixnevik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.mobileim.IMService;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.ixnevik.AppHarness;
import com.ixnevik.Await;
import com.ixnevik.R;
import com.ixnevik.bean.AccountBean;
import com.ixnevik.request.account.UpdateRequest;
import com.ixnevik.session.GlobalState;
import com.ixnevik.view.account.AccountTypeActivity;
import com.ixnevik.view.account.SelfCenterActivity;
import com.ixnevik.view.demand.DemandDetailActivity;
import com.ixnevik.view.demand.DemandListActivity;
import com.ixnevik.view.masterApply.MasterOperateActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The main screen of a household and of a master, its drawer, messages, pushes and upgrades, and About. */
public class MainJobsTest extends AppHarness {

    @After
    public void deviceBack() {
        // Clears any position override a test set, so the next test starts from the default fix.
        System.clearProperty(AMapLocationClient.POSITION_PROPERTY);
    }

    /** A master with a photo, at the place: his id. */
    private String masterAt(String phone, double latitude, double longitude, String place) throws Exception {
        // Account type 1 is the master side, matching how the household tests sign in with 0.
        String id = signIn(phone, 1).getId();
        // The location goes in through a raw server call, while the picture below goes through
        // UpdateRequest's multipart upload as the last argument.
        call("v1/account/Update.php", "accountId", id, "latitude", String.valueOf(latitude), "longitude", String.valueOf(longitude),
                "locationPrecise", place);
        send(new UpdateRequest(id, null, null, null, null, null, pictures(1)[0]));
        return id;
    }

    private static RecyclerView cards(MainActivity main) {
        return main.findViewById(R.id.rvPoiMain);
    }

    private static int cardCount(MainActivity main) {
        RecyclerView.Adapter<?> adapter = cards(main).getAdapter();
        // Returns 0 while no adapter is attached yet, so Await can poll this before the gallery
        // has loaded.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** The card at the position, bound as the gallery binds it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static View card(MainActivity main, int position) {
        // Creates and binds a new holder instead of looking up an attached child, so any position
        // can be read whether or not the list has laid it out.
        RecyclerView.Adapter adapter = cards(main).getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(cards(main), adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private MainActivity mainWithCards(int count) throws Exception {
        MainActivity main = open(MainActivity.class);
        // Waits for the marker bubble as well as the card count, since the tests read both right
        // after this returns.
        Await.until(count + " cards", () -> cardCount(main) == count && bubble(main) != null);
        return main;
    }

    /** A household's main screen with two masters around: at Jingshan, then at Nanluogu. */
    private MainActivity householdAmongTwoMasters(String first, String second, String household) throws Exception {
        // The first master is seeded at Jingshan, and the tests expect the first card's bubble to
        // end with that address.
        masterAt(first, 39.9155, 116.4150, "10 Jingshan Street");
        masterAt(second, 39.9270, 116.4060, "148 Nanluogu Street");
        signIn(household, 0);
        return mainWithCards(2);
    }

    @Test
    public void nearbyMastersForAHouseholdDemandsForAMasterAndTheServersWordWhereThereIsNone() throws Exception {
        MainActivity main = householdAmongTwoMasters("13800000051", "13800000052", "13800000053");
        // The bubble reads as a parenthesised prefix followed by the master's address.
        assertTrue(bubble(main), bubble(main).matches("\\(.+\\)10 Jingshan Street"));
        assertTrue(shown(main, R.id.ivDemandRelease));
        assertFalse(shown(main, R.id.llIdentificationVerification));
        assertFalse(shown(main, R.id.llServerTypeStateList));
        // Every dialog shown so far must be dismissed by now, so no loading dialog is left over
        // from the requests.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse("a loading dialog stays", dialog.isShowing());
        }
        main.finish();

        // GlobalState.account is still the household here, so the demand is released under the
        // household's id.
        releaseDemand(GlobalState.account.getId(), "Leaking pipe");
        signIn("13800000054", 1);
        main = mainWithCards(1);
        assertEquals("Leaking pipe", ((TextView) card(main, 0).findViewById(R.id.tvTitle)).getText().toString());
        // A master's bubble shows the household's address with its room suffix.
        assertTrue(bubble(main).endsWith("10 Jingshan Street-Room 5"));
        assertFalse(shown(main, R.id.ivDemandRelease));
        assertTrue(shown(main, R.id.llIdentificationVerification));
        main.finish();

        // A fix far from both seeded places leaves the server with nothing nearby, and its message
        // reaches the user as a toast.
        System.setProperty(AMapLocationClient.POSITION_PROPERTY, "22.5431,114.0579");
        open(MainActivity.class);
        Await.until("the server's word", () -> "No demand around".equals(toast()));
    }

    @Test
    public void cardsAndMarkersMoveTogetherZoomAndRelocate() throws Exception {
        MainActivity main = householdAmongTwoMasters("13800000055", "13800000056", "13800000057");
        String first = bubble(main);
        // Scrolling the gallery to the second card should move the info window to the second
        // marker.
        cards(main).smoothScrollToPosition(1);
        assertTrue(first.endsWith("10 Jingshan Street"));
        Await.until("the second marker's window", () -> !first.equals(bubble(main)));
        String second = bubble(main);

        MapView map = main.findViewById(R.id.mMapView);
        // Projects the first master's coordinates to screen pixels so the tap lands on that
        // marker.
        Point at = map.getMap().getProjection().toScreenLocation(new LatLng(39.9155, 116.4150));
        // Down and up at the same point make a tap, which should bring the first marker's window
        // back.
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at.x, at.y, 0));
        Await.until("the tapped marker's window", () -> first.equals(bubble(main)));
        assertTrue(second.endsWith("148 Nanluogu Street"));

        float zoom = map.getMap().getCameraPosition().zoom;
        click(main, R.id.btMapZoomIn);
        // One zoom-in step raises the camera zoom by exactly 1, and zoom-out restores it.
        assertEquals(zoom + 1, map.getMap().getCameraPosition().zoom, 0.01);
        click(main, R.id.btMapZoomOut);
        assertEquals(zoom, map.getMap().getCameraPosition().zoom, 0.01);

        // A new override position makes the locate button recentre the camera on that fix.
        System.setProperty(AMapLocationClient.POSITION_PROPERTY, "39.9200,116.4100");
        click(main, R.id.btMLLocate);
        Await.until("the camera on the new fix", () -> Math.abs(map.getMap().getCameraPosition().target.latitude - 39.92) < 1e-6);
    }

    @Test
    public void aMastersDemandCardOpensTheDetailAndTheChangedDemandUpdatesIt() throws Exception {
        String household = signIn("13800000058", 0).getId();
        releaseDemand(household, "Leaking pipe");
        String master = masterAt("13800000059", 39.9155, 116.4150, "10 Jingshan Street");
        MainActivity main = mainWithCards(1);
        // No master has applied yet, so the check count starts at 0.
        assertEquals("0", ((TextView) card(main, 0).findViewById(R.id.tvCheckCount)).getText().toString());
        card(main, 0).findViewById(R.id.flDemandItemMain).performClick();
        Intent started = started(main);
        DemandDetailActivity detail = (DemandDetailActivity) openStarted(started);
        Await.until("the detail", () -> string(R.string.apply).equals(text(detail, R.id.tvOperate)));
        click(detail, R.id.tvOperate);
        // The right button of the confirm dialog submits the application.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvButtonRight).performClick();
        Await.until("the application", () -> string(R.string.applied).equals(text(detail, R.id.tvOperate)));
        detail.onBackPressed();
        // Returning the detail's result to main should refresh the card, and its count becomes 1.
        returnResult(main, started, detail);
        assertEquals("1", ((TextView) card(main, 0).findViewById(R.id.tvCheckCount)).getText().toString());
        main.finish();

        // The household's own card is for the master, so tapping it opens that master's demand
        // list with type 1.
        logIn("13800000058", 0);
        MainActivity households = mainWithCards(1);
        card(households, 0).performClick();
        Intent theirs = started(households);
        assertEquals(DemandListActivity.class.getName(), theirs.getComponent().getClassName());
        assertEquals(master, theirs.getStringExtra("account_id"));
        assertEquals(1, theirs.getIntExtra("account_type", -1));
    }

    @Test
    public void drawerItemsCheckTheAddressBeforeTheIdentityVerification() throws Exception {
        signIn("13800000060", 1);
        MainActivity main = open(MainActivity.class);
        // With no precise address yet, verification is refused with a tip and the profile screen
        // opens instead.
        click(main, R.id.llIdentificationVerification);
        assertEquals(string(R.string.address_detail_input_first_tips), toast());
        assertEquals(SelfCenterActivity.class.getName(), opened(main));

        // Setting the address on the in-memory account is enough for the check to pass on the next
        // click.
        GlobalState.account.setLocationPrecise("10 Jingshan Street-Room 5");
        click(main, R.id.llIdentificationVerification);
        assertEquals(MasterOperateActivity.class.getName(), opened(main));
        click(main, R.id.llDemandList);
        Intent mine = started(main);
        // The drawer's demand list opens for the signed-in master's own id and type.
        assertEquals(GlobalState.account.getId(), mine.getStringExtra("account_id"));
        assertEquals(1, mine.getIntExtra("account_type", -1));
        click(main, R.id.llAbout);
        assertEquals(AboutActivity.class.getName(), opened(main));
    }

    @Test
    public void unreadMessagesOnTheTitleAndTheDrawerUntilTheListOpens() throws Exception {
        signIn("13800000061", 0);
        MainActivity main = open(MainActivity.class);
        IMService.getInstance().deliverMessage();
        Await.settle();
        // One delivered message shows a count of 1 on the title and a red point on the drawer
        // item.
        assertEquals("1", text(main, R.id.tvRedPoint));
        assertTrue(shown(main, R.id.vMessageListRp));
        // A further 99 messages bring the unread total to 100, which the title caps as +99.
        for (int i = 0; i < 99; i++) {
            IMService.getInstance().deliverMessage();
        }
        Await.settle();
        assertEquals("+99", text(main, R.id.tvRedPoint));

        // Opening the message list clears both unread markers.
        click(main, R.id.llMessageList);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(shown(main, R.id.tvRedPoint));
        assertFalse(shown(main, R.id.vMessageListRp));
    }

    @Test
    public void pushMessagesMarkTheirItemsAndANewNearbyDemandIsInserted() throws Exception {
        String household = signIn("13800000062", 0).getId();
        releaseDemand(household, "Leaking pipe");
        masterAt("13800000063", 39.9155, 116.4150, "10 Jingshan Street");
        MainActivity main = mainWithCards(1);
        // A type 2 push with a demand id marks the demand list entry and the small red point.
        IMService.getInstance().deliverCustomMessage("{\"type\":2,\"demand\":{\"id\":\"42\"}}");
        Await.settle();
        assertTrue(shown(main, R.id.vDemandListRp));
        assertTrue(shown(main, R.id.tvSmallRedPoint));
        click(main, R.id.llDemandList);
        // After that push the demand list opens on tab 2 and the drawer marker is cleared.
        assertEquals(2, started(main).getIntExtra("demand_list_tab", -1));
        assertFalse(shown(main, R.id.vDemandListRp));
        // Pushes of types 4 and 5 each mark a different drawer item, checked below.
        IMService.getInstance().deliverCustomMessage("{\"type\":4}");
        IMService.getInstance().deliverCustomMessage("{\"type\":5}");
        Await.settle();
        assertTrue(shown(main, R.id.vMasterRp));
        assertTrue(shown(main, R.id.vServerRp));

        // The pause of over a second keeps the second demand's refresh time apart from the
        // first's.
        Thread.sleep(1100);
        String id = releaseDemand(household, "Broken window", 39.9270, 116.4060);
        // The push below carries the server's own refresh time, so the inserted card matches the
        // stored demand.
        String refreshed = call("v1/demand/Detail.php", "demandId", id).getJSONObject("data").getString("refresh_time");
        IMService.getInstance().deliverCustomMessage("{\"type\":6,\"demand\":{\"id\":\"" + id + "\",\"title\":\"Broken window\","
                + "\"latitude\":\"39.927\",\"longitude\":\"116.406\",\"refreshTime\":\"" + refreshed + "\",\"imgList\":[\""
                + server.url() + "upload/none.img\"]}}");
        // A type 6 push with a full demand adds a card without reloading.
        Await.until("the new card", () -> cardCount(main) == 2);
        // The new card is placed first, and the camera moves to its latitude.
        assertEquals("Broken window", ((TextView) card(main, 0).findViewById(R.id.tvTitle)).getText().toString());
        MapView map = main.findViewById(R.id.mMapView);
        assertEquals(39.927, map.getMap().getCameraPosition().target.latitude, 1e-6);
    }

    /** Presses back where the system sends it: to a focused popup, else to the screen. */
    private static void back(MainActivity main, PopupWindow popup) {
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // A focusable popup takes key events at its own root view. Otherwise the activity handles
        // them, just as the system routes back presses.
        if (popup.isFocusable()) {
            popup.getContentView().getRootView().dispatchKeyEvent(down);
            popup.getContentView().getRootView().dispatchKeyEvent(up);
        } else {
            main.dispatchKeyEvent(down);
            main.dispatchKeyEvent(up);
        }
    }

    private static int drawerLock(MainActivity main) {
        return ((DrawerLayout) main.findViewById(R.id.dlMain)).getDrawerLockMode(Gravity.START);
    }

    @Test
    public void anOptionalUpgradeIsCancelledOrClosedWithBackAForcedOneStays() throws Exception {
        // Version 1.1.0 with forced 0 stages an optional upgrade for the next start.
        call("admin/Version.php", "version", "1.1.0", "forced", "0");
        signIn("13800000064", 0);
        MainActivity main = open(MainActivity.class);
        // The dialog is taken before it shows, then awaited, since the version check answers
        // asynchronously.
        Dialog found = ShadowDialog.getLatestDialog();
        Await.until("the upgrade dialog", found::isShowing);
        assertEquals(string(R.string.found_latest_version), ((TextView) found.findViewById(R.id.tvTitle)).getText().toString());
        found.findViewById(R.id.tvButtonRight).performClick();
        Await.settle();
        PopupWindow popup = popup();
        assertTrue(popup.isShowing());
        // The drawer stays locked closed while the upgrade popup is open.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawerLock(main));
        back(main, popup);
        assertFalse(popup.isShowing());
        // Back closes an optional popup and unlocks the drawer again.
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawerLock(main));
        main.showUpgradePopupWindow(main.findViewById(R.id.dlMain));
        // The popup's cancel button does the same as back for an optional upgrade.
        popup().getContentView().findViewById(R.id.tvCancel).performClick();
        assertFalse(popup().isShowing());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawerLock(main));
        AboutActivity about = open(AboutActivity.class);
        // About still shows the installed 1.0.0 and offers the upgrade.
        assertTrue(text(about, R.id.tvVersion).contains("1.0.0"));
        assertTrue(shown(about, R.id.tvUpgrade));
        about.finish();
        main.finish();

        // A forced 1.2.0 hides the dialog's left button and ignores back, on both the dialog and
        // the popup.
        call("admin/Version.php", "version", "1.2.0", "forced", "1");
        MainActivity forced = open(MainActivity.class);
        Dialog must = ShadowDialog.getLatestDialog();
        Await.until("the upgrade dialog", must::isShowing);
        assertFalse(must.findViewById(R.id.tvButtonLeft).isShown());
        must.onBackPressed();
        assertTrue(must.isShowing());
        must.findViewById(R.id.tvButtonRight).performClick();
        Await.settle();
        PopupWindow stays = popup();
        assertFalse(stays.getContentView().findViewById(R.id.tvCancel).isShown());
        back(forced, stays);
        assertTrue(stays.isShowing());
        // The drawer stays locked because the forced popup never closes.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawerLock(forced));
    }

    @Test
    public void signOutAfterConfirmCancelKeepsTheAccount() throws Exception {
        signIn("13800000065", 0);
        MainActivity main = open(MainActivity.class);
        click(main, R.id.llExitAccount);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.confirm_to_exit_account_tips), ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
        // The left button cancels, so the saved account and its phone number remain.
        dialog.findViewById(R.id.tvButtonLeft).performClick();
        Await.settle();
        assertFalse(dialog.isShowing());
        assertEquals("13800000065", AccountBean.readData().getPhoneNumber());

        click(main, R.id.llExitAccount);
        // The right button confirms: the chooser opens, main finishes, and both the saved and
        // in-memory accounts are cleared.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvButtonRight).performClick();
        Await.settle();
        assertEquals(AccountTypeActivity.class.getName(), opened(main));
        assertTrue(main.isFinishing());
        assertNull(AccountBean.readData());
        assertNull(GlobalState.account);
    }

    @Test
    public void shareFromAboutSucceedsWithAnInstalledClientAndAsksToInstallAMissingOne() throws Exception {
        signIn("13800000066", 0);
        AboutActivity about = open(AboutActivity.class);
        click(about, R.id.llIconRight);
        AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
        // With the first client not installed, the first panel item only asks for it to be
        // installed.
        shadowOf(panel).clickOnItem(0);
        Await.settle();
        assertEquals(String.format(string(R.string.share_platform_install), string(R.string.client_wechat)), toast());

        // Installing a package under the client's name in the shadow package manager makes the
        // same item succeed.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(about.getPackageManager()).installPackage(wechat);
        click(about, R.id.llIconRight);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Await.settle();
        assertEquals(string(R.string.share_success), toast());
    }
}
