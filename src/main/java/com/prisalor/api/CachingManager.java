/*
 * Holds one process-wide cache of the data that screens loaded for the current app, reached
 * through instance(). Screens store what they fetch with the setters and read it back with the
 * getters, so lists keyed by tab, section, location or coupon id survive moving between screens.
 * Drawables are held only through WeakReference, so a getter can return null (never stored) or a
 * reference whose get() is null (collected), and the caller must decode the image again in both
 * cases. clearCache swaps in a fresh, empty instance, and isDataDamaged lets a screen detect that
 * the app code or tab list was lost.
 */
package com.prisalor.api;

import android.graphics.drawable.Drawable;

import com.prisalor.model.AppSettings;
import com.prisalor.model.CouponItem;
import com.prisalor.model.EmailPhotoItem;
import com.prisalor.model.EventItem;
import com.prisalor.model.InfoItem;
import com.prisalor.model.LocationItem;
import com.prisalor.model.MenuSection;
import com.prisalor.model.MenuSectionItem;
import com.prisalor.model.MessageItem;
import com.prisalor.model.PodcastItem;
import com.prisalor.model.RssItem;
import com.prisalor.model.Tab;
import com.prisalor.utils.ImageUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the screens loaded for the current app: lists per tab or id, drawables (held weakly, so
 * they are decoded again once collected), the button style, the app code, settings and tabs, and
 * the Facebook and Twitter user.
 */
public class CachingManager {

    /**
     * Created lazily in instance() and replaced by clearCache; both do so under the class lock.
     */
    private static CachingManager instance;

    /**
     * Null until set; together with tabList it decides isDataDamaged.
     */
    private String appCode;
    private AppSettings appSettings;
    private List<Tab> tabList;

    /**
     * Held strongly, unlike the drawables that follow.
     */
    private ImageUtils.ButtonData buttonData;
    /**
     * Each WeakReference lets the garbage collector reclaim its drawable, so callers check both
     * the reference and its get() for null before use.
     */
    private WeakReference<Drawable> buttonCustomBgRef;
    private WeakReference<Drawable> homeBackgroundRef;
    private WeakReference<Drawable> emailPhotoBackgroundRef;
    private WeakReference<Drawable> fanWallBackgroundRef;
    private WeakReference<Drawable> mailingListBackgroundRef;
    private WeakReference<Drawable> mortgageBackgroundRef;
    private WeakReference<Drawable> mortgageButtonBgRef;
    private WeakReference<Drawable> statFieldsBackgroundRef;
    /**
     * Keyed by location id; within one instance entries are only added or overwritten, never
     * removed.
     */
    private final Map<String, WeakReference<Drawable>> locationBackgroundRefs = new HashMap<String, WeakReference<Drawable>>();
    /**
     * Filled by setCouponsImage, which wraps the drawable itself, while the other drawable setters
     * take a ready WeakReference.
     */
    private final Map<String, WeakReference<Drawable>> couponsImages = new HashMap<String, WeakReference<Drawable>>();

    /**
     * Model objects and lists are held strongly; an unset field or missing key reads as null,
     * which means not loaded yet.
     */
    private EmailPhotoItem emailPhotoInfo;
    private List<LocationItem> locationList;
    private final Map<String, LocationItem> locationInfos = new HashMap<String, LocationItem>();
    private List<CouponItem> couponsList;
    private List<CouponItem> qrCouponsList;
    private final Map<String, InfoItem> couponsInfoItems = new HashMap<String, InfoItem>();
    /**
     * Keyed by tab id; a later set for the same tab replaces the whole list.
     */
    private final Map<String, List<EventItem>> eventsLists = new HashMap<String, List<EventItem>>();
    /**
     * Keyed by section id, like menuSectionItems below.
     */
    private final Map<String, List<InfoItem>> infoItems = new HashMap<String, List<InfoItem>>();
    private List<MenuSection> menuSections;
    private final Map<String, List<MenuSectionItem>> menuSectionItems = new HashMap<String, List<MenuSectionItem>>();
    private List<MessageItem> messagesList;
    private List<PodcastItem> podcastList;
    private final Map<String, List<RssItem>> rssLists = new HashMap<String, List<RssItem>>();

    /**
     * hasFacebookData tests only facebookUID and hasTwitterData only twitterAccessToken, so the
     * user names can be set while those checks still report false.
     */
    private String facebookUserName;
    private String facebookUID;
    private String twitterUserName;
    private String twitterUID;
    private String twitterAccessToken;
    private String twitterAccessTokenSecret;

    /**
     * The class lock prevents two instances being created at once; a reference kept across
     * clearCache still points at the old data, while the next instance() returns the new one.
     */
    public static synchronized CachingManager instance() {
        if (instance == null) {
            instance = new CachingManager();
        }
        return instance;
    }

