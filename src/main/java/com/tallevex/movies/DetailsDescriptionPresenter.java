/*
 * Fills the details panel text from a SerialMovie, using the studio as the subtitle and the
 * description as the body; a null item leaves the text unchanged.
 */
package com.tallevex.movies;

import androidx.leanback.widget.AbstractDetailsDescriptionPresenter;

/**
 * Updates details panel with item details
 */
public class DetailsDescriptionPresenter extends AbstractDetailsDescriptionPresenter {

    @Override
    protected void onBindDescription(AbstractDetailsDescriptionPresenter.ViewHolder vh, Object item) {
        com.tallevex.movies.SerialMovie movie = (com.tallevex.movies.SerialMovie) item;

        if (movie != null) {
            vh.getTitle().setText(movie.getTitle());
            vh.getSubtitle().setText(movie.getStudio());
            vh.getBody().setText(movie.getDescription());
        }
    }
}
