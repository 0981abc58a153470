/*
 * Decodes the file whose path arrives in the WALLPAPER_IMAGE_URL extra and shows it scrolled
 * sideways. On the set button it turns the visible scroll range into bitmap columns, crops a
 * full-height strip and passes the strip to WallpaperManager.
 */
package com.telnorex.proanime_wallpapers.activities;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.telnorex.proanime_wallpapers.R;
import com.telnorex.proanime_wallpapers.utilities.Tools;

import java.io.IOException;

/**
 * The crop screen: the image of "WALLPAPER_IMAGE_URL" at the screen's height, scrolled sideways;
 * the set button makes the part in view the home and lock wallpaper.
 */
public class ActivitySetAsWallpaper extends AppCompatActivity {

    Bitmap bitmap;
    HorizontalScrollView scroll;
    ImageView image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme has to be set before setContentView, because views take their styling when
        // they are inflated.
        Tools.getTheme(this);
        setContentView(R.layout.activity_set_as_wallpaper);
        scroll = findViewById(R.id.scroll);
        image = findViewById(R.id.image);
        bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("WALLPAPER_IMAGE_URL"));
        image.setImageBitmap(bitmap);
        findViewById(R.id.set).setOnClickListener(view -> setWallpaper());
    }

    private void setWallpaper() {
        // The image is shown at the view's height, so the scale maps the part in view back to
        // the bitmap's pixels.
        float scale = (float) bitmap.getHeight() / image.getHeight();
        // Example: a 1200x1600 bitmap in an 800-pixel-high view gives scale 2, so scrollX 150 maps
        // to column 300. The cap at width-1 keeps at least one column for createBitmap.
        int left = Math.min(Math.round(scroll.getScrollX() * scale), bitmap.getWidth() - 1);
        // A 400-pixel-wide scroll view maps to 800 columns, here columns 300 to 1100. The cap
        // stops the crop from passing the bitmap's right edge.
        int width = Math.min(Math.round(scroll.getWidth() * scale), bitmap.getWidth() - left);
        try {
            WallpaperManager.getInstance(this).setBitmap(Bitmap.createBitmap(bitmap, left, 0, width, bitmap.getHeight()));
            Tools.toastMessage(this, getString(R.string.msg_success));
            // The screen closes only on success; after an IOException it stays open so the user
            // can try again.
            finish();
        } catch (IOException e) {
            Tools.toastMessage(this, getString(R.string.msg_failed));
        }
    }
}
