/*
 * Sets the app theme before inflating the layout, then fills its single ImageView from a local
 * file path rather than a URL.
 */
package com.telnorex.proanime_wallpapers.activities;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.telnorex.proanime_wallpapers.R;
import com.telnorex.proanime_wallpapers.utilities.Tools;

import java.io.File;

/**
 * Shows the image file named by the "fullscreen" extra over the whole screen.
 */
public class FullScreenImageView extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tools.getTheme(this);
        setContentView(R.layout.activity_full_screen_image_view);
        ImageView image = findViewById(R.id.image);
        // Glide decodes on a background thread and sets the drawable later, so callers and tests
        // must wait for it.
        Glide.with(this).load(new File(getIntent().getStringExtra("fullscreen"))).into(image);
    }
}
