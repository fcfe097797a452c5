/*
 * Shows a TV list of radio stations from the server, plays the chosen station's stream in one
 * ExoPlayer and loops a background waves video in a second one. onCreate sends the "radiosList"
 * request. processFinish parses the reply into the raw JSON strings and into parallel arrays,
 * builds radio_adapter2, and resumes the station whose id is in id_actual if it is still listed.
 * The city and text filters reparse the stored radio_list and rebuild the static portadas, favs
 * and ids arrays plus pos_actual, which initPlayer and setChannel_name read by index. Favorite and
 * country actions send requests whose replies come back to processFinish and rebuild the list,
 * while onPause or onStop release both players and onResume rebuilds them.
 */
package com.tallevex.tv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import at.huber.youtubeExtractor.VideoMeta;
import at.huber.youtubeExtractor.YouTubeExtractor;
import at.huber.youtubeExtractor.YtFile;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ext.ffmpeg.FfmpegAudioRenderer;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.material.button.MaterialButton;
import com.tallevex.adapters.cities_adapter;
import com.tallevex.adapters.radio_adapter;
import com.tallevex.adapters.radio_adapter2;
import com.tallevex.helpers.Request;
import com.tallevex.helpers.Respuestas;
import com.tallevex.helpers.Shared;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Respuestas so that each Request created here can call processFinish with the reply
 * body and the id string given as the second argument to execute ("radiosList" or "favorite").
 * Most state is held in static fields, so it is shared by every instance of the activity and by
 * other classes that reference RadioActivity directly.
 */
public class RadioActivity extends Activity implements Respuestas {

    static public VerticalGridView recyclerView2;
    static public radio_adapter2 adap2;
    static public  ImageView portada_uni;
    /**
     * True when the station is not playing, false while it plays. The pause button reads it to
     * choose between resuming and pausing, and the player listener sets it on every state change.
     */
    public static boolean song = false;
    public static SimpleExoPlayer player;
    public static PlayerView playerView;
    static private Context context;
    Request request;
    FfmpegAudioRenderer f;
    public static String radio_list ="";
    public static radio_adapter adapter;
    public static float density;
    public static String[] portadas;
    public static String[] favs;
    public static String[] ids;
    public static String[] global_freq;
    public static String[] global_fav;
    public static String[] global_ids;
    public static String[] global_city;
    public static String[] global_v;
    public static String[] global_canal;
    /**
     * Database id of the station last passed to initPlayer. It stays 0 until a station has played,
     * and processFinish only looks for a matching row when it is above 0.
     */
    public static int id_actual;
    public static int colorwhite;
    public static Button busqueda;
    public static TextView lbl_frec;
    public static TextView lbl_emisora;
    public static TextView lbl_city;
    public static ImageButton pause;
    public static ImageView port;
    public static MaterialButton favBTN;
    /**
     * Row of id_actual in the latest parsed radios list, or -1 when that station is absent.
     * nowPlayer holds the stream URL "l" of that row.
     */
    private static Integer nowPosition = 0;
    private static String nowPlayer="";
    /**
     * Kept static so that initPlayer can remove the listener added by an earlier call, even one
     * made through another instance.
     */
    private static Player.Listener playerListener;
    public Button select_categories;
    private String downloadUrl;
    public static int colorRojo82;
    public static Drawable startRemove;
    public static Drawable starAdd;
    /**
     * Raw JSON array of cities from the "ciudades" key. Each object needs "id" and "name" for the
     * city dialog, and the string stays empty until the first list reply arrives.
     */
    public static String radio_city_list = "";
    public static Button select_country;
    /**
     * Raw JSON array of countries from the "paises" key, read by paisChoice. country_ids is
     * indexed by the same position as the dialog items.
     */
    public static String countrys_list = "";
    public static String[] country_ids;
    private String isSelectCountry ="00";
    /**
     * Direct URL of the waves video. extractYoutubeUrl fills it in its callback, and the station
     * player's listener reads it each time playback becomes ready.
     */
    public static String wavesurl = "";

