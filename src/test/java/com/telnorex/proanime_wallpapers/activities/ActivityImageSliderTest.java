/*
 * Drives ActivityImageSlider under Robolectric through SliderHost's helpers, checking what the
 * user sees and what reaches the test server. Each test opens a slider on one or more Wallpaper
 * records and waits for readySet or a drawable. It then checks the screen, the cache folder, the
 * favorites database, started intents, toasts and snackbars. The cases cover a fetch, reuse of a
 * cached file by stated size, failed and cut fetches, offline handling, favorites, the info
 * dialog, full screen, share, download, reload and close.
 */
package com.telnorex.proanime_wallpapers.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telnorex.proanime_wallpapers.R;
import com.telnorex.proanime_wallpapers.models.Wallpaper;
import com.telnorex.proanime_wallpapers.utilities.DBHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class ActivityImageSliderTest extends SliderHost {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Expected texts come from the resources rather than literals, so the checks follow any change
     * to the strings.
     */
    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Clearing the active network makes Tools.isNetworkAvailable return false, because it treats a
     * null NetworkInfo as offline.
     */
    private static void offline() {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    @Test
    public void opensUploadWallpaperFromServer() throws Exception {
        Wallpaper wallpaper = wallpaper("open-upload", "upload", "a.jpg");
        ActivityImageSlider activity = openReady(wallpaper);
        View screen = activity.getWindow().getDecorView();
        // The stats row shows the record's own values; downloads and resolution are the values
        // wallpaper() gives every record.
        assertEquals(wallpaper.size, text(screen, R.id.size));
        assertEquals("3", text(screen, R.id.downloads));
        assertEquals("400 x 800", text(screen, R.id.resolution));
        // The thumbnail and blur are expected right after openReady, while the full image and the
        // view count arrive later and are polled.
        assertNotNull(((ImageView) activity.findViewById(R.id.imgThumb)).getDrawable());
        assertNotNull(((ImageView) activity.findViewById(R.id.blur_image)).getDrawable());
        // The cache file sits under cacheDir, in the app_name folder's cache subfolder, named
        // after the last part of the upload path; its bytes must equal what the server sent.
        assertEquals(new File(activity.getCacheDir(), "ProAnime Wallpapers/cache/a.jpg"), cached(activity));
        assertArrayEquals(served("a.jpg"), Files.readAllBytes(cached(activity).toPath()));
        assertTrue(waitFor(() -> ((ImageView) activity.findViewById(R.id.img)).getDrawable() != null));
        assertTrue(waitFor(() -> server.views("open-upload") == 1));
    }

    @Test
    public void opensUrlWallpaperAtItsPosition() throws Exception {
        // Opened at position 1 of two records, only the second record is fetched and counted; the
        // first gets no view.
        ActivityImageSlider activity = open(1, wallpaper("open-url-0", "url", "a.jpg"), wallpaper("open-url-1", "url", "b.png"));
        assertTrue(waitFor(() -> activity.readySet));
        assertArrayEquals(served("b.png"), Files.readAllBytes(cached(activity).toPath()));
        assertTrue(waitFor(() -> ((ImageView) activity.findViewById(R.id.img)).getDrawable() != null));
        assertTrue(waitFor(() -> server.views("open-url-1") == 1));
        assertEquals(0, server.views("open-url-0"));
    }

    /** Puts length bytes (the served image, padded) in the cache where the slider looks for NAME. */
    private static File cache(String name, int length) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ProAnime Wallpapers/cache/" + name);
        file.getParentFile().mkdirs();
        // Arrays.copyOf pads the served bytes with zeros, or cuts them, to exactly length bytes,
        // so the cases differ only in file size.
        Files.write(file.toPath(), Arrays.copyOf(served(name), length));
        return file;
    }

    @Test
    public void cachedImageIsReusedOnlyWithinTenKilobytesOfStatedSize() throws Exception {
        Wallpaper wallpaper = wallpaper("cache", "url", "a.jpg");
        // With 1024 bytes to a KB, "50 KB" is 51200 bytes against 40960 on disk. That gap of
        // exactly 10240 still counts as a match, so the file keeps its length and is not fetched
        // again.
        File file = cache("a.jpg", 40 * 1024);
        wallpaper.size = "50 KB";
        ActivityImageSlider kilobytes = open(0, wallpaper);
        assertTrue(waitFor(() -> kilobytes.readySet));
        assertEquals(40 * 1024, file.length());

        // "1 MB" is 1048576 bytes and the file is 5000 bytes over, which is inside the margin, so
        // it is kept as it is.
        cache("a.jpg", 1024 * 1024 + 5000);
        wallpaper.size = "1 MB";
        ActivityImageSlider megabytes = open(0, wallpaper);
        assertTrue(waitFor(() -> megabytes.readySet));
        assertEquals(1024 * 1024 + 5000, file.length());

        // "51 KB" is 52224 bytes, 11264 more than the file and beyond the margin. The slider must
        // delete the file and show the error snackbar instead of becoming ready.
        cache("a.jpg", 40 * 1024);
        wallpaper.size = "51 KB";
        ActivityImageSlider mismatch = open(0, wallpaper);
        assertTrue(waitFor(() -> snackbar(mismatch) != null));
        assertEquals(string(R.string.msg_error), snackbar(mismatch));
        assertFalse(file.exists());
        assertFalse(mismatch.readySet);
    }

    @Test
    public void failedFetchShowsRetrySnackbarThatStartsAgain() throws Exception {
        // missing is where the full image for image_upload would be; it starts absent so the first
        // fetch fails.
        File missing = new File(folder, "upload/late.jpg");
        Wallpaper wallpaper = wallpaper("fail", "upload", "a.jpg");
        wallpaper.image_upload = "upload/late.jpg";
        // A thumbnail is copied in first so that only the full image fails.
        Files.copy(new File(folder, "upload/thumbs/a.jpg").toPath(), new File(folder, "upload/thumbs/late.jpg").toPath());
        try {
            ActivityImageSlider activity = open(0, wallpaper);
            assertTrue(waitFor(() -> snackbar(activity) != null));
            assertEquals(string(R.string.msg_error), snackbar(activity));
            assertFalse(activity.readySet);

            // Once the full image exists, pressing the snackbar's action must start the fetch
            // again and end ready.
            Files.copy(new File(folder, "upload/a.jpg").toPath(), missing.toPath());
            activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
            assertTrue(waitFor(() -> activity.readySet));
        } finally {
            // Both copies are removed in finally, so the shared folder is left as it was even when
            // an assertion fails.
            missing.delete();
            new File(folder, "upload/thumbs/late.jpg").delete();
        }
    }

    @Test
    public void cutDownloadKeepsNoFileAndShowsRetrySnackbar() throws Exception {
        byte[] image = served("a.jpg");
        // A raw socket server on an ephemeral loopback port lets the test declare a Content-Length
        // longer than the body it writes.
        try (ServerSocket cut = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            // The first answer (the blur) is whole; later bodies stop halfway and the connection closes.
            new Thread(() -> {
                // The loop ends once try-with-resources closes the socket at the end of the test:
                // accept then throws, and isClosed stops the loop.
                for (int request = 0; !cut.isClosed(); request++) {
                    try (Socket socket = cut.accept()) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                        // Skips the request line and headers up to the blank line that ends them.
                        while (!reader.readLine().isEmpty()) {
                        }
                        socket.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + image.length
                                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                        // Request 0 gets every byte and later requests get half, so the full-image
                        // fetch ends before the declared length.
                        socket.getOutputStream().write(image, 0, request == 0 ? image.length : image.length / 2);
                    } catch (IOException e) {
                        // closed at the end of the test
                    }
                }
            }).start();
            Wallpaper wallpaper = wallpaper("cut", "url", "a.jpg");
            wallpaper.image_url = "http://wallpapers.example:" + cut.getLocalPort() + "/upload/a.jpg";
            ActivityImageSlider activity = open(0, wallpaper);
            assertTrue(waitFor(() -> snackbar(activity) != null));
            assertEquals(string(R.string.msg_error), snackbar(activity));
            // No partial file may remain in the cache, and the slider must not become ready.
            assertFalse(cached(activity).exists());
            assertFalse(activity.readySet);
        }
    }

    @Test
    public void failedFetchWithoutNetworkSaysOffline() throws Exception {
        offline();
        Wallpaper wallpaper = wallpaper("offline", "url", "a.jpg");
        // With the network marked down and a fetch that fails, the snackbar must say msg_offline
        // rather than the generic error. No view is counted.
        wallpaper.image_url = "https://127.0.0.1/upload/none.jpg";
        ActivityImageSlider activity = open(0, wallpaper);
        assertTrue(waitFor(() -> snackbar(activity) != null));
        assertEquals(string(R.string.msg_offline), snackbar(activity));
        assertEquals(0, server.views("offline"));
    }

    @Test
    public void favoriteTogglesStoredStarAndDropsQuickSecondTap() throws Exception {
        Wallpaper wallpaper = wallpaper("fav", "upload", "a.jpg");
        ActivityImageSlider activity = open(0, wallpaper);
        ImageView star = activity.findViewById(R.id.favorite);
        DBHelper db = new DBHelper(activity);
        assertEquals(R.drawable.ic_star_white, drawableOf(star));

        // Each accepted tap follows 1000 ms of looper time; a tap right after an accepted one is
        // expected to be ignored.
        later(1000);
        star.performClick();
        assertTrue(db.isFavoritesExist("fav"));
        assertEquals(R.drawable.ic_star_red, drawableOf(star));
        assertEquals(string(R.string.favorite_added), ShadowToast.getTextOfLatestToast());
        // The second tap, with no time passed, must change nothing. A newly opened slider for the
        // same record reads the stored favorite and shows the red star.
        star.performClick();
        assertTrue(db.isFavoritesExist("fav"));
        assertEquals(R.drawable.ic_star_red, drawableOf(open(0, wallpaper).findViewById(R.id.favorite)));

        later(1000);
        star.performClick();
        assertFalse(db.isFavoritesExist("fav"));
        assertEquals(R.drawable.ic_star_white, drawableOf(star));
        assertEquals(string(R.string.favorite_removed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void infoDialogShowsValuesAndTagChips() throws Exception {
        Wallpaper wallpaper = wallpaper("info", "upload", "a.jpg");
        ActivityImageSlider activity = open(0, wallpaper);
        activity.findViewById(R.id.info).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        // Each row mirrors one field of the record built by wallpaper(): id, category, resolution,
        // size, mime, views and downloads.
        assertEquals("info", text(root, R.id.itemid));
        assertEquals("Anime", text(root, R.id.txt_category_name));
        assertEquals("400 x 800", text(root, R.id.txt_resolution));
        assertEquals(wallpaper.size, text(root, R.id.txt_size));
        assertEquals("image/jpg", text(root, R.id.txt_mime_type));
        assertEquals("7", text(root, R.id.txt_view_count));
        assertEquals("3", text(root, R.id.txt_download_count));
        RecyclerView tags = root.findViewById(R.id.recycler_view_tags);
        // The comma-separated tags become one AdapterTags chip each, in order; the chips appear
        // asynchronously, so their count is polled.
        assertTrue(waitFor(() -> tags.getChildCount() == 2));
        assertEquals("anime", ((TextView) tags.getChildAt(0)).getText().toString());
        assertEquals("night", ((TextView) tags.getChildAt(1)).getText().toString());
        assertEquals(View.VISIBLE, root.findViewById(R.id.lyt_tags).getVisibility());

        // With empty tags, the whole tags row is hidden, not just left empty.
        wallpaper.tags = "";
        ActivityImageSlider untagged = open(0, wallpaper);
        untagged.findViewById(R.id.info).performClick();
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.lyt_tags).getVisibility());
    }

    @Test
    public void imageTapOpensFullScreenOnceReady() throws Exception {
        ActivityImageSlider activity = open(0, wallpaper("full", "url", "a.jpg"));
        // Before the image is ready, a tap starts nothing.
        activity.findViewById(R.id.img).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        assertTrue(waitFor(() -> activity.readySet));
        activity.findViewById(R.id.img).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName(activity, FullScreenImageView.class), intent.getComponent());
        // Full screen receives the cached file's path, not the URL, and the test builds that
        // activity with the same intent to see it load.
        assertEquals(cached(activity).getPath(), intent.getStringExtra("fullscreen"));
        FullScreenImageView full = Robolectric.buildActivity(FullScreenImageView.class, intent).setup().get();
        assertTrue(waitFor(() -> ((ImageView) full.findViewById(R.id.image)).getDrawable() != null));
    }

    @Test
    public void shareHandsCachedFileToChooserOnceReadyAndOnline() throws Exception {
        ActivityImageSlider activity = open(0, wallpaper("share", "url", "b.png"));
        // Before the image is ready, share only shows the msg_set toast.
        shadowOf(activity).clickMenuItem(R.id.share);
        assertEquals(string(R.string.msg_set), ShadowToast.getTextOfLatestToast());

        assertTrue(waitFor(() -> activity.readySet));
        shadowOf(activity).clickMenuItem(R.id.share);
        // The chosen intent is expected to be ACTION_SEND with the PNG's MIME type and a content
        // Uri whose path keeps the cached file's name, as Tools.handOn builds it.
        Intent send = chosen(activity);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertTrue(uri.getPath().endsWith("/b.png"));

        // Offline, share is refused with alert_share even though the file is already cached.
        offline();
        shadowOf(activity).clickMenuItem(R.id.share);
        assertEquals(string(R.string.alert_share), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadSavesToPicturesThenCountsAndToasts() throws Exception {
        ActivityImageSlider activity = openReady(wallpaper("download", "upload", "a.jpg"));
        shadowOf(activity).clickMenuItem(R.id.downlaod);
        // Tools.downloadImageLegacy writes into Pictures under the app_name folder, keeping the
        // served file's name.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "ProAnime Wallpapers/a.jpg");
        long length = served("a.jpg").length;
        // The copy is written on a background thread, so its length is polled until it matches the
        // served file.
        assertTrue(waitFor(() -> saved.length() == length));
        // The download count is not sent at once; the server sees one download only after 5000 ms
        // of main looper time.
        assertEquals(0, server.downloads("download"));
        later(5000);
        assertTrue(waitFor(() -> server.downloads("download") == 1));
        assertEquals(string(R.string.snack_bar_saved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reloadFetchesCachedImageAgain() throws Exception {
        ActivityImageSlider activity = openReady(wallpaper("reload", "url", "a.jpg"));
        // Overwriting the cache with three bytes makes a refetch visible: reload must restore the
        // full length.
        Files.write(cached(activity).toPath(), new byte[]{1, 2, 3});
        shadowOf(activity).clickMenuItem(R.id.reload);
        long length = served("a.jpg").length;
        assertTrue(waitFor(() -> cached(activity).length() == length));
    }

    @Test
    public void closeFinishes() {
        ActivityImageSlider activity = open(0, wallpaper("close", "upload", "a.jpg"));
        activity.findViewById(R.id.close).performClick();
        assertTrue(activity.isFinishing());
    }
}
