package com.telnorex.proanime_wallpapers.activities;

import static com.telnorex.proanime_wallpapers.activities.SliderHost.intent;
import static com.telnorex.proanime_wallpapers.activities.SliderHost.server;
import static com.telnorex.proanime_wallpapers.activities.SliderHost.waitFor;
import static com.telnorex.proanime_wallpapers.activities.SliderHost.wallpaper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telnorex.proanime_wallpapers.R;
import com.telnorex.proanime_wallpapers.models.Wallpaper;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityImageSliderTest {

    @BeforeClass
    public static void serve() throws Exception {
        SliderHost.startServer();
    }

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    ActivityImageSlider open(int position, Wallpaper... wallpapers) {
        return Robolectric.buildActivity(ActivityImageSlider.class, intent(position, wallpapers)).setup().get();
    }

    @Test
    public void opensUrlWallpaper() throws Exception {
        Wallpaper wallpaper = wallpaper("u1", "url", "b.png");
        ActivityImageSlider activity = open(1, wallpaper("u0", "url", "a.jpg"), wallpaper);
        assertTrue(waitFor(() -> activity.readySet));
        assertEquals(wallpaper.size, ((TextView) activity.findViewById(R.id.size)).getText().toString());
        assertTrue(new File(activity.getCacheDir(), "ProAnime Wallpapers/cache/b.png").exists());
        assertTrue(waitFor(() -> ((ImageView) activity.findViewById(R.id.img)).getDrawable() != null));
        assertTrue(waitFor(() -> server.views("u1") == 1));
    }
}
