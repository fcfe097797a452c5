/*
 * Serializable holder of one cast member's title and card image URL, with plain getters and
 * setters and no checks.
 */
package com.tallevex.movies;

import java.io.Serializable;

/** One cast member as the details screen's cast row shows it. */
public class SerialCast implements Serializable {
    private String title;
    private String cardImageUrl;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getCardImageUrl() { return cardImageUrl; }
    public void setCardImageUrl(String cardImageUrl) { this.cardImageUrl = cardImageUrl; }
}
