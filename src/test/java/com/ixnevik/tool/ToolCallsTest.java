/*
 * Exercises the app's tool classes the way its other code calls them: cache sizing and clearing,
 * image scaling, an insertion-ordered map, periodic tasks, network extra info, the activity
 * registry, dialogs and relative time text. Callbacks write asynchronous results into one-element
 * arrays or lists. Await.until then waits for them, idling the main looper between checks. Tests
 * that touch AppManager release it, so registered screens don't carry over between tests.
 */
package com.ixnevik.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;

import com.ixnevik.Await;
import com.ixnevik.tool.AppManager;
import com.ixnevik.tool.file.FileType;
import com.ixnevik.tool.file.FileUtil;
import com.ixnevik.tool.file.cache.CacheCleaner;
import com.ixnevik.tool.file.cache.CleanCallback;
import com.ixnevik.tool.file.cache.SizeCallback;
import com.ixnevik.tool.glide.BitmapCompressor;
import com.ixnevik.tool.glide.GlideUtil;
import com.ixnevik.tool.glide.ImageScale;
import com.ixnevik.tool.net.NetStateController;
import com.ixnevik.tool.net.SchedulerProvider;
import com.ixnevik.tool.sync.SyncHashMap;
import com.ixnevik.tool.thread.ThreadScheduler;
import com.ixnevik.tool.util.DateTimeUtil;
import com.ixnevik.view.AboutActivity;
import com.ixnevik.viewcustom.dialog.CommonDialog;
import com.ixnevik.viewcustom.dialog.LoadingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import rx.Subscription;

