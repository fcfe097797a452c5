/*
 * Builds leanback ImageCardView cards for SerialMovie items. onCreateViewHolder loads colors and
 * makes a card that recolors itself when selected. onBindViewHolder sets the title, year, language
 * badge, card type and image size from the item, then loads the poster with Glide.
 * onUnbindViewHolder clears the badge and main image when the card is recycled. The two colors are
 * static and are refreshed on every onCreateViewHolder call, so all instances share them.
 */
package com.tallevex.movies;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.tallevex.tv.R;

/**
 * A CardPresenter is used to generate Views and bind Objects to them on demand.
 * It contains an Image CardView
 */
public class CardPresenter extends Presenter {
    private static final String TAG = "CardPresenter";

    private static final int CARD_WIDTH = 254;
    private static final int CARD_HEIGHT = 360;
    /**
     * These colors are 0 until the first onCreateViewHolder call fills them;
     * updateCardBackgroundColor reads them on every selection change.
     */
    private static int sSelectedBackgroundColor;
    private static int sDefaultBackgroundColor;
    private Drawable mDefaultCardImage;

    /**
     * Picks the selected or default color and paints both the card and its info_field with it.
     */
    private static void updateCardBackgroundColor(ImageCardView view, boolean selected) {
        int color = selected ? sSelectedBackgroundColor : sDefaultBackgroundColor;

        // Both background colors should be set because the view's
        // background is temporarily visible during animations.
        view.setBackgroundColor(color);
        view.findViewById(R.id.info_field).setBackgroundColor(color);
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {

        sDefaultBackgroundColor =
                ContextCompat.getColor(parent.getContext(), R.color.conFocoCard);
        sSelectedBackgroundColor =
                ContextCompat.getColor(parent.getContext(), R.color.fastlane_background);
        mDefaultCardImage = ContextCompat.getDrawable(parent.getContext(), R.drawable.movie);

        // Overriding setSelected recolors the card on every focus change before leanback applies
        // its own selection state.
        ImageCardView cardView = new ImageCardView(parent.getContext()) {
            @Override
            public void setSelected(boolean selected) {
                updateCardBackgroundColor(this, selected);
                super.setSelected(selected);
            }
        };
        cardView.setFocusable(true);
        cardView.setSelectedAnimationDelayed(true);
        cardView.setFocusableInTouchMode(true);
        // Cards start in the unselected color until they first gain focus.
        updateCardBackgroundColor(cardView, false);
        return new Presenter.ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {



        // The item must be a SerialMovie; any other type throws ClassCastException here.
        com.tallevex.movies.SerialMovie movie = (com.tallevex.movies.SerialMovie) item;
        ImageCardView cardView = (ImageCardView) viewHolder.view;


        // Esta parte ajusta los textos del media item debajo del tumbnail
        final TextView titleView = viewHolder.view.findViewById(R.id.title_text);
        // A repeat limit of -1 makes the marquee scroll indefinitely while the title is selected,
        // so long titles can be read in full.
        titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        titleView.setMarqueeRepeatLimit(-1);
        titleView.setHorizontallyScrolling(true);
        titleView.setFocusable(true);

        int cardWidth = 244;
        int cardHight = 350;

        // Title, year, badge and the 244x350 size are set only when the movie has an image URL.
        if (movie.getCardImageUrl() != null) {
            cardView.setTitleText(movie.getTitle());
            cardView.setScrollX(1);
            cardView.animate();
            cardView.setContentText(movie.getYear());

            // Badge by available languages: [0] english, [1] spanish
            String[] lg = movie.get_lg();
            // lg needs at least two entries, each "1" when that language is available. For example
            // {"1","1"} shows the dual badge, {"0","1"} shows the Spanish flag, and {"0","0"} sets
            // no badge in this bind.
            if(lg[0].equals("1") && lg[1].equals("1")){
                cardView.setBadgeImage(viewHolder.view.getContext().getResources().getDrawable(R.drawable.dual));
            }else if(lg[0].equals("1")){
                cardView.setBadgeImage(viewHolder.view.getContext().getResources().getDrawable(R.drawable.flag_eng));
            }else if(lg[1].equals("1")){
                cardView.setBadgeImage(viewHolder.view.getContext().getResources().getDrawable(R.drawable.flag_spa));
            }

            // The card type checks below can override this size for imgOnly "1", "2" and "3".
            cardView.setMainImageDimensions(cardWidth, cardHight);


        }


        // DETECTS POSTER TYPE
        if(movie.getimgOnly().equals("0")){
            // "0" keeps the title and year area under the image and the size set above.
            cardView.setCardType(androidx.leanback.widget.BaseCardView.CARD_TYPE_INFO_UNDER_WITH_EXTRA);

        }

        // "1", "2" and "3" show only the image, at 304x450, 504x340 and 354x520. For example "2"
        // gives a card wider than it is tall. Any other value leaves the card type unchanged.
        if(movie.getimgOnly().equals("1")){
            cardView.setCardType(androidx.leanback.widget.BaseCardView.CARD_TYPE_MAIN_ONLY);
            cardView.setMainImageDimensions(304, 450);

        }

        if(movie.getimgOnly().equals("2")){
            cardView.setCardType(androidx.leanback.widget.BaseCardView.CARD_TYPE_MAIN_ONLY);
            cardView.setMainImageDimensions(504, 340);

        }

        if(movie.getimgOnly().equals("3")){
            cardView.setCardType(androidx.leanback.widget.BaseCardView.CARD_TYPE_MAIN_ONLY);
            cardView.setMainImageDimensions(354, 520);

        }


        // Crops the poster to fill the view, shows nocover if loading fails, and caches both the
        // source and the transformed image on disk.
        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .error(R.drawable.nocover)
                .diskCacheStrategy(DiskCacheStrategy.ALL);


        Glide.with(viewHolder.view.getContext())
                .load(movie.getCardImageUrl())
                .apply(requestOptions)
                .into(cardView.getMainImageView());

    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        // The card may be reused for another item, so its previous images are released here.
        ImageCardView cardView = (ImageCardView) viewHolder.view;
        // Remove references to images so that the garbage collector can free up memory
        cardView.setBadgeImage(null);
        cardView.setMainImage(null);
    }
}
