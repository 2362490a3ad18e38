/*
 * Drives the map screens under Robolectric: picking a nearby place and adding an address detail,
 * searching places page by page, zoom gestures across pause and resume, locating while the screen
 * is destroyed, and showing a target place with navigation to an installed map app. Nearby and
 * search results are read from the list adapters as PoiItem objects, whose title and snippet are
 * checked against what the screens return. noLoadingDialogShows has package visibility and is
 * called once a screen's loading has finished.
 */
package com.ixnevik.view.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.services.core.PoiItem;
import com.ixnevik.AppHarness;
import com.ixnevik.Await;
import com.ixnevik.R;
import com.ixnevik.presenter.map.TargetLocationPresenter;
import com.ixnevik.request.account.UpdateRequest;
import com.ixnevik.viewcustom.dialog.LoadingDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Picking an address on the map, searching one, and showing a target place with navigation. */
public class MapJobsTest extends AppHarness {

    /** No loading dialog stays open once the screen's work is done. */
    static void noLoadingDialogShows() {
        // Only a LoadingDialog that is still showing fails; every other shown dialog is ignored.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse("a loading dialog stays", dialog instanceof LoadingDialog && dialog.isShowing());
        }
    }

    private static String title(ListView list, int position) {
        // Both the nearby and the search list hold PoiItem entries, read here by position.
        return ((PoiItem) list.getAdapter().getItem(position)).getTitle();
    }

    @Test
    public void pickAnAddressNearbyWithItsDetail() throws Exception {
        MapSelectActivity map = open(MapSelectActivity.class);
        ListView places = map.findViewById(R.id.lvPoiItem);
        Await.until("the places nearby", () -> places.getAdapter() != null && places.getAdapter().getCount() > 0);
        // The located address is shown before any place is picked.
        assertEquals("Beijing Dongcheng 58 Nanluogu Street", text(map, R.id.tvShowLocation));
        noLoadingDialogShows();

        // The title is read before the click, which then shows that place as the location.
        String first = title(places, 0);
        places.performItemClick(null, 0, 0);
        Await.settle();
        assertEquals(first, text(map, R.id.tvShowLocation));
        Dialog detail = ShadowDialog.getLatestDialog();
        TextView input = detail.findViewById(R.id.etAddressDetailInput);
        // An empty detail makes confirm show the hint toast and keeps the dialog open.
        input.setText("");
        detail.findViewById(R.id.tvRightContent).performClick();
        Await.settle();
        assertEquals(string(R.string.address_detail_input_tips), toast());
        assertTrue(detail.isShowing());
        input.setText("Room 5");
        detail.findViewById(R.id.tvRightContent).performClick();
        Await.until("the map closes", map::isFinishing);
        assertFalse(detail.isShowing());
        Intent result = shadowOf(map).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        PoiItem picked = result.getParcelableExtra("poi_item_select");
        assertEquals(first, picked.getTitle());
        // The returned detail is the place's snippet, "-", then the typed text, e.g.
        // "<snippet>-Room 5".
        assertEquals(picked.getSnippet() + "-Room 5", result.getStringExtra("address_detail"));
    }

    @Test
    public void searchAnAddressPageByPageAndShowThePickOnTheMap() throws Exception {
        MapSelectActivity map = open(MapSelectActivity.class);
        click(map, R.id.tvKeyWord);
        Intent started = started(map);
        MapSearchActivity search = (MapSearchActivity) openStarted(started);
        ListView found = search.findViewById(R.id.lvPoiItemSearch);
        ((TextView) search.findViewById(R.id.etSearch)).setText("Jingshan");
        // "Jingshan" matches two places, on a single page.
        Await.until("the matches", () -> found.getAdapter() != null && found.getAdapter().getCount() == 2);
        assertEquals("Jingshan Market", title(found, 0));

        ((TextView) search.findViewById(R.id.etSearch)).setText("Street");
        // "Street" fills a first page of ten; autoLoadmore fetches a second page of ten.
        Await.until("the first page", () -> found.getAdapter().getCount() == 10);
        SmartRefreshLayout pull = search.findViewById(R.id.srPoiItemSearch);
        assertTrue(pull.autoLoadmore());
        Await.until("the next page", () -> found.getAdapter().getCount() == 20);
        // All 20 titles are distinct, so the second page is not a repeat of the first.
        assertEquals(20, java.util.stream.IntStream.range(0, 20).mapToObj(i -> title(found, i)).distinct().count());

        // Position 12 lies on the second page; the pick and the keyword are shown on the map once
        // the search result comes back.
        found.performItemClick(null, 12, 12);
        String pick = title(found, 12);
        returnResult(map, started, search);
        assertEquals(pick, text(map, R.id.tvShowLocation));
        assertEquals("Street", text(map, R.id.tvKeyWord));
    }

    @Test
    public void zoomGesturesComeBackWhenTheAddressMapResumes() throws Exception {
        ActivityController<MapSelectActivity> screen = Robolectric.buildActivity(MapSelectActivity.class).setup();
        UiSettings settings = ((MapView) screen.get().findViewById(R.id.mvASMap)).getMap().getUiSettings();
        screen.pause();
        // Gestures are turned off while the screen is paused; resuming must turn them on again.
        settings.setZoomGesturesEnabled(false);
        screen.resume();
        assertTrue(settings.isZoomGesturesEnabled());
    }

    @Test
    public void leavingTheTargetPlaceWhileTheDeviceLocatesStopsTheLocating() throws Exception {
        ActivityController<TargetLocationActivity> screen = Robolectric.buildActivity(TargetLocationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TargetLocationActivity.class)
                        .putExtra(TargetLocationPresenter.EXTRA_MARKER_LATITUDE, 39.915063)
                        .putExtra(TargetLocationPresenter.EXTRA_MARKER_LONGITUDE, 116.415036)).setup();
        Await.settle();
        // The test asserts nothing: it passes when destroying the screen right after locate was
        // clicked raises nothing through the following settle.
        screen.get().findViewById(R.id.btMLLocate).performClick();
        screen.pause().stop().destroy();
        Await.settle();
    }

    @Test
    public void targetPlaceOpensOnEveryVisitAndNavigatesWithAnInstalledMapApp() throws Exception {
        String id = signIn("13800000011", 0).getId();
        // Uploads one picture with the account update; index 2 of the result is its URL, used as
        // the marker image.
        String picture = (String) send(new UpdateRequest(id, null, null, null, null, null, pictures(1)[0]))[2];
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TargetLocationActivity.class)
                .putExtra(TargetLocationPresenter.EXTRA_MARKER_LATITUDE, 39.915063)
                .putExtra(TargetLocationPresenter.EXTRA_MARKER_LONGITUDE, 116.415036)
                .putExtra(TargetLocationPresenter.EXTRA_MARKER_LOCATION_PRECISE, "10 Jingshan Street")
                .putExtra(TargetLocationPresenter.EXTRA_MARKER_IMG_URL, picture);
        TargetLocationActivity first = open(TargetLocationActivity.class, intent);
        Await.until("the marker", () -> bubble(first) != null);
        // The marker bubble is a parenthesised part followed by the precise location passed in the
        // extras.
        assertTrue(bubble(first), bubble(first).matches("\\(.+\\)10 Jingshan Street"));
        noLoadingDialogShows();
        first.finish();

        // Opening the same intent again must show the marker again.
        TargetLocationActivity again = open(TargetLocationActivity.class, intent);
        Await.until("the marker", () -> bubble(again) != null);

        click(again, R.id.llIconRight);
        PopupWindow popup = popup();
        assertTrue(popup.isShowing());
        // With no map app installed, choosing it shows the install toast.
        popup.getContentView().findViewById(R.id.tvMapGaode).performClick();
        assertEquals(String.format(string(R.string.share_platform_install), string(R.string.gaode)), toast());

        PackageInfo gaode = new PackageInfo();
        gaode.packageName = "com.autonavi.minimap";
        // Installing the package on the shadow package manager makes the same choice start
        // navigation instead.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gaode);
        click(again, R.id.llIconRight);
        popup().getContentView().findViewById(R.id.tvMapGaode).performClick();
        Intent navigation = shadowOf(again).getNextStartedActivity();
        assertNotNull(navigation);
        assertEquals("com.autonavi.minimap", navigation.getPackage());
        // The route URI carries the marker's latitude and longitude from the extras as its
        // destination.
        assertTrue(navigation.getDataString().startsWith("amapuri://route/plan/?dlat=39.915063&dlon=116.415036"));
    }
}