/** The tool calls that are offered to the app's code, as a caller makes them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolCallsTest {

    @Test
    public void cacheSizeOfAFilledFolderThenItsClean() throws Exception {
        // Fills the image cache folder with a 1024-byte top-level file and a 512-byte file in a
        // sub folder. The expected totals therefore show that nested files are counted.
        File dir = new File(FileUtil.getDirPath("", FileType.img));
        Files.write(new File(dir, "a.jpg").toPath(), new byte[1024]);
        new File(dir, "sub").mkdirs();
        Files.write(new File(dir, "sub/b.jpg").toPath(), new byte[512]);

        // -2 marks that the size callback hasn't fired yet, since 0 would be a real size.
        final long[] size = {-2};
        CacheCleaner cleaner = new CacheCleaner(FileType.img).setSizeListener(new SizeCallback() {
            @Override
            public void onResult(long totalSize) {
                size[0] = totalSize;
            }
        }).calculateSize();
        Await.until("the size", () -> size[0] != -2);
        assertEquals(1536, size[0]);
        // formatSize is checked on its own: 1536 / 1024 = 1.5, shown with two decimals and a KB
        // unit.
        assertEquals("1.50KB", new SizeCallback() {
            @Override
            public void onResult(long totalSize) {
            }
        }.formatSize(size[0]));

        final List<String> events = new ArrayList<>();
        cleaner.setCallback(new CleanCallback() {
            @Override
            public void onProgress(long cleaned, long total) {
            }

            @Override
            public void onStart(long total) {
                events.add("start " + total);
            }

            @Override
            public void onFinished(long cleanedSize) {
                events.add("finished " + cleanedSize);
            }
        }).startClear();
        // onStart reports the total and onFinished the cleaned amount, and onProgress records
        // nothing, so exactly two events are expected.
        Await.until("the clean", () -> events.size() == 2);
        assertEquals(Arrays.asList("start 1536", "finished 1536"), events);
        assertFalse(new File(dir, "a.jpg").exists());
        assertFalse(new File(dir, "sub/b.jpg").exists());
    }

    @Test
    public void compressedCopyIsSmallerAMissingOrUnreadableSourceIsAnErrorAGifPassesUnchanged() throws Exception {
        File source = File.createTempFile("photo", ".png");
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        Random noise = new Random(1);
        for (int x = 0; x < 800; x++) {
            for (int y = 0; y < 600; y++) {
                // Seeded random opaque colours give a PNG that compresses poorly, so the copy
                // scaled with max size 50 is expected to be smaller than the source.
                bitmap.setPixel(x, y, 0xff000000 | noise.nextInt(0x1000000));
            }
        }
        try (FileOutputStream out = new FileOutputStream(source)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String compressed = scale(source.getPath());
        assertNotEquals(source.getPath(), compressed);
        assertTrue(new File(compressed).length() > 0);
        assertTrue(new File(compressed).length() < source.length());

        // A path that doesn't exist and a file whose bytes are text must both end in the
        // sourceFileErr callback rather than a result path.
        assertEquals("error: sourceFileErr", scale(new File(source.getParent(), "none.png").getPath()));
        File notAnImage = File.createTempFile("notes", ".jpg");
        Files.write(notAnImage.toPath(), "not an image".getBytes());
        assertEquals("error: sourceFileErr", scale(notAnImage.getPath()));
        // Calls the compressor directly on the unreadable file, writing beside it, and the source
        // file must still be in place afterwards.
        new BitmapCompressor().compressFile(notAnImage.getPath(), notAnImage.getPath() + ".small.jpg", 50, true);
        assertTrue("the original is lost", notAnImage.exists());

        File gif = File.createTempFile("anim", ".gif");
        // createTempFile leaves the gif empty, and the scale must hand back its own path.
        assertEquals(gif.getPath(), scale(gif.getPath()));
    }

    private static String scale(String path) throws InterruptedException {
        final String[] result = {null};
        // The callback is asked for on the thread named main, and Await.until idles the main
        // looper each round, so the result posted there gets delivered. Whichever callback fires
        // fills result.
        GlideUtil.scale(RuntimeEnvironment.getApplication(), path).setMaxSize(50).setCallbackThreadName("main")
                .setCallback(new ImageScale.ScaleReturn() {
                    @Override
                    public void onScaleErr(ImageScale.ScaleErr errType) {
                        result[0] = "error: " + errType;
                    }

                    @Override
                    public void onScaleOK(String compressed) {
                        result[0] = compressed;
                    }
                }).start();
        Await.until("the scale result", () -> result[0] != null);
        return result[0];
    }

    @Test
    public void theKeyListKeepsInsertionOrderAndIsACopy() {
        SyncHashMap<String, Integer> map = new SyncHashMap<>();
        map.put("c", 1);
        map.put("a", 2);
        map.put("b", 3);
        // Putting c again changes its value but not its place. Removing a drops it, leaving c
        // before b.
        map.put("c", 4);
        map.remove("a");
        assertEquals(Arrays.asList("c", "b"), map.entryKeySet());
        // Adding to a returned list must not change the map, so the next call still gives only c
        // and b.
        map.entryKeySet().add("z");
        assertEquals(Arrays.asList("c", "b"), map.entryKeySet());
    }

    @Test
    public void aPeriodicTaskGoesOnAfterARunThatFails() throws Exception {
        final int[] runs = {0};
        Subscription ticking = ThreadScheduler.getInstance().runPeriodically(10, new Runnable() {
            @Override
            public void run() {
                // Only the first run throws, so reaching three runs shows the schedule survives
                // that failure. Unsubscribing afterwards stops the ticking.
                if (++runs[0] == 1) {
                    throw new IllegalStateException("the first run fails");
                }
            }
        }, SchedulerProvider.NEW_THREAD);
        Await.until("the runs after the failed one", () -> runs[0] >= 3);
        ticking.unsubscribe();
    }

    @Test
    public void theActiveNetworksExtraInfo() {
        NetStateController.init(RuntimeEnvironment.getApplication());
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The extra info is set on the shadow of the active network info, and getMobileExtraInfo
        // must read it back unchanged.
        shadowOf(connectivity.getActiveNetworkInfo()).setExtraInfo("cmnet");
        assertEquals("cmnet", NetStateController.getMobileExtraInfo());
    }

    @Test
    public void closingOneOfTwoScreensOfAClassLeavesTheOtherForFinishAll() {
        // Releasing first clears any screens that other tests left registered with AppManager.
        AppManager.getInstance().release();
        AboutActivity older = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // A second screen of the same class is built and destroyed. finishAllActivities must still
        // reach the older one, which isFinishing then shows.
        Robolectric.buildActivity(AboutActivity.class).setup().destroy();
        AppManager.getInstance().finishAllActivities();
        assertTrue(older.isFinishing());
        AppManager.getInstance().release();
    }

    @Test
    public void dialogsNeverShownCanBeDismissedAndTheLoadingDialogGoesWithItsScreen() throws Exception {
        ActivityController<AboutActivity> screen = Robolectric.buildActivity(AboutActivity.class).setup();
        // Dismissing dialogs that were never shown must not throw.
        new LoadingDialog(screen.get()).dismiss();
        new CommonDialog(screen.get()).dismiss();
        screen.get().showLoadingDialog("Loading");
        // settle idles the main looper for about 300 ms, so a dialog shown through queued work is
        // up before the latest one is fetched.
        Await.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Taking the screen through pause, stop and destroy must take the shown dialog down with
        // it.
        screen.pause().stop().destroy();
        assertFalse("the dialog outlives its screen", dialog.isShowing());
        AppManager.getInstance().release();
    }

    @Test
    public void relativeTimesOfTodayYesterdayAndAnOlderDate() {
        SimpleDateFormat format = new SimpleDateFormat(DateTimeUtil.DEFAULT_PATTERN);
        Calendar day = Calendar.getInstance();
        // Today at a fixed 21:50:00 must come back as the time alone, after the 晚上 period word.
        day.set(Calendar.HOUR_OF_DAY, 21);
        day.set(Calendar.MINUTE, 50);
        day.set(Calendar.SECOND, 0);
        assertEquals("晚上 21:50:00", DateTimeUtil.formatRelativeTime(format.format(day.getTime())));

        day.add(Calendar.DAY_OF_MONTH, -1);
        // The test expects the 昨天 form only when yesterday is in the current month. On the first
        // of a month it expects the full date form from dateOf instead.
        String yesterday = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) != 1 ? "昨天 21:50:00" : dateOf(day);
        assertEquals("晚上 " + yesterday, DateTimeUtil.formatRelativeTime(format.format(day.getTime())));

        // Forty days further back at 09:05, the text is the dated form with 早上 as the period word.
        day.add(Calendar.DAY_OF_MONTH, -40);
        day.set(Calendar.HOUR_OF_DAY, 9);
        day.set(Calendar.MINUTE, 5);
        assertEquals("早上 " + dateOf(day), DateTimeUtil.formatRelativeTime(format.format(day.getTime())));
    }

    /** An older date: day and time, with the year when it isn't this one, and the day period once. */
    private static String dateOf(Calendar day) {
        boolean thisYear = day.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
        return new SimpleDateFormat(thisYear ? "M月d日 HH:mm:ss" : "yyyy年M月d日 HH:mm:ss").format(day.getTime());
    }
}
