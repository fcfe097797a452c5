/*
 * Holds app-wide data in public static fields that any code in the process can fill and read. The
 * class has no methods, so nothing here synchronizes access, clears the lists or keeps the
 * parallel slide lists the same length. Every List starts empty. inferior, categoryAdapters,
 * myListAdapters, superior, temp_seach, tv_data and tv_epg start as null.
 */
package com.tallevex.data;

import androidx.leanback.widget.ArrayObjectAdapter;

import com.tallevex.movies.SerialMovie;

import java.util.ArrayList;
import java.util.List;

public class Containers {

    public static List<String> Wallpaer = new ArrayList<String>();

    public static List<String> slideTitle = new ArrayList<String>();

    public static List<String> slideTime = new ArrayList<String>();

    public static List<String> slideYear = new ArrayList<String>();

    public static List<String> slideFlag = new ArrayList<String>();

    public static List<String> slideGenero = new ArrayList<String>();

    public static List<String> slideType = new ArrayList<String>();

    public static List<String> slideRating = new ArrayList<String>();

    public static List<String> slideLink = new ArrayList<String>();

    public static List<String> slideCover = new ArrayList<String>();

    public static List<String> slideSyn = new ArrayList<String>();

    public static List<String> slideId  = new ArrayList<String>();

    public static List<String> slideTrailer = new ArrayList<String>();

    public static List<String> slidePos = new ArrayList<String>();

    public static  List<String> Categories = new ArrayList<String>();

    public static List<String> season_data = new ArrayList<String>();

    /**
     * Starts as an empty string, not null.
     */
    public static String actual_season = "";


    public static List<String> tv_videos_urls = new ArrayList<>();


    public static List<SerialMovie> inferior;
    public static List<ArrayObjectAdapter> categoryAdapters;
    public static List<ArrayObjectAdapter> myListAdapters;

    /**
     * This is a raw ArrayList, so its element type is not checked at compile time.
     */
    public static ArrayList superior;

    public static ArrayObjectAdapter temp_seach;


    public static String tv_data;
    public static String tv_epg;

}
