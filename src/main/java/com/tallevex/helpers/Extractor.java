/*
 * Scans an ExoPlayer TrackGroupArray and records the language of each audio track and each text
 * track in static lists. Because the lists are static, every instance shares them and each scan
 * replaces the previous results. Audio tracks are picked by "audio" in the MIME type. Text tracks
 * are picked only when the MIME type names tx3g, TTML or SubRip in the letter cases checked. The
 * _pos lists are cleared but not filled here, and the default_ fields are left as they are.
 */
package com.tallevex.helpers;

import android.util.Log;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.ArrayList;
import java.util.Objects;

public class Extractor {





    /**
     * cc_names and cc_up get the same values in the same order, as do audio_names and audio_up.
     */
    public static ArrayList cc_names = new ArrayList();
    public static ArrayList cc_up = new ArrayList();

    public static ArrayList cc_pos = new ArrayList();



    public static ArrayList audio_names = new ArrayList();
    public static ArrayList audio_up = new ArrayList();

    public static ArrayList audio_pos = new ArrayList();


    public static String default_language = "";
    public static String default_subtitle = "";




    /**
     * Results from an earlier call are gone as soon as this starts, because every list is cleared
     * first.
     */
    public void getExtract(TrackGroupArray trackGroups) {



        //Limpiar todos los datos.
        cc_names.clear();
        cc_up.clear();

        audio_names.clear();
        audio_up.clear();

        audio_pos.clear();
        cc_pos.clear();

        // Tracks are visited group by group, so each list keeps the order the tracks have in the
        // array.
        for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {

            TrackGroup trackGroup = trackGroups.get(groupIndex);

            for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {

                // Every format must carry a MIME type. A track with no language is listed as "und".
                String MIME = trackGroup.getFormat(trackIndex).sampleMimeType;

                // For example, "audio/mp4a-latm" goes to the audio lists, "application/x-subrip"
                // to the caption lists, and "text/vtt" to neither.
                if (MIME.contains("audio")) {
                    audio_names.add(Objects.toString(trackGroup.getFormat(trackIndex).language, C.LANGUAGE_UNDETERMINED));
                    audio_up.add(Objects.toString(trackGroup.getFormat(trackIndex).language, C.LANGUAGE_UNDETERMINED));
                    Log.d("DEMOAUD",Objects.toString(trackGroup.getFormat(trackIndex).language, C.LANGUAGE_UNDETERMINED));
                }else if(MIME.contains("tx3g") || MIME.contains("TX3G") ||  MIME.contains("ttml") || MIME.contains("TTML") || MIME.contains("subrip") || MIME.contains("SubRip")  ){
                    cc_names.add(Objects.toString(trackGroup.getFormat(trackIndex).language, C.LANGUAGE_UNDETERMINED));
                    cc_up.add(Objects.toString(trackGroup.getFormat(trackIndex).language, C.LANGUAGE_UNDETERMINED));

                    Log.d("DEMOSUB",Objects.toString(trackGroup.getFormat(trackIndex).language, C.LANGUAGE_UNDETERMINED));

                }
            }
        }


    }


}
