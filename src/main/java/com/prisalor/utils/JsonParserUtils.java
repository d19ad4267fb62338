/*
 * Turns the server's JSON text into the app's model objects, one static parser per screen, with no
 * state shared between calls. Each parser builds its object or list with org.json and reads
 * optional text fields through text(), which gives null for a missing or JSON null field. Titles
 * are read with optString and so come back as an empty string instead. Each public parser catches
 * its own exceptions: most list parsers keep the elements read before the one that failed, and
 * object parsers return an empty or partly filled object, or null. parseInfo and parseInfoList
 * share readInfo, which also decodes a Base64 image into a Drawable.
 */
package com.prisalor.utils;

import android.graphics.drawable.Drawable;

import com.prisalor.api.Base64;
import com.prisalor.model.AppSettings;
import com.prisalor.model.AroundUsItem;
import com.prisalor.model.CommonDataItem;
import com.prisalor.model.CouponItem;
import com.prisalor.model.EmailPhotoItem;
import com.prisalor.model.EventItem;
import com.prisalor.model.FanWallComment;
import com.prisalor.model.FanWallItem;
import com.prisalor.model.GalleryData;
import com.prisalor.model.HomeItem;
import com.prisalor.model.InfoItem;
import com.prisalor.model.LocationItem;
import com.prisalor.model.LocationOpeningTime;
import com.prisalor.model.MailingListEntity;
import com.prisalor.model.MenuSection;
import com.prisalor.model.MenuSectionItem;
import com.prisalor.model.MessageItem;
import com.prisalor.model.Mortgage;
import com.prisalor.model.PodcastItem;
import com.prisalor.model.RssItem;
import com.prisalor.model.StatFieldsItem;
import com.prisalor.model.Tab;
import com.prisalor.model.VoiceRecordingItem;
import com.prisalor.model.WebTier;
import com.prisalor.model.YoutubeItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads the server's JSON answers. Lists come as arrays of objects, single screens as one object;
 * field names follow the model getters (e.g. {"id":"1","title":"...","section":"..."}).
 * A missing or broken answer gives an empty list or an empty object, except for the parsers
 * whose callers test for null (around us, QR reader, email photo, stat fields, fan wall): those
 * return null.
 */
public class JsonParserUtils {

