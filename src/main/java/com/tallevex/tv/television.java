/*
 * Runs a live TV screen driven by a remote's D-pad: it reads a channel list as JSON, copies it
 * into parallel static arrays, shows them in a grid and plays the chosen stream with ExoPlayer.
 * initPlayer passes the playing channel's id to DBHelper.updateLastChannel, and lastChannel reads
 * column 3 of the config row back, so onCreate, onResume and the filters can find that channel
 * again. Category and text filters rebuild the working arrays locally. Country, favorite and guide
 * actions go through Request, and processFinish receives the replies by tag and reloads the grid
 * or the program guide. onCreate must call rechargeGrid before it builds the player, since that
 * call sets the arrays, the grid view and the index of the channel to resume. The shared player
 * listener loads the guide whenever playback becomes ready and turns playback errors into the
 * fallback clip, and a two-hour inactivity timer asks whether the user is still there.
 */
package com.tallevex.tv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.material.button.MaterialButton;
import com.tallevex.adapters.tv_adapter2;
import com.tallevex.adapters.tv_adapter_epg;
import com.tallevex.data.Containers;
import com.tallevex.helpers.DBHelper;
import com.tallevex.helpers.Request;
import com.tallevex.helpers.Respuestas;
import com.tallevex.helpers.Shared;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Respuestas so the activity can be set as a Request delegate; processFinish then
 * dispatches on the tag string that each call passed as execute's second argument.
 */
public class television extends Activity  implements View.OnKeyListener,Respuestas{

    /**
     * Replaced by filterCategories and filterCategoriesByText each time they run; rechargeGrid
     * puts its own adapter on the grid without storing it here.
     */
    public static tv_adapter2 adap2;
    public static tv_adapter_epg adapepg;
    /**
     * The channel grid. It is first assigned in rechargeGrid, so any code that scrolls or focuses
     * it needs that call to have run.
     */
    public static RecyclerView recyclerView2;
    /**
     * The program guide grid, assigned only in rechargeGridGuide once a "gd" reply arrives. The
     * favorite button's Down key focuses it, so that key relies on a guide reply having come in
     * first.
     */
    public static RecyclerView recyclerViewGuide;
    public static RecyclerView.LayoutManager mLayoutManager2;
    public static RecyclerView.LayoutManager mLayoutManagerGuide;
    /**
     * canal, numero, logo, videos, flags, favs and ids are parallel: index i in each describes the
     * same channel of the list on screen, and the filters replace all of them together. The
     * global_ arrays keep the full list from the last rechargeGrid and no filter touches them,
     * which lets onResume find the last channel even while a filter hides it.
     */
    public static String[] canal, global_canal;
    /**
     * Parallel guide arrays filled by rechargeGridGuide from each entry's "name", "init" and
     * "status".
     */
    public static String[] epg_name, epg_time,epg_status;
    public static String[] global_numero;
    public static String[] global_logo;
    public static String[] global_v;
    public static String[] numero;
    public static String[] logo;
    public static String[] log;
    public static String[] flags, global_flag;
    public static String[] favs, global_fav;
    public static String[] ids, global_ids;
    public static String[] videos;
    /**
     * Highest valid index of the working arrays, size minus one. It is -1 for an empty list, which
     * turns off channel changes with Up and Down.
     */
    public static int maxi;
    public static ImageView ChannelFlagImg;
    public static TextView ChannelNameTxt,canal_t, ChannelNumberTxt, number_t;
    public static Drawable starAdd;
    public static Drawable startRemove;
    /**
     * Index of the playing channel in the working arrays, or -1 when the list on screen doesn't
     * hold it. setChannel_name, the Up/Down keys and the favorite and guide requests all read it.
     */
    public static int pos_actual;
    public static ExoPlayer player;
    public static PlayerView playerView;
    public static Toast toast;
    public static DefaultTrackSelector trackSelector;
    public static DefaultBandwidthMeter bandwidthMeter;
    public static String[] Days;
    public static String[] Months;
    public static MaterialButton favBTN;
    public static Button select_categories, select_country,busqueda;
    public static RelativeLayout sideRight, sideTitle, slide, header;
    public static ConstraintLayout previewInfo, msgLoadingLayout;
    public static ListView lista;
    /**
     * Toggled by setFullScreen. While it is true, Up/Down switch channels and Left/Right change
     * volume in onKeyDown, and the listener hides the preview panel when a stream is ready.
     */
    public static boolean fullscren;
    private static Context context;
    public static float density;
    public static int colorRojo82, colorwhite;
    public static Containers contenedores;
    /**
     * JSON array text from the "categorias" key, used to build the category dialog; each item
     * needs "id" and "name". countrys_list holds the same kind of text from "paises".
     */
    public static String categories_list = "";
    public static String countrys_list = "";
    /**
     * volume is on a 0–100 scale. It is divided by 100 before it is passed to the player.
     */
    public static Integer volume = 100, initRightHeigh, initRightWidth;
    private static float Volume;
    private long mLastKeyDownTime = 0;
    /**
     * Value of the channel JSON's "isCountry" key, set by rechargeGrid. onCreate puts it in the
     * country button's label unless it equals "00".
     */
    public  String  isSelectCountry =  "";
    /**
     * True from a buffering state until the next initPlayer, or until the next ready state in full
     * screen.
     */
    public  static boolean buffering = false;
    /**
     * Stream URL and list index of the channel to resume, both found by rechargeGrid; nowPosition
     * stays -1 when the last channel isn't in the list.
     */
    public  String  nowPlayer ="";
    public  Integer nowPosition = 0;
    public  static Activity activity;
    static public  int retryConnect = 0;
    /**
     * handler and run form the inactivity timer: run shows the still-there prompt, and
     * startHandler and stopHandler post and remove it.
     */
    Handler handler;
    Runnable run;
    private AudioManager audio;
    /**
     * Level saved by the Menu mute so the next Menu press can restore it.
     */
    private Integer oldVolume = 100;
    /**
     * Lets static code such as chargeGuide use this activity as the context and as the Request
     * delegate.
     */
    public static television tvPrincipalClass;
    static private Request request;

    public static String channel_name = "";
    public static String channel_flag = "";

    /**
     * Cursor on the config row. lastChannel and rechargeGrid replace it with a fresh query, and
     * the static initPlayer overloads read it, so it must sit on a row before a stream starts.
     */
    public static Cursor Config;
    /**
     * Filled when the country dialog opens, in the same order as its items, so the clicked index
     * picks the slug to send.
     */
    public   static  String[] country_ids;
    public   static SQLiteDatabase db;


