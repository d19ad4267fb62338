/*
 * Plain mutable record with no checks: the id and date stay strings as received, and nothing ties
 * the reply count to any stored list of replies.
 */
package com.prisalor.model;

/** A fan wall comment: its author, text and number of replies. getImage() is the author's picture URL. */
public class FanWallComment {

    private String id;
    private String name;
    private String comment;
    private String image;
    /**
     * Kept as text; no parsing or ordering by date happens here.
     */
    private String date;
    /**
     * An int defaults to 0 when never set, so an unset count reads the same as a comment with no
     * replies.
     */
    private int replies;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getReplies() {
        return replies;
    }

    public void setReplies(int replies) {
        this.replies = replies;
    }
}
