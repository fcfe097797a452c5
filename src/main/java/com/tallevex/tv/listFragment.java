/*
 * Shows a grid of cards from the first of Containers' list adapters and reacts to selecting and
 * clicking SerialMovie cards. Selecting a card stores its background URL and restarts a short
 * Timer; when it fires, the task posts a runnable through mHandler that has Glide load the image
 * into the BackgroundManager. Clicking a movie, documentary or serie stores the card's view holder
 * and item in item_view and items_universal, then sends a request tagged "ficha" with this
 * fragment as delegate. processFinish hands that reply and the stored pair to openDetails, which
 * fills the item from the JSON and starts CustomVideoDetails.
 */
package com.tallevex.tv;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;

import androidx.core.app.ActivityOptionsCompat;
import androidx.leanback.app.BackgroundManager;
import androidx.leanback.app.VerticalGridFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridPresenter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tallevex.data.Containers;
import com.tallevex.helpers.Request;
import com.tallevex.helpers.Respuestas;
import com.tallevex.movies.CardPresenter;
import com.tallevex.movies.SerialMovie;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class listFragment extends VerticalGridFragment implements Respuestas {
    /**
     * Milliseconds the Timer waits after a selection before loading its background; a new
     * selection inside that wait cancels the old timer, so scrolling past cards loads only the
     * card where the focus stops.
     */
    private static final int BACKGROUND_UPDATE_DELAY = 300;
    private static final int COLUMNS = 4;
    /**
     * View holder of the last clicked card, assigned in the click handler right after the request
     * is sent and read by processFinish to get the image for the shared-element transition.
     */
    Presenter.ViewHolder item_view;
    /**
     * Last clicked SerialMovie; openDetails fills it from the reply and puts it in the intent. It
     * and item_view are shared between the click and the reply, so both refer to the latest click.
     */
    SerialMovie items_universal;
    private static final int ZOOM_FACTOR = 2;
    /**
     * Created with no Looper argument, so it posts to the thread that built the fragment;
     * UpdateBackgroundTask uses it to move the background load off the Timer thread.
     */
    private final Handler mHandler = new Handler();
    private ArrayObjectAdapter mAdapter;
    /**
     * Given to Glide as the error drawable, so a failed load shows this image instead.
     */
    private Drawable mDefaultBackground;
    /**
     * Filled once in prepareBackgroundManager; its pixel width and height set the bitmap size
     * Glide decodes to.
     */
    private DisplayMetrics mMetrics;
    /**
     * Holds at most one pending background update; each selection replaces it, updateBackground
     * cancels it after starting a load, and onDestroy cancels it.
     */
    private Timer mBackgroundTimer;
    /**
     * Written on every selection and read only when the timer fires, so the delayed load uses
     * whichever card was selected last.
     */
    private String mBackgroundUri;
    private BackgroundManager mBackgroundManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.milista));

        setupRowAdapter();
        prepareBackgroundManager();
        // The listeners are set last, after mMetrics and mBackgroundManager, which the selection
        // path needs, are ready.
        setupEventListeners();
    }

    private void setupRowAdapter() {
        VerticalGridPresenter gridPresenter = new VerticalGridPresenter();
        // Each grid row holds six cards.
        gridPresenter.setNumberOfColumns(6);
        setGridPresenter(gridPresenter);
        Containers containers = new Containers();
        mAdapter = new ArrayObjectAdapter(new CardPresenter());

        // myListAdapters must already hold at least one adapter, otherwise get(0) throws.
        setAdapter(containers.myListAdapters.get(0));
    }

    private void setupEventListeners() {
        setOnItemViewClickedListener(new ItemViewClickedListener());
        setOnItemViewSelectedListener(new ItemViewSelectedListener());
    }

    private void prepareBackgroundManager() {
        mBackgroundManager = BackgroundManager.getInstance(getActivity());
        // The manager must be attached to the window before updateBackground calls setBitmap or
        // setDrawable on it.
        mBackgroundManager.attach(getActivity().getWindow());
        mDefaultBackground = getResources().getDrawable(R.drawable.default_background, null);
        mMetrics = new DisplayMetrics();
        // Fills mMetrics with the default display's size in pixels; on a 1920x1080 screen
        // updateBackground asks Glide for a 1920 by 1080 bitmap.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
    }

    /**
     * Loads uri as a bitmap center-cropped to the screen size and hands it to the
     * BackgroundManager; it runs on mHandler's thread because UpdateBackgroundTask posts it there.
     */
    private void updateBackground(String uri) {
        int width = mMetrics.widthPixels;
        int height = mMetrics.heightPixels;

        RequestOptions options = new RequestOptions()
                .centerCrop()
                .error(mDefaultBackground);

        Glide.with(listFragment.this)
                .asBitmap()
                .load(uri)
                .apply(options)

                .into(new SimpleTarget<Bitmap>(width, height) {

                    @Override
                    public void onResourceReady(final Bitmap resource, Transition<? super Bitmap> transition) {

                        mBackgroundManager.setBitmap(resource);

                        }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        // errorDrawable is the mDefaultBackground set through error(), so a bad or
                        // missing URL falls back to the default background.
                        mBackgroundManager.setDrawable(errorDrawable);
                    }

                });


        // mBackgroundTimer is non-null here, because the only caller is a task that
        // startBackgroundTimer scheduled after assigning it; cancelling ends that Timer's thread,
        // while the Glide load already started goes on.
        mBackgroundTimer.cancel();
    }


    private void startBackgroundTimer() {
        // Cancelling the previous timer drops its task if it has not fired; selecting card A and
        // then card B 100 ms later means A's task never runs and B's background loads 300 ms after
        // B was selected.
        if (null != mBackgroundTimer) {
            mBackgroundTimer.cancel();
        }
        mBackgroundTimer = new Timer();
        mBackgroundTimer.schedule(new UpdateBackgroundTask(), BACKGROUND_UPDATE_DELAY);
    }

    /** Leaving drops a pending background update, which would load into a detached fragment. */
    @Override
    public void onDestroy() {
        if (null != mBackgroundTimer) {
            mBackgroundTimer.cancel();
        }
        // Timer.cancel only stops tasks that have not fired; this removes runnables that a fired
        // task has already posted but the looper has not yet run.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void processFinish(String output, String application) {

        // Only replies tagged "ficha" open a screen; a reply whose JSON lacks a required key makes
        // openDetails throw JSONException, which is printed here, and no screen opens.
        if (application.equals("ficha")) {
            try {
                openDetails(getActivity(), item_view, items_universal, output);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills the clicked item from a "ficha" reply and opens CustomVideoDetails with it; Movies
     * opens its cards the same way.
     */
    public static void openDetails(Activity activity, Presenter.ViewHolder item_view, SerialMovie items_universal, String output) throws JSONException {
        // Each getString, getInt and getJSONArray below throws JSONException when its key is
        // absent, so a reply must carry every key read here.
        JSONObject jObject = new JSONObject(output);

        items_universal.setRating(jObject.getString("rak"));
        items_universal.setMinute(jObject.getString("ru"));
        items_universal.setVideoUrl(jObject.getString("li"));

        items_universal.setBaground(jObject.getString("background_color"));
        items_universal.setTextColor(jObject.getString("background_color2"));

        items_universal.set_ml(jObject.getInt("ml"));
        items_universal.setDescription(jObject.getString("s"));
        items_universal.setGenre(jObject.getString("g"));
        // The cast array is stored as its JSON text, not as separate entries.
        items_universal.setElenco(jObject.getJSONArray("a").toString());
        items_universal.setRuntime(jObject.getInt("run"));

        JSONArray lgs = jObject.getJSONArray("lg");
        // "lg" must have at least two entries or getString(1) throws; only the first two are kept.
        String[] languages = {lgs.getString(0), lgs.getString(1)};
        items_universal.set_lg(languages);

        items_universal.setBackgroundImageUrl(jObject.getString("i"));
        // The trailer is not stored on the item; it travels as its own "trailer" extra.
        String trailer = jObject.getString("t");

        // "re" holds JSON array text inside a string, so it is parsed a second time: element 0 is
        // the status int and element 1 an object with "liked" and "unlike". For example
        // [1,{"liked":"12","unlike":"3"}] gives status 1, likes "12" and dislikes "3".
        JSONArray json_re = new JSONArray(jObject.getString("re"));

        int likes_status = json_re.getInt(0);
        JSONObject likes_json = json_re.getJSONObject(1);

        String like = likes_json.getString("liked");
        String unlike = likes_json.getString("unlike");
        items_universal.setLikes(like);
        items_universal.setDisLikes(unlike);
        items_universal.setLikesStatus(likes_status);


        // Only series keep the whole raw reply, in the static Containers.actual_season.
        if (items_universal.getType().equals("serie")) {
            new Containers();
            Containers.actual_season = output;
        }

        Intent intent = new Intent(activity, CustomVideoDetails.class);

        intent.putExtra("Movie", items_universal);
        intent.putExtra("trailer", trailer);

        // The clicked card's main image is the shared element, named "hero"; item_view.view must
        // be an ImageCardView or the cast throws ClassCastException.
        Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(
                activity,
                ((ImageCardView) item_view.view).getMainImageView(),
                "hero").toBundle();
        activity.startActivity(intent, bundle);
    }

    /**
     * Any SerialMovie click sets items_universal, but only the types movie, documentary and serie
     * send a request and set item_view.
     */
    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {

            if (item instanceof SerialMovie) {

                final SerialMovie movie = (SerialMovie) item;
                items_universal = movie;



                if (movie.getType().equals("movie") || movie.getType().equals("documentary") || movie.getType().equals("serie")) {
                    Request request = new Request(getActivity(), true);
                    // Routes the reply to processFinish on this fragment.
                    request.delegate = listFragment.this;

                    // Each type has its own endpoint with the id as k; a movie with id 42 requests
                    // "dm.php?k=42". All three use the tag "ficha", which processFinish matches.
                    if (movie.getType().equals("serie")) {
                        request.execute(new String[]{"ds.php?k=" + movie.getId(), "ficha"});
                    } else if (movie.getType().equals("movie")) {
                        request.execute(new String[]{"dm.php?k=" + movie.getId(), "ficha"});
                    } else if (movie.getType().equals("documentary")) {
                        request.execute(new String[]{"dd.php?k=" + movie.getId(), "ficha"});
                    }

                    item_view = itemViewHolder;
                }

            }
        }
    }

    private final class ItemViewSelectedListener implements OnItemViewSelectedListener {
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                     RowPresenter.ViewHolder rowViewHolder, Row row) {
            // Other item types leave the background and the timer untouched.
            if (item instanceof SerialMovie) {
                mBackgroundUri = ((SerialMovie) item).getBackgroundImageUrl();
                startBackgroundTimer();
            }
        }
    }

    /**
     * Runs on the Timer's own thread, so it only posts the work to mHandler; a null URI leaves the
     * background as it is.
     */
    private class UpdateBackgroundTask extends TimerTask {

        @Override
        public void run() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mBackgroundUri != null) {
                        updateBackground(mBackgroundUri);
                    }
                }
            });

        }
    }

}
