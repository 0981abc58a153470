/*
 * Displays one wallpaper picked from a list handed over by intent and lets the user favorite,
 * share, download or apply it. Loading runs as a callback chain: LoadThumb shows a preview, its
 * success starts LoadBlur, whose success starts loadWallpaper, which reuses a cache file of
 * matching size or downloads it, and setWallpapertoImageview then shows the file, loads ads and
 * sets readySet. Share, set-as-wallpaper and fullscreen read the cache path in fileDirectory and
 * fileName and wait for readySet. Load failures show a retry snackbar that restarts from
 * LoadThumb, and after a download or a WallpaperManager set an interstitial of the configured
 * AD_TYPE follows.
 */
package com.telnorex.proanime_wallpapers.activities;

import static com.telnorex.proanime_wallpapers.utilities.Config.ADMOB_INTERSTITIAL_UNIT_ID;
import static com.telnorex.proanime_wallpapers.utilities.Config.AD_STATUS;
import static com.telnorex.proanime_wallpapers.utilities.Config.AD_TYPE;
import static com.telnorex.proanime_wallpapers.utilities.Config.APPLOVIN_INTERSTITIAL_UNIT_ID;
import static com.telnorex.proanime_wallpapers.utilities.Config.BANNER_ON_IMAGE_SLIDER;
import static com.telnorex.proanime_wallpapers.utilities.Config.ENABLE_SET_WALLPAPER_WITH_OTHER_APPS;
import static com.telnorex.proanime_wallpapers.utilities.Config.INTERSTITIAL_ON_IMAGE_SLIDER;
import static com.telnorex.proanime_wallpapers.utilities.Config.UNITY_INTERSTITIAL_PLACEMENT_ID;
import static com.telnorex.proanime_wallpapers.utilities.Tools.createName;
import static com.telnorex.proanime_wallpapers.utilities.Tools.getAdRequest;
import static com.telnorex.proanime_wallpapers.utilities.Tools.getBytesFromFile;
import static com.telnorex.proanime_wallpapers.utilities.Tools.getJSONString;
import static com.telnorex.proanime_wallpapers.utilities.Tools.setGifWallpaper;
import static com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade;
import static com.bumptech.glide.request.RequestOptions.bitmapTransform;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telnorex.proanime_wallpapers.R;
import com.telnorex.proanime_wallpapers.adapters.AdapterTags;
import com.telnorex.proanime_wallpapers.models.Wallpaper;
import com.telnorex.proanime_wallpapers.utilities.Ads;
import com.telnorex.proanime_wallpapers.utilities.DBHelper;
import com.telnorex.proanime_wallpapers.utilities.SharedPref;
import com.telnorex.proanime_wallpapers.utilities.Tools;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager;
import com.beloo.widget.chipslayoutmanager.SpacingItemDecoration;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.snackbar.Snackbar;
import com.startapp.sdk.adsbase.StartAppAd;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

import hk.ids.gws.android.sclick.SClick;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.wasabeef.glide.transformations.BlurTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pausing, destroying and the back action all call checkStatusTask, which asks a still-running
 * image download to cancel; AsyncTask then skips onPostExecute for that task, so a cancelled
 * download shows neither the image nor the retry snackbar.
 */
public class ActivityImageSlider extends AppCompatActivity {

    /**
     * Overwritten in onCreate by items.get(position), so the list entry decides what is shown and
     * the separate key.EXTRA_OBJC extra has no lasting effect. The click handlers read this field
     * at the moment of the click.
     */
    Wallpaper wallpaper;
    public SharedPref sharedPref;
    /**
     * Index into items taken from the POSITION_ID extra, defaulting to 0 when the extra is
     * missing.
     */
    int position;
    Tools tools;
    DBHelper dbHelper;
    /**
     * Cache file for the current image, built in loadWallpaper from fileDirectory and fileName; it
     * stays null until loadWallpaper first passes its permission check, and the download task, the
     * reload action and onPostExecute test or delete it.
     */
    File fileWallpaper;
    /**
     * Cache folder and file name; other methods join them with "/" to reach the cached image, so
     * both stay empty strings until loadWallpaper has run.
     */
    public String fileDirectory = "";
    public String fileName = "";
    Ads ads;
    /**
     * Used purely as a busy indicator through setRefreshing; pulling is disabled in onCreate.
     */
    SwipeRefreshLayout lyt_spinner;
    CoordinatorLayout container;
    /**
     * Replaced in onCreate by the list from the key.BUNDLE extra; position indexes into it.
     */
    List<Wallpaper> items = new ArrayList<Wallpaper>();
    AdapterTags adapterTags;
    /**
     * Tags of the current wallpaper, split in FirstFavAndValue; adapterTags renders the same list
     * in the info dialog.
     */
    ArrayList<String> arrayListTags;
    /**
     * Becomes true in setWallpapertoImageview once the cached file is on screen and is not reset;
     * share, set-as-wallpaper and the fullscreen tap check it.
     */
    Boolean readySet = false;

    ImageButton btn_favorite;
    ImageButton info;
    ImageButton close;
    ImageButton set_wallpaper;
    TextView valueSize;
    TextView valueDownload;
    TextView valueResolution;
    ImageView image_slider;
    ImageView image_slider_thumb;
    ImageView blur_image;

    private StartAppAd startAppAd;

    /**
     * Holds the last DownloadFileFromURL started; CountTask instances are not kept, so
     * checkStatusTask cannot cancel them.
     */
    private AsyncTask mTask;

    private AdView adView;
    /**
     * Consecutive failed loads of the AppLovin interstitial; reset to 0 on a successful load and
     * used as the backoff exponent.
     */
    private int retryAttempt;
    /**
     * Loaded AdMob interstitial, or null when none has loaded, loading failed or it was already
     * shown; showInterstitialAd falls back to a toast when it is null.
     */
    private InterstitialAd adMobInterstitialAd;
    private com.facebook.ads.InterstitialAd facebookInterstitial;
    private MaxInterstitialAd maxInterstitialAd;
    /**
     * Set true just before the post-download ad is shown. The ad dismissal handlers read it: true
     * means toast the saved message, reload an ad and clear the flag; false means finish the
     * screen.
     */
    Boolean typeInterstitial = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tools.getTheme(this);
        setContentView(R.layout.activity_image_slider);

