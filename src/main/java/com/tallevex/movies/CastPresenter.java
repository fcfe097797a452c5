/*
 * Builds round cast-member cards for SerialCast items on a transparent background. The main image
 * is fixed at 220x220, selection is shown by a border drawable rather than a color change, and the
 * photo is loaded circle-cropped through Glide. Only the name is shown; the content line is
 * hidden.
 */
package com.tallevex.movies;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.leanback.widget.BaseCardView;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.tallevex.tv.R;

/**
 * A CastPresenter is used to generate Views and bind Objects to them on demand.
 * It contains an Image CardView
 */
public class CastPresenter extends Presenter {
    Context mContext;
    private static int sSelectedBackgroundColor;
    private static int sDefaultBackgroundColor;

    private static void updateCardBackgroundColor(ImageCardView view, boolean selected) {
        int color = selected ? sSelectedBackgroundColor : sDefaultBackgroundColor;

        // Both background colors should be set because the view's
        // background is temporarily visible during animations.
        view.setBackgroundColor(color);
        view.findViewById(R.id.info_field).setBackgroundColor(color);
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {

        // Both colors are transparent, so updateCardBackgroundColor has no visible effect here;
        // the border drawable set in setSelected marks focus instead.
        sDefaultBackgroundColor = ContextCompat.getColor(parent.getContext(), R.color.transparent);
        sSelectedBackgroundColor = ContextCompat.getColor(parent.getContext(), R.color.transparent);




        // When selected, the main image gets the borderselect background, which the circle-cropped
        // photo leaves visible around its edge; deselecting removes it.
        ImageCardView cardView = new ImageCardView(parent.getContext()) {
            @Override
            public void setSelected(boolean selected) {
                updateCardBackgroundColor(this, selected);
                ImageView mainView = getMainImageView();
                if(selected){
                    mainView.setBackground(ContextCompat.getDrawable(parent.getContext(), R.drawable.borderselect));
                }else{
                    mainView.setBackground(null);
                }
                super.setSelected(selected);
            }
        };
        cardView.setFocusable(true);
        // The selection animation starts immediately rather than being delayed as in
        // CardPresenter.
        cardView.setSelectedAnimationDelayed(false);
        cardView.setMainImageDimensions(220,220);
        cardView.setBackgroundColor(ContextCompat.getColor(parent.getContext(), R.color.transparent));
        cardView.setPadding(10, 10,10,10);
        cardView.setFocusableInTouchMode(true);
        updateCardBackgroundColor(cardView, false);
        // Keeps the info area under the image, where the title is shown.
        cardView.setCardType(BaseCardView.CARD_TYPE_INFO_UNDER);

        return new Presenter.ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {

        ImageCardView imageCardCast = (ImageCardView) viewHolder.view;
        // The item must be a SerialCast; any other type throws ClassCastException.
        com.tallevex.movies.SerialCast cast = (com.tallevex.movies.SerialCast) item;
        imageCardCast = (ImageCardView) viewHolder.view;


        // Esta parte ajusta los textos del media item debajo del tumbnail
        final TextView titleView = viewHolder.view.findViewById(R.id.title_text);
        titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        titleView.setHorizontallyScrolling(true);
        // The title is limited to the card's current width so that the marquee scrolls long names
        // instead of widening the card.
        titleView.setWidth(imageCardCast.getWidth());
        final TextView contentView = viewHolder.view.findViewById(R.id.content_text);
        // Hiding the content line leaves the name as the only text under the photo.
        contentView.setVisibility(View.GONE);


        // Setup Image
        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .error(R.drawable.nocover)
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        // Only these circle-crop options are passed to Glide below, so the photo is shown as a
        // circle.
        RequestOptions options = RequestOptions.circleCropTransform();


        final ImageView imageView = imageCardCast.getMainImageView();

        Glide.with(imageView.getContext())
                .load(cast.getCardImageUrl())
                .apply(options)
                .into(imageView);


        // FIT_XY stretches the loaded image to fill the 220x220 main view.
        imageCardCast.getMainImageView().setScaleType(ImageView.ScaleType.FIT_XY);
        imageCardCast.setTitleText(cast.getTitle());
        imageCardCast.setScrollX(1);
        imageCardCast.animate();
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        // Clears images from the recycled card; CastPresenter never sets a badge, so only the main
        // image matters.
        ImageCardView cardView = (ImageCardView) viewHolder.view;
        // Remove references to images so that the garbage collector can free up memory
        cardView.setBadgeImage(null);
        cardView.setMainImage(null);
    }


}
