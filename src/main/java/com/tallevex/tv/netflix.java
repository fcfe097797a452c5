/*
 * Plays one video full screen with ExoPlayer on a D-pad (TV) interface, starting from the title,
 * cover, identifiers and start position passed in the launching intent. onCreate loads the caption
 * style and the preferred audio and subtitle languages from SQLite and wires the buttons. The
 * player is built in onStart on API 24 and above, otherwise in onResume, and is released in the
 * matching onStop or onPause. The audio, subtitle and caption-style dialogs change the
 * DefaultTrackSelector parameters and the subtitle view, and save the choices through DBHelper. A
 * Timer task reports the playback position to the server and, within a minute of the end, shrinks
 * the player to show five recommendations from a second request; picking one rebuilds the player
 * for that URL in the same activity.
 */
package com.tallevex.tv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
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
import org.json.JSONObject;

public class netflix extends Activity implements View.OnKeyListener, Respuestas {
    /**
     * The single ExoPlayer instance, static so the dialogs and the report task reach it;
     * initPlayer replaces it, and it is null from releasePlayer until the next initPlayer.
     */
    public static SimpleExoPlayer player;
    PlayerView playerView;
    /**
     * Rebuilt in each initPlayer; the subtitle and audio dialogs and the lifecycle methods switch
     * tracks by changing its Parameters.
     */
    DefaultTrackSelector trackSelector;

    /**
     * currentWindow stays 0 and playWhenReady stays true; both are handed to each new player in
     * initPlayer.
     */
    int currentWindow = 0;
    /**
     * Start offset in milliseconds for the next initPlayer: set from the "pos" extra in onCreate,
     * from pos in playerSimilary, and from the live position in releasePlayer.
     */
    long playbackPosition = 0;
    boolean playWhenReady = true;
    public static String controlGenre;
    public static String controlYear;
    public static TextView generosControl;
    public static TextView yearControl;
    private Timer reportTimer;
    /**
     * tipo, sourceID and cap come from the intent and are placed as they are into the query
     * strings of both server requests.
     */
    public static String tipo ="";
    /**
     * Position and duration in milliseconds as decimal strings, refreshed just before each
     * request; "0" when the player cannot be read.
     */
    public static String time_ex = "0";
    public static String time_ex2 = "0";
    public static String _time = "";
    public static String t2 = "";
    public static String cap ="";
    public static String sourceID ="";
    /**
     * "1" only while the player is ready and set to play, as decided in onPlayerStateChanged; "0"
     * otherwise and after pause or stop. The report task sends progress only in state "1".
     */
    public static String state = "0";
    public static Dialog dialogG;
    public static Cursor Config;
    public static SQLiteDatabase db;
    public static ImageButton cc;
    public static ImageButton audio;
    public static ImageButton configSub;
    public static ImageButton next_b;
    public static ImageButton prev_b;
    public static ImageButton exo_pause;
    public static ImageButton exo_play;
    public static TextView lblplay;
    public static TextView lblpause;
    public static TextView lblLanguage;
    public static TextView lblSubtitle;
    public static TextView lblNext;
    public static TextView lblBack;
    public static TextView lblconfigSub;
    /**
     * Mute state for the Menu key: 100 while sound is on, 0 while muted.
     */
    public static Integer volume = 100;
    /**
     * 0 while the player fills the screen, 1 while it is shrunk with the recommendation row
     * showing; the report task checks it so each resize runs once per crossing.
     */
    public static Integer stateSimilarySearch = 0;
    public static ImageView poster1;
    public static ImageView poster2;
    public static ImageView poster3;
    public static ImageView poster4;
    public static ImageView poster5;
    public static RelativeLayout recomended1;
    public static RelativeLayout recomended2;
    public static RelativeLayout recomended3;
    public static RelativeLayout recomended4;
    public static RelativeLayout recomended5;
    public static ConstraintLayout movieRecommended;


    /**
     * Start position from the "pos" extra or from a chosen recommendation, converted to long
     * milliseconds for playbackPosition.
     */
    public static double last_position = 0.0;
    /**
     * Display height in pixels measured in onCreate, used by retorePlayerSize to give the player
     * its full height back.
     */
    public static Integer heightFull;

    /**
     * Current caption text color, background (kept at 0) and size in pixels, all passed to
     * changeSubtitle.
     */
    public static Integer nowSubColor;
    /**
     * Fixed tables of the four selectable caption colors and sizes; onCreate and the settings
     * dialog map between these entries and the slot numbers kept in actualColor and actualSize.
     */
    public static Integer[]  subColors;
    public static Integer[] subSizes;
    public static Integer nowSubSize;
    public static Integer nowSubBgColor;
    /**
     * Slot numbers 0 to 3 into subSizes and subColors, which decide the radio buttons the caption
     * dialog checks when it opens.
     */
    public static Integer actualSize;
    public static Integer actualColor;
    /**
     * Preferred audio and subtitle language codes, fed to the track selector and saved through
     * DBHelper.updateAudioSubDefault.
     */
    public static String nowAudio;
    public static String nowSub;
    /**
     * Created with the activity on the main thread, so runnables posted to it from the Timer
     * thread run on the main thread, where the player is used.
     */
    private final Handler mHandler = new Handler();
    private Timer mReport;
    Activity activity;
    MappingTrackSelector loc;
    ExoTrackSelection.Factory tSelec;