    /** Format of a message's "date" field. */
    private static final String MESSAGE_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Reads an array of tab objects in order. The id goes through optLong, so a missing or
     * unreadable id becomes 0 and a numeric string such as "7" becomes 7, while every other field
     * is null when absent.
     */
    public static List<Tab> parseTabs(String data) {
        List<Tab> tabs = new ArrayList<Tab>();
        try {
            // Any exception here, for example when data is not a JSON array, is caught below and
            // the caller gets an empty list.
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                // getJSONObject throws on an element that is not an object, which ends the loop:
                // with three elements and a bad second one, only the first tab is returned.
                JSONObject o = array.getJSONObject(i);
                Tab tab = new Tab();
                tab.setId(o.optLong("id"));
                tab.setLabel(text(o, "label"));
                tab.setImage(text(o, "image"));
                tab.setViewController(text(o, "viewController"));
                tab.setTabId(text(o, "tabId"));
                tab.setItemId(text(o, "itemId"));
                tab.setSectionId(text(o, "sectionId"));
                tab.setUrl(text(o, "url"));
                tabs.add(tab);
            }
        } catch (Exception e) {
            // a missing or broken answer gives the tabs read so far
        }
        return tabs;
    }

    /**
     * Fills the settings field by field from one object, so a failure part way leaves the fields
     * set before it. mailingListPrompt reads false when absent.
     */
    public static AppSettings parseAppSettings(String data) {
        AppSettings settings = new AppSettings();
        try {
            // When data is not a JSON object, nothing is set and the caller gets a new AppSettings
            // with none of these fields filled.
            JSONObject o = new JSONObject(data);
            settings.setAppId(text(o, "appId"));
            settings.setOddRowColor(text(o, "oddRowColor"));
            settings.setOddRowTextColor(text(o, "oddRowTextColor"));
            settings.setEvenRowColor(text(o, "evenRowColor"));
            settings.setEvenRowTextColor(text(o, "evenRowTextColor"));
            settings.setNavigBarColor(text(o, "navigBarColor"));
            settings.setNavigBarTextColor(text(o, "navigBarTextColor"));
            settings.setNavigBarTextShadowColor(text(o, "navigBarTextShadowColor"));
            settings.setSectionBarColor(text(o, "sectionBarColor"));
            settings.setSectionBarTextColor(text(o, "sectionBarTextColor"));
            settings.setMoreTabBg(text(o, "moreTabBg"));
            settings.setMailingListPrompt(o.optBoolean("mailingListPrompt"));
        } catch (Exception e) {
            // callers read the settings without a null check
        }
        return settings;
    }

    public static List<MessageItem> parseMessages(String data) {
        List<MessageItem> items = new ArrayList<MessageItem>();
        try {
            // Built per call, so no formatter instance is shared between threads. Locale.US keeps
            // parsing independent of the device locale.
            SimpleDateFormat format = new SimpleDateFormat(MESSAGE_DATE_FORMAT, Locale.US);
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                MessageItem item = new MessageItem();
                item.setTitle(o.optString("title"));
                // A missing or null date leaves the item's date unset. A date that does not match
                // yyyy-MM-dd HH:mm:ss makes parse throw, which drops that message and every later
                // one.
                String date = text(o, "date");
                if (date != null) {
                    item.setDate(format.parse(date));
                }
                items.add(item);
            }
        } catch (Exception e) {
            // a missing or broken answer gives the messages read so far
        }
        return items;
    }

    /**
     * Unlike messages, event dates stay as the server's text, so no date format can fail here.
     */
    public static List<EventItem> parseEvents(String data) {
        List<EventItem> items = new ArrayList<EventItem>();
        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                EventItem item = new EventItem();
                item.setId(text(o, "id"));
                item.setTitle(o.optString("title"));
                item.setSection(text(o, "section"));
                item.setDate(text(o, "date"));
                items.add(item);
            }
        } catch (Exception e) {
            // a missing or broken answer gives the events read so far
        }
        return items;
    }

    /**
     * Same shape as parseEvents without the date: a missing title gives "", while a missing id or
     * section gives null.
     */
    public static List<MenuSection> parseMenuList(String data) {
        List<MenuSection> items = new ArrayList<MenuSection>();
        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                MenuSection item = new MenuSection();
                item.setId(text(o, "id"));
                item.setTitle(o.optString("title"));
                item.setSection(text(o, "section"));
                items.add(item);
            }
        } catch (Exception e) {
            // a missing or broken answer gives the sections read so far
        }
        return items;
    }

    /**
     * The price stays text, so a numeric price such as 4.5 arrives as "4.5" through optString's
     * conversion.
     */
    public static List<MenuSectionItem> parseMenuItemsList(String data) {
        List<MenuSectionItem> items = new ArrayList<MenuSectionItem>();
        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                MenuSectionItem item = new MenuSectionItem();
                item.setId(text(o, "id"));
                item.setTitle(o.optString("title"));
                item.setPrice(text(o, "price"));
                items.add(item);
            }
        } catch (Exception e) {
            // a missing or broken answer gives the items read so far
        }
        return items;
    }

    /** Info sections and info items: id, title, section, description and an optional Base64 image. */
    public static List<InfoItem> parseInfoList(String data) {
        List<InfoItem> items = new ArrayList<InfoItem>();
        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                // readInfo has no catch of its own, so any exception from it, including from its
                // image decoding, ends the loop here just as a non-object element does.
                items.add(readInfo(array.getJSONObject(i)));
            }
        } catch (Exception e) {
            // a missing or broken answer gives the items read so far
        }
        return items;
    }

    /** A detail (info item, event, menu item, coupon): an empty item when the answer is missing or broken. */
    public static InfoItem parseInfo(String data) {
        try {
            return readInfo(new JSONObject(data));
        } catch (Exception e) {
            // A failure inside readInfo also lands here, so the fields it had already read are
            // discarded and the result is a fresh item, never null.
            return new InfoItem();
        }
    }

    /**
     * Reads title, section, description and date as text. The date is not parsed.
     */
    public static List<RssItem> parseRssList(String data) {
        List<RssItem> items = new ArrayList<RssItem>();
        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                RssItem item = new RssItem();
                item.setTitle(o.optString("title"));
                item.setSection(text(o, "section"));
                item.setDescription(text(o, "description"));
                item.setDate(text(o, "date"));
                items.add(item);
            }
        } catch (Exception e) {
            // a missing or broken answer gives the items read so far
        }
        return items;
    }

    /**
     * audioUrl, like title, goes through optString, so a missing URL gives "" rather than null,
     * while subtitle, summary and imageUrl give null.
     */
    public static List<PodcastItem> parsePodcastList(String data) {
        List<PodcastItem> items = new ArrayList<PodcastItem>();
        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                PodcastItem item = new PodcastItem();
                item.setTitle(o.optString("title"));
                item.setSubtitle(text(o, "subtitle"));
                item.setSummary(text(o, "summary"));
                item.setImageUrl(text(o, "imageUrl"));
                item.setAudioUrl(o.optString("audioUrl"));
                items.add(item);
            }
        } catch (Exception e) {
            // a missing or broken answer gives the episodes read so far
        }
        return items;
    }

    /** Coupons and QR coupons; checkinTarget is both the check-ins needed and their maximum. */
    public static List<CouponItem> parseCoupons(String data) {
        List<CouponItem> items = new ArrayList<CouponItem>();
        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                CouponItem item = new CouponItem();
                item.setId(text(o, "id"));
                item.setTitle(o.optString("title"));
                item.setDescription(text(o, "description"));
                item.setCode(text(o, "code"));
                item.setCheckinTarget(o.optInt("checkinTarget"));
                item.setCheckinTargetMax(o.optInt("checkinTarget"));
                // optInt and optLong give 0 for a missing target or interval, and reusable is
                // false when absent. For {"checkinTarget":5} both target fields become 5.
                item.setCheckinInterval(o.optLong("checkinInterval"));
                item.setReusable(o.optBoolean("reusable"));
                // Each coupon gets its own location list, which is empty rather than null when the
                // locations array is missing. A non-object entry throws and drops this coupon and
                // all later ones.
                List<CouponItem.CouponsLocation> locations = new ArrayList<CouponItem.CouponsLocation>();
                JSONArray places = o.optJSONArray("locations");
                for (int j = 0; places != null && j < places.length(); j++) {
                    JSONObject p = places.getJSONObject(j);
                    CouponItem.CouponsLocation location = new CouponItem.CouponsLocation();
                    location.setLatitude(text(p, "latitude"));
                    location.setLongitude(text(p, "longitude"));
                    locations.add(location);
                }
                item.setLocations(locations);
                items.add(item);
            }
        } catch (Exception e) {
            // a missing or broken answer gives the coupons read so far
        }
        return items;
    }

    /**
     * Gives the same result as parseLocation; both names lead to the one parser.
     */
    public static List<LocationItem> parseLocationList(String data) {
        return parseLocation(data);
    }

    /**
     * Reads an array of places with their address, contact details, coordinates kept as text, and
     * opening times.
     */
    public static List<LocationItem> parseLocation(String data) {
        List<LocationItem> items = new ArrayList<LocationItem>();
        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                LocationItem item = new LocationItem();
                item.setId(text(o, "id"));
                item.setName(text(o, "name"));
                // The title is a copy of the name, so a missing name leaves both null.
                item.setTitle(item.getName());
                item.setAddress1(text(o, "address1"));
                item.setAddress2(text(o, "address2"));
                item.setCity(text(o, "city"));
                item.setState(text(o, "state"));
                item.setZip(text(o, "zip"));
                item.setTelephone(text(o, "telephone"));
                item.setTelephoneDisplay(text(o, "telephoneDisplay"));
                item.setEmail(text(o, "email"));
                item.setWebsite(text(o, "website"));
                item.setComment(text(o, "comment"));
                item.setLatitude(text(o, "latitude"));
                item.setLongitude(text(o, "longitude"));
                item.setImage(text(o, "image"));
                item.setCustomButton(text(o, "customButton"));
                // Each entry becomes one LocationOpeningTime of day, openFrom and openTo, appended
                // to the list the item already holds. A missing array leaves that list as it is.
                JSONArray times = o.optJSONArray("openingTimes");
                for (int j = 0; times != null && j < times.length(); j++) {
                    JSONObject t = times.getJSONObject(j);
                    item.getOpeningTimes().add(new LocationOpeningTime(text(t, "day"),
                            text(t, "openFrom"), text(t, "openTo")));
                }
                items.add(item);
            }
        } catch (Exception e) {
            // a missing or broken answer gives the locations read so far
        }
        return items;
    }

    /**
     * Any failure, including one bad entry in poi, gives null rather than a partly filled item.
     */
    public static AroundUsItem parseAroundUsData(String data) {
        try {
            JSONObject o = new JSONObject(data);
            AroundUsItem item = new AroundUsItem();
            item.setGreenColor(text(o, "greenColor"));
            item.setGreenTextColor(text(o, "greenTextColor"));
            item.setGreenTitle(text(o, "greenTitle"));
            item.setRedColor(text(o, "redColor"));
            item.setRedTextColor(text(o, "redTextColor"));
            item.setRedTitle(text(o, "redTitle"));
            item.setPurpleColor(text(o, "purpleColor"));
            item.setPurpleTextColor(text(o, "purpleTextColor"));
            item.setPurpleTitle(text(o, "purpleTitle"));
            // The JSON key is customButton while the setter is setCustomButtom. The key must stay
            // as written for the value to be read.
            item.setCustomButtom(text(o, "customButton"));
            // The poi array is optional: without it the item is returned with its point list
            // untouched.
            JSONArray points = o.optJSONArray("poi");
            for (int i = 0; points != null && i < points.length(); i++) {
                JSONObject p = points.getJSONObject(i);
                AroundUsItem.PoiItem poi = new AroundUsItem.PoiItem();
                poi.setColor(text(p, "color"));
                poi.setName(text(p, "name"));
                poi.setDescription(text(p, "description"));
                poi.setLatitude(text(p, "latitude"));
                poi.setLongitude(text(p, "longitude"));
                item.getPoi().add(poi);
            }
            return item;
        } catch (Exception e) {
            return null;
        }
    }

    /** The QR reader screen's image and button. */
    public static CommonDataItem parseCommonData(String data) {
        try {
            JSONObject o = new JSONObject(data);
            CommonDataItem item = new CommonDataItem();
            item.setImage(text(o, "image"));
            item.setCustomButton(text(o, "customButton"));
            return item;
        } catch (Exception e) {
            // Null only when data is not a JSON object, since text() and optString do not throw on
            // missing fields.
            return null;
        }
    }

    /**
     * Follows the same pattern as parseCommonData, adding email, subject, description and the
     * useInMemoryImage flag, which is false when absent. Returns null when data is not an object.
     */
    public static EmailPhotoItem parseEmailPhoto(String data) {
        try {
            JSONObject o = new JSONObject(data);
            EmailPhotoItem item = new EmailPhotoItem();
            item.setEmail(text(o, "email"));
            item.setSubject(text(o, "subject"));
            item.setDescription(text(o, "description"));
            item.setImage(text(o, "image"));
            item.setCustomButton(text(o, "customButton"));
            item.setUseInMemoryImage(o.optBoolean("useInMemoryImage"));
            return item;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A failure leaves an entity holding only the fields set before it.
     */
    public static MailingListEntity parseMailingList(String data) {
        MailingListEntity item = new MailingListEntity();
        try {
            JSONObject o = new JSONObject(data);
            item.setDescription(text(o, "description"));
            item.setImage(text(o, "image"));
            item.setCustomButton(text(o, "customButton"));
            item.setUseInMemoryImage(o.optBoolean("useInMemoryImage"));
        } catch (Exception e) {
            // the caller reads the result without a null check
        }
        return item;
    }

    /**
     * Reads only the image, the button and the in-memory flag.
     */
    public static Mortgage parseMortgage(String data) {
        Mortgage item = new Mortgage();
        try {
            JSONObject o = new JSONObject(data);
            item.setImage(text(o, "image"));
            item.setCustomButton(text(o, "customButton"));
            item.setUseInMemoryImage(o.optBoolean("useInMemoryImage"));
        } catch (Exception e) {
            // the caller reads the result without a null check
        }
        return item;
    }

    /**
     * fields is an array of strings read by index. Any exception while reading an element makes
     * the whole result null.
     */
    public static StatFieldsItem parseStatFields(String data) {
        try {
            JSONObject o = new JSONObject(data);
            StatFieldsItem item = new StatFieldsItem();
            item.setEmail(text(o, "email"));
            item.setMessage(text(o, "message"));
            item.setImage(text(o, "image"));
            item.setCustomButton(text(o, "customButton"));
            item.setUseInMemoryImage(o.optBoolean("useInMemoryImage"));
            JSONArray fields = o.optJSONArray("fields");
            for (int i = 0; fields != null && i < fields.length(); i++) {
                item.getFields().add(fields.getString(i));
            }
            return item;
        } catch (Exception e) {
            return null;
        }
    }

    /** The fan wall: an array whose first object holds the background and the comments of one parent. */
    public static List<FanWallItem> parseFanWallData(String data) {
        // All or nothing: a failure at any point, even in one comment, returns null and drops the
        // items already read, unlike the other list parsers.
        try {
            List<FanWallItem> items = new ArrayList<FanWallItem>();
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                FanWallItem item = new FanWallItem();
                item.setImage(text(o, "image"));
                item.setUseInMemoryImage(o.optBoolean("useInMemoryImage"));
                JSONArray comments = o.optJSONArray("comments");
                for (int j = 0; comments != null && j < comments.length(); j++) {
                    JSONObject c = comments.getJSONObject(j);
                    FanWallComment comment = new FanWallComment();
                    comment.setId(text(c, "id"));
                    comment.setName(text(c, "name"));
                    comment.setComment(text(c, "comment"));
                    comment.setImage(text(c, "image"));
                    comment.setDate(text(c, "date"));
                    // replies is a count, 0 when missing or not a number.
                    comment.setReplies(c.optInt("replies"));
                    item.getComments().add(comment);
                }
                items.add(item);
            }
            return items;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The gallery keeps the items read before a failure. useCoverflow is false when absent.
     */
    public static GalleryData parseGalleryMetadata(String data) {
        GalleryData gallery = new GalleryData();
        try {
            JSONObject o = new JSONObject(data);
            gallery.setUseCoverflow(o.optBoolean("useCoverflow"));
            JSONArray items = o.optJSONArray("items");
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject g = items.getJSONObject(i);
                GalleryData.Item item = new GalleryData.Item();
                item.setId(text(g, "id"));
                item.setInfo(text(g, "info"));
                gallery.getItems().add(item);
            }
        } catch (Exception e) {
            // the caller reads the result without a null check
        }
        return gallery;
    }

    /**
     * Unlike the other parsers, which keep an image as text, this decodes the image into a
     * Drawable at once. Exceptions are left to the catch blocks of parseInfo and parseInfoList.
     */
    private static InfoItem readInfo(JSONObject o) {
        InfoItem item = new InfoItem();
        item.setId(text(o, "id"));
        item.setTitle(o.optString("title"));
        item.setSection(text(o, "section"));
        item.setDescription(text(o, "description"));
        String image = text(o, "image");
        if (image != null) {
            // The decoded bytes are read straight from memory, with no temporary file.
            byte[] bytes = Base64.decode(image, 0);
            item.setImage(Drawable.createFromStream(new ByteArrayInputStream(bytes), "src"));
        }
        return item;
    }

    /** The field's text, or null when it is missing or null. */
    private static String text(JSONObject o, String name) {
        // isNull is true both for an absent key and for a JSON null, so {"url":null} and {} both
        // give null. Any other value goes through optString, which turns 12 into "12".
        return o.isNull(name) ? null : o.optString(name);
    }

    /** The pages of a web view tab without a URL: title and url each. */
    public static List<WebTier> parseWebTiers(String data) {
        List<WebTier> items = new ArrayList<WebTier>();
        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                WebTier item = new WebTier();
                item.setTitle(o.optString("title"));
                // A missing url gives null, while a missing title gives "".
                item.setUrl(text(o, "url"));
                items.add(item);
            }
        } catch (Exception e) {
            // a missing or broken answer gives the pages read so far
        }
        return items;
    }

    /**
     * viewCount and rating stay as text, so a number such as 1200 arrives as "1200".
     */
    public static List<YoutubeItem> parseYoutubeList(String data) {
        List<YoutubeItem> items = new ArrayList<YoutubeItem>();
        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                YoutubeItem item = new YoutubeItem();
                item.setId(text(o, "id"));
                item.setTitle(o.optString("title"));
                item.setThumbnail(text(o, "thumbnail"));
                item.setViewCount(text(o, "viewCount"));
                item.setRating(text(o, "rating"));
                items.add(item);
            }
        } catch (Exception e) {
            // a missing or broken answer gives the videos read so far
        }
        return items;
    }

    /** The home screen: a Base64 background, a phone number and the place's latitude and longitude. */
    public static HomeItem parseHome(String data) {
        HomeItem item = new HomeItem();
        try {
            JSONObject o = new JSONObject(data);
            item.setImage(text(o, "image"));
            item.setUseInMemoryImage(o.optBoolean("useInMemoryImage"));
            item.setTelephone(text(o, "telephone"));
            String latitude = text(o, "latitude");
            String longitude = text(o, "longitude");
            // checkTextFieldsOnEmpty is true when either value is null or blank, so a location is
            // set only when both are present: latitude "48.1" with longitude "" leaves the home
            // item without one.
            if (!StringUtils.checkTextFieldsOnEmpty(latitude, longitude)) {
                LocationItem location = new LocationItem();
                location.setLatitude(latitude);
                location.setLongitude(longitude);
                item.setLocation(location);
            }
        } catch (Exception e) {
            // the caller reads the result without a null check
        }
        return item;
    }

    /**
     * Reads description and email. A failure leaves the item with whatever was set before it.
     */
    public static VoiceRecordingItem parseVoiceRecording(String data) {
        VoiceRecordingItem item = new VoiceRecordingItem();
        try {
            JSONObject o = new JSONObject(data);
            item.setDescription(text(o, "description"));
            item.setEmail(text(o, "email"));
        } catch (Exception e) {
            // the caller reads the result without a null check
        }
        return item;
    }
}
