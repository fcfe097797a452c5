/*
 * Shows the detail screen for one title passed in the launching intent, then handles taps on its
 * actions and rows. onCreate reads the "Movie" and "trailer" extras, creates the presenter
 * selector, and calls buildDetails. buildDetails fills the rows adapter with an overview row
 * (cover, actions), a cast row parsed from the title's JSON, and a recommended row that starts
 * empty. Taps go to onItemClicked, which starts other screens or sends tagged requests.
 * processFinish switches on those same tags to update action icons and labels, fill the
 * recommended row, or open a recommended title on a new screen.
 */
package com.tallevex.tv;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.app.BackgroundManager;
import androidx.leanback.app.DetailsFragment;
import androidx.leanback.app.DetailsFragmentBackgroundController;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.DetailsOverviewRow;
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter;
import androidx.leanback.widget.FullWidthDetailsOverviewSharedElementHelper;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tallevex.adapters.DetailsDescriptionPresenter;
import com.tallevex.data.Containers;
import com.tallevex.helpers.Request;
import com.tallevex.helpers.Respuestas;
import com.tallevex.helpers.Shared;
import com.tallevex.movies.CastPresenter;
import com.tallevex.movies.CardPresenter;
import com.tallevex.movies.SerialCast;
import com.tallevex.movies.SerialMovie;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both the row click listener and the Respuestas reply callback, so every tap and every
 * tagged reply ends up in this one object.
 */
public class MediaItemDetailsFragment extends DetailsFragment implements OnItemViewClickedListener, Respuestas {
    private static final String TAG = "MediaItemDetailsFragment";
    /** This screen's trailer URL, read when the view or trailer action opens the trailer screen. */
    public String trailer_ur = "";

    /**
     * Ids that onItemClicked compares with Action.getId() to route a tap; they must stay distinct
     * from each other.
     */
    private static final int ACTION_VIEW = 1;
    private static final int ACTION_TRAILER= 2;
    private static final int ACTION_LIST = 3;
    private static final int ACTION_LIKE= 4;
    private static final int ACTION_UNLIKE= 5;

    /**
     * Pixel size of the Glide target for the cover bitmap shown in the overview row.
     */
    private static final int DETAIL_THUMB_WIDTH = 274;
    private static final int DETAIL_THUMB_HEIGHT = 274;

    private ArrayObjectAdapter mRowsAdapter;
    private SerialMovie mSelectedMovie;
    /** The recommended card last clicked; the "ficha" reply fills it and opens it on a new screen. */
    private SerialMovie mRecommendedMovie;
    /**
     * Filled synchronously by setupCast before its row is added; a card tap on one of its items
     * reaches the SerialCast branch of onItemClicked.
     */
    ArrayObjectAdapter mCastAdapter = new ArrayObjectAdapter(new CastPresenter());
    /**
     * Its row is added while it is still empty; the "recomended" reply adds SerialMovie cards
     * later, and a tap on one reaches the SerialMovie branch.
     */
    ArrayObjectAdapter mRecomendedAdapter = new ArrayObjectAdapter(new CardPresenter());
    private Drawable mDefaultBackground;
    private DisplayMetrics mMetrics;
    private BackgroundManager mBackgroundManager;
    private DetailsFragmentBackgroundController mDetailsBackground;
    Drawable like_icon,dislike_icon;
    Action view_action, trailer_action,MyList,like_Action,unlike_action;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i("MediaI", "onCreate");
        super.onCreate(savedInstanceState);

        // Get selected movie
        mSelectedMovie = (SerialMovie) getActivity()
                .getIntent()
                .getSerializableExtra("Movie");



        mDetailsBackground = new DetailsFragmentBackgroundController(this);
        mBackgroundManager = BackgroundManager.getInstance(getActivity());
        mBackgroundManager.attach(getActivity().getWindow());
        mDefaultBackground = getResources().getDrawable(R.drawable.default_background, null);

