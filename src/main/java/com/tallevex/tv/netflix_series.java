/*
 * A full-screen series episode player for a TV remote. onCreate reads the episode data from the
 * launching intent and loads the subtitle style and the preferred audio and subtitle languages
 * from the local playconfig table. initPlayer then builds an ExoPlayer for a stream URL, with a
 * DefaultTrackSelector seeded from nowAudio and nowSub. Dialogs for subtitle track, audio track
 * and subtitle style change the selector or the subtitle view, and write the choice back to config
 * row "1". A chained timer reports the playback position through Request and moves to the next
 * episode near the end. processFinish rebuilds the player for a fetched episode, and the lifecycle
 * methods create or release the player depending on SDK level.
 */
package com.tallevex.tv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.CaptionStyleCompat;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.tallevex.adapters.language_adap;
import com.tallevex.adapters.subtitles_adap;
import com.tallevex.helpers.DBHelper;
import com.tallevex.helpers.DownloadImageTask;
import com.tallevex.helpers.Extractor;
import com.tallevex.helpers.Request;
import com.tallevex.helpers.Respuestas;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The Respuestas side receives Request replies in processFinish, where the "serie_ur" tag carries
 * a new episode stream. The OnKeyListener side consumes nothing. Most state is held in static
 * fields shared by the listeners, the dialogs and the ReportTime task.
 */
public class netflix_series extends Activity implements View.OnKeyListener, Respuestas{
    PlayerView playerView;
    /**
     * Static so that ReportTime, the dialogs and dispatchKeyEvent reach the current instance.
     * releasePlayer sets it to null, and initPlayer replaces it each time it runs.
     */
    public static SimpleExoPlayer player;
    int currentWindow = 0;
    /**
     * Resume point in seconds. initPlayer multiplies it by 1000 for seekTo, releasePlayer stores
     * the live position here, and processFinish sets it from the server reply.
     */
    Double playbackPosition = 0.0;
    boolean playWhenReady = true;
    Activity activity;
    private Timer mReport;
    /**
     * Sent as the sourceId parameter of every history report.
     */
    public static String sourceID ="";
    private Timer reportTimer;
    /**
     * cap identifies the episode being played. It is sent as the cap report parameter and is
     * replaced by element 3 of the episode data when the previous or next button is used.
     */
    public static String _time="", t2 = "", cap="";
    public static String tipo = "";
    DefaultTrackSelector trackSelector;
    MappingTrackSelector loc;
    /**
     * Indexes 0 to 3 into subColors and subSizes. showAlertDialogButtonClicked uses them to choose
     * which radio button starts checked.
     */
    public static Integer actualColor, actualSize;

    /**
     * Created on the main thread, so ReportTime posts its work through it to touch the player and
     * views from that thread. onPause and onStop drop any posts still queued.
     */
    private final Handler mHandler = new Handler();
    ExoTrackSelection.Factory tSelec;
    /**
     * The subtitle style now in use. nowSubColor is an ARGB int and nowSubSize is a pixel size.
     * nowSubBgColor is only ever set to 0, which is transparent.
     */
    public static  Integer nowSubColor, nowSubBgColor, nowSubSize;
    /**
     * Four subtitle choices each. Color index 3 holds -1, which as ARGB is opaque white. Sizes are
     * in pixels, because changeSubtitle applies them with COMPLEX_UNIT_PX.
     */
    public static Integer[] subColors, subSizes;
    public static Cursor Config;
    public static SQLiteDatabase db;
    /**
     * Preferred audio and subtitle language codes. They are passed to the track selector in
     * initPlayer, onStart and onResume, and are persisted by updateAudioSubDefault.
     */
    public static String  nowAudio, nowSub;
    //Fullscreen size
    public static Integer heightFull;
    /**
     * Toggled between 100 and 0 by the menu key in dispatchKeyEvent, which uses it to decide
     * whether to mute or unmute.
     */
    public static Integer volume = 100;

    public static ImageButton audio, cc, exo_pause, exo_play, configSub, prevE_b, nextE_b, next_b, prev_b;
    public static TextView lblSubtitle,lblLanguage,lblpause,lblplay,generosControl,yearControl, lblBack, lblNext, lblBeforeEpi, lblAfterEpisode, lblconfigSub;
    public static ImageView poster1, poster2, poster3, poster4, poster5;
    public static RelativeLayout recomended1, recomended2, recomended3, recomended4, recomended5;
    public static ConstraintLayout movieRecommended;
    /**
     * Start position in seconds from the intent extra "pos". It is 0.1 when the extra is absent,
     * which seekTo truncates to 0 ms.
     */
    public static double last_position = 0.0;
    //Determine video state
    public static String state ="0";
    /**
     * 1 while minimizePlayerSize has shrunk the player to show recommendations, and 0 after
     * retorePlayerSize.
     */
    public static Integer stateSimilarySearch = 0;

    /**
     * An episode id of "0" means there is no next or previous episode, and its button click then
     * does nothing. The *Data strings are JSON arrays read in this order: season, episode number,
     * episode name, cap.
     */
    public static String time_ex="0",  time_ex2="0", controlGenre, controlYear, nextEpi = "0", nextEpiData = "0",  prevEpi = "0", prevEpiData = "0";

