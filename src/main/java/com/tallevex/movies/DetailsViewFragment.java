/*
 * A leanback DetailsFragment that sets the screen title, builds a full-width overview row
 * presenter with custom background colors and a shared-element enter transition, and registers
 * itself for item click and selection events. Both event handlers are empty, so clicking or
 * selecting an item has no effect.
 */
package com.tallevex.movies;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.app.DetailsFragment;
import androidx.leanback.app.DetailsFragmentBackgroundController;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter;
import androidx.leanback.widget.FullWidthDetailsOverviewSharedElementHelper;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.tallevex.tv.R;

public class DetailsViewFragment extends DetailsFragment implements OnItemViewClickedListener, OnItemViewSelectedListener {
    private static final long ACTION_BUY = 1;
    private static final long ACTION_WISHLIST = 2;
    private static final long ACTION_RELATED = 3;
    public static final String TRANSITION_NAME = "t_for_transition";
    public static final String EXTRA_CARD = "card";
    private Action mActionBuy;
    private Action mActionWishList;
    private Action mActionRelated;
    private ArrayObjectAdapter mRowsAdapter;
    /**
     * The background controller is created along with the fragment and bound to it.
     */
    private final DetailsFragmentBackgroundController mDetailsBackground = new DetailsFragmentBackgroundController(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SetupUi
        setupUi();
        // EventListeners
        setupEventListeners();
    }

    /**
     * The entrance transition is held with prepareEntranceTransition and released with
     * startEntranceTransition at the end of this method.
     */
    private void setupUi() {
        setTitle("Tallevex TV");
        DetailsDescriptionPresenter descr = new DetailsDescriptionPresenter();
        // Each overview row view holder is created with its actions background and details frame
        // recolored to default_background.
        final FullWidthDetailsOverviewRowPresenter rowPresenter = new FullWidthDetailsOverviewRowPresenter(descr) {
           @Override
           protected RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
               RowPresenter.ViewHolder vh = super.createRowViewHolder(parent);

               View view = vh.view.findViewById(R.id.details_overview_actions_background);
               // getActivity must be non-null here, so rows can only be created while the fragment
               // is attached.
               view.setBackgroundColor(getActivity().getResources().getColor(R.color.default_background));
               View frame = vh.view.findViewById(R.id.details_frame);
               frame.setBackgroundColor(getResources().getColor(R.color.default_background));

               
               return vh;
           }
        };
        // Asignation transition to poster
        FullWidthDetailsOverviewSharedElementHelper sharedElementHelper = new FullWidthDetailsOverviewSharedElementHelper();
        // The poster animates in only if the launching screen gave its view the same
        // TRANSITION_NAME.
        sharedElementHelper.setSharedElementEnterTransition(getActivity(), TRANSITION_NAME);
        rowPresenter.setListener(sharedElementHelper);
        // The overview row takes no part in the fragment's entrance transition, so only the
        // shared-element transition moves it.
        rowPresenter.setParticipatingEntranceTransition(false);
        prepareEntranceTransition();

        // The related-items row presenter has its card shadows turned off.
        ListRowPresenter rowPresenterListRelated = new ListRowPresenter();
        rowPresenterListRelated.setShadowEnabled(false);
        // Nothing here loads later, so the held transition starts once the UI is set up.
        startEntranceTransition();

    }

    private void setupEventListeners() {
        // The fragment itself receives selection and click events, through the two empty handlers
        // below.
        setOnItemViewSelectedListener(this);
        setOnItemViewClickedListener(this);
    }

    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {

    }

    @Override
    public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {

    }
}
