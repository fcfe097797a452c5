/*
 * Plays a trailer whose YouTube URL arrives in the intent, beside title, synopsis, cover and
 * poster views. onCreate fills the views from extras and builds the static SimpleExoPlayer with an
 * SD track limit, custom buffer sizes and a state listener, but gives it no media. onStart on API
 * 24 and later, or onResume on older levels, runs YouTubeExtractor; its callback passes the first
 * stream found among three itags to initPlayer, which prepares a progressive HTTP source. The
 * listener keeps state, focus links, spinners and controller timeout in step; keys toggle mute or
 * show the controller, and onDestroy releases the player.
 */
package com.tallevex.tv;

import android.app.Activity;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import at.huber.youtubeExtractor.VideoMeta;
import at.huber.youtubeExtractor.YouTubeExtractor;
import at.huber.youtubeExtractor.YtFile;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ext.ffmpeg.FfmpegAudioRenderer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.tallevex.helpers.DownloadImageTask;
import com.tallevex.helpers.Respuestas;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;

public class trailer extends Activity implements  View.OnKeyListener, Respuestas {

    /**
     * Static so the static releasePlayer can reach it. It is null after release in onDestroy, and
     * onResume and the extraction callback test for that.
     */
    public static SimpleExoPlayer player;

    private Timer mReport;
    private Timer timer;
    private AudioManager audio;

    public static ConstraintLayout movieRecommended;

    FfmpegAudioRenderer ffmpegRenderer;
    MappingTrackSelector loc;
    ExoTrackSelection.Factory tSelec;
    DefaultTrackSelector trackSelector;

    /**
     * Start window and position for the seek in onCreate; playbackPosition comes from the "pos"
     * extra.
     */
    int currentWindow = 0;
    long playbackPosition = 0;
    /**
     * Applied in onCreate and again each time playback starts in onStart or onResume.
     */
    boolean playWhenReady = true;

    public static String tipo = "";
    public static String sourceID = "";
    public static String cap = "";
    /**
     * Keeps the "pos" extra as given, while playbackPosition holds it truncated to whole
     * milliseconds.
     */
    public static double last_position = 0;

    /**
     * Full screen height in pixels, set in onCreate.
     */
    public static Integer heightFull;
    public static Integer volume = 100;
    /**
     * "1" only while the player is ready and set to play; the listener, onPause and onStop set it
     * back to "0".
     */
    public static String state = "0";


    public static final int DEFAULT_MIN_BUFFER_MS = 27000;
    public static final int DEFAULT_MAX_BUFFER_MS = 55000;
    public static final int DEFAULT_BUFFER_FOR_PLAYBACK_MS = 25000;
    public static final int DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS = 25000;

    public static String time_ex = "0";
    public static String time_ex2 = "0";

    public static String t2 = "";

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

    public static String _time = "";

    public static Integer stateSimilarySearch = 0;

    PlayerView playerView;