        // The display size is read here because initializeBackground sizes its Glide target to the
        // full screen.
        mMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(mMetrics);

        // Must be created before buildDetails, which registers both row presenters on it and
        // builds the rows adapter from it.
        selector = new ClassPresenterSelector();
        buildDetails();
        setupEventListeners();
        initializeBackground(mSelectedMovie);
        // Read after the rows are built; it is only used later, when the view or trailer action is
        // tapped.
        trailer_ur = getActivity().getIntent().getStringExtra("trailer");
    }


    public ClassPresenterSelector selector;
    public String likes="0";
    public int status_like = 0;
    private void buildDetails() {
        Activity activity = this.getActivity();
        new Shared(activity);

        // An empty title keeps the details screen from showing any title text in its header.
        setTitle("");
        // Each row view holder this presenter creates gets its actions strip and details frame
        // recoloured before it is returned.
        FullWidthDetailsOverviewRowPresenter rowPresenter =
                new FullWidthDetailsOverviewRowPresenter(new DetailsDescriptionPresenter(getActivity(),mSelectedMovie, getActivity())) {
                    @Override
                    protected RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
                        RowPresenter.ViewHolder vh = super.createRowViewHolder(parent);
                        View actionsBackground = vh.view.findViewById(R.id.details_overview_actions_background);
                        actionsBackground.setBackgroundColor(Color.parseColor("#E6500014"));
                        View frame = vh.view.findViewById(R.id.details_frame);
                        frame.setBackgroundColor(Color.parseColor("#B3500014"));

                        return vh;
                    }
                };


        // The helper runs the shared element enter transition using the name given here; the
        // launching view must use the same transition name for the animation to play.
        FullWidthDetailsOverviewSharedElementHelper helper = new FullWidthDetailsOverviewSharedElementHelper();
        helper.setSharedElementEnterTransition(getActivity(), "t_for_transition");
        rowPresenter.setListener(helper);
        rowPresenter.setParticipatingEntranceTransition(false);



        // Rows are matched to presenters by class: the single DetailsOverviewRow uses the
        // full-width presenter, and the cast and recommended ListRows use the list presenter.
        selector.addClassPresenter(DetailsOverviewRow.class, rowPresenter);


        ListRowPresenter listRowPresenter = new ListRowPresenter();
        listRowPresenter.setShadowEnabled(false);
        listRowPresenter.setSelectEffectEnabled(false);

        selector.addClassPresenter(ListRow.class, listRowPresenter);




        // Row order in this adapter is the overview row first, then the cast row if present, then
        // the recommended row, following the call order in buildDetails.
        mRowsAdapter = new ArrayObjectAdapter(selector);
        setAdapter(mRowsAdapter);

        //Ficha
        final DetailsOverviewRow detailsOverview = new DetailsOverviewRow(mSelectedMovie);
        // DATA caches the downloaded source on disk; the nocover drawable is the error fallback.
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .error(R.drawable.nocover);
        Glide.with(getActivity())
                .asBitmap()
                .load(mSelectedMovie.getCardImageUrl())
                .apply(options)
                .into(new SimpleTarget<Bitmap>(DETAIL_THUMB_WIDTH, DETAIL_THUMB_HEIGHT) {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // The bitmap arrives asynchronously, after the row has already been added,
                        // and is set on the same row object.
                        detailsOverview.setImageBitmap(getActivity(), resource);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        // On failure, the nocover drawable is set directly on the row in place of
                        // a bitmap.
                        detailsOverview.setImageDrawable(getResources().getDrawable(R.drawable.nocover));
                    }


                });

        Drawable watch_icon = getResources().getDrawable(R.drawable.lb_ic_play,null);

        mRowsAdapter.add(detailsOverview);

        Drawable MyList_icon;
        // A positive list value means the title is already in the list, so the action offers
        // removal with the close icon; zero or negative offers adding with the playlist icon.
        if(mSelectedMovie.get_ml()>0){
            MyList_icon = getResources().getDrawable(R.drawable.close,null);
            MyList = new Action(ACTION_LIST,getString(R.string.quitardLista),null,MyList_icon);


        }else{
            MyList_icon = getResources().getDrawable(R.drawable.playlist,null);



            MyList = new Action(ACTION_LIST,getString(R.string.agregaraLista),null,MyList_icon);


        }

        // A positive saved position labels the play action as continuing, e.g. 120.5 gives
        // "continue watching" and 0 gives "watch now".
        if(mSelectedMovie.get_position()>0){
            view_action = new Action(ACTION_VIEW, getString(R.string.continuarViendo),null,watch_icon);
        }else{
            view_action = new Action(ACTION_VIEW, getString(R.string.verAhora),null,watch_icon);
        }
        trailer_action = new Action(ACTION_TRAILER, getString(R.string.verTrailer));

        // The play action is added only for movie and documentary types; every type gets trailer,
        // list, like and unlike.
        if(mSelectedMovie.getType().equals("movie") || mSelectedMovie.getType().equals("documentary")) {
            detailsOverview.addAction(view_action);
        }
        detailsOverview.addAction(trailer_action);
        detailsOverview.addAction(MyList);

        // Status 1 gives the filled like icon, 2 gives the highlighted dislike icon, and any other
        // value gives both plain thumbs.
        if(mSelectedMovie.getLike_status()==1){
            like_icon = getResources().getDrawable(R.drawable.when_like,null);
            dislike_icon = getResources().getDrawable(R.drawable.lb_ic_thumb_down,null);


        }else if(mSelectedMovie.getLike_status()==2){
            like_icon = getResources().getDrawable(R.drawable.lb_ic_thumb_up,null);
            dislike_icon = getResources().getDrawable(R.drawable.dislike,null);
        }else{
            like_icon = getResources().getDrawable(R.drawable.lb_ic_thumb_up,null);
            dislike_icon = getResources().getDrawable(R.drawable.lb_ic_thumb_down,null);

        }




        // The labels show the like and dislike counts as text; getLikes and getDisLikes must be
        // non-null because toString is called on them.
        like_Action = new Action(ACTION_LIKE,mSelectedMovie.getLikes().toString(),null,like_icon);
        unlike_action = new Action(ACTION_UNLIKE,mSelectedMovie.getDisLikes().toString(),null,dislike_icon);


        detailsOverview.addAction(like_Action);
        detailsOverview.addAction(unlike_action);
        // Called after the overview row is added so the cast and recommended rows follow it in the
        // adapter.
        setupCast();
        setupRecommended();

    }

    /**
     * Expects getElenco() to be a JSON array of objects with "i" (image) and "n" (name), e.g.
     * [{"i":"","n":"A"},{"i":"a.jpg","n":"B"}] keeps only B, since an "i" of length 0 or 1 is
     * skipped. A parse error or a missing key ends the loop, and members already added stay.
     */
    private void setupCast(){
        JSONArray cast = new JSONArray();
        Log.v("REDM::","FICHA CAST"+mSelectedMovie.getElenco());



        try {
            cast = new JSONArray(mSelectedMovie.getElenco());
            for(int i = 0; i < cast.length(); i++) {
                Log.v("REDM::","FICHA CAST"+cast.length());
                JSONObject item = cast.getJSONObject(i);
                if(item.getString("i").length()>1) {
                    Log.v("REDM::","FICHA CAST"+item.getString("i"));
                    SerialCast castMember = new SerialCast();
                    castMember.setCardImageUrl(item.getString("i"));
                    castMember.setTitle(item.getString("n"));
                    mCastAdapter.add(castMember);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The row is added only when some entry was kept.
        if(mCastAdapter.size()>0){
            mRowsAdapter.add(new ListRow(new HeaderItem(0, "Cast"), mCastAdapter));
        }
    }

    /**
     * The request carries this title's id and type; its reply arrives under the "recomended" tag,
     * which processFinish uses to fill mRecomendedAdapter.
     */
    private void setupRecommended(){
        Request req = new Request(getActivity(),false);
        req.delegate = this;
        req.execute("sec-similary.php?k="+mSelectedMovie.getId()+"&tipo="+mSelectedMovie.getType(),"recomended");



        // The row is added right away with an empty adapter; items added later through the adapter
        // appear in it without re-adding the row.
        mRowsAdapter.add(new ListRow(new HeaderItem(0, "Recommended Similar"), mRecomendedAdapter));

    }

    private void setupEventListeners() {
        // One listener covers every row, so onItemClicked must tell actions, cast members and
        // recommended cards apart by type.
        setOnItemViewClickedListener(this);
    }


    /**
     * Sets a dark solid color first so the screen has a background until the bitmap loads. The
     * Glide target is the full display size from mMetrics, and the image is center-cropped into
     * it. Glide.with(this) ties the load to this fragment's lifecycle.
     */
    private void initializeBackground(SerialMovie data) {
        int width = mMetrics.widthPixels;
        int height = mMetrics.heightPixels;

        mBackgroundManager.setColor(Color.parseColor("#090909"));

        RequestOptions options = new RequestOptions()
                .centerCrop()
                .error(mDefaultBackground);
        Glide.with(this)
                .asBitmap()
                .load(data.getBackgroundImageUrl())
                .apply(options)
                .into(new SimpleTarget<Bitmap>(width, height) {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        mBackgroundManager.setBitmap(resource);
                    }
                });
    }


    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        // Taps are dispatched by item class: overview actions, cast cards, then recommended cards.
        if (item instanceof Action) {
            Action action = (Action) item;
            if(action.getId()==ACTION_VIEW){
                //Play
                if(mSelectedMovie.getType().equals("serie")) {
                    Intent intent = new Intent(getActivity(), trailer.class);
                    intent.putExtra("title", "" + mSelectedMovie.getTitle());
                    intent.putExtra("img", mSelectedMovie.getCardImageUrl());
                    intent.putExtra("syn", mSelectedMovie.getDescription());
                    intent.putExtra("url", trailer_ur);
                    getActivity().startActivity(intent);
                }else{
                // Other types open the player with the video URL, id, genre, year and saved
                // position; "cap" is always "0" here.
                Intent intent = new Intent(getActivity(), netflix.class);
                intent.putExtra("title", mSelectedMovie.getTitle());
                intent.putExtra("img", mSelectedMovie.getCardImageUrl());
                intent.putExtra("url", mSelectedMovie.getVideoUrl());
                intent.putExtra("tipo", mSelectedMovie.getType());
                intent.putExtra("sourceID", mSelectedMovie.getId());
                intent.putExtra("generos", mSelectedMovie.getGenre());
                intent.putExtra("year", mSelectedMovie.getYear());
                intent.putExtra("cap","0");

                intent.putExtra("pos",mSelectedMovie.get_position());


                getActivity().startActivity(intent);}



            }else if(action.getId() == ACTION_TRAILER){
                //trailer

                Intent intent = new Intent(getActivity(), trailer.class);
                intent.putExtra("title", ""+mSelectedMovie.getTitle());
                intent.putExtra("img", mSelectedMovie.getCardImageUrl());
                intent.putExtra("syn", mSelectedMovie.getDescription());
                intent.putExtra("url", trailer_ur);
                getActivity().startActivity(intent);

            }
            else if(action.getId()==ACTION_LIKE){
                // Like, unlike and list requests encode the type as tipo 1 (movie), 2 (serie) or 3
                // (documentary). A title of any other type sends nothing, and its reply branch
                // never runs.
                Request req = new Request(getActivity(),true);
                req.delegate = this;
                if(mSelectedMovie.getType().equals("movie")){
                    req.execute("accReact.php?sourceId="+mSelectedMovie.getId()+"&tipo=1&liked=1","react");

                }else if(mSelectedMovie.getType().equals("serie")){
                    req.execute("accReact.php?sourceId="+mSelectedMovie.getId()+"&tipo=2&liked=1","react");

                }else if(mSelectedMovie.getType().equals("documentary")){
                    req.execute("accReact.php?sourceId="+mSelectedMovie.getId()+"&tipo=3&liked=1","react");

                }

            }else if(action.getId()==ACTION_UNLIKE){

                Request req = new Request(getActivity(),true);
                req.delegate = this;
                if(mSelectedMovie.getType().equals("movie")){
                    req.execute("accReact.php?sourceId="+mSelectedMovie.getId()+"&tipo=1&unlike=1","react");

                }else if(mSelectedMovie.getType().equals("serie")){
                    req.execute("accReact.php?sourceId="+mSelectedMovie.getId()+"&tipo=2&unlike=1","react");

                }else if(mSelectedMovie.getType().equals("documentary")){
                    req.execute("accReact.php?sourceId="+mSelectedMovie.getId()+"&tipo=3&unlike=1","react");

                }



            }else if(action.getId()==ACTION_LIST){
                Request req = new Request(getActivity(),true);
                req.delegate = this;
                if(mSelectedMovie.getType().equals("movie")){
                    // The current list value is sent as is; the reply's second element, not this
                    // value, decides which icon and label the list action shows next.
                    req.execute("accList.php?sourceId="+mSelectedMovie.getId()+"&tipo=1&ml="+Integer.toString(mSelectedMovie.get_ml()),"list");

                }else if(mSelectedMovie.getType().equals("serie")){
                    req.execute("accList.php?sourceId="+mSelectedMovie.getId()+"&tipo=2&ml="+Integer.toString(mSelectedMovie.get_ml()),"list");

                }else if(mSelectedMovie.getType().equals("documentary")){
                    req.execute("accList.php?sourceId="+mSelectedMovie.getId()+"&tipo=3&ml="+Integer.toString(mSelectedMovie.get_ml()),"list");

                }

            }

        } else if(item instanceof SerialCast) {

            Log.v("REDM:::","OBJ: "+item.getClass().toString());
            // Opens search with the cast member's name as the query and a query type read from the
            // stored "show_p" value.
            Shared sh = new Shared(getActivity());
            Intent intent = new Intent(getActivity(), SearchActivity.class);
            intent.putExtra("q_type",sh.getIt("show_p"));
            intent.putExtra("q_query",((SerialCast) item).getTitle());
            startActivity(intent);
        } else if (item instanceof SerialMovie){

            // The tapped recommended item is kept apart from this screen's own title. The "ficha"
            // reply fills in that object and opens it on a new screen.
            SerialMovie recommended  = (SerialMovie) item;
            this.mRecommendedMovie = recommended;

                // Only these three types fetch details; they use ds.php, dm.php and dd.php
                // respectively, and a card of any other type does nothing.
                if (recommended.getType().equals("movie")||recommended.getType().equals("documentary")||recommended.getType().equals("serie")) {

                    Request req = new Request(getActivity(), true);
                    req.delegate = this;
                    if(recommended.getType().equals("serie")){
                        req.execute("ds.php?k="+recommended.getId(),"ficha");
                    }else if(recommended.getType().equals("movie")){
                        req.execute("dm.php?k="+recommended.getId(),"ficha");
                    }else if(recommended.getType().equals("documentary")){
                        req.execute("dd.php?k="+recommended.getId(),"ficha");
                    }


                }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs again on every resume, so the background image is reloaded each time the screen
        // returns to the front.
        initializeBackground(mSelectedMovie);

    }

    /**
     * Copies each argument into the matching SerialMovie setter; the "recomended" reply passes
     * empty strings for every field its reply does not supply.
     */
    private static SerialMovie buildMovieInfo(
            String id,
            String title,
            String description,
            String studio,
            String videoUrl,
            String cardImageUrl,
            String backgroundImageUrl,
            String releaseDate,
            String minutes,
            String str_genre,
            String bg,
            String txc,
            String type,
            String elenco,
            String rating,
            String[] lg,
            String img_only) {
        SerialMovie movie = new SerialMovie();
        movie.setId(id);
        movie.setTitle(title);
        movie.setDescription(description);
        movie.setStudio(studio);
        movie.setCardImageUrl(cardImageUrl);
        movie.setBackgroundImageUrl(backgroundImageUrl);
        movie.setVideoUrl(videoUrl);
        movie.setYear(releaseDate);
        movie.setMinute(minutes);
        movie.setGenre(str_genre);
        movie.setBaground(bg);
        movie.setTextColor(txc);
        movie.setType(type);
        movie.setElenco(elenco);
        movie.setRating(rating);
        movie.set_lg(lg);
        movie.setimgOnly(img_only);


        return movie;
    }

    @Override
    public void processFinish(String result,String tag) {
        // Each branch matches one tag passed to Request.execute in this class; a reply with any
        // other tag is ignored.
        if(tag.equals("react")){
            try {
                // The reply is a JSON array in which index 1 is the new status and indexes 3 and 4
                // are the counts, e.g. [x,1,y,12,3] gives the filled like icon with labels "12"
                // and "3". Indexes 0 and 2 are read but not used.
                JSONArray jo = new JSONArray(result);
                int liked = jo.getInt(0);
                int status_like = jo.getInt(1);
                int unlike = jo.getInt(2);
                int likes = jo.getInt(3);
                int unlikes = jo.getInt(4);
                if(status_like==1){

                    like_icon = getResources().getDrawable(R.drawable.when_like,null);
                    like_Action.setIcon(like_icon);
                    like_Action.setLabel1(Integer.toString(likes));
                    unlike_action.setLabel1(Integer.toString(unlikes));


                    Drawable thumb_down = getResources().getDrawable(R.drawable.lb_ic_thumb_down,null);
                    unlike_action.setIcon(thumb_down);

                }else if(status_like==0){

                    like_icon = getResources().getDrawable(R.drawable.dislike,null);
                    unlike_action.setIcon(like_icon);

                    like_Action.setLabel1(Integer.toString(likes));
                    unlike_action.setLabel1(Integer.toString(unlikes));


                    Drawable thumb_up = getResources().getDrawable(R.drawable.lb_ic_thumb_up,null);
                    like_Action.setIcon(thumb_up);
                }
                // Re-binds every row so the changed Action labels and icons are redrawn; it runs
                // even when the status matched neither branch.
                mRowsAdapter.notifyArrayItemRangeChanged( 0,mRowsAdapter.size());
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }else if(tag.equals("list")){
            try {
                // The reply is [state, type]; "add" switches to the remove label and sets a
                // positive list value, "rm" switches back and sets 0. Any other type leaves the
                // action unchanged.
                JSONArray jo = new JSONArray(result);
                int estado = jo.getInt(0);
                String type = jo.getString(1);
                if(type.equals("add")){
                    Drawable icon = getResources().getDrawable(R.drawable.close,null);
                    MyList.setIcon(icon);
                    MyList.setLabel1(getString(R.string.quitardLista));
                    mSelectedMovie.set_ml(290);
                }else if(type.equals("rm")){
                    Drawable icon = getResources().getDrawable(R.drawable.playlist,null);
                    MyList.setIcon(icon);
                    MyList.setLabel1(getString(R.string.agregaraLista));
                    mSelectedMovie.set_ml(0);
                }

                mRowsAdapter.notifyArrayItemRangeChanged( 0,mRowsAdapter.size());

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if(tag.equals("recomended")){
            try {
                // The reply holds parallel arrays indexed together, and the length of "titles"
                // sets the count. If another array is shorter, getString throws, the loop stops,
                // and the cards already added stay. Each "lg" entry must hold two strings.
                JSONObject jo = new JSONObject(result);
                SerialMovie recommended = new SerialMovie();
                JSONArray titles = jo.getJSONArray("titles");
                JSONArray ids = jo.getJSONArray("ids");
                JSONArray year = jo.getJSONArray("year");
                JSONArray image = jo.getJSONArray("covers");
                JSONArray lg = jo.getJSONArray("lg");
                int totalElements = titles.length();
                for (int i = 0; i < totalElements; i++) {
                    String id = ids.getString(i);
                    String title = titles.getString(i);
                    String img = image.getString(i);
                    String rel_date = year.getString(i);

                    JSONArray lg_o = lg.getJSONArray(i);
                    String[] lg_ = new String[2];
                    lg_[0] = lg_o.getString(0);
                    lg_[1] = lg_o.getString(1);




                    // Each card takes this screen's type, and the click handler relies on that
                    // type to choose the ds, dm or dd request.
                    recommended = buildMovieInfo(id, title, "","", "",
                            img, "", rel_date, "", "",
                            "", "", mSelectedMovie.getType(), "", "",lg_,"0");

                    mRecomendedAdapter.add(recommended);


                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if(tag.equals("ficha")){
            // Fills the card stored when it was tapped. "re" is a string holding a JSON array
            // whose element 0 is the like status and element 1 is an object with "liked" and
            // "unlike" counts.
            try {
                JSONObject jo = new JSONObject(result);
                mRecommendedMovie.setRating(jo.getString("rak"));
                mRecommendedMovie.setMinute(jo.getString("ru"));
                mRecommendedMovie.setVideoUrl(jo.getString("li"));
                mRecommendedMovie.setBaground(jo.getString("background_color"));
                mRecommendedMovie.setTextColor(jo.getString("background_color2"));
                mRecommendedMovie.set_ml(jo.getInt("ml"));
                mRecommendedMovie.setDescription(jo.getString("s"));
                mRecommendedMovie.setGenre(jo.getString("g"));
                mRecommendedMovie.setElenco(jo.getString("a"));
                mRecommendedMovie.setMinute(jo.getString("ru"));
                mRecommendedMovie.setBackgroundImageUrl(jo.getString("i"));
                mRecommendedMovie.set_position(jo.getDouble("run"));


                JSONArray lg_o = jo.getJSONArray("lg");
                String[] lg_ = new String[2];
                lg_[0] = lg_o.getString(0);
                lg_[1] = lg_o.getString(1);
                mRecommendedMovie.set_lg(lg_);


                String str_trailer = jo.getString("t");
                JSONArray re = new JSONArray(jo.getString("re"));
                int like_status = re.getInt(0);

                JSONObject meta = re.getJSONObject(1);

                String likes = meta.getString("liked");
                mRecommendedMovie.setLikes(likes);
                mRecommendedMovie.setLikesStatus(like_status);

                String unlikes = meta.getString("unlike");
                mRecommendedMovie.setDisLikes(unlikes);
                mRecommendedMovie.setLikesStatus(like_status);


                // For a series, the whole raw reply is stored in Containers.actual_season before
                // the new screen opens.
                if(mRecommendedMovie.getType().equals("serie")){
                    new Containers();
                    Containers.actual_season = result;

                }


                // The extras use the same "Movie" and "trailer" keys that onCreate reads, so the
                // new screen is built from the filled card.
                Intent intent = new Intent(getActivity(), CustomVideoDetails.class);
                intent.putExtra("Movie", mRecommendedMovie);
                intent.putExtra("trailer", str_trailer);
                getActivity().startActivity(intent);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


}
