/*
 * Gives the slider tests one shared setup. startServer writes a temporary folder of generated
 * images and starts WallpaperServer on it once per JVM. wallpaper and intent build the extras a
 * list screen sends, and open or openReady start ActivityImageSlider from them. Before each test
 * the SClick and FileProvider caches are cleared, and after it Glide is torn down, so no state
 * passes from one test to the next. Work that the app's background threads post reaches the paused
 * main looper only when a test idles it, which waitFor and later do.
 */
package com.telnorex.proanime_wallpapers.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.telnorex.proanime_wallpapers.models.Wallpaper;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import example.wallpapers.WallpaperServer;
import hk.ids.gws.android.sclick.SClick;

/**
 * The host's part for tests and the start example: the wallpaper server stand-in on a folder of
 * images made here, the intent a list screen sends, and waiting on Robolectric's paused main looper.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class SliderHost {

    /**
     * Static, so every test class in the JVM shares one folder and one server. startServer fills
     * both only on its first call.
     */
    static File folder;
    static WallpaperServer server;

    /** Starts the server once for the JVM, serving upload/NAME and upload/thumbs/NAME. */
    @BeforeClass
    public static void startServer() throws IOException {
        // @BeforeClass runs once for each subclass. This return makes later subclasses reuse the
        // server that is already running.
        if (server != null) {
            return;
        }
        folder = Files.createTempDirectory("wallpapers").toFile();
        new File(folder, "upload/thumbs").mkdirs();
        for (String name : new String[]{"a.jpg", "b.png", "c.gif"}) {
            // The format is the text after the first dot: a.jpg gives jpg and c.gif gives gif,
            // which ImageIO takes as format names.
            String format = name.substring(name.indexOf('.') + 1);
            // Full images are 400x800 and thumbnails 40x80, so a bitmap's height tells which one
            // was used.
            image(new File(folder, "upload/" + name), 400, 800, format);
            image(new File(folder, "upload/thumbs/" + name), 40, 80, format);
        }
        server = new WallpaperServer(folder);
    }

    /** An image whose left half is orange and right half blue. */
    static void image(File file, int width, int height, String format) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // With a width of 400, columns 0 to 199 are orange and 200 to 399 are blue.
                image.setRGB(x, y, x < width / 2 ? Color.ORANGE.getRGB() : Color.BLUE.getRGB());
            }
        }
        ImageIO.write(image, format, file);
    }

    /**
     * Each test starts with a new clock and new folders: forget the clicks and FileProvider's
     * folders of an earlier test.
     */
    @Before
    public void forgetEarlierTests() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(SClick.class, "lastPass")).clear();
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    @After
    public void tearDownGlide() {
        // Glide keeps one instance for the whole process. Tearing it down after each test makes
        // the next test's activity build a fresh one instead of reusing the last test's.
        Glide.tearDown();
    }

    /** Opens the slider on the wallpaper at position of the list. */
    static ActivityImageSlider open(int position, Wallpaper... wallpapers) {
        // setup() takes the activity through create, start, resume and visible, so its views are
        // in place when this returns, though the image may still be loading.
        return Robolectric.buildActivity(ActivityImageSlider.class, intent(position, wallpapers)).setup().get();
    }

    /** Opens the slider on one wallpaper and waits until its full image is cached and shown. */
    static ActivityImageSlider openReady(Wallpaper wallpaper) throws InterruptedException {
        ActivityImageSlider activity = open(0, wallpaper);
        // Fails the test if readySet is not true within waitFor's limit of about ten seconds.
        assertTrue(waitFor(() -> activity.readySet));
        return activity;
    }

    /** Lets ms pass on the main looper's clock, running what falls due. */
    static void later(long ms) {
        // The main looper is paused under Robolectric, so posted and delayed work runs only when a
        // test idles it. This moves the looper's clock and SystemClock forward and runs whatever
        // falls due, so click guards that read the clock see the time pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The cached full image of the wallpaper the slider shows. */
    static File cached(ActivityImageSlider activity) {
        // Built from the activity's fileDirectory and fileName fields, so it names the file
        // whether or not the file exists yet.
        return new File(activity.fileDirectory + "/" + activity.fileName);
    }

    static byte[] served(String name) throws IOException {
        // Reads the bytes straight from the served folder, the same bytes the server sends for
        // upload/NAME.
        return Files.readAllBytes(new File(folder, "upload/" + name).toPath());
    }

    /** A wallpaper of type "upload" or "url" for a served image NAME, its size as the list gives it. */
    static Wallpaper wallpaper(String id, String type, String name) {
        Wallpaper wallpaper = new Wallpaper();
        wallpaper.image_id = id;
        wallpaper.type = type;
        // Only one of the two is filled, chosen by type. An upload wallpaper gets the relative
        // path upload/NAME. A url wallpaper gets a full HTTPS address on the loopback host, which
        // WallpaperServer answers.
        wallpaper.image_upload = type.equals("upload") ? "upload/" + name : "";
        wallpaper.image_url = type.equals("url") ? "https://127.0.0.1/upload/" + name : "";
        // Matches the generated full images, 400 wide and 800 high.
        wallpaper.resolution = "400 x 800";
        // Whole kilobytes by integer division: a 2047-byte file gives "1 KB", and any file under
        // 1024 bytes gives "0 KB".
        wallpaper.size = new File(folder, "upload/" + name).length() / 1024 + " KB";
        // Taken from the extension, so a.jpg gives image/jpg and c.gif gives image/gif.
        wallpaper.mime = "image/" + name.substring(name.indexOf('.') + 1);
        wallpaper.views = 7;
        wallpaper.downloads = 3;
        wallpaper.tags = "anime,night";
        wallpaper.category_name = "Anime";
        return wallpaper;
    }

    /** The intent a list screen sends: the position and the bundled list. */
    static Intent intent(int position, Wallpaper... wallpapers) {
        Bundle bundle = new Bundle();
        // The array is copied into an ArrayList so that putSerializable can hold it. The list
        // travels under key.ARRAY_LIST inside the key.BUNDLE extra, next to POSITION_ID.
        bundle.putSerializable("key.ARRAY_LIST", new ArrayList<>(Arrays.asList(wallpapers)));
        return new Intent(RuntimeEnvironment.getApplication(), ActivityImageSlider.class)
                .putExtra("POSITION_ID", position)
                .putExtra("key.BUNDLE", bundle);
    }

    /** The text of the snackbar the screen shows, or null. */
    static String snackbar(Activity activity) {
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        // Null when no view with the snackbar text id is in the activity's views.
        return text == null ? null : text.getText().toString();
    }

    /** The drawable resource the view was given, as Robolectric records it. */
    static int drawableOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** Waits until the activity has started another, and returns that intent. */
    static Intent started(Activity activity) throws InterruptedException {
        // Peeks first, so that waiting does not use up the intent. getNextStartedActivity then
        // takes it off Robolectric's queue, so a later call sees the next start.
        assertTrue(waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The intent handed to the chooser that the activity started. */
    static Intent chosen(Activity activity) throws InterruptedException {
        // The activity itself started the chooser's intent. The intent meant for the chosen app is
        // that intent's EXTRA_INTENT.
        return started(activity).getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Runs the main looper until condition holds, for at most about ten seconds. */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds with a 20 ms sleep each give about ten seconds of real time, plus the time
        // that idling takes. The sleep lets the app's background threads make progress, and idle
        // then runs what they posted to the main looper. Returns false on time out, and callers
        // turn that into a failed assertion.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
