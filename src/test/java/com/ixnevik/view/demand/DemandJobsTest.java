/*
 * Drives the demand screens under Robolectric against a live test server. A household releases,
 * republishes, refreshes and deletes demands, masters apply and ask to finish, and each outcome is
 * checked both on the screen's views and in the server's JSON. Most tests first build server state
 * directly, through releaseDemand, advance and call on the v1/demand endpoints, and only then open
 * the activity under test. The helpers confirm, tab and titles read dialogs and list tabs the way
 * a user sees them. Await waits out asynchronous requests before a view is read, and no two tests
 * here share a phone number, so their accounts stay apart.
 */
package com.ixnevik.view.demand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixnevik.AppHarness;
import com.ixnevik.Await;
import com.ixnevik.R;
import com.ixnevik.bean.AccountBean;
import com.ixnevik.bean.DemandBean;
import com.ixnevik.request.demand.DemandDetailRequest;
import com.ixnevik.servertype.ServerTypeListRequest;
import com.ixnevik.session.ServerTypeData;
import com.ixnevik.view.MainActivity;
import com.ixnevik.view.map.TargetLocationActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** A household's demands and the masters who take them, both roles on one server. */
public class DemandJobsTest extends AppHarness {

    /** Answers the app's confirm dialog with its right button (confirm), which must close it. */
    private static void confirm(String title) throws InterruptedException {
        // Reads whichever dialog opened last, so this must be called right after the click that
        // opens the expected dialog; the title check fails if some other dialog came up instead.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(title, ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
        // The right button is the confirming one in the app's two-button dialog.
        dialog.findViewById(R.id.tvButtonRight).performClick();
        // Lets the work started by the click run before the dialog's showing state is read.
        Await.settle();
        assertFalse("the dialog stays", dialog.isShowing());
    }

    /**
     * Every release attempt goes through the confirm dialog, including attempts that then fail
     * validation: the tests below read each validation toast only after confirming, so the form's
     * checks run after the user confirms.
     */
    private static void release(DemandReleaseActivity screen) throws InterruptedException {
        click(screen, R.id.tvRelease);
        confirm(string(R.string.demand_release_confirm));
    }

    /**
     * Sets the component on the given intent, so callers can pass a bare Intent that carries only
     * extras.
     */
    private static DemandReleaseActivity releaseScreen(Intent intent) throws Exception {
        return open(DemandReleaseActivity.class, intent.setClass(RuntimeEnvironment.getApplication(), DemandReleaseActivity.class));
    }

