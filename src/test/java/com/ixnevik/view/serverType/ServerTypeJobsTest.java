/*
 * Drives the service type screens under Robolectric against the test server: the chooser's
 * expandable groups, a master's paged list of applications with their review states, applying and
 * resubmitting through the operate screen, and the identity verification form. Server state is
 * built by sending requests and calling review, and results are checked both in list rows and
 * through the v1/serverType and v1/masterApply endpoints. Most tests start with verifiedMaster,
 * since applying needs a verified master; one test shows the drawer entry refusing an unverified
 * one.
 */
package com.ixnevik.view.serverType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixnevik.AppHarness;
import com.ixnevik.Await;
import com.ixnevik.R;
import com.ixnevik.bean.ServerTypeBean;
import com.ixnevik.servertype.ServerTypeApplyRequest;
import com.ixnevik.session.GlobalState;
import com.ixnevik.view.MainActivity;
import com.ixnevik.view.masterApply.MasterOperateActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** Choosing a service type, a master's applications for them, and his identity verification. */
public class ServerTypeJobsTest extends AppHarness {

    private ServerTypeOperateActivity applyScreen() throws Exception {
        // Operate type 1 opens an empty application form.
        return open(ServerTypeOperateActivity.class, new Intent(RuntimeEnvironment.getApplication(), ServerTypeOperateActivity.class)
                .putExtra("server_type_operate_type", 1));
    }

    @Test
    public void chooseAServiceTypeFromTheServersGroups() throws Exception {
        signIn("13800000001", 1);
        ServerTypeOperateActivity caller = applyScreen();
        click(caller, R.id.llServerType);
        Activity chooser = openStarted(started(caller));
        ExpandableListView list = chooser.findViewById(R.id.lvServerType);
        ExpandableListAdapter groups = list.getExpandableListAdapter();
        // The server has five groups; group 0 has no children and stays collapsed, while group 1
        // opens expanded with three.
        assertEquals(5, groups.getGroupCount());
        assertEquals("General help", ((ServerTypeBean) groups.getGroup(0)).getName());
        assertEquals(0, groups.getChildrenCount(0));
        assertFalse(list.isGroupExpanded(0));
        assertEquals("Repair", ((ServerTypeBean) groups.getGroup(1)).getName());
        assertEquals(Arrays.asList("Plumbing", "Electrics", "Appliances"), Arrays.asList(((ServerTypeBean) groups.getChild(1, 0)).getName(),
                ((ServerTypeBean) groups.getChild(1, 1)).getName(), ((ServerTypeBean) groups.getChild(1, 2)).getName()));
        assertTrue(list.isGroupExpanded(1));
        chooser.finish();

        // Child -1 picks the group itself, so only the group name shows; a child shows as
        // group_child.
        chooseServerType(caller, R.id.llServerType, 1, 0);
        assertEquals("Repair_Plumbing", text(caller, R.id.tvServerType));
        chooseServerType(caller, R.id.llServerType, 0, -1);
        assertEquals("General help", text(caller, R.id.tvServerType));
    }

