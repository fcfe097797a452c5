package com.tallevex.helpers;

import android.util.Log;

import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.ArrayList;

/**
 * Fills static track lists shared with the player screens. Each call replaces the previous
 * results.
 */
public class Extractor {





    /**
     * The names and up lists receive identical values, so they stay index-aligned.
     */
    public static ArrayList cc_names = new ArrayList();
    public static ArrayList cc_up = new ArrayList();

    /**
     * The _pos lists are cleared by getExtract but never filled by it.
     */
    public static ArrayList cc_pos = new ArrayList();



    public static ArrayList audio_names = new ArrayList();
    public static ArrayList audio_up = new ArrayList();

    public static ArrayList audio_pos = new ArrayList();


    public static String default_language = "";
    public static String default_subtitle = "";




    public void getExtract(TrackGroupArray trackGroups) {



        //Limpiar todos los datos.
        cc_names.clear();
        cc_up.clear();

        audio_names.clear();
        audio_up.clear();

        audio_pos.clear();
        cc_pos.clear();

        for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {

            TrackGroup trackGroup = trackGroups.get(groupIndex);

            for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {

                // Every format must carry a MIME type and a language. A null in either throws.
                String MIME = trackGroup.getFormat(trackIndex).sampleMimeType;

                if (MIME.contains("audio")) {
                    audio_names.add(trackGroup.getFormat(trackIndex).language.toString());
                    audio_up.add(trackGroup.getFormat(trackIndex).language.toString());
                    Log.d("DEMOAUD",trackGroup.getFormat(trackIndex).language.toString());
                }else if(MIME.contains("tx3g") || MIME.contains("TX3G") ||  MIME.contains("ttml") || MIME.contains("TTML") || MIME.contains("subrip") || MIME.contains("SubRip")  ){
                    cc_names.add(trackGroup.getFormat(trackIndex).language.toString());
                    cc_up.add(trackGroup.getFormat(trackIndex).language.toString());

                    Log.d("DEMOSUB",trackGroup.getFormat(trackIndex).language.toString());

                }
            }
        }


    }


}
