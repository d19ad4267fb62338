/*
 * Adds a video's id, thumbnail URL, view count and rating to CommonListEntity. The count and
 * rating stay strings, so no number parsing happens here and a missing value reads as null rather
 * than 0.
 */
package com.prisalor.model;

/** A video of the YouTube tab: its id, title, thumbnail URL, view count and rating. */
public class YoutubeItem extends CommonListEntity {

    private String id;
    private String thumbnail;
    private String viewCount;
    private String rating;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getViewCount() {
        return viewCount;
    }

    public void setViewCount(String viewCount) {
        this.viewCount = viewCount;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }
}
