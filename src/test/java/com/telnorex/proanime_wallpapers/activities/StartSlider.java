/*
 * Opens the slider as a list screen would, on an upload wallpaper (id 1001, a.jpg) followed by a
 * url wallpaper (b.png), and prints what the screen shows. That covers the size, downloads and
 * resolution texts, the favourite star, the thumbnail, blur and main images, the cached file, the
 * latest snackbar and toast, and WallpaperServer's counts for 1001. It first waits for the main
 * image or a snackbar, then for the server to count a view. It reports by printing rather than
 * asserting, so the printed lines are its whole outcome.
 */
package com.telnorex.proanime_wallpapers.activities;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnorex.proanime_wallpapers.R;
import com.telnorex.proanime_wallpapers.models.Wallpaper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * Starts the app as its host does (README: the start command): the wallpaper server stand-in on a
 * folder of images, the slider opened with the intent a list screen sends, and what it shows.
 * Not part of the default test run.
 */
public class StartSlider extends SliderHost {

    @Test
    public void start() throws Exception {
        Wallpaper upload = wallpaper("1001", "upload", "a.jpg");
        ActivityImageSlider activity = open(0, upload, wallpaper("1002", "url", "b.png"));
        ImageView thumb = activity.findViewById(R.id.imgThumb);
        ImageView blur = activity.findViewById(R.id.blur_image);
        ImageView img = activity.findViewById(R.id.img);
        // True once the main image has a drawable or a snackbar shows, within about ten seconds.
        // False makes the printout report img as showing nothing.
        boolean ready = waitFor(() -> img.getDrawable() != null || snackbar(activity) != null);
        // The result is not checked: after about ten seconds without a counted view, the printout
        // simply shows views 0.
        waitFor(() -> server.views(upload.image_id) > 0);

        System.out.println("wallpaper " + upload.image_id + " (" + upload.image_upload + ")");
        System.out.println("size: " + ((TextView) activity.findViewById(R.id.size)).getText());
        System.out.println("downloads: " + ((TextView) activity.findViewById(R.id.downloads)).getText());
        System.out.println("resolution: " + ((TextView) activity.findViewById(R.id.resolution)).getText());
        // Prints red only when the star's drawable was created from ic_star_red. Any other
        // drawable prints white.
        System.out.println("star: " + (drawableOf(activity.findViewById(R.id.favorite)) == R.drawable.ic_star_red ? "red" : "white"));
        System.out.println("thumb shown: " + describe(thumb.getDrawable()) + ", blur shown: " + describe(blur.getDrawable()));
        System.out.println("img shows: " + (ready ? describe(img.getDrawable()) : "nothing"));
        File cached = cached(activity);
        // The cached path is printed even when the file is missing, with its length only when it
        // exists.
        System.out.println("cache file: " + cached + (cached.exists() ? ", " + cached.length() + " bytes" : ", missing"));
        System.out.println("snackbar: " + snackbar(activity) + ", toast: " + ShadowToast.getTextOfLatestToast());
        System.out.println("server counts for " + upload.image_id + ": views " + server.views(upload.image_id)
                + ", downloads " + server.downloads(upload.image_id));
    }

    private static String describe(Drawable drawable) {
        // Uses the drawable's intrinsic size, so a thumbnail and a full image print different
        // sizes.
        return drawable == null ? "nothing" : "an image of " + drawable.getIntrinsicWidth() + "x" + drawable.getIntrinsicHeight();
    }
}
