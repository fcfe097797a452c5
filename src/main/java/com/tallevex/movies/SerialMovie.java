/*
 * Plain Serializable bean whose fields are all strings, string arrays or numbers, so Java
 * serialization can carry the whole object as an intent extra. Every setter stores its argument as
 * given, with no checks, and getters hand back the same references; a caller that changes the lg
 * array therefore changes the movie. Only likes and disLikes have defaults: the other strings
 * start null and the numbers at zero. baground and textColor can be set but have no getter.
 */
package com.tallevex.movies;

import java.io.Serializable;

/**
 * One title (movie, serie or documentary) as the cards, the details screen and the players pass it
 * around; it travels in intents under "Movie".
 */
public class SerialMovie implements Serializable {
    private String id;
    private String title;
    private String description;
    private String studio;
    private String videoUrl;
    private String cardImageUrl;
    private String backgroundImageUrl;
    private String year;
    private String minute;
    private String genre;
    private String baground;
    private String textColor;
    private String type;
    private String elenco;
    private String rating;
    private String imgOnly;
    /**
     * Counts are kept as strings and start at "0", so getLikes and getDisLikes return "0" rather
     * than null until a setter runs.
     */
    private String likes = "0";
    private String disLikes = "0";
    private String[] lg;
    /**
     * Read through getLike_status and written through setLikesStatus; the two names differ, so a
     * rename has to cover both.
     */
    private int likeStatus;
    private int ml;
    /**
     * Held as a double: set_position keeps fractions, while setRuntime widens its int, so
     * setRuntime(90) makes get_position() return 90.0. Whichever of the two setters runs last
     * wins.
     */
    private double position;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getStudio() { return studio; }
    public void setStudio(String studio) { this.studio = studio; }
    public String getVideoUrl() { return videoUrl; }
    public void setVideoUrl(String videoUrl) { this.videoUrl = videoUrl; }
    public String getCardImageUrl() { return cardImageUrl; }
    public void setCardImageUrl(String cardImageUrl) { this.cardImageUrl = cardImageUrl; }
    public String getBackgroundImageUrl() { return backgroundImageUrl; }
    public void setBackgroundImageUrl(String backgroundImageUrl) { this.backgroundImageUrl = backgroundImageUrl; }
    public String getYear() { return year; }
    public void setYear(String year) { this.year = year; }
    public String getMinute() { return minute; }
    public void setMinute(String minute) { this.minute = minute; }
    public String getGenre() { return genre; }
    public void setGenre(String genre) { this.genre = genre; }
    public void setBaground(String baground) { this.baground = baground; }
    public void setTextColor(String textColor) { this.textColor = textColor; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getElenco() { return elenco; }
    public void setElenco(String elenco) { this.elenco = elenco; }
    public String getRating() { return rating; }
    public void setRating(String rating) { this.rating = rating; }
    public String getimgOnly() { return imgOnly; }
    public void setimgOnly(String imgOnly) { this.imgOnly = imgOnly; }
    public String getLikes() { return likes; }
    public void setLikes(String likes) { this.likes = likes; }
    public String getDisLikes() { return disLikes; }
    public void setDisLikes(String disLikes) { this.disLikes = disLikes; }
    /** The title's languages: [eng, spa]. */
    public String[] get_lg() { return lg; }
    public void set_lg(String[] lg) { this.lg = lg; }
    public int getLike_status() { return likeStatus; }
    public void setLikesStatus(int likeStatus) { this.likeStatus = likeStatus; }
    public int get_ml() { return ml; }
    public void set_ml(int ml) { this.ml = ml; }
    /** The resume position in seconds; setRuntime and set_position both keep it. */
    public double get_position() { return position; }
    public void set_position(double position) { this.position = position; }
    public void setRuntime(int runtime) { this.position = runtime; }
}