    /**
     * Drops everything: the next instance() is an empty cache.
     */
    public void clearCache() {
        // Taking the class lock, the same lock the static synchronized instance() uses, keeps this
        // swap and the lazy creation from interleaving.
        synchronized (CachingManager.class) {
            instance = new CachingManager();
        }
    }

    /**
     * True when the app's state is gone (no app code or no tabs), as when the process was
     * restarted under an open screen.
     */
    public boolean isDataDamaged() {
        // An empty tab list counts as damaged as well as a null one: with appCode set but a tab
        // list of size 0 this returns true.
        return appCode == null || tabList == null || tabList.isEmpty();
    }

    /**
     * A message counts as stored when a cached one has an equal title and an equal date, nulls
     * matching nulls; with no cached list the answer is false.
     */
    public boolean isMessageStored(MessageItem item) {
        if (messagesList != null) {
            for (MessageItem stored : messagesList) {
                // Comparing content rather than identity lets a freshly parsed copy of the same
                // message be found.
                if (same(stored.getTitle(), item.getTitle()) && same(stored.getDate(), item.getDate())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Null-safe equality: same(null, null) is true, same(null, "x") is false, same("x", "x") is
     * true.
     */
    private static boolean same(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public boolean hasFacebookData() {
        return facebookUID != null;
    }

    public boolean hasTwitterData() {
        return twitterAccessToken != null;
    }

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public AppSettings getAppSettings() {
        return appSettings;
    }

    public void setAppSettings(AppSettings appSettings) {
        this.appSettings = appSettings;
    }

    public void setTabList(List<Tab> tabList) {
        this.tabList = tabList;
    }

    public ImageUtils.ButtonData getButtonData() {
        return buttonData;
    }

    public void setButtonData(ImageUtils.ButtonData buttonData) {
        this.buttonData = buttonData;
    }

    public WeakReference<Drawable> getButtonCustomBgRef() {
        return buttonCustomBgRef;
    }

    public void setButtonCustomBgRef(WeakReference<Drawable> buttonCustomBgRef) {
        this.buttonCustomBgRef = buttonCustomBgRef;
    }

    public WeakReference<Drawable> getHomeBackgroundRef() {
        return homeBackgroundRef;
    }

    public void setHomeBackgroundRef(WeakReference<Drawable> homeBackgroundRef) {
        this.homeBackgroundRef = homeBackgroundRef;
    }

    public WeakReference<Drawable> getEmailPhotoBackgroundRef() {
        return emailPhotoBackgroundRef;
    }

    public void setEmailPhotoBackgroundRef(WeakReference<Drawable> emailPhotoBackgroundRef) {
        this.emailPhotoBackgroundRef = emailPhotoBackgroundRef;
    }

    public WeakReference<Drawable> getFanWallBackgroundRef() {
        return fanWallBackgroundRef;
    }

    public void setFanWallBackgroundRef(WeakReference<Drawable> fanWallBackgroundRef) {
        this.fanWallBackgroundRef = fanWallBackgroundRef;
    }

    public WeakReference<Drawable> getMailingListBackgroundRef() {
        return mailingListBackgroundRef;
    }

    public void setMailingListBackgroundRef(WeakReference<Drawable> mailingListBackgroundRef) {
        this.mailingListBackgroundRef = mailingListBackgroundRef;
    }

    public WeakReference<Drawable> getMortgageBackgroundRef() {
        return mortgageBackgroundRef;
    }

    public void setMortgageBackgroundRef(WeakReference<Drawable> mortgageBackgroundRef) {
        this.mortgageBackgroundRef = mortgageBackgroundRef;
    }

    public WeakReference<Drawable> getMortgageButtonBgRef() {
        return mortgageButtonBgRef;
    }

    public void setMortgageButtonBgRef(WeakReference<Drawable> mortgageButtonBgRef) {
        this.mortgageButtonBgRef = mortgageButtonBgRef;
    }

    public WeakReference<Drawable> getStatFieldsBackgroundRef() {
        return statFieldsBackgroundRef;
    }

    public void setStatFieldsBackgroundRef(WeakReference<Drawable> statFieldsBackgroundRef) {
        this.statFieldsBackgroundRef = statFieldsBackgroundRef;
    }

    /**
     * Returns null when nothing was stored for this id, which differs from a stored reference
     * whose drawable has been collected.
     */
    public WeakReference<Drawable> getLocatioBackgroundRef(String locationId) {
        return locationBackgroundRefs.get(locationId);
    }

    public void setLocatioBackgroundRef(String locationId, WeakReference<Drawable> background) {
        locationBackgroundRefs.put(locationId, background);
    }

    public WeakReference<Drawable> getCouponsImage(String couponId) {
        return couponsImages.get(couponId);
    }

    /**
     * Each call replaces any earlier reference for the same coupon id.
     */
    public void setCouponsImage(String couponId, Drawable image) {
        couponsImages.put(couponId, new WeakReference<Drawable>(image));
    }

    public EmailPhotoItem getEmailPhotoInfo() {
        return emailPhotoInfo;
    }

    public void setEmailPhotoInfo(EmailPhotoItem emailPhotoInfo) {
        this.emailPhotoInfo = emailPhotoInfo;
    }

    public List<LocationItem> getLocationList() {
        return locationList;
    }

    public void setLocationList(List<LocationItem> locationList) {
        this.locationList = locationList;
    }

    /**
     * Null when no details were stored for this location id.
     */
    public LocationItem getLocationInfo(String locationId) {
        return locationInfos.get(locationId);
    }

    public void setLocationInfo(String locationId, LocationItem location) {
        locationInfos.put(locationId, location);
    }

    public List<CouponItem> getCouponsList() {
        return couponsList;
    }

    public void setCouponsList(List<CouponItem> couponsList) {
        this.couponsList = couponsList;
    }

    public List<CouponItem> getQrCouponsList() {
        return qrCouponsList;
    }

    public void setQrCouponsList(List<CouponItem> qrCouponsList) {
        this.qrCouponsList = qrCouponsList;
    }

    public InfoItem getCouponsInfoItem(String couponId) {
        return couponsInfoItems.get(couponId);
    }

    public void setCouponsInfoitem(String couponId, InfoItem info) {
        couponsInfoItems.put(couponId, info);
    }

    public List<EventItem> getEventsList(String tabId) {
        return eventsLists.get(tabId);
    }

    /**
     * Takes the list first and the tab id second, the reverse of setInfoItems and
     * setMenuSectionItems.
     */
    public void setEventsList(List<EventItem> events, String tabId) {
        eventsLists.put(tabId, events);
    }

    public List<InfoItem> getInfoItems(String sectionId) {
        return infoItems.get(sectionId);
    }

    public void setInfoItems(String sectionId, List<InfoItem> items) {
        infoItems.put(sectionId, items);
    }

    public List<MenuSection> getMenuSections() {
        return menuSections;
    }

    public void setMenuSections(List<MenuSection> menuSections) {
        this.menuSections = menuSections;
    }

    public List<MenuSectionItem> getMenuSectionItems(String sectionId) {
        return menuSectionItems.get(sectionId);
    }

    public void setMenuSectionItems(String sectionId, List<MenuSectionItem> items) {
        menuSectionItems.put(sectionId, items);
    }

    public List<MessageItem> getMessagesList() {
        return messagesList;
    }

    public void setMessagesList(List<MessageItem> messagesList) {
        this.messagesList = messagesList;
    }

    public List<PodcastItem> getPodcastList() {
        return podcastList;
    }

    public void setPodcastList(List<PodcastItem> podcastList) {
        this.podcastList = podcastList;
    }

    public List<RssItem> getRssList(String tabId) {
        return rssLists.get(tabId);
    }

    /**
     * Same argument order as setEventsList: list first, then tab id; a later call for the tab
     * replaces its list.
     */
    public void setRssList(List<RssItem> items, String tabId) {
        rssLists.put(tabId, items);
    }

    public String getFacebookUserName() {
        return facebookUserName;
    }

    public void setFacebookUserName(String facebookUserName) {
        this.facebookUserName = facebookUserName;
    }

    public String getFacebookUID() {
        return facebookUID;
    }

    /**
     * Setting this to null makes hasFacebookData report false.
     */
    public void setFacebookUID(String facebookUID) {
        this.facebookUID = facebookUID;
    }

    public String getTwitterUserName() {
        return twitterUserName;
    }

    public void setTwitterUserName(String twitterUserName) {
        this.twitterUserName = twitterUserName;
    }

    public String getTwitterUID() {
        return twitterUID;
    }

    public void setTwitterUID(String twitterUID) {
        this.twitterUID = twitterUID;
    }

    public String getTwitterAccessToken() {
        return twitterAccessToken;
    }

    public String getTwitterAccessTokenSecret() {
        return twitterAccessTokenSecret;
    }

    /**
     * Token and secret are set together, so hasTwitterData, which checks only the token, stands
     * for the pair; passing null for both clears it.
     */
    public void setTwitterAccessToken(String token, String secret) {
        this.twitterAccessToken = token;
        this.twitterAccessTokenSecret = secret;
    }
}