    /** The row views of the list: service type, state and refusal reason. */
    private static String rows(ListView list) {
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView reason = row.findViewById(R.id.tvContentResult);
            // One line per row: type, state, and the refusal reason only when its view is visible,
            // e.g. "Cleaning_Window cleaning Refused Reason：No photos of your work".
            texts.append(((TextView) row.findViewById(R.id.tvServerType)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.tvState)).getText())
                    .append(reason.getVisibility() == View.VISIBLE ? " " + reason.getText() : "").append('\n');
        }
        return texts.toString();
    }

    private String applyFor(String accountId, String group, String child) throws Exception {
        // Each application carries one picture and fixed content; index 2 of the result is the new
        // application's id.
        return (String) send(new ServerTypeApplyRequest(accountId, group, child, "Ten years of it", Arrays.asList(pictures(1))))[2];
    }

    @Test
    public void myApplicationsWithTheirStatesPagedAndOpenedFromTheDrawerOnceVerified() throws Exception {
        signIn("13800000002", 1);
        MainActivity main = open(MainActivity.class);
        click(main, R.id.llServerTypeStateList);
        // A master without verification gets a toast instead of the list.
        assertEquals(string(R.string.audit_id_card_first), toast());
        main.finish();

        verifiedMaster("13800000003");
        String id = GlobalState.account.getId();
        // These ids are server ids: group 2, child 2 shows as Repair_Plumbing, the type the
        // chooser gives at positions 1 and 0.
        review("serverType", applyFor(id, "2", "2"), true, null);
        review("serverType", applyFor(id, "3", "3"), false, "No photos of your work");
        applyFor(id, "4", "2");
        applyFor(id, "5", "3");
        main = open(MainActivity.class);
        click(main, R.id.llServerTypeStateList);
        ServerTypeListOfMasterActivity screen = (ServerTypeListOfMasterActivity) openStarted(started(main));
        ListView list = screen.findViewById(R.id.lvStState);
        Await.until("the first page", () -> list.getAdapter() != null);
        // The first page holds three rows, newest first, so the first application (passed) comes
        // only with the next page.
        assertEquals("Care_Elder care Under review\nMoving_House moving Under review\n"
                + "Cleaning_Window cleaning Refused Reason：No photos of your work\n", rows(list));

        SmartRefreshLayout refresh = screen.findViewById(R.id.slMain);
        assertTrue(refresh.autoLoadmore());
        // Load more brings the fourth row and then reports the last page.
        Await.until("the next page", () -> list.getAdapter().getCount() == 4);
        assertTrue(rows(list).endsWith("Repair_Plumbing Passed\n"));
        assertFalse("the last page is loaded", refresh.autoLoadmore());

        applyFor(id, "1", "1");
        // Refresh reloads only the first page: five applications exist, three rows remain, the
        // newest on top.
        assertTrue(refresh.autoRefresh());
        Await.until("the refreshed list", () -> rows(list).startsWith("General help Under review\n"));
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void myApplicationsClosedWhileTheServiceTypesLoadLeaveThemToTheNextScreen() throws Exception {
        verifiedMaster("13800000064");
        closeWhileTheTypesLoad(new Intent(RuntimeEnvironment.getApplication(), ServerTypeListOfMasterActivity.class));
    }

    @Test
    public void applyChecksInOrderThenTheNewRowComesFirstAndTheSameTypeTwiceIsRefused() throws Exception {
        verifiedMaster("13800000004");
        ServerTypeListOfMasterActivity list = open(ServerTypeListOfMasterActivity.class);
        // A fresh verified master has no applications, so the empty text shows.
        assertEquals("No application yet", text(list, R.id.tvLoadState));
        click(list, R.id.tvTitleRight);
        Intent started = started(list);
        ServerTypeOperateActivity apply = (ServerTypeOperateActivity) openStarted(started);

        // Checks run in order: content, pictures, service type.
        click(apply, R.id.tvSubmit);
        assertEquals(string(R.string.st_apply_content_input_tips), toast());
        type(apply, R.id.etContent, "I fix pipes");
        click(apply, R.id.tvSubmit);
        assertEquals(string(R.string.image_add_tips), toast());
        pictures(2);
        GridView grid = apply.findViewById(R.id.gvImage);
        grid.performItemClick(null, 0, 0);
        Await.settle();
        // Once the two pictures are added, the grid holds three cells.
        assertEquals(3, grid.getAdapter().getCount());
        click(apply, R.id.tvSubmit);
        assertEquals(string(R.string.server_type_select_tips), toast());
        chooseServerType(apply, R.id.llServerType, 1, 0);
        click(apply, R.id.tvSubmit);
        // The form's result reloads the list with the new row first.
        returnResult(list, started, apply);
        assertEquals("Submitted, under review", toast());
        ListView rows = list.findViewById(R.id.lvStState);
        assertTrue(rows(rows).startsWith("Repair_Plumbing "));
        JSONArray onServer = call("v1/serverType/ListOfMaster.php", "accountId", GlobalState.account.getId())
                .getJSONObject("data").getJSONArray("list");
        assertEquals(2, onServer.getJSONObject(0).getString("img_urls").split(",").length);

        apply = applyScreen();
        type(apply, R.id.etContent, "Again");
        ((GridView) apply.findViewById(R.id.gvImage)).performItemClick(null, 0, 0);
        chooseServerType(apply, R.id.llServerType, 1, 0);
        click(apply, R.id.tvSubmit);
        // Applying for the same type twice is refused by the server, and the form stays open.
        Await.until("the refusal", () -> "You applied for this service type already".equals(toast()));
        assertFalse(apply.isFinishing());
    }

    /**
     * The started intent is passed out through started[0], so the caller can feed the form's
     * result back with returnResult.
     */
    private ServerTypeOperateActivity openRow(ServerTypeListOfMasterActivity list, int position, Intent[] started) throws Exception {
        ListView rows = list.findViewById(R.id.lvStState);
        rows.performItemClick(null, position, 0);
        started[0] = started(list);
        return (ServerTypeOperateActivity) openStarted(started[0]);
    }

    @Test
    public void reviewedApplicationsOpenLockedARefusedOneIsResubmittedAndOneIsDeleted() throws Exception {
        String id = verifiedMaster("13800000005").getId();
        review("serverType", applyFor(id, "2", "2"), true, null);
        String refused = applyFor(id, "2", "3");
        review("serverType", refused, false, "Blurred photos");
        applyFor(id, "2", "4");
        ServerTypeListOfMasterActivity list = open(ServerTypeListOfMasterActivity.class);
        Await.until("the list", () -> ((ListView) list.findViewById(R.id.lvStState)).getAdapter() != null);
        Intent[] started = {null};

        // Rows are newest first: 0 is under review, 1 refused, 2 passed.
        ServerTypeOperateActivity auditing = openRow(list, 0, started);
        assertEquals(string(R.string.auditing), text(auditing, R.id.tvSubmit));
        // An application under review opens locked: submit and type choice are disabled.
        assertFalse(auditing.findViewById(R.id.tvSubmit).isEnabled());
        assertFalse(auditing.findViewById(R.id.llServerType).isEnabled());
        ServerTypeOperateActivity passed = openRow(list, 2, started);
        assertEquals(string(R.string.audit_success), text(passed, R.id.tvSubmit));
        assertFalse(passed.findViewById(R.id.etContent).isEnabled());

        // The refused application opens editable with its type filled in.
        ServerTypeOperateActivity edit = openRow(list, 1, started);
        assertEquals("Repair_Electrics", text(edit, R.id.tvServerType));
        assertTrue(edit.findViewById(R.id.tvSubmit).isEnabled());
        type(edit, R.id.etContent, "Sharp photos now");
        click(edit, R.id.tvSubmit);
        returnResult(list, started[0], edit);
        JSONObject onServer = call("v1/serverType/Detail.php", "applyId", refused).getJSONObject("data");
        assertEquals("Sharp photos now", onServer.getString("content"));
        // Resubmission puts state 3 on the server, the same value a fresh identity submission gets
        // below.
        assertEquals(3, onServer.getIntValue("state"));

        ServerTypeOperateActivity delete = openRow(list, 0, started);
        click(delete, R.id.llIconRight);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.st_apply_content_delete_tips), ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
        // Deleting asks for confirmation; list and server then both hold two applications.
        dialog.findViewById(R.id.tvButtonRight).performClick();
        Await.settle();
        returnResult(list, started[0], delete);
        assertEquals(2, ((ListView) list.findViewById(R.id.lvStState)).getAdapter().getCount());
        assertEquals(2, call("v1/serverType/ListOfMaster.php", "accountId", id).getJSONObject("data").getJSONArray("list").size());
    }

    @Test
    public void identityVerificationAppliedRefusedResubmittedAndPassed() throws Exception {
        String id = signIn("13800000006", 1).getId();
        MasterOperateActivity form = open(MasterOperateActivity.class);
        assertTrue(shown(form, R.id.llOperateMain));
        assertEquals("", text(form, R.id.etIdCardNumber));
        // Checks run in order: photo in hand, front, back, then the card number.
        click(form, R.id.tvSubmit);
        assertEquals(string(R.string.master_apply_idcard_inhand), toast());
        // One prepared picture serves all three photo slots.
        pictures(1);
        click(form, R.id.ivIDCardInHand);
        click(form, R.id.tvSubmit);
        assertEquals(string(R.string.master_apply_idcard_front), toast());
        click(form, R.id.ivIDCardFront);
        click(form, R.id.tvSubmit);
        assertEquals(string(R.string.master_apply_idcard_back), toast());
        click(form, R.id.ivIDCardBack);
        click(form, R.id.tvSubmit);
        assertEquals(string(R.string.input_identification_card_number), toast());
        type(form, R.id.etIdCardNumber, "110101199001011234");
        click(form, R.id.tvSubmit);
        Await.until("the form closes", form::isFinishing);
        JSONObject check = call("v1/masterApply/Detail.php", "accountId", id).getJSONObject("data");
        // The submitted check is in state 3 with three photo URLs.
        assertEquals(3, check.getIntValue("state"));
        assertEquals(3, check.getString("idcard_urls").split(",").length);

        form = open(MasterOperateActivity.class);
        assertEquals(string(R.string.auditing), text(form, R.id.tvSubmit));
        // While under review, the form reopens locked.
        assertFalse(form.findViewById(R.id.tvSubmit).isEnabled());

        review("masterApply", check.getString("id"), false, "The photo is blurred");
        form = open(MasterOperateActivity.class);
        // A refusal shows its reason, and the button first switches the form into editing.
        assertEquals(string(R.string.cause_of_failure) + "：The photo is blurred", text(form, R.id.tvApplyResult));
        assertEquals(string(R.string.click_to_edit), text(form, R.id.tvSubmit));
        click(form, R.id.tvSubmit);
        assertEquals(string(R.string.submit), text(form, R.id.tvSubmit));
        click(form, R.id.tvSubmit);
        // Editing asks for the photos again but keeps the number typed before, since none is typed
        // before the form closes.
        assertEquals(string(R.string.master_apply_idcard_inhand), toast());
        click(form, R.id.ivIDCardInHand);
        click(form, R.id.ivIDCardFront);
        click(form, R.id.ivIDCardBack);
        click(form, R.id.tvSubmit);
        Await.until("the form closes", form::isFinishing);
        assertEquals(3, call("v1/masterApply/Detail.php", "accountId", id).getJSONObject("data").getIntValue("state"));

        assertEquals(1, logIn("13800000006", 1).getState());
        review("masterApply", check.getString("id"), true, null);
        // Passing the check moves the account's state from 1 to 2.
        assertEquals(2, logIn("13800000006", 1).getState());
        // Passing clears the earlier refusal reason.
        assertNull(call("v1/masterApply/Detail.php", "accountId", id).getJSONObject("data").getString("content_result"));
    }
}
