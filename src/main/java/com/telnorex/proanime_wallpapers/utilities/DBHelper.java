/*
 * Keeps favorite wallpapers in a local SQLite table whose columns mirror Wallpaper's fields, with
 * image_id as the primary key. SQLiteOpenHelper creates the table on the first database open. Add,
 * delete and lookup each open the database themselves, so callers need only a Context.
 */
package com.telnorex.proanime_wallpapers.utilities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telnorex.proanime_wallpapers.models.Wallpaper;

/**
 * The favorite wallpapers, one row each, keyed by image_id.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "wallpapers.db";
    private static final String TABLE_FAVORITES = "favorites";

    public DBHelper(Context context) {
        // This is schema version 1. Raising the number runs onUpgrade, which drops every stored
        // favorite and rebuilds an empty table.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_FAVORITES + " (image_id TEXT PRIMARY KEY, image_upload TEXT,"
                + " image_url TEXT, type TEXT, resolution TEXT, size TEXT, mime TEXT, views INTEGER,"
                + " downloads INTEGER, tags TEXT, category_name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVORITES);
        onCreate(db);
    }

    public void addOneFavorite(Wallpaper wallpaper) {
        ContentValues values = new ContentValues();
        values.put("image_id", wallpaper.image_id);
        values.put("image_upload", wallpaper.image_upload);
        values.put("image_url", wallpaper.image_url);
        values.put("type", wallpaper.type);
        values.put("resolution", wallpaper.resolution);
        values.put("size", wallpaper.size);
        values.put("mime", wallpaper.mime);
        values.put("views", wallpaper.views);
        values.put("downloads", wallpaper.downloads);
        values.put("tags", wallpaper.tags);
        values.put("category_name", wallpaper.category_name);
        // CONFLICT_REPLACE makes a second add of the same id overwrite the old row, so a favorite
        // is never stored twice.
        getWritableDatabase().insertWithOnConflict(TABLE_FAVORITES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteFavorites(Wallpaper wallpaper) {
        // Deleting an id that is not stored removes nothing and raises no error.
        getWritableDatabase().delete(TABLE_FAVORITES, "image_id = ?", new String[]{wallpaper.image_id});
    }

    public boolean isFavoritesExist(String image_id) {
        try (Cursor cursor = getReadableDatabase().query(TABLE_FAVORITES, new String[]{"image_id"},
                "image_id = ?", new String[]{image_id}, null, null, null)) {
            // moveToFirst is true only when at least one row matched; try-with-resources closes
            // the cursor.
            return cursor.moveToFirst();
        }
    }
}