    /**
     * Millisecond thresholds handed to the DefaultLoadControl builder in onCreate, in the order
     * minimum buffer, maximum buffer, buffer before playback starts, and buffer after a rebuffer.
     */
    public static final int DEFAULT_BUFFER_FOR_PLAYBACK_MS = 2000;
    public static final int DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS = 2000;
    public static final int DEFAULT_MIN_BUFFER_MS = 5000;
    public static final int DEFAULT_MAX_BUFFER_MS = 35000;

    public static ImageButton select_fullscreen;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_television);
        /*INICIO DE BD*/
        DBHelper mDbHelper = new DBHelper(this);
        // Config keeps the cursor opened here, on its first row; rechargeGrid opens it again so
        // that column 3 holds the channel initPlayer stored last. Column 0 is passed to
        // updateLastChannel. If the table is empty, those later reads have no row to read.
        db = mDbHelper.getWritableDatabase();
        Config = mDbHelper.getConfig(db);
        String version = "";
        String lang = "";
        // On an empty config table moveToFirst returns false and both values stay empty.
        if (Config.moveToFirst()) {
            version = Config.getString(0);
            lang = Config.getString(1);
        }
        // Starts the inactivity countdown; it touches no view, so it can run before the layout
        // lookups below.
        iniUserInteraction();
        /*FIN DE BD*/
        audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Application context, used by setFullScreen for the display size and by
        // setFavotiteBTNType for strings.
        context = getApplicationContext();
        tvPrincipalClass = this;
        previewInfo = findViewById(R.id.preview_info);
        colorRojo82 = getResources().getColor(R.color.rojo82);
        colorwhite = getResources().getColor(R.color.lb_tv_white);
        // Pixels per dp. The star icons are sized 15 dp square, so at density 2.0 their bounds are
        // 30 by 30 pixels.
        density = getResources().getDisplayMetrics().density;
        /* INICIO DE ADAPTADOR */
        Drawable drwFavo = getResources().getDrawable(R.drawable.icons8_star_filled_48_plus);
        // setCompoundDrawables draws with the bounds already set on the drawable, so they are set
        // first; setFavotiteBTNType does the same for both stars.
        drwFavo.setBounds(0, 0, Math.round(density * 15), Math.round(density * 15));
        startRemove = getResources().getDrawable(R.drawable.icons8_star_filled_48_remove);
        starAdd = getResources().getDrawable(R.drawable.icons8_star_filled_48_plus);
        canal_t = findViewById(R.id.canal_name);
        number_t = findViewById(R.id.canal_number);
        // Stays -1 until rechargeGrid below sets it to the resumed channel's index.
        television.pos_actual = -1;
        ChannelNameTxt = findViewById(R.id.channel_name);
        ChannelNumberTxt = findViewById(R.id.channel_number);
        ChannelFlagImg = findViewById(R.id.channel_flag);
        favBTN = findViewById(R.id.favBTN);
        header = findViewById(R.id.header);
        slide = findViewById(R.id.slide);
        sideTitle = findViewById(R.id.side_title);
        sideRight = findViewById(R.id.panelDerecho);
        // Saved so setFullScreen can put the right panel back to its layout size after stretching
        // it over the whole display.
        initRightHeigh = sideRight.getLayoutParams().height;
        initRightWidth = sideRight.getLayoutParams().width;
        msgLoadingLayout = findViewById(R.id.MSGVIDEO);
        contenedores = new Containers();
        // Channel JSON kept in Containers.tv_data; processFinish replaces it whenever a channel
        // list reply arrives, and the filters read it from there.
        String data = Containers.tv_data;
        isSelectCountry = "";
        nowPlayer = "";
        nowPosition = 0;
        // This initial label and icon last only until setChannel_name picks them from favs for the
        // channel shown.
        favBTN.setText(getString(R.string.quitarfavorito));
        favBTN.setCompoundDrawables(drwFavo, null, null, null);
        // Must run before the player section, since it sets recyclerView2, the working arrays,
        // nowPlayer and nowPosition used below.
        rechargeGrid(data);
        favBTN.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                //You can identify which key pressed buy checking keyCode value with KeyEvent.KEYCODE_
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Down leaves the favorite button for the program guide list.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        recyclerViewGuide.requestFocus();
                        return true;
                    } else if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
                        // The playing channel is the one initPlayer stored last, also when the
                        // list on screen doesn't hold it (pos_actual -1). The server reply
                        // arrives in processFinish under "favorite".
                        request = new Request(television.this,true);
                        request.delegate = television.this;
                        request.execute("channelFavorite.php?ch="+lastChannel()+"&pos="+pos_actual,"favorite");
                        // Records the last action name under "lastAcc"; chargeGuide writes "gd"
                        // there the same way.
                        new Shared(television.this).add("lastAcc","favorite");

                        return true;
                    }
                }

                return false;
            }
        });

        /*INICIO BUSQUEDA*/
        busqueda = findViewById(R.id.searcher);
        busqueda.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                //You can identify which key pressed buy checking keyCode value with KeyEvent.KEYCODE_
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                            // Text search dialog; its go button runs the text filter on Enter or
                            // Center.
                            final Dialog dialog = new Dialog(television.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.custom_search_tv);
                            final EditText q = dialog.findViewById(R.id.q);
                            Button go = dialog.findViewById(R.id.go);
                            go.setOnKeyListener(new View.OnKeyListener() {
                                @Override
                                public boolean onKey(View v, int keyCode, KeyEvent event) {
                                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                        switch (keyCode) {
                                            case KeyEvent.KEYCODE_DPAD_CENTER:
                                            case KeyEvent.KEYCODE_ENTER:

                                                String dato = q.getText().toString();
                                                // Empty input does nothing and keeps the dialog
                                                // open, so filterCategoriesByText only ever gets a
                                                // non-empty query from here.
                                                if (!dato.equals("")) {
                                                    filterCategoriesByText(dato);
                                                    dialog.dismiss();
                                                }
                                                return true;
                                        }
                                    }
                                    return false;
                                }
                            });
                            dialog.show();
                            return true;
                    }
                }
                return false;
            }
        });
        /*FIN BUSQUEDA*/

        /* INICIO PANTALLA COMPLETA */
        select_fullscreen = findViewById(R.id.fullscreen);
        select_fullscreen.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                //You can identify which key pressed buy checking keyCode value with KeyEvent.KEYCODE_
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                            setFullScreen();
                            return true;
                    }
                }
                return false;
                }
        });
        /*INICIO DE SELECCION de CATEGORIAS*/
        select_categories = findViewById(R.id.categories_btn);
        select_categories.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                //You can identify which key pressed buy checking keyCode value with KeyEvent.KEYCODE_
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                            try {
                                // The category ids stay apart from the channel ids.
                                JSONArray catArray = new JSONArray(categories_list);
                                final String[] catIds = new String[catArray.length()];
                                final String[] items = new String[catArray.length()];
                                for (int i = 0; i < catArray.length(); i++) {
                                    JSONObject jsonObject = catArray.getJSONObject(i);
                                    catIds[i] = jsonObject.getString("id");
                                    items[i]= jsonObject.getString("name");
                                }
                                AlertDialog.Builder categoriesAlertD = new AlertDialog.Builder(television.this);
                                categoriesAlertD.setTitle(getString(R.string.selectcategoria)).setItems(items, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Item 0 gets the plain label. It lists every channel only
                                        // if its id is "0", the value filterCategories treats as
                                        // no filter.
                                        if(which < 1){
                                            select_categories.setText(getString(R.string.categories));
                                        }else{
                                            select_categories.setText(getString(R.string.categories) + ": " + items[which]);
                                        }

                                        filterCategories(catIds[which]);
                                    }
                                });
                                categoriesAlertD.show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            return true;
                    }
                }
                return false;
            }
        });
        /* FIN SELECCION de CATEGORIAS */
        select_country = findViewById(R.id.country_btn);
        // isSelectCountry was set by rechargeGrid just above, from the list's "isCountry" key.
        if(!isSelectCountry.equals("00")) select_country.setText("PAIS: "+isSelectCountry);
        select_country.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                //You can identify which key pressed buy checking keyCode value with KeyEvent.KEYCODE_
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                            try {
                                // Built like the category dialog, except that the ids go into the
                                // static country_ids.
                                JSONArray countryArray = new JSONArray(countrys_list);
                                country_ids = new String[countryArray.length()];
                                final String[] items_countries = new String[countryArray.length()];
                                for (int i = 0; i < countryArray.length(); i++) {
                                    JSONObject jsonObject = countryArray.getJSONObject(i);
                                    country_ids[i] = jsonObject.getString("id");
                                    items_countries[i]= jsonObject.getString("name");

                                }
                                AlertDialog.Builder countriesAlertD = new AlertDialog.Builder(television.this);
                                countriesAlertD.setTitle(getString(R.string.showOnlycountry)).setItems(items_countries, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        if(which < 1){
                                            select_country.setText(getString(R.string.country));
                                        }else{
                                            select_country.setText(getString(R.string.country) + ": " + items_countries[which]);
                                        }
                                        // The choice is saved in Shared as its name and dialog
                                        // index, then a new channel list is requested for that
                                        // country. The "rechannels" reply goes through
                                        // rechargeGrid, which replaces the working arrays and the
                                        // global_ copies.
                                        String country_slug = country_ids[which];
                                        Shared sh =  new Shared(television.this);
                                        sh.add("country", items_countries[which]);
                                        sh.add("countryPOS",which+"");
                                        request = new Request(television.this,true);
                                        request.delegate = television.this;
                                        request.execute("sec-channels.php?country="+country_slug,"rechannels");
                                    }
                                });
                                countriesAlertD.show();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            return true;
                    }
                }
                return false;
            }
        });
        /*FIN SELECCION de PAISES*/
        playerView = null;
        player = null;
        playerView = findViewById(R.id.video_view2);
        bandwidthMeter = new DefaultBandwidthMeter();
        new AdaptiveTrackSelection.Factory();
        new  DefaultLoadControl.Builder()
                .setBufferDurationsMs(DEFAULT_MIN_BUFFER_MS, DEFAULT_MAX_BUFFER_MS, DEFAULT_BUFFER_FOR_PLAYBACK_MS, DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS)
                .setPrioritizeTimeOverSizeThresholds(true)
                .createDefaultLoadControl();
        // Extension renderer mode ON allows extension decoders when they are present, ranked after
        // the built-in ones.
        DefaultRenderersFactory defaultRenderersFactory = new DefaultRenderersFactory(playerView.getContext().getApplicationContext());
        defaultRenderersFactory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);
        // Built with the application context; onResume builds one the same way after releasePlayer
        // has cleared the field.
        player = new com.google.android.exoplayer2.SimpleExoPlayer.Builder(playerView.getContext().getApplicationContext(),defaultRenderersFactory).build();
        // The listener is static, so every player instance reports to the same callbacks.
        player.addListener(newListerner);
        // initPlayer sets the gain again from volume before each stream, so this value holds only
        // until then.
        player.setVolume(100);
        player.setPlayWhenReady(true);
        // The last channel is resumed wherever it was found; -1 means it is not in the list.
        if (nowPosition >= 0 ) {
            television.pos_actual = nowPosition;
            initPlayer(nowPlayer, nowPosition);
            // setChannel_name reads canal, numero and favs at pos_actual, which was just set to a
            // valid index.
            setChannel_name(canal[television.pos_actual], numero[television.pos_actual], flags[television.pos_actual]);
            recyclerView2.scrollToPosition(television.pos_actual);
        }
    }

    /**
     * Asks for the guide of the stored last channel together with the current list index, and the
     * reply reaches processFinish under "gd". The listener calls this on each ready state, so
     * every rebuffer that ends in ready sends another guide request.
     */
    public static void chargeGuide(){
        request = new Request(tvPrincipalClass,false);
        request.delegate = tvPrincipalClass;
        request.execute("gd.php?ch="+lastChannel()+"&pos="+pos_actual,"gd");
        new Shared(tvPrincipalClass).add("lastAcc","gd");
    }
    /**
     * This overload takes the channel id from pos_actual. The other overload takes it from pos.
     * Both store that id as the last channel, and parseInt throws if the id is not numeric. With
     * pos_actual -1 (the playing channel filtered out) the last channel stays as it is.
     */
    public static void initPlayer(String url) {
        buffering = false;
        // Shows the loading message; the listener hides it again on the ready state.
        msgLoadingLayout.setVisibility(View.VISIBLE);
        if(!fullscren) {
            sideTitle.setVisibility(View.VISIBLE);
        }
        MediaSource mediaSource = buildMediaSource(Uri.parse(url));
        // prepare with resetPosition true and resetState false starts the new source from its
        // default position.
        player.prepare(mediaSource,true,false);
        // Example: volume 35 gives a gain of 0.35f, and after a Menu mute, volume 0 gives silence.
        player.setVolume((float) volume / 100);
        playerView.setPlayer(player);
        if (pos_actual >= 0) DBHelper.updateLastChannel(db,Config.getString(0),Integer.parseInt(ids[pos_actual]));
    }
    public static void initPlayer(String url,Integer pos) {
        buffering = false;
        msgLoadingLayout.setVisibility(View.VISIBLE);
        if(!fullscren) {
            sideTitle.setVisibility(View.VISIBLE);
        }
        MediaSource mediaSource = buildMediaSource(Uri.parse(url));
        player.prepare(mediaSource,true,false);
        player.setVolume((float) volume / 100);
        playerView.setPlayer(player);
        // Unlike the other overload, this stores ids[pos] with no check, so pos must be a valid
        // index; onCreate calls it only with nowPosition at 0 or above.
        DBHelper.updateLastChannel(db,Config.getString(0),Integer.parseInt(ids[pos]));
    }
    /**
     * Chooses the source type from the URL text. Any URL containing "m3u8", even in its query, is
     * built as HLS, and everything else, such as the .mp4 fallback clip, as one progressive file.
     * Each call makes a new HTTP data source factory with its own user-agent string.
     */
    private static MediaSource buildMediaSource(Uri uri) {
        DefaultHttpDataSource.Factory dataSourceFactory = null;
        if(uri.toString().contains("m3u8")) {
            dataSourceFactory = new DefaultHttpDataSource.Factory()
                    .setUserAgent("R14S16039-ExoPlayerLibV2/2.17.1");
            MediaSource mediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
            return mediaSource;
        }else{
            dataSourceFactory = new DefaultHttpDataSource.Factory()
                    .setUserAgent("R14S16039/2.17.1");
            MediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
            return mediaSource;
        }
    }
    /**
     * Toggles between the panel layout and full screen and always returns true. Entering hides the
     * header, slide and title and stretches the right panel to the display's pixel size; leaving
     * shows them again and restores the size saved in onCreate. The preview panel is hidden in
     * both directions.
     */
    public boolean setFullScreen() {
        if (fullscren) {
            header.setVisibility(View.VISIBLE);
            slide.setVisibility(View.VISIBLE);
            sideTitle.setVisibility(View.VISIBLE);
            fullscren = false;
            sideRight.getLayoutParams().height = initRightHeigh;
            sideRight.getLayoutParams().width = initRightWidth;
            previewInfo.setVisibility(View.GONE);
        } else {
            header.setVisibility(View.GONE);
            slide.setVisibility(View.GONE);
            sideTitle.setVisibility(View.GONE);
            fullscren = true;
            sideRight.getLayoutParams().height = context.getResources().getDisplayMetrics().heightPixels;
            sideRight.getLayoutParams().width = context.getResources().getDisplayMetrics().widthPixels;
            previewInfo.setVisibility(View.GONE);
            recyclerView2.requestFocus();

        }
        return true;
    }

    /**
     * Plays the fallback clip through the one-argument initPlayer, which also stores
     * ids[pos_actual] as the last channel when pos_actual is not -1.
     */
    public static void showError() {
        initPlayer("https://media.example/nosigna.mp4");
        // Mutes after initPlayer has applied volume/100. The volume field keeps its value, so the
        // next initPlayer restores the level.
        player.setVolume(0);
    }
    /**
     * The name and number arguments fill one pair of views, but canal_t, number_t and the favorite
     * state always come from pos_actual, so pos_actual must be a valid index. favs "0" gives the
     * add state and any other value the remove state.
     */
    public void setChannel_name(String name, String number, String flag) {
        ChannelNameTxt.setText(name);
        ChannelNumberTxt.setText(number);
        canal_t.setText(canal[pos_actual]);
        number_t.setText(numero[pos_actual]);
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.default_backgroundblack) //imagen durante la carga
                .error(R.drawable.default_backgroundblack); //imagen si falla la carga
        Glide.with(this)
                .load(flag)
                .apply(requestOptions)
                .into(ChannelFlagImg);
        if (!favs[pos_actual].equals("0")) {
            setFavotiteBTNType("rm");
        } else {
            setFavotiteBTNType("add");
        }
    }

    /**
     * Any type other than "rm" gives the add style. Callers in this class pass the literals "rm"
     * or "add", and equal literals share one interned String, so the == test picks the branch.
     */
    public void setFavotiteBTNType(String type) {
        // Both icons are 15 dp square; at density 1.5 that is 22.5, which Math.round makes 23
        // pixels.
        int hdp = Math.round(density * 15);
        int vdp = Math.round(density * 15);
        if (type == "rm") {
            favBTN.setStrokeColorResource(R.color.rojo82);
            favBTN.setTextColor(colorRojo82);
            favBTN.setText(context.getResources().getString(R.string.quitarfavorito));
            startRemove.setBounds(0, 0, hdp, vdp);
            favBTN.setCompoundDrawables(startRemove, null, null, null);
        } else {
            favBTN.setStrokeColorResource(R.color.lb_tv_white);
            favBTN.setTextColor(colorwhite);
            starAdd.setBounds(0, 0, hdp, vdp);
            favBTN.setText(context.getResources().getString(R.string.agregar_a_favoritos));
            favBTN.setCompoundDrawables(starAdd, null, null, null);

        }
    }
    /**
     * Same as the other overload, except that Glide is tied to the given context instead of this
     * activity.
     */
    public void setChannel_name(String name, String number, String flag, Context c) {
        ChannelNameTxt.setText(name);
        ChannelNumberTxt.setText(number);
        canal_t.setText(canal[pos_actual]);
        number_t.setText(numero[pos_actual]);
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.default_backgroundblack) //imagen durante la carga
                .error(R.drawable.default_backgroundblack); //imagen si falla la carga
        Glide.with(c)
                .load(flag)
                .apply(requestOptions)
                .into(ChannelFlagImg);
        if (!favs[pos_actual].equals("0")) {
            setFavotiteBTNType("rm");
        } else {
            setFavotiteBTNType("add");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Up to API 23 the player is released here, and above it in onStop, so each device takes
        // one of the two paths; onResume builds a new player in either case.
        if (Util.SDK_INT <= 23) {
            releasePlayer();
        }
    }
    // inactividad del usuario
    public void iniUserInteraction() {
        handler = new Handler();
        run = new Runnable() {
            @Override
            public void run() {
                alertStillinApp();
            }
        };
        startHandler();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        //para que el hilo comience desde cero nuevamente
        //y estar escuchando la interaccion con el usuario
        stopHandler();//stop first and then start
        startHandler();
    }

    public void startHandler() {
         // 7200000 ms is two hours. removeCallbacks clears every pending post of run, so calling
         // stopHandler before this keeps at most one prompt scheduled.
         handler.postDelayed(run, 7200000);
    }

    public void stopHandler() {
        handler.removeCallbacks(run);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Removes a pending prompt so that it cannot fire after the activity is gone.
        stopHandler();
    }
    @Override
    public void onResume(){
        super.onResume();
        // Restarts the two-hour count each time the screen comes back.
        stopHandler();
        startHandler();
        // onPause or onStop released the player; a new one takes up the last channel again.
        if (player == null) {
            // Same renderer setup as onCreate. Unlike initPlayer, this path neither shows the
            // loading message nor writes the last channel.
            player = new com.google.android.exoplayer2.SimpleExoPlayer.Builder(getApplicationContext(), new DefaultRenderersFactory(getApplicationContext()).setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON)).build();
            player.addListener(newListerner);
            player.setPlayWhenReady(true);
            playerView.setPlayer(player);
            // Looks in global_ids rather than ids, so the channel resumes even while a filter
            // hides it; if the id isn't found, the new player stays without a source. Example:
            // global_ids {"3","9","14"} with last channel "9" gives last 1 and plays global_v[1].
            int last = Arrays.asList(global_ids).indexOf(lastChannel());
            if (last >= 0) {
                player.prepare(buildMediaSource(Uri.parse(global_v[last])),true,false);
                player.setVolume((float) volume / 100);
            }
        }
    }
    /**
     * Shows the still-there prompt. The positive button restarts the two-hour timer. Close, or no
     * answer within ten seconds, stops the timer and finishes this activity and those below it in
     * the task.
     */
    public void alertStillinApp() {
        Log.v("REDM::","INICIO INACTIVITY USER");
       AlertDialog alertDialog = new AlertDialog.Builder(this)
               .setTitle(R.string.Areyouthere)
               .setMessage(R.string.stilluseapp)
               .setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int which) {
                       stopHandler();
                       startHandler();
                       dialog.dismiss();
                   }
               })
               .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //close/stop app
                    stopHandler();
                    finishAffinity();
                }
            }).create();
        alertDialog.getWindow().setLayout(180,100);
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            private static final int AUTO_DISMISS_MILLIS = 10000;
            @Override
            public void onShow(final DialogInterface dialog) {
                Button defaultButton = ( (AlertDialog) dialog).getButton( DialogInterface.BUTTON_NEGATIVE);
                final CharSequence negativeButtonText = defaultButton.getText();
                // Ticks every 100 ms and shows the whole seconds left plus one, so the label
                // counts from 10 down to 1: 9950 ms left gives 9 + 1 = 10, and 50 ms gives 0 + 1 =
                // 1.
                new CountDownTimer(AUTO_DISMISS_MILLIS, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        defaultButton.setText(String.format(Locale.getDefault(), "%s (%d)",negativeButtonText, TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + 1));
                    }
                    @Override
                    public void onFinish() {
                        // A positive answer has already dismissed the dialog, so only an
                        // unanswered prompt closes the app here.
                        if (((AlertDialog) dialog).isShowing())
                        {
                            stopHandler();
                            finishAffinity();
                        }
                    }
                }.start();
            }
        });
        alertDialog.show();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping the timer here means no prompt appears while the screen is not visible;
        // onResume restarts it.
        stopHandler();
        if (Util.SDK_INT > 23) {
            releasePlayer();
        }
    }

    /**
     * The field is null afterwards. onResume builds a new one.
     */
    public static void releasePlayer() {
        try {
            if (player != null) {
                player.release();
                player = null;
            }
        } catch (NullPointerException e) {
        }
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Consumes Enter and Center key-downs for any view this listener is set on, so those views
        // don't act on them; other keys pass through.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    return true;
            }
        }
        return false;
    }

    /**
     * This rebuilds the parallel arrays with channels whose "c" matches, in server order. A
     * missing key throws before the arrays are replaced, so the previous list stays. pos_actual
     * becomes the playing channel's row in the new list, or -1.
     */
    public void filterCategories(String category) {
        Containers cont = new Containers();
        String data = Containers.tv_data;
        List<String> multiCanal = new ArrayList<String>();
        List<String> multiNumero = new ArrayList<String>();
        List<String> multiLogo = new ArrayList<String>();
        List<String> multiVideo = new ArrayList<String>();
        List<String> multiFlag = new ArrayList<String>();
        List<String> multiFavs = new ArrayList<String>();
        List<String> multiIds = new ArrayList<String>();
        try {
            JSONObject jsonRootObject = new JSONObject(data);
            String jsonArrayString = jsonRootObject.getString("channels");
            // Also refreshes categories_list from the same data.
            television.categories_list = jsonRootObject.getString("categorias");
            JSONArray jsonArray = new JSONArray(jsonArrayString);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String cat =  jsonObject.getString("c");//categoria
                // Category "0" takes every channel, whatever its "c" value.
                if(category.equals("0")){
                    String minum = jsonObject.getString("nu");
                    String milogo = jsonObject.getString("p");
                    String micanal = jsonObject.getString("t");
                    String mivi = jsonObject.getString("l");
                    String miflag = jsonObject.getString("f");//bandera
                    String mifavo = jsonObject.getString("isFav");
                    String miid = jsonObject.getString("i");
                    multiCanal.add(micanal);
                    multiNumero.add(minum);
                    multiLogo.add(milogo);
                    multiVideo.add(mivi);
                    multiFlag.add(miflag);
                    multiFavs.add(mifavo);
                    multiIds.add(miid);
                }else if (cat.equals(category)) {
                    String minum = jsonObject.getString("nu");
                    String milogo = jsonObject.getString("p");
                    String micanal = jsonObject.getString("t");
                    String mivi = jsonObject.getString("l");
                    String miflag = jsonObject.getString("f");//bandera
                    String mifavo = jsonObject.getString("isFav");
                    String miid = jsonObject.getString("i");
                    multiCanal.add(micanal);
                    multiNumero.add(minum);
                    multiLogo.add(milogo);
                    multiVideo.add(mivi);
                    multiFlag.add(miflag);
                    multiFavs.add(mifavo);
                    multiIds.add(miid);
                }
            }
            int tamString = multiCanal.size();
            canal = new String[tamString];
            numero = new String[tamString];
            logo = new String[tamString];
            flags = new String[tamString];
            favs = new String[tamString];
            ids = new String[tamString];
            // Example: 12 matches give maxi 11, and no match gives -1, which stops Up and Down
            // from changing channel.
            maxi = tamString-1;
            videos = new String[tamString];
            for (int j = 0; j < tamString; j++) {
                canal[j] = multiCanal.get(j);
                numero[j] = multiNumero.get(j);
                logo[j] = multiLogo.get(j);
                videos[j] = multiVideo.get(j);
                flags[j] = multiFlag.get(j);
                favs[j] = multiFavs.get(j);
                ids[j] = multiIds.get(j);
            }
            pos_actual = Arrays.asList(ids).indexOf(lastChannel());
            // The new adapter goes into adap2 and onto the grid; the playing stream is not
            // changed.
            adap2 = new tv_adapter2(this,canal,logo,videos,numero,flags,favs);
            recyclerView2.setAdapter(adap2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the working arrays the same way as filterCategories. It keeps channels whose number
     * contains the query as typed, or whose name contains it ignoring case, so query "2" keeps
     * numbers "2", "12" and "20". pos_actual then follows the playing channel, or becomes -1.
     */
    public void filterCategoriesByText(String query) {
        Containers cont = new Containers();
        String data = Containers.tv_data;
        List<String> multiCanal = new ArrayList<String>();
        List<String> multiNumero = new ArrayList<String>();
        List<String> multiLogo = new ArrayList<String>();
        List<String> multiVideo = new ArrayList<String>();
        List<String> multiFlag = new ArrayList<String>();
        List<String> multiFavs = new ArrayList<String>();
        List<String> multiIds = new ArrayList<String>();
        try {
            JSONObject jsonRootObject = new JSONObject(data);
            String jsonArrayString = jsonRootObject.getString("channels");
            television.categories_list = jsonRootObject.getString("categorias");
            JSONArray jsonArray = new JSONArray(jsonArrayString);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String numCanal = jsonObject.getString("nu");//numero del canal
                    String nombreCanal = jsonObject.getString("t").toLowerCase();//nombre del canal
                    if (query.equals("")) {
                        String milogo = jsonObject.getString("p");
                        String micanal = jsonObject.getString("t");
                        String miflag = jsonObject.getString("f");//bandera
                        String mifavo = jsonObject.getString("isFav");
                        String miid = jsonObject.getString("i");
                        multiCanal.add(micanal);
                        multiNumero.add(numCanal);
                        multiLogo.add(milogo);
                        multiFlag.add(miflag);
                        multiFavs.add(mifavo);
                        multiIds.add(miid);
                    } else {
                    if (numCanal.contains(query) || nombreCanal.contains(query.toLowerCase())) {
                        String minum = jsonObject.getString("nu");
                        String milogo = jsonObject.getString("p");
                        String micanal = jsonObject.getString("t");
                        String mivi = jsonObject.getString("l");
                        String miflag = jsonObject.getString("f");//bandera
                        String mifavo = jsonObject.getString("isFav");
                        String miid = jsonObject.getString("i");
                        multiCanal.add(micanal);
                        multiNumero.add(minum);
                        multiLogo.add(milogo);
                        multiVideo.add(mivi);
                        multiFlag.add(miflag);
                        multiFavs.add(mifavo);
                        multiIds.add(miid);
                    }
                }
            }

            int tamString = multiCanal.size();
            canal = new String[tamString];
            numero = new String[tamString];
            logo = new String[tamString];
            flags = new String[tamString];
            favs = new String[tamString];
            videos = new String[tamString];
            ids = new String[tamString];
            maxi = tamString-1;
            for (int j = 0; j < tamString; j++) {
                canal[j] = multiCanal.get(j);
                numero[j] = multiNumero.get(j);
                logo[j] = multiLogo.get(j);
                videos[j] = multiVideo.get(j);
                flags[j] = multiFlag.get(j);
                favs[j] = multiFavs.get(j);
                ids[j] = multiIds.get(j);
            }
            pos_actual = Arrays.asList(ids).indexOf(lastChannel());

            adap2 = new tv_adapter2(this,canal,logo,videos,numero,flags,favs);
            recyclerView2.setAdapter(adap2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Up and down change channel only in full screen with channels listed, and left and right
     * change volume only in full screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        ImageView logo_p = findViewById(R.id.logo_actual);
        ImageView flagBottom = findViewById(R.id.bottomFlag);
        TextView canalx = findViewById(R.id.canal_name);
        TextView numeroc = findViewById(R.id.canal_number);
        TextView fecha = findViewById(R.id.fechaHora);
        // The date label in the preview panel is refreshed on every key press.
        fecha.setText(GetdateTime());
        // Same view as the static previewInfo field. It is shown below after a channel change and
        // hidden by the listener when the stream is ready in full screen.
        ConstraintLayout previewInfo = findViewById(R.id.preview_info);
        // Menu toggles mute. oldVolume keeps the level to restore on the next press, full volume
        // where Left brought the level to 0.
        if (keyCode == KeyEvent.KEYCODE_MENU ) {
            // Example: with volume 40, Menu saves 40 in oldVolume and mutes; the next Menu sets
            // volume back to 40 and the gain to 0.4f.
            if(volume > 0){
                toast = Toast.makeText(getApplicationContext(),"Silencio [Mute]",Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL ,0,0);
                toast.show();
                this.player.setVolume(0.0f);
                oldVolume = volume;
                volume = 0;
            }else{
                toast = Toast.makeText(getApplicationContext(),"Desilenciado [Unmute]",Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL ,0,0);
                toast.show();
                volume = oldVolume;
                this.player.setVolume((float) volume / 100);
            }
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {// arriba
            if (fullscren && maxi >= 0) {
                // Wraps from the top. At 0, or at -1 when the playing channel is filtered out,
                // pos_actual becomes maxi + 1 and the pre-decrement lands on maxi; with maxi 9, Up
                // from 0 plays index 9.
                if(pos_actual < 1){
                    pos_actual = maxi + 1;
                    recyclerView2.scrollToPosition(0);
                }
                recyclerView2.scrollToPosition(--pos_actual);
                // The one-argument initPlayer stores ids[pos_actual] as the last channel.
                initPlayer(videos[pos_actual]);
                setChannel_name(canal[pos_actual],numero[pos_actual], flags[pos_actual]);
                // ALL caches both the source data and the transformed image; the Down branch uses
                // DATA, which caches only the source.
                final RequestOptions coptions = new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL);
                // The logo and flag bitmaps fill the preview panel, which is made visible right
                // after.
                Glide.with(getApplicationContext()).asBitmap().load(logo[pos_actual]).apply(coptions).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        logo_p.setImageBitmap(bitmap);
                    }
                });
                Glide.with(getApplicationContext()).asBitmap().load(flags[pos_actual]).apply(coptions).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        flagBottom.setImageBitmap(bitmap);
                    }
                });
                previewInfo.setVisibility(View.VISIBLE);
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {// abajo
            if (fullscren && maxi >= 0) {
                // Wraps from the bottom. At maxi, pos_actual becomes -1 and the pre-increment
                // lands on 0; from -1, Down also goes to 0.
                if(pos_actual >= maxi){
                    pos_actual = -1;
                    recyclerView2.scrollToPosition(0);
                }
                recyclerView2.scrollToPosition(++pos_actual);
                initPlayer(videos[pos_actual]);
                setChannel_name(canal[pos_actual],numero[pos_actual], flags[pos_actual]);
                final RequestOptions coptions = new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.DATA);
                Glide.with(getApplicationContext()).asBitmap().load(logo[pos_actual]).apply(coptions).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        logo_p.setImageBitmap(bitmap);
                    }
                });
                Glide.with(getApplicationContext()).asBitmap().load(flags[pos_actual]).apply(coptions).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        flagBottom.setImageBitmap(bitmap);
                    }
                });
                previewInfo.setVisibility(View.VISIBLE);
                return true;
            }
        }  else if (keyCode == KeyEvent.KEYCODE_BACK) {// Regreso a la app
           // Outside full screen, Back opens the panel activity without finishing this one; in
           // full screen it only leaves full screen.
           if (!fullscren) {
               startActivity(new Intent(this, panel.class));
               return true;
            }else{
                setFullScreen();
            }
        }else if  (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {// DERECHA
            // Cancelling the previous toast lets repeated presses replace it instead of queueing
            // behind it.
            if(toast != null) toast.cancel();
            // Steps of 5 from 100 keep volume on multiples of 5 between 0 and 100. At 100 Right
            // does nothing, and from 95 it goes to 100 with gain 1.0f. Outside full screen, Right
            // moves focus to the search button unless one of the four header buttons already has
            // it.
            if(fullscren && volume <= 99 ) {
                volume += 5;
                toast= Toast.makeText(getApplicationContext(),"Volumen "+volume,Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL ,0,0);
                toast.show();
                this.player.setVolume((float) volume / 100);
            }else if(!busqueda.isFocused() && !select_categories.isFocused() && !select_fullscreen.isFocused() && !select_country.isFocused()){
                busqueda.requestFocus();
            }
        }else if  (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {// IZQUIERDA
            if(toast != null) toast.cancel();
            // Mirror of Right: from 5 it goes to 0 with gain 0.0f, and at 0 Left does nothing.
            if(fullscren && volume >= 1) {
                volume += -5;
                toast= Toast.makeText(getApplicationContext(),"Volumen "+volume,Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL ,0,0);
                toast.show();
                this.player.setVolume((float) volume / 100);
            }else if(!busqueda.isFocused() && !select_categories.isFocused() && !select_fullscreen.isFocused() && !select_country.isFocused()){
                busqueda.requestFocus();
            }
        }

        return false;
    }


    /**
     * Capitalizes each run of ASCII letters and lowercases the rest of the run. Other characters
     * stay as they are and act as word breaks, so "CANAL uno" becomes "Canal Uno" and "tv5monde"
     * becomes "Tv5Monde".
     */
    private String capitalize(final String line) {
        StringBuffer sb = new StringBuffer();
        Pattern p = Pattern.compile("([a-z])([a-z]*)", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(line);

        while (m.find()) {
            m.appendReplacement(sb, m.group(1).toUpperCase() + m.group(2).toLowerCase());
        }

        return m.appendTail(sb).toString();
    }

    public static String getDateTime() {
        Date date = new Date();

        //Formatear Hora
        DateFormat hourFormat = new SimpleDateFormat("HH:mm:ss");
        System.out.println("Hora: " + hourFormat.format(date));

        //Formatear Fecha
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        System.out.println("Fecha: " + dateFormat.format(date));

        //Formatear Hora y Fecha
        DateFormat hourdateFormat = new SimpleDateFormat("HH:mm:ss dd/MM/yyyy");
        System.out.println("Hora y fecha: " + hourdateFormat.format(date));
        DateFormat dayFormat = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Pattern letter u is the day number of the week, 1 for Monday through 7 for Sunday;
            // it is set only on Android N and later.
            dayFormat = new SimpleDateFormat("u");
        }
        //Obtener numero del dia
        String formatteDate = dayFormat.format(date);
        SimpleDateFormat simpleDateformat = new SimpleDateFormat("MM");
        String months = dayFormat.format(date);
        String salida = Days[Integer.parseInt(formatteDate)] + " " + Months[Integer.parseInt(months)];
        return salida;
    }

    /**
     * Formats the current moment in Spanish: abbreviated weekday, two-digit day, abbreviated
     * month, four-digit year, then 12-hour time without a leading zero and the am/pm marker.
     */
    public static String GetdateTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("EEE dd MMM yyyy h:mm a", new Locale("es", "ES"));
        return sdf.format(new Date());

    }

    public void focusfavbtn(){
        // Making the button focusable in touch mode as well lets requestFocus succeed whatever
        // input mode the device is in; focusSearchbtn does the same for the search button.
        favBTN.setFocusable(true);
        favBTN.setFocusableInTouchMode(true);
        favBTN.requestFocus();
    }
    public void focusSearchbtn(){
        busqueda.setFocusable(true);
        busqueda.setFocusableInTouchMode(true);
        busqueda.requestFocus();
    }

    /**
     * This fills the working arrays and the global_ copies from the same JSON. It finds the index
     * of the channel whose id equals Config column 3, leaving nowPosition at -1 if none matches.
     * recyclerView2 is first assigned here.
     */
    public void rechargeGrid(String data) {
        nowPosition = -1;
        // Re-reading the config gives column 3 as initPlayer last wrote it.
        Config = DBHelper.getConfig(db);
        Config.moveToFirst();
        try {
            JSONObject jsonRootObject = new JSONObject(data);
            String jsonArrayString = jsonRootObject.getString("channels");
            television.categories_list = jsonRootObject.getString("categorias");
            // "paises" and "isCountry" are required here, though the filters don't read them; a
            // missing top-level key throws before any array is replaced.
            television.countrys_list = jsonRootObject.getString("paises");
            isSelectCountry = jsonRootObject.getString("isCountry");
            JSONArray jsonArray = new JSONArray(jsonArrayString);

            int tamString = jsonArray.length();
            canal = new String[tamString];
            numero = new String[tamString];
            logo = new String[tamString];
            flags = new String[tamString];
            ids = new String[tamString];
            favs = new String[tamString];
            global_v = new String[tamString];
            global_logo = new String[tamString];
            global_canal = new String[tamString];
            global_numero = new String[tamString];
            global_flag = new String[tamString];
            global_ids = new String[tamString];
            global_fav = new String[tamString];
            // As in the filters, maxi is the size minus one, so -1 for an empty list.
            maxi = tamString-1;
            videos = new String[tamString];

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String minum = jsonObject.getString("nu");
                String milogo = jsonObject.getString("p");
                String micanal = jsonObject.getString("t");
                String mivi = jsonObject.getString("l");
                String miflag = jsonObject.getString("f");//bandera
                String miid = jsonObject.getString("i");
                String mifavo = jsonObject.getString("isFav");
                    canal[i] = micanal;
                    logo[i] = milogo;
                    videos[i] = mivi;
                    numero[i] = minum;
                    flags[i] = miflag;
                    ids[i] = miid;
                    favs[i] = mifavo;

                    //Globales
                    global_v[i] = mivi;
                    global_logo[i] = milogo;
                    global_canal[i] = micanal;
                    global_numero[i] = minum;
                    global_flag[i] = miflag;
                    global_ids[i] = miid;
                    global_fav[i] = mifavo;
                // A stored id of 0 or less means there is nothing to resume. Example: column 3
                // holding 42 and a channel with "i" "42" at index 7 give nowPosition 7, and
                // nowPlayer gets that channel's "l" URL. The loop doesn't stop at a match, so with
                // duplicate ids the last one wins.
                if(Config.getInt(3) > 0){
                    if(Integer.parseInt(jsonObject.getString("i")) == Config.getInt(3)){
                        nowPlayer = jsonObject.getString("l");
                        nowPosition = i;
                    }
                }


            }
            // Unlike the filters' adapter, this one also gets the ids and the stored channel id.
            tv_adapter2 tvAdapter = new tv_adapter2(this,canal,logo,videos,numero,flags,favs,ids,Config.getInt(3));
            tvAdapter.setHasStableIds(true);
            recyclerView2 = (VerticalGridView) findViewById(R.id.lista);
            recyclerView2.setItemAnimator(new DefaultItemAnimator());
            recyclerView2.setAdapter(tvAdapter);
            recyclerView2.setHasFixedSize(true);
            recyclerView2.scrollToPosition(pos_actual);
            // pos_actual takes the resumed channel's index, or -1.
            this.pos_actual = this.nowPosition;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** The id of the channel that initPlayer stored last (Config column 3). */
    private static String lastChannel() {
        // Queries the config again on each call rather than reusing Config's old row, so the
        // result follows the latest updateLastChannel. Column 3 is read as text, which matches the
        // string ids in the arrays.
        Config = DBHelper.getConfig(db);
        Config.moveToFirst();
        return Config.getString(3);
    }

    /**
     * Builds the program guide from a JSON array whose entries need "init", "name" and "status",
     * then puts a new adapter on the guide grid. On a parse error the message is logged, and the
     * grid keeps its previous adapter.
     */
    public void rechargeGridGuide(String data) {
        try {
            JSONArray jsonArray = new JSONArray(data);
            int tamString = jsonArray.length();
            epg_name = new String[tamString];
            epg_time = new String[tamString];
            epg_status = new String[tamString];

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String time = jsonObject.getString("init");
                String name = jsonObject.getString("name");
                String status = jsonObject.getString("status");
                epg_time[i]  =  time;
                epg_name[i]  = name;
                epg_status[i] = status  ;
            }
            tv_adapter_epg epgAdapter = new tv_adapter_epg(this,epg_name,epg_time,epg_status);
            epgAdapter.setHasStableIds(true);
            recyclerViewGuide = (VerticalGridView) findViewById(R.id.gridEpg);
            recyclerViewGuide.setItemAnimator(new DefaultItemAnimator());
            recyclerViewGuide.setAdapter(epgAdapter);
            recyclerViewGuide.setHasFixedSize(true);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.v("EPG:",""+e.getMessage());
        }
    }

    @Override
    public void processFinish(String data, String tag) {
        if (tag.equals("favorite")) {
            Shared preferencia = new Shared(this);
            try {
                JSONObject datos = new JSONObject(data);
                // "rm" means the channel is no longer a favorite, so the button offers adding it;
                // any other value makes it offer removal.
                if(datos.getString("make").equals("rm")){
                    setFavotiteBTNType("add");
                }else{
                    setFavotiteBTNType("rm");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs even when the favorite reply couldn't be parsed.
            Request request = new Request(this,true);
            request.delegate = this;
            request.execute("sec-channels.php","channels");
        }else if (tag.equals("channels")) {
            Containers.tv_data = data;
            rechargeGrid(data);

        }
        if (tag.equals("rechannels")) {
            Containers.tv_data = data;
            rechargeGrid(data);
        }

        if (tag.equals("gd")) {
            Containers.tv_epg = data;
            rechargeGridGuide(data);
        }
    }

    /**
     * One static listener shared by the players built in onCreate and onResume; the empty
     * callbacks do nothing.
     */
    public static Player.Listener newListerner = new Player.Listener() {

        @Override
        public void onTimelineChanged(Timeline timeline, int reason) {

        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {

        }

        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }

        @Override
        public void onSeekProcessed() {

        }

        @Override
        public void onPositionDiscontinuity(int reason) {

        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState){
            switch (playbackState) {
                case Player.STATE_BUFFERING:
                    // Buffering shows the loading message again until the next ready state.
                    buffering = true;
                    msgLoadingLayout.setVisibility(View.VISIBLE);
                    player.retry();
                    break;
                case Player.STATE_READY:
                    // On ready, full screen hides the preview panel; in either mode the guide is
                    // requested and the loading message hidden.
                    if (fullscren) {
                        previewInfo.setVisibility(View.GONE);
                        buffering = false;
                    }
                    chargeGuide();
                    msgLoadingLayout.setVisibility(View.GONE);
                    break;
                case Player.STATE_ENDED:
                    player.stop();
                    break;
                case Player.STATE_IDLE:
                default:
                    break;
            }
        }
        @Override
        public void onPlayerError(ExoPlaybackException error) {
            error.getMessage();
            // Every playback error, "Source error" or otherwise, switches to the fallback clip,
            // unless the fallback clip is what failed.
            if (Uri.parse("https://media.example/nosigna.mp4").equals(player.getCurrentMediaItem().playbackProperties.uri)) return;
            switch(error.getMessage()){
                case "Source error" : {
                    try {
                        showError();
                    }catch (Exception e){
                        showError();
                    }
                }break;
                default : {
                    showError();
                }break;
            }
        }//Hay un error Con el Streaming
    };

}
