/*
 * Checks how GlideUtil's image view displays behave on screen: placeholders, round images with
 * borders, new loads replacing earlier ones, uncached reads, and the radius each RoundTransform
 * keeps. Test images are solid-colour 40x40 PNGs in temp files, shown in 40x40 views added to a
 * bare activity's content. shown waits for the loaded bitmap before sampling one pixel.
 */
package com.ixnevik.tool.glide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.ixnevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageViewDisplayTest {

    @Test
    public void placeholderShowsWhileASquareImageLoads() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView imageView = new ImageView(activity);
        // Port 1 on localhost isn't expected to answer, so only the placeholder or error image can
        // appear. The drawable is checked right away, without idling the looper.
        GlideUtil.display(activity, imageView).centerCrop().placeholder(R.drawable.kkh_img_default_icon)
                .error(R.drawable.kkh_img_default_icon).load(new String[]{"http://localhost:1/none.png"});
        assertNotNull(imageView.getDrawable());
    }

    private static Bitmap square(int color) {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** A 40x40 PNG of one colour, written to the file (a new one when null). */
    private static File png(File file, int color) throws Exception {
        File png = file != null ? file : File.createTempFile("square", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            square(color).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }

    /** A 40x40 image view on the screen. */
    private static ImageView view(Activity activity) {
        ImageView imageView = new ImageView(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(imageView, new LinearLayout.LayoutParams(40, 40));
        return imageView;
    }

    /** The loaded image: at the given pixel once it has come. */
    private static int shown(ImageView imageView, int x, int y) throws InterruptedException {
        // Waits up to 500 rounds of 10 ms for a BitmapDrawable to appear. If none comes, the cast
        // below fails the test.
        for (int i = 0; i < 500 && !(imageView.getDrawable() instanceof BitmapDrawable); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return ((BitmapDrawable) imageView.getDrawable()).getBitmap().getPixel(x, y);
    }

    private static Activity screen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A LinearLayout as content gives view a parent matching the LinearLayout.LayoutParams it
        // passes.
        activity.setContentView(new LinearLayout(activity));
        return activity;
    }

    @Test
    public void borderRingsTheRoundImageInItsOwnColour() throws Exception {
        Activity activity = screen();
        File red = png(null, Color.RED);
        ImageView imageView = view(activity);
        GlideUtil.display(activity, imageView).circle().border(4, Color.BLUE).loadPath(red.getPath());
        // The view is 40x40 with a 4 px border. The corner (0,0) lies outside the circle and stays
        // transparent, (20,1) lies in the top of the ring, and the centre (20,20) keeps the red
        // image.
        assertEquals(Color.TRANSPARENT, shown(imageView, 0, 0));
        assertEquals(Color.BLUE, shown(imageView, 20, 1));
        assertEquals(Color.RED, shown(imageView, 20, 20));

        ImageView green = view(activity);
        // The same red file with a green border must show a green ring, not the blue one from the
        // display above.
        GlideUtil.display(activity, green).circle().border(4, Color.GREEN).loadPath(red.getPath());
        assertEquals(Color.GREEN, shown(green, 20, 1));
    }

    @Test
    public void aDisplayLoadsWhatItIsAskedNowNotWhatAnEarlierLoadLeft() throws Exception {
        Activity activity = screen();
        String red = "file://" + png(null, Color.RED).getPath();
        ImageView first = view(activity);
        ImageViewDisplay display = GlideUtil.display(activity, first);
        // The first address is the red file and the second doesn't exist. After the view is
        // cleared, a new load through the same display must show green, not the earlier red.
        display.load(red, "file:///none.png");
        assertEquals(Color.RED, shown(first, 20, 20));
        first.setImageDrawable(null);
        display.load("file://" + png(null, Color.GREEN).getPath());
        assertEquals(Color.GREEN, shown(first, 20, 20));

        ImageView second = view(activity);
        display = GlideUtil.display(activity, second);
        // Here the missing address comes first and red second. Blue is asked for at once without
        // waiting, so the later request must win.
        display.load("file:///none.png", red);
        display.load("file://" + png(null, Color.BLUE).getPath());
        assertEquals(Color.BLUE, shown(second, 20, 20));
    }

    @Test
    public void anUncachedFileIsReadAgain() throws Exception {
        Activity activity = screen();
        File file = png(null, Color.RED);
        ImageView before = view(activity);
        GlideUtil.display(activity, before).noCache().loadPath(file.getPath());
        assertEquals(Color.RED, shown(before, 20, 20));
        // Rewrites the same file in green. With noCache, the second view must show the new
        // contents, not the red from the first read.
        png(file, Color.GREEN);
        ImageView after = view(activity);
        GlideUtil.display(activity, after).noCache().loadPath(file.getPath());
        assertEquals(Color.GREEN, shown(after, 20, 20));
    }

    @Test
    public void eachRoundTransformKeepsItsOwnRadius() {
        RoundTransform eight = new RoundTransform(8);
        RoundTransform square = new RoundTransform(0);
        // eight is made before square. If the radius were shared, the zero radius would leave a
        // red corner, so radius 8 must clear the corner pixel while radius 0 keeps it.
        assertEquals(Color.TRANSPARENT, eight.transform(new BitmapPoolAdapter(), square(Color.RED), 40, 40).getPixel(0, 0));
        assertEquals(Color.RED, square.transform(new BitmapPoolAdapter(), square(Color.RED), 40, 40).getPixel(0, 0));
        // The constructor that also takes 40 and 40 must round the corner as well.
        assertEquals(Color.TRANSPARENT, new RoundTransform(8, 40, 40).transform(new BitmapPoolAdapter(), square(Color.RED), 40, 40).getPixel(0, 0));
    }
}