    /**
     * Builds the screen from the intent extras, loads the caption and language preferences, and
     * wires the buttons; the player itself is created later in onStart or onResume, so listeners
     * that use player only work after that.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_netflix);
        // Keeps the display on while this window is shown, so playback is not interrupted by the
        // screen timeout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The full display height is saved here because retorePlayerSize needs it after
        // minimizePlayerSize has shrunk the view.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        heightFull = displayMetrics.heightPixels;
        String title = getIntent().getStringExtra("title");
        String cover = getIntent().getStringExtra("img");
        tipo = getIntent().getStringExtra("tipo");
        sourceID = getIntent().getStringExtra("sourceID");
        cap = getIntent().getStringExtra("cap");
        last_position = getIntent().getDoubleExtra("pos",0.0);
        controlGenre = getIntent().getStringExtra("generos");
        controlYear = getIntent().getStringExtra("year");
        // Double.longValue truncates, e.g. a pos of 90500.7 becomes 90500 ms; the catch falls back
        // to a start of 0.
        try{
            playbackPosition = new Double(last_position).longValue();
        }catch(Exception e){
            playbackPosition = 0;
        }

        TextView name = findViewById(R.id.title_ep);
        name.setText(title);
        ImageView coverView = findViewById(R.id.cover_exo);
        // Slot order matters: the settings dialog, the default config row and the mapping below
        // all refer to these entries by number, e.g. color slot 2 and size slot 1 (65 px) are the
        // defaults written to a new row.
        subColors = new Integer[4];
        subColors[0] = getResources().getColor(R.color.colorAccent);
        subColors[1] = getResources().getColor(R.color.ic_launcher_background);
        subColors[2] = getResources().getColor(R.color.selected_background);
        subColors[3] = Color.WHITE;
        subSizes = new Integer[4];
        subSizes[0] = 50;
        subSizes[1] = 65;
        subSizes[2] = 85;
        subSizes[3] = 100;

        // The writable database stays open in db for the later saves from the dialogs and from
        // changeSubtitle.
        db = new DBHelper(this).getWritableDatabase();
        Config = DBHelper.getConfigPlay(db);
        // With no saved row, a default row (color slot 2, 65 px, empty third value) is inserted
        // and the newest playconfig row is read back, so the block below finds data.
        if (!Config.moveToFirst()){

            DBHelper.insertConfigPlay(db, Integer.toString(subColors[2]), Integer.toString(subSizes[1]), "");
            Config.close();
            Config = db.rawQuery("SELECT * FROM playconfig ORDER BY _id DESC LIMIT 1",null);
        }

        // Column 1 holds the color and column 2 the size, while the language columns are looked up
        // by name; the else branch covers a read-back that still returns no row.
        if ( Config.moveToFirst()){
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

        // A missing or empty saved language falls back to "es", separately for audio and
        // subtitles.
        if( nowAudio == null || nowAudio.equals("") ){
            nowAudio= "es";
        }
        if( nowSub == null || nowSub.equals("") ){
            nowSub= "es";
        }

        // A negative stored size is used as its absolute value, e.g. -85 becomes 85.
        if( nowSubSize < 0 ){
            nowSubSize = nowSubSize * -1;
        }

        // Maps the saved color back to a slot number by comparing decimal text, and white by
        // value; any other color selects slot 2. Only actualColor changes here, nowSubColor keeps
        // the stored value.
        if (nowSubColor.toString().contains(subColors[0].toString())){
            actualColor = 0;
        }else if (nowSubColor.toString().contains(subColors[1].toString())){
            actualColor = 1;
        }else if (nowSubColor.toString().contains(subColors[2].toString())){
            actualColor = 2;
        }else if (nowSubColor == Color.WHITE){
            actualColor = 3;
        }else{
            actualColor = 2;
        }

        // Same mapping for size: 50, 65, 85 and 100 give slots 0 to 3, and any other value, e.g.
        // 70, selects slot 2.
        if (nowSubSize.equals(subSizes[0])){
            actualSize = 0;
        }else if (nowSubSize.equals(subSizes[1])){
            actualSize = 1;
        }else if (nowSubSize.equals(subSizes[2])){
            actualSize = 2;
        }else if (nowSubSize.equals(subSizes[3])){
            actualSize = 3;
        }else{
            actualSize = 2;
        }


        generosControl = findViewById(R.id.generocontrol);
        yearControl = findViewById(R.id.yearcontrol);

        generosControl.setText(controlGenre);
        yearControl.setText(controlYear);

        lblSubtitle = findViewById(R.id.lblSubtitles);
        lblLanguage = findViewById(R.id.lblLanguage);
        lblNext =  findViewById(R.id.lblNext);
        lblBack =  findViewById(R.id.lblBack);
        lblpause =  findViewById(R.id.lblpause);
        lblplay =  findViewById(R.id.lblplay);
        lblconfigSub =  findViewById(R.id.lblconfigsub);
        prev_b =  findViewById(R.id.exo_rew);
        next_b =  findViewById(R.id.exo_ffwd);
        exo_pause =  findViewById(R.id.exo_pause);
        exo_play =  findViewById(R.id.exo_play);
        configSub =  findViewById(R.id.settingSTR);

        // The hint labels start hidden; each button's focus listener shows its own label only
        // while that button holds focus.
        lblpause.setVisibility(View.INVISIBLE);
        lblplay.setVisibility(View.INVISIBLE);
        lblLanguage.setVisibility(View.INVISIBLE);
        lblSubtitle.setVisibility(View.INVISIBLE);
        lblNext.setVisibility(View.INVISIBLE);
        lblBack.setVisibility(View.INVISIBLE);
        lblconfigSub.setVisibility(View.INVISIBLE);

        // Five fixed poster slots and their containers for recommendations; processFinish fills
        // them and minimizePlayerSize makes movieRecommended visible.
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
        movieRecommended = findViewById(R.id.movieRecommended);

        new DownloadImageTask(coverView).execute(cover);

        cc =  findViewById(R.id.cc);
        // Opens the subtitle chooser. Playback is paused while it is open and resumes when a row
        // is chosen or Back is pressed.
        cc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.setPlayWhenReady(false);
                Extractor extractor = new Extractor();

                // Row 0 is the fixed "Desactivado" entry, so each array is one longer than the
                // extracted list and the list index cont trails the row index i by one. cc_up is
                // read at the same index as cc_names, so it must be at least as long.
                String [] subtitulos_disp = new String[Extractor.cc_names.size()+1];
                String [] subtitulos_lang = new String[Extractor.cc_names.size()+1];
                Integer [] subtitulos_imgs = new Integer[Extractor.cc_names.size()+1];

                subtitulos_disp[0] = "Desactivado";
                subtitulos_lang[0] = "Desactivado";
                subtitulos_imgs[0] = R.drawable.disabled;

                int cont = 0;
                for (int i=1; i<subtitulos_disp.length; i++, cont++){
                    subtitulos_disp[i] = Extractor.cc_names.get(cont).toString();
                    subtitulos_lang[i] = Extractor.cc_up.get(cont).toString();
                    // Picks a flag icon by language code; codes outside these four pairs leave the
                    // icon null in the array.
                    if (Extractor.cc_up.get(cont).toString().equals("spa") || Extractor.cc_up.get(cont).toString().equals("es") ){
                        subtitulos_imgs[i] = R.drawable.spa;
                    }else if(Extractor.cc_up.get(cont).toString().equals("eng") || Extractor.cc_up.get(cont).toString().equals("en")  ){
                        subtitulos_imgs[i] = R.drawable.eng;
                    }else if(Extractor.cc_up.get(cont).toString().equals("it") || Extractor.cc_up.get(cont).toString().equals("ita")  ){
                        subtitulos_imgs[i] = R.drawable.flag_it;
                    }else if(Extractor.cc_up.get(cont).toString().equals("fr") || Extractor.cc_up.get(cont).toString().equals("fra")  ){
                        subtitulos_imgs[i] = R.drawable.flag_fr;
                    }
                }

                final Dialog dialog = new Dialog(netflix.this);
                dialog.setContentView(R.layout.cc_dialog);
                dialog.setTitle("Subtítulos");

                // adapter.actual holds the code of the current choice, starting from nowSub.
                subtitles_adap adapter = new subtitles_adap(netflix.this,subtitulos_disp,subtitulos_lang,subtitulos_imgs,dialog,trackSelector);
                adapter.actual = nowSub;
                ListView lv = dialog.findViewById(R.id.list);
                lv.setAdapter(null);
                lv.setAdapter(adapter);

                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        String language = "";
                        int textRenderer = 0;
                        // Finds the index of the first renderer that handles text, because
                        // setRendererDisabled works on renderer indices, not on track types.
                        while (player.getRendererType(textRenderer) != C.TRACK_TYPE_TEXT){
                            textRenderer++;
                        }

                        // Turning subtitles off disables the text renderer, asks for the language
                        // "none" and excludes tracks flagged as default, so no text track is
                        // picked automatically.
                        if (position == 0){
                            adapter.actual  = "Desactivado";
                            DefaultTrackSelector.Parameters parameters = trackSelector.getParameters().buildUpon()
                                    .setRendererDisabled(textRenderer,true)
                                    .setMaxVideoSizeSd()
                                    .setPreferredTextLanguages("none")
                                    .setDisabledTextTrackSelectionFlags(C.SELECTION_FLAG_DEFAULT)
                                    .build();
                            trackSelector.setParameters(parameters);
                        }else{
                            // A chosen row re-enables the text renderer, in case an earlier choice
                            // turned it off, and makes the row's code the preferred text language.
                            adapter.actual = subtitulos_lang[position].toString();
                            language = subtitulos_lang[position].toString();
                            // nowSub keeps the row's language code. It is saved
                            // together with nowAudio only when a track is chosen. Turning
                            // subtitles off is not saved.
                            nowSub = adapter.actual;

                            DBHelper.updateAudioSubDefault(db,"1",nowAudio,nowSub);
                            DefaultTrackSelector.Parameters parameters = trackSelector.getParameters().buildUpon()
                                    .setRendererDisabled(textRenderer, false)
                                    .setMaxVideoSizeSd()
                                    .setPreferredTextLanguages(language)
                                    .build();
                            trackSelector.setParameters(parameters);
                        }



                        Extractor extractor = new Extractor();
                        player.setPlayWhenReady(true);
                        dialog.cancel();

                    }
                });

                dialog.show();

                // Back resumes playback before closing, since opening the dialog paused it; other
                // keys return false and keep their normal handling.
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode,
                                         KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            player.setPlayWhenReady(true);
                            dialog.cancel();
                            return true;
                        }
                        return false;
                    }
                });


            }
        });

        // Shows the hint label with the slide_up animation while the button has focus and hides it
        // when focus leaves; the same pattern repeats below for audio, rewind, fast-forward,
        // pause, play and caption settings.
        cc.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus){
                    final Animation animation = AnimationUtils.loadAnimation(getApplicationContext() , R.anim.slide_up) ;
                    lblSubtitle.setVisibility(View.VISIBLE);
                    lblSubtitle.startAnimation(animation);
                }else{
                    lblSubtitle.setVisibility(View.INVISIBLE);
                }

            }
        });



        audio =  findViewById(R.id.audio);
        // Audio chooser built like the subtitle one, with extra flag cases for "und", shown with
        // the English flag, and the Korean codes.
        audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.setPlayWhenReady(false);
                Extractor extractor = new Extractor();


                // Row 0 is the fixed default entry; audio_up is read at the same index as
                // audio_names, so it must be at least as long.
                String [] audios_disp = new String[Extractor.audio_names.size()+1];
                String [] audios_lang = new String[Extractor.audio_names.size()+1];
                Integer [] audios_imgs = new Integer[Extractor.audio_names.size()+1];

                audios_disp[0] = "Predeterminado";
                audios_lang[0] = "Desactivado";
                audios_imgs[0] = R.drawable.disabled;

                int cont = 0;
                for (int i=1; i<audios_disp.length; i++, cont++){
                    audios_disp[i] = Extractor.audio_names.get(cont).toString();
                    audios_lang[i] = Extractor.audio_up.get(cont).toString();
                    if (Extractor.audio_up.get(cont).toString().equals("spa") || Extractor.audio_up.get(cont).toString().equals("es") ){
                        audios_imgs[i] = R.drawable.spa;
                    }else if(Extractor.audio_up.get(cont).toString().equals("eng") || Extractor.audio_up.get(cont).toString().equals("en") || Extractor.audio_up.get(cont).toString().equals("und") ){
                        audios_imgs[i] = R.drawable.eng;
                    }else if(Extractor.audio_up.get(cont).toString().equals("it") || Extractor.audio_up.get(cont).toString().equals("ita")  ){
                        audios_imgs[i] = R.drawable.flag_it;
                    }else if(Extractor.audio_up.get(cont).toString().equals("fr") || Extractor.audio_up.get(cont).toString().equals("fra") ){
                        audios_imgs[i] = R.drawable.flag_fr;
                    }else if(Extractor.audio_up.get(cont).toString().equals("ko") || Extractor.audio_up.get(cont).toString().equals("Ko") || Extractor.audio_up.get(cont).toString().equals("kr") ){
                        audios_imgs[i] = R.drawable.flag_ko;
                    }

                }


                final Dialog dialog = new Dialog(netflix.this);
                dialog.setContentView(R.layout.cc_dialog);
                dialog.setTitle("Audio");

                language_adap adapter = new language_adap(netflix.this,audios_disp,audios_lang,audios_imgs,dialog,trackSelector);
                adapter.actual = nowAudio;

                ListView lv = dialog.findViewById(R.id.list);
                lv.setAdapter(null);
                lv.setAdapter(adapter);

                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        String language = "";

                        // Row 0, shown as "Predeterminado" with code "Desactivado", skips the
                        // track change.
                        if (audios_lang[position].toString().equals("Desactivado")){
                            adapter.actual  = "Desactivado";

                        }else{
                            adapter.actual = audios_lang[position].toString();
                            language = audios_lang[position].toString();

                            DefaultTrackSelector.Parameters parameters = trackSelector.getParameters().buildUpon()
                                    .setMaxVideoSizeSd()
                                    .setPreferredAudioLanguages(language)
                                    .build();
                            trackSelector.setParameters(parameters);
                        }
                        // nowAudio and the saved default take adapter.actual in both branches, so
                        // choosing row 0 stores "Desactivado"; nowSub is saved again unchanged.
                        nowAudio = adapter.actual;
                        DBHelper.updateAudioSubDefault(db,"1",nowAudio,nowSub);
                        Extractor extractor = new Extractor();
                        // The chosen code is also set as default_language on a new Extractor.
                        extractor.default_language = adapter.actual;

                        player.setPlayWhenReady(true);
                        dialog.cancel();

                    }
                });

                dialog.show();

                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode,
                                         KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            player.setPlayWhenReady(true);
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

                if (hasFocus){
                    final Animation animation = AnimationUtils.loadAnimation(getApplicationContext() , R.anim.slide_up) ;
                    lblLanguage.setVisibility(View.VISIBLE);
                    lblLanguage.startAnimation(animation);
                }else{
                    lblLanguage.setVisibility(View.INVISIBLE);
                }

            }
        });

        // Track and subtitle controls stay disabled until playback is ready
        cc.setClickable(false);
        cc.setEnabled(false);
        audio.setClickable(false);
        audio.setEnabled(false);
        configSub.setClickable(false);
        configSub.setEnabled(false);

        prev_b.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    final Animation animation = AnimationUtils.loadAnimation(getApplicationContext() , R.anim.slide_up) ;
                    lblBack.setVisibility(View.VISIBLE);
                    lblBack.startAnimation(animation);
                }else{
                    lblBack.setVisibility(View.INVISIBLE);
                }
            }
        });

        next_b.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus){
                    final Animation animation = AnimationUtils.loadAnimation(getApplicationContext() , R.anim.slide_up) ;
                    lblNext.setVisibility(View.VISIBLE);
                    lblNext.startAnimation(animation);
                }else{
                    lblNext.setVisibility(View.INVISIBLE);
                }

            }
        });

        exo_pause.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus){
                    final Animation animation = AnimationUtils.loadAnimation(getApplicationContext() , R.anim.slide_up) ;
                    lblpause.setVisibility(View.VISIBLE);
                    lblpause.startAnimation(animation);
                }else{
                    lblpause.setVisibility(View.INVISIBLE);
                }

            }
        });
        exo_play.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    final Animation animation = AnimationUtils.loadAnimation(getApplicationContext() , R.anim.slide_up) ;
                    lblplay.setVisibility(View.VISIBLE);
                    lblplay.startAnimation(animation);
                }else{
                    lblplay.setVisibility(View.INVISIBLE);
                }

            }
        });




        // Opens the caption style dialog; configSub responds only after onPlayerStateChanged has
        // enabled it.
        configSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialogButtonClicked();
            }
        });



        configSub.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus){
                    final Animation animation = AnimationUtils.loadAnimation(getApplicationContext() , R.anim.slide_up) ;
                    lblconfigSub.setVisibility(View.VISIBLE);
                    lblconfigSub.startAnimation(animation);
                }else{
                    lblconfigSub.setVisibility(View.INVISIBLE);
                }

            }
        });



    }

    /**
     * Pauses playback and opens the caption style dialog. It needs activity and playerView, which
     * initPlayer sets, and the button that calls it is enabled only after playback has become
     * ready.
     */
    public void showAlertDialogButtonClicked()
    {
        player.setPlayWhenReady(false);
        playerView.hideController();
        // Create an alert builder
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getString(R.string.configuracion_subt_tulos));
        // set the custom layout
        final View customLayout = getLayoutInflater().inflate(R.layout.config_subtitle, null);
        builder.setView(customLayout);