    Activity activity;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_trailer);

        playerView = findViewById(R.id.video_view2);


        // Keeps the screen from turning off while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        heightFull = metrics.heightPixels;

        String title = getIntent().getStringExtra("title");
        String background_image = getIntent().getStringExtra("img");

        tipo = getIntent().getStringExtra("tipo");

        sourceID = getIntent().getStringExtra("sourceID");

        cap = getIntent().getStringExtra("cap");

        // Defaults to 0 when the intent has no "pos" extra, so playback starts at the beginning.
        double pos = getIntent().getDoubleExtra("pos", 0.00);

        last_position = pos;

        try {
            // Truncated toward zero and used as milliseconds by seekTo; a pos of 12345.9 starts
            // playback at 12345 ms.
            playbackPosition = new Double(pos).longValue();
        } catch (Exception e) {
            Log.e("REDM:", e.getMessage());
            playbackPosition = 0;
        }


        TextView titleView = findViewById(R.id.title_ep);
        titleView.setText(title);


        String description = getIntent().getStringExtra("syn");
        TextView synpsis = findViewById(R.id.synopsyT);
        synpsis.setText(description);


        // Lets a synopsis longer than the view scroll inside it.
        synpsis.setMovementMethod(new ScrollingMovementMethod());

        ImageView cover = findViewById(R.id.cover_exo);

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

        movieRecommended = findViewById(R.id.movieRecommended2);

        // The "img" extra is handed, with the cover view, to DownloadImageTask.
        new DownloadImageTask(cover).execute(background_image);


        ImageButton ccButton = findViewById(R.id.cc);
        ImageButton audioButton = findViewById(R.id.audio);

        playerView = findViewById(R.id.video_view22);



        //TRACK SELECTED
        trackSelector = new DefaultTrackSelector();

        // Limits video track selection to standard definition sizes.
        DefaultTrackSelector.Parameters parameters = trackSelector.getParameters()
                .buildUpon()
                .setMaxVideoSizeSd()
                .build();

        trackSelector.setParameters(parameters);

        // Buffers between 5 s and 30 s of media ahead; playback starts once 3.5 s is buffered and
        // resumes after a stall once 5 s is buffered.
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                .setBufferDurationsMs(5000, 30000, 3500, 5000)
                .build();


        //DEFAULT FACTORY
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(playerView.getContext().getApplicationContext());

        // Extension renderers such as the FFmpeg audio renderer may be used, but core decoders of
        // the same type are still tried first.
        renderersFactory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);

        player = new SimpleExoPlayer.Builder(this, renderersFactory)
                .setTrackSelector(trackSelector)
                .setLoadControl(loadControl)
                .build();

        playerView.setPlayer(player);

        player.setPlayWhenReady(playWhenReady);
        // Seeks before any media is set; initPlayer later prepares with resetPosition false, so
        // this start position survives.
        player.seekTo(currentWindow, playbackPosition);


        player.addListener(new Player.Listener() {


            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onSeekProcessed() {
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

                ProgressBar progressBar = findViewById(R.id.exo_player_progress_bar);
                ProgressBar clock = findViewById(R.id.my_spinner);

                ImageButton playButton = findViewById(R.id.exo_play);
                ImageButton samePlayButton = findViewById(R.id.exo_play);


                // Both references are the same exo_play button: while playing, its left and right
                // neighbours are exo_pause, otherwise itself, and state becomes "1" or "0" to
                // match.
                if (playWhenReady && playbackState == Player.STATE_READY) {
                    // Active playback.

                    playButton.setNextFocusRightId(R.id.exo_pause);
                    samePlayButton.setNextFocusLeftId(R.id.exo_pause);

                    state = "1";
                } else {
                    playButton.setNextFocusRightId(R.id.exo_play);
                    samePlayButton.setNextFocusLeftId(R.id.exo_play);
                    state = "0";
                    // Not playing because playback is paused, ended, suppressed, or the player
                    // is buffering, stopped or failed. Check player.playWhenReady,
                    // player.playbackState, and player.playbackSuppressionReason for details.
                }

                // While buffering keep the controls and spinners visible longer

                if (playbackState == Player.STATE_BUFFERING) {


                    // The spinners stay visible and the
                    // controller remains up for as long as 120 s.
                    progressBar.setVisibility(View.VISIBLE);
                    clock.setVisibility(View.VISIBLE);
                    playerView.showController();
                    playerView.setControllerShowTimeoutMs(120000);

                } else {


                    // Every other state, including ready, ended and idle, hides both spinners and
                    // the controller and returns the timeout to 7 s, the value onKey also uses.
                    progressBar.setVisibility(View.GONE);
                    clock.setVisibility(View.GONE);
                    playerView.hideController();
                    playerView.setControllerShowTimeoutMs(7000);


                }

            }

        });
    }


    /**
     * URL of the stream last picked by the extraction callback.
     */
    public String downloadUrl;

    /**
     * Resolves url asynchronously to direct stream URLs and, in the callback, plays the first one
     * found in a fixed order of itags.
     */
    private void extractYoutubeUrl(String url) {

        YouTubeExtractor youtubeExtractor = new YouTubeExtractor(this) {

            @Override
            public void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta vMeta) {

                if (ytFiles == null || player == null) {
                    // Something went wrong we got no urls, or the screen was closed meanwhile.
                    return;
                }
                // Iterate over itags

                List<Integer> list = Arrays.asList(22, 18, 45);

                // Itags are tried in list order and the loop stops at the first present, so
                // initPlayer runs at most once per extraction; if none is present nothing is
                // played.
                for (int tag : list) {

                    YtFile ytFile = ytFiles.get(tag);
                    if (ytFile != null) {

                        downloadUrl = ytFile.getUrl();
                        Log.v("LINK:", "REDM LINK CO " + downloadUrl + " " + tag);
                        initPlayer(downloadUrl);

                        break;
                    }
                }

            }
        };

        youtubeExtractor.extract(url, true, true);


    }

    /**
     * Needs the player built in onCreate; the extraction callback checks it for null before
     * calling here.
     */
    public void initPlayer(String videoPath) {


        activity = this;


        MediaSource mediaSource = buildMediaSource(Uri.parse(videoPath));

        // A later call, as another start makes, replaces the current media with the new source.
        player.prepare(mediaSource, false, false);

    }


    /**
     * Builds a single-file progressive source over DefaultHttpDataSource with default settings, so
     * the URL must point at a playable file rather than a DASH or HLS manifest.
     */
    private MediaSource buildMediaSource(Uri uri) {


        DataSource.Factory dataSourceFactory =
                new DefaultHttpDataSource.Factory();


        return new ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(MediaItem.fromUri(uri));
    }


    @Override
    public void onStart() {
        super.onStart();

        // On API 24 and later the video starts in onStart and is paused in onStop. On older
        // levels this happens in onResume and onPause instead. The player is released in
        // onDestroy.
        if (Util.SDK_INT > 23) {

            // Runs on every start, so returning to this screen extracts the URL again and prepares
            // the player anew.
            player.setPlayWhenReady(playWhenReady);
            extractYoutubeUrl(getIntent().getStringExtra("url"));

        }
    }

    @Override
    public void onResume() {
        super.onResume();


        // On API 23 and lower extraction happens here, with fixed query parameters appended to the
        // intent's URL.
        if (Util.SDK_INT <= 23 || player == null) {

            player.setPlayWhenReady(playWhenReady);
            extractYoutubeUrl(getIntent().getStringExtra("url") + "&html5=1&c=TVHTML5&cver=6.20180913");

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // state is reset on every pause, whatever the API level.
        state = "0";
        if (Util.SDK_INT <= 23) {
            player.setPlayWhenReady(false);
        }

        // Drops anything still queued on this activity's handler.
        mHandler.removeCallbacksAndMessages(null);

        Log.d("REDM:ONPAUSE", "PAUSE");
    }

    @Override
    public void onStop() {
        super.onStop();
        state = "0";
        if (Util.SDK_INT > 23) {
            player.setPlayWhenReady(false);
        }

        // Closes any activity this one started with request code 1.
        finishActivity(1);


        mHandler.removeCallbacksAndMessages(null);

        Log.d("REDM:ONSTOP", "STOP");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released only here, not in onStop, so it survives being stopped and
        // restarted.
        releasePlayer();
    }

    /**
     * Only a Menu key press toggles mute: a volume above 0 mutes and sets it to 0, while 0 unmutes
     * and sets it to 100, each with a toast at the top; the event is then consumed.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        //MUTE MODE VOLUME

       if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {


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
        }


        // Other keys go first to the player view, which handles media and controller keys, then to
        // the default handling; an exception in either is swallowed and reported as unhandled.
        try {

            if (playerView.dispatchKeyEvent(event)) {
                return true;
            }

            return super.dispatchKeyEvent(event);

        } catch (Exception e) {
            return false;
        }


    }


    /**
     * Calling it again after release does nothing, because the field is already null.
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

    /**
     * A D-pad arrow shows the controller for 7 s and consumes the event; any other key is left for
     * normal handling.
     */
    public boolean onKey(View v, int keyCode, KeyEvent event) {


        if (keyCode == android.view.KeyEvent.KEYCODE_DPAD_UP
                || keyCode == android.view.KeyEvent.KEYCODE_DPAD_DOWN
                || keyCode == android.view.KeyEvent.KEYCODE_DPAD_LEFT
                || keyCode == android.view.KeyEvent.KEYCODE_DPAD_RIGHT) {

            playerView.showController();
            playerView.setControllerShowTimeoutMs(7000);
            return true;

        }

        return false;
    }




    /**
     * Its queue is cleared in onPause and onStop.
     */
    private final Handler mHandler = new Handler();

    @Override
    public void processFinish(String output, String application) {
        if (application.equals("hist")) {
        }

    }
}
