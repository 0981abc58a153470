/*
 * Drives the slider's set-wallpaper flow under Robolectric. Each test opens ActivityImageSlider
 * through SliderHost and waits until readySet says the full image is cached. It then taps the set
 * button and a button of the options dialog, and reads back the bitmaps Robolectric's
 * WallpaperManager recorded for each flag. The tests cover home, lock and both targets, a set that
 * fails because the cached file is gone, the crop screen, and handing the image to another app.
 * Each tap on the set button comes after a second of looper time, because a tap that follows the
 * last one too soon is dropped.
 */
package com.telnorex.proanime_wallpapers.activities;

import static android.app.WallpaperManager.FLAG_LOCK;
import static android.app.WallpaperManager.FLAG_SYSTEM;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;

import com.telnorex.proanime_wallpapers.R;
import com.telnorex.proanime_wallpapers.utilities.Config;
import com.telnorex.proanime_wallpapers.utilities.SharedPref;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

public class SetWallpaperTest extends SliderHost {

    /**
     * Null until something has set a wallpaper for that flag. FLAG_SYSTEM and FLAG_LOCK are
     * recorded apart, so setting one leaves the other as it was.
     */
    static Bitmap wallpaperSet(int which) {
        return shadowOf(WallpaperManager.getInstance(RuntimeEnvironment.getApplication())).getBitmap(which);
    }

