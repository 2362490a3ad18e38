package com.ixnevik.tool.glide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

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
        GlideUtil.display(activity, imageView).centerCrop().placeholder(R.drawable.kkh_img_default_icon)
                .error(R.drawable.kkh_img_default_icon).load(new String[]{"http://localhost:1/none.png"});
        assertNotNull(imageView.getDrawable());
    }

    @Test
    public void borderRingsTheRoundImage() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File red = File.createTempFile("red", ".png");
        Bitmap source = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(red)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageView imageView = new ImageView(activity);
        activity.setContentView(imageView, new ViewGroup.LayoutParams(40, 40));
        GlideUtil.display(activity, imageView).circle().border(4, Color.BLUE).loadPath(red.getPath());
        for (int i = 0; i < 500 && !(imageView.getDrawable() instanceof BitmapDrawable); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        Bitmap shown = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        int middle = shown.getWidth() / 2;
        assertEquals(Color.TRANSPARENT, shown.getPixel(0, 0));
        assertEquals(Color.BLUE, shown.getPixel(middle, 1));
        assertEquals(Color.RED, shown.getPixel(middle, middle));
    }
}
