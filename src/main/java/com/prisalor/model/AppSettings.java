/*
 * Plain holder of the app's colour settings for list rows, bars and the more tab, plus a
 * mailing-list prompt flag and a tab id. No setter validates or converts its argument, so colour
 * strings stay exactly as given. The tab id reads -1 until a value is set.
 */
package com.prisalor.model;

/** The app's settings. Colours are hex strings without '#'. */
public class AppSettings {

    private String appId;
    /**
     * Each colour field stays null until its setter runs, and its getter returns the stored string
     * without parsing it.
     */
    private String oddRowColor;
    private String oddRowTextColor;
    private String evenRowColor;
    private String evenRowTextColor;
    private String navigBarColor;
    private String navigBarTextColor;
    private String navigBarTextShadowColor;
    private String sectionBarColor;
    private String sectionBarTextColor;
    private String moreTabBg;
    /**
     * False until setMailingListPrompt(true) is called, so the prompt is off by default.
     */
    private boolean mailingListPrompt;
    /**
     * Starts at -1, so a tab id that was never set reads as -1 rather than 0.
     */
    private long tabId = -1;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getOddRowColor() {
        return oddRowColor;
    }

    public void setOddRowColor(String oddRowColor) {
        this.oddRowColor = oddRowColor;
    }

    public String getOddRowTextColor() {
        return oddRowTextColor;
    }

    public void setOddRowTextColor(String oddRowTextColor) {
        this.oddRowTextColor = oddRowTextColor;
    }

    public String getEvenRowColor() {
        return evenRowColor;
    }

    public void setEvenRowColor(String evenRowColor) {
        this.evenRowColor = evenRowColor;
    }

    public String getEvenRowTextColor() {
        return evenRowTextColor;
    }

    public void setEvenRowTextColor(String evenRowTextColor) {
        this.evenRowTextColor = evenRowTextColor;
    }

    public String getNavigBarColor() {
        return navigBarColor;
    }

    public void setNavigBarColor(String navigBarColor) {
        this.navigBarColor = navigBarColor;
    }

    public String getNavigBarTextColor() {
        return navigBarTextColor;
    }

    public void setNavigBarTextColor(String navigBarTextColor) {
        this.navigBarTextColor = navigBarTextColor;
    }

    public String getNavigBarTextShadowColor() {
        return navigBarTextShadowColor;
    }

    public void setNavigBarTextShadowColor(String navigBarTextShadowColor) {
        this.navigBarTextShadowColor = navigBarTextShadowColor;
    }

    public String getSectionBarColor() {
        return sectionBarColor;
    }

    public void setSectionBarColor(String sectionBarColor) {
        this.sectionBarColor = sectionBarColor;
    }

    public String getSectionBarTextColor() {
        return sectionBarTextColor;
    }

    public void setSectionBarTextColor(String sectionBarTextColor) {
        this.sectionBarTextColor = sectionBarTextColor;
    }

    public String getMoreTabBg() {
        return moreTabBg;
    }

    public void setMoreTabBg(String moreTabBg) {
        this.moreTabBg = moreTabBg;
    }

    public boolean isMailingListPrompt() {
        return mailingListPrompt;
    }

    public void setMailingListPrompt(boolean mailingListPrompt) {
        this.mailingListPrompt = mailingListPrompt;
    }

    /** The tab (the mailing list's or the messages') that the app selects for the sign-up prompt. */
    public long getTabId() {
        // Returns -1 when no tab has been set.
        return tabId;
    }

    public void setTabId(long tabId) {
        this.tabId = tabId;
    }
}