        // The bundle must hold a List<Wallpaper> under key.ARRAY_LIST and position must be a valid
        // index into it, or these lines throw before any view is set up.
        position = getIntent().getIntExtra("POSITION_ID", 0);
        wallpaper = (Wallpaper) getIntent().getSerializableExtra("key.EXTRA_OBJC");
        Bundle bundle = getIntent().getBundleExtra("key.BUNDLE");
        items = (List<Wallpaper>) bundle.getSerializable("key.ARRAY_LIST");
        wallpaper = items.get(position);

        blur_image = findViewById(R.id.blur_image);
        image_slider_thumb = findViewById(R.id.imgThumb);
        image_slider = findViewById(R.id.img);
        lyt_spinner = findViewById(R.id.refreshwallpaper);
        // The layout is kept only for its spinner; disabling it stops the user from pulling to
        // refresh while code toggles setRefreshing.
        lyt_spinner.setEnabled(false);
        container = findViewById(R.id.container);
        tools = new Tools(this);
        ads = new Ads(this);

        // Starts the loading chain before sharedPref and dbHelper exist; its Glide callbacks
        // arrive later and use the views, tools and ads created above.
        LoadThumb();

        btn_favorite = findViewById(R.id.favorite);
        info = findViewById(R.id.info);
        valueSize = findViewById(R.id.size);
        valueDownload = findViewById(R.id.downloads);
        valueResolution = findViewById(R.id.resolution);
        close = findViewById(R.id.close);
        set_wallpaper = findViewById(R.id.setwall);

        Toolbar toolbar = findViewById(R.id.toolbar2);
        setSupportActionBar(toolbar);

        sharedPref = new SharedPref(this);
        dbHelper = new DBHelper(this);

