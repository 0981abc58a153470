/*
 * Gathers the static helpers the screens call, plus one instance method for network checks. All
 * stream reading goes through readAll. Share and set-as both write the bytes to a cache file and
 * pass its FileProvider Uri to a chooser through handOn; they differ only in the action and the
 * title. downloadImageLegacy runs on its own thread and only logs on failure.
 */
package com.telnorex.proanime_wallpapers.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdRequest;
import com.telnorex.proanime_wallpapers.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class Tools {

    private final Context context;

    public Tools(Context context) {
        this.context = context;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network, which counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void getTheme(Activity activity) {
        activity.setTheme(R.style.AppTheme);
    }

    public static void toastMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static AdRequest getAdRequest(Activity activity) {
        return new AdRequest.Builder().build();
    }

    /**
     * Reads the whole file into memory; the stream is closed even when reading throws.
     */
    public static byte[] getBytesFromFile(File file) throws IOException {
        try (InputStream input = new FileInputStream(file)) {
            return readAll(input);
        }
    }

    /**
     * The body of a GET on url, or null when it fails.
     */
    public static String getJSONString(String url) {
        try (InputStream input = new URL(url).openStream()) {
            // The body is decoded as UTF-8 whatever charset the server names. Any I/O failure
            // returns null, so callers must check for it.
            return new String(readAll(input), "UTF-8");
        } catch (IOException e) {
            Log.e("Tools", "GET " + url + " failed: " + e);
            return null;
        }
    }

    /**
     * The file name at the end of url.
     */
    public static String createName(String url) {
        // Takes everything after the last slash, so "upload/a.jpg" gives "a.jpg". With no slash,
        // lastIndexOf is -1 and the whole string comes back; a trailing slash gives an empty name.
        return url.substring(url.lastIndexOf('/') + 1);
    }

    public static void shareImage(Activity activity, byte[] bytes, String name, String mimeType) throws IOException {
        handOn(activity, bytes, name, mimeType, Intent.ACTION_SEND, "Share");
    }

    public static void setWallpaperFromOtherApp(Activity activity, byte[] bytes, String name, String mimeType) throws IOException {
        handOn(activity, bytes, name, mimeType, Intent.ACTION_ATTACH_DATA, "Set as");
    }

    /**
     * Hands the GIF to the apps that set image/gif wallpapers.
     */
    public static void setGifWallpaper(Activity activity, byte[] bytes, String name, String mimeType) throws IOException {
        // The mimeType passed in alone decides which apps the chooser lists.
        setWallpaperFromOtherApp(activity, bytes, name, mimeType);
    }

    /**
     * Writes bytes to a file of the cache folder and starts a chooser of the apps that take its
     * content Uri for action.
     */
    private static void handOn(Activity activity, byte[] bytes, String name, String mimeType, String action, String title) throws IOException {
        File folder = new File(activity.getCacheDir(), "shared");
        folder.mkdirs();
        // A file of the same name from an earlier share is overwritten by the write below.
        File file = new File(folder, name);
        try (OutputStream output = new FileOutputStream(file)) {
            output.write(bytes);
        }
        // The authority must match a FileProvider declared for this package whose paths cover the
        // cache's "shared" folder; otherwise getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
        Intent intent = new Intent(action);
        // ACTION_SEND expects the content in EXTRA_STREAM, while ACTION_ATTACH_DATA expects it as
        // the data. setDataAndType sets both data and type, whereas setType alone would clear the
        // data.
        if (action.equals(Intent.ACTION_SEND)) {
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType(mimeType);
        } else {
            intent.setDataAndType(uri, mimeType);
        }
        // Without this read grant, the chosen app could not open the content Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, title));
    }

    /**
     * Fetches url on a background thread into Pictures/app_name/name+extension, then has the
     * media scanner add it.
     */
    public static void downloadImageLegacy(Activity activity, String name, String url, String extension) {
        // The application context is used inside the thread so the activity is not held while the
        // download runs.
        Context context = activity.getApplicationContext();
        new Thread(() -> {
            File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    context.getString(R.string.app_name));
            folder.mkdirs();
            File file = new File(folder, name + extension);
            try (InputStream input = new URL(url).openStream(); OutputStream output = new FileOutputStream(file)) {
                output.write(readAll(input));
            } catch (IOException e) {
                Log.e("Tools", "download of " + url + " failed: " + e);
                return;
            }
            // This line runs only after a complete write; the scan makes the new file visible to
            // gallery apps.
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
        }).start();
    }

    private static byte[] readAll(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Copies in 8192-byte chunks until read returns -1 at the end of the stream; an empty
        // stream yields an empty array.
        byte[] buffer = new byte[8192];
        int count;
        while ((count = input.read(buffer)) != -1) {
            output.write(buffer, 0, count);
        }
        return output.toByteArray();
    }
}