    /** Taps the set button (past the double-tap guard) and returns the options dialog's view. */
    static View setDialog(ActivityImageSlider activity) {
        later(1000);
        activity.findViewById(R.id.setwall).performClick();
        // Reads the most recent dialog, so it must run after the click has opened one. An earlier
        // dialog of the same activity is not returned.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void lockHomeAndBothSetTheirWallpapers() throws Exception {
        ActivityImageSlider activity = open(0, wallpaper("set", "url", "a.jpg"));
        later(1000);
        // This first tap comes before the test has waited for readySet, and the expected answer is
        // the msg_set toast, not the options dialog.
        activity.findViewById(R.id.setwall).performClick();
        assertEquals(activity.getString(R.string.msg_set), ShadowToast.getTextOfLatestToast());
        assertTrue(waitFor(() -> activity.readySet));

        // Keeps the cached bytes and removes the file, so the Home set below finds no image. The
        // test expects msg_failed and no system wallpaper, then writes the same bytes back for the
        // steps that follow.
        byte[] image = Files.readAllBytes(cached(activity).toPath());
        cached(activity).delete();
        setDialog(activity).findViewById(R.id.Home).performClick();
        assertTrue(waitFor(() -> activity.getString(R.string.msg_failed).equals(ShadowToast.getTextOfLatestToast())));
        assertNull(wallpaperSet(FLAG_SYSTEM));
        Files.write(cached(activity).toPath(), image);

        // Lock alone: the lock bitmap appears while FLAG_SYSTEM stays null. Its height of 800 is
        // that of the full 400x800 served image, not of the 40x80 thumbnail.
        setDialog(activity).findViewById(R.id.Lock).performClick();
        assertTrue(waitFor(() -> wallpaperSet(FLAG_LOCK) != null));
        assertNull(wallpaperSet(FLAG_SYSTEM));
        assertEquals(800, wallpaperSet(FLAG_LOCK).getHeight());
        // The success toast is read only after 2.5 s more of looper time has run.
        later(2500);
        assertEquals(activity.getString(R.string.msg_success), ShadowToast.getTextOfLatestToast());

        setDialog(activity).findViewById(R.id.Home).performClick();
        assertTrue(waitFor(() -> wallpaperSet(FLAG_SYSTEM) != null));
        assertEquals(800, wallpaperSet(FLAG_SYSTEM).getHeight());

        // With the full-screen setting on, the bitmap is cut to the screen's size.
        activity.getSharedPreferences(SharedPref.PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(SharedPref.FULL_SCREEN, true).commit();
        // The preference was written with commit(), so it is stored before the Both tap reads it.
        // getRealSize gives the whole display, system bars included, and both new bitmaps must
        // match that size.
        Point screen = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(screen);
        setDialog(activity).findViewById(R.id.Both).performClick();
        // Both flags already hold 800-high bitmaps from the earlier steps. The wait is therefore
        // on the heights changing to the screen's, not on the bitmaps being non-null.
        assertTrue(waitFor(() -> wallpaperSet(FLAG_SYSTEM).getHeight() == screen.y && wallpaperSet(FLAG_LOCK).getHeight() == screen.y));
        assertEquals(screen.x, wallpaperSet(FLAG_SYSTEM).getWidth());
        assertEquals(screen.x, wallpaperSet(FLAG_LOCK).getWidth());
    }

    @Test
    public void cropOpensSetAsWallpaperWhichSetsAndFinishes() throws Exception {
        ActivityImageSlider activity = openReady(wallpaper("crop", "url", "a.jpg"));
        setDialog(activity).findViewById(R.id.crop).performClick();
        // The crop button starts ActivitySetAsWallpaper directly. Its WALLPAPER_IMAGE_URL extra
        // carries the cached file's path, not a web address.
        Intent intent = started(activity);
        assertEquals(new ComponentName(activity, ActivitySetAsWallpaper.class), intent.getComponent());
        assertEquals(cached(activity).getPath(), intent.getStringExtra("WALLPAPER_IMAGE_URL"));

        // The crop screen is built from the very intent the slider sent, so it reads the same
        // cached file.
        ActivitySetAsWallpaper crop = Robolectric.buildActivity(ActivitySetAsWallpaper.class, intent).setup().get();
        // Waits until layout has given the image view a height, and only then taps set.
        assertTrue(waitFor(() -> crop.findViewById(R.id.image).getHeight() > 0));
        crop.findViewById(R.id.set).performClick();
        // Read without waitFor: straight after the set tap, both flags are expected to hold the
        // 800-high full image, the toast is up and the screen is finishing.
        assertEquals(800, wallpaperSet(FLAG_SYSTEM).getHeight());
        assertEquals(800, wallpaperSet(FLAG_LOCK).getHeight());
        assertEquals(activity.getString(R.string.msg_success), ShadowToast.getTextOfLatestToast());
        assertTrue(crop.isFinishing());
    }

    @Test
    public void otherAppAndGifAreHandedOnWithTheirMimeType() throws Exception {
        ActivityImageSlider activity = openReady(wallpaper("other", "url", "a.jpg"));
        setDialog(activity).findViewById(R.id.Otherapp).performClick();
        // Otherapp goes through a chooser. chosen unwraps the ACTION_ATTACH_DATA intent inside it,
        // whose data is a content URI rather than a file path.
        Intent attach = chosen(activity);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/jpeg", attach.getType());
        assertEquals("content", attach.getData().getScheme());

        ActivityImageSlider gif = openReady(wallpaper("gif", "url", "c.gif"));
        later(1000);
        // A gif gets no options dialog: tapping set goes straight to the chooser, with the type
        // image/gif.
        gif.findViewById(R.id.setwall).performClick();
        Intent handed = chosen(gif);
        assertEquals(Intent.ACTION_ATTACH_DATA, handed.getAction());
        assertEquals("image/gif", handed.getType());

        // ENABLE_SET_WALLPAPER_WITH_OTHER_APPS is a static that outlives this test, so finally
        // puts it back even when the assertion fails. While it is off, the dialog still opens but
        // hides the Otherapp button.
        Config.ENABLE_SET_WALLPAPER_WITH_OTHER_APPS = false;
        try {
            assertEquals(View.GONE, setDialog(activity).findViewById(R.id.Otherapp).getVisibility());
        } finally {
            Config.ENABLE_SET_WALLPAPER_WITH_OTHER_APPS = true;
        }
    }
}