        // Both calls read dbHelper and tools, so they must stay after those are created;
        // loadViewed wires the buttons and FirstFavAndValue fills the size, download and
        // resolution labels.
        loadViewed(position);
        FirstFavAndValue();

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button shares the back path, which also asks a running download to
                // cancel.
                onBackPressed();
            }
        });

        // initialize Google AdMob sdk
        MobileAds.initialize(this, initializationStatus -> {
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.image_details_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        int id = item.getItemId();
        // Share needs the cached file (readySet) and a network connection; the URL built here only
        // names the shared file, while the bytes come from the cache. A type other than "upload"
        // or "url" does nothing but still returns true.
        if (id == R.id.share) {
            if (readySet) {
                if (tools.isNetworkAvailable()) {
                    if (wallpaper.type.equals("upload")) {
                        shareWallpaper("https://wallpapers.example//" + wallpaper.image_upload);
                    } else if (wallpaper.type.equals("url")) {
                        shareWallpaper(wallpaper.image_url);
                    }
                } else {
                    Tools.toastMessage(this, getResources().getString(R.string.alert_share));
                }
            } else {
                Tools.toastMessage(this, getResources().getString(R.string.msg_set));
            }
            return true;
        } else if (id == R.id.downlaod) {
            if (wallpaper.type.equals("url")) {
                downloadWallpaper(wallpaper.image_url);
            } else {
                downloadWallpaper("https://wallpapers.example//" + wallpaper.image_upload);
            }
            return true;
        } else if (id == R.id.reload) {
            // Reload deletes the cache file and calls loadWallpaper directly, skipping thumbnail
            // and blur, so the missing file forces a fresh download. When the file does not exist
            // nothing happens, and an exception, such as fileWallpaper still being null, is
            // swallowed.
            try {
                if (fileWallpaper.exists()) {
                    fileWallpaper.delete();
                    loadWallpaper();
                }
            } catch (Exception e) {
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Attaches the click handlers for favorite, set-as-wallpaper, info and the image itself; each
     * reads the wallpaper field when clicked.
     */
    private void loadViewed(final int position) {

        btn_favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // SClick.check is called with the same tag and 1000 ms window here and in the
                // set-wallpaper handler, so a false result drops the click and the two buttons are
                // throttled together.
                if (!SClick.check("sclick:button-click", 1000)) {
                    return;
                }
                // Toggles the database row, then favToggle queries the database again to pick the
                // star icon, so the icon reflects what was actually stored.
                if (dbHelper.isFavoritesExist(wallpaper.image_id)) {
                    dbHelper.deleteFavorites(wallpaper);
                    Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.favorite_removed));
                } else {
                    dbHelper.addOneFavorite(wallpaper);
                    Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.favorite_added));
                }
                favToggle(wallpaper);
            }
        });

        set_wallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!SClick.check("sclick:button-click", 1000)) {
                    return;
                }
                // Below Android 11 the storage permission is checked first; when it is missing the
                // system request is raised and the click is dropped, and a later grant restarts
                // LoadThumb rather than this action.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.R) {
                    if (!verifyPermissions()) {
                        return;
                    }
                }
                if (readySet) {
                    if (wallpaper.type.equals("url")) {
                        // Animated images are told apart only by a ".gif" suffix and go to setGif.
                        // Others on Android 7.0 and later get the target dialog, since
                        // WallpaperManager.setBitmap with a home or lock flag exists from that
                        // level; older versions apply directly through setWallpaper.
                        if (wallpaper.image_url.endsWith(".gif")) {
                            setGif(wallpaper.image_url);
                        } else {
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                                dialogOptionSetWallpaper(wallpaper.image_url);
                            } else {
                                setWallpaper(wallpaper.image_url);
                            }
                        }
                    } else {
                        // Same choice for uploaded images, with the URL built from the server base
                        // and image_upload; the URL serves at most for naming or MIME choice, the
                        // bytes come from the cache.
                        if (wallpaper.image_upload.endsWith(".gif")) {
                            setGif("https://wallpapers.example//" + wallpaper.image_upload);
                        } else {
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                                dialogOptionSetWallpaper("https://wallpapers.example//" + wallpaper.image_upload);
                            } else {
                                setWallpaper("https://wallpapers.example//" + wallpaper.image_upload);
                            }
                        }
                    }
                } else {
                    Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.msg_set));
                }

            }
        });

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog and RecyclerView are inflated on every tap, so the spacing
                // decoration is added once per fresh list and does not pile up.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ActivityImageSlider.this);
                View view = getLayoutInflater().inflate(R.layout.display_item_info, null);
                alertDialogBuilder.setView(view);
                final AlertDialog dialog = alertDialogBuilder.show();
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                TextView item_id = view.findViewById(R.id.itemid);
                TextView category_name = view.findViewById(R.id.txt_category_name);
                TextView resolution = view.findViewById(R.id.txt_resolution);
                TextView size = view.findViewById(R.id.txt_size);
                TextView mime_type = view.findViewById(R.id.txt_mime_type);
                TextView view_count = view.findViewById(R.id.txt_view_count);
                TextView download_count = view.findViewById(R.id.txt_download_count);
                LinearLayout tags = view.findViewById(R.id.lyt_tags);
                RecyclerView recycler_view_tags = view.findViewById(R.id.recycler_view_tags);

                ChipsLayoutManager chipsLayoutManager = ChipsLayoutManager.newBuilder(getApplicationContext())
                        .setOrientation(ChipsLayoutManager.HORIZONTAL)
                        .build();
                recycler_view_tags.addItemDecoration(
                        new SpacingItemDecoration(
                                getResources().getDimensionPixelOffset(R.dimen.chips_space),
                                getResources().getDimensionPixelOffset(R.dimen.chips_space)
                        ));
                recycler_view_tags.setLayoutManager(chipsLayoutManager);
                item_id.setText(wallpaper.image_id);
                category_name.setText(wallpaper.category_name);
                resolution.setText(wallpaper.resolution);
                size.setText(wallpaper.size);
                mime_type.setText(wallpaper.mime);
                view_count.setText(String.valueOf(wallpaper.views));
                download_count.setText(String.valueOf(wallpaper.downloads));
                recycler_view_tags.setAdapter(adapterTags);

                // An empty tags string still splits into one empty element in FirstFavAndValue, so
                // the tags row is hidden by this check rather than by an empty adapter; "red,blue"
                // would show two chips.
                if (wallpaper.tags.equals("")) {
                    tags.setVisibility(View.GONE);
                } else {
                    tags.setVisibility(View.VISIBLE);
                }

            }
        });

        image_slider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fullscreen opens the cached file path, not the remote URL, which is why it waits
                // for readySet.
                if (readySet) {
                    Intent fullscreen = new Intent(getApplicationContext(), FullScreenImageView.class);
                    fullscreen.putExtra("fullscreen", fileDirectory + "/" + fileName);
                    startActivity(fullscreen);
                }
            }
        });
    }

    /**
     * Reads the favorite state from the database on each call instead of keeping a flag, so the
     * star follows what the toggle stored.
     */
    private void favToggle(Wallpaper wallpaper) {
        if (dbHelper.isFavoritesExist(wallpaper.image_id)) {
            btn_favorite.setImageResource(R.drawable.ic_star_red);
        } else {
            btn_favorite.setImageResource(R.drawable.ic_star_white);
        }
    }

    /**
     * Fills the labels from the wallpaper object and, when online, sends a view_count request
     * whose reply changes nothing on screen. Tags split on commas without trimming: "red, blue"
     * gives "red" and " blue".
     */
    public void FirstFavAndValue() {
        favToggle(wallpaper);
        valueSize.setText(wallpaper.size);
        valueDownload.setText(String.valueOf(wallpaper.downloads));
        valueResolution.setText(wallpaper.resolution);
        if (tools.isNetworkAvailable()) {
            new CountTask().execute("https://wallpapers.example//api/api.php?action=view_count&id=" + wallpaper.image_id);
        }

        arrayListTags = new ArrayList(Arrays.asList(wallpaper.tags.split(",")));
        adapterTags = new AdapterTags(this, arrayListTags);
    }

    /**
     * First step of the loading chain. For uploads the thumbnail path uses the second
     * "/"-separated segment of image_upload, so "upload/abc.jpg" becomes "upload/thumbs/abc.jpg";
     * image_upload therefore needs at least one "/". Spaces are encoded as %20. Items of type
     * "url" have no thumbnail and go straight to LoadBlur.
     */
    private void LoadThumb() {

        lyt_spinner.setRefreshing(true);

        if (wallpaper.type.equals("upload")) {
            String path = "upload/thumbs/" + wallpaper.image_upload.split("/")[1];
            Glide.with(this)
                    .load("https://wallpapers.example//" + path.replace(" ", "%20"))
                    .transition(withCrossFade())
                    .addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                            showRetrySnackbar();
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                            LoadBlur();
                            return false;
                        }
                    })
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_transparent)
                    .into(image_slider_thumb);
        } else {
            LoadBlur();
        }
    }

    /**
     * Builds the blurred backdrop, from the full image for "url" items and from the thumbnail for
     * the rest, with BlurTransformation radius 25 and sampling 3. Its success is what starts
     * loadWallpaper, so a failing backdrop also blocks the full image.
     */
    private void LoadBlur() {
        String path;
        if (wallpaper.type.equals("url")) {
            path = wallpaper.image_url;
        } else {
            path = "https://wallpapers.example//upload/thumbs/" + wallpaper.image_upload.split("/")[1];
        }
        Glide.with(this)
                .load(path.replace(" ", "%20"))
                .transition(withCrossFade())
                .apply(bitmapTransform(new BlurTransformation(25, 3)))
                .addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                        showRetrySnackbar();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                        loadWallpaper();
                        return false;
                    }
                })
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.ic_transparent)
                .into(blur_image);
    }

    //load wallpaper
    public void loadWallpaper() {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.R) {
            if (!verifyPermissions()) {
                return;
            }
        }
        File directory = getCacheDir();
        File file = new File(directory, getApplicationContext().getString(R.string.app_name) + File.separator + "cache");
        fileDirectory = file.toString();
        if (!file.exists()) {
            file.mkdirs();
        }

        String imageURL;
        if (wallpaper.type.equals("url")) {
            imageURL = wallpaper.image_url;
        } else {
            imageURL = "https://wallpapers.example//" + wallpaper.image_upload;
        }
        fileName = imageURL.substring(imageURL.lastIndexOf('/') + 1, imageURL.length());
        fileWallpaper = new File(fileDirectory + "/" + fileName);

        // A missing file is downloaded; an existing one is accepted only if its size is within 10
        // KB of wallpaper.size. That string must read "<number> <unit>": "850 KB" gives 850, and
        // any unit other than KB is read as MB, so "1.2 MB" gives 1228.8.
        if (!fileWallpaper.exists()) {
            mTask = new DownloadFileFromURL().execute(imageURL);
        } else {
            double realsize;
            String[] parts = wallpaper.size.split(" ");
            if (parts[1].equals("KB")) {
                realsize = Double.parseDouble(parts[0]);
            } else {
                realsize = Double.parseDouble(parts[0]) * 1024;
            }
            // length()/1024 is long division before widening, so 870,900 bytes gives 850.0, inside
            // 840 to 860 for "850 KB" and shown at once; a mismatch deletes the file and offers
            // retry, which downloads it again.
            double size = fileWallpaper.length() / 1024;
            if (size >= realsize - 10 && size <= realsize + 10) {
                lyt_spinner.setRefreshing(false);
                setWallpapertoImageview();
            } else {
                try {
                    if (fileWallpaper.exists()) {
                        fileWallpaper.delete();
                        showRetrySnackbar();
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Final step: shows the cached file, then loads the banner and interstitial so ads wait for
     * the image, and sets readySet last, which unlocks share, set and fullscreen. Called from the
     * cache-hit branch and from DownloadFileFromURL.onPostExecute.
     */
    public void setWallpapertoImageview() {
        Glide.with(this)
                .load(new File(Uri.parse(fileDirectory + "/" + fileName).getPath()))
                .into(image_slider);
        ads.loadBanner(BANNER_ON_IMAGE_SLIDER);
        LoadInterstitial();
        readySet = true;
    }

    /**
     * Indefinite snackbar whose text, offline or generic error, follows current connectivity.
     * Retry restarts the whole chain from LoadThumb even when only the download failed, and each
     * failure shows a new snackbar.
     */
    private void showRetrySnackbar() {
        String message;
        if (!tools.isNetworkAvailable()) {
            message = getResources().getString(R.string.msg_offline);
        } else {
            message = getResources().getString(R.string.msg_error);
        }
        Snackbar snackbar = Snackbar.make(container, message, Snackbar.LENGTH_INDEFINITE);
        snackbar.setBackgroundTint(getResources().getColor(R.color.extraGrey));
        snackbar.setActionTextColor(getResources().getColor(R.color.light));
        snackbar.setAction(getResources().getString(R.string.option_retry), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoadThumb();
            }
        });
        snackbar.show();
    }

    /**
     * Returns false right after raising the request, so callers abandon their action; request code
     * 1 is the one onRequestPermissionsResult handles.
     */
    public Boolean verifyPermissions() {
        if (ActivityCompat.checkSelfPermission(ActivityImageSlider.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(ActivityImageSlider.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    LoadThumb();
                } else {
                    onBackPressed();
                }
        }

    }

    /**
     * Shares the cached file, not the remote one: Glide's download(...).submit() reads it in the
     * background and the listener hands its bytes to Tools.shareImage. imageURL only supplies the
     * file name. The MIME type comes from the suffix of image_upload or image_url, checked ".gif",
     * then ".png", else JPEG.
     */
    public void shareWallpaper(String imageURL) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.R) {
            if (!verifyPermissions()) {
                return;
            }
        }
        Glide.with(this)
                .download(new File(Uri.parse(fileDirectory + "/" + fileName).getPath()))
                .listener(new RequestListener<File>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<File> target, boolean b) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(File resource, Object o, Target<File> target, DataSource dataSource, boolean b) {
                        try {
                            if (wallpaper.image_upload.endsWith(".gif") || wallpaper.image_url.endsWith(".gif")) {
                                Tools.shareImage(
                                        ActivityImageSlider.this,
                                        getBytesFromFile(resource),
                                        createName(imageURL),
                                        "image/gif");
                            } else if (wallpaper.image_upload.endsWith(".png") || wallpaper.image_url.endsWith(".png")) {
                                Tools.shareImage(
                                        ActivityImageSlider.this,
                                        getBytesFromFile(resource),
                                        createName(imageURL),
                                        "image/png");
                            } else {
                                Tools.shareImage(
                                        ActivityImageSlider.this,
                                        getBytesFromFile(resource),
                                        createName(imageURL),
                                        "image/jpeg");
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Returning true marks the result handled, since submit() has no view
                        // target to receive it.
                        return true;
                    }
                }).submit();
    }

    /**
     * Saves the remote image through Tools.downloadImageLegacy. The name is the URL's last segment
     * without its final extension and the extension is taken from the last '.' of the whole URL,
     * e.g. ".../abc.png" gives "abc" and ".png"; the last segment therefore needs a '.'.
     */
    public void downloadWallpaper(String image_url) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.R) {
            if (!verifyPermissions()) {
                return;
            }
        }
        lyt_spinner.setRefreshing(true);
        String name = image_url.substring(image_url.lastIndexOf('/') + 1, image_url.length());
        name = name.substring(0, name.lastIndexOf('.'));
        Tools.downloadImageLegacy(
                ActivityImageSlider.this,
                name,
                image_url,
                image_url.substring(image_url.lastIndexOf(".")));
        // The follow-up runs on a fixed 5-second delay, not on download completion. It stops the
        // spinner, sets typeInterstitial so ad dismissal toasts the saved message instead of
        // closing, shows the ad for AD_TYPE (anything but admob, applovin or startapp goes to
        // Unity Ads) and sends the download_count request.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            lyt_spinner.setRefreshing(false);
            if (AD_TYPE.equals("admob")) {
                typeInterstitial = true;
                showInterstitialAd();
            } else if (AD_TYPE.equals("applovin")) {
                typeInterstitial = true;
                showInterstitialApplovinAd();
            } else if (AD_TYPE.equals("startapp")) {
                typeInterstitial = true;
                showStartAppInterstitialAd();
            } else {
                typeInterstitial = true;
                showUnityInterstitialAd();
            }
            new CountTask().execute("https://wallpapers.example//api/api.php?action=download_count&id=" + wallpaper.image_id);
        }, 5000);
    }

    /**
     * Like shareWallpaper, reads the cached file in the background and passes its bytes to
     * setGifWallpaper with the GIF MIME type; imageURL only names the file. No ad or spinner
     * change follows this path.
     */
    public void setGif(String imageURL) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.R) {
            if (!verifyPermissions()) {
                return;
            }
        }
        Glide.with(this)
                .download(new File(Uri.parse(fileDirectory + "/" + fileName).getPath()))
                .listener(new RequestListener<File>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<File> target, boolean b) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(File resource, Object o, Target<File> target, DataSource dataSource, boolean b) {
                        try {
                            if (wallpaper.image_upload.endsWith(".gif") || wallpaper.image_url.endsWith(".gif")) {
                                setGifWallpaper(
                                        ActivityImageSlider.this,
                                        getBytesFromFile(resource),
                                        createName(imageURL),
                                        "image/gif");
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                }).submit();
    }

    /**
     * Path for Android versions before 7.0: decodes the cached file and sets it with the
     * one-argument WallpaperManager.setBitmap; the BitmapDrawable cast expects a still image, and
     * GIFs are routed to setGif before this point. 2.5 s after success the configured interstitial
     * is shown with typeInterstitial left as it is, and when it is false an admob or applovin
     * dismissal closes the screen.
     */
    public void setWallpaper(String imageURL) {
        Glide.with(this)
                .load(new File(Uri.parse(fileDirectory + "/" + fileName).getPath()))
                .into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                        try {
                            WallpaperManager.getInstance(ActivityImageSlider.this).setBitmap(bitmap);
                            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                if (AD_TYPE.equals("admob")) {
                                    showInterstitialAd();
                                } else if (AD_TYPE.equals("applovin")) {
                                    showInterstitialApplovinAd();
                                } else if (AD_TYPE.equals("startapp")) {
                                    showStartAppInterstitialAd();
                                } else {
                                    showUnityInterstitialAd();
                                }
                            }, 2500);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
    }

    /**
     * Target dialog for Android 7.0 and later. Home, lock and both decode the cached file and call
     * WallpaperManager directly; crop hands the cached path to ActivitySetAsWallpaper; the
     * other-app option, visible only when ENABLE_SET_WALLPAPER_WITH_OTHER_APPS is set, passes
     * imageURL to setWallpaperFromOtherApp. Each choice dismisses the dialog and starts the
     * spinner first.
     */
    public void dialogOptionSetWallpaper(String imageURL) {
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.setwallpaper, null);
        alt_bld.setView(view);
        final AlertDialog alert = alt_bld.show();
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        RelativeLayout Home = view.findViewById(R.id.Home);
        RelativeLayout Lock = view.findViewById(R.id.Lock);
        RelativeLayout Both = view.findViewById(R.id.Both);
        RelativeLayout layout_crop = view.findViewById(R.id.crop);
        RelativeLayout otherapp = view.findViewById(R.id.Otherapp);

        if (ENABLE_SET_WALLPAPER_WITH_OTHER_APPS) {
            otherapp.setVisibility(View.VISIBLE);
        } else {
            otherapp.setVisibility(View.GONE);
        }

        // Home screen only, via FLAG_SYSTEM with backup allowed and no crop hint. With the
        // full-screen preference on, the bitmap is first center-cropped to the display size by
        // cropBitmapFromCenterAndScreenSize.
        Home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
                lyt_spinner.setRefreshing(true);
                Glide.with(ActivityImageSlider.this)
                        .load(new File(Uri.parse(fileDirectory + "/" + fileName).getPath()))
                        .into(new CustomTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                                        try {
                                            if (sharedPref.getIsFullScreen()) {
                                                WallpaperManager.getInstance(ActivityImageSlider.this)
                                                        .setBitmap(cropBitmapFromCenterAndScreenSize(bitmap), null, true, WallpaperManager.FLAG_SYSTEM);
                                            } else {
                                                WallpaperManager.getInstance(ActivityImageSlider.this)
                                                        .setBitmap(bitmap, null, true, WallpaperManager.FLAG_SYSTEM);
                                            }
                                            // After a successful set, waits 2.5 s, stops the
                                            // spinner and shows the interstitial; typeInterstitial
                                            // is left as it is, and when it is false an admob or
                                            // applovin dismissal finishes the screen with the
                                            // success toast.
                                            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                                lyt_spinner.setRefreshing(false);
                                                if (AD_TYPE.equals("admob")) {
                                                    showInterstitialAd();
                                                } else if (AD_TYPE.equals("applovin")) {
                                                    showInterstitialApplovinAd();
                                                } else if (AD_TYPE.equals("startapp")) {
                                                    showStartAppInterstitialAd();
                                                } else {
                                                    showUnityInterstitialAd();
                                                }
                                            }, 2500);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    lyt_spinner.setRefreshing(false);
                                                    Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.msg_failed));
                                                }
                                            });
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        lyt_spinner.setRefreshing(false);
                                        Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.msg_failed));
                                    }
                                });
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }
                        });
            }
        });
        // Lock screen only, via FLAG_LOCK; the crop choice, delay and ad follow-up match the home
        // option.
        Lock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
                lyt_spinner.setRefreshing(true);
                Glide.with(ActivityImageSlider.this)
                        .load(new File(Uri.parse(fileDirectory + "/" + fileName).getPath()))
                        .into(new CustomTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                                        try {
                                            if (sharedPref.getIsFullScreen()) {
                                                WallpaperManager.getInstance(ActivityImageSlider.this)
                                                        .setBitmap(cropBitmapFromCenterAndScreenSize(bitmap), null, true, WallpaperManager.FLAG_LOCK);
                                            } else {
                                                WallpaperManager.getInstance(ActivityImageSlider.this)
                                                        .setBitmap(bitmap, null, true, WallpaperManager.FLAG_LOCK);
                                            }
                                            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                                lyt_spinner.setRefreshing(false);
                                                if (AD_TYPE.equals("admob")) {
                                                    showInterstitialAd();
                                                } else if (AD_TYPE.equals("applovin")) {
                                                    showInterstitialApplovinAd();
                                                } else if (AD_TYPE.equals("startapp")) {
                                                    showStartAppInterstitialAd();
                                                } else {
                                                    showUnityInterstitialAd();
                                                }
                                            }, 2500);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    lyt_spinner.setRefreshing(false);
                                                    Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.msg_failed));
                                                }
                                            });
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        lyt_spinner.setRefreshing(false);
                                        Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.msg_failed));
                                    }
                                });
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }
                        });
            }
        });
        // Both screens: on Android 7.0 and later the one-argument setBitmap targets home and lock
        // together. Crop and follow-up match the other two options.
        Both.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
                lyt_spinner.setRefreshing(true);
                Glide.with(ActivityImageSlider.this)
                        .load(new File(Uri.parse(fileDirectory + "/" + fileName).getPath()))
                        .into(new CustomTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                                        try {
                                            if (sharedPref.getIsFullScreen()) {
                                                WallpaperManager.getInstance(ActivityImageSlider.this)
                                                        .setBitmap(cropBitmapFromCenterAndScreenSize(bitmap));
                                            } else {
                                                WallpaperManager.getInstance(ActivityImageSlider.this)
                                                        .setBitmap(bitmap);
                                            }
                                            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                                lyt_spinner.setRefreshing(false);
                                                if (AD_TYPE.equals("admob")) {
                                                    showInterstitialAd();
                                                } else if (AD_TYPE.equals("applovin")) {
                                                    showInterstitialApplovinAd();
                                                } else if (AD_TYPE.equals("startapp")) {
                                                    showStartAppInterstitialAd();
                                                } else {
                                                    showUnityInterstitialAd();
                                                }
                                            }, 2500);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    lyt_spinner.setRefreshing(false);
                                                    Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.msg_failed));
                                                }
                                            });
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        lyt_spinner.setRefreshing(false);
                                        Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.msg_failed));
                                    }
                                });
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }
                        });
            }
        });

        // The Glide load here only confirms that the cached file decodes; the drawable is dropped
        // and ActivitySetAsWallpaper receives the file path. No ad follows this option.
        layout_crop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
                lyt_spinner.setRefreshing(true);
                Glide.with(ActivityImageSlider.this)
                        .load(new File(Uri.parse(fileDirectory + "/" + fileName).getPath()))
                        .into(new CustomTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent = new Intent(getApplicationContext(), ActivitySetAsWallpaper.class);
                                        intent.putExtra("WALLPAPER_IMAGE_URL", fileDirectory + "/" + fileName);
                                        startActivity(intent);
                                        lyt_spinner.setRefreshing(false);
                                    }
                                });
                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        lyt_spinner.setRefreshing(false);
                                        Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.msg_failed));
                                    }
                                });
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }
                        });
            }
        });

        // The spinner starts before setWallpaperFromOtherApp runs its own permission check; that
        // method stops it in both of its Glide callbacks.
        otherapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
                lyt_spinner.setRefreshing(true);
                setWallpaperFromOtherApp(imageURL);
            }
        });

    }

    /**
     * Reads the cached file in the background and hands its bytes to
     * Tools.setWallpaperFromOtherApp. Unlike shareWallpaper, the MIME type follows imageURL's
     * suffix: ".gif", ".png", else JPEG. Both callbacks stop the spinner on the UI thread, and a
     * read failure shows the failure toast.
     */
    public void setWallpaperFromOtherApp(String imageURL) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.R) {
            if (!verifyPermissions()) {
                return;
            }
        }

        Glide.with(this)
                .download(new File(Uri.parse(fileDirectory + "/" + fileName).getPath()))
                .listener(new RequestListener<File>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<File> target, boolean b) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lyt_spinner.setRefreshing(false);
                                Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.msg_failed));
                            }
                        });
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(File resource, Object o, Target<File> target, DataSource dataSource, boolean b) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lyt_spinner.setRefreshing(false);
                                try {
                                    if (imageURL.endsWith(".gif")) {
                                        Tools.setWallpaperFromOtherApp(
                                                ActivityImageSlider.this,
                                                getBytesFromFile(resource),
                                                createName(imageURL),
                                                "image/gif");
                                    } else if (imageURL.endsWith(".png")) {
                                        Tools.setWallpaperFromOtherApp(
                                                ActivityImageSlider.this,
                                                getBytesFromFile(resource),
                                                createName(imageURL),
                                                "image/png");
                                    } else {
                                        Tools.setWallpaperFromOtherApp(
                                                ActivityImageSlider.this,
                                                getBytesFromFile(resource),
                                                createName(imageURL),
                                                "image/jpeg");
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        return true;
                    }
                }).submit();
    }

    /**
     * Preloads the interstitial only when INTERSTITIAL_ON_IMAGE_SLIDER is on and AD_STATUS is
     * "on". StartApp just gets its StartAppAd object here and Unity has no load step here. Without
     * a preload, showInterstitialAd and showInterstitialApplovinAd find nothing ready and fall
     * back to a toast.
     */
    public void LoadInterstitial() {
        if (INTERSTITIAL_ON_IMAGE_SLIDER && AD_STATUS.equals("on")) {
            if (AD_TYPE.equals("admob")) {
                loadInterstitialAd();
            } else if (AD_TYPE.equals("applovin")) {
                loadInterstitialAdApplovin();
            } else if (AD_TYPE.equals("startapp")) {
                startAppAd = new StartAppAd(this);
            }
        }
    }

    /**
     * Downloads the URL into fileDirectory/fileName, fields that loadWallpaper sets just before
     * execute. The connection asks for an uncompressed body so its Content-Length counts raw
     * bytes. Progress is computed, e.g. 512,000 of 1,024,000 bytes gives 50, but onProgressUpdate
     * does nothing with it.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... url) {
            int count;
            InputStream input = null;
            OutputStream output = null;
            try {
                URL url1 = new URL(url[0]);
                URLConnection connection = url1.openConnection();
                connection.setRequestProperty("Accept-Encoding", "identity");
                connection.connect();

                int lengthOfFile = connection.getContentLength();

                // The bytes come from a separate stream opened on the same URL; connection above
                // supplies only the request header and the content length.
                input = new BufferedInputStream(url1.openStream(), 8192);
                output = new FileOutputStream(fileDirectory + "/" + fileName);

                byte data[] = new byte[4096];

                long total = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    publishProgress("" + (int) ((total * 100) / lengthOfFile));
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
                // A body that ends before the stated length was cut off.
                if (lengthOfFile >= 0 && total != lengthOfFile) {
                    throw new IOException("Download ended after " + total + " of " + lengthOfFile + " bytes");
                }
            } catch (Exception e) {
                // On failure null is still returned and the partial file is deleted, so
                // onPostExecute, which decides only by whether the file exists, shows the error.
                Log.e("Error: ", e.getMessage());
                // fileWallpaper and the output stream name the same path, so this removes the
                // partial file.
                fileWallpaper.delete();
            } finally {
                try {
                    if (output != null) {
                        output.close();
                    }
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException e) {
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {

        }

        @Override
        protected void onPostExecute(String s) {
            // Stops the spinner and decides by whether the cache file now exists: present shows it
            // and unlocks the actions, absent offers retry. AsyncTask skips this method for a
            // cancelled task.
            lyt_spinner.setRefreshing(false);
            if (fileWallpaper.exists()) {
                setWallpapertoImageview();
            } else {
                showRetrySnackbar();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        checkStatusTask();
    }

    @Override
    protected void onPause() {
        super.onPause();
        checkStatusTask();
    }

    /**
     * Cancels a task only while it is RUNNING; a pending or finished task is left alone. Before
     * the first download mTask is null, and the resulting exception is swallowed by the empty
     * catch.
     */
    public void checkStatusTask() {
        try {
            //check if AsyncTask is running
            if (mTask.getStatus() == AsyncTask.Status.RUNNING) {
                mTask.cancel(true);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        checkStatusTask();
        finish();
    }

    /**
     * Scales the bitmap to cover the real display size, system bars included, keeping its aspect
     * ratio, then cuts out the centered screen-sized part. For a 1000x1000 bitmap on a 1080x2340
     * display the screen ratio 0.46 is below 1, so the bitmap becomes 2340x2340, gap x is 630 and
     * the crop is 1080x2340 from x 630.
     */
    private Bitmap cropBitmapFromCenterAndScreenSize(Bitmap bitmap) {
        float bitmap_width = bitmap.getWidth();
        float bitmap_height = bitmap.getHeight();

        Point point = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(point);

        // screen
        float screen_height = point.y;
        float screen_width = point.x;

        Log.i("TAG", "bitmap_width " + bitmap_width);
        Log.i("TAG", "bitmap_height " + bitmap_height);

        // bitmap and screen ratio
        float bitmap_ratio = bitmap_width / bitmap_height;
        float screen_ratio = screen_width / screen_height;

        Log.i("TAG", "bitmap_ratio " + bitmap_ratio);
        Log.i("TAG", "screen_ratio " + screen_ratio);

        // bitmap new size
        int bitmap_new_width = 0;
        int bitmap_new_height = 0;

        // A screen whose width-to-height ratio exceeds the bitmap's fixes the width to the screen
        // and lets the height overflow: 500x2000 (ratio 0.25) on 1080x2340 scales to 1080x4320 and
        // crops from y 990.
        if (screen_ratio > bitmap_ratio) {
            bitmap_new_width = (int) screen_width;
            bitmap_new_height = (int) (bitmap_new_width / bitmap_ratio);
        } else {
            bitmap_new_height = (int) screen_height;
            bitmap_new_width = (int) (bitmap_new_height * bitmap_ratio);
        }

        Bitmap bitmapResized = Bitmap.createScaledBitmap(
                bitmap,
                bitmap_new_width,
                bitmap_new_height,
                true);

        Log.i("TAG", "screenWidth " + screen_width);
        Log.i("TAG", "screenHeight " + screen_height);
        Log.i("TAG", "bitmapNewWidth " + bitmap_new_width);
        Log.i("TAG", "bitmapNewHeight " + bitmap_new_height);

        int bitmap_gap_x = (int) ((bitmap_new_width - screen_width) / 2);
        int bitmap_gap_y = (int) ((bitmap_new_height - screen_height) / 2);

        Log.i("TAG", "bitmapGapX " + bitmap_gap_x);
        Log.i("TAG", "bitmapGapY " + bitmap_gap_y);

        bitmap = Bitmap.createBitmap(
                bitmapResized,
                bitmap_gap_x, bitmap_gap_y,
                Math.round(screen_width), Math.round(screen_height));

        return bitmap;

    }

    /**
     * Static, so it keeps no reference to the activity. Fetches the given API URL through
     * getJSONString off the main thread and parses the reply's "result" array; nothing on screen
     * is updated from it. A null or empty reply is only logged, and malformed JSON is printed and
     * ignored.
     */
    private static class CountTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            return getJSONString(params[0]);
        }

        @Override
        protected void onPostExecute(String feed) {
            super.onPostExecute(feed);
            if (feed == null || feed.length() == 0) {
                Log.d("TAG", "no data found!");
            } else {
                try {
                    JSONObject json = new JSONObject(feed);
                    JSONArray jsonArray = json.getJSONArray("result");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Loads an AdMob interstitial and, once loaded, stores it with its callbacks. Dismissal after
     * a download toasts the saved message, preloads the next ad and clears typeInterstitial;
     * dismissal otherwise finishes the screen and toasts success. Clearing the field when the ad
     * shows keeps the same ad from being shown twice.
     */
    private void loadInterstitialAd() {
        InterstitialAd.load(this, ADMOB_INTERSTITIAL_UNIT_ID, getAdRequest(this), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                adMobInterstitialAd = interstitialAd;
                adMobInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        if (typeInterstitial) {
                            Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.snack_bar_saved));
                            loadInterstitialAd();
                            typeInterstitial = false;
                        } else {
                            finish();
                            Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.msg_success));
                        }
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        Log.d("Interstitial", "The ad failed to show.");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        adMobInterstitialAd = null;
                        Log.d("Interstitial", "The ad was shown.");
                    }
                });
                Log.i("Interstitial", "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Log.i("Interstitial", loadAdError.getMessage());
                adMobInterstitialAd = null;
                Log.d("Interstitial", "Failed load AdMob Interstitial Ad");
            }
        });
    }

    /**
     * AppLovin counterpart with the same dismissal rule in onAdHidden. Failed loads retry after
     * 2^min(6, attempt) seconds: 2 s, 4 s, 8 s and so on, staying at 64 s from the sixth failure
     * on; a failed display reloads at once.
     */
    private void loadInterstitialAdApplovin() {
        maxInterstitialAd = new MaxInterstitialAd(APPLOVIN_INTERSTITIAL_UNIT_ID, this);
        maxInterstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                retryAttempt = 0;
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                if (typeInterstitial) {
                    Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.snack_bar_saved));
                    maxInterstitialAd.loadAd();
                    typeInterstitial = false;
                } else {
                    finish();
                    Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.msg_success));
                }
            }

            @Override
            public void onAdClicked(MaxAd ad) {
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                // Interstitial ad failed to load, retry with exponential backoff (capped at 64 seconds)
                retryAttempt++;
                long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));

                new Handler().postDelayed(() -> maxInterstitialAd.loadAd(), delayMillis);
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                // Interstitial ad failed to display, load the next ad
                maxInterstitialAd.loadAd();
            }
        });
        maxInterstitialAd.loadAd();
    }

    /**
     * Shows the AdMob ad if one is loaded; otherwise only the toast matching typeInterstitial
     * appears and the flag keeps its value.
     */
    private void showInterstitialAd() {
        if (adMobInterstitialAd != null) {
            adMobInterstitialAd.show(ActivityImageSlider.this);
        } else {
            if (typeInterstitial) {
                Tools.toastMessage(this, getResources().getString(R.string.snack_bar_saved));
            } else {
                Tools.toastMessage(this, getResources().getString(R.string.msg_success));
            }
        }
    }

    /**
     * Shows the AppLovin ad only when it exists and is ready; otherwise the same toast fallback,
     * with typeInterstitial kept.
     */
    private void showInterstitialApplovinAd() {
        if (maxInterstitialAd != null && maxInterstitialAd.isReady()) {
            maxInterstitialAd.showAd();
        } else {
            if (typeInterstitial) {
                Tools.toastMessage(this, getResources().getString(R.string.snack_bar_saved));
            } else {
                Tools.toastMessage(this, getResources().getString(R.string.msg_success));
            }
        }
    }

    /**
     * The toast comes first and the StartApp ad 1.5 s later; typeInterstitial is cleared right
     * away and no dismissal callback is attached here, so this path does not close the screen.
     * startAppAd comes from LoadInterstitial.
     */
    private void showStartAppInterstitialAd() {
        if (typeInterstitial) {
            Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.snack_bar_saved));
            typeInterstitial = false;
        } else {
            Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.msg_success));
        }
        new Handler(Looper.getMainLooper()).postDelayed(() -> startAppAd.showAd(), 1500);
    }

    /**
     * Checks readiness of the Unity placement; when ready, toasts, clears typeInterstitial and
     * shows the ad 1.5 s later with an empty listener, so this path does not close the screen
     * either. When not ready only the toast and the flag reset happen.
     */
    private void showUnityInterstitialAd() {
        if (UnityAds.isReady(UNITY_INTERSTITIAL_PLACEMENT_ID)) {
            if (typeInterstitial) {
                Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.snack_bar_saved));
                typeInterstitial = false;
            } else {
                Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.msg_success));
            }
            new Handler(Looper.getMainLooper()).postDelayed(() -> UnityAds.show(this, UNITY_INTERSTITIAL_PLACEMENT_ID, new IUnityAdsShowListener() {
                @Override
                public void onUnityAdsShowStart(String s) {

                }

                @Override
                public void onUnityAdsShowClick(String s) {

                }

                @Override
                public void onUnityAdsShowComplete(String s, UnityAds.UnityAdsShowCompletionState unityAdsShowCompletionState) {

                }

                @Override
                public void onUnityAdsShowFailure(String s, UnityAds.UnityAdsShowError unityAdsShowError, String s1) {

                }
            }), 1500);
        } else {
            if (typeInterstitial) {
                Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.snack_bar_saved));
                typeInterstitial = false;
            } else {
                Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.msg_success));
            }
        }
    }
}
