/*
 * Adds an episode's subtitle, summary, picture URL and audio URL to the fields of
 * CommonListEntity. All four are plain strings stored without checks, and this class has no id
 * field of its own, unlike EventItem or MenuSection.
 */
package com.prisalor.model;

public class PodcastItem extends CommonListEntity {

    private String subtitle;
    private String summary;
    private String imageUrl;
    private String audioUrl;

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }
}
