/*
 * Holds one wallpaper's record as plain public fields. It is Serializable so it can travel in an
 * Intent or Bundle, and DBHelper stores each field as a column keyed by image_id.
 */
package com.telnorex.proanime_wallpapers.models;

import java.io.Serializable;

public class Wallpaper implements Serializable {

    public String image_id;
    /** "upload/NAME" on the wallpaper server, for type "upload". */
    public String image_upload;
    /** The full address, for type "url". */
    public String image_url;
    /** "upload" or "url". */
    public String type;
    public String resolution;
    /** "<number> <unit>", as "2.5 MB" or "300 KB". */
    public String size;
    public String mime;
    public int views;
    public int downloads;
    /** Comma-separated. */
    public String tags;
    public String category_name;
}