    int currentWindow = 0;
    long playbackPosition = 0L;
    boolean playWhenReady = true;
    public static DefaultTrackSelector trackSelector;
    /**
     * Row of the playing station in the adapter currently shown, or -1. Every filter recomputes
     * it, and initPlayer and both setChannel_name overloads index the static arrays with it.
     */
    public static int pos_actual;
    public static ImageButton select_fullscreen;
    public static DefaultTrackSelector trackSelectorW;
    public static PlayerView playerViewW;
    public static SimpleExoPlayer playerW;
    public static ListView lv;
    public static String[] flags;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radio);
        playerViewW = findViewById(R.id.wavesVideo);
        // The reply comes back through processFinish with id "radiosList". That method fills the
        // list, labels and cover through the views found below.
        Request request = new Request(this, true);
        request.delegate = this;
        request.execute("sec-radios.php", "radiosList");

        context = getApplicationContext();
        portada_uni = findViewById(R.id.portada);


        recyclerView2 = findViewById(R.id.lista);
        port = findViewById(R.id.portada);


        lbl_frec = findViewById(R.id.frec);
        lbl_emisora = findViewById(R.id.emi_name);
        lbl_city = findViewById(R.id.city);
        pause = findViewById(R.id.pause_b);
        density = getResources().getDisplayMetrics().density;


        // setCompoundDrawables draws nothing unless the drawable has bounds, so a 15dp square is
        // set in pixels. At density 2.0 this is Math.round(30.0) = 30 px, and at 1.5 it is
        // Math.round(22.5) = 23 px.
        Drawable drawable = getResources().getDrawable(R.drawable.icons8_star_filled_48_plus);
        drawable.setBounds(0,0,Math.round(15*density),Math.round(15*density));
        startRemove = getResources().getDrawable(R.drawable.icons8_star_filled_48_remove);
        starAdd = getResources().getDrawable(R.drawable.icons8_star_filled_48_plus);
        favBTN = findViewById(R.id.favBTN2);
        // This remove text is only the starting state. Once a station's labels are set,
        // setFavotiteBTNType replaces both the text and the icon.
        favBTN.setText(getString(R.string.quitarfavorito));
        favBTN.setCompoundDrawables(drawable, null, null, null);
        colorRojo82 = getResources().getColor(R.color.rojo82);
        colorwhite = getResources().getColor(R.color.lb_tv_white);



        select_categories = findViewById(R.id.categories_btn);

        // Handles only ACTION_DOWN of D-pad center or Enter and returns true to consume it, so the
        // key-up and other keys reach the default handling. The dialog is built from
        // radio_city_list. While that is still the empty initial string, new JSONArray throws, the
        // press is consumed and no dialog opens.
        select_categories.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN){
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                        try {
                            JSONArray r = new JSONArray(radio_city_list);

                            String[] names  = new String[r.length()];
                            String[] ids    = new String[r.length()];


                            // names and ids are parallel arrays, so the adapter can map a clicked
                            // row position to its city id.
                            for (int c = 0; c < r.length(); c++) {
                                JSONObject o = r.getJSONObject(c);
                                ids[c]      = o.getString("id");
                                names[c]    = o.getString("name");
                            }
                            final Dialog dialog = new Dialog(RadioActivity.this);
                            //setting custom layout to dialog
                            dialog.setTitle(getString(R.string.selectciudad));
                            dialog.setContentView(R.layout.cutom_category_selector);
                            cities_adapter adap = new cities_adapter(RadioActivity.this,names,ids,dialog);

                            RecyclerView lv = dialog.findViewById(R.id.lista);
                            lv.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                            lv.setItemAnimator(new DefaultItemAnimator());
                            lv.setAdapter(adap);

                            dialog.show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                }
                return false;
            }
        });



        favBTN.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                        // This sends the playing station's id and its row position, -1 when the
                        // list on screen doesn't hold it. The "favorite" response reloads the
                        // whole list, so the star state is refreshed from the server.
                        Request request = new Request(RadioActivity.this, true);
                        request.delegate = RadioActivity.this;
                        request.execute("radiosFavorite.php?ch=" + id_actual+"&pos="+pos_actual, "favorite");
                        // Records "favorite" under the key "lastAccRadio" in Shared, next to the
                        // request for the toggle.
                        Shared shared = new Shared(RadioActivity.this);
                        shared.add("lastAccRadio", "favorite");

                        return true;
                    }
                }
                return false;
            }
        });



        busqueda = findViewById(R.id.searcher);
        busqueda.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN){
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                        // Search dialog without a title bar. Only the go button's key listener
                        // runs the search, so typing in q alone filters nothing.
                        final Dialog dialog = new Dialog(RadioActivity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView( R.layout.custom_search_tv);
                        final EditText q = dialog.findViewById(R.id.q);

                        final Button go = dialog.findViewById(R.id.go);
                        go.setOnKeyListener(new View.OnKeyListener() {
                            @Override
                            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN){
                                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                                        String tx = q.getText().toString();
                                        // An empty query consumes the key but leaves the dialog
                                        // open and the list unchanged. Otherwise the list is
                                        // filtered by name before the dialog closes.
                                        if (!tx.equals("")) {
                                            filterCategoriesByText(tx);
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


        select_country = findViewById(R.id.country_btn);
        if (!isSelectCountry.equals("00")){
            select_country.setText("PAIS: "+isSelectCountry);
        }

        select_country.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN){
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                        // The country dialog is built on each press from the countrys_list held at
                        // that moment.
                        paisChoice();
                        return true;
                    }
                }
                return false;
            }
        });


        //configuro los parametros opara la calidad
        playerView = findViewById(R.id.video_view2);
        trackSelector = new DefaultTrackSelector();
        // The parameters limit selected video to SD size on this selector.
        DefaultTrackSelector.Parameters trackSelectorParameters = trackSelector.getParameters().buildUpon()
                .setMaxVideoSizeSd().build();
        trackSelector.setParameters(trackSelectorParameters);
        player = new SimpleExoPlayer.Builder(this).build();


        // Toggles only playWhenReady, so the stream keeps its buffer and position while paused.
        // The icon shows the action the next press will take.
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (song){
                    player.setPlayWhenReady(true);
                    pause.setImageResource(R.drawable.exo_controls_pause);
                    song = false;
                }else{
                    player.setPlayWhenReady(false);
                    song= true;
                    pause.setImageResource(R.drawable.exo_controls_play);
                }
            }
        });

        // The waves player is bound to its own view and set to play when ready. It starts once
        // initPlayerWaves prepares it with a source.
        trackSelectorW = new DefaultTrackSelector();
        DefaultTrackSelector.Parameters trackSelectorParametersW = trackSelectorW.getParameters().buildUpon()
                .setMaxVideoSizeSd().build();
        trackSelectorW.setParameters(trackSelectorParametersW);
        playerW = new SimpleExoPlayer.Builder(this).build();
        playerViewW.setPlayer(playerW);


        playerW.setPlayWhenReady(true);
        // Extraction reports back later in onExtractionComplete, which stores the result in
        // wavesurl. The station listener reads that field only when a stream becomes ready.
        extractYoutubeUrl("https://www.youtube.com/watch?v=QVVHV2inPW4");
    }







    @Override
    public void processFinish(String output, String id) {
        // The body of the favorite reply is not read. The full list is fetched again so that every
        // row's isFav, and the star state, comes from the server. This request has no country
        // parameter.
        if (id.equals("favorite")) {
            Shared shared = new Shared(this);
            Request request = new Request(this, true);
            request.delegate = this;
            request.execute("sec-radios.php", "radiosList");
        }
        // The reply must hold the string keys radios, ciudades, paises and isCountry. If any is
        // missing or a station lacks a field, the JSONException is caught after the fields above
        // it have been assigned, and the list on screen stays as it was.
        if (id.equals("radiosList")) {
            try {
                JSONObject response = new JSONObject(output);
                String radios = response.getString("radios");
                String ciudades = response.getString("ciudades");
                countrys_list = response.getString("paises");
                isSelectCountry = response.getString("isCountry");



                radio_list = radios;
                radio_city_list = ciudades;
                JSONArray r = new JSONArray(radios);

                String[] urls   = new String[r.length()];
                String[] freqs  = new String[r.length()];
                String[] ciudad_s  = new String[r.length()];
                String[] citiesIds    = new String[r.length()];
                String[] names  = new String[r.length()];
                portadas = new String[r.length()];
                favs = new String[r.length()];
                ids = new String[r.length()];
                // Reset before the scan, so a station that has dropped out of the new list leaves
                // nowPosition at -1 and playback is not restarted.
                nowPosition = -1;



                //parseo el json para tener los array (freq, canal (nombre), portada, url)
                for (int c = 0; c < r.length(); c++) {
                    JSONObject o = r.getJSONObject(c);
                    String path = o.getString("l");
                    String port = o.getString("p");
                    String name = o.getString("n");
                    String fr   = o.getString("f");
                    String ciudadid = o.getString("c");
                    String city = o.getString("city");
                    names[c]    = name;
                    freqs[c]    = fr;
                    urls[c]     = path;
                    portadas[c] = port;

                    citiesIds[c]    = ciudadid;
                    ciudad_s[c]     = city;

                    favs[c] = o.getString("isFav");
                    ids[c] = o.getString("id");

                    // Example: with id_actual 12, a row at index 3 with "id":"12" sets nowPosition
                    // to 3 and nowPlayer to that row's "l". If the id appeared twice, the later
                    // row would win.
                    if (id_actual>0){
                        if (id_actual == Integer.parseInt(o.getString("id"))){
                            nowPlayer = o.getString("l");

                            nowPosition = c;
                        }
                    }



                }


                // portadas and favs here are the static arrays just filled, so later lookups by
                // pos_actual refer to the same rows as the adapter.
                adap2 = new radio_adapter2(this, names, portadas, urls, freqs, ciudad_s, favs);
                //inicializo el adaptador de las emisoras pasando el listado de siempre (Freq, Canal, Portada y Url)
                recyclerView2 = findViewById(R.id.lista);
                recyclerView2.setItemAnimator(new DefaultItemAnimator()); // agregamos el animator al recycler view
                recyclerView2.setAdapter(adap2); // le decimos al recycler view que use el adaptador
                recyclerView2.setHasFixedSize(true);


                // Playback is restored for a match at any row (-1: none). Labels and cover are
                // then set from the freshly parsed arrays, and the list scrolls to the same row
                // and takes focus.
                pos_actual=nowPosition;
                if (nowPosition>=0){
                    // initPlayer reads RadioActivity.ids[pos_actual] to set id_actual, which is
                    // why pos_actual is assigned from nowPosition first.
                    initPlayer(nowPlayer);
                    setChannel_name(names[pos_actual],freqs[pos_actual],ciudad_s[pos_actual],this);



                    recyclerView2.scrollToPosition(nowPosition);
                    recyclerView2.requestFocus();

                }

            } catch (JSONException e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * "rm" selects the red style with the remove text and remove star, and any other value selects
     * the white add style. Both icons are bounded to the same 15dp square as in onCreate.
     */
    public void  setFavotiteBTNType(String type){
        int width =  Math.round(15*density);
        int height =  Math.round(15*density);

        if (type == "rm"){
            favBTN.setStrokeColorResource(R.color.rojo82);
            favBTN.setTextColor(colorRojo82);
            favBTN.setText(context.getResources().getString(R.string.quitarfavorito));
            startRemove.setBounds(0,0,width, height);
            favBTN.setCompoundDrawables(startRemove, null, null, null);
        }else{

            favBTN.setStrokeColorResource(R.color.lb_tv_white);
            favBTN.setTextColor(colorwhite);
            starAdd.setBounds(0,0,width, height);
            favBTN.setText(context.getResources().getString(R.string.agregar_a_favoritos));
            favBTN.setCompoundDrawables(starAdd, null, null, null);

        }

    }

    /**
     * Each focus helper first makes its button focusable, in touch mode too, so that requestFocus
     * can move D-pad focus to it.
     */
    public void focusfavbtn(){
        favBTN.setFocusable(true);
        favBTN.setFocusableInTouchMode(true);
        favBTN.requestFocus();
    }
    public void focuspausebtn(){
        pause.setFocusable(true);
        pause.setFocusableInTouchMode(true);
        pause.requestFocus();
    }
    public void focusSearchbtn(){
        busqueda.setFocusable(true);
        busqueda.setFocusableInTouchMode(true);
        busqueda.requestFocus();
    }




    //player
    public void initPlayer(String url){
            // pos_actual must be a valid row of the current ids array, because the id of that row
            // becomes id_actual for later list rebuilds.
            id_actual = Integer.parseInt(RadioActivity.ids[pos_actual]);
            Uri mp3Uri = Uri.parse(url);
            MediaSource mediaSource = buildMediaSource(mp3Uri);
            //Prepare the mediaSource.
            player.prepare(mediaSource, true, false);
            playerView.setPlayer(player);
            player.setPlayWhenReady(true);

        // The listener of an earlier call is removed first, so each state change acts once.
        if (playerListener != null) player.removeListener(playerListener);
        player.addListener(playerListener = new Player.Listener() {


            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // Any move into READY, including after buffering, prepares the waves video again
                // from wavesurl and shows the pause icon. Every other state (idle, buffering,
                // ended) shows the play icon and sets song, so the next press calls
                // setPlayWhenReady(true).
                if (playbackState == Player.STATE_READY) {
                    initPlayerWaves(RadioActivity.wavesurl);
                    pause.setImageResource(R.drawable.exo_controls_pause);
                    song = false;
                } else {
                    pause.setImageResource(R.drawable.exo_controls_play);
                    song = true;
                }
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onSeekProcessed() {

            }
        });
    }


    /**
     * Builds a progressive source read over HTTP. Both the station stream URLs and the waves video
     * URL go through this method.
     */
    private MediaSource buildMediaSource(Uri uri) {
        return new ProgressiveMediaSource
                .Factory(new DefaultHttpDataSource.Factory())
                .createMediaSource(MediaItem.fromUri(uri));
    }




    public void paisChoice() {


        try {
            // country_ids is rebuilt here, so the listener's which index maps to the same entry as
            // the dialog item. An empty countrys_list throws, and the exception is only printed.
            JSONArray countries = new JSONArray(countrys_list);


            country_ids = new String[countries.length()];
            String[] country_names = new String[countries.length()];



            for (int c = 0; c < countries.length(); c++) {
                JSONObject o = countries.getJSONObject(c);

                country_ids[c]  = o.getString("id");
                country_names[c] = o.getString("name");

            }

            //set up dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(RadioActivity.this);
            builder.setTitle(getString(R.string.showOnlycountry)).setItems(country_names, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Index 0 shows the bare country label, and any other item adds its name. For
                    // example, which 2 with name "Peru" gives the label text followed by ": Peru".
                    if (which < 1){
                        select_country.setText(getString(R.string.country));
                    }else {
                        select_country.setText(getString(R.string.country) + ": " + country_names[which]);
                    }

                    // The chosen name and position are stored in Shared. The reloaded list comes
                    // back as "radiosList", so processFinish resumes the playing station if it is
                    // still in the country's list.
                    String cid = country_ids[which];
                    Shared shared = new Shared(RadioActivity.this);
                    shared.add("country", country_names[which]);
                    shared.add("countryPOS", which+"");

                    RadioActivity.this.request = new Request(RadioActivity.this, true);
                    RadioActivity.this.request.delegate = RadioActivity.this;
                    RadioActivity.this.request.execute("sec-radios.php?country="+cid, "radiosList");
                }
            });
            builder.show();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }









    @Override
    public void onResume() {
        super.onResume();
        // Players released in onPause or onStop are built again, and the station that was playing
        // starts again; its ready state restarts the waves video.
        if (player == null) {
            player = new SimpleExoPlayer.Builder(this).build();
            playerW = new SimpleExoPlayer.Builder(this).build();
            playerViewW.setPlayer(playerW);
            playerW.setPlayWhenReady(true);
            // A station counts as resumable only when one has played (id_actual above 0) and it is
            // still a row of the shown list. Its URL is read from radio_adapter2.videos at that
            // row. After onCreate, player is already built, so this branch runs only after
            // releasePlayer.
            if (id_actual > 0 && pos_actual >= 0) {
                initPlayer(radio_adapter2.videos[pos_actual]);
            }
        }
    }




    @Override
    public void onPause(){
        super.onPause();
        // On API 23 and below the players are released in onPause. Above 23 they are released in
        // onStop, because an app can stay visible in multi-window mode while paused.
        if (Util.SDK_INT <= 23) {
            releasePlayer();
        }
    }

    @Override
    public void onStop(){
        super.onStop();
        if (Util.SDK_INT > 23) {
            releasePlayer();
        }
    }

    /**
     * A favs entry of "0" means not a favorite, and any other value shows the remove style.
     * pos_actual must index the current favs array.
     */
    public void setChannel_name(String canal, String freq, String ciudad){
        lbl_emisora.setText(canal);
        lbl_frec.setText(freq);
        lbl_city.setText(ciudad);



        if (!favs[pos_actual].equals("0")){
            setFavotiteBTNType("rm");
        }else{
            setFavotiteBTNType("add");
        }


    }
    /**
     * Same as the three-argument form, but it also loads the cover portadas[pos_actual] into port
     * with Glide. The on-air drawable is shown while the cover loads and when it fails to load.
     */
    public void setChannel_name(String canal, String freq, String ciudad, Context ctx){
        lbl_emisora.setText(canal);
        lbl_frec.setText(freq);
        lbl_city.setText(ciudad);

        RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.emisorasonair);
        options.error(R.drawable.emisorasonair);

        Glide.with(ctx)
                .load(portadas[pos_actual])
                .apply(options)
                .into(port);



        if (!favs[pos_actual].equals("0")){
            setFavotiteBTNType("rm");
        }else{
            setFavotiteBTNType("add");
        }
    }




    /**
     * Releases the station's player and the waves player. player is set to null after release, so
     * a second call does nothing.
     */
    private void releasePlayer() {
        try{
        if (player != null) {
        player.release();
        player = null;
        // playerW is released only inside this check and is not set to null. onResume replaces it
        // together with player when player is null.
        playerW.release();}
        }catch (NullPointerException e ){

        }
    }


    /**
     * After filtering, RadioActivity.portadas, favs and ids are indexed by position in the
     * filtered list, and pos_actual is the playing station's row in it, or -1. City ids
     * are compared in integer form: "c":"07" is read by getInt as 7 and becomes "7", so it matches
     * id "7" but never "07". The id "0" keeps every station.
     */
    public void filterByCity(String id){
        // Each list gains one element per accepted station, in JSON order, so index c in every
        // list refers to the same station.
        List<String> radios = new ArrayList<>();
        List<String> portadas = new ArrayList<>();
        List<String> names = new ArrayList<>();
        List<String> freqs = new ArrayList<>();
        List<String> favs = new ArrayList<>();
        List<String> dbid = new ArrayList<>();
        List<String> cityname = new ArrayList<>();
        try {
            JSONArray r = new JSONArray(radio_list);



            //parseo el json para tener los array (freq, canal (nombre), portada, url)
            for (int c = 0; c < r.length(); c++) {
                JSONObject o = r.getJSONObject(c);
                String path = o.getString("l");
                String port = o.getString("p");
                String name = o.getString("n");
                String fr   = o.getString("f");
                // Example: stations with "c" values "1", "2" and "1" filtered by id "1" keep rows
                // 0 and 2, which become filtered positions 0 and 1. A non-numeric "c" makes getInt
                // throw, and then the whole filter stops and the list stays unchanged.
                String cityId = Integer.toString(o.getInt("c"));


                if (id.equals("0")){
                    names.add(name);
                    freqs.add(fr);
                    radios.add(path);
                    portadas.add(port);
                    favs.add(o.getString("isFav"));
                    dbid.add(o.getString("id"));
                    cityname.add(o.getString("city"));
                }else {
                    if (cityId.equals(id)) {
                        names.add(name);
                        freqs.add(fr);
                        radios.add(path);
                        portadas.add(port);
                        favs.add(o.getString("isFav"));
                        dbid.add(o.getString("id"));
                        cityname.add(o.getString("city"));
                    }
                }
            }


            String[] urls   = new String[radios.size()];
            RadioActivity.portadas = new String[radios.size()];
            String[] freqs_t  = new String[radios.size()];
            String[] names_t  = new String[radios.size()];
            RadioActivity.favs = new String[radios.size()];
            RadioActivity.ids = new String[radios.size()];
            String[] city_t = new String[radios.size()];



            for (int c = 0; c < radios.size(); c++){
                names_t[c]      = names.get(c);
                freqs_t[c]      = freqs.get(c);
                urls[c]         = radios.get(c);
                RadioActivity.portadas[c] = portadas.get(c);
                RadioActivity.favs[c]     = favs.get(c);
                RadioActivity.ids[c]      = dbid.get(c);
                city_t[c]       = cityname.get(c);

            }
            // Example: with id_actual 12 and filtered ids ["5","12"], the result is 1. With no
            // match the result is -1, which onResume checks before restarting playback.
            pos_actual = Arrays.asList(RadioActivity.ids).indexOf(String.valueOf(id_actual));

            // The city name array and the stable-id flag are set on the new adapter before the
            // RecyclerView receives it. Focus then moves to the list so D-pad navigation continues
            // in the new rows.
            adap2 = new radio_adapter2(this, names_t, RadioActivity.portadas, urls, freqs_t,city_t,RadioActivity.favs);
            adap2.setHasStableIds(true);
            recyclerView2.setItemAnimator(new DefaultItemAnimator()); // agregamos el animator al recycler view
            recyclerView2.setAdapter(adap2); // le decimos al recycler view que use el adaptador
            recyclerView2.requestFocus();

        } catch (JSONException e) {
            e.printStackTrace();

        }
    }


    /**
     * The looping wrapper restarts the video each time it ends. Passing true for resetPosition on
     * prepare makes each call start again from the beginning.
     */
    public void initPlayerWaves(String url){
        Uri videoUri = Uri.parse(url);

        MediaSource mediaSource = buildMediaSource(videoUri);
        LoopingMediaSource loop = new LoopingMediaSource(mediaSource);

        playerW.prepare(loop, true, false);

    }

    private void extractYoutubeUrl(String link) {
        YouTubeExtractor  extractor = new YouTubeExtractor(this) {



            @Override
            public void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta vMeta) {
                // A null result leaves wavesurl unchanged. Only iTag 22 is tried, and the first
                // file found sets the URL and ends the callback.
                if (ytFiles != null) {
                    List<Integer> iTags = Arrays.asList(22);


                    for (Integer iTag : iTags ) {
                        YtFile ytFile = ytFiles.get(iTag);
                        if ( ytFile != null ){

                            wavesurl = ytFile.getUrl();
                            return;

                        }
                    }
                }

            }
        };

        extractor.extract(link, true, true);
    }

    /**
     * Matching is a case-insensitive substring test on the name "n", so "fm" matches "Radio FM
     * Centro". An empty text keeps every station. As in filterByCity, RadioActivity.portadas, favs
     * and ids are rebuilt by position in the filtered list.
     */
    public void filterCategoriesByText(String text){

        List<String> radios = new ArrayList<>();
        List<String> portadas = new ArrayList<>();
        List<String> names = new ArrayList<>();
        List<String> freqs = new ArrayList<>();
        List<String> favs = new ArrayList<>();
        List<String> dbid = new ArrayList<>();
        List<String> cityname = new ArrayList<>();
        try {
            JSONArray r = new JSONArray(radio_list);


            //parseo el json para tener los array (freq, canal (nombre), portada, url)
            for (int c = 0; c < r.length(); c++) {
                JSONObject o = r.getJSONObject(c);
                String path = o.getString("l");
                String port = o.getString("p");
                String name = o.getString("n");
                String fr   = o.getString("f");


                // Lists are built in JSON order as in filterByCity. Each name and the query are
                // lowercased with the default locale before the substring test.
                if (text.equals("")){
                    names.add(name);
                    freqs.add(fr);
                    radios.add(path);
                    portadas.add(port);
                    favs.add(o.getString("isFav"));
                    dbid.add(o.getString("id"));
                    cityname.add(o.getString("city"));
                }else {
                    if (name.toLowerCase().contains(text.toLowerCase())){
                        names.add(name);
                        freqs.add(fr);
                        radios.add(path);
                        portadas.add(port);
                        favs.add(o.getString("isFav"));
                        dbid.add(o.getString("id"));
                        cityname.add(o.getString("city"));
                    }
                }
            }


            String[] urls   = new String[radios.size()];
            RadioActivity.portadas = new String[radios.size()];
            String[] freqs_t  = new String[radios.size()];
            String[] names_t  = new String[radios.size()];
            RadioActivity.favs = new String[radios.size()];
            RadioActivity.ids = new String[radios.size()];
            String[] city_t = new String[radios.size()];



            for (int c = 0; c < radios.size(); c++){
                names_t[c]      = names.get(c);
                freqs_t[c]      = freqs.get(c);
                urls[c]         = radios.get(c);
                RadioActivity.portadas[c] = portadas.get(c);
                RadioActivity.favs[c]     = favs.get(c);
                RadioActivity.ids[c]      = dbid.get(c);
                city_t[c]       = cityname.get(c);

            }
            // Uses the same lookup as filterByCity, so a playing station that no longer matches
            // the query leaves pos_actual at -1.
            pos_actual = Arrays.asList(RadioActivity.ids).indexOf(String.valueOf(id_actual));

            // Unlike filterByCity, this does not set stable ids or request focus on the list after
            // the new adapter is attached.
            adap2 = new radio_adapter2(this, names_t, RadioActivity.portadas, urls, freqs_t,city_t,RadioActivity.favs);
            recyclerView2.setItemAnimator(new DefaultItemAnimator()); // agregamos el animator al recycler view
            recyclerView2.setAdapter(adap2); // le decimos al recycler view que use el adaptador

        } catch (JSONException e) {
            e.printStackTrace();

        }
    }




}