        // OK only resumes playback; choices already took effect the moment a radio button changed.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                player.setPlayWhenReady(true);
            }
        });

        // create and show the alert dialog
       final AlertDialog dialog = builder.create();
        // The radio groups are looked up after show, once the dialog has installed its custom
        // view.
        dialog.show();

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    player.setPlayWhenReady(true);
                    dialog.cancel();
                    return true;
                }
                return false;
            }
        });

        RadioGroup groupColor = dialog.findViewById(R.id.radioGroupColor);
        RadioGroup groupSize = dialog.findViewById(R.id.radioGroupsize);

        // Each color button maps to a subColors slot and the new style is applied and saved at
        // once; an unknown id falls back to slot 2.
        groupColor.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener()
                {
                    public void onCheckedChanged(RadioGroup group, int checkedId)
                    {
                        RadioButton checkedRadioButton = group.findViewById(checkedId);

                        switch (checkedId) {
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

                        changeSubtitle(nowSubColor,nowSubBgColor,nowSubSize);
                    }
                });
        // Size buttons map from largest to smallest: xlg 100 px, lg 85, med 65, small 50; an
        // unknown id falls back to 85.
        groupSize.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener()
                {
                    public void onCheckedChanged(RadioGroup group, int checkedId)
                    {
                        RadioButton checkedRadioButton = group.findViewById(checkedId);

                        switch (checkedId) {
                            case R.id.radio_xlg:
                                nowSubSize = subSizes[3];
                                actualSize = 3;
                                break;
                            case R.id.radio_lg:
                                nowSubSize = subSizes[2];
                                actualSize = 2;
                                break;
                            case R.id.radio_med:
                                nowSubSize = subSizes[1];
                                actualSize = 1;
                                break;
                            case R.id.radio_small:
                                nowSubSize = subSizes[0];
                                actualSize = 0;
                                break;
                            default:
                                nowSubSize = subSizes[2];
                                actualSize = 2;
                                break;
                        }

                        changeSubtitle(nowSubColor,nowSubBgColor,nowSubSize);

                    }
                });

        // The current choice is checked after the listeners are attached, so opening the dialog
        // fires them once and reapplies and saves the same style. A slot outside 0 to 3 checks
        // radio_yellow, the slot 2 button.
        switch (actualColor) {
            case 0:
                RadioButton green = dialog.findViewById(R.id.radio_green);
                green.setChecked(true);
                break;
            case 1:
                RadioButton red = dialog.findViewById(R.id.radio_red);
                red.setChecked(true);
                break;
            case 2:
                RadioButton yellow = dialog.findViewById(R.id.radio_yellow);
                yellow.setChecked(true);
                break;
            case 3:
                RadioButton white = dialog.findViewById(R.id.radio_white);
                white.setChecked(true);
                break;
            default:
                RadioButton yellow2 = dialog.findViewById(R.id.radio_yellow);
                yellow2.setChecked(true);
                break;
        }

        // A size slot outside 0 to 3 checks medium here, while the onCreate fallback is slot 2,
        // large.
        switch (actualSize) {
            case 0:
                RadioButton small = dialog.findViewById(R.id.radio_small);
                small.setChecked(true);
                break;
            case 1:
                RadioButton med = dialog.findViewById(R.id.radio_med);
                med.setChecked(true);
                break;
            case 2:
                RadioButton lg = dialog.findViewById(R.id.radio_lg);
                lg.setChecked(true);
                break;
            case 3:
                RadioButton xlg = dialog.findViewById(R.id.radio_xlg);
                xlg.setChecked(true);
                break;
            default:
                RadioButton med2 = dialog.findViewById(R.id.radio_med);
                med2.setChecked(true);
                break;
        }

    }

    /**
     * Applies the caption style and saves it. The second argument fills the CaptionStyleCompat
     * background-color slot. The third is used as the fixed text size in pixels and is stored as
     * the size. Callers pass nowSubBgColor, which is 0 and gives a fully transparent background,
     * and nowSubSize, which is one of 50, 65, 85 or 100 px.
     */
    private void changeSubtitle(int subColor, int subBgColor, int subSize){
        // Window color transparent, a black drop shadow around the text, and the default typeface
        // (null).
        playerView.getSubtitleView().setStyle(new CaptionStyleCompat(subColor, subBgColor, Color.TRANSPARENT, CaptionStyleCompat.EDGE_TYPE_DROP_SHADOW, Color.BLACK, null));
        playerView.getSubtitleView().setFixedTextSize (TypedValue.COMPLEX_UNIT_PX, subSize);
        // Runs on every call, including the one in each initPlayer, so the config row always holds
        // the style last applied.
        DBHelper.updateSubtitle(db,"1",Integer.toString(subColor),Integer.toString(subSize));
    }


    // Reports playback progress to the server after 25 seconds
    private void startTimer(){
        // A cancelled java.util.Timer cannot schedule again, so a new Timer replaces it;
        // cancelling first leaves at most one pending report task.
        if(reportTimer != null)
            reportTimer.cancel();
        reportTimer = new Timer();
        TimerTask reportTask = new ReportTime();
        reportTimer.schedule(reportTask, 25000);
    }

    /**
     * One report cycle: after the 25 s delay it sends progress if playing, and the next cycle
     * starts from processFinish when the "hist" reply arrives, or at once when not playing.
     */
    private class ReportTime extends TimerTask implements Respuestas {

        @Override
        public void run() {
            // The TimerTask runs on the Timer's own thread; posting to mHandler moves the player
            // calls onto the main thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(state.equals("1")){
                        try{
                            time_ex = Long.toString(player.getCurrentPosition());
                            time_ex2 = Long.toString(player.getDuration());

                            if(player.getCurrentPosition() > 0){
                                // Remaining time is counted in whole minutes by integer division.
                                // Example: duration 3,600,000 ms at position 3,550,000 ms leaves
                                // 50,000 ms, 0 minutes, so the player shrinks. Restoring needs
                                // more than 2 whole minutes, at least 180,000 ms left, as after
                                // seeking back; between 60,000 and 179,999 ms neither branch
                                // fires.
                                if(stateSimilarySearch == 0 &&  (player.getDuration() - player.getCurrentPosition())/1000/60 < 1 ){
                                    minimizePlayerSize();
                                }
                                if(stateSimilarySearch == 1 &&  (player.getDuration() - player.getCurrentPosition())/1000/60 > 2 ){
                                    retorePlayerSize();
                                }
                            }

                        }catch (Exception e){

                        }

                        Request request = new Request(netflix.this, false);
                        request.delegate = ReportTime.this;
                        // The request carries tipo, sourceId, position, duration and cap as query
                        // parameters and tags the reply "hist" for processFinish below.
                        request.execute(new String[]{"accHistory.php?tipo=" + tipo + "&sourceId=" + sourceID + "&time=" + time_ex + "&t2=" + time_ex2 + "&cap=" + cap, "hist"});
                    }else{
                        // Not playing: no request is sent, the task just waits another 25 s.
                        startTimer();
                    }
                }
            });
        }

        @Override
        public void processFinish(String result, String flag) {
            // Only the "hist" reply restarts the cycle; other flags are ignored.
            if (flag.equals("hist")){
                startTimer();
            }
        }
    }

    /**
     * Undoes minimizePlayerSize: hides the row, gives the player the full display height and its
     * controller back, and clears the flag so the report task can shrink it again near the end.
     */
    public void retorePlayerSize (){
        movieRecommended.setVisibility(View.GONE);
        playerView.getLayoutParams().height  = heightFull;
        stateSimilarySearch = 0;
        playerView.setUseController(true);
    }

    /**
     * Shrinks the player to 290 px tall, shows the recommendation row, turns the player controller
     * off and moves focus to the first poster; the flag stops the report task from repeating this.
     */
    public void minimizePlayerSize (){
        int height = 290;
        movieRecommended.setVisibility(View.VISIBLE);
        playerView.getLayoutParams().height  = height;
        playerView.setUseController(false);
        stateSimilarySearch = 1;
        recomended1.requestFocus();
    }

    /**
     * Rebuilds the player from scratch for the given URL. This is called on start or resume and
     * when a recommendation is chosen. The previous player is released here and the report
     * timer is cancelled. On the first call player may be null, and that exception is swallowed.
     */
    public void initPlayer(String url){
        // On the first call player is null, so release throws and the catch skips the timer
        // cancel; startTimer at the end cancels any timer still running.
        try{
            player.release();
            if (reportTimer != null){
                reportTimer.cancel();
            }
        }catch(Exception e){

        }

        playerView = findViewById(R.id.video_view2);
        activity = this;

        // The player buffers 3 to 10 s of media ahead and starts or resumes once 500 ms is
        // buffered.
        int minBufferMs = 3000;
        int maxBufferMs = 10000;
        int bufferForPlaybackMs = 500;
        int bufferForPlaybackAfterRebufferMs = 500;

        DefaultLoadControl loadControl = new DefaultLoadControl
                .Builder()
                .setBufferDurationsMs(minBufferMs, maxBufferMs, bufferForPlaybackMs, bufferForPlaybackAfterRebufferMs)
                .build();


        // A new selector is seeded with the saved audio and subtitle languages and a cap at SD
        // video size.
        trackSelector = new DefaultTrackSelector();
        DefaultTrackSelector.Parameters parameters = trackSelector.getParameters().buildUpon()
                .setMaxVideoSizeSd()
                .setPreferredAudioLanguages(nowAudio)
                .setPreferredTextLanguage(nowSub)
                .build();

        trackSelector.setParameters(parameters);
        // Extension renderers are allowed and are ordered after the built-in ones.
        DefaultRenderersFactory factory = new DefaultRenderersFactory(playerView.getContext().getApplicationContext());
        factory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);

        player = new SimpleExoPlayer.Builder(this, factory)
                .setTrackSelector(trackSelector)
                .setLoadControl(loadControl)
                .build();
        MediaSource mediaSource = buildMediaSource(Uri.parse(url));
        // prepare resets the position, then seekTo moves to playbackPosition in window 0; e.g.
        // 90500 starts playback 1:30.5 in.
        player.prepare(mediaSource, true, false);

        playerView.setPlayer(player);
        player.setPlayWhenReady(playWhenReady);
        player.seekTo(currentWindow, playbackPosition);

        player.addListener(new Player.Listener() {
            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            // Hands the new track groups to Extractor.getExtract; the audio and subtitle dialogs
            // build their rows from Extractor's static lists.
            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

                Extractor extractor =  new Extractor();
                extractor.getExtract(trackGroups);

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            public void onPlayerError(ExoPlaybackException error) {

            }

            // Keeps the controls in step with the player: D-pad focus from rewind and fast-forward
            // goes to pause while playing and to play otherwise, and state decides whether the
            // report task sends progress.
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                ProgressBar playerProgressBar = findViewById(R.id.exo_player_progress_bar);
                ProgressBar spinner = findViewById(R.id.my_spinner);

                if (playWhenReady && playbackState == Player.STATE_READY) {
                    prev_b.setNextFocusRightId(R.id.exo_pause);
                    next_b.setNextFocusLeftId(R.id.exo_pause);
                    state = "1";
                    // The track and style buttons are enabled on the first ready-and-playing
                    // state; this listener never disables them again.
                    cc.setClickable(true);
                    cc.setEnabled(true);
                    audio.setClickable(true);
                    audio.setEnabled(true);

                    configSub.setClickable(true);
                    configSub.setEnabled(true);

                } else {
                    prev_b.setNextFocusRightId(R.id.exo_play);
                    next_b.setNextFocusLeftId(R.id.exo_play);
                    state = "0";
                }

                // While buffering, both progress bars show and the controller stays up for as long
                // as 120 s; any other state hides them and restores a 7 s timeout.
                if (playbackState == Player.STATE_BUFFERING) {
                    playerProgressBar.setVisibility(View.VISIBLE);
                    spinner.setVisibility(View.VISIBLE);
                    playerView.showController();
                    playerView.setControllerShowTimeoutMs(120000);

                } else {
                    playerProgressBar.setVisibility(View.GONE);
                    spinner.setVisibility(View.GONE);
                    playerView.hideController();
                    playerView.setControllerShowTimeoutMs(7000);
                }

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onSeekProcessed() {

            }
        });

        // Styles and font sizes embedded in the subtitle track are ignored, so the color and size
        // from changeSubtitle take effect.
        playerView.getSubtitleView().setApplyEmbeddedStyles(false);
        playerView.getSubtitleView().setApplyEmbeddedFontSizes(false);

        // The current caption style is applied to the new view before the report cycle starts.
        changeSubtitle(nowSubColor,nowSubBgColor,nowSubSize);
        startTimer();

    }

    /**
     * The URL is read as a single progressive media file over HTTP, not as an adaptive manifest.
     */
    private MediaSource buildMediaSource(Uri uri) {
        return new ProgressiveMediaSource.Factory(
                new DefaultHttpDataSource.Factory())
                .createMediaSource(MediaItem.fromUri(uri));
    }

    /**
     * On API 24 and above the player lives from onStart to onStop, matching the release in onStop;
     * below that onResume and onPause manage it. Recommendations are requested on each start.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (Util.SDK_INT > 23) {
            initPlayer(getIntent().getStringExtra("url"));
            Extractor extractor =  new Extractor();
            DefaultTrackSelector.Parameters parameters = trackSelector.getParameters().buildUpon()
                    .setMaxVideoSizeSd()
                    .setPreferredAudioLanguages(nowAudio)
                    .setPreferredTextLanguage(nowSub)
                    .build();
            trackSelector.setParameters(parameters);

        }
        // getSimilary also runs when the player has not been built yet, as on API 23 and below,
        // and then sends position and duration "0".
        getSimilary();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Builds the player here on API 23 and below, or on any level when none exists yet.
        if ((Util.SDK_INT <= 23 || player == null)) {
            initPlayer(getIntent().getStringExtra("url"));
            Extractor extractor =  new Extractor();
            DefaultTrackSelector.Parameters parameters = trackSelector.getParameters().buildUpon()
                    .setMaxVideoSizeSd()
                    .setPreferredAudioLanguages(nowAudio)
                    .setPreferredTextLanguage(nowSub)
                    .build();
            trackSelector.setParameters(parameters);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // state "0" stops progress reports, and clearing the handler drops a report task already
        // posted to the main thread.
        state="0";
        if (Util.SDK_INT <= 23) {
            releasePlayer();
        }
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStop() {
        super.onStop();
        state="0";
        // On API 24 and above the player is released here rather than in onPause.
        if (Util.SDK_INT > 23) {
            releasePlayer();
        }
        // The report timer stops with the screen. initPlayer starts it again on return.
        if (reportTimer != null){
            reportTimer.cancel();
        }
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Keeps the position, releases the player and clears the static reference so other code can
     * see that no player exists.
     */
    private void releasePlayer() {
        try{
            if (player != null) {
                // The position is kept on release, so the next initPlayer resumes where it was.
                playbackPosition = player.getCurrentPosition();
                player.release();
                player = null;
            }
        }catch(NullPointerException npe){
        }
    }

    /**
     * A Menu key-down toggles mute and is consumed; other keys go first to playerView so its
     * controller handles D-pad and media keys, and reach the normal dispatch only when playerView
     * does not take them.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Each toggle shows a toast at the top center and flips volume between 0 and 100.
            if (volume > 0) {
                Toast toast = Toast.makeText(getApplicationContext(), "Silencio [Mute]", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                toast.show();
                player.setVolume(0);
                volume = 0;
            } else {
                Toast toast = Toast.makeText(getApplicationContext(), "Desilenciado [Unmute]", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                toast.show();
                player.setVolume(100);
                volume = 100;
            }

            return true;
        } else {
            if (!playerView.dispatchKeyEvent(event)) {
                handled = super.dispatchKeyEvent(event);
            }
        }

        return handled;
    }

    /**
     * Asks the server for recommendations for the current title with the same parameters as the
     * progress report, tagging the reply "similary"; without a player the position and duration
     * are sent as "0".
     */
    public void getSimilary(){
        try{
            time_ex = Long.toString(player.getCurrentPosition());
            time_ex2 = Long.toString(player.getDuration());
        }catch(Exception e){
            time_ex = "0";
            time_ex2 = "0";
        }

        Request request = new Request(netflix.this, false);
        request.delegate = this;
        request.execute(new String[]{"sec-similary.php?tipo=" + tipo +"&sourceId=" + sourceID+ "&time=" + time_ex + "&t2=" + time_ex2 + "&cap=" + cap, "similary"});
    }

    /**
     * Switches playback to a recommended title in this same activity. Only sourceID, the position
     * and the intent's "url", from which onStart rebuilds the player, are updated. tipo and cap
     * keep their previous values.
     */
    public void playerSimilary(String url, String title, String cover, String newTipo, String newSource, String newTime, Double pos){
        sourceID = newSource;
        // Updating the intent's "url" makes a later onStart or onResume rebuild the newly chosen
        // title rather than the original one.
        getIntent().putExtra("url", url);
        last_position = pos;

        // The recommendation handlers pass 0.0, so the new title starts from the beginning.
        try{
            playbackPosition = new Double(last_position).longValue();
        }catch(Exception e){
            playbackPosition = 0;
        }
        TextView name =  findViewById(R.id.title_ep);
        name.setText(title);
        ImageView coverView = findViewById(R.id.cover_exo);
        new DownloadImageTask(coverView).execute(cover);
        // initPlayer builds the new player and restarts the report cycle; the view then gets its
        // full height back.
        initPlayer(url);
        retorePlayerSize ();

    }

    @Override
    public void processFinish(String result, String flag) {

        if (flag.equals("similary")) {
            try {
                // getJSONArray throws when a key is missing, so year, rating, elenco, generes and
                // minutes are read here only to require their presence. Any missing key, or an
                // array with fewer than five entries, ends the method in the catch and leaves the
                // later slots unset.
                JSONObject similaryObject = new JSONObject(result);

                JSONArray titles = similaryObject.getJSONArray("titles");
                JSONArray covers = similaryObject.getJSONArray("covers");
                JSONArray ids = similaryObject.getJSONArray("ids");
                similaryObject.getJSONArray("year");
                JSONArray descriptions = similaryObject.getJSONArray("descriptions");
                similaryObject.getJSONArray("rating");
                similaryObject.getJSONArray("elenco");
                similaryObject.getJSONArray("generes");
                similaryObject.getJSONArray("minutes");
                JSONArray urls = similaryObject.getJSONArray("urls");

                TextView titleFocus =  findViewById(R.id.focusTitle);
                TextView DescripFocus =  findViewById(R.id.focusDescrip);


                // Posters are center-cropped, and both the original and the transformed images are
                // cached on disk.
                RequestOptions requestOptions = new RequestOptions();
                requestOptions = requestOptions.centerCrop();
                requestOptions=requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);

                Glide.with(this).load(covers.getString(0))
                        .apply(requestOptions)
                        .into(poster1);

                Glide.with(this).load(covers.getString(1))
                        .apply(requestOptions)
                        .into(poster2);

                Glide.with(this).load(covers.getString(2))
                        .apply(requestOptions)
                        .into(poster3);

                Glide.with(this).load(covers.getString(3))
                        .apply(requestOptions)
                        .into(poster4);

                Glide.with(this).load(covers.getString(4))
                        .apply(requestOptions)
                        .into(poster5);

                // The same pair of listeners is set for each of the five slots, entries 0 to 4:
                // focus shows that entry's title and description, and D-pad center or Enter on
                // key-down plays it through playerSimilary and consumes the key.
                recomended1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus){
                            try {
                                titleFocus.setText( "" + titles.getString(0));
                                DescripFocus.setText(descriptions.getString(0));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

                recomended1.setOnKeyListener(new View.OnKeyListener() {
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            switch (keyCode) {
                                case KeyEvent.KEYCODE_DPAD_CENTER:
                                case KeyEvent.KEYCODE_ENTER:
                                    try {
                                        playerSimilary(urls.getString(0),titles.getString(0),covers.getString(0),"1",ids.getString(0),"0",0.0);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    return true;
                            }
                        }

                        // Other keys and key-up events return false, so normal focus movement
                        // between posters continues.
                        return false;

                    }

                });

                recomended2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus){
                            try {
                                titleFocus.setText( "" + titles.getString(1));
                                DescripFocus.setText(descriptions.getString(1));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

                recomended2.setOnKeyListener(new View.OnKeyListener() {
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            switch (keyCode) {
                                case KeyEvent.KEYCODE_DPAD_CENTER:
                                case KeyEvent.KEYCODE_ENTER:
                                    try {
                                        playerSimilary(urls.getString(1),titles.getString(1),covers.getString(1),"1",ids.getString(1),"0",0.0);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    return true;
                            }
                        }

                        return false;
                    }

                });

                recomended3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus){
                            try {
                                titleFocus.setText( "" + titles.getString(2));
                                DescripFocus.setText(descriptions.getString(2));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

                recomended3.setOnKeyListener(new View.OnKeyListener() {
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            switch (keyCode) {
                                case KeyEvent.KEYCODE_DPAD_CENTER:
                                case KeyEvent.KEYCODE_ENTER:
                                    try {
                                        playerSimilary(urls.getString(2),titles.getString(2),covers.getString(2),"1",ids.getString(2),"0",0.0);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    return true;
                            }
                        }

                        return false;
                    }

                });

                recomended4.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus){
                            try {
                                titleFocus.setText( "" + titles.getString(3));
                                DescripFocus.setText(descriptions.getString(3));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

                recomended4.setOnKeyListener(new View.OnKeyListener() {
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            switch (keyCode) {
                                case KeyEvent.KEYCODE_DPAD_CENTER:
                                case KeyEvent.KEYCODE_ENTER:
                                    try {
                                        playerSimilary(urls.getString(3),titles.getString(3),covers.getString(3),"1",ids.getString(3),"0",0.0);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    return true;
                            }
                        }

                        return false;
                    }

                });

                recomended5.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus){
                            try {
                                titleFocus.setText( "" + titles.getString(4));
                                DescripFocus.setText(descriptions.getString(4));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

                recomended5.setOnKeyListener(new View.OnKeyListener() {
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            switch (keyCode) {
                                case KeyEvent.KEYCODE_DPAD_CENTER:
                                case KeyEvent.KEYCODE_ENTER:
                                    try {
                                        playerSimilary(urls.getString(4),titles.getString(4),covers.getString(4),"1",ids.getString(4),"0",0.0);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    return true;
                            }
                        }

                        return false;
                    }

                });



            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Returns false, so any view using this listener keeps its default key handling.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }
}
