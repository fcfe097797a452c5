/*
 * Runs the TV home screen. At start it asks the server for its config, then shows the marquee, the
 * mode, an expiry notice and a featured slide that rotates. Remote-button presses open catalogue
 * screens. Each request names a flag, and processFinish uses it to send the reply to setWallapers,
 * setContent or setListContent, or to start a screen directly. Parsed data goes into static
 * Containers lists, while the hslide fields keep the slide on screen for the play and trailer
 * buttons. A one-shot Timer that is re-armed every five seconds rotates the slides, and a separate
 * Handler asks after long inactivity whether the user is still there.
 */
package com.tallevex.tv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.leanback.app.BackgroundManager;
import androidx.leanback.widget.ArrayObjectAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tallevex.data.Containers;
import com.tallevex.helpers.DBHelper;
import com.tallevex.helpers.Request;
import com.tallevex.helpers.Respuestas;
import com.tallevex.helpers.Shared;
import com.tallevex.movies.CardPresenter;
import com.tallevex.movies.Movies;
import com.tallevex.movies.SerialMovie;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Respuestas so that each Request created here hands its reply back through
 * processFinish.
 */
public class panel extends Activity implements Respuestas {
    private BackgroundManager mBackgroundManager;
    /**
     * Five seconds, in milliseconds, between slide changes. The Timer schedules a single run, so
     * each change has to re-arm it.
     */
    private static final int BACKGROUND_UPDATE_DELAY = 5000;
    private Drawable mDefaultBackground;
    /**
     * A new Timer replaces this one on every re-arm, because a cancelled java.util.Timer cannot
     * schedule again.
     */
    private Timer mBackgroundTimer;
    /**
     * Created with the activity on the main thread, so runnables posted to it can change views
     * even when posted from the Timer's thread.
     */
    private final Handler mHandler = new Handler();
    private DisplayMetrics mMetrics;
    Request request;
    private ImageView slideFlag ;
    private TextView expireDate;
    private TextView expireSoon;
    private TextView modeStatus;
    public TextView marqueeText;
    public LinearLayout linearMaqueroverlay;

    /**
     * Values of the slide on screen, read by the play and trailer buttons when pressed. They stay
     * null until a slide is shown.
     */
    private String  hslideType ,  hslideTrailer , hslideLink;
    private TextView slideTitle,  slideGenero,  slideTime,  slideYear,  slideRating;
    private String hslideId;
    private String hslideCover;
    private String hslideSyn;
    private String hslidePos;
    private SQLiteDatabase db;
    /**
     * Number of slides read from the last config reply. While it is 0, the rotation picks no
     * slide.
     */
    public int num_row = 0;