    @Test
    public void releaseChecksInOrderThenTheServerHoldsTheDemandAndARefusalShowsAsFailure() throws Exception {
        // Account type 0 is the household here; the second half of this test signs in with type 1
        // and gets the household-only refusal.
        String me = signIn("13800000031", 0).getId();
        MainActivity main = open(MainActivity.class);
        click(main, R.id.ivDemandRelease);
        DemandReleaseActivity screen = (DemandReleaseActivity) openStarted(started(main));
        // Empty fields are reported one at a time, in the order title, content, pictures, service
        // type, address; filling one field moves the toast on to the next.
        release(screen);
        assertEquals(string(R.string.demand_title_input_tips), toast());
        type(screen, R.id.etTitle, "Leaking pipe");
        release(screen);
        assertEquals(string(R.string.demand_content_input_tips), toast());
        type(screen, R.id.etContent, "Under the sink");
        release(screen);
        assertEquals(string(R.string.image_add_tips), toast());
        // Two pictures are prepared before the grid's first cell is clicked, so that click adds
        // them; the server later holds two image URLs.
        pictures(2);
        ((GridView) screen.findViewById(R.id.gvImage)).performItemClick(null, 0, 0);
        Await.settle();
        release(screen);
        assertEquals(string(R.string.server_type_select_tips), toast());
        // Group position 1, child position 0 is shown as group and child names joined by an
        // underscore, here "Repair_Plumbing".
        chooseServerType(screen, R.id.llServerType, 1, 0);
        assertEquals("Repair_Plumbing", text(screen, R.id.tvServerType));
        release(screen);
        assertEquals(string(R.string.address_detail_input_tips), toast());
        // Price max is filled but no minimum is, so a minimum is not among the required fields.
        pickNearbyPlace(screen, R.id.llAddress, "Room 5");
        type(screen, R.id.etPriceMax, "300");
        release(screen);
        // A successful release closes the screen; the toast and its success icon are read after
        // that.
        Await.until("the screen closes", screen::isFinishing);
        assertEquals("Released", toast());
        assertEquals(R.drawable.kkh_toast_success, toastIcon());
        // State "0" lists this account's open demands; index 0 is the only one this account has
        // released.
        JSONObject onServer = call("v1/demand/List.php", "accountId", me, "state", "0").getJSONObject("data").getJSONArray("list").getJSONObject(0);
        assertEquals("Leaking pipe", onServer.getString("title"));
        // Image URLs come back comma-joined, so two pictures split into two parts.
        assertEquals(2, onServer.getString("img_urls").split(",").length);
        assertEquals(300, onServer.getIntValue("price_max"));
        // The chosen place's text is followed by "-" and the detail typed on the map, here "Room
        // 5".
        assertTrue(onServer.getString("location_precise").endsWith("-Room 5"));

        signIn("13800000032", 1);
        // Operate type 1 opens an empty release form; the republish test passes 2 together with a
        // demand bean.
        screen = releaseScreen(new Intent().putExtra("demand_operate_type", 1));
        type(screen, R.id.etTitle, "Not mine to ask");
        type(screen, R.id.etContent, "A master can't release");
        ((GridView) screen.findViewById(R.id.gvImage)).performItemClick(null, 0, 0);
        chooseServerType(screen, R.id.llServerType, 1, 0);
        pickNearbyPlace(screen, R.id.llAddress, "Room 6");
        // The form passes every local check this time, so the refusal comes from the server; the
        // screen stays open and the toast carries the failure icon.
        release(screen);
        Await.until("the refusal", () -> "Only a household can release a demand".equals(toast()));
        assertEquals(R.drawable.kkh_toast_failure, toastIcon());
        assertFalse(screen.isFinishing());
    }

    /**
     * The detail request takes the service type list as an argument, so that list is loaded first.
     * Index 2 of each send result is the parsed value these tests use.
     */
    private DemandBean detailOf(String demandId) throws Exception {
        ServerTypeData types = (ServerTypeData) send(new ServerTypeListRequest())[2];
        return (DemandBean) send(new DemandDetailRequest(demandId, null, types))[2];
    }

    @Test
    public void republishAnOpenDemandWithANewTitleAndPriceAndAPhotoLess() throws Exception {
        // The last argument 2 releases the demand with two photos, so deleting one photo below
        // leaves one URL on the server.
        String id = releaseDemand(signIn("13800000033", 0).getId(), "Old title", 39.9251, 116.4171, 2);
        // Operate type 2 with the detail bean fills the form from the existing demand, which is
        // why the old title shows.
        DemandReleaseActivity screen = releaseScreen(new Intent().putExtra("demand_operate_type", 2).putExtra("demand_bean", detailOf(id)));
        assertEquals("Old title", text(screen, R.id.etTitle));
        type(screen, R.id.etTitle, "New title");
        type(screen, R.id.etPriceMax, "350");
        GridView photos = screen.findViewById(R.id.gvImage);
        // The cell view is built through the adapter, not taken from the laid-out grid; clicking
        // its delete icon removes the first of the two photos.
        photos.getAdapter().getView(0, null, photos).findViewById(R.id.ivDelete).performClick();
        Await.settle();
        release(screen);
        Await.until("the screen closes", screen::isFinishing);
        // The closed screen hands the updated bean back to its caller as the result.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("New title", ((DemandBean) shadowOf(screen).getResultIntent().getSerializableExtra("demand_bean")).getTitle());
        JSONObject onServer = call("v1/demand/Detail.php", "demandId", id).getJSONObject("data");
        assertEquals("New title", onServer.getString("title"));
        assertEquals(350, onServer.getIntValue("price_max"));
        assertEquals(1, onServer.getString("img_urls").split(",").length);
    }

