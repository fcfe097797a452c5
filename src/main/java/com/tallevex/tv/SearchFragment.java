/*
 * Leanback search screen that queries a server by content type and shows the results as one row of
 * cards. onCreate reads q_type and q_query from the launching Intent. Each query change longer
 * than two characters sends a Request to that type's search endpoint, and the reply comes back
 * through processFinish tagged "results", replacing the contents of mRowsAdapter, which the
 * framework displays through getResultsAdapter. Clicking a card stores the item in items_universal
 * and its view in item_view, then requests details tagged "ficha". processFinish fills
 * items_universal from that reply and opens CustomVideoDetails, while radio items open RadioShow
 * directly.
 */
package com.tallevex.tv;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityOptionsCompat;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.SpeechRecognitionCallback;

import com.tallevex.data.Containers;
import com.tallevex.helpers.Request;
import com.tallevex.helpers.Respuestas;
import com.tallevex.movies.CardPresenter;
import com.tallevex.movies.SerialMovie;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * In-app search for movies, series and documentaries
 */
public class SearchFragment extends androidx.leanback.app.SearchFragment
        implements androidx.leanback.app.SearchFragment.SearchResultProvider,Respuestas {
    private static final String TAG = SearchFragment.class.getSimpleName();
    /**
     * Links the recognizer launch in recognizeSpeech to its result in onActivityResult.
     */
    private static final int REQUEST_SPEECH = 0x00000010;

    private ArrayObjectAdapter mRowsAdapter;
    private String mQuery;

    /**
     * Content type from the Intent; "movie", "serie" and "documentary" each select a search
     * endpoint and are stamped on every result card, and any other value makes searches send
     * nothing.
     */
    public String q_type;

    /**
     * Holder of the last clicked movie, series or documentary card; the "ficha" branch of
     * processFinish takes its image view as the transition element.
     */
    Presenter.ViewHolder item_view;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new Containers();
        mRowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
        q_type = getActivity().getIntent().getStringExtra("q_type");
        mQuery = getActivity().getIntent().getStringExtra("q_query");
        // A q_query of three or more characters is put in the search bar and submitted at once; if
        // the extra is missing, mQuery is null and this length check throws.
        if (mQuery.length() > 2) {
            setSearchQuery(mQuery, true);
        }

        // set search result provider for showing search results
        setSearchResultProvider(this);
        setOnItemViewClickedListener(new ItemViewClickedListener());

        // With this callback set, voice input launches the recognizer activity from
        // getRecognizerIntent, and the spoken text returns through onActivityResult under
        // REQUEST_SPEECH.
        setSpeechRecognitionCallback(new SpeechRecognitionCallback() {
            @Override
            public void recognizeSpeech() {
                try {
                    startActivityForResult(getRecognizerIntent(), REQUEST_SPEECH);
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "Cannot find activity for speech recognizer", e);
                }
            }
        });
    }

    /**
     * True once processFinish has added a row, including the empty "SIN RESULTADOS" row.
     */
    public boolean hasResults() {
        return mRowsAdapter.size() > 0 ;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_SPEECH:
                if (resultCode == Activity.RESULT_OK) {
                    // The Intent overload takes the recognized text from the recognizer result and
                    // submits it as the query.
                    setSearchQuery(data, true);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public ObjectAdapter getResultsAdapter() {
        Log.d(TAG, "getResultsAdapter");
        return mRowsAdapter;
    }

    @Override
    public boolean onQueryTextChange(String newQuery) {
        Log.i(TAG, String.format("Search Query Text Change %s", newQuery));
        // The typed text is passed through Request.encodeValue before it is appended as the busq
        // parameter.
        String encoded = Request.encodeValue(newQuery);
        // One or two characters send nothing and leave the previous rows on screen; for example
        // "ab" is ignored and "abc" starts a search.
        if(newQuery.length() > 2) {
            if (q_type.equals("movie")) {
                Request req = new Request(getActivity(), false);
                req.delegate = this;
                // Each change past two characters starts its own request, and whichever reply
                // processFinish handles last decides the rows shown.
                req.execute("search-movies.php?busq=" + encoded, "results");
            } else if (q_type.equals("serie")) {
                Request req = new Request(getActivity(), false);
                req.delegate = this;
                req.execute("search-series.php?busq=" + encoded, "results");
            } else if (q_type.equals("documentary")) {
                Request req = new Request(getActivity(), false);
                req.delegate = this;
                req.execute("search-documentarys.php?busq=" + encoded, "results");
            }
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        Log.i(TAG, String.format("Search Query Text Submit %s", query));
        // Submitting only records the query, because searches are started from onQueryTextChange.
        mQuery = query;
        return true;
    }

    /**
     * Respuestas delivers server replies here, tagged "results" for search lists and "ficha" for
     * item details.
     */
    @Override
    public void processFinish(String output,String type) {
        if(type.equals("results")){
            CardPresenter cardPresenter = new CardPresenter();
            ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(cardPresenter);
            // Only the three known types are parsed; for any other q_type the reply is dropped and
            // the rows stay as they were.
            if (q_type.equals("movie") || q_type.equals("serie") || q_type.equals("documentary")) {
                try {
                    JSONObject results_json = new JSONObject(output);
                    // Each field is read with getString and then parsed into a JSONArray, so the
                    // reply may hold either an array or text containing one.
                    String json_covers    = results_json.getString("covers");
                    String json_titles    = results_json.getString("titles");
                    String json_ids       = results_json.getString("ids");
                    String json_years     = results_json.getString("year");
                    String json_imges     = results_json.getString("imgOnly");
                    String json_lgs       = results_json.getString("lg");

                    JSONArray arr_covers  = new JSONArray(json_covers);
                    JSONArray arr_titles  = new JSONArray(json_titles);
                    JSONArray arr_ids     = new JSONArray(json_ids);
                    JSONArray arr_years   = new JSONArray(json_years);
                    JSONArray arr_lgs     = new JSONArray(json_lgs);
                    // The arrays are matched by index and the loop counts titles, so covers, ids,
                    // years and lg need at least as many entries; a shorter one throws
                    // JSONException before the clear below, leaving the old rows in place.
                    for(int i = 0;i < arr_titles.length();i++){
                        String actual_title = arr_titles.getString(i);
                        String actual_cover = arr_covers.getString(i);
                        String actual_id    = arr_ids.getString(i);
                        String actual_year  = arr_years.getString(i);
                        JSONArray lg_array = arr_lgs.getJSONArray(i);
                        // Only the first two entries of each lg array are kept, and an inner array
                        // with fewer than two throws.
                        String[] _lg = new String[2];
                        _lg[0] = lg_array.getString(0);
                        _lg[1] = lg_array.getString(1);

                        // Arguments are positional: id, title, cover as the card image, year,
                        // q_type as the type, null for ml, and the whole imgOnly field as the same
                        // string on every card; description, video and background stay empty until
                        // a details reply fills them.
                        listRowAdapter.add(buildMovieInfo(actual_id, actual_title, "", "", "", actual_cover, "", actual_year, "", "","","",q_type, null, "",_lg,json_imges));
                    }
                    // Clearing only after parsing succeeds replaces the old results with exactly
                    // one row, so rows never pile up across searches.
                    mRowsAdapter.clear();
                    if (arr_titles.length() > 0) {
                        HeaderItem header = new HeaderItem(0, getString(R.string.resultados));
                        mRowsAdapter.add(new ListRow(header, listRowAdapter));
                        getResultsAdapter();
                    } else {
                        HeaderItem header = new HeaderItem(0,"SIN RESULTADOS");
                        // With no titles, the cleared adapter shows one empty row headed "SIN
                        // RESULTADOS".
                        mRowsAdapter.add(new ListRow(header, listRowAdapter));
                        getResultsAdapter();
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Details reply for the most recently clicked card: items_universal is updated in place
        // and then sent to CustomVideoDetails with the trailer as a separate extra.
        if(type.equals("ficha")) {
            try {
                JSONObject details_movie = new JSONObject(output);
                // Short keys map onto fields: rak is the rating, ru the minutes, li the video URL,
                // s the description, g the genre, a the cast kept as JSON text, i the background
                // image and run a position value.
                items_universal.setRating(details_movie.getString("rak"));
                items_universal.setMinute(details_movie.getString("ru"));
                items_universal.setVideoUrl(details_movie.getString("li"));
                items_universal.setBaground(details_movie.getString("background_color"));
                items_universal.setTextColor(details_movie.getString("background_color2"));
                items_universal.set_ml(details_movie.getInt("ml"));
                items_universal.setDescription(details_movie.getString("s"));
                items_universal.setGenre(details_movie.getString("g"));
                items_universal.setElenco(details_movie.getJSONArray("a").toString());
                items_universal.setMinute(details_movie.getString("ru"));
                items_universal.setBackgroundImageUrl(details_movie.getString("i"));
                items_universal.set_position(details_movie.getDouble("run"));


                JSONArray lgs = details_movie.getJSONArray("lg");


                String[] _lg = new String[2];
                _lg[0] = lgs.getString(0);
                _lg[1] = lgs.getString(1);

                items_universal.set_lg(_lg);
                String trailer = details_movie.getString("t");

                // re holds a two-element array as text: index 0 is the like status number and
                // index 1 an object with liked and unlike values.
                JSONArray details_likes = new JSONArray(details_movie.getString("re"));
                int likes_status = details_likes.getInt(0);
                JSONObject likes_jsonobj = details_likes.getJSONObject(1);
                String likes = likes_jsonobj.getString("liked");
                items_universal.setLikes(likes);
                items_universal.setLikesStatus(likes_status);
                String dislike = likes_jsonobj.getString("unlike");
                items_universal.setDisLikes(dislike);
                items_universal.setLikesStatus(likes_status);
                // For series the whole details reply is also stored in the static
                // Containers.actual_season.
                if(items_universal.getType().equals("serie")){
                    new Containers();
                    Containers.actual_season = output;
                }
                Log.d(TAG, "Item: " + items_universal.toString());
                Intent intent = new Intent(getActivity(), CustomVideoDetails.class);
                intent.putExtra("Movie", items_universal);
                intent.putExtra("trailer", trailer);
                // The clicked card's main image animates under the name "hero"; the cast requires
                // item_view to hold an ImageCardView.
                Bundle bundle =
                    ActivityOptionsCompat.makeSceneTransitionAnimation(
                            getActivity(),
                            ((ImageCardView) item_view.view).getMainImageView(),
                            "hero").toBundle();
                getActivity().startActivity(intent, bundle);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shared between onItemClicked, which sets it, and the "ficha" branch of processFinish, which
     * fills and sends it; a second click before the first reply arrives makes both replies write
     * into the newer item.
     */
    public SerialMovie items_universal;
    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {
            if (item instanceof SerialMovie) {
                SerialMovie item_mov = (SerialMovie) item;

                items_universal = item_mov;

                if (item_mov.getType().equals("movie") || item_mov.getType().equals("documentary") || item_mov.getType().equals("serie")) {
                    // Each type has its own details endpoint, keyed by the item id, and every
                    // reply returns tagged "ficha".
                    Request req = new Request(getActivity(), true);
                    req.delegate = SearchFragment.this;
                    if (item_mov.getType().equals("serie")) {
                        req.execute("ds.php?k=" + item_mov.getId(), "ficha");
                    } else if (item_mov.getType().equals("movie")) {
                        req.execute("dm.php?k=" + item_mov.getId(), "ficha");
                    } else if (item_mov.getType().equals("documentary")) {
                        req.execute("dd.php?k=" + item_mov.getId(), "ficha");
                    }
                    item_view = itemViewHolder;
                } else if(item_mov.getType().equals("radio")){
                    Log.d(TAG, "Item: " + item.toString());
                    Intent intent = new Intent(getActivity(), RadioShow.class);
                    intent.putExtra(RadioShow.MOVIE, item_mov);
                    Bundle bundle =
                            ActivityOptionsCompat.makeSceneTransitionAnimation(
                                    getActivity(),
                                    ((ImageCardView) itemViewHolder.view).getMainImageView(),
                                    RadioShow.SHARED_ELEMENT_NAME).toBundle();
                    getActivity().startActivity(intent, bundle);
                }

            }
        }
    }

    /**
     * Builds a card item without language data or imgOnly; the ml argument is stored through
     * setElenco.
     */
    private static SerialMovie buildMovieInfo(String id, String name, String description,
                                        String studio, String videoUrl, String cardImageUrl,
                                        String bgImageUrl, String year, String minute,
                                        String genre,String baground,String textColor,String type, String ml,String rating) {
        SerialMovie movie = new SerialMovie();
        movie.setId(id);
        movie.setTitle(name);
        movie.setDescription(description);
        movie.setStudio(studio);
        movie.setCardImageUrl(cardImageUrl);
        movie.setBackgroundImageUrl(bgImageUrl);
        movie.setVideoUrl(videoUrl);
        movie.setYear(year);
        movie.setMinute(minute);
        movie.setGenre(genre);
        movie.setBaground(baground);
        movie.setTextColor(textColor);
        movie.setType(type);
        movie.setElenco(ml);
        movie.setRating(rating);
        return movie;
    }
    /**
     * Same as the shorter overload, plus the two-entry lg array and the imgOnly string; the search
     * results use this one.
     */
    private static SerialMovie buildMovieInfo(String id, String name, String description,
                                        String studio, String videoUrl, String cardImageUrl,
                                        String bgImageUrl, String year, String minute,
                                        String genre,String baground,String textColor,String type, String ml,String rating,
                                        String[] _lg,String imgonly) {
        SerialMovie movie = new SerialMovie();
        movie.setId(id);
        movie.setTitle(name);
        movie.setDescription(description);
        movie.setStudio(studio);
        movie.setCardImageUrl(cardImageUrl);
        movie.setBackgroundImageUrl(bgImageUrl);
        movie.setVideoUrl(videoUrl);
        movie.setYear(year);
        movie.setMinute(minute);
        movie.setGenre(genre);
        movie.setBaground(baground);
        movie.setTextColor(textColor);
        movie.setType(type);
        movie.setElenco(ml);
        movie.setRating(rating);
        movie.set_lg(_lg);
        movie.setimgOnly(imgonly);
        return movie;
    }
}