    /**
     * Inactivity watch: run is posted on handler, and it shows the still-there dialog unless an
     * interaction reposts it first.
     */
    Handler handler;
    Runnable run;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_panel);

        // Started before the views are wired, so the inactivity countdown runs from the moment the
        // screen is created.
        iniUserInteraction();

        Shared shared = new Shared(panel.this);
        shared.getIt("c1");


        marqueeText = this.findViewById(R.id.MarqueeText);
        linearMaqueroverlay=this.findViewById(R.id.linearMaqueroverlay);
        // A marquee TextView scrolls its text only while it is selected.
        marqueeText.setSelected(true);

        mBackgroundManager = BackgroundManager.getInstance(this);
        // Attaching to this window lets the manager draw the slide bitmaps behind the layout.
        mBackgroundManager.attach(this.getWindow());
        mMetrics = new DisplayMetrics();
        // Screen size in pixels, used as the target size for the wallpaper bitmaps.
        getWindowManager().getDefaultDisplay().getMetrics(mMetrics);

        mDefaultBackground = getResources().getDrawable(R.drawable.default_background, null);

        new Containers();

        // Until the config reply has been handled, each tick finds num_row at 0 and only re-arms
        // the timer.
        startBackgroundTimer();

        request = new Request(panel.this,true);
        request.delegate = panel.this;
        // The first argument is the server script. The second is the flag that processFinish
        // receives with the reply.
        request.execute("sec-init.php","config");

        DBHelper dbHelper = new DBHelper(this);
        // Kept open for the life of the activity and closed in onDestroy. The config reply writes
        // login times into it.
        db = dbHelper.getWritableDatabase();

        final Button btn_peliculas=findViewById(R.id.peliculas);
        final Button btn_series= findViewById(R.id.series);
        final Button btn_tv = findViewById(R.id.tv);
        final Button btn_radio=findViewById(R.id.radio);
        final Button btn_documentales=findViewById(R.id.documentales);
        final Button btn_mylistas=findViewById(R.id.mi_lista);
        final Button btn_configs=findViewById(R.id.setting);
        final ImageButton btn_playNow=findViewById(R.id.verAhora);
        final ImageButton btn_playNowTrailer=findViewById(R.id.verTrailer);


        slideTitle=findViewById(R.id.slide_title);
        slideGenero= findViewById(R.id.slide_genero);
        slideTime=  findViewById(R.id.slide_time);
        slideYear=  findViewById(R.id.slide_year);
        expireDate=  findViewById(R.id.expireDate);
        slideRating=   findViewById(R.id.slide_rating);
        slideFlag= findViewById(R.id.slide_flag);
        expireSoon=findViewById(R.id.alertExpiresoon);
        modeStatus=findViewById(R.id.modestatus);
        // Only this button gets a click listener. Its key listener routes Enter and D-pad center
        // through callOnClick, so a click and a key press do the same thing.
        btn_peliculas.setOnKeyListener( new View.OnKeyListener(){
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

               // Only ACTION_DOWN is handled, so one press fires once and the key-up is passed on.
               // Returning true consumes the press.
               if ((event.getAction() == KeyEvent.ACTION_DOWN) && ((keyCode == KeyEvent.KEYCODE_ENTER)||(keyCode == KeyEvent.KEYCODE_DPAD_CENTER) )) {
                   btn_peliculas.callOnClick();
                    return  true;
               }
               return  false;
            }
        });
        btn_peliculas.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                request = new Request(panel.this,true);
                request.delegate = panel.this;
                // Movies, series and documentaries all use the comeMovies flag, so processFinish
                // handles them alike. The show_p value stored next is the only part that differs.
                request.execute("sec-movies.php","comeMovies");
                Shared shared = new Shared(panel.this);
                shared.add("show_p","movie");

            }
        } );

        // Unlike the movies button, this button and the ones below do their work inside onKey and
        // have no click listener.
        btn_series.setOnKeyListener( new View.OnKeyListener(){
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if ((event.getAction() == KeyEvent.ACTION_DOWN) && ((keyCode == KeyEvent.KEYCODE_ENTER)||(keyCode == KeyEvent.KEYCODE_DPAD_CENTER) )) {
                    request = new Request(panel.this,true);
                    request.delegate = panel.this;
                    request.execute("sec-series.php","comeMovies");
                    Shared shared = new Shared(panel.this);
                    shared.add("show_p","serie");
                    return  true;
                }
                return  false;
            }
        });

        btn_tv.setOnKeyListener( new View.OnKeyListener(){
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if ((event.getAction() == KeyEvent.ACTION_DOWN) && ((keyCode == KeyEvent.KEYCODE_ENTER)||(keyCode == KeyEvent.KEYCODE_DPAD_CENTER) )) {
                    Request request = new Request(panel.this,true);
                    request.delegate = panel.this;
                    // The channels reply is not parsed here. processFinish stores it whole in
                    // Containers.tv_data and then starts television.
                    request.execute("sec-channels.php","channels");
                    return  true;
                }
                return  false;
            }
        });

        btn_radio.setOnKeyListener( new View.OnKeyListener(){
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if ((event.getAction() == KeyEvent.ACTION_DOWN) && ((keyCode == KeyEvent.KEYCODE_ENTER)||(keyCode == KeyEvent.KEYCODE_DPAD_CENTER) )) {
                    // Radio and settings open their screens directly, without a server request.
                    Intent intent = new Intent(panel.this, RadioActivity.class);
                    startActivity(intent);
                    return  true;

                }
                return  false;
            }
        });

        btn_documentales.setOnKeyListener( new View.OnKeyListener(){
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if ((event.getAction() == KeyEvent.ACTION_DOWN) && ((keyCode == KeyEvent.KEYCODE_ENTER)||(keyCode == KeyEvent.KEYCODE_DPAD_CENTER) )) {
                    request = new Request(panel.this,true);
                    request.delegate = panel.this;
                    request.execute("sec-documentarys.php","comeMovies");
                    Shared shared = new Shared(panel.this);
                    shared.add("show_p","documentary");
                    return  true;

                }
                return  false;
            }
        });

        btn_configs.setOnKeyListener( new View.OnKeyListener(){
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if ((event.getAction() == KeyEvent.ACTION_DOWN) && ((keyCode == KeyEvent.KEYCODE_ENTER)||(keyCode == KeyEvent.KEYCODE_DPAD_CENTER) )) {

                    Intent intent = new Intent(panel.this, Config.class);
                    startActivity(intent);
                    return  true;

                }

                return  false;
            }
        });
        btn_mylistas.setOnKeyListener( new View.OnKeyListener(){
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if ((event.getAction() == KeyEvent.ACTION_DOWN) && ((keyCode == KeyEvent.KEYCODE_ENTER)||(keyCode == KeyEvent.KEYCODE_DPAD_CENTER) )) {
                    request = new Request(panel.this,true);
                    request.delegate = panel.this;
                    // The comeList flag makes processFinish call setListContent, which builds a
                    // single row and opens mylist.
                    request.execute("sec-list.php","comeList");

                    return  true;
                }
                return  false;
            }
        });


        btn_playNow.setOnKeyListener( new View.OnKeyListener(){
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Sends the current slide, with cap always "0". A slide must already be shown and
                // its pos must be numeric text, since Double.parseDouble throws on null or any
                // other input.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && ((keyCode == KeyEvent.KEYCODE_ENTER)||(keyCode == KeyEvent.KEYCODE_DPAD_CENTER) )) {
                    Intent intent = new Intent(panel.this, netflix.class);
                    // The title, genre and year extras are sent as the CharSequence from the
                    // TextViews, not as String.
                    intent.putExtra("title", slideTitle.getText());
                    intent.putExtra("img", hslideCover);
                    intent.putExtra("url", hslideLink);
                    intent.putExtra("tipo", hslideType);
                    intent.putExtra("sourceID", hslideId);
                    intent.putExtra("cap", "0");
                    intent.putExtra("pos", Double.parseDouble(hslidePos));
                    intent.putExtra("generos", slideGenero.getText());
                    intent.putExtra("year", slideYear.getText());

                    startActivity(intent);
                    return  true;

                }
                return  false;
            }
        });
        btn_playNowTrailer.setOnKeyListener( new View.OnKeyListener(){
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if ((event.getAction() == KeyEvent.ACTION_DOWN) && ((keyCode == KeyEvent.KEYCODE_ENTER)||(keyCode == KeyEvent.KEYCODE_DPAD_CENTER) )) {
                    Log.d("TRAILER", "** "+hslideTrailer );
                    Intent intent = new Intent(panel.this, trailer.class);

                    // Appending an empty string turns the title into a String, unlike the play
                    // button's CharSequence.
                    intent.putExtra("title", slideTitle.getText()+"");
                    intent.putExtra("img", hslideCover);
                    // Same extras as the play button, except that url is the trailer link and syn
                    // is added, while genre and year are not sent.
                    intent.putExtra("url", hslideTrailer);
                    intent.putExtra("tipo", hslideType);
                    intent.putExtra("sourceID", hslideId);
                    intent.putExtra("cap", "0");
                    intent.putExtra("pos", Double.parseDouble(hslidePos));
                    intent.putExtra("syn", hslideSyn);

                    startActivity(intent);
                    return  true;

                }
                return  false;
            }
        });

       // Each focus listener below swaps its button between a normal and a hover drawable, which
       // is how D-pad focus is shown.
       btn_peliculas.setOnFocusChangeListener( new View.OnFocusChangeListener()
       {
           @Override
           public void onFocusChange(View v, boolean hasFocus) {
               if(hasFocus)
                   btn_peliculas.setBackground(getDrawable(R.drawable.btn_movies_hover));
               else
                   btn_peliculas.setBackground(getDrawable(R.drawable.btn_movies));
           }
       });
        btn_series.setOnFocusChangeListener( new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus)
                    btn_series.setBackground(getDrawable(R.drawable.btn_series_hover));
                else
                    btn_series.setBackground(getDrawable(R.drawable.btn_series));
            }
        });
        btn_tv.setOnFocusChangeListener( new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus)
                    btn_tv.setBackground(getDrawable(R.drawable.btn_tv_hover));
                else
                    btn_tv.setBackground(getDrawable(R.drawable.btn_tv));
            }
        });
        btn_radio.setOnFocusChangeListener( new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus)
                    btn_radio.setBackground(getDrawable(R.drawable.btn_radio_hover));
                else
                    btn_radio.setBackground(getDrawable(R.drawable.btn_radio));
            }
        });
        btn_documentales.setOnFocusChangeListener( new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus)
                    btn_documentales.setBackground(getDrawable(R.drawable.btn_doc_hover));
                else
                    btn_documentales.setBackground(getDrawable(R.drawable.btn_doc));
            }
        });
        btn_mylistas.setOnFocusChangeListener( new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus)
                    btn_mylistas.setBackground(getDrawable(R.drawable.btn_list_hover));
                else
                    btn_mylistas.setBackground(getDrawable(R.drawable.btn_list));
            }
        });
        btn_configs.setOnFocusChangeListener( new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus)
                    btn_configs.setBackground(getDrawable(R.drawable.btn_setting_hover));
                else
                    btn_configs.setBackground(getDrawable(R.drawable.btn_setting));
            }
        });
        btn_playNow.setOnFocusChangeListener( new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus)
                    btn_playNow.setBackground(getDrawable(R.drawable.verahora_hover));
                else
                    btn_playNow.setBackground(getDrawable(R.drawable.verahora));
            }
        });
        btn_playNowTrailer.setOnFocusChangeListener( new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus)
                    btn_playNowTrailer.setBackground(getDrawable(R.drawable.vertrailer_hover));
                else
                    btn_playNowTrailer.setBackground(getDrawable(R.drawable.vertrailer));
            }
        });

        // Gives the D-pad a starting point on the movies button.
        btn_peliculas.requestFocus();

    }

    /**
     * Appends each slide's fields to the parallel Containers lists, then shows slide 0 and loads
     * its wallpaper. Expects a JSON array of objects that each carry all fourteen keys; reading
     * stops at the first that does not. With no slide read, slide 0 is not shown.
     */
    public void setWallapers(String resp_slides) {
        new Containers();
        // The lists are static and outlive this screen, so the slides of an earlier home are
        // cleared before this reply's are added.
        Containers.Wallpaer.clear();
        Containers.slideTitle.clear();
        Containers.slideGenero.clear();
        Containers.slideTime.clear();
        Containers.slideYear.clear();
        Containers.slideFlag.clear();
        Containers.slideType.clear();
        Containers.slideRating.clear();
        Containers.slideLink.clear();
        Containers.slideCover.clear();
        Containers.slideSyn.clear();
        Containers.slidePos.clear();
        Containers.slideId.clear();
        Containers.slideTrailer.clear();
        JSONArray jsonArray ;

        try{

            // If resp_slides is not a JSON array, this throws before num_row is set. The catch
            // then takes 0 from the just-cleared lists, and the method returns.
            jsonArray= new JSONArray(resp_slides);

            // The rotation task runs only once this is above 0.
            num_row = jsonArray.length();

            for (int i=0;i< jsonArray.length();i++){

                JSONObject dat = jsonArray.getJSONObject(i);

                // All fourteen reads come before any add, so a missing key throws before that
                // slide touches any list. With three objects where the second lacks trailer, only
                // the first is kept and num_row becomes 1.
                String url = dat.getString("url");
                String title = dat.getString("title");
                String generos = dat.getString("generos");
                String time = dat.getString("time");
                String year = dat.getString("year");
                String lgn = dat.getString("lgn");
                String type = dat.getString("type");
                String rating = dat.getString("rating");
                String link = dat.getString("link");
                String trailer = dat.getString("trailer");
                String cover = dat.getString("cover");
                String syn = dat.getString("syn");
                String pos = dat.getString("pos");
                String id = dat.getString("id");


                // Each list gets exactly one entry per slide, which keeps them index-aligned.
                Containers.Wallpaer.add(url);
                Containers.slideTitle.add(title);
                Containers.slideGenero.add(generos);
                Containers.slideTime.add(time);
                Containers.slideYear.add(year);
                Containers.slideFlag.add(lgn);
                Containers.slideType.add(type);
                Containers.slideRating.add(rating);
                Containers.slideLink.add(link);
                Containers.slideCover.add(cover);
                Containers.slideSyn.add(syn);
                Containers.slidePos.add(pos);
                Containers.slideId.add(id);
                Containers.slideTrailer.add(trailer);
            }

        }catch(JSONException e){
            // The slides read before the bad one are kept, and the rotation counts only those.
            e.printStackTrace();
            num_row = Containers.Wallpaer.size();
        }
        // Returns before index 0 is read when nothing parsed, so the slide views and the
        // background keep what they showed before.
        if (num_row == 0) {
            return;
        }

        //cargamos el primero
        String bkg= Containers.Wallpaer.get(0);
        // Same steps as a rotation tick at index 0, except that the wallpaper is loaded here
        // directly instead of through updateBackground, so this does not re-arm the timer.
        slideTitle.setText(Containers.slideTitle.get(0));
        slideGenero.setText(Containers.slideGenero.get(0));
        slideTime.setText(Containers.slideTime.get(0));
        slideYear.setText(Containers.slideYear.get(0));
        slideRating.setText(Containers.slideRating.get(0));
        hslideLink=Containers.slideLink.get(0);
        hslideType=Containers.slideType.get(0);
        hslideId= Containers.slideId.get(0);
        hslideCover= Containers.slideCover.get(0);
        hslidePos= Containers.slidePos.get(0);
        hslideTrailer=Containers.slideTrailer.get(0);
        hslideSyn = Containers.slideSyn.get(0);

        // The three checks are exclusive. Any other lgn value leaves the flag image that was shown
        // before.
        if(Containers.slideFlag.get(0).equals("dual")){
            slideFlag.setImageDrawable(getDrawable(R.drawable.dual));
        }
        if(Containers.slideFlag.get(0).equals("eng")){
            slideFlag.setImageDrawable(getDrawable(R.drawable.flag_eng));
        }
        if(Containers.slideFlag.get(0).equals("spa")){
            slideFlag.setImageDrawable(getDrawable(R.drawable.flag_spa));
        }

        //cargue la imagen
        int width = mMetrics.widthPixels;
        int height = mMetrics.heightPixels;
        // centerCrop fills the screen-sized target and trims the overflow. Unlike
        // updateBackground, this request has no error drawable and is tied to this activity
        // through Glide.with(this).
        RequestOptions glideOptions = new RequestOptions().centerCrop();
        Glide.with(this)
                .asBitmap()
                .load(bkg)
                .apply(glideOptions)
                .into(new SimpleTarget<Bitmap>(width, height) {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // Runs on the main thread once the bitmap is ready. A failed load never
                        // calls it, so the old background stays.
                        mBackgroundManager.setBitmap(resource);
                    }
                });


    }

    /**
     * Turns a catalogue reply into one card row per category in Containers.categoryAdapters, then
     * opens Movies. The reply is a JSON array of category objects, and each field of a category is
     * a JSON array sent as a string, with one element per card.
     */
    public void setContent(String resp_movies) {

        new Containers();


        // New lists are assigned here, so an object still referring to the previous lists keeps
        // their contents.
        Containers.inferior = new ArrayList<>();
        Containers.superior = new ArrayList<>();
        Containers.categoryAdapters = new ArrayList<>();
        Containers.categoryAdapters.clear();
        // Cleared so categories from a previous open do not pile up. categoryAdapters gets one adapter per
        // category, in the same order as Categories.
        Containers.Categories.clear();

        //crear objeto y cargarle los elementos seguido de hacer startactivity para movies

        JSONArray categos = null;
        try {
            categos = new JSONArray(resp_movies);


            for (int i = 0; i < categos.length(); i++) {

                JSONObject list = categos.getJSONObject(i);

                String category = list.getString("name");
                Containers.Categories.add(category);

                String ids = list.getString("ids");
                String titles = list.getString("titles");
                String descriptions = list.getString("descriptions");
                String backgrounds = list.getString("backgrounds");
                String covers = list.getString("covers");
                // The reply key is studies, and its values become each card's studio.
                String studios = list.getString("studies");
                String video_urls = list.getString("videos");
                // type is read once per category, so every card in a row gets the same type.
                String type = list.getString("type");
                String year = list.getString("year");
                String minutes = list.getString("minutes");
                String generes = list.getString("generes");
                String imgOnly  = list.getString("imgOnly");
                String background_colors = list.getString("background_colors");
                String text_colors = list.getString("text_colors");
                String elenco  = list.getString("elenco");
                String rating   = list.getString("rating");
                String lgn   = list.getString("lg");

                // Each field arrives as a string that holds a JSON array, so it is parsed a second
                // time here.
                JSONArray M_ids = new JSONArray(ids);
                JSONArray M_titles = new JSONArray(titles);
                JSONArray M_descriptions = new JSONArray(descriptions);
                JSONArray M_backgrounds = new JSONArray(backgrounds);
                JSONArray M_covers = new JSONArray(covers);
                JSONArray M_studios = new JSONArray(studios);
                JSONArray M_videos = new JSONArray(video_urls);
                JSONArray M_year = new JSONArray(year);
                JSONArray M_minutes = new JSONArray(minutes);
                JSONArray M_generes = new JSONArray(generes);
                JSONArray M_imgOnly  = new JSONArray(imgOnly);
                JSONArray M_background_colors  = new JSONArray(background_colors);
                JSONArray M_text_colors  = new JSONArray(text_colors);
                JSONArray M_elenco = new JSONArray(elenco);
                JSONArray M_rating = new JSONArray(rating);
                JSONArray M_lgn = new JSONArray(lgn);


                CardPresenter cardPresenter = new CardPresenter();
                ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(cardPresenter);


                // The titles array sets the card count, and every other array is read at the same
                // index. An array shorter than titles makes getString throw, which skips opening
                // Movies.
                for (int e = 0; e < M_titles.length(); e++) {

                    String id = M_ids.getString(e);
                    String title = M_titles.getString(e);
                    String description = M_descriptions.getString(e);
                    String background = M_backgrounds.getString(e);
                    String cover = M_covers.getString(e);
                    String study = M_studios.getString(e);
                    String video_url = M_videos.getString(e);
                    String a_year = M_year.getString(e);
                    String a_minutes = M_minutes.getString(e);
                    String a_generes = M_generes.getString(e);
                    String aimgOnly = M_imgOnly.getString(e);
                    String bkground_colors = M_background_colors.getString(e);
                    String t_colors = M_text_colors.getString(e);
                    // Each cast entry is itself an array and is passed on as its JSON text.
                    String ncast = M_elenco.getJSONArray(e).toString();
                    String cRating = M_rating.getString(e);
                    // Each language entry must be an array of at least two strings. Only the first
                    // two are kept.
                    JSONArray lg = M_lgn.getJSONArray(e);

                    // buildMovieInfo takes seventeen positional strings, so this order must match
                    // its parameters. The background and text colors go in the two slots after
                    // genre.
                    listRowAdapter.add(
                            buildMovieInfo(
                                    id, title, description, study, video_url,cover, background,
                                    a_year,a_minutes,a_generes,bkground_colors,t_colors,type,ncast,cRating,new String[]{lg.getString(0),lg.getString(1)},aimgOnly));
                }
                // Added after the card loop: one adapter per category, in the order the names went
                // into Categories.
                Containers.categoryAdapters.add(listRowAdapter);
            }


            // Reached only when every category parsed. Any JSONException lands in the catch, and
            // the screen stays here.
            Intent movie = new Intent(panel.this, Movies.class);
            startActivity(movie);

        } catch(JSONException e)

    {
        e.printStackTrace();
    }



}

    /**
     * Builds the user's saved list as one row of cards in Containers.myListAdapters and opens
     * mylist. The reply is an object whose list field is a JSON array, sent as a string, of items
     * with short keys.
     */
    public void setListContent(String resp_list) {

        new Containers();
        Containers.myListAdapters = new ArrayList<>();
        Containers.myListAdapters.clear();
        JSONArray masterArray = null;
        JSONObject reply = null;

        try {
            reply = new JSONObject(resp_list);

            // The value is not kept. The call makes a reply without an integer c throw into the
            // catch, so mylist is not opened.
            reply.getInt("c");

            String list = reply.getString("list");

            masterArray = new JSONArray(list);

            int num=masterArray.length();

            CardPresenter cardPresenter = new CardPresenter();
            // All items share one adapter, so myListAdapters always ends up with one row. The row
            // is empty when the list is empty, and mylist still opens.
            ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(cardPresenter);

            for (int i = 0; i < num; i++) {

                JSONObject item = masterArray.getJSONObject(i);

                JSONArray lgs= item.getJSONArray("lg");
                // Only the first two entries of lg are read. With fewer than two, getString
                // throws.
                String[] lg=new String[]{ lgs.getString(0),lgs.getString(1)};

                String mid = item.getString("i");
                String mtitle = item.getString("t");
                String img = item.getString("p");
                String background = item.getString("b");
                String m_year = item.getString("y");
                String tipo = item.getString("tipo");


                    // Fields the list reply lacks are passed as empty strings, the cast as null
                    // and imgOnly as "0".
                    listRowAdapter.add(
                        buildMovieInfo(
                                mid, mtitle, "", "", "", img, background,
                                m_year,"","","","",tipo,null,"",lg,"0" ));
            }

            Containers.myListAdapters.add(listRowAdapter);

            Intent mylist = new Intent(panel.this, mylist.class);
            startActivity(mylist);

        } catch(JSONException e)

        {
            e.printStackTrace();
        }


    }


    /**
     * Loads url as a screen-sized bitmap into the background, then re-arms the rotation timer. The
     * re-arm is what keeps the five-second cycle going after each tick.
     */
    private void updateBackground(String url) {
        int width = mMetrics.widthPixels;
        int height = mMetrics.heightPixels;
        new Shared(panel.this );
        RequestOptions glideOptions = new RequestOptions()
                .centerCrop()
                .error(mDefaultBackground);

        // Using the application context means the request is not tied to this activity's
        // lifecycle.
        Glide.with(getApplicationContext())
                .asBitmap()
                .load(url)
                .apply(glideOptions)
                .into(new SimpleTarget<Bitmap>(width, height) {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        mBackgroundManager.setBitmap(resource);
                    }
                });

        // Each call schedules the next tick. startBackgroundTimer cancels any earlier Timer first,
        // so only one tick is ever pending.
        startBackgroundTimer();

    }


    /**
     Runs a background timer to update the background
     */
    private class UpdateBackgroundTask extends TimerTask {

        @Override
        public void run() {
            // Timer runs this on its own thread, so the work is posted to mHandler and runs on the
            // main thread, where views may be changed.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // no slides loaded yet, or a newer home's reply left the shared lists empty
                    if (num_row <= 0 || Containers.Wallpaer.isEmpty()) {
                        // Checks again later, so slides that arrive after this tick still rotate.
                        startBackgroundTimer();
                        return;
                    }
                    // Bounded by the lists, not num_row: a newer home may have refilled them with
                    // fewer slides since this one loaded.
                    int maxval=Containers.Wallpaer.size()-1;
                    int minval=0;
                    // Picks an index in 0..maxval. With 5 slides, nextInt(5) gives 0 to 4.
                    int rnd = new Random().nextInt((maxval - minval) + 1) + minval;


                    new Containers();
                    String bkg= Containers.Wallpaer.get(rnd);
                    if (bkg != null) {
                        // updateBackground re-arms the timer, which schedules the next tick five
                        // seconds after this one.
                        updateBackground(bkg);
                        // rnd is used as an index into every list, which relies on setWallapers
                        // adding exactly one entry to each list per slide.
                        slideTitle.setText(Containers.slideTitle.get(rnd));
                        slideGenero.setText(Containers.slideGenero.get(rnd));
                        slideTime.setText(Containers.slideTime.get(rnd));
                        slideYear.setText(Containers.slideYear.get(rnd));
                        hslideLink=Containers.slideLink.get(rnd);
                        hslideType=Containers.slideType.get(rnd);
                        hslideTrailer=Containers.slideTrailer.get(rnd);
                        hslideId= Containers.slideId.get(rnd);
                        hslideCover= Containers.slideCover.get(rnd);
                        hslideSyn = Containers.slideSyn.get(rnd);
                        hslidePos= Containers.slidePos.get(rnd);

                        slideRating.setText(Containers.slideRating.get(rnd));

                        // As in setWallapers, a flag value other than these three keeps the
                        // previous image.
                        if(Containers.slideFlag.get(rnd).equals("dual")){
                            slideFlag.setImageDrawable(getDrawable(R.drawable.dual));
                        }
                        if(Containers.slideFlag.get(rnd).equals("eng")){
                            slideFlag.setImageDrawable(getDrawable(R.drawable.flag_eng));
                        }
                        if(Containers.slideFlag.get(rnd).equals("spa")){
                            slideFlag.setImageDrawable(getDrawable(R.drawable.flag_spa));
                        }

                    }
                }
            });
        }
    }




    /**
     * Creates the inactivity runnable and posts it for the first time. handler is made here in
     * onCreate, so it posts to the main thread.
     */
    public void iniUserInteraction(){
        handler = new Handler();
        run = new Runnable() {
            public void run() {
                alertStillinApp();

            }
        };
        startHandler();

    }

    @Override
    public void onUserInteraction(){
        super.onUserInteraction();
        stopHandler();
        startHandler();

    }
    public void alertStillinApp(){

       // Shown after the inactivity delay. Yes restarts the wait, and close ends the task's
       // activities through finishAffinity.
       AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.Areyouthere)
                .setMessage(R.string.stilluseapp)
                .setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        stopHandler();
                        startHandler();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        stopHandler();
                        finishAffinity();
                    }
                })


                .create();

        // These sizes are in pixels and are set before the dialog is shown.
        dialog.getWindow().setLayout(180,100);

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            private static final int AUTO_DISMISS_MILLIS = 10000;
            @Override
            public void onShow(final DialogInterface dialog) {


                // The negative button's label is captured once, so each tick's countdown suffix
                // replaces the previous one instead of piling onto the text.
                final Button defaultButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
                final CharSequence negativeButtonText = defaultButton.getText();
                // Counts down ten seconds, ticking every 100 ms.
                new CountDownTimer(AUTO_DISMISS_MILLIS, 100) {


                    @Override
                    public void onTick(long millisUntilFinished) {

                        // Shows whole seconds left plus one. At 9,950 ms toSeconds gives 9 and the
                        // label ends in (10). At 450 ms it gives 0 and the label shows (1).
                        defaultButton.setText(String.format(
                                        Locale.getDefault(),"%s (%d)",
                                        negativeButtonText,
                                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + 1));

                    }

                    @Override
                    public void onFinish() {


                        // The countdown is not cancelled when yes is pressed, so this showing
                        // check is what keeps a dismissed dialog from closing the app.
                        if (((AlertDialog) dialog).isShowing()) {
                            stopHandler();
                            finishAffinity();
                        }
                    }
                }.start();
            }
        });
        dialog.show();

    }

    public void stopHandler(){
        // Removes every pending post of run, so calling this before startHandler leaves at most
        // one post waiting.
        handler.removeCallbacks(run);
    }
    public void startHandler(){
        // 7600 × 1000 ms is 7,600,000 ms, which is 7,600 seconds, or about two hours and seven
        // minutes of inactivity.
        handler.postDelayed(run,7600*1000);

    }


    @Override
    public void onDestroy() {
        mBackgroundTimer.cancel();
        stopHandler();
        db.close();
        super.onDestroy();

    }

    @Override
    public void onStop(){

        // Stops both the rotation and the inactivity watch while the screen is hidden. onResume
        // restarts both.
        mBackgroundTimer.cancel();
        stopHandler();
        super.onStop();
    }

    @Override
    public void onResume() {


        // Returning to the screen shows slide 0 again, not the last random one. When no slides
        // have been read yet, only the timer and the handler are restarted.
        if (num_row > 0 && !Containers.Wallpaer.isEmpty()) {
            new Containers();
            int first = 0;
            String bkg = Containers.Wallpaer.get(first);

            if (bkg != null) {
                // updateBackground arms a timer here, and startBackgroundTimer below cancels it
                // and arms a fresh one, so a single tick stays pending.
                updateBackground(bkg);
                slideTitle.setText(Containers.slideTitle.get(first));
                slideGenero.setText(Containers.slideGenero.get(first));
                slideTime.setText(Containers.slideTime.get(first));
                slideYear.setText(Containers.slideYear.get(first));
                hslideLink = Containers.slideLink.get(first);
                hslideType = Containers.slideType.get(first);
                hslideTrailer=Containers.slideTrailer.get(first);
                hslideId = Containers.slideId.get(first);
                hslideCover = Containers.slideCover.get(first);
                hslideSyn = Containers.slideSyn.get(first);
                hslidePos= Containers.slidePos.get(first);
                slideRating.setText(Containers.slideRating.get(first));


                if(Containers.slideFlag.get(first).equals("dual")){
                    slideFlag.setImageDrawable(getDrawable(R.drawable.dual));
                }
                if(Containers.slideFlag.get(first).equals("eng")){
                    slideFlag.setImageDrawable(getDrawable(R.drawable.flag_eng));
                }
                if(Containers.slideFlag.get(first).equals("spa")){
                    slideFlag.setImageDrawable(getDrawable(R.drawable.flag_spa));
                }


            }
        }

        startBackgroundTimer();
        // Cleared and then reposted, so a resume never leaves two inactivity posts queued.
        stopHandler();
        super.onResume();
        startHandler();
    }

    private void startBackgroundTimer() {
        // The Timer is null only before the first call. Later calls cancel the previous Timer and
        // drop its pending tick.
        if (null != mBackgroundTimer) {
            mBackgroundTimer.cancel();
        }
        mBackgroundTimer = new Timer();
        // This is a single delayed run, not a repeating schedule. The chain continues only because
        // each tick's updateBackground calls back into this method.
        mBackgroundTimer.schedule(new UpdateBackgroundTask(), BACKGROUND_UPDATE_DELAY);
    }


    @Override
    public void processFinish(String output, String flag) {
        // flag is the second argument given to request.execute, and it selects how
        // output is handled. The checks are independent, and an unknown flag is ignored.
        if (flag.equals("comeMovies")) {
            new Shared(panel.this);
            setContent(output);

        }

        if (flag.equals("channels")) {
            new Containers();
            // The raw reply text is stored unparsed in the static field before television is
            // started.
            Containers.tv_data=output;
            Intent tv = new Intent(panel.this, television.class);
            startActivity(tv);

        }
        if (flag.equals("comeList")) {
            setListContent(output);

        }
        // The config reply is a JSON object with marquee, expiresoon, mode, slide, user and
        // expireDate. A missing key throws and skips every step after it.
        if (flag.equals("config")) {
            JSONObject json = null;
            try {
                json = new JSONObject(output);

                String marquee = json.getString("marquee");
                String expiresoon = json.getString("expiresoon");
                String mode = json.getString("mode");

                // The mode checks are exclusive. An unknown mode leaves modeStatus as the layout
                // set it, and only adult also turns the text red.
                if(mode.equals("kids")) {
                    modeStatus.setText(getString(R.string.mode_kids));
                    modeStatus.setVisibility(View.VISIBLE);
                }
                if(mode.equals("kids2")) {
                    modeStatus.setText(getString(R.string.mode_kids2));
                    modeStatus.setVisibility(View.VISIBLE);
                }
                if(mode.equals("adult")){
                    modeStatus.setText(getString(R.string.mode_adult));
                    modeStatus.setTextColor(Color.RED);
                    modeStatus.setVisibility(View.VISIBLE);
                }
                if(mode.equals("normal")) {
                    modeStatus.setVisibility(View.GONE);
                }

               // "0" hides the notice. Any other value is shown exactly as sent.
               if(expiresoon.equals("0")) {
                    expireSoon.setVisibility(View.GONE);
                }
                else
                {
                    expireSoon.setText(expiresoon);
                    expireSoon.setVisibility(View.VISIBLE);
                }

                // Android's getString returns a JSON null as the text "null", so this hides the
                // marquee both for a null and for that literal string.
                if(marquee.equals("null")) {
                    marqueeText.setVisibility(View.GONE);
                    linearMaqueroverlay.setVisibility(View.GONE);
                }
                else {
                    linearMaqueroverlay.setVisibility(View.VISIBLE);
                    marqueeText.setVisibility(View.VISIBLE);
                    marqueeText.setText(json.getString("marquee"));
                }

                // Slides are set up before user and expireDate are read, so a reply missing those
                // two keys still shows and rotates slides.
                setWallapers(json.getString("slide"));

                String user = json.getString("user");

                // Shows the R.string.vence text, a colon and the date exactly as the server sent
                // it.
                expireDate.setText(getString(R.string.vence)+": "+json.getString("expireDate"));


                       if (db != null) {

                           // Builds the local time in the form yyyy-MM-dd HH:mm:ss for the config
                           // row.
                           String date_now = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
                           String hour_now = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());
                           String var_dateInit = date_now + " " + hour_now;

                          // Reads the newest config row, by highest _id.
                          Cursor cursor = db.rawQuery("SELECT _id, userLogin FROM config ORDER BY _id DESC LIMIT 1", null);

                           // On an empty table, a row is inserted with the reply's user and the
                           // query is run again, so the check below finds that row.
                           if (!cursor.moveToFirst()) {
                               DBHelper.insertConfig(db, user, var_dateInit); //firstTime
                               cursor.close();
                               cursor = db.rawQuery("SELECT _id, userLogin FROM config ORDER BY _id DESC LIMIT 1", null);
                           }

                           if (cursor.moveToFirst()) {

                               // Column 1 is userLogin and column 0 is _id, following the order of
                               // the SELECT.
                               String userLogin = cursor.getString(1);
                               String id_config = cursor.getString(0);

                                   // The stored userLogin is passed back, so the reply's user is
                                   // written only when the table starts empty.
                                   DBHelper.updateDateInit(db, id_config, var_dateInit,userLogin);

                           }
                           cursor.close();

                       } else
                           Log.d("REDM:", "DONT DB Create database");

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        if (flag.equals("logout")) { // login read it json
            JSONObject json = null;
            try {
                json = new JSONObject(output);
                String cod = json.getString("cod");
                // Only cod "1" opens the login screen. Any other value does nothing.
                if (cod.equals("1")) {
                    Intent in = new Intent(panel.this, customLogin.class);
                    startActivity(in);

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }


    }

    /**
     * Copies the seventeen values onto a new SerialMovie without checks. background is a color
     * string set through setBaground, kept separate from backgroundImageUrl.
     */
    private static SerialMovie buildMovieInfo(String id, String title, String description, String studio, String videoUrl,String cardImageUrl, String backgroundImageUrl, String year, String minute, String genre,String background,String textColor,String type, String elenco,String rating,String[] lg,String imgOnly) {
        SerialMovie movie = new SerialMovie();
        movie.setId(id);
        movie.setTitle(title);
        movie.setDescription(description);
        movie.setStudio(studio);
        movie.setCardImageUrl(cardImageUrl);
        movie.setBackgroundImageUrl(backgroundImageUrl);
        movie.setVideoUrl(videoUrl);
        movie.setYear(year);
        movie.setMinute(minute);
        movie.setGenre(genre);
        movie.setBaground(background);
        movie.setTextColor(textColor);
        movie.setType(type);
        movie.setElenco(elenco);
        movie.setRating(rating);
        movie.set_lg(lg);
        movie.setimgOnly(imgOnly);

        return movie;
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back does not close the screen by itself. Yes closes the task's
        // activities through finishAffinity, and No only dismisses the dialog.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.salirAplicacion))
                .setMessage(getString(R.string.deseassalir))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                            finishAffinity();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    @Override
    public void onPause() {
        // Same stop as in onStop. Both can run, and cancelling the Timer or removing the callbacks
        // a second time has no further effect.
        mBackgroundTimer.cancel();
        stopHandler();
        super.onPause();

    }


}