    /**
     * Sets up views, the subtitle config and listeners, and does not create the player. Creating
     * it is left to onStart on API 24 and later, or to onResume on older releases.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //View UI
        setContentView(R.layout.activity_netflix_series);
        // Stops the TV from sleeping while a video plays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //Getting display metrics
        DisplayMetrics display = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(display);

        // The full display height in pixels, which retorePlayerSize uses to return the player to
        // full screen.
        heightFull = display.heightPixels;
        String title = getIntent().getStringExtra("title");
        String cover = getIntent().getStringExtra("img");
        // tipo, sourceID and cap become the query parameters of the history report built in
        // ReportTime.
        tipo = getIntent().getStringExtra("tipo");
        sourceID = getIntent().getStringExtra("sourceID");
        cap = getIntent().getStringExtra("cap");

        last_position = getIntent().getDoubleExtra("pos", 0.1);

        controlGenre = getIntent().getStringExtra("generos");
        controlYear = getIntent().getStringExtra("year");
        nextEpi = getIntent().getStringExtra("nextEpi");
        nextEpiData = getIntent().getStringExtra("nextEpiData");
        prevEpi = getIntent().getStringExtra("prevEpi");
        prevEpiData = getIntent().getStringExtra("prevEpiData");


        try{
            playbackPosition = last_position;
        }catch(Exception e){
            playbackPosition = 0.0;
        }
        // Final so the episode button listeners can set the new episode's name on this view.
        final TextView title_txv = this.findViewById(R.id.title_ep);
        title_txv.setText(title);

        //Loading Cover
        ImageView imageView = findViewById(R.id.cover_exo);
        // Subtitle color choices. Indexes 0 to 2 come from app color resources, and index 3 is -1,
        // white. The radio mapping in the style dialog is green 0, red 1, yellow 2, white 3.
        subColors = new Integer[4];
        subColors[0] = getResources().getColor(R.color.colorAccent);
        subColors[1] = getResources().getColor(R.color.ic_launcher_background);
        subColors[2] = getResources().getColor(R.color.selected_background);
        //White default
        subColors[3] = -1;
        //Sizes
        subSizes = new Integer[4];
        // Sizes in pixels for small, medium, large and extra large. The radio mapping is small 50,
        // medium 65, large 85, extra large 100.
        subSizes[0] =  50;
        subSizes[1] =  65;
        subSizes[2] =  85;
        subSizes[3] = 100;

        //Print Configs
        db = new DBHelper(netflix_series.this).getWritableDatabase();
        Config = DBHelper.getConfigPlay(db);

        //Check if the table is empty
        if(!Config.moveToFirst()){
            DBHelper.insertConfigPlay(db, Integer.toString(subColors[2]), Integer.toString(subSizes[1]), "");
            Config.close();
            Config = db.rawQuery("SELECT * FROM playconfig ORDER BY _id DESC LIMIT 1", null);
        }

        // Column 1 holds the color and column 2 the size, both read as ints. The language columns
        // are looked up by name and can be null or empty, which the checks below turn into "es".
        if(Config.moveToFirst()){
            nowSubColor = Config.getInt(1);
            nowSubSize = Config.getInt(2);
            nowSubBgColor = 0;
            nowAudio = Config.getString(Config.getColumnIndex("audioDefault"));
            nowSub = Config.getString(Config.getColumnIndex("subDefault"));
        }else{
            nowSubColor = subColors[2];
            nowSubSize = 65;
            nowSubBgColor = 0;
            nowAudio = "en";
            nowSub = "es";
        }
        Config.close();

        if(nowAudio == null || nowAudio.equals("")){
            nowAudio = "es";
        }

        if(nowSub == null || nowSub.equals("")){
            nowSub = "es";
        }
       //Setting actual subcolor
        //Color
        if(nowSubColor.toString().contains(subColors[0].toString())){
            actualColor = 0;
        }else if(nowSubColor.toString().contains(subColors[1].toString())){
            actualColor = 1;
        }else if(nowSubColor.toString().contains(subColors[2].toString())){
            actualColor = 2;
        }else if(nowSubColor == -1){
            actualColor = 3;
        }else{
            actualColor = 2;
        }

        //Size
        if(nowSubSize.toString().equals(subSizes[0].toString())){
            actualSize = 0;
        }else if(nowSubSize.toString().equals(subSizes[1].toString())){
            actualSize = 1;
        }else if(nowSubSize.toString().equals(subSizes[2].toString())){
            actualSize = 2;
        }else if(nowSubSize.toString().equals(subSizes[3].toString())){
            actualSize = 3;
        }else{
            actualSize = 2;
        }

        generosControl = findViewById( R.id.generocontrol );
        yearControl = findViewById( R.id.yearcontrol );
        generosControl.setText( controlGenre );
        yearControl.setText( controlYear );

        lblSubtitle = findViewById( R.id.lblSubtitles );
        lblLanguage = findViewById( R.id.lblLanguage );
        lblNext = findViewById( R.id.lblNext );
        lblBack = findViewById( R.id.lblBack );
        lblpause = findViewById( R.id.lblpause );
        lblplay = findViewById( R.id.lblplay );
        lblBeforeEpi = findViewById( R.id.lblBeforeEpi );
        lblAfterEpisode = findViewById( R.id.lblAfterEpisode );
        lblconfigSub = findViewById( R.id.lblconfigsub );
        prev_b = findViewById(R.id.exo_rew);
        next_b = findViewById(R.id.exo_ffwd);
        prevE_b = findViewById(R.id.exo_prevE);
        nextE_b = findViewById(R.id.exo_nextE);
        exo_pause = findViewById( R.id.exo_pause );
        exo_play = findViewById( R.id.exo_play );
        configSub = findViewById( R.id.settingSTR );

        // Every caption label starts hidden. The focus listeners below show a label with a
        // slide-up animation while its button has focus and hide it when focus leaves.
        lblpause.setVisibility( View.INVISIBLE );
        lblplay.setVisibility( View.INVISIBLE );
        lblLanguage.setVisibility( View.INVISIBLE );
        lblSubtitle.setVisibility( View.INVISIBLE );
        lblNext.setVisibility( View.INVISIBLE );
        lblBack.setVisibility( View.INVISIBLE );
        lblconfigSub.setVisibility( View.INVISIBLE );
        lblBeforeEpi.setVisibility( View.INVISIBLE );
        lblAfterEpisode.setVisibility( View.INVISIBLE );

        poster1 = findViewById(R.id.poster1);
        poster2 = findViewById(R.id.poster2);
        poster3 = findViewById(R.id.poster3);
        poster4 = findViewById(R.id.poster4);
        poster5 = findViewById(R.id.poster5);

        recomended1 = findViewById(R.id.recomended1);
        recomended2 = findViewById(R.id.recomended2);
        recomended3 = findViewById(R.id.recomended3);
        recomended4 = findViewById(R.id.recomended4);
        recomended5 = findViewById(R.id.recomended5);

        movieRecommended =  findViewById( R.id.movieRecommended2 );

        // The cover image is fetched asynchronously into the placeholder view shown over the
        // player.
        new DownloadImageTask(imageView).execute(cover);

        //CC
        cc = findViewById( R.id.cc );
        // Pauses playback and builds a list with one more row than the subtitle names Extractor
        // holds. Row 0 is "Desactivado", and row i takes entry i-1; for example, two tracks give 3
        // rows, with rows 1 and 2 showing tracks 0 and 1.
        cc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Pausing video
                player.setPlayWhenReady( false );

                //data for alert

                Extractor ext = new Extractor();
                int ln = ext.cc_names.size()+1;
                int j = 0;
                String [] subtitulos_disp = new String[ln];
                String [] subtitulos_lang = new String[ln];
                Integer [] subtitulos_img = new Integer[ln];

                subtitulos_disp[0] = "Desactivado";
                subtitulos_lang[0] = "Desactivado";
                subtitulos_img[0] =R.drawable.disabled ;

                for(int i = 1; i < ln; i++) {

                    subtitulos_disp[i] = ext.cc_names.get(j).toString();
                    subtitulos_lang[i] = ext.cc_up.get(j).toString();

                    // Only spa/es and eng/en codes get a flag icon. Any other code leaves that
                    // Integer slot null when the array is handed to the adapter.
                    if (ext.cc_up.get(j).toString().equals("spa") || ext.cc_up.get(j).toString().equals("es")){
                        subtitulos_img[i] = R.drawable.spa;
                    }else if (ext.cc_up.get(j).toString().equals("eng") || ext.cc_up.get(j).toString().equals("en")){
                        subtitulos_img[i] = R.drawable.eng;
                    }

                    j++;
                }

                //Subtitle selection dialog
                final Dialog dialog = new Dialog(netflix_series.this);
                dialog.setContentView(R.layout.cc_dialog);
                dialog.setTitle("Subtítulos");

                //Data for ListView
                final subtitles_adap adapter = new subtitles_adap( netflix_series.this, subtitulos_disp, subtitulos_lang, subtitulos_img, dialog, trackSelector );

                //List subs
                subtitles_adap.actual = nowSub;//user selected

                ListView lst_subt = dialog.findViewById( R.id.list );
                // Clearing first and then setting the adapter binds the new dialog's list to fresh
                // arrays.
                lst_subt.setAdapter( null );
                lst_subt.setAdapter( adapter );



                lst_subt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // Row 0 turns text off by preferring the language "none" and disabling
                        // tracks flagged default. nowSub and the database are left as they were,
                        // so the next initPlayer prefers the old language again.
                        if (position==0) {
                            subtitles_adap.actual = "Desactivado";
                            DefaultTrackSelector.Parameters parameters = trackSelector.getParameters()
                                    .buildUpon()
                                    .setMaxVideoSizeSd()
                                    .setPreferredTextLanguage( "none" )
                                   .setDisabledTextTrackSelectionFlags( C.SELECTION_FLAG_DEFAULT )
                                    .build();
                            trackSelector.setParameters( parameters );

                        } else {
                            // nowSub keeps the row's language code, which is persisted and later
                            // passed to setPreferredTextLanguage in initPlayer.
                            subtitles_adap.actual = subtitulos_lang[position].toString();
                            String preferredTextLanguage = subtitulos_lang[position].toString();

                            //storing in local
                            nowSub = subtitles_adap.actual;
                            //Set default subs
                            DBHelper.updateAudioSubDefault(db, "1", nowAudio, nowSub);

                            // Parameters are rebuilt from the selector's current ones, so other
                            // settings are kept, with the SD size cap applied again. Changing the
                            // preferred language makes the selector re-pick the text track on the
                            // playing media.
                            DefaultTrackSelector.Parameters parameters = trackSelector.getParameters()
                                    .buildUpon()
                                    .setMaxVideoSizeSd()
                                    .setPreferredTextLanguage( preferredTextLanguage )

                                    .build();
                            trackSelector.setParameters( parameters );
                        }

                        Extractor ext = new Extractor();

                        //Replaying video
                        player.setPlayWhenReady( true );

                        //Ending dialog
                        dialog.cancel();
                    }
                } );

                //Showing options
                dialog.show();

                //Listener for canceling modal
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey( DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                        //Return player
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            // Playback resumes and the key is consumed
                            // so the activity does not close.
                            player.setPlayWhenReady( true );
                            dialog.cancel();
                            return true;
                        }
                        // Keys other than back are not consumed, so the list can still be
                        // navigated and selected with the D-pad.
                        return false;
                    }
                });

            }
        });

        // The same focus pattern as every control below: the matching caption label slides up
        // while focused and is hidden when focus moves away.
        cc.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    Animation slideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
                    lblSubtitle.setVisibility(View.VISIBLE);
                    lblSubtitle.startAnimation(slideUp);
                }else{
                    lblSubtitle.setVisibility( View.INVISIBLE);
                }
            }
        });

        //Audio
        audio = findViewById( R.id.audio );
        // Works like the subtitle dialog, but over Extractor's audio names and codes. Row 0 shows
        // "Predeterminado" and carries the code "Desactivado". The code "und" gets the English
        // flag as well as eng and en.
        audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Pausing video
                player.setPlayWhenReady( false );

                //data for alert
                Extractor ext = new Extractor();
                int ln = ext.audio_names.size()+1;
                int j = 0;
                String [] audios_disp = new String[ln];
                String [] audios_lang = new String[ln];
                Integer [] audios_img = new Integer[ln];

                audios_disp[0] = "Predeterminado";
                audios_lang[0] = "Desactivado";
                audios_img[0] = R.drawable.disabled ;

                for(int i = 1; i < ln; i++) {
                    audios_disp[i] = ext.audio_names.get(j).toString();
                    audios_lang[i] = ext.audio_up.get(j).toString();
                    if (ext.audio_up.get(j).toString().equals("spa") || ext.audio_up.get(j).toString().equals("es")){
                        audios_img[i] = R.drawable.spa;
                    }else if (ext.audio_up.get(j).toString().equals("eng") || ext.audio_up.get(j).toString().equals("en") || ext.audio_up.get(j).toString().equals("und")){
                        audios_img[i] = R.drawable.eng;
                    }
                    j++;
                }

                //Audio selection dialog
                final Dialog dialog = new Dialog(netflix_series.this);
                dialog.setContentView(R.layout.cc_dialog);
                dialog.setTitle( "Audio" );

                //Data for ListView
                final language_adap adapter = new language_adap( netflix_series.this, audios_disp, audios_lang, audios_img, dialog, trackSelector );

                //List audios
                language_adap.actual = nowAudio;//user selected
                ListView lst_lang = dialog.findViewById( R.id.list );
                lst_lang.setAdapter( null );
                lst_lang.setAdapter( adapter );


                //OnClick elements
                lst_lang.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // Row 0 leaves the selector's audio preference unchanged. It still sets
                        // nowAudio to "Desactivado" and persists it, so the next initPlayer passes
                        // "Desactivado" as the preferred audio language.
                        if (audios_lang[position].toString().equals("Desactivado")) {
                            language_adap.actual = "Desactivado";
                        }else {
                            language_adap.actual = audios_lang[position].toString();
                            String preferredAudioLanguage = audios_lang[position].toString();

                            DefaultTrackSelector.Parameters parameters = trackSelector.getParameters()
                                    .buildUpon()
                                    .setMaxVideoSizeSd()
                                    .setPreferredAudioLanguage( preferredAudioLanguage )
                                    .build();
                            trackSelector.setParameters( parameters );
                        }
                        //Choosed language
                        nowAudio = language_adap.actual; //user selected
                        //Set as default
                        DBHelper.updateAudioSubDefault(db, "1", nowAudio, nowSub);

                        // Extractor's default_language receives the chosen code; the row 0 case
                        // passes "Desactivado".
                        Extractor ext = new Extractor();
                        ext.default_language = nowAudio;

                        //Replaying video
                        player.setPlayWhenReady( true );

                        //Ending dialog
                        dialog.cancel();
                    }
                } );

                //Showing audios options
                dialog.show();

                //Listener for canceling modal
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey( DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                        //Return player
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            player.setPlayWhenReady( true );
                            dialog.cancel();
                            return true;
                        }
                        return false;
                    }
                });

            }
        });



        audio.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    Animation slideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
                    lblLanguage.setVisibility(View.VISIBLE);
                    lblLanguage.startAnimation(slideUp);
                }else{
                    lblLanguage.setVisibility( View.INVISIBLE);
                }
            }
        });

        //Disable button becouse is not strted yet
        cc.setClickable( false );
        cc.setEnabled( false );
        //Disable button becouse is not strted yet
        audio.setClickable( false );
        audio.setEnabled( false );

        // Sets explicit D-pad focus neighbours for the episode buttons, so left and right move
        // predictably around the control bar.
        nextE_b.setNextFocusRightId( R.id.audio );
        nextE_b.setNextFocusLeftId( R.id.exo_ffwd );
        prevE_b.setNextFocusRightId( R.id.exo_rew );
        prevE_b.setNextFocusLeftId( R.id.settingSTR );
        // The episode buttons are enabled together with cc and audio on the first ready state.
        nextE_b.setEnabled( false );
        nextE_b.setClickable( false );

        prevE_b.setClickable( false );
        prevE_b.setEnabled( false );

        // Moves to the next episode. state is reset first so ReportTime stops reporting the
        // episode being left. The episode data updates the title and labels, and cap takes element
        // 3. The stream itself is requested with the tag "serie_ur", and processFinish starts it.
        nextE_b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Change  Episode
                if(!nextEpi.equals("0")){
                    state ="0";
                    player.setPlayWhenReady( false );
                    try{
                        JSONArray obj = new JSONArray(nextEpiData);
                        String temporada = obj.getString(0);
                        String num_episode = obj.getString(1);
                        String episodeName = obj.getString(2);
                        cap = obj.getString(3);

                        title_txv.setText( episodeName );
                        generosControl.setText( "Temporada: "+temporada );
                        yearControl.setText( "Episodio: "+num_episode );

                        Request web = new Request(netflix_series.this, false);
                        web.delegate = netflix_series.this;
                        web.execute(nextEpi, "serie_ur");
                    }catch(JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });

        // Mirrors the next button using prevEpi and prevEpiData. It also shows both progress
        // spinners at once, and they stay up until the new player reaches STATE_READY.
        prevE_b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Change  Episode
                if(!prevEpi.equals("0")){
                    state ="0";
                    player.setPlayWhenReady( false );
                    final ProgressBar progressBar = findViewById(R.id.exo_player_progress_bar);
                    final ProgressBar mySpinner = findViewById(R.id.my_spinner);

                    progressBar.setVisibility(View.VISIBLE);
                    mySpinner.setVisibility(View.VISIBLE);
                    try{
                        JSONArray obj = new JSONArray(prevEpiData);
                        String temporada = obj.getString(0);
                        String num_episode = obj.getString(1);
                        String episodeName = obj.getString(2);
                        cap = obj.getString(3);

                        title_txv.setText( episodeName );
                        generosControl.setText( "Temporada: "+temporada );
                        yearControl.setText( "Episodio: "+num_episode );

                        Request web = new Request(netflix_series.this, false);
                        web.delegate = netflix_series.this;
                        web.execute(prevEpi, "serie_ur");

                    }catch(JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        prevE_b.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    Animation slideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
                    lblBeforeEpi.setVisibility(View.VISIBLE);
                    lblBeforeEpi.startAnimation(slideUp);
                }else{
                    lblBeforeEpi.setVisibility( View.INVISIBLE);
                }
            }
        });


        nextE_b.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    Animation slideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
                    lblAfterEpisode.setVisibility(View.VISIBLE);
                    lblAfterEpisode.startAnimation(slideUp);
                }else{
                    lblAfterEpisode.setVisibility( View.INVISIBLE);
                }
            }
        });

        prev_b.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    Animation slideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
                    lblBack.setVisibility(View.VISIBLE);
                    lblBack.startAnimation(slideUp);
                }else{
                    lblBack.setVisibility( View.INVISIBLE );
                }
            }
        });

        next_b.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    Animation slideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
                    lblNext.setVisibility(View.VISIBLE);
                    lblNext.startAnimation(slideUp);
                }else{
                    lblNext.setVisibility( View.INVISIBLE);
                }
            }
        });

        exo_pause.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    Animation slideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
                    lblpause.setVisibility(View.VISIBLE);
                    lblpause.startAnimation(slideUp);
                }else{
                    lblpause.setVisibility( View.INVISIBLE );
                }
            }
        });

        exo_play.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    Animation slideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
                    lblplay.setVisibility(View.VISIBLE);
                    lblplay.startAnimation(slideUp);
                }else{
                    lblplay.setVisibility( View.INVISIBLE);
                }
            }
        });

        //CC modal for configuration
        configSub.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                showAlertDialogButtonClicked();
            }
        });

        configSub.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    Animation slideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
                    lblconfigSub.setVisibility(View.VISIBLE);
                    lblconfigSub.startAnimation(slideUp);
                }else{
                    lblconfigSub.setVisibility( View.INVISIBLE );
                }
            }
        });

    }
    //Word config subtitle
    public void showAlertDialogButtonClicked() {
        //Pausing video
        player.setPlayWhenReady( false );
        playerView.hideController();
        // setup the alert builder
        AlertDialog.Builder builder = new AlertDialog.Builder( activity );
        builder.setTitle( getString( R.string.configuracion_subt_tulos ) );
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate( R.layout.config_subtitle, null );
        builder.setView(view);// add OK button
        builder.setPositiveButton( "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //Replaying video
                player.setPlayWhenReady( true );
            }
        } );

        // create and show the alert dialog
        AlertDialog dialog = builder.create();
        dialog.show();

        //Listener for exit
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                //Return player
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    player.setPlayWhenReady( true );
                    //Ending
                    dialog.cancel();
                    return true;
                }
                return false;
            }
        });

        // The radio groups are looked up after show(), because the inflated view is found through
        // the dialog only once it is showing.
        final  RadioGroup radioGroupColor = dialog.findViewById(R.id.radioGroupColor);
        final  RadioGroup radioGroupSize = dialog.findViewById(R.id.radioGroupsize);

        //Color
        radioGroupColor.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton rb = group.findViewById(checkedId);

                switch (checkedId){
                    case R.id.radio_yellow:
                        nowSubColor = subColors[2];
                        actualColor = 2;
                        break;
                    case R.id.radio_green:
                        nowSubColor = subColors[0];
                        actualColor = 0;
                        break;
                    case R.id.radio_red:
                        nowSubColor = subColors[1];
                        actualColor = 1;
                        break;
                    case R.id.radio_white:
                        nowSubColor = subColors[3];
                        actualColor = 3;
                        break;
                    default:
                        nowSubColor = subColors[2];
                        actualColor = 2;
                        break;
                }
                //change subtitle
                changeSubtitle(nowSubColor, nowSubBgColor, nowSubSize);
            }
        });

        //Size
        radioGroupSize.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton rb = group.findViewById(checkedId);

                // Size choices map to subSizes in pixels. For example, radio_lg gives 85 and
                // actualSize 2. An unknown id falls back to 85.
                switch (checkedId){
                    case R.id.radio_small:
                        nowSubSize = subSizes[0];
                        actualSize = 0;
                        break;
                    case R.id.radio_med:
                        nowSubSize = subSizes[1];
                        actualSize = 1;
                        break;

                    case R.id.radio_lg:
                        nowSubSize = subSizes[2];
                        actualSize = 2;
                        break;
                    case R.id.radio_xlg:
                        nowSubSize = subSizes[3];
                        actualSize = 3;
                        break;
                    default:
                        nowSubSize = subSizes[2];
                        actualSize = 2;
                        break;
                }
                //change subtitle
                changeSubtitle(nowSubColor, nowSubBgColor, nowSubSize);
            }
        });

        //Getting subt config defaults
        switch (actualColor){
            case 2:
                RadioButton radioYellow = dialog.findViewById(R.id.radio_yellow);
                radioYellow.setChecked(true);
                break;
            case 0:
                RadioButton radioGreen = dialog.findViewById(R.id.radio_green);
                radioGreen.setChecked(true);
                break;
            case 1:
                RadioButton radioRed = dialog.findViewById(R.id.radio_red);
                radioRed.setChecked(true);
                break;

            case 3:
                RadioButton radioWhite = dialog.findViewById(R.id.radio_white);
                radioWhite.setChecked(true);
                break;
            default:
                RadioButton radioYellowDefault = dialog.findViewById(R.id.radio_yellow);
                radioYellowDefault.setChecked(true);
                break;
        }

        //size
        switch (actualSize){
            case 0:
                RadioButton radioSmall = dialog.findViewById(R.id.radio_small);
                radioSmall.setChecked(true);
                break;
            case 1:
                RadioButton radioMed = dialog.findViewById(R.id.radio_med);
                radioMed.setChecked(true);
                break;
            case 2:
                RadioButton radioLg = dialog.findViewById(R.id.radio_lg);
                radioLg.setChecked(true);
                break;

            case 3:
                RadioButton radioXLg = dialog.findViewById(R.id.radio_xlg);
                radioXLg.setChecked(true);
                break;
            default:
                RadioButton radioMedDefault = dialog.findViewById(R.id.radio_med);
                radioMedDefault.setChecked(true);
                break;
        }
    }
    //Private funtion change subtitle
    private void changeSubtitle(int color, int bg, int fontSize) {
        // bg is passed as the background colour, and nowSubBgColor is always 0, which is
        // transparent. The window colour is 0 as well, and text gets a black drop shadow. The
        // style is persisted to config row "1".
        playerView.getSubtitleView().setStyle( new CaptionStyleCompat(color, bg,
                0, CaptionStyleCompat.EDGE_TYPE_DROP_SHADOW, Color.BLACK, null ) );
        // A fixed pixel size, so 65 means 65 physical pixels whatever the screen density. It
        // ignores caption sizes set by the user or by the stream.
        playerView.getSubtitleView().setFixedTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        //Insert default subtitle config
        DBHelper.updateSubtitle(db, "1", Integer.toString(color), Integer.toString(fontSize));
    }
    //Schedules the next history report
    private void startTimer(){
        if (reportTimer != null)
            reportTimer.cancel();

        reportTimer = new Timer();
        reportTimer.schedule(new ReportTime(),25000);
    }
    //Records
    private class ReportTime extends TimerTask implements Respuestas {
        public void run() {
            mHandler.post(new Runnable() {
                public void run() {
                    // Reports only during active playback. When paused, buffering or between
                    // episodes it reschedules without sending anything.
                    if(state.equals("1") && player.isPlaying()){
                        //Episode whose time is reported, before a move to the next one replaces cap
                        String capPlayed = cap;
                        try{
                            // Remaining time in ms, measured before the position strings are
                            // captured for the report.
                            long restante = player.getDuration()  - player.getCurrentPosition();
                            //Get time at the same moment
                            time_ex = Long.toString(player.getCurrentPosition());
                            time_ex2 = Long.toString(player.getDuration());

                            //Continue to next episode if less than 15 sec remain
                            if(restante <=15000 && player.getDuration()<= 2100000){
                                nextE_b.callOnClick();
                            }
                            //Longer videos continue with 40 sec remaining
                            if(restante <=40000 && player.getDuration()> 2100000){
                                nextE_b.callOnClick();
                            }

                        }catch(Exception ex){

                        }
                        //Send data to the webserver
                        Request web = new Request( netflix_series.this, false );
                        web.delegate = ReportTime.this;
                        web.execute("accHistory.php?tipo="+tipo+"&sourceId="+sourceID+"&time="+time_ex+"&t2="+time_ex2+"&cap="+capPlayed, "hist");
                    }else{
                        //Make recall
                        startTimer();
                    }
                }
            });
        }

        /**
         * Reply for the history request. Only the "hist" tag continues the chain.
         */
        @Override
        public void processFinish(String output, String tag) {
            //Answer timer
            if(tag.equals("hist")){
                startTimer();
            }
        }
    }
    //restoring screen size for one player
    public void retorePlayerSize(){
        movieRecommended.setVisibility( View.GONE  );
        //Fullscreen
        playerView.getLayoutParams().height = heightFull;
        //Update display config
        stateSimilarySearch = 0;
        //Enable controller
        playerView.setUseController( true );
    }
    //Minimice elements to only show the player
    public void minimizePlayerSize(){
        movieRecommended.setVisibility(View.VISIBLE);
        playerView.getLayoutParams().height = 290;
        playerView.setUseController(false);
        stateSimilarySearch = 1;
        //Focus player management
        recomended1.requestFocus();
    }

    /**
     * Never consumes a key; key handling is done in dispatchKeyEvent.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }
    //Init the player
    public void initPlayer(String url){
        //Verifying Exit and timer
        try{
            player.release();
            if(reportTimer != null)
                reportTimer.cancel();
        }catch(Exception ex){
        }

        // activity is set here, so the style dialog can only be opened after a player has been
        // built.
        playerView = findViewById(R.id.video_view22);

        activity = this;
        //Config
        final int  minBufferLength = 3000, maxBufferLength = 10000, playtime = 500, rebuffer = 500;
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder().
                setBufferDurationsMs(minBufferLength, maxBufferLength, playtime, rebuffer).build();

        // A new selector is built for each player and stored in the field, so the dialogs always
        // change the selector of the current player. It starts from nowAudio and nowSub with video
        // capped at SD.
        trackSelector = new DefaultTrackSelector();
        DefaultTrackSelector.Parameters parameters = trackSelector.getParameters()
                .buildUpon()
                .setMaxVideoSizeSd()
                .setPreferredAudioLanguage(nowAudio)
                .setPreferredTextLanguage(nowSub)
                .build();
        trackSelector.setParameters(parameters);


        // Extension renderers are switched on, so decoders supplied as ExoPlayer extensions can be
        // used if present.
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(playerView.getContext().getApplicationContext());
        renderersFactory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);
        player = new SimpleExoPlayer.Builder(this, renderersFactory)//this
                .setTrackSelector(trackSelector)
                .setLoadControl(loadControl)
                .build();

        //Creating MediaSource
        MediaSource mediaSource = buildMediaSource(Uri.parse(url));

        //Preparing player
        player.prepare(mediaSource,true, false);


        playerView.setPlayer(player);
        player.setPlayWhenReady(playWhenReady);
        // Seconds are truncated before the conversion to ms. For example, 12.7 becomes 12, so the
        // seek is to 12,000 ms, and the intent default 0.1 seeks to 0.
        player.seekTo(playbackPosition.longValue() * 1000L);

        //Listener for player ready
        final ProgressBar progressBar = findViewById(R.id.exo_player_progress_bar);
        final ProgressBar mySpinner = findViewById(R.id.my_spinner);

        progressBar.setVisibility(View.VISIBLE);
        mySpinner.setVisibility(View.VISIBLE);

        // On each track change the new track groups are handed to Extractor.getExtract. The cc and
        // audio dialogs later read their names and codes from Extractor.
        player.addListener(new Player.Listener() {
            @Override
            //Trackchange method
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                Extractor e = new Extractor();
                e.getExtract(trackGroups);
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                final ProgressBar progressBar = findViewById(R.id.exo_player_progress_bar);
                final ProgressBar mySpinner = findViewById(R.id.my_spinner);

                // The first ready state with play requested marks playback as running for
                // ReportTime and enables the track and episode buttons. Focus next to rewind and
                // fast-forward points at whichever of pause or play is visible.
                if(playWhenReady && playbackState == Player.STATE_READY){
                    //Update btn when player is ready
                    prev_b.setNextFocusRightId( R.id.exo_pause );
                    next_b.setNextFocusLeftId( R.id.exo_pause );
                    //Playing state
                    state = "1";
                    cc.setClickable( true );
                    cc.setEnabled( true );

                    //Enable
                    audio.setClickable( true );
                    audio.setEnabled( true );
                    //Enable back and next buttons
                    nextE_b.setClickable( true );
                    nextE_b.setEnabled( true );

                    prevE_b.setClickable( true );
                    prevE_b.setEnabled( true );

                }else{
                    prev_b.setNextFocusRightId( R.id.exo_play );
                    next_b.setNextFocusLeftId( R.id.exo_play );
                }

                // While buffering, the controller is shown with a 120 s timeout so progress stays
                // visible. When ready, it is hidden and the timeout drops to 7 s.
                if(playbackState == Player.STATE_BUFFERING){
                    progressBar.setVisibility(View.VISIBLE);
                    mySpinner.setVisibility(View.VISIBLE);
                    playerView.showController();
                    playerView.setControllerShowTimeoutMs( 120000 );
                }else if(playbackState == Player.STATE_READY){
                    progressBar.setVisibility(View.GONE);
                    mySpinner.setVisibility(View.GONE);
                    playerView.hideController();
                    playerView.setControllerShowTimeoutMs( 7000 );
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onSeekProcessed() {

            }
        });

        //Applying config subtiles
        //Disable embedded style
        playerView.getSubtitleView().setApplyEmbeddedStyles(false);
        //Disable embedded FontSizes
        playerView.getSubtitleView().setApplyEmbeddedFontSizes(false);

        //Applying styles
        changeSubtitle(nowSubColor, nowSubBgColor, nowSubSize);


        //Starting timer
        startTimer();

    }

    //Source builder
    private MediaSource buildMediaSource(Uri uri) {
        // Builds a progressive HTTP source, so the URL must point at a single media file that
        // ExoPlayer's progressive extractors can read.
        return new ProgressiveMediaSource.Factory(new DefaultHttpDataSource.Factory()).createMediaSource(MediaItem.fromUri(uri));
    }

    /**
     * On API 24 and later the player lives from onStart to onStop. The parameters are set again
     * with nowAudio and nowSub after initPlayer has built the selector.
     */
    @Override
    public void onStart() {
        super.onStart();
        //On API 24+ the player is set up here
        if (Util.SDK_INT > 23) {
            initPlayer(getIntent().getStringExtra("url"));
            //When start player reload setting
            Extractor ext = new Extractor();
            DefaultTrackSelector.Parameters parameters = trackSelector.getParameters()
                    .buildUpon()
                    .setMaxVideoSizeSd()
                    .setPreferredAudioLanguage(nowAudio)
                    .setPreferredTextLanguage(nowSub)
                    .build();

            trackSelector.setParameters(parameters);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Builds the player here on API 23 and earlier, and also whenever no player exists. On
        // newer releases onStart has usually built one already, so this is skipped.
        if ((Util.SDK_INT <= 23 || player == null)) {
            initPlayer(getIntent().getStringExtra("url"));
            //When start player reload setting
            Extractor ext = new Extractor();
            DefaultTrackSelector.Parameters parameters = trackSelector.getParameters()
                    .buildUpon()
                    .setMaxVideoSizeSd()
                    .setPreferredAudioLanguage(nowAudio)
                    .setPreferredTextLanguage(nowSub)
                    .build();
            trackSelector.setParameters(parameters);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing state stops ReportTime from reporting while the screen is not in front.
        state = "0";
        // Matches onResume: on API 23 and earlier the player is released in onPause.
        if (Util.SDK_INT <= 23) {
            releasePlayer();
        }
        //Removing callbacks
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStop() {
        super.onStop();
        state = "0";
        // Matches onStart: on API 24 and later the player is released in onStop.
        if (Util.SDK_INT > 23) {
            releasePlayer();
        }
        //Removing callbacks
        mHandler.removeCallbacksAndMessages(null);
    }

    private void releasePlayer() {
        // The report timer goes with the player; initPlayer starts it again.
        if (reportTimer != null)
            reportTimer.cancel();
        try{
            if (player != null) {
                // Kept in seconds, so a player rebuilt by onStart or onResume goes on from here.
                playbackPosition = player.getCurrentPosition() / 1000.0;
                player.release();
                player = null;

            }
        } catch (java.lang.NullPointerException ex){

        }
    }

    //hookKey
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int code = event.getKeyCode();
        if (code == KeyEvent.KEYCODE_MENU && event.getAction() ==
                KeyEvent.ACTION_DOWN) {
            if(this.volume > 0){
                //Hookin
                Context context = getApplicationContext();
                String text = "Silencio [Mute]";
                int duration = Toast.LENGTH_SHORT;
                final Toast toast = Toast.makeText(context, text, duration);
                toast.setGravity(Gravity.TOP | Gravity.CENTER, 0,0);
                toast.show();

                this.player.setVolume(0);
                this.volume = 0;
            }else{
                Context context = getApplicationContext();
                String text = "Desilenciado [Unmute]";
                int duration = Toast.LENGTH_SHORT;
                final Toast toast = Toast.makeText(context, text, duration);
                toast.setGravity(Gravity.TOP | Gravity.CENTER, 0,0);
                toast.show();
                this.player.setVolume(100);
                this.volume = 100;
            }
            return true;
        }
        // Every other key goes to the player view first, so the D-pad works its controls, and then
        // to the activity's default handling.
        if(playerView.dispatchKeyEvent(event) || super.dispatchKeyEvent(event)){
            return true;
        }
        return false;
    }

    /**
     * Reply to the episode request. Element 1 is the stream URL and 2 the start time in seconds.
     * Elements 3 to 6 replace the next and previous ids and their data, which updates both episode
     * buttons for the new episode.
     */
    public void processFinish(String objeto, String tag){
        if(tag.equals("serie_ur")){
            try{
                JSONArray reply = new JSONArray(objeto);
                String streamUrl = reply.getString( 1 );
                int time = reply.getInt(2);
                nextEpi = reply.getString(3);
                nextEpiData = reply.getString(4);
                prevEpi = reply.getString(5);
                prevEpiData = reply.getString(6);
                String time_ex = Integer.toString(time);
                // initPlayer seeks to this time multiplied by 1000. For example, 90 starts the
                // episode at 90,000 ms.
                playbackPosition =(double) time;
                // onStart and onResume rebuild the player from the intent's "url".
                getIntent().putExtra("url", streamUrl);

                // Rebuilds the player, its track selector and the report chain for the new stream.
                initPlayer(streamUrl);

            }catch(JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