    /** Shows the tab as the user does and gives its list. */
    private static View tab(DemandListActivity screen, int index) throws InterruptedException {
        ((ViewPager) screen.findViewById(R.id.vpDemand)).setCurrentItem(index);
        Await.settle();
        // Pages are looked up by the tag format FragmentPagerAdapter gives them,
        // android:switcher:<pager id>:<position>, after the pager has moved to that position.
        Fragment page = screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vpDemand + ":" + index);
        return page.getView();
    }

    /** The titles of the tab's rows, newest first. */
    private static String titles(View tab) {
        ListView rows = tab.findViewById(R.id.lvDemand);
        StringBuilder titles = new StringBuilder();
        // The null check makes a list whose adapter is not set yet read as "", which the Await
        // conditions treat as not loaded.
        for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++) {
            // Each row is built fresh through the adapter, so rows that are not laid out still
            // count; two rows give e.g. "Demand 4, Demand 3".
            titles.append(i == 0 ? "" : ", ").append(((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.tvTitle)).getText());
        }
        return titles.toString();
    }

    /**
     * Account type 0 opens a household's list and 1 a master's; the tabs are read by position with
     * tab().
     */
    private static DemandListActivity demandList(String accountId, int accountType) throws Exception {
        return open(DemandListActivity.class, new Intent(RuntimeEnvironment.getApplication(), DemandListActivity.class)
                .putExtra("account_id", accountId).putExtra("account_type", accountType));
    }

    /** Takes the demand from open to butted with the master, then on to the states asked for. */
    private void advance(String demandId, String householdId, String masterId, String... steps) throws Exception {
        // ToButt carries only the master, as his application; Butt then names both sides, which
        // the tests read as the household choosing that master.
        call("v1/demand/ToButt.php", "demandId", demandId, "masterId", masterId);
        call("v1/demand/Butt.php", "demandId", demandId, "houseHoldId", householdId, "masterId", masterId);
        // Each step is an endpoint name taken in order, e.g. "ToFinish" calls
        // v1/demand/ToFinish.php with the same three ids.
        for (String step : steps) {
            call("v1/demand/" + step + ".php", "demandId", demandId, "houseHoldId", householdId, "masterId", masterId);
        }
    }

    @Test
    public void myDemandListHeaderTabsByStatePagesAndTheEmptyText() throws Exception {
        String master = signIn("13800000034", 1).getId();
        AccountBean me = signIn("13800000035", 0);
        // Four demands stay open; the two released after them move into the taken and to-confirm
        // tabs.
        for (int i = 1; i <= 4; i++) {
            releaseDemand(me.getId(), "Demand " + i);
        }
        advance(releaseDemand(me.getId(), "Taken one"), me.getId(), master);
        advance(releaseDemand(me.getId(), "Asked one"), me.getId(), master, "ToFinish");
        DemandListActivity screen = demandList(me.getId(), 0);
        // The account header loads on its own, so it is awaited before the name is read.
        Await.until("the header", () -> shown(screen, R.id.llAccountInfo));
        assertEquals("User 0035", text(screen, R.id.tvName));

        View open = tab(screen, 0);
        Await.until("the open demands", () -> titles(open).length() > 0);
        // The first page holds three of the four open demands, newest first; "Demand 1" arrives
        // only with the next page.
        assertEquals("Demand 4, Demand 3, Demand 2", titles(open));
        assertFalse(open.findViewById(R.id.llNoData).isShown());
        SmartRefreshLayout pull = open.findViewById(R.id.slMain);
        // autoLoadmore starts a page load and returns true; once the last page is in, it returns
        // false.
        assertTrue(pull.autoLoadmore());
        Await.until("the next page", () -> titles(open).endsWith("Demand 1"));
        assertFalse("the last page is loaded", pull.autoLoadmore());

        View taken = tab(screen, 1);
        Await.until("the taken demands", () -> "Taken one".equals(titles(taken)));
        View asked = tab(screen, 2);
        Await.until("the demands to confirm", () -> "Asked one".equals(titles(asked)));
        View finished = tab(screen, 3);
        // No demand of this account is finished, so the fourth tab shows the empty text and its
        // no-data view.
        Await.until("the empty text", () -> "No demand here".equals(((TextView) finished.findViewById(R.id.tvLoadState)).getText().toString()));
        assertTrue(finished.findViewById(R.id.llNoData).isShown());
    }

    @Test
    public void aMasterAppliesFromAHouseholdsListAndTheTabsFollow() throws Exception {
        String household = signIn("13800000036", 0).getId();
        String master = signIn("13800000037", 1).getId();
        for (int i = 1; i <= 3; i++) {
            releaseDemand(household, "Demand " + i);
        }
        // A third account takes "Taken one", so it sits in the household's taken tab when master
        // 37 looks.
        advance(releaseDemand(household, "Taken one"), household, signIn("13800000038", 1).getId());
        // The list below belongs to the household but is viewed while master 37 is logged in.
        logIn("13800000037", 1);
        DemandListActivity screen = demandList(household, 0);
        View taken = tab(screen, 1);
        Await.until("the taken demands", () -> "Taken one".equals(titles(taken)));
        View open = tab(screen, 0);
        // The open tab lists the newest demand first, so row 0 is "Demand 3".
        Await.until("the open demands", () -> titles(open).startsWith("Demand 3"));
        ((ListView) open.findViewById(R.id.lvDemand)).performItemClick(null, 0, 0);
        Intent started = started(screen);
        DemandDetailActivity detail = (DemandDetailActivity) openStarted(started);
        Await.until("the detail", () -> "Demand 3".equals(text(detail, R.id.tvTitle)));
        assertTrue(shown(detail, R.id.tvOperate));
        // A master viewing someone else's open demand gets the apply button.
        assertEquals(string(R.string.apply), text(detail, R.id.tvOperate));
        click(detail, R.id.tvOperate);
        // Applying asks for confirmation first; the button then turns to "applied" and is
        // disabled.
        confirm(string(R.string.demand_butt_demand_tips));
        Await.until("the application", () -> string(R.string.applied).equals(text(detail, R.id.tvOperate)));
        assertFalse(detail.findViewById(R.id.tvOperate).isEnabled());
        // The applicant list on the server names this master; demandNumber takes the demand id
        // from the shown number.
        assertEquals(master, call("v1/demand/ApplyList.php", "demandId", demandNumber(detail)).getJSONObject("data")
                .getJSONArray("list").getJSONObject(0).getString("master_id"));

        // Going back hands the detail's result to the list, which moves Demand 3 from the open tab
        // to the front of the taken tab without either list being refreshed by the test.
        detail.onBackPressed();
        returnResult(screen, started, detail);
        assertEquals("Demand 2, Demand 1", titles(open));
        assertEquals("Demand 3, Taken one", titles(taken));
    }

    private static String demandNumber(DemandDetailActivity detail) {
        return text(detail, R.id.tvDemandNumber).replaceAll(".*：", "");
    }

    /** The owner's first look at his open demand shows the guide to the applicants once. */
    private static DemandDetailActivity ownDetail(String demandId) throws Exception {
        DemandDetailActivity detail = open(DemandDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), DemandDetailActivity.class)
                .putExtra("demand_id", demandId));
        Await.until("the detail", () -> shown(detail, R.id.llDemandDetail));
        Dialog guide = ShadowDialog.getLatestDialog();
        // The guide is clicked away only when the latest dialog is showing and carries the guide
        // text, so the helper also works on later visits when no guide appears.
        if (guide != null && guide.isShowing() && string(R.string.demand_apply_list_guide_tips).equals(
                ((TextView) guide.findViewById(R.id.tvContent)).getText().toString())) {
            guide.findViewById(R.id.tvButtonRight).performClick();
        }
        return detail;
    }

    @Test
    public void detailShowsTheDemandAndItsAddressOpensTheTargetPlace() throws Exception {
        String id = releaseDemand(signIn("13800000039", 0).getId(), "Leaking pipe");
        DemandDetailActivity detail = ownDetail(id);
        assertEquals("Leaking pipe", text(detail, R.id.tvTitle));
        assertEquals("Under the sink", text(detail, R.id.tvContent));
        assertEquals("Repair_Plumbing", text(detail, R.id.tvServerType));
        // A freshly released demand is in the to-butt state, and its owner gets the refresh
        // button.
        assertEquals(string(R.string.demand_state_to_butt), text(detail, R.id.tvState));
        assertEquals(string(R.string.demand_number) + "：" + id, text(detail, R.id.tvDemandNumber));
        assertEquals("Beijing_Dongcheng", text(detail, R.id.tvCity));
        // releaseDemand's default place ends with this street followed by "-Room 5", the detail
        // typed for it.
        assertTrue(text(detail, R.id.tvAddress).endsWith("10 Jingshan Street-Room 5"));
        // releaseDemand without a photo count gives one photo.
        assertEquals(1, ((GridView) detail.findViewById(R.id.gvImage)).getAdapter().getCount());
        assertEquals(string(R.string.refresh), text(detail, R.id.tvOperate));

        click(detail, R.id.llAddress);
        Intent target = started(detail);
        assertEquals(TargetLocationActivity.class.getName(), target.getComponent().getClassName());
        // The address opens the target place screen with the demand's latitude and its photo,
        // served under the server's upload/ path.
        assertEquals(39.9251, target.getDoubleExtra("marker_latitude", 0), 1e-9);
        assertTrue(target.getStringExtra("marker_img_url").startsWith(server.url() + "upload/"));
    }

    @Test
    public void theOwnerChoosesAnApplicantAndTheDetailShowsTheButtedState() throws Exception {
        String household = signIn("13800000040", 0).getId();
        String master = signIn("13800000041", 1).getId();
        String id = releaseDemand(household, "Leaking pipe");
        // The master applies through the endpoint directly, leaving the choice to the owner on
        // screen.
        call("v1/demand/ToButt.php", "demandId", id, "masterId", master);
        // Signing in the master made him the current account, so the household logs in again to
        // see its own demand.
        logIn("13800000040", 0);
        DemandDetailActivity detail = ownDetail(id);
        // On the owner's open demand the right icon opens the applicant list; once butted, the
        // same icon opens the contact popup.
        click(detail, R.id.llIconRight);
        Intent started = started(detail);
        DemandApplyListActivity applicants = (DemandApplyListActivity) openStarted(started);
        ListView rows = applicants.findViewById(R.id.lvMaster);
        Await.until("the applicants", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        assertFalse(shown(applicants, R.id.llNoData));
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("User 0041", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
        // Choosing the master from the row asks for confirmation before the demand is butted.
        row.findViewById(R.id.tvButt).performClick();
        Await.settle();
        confirm(string(R.string.demand_butt_master_tips));
        // The applicant screen's result is fed back to the detail, which then shows the butted
        // state.
        returnResult(detail, started, applicants);
        assertEquals(string(R.string.demand_state_butted), text(detail, R.id.tvState));
        assertTrue(shown(detail, R.id.tvButtedTime));
        // Once butted, the owner gets no operate button, but the right icon stays for contacting
        // the master.
        assertFalse(shown(detail, R.id.tvOperate));
        assertTrue(shown(detail, R.id.llIconRight));
        JSONObject onServer = call("v1/demand/Detail.php", "demandId", id).getJSONObject("data");
        // State 1 on the server is the butted state, with this master recorded.
        assertEquals(1, onServer.getIntValue("state"));
        assertEquals(master, onServer.getString("master_id"));
    }

    /** A household's demand butted with a master: {household, master, demand}, the household logged in. */
    private String[] buttedDemand(String householdPhone, String masterPhone) throws Exception {
        String household = signIn(householdPhone, 0).getId();
        String master = signIn(masterPhone, 1).getId();
        String id = releaseDemand(household, "Leaking pipe");
        advance(id, household, master);
        // The household is logged in last, so the screen opened next is the owner's view.
        logIn(householdPhone, 0);
        return new String[]{household, master, id};
    }

    @Test
    public void theMasterAsksToFinishTheOwnerConfirmsAndTheListsFollow() throws Exception {
        String[] ids = buttedDemand("13800000042", "13800000043");
        String household = ids[0], master = ids[1], id = ids[2];
        // The master must be the current account to see his side of the butted demand.
        logIn("13800000043", 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DemandDetailActivity.class).putExtra("demand_id", id);
        DemandDetailActivity detail = open(DemandDetailActivity.class, intent);
        Await.until("the detail", () -> string(R.string.apply_to_finish).equals(text(detail, R.id.tvOperate)));
        click(detail, R.id.tvOperate);
        // After asking to finish, the master's button waits for the owner and is disabled.
        Await.until("the request", () -> string(R.string.wait_to_confirm_finish).equals(text(detail, R.id.tvOperate)));
        assertFalse(detail.findViewById(R.id.tvOperate).isEnabled());

        logIn("13800000042", 0);
        // The same intent opens the household's view once the household is logged in again.
        DemandDetailActivity own = open(DemandDetailActivity.class, intent);
        Await.until("the detail", () -> string(R.string.confirm_to_finish).equals(text(own, R.id.tvOperate)));
        click(own, R.id.tvOperate);
        Await.until("the confirmation", () -> string(R.string.finished).equals(text(own, R.id.tvOperate)));
        assertEquals(string(R.string.demand_state_finished), text(own, R.id.tvState));
        assertTrue(shown(own, R.id.tvFinishedTime));

        // Tab 3 is the finished tab; the demand lists as finished for both sides, and the master's
        // list is opened with account type 1 while he is logged in.
        View finished = tab(demandList(household, 0), 3);
        Await.until("the household's finished demands", () -> "Leaking pipe".equals(titles(finished)));
        logIn("13800000043", 1);
        View mine = tab(demandList(master, 1), 3);
        Await.until("the master's finished demands", () -> "Leaking pipe".equals(titles(mine)));
    }

    @Test
    public void theOwnerRefreshesTheTimeThenDeletesTheOpenDemand() throws Exception {
        String id = releaseDemand(signIn("13800000044", 0).getId(), "Leaking pipe");
        DemandDetailActivity detail = ownDetail(id);
        String before = text(detail, R.id.tvRefreshTime);
        // Waits more than a second, so the refreshed time, compared as shown text, can differ from
        // the old one.
        Thread.sleep(1100);
        click(detail, R.id.tvOperate);
        Await.until("the new time", () -> !before.equals(text(detail, R.id.tvRefreshTime)));
        // The shown text is the label, a full-width colon and the server's refresh_time.
        assertEquals(string(R.string.demand_time_refresh) + "：" + call("v1/demand/Detail.php", "demandId", id)
                .getJSONObject("data").getString("refresh_time"), text(detail, R.id.tvRefreshTime));

        // The second right icon deletes; after confirming, the screen closes with RESULT_OK and
        // the server reports the demand deleted.
        click(detail, R.id.llIconSecRight);
        confirm(string(R.string.demand_delete_tips));
        Await.until("the screen closes", detail::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertEquals("This demand was deleted", call("v1/demand/Detail.php", "demandId", id).getString("msg"));
    }

    @Test
    public void screensClosedWhileTheServiceTypesLoadLeaveThemToTheNextScreen() throws Exception {
        String me = signIn("13800000047", 0).getId();
        String id = releaseDemand(me, "Leaking pipe");
        Context app = RuntimeEnvironment.getApplication();
        // Each screen gets the extras it needs to start: a demand id, an account with its type, or
        // a demand bean.
        closeWhileTheTypesLoad(new Intent(app, DemandDetailActivity.class).putExtra("demand_id", id));
        closeWhileTheTypesLoad(new Intent(app, DemandListActivity.class).putExtra("account_id", me).putExtra("account_type", 0));
        closeWhileTheTypesLoad(new Intent(app, DemandApplyListActivity.class).putExtra("demand_bean", detailOf(id)));
    }

    @Test
    public void aDemandWithoutPhotosOfATypeTheAppDoesNotKnowStillListsAndShows() throws Exception {
        String me = signIn("13800000048", 0).getId();
        String photo = releaseDemand(me, "With photo");
        String bare = releaseDemand(me, "No photo");
        // The update moves the demand to a group missing from the app's type list and clears its
        // images.
        call("v1/demand/Update.php", "accountId", me, "demandId", bare, "serverTypeGroup", "99", "imgListStr", "");
        reusedRowDropsThePhoto(tab(demandList(me, 0), 0));
        DemandDetailActivity detail = ownDetail(bare);
        assertEquals("No photo", text(detail, R.id.tvTitle));
        // An unknown service type shows as empty text instead of failing the detail.
        assertEquals("", text(detail, R.id.tvServerType));
        click(detail, R.id.llAddress);
        // Without a photo, no marker image extra is passed to the target place screen.
        assertEquals(null, started(detail).getStringExtra("marker_img_url"));

        String master = signIn("13800000049", 1).getId();
        MainActivity main = open(MainActivity.class);
        RecyclerView cards = main.findViewById(R.id.rvPoiMain);
        // The master's main screen shows both open demands as cards.
        Await.until("the cards around", () -> cards.getAdapter() != null && cards.getAdapter().getItemCount() == 2);
        // A card holder is created and bound at position 0 through the adapter; the test only
        // needs this to run without throwing.
        RecyclerView.ViewHolder card = cards.getAdapter().createViewHolder(cards, 0);
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) cards.getAdapter()).bindViewHolder(card, 0);
        // The master applies to both demands, so both appear in the first tab of his list.
        for (String id : new String[]{photo, bare}) {
            call("v1/demand/ToButt.php", "demandId", id, "masterId", master);
        }
        reusedRowDropsThePhoto(tab(demandList(master, 1), 0));
    }

    /** The tab lists "No photo, With photo": the photo row's view, reused for the other, shows no photo. */
    private static void reusedRowDropsThePhoto(View tab) throws InterruptedException {
        Await.until("the demands", () -> "No photo, With photo".equals(titles(tab)));
        ListView rows = tab.findViewById(R.id.lvDemand);
        // Row 1 is "With photo"; its view is kept so that it can be passed back as the recycled
        // view.
        View row = rows.getAdapter().getView(1, null, rows);
        ImageView image = row.findViewById(R.id.ivDemandImg);
        // Waits until the photo has loaded, i.e. the drawable is no longer the default icon.
        Await.until("the photo", () -> image.getDrawable() != null
                && shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.kkh_img_default_icon);
        // Passing the photo row as convertView for "No photo" must put the default icon back; the
        // assertion's message is shown only when it fails.
        rows.getAdapter().getView(0, row, rows);
        assertEquals("the reused row keeps the photo", R.drawable.kkh_img_default_icon, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void contactTheOtherPartyByPhoneChatOrTheirDemands() throws Exception {
        String[] ids = buttedDemand("13800000045", "13800000046");
        String master = ids[1];
        DemandDetailActivity detail = ownDetail(ids[2]);

        click(detail, R.id.llIconRight);
        // The phone option starts a dial intent for the master's phone number.
        popup().getContentView().findViewById(R.id.tvTelePhone).performClick();
        Intent dial = started(detail);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000046", dial.getDataString());

        click(detail, R.id.llIconRight);
        popup().getContentView().findViewById(R.id.tvKouKou).performClick();
        // The chat option shows an alert whose message is "master_" followed by the master's id.
        assertEquals("master_" + master, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        click(detail, R.id.llIconRight);
        // The third option opens the master's own demand list, with account type 1.
        popup().getContentView().findViewById(R.id.tvDetail).performClick();
        Intent theirs = started(detail);
        assertEquals(DemandListActivity.class.getName(), theirs.getComponent().getClassName());
        assertEquals(master, theirs.getStringExtra("account_id"));
        assertEquals(1, theirs.getIntExtra("account_type", -1));
    }
}
